package com.cyvolio.channel.config;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

/** Bounded polling for what the watch delivers. */
public class Await {

    public static void until(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(what, condition.getAsBoolean());
    }
}
