/*
 * Round-trips pay-related configs through a live etcd service at Config.DEFAULT_HOST, so these
 * tests need that server reachable. Each test builds services through service(), which records
 * them so that shutdown() can close every one after the test. Values are written under the shared
 * GROUP, except for SignConfig, which is read back from its own sign group. A lookup of an absent
 * key is expected to throw.
 */
package com.cyvolio.predefine.config;

import static org.junit.Assert.assertEquals;

import com.cyvolio.channel.config.Config;
import com.cyvolio.channel.config.ConfigService;
import com.cyvolio.channel.config.core.EtcdConfigService;
import com.cyvolio.predefine.config.account.PayAccountConfig;
import com.cyvolio.predefine.config.biz.BizKeyConfig;
import com.cyvolio.predefine.config.pay.PayCallbackConfig;
import com.cyvolio.predefine.config.pay.PayChannelConfig;
import com.cyvolio.predefine.config.sign.SignConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** Each config writes through one service and is read back through a new one on the same group. */
public class PayConfigsTest {
    private static final String GROUP = "/com/cyvolio/channel/pay-test";
    private final List<ConfigService> services = new ArrayList<>();

    /**
     * Builds an etcd-backed service for the given group and registers it for shutdown, so callers
     * need not keep a reference.
     */
    private ConfigService service(String group) {
        ConfigService service = EtcdConfigService.newBuilder().endpoints(Config.DEFAULT_HOST).group(group).build();
        services.add(service);
        return service;
    }

    @After
    public void shutdown() {
        // Runs after each test, even when it fails, so connections opened by readers and writers
        // do not outlive the test.
        services.forEach(ConfigService::shutdown);
    }

    @Test
    public void payAccountConfigKeepsAListPerBizNoAndPayType() {
        new PayAccountConfig(service(GROUP)).updateAccountList(Arrays.asList("acc1", "acc2"), "biz1", "ALIPAY");
        // The reader is a fresh service, so the list must come from the store rather than from a
        // cache in the writer.
        assertEquals(Arrays.asList("acc1", "acc2"), new PayAccountConfig(service(GROUP)).getAccountList("biz1", "ALIPAY").val());
    }

    @Test
    public void bizKeyConfigKeepsAKeyPerBizNo() {
        new BizKeyConfig(service(GROUP)).setKey("biz1", "secret");
        assertEquals("secret", new BizKeyConfig(service(GROUP)).getKey("biz1").val());
    }

    @Test
    public void payCallbackConfigKeepsCallbackAndNotifyUrls() {
        PayCallbackConfig writer = new PayCallbackConfig(service(GROUP));
        writer.setPayCallbackPath("WECHAT", "http://callback");
        writer.setPayNotifyPath("WECHAT", "http://notify");
        PayCallbackConfig reader = new PayCallbackConfig(service(GROUP));
        assertEquals("http://callback", reader.getCallback("WECHAT"));
        assertEquals("http://notify", reader.getNotifyUrl("WECHAT"));
    }

    @Test
    public void payChannelConfigKeepsServicesAndTheClusterId() {
        PayChannelConfig writer = new PayChannelConfig(service(GROUP));
        writer.setChannelService("JD", "jd-pay");
        writer.setChannelSignService("JD", "jd-sign");
        // setClusterId is expected to return the id it was given.
        assertEquals("c1", writer.setClusterId("c1"));
        PayChannelConfig reader = new PayChannelConfig(service(GROUP));
        // getChannelSerice and getChannelSignSerice are the reader's own method names and are
        // called as they stand.
        assertEquals("jd-pay", reader.getChannelSerice("JD").val());
        assertEquals("jd-sign", reader.getChannelSignSerice("JD").val());
        assertEquals("c1", reader.getClusterId());
    }

    @Test
    public void signConfigKeepsProductAmounts() {
        // SignConfig is built with no service, so it must choose its group itself.
        SignConfig config = new SignConfig();
        config.setProductAmount(42L, 990);
        assertEquals(Integer.valueOf(990), config.getProductAmount(42L));
        // The amount is read through an independent service on the sign group at
        // PRODUCT_AMOUNT_PATH followed by the product id, e.g. 42. This proves the no-arg
        // SignConfig stored 990 there as an integer.
        assertEquals(Integer.valueOf(990), service("/com/cyvolio/channel/sign").intKV(SignConfig.PRODUCT_AMOUNT_PATH + 42).val());
    }

    /**
     * getKey on an absent biz number must throw IllegalStateException rather than return an empty
     * holder.
     */
    @Test(expected = IllegalStateException.class)
    public void aMissingKeyIsRefused() {
        new BizKeyConfig(service(GROUP)).getKey("no-such-biz");
    }
}
