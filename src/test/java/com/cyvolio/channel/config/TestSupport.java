/*
 * Test helpers sharing one lazily built etcd client on Config's default host. until polls a
 * condition for up to ten seconds. stored, store and delete go straight to the raw key group + "/"
 * + key, bypassing any ConfigService, to see or cause what another client would.
 */
package com.cyvolio.channel.config;

import static org.junit.Assert.assertTrue;

import com.cyvilin.jetcd.Client;
import com.cyvilin.jetcd.data.ByteSequence;
import com.cyvilin.jetcd.data.KeyValue;

import java.util.List;
import java.util.function.BooleanSupplier;

/** Bounded polling for what the watch delivers, and a look at what etcd holds. */
public class TestSupport {
    private static Client client;

    public static void until(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is ten seconds from the call; each check is followed by a 20 ms sleep.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so the assertion fails with the
        // message what only if it is still false at the deadline.
        assertTrue(what, condition.getAsBoolean());
    }

    /**
     * synchronized so that concurrent callers build at most one client and share it.
     */
    private static synchronized com.cyvilin.jetcd.KV etcd() {
        if (client == null) {
            client = Client.builder().endpoints(Config.DEFAULT_HOST).build();
        }
        return client.getKVClient();
    }

    /** the value stored at group/key, null when there is none */
    public static String stored(String group, String key) throws Exception {
        // The key is the group path plus a slash plus the key, e.g.
        // /com/cyvolio/channel/holder-test/int.
        List<KeyValue> kvs = etcd().get(ByteSequence.fromString(group + "/" + key)).get().getKvs();
        return kvs.isEmpty() ? null : kvs.get(0).getValue().toStringUtf8();
    }

    /** a write by another client */
    public static void store(String group, String key, String val) throws Exception {
        etcd().put(ByteSequence.fromString(group + "/" + key), ByteSequence.fromString(val)).get();
    }

    public static void delete(String group, String key) throws Exception {
        etcd().delete(ByteSequence.fromString(group + "/" + key)).get();
    }
}
