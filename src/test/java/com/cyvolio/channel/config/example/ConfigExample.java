/*
 * Writes a string, an int and a list under the default group and reads each back through its typed
 * holder. It then adds a listener and waits up to ten seconds on a latch for the bonjour put to
 * come back through the watch. Finally it sets and reads a pay channel service and shuts Config
 * down.
 */
package com.cyvolio.channel.config.example;

import com.cyvolio.channel.config.Config;
import com.cyvolio.channel.config.core.KV;
import com.cyvolio.predefine.config.pay.PayChannelConfig;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * What a caller does: Config's default group (ETCD_HOST and ETCD_GROUP from the environment),
 * typed values, a change listener, a predefined config, and Config.shutdown() at the end.
 */
public class ConfigExample {

    public static void main(String[] args) throws InterruptedException {
        Config.put("example/greeting", "hello");
        Config.put("example/retries", 3);
        Config.put("example/hosts", Arrays.asList("a.example", "b.example"));
        System.out.println("greeting = " + Config.kv("example/greeting").val());
        System.out.println("retries = " + Config.intKV("example/retries").val());
        System.out.println("hosts = " + Config.listKV("example/hosts").val());

        KV greeting = Config.kv("example/greeting");
        CountDownLatch heard = new CountDownLatch(1);
        greeting.addChangeListener(event -> {
            // Only the put of bonjour counts the latch down; any other event for the key is
            // ignored.
            if (event.isPut() && "bonjour".equals(event.val)) {
                System.out.println("heard " + event.type + " " + event.key + " = " + event.val);
                heard.countDown();
            }
        });
        Config.put("example/greeting", "bonjour");
        // await returns false when ten seconds pass without the event; the program still goes on
        // and prints the held value.
        if (!heard.await(10, TimeUnit.SECONDS)) {
            System.out.println("heard no change");
        }
        System.out.println("greeting is now " + greeting.val());

        PayChannelConfig payChannel = new PayChannelConfig();
        payChannel.setChannelService("WECHAT", "wechat-pay-service");
        System.out.println("pay channel WECHAT = " + payChannel.getChannelSerice("WECHAT").val());

        // Called last, after every holder in use is done with.
        Config.shutdown();
        System.out.println("shut down");
    }
}
