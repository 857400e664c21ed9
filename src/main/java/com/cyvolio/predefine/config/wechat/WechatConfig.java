/*
 * Describes one WeChat app's payment settings as a JSON-backed bean in the group
 * "/com/cyvolio/channel/wechat", under the key pattern "wechatConfig_@appid@". It has no sync
 * override or loader method of its own, and its fields have setters as well as getters, so callers
 * can swap individual KV holders on a bean they already hold.
 */
package com.cyvolio.predefine.config.wechat;

import com.cyvolio.channel.config.annotation.Group;
import com.cyvolio.channel.config.annotation.Key;
import com.cyvolio.channel.config.core.DoubleKV;
import com.cyvolio.channel.config.core.JsonKVBean;
import com.cyvolio.channel.config.core.KV;

@Group(group = "/com/cyvolio/channel/wechat")
@Key(key = "wechatConfig_@appid@")
public class WechatConfig extends JsonKVBean {
	private KV appId;
	private KV appName;
	private KV mch_id;
	private KV secretKey;
	private KV notify_url;
	private KV unifiedorder_url;
	/**
	 * The fare rate is held as a DoubleKV so it is read as a number rather than text.
	 */
	private DoubleKV fareRate;

	/**
	 * Passes the key, group and source text straight to JsonKVBean.
	 */
	protected WechatConfig(String key, String group, String src) {
		super(key, group, src);
	}

	public KV getAppId() {
		return appId;
	}

	/**
	 * Each setter replaces the whole KV reference rather than changing the value inside it.
	 */
	public void setAppId(KV appId) {
		this.appId = appId;
	}

	public KV getAppName() {
		return appName;
	}

	public void setAppName(KV appName) {
		this.appName = appName;
	}

	public KV getMch_id() {
		return mch_id;
	}

	public void setMch_id(KV mch_id) {
		this.mch_id = mch_id;
	}

	public KV getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(KV secretKey) {
		this.secretKey = secretKey;
	}

	public KV getNotify_url() {
		return notify_url;
	}

	public void setNotify_url(KV notify_url) {
		this.notify_url = notify_url;
	}

	public KV getUnifiedorder_url() {
		return unifiedorder_url;
	}

	public void setUnifiedorder_url(KV unifiedorder_url) {
		this.unifiedorder_url = unifiedorder_url;
	}

	public DoubleKV getFareRate() {
		return fareRate;
	}

	public void setFareRate(DoubleKV fareRate) {
		this.fareRate = fareRate;
	}

}
