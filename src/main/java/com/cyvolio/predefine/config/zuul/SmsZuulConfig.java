/*
 * Keeps SMS values in their own config group: a v1 key and a v2 key per business number, plus a
 * map from a v1 business number to a v2 one. Each getter reads the value at a fixed prefix plus
 * the argument. Each setter puts a value at that path and returns the store's KV result. The
 * inherited ZuulConfig lookups run against the same SMS group.
 */
package com.cyvolio.predefine.config.zuul;

import com.cyvolio.channel.config.Config;
import com.cyvolio.channel.config.ConfigService;
import com.cyvolio.channel.config.core.KV;

public class SmsZuulConfig extends ZuulConfig {

    public static final String SMS_ZUUL_GROUP = "/com/cyvolio/sms/zuul";

    public static final String SMS_V1_KEY_PATH = "/key/v1/";

    public static final String SMS_V2_KEY_PATH = "/key/v2/";

    public static final String BIZNO_MATCH_RULE = "/bizNoMapping/";

    private final ConfigService configService;

    public SmsZuulConfig(ConfigService configService) {
        super(configService);
        this.configService = configService;
    }

    /**
     * The parent gets the SMS group too, so the filter, route, endpoint, parameter and header
     * lookups inherited from ZuulConfig read SMS_ZUUL_GROUP, not ZUUL_GROUP.
     */
    public SmsZuulConfig() {
        super(Config.etcd(SMS_ZUUL_GROUP));
        configService = Config.etcd(SMS_ZUUL_GROUP);
    }


    /**
     * The path is SMS_V1_KEY_PATH plus bizNo. For example, bizNo "42" reads "/key/v1/42" in the
     * SMS group.
     */
    public String getSmsV1Key(String bizNo) {
        return configService.kv(SMS_V1_KEY_PATH + bizNo).val();
    }

    public KV setSmsV1Key(String bizNo, String key) {
        return configService.put(SMS_V1_KEY_PATH + bizNo, key);
    }


    public String getSmsV2Key(String bizNo) {
        return configService.kv(SMS_V2_KEY_PATH + bizNo).val();
    }

    public KV setSmsV2Key(String bizNo, String key) {
        return configService.put(SMS_V2_KEY_PATH + bizNo, key);
    }

    /**
     * Returns the v2 business number that mapBizNo stored at "/bizNoMapping/" plus v1BizNo.
     */
    public String mappingBizNo(String v1BizNo) {
        return configService.kv(BIZNO_MATCH_RULE + v1BizNo).val();
    }

    public KV mapBizNo(String v1BizNo, String v2BizNo) {
        return configService.put(BIZNO_MATCH_RULE + v1BizNo, v2BizNo);
    }

}
