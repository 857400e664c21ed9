package com.cyvolio.channel.config.annotation;

import com.cyvolio.channel.config.core.ConfigType;
import com.cyvolio.channel.config.core.KVBean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.regex.Pattern;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.FIELD)
public @interface ConfigValue {
	// a runtime key such as @name@, given by a RuntimeKeySupplier
	Pattern RUNTIME_KEY_PATTERN = Pattern.compile("@.*@");

	// defaults to the field's name
	String key() default "";

	String group() default "";

	/**
	 * Left as NONE, the field names no source type of its own.
	 */
	ConfigType type() default ConfigType.NONE;

	Class<? extends KVBean>[] beanType() default {};

	Class<?> valueType() default Void.class;
}
