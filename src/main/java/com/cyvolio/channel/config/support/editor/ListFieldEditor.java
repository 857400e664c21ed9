/*
 * Field editor that assigns a ListKV's value directly to a List-typed field.
 */
package com.cyvolio.channel.config.support.editor;

import com.cyvolio.channel.config.core.BaseKV;
import com.cyvolio.channel.config.core.ListKV;

import java.lang.reflect.Field;
import java.util.List;

public class ListFieldEditor extends AbstractFieldEditor {
    @Override
    protected void doWrite(Field field, Object o, BaseKV baseKV) throws Exception {
        field.set(o, baseKV.val());
    }

    @Override
    protected boolean isAcceptable(Field field, BaseKV baseKV) {
        // Both checks are exact class matches, so ListKV subclasses and fields declared as
        // ArrayList or another List subtype are not accepted.
        return baseKV.getClass() == ListKV.class && field.getType() == List.class;
    }
}
