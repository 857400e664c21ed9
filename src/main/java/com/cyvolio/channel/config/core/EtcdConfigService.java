/*
 * Implements the group-based config service on an etcd cluster: every entry is stored under the
 * key group + GROUP_SEPARATOR + key, and reads, writes and listings go through the KV client,
 * blocking on each returned future. The constructor connects, opens a prefix watch and then calls
 * startWatch(). listenConfigChangeEvent turns each batch from that watch into PUT and DELETE
 * events carrying the full etcd key. Storage errors are first handed to
 * PermissionDeniedException.testPermissionException with their message, then logged. shutdownSub
 * closes the watcher and then the client.
 */
package com.cyvolio.channel.config.core;

import com.cyvilin.jetcd.Client;
import com.cyvilin.jetcd.Watch;
import com.cyvilin.jetcd.data.ByteSequence;
import com.cyvilin.jetcd.data.KeyValue;
import com.cyvilin.jetcd.kv.GetResponse;
import com.cyvilin.jetcd.options.GetOption;
import com.cyvilin.jetcd.options.WatchOption;
import com.cyvilin.jetcd.watch.WatchEvent;
import com.cyvilin.jetcd.watch.WatchResponse;
import com.cyvolio.channel.config.exception.PermissionDeniedException;

import io.shard.netty.util.internal.StringUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 基于etcd的配置服务
 */
public class EtcdConfigService extends AbstractGroupConfigService {
    private Client client;
    private com.cyvilin.jetcd.KV kvClient;
    private Watch.Watcher watcher;
    private Watch watch;

    public EtcdConfigService(ConfigServiceBuilder builder) {
        super(builder.groupName);
        // Credentials are attached only when both user and password are non-empty; if either is
        // missing the client connects without authentication.
        if (!StringUtil.isNullOrEmpty(builder.user) && !StringUtil.isNullOrEmpty(builder.password)) {
            client = Client.builder().endpoints(builder.endpoints)
                    .user(ByteSequence.fromString(builder.user))
                    .password(ByteSequence.fromString(builder.password)).build();
        } else {
            client = Client.builder().endpoints(builder.endpoints).build();
        }

        kvClient = client.getKVClient();
        watch = client.getWatchClient();

        // The watch covers every key that starts with defaultGroup, so one watcher reports changes
        // for all keys under that prefix.
        WatchOption watchOption = WatchOption.newBuilder().withPrefix(ByteSequence.fromString(defaultGroup)).build();
        watcher = watch.watch(ByteSequence.fromString(defaultGroup), watchOption);
        // The KV client, watch client and watcher are all assigned before startWatch() is called.
        startWatch();

    }

    public static ConfigServiceBuilder newBuilder() {
        return new ConfigServiceBuilder();
    }

    @Override
    protected boolean putRaw(String key, String group, String val) {
        try {
            // get() blocks until etcd acknowledges the put, so true means the write completed.
            kvClient.put(ByteSequence.fromString(group+GROUP_SEPARATOR+key), ByteSequence.fromString(val)).get();
            return true;
        } catch (Throwable e) {
            // Given the error message first; if it returns normally, the failure is logged and
            // false is returned.
            PermissionDeniedException.testPermissionException(e.getMessage());
            logger.error("fail to put key#{}", key, e);
        }
        return false;
    }

    @Override
    protected String getRaw(String key, String group) {
        try {
            GetResponse response = kvClient.get(ByteSequence.fromString(group+GROUP_SEPARATOR+key)).get();
            // Only the first key-value of the response is used; an empty or missing result falls
            // through to the exception below, so this method never returns null.
            if (response!=null&& response.getKvs() != null && response.getKvs().size() != 0) {
                return response.getKvs().get(0).getValue().toStringUtf8();
            }
        } catch (Throwable e) {
            PermissionDeniedException.testPermissionException(e.getMessage());
            e.printStackTrace();
            logger.error("key#" + key, e);
        }
        throw new IllegalStateException("can't get kv config value for key#" + key);
    }

