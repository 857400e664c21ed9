/*
 * Sleeps for the given time; an interrupt ends the sleep early and restores the thread's interrupt
 * flag.
 */
package com.cyvolio.channel.config.util;

import java.util.concurrent.TimeUnit;

public class Sys {

    public static void sleep(long duration, TimeUnit unit) {
        try {
            unit.sleep(duration);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
