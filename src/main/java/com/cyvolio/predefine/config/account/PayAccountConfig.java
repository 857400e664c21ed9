/*
 * Stores and reads per-business account lists in a config service, by default an etcd-backed one
 * rooted at ACCOUNT_BASE_PATH. Keys join the business number and pay type with "&", so
 * getAccountList and the three-argument updateAccountList address the same entry.
 */
package com.cyvolio.predefine.config.account;

import com.cyvolio.channel.config.Config;
import com.cyvolio.channel.config.ConfigService;
import com.cyvolio.channel.config.core.ListKV;

import java.util.List;

public class PayAccountConfig {
	public static final String ACCOUNT_BASE_PATH = "/com/cyvolio/channel/pay_account";

	private final ConfigService listConfig;

	public PayAccountConfig() {

		listConfig = Config.etcd(ACCOUNT_BASE_PATH);
	}

	public PayAccountConfig(ConfigService configService) {
		listConfig = configService;
	}

	public ListKV<String> getAccountList(final String bizNo, final String payType) {
		return listConfig.listKV(combineKey(bizNo, payType));
	}

	/**
	 * For bizNo "B1" and payType "ALI" the key is "B1&ALI"; a null argument becomes the text
	 * "null" through concatenation.
	 */
	public static String combineKey(String bizNo, String payType) {
		return bizNo + "&" + payType;
	}

	public ListKV updateAccountList(List<String> lists, String bizNo, String payType) {
		return listConfig.put(combineKey(bizNo, payType), lists);
	}

    /**
     * Uses the key as given, so only a key already built by combineKey reaches the entry
     * getAccountList reads.
     */
    public ListKV updateAccountList(List<String> lists, String key) {
        return listConfig.put(key, lists);
    }
}
