/*
 * Reads and writes one key per business number in a config service, by default etcd-backed under
 * BIZ_KEY_BASE_PATH. The business number is the entry key unchanged, so setKey and getKey with the
 * same bizNo address one entry.
 */
package com.cyvolio.predefine.config.biz;

import com.cyvolio.channel.config.Config;
import com.cyvolio.channel.config.ConfigService;
import com.cyvolio.channel.config.core.KV;

public class BizKeyConfig {
   public final static String BIZ_KEY_BASE_PATH = "/com/cyvolio/channel/biz_key";
   private final ConfigService bizKeyConfig;
   
   public BizKeyConfig(){
	   bizKeyConfig = Config.etcd(BIZ_KEY_BASE_PATH);
   }
   
   public BizKeyConfig(ConfigService configService){
	   bizKeyConfig = configService;
   }
   
   public KV getKey(final String bizNo){
	   return bizKeyConfig.kv(bizNo);
   }
   
   /**
    * Returns the KV that put hands back for the stored entry.
    */
   public KV setKey(final String bizNo, final String key){
	   return bizKeyConfig.put(bizNo, key);
   }
}
