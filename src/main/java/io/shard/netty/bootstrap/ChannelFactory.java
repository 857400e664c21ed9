package io.shard.netty.bootstrap;

import io.shard.netty.channel.Channel;

/**
 * Creates new {@link Channel} instances.
 *
 * @param <T> The {@link Channel} type used by this factory.
 */
@Deprecated
public interface ChannelFactory<T extends Channel> {
    /**
     * Each call should return a new Channel of type T.
     */
    T newChannel();
}
