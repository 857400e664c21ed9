/*
 * Defines the operations of a group-scoped configuration store. Reads return cached, typed
 * wrappers. Writes persist a value and return or refresh its wrapper. Further operations list the
 * group's entries, report its name and type, and release its resources.
 */
package com.cyvolio.channel.config;

import com.cyvolio.channel.config.core.BaseKV;
import com.cyvolio.channel.config.core.ConfigType;
import com.cyvolio.channel.config.core.DoubleKV;
import com.cyvolio.channel.config.core.IntKV;
import com.cyvolio.channel.config.core.KV;
import com.cyvolio.channel.config.core.KVBean;
import com.cyvolio.channel.config.core.ListKV;

import java.util.List;

public interface ConfigService {

	KV kv(String key);
	
	IntKV intKV(String key);
	
	DoubleKV doubleKV(String key);
	
	/**
	 * The plain list view is a list of Strings, built by the typed overload.
	 */
	default ListKV<String> listKV(String key){
		return listKV(key, String.class);
	}
	
	<T> ListKV<T> listKV(String key, Class<T> c);
	
	<T extends KVBean> T KVBean(Class<T> c);
	
	<T extends KVBean> T KVBean(Class<T> c, String key);

	KV put(String key, String val);
	
	IntKV put(String key, int val);
	
	DoubleKV put(String key, double val);
	
	<T> ListKV<T> put(String key, List<T> val, Class<T> c);

	/**
	 * Same String-element shortcut for writing a list.
	 */
	default ListKV<String> put(String key, List<String> val) {
		return put(key, val, String.class);
	}
	
	boolean put(BaseKV kv);
	
	boolean put(BaseKV kv, String key);
	
	List<KV> listAllConfigInGroup();
	
	List<String> listAllConfigKeysInGroup();
	
	String groupName();
	
	void shutdown();
	
	ConfigType getConfigType();
}
