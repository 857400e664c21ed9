/*
 * A configuration entry holding a Double that is parsed from text and written back as text.
 */
package com.cyvolio.channel.config.core;

import com.cyvolio.channel.config.ConfigService;

import java.util.concurrent.atomic.AtomicReference;

public class DoubleKV extends BaseKV<Double>{

	DoubleKV(String key, String group, AtomicReference<Double> val) {
		super(key, group, val);
	}
	
	DoubleKV(String key, String group, AtomicReference<Double> val, ConfigService configService) {
		super(key, group, val, configService);
	}

	@Override
	void setValFromString(String val) {
		// Non-numeric text makes Double.valueOf throw NumberFormatException, and null throws
		// NullPointerException.
		super.valRef().set(Double.valueOf(val));
	}

	@Override
	public String getStringVal() {
		// For example, 1.5 gives "1.5", and a value cleared by a delete gives "null".
		return val() + "";
	}
}
