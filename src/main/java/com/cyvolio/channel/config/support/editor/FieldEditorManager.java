/*
 * Tries each field editor in turn to put a holder into an object's field and stops at the first
 * that accepts. An exception from an editor is logged and the next editor is tried. A false result
 * means no editor wrote.
 */
package com.cyvolio.channel.config.support.editor;

import com.cyvolio.channel.config.core.BaseKV;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FieldEditorManager {
    private static final Logger logger = LoggerFactory.getLogger(FieldEditorManager.class);

    /**
     * The order matters because the first accepting editor wins: a String, int or double field
     * whose holder matches is filled by ValueFieldEditor, and KVFieldEditor is asked last.
     */
    private static final List<AbstractFieldEditor> editors = Arrays.asList(
            new ValueFieldEditor(), new ListFieldEditor(), new KVFieldEditor());

    public static boolean tryWriteField(Field field, Object o, BaseKV baseKV) {
        for (AbstractFieldEditor editor : editors) {
            try {
                if (editor.write(field, o, baseKV)) {
                    return true;
                }
            } catch (Exception e) {
                logger.error("fail to write field#{}", field.getName(), e);
            }
        }
        return false;
    }
}
