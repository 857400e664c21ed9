/*
 * Field holder for Alipay refund settings bound to the key "alipayRefundConfig"; app_id is typed
 * as KV, the other fields are plain strings.
 */
package com.cyvolio.predefine.config.alipay;

import com.cyvolio.channel.config.annotation.Key;
import com.cyvolio.channel.config.core.KV;

@Key(key = "alipayRefundConfig")
public class AlipayRefundConfig {

	private KV app_id;
	private String method;
	private String format;
	private String chatset;
	private String sign_tpye;
	private String version;
	private String api;
	private String rsa_private_key;
}
