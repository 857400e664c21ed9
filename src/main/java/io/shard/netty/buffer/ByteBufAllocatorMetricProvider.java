package io.shard.netty.buffer;

/**
 * This interface provides a means to export metrics from a {@link ByteBufAllocator}
 */
public interface ByteBufAllocatorMetricProvider {

  /**
   * Returns {@link ByteBufAllocatorMetric}.
   */
  ByteBufAllocatorMetric metric();
}
