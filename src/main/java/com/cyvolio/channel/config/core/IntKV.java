/*
 * Config entry holding an Integer, parsed from and rendered to its decimal string form.
 */
package com.cyvolio.channel.config.core;

import com.cyvolio.channel.config.ConfigService;

import java.util.concurrent.atomic.AtomicReference;

public class IntKV extends BaseKV<Integer> {

    IntKV(String key, String group, AtomicReference<Integer> val) {
        super(key, group, val);
    }

    IntKV(String key, String group, AtomicReference<Integer> val, ConfigService config) {
        super(key, group, val, config);
    }

    @Override
    void setValFromString(String val) {
        // Integer.valueOf: "42" stores 42, and non-numeric text throws NumberFormatException.
        super.valRef().set(Integer.valueOf(val));
    }

    @Override
    public String getStringVal() {
        return val() + "";
    }
}
