/*
 * Marks a class whose @ConfigValue fields, when they name no group of their own, read from the
 * group given here or from members of the given KVBean type.
 */
package com.cyvolio.channel.config.annotation;

import com.cyvolio.channel.config.core.KVBean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.TYPE)
public @interface ConfigLocator {
	Class<? extends KVBean>[] beanType() default {};

	String group() default "";

	String failover() default "";
}
