/*
 * Base for config beans whose fields are themselves config entries: the bean keeps its raw source
 * text as its own value. At construction, every BaseKV field on the class or its direct superclass
 * that is still null gets a default entry, and each field gets a parent link back to the bean.
 * Fields are found by reflection, so getKVCollection and getFieldKV see them by entry key.
 */
package com.cyvolio.channel.config.core;

import com.cyvolio.channel.config.annotation.Group;
import com.cyvolio.channel.config.annotation.Key;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

public abstract class KVBean extends BaseKV<String> {
    protected KVBean(String key, String group, String src) {
        super(key, group, new AtomicReference<>(src));
        // Both calls run inside this constructor, before the field initializers of the concrete
        // subclass execute.
        setValFromString(src);
        setNullField(key, group);
    }

    @Override
    abstract void setValFromString(String val);


    public Map<String, BaseKV> getKVCollection() {
        // Inaccessible fields map to null and are dropped; if two entries share a key, the later
        // one replaces the earlier in the map.
        return getKVField().map(field -> {
            try {
                field.setAccessible(true);
                return (BaseKV) field.get(KVBean.this);
            } catch (IllegalAccessException e) {
                return null;
            }
        }).filter(Objects::nonNull).collect(HashMap::new, (map, kv) -> {
            map.put(kv.key(), kv);
        }, HashMap::putAll);
    }

    public static String getKey(Class<? extends KVBean> c) {
        Key key = c.getAnnotation(Key.class);
        if (key == null)
            throw new IllegalStateException("kv bean is not proper config, key/Group is not certain,use @Key/@Group");
        return key.key();
    }

    public static String getGroup(Class<? extends KVBean> c) {
        Group group = c.getAnnotation(Group.class);
        // Unlike getKey, a missing annotation is not an error here; Group.DEFAULT is used.
        if (group == null)
            return Group.DEFAULT;
        return group.group();
    }

    protected void setNullField(String key, String group) {
        getKVField().forEach(field -> {
            try {
                field.setAccessible(true);
                Class c = field.getType();
                BaseKV kv = (BaseKV) field.get(KVBean.this);
                Key k = field.getAnnotation(Key.class);
                String kn;
                // The entry key is the field's @Key value, else the field name: a field named
                // timeout without @Key gets key timeout.
                if (k == null) {
                    kn = field.getName();
                } else {
                    kn = k.key();
                }
                if (kv == null) {
                    // Defaults by declared type: IntKV 0, KV empty string, ListKV empty list,
                    // nested bean built from its own annotations, DoubleKV 0; any other type
                    // throws.
                    if (IntKV.class.isAssignableFrom(c)) {
                        kv = KVFactory.createIntKV(kn, group, 0);
                    } else if (KV.class.isAssignableFrom(c)) {
                        kv = KVFactory.createKV(kn, group, "");
                    } else if (ListKV.class.isAssignableFrom(c)) {
                        kv = KVFactory.createListKV(kn, group, new LinkedList());
                    } else if (KVBean.class.isAssignableFrom(c)) {
                        kv = KVFactory.createBean(c);
                    } else if (DoubleKV.class.isAssignableFrom(c)) {
                        kv = KVFactory.createDoubleKV(kn, group, 0);
                    } else {
                        throw new RuntimeException("unknown kv type");
                    }
                }
                // Set for existing and newly created entries alike, then written back to the
                // field.
                kv.parent = this;
                field.set(KVBean.this, kv);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public BaseKV getFieldKV(String key) {
        return getKVCollection().get(key);
    }

    protected Stream<Field> getKVField() {
        // Only the class itself and its direct superclass are scanned; fields declared higher up
        // are not included.
        Stream<Field> thisFields = Stream.of(this.getClass().getDeclaredFields()).filter(field -> {
            return BaseKV.class.isAssignableFrom(field.getType());
        });
        Stream<Field> superFields = Stream.of(this.getClass().getSuperclass().getDeclaredFields()).filter(field -> {
            return BaseKV.class.isAssignableFrom(field.getType());
        });
        return Stream.concat(thisFields, superFields);

    }


}
