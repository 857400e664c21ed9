/*
 * Immutable record of one put or delete on a full key; val carries the new text for puts.
 */
package com.cyvolio.channel.config.core;

public class ConfigChangeEvent {
	
	public final EventType type;
	public final String key;
	public final String val;
	
	public ConfigChangeEvent(EventType type, String key, String val) {
		this.type = type;
		this.key = key;
		this.val = val;
	}
	
	public boolean isPut() {
		return type == EventType.PUT;
	}
	
	public boolean isDelete() {
		return type == EventType.DELETE;
	}

	public static enum EventType {
		PUT,
		DELETE
	}
}
