package com.cyvolio.channel.config.support.editor;

import com.cyvolio.channel.config.core.BaseKV;

import java.lang.reflect.Field;

/**
 * a field typed KV, IntKV, DoubleKV, ListKV or a KVBean gets the holder itself
 */
public class KVFieldEditor extends AbstractFieldEditor {
    @Override
    protected void doWrite(Field field, Object o, BaseKV baseKV) throws Exception {
        field.set(o, baseKV);
    }

    @Override
    protected boolean isAcceptable(Field field, BaseKV baseKV) {
        // Any field type the holder is an instance of, Object included, receives the holder.
        return field.getType().isInstance(baseKV);
    }
}
