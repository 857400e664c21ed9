/*
 * Stores callback and notify URLs per pay type in a config service, by default etcd-backed under
 * "/com/cyvolio/channel". Every setter and getter puts its path prefix before the pay type, so the
 * two URLs for one pay type live under separate keys.
 */
package com.cyvolio.predefine.config.pay;

import com.cyvolio.channel.config.Config;
import com.cyvolio.channel.config.ConfigService;

public class PayCallbackConfig {
	/**
	 * For pay type "wx" the keys are "callback/wx" and "notify/wx".
	 */
	public static final String PAY_CALLBACK_PATH = "callback/";
	public static final String PAY_NOTIFY_PATH = "notify/";
    private ConfigService configService;

    public PayCallbackConfig() {
        configService = Config.etcd("/com/cyvolio/channel");
    }

    public PayCallbackConfig(ConfigService configService) {
        this.configService = configService;
    }

    public void setPayCallbackPath(final String payType, final String callback) {
        configService.put(PAY_CALLBACK_PATH + payType, callback);
    }

    public void setPayNotifyPath(final String payType, final String notifyUrl) {
        configService.put(PAY_NOTIFY_PATH + payType, notifyUrl);
    }

    public String getCallback(final String payType) {
        // Unlike the setters, which discard put's result, the getters unwrap the KV to its plain
        // string value.
        return configService.kv(PAY_CALLBACK_PATH + payType).val();
    }

    public String getNotifyUrl(final String payType) {
        return configService.kv(PAY_NOTIFY_PATH + payType).val();
    }
}
