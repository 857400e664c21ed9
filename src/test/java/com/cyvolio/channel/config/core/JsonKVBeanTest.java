/*
 * Integration tests of JSON-backed beans. A JDConfig is read from its JSON key, written back whole
 * when one member changes, moved to a new key when its merchant changes, and refreshed in place by
 * the watch. A bean with an unsupported field type is rejected, and a WechatConfig is read by an
 * explicit key.
 */
package com.cyvolio.channel.config.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.cyvolio.channel.config.Config;
import com.cyvolio.channel.config.TestSupport;
import com.cyvolio.channel.config.annotation.Group;
import com.cyvolio.channel.config.annotation.Key;
import com.cyvolio.channel.config.util.JSON;
import com.cyvolio.predefine.config.jd.JDConfig;
import com.cyvolio.predefine.config.wechat.WechatConfig;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class JsonKVBeanTest {
    private static final String JD_GROUP = "/com/cyvolio/channel/jd";

    @Test
    public void jdConfigReadsStoresAndFollowsItsJson() throws Exception {
        TestSupport.store(JD_GROUP, "jdConfig_m1", "{\"version\":\"1.0\",\"merchant\":\"m1\",\"fareRate\":0.006}");

        JDConfig jd = JDConfig.getConfigByMerchant("m1");
        KV version = jd.getVersion();
        assertEquals("1.0", version.val());
        assertEquals(0.006, jd.getFareRate().val(), 1e-9);

        List<ConfigChangeEvent> events = new CopyOnWriteArrayList<>();
        jd.addChangeListener(events::add);
        // The whole bean is written as JSON, so fareRate 0.006 survives beside the new version.
        version.updateRemote("2.0");
        JsonNode stored = JSON.toJSON(TestSupport.stored(JD_GROUP, "jdConfig_m1"));
        assertEquals("2.0", stored.get("version").asText());
        assertEquals(0.006, stored.get("fareRate").asDouble(), 1e-9);

        // The listener added to the bean hears the watch event for this process's own write.
        TestSupport.until("the watch hands back the bean's own write", () -> events.stream().anyMatch(e -> e.val.contains("2.0")));
        jd.getMerchant().updateLocal("m2");
        jd.sync();
        // After merchant becomes m2, sync stores the bean under jdConfig_m2, so the key follows
        // the merchant member.
        assertEquals("m2", JSON.toJSON(TestSupport.stored(JD_GROUP, "jdConfig_m2")).get("merchant").asText());

        TestSupport.store(JD_GROUP, "jdConfig_m1", "{\"version\":\"3.0\",\"merchant\":\"m1\",\"fareRate\":0.01}");
        // Fields change in place: the version holder taken earlier sees 3.0, and assertSame shows
        // no new holder replaced it.
        TestSupport.until("a PUT of the bean's key updates its fields in place",
                () -> "3.0".equals(version.val()) && jd.getFareRate().val() == 0.01);
        assertSame(version, jd.getVersion());
    }

    @Key(key = "odd")
    @Group(group = "/com/cyvolio/channel/odd")
    static class OddBean extends JsonKVBean {
        BaseKV<String> raw; // of no KV type the bean knows

        OddBean(String key, String group, String src) {
            super(key, group, src);
        }
    }

    @Test(expected = IllegalStateException.class)
    public void aFieldOfAnUnknownKVTypeFailsTheBean() {
        // createBean refuses OddBean with IllegalStateException because of its raw BaseKV field.
        KVFactory.createBean(OddBean.class, "{}");
    }

    @Test
    public void wechatConfigIsReadFromItsGroup() throws Exception {
        String group = WechatConfig.getGroup(WechatConfig.class);
        TestSupport.store(group, "wechatConfig_app1", "{\"appId\":\"app1\",\"fareRate\":0.6}");
        // KVBean takes the bean class and the full key within the group.
        WechatConfig config = Config.etcd(group).KVBean(WechatConfig.class, "wechatConfig_app1");
        assertEquals("app1", config.getAppId().val());
        assertEquals(0.6, config.getFareRate().val(), 1e-9);
    }
}
