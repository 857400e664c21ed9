/*
 * List-valued config entry stored as a JSON array; the element class given at construction, String
 * by default, drives parsing in setValFromString.
 */
package com.cyvolio.channel.config.core;

import com.cyvolio.channel.config.ConfigService;
import com.cyvolio.channel.config.util.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class ListKV<T> extends BaseKV<List<T>> {
    private Class genericClass;


    ListKV(String key, String group, AtomicReference<List<T>> val) {
        super(key, group, val);
        genericClass = String.class;
    }

    ListKV(String key, String group, AtomicReference<List<T>> val, Class<T> t) {
        super(key, group, val);
        genericClass = t;
    }

    ListKV(String key, String group, AtomicReference<List<T>> val, Class<T> t, ConfigService configService) {
        super(key, group, val, configService);
        genericClass = t;
    }

    /**
     * The Local methods change the stored list in place; the Remote variants then call sync().
     */
    public void addLocal(T str) {
        val.get().add(str);

    }

    public void addRemote(T str) {
        addLocal(str);
        sync();
    }

    public void removeLocal(String str) {
        // List.remove(Object) removes only the first equal element; an absent value leaves the
        // list unchanged.
        val.get().remove(str);
    }

    public void removeRemote(String str) {
        removeLocal(str);
        sync();
    }

    @Override
    void setValFromString(String val) {
        List<T> list = JSON.toJavaListObject(val, genericClass);
        super.valRef().set(list);
    }

    @Override
    public List<T> val() {
        // Returns a copy, so callers cannot change the stored list through it; getStringVal
        // serializes that copy.
        return new ArrayList<>(val.get());
    }

    @Override
    public String getStringVal() {
        return JSON.toJSONString(val());
    }
}
