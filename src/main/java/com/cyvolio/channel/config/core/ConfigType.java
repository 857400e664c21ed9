/*
 * Kinds of config source; DEFAULT() picks ETCD, and NONE marks an annotation left unset.
 */
package com.cyvolio.channel.config.core;

public enum ConfigType {
	ETCD,
	FILE,
	// not set
	NONE;

	public static ConfigType DEFAULT() {
		return ETCD;
	}
}
