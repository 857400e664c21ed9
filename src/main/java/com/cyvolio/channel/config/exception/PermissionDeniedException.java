/*
 * Signals a permission-denied failure: testPermissionException throws it when a non-null cause
 * contains PERMISSION_DENIED and has no line breaks, since ".*" does not cross them.
 */
package com.cyvolio.channel.config.exception;

import java.util.regex.Pattern;

public class PermissionDeniedException extends RuntimeException {

    public static final Pattern CAUSE_PATTERN = Pattern.compile(".*PERMISSION_DENIED.*");

    public static void testPermissionException(String cause) {
        if (cause != null && CAUSE_PATTERN.matcher(cause).matches())
            throw new PermissionDeniedException();
    }
}
