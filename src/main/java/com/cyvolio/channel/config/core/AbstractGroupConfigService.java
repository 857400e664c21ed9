/*
 * Implements the shared caching and watch logic for a configuration group. Subclasses supply only
 * raw reads, raw writes, change polling and cleanup. Each key maps to one wrapper in the reference
 * map, so callers share the same object. Writes go to the backend first and only then refresh that
 * wrapper. A single watch thread applies incoming change events to cached wrappers and hands
 * listener calls to a small pool. startWatch must be called to begin receiving changes, and
 * shutdown stops both executors.
 */
package com.cyvolio.channel.config.core;

import com.cyvolio.channel.config.ConfigService;
import com.cyvolio.channel.config.exception.ConfigSetException;
import com.cyvolio.channel.config.util.JSON;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractGroupConfigService implements ConfigService {
	protected Logger logger = LoggerFactory.getLogger(AbstractGroupConfigService.class);
	
	protected String defaultGroup;

	/**
	 * This single thread runs the watch loop started by startWatch.
	 */
	private ExecutorService watchThread = Executors.newSingleThreadExecutor();
	/**
	 * Maps a group-relative key to its cached wrapper; incoming events only update keys that are
	 * present here.
	 */
	private ConcurrentHashMap<String, BaseKV> reference = new ConcurrentHashMap<>();
	
	public static final String GROUP_SEPARATOR = "/";
	
	private ExecutorService listenerWorkers;

	protected AbstractGroupConfigService(String groupName) {
		super();
		// Core size 0 with a 60-second keep-alive lets idle workers exit. The SynchronousQueue has
		// no buffer, so at most three listener calls run at once.
		this.listenerWorkers = new ThreadPoolExecutor(0, 3,
		        60L, TimeUnit.SECONDS,
		        new SynchronousQueue<Runnable>(), new ThreadPoolExecutor.CallerRunsPolicy()); // 线程都忙时由监听线程执行，不丢事件
		this.defaultGroup = groupName;
	}
	
	protected void startWatch() {
		// 启动的时候去监听已知的文档
		watchThread.submit(() -> {
			// The loop keeps going until shutdown() marks the executor shut down; it rechecks only
			// after the current round returns.
			while(!watchThread.isShutdown()) {
				try {
					logger.debug("begin a new turn...");
					List<ConfigChangeEvent> events = listenConfigChangeEvent();
					for(ConfigChangeEvent event : events) {
						// Events outside this group's prefix are skipped.
						if(!event.key.startsWith(defaultGroup + GROUP_SEPARATOR)) {
							continue;
						}
						logger.info("getting new watch event,key#{},val#{},operate#{}", event.key, event.val, event.type.name());
						// For example, with group "/app" the key "/app/timeout" passes the prefix
						// check "/app/". Cutting 4 + 1 = 5 characters gives "timeout".
						String k = event.key.substring(defaultGroup.length() + GROUP_SEPARATOR.length());//一致去掉group
						BaseKV r = reference.get(k);
						// Changes to keys never obtained through this service are logged and then
						// dropped.
						if (r!= null) {
							switch(event.type) {
							case DELETE:{
								logger.debug("getting a delete event and kv is {} : {}", event.key, event.val);
								// A delete clears the cached value to null instead of removing the
								// wrapper, so existing holders see the removal.
								r.valRef().set(null);
							}
							break;
							case PUT:{
								logger.debug("getting a put event and kv is {} : {}", event.key, event.val);
								r.setValFromString(event.val);
							}
							break;
							default:
								break;
							}
							// Listeners are notified for both put and delete. Each call is
							// submitted separately, so one slow listener does not hold up the
							// others until the pool is full.
							if(r.getListeners() != null) {
								for(Object o : r.getListeners()) {
									ConfigChangeListener listener = (ConfigChangeListener) o;
									listenerWorkers.submit(()-> { listener.accept(event);});
								}
							}
						}
					}
				} catch(Throwable t) {
					// Catching Throwable keeps one failed round from ending the watch loop.
					t.printStackTrace();
				}
			}
		});
	}

	@Override
	public KV kv(String key) {
		// The first call reads the raw value and caches the wrapper, and later calls return that
		// same instance. If a key was first cached as a different wrapper type, this cast throws
		// ClassCastException.
		return (KV) reference.computeIfAbsent(key, k -> new KV(key, defaultGroup, new AtomicReference<String>(getRaw(key, defaultGroup)), this));
	}

	@Override
	public IntKV intKV(String key) {
		// Raw text that is not a valid integer makes Integer.valueOf throw NumberFormatException,
		// and computeIfAbsent then stores nothing.
		return (IntKV) reference.computeIfAbsent(key, k -> new IntKV(key, defaultGroup, new AtomicReference<Integer>(Integer.valueOf(getRaw(key, defaultGroup))), this));
	}

	@Override
	public DoubleKV doubleKV(String key) {
		return (DoubleKV) reference.computeIfAbsent(key, k -> new DoubleKV(key, defaultGroup, new AtomicReference<Double>(Double.valueOf(getRaw(key, defaultGroup))), this));
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> ListKV<T> listKV(String key, Class<T> c) {
		return (ListKV<T>) reference.computeIfAbsent(key, k -> {
			String raw = getRaw(key, defaultGroup);
			List<T> list = JSON.toJavaListObject(raw, c);
			return new ListKV<T>(key, defaultGroup, new AtomicReference<List<T>>(list), c, this);
		});
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public <T extends KVBean> T KVBean(Class<T> c) {
		// The bean's cache key and group come from KVBean.getKey and getGroup for the class, not
		// from defaultGroup.
		return (T) reference.computeIfAbsent(KVBean.getKey(c),
				k -> {
					String key = KVBean.getKey(c);
					String group = KVBean.getGroup(c);
					String raw = getRaw(key, group);

					KVBean bean = KVFactory.createBeanInstance(c, key, group, raw);
					bean.setConfigHolder(this);
					return bean;
				}
		);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public <T extends KVBean> T KVBean(Class<T> c, String key) {
		// The caller-given key is used with the class's group, so one bean class can be cached
		// under several keys.
		return (T) reference.computeIfAbsent(key, k -> {
			String group = KVBean.getGroup(c);
			String raw = getRaw(key, group);

			KVBean bean = KVFactory.createBeanInstance(c, key, group, raw);
			bean.setConfigHolder(this);
			return bean;
		});
	}

	@Override
	public KV put(String key, String val) {
		// The backend is written first; the local cache changes only if that write succeeds, and
		// otherwise ConfigSetException is thrown.
		boolean flag = putRaw(key, defaultGroup, val);
		if(flag) {
			// An existing wrapper of the same kind is kept and updated, so earlier holders see the
			// new value. A wrapper of another kind is replaced.
			KV kv = (KV) reference.compute(key, (k, r) -> r instanceof KV ? r : new KV(key, defaultGroup, new AtomicReference<String>(val), this));
			kv.updateLocal(val);
			return kv;
		}
		throw new ConfigSetException(key, val);
	}

	@Override
	public IntKV put(String key, int val) {
		boolean flag = putRaw(key, defaultGroup, String.valueOf(val));
		if(flag) {
			IntKV kv = (IntKV) reference.compute(key, (k, r) -> r instanceof IntKV ? r : new IntKV(key, defaultGroup, new AtomicReference<Integer>(Integer.valueOf(val)), this));
			kv.updateLocal(val);
			return kv;
		}
		throw new ConfigSetException(key, val + "");
	}

	@Override
	public DoubleKV put(String key, double val) {
		boolean flag = putRaw(key, defaultGroup, val + "");
		if(flag) {
			DoubleKV kv = (DoubleKV) reference.compute(key, (k, r) -> r instanceof DoubleKV ? r : new DoubleKV(key, defaultGroup, new AtomicReference<Double>(Double.valueOf(val)), this));
			kv.updateLocal(val);
			return kv;
		}
		throw new ConfigSetException(key, val + "");
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> ListKV<T> put(String key, List<T> val, Class<T> c) {
		String raw = JSON.toJSONString(val);
		boolean flag = putRaw(key, defaultGroup, raw);
		if(flag) {
			ListKV<T> kv = (ListKV<T>) reference.compute(key, (k, r) -> r instanceof ListKV ? r : new ListKV<T>(key, defaultGroup, new AtomicReference<List<T>>(val), c, this));
			kv.updateLocal(val);
			return kv;
		}
		throw new ConfigSetException(key, raw);
	}

	@Override
	public boolean put(BaseKV kv) {
		// A value that belongs to a bean persists the whole parent bean rather than itself.
		if(kv.parent != null) {
			return put(kv.parent);
		}
		boolean flag = this.putRaw(kv.key(), kv.group(), kv.getStringVal());
		if(flag) {
			kv.configHolder = this;
			// putIfAbsent leaves an already cached wrapper for this key in place.
			this.reference.putIfAbsent(kv.key(), kv);
			return true;
		}
		throw new ConfigSetException(kv.key(), kv.getStringVal());
	}

	@Override
	public boolean put(BaseKV kv, String key) {
		if(kv.parent != null) {
			return put(kv.parent, key);
		}
		boolean flag = this.putRaw(key, kv.group(), kv.getStringVal());
		if(flag) {
			kv.configHolder = this;
			this.reference.putIfAbsent(key, kv);
			return true;
		}
		throw new ConfigSetException(key, kv.getStringVal());
	}
	
	public String groupName() {
		return this.defaultGroup;
	}

	protected abstract String getRaw(String key, String group);
	
	protected abstract List<ConfigChangeEvent> listenConfigChangeEvent() throws InterruptedException;

	protected abstract boolean putRaw(String key, String group, String val);
	
	/**
	 * The watch executor is stopped first so no new round starts, then the subclass cleans up,
	 * then the listener pool.
	 */
	public void shutdown() {
		this.watchThread.shutdown();
		shutdownSub();
		this.listenerWorkers.shutdown();
	}

	protected abstract void shutdownSub();

	
	/**
	 * BaseKV's conversion methods use this to swap the cached wrapper for its converted form.
	 */
	void updateReference(String key, BaseKV ref) {
		reference.put(key, ref);
	}
}
