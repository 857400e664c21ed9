/*
 * Tests the Zuul gateway configs against a live etcd group. Raw JSON is first stored with
 * TestSupport.store. A ZuulConfig then parses it into filter, route and endpoint lists. Parameter
 * and header configs saved through one ZuulConfig are read back through another instance on a new
 * service. SmsZuulConfig is checked the same way on its fixed SMS group.
 */
package com.cyvolio.predefine.config;

import static org.junit.Assert.assertEquals;

import com.cyvolio.channel.config.Config;
import com.cyvolio.channel.config.ConfigService;
import com.cyvolio.channel.config.TestSupport;
import com.cyvolio.channel.config.core.EtcdConfigService;
import com.cyvolio.predefine.config.zuul.HeaderConfig;
import com.cyvolio.predefine.config.zuul.ParameterConfig;
import com.cyvolio.predefine.config.zuul.SmsZuulConfig;
import com.cyvolio.predefine.config.zuul.ZuulConfig;
import com.cyvolio.predefine.config.zuul.ZuulParamsRegexConfig;

import java.util.Arrays;

import org.junit.Test;

public class ZuulConfigsTest {
    private static final String GROUP = "/com/cyvolio/channel/zuul-test";

    @Test
    public void zuulConfigReadsItsListsAndKeepsParameterAndHeaderConfigs() throws Exception {
        // The Java literal "\\\\d+" becomes the JSON string "\\d+", which parses to the regex \d+.
        // The extra "unknown" field must be ignored rather than failing the parse.
        TestSupport.store(GROUP, ZuulConfig.FILTER_KEY, "[{\"filterURL\":\"/pay/.*\",\"order\":2,\"targetURL\":\"/v2/pay\","
                + "\"filterRules\":{\"amount\":\"\\\\d+\"},\"preProcessor\":[\"#trim(a)\"],\"unknown\":1}]");
        TestSupport.store(GROUP, ZuulConfig.ROUTE_KEY, "[{\"requestURL\":\"/a\",\"forwardURL\":\"http://b\"}]");
        TestSupport.store(GROUP, ZuulConfig.ENDPOINT_KEY, "[{\"name\":\"zuul-1\"},{\"name\":\"zuul-2\"}]");
        // The service is built only after the raw values are stored, so its first reads see them.
        ConfigService service = EtcdConfigService.newBuilder().endpoints(Config.DEFAULT_HOST).group(GROUP).build();
        ZuulConfig config = new ZuulConfig(service);

        ZuulParamsRegexConfig filter = config.regexConfigListKV().val().get(0);
        assertEquals("/pay/.*", filter.getFilterURL());
        assertEquals(2, filter.getOrder());
        assertEquals("\\d+", filter.getFilterRules().get("amount"));
        assertEquals("http://b", config.routeConfigListKV().val().get(0).getForwardURL());
        // The lookup uses "ZUUL-1", which differs in case from the stored "zuul-1". It is expected
        // to still match that endpoint and return the other one, zuul-2.
        assertEquals("zuul-2", config.getFallbackZuulEndPoints("ZUUL-1").getName());

        config.saveParameterConfig("p1", new ParameterConfig("old", "new", Arrays.asList("v")));
        config.saveHeaderConfig("h1", new HeaderConfig(HeaderConfig.Operation.ADD, HeaderConfig.Direct.RESPONSE, "X-A", "1"));
        // A separate service on the same group proves that the saves reached etcd.
        ZuulConfig reader = new ZuulConfig(EtcdConfigService.newBuilder().endpoints(Config.DEFAULT_HOST).group(GROUP).build());
        assertEquals(Arrays.asList("v"), reader.getParameterConfig("p1").getNewValue());
        assertEquals(HeaderConfig.Direct.RESPONSE, reader.getHeaderConfig("h1").getDirect());
        service.shutdown();
        reader.getConfigService().shutdown();
    }

    @Test
    public void smsZuulConfigKeepsKeysAndTheBizNoMapping() {
        // The no-arg constructor must pick the SMS group itself, since the reader below is built
        // explicitly on SMS_ZUUL_GROUP.
        SmsZuulConfig config = new SmsZuulConfig();
        config.setSmsV1Key("biz1", "k1");
        config.setSmsV2Key("biz2", "k2");
        // Maps biz1 to biz2, so mappingBizNo("biz1") on the reader is expected to give "biz2".
        config.mapBizNo("biz1", "biz2");
        SmsZuulConfig reader = new SmsZuulConfig(EtcdConfigService.newBuilder().endpoints(Config.DEFAULT_HOST).group(SmsZuulConfig.SMS_ZUUL_GROUP).build());
        assertEquals("k1", reader.getSmsV1Key("biz1"));
        assertEquals("k2", reader.getSmsV2Key("biz2"));
        assertEquals("biz2", reader.mappingBizNo("biz1"));
        reader.getConfigService().shutdown();
    }
}
