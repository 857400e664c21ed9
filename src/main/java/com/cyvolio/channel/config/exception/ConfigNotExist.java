/*
 * Unchecked error naming the key and group of an absent config.
 */
package com.cyvolio.channel.config.exception;

public class ConfigNotExist extends RuntimeException {

    public ConfigNotExist(String key, String group) {
        super("config not exist, key#" + key + " group#" + group);
    }
}
