/*
 * Keeps a concurrent registry of RuntimeKeySupplier instances and asks them in turn to resolve a
 * key placeholder for a context object.
 */
package com.cyvolio.channel.config.support;

import io.shard.netty.util.internal.ConcurrentSet;

import java.util.Set;

public class RuntimeKeyManager {

    private static Set<RuntimeKeySupplier> suppliers = new ConcurrentSet<>();

    public static void registerSupplier(RuntimeKeySupplier supplier) {
        suppliers.add(supplier);
    }


    /**
     * The first non-null answer in the set's iteration order wins; null means no supplier resolved
     * the placeholder.
     */
    public static String confirmKey(String placeholder, Object context) {
        for (RuntimeKeySupplier supplier : suppliers) {
            String key = supplier.getRuntimeKey(placeholder, context);
            if (key != null) return key;
        }
        return null;
    }
}
