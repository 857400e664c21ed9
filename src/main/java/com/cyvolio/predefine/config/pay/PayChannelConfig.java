/*
 * Maps each pay type to the service names that handle its payment and signing requests, and holds
 * one cluster id, all in a config service rooted by default at "/com/cyvolio/channel". Payment and
 * signing entries differ only by prefix, so each pay type has two independent entries, alongside
 * the unprefixed clusterID key.
 */
package com.cyvolio.predefine.config.pay;

import com.cyvolio.channel.config.Config;
import com.cyvolio.channel.config.ConfigService;
import com.cyvolio.channel.config.core.KV;

public class PayChannelConfig {
	/**
	 * For pay type "alipay" the keys are "service/alipay" and "sign-service/alipay".
	 */
	public final static String PAY_CHANNEL_CONFIG_PATH = "service/";
	public final static String SIGN_CHANNEL_CONFIG_PATH = "sign-service/";
	public final static String CLUSTER_ID = "clusterID";
    private final ConfigService payChannelConfig;

    public PayChannelConfig(){
    	payChannelConfig = Config.etcd("/com/cyvolio/channel");
    }
    
    public PayChannelConfig(ConfigService configService){
    	payChannelConfig = configService;
    }
    
    /**
     * Returns the KV itself rather than its string value, unlike getClusterId.
     */
    public KV getChannelSerice(final String payType){
    	return payChannelConfig.kv(PAY_CHANNEL_CONFIG_PATH + payType);
    }
    
    public KV setChannelService(final String payType, final String serviceName){
    	return payChannelConfig.put(PAY_CHANNEL_CONFIG_PATH + payType, serviceName);
    }
    
    public KV getChannelSignSerice(final String payType){
    	return payChannelConfig.kv(SIGN_CHANNEL_CONFIG_PATH + payType);
    }
    
    public KV setChannelSignService(final String payType, final String serviceName){
    	return payChannelConfig.put(SIGN_CHANNEL_CONFIG_PATH + payType, serviceName);
    }
    
    public String getClusterId(){
    	return payChannelConfig.kv(CLUSTER_ID).val();
    }
    
    public String setClusterId(final String id)
    {
    	// put returns the stored KV, and its val() is handed back as the new cluster id.
    	return payChannelConfig.put(CLUSTER_ID, id).val();
    }
}
