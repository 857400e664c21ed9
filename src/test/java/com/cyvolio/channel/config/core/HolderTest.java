/*
 * Integration tests of value holders on one etcd group: typed conversions of a KV, puts onto a key
 * already held, and remote edits, which write etcd at once, against local edits, which change only
 * the held value until sync.
 */
package com.cyvolio.channel.config.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.cyvolio.channel.config.Config;
import com.cyvolio.channel.config.ConfigService;
import com.cyvolio.channel.config.TestSupport;
import com.cyvolio.predefine.config.wechat.WechatConfig;

import java.util.Arrays;

import org.junit.Test;

public class HolderTest {
    private static final String GROUP = "/com/cyvolio/channel/holder-test";

    @Test
    public void conversionsTakeThePlaceOfTheKVForTheWatch() throws Exception {
        ConfigService service = Config.etcd(GROUP);
        TestSupport.store(GROUP, "int", "5");
        TestSupport.store(GROUP, "double", "0.5");
        // asInt and asDouble parse the stored strings 5 and 0.5.
        IntKV count = service.kv("int").asInt();
        DoubleKV rate = service.kv("double").asDouble();
        assertEquals(Integer.valueOf(5), count.val());
        assertEquals(0.5, rate.val(), 1e-9);

        TestSupport.store(GROUP, "int", "6");
        // The converted IntKV itself is updated by the watch, not only the KV it came from.
        TestSupport.until("the IntKV follows the key", () -> Integer.valueOf(6).equals(count.val()));
        // updateRemote has written by the time it returns, so stored sees 7 at once.
        count.updateRemote(7);
        assertEquals("7", TestSupport.stored(GROUP, "int"));
        // updateLocal leaves etcd untouched; only sync writes 0.25.
        rate.updateLocal(0.25);
        rate.sync();
        assertEquals("0.25", TestSupport.stored(GROUP, "double"));

        TestSupport.store(GROUP, "bean", "{\"appId\":\"app2\"}");
        // asBean parses the stored JSON into a WechatConfig whose appId member holds app2.
        assertEquals("app2", service.kv("bean").asBean(WechatConfig.class).getAppId().val());
    }

    @Test
    public void aPutGivesTheHeldKeyItsNewValue() throws Exception {
        ConfigService service = Config.etcd(GROUP);
        TestSupport.store(GROUP, "put", "old");
        KV held = service.kv("put");
        // put returns the holder already held for the key, updated in place.
        assertSame(held, service.put("put", "new"));
        assertEquals("new", held.val());
        // Putting an int on a key held as a plain KV returns a holder whose value is Integer 3.
        assertEquals(Integer.valueOf(3), service.put("put", 3).val()); // held as a KV, put as an int
        assertEquals(Integer.valueOf(3), service.intKV("put").val());
    }

    @Test
    public void listEditsAreStoredAsTheList() throws Exception {
        ConfigService service = Config.etcd(GROUP);
        TestSupport.store(GROUP, "list", "[\"a\",\"b\"]");
        ListKV<String> list = service.kv("list").asList(String.class);
        assertEquals(Arrays.asList("a", "b"), list.val());

        // Trace: etcd starts at [a,b]; the remote add of c gives [a,b,c], and the remote removal
        // of a gives [b,c].
        list.addRemote("c");
        assertEquals("[\"a\",\"b\",\"c\"]", TestSupport.stored(GROUP, "list"));
        list.removeRemote("a");
        assertEquals("[\"b\",\"c\"]", TestSupport.stored(GROUP, "list"));
        // The local add of d and removal of b give [c,d] in the holder while etcd keeps [b,c].
        list.addLocal("d");
        list.removeLocal("b");
        assertEquals(Arrays.asList("c", "d"), list.val());
        assertEquals("[\"b\",\"c\"]", TestSupport.stored(GROUP, "list"));
    }
}
