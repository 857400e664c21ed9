/*
 * Models one typed configuration entry: key, group, a shared atomic value, optional listeners and
 * the service that stores it. Local updates change the atomic value and cascade to a parent bean.
 * Remote updates and sync write through the owning service. Conversion methods turn a string entry
 * into int, double, list or bean form and re-register the result in the service cache.
 */
package com.cyvolio.channel.config.core;

import com.cyvolio.channel.config.Config;
import com.cyvolio.channel.config.ConfigService;
import com.cyvolio.channel.config.util.JSON;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public abstract class BaseKV<V> {
	final String key;
	final String group;
	
	/**
	 * The reference is final, while the value inside it can change; the watch thread sets it on
	 * each remote change.
	 */
	protected final AtomicReference<V> val;
	
	/**
	 * When set, this entry is part of a bean, and local changes and syncs go through the parent.
	 */
	protected KVBean parent;
	final ConfigType type;
	
	private List<ConfigChangeListener> listeners;
	
	/**
	 * May be null for entries built without a service; getConfigHolder then resolves one lazily.
	 */
	ConfigService configHolder;

	/**
	 * Uses ConfigType.DEFAULT() and sets no holder; the service is found later from group and
	 * type.
	 */
	protected BaseKV(String key, String group, AtomicReference<V> val) {
		this(key, group, val, ConfigType.DEFAULT());
	}
	
	protected BaseKV(String key, String group, AtomicReference<V> val, ConfigService configHolder) {
		this.key = key;
		this.group = group;
		this.val = val;
		this.type = configHolder.getConfigType();
		this.configHolder = configHolder;
	}
	
	protected BaseKV(String key, String group, AtomicReference<V> val, ConfigType type) {
		this.key = key;
		this.group = group;
		this.val = val;
		this.type = type;
	}
	
	public V val() {
		return val.get();
	}
	
	AtomicReference<V> valRef(){
		return val;
	}
	
	void setConfigHolder(ConfigService configHolder) {
		this.configHolder = configHolder;
	}

	public String key() {
		return key;
	}

	public String group() {
		return group;
	}
	
	/**
	 * A parent bean is refreshed from its own serialized value after the child changes.
	 */
	public void updateLocal(V v) {
		val.set(v);
		if(this.parent != null) {
			this.parent.updateLocal(this.parent.getStringVal());
		}
	}
	
	/**
	 * Sets the local value first, then persists through the holder's put(BaseKV).
	 */
	public boolean updateRemote(V v) {
		updateLocal(v);
		return this.getConfigHolder().put(this);
	}
	
	public boolean sync() {
		if(this.parent != null) {
			return this.parent.sync();
		}
		return this.getConfigHolder().put(this);
	}
	
	abstract void setValFromString(String val);

	public abstract String getStringVal();
	
	/**
	 * The list is created on first use; synchronized keeps concurrent first adds from building two
	 * lists.
	 */
	public synchronized void addChangeListener(ConfigChangeListener listener) {
		if(listeners == null) {
			listeners = new LinkedList<>();
		}
		listeners.add(listener);
	}
	
	public List<ConfigChangeListener> getListeners(){
		return listeners;
	}
	
	@SuppressWarnings("unchecked")
	public <T> ListKV<T> asList(Class<T> c){
		if(this instanceof ListKV) {
			return (ListKV<T>) this;
		} else if(this instanceof KV){
			// The string value is parsed as a JSON array of c.
			List<T> list = JSON.toJavaListObject(this.getStringVal(), c);
			ListKV<T> listKV = KVFactory.createListKV(key, group, list, c);
			((AbstractGroupConfigService)this.getConfigHolder()).updateReference(key, listKV);
			return  listKV;
		}
		throw new UnsupportedOperationException();
	}
	
	public DoubleKV asDouble(){
		if(this instanceof DoubleKV) {
			return (DoubleKV) this;
		} else if(this instanceof KV){
			// Built with 0, then parsed from this entry's text, then replaces it in the owning
			// service's cache.
			DoubleKV doubleKV = KVFactory.createDoubleKV(key, group, 0);
			doubleKV.setValFromString(this.getStringVal());
			((AbstractGroupConfigService)this.getConfigHolder()).updateReference(key, doubleKV);
			return  doubleKV;
		}
		throw new UnsupportedOperationException();
	}
	
	public IntKV asInt(){
		if(this instanceof IntKV) {
			return (IntKV) this;
		} else if(this instanceof KV){
			IntKV intKV = KVFactory.createIntKV(key, group, 0);
			intKV.setValFromString(this.getStringVal());
			((AbstractGroupConfigService)this.getConfigHolder()).updateReference(key, intKV);
			return  intKV;
		}
		throw new UnsupportedOperationException();
	}
	
	public <T extends KVBean> T asBean(Class<T> clazz) {
		// Only an exact class match returns this; a subclass of clazz falls through to the KV
		// check.
		if(this.getClass() == clazz) {
			return (T)this;
		} else if(this instanceof KV) {
			T bean = KVFactory.createBean(clazz, this.getStringVal());
			((AbstractGroupConfigService)this.getConfigHolder()).updateReference(key, bean);
			return bean;
		}
		throw new UnsupportedOperationException();
	}

	/**
	 * Resolves the service through Config.group on first use and keeps it after that.
	 */
	protected ConfigService getConfigHolder() {
		if(configHolder == null) {
			configHolder = Config.group(group, type);
		}
		return configHolder;
	}
}
