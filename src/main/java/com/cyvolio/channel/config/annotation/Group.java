/*
 * Runtime-visible type annotation that carries a group name, which falls back to DEFAULT when none
 * is given.
 */
package com.cyvolio.channel.config.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.TYPE)
public @interface Group {
	String DEFAULT = "/com/cyvolio/channel";
	// defaults to DEFAULT
	String group() default DEFAULT;
}
