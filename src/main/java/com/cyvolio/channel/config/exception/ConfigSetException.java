/*
 * Unchecked error for a failed config write, built from a key and value or a ready message.
 */
package com.cyvolio.channel.config.exception;

public class ConfigSetException extends RuntimeException {

    public ConfigSetException(String key, String val) {
        super("fail to set config key#" + key + " val#" + val);
    }

    public ConfigSetException(String message) {
        super(message);
    }
}
