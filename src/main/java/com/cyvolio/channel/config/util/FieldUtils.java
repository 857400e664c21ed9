/*
 * Reflection helpers: tests for int and double types in primitive and boxed form, and writers that
 * make a field accessible before setting it.
 */
package com.cyvolio.channel.config.util;

import java.lang.reflect.Field;

public class FieldUtils {

    public static boolean canUseAsInt(Class<?> type) {
        return type == int.class || type == Integer.class;
    }

    public static boolean canUseAsDouble(Class<?> type) {
        return type == double.class || type == Double.class;
    }

    public static void write(Field field, Object o, Object val) {
        try {
            field.setAccessible(true);
            field.set(o, val);
        } catch (IllegalAccessException e) {
            // IllegalAccessException becomes unchecked so callers need no throws clause; a value
            // of the wrong type still throws IllegalArgumentException from Field.set.
            throw new IllegalStateException(e);
        }
    }

    public static void writeLong(Field field, Object o, long val) {
        try {
            field.setAccessible(true);
            field.setLong(o, val);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
