package com.cyvolio.channel.config.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.FIELD)
public @interface Timestamp {
	/**
	 * FORMATTED needs a String field; a long field is refused with ConfigSetException.
	 */
	Type type() default Type.RAW;

	// for FORMATTED
	String pattern() default "yyyy-MM-dd HH:mm:ss";

	enum Type {
		// epoch millis into a long
		RAW,
		// now formatted by pattern() into a String
		FORMATTED
	}
}
