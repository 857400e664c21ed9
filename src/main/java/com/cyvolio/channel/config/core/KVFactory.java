/*
 * Static constructors for config entries: simple entries are wrapped in a new AtomicReference, and
 * beans are built reflectively from their @Key and @Group annotations plus a source string.
 */
package com.cyvolio.channel.config.core;

import com.cyvolio.channel.config.annotation.Group;
import com.cyvolio.channel.config.annotation.Key;
import com.cyvolio.channel.config.util.JSON;

import java.lang.reflect.Constructor;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KVFactory {
    private static final Logger logger = LoggerFactory.getLogger(KVFactory.class);

    /**
     * The map is serialized to JSON and passed on as the bean's source text.
     */
    public static <T extends KVBean> T createBean(Class<T> c, Map<String, String> src) {
        return createBean(c, JSON.toJSONString(src));
    }

    public static <T extends KVBean> T createBean(Class<T> c) {
        return createBean(c, "");
    }

    public static <T extends KVBean> T createBean(Class<T> c, String src) {
        Key key = c.getAnnotation(Key.class);
        Group group = c.getAnnotation(Group.class);
        // Both annotations are required here, while KVBean.getGroup falls back to a default group.
        if (key == null || group == null)
            throw new IllegalStateException("kv bean is not proper config, key/Group is not certain,use @Key/@Group");

        return createBeanInstance(c, key.key(), group.group(), src);
    }

    static <T extends KVBean> T createBeanInstance(Class<T> c, String key, String group, String src) {
        if (key == null || group == null) {
            throw new IllegalStateException("kv bean is not proper config, key/Group is not certain,use @Key/@Group");

        }
        try {
            // Every bean class needs a (key, group, src) constructor; setAccessible lets it be
            // non-public, and any reflective failure is logged and rethrown as
            // IllegalStateException naming the class.
            Constructor<T> constructor = c.getDeclaredConstructor(String.class, String.class, String.class);
            constructor.setAccessible(true);
            return constructor.newInstance(key, group, src);
        } catch (Exception e) {
            logger.error("", e);
            throw new IllegalStateException("can't get config for class#" + c.getName() + e.getMessage());
        }
    }

    public static <T> ListKV<T> createListKV(String key, String group, List<T> list, Class<T> c) {
        // The caller's list is copied into a new LinkedList, so later changes to either list do
        // not affect the other.
        return new ListKV<T>(key, group, new AtomicReference<>(new LinkedList(list)), c);
    }

    public static ListKV<String> createListKV(String key, String group, List<String> list) {
        // Elements are parsed as String when the value is later reloaded from text.
        return new ListKV(key, group, new AtomicReference<>(new LinkedList(list)), String.class);
    }

    public static IntKV createIntKV(String key, String group, int val) {
        return new IntKV(key, group, new AtomicReference<>(val));
    }

    public static DoubleKV createDoubleKV(String key, String group, double val) {
        return new DoubleKV(key, group, new AtomicReference<>(val));
    }

    public static KV createKV(String key, String group, String val) {
        return new KV(key, group, new AtomicReference<>(val));
    }
}
