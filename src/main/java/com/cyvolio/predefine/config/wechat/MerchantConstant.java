/*
 * Builds a static lookup from each WeChat app id name in mchArry to its array index as a string,
 * filled once when the class loads.
 */
package com.cyvolio.predefine.config.wechat;

import java.util.HashMap;
import java.util.Map;

/**
 * 商户ID与其序号的对应关系
 */
public class MerchantConstant {

	private static String[] mchArry = new String[] { "WECHAT_APP_ID_00", "WECHAT_APP_ID_01",
			"WECHAT_APP_ID_02", "WECHAT_APP_ID_03", "WECHAT_APP_ID_04", "WECHAT_APP_ID_05",
			"WECHAT_APP_ID_06", "WECHAT_APP_ID_07", "WECHAT_APP_ID_08", "WECHAT_APP_ID_09",
			"WECHAT_APP_ID_10", "WECHAT_APP_ID_11", "WECHAT_APP_ID_12" };

	/**
	 * 商户ID -> 在数组中的下标（字符串形式）
	 */
	public static Map<String, String> merchants = new HashMap<>();
	
	static{
		// E.g. "WECHAT_APP_ID_00" maps to "0" and "WECHAT_APP_ID_12" to "12"; the index text has
		// no zero padding, unlike the names.
		for(int i=0; i<mchArry.length; i++){
			merchants.put(mchArry[i], i+"");
		}
	}
}
