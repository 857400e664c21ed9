/*
 * Implements the group config service on a Java properties file whose path serves as the group
 * name. The file is loaded once at construction, and a WatchService on its parent directory feeds
 * listenConfigChangeEvent, which reacts only to events for that file. A delete clears the
 * in-memory properties and reports every key as deleted. A modify reloads the file and reports the
 * difference. putRaw and the reload share the instance lock, and change events carry keys as
 * groupName() + GROUP_SEPARATOR + key.
 */
package com.cyvolio.channel.config.core;

import com.cyvolio.channel.config.exception.ConfigNotExist;
import com.cyvolio.channel.config.util.Sys;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class ResourcesFileConfigService extends AbstractGroupConfigService {
    private Properties properties = new Properties();
    WatchService watcher;

    /**
     * A missing or unreadable file makes the constructor throw IOException before any watch is set
     * up.
     */
    public ResourcesFileConfigService(String fileName) throws IOException {
        super(fileName);

        try (FileInputStream fis = new FileInputStream(fileName)) {
            properties.load(fis);
        }

        // 获取文件系统的WatchService对象
        watcher = FileSystems.getDefault().newWatchService();
        // 监听配置文件所在目录
        String parentDir = new File(fileName).getAbsoluteFile().getParent();
        Path dir = Paths.get(parentDir);
        // 为这个目录注册感兴趣的事件
        dir.register(watcher, StandardWatchEventKinds.ENTRY_MODIFY, StandardWatchEventKinds.ENTRY_DELETE);
        startWatch();
    }


    @Override
    protected String getRaw(String key, String group) {
        // The group argument is ignored: lookups use only the key within this file.
        String val = properties.getProperty(key);
        if (val == null) {
            throw new ConfigNotExist(key, group);
        } else {
            return val;
        }
    }

    @Override
    protected List<ConfigChangeEvent> listenConfigChangeEvent() {
        WatchKey key;
        try {
            // Blocks until an event arrives; interruption returns an empty list instead of
            // propagating.
            key = watcher.take();
        } catch (InterruptedException e) {
            return Collections.emptyList();
        }
        Sys.sleep(10, TimeUnit.MICROSECONDS);
        for (WatchEvent<?> event : key.pollEvents()) {
            WatchEvent.Kind<?> kind = event.kind();
            @SuppressWarnings("unchecked")
            WatchEvent<Path> ev = (WatchEvent<Path>) event;
            Path file = ev.context();
            // Only events whose file name is a suffix of the group name are handled: group
            // "conf/app.properties" matches an event for "app.properties".
            if (!groupName().endsWith(file.toString())) {
                continue;
            }
            if (kind == StandardWatchEventKinds.ENTRY_DELETE) {
                key.reset();
                // After a delete, every known key is reported as DELETE and the properties are
                // emptied.
                return clearProperties();
            } else if (kind == StandardWatchEventKinds.ENTRY_MODIFY) {
                Properties newP = new Properties();
                synchronized (this) { // 不读本服务putRaw写了一半的文件
                try (FileInputStream fis = new FileInputStream(groupName())) {
                    newP.load(fis);
                    key.reset();
                    // The diff also updates this.properties in place, so the cached state matches
                    // the file once the events are returned.
                    return getPropetiesChange(this.properties, newP);
                } catch (Exception e) {
                    // On a failed reload the error is logged and the remaining events are
                    // examined; the key is still reset below.
                    logger.error("", e);
                }
                }

            }
        }
        boolean valid = key.reset();
        if (!valid) {
            // An invalid key means the directory can no longer be watched.
            throw new IllegalStateException("can't reset watch key");
        }
        return Collections.emptyList();
    }


    @Override
    protected synchronized boolean putRaw(String key, String group, String val) {
        properties.put(key, val);
        try (FileOutputStream fos = new FileOutputStream(group)) {
            properties.store(fos, null);
            return true;
        } catch (Exception e) {
            logger.error("", e);
            return false;
        }
    }

    /**
     * Example: origin {a=1,b=2} and new {a=1,c=3} yield DELETE b with old value 2 and PUT c=3;
     * unchanged a produces nothing, and origin ends equal to new.
     */
    private List<ConfigChangeEvent> getPropetiesChange(Properties origin, Properties newOne) {
        List<ConfigChangeEvent> list = new LinkedList<>();
        for (String key : origin.stringPropertyNames()) {
            if (!newOne.containsKey(key)) {
                list.add(new ConfigChangeEvent(ConfigChangeEvent.EventType.DELETE, groupName() + GROUP_SEPARATOR + key, origin.getProperty(key)));
                origin.remove(key);
                continue;
            } else if (!newOne.getProperty(key).equals(origin.getProperty(key))) {
                String newVal = newOne.getProperty(key);
                origin.put(key, newVal); //保持一致
                list.add(new ConfigChangeEvent(ConfigChangeEvent.EventType.PUT, groupName() + GROUP_SEPARATOR + key, newVal));
            }
        }
        for (String key : newOne.stringPropertyNames()) {
            if (!origin.containsKey(key)) {
                origin.put(key, newOne.getProperty(key));
                list.add(new ConfigChangeEvent(ConfigChangeEvent.EventType.PUT, groupName() + GROUP_SEPARATOR + key, newOne.getProperty(key)));
            }
        }
        return list;
    }

    private List<ConfigChangeEvent> clearProperties() {
        List<ConfigChangeEvent> list = new LinkedList<>();
        for (String key : properties.stringPropertyNames()) {
            list.add(new ConfigChangeEvent(ConfigChangeEvent.EventType.DELETE, groupName() + GROUP_SEPARATOR + key, properties.getProperty(key)));
        }
        // Cleared after the events are built, so each DELETE event still carries the last known
        // value.
        properties.clear();
        return list;
    }

    @Override
    protected void shutdownSub() {
        try {
            watcher.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<KV> listAllConfigInGroup() {
        List<KV> list = new LinkedList<>();
        for (String key : properties.stringPropertyNames()) {
            list.add(new KV(key, groupName(), new AtomicReference<>(properties.getProperty(key))));
        }
        return list;
    }

    @Override
    public List<String> listAllConfigKeysInGroup() {
        List<String> list = new LinkedList<>();
        for (String key : properties.stringPropertyNames()) {
            list.add(key);
        }
        return list;
    }

    @Override
    public ConfigType getConfigType() {
        return ConfigType.FILE;
    }
}
