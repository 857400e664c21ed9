/*
 * Checks how the project's JSON utility writes KV holders and config beans: each holder from
 * KVFactory becomes a one-key object of its key and value, and a bean becomes one object of its
 * fields.
 */
package com.cyvolio.channel.config.support;

import static org.junit.Assert.assertEquals;

import com.cyvolio.channel.config.core.KVFactory;
import com.cyvolio.channel.config.util.JSON;
import com.cyvolio.predefine.config.wechat.WechatConfig;

import java.util.Arrays;

import org.junit.Test;

public class KVSerializerTest {

    @Test
    public void writesEachHolderAsItsKeyAndValue() {
        // The "/g" group is passed in, but the expected text holds only the key and value, so the
        // group must never appear in the output.
        assertEquals("{\"name\":\"a\"}", JSON.toJSONString(KVFactory.createKV("name", "/g", "a")));
        assertEquals("{\"count\":3}", JSON.toJSONString(KVFactory.createIntKV("count", "/g", 3)));
        assertEquals("{\"rate\":0.5}", JSON.toJSONString(KVFactory.createDoubleKV("rate", "/g", 0.5)));
        assertEquals("{\"list\":[\"a\",\"b\"]}", JSON.toJSONString(KVFactory.createListKV("list", "/g", Arrays.asList("a", "b"))));
    }

    @Test
    public void writesABeanAsOneObjectOfItsFields() {
        // The bean is built from JSON that supplies only two of its fields.
        WechatConfig bean = KVFactory.createBean(WechatConfig.class, "{\"appId\":\"app1\",\"fareRate\":0.6}");
        String json = JSON.toJSONString(bean);
        assertEquals("app1", JSON.toJSON(json).get("appId").asText());
        assertEquals(0.6, JSON.toJSON(json).get("fareRate").asDouble(), 1e-9);
        // mch_id was not in the input, yet the test expects it to be written with an empty text
        // value.
        assertEquals("", JSON.toJSON(json).get("mch_id").asText());
        // The bean's string value must equal its own serialized form, character for character.
        assertEquals(json, bean.getStringVal());
    }
}
