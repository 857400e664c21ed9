/*
 * Declares an empty interface with no methods or constants.
 */
package com.cyvolio.channel.config.core;

public interface RuntimeConfig {
}
