/*
 * Integration test against a running etcd: writes through Config's static defaults, then reads
 * back with a separate service on the same host and group, proving the default group is used.
 */
package com.cyvolio.channel.config;

import static org.junit.Assert.assertEquals;

import com.cyvolio.channel.config.core.EtcdConfigService;

import org.junit.Test;

public class ConfigTest {

    @Test
    public void putsOnTheDefaultGroupAndReadsBackFromEtcd() {
        Config.put("config-test", "hello");
        Config.put("config-test-int", 7);

        ConfigService reader = EtcdConfigService.newBuilder().endpoints(Config.DEFAULT_HOST).group(Config.DEFAULT_GROUP).build();
        assertEquals("hello", reader.kv("config-test").val());
        assertEquals(Integer.valueOf(7), reader.intKV("config-test-int").val());
        reader.shutdown();
    }
}
