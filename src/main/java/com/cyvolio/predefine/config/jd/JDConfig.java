/*
 * Describes one JD merchant's settings as a JSON-backed bean stored in the group
 * "/com/cyvolio/channel/jd" under the key pattern "jdConfig_@merchant@". getConfigByMerchant loads
 * a bean by building "jdConfig_" plus the merchant id, and sync writes the bean back under a key
 * built the same way from its own merchant field, so a bean loaded for one merchant is written
 * back to the same entry. Fields are read only through getters.
 */
package com.cyvolio.predefine.config.jd;

import com.cyvolio.channel.config.Config;
import com.cyvolio.channel.config.annotation.Group;
import com.cyvolio.channel.config.annotation.Key;
import com.cyvolio.channel.config.core.DoubleKV;
import com.cyvolio.channel.config.core.JsonKVBean;
import com.cyvolio.channel.config.core.KV;

@Group(group = "/com/cyvolio/channel/jd")
@Key(key = "jdConfig_@merchant@")
public class JDConfig extends JsonKVBean {
	private KV version;
	private KV merchant;
	private KV currency;
	private KV expireTime;
	private KV orderType;
	private KV rsaPrivateKey;
	private KV rsaPublicKey;
	private KV desKey;
	private KV api_h5_url;
	private KV api_pc_url;
	private KV api_uniorder_url;
	private KV api_query_url;
	private KV charset;
	/**
	 * Unlike the text fields, the fare rate is held as a DoubleKV so it is read as a number.
	 */
	private DoubleKV fareRate;

	/**
	 * Protected, so code outside the package and subclasses gets instances through
	 * getConfigByMerchant instead of new.
	 */
	protected JDConfig(String key, String group, String src) {
		super(key, group, src);
	}

	public static JDConfig getConfigByMerchant(String merchant) {
		return Config.etcd(getGroup(JDConfig.class)).KVBean(JDConfig.class,
				"jdConfig_" + merchant);
	}

	@Override
	public boolean sync() {
		// The merchant value is needed to build the storage key, so a bean without it is rejected
		// with IllegalArgumentException before anything is written.
		if (this.merchant == null)
			throw new IllegalArgumentException("merchant must not be null");
		// Builds the key from merchant.val() in the same form getConfigByMerchant uses, and
		// returns put's boolean unchanged.
		return getConfigHolder().put(this, "jdConfig_" + merchant.val());
	}

	public KV getVersion() {
		return version;
	}

	public KV getMerchant() {
		return merchant;
	}

	public KV getCurrency() {
		return currency;
	}

	public KV getExpireTime() {
		return expireTime;
	}

	public KV getOrderType() {
		return orderType;
	}

	public KV getRsaPrivateKey() {
		return rsaPrivateKey;
	}

	public KV getRsaPublicKey() {
		return rsaPublicKey;
	}

	public KV getDesKey() {
		return desKey;
	}

	public KV getApi_h5_url() {
		return api_h5_url;
	}

	public KV getApi_pc_url() {
		return api_pc_url;
	}

	public KV getApi_uniorder_url() {
		return api_uniorder_url;
	}

	public KV getApi_query_url() {
		return api_query_url;
	}

	public KV getCharset() {
		return charset;
	}

	public DoubleKV getFareRate() {
		return fareRate;
	}
	
	
}
