/*
 * Gives static access to configuration services, keyed by group name and backed either by etcd or
 * by resource files. At class load, a static block resolves the etcd host, group and credentials
 * from the environment, then JVM properties, then a resource bundle. It builds the default etcd
 * service from those values. The shortcut readers and writers all go through that default service.
 * Services for other groups are created on first request, cached per group, and stopped together
 * by shutdown.
 */
package com.cyvolio.channel.config;

import com.cyvolio.channel.config.core.BaseKV;
import com.cyvolio.channel.config.core.ConfigType;
import com.cyvolio.channel.config.core.DoubleKV;
import com.cyvolio.channel.config.core.EtcdConfigService;
import com.cyvolio.channel.config.core.IntKV;
import com.cyvolio.channel.config.core.KV;
import com.cyvolio.channel.config.core.KVBean;
import com.cyvolio.channel.config.core.ListKV;
import com.cyvolio.channel.config.core.ResourcesFileConfigService;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * These APIs will directly call {@link com.cyvolio.channel.config.core.EtcdConfigService}
 * which has a default group (it depends on the config)
 */
public class Config {
	public static String DEFAULT_HOST = null;
	public static String DEFAULT_GROUP = null;
	public static String DEFAULT_USER = null;
	public static String DEFAULT_PWD = null;

	private static Map<String, ConfigService> etcdServiceCache = new ConcurrentHashMap<>();
	private static Map<String, ConfigService> fileServiceCache = new ConcurrentHashMap<>();
	
	private static ConfigService defaultService;
	private static final Logger logger = LoggerFactory.getLogger(Config.class);
	static {
		// Environment variables are checked first; a missing variable just yields null here.
		try {
			DEFAULT_HOST = System.getenv("ETCD_HOST");
			DEFAULT_GROUP = System.getenv("ETCD_GROUP");
			DEFAULT_USER = System.getenv("ETCD_USER");
			DEFAULT_PWD = System.getenv("ETCD_PWD");
		} catch (Exception e) {

		}
		// JVM system properties are used when host or group is still missing, and all four values
		// are re-read from them.
		if(DEFAULT_GROUP == null || DEFAULT_HOST == null) {
			try {
				DEFAULT_HOST = System.getProperty("ETCD_HOST");
				DEFAULT_GROUP = System.getProperty("ETCD_GROUP");
				DEFAULT_USER = System.getProperty("ETCD_USER");
				DEFAULT_PWD = System.getProperty("ETCD_PWD");
			} catch (Exception e) {

			}
		}
		// The resource bundle is the last source. A missing key throws MissingResourceException,
		// which stops the remaining assignments but leaves earlier ones in place.
		if(DEFAULT_GROUP == null || DEFAULT_HOST == null) {
			try {
				ResourceBundle resourceBundle = ResourceBundle.getBundle("config-info");
				DEFAULT_HOST = resourceBundle.getString("default.host");
				DEFAULT_GROUP = resourceBundle.getString("default.group");
				DEFAULT_USER = resourceBundle.getString("default.user");
				DEFAULT_PWD = resourceBundle.getString("default.password");
			} catch (Exception e) {

			}
		}
		
		// Only host and group are required; user and password may stay null.
		if(DEFAULT_HOST == null || DEFAULT_GROUP == null){
			throw new IllegalStateException("etcd is not config properly, you can use env/jvm options/properties file to config");
		}
		// The password is logged as a mask, or as null when unset.
		logger.info("ETCD CONFIG===================================== default host#{}, default group#{} , use#{} ,pwd#{}", DEFAULT_HOST,DEFAULT_GROUP, DEFAULT_USER, DEFAULT_PWD == null ? null : "******");
		
		defaultService = EtcdConfigService.newBuilder().endpoints(DEFAULT_HOST).group(DEFAULT_GROUP).user(DEFAULT_USER).password(DEFAULT_PWD).build();
		// Registering the default service under its group makes etcd(DEFAULT_GROUP) return this
		// same instance instead of building a second client.
		etcdServiceCache.put(DEFAULT_GROUP, defaultService);
	}
	
	public static ConfigService group(String group, ConfigType configType) {
		switch(configType) {
		case FILE:
			return Config.file(group);
		case ETCD:
			return Config.etcd(group);
		default:
			// Any other ConfigType yields null; a null configType makes the switch throw
			// NullPointerException.
			return null;
		}
	}
	
	public static ConfigService etcd(String group) {
		// Each new group reuses the default host and credentials. computeIfAbsent builds at most
		// one service per group.
		return etcdServiceCache.computeIfAbsent(group, k -> EtcdConfigService.newBuilder().group(group).endpoints(Config.DEFAULT_HOST).user(DEFAULT_USER).password(DEFAULT_PWD).build());
	}
	
	public static ConfigService file(String group) {
		return fileServiceCache.computeIfAbsent(group, k -> {
			try {
				return new ResourcesFileConfigService(group);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Returning null from computeIfAbsent stores no entry, so the caller gets null and the
			// next call for that group tries to load it again.
			return null;
		});
	}
	
	

	/**
	 * These static shortcuts always work on the default group's service.
	 */
	public static KV kv(String key) {
		return defaultService.kv(key);
	}

	public static IntKV intKV(String key) {
		return defaultService.intKV(key);
	}

	public static DoubleKV doubleKV(String key) {
		return defaultService.doubleKV(key);
	}

	public static ListKV<String> listKV(String key) {
		return defaultService.listKV(key);
	}
	
	public static <T> ListKV<T> listKV(String key, Class<T> c) {
		return defaultService.listKV(key, c);
	}


	public static <T extends KVBean> T KVBean(Class<T> c) {
		return defaultService.KVBean(c);
	}
	
	public static KV put(String key, String val) {
		return defaultService.put(key, val);
	}

	public static IntKV put(String key, int val) {
		return defaultService.put(key, val);
	}

	public static  DoubleKV put(String key, double val) {
		return defaultService.put(key, val);
	}

	public static  ListKV<String> put(String key, List<String> val) {
		return defaultService.put(key, val, String.class);
	}
	
	public static <T> ListKV<T> put(String key, List<T> val, Class<T> c) {
		return defaultService.put(key, val, c);
	}

	public static boolean put(BaseKV kv) {
		return defaultService.put(kv);
	}



	/**
	 * The default service sits in the etcd cache, so it is stopped here too.
	 */
	public static void shutdown() {
		for(ConfigService service : etcdServiceCache.values()) {
			service.shutdown();
		}
		for(ConfigService service : fileServiceCache.values()) {
			service.shutdown();
		}
	}
}
