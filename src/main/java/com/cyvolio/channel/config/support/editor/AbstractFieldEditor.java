/*
 * Template for putting one config holder into a reflected field: write asks isAcceptable first,
 * calls doWrite only on a match, and returns whether it wrote.
 */
package com.cyvolio.channel.config.support.editor;

import com.cyvolio.channel.config.core.BaseKV;

import java.lang.reflect.Field;

public abstract class AbstractFieldEditor {

    public boolean write(Field field, Object o, BaseKV baseKV) throws Exception {
        if (!isAcceptable(field, baseKV)) {
            return false;
        }
        doWrite(field, o, baseKV);
        return true;
    }

    protected abstract void doWrite(Field field, Object o, BaseKV baseKV) throws Exception;

    protected abstract boolean isAcceptable(Field field, BaseKV baseKV);
}