    @Override
    protected List<ConfigChangeEvent> listenConfigChangeEvent() throws InterruptedException {
        // Blocks until the watch delivers its next batch; event types other than DELETE and PUT
        // are skipped, so the returned list may be empty.
        WatchResponse response = watcher.listen();
        List<ConfigChangeEvent> events = new LinkedList<>();
        for (WatchEvent event : response.getEvents()) {
            switch (event.getEventType()) {
                case DELETE:
                    // The reported key is the full etcd key, including the group prefix and
                    // separator, not the bare config key.
                    events.add(new ConfigChangeEvent(ConfigChangeEvent.EventType.DELETE,
                            event.getKeyValue().getKey().toStringUtf8(),
                            event.getKeyValue().getValue().toStringUtf8()
                    ));
                    break;
                case PUT:
                    events.add(new ConfigChangeEvent(ConfigChangeEvent.EventType.PUT,
                            event.getKeyValue().getKey().toStringUtf8(),
                            event.getKeyValue().getValue().toStringUtf8()
                    ));
                    break;

            }

        }
        return events;
    }

    @Override
    public void shutdownSub() {
        try {
            // The watcher is closed before the client that created it; any failure is only logged.
            watcher.close();
            client.close();
        } catch (Exception e) {
            logger.error("", e);
        }
    }

    @Override
    public List<KV> listAllConfigInGroup() {
        // Prefix scan over groupName(): group "app" returns every key starting with "app", and
        // each KV keeps the full stored key as its key.
        GetOption option = GetOption.newBuilder().withPrefix(ByteSequence.fromString(groupName())).build();
        List<KV> kv = new LinkedList<>();
        try {
            GetResponse response = kvClient.get(ByteSequence.fromString(groupName()), option).get();
            for (KeyValue keyValue : response.getKvs()) {
                KV k = new KV(keyValue.getKey().toStringUtf8(), groupName(), new AtomicReference<>(keyValue.getValue().toStringUtf8()));
                kv.add(k);
            }
        } catch (Throwable e) {
            // On failure, whatever entries were already added are returned, possibly none.
            PermissionDeniedException.testPermissionException(e.getMessage());
            logger.error("", e);
        }
        return kv;
    }

    @Override
    public List<String> listAllConfigKeysInGroup() {
        // Same prefix scan as listAllConfigInGroup but keys only, so values are not transferred.
        GetOption option = GetOption.newBuilder().withPrefix(ByteSequence.fromString(groupName())).withKeysOnly(true).build();
        List<String> list = new LinkedList<>();
        try {
            GetResponse response = kvClient.get(ByteSequence.fromString(groupName()), option).get();
            for (KeyValue keyValue : response.getKvs()) {
                list.add(keyValue.getKey().toStringUtf8());
            }
        } catch (Throwable e) {
            PermissionDeniedException.testPermissionException(e.getMessage());
            logger.error("", e);
        }
        return list;
    }

    public static class ConfigServiceBuilder {
        private String groupName;

        private String[] endpoints;

        private String user;
        private String password;

        private ConfigServiceBuilder() {
        }

        public ConfigServiceBuilder group(String groupName) {
            this.groupName = groupName;
            return this;
        }

        public ConfigServiceBuilder endpoints(String endpoints) {
            // Comma-separated list, split without trimming: "a,b" becomes two endpoints, "a" and
            // "b".
            this.endpoints = endpoints.split(",");
            return this;
        }

        public ConfigServiceBuilder user(String user) {
            this.user = user;
            return this;
        }

        public ConfigServiceBuilder password(String password) {
            this.password = password;
            return this;
        }

        public AbstractGroupConfigService build() {
            // Only the group name is checked; endpoints, user and password may stay unset.
            if (groupName == null)
                throw new IllegalArgumentException("null user/password/groupName");
            return new EtcdConfigService(this);
        }
    }

    @Override
    public ConfigType getConfigType() {
        return ConfigType.ETCD;
    }
}
