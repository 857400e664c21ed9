/*
 * Gives typed access to gateway settings held in a ConfigService, which by default is the etcd
 * group ZUUL_GROUP. Filter rules, routes and endpoints come back as lists of objects under fixed
 * keys. Parameter and header rules are single JSON strings stored under a prefix plus a caller
 * key. They are read with JSON.toJavaObject and written with JSON.toJSONString.
 */
package com.cyvolio.predefine.config.zuul;

import com.cyvolio.channel.config.Config;
import com.cyvolio.channel.config.ConfigService;
import com.cyvolio.channel.config.core.ListKV;
import com.cyvolio.channel.config.util.JSON;

public class ZuulConfig {


    public static final String ZUUL_GROUP = "/com/cyvolio/channel/zuul";

    public static final String FILTER_KEY = "filter";

    public static final String ROUTE_KEY = "route";

    public static final String ENDPOINT_KEY = "endpoint";

    public static final String PARAMETER_PATH = "parameter/";

    public static final String HEADER_CONFIG_PATH = "header/";

    /**
     * Matches text like "#name(args)": group 2 is the word name and group 4 is everything between
     * the first "(" and the last ")".
     */
    public static final String PROCESSOR_DEFINE_PATTERN = "(#)(\\w+)(\\()(.*)(\\))";

    public static final String ARGUMENTS_SPLIT = ";";

    private final ConfigService configService;

    public ZuulConfig(ConfigService configService) {
        this.configService = configService;
    }

    public ZuulConfig() {
        this.configService = Config.etcd(ZUUL_GROUP);
    }

    public ListKV<ZuulParamsRegexConfig> regexConfigListKV() {
        return configService.listKV(FILTER_KEY, ZuulParamsRegexConfig.class);
    }

    public ListKV<RouteConfig> routeConfigListKV() {
        return configService.listKV(ROUTE_KEY, RouteConfig.class);
    }

    /**
     * Returns the first endpoint, in list order, whose name differs from myName ignoring case. It
     * returns null when the list is empty or every endpoint has that name. For endpoints "A" and
     * "B" with myName "a", "B" is returned. A null myName never matches, so the first endpoint is
     * returned.
     */
    public ZuulEndPoints getFallbackZuulEndPoints(String myName) {
        ListKV<ZuulEndPoints> endPointsListKV = configService.listKV(ENDPOINT_KEY, ZuulEndPoints.class);
        return
            endPointsListKV.val().stream().filter(e -> !e.getName().equalsIgnoreCase(myName))
                .findFirst().orElse(null);
    }

    /**
     * Reads the JSON string at "parameter/" plus key and parses it into a ParameterConfig. For
     * example, key "sms" reads "parameter/sms".
     */
    public ParameterConfig getParameterConfig(String key) {
        return JSON.toJavaObject(configService.kv(PARAMETER_PATH+key).val(), ParameterConfig.class);
    }

    /**
     * Writes under the same path that getParameterConfig reads, and returns the passed object
     * rather than a reread value.
     */
    public ParameterConfig saveParameterConfig(String key, ParameterConfig config) {
        configService.put(PARAMETER_PATH+key, JSON.toJSONString(config));
        return config;
    }

    public HeaderConfig getHeaderConfig(String key) {
        return JSON.toJavaObject(configService.kv(HEADER_CONFIG_PATH+key).val(), HeaderConfig.class);
    }

    public HeaderConfig saveHeaderConfig(String key, HeaderConfig config) {
        configService.put(HEADER_CONFIG_PATH+key, JSON.toJSONString(config));
        return config;
    }

    /**
     * Does the same write as saveParameterConfig(String, ParameterConfig) with the arguments
     * swapped. This one throws IllegalArgumentException before any put when config or key is null.
     */
    public ParameterConfig saveParameterConfig(ParameterConfig config, String key) {
        if(config == null || key == null) throw new IllegalArgumentException();
        configService.put(PARAMETER_PATH+key, JSON.toJSONString(config));
        return config;
    }

    public ConfigService getConfigService() {
        return configService;
    }
}
