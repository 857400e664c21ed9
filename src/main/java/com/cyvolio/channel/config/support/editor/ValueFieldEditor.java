/*
 * Accepts a String field for a KV, an int or Integer field for an IntKV, and a double or Double
 * field for a DoubleKV.
 */
package com.cyvolio.channel.config.support.editor;

import com.cyvolio.channel.config.core.BaseKV;
import com.cyvolio.channel.config.core.DoubleKV;
import com.cyvolio.channel.config.core.IntKV;
import com.cyvolio.channel.config.core.KV;
import com.cyvolio.channel.config.util.FieldUtils;

import java.lang.reflect.Field;

/**
 * a String, int/Integer or double/Double field gets the holder's value
 */
public class ValueFieldEditor extends AbstractFieldEditor {
    @Override
    protected void doWrite(Field field, Object o, BaseKV baseKV) throws Exception {
        // The field gets the holder's current value, unboxed for primitive fields; a null value
        // for an int or double field makes Field.set throw IllegalArgumentException, which
        // FieldEditorManager logs before trying the next editor.
        field.set(o, baseKV.val());
    }

    @Override
    protected boolean isAcceptable(Field field, BaseKV baseKV) {
        Class<?> type = field.getType();
        return (type == String.class && baseKV instanceof KV)
                || (FieldUtils.canUseAsInt(type) && baseKV instanceof IntKV)
                || (FieldUtils.canUseAsDouble(type) && baseKV instanceof DoubleKV);
    }
}
