/*
 * Callback that turns a placeholder key and a context object into a concrete key, or null.
 */
package com.cyvolio.channel.config.support;

public interface RuntimeKeySupplier {

    String getRuntimeKey(String placeholder, Object context);
}
