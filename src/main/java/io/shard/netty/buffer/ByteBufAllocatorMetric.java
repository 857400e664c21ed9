package io.shard.netty.buffer;

/**
 * Exposed metric for {@link ByteBufAllocator}
 */
public interface ByteBufAllocatorMetric {

  /**
   * Returns the number of bytes reserved by heap buffers.
   */
  long usedHeapMemory();

  /**
   * Returns the number of bytes reserved by direct buffers.
   */
  long usedDirectMemory();
}
