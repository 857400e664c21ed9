/*
 * Fills annotated fields of an object from the configuration store and stamps annotated time
 * fields. setConfigField scans the class's declared fields for @ConfigValue, resolves each to a
 * BaseKV through tryGetConfigValue, and hands it to FieldEditorManager to write. Resolution picks
 * a KVBean or a group, maps the field's Java type to a KV kind in getKV, and rewrites keys holding
 * a runtime placeholder through RuntimeKeyManager, with the target object as context. Inherited
 * fields are not scanned, because getDeclaredFields returns only the class's own fields.
 */
package com.cyvolio.channel.config.support;

import com.cyvolio.channel.config.Config;
import com.cyvolio.channel.config.annotation.ConfigLocator;
import com.cyvolio.channel.config.annotation.ConfigValue;
import com.cyvolio.channel.config.annotation.Key;
import com.cyvolio.channel.config.annotation.Timestamp;
import com.cyvolio.channel.config.core.BaseKV;
import com.cyvolio.channel.config.core.ConfigType;
import com.cyvolio.channel.config.core.DoubleKV;
import com.cyvolio.channel.config.core.IntKV;
import com.cyvolio.channel.config.core.KV;
import com.cyvolio.channel.config.core.KVBean;
import com.cyvolio.channel.config.core.ListKV;
import com.cyvolio.channel.config.exception.ConfigNotExist;
import com.cyvolio.channel.config.exception.ConfigSetException;
import com.cyvolio.channel.config.support.editor.FieldEditorManager;
import com.cyvolio.channel.config.util.FieldUtils;

import io.shard.netty.util.internal.StringUtil;

