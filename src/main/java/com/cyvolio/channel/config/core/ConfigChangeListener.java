/*
 * Callback taking one ConfigChangeEvent; usable as a lambda, as events::add shows.
 */
package com.cyvolio.channel.config.core;

@FunctionalInterface
public interface ConfigChangeListener {
	void accept(ConfigChangeEvent event);
}
