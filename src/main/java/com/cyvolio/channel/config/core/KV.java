/*
 * Plain string config entry; the stored value and its string form are the same text.
 */
package com.cyvolio.channel.config.core;

import com.cyvolio.channel.config.ConfigService;

import java.util.concurrent.atomic.AtomicReference;

public class KV extends BaseKV<String> {
    KV(String key, String group, AtomicReference<String> val) {
        super(key, group, val);
    }

    KV(String key, String group, AtomicReference<String> val, ConfigService configService) {
        super(key, group, val, configService);
    }

    @Override
    void setValFromString(String val) {
        // No conversion: the raw text, including empty text, is stored as it is.
        valRef().set(val);
    }

    @Override
    public String getStringVal() {
        return val();
    }
}