import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.regex.Matcher;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigSupport {

    private static Logger logger = LoggerFactory.getLogger(ConfigSupport.class);

    /**
     * A value that cannot be resolved for any annotated field throws ConfigNotExist out of the
     * stream, so the fields after it are left unset.
     */
    public static void setConfigField(Object o) {
        Stream.of(o.getClass().getDeclaredFields())
                .filter(field -> field.getAnnotation(ConfigValue.class) != null)
                .forEach(field -> setConfigFieldValue(o, field));
    }


    public static void setTimestampField(Object o) {
        Stream.of(o.getClass().getDeclaredFields())
                .filter(field -> field.getAnnotation(Timestamp.class) != null)
                .forEach(field -> setTimestampField(field, o));
    }

    public static BaseKV extractConfigValue(ConfigValue value) {
        return extractConfigValue(value, null);
    }

    /**
     * Resolves an annotation with no field behind it, so the key must be given explicitly. With
     * one beanType the key names a field of that bean; otherwise key, group and valueType are all
     * required. A non-null context lets runtime placeholders in the key be replaced.
     */
    public static BaseKV extractConfigValue(ConfigValue value, Object context) {
        if (value == null) return null;
        ConfigType configType = value.type() == ConfigType.NONE ? ConfigType.DEFAULT() : value.type();
        // Only exactly one bean type takes the bean path; zero or several fall through to the
        // group lookup.
        if (value.beanType().length == 1) {
            Class<? extends KVBean> c = value.beanType()[0];
            KVBean bean = getKVBean(c, configType, context);
            if (StringUtil.isNullOrEmpty(value.key())) {
                throw new IllegalArgumentException("null key/group/valueType");
            }
            return bean.getFieldKV(transferIfNeed(value.key(), context));
        } else {
            if (StringUtil.isNullOrEmpty(value.key())
                    || StringUtil.isNullOrEmpty(value.group())
                    || value.valueType() == Void.class)
                throw new IllegalArgumentException("null key/group/valueType");
            return getKV(confirmKey(value, context), value.group(), value.valueType(), configType);
        }
    }

    /**
     * Lookup order, first match wins: the field's beanType, the field's group, the class-level
     * ConfigLocator's beanType, then its group, and finally Config.DEFAULT_GROUP. The key is the
     * annotation key after placeholder substitution, or the field name when that key is empty.
     */
    private static BaseKV tryGetConfigValue(Object o, Field field) {
        ConfigValue config = field.getAnnotation(ConfigValue.class);
        ConfigType configType = config.type() == ConfigType.NONE ? ConfigType.DEFAULT() : config.type();
        if (config.beanType().length == 1) {
            Class<? extends KVBean> c = config.beanType()[0];
            KVBean bean = getKVBean(c, configType, o);
            String key = confirmKey(config, field, o);
            return bean.getFieldKV(key);
        } else {
            String key = confirmKey(config, field, o);
            if (!StringUtil.isNullOrEmpty(config.group())) {
                return getKV(key, config.group(), field.getType(), configType);
            }
            ConfigLocator location = o.getClass().getAnnotation(ConfigLocator.class);
            if (location != null) {
                if (location.beanType().length == 1) {
                    Class<? extends KVBean> c = location.beanType()[0];
                    KVBean bean = getKVBean(c, configType, o);
                    String fk = confirmKey(config, field, o);
                    return bean.getFieldKV(fk);
                } else {
                    if (!StringUtil.isNullOrEmpty(location.group())) {
                        return getKV(key, location.group(), field.getType(), configType);
                    } else if (!StringUtil.isNullOrEmpty(location.failover())) {

                    }
                }
            }

            // Reached when neither the field nor a locator names a group, including when the
            // locator sets only failover.
            return getKV(key, Config.DEFAULT_GROUP, field.getType(), configType);
        }
    }

    /**
     * The bean's instance key is its Key annotation with placeholders resolved against o or,
     * without the annotation, the class's simple name.
     */
    public static KVBean getKVBean(Class<? extends KVBean> c, ConfigType configType, Object o) {
        Key k = c.getAnnotation(Key.class);
        KVBean bean;
        if (k == null) {
            bean = Config.group(KVBean.getGroup(c), configType).KVBean(c, c.getSimpleName());
        } else {
            String nk = transferIfNeed(k.key(), o);
            bean = Config.group(KVBean.getGroup(c), configType).KVBean(c, nk);
        }
        return bean;
    }

    private static String confirmKey(ConfigValue config, Field field, Object context) {
        String key = confirmKey(config, context);
        return StringUtil.isNullOrEmpty(key) ? field.getName() : key;
    }

    /**
     * Null for an empty key lets the field-based overload fall back to the field name.
     */
    private static String confirmKey(ConfigValue configValue, Object context) {
        if (StringUtil.isNullOrEmpty(configValue.key())) {
            return null;
        }
        String key = configValue.key();
        return transferIfNeed(key, context);
    }

    /**
     * With a null context the key is returned untouched even if it holds a placeholder. Otherwise
     * the whole key goes to the suppliers, and the text from the first '@' to the last '@' is
     * replaced, e.g. "user_@id@" with runtime key "42" becomes "user_42". No supplier answering
     * raises IllegalStateException.
     */
    private static String transferIfNeed(String key, Object context) {
        if (context == null) return key;
        Matcher matcher = ConfigValue.RUNTIME_KEY_PATTERN.matcher(key);
        if (matcher.find()) {
            String runtimeKey = RuntimeKeyManager.confirmKey(key, context);
            if (runtimeKey == null) {
                throw new IllegalStateException("can't get the runtime key");
            }
            key = key.replaceAll("@.*@", runtimeKey);
        }
        return key;
    }

    /**
     * Checks run in order, so String and KV are matched before the numeric tests, and
     * int-compatible types are tried before double-compatible ones. The KVBean branch does not use
     * the key. Any other type raises IllegalArgumentException.
     */
    private static BaseKV getKV(String key, String group, Class type, ConfigType configType) {
        if (type == String.class || type == KV.class) {
            return Config.group(group, configType).kv(key);
        } else if (FieldUtils.canUseAsInt(type) || type == IntKV.class) {
            return Config.group(group, configType).intKV(key);
        } else if (FieldUtils.canUseAsDouble(type) || type == DoubleKV.class) {
            return Config.group(group, configType).doubleKV(key);
        } else if (type == List.class || type == ListKV.class) {
            return Config.group(group, configType).listKV(key);
        } else if (KVBean.class.isAssignableFrom(type)) {
            return Config.group(group, configType).KVBean(type);
        }
        throw new IllegalArgumentException();
    }


    /**
     * RAW writes epoch milliseconds into a long or Long field; any other type formats the local
     * date-time with the annotation's pattern into a String field. A mismatched field type raises
     * ConfigSetException.
     */
    public static void setTimestampField(Field field, Object o) {
        field.setAccessible(true);
        Timestamp timestamp = field.getAnnotation(Timestamp.class);

        if (timestamp == null) return;
        else if (timestamp.type() == Timestamp.Type.RAW) {
            // The primitive long's class name is "long", which covers the case the boxed Long
            // comparison misses.
            if (field.getType() != Long.class && !field.getType().getName().equals("long"))
                throw new ConfigSetException("can't set time stamp for type:" + field.getType().getName() + "in class:" + o.getClass().getName() + " field:" + field.getName());

            long stamp = System.currentTimeMillis();
            FieldUtils.writeLong(field, o, stamp);
            logger.debug("set timestamp #{}", stamp);

        } else {
            if (field.getType() != String.class)
                throw new ConfigSetException("can't set time stamp for type:" + field.getType().getName() + "in class:" + o.getClass().getName() + " field:" + field.getName());

            String format = DateTimeFormatter.ofPattern(timestamp.pattern()).format(LocalDateTime.now());
            FieldUtils.write(field, o, format);
            logger.debug("set timestamp #{}", format);
        }
    }


    public static void setConfigFieldValue(Object o, Field field) {

        field.setAccessible(true);
        ConfigValue config = field.getAnnotation(ConfigValue.class);

        if (config == null) return;

        // A null result means no source produced a value, which is fatal for this field.
        BaseKV kv = tryGetConfigValue(o, field);
        if (kv == null) throw new ConfigNotExist(field.getName(), o.getClass().getName());

        boolean success = FieldEditorManager.tryWriteField(field, o, kv);

        // A failed write is only logged, and setConfigField goes on with the next field.
        if (!success) {
            logger.error("fail to set field#{} in object#{}", field.getName(), o.getClass().getName());
        }
    }
}
