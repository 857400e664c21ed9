/*
 * Tests of ConfigSupport filling annotated fields from etcd and a properties file: plain values,
 * holders, lists, bean members, defaults from a class's @ConfigLocator, runtime keys such as
 * @appid@ resolved by a registered supplier, timestamp fields, and extracting one holder from an
 * annotation. values() writes every input once before any test runs.
 */
package com.cyvolio.channel.config.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyvolio.channel.config.Config;
import com.cyvolio.channel.config.TestSupport;
import com.cyvolio.channel.config.annotation.ConfigLocator;
import com.cyvolio.channel.config.annotation.ConfigValue;
import com.cyvolio.channel.config.annotation.Group;
import com.cyvolio.channel.config.annotation.Key;
import com.cyvolio.channel.config.annotation.Timestamp;
import com.cyvolio.channel.config.core.BaseKV;
import com.cyvolio.channel.config.core.ConfigType;
import com.cyvolio.channel.config.core.DoubleKV;
import com.cyvolio.channel.config.core.IntKV;
import com.cyvolio.channel.config.core.JsonKVBean;
import com.cyvolio.channel.config.core.KV;
import com.cyvolio.channel.config.exception.ConfigSetException;
import com.cyvolio.predefine.config.jd.JDConfig;
import com.cyvolio.predefine.config.wechat.WechatConfig;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Year;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class ConfigSupportTest {
    private static final String OTHER = "/com/cyvolio/channel/support-test";
    // relative to the module, where Surefire runs
    private static final String FILE = "target/config-support-test.properties";

    static class Settings {
        /**
         * With no key or group, the field name, name, is the key in Config's default group, where
         * values() put n1.
         */
        @ConfigValue
        String name;
        /**
         * The int 3 fills a primitive int, and 0.5 fills a boxed Double.
         */
        @ConfigValue(key = "cs-int")
        int count;
        @ConfigValue(key = "cs-double")
        Double rate;
        @ConfigValue(key = "cs-list")
        List<String> tags;
        /**
         * A KV-typed field gets the holder itself, so it follows later writes to cs-kv in OTHER.
         */
        @ConfigValue(key = "cs-kv", group = OTHER)
        KV other;
        @ConfigValue(key = "cs-int-kv", group = OTHER)
        IntKV otherCount;
        /**
         * With type FILE, group is the path of the properties file.
         */
        @ConfigValue(key = "file.key", group = FILE, type = ConfigType.FILE)
        String fromFile;
        /**
         * With a beanType, key names a member of that bean; the test expects 9.0, the version
         * stored under jdConfig_m9.
         */
        @ConfigValue(beanType = JDConfig.class, key = "version")
        String jdVersion;
        @ConfigValue
        PlainBean bean;
    }

    @Group(group = OTHER)
    @Key(key = "cs-bean")
    static class PlainBean extends JsonKVBean {
        KV plain;

        PlainBean(String key, String group, String src) {
            super(key, group, src);
        }
    }

    /**
     * Fields here that name no group read from OTHER.
     */
    @ConfigLocator(group = OTHER)
    static class Located {
        @ConfigValue(key = "cs-located")
        String value;
    }

    @ConfigLocator(beanType = WechatConfig.class)
    static class Merchant {
        final String appId;
        @ConfigValue(key = "appId")
        String id;
        @ConfigValue(key = "fareRate")
        DoubleKV fareRate;
        @ConfigValue(key = "region-@appid@", group = OTHER)
        String region;

        Merchant(String appId) {
            this.appId = appId;
        }
    }

    @BeforeClass
    public static void values() throws Exception {
        Config.put("name", "n1");
        Config.put("cs-int", 3);
        Config.put("cs-double", 0.5);
        Config.put("cs-list", Arrays.asList("a", "b"));
        TestSupport.store(OTHER, "cs-kv", "o1");
        TestSupport.store(OTHER, "cs-int-kv", "4");
        TestSupport.store(OTHER, "cs-located", "here");
        TestSupport.store(OTHER, "cs-bean", "{\"plain\":\"p1\"}");
        TestSupport.store(OTHER, "region-wx9", "north");
        TestSupport.store("/com/cyvolio/channel/jd", "jdConfig_m9", "{\"version\":\"9.0\"}");
        TestSupport.store("/com/cyvolio/channel/wechat", "wechatConfig_wx9", "{\"appId\":\"wx9\",\"fareRate\":0.3}");
        Files.write(Paths.get(FILE), "file.key=f1\n".getBytes(StandardCharsets.ISO_8859_1));
        // The ternary nests: a key with @merchant@ gets m9; otherwise a key with @appid@ gets the
        // Merchant context's appId; anything else gets null.
        RuntimeKeyManager.registerSupplier((key, context) -> key.contains("@merchant@") ? "m9"
                : context instanceof Merchant && key.contains("@appid@") ? ((Merchant) context).appId : null);
    }

    @Test
    public void fillsEachKindOfField() throws Exception {
        Settings settings = new Settings();
        // Fills every annotated field of the object in one call.
        ConfigSupport.setConfigField(settings);
        assertEquals("n1", settings.name);
        assertEquals(3, settings.count);
        assertEquals(0.5, settings.rate, 1e-9);
        assertEquals(Arrays.asList("a", "b"), settings.tags);
        assertEquals("o1", settings.other.val());
        assertEquals(Integer.valueOf(4), settings.otherCount.val());
        assertEquals("f1", settings.fromFile);
        assertEquals("9.0", settings.jdVersion);
        assertEquals("p1", settings.bean.plain.val());

        TestSupport.store(OTHER, "cs-kv", "o2");
        // The KV field is the live holder, so an outside write shows up without filling the object
        // again.
        TestSupport.until("a holder field follows its key", () -> "o2".equals(settings.other.val()));

        Located located = new Located();
        ConfigSupport.setConfigField(located);
        assertEquals("here", located.value);
    }

    @Test
    public void resolvesRuntimeKeysOfTheLocatedBean() {
        Merchant merchant = new Merchant("wx9");
        // Keys resolve with merchant as the context, so wx9 leads to wechatConfig_wx9 and
        // region-wx9.
        ConfigSupport.setConfigField(merchant);
        assertEquals("wx9", merchant.id);
        assertEquals(0.3, merchant.fareRate.val(), 1e-9);
        assertEquals("north", merchant.region);
        // The field holds the same holder instance that a fresh KVBean lookup on the WechatConfig
        // group's service returns.
        assertSame(Config.etcd(WechatConfig.getGroup(WechatConfig.class)).KVBean(WechatConfig.class, "wechatConfig_wx9").getFareRate(),
                merchant.fareRate);
    }

    static class Stamps {
        /**
         * RAW puts the epoch millis into the long.
         */
        @Timestamp
        long raw;
        @Timestamp(type = Timestamp.Type.FORMATTED, pattern = "yyyy")
        String year;
    }

    static class WrongStamp {
        @Timestamp(type = Timestamp.Type.FORMATTED)
        long formatted;
    }

    @Test
    public void setsTimestampsAndRefusesOtherFieldTypes() {
        long before = System.currentTimeMillis();
        Stamps stamps = new Stamps();
        ConfigSupport.setTimestampField(stamps);
        // raw must fall between the times read before and after the call.
        assertTrue(stamps.raw >= before && stamps.raw <= System.currentTimeMillis());
        assertEquals(Year.now().toString(), stamps.year);
        try {
            // FORMATTED needs a String field; on a long field it throws ConfigSetException.
            ConfigSupport.setTimestampField(new WrongStamp());
            fail("a long field can't take a formatted timestamp");
        } catch (ConfigSetException expected) {
        }
    }

    static class Extracted {
        /**
         * valueType Integer makes the stored 4 come back as Integer 4 rather than a string.
         */
        @ConfigValue(key = "cs-int-kv", group = OTHER, valueType = Integer.class)
        Object count;
        @ConfigValue(key = "cs-int-kv", valueType = Integer.class)
        Object withoutGroup;
    }

    @Test
    public void extractsTheHolderOfAnAnnotation() throws Exception {
        // The context is null, since no runtime key needs resolving here.
        BaseKV kv = ConfigSupport.extractConfigValue(Extracted.class.getDeclaredField("count").getAnnotation(ConfigValue.class), null);
        assertEquals(4, kv.val());
        try {
            // Without a group the annotation is refused with IllegalArgumentException, although
            // Settings.name reads the default group through setConfigField.
            ConfigSupport.extractConfigValue(Extracted.class.getDeclaredField("withoutGroup").getAnnotation(ConfigValue.class), null);
            fail("no group");
        } catch (IllegalArgumentException expected) {
        }
    }
}
