/*
 * Pairs a request URL with the URL it is forwarded to; ZuulConfig.routeConfigListKV reads a list
 * of these from the "route" key.
 */
package com.cyvolio.predefine.config.zuul;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class RouteConfig {
    private final String requestURL;

    private final String forwardURL;

    /**
     * Both values are kept as given, with no null or format check.
     */
    @JsonCreator
    public RouteConfig(@JsonProperty(value = "requestURL") String requestURL, @JsonProperty(value = "forwardURL") String forwardURL) {
        this.requestURL = requestURL;
        this.forwardURL = forwardURL;
    }

    public String getRequestURL() {
        return requestURL;
    }

    public String getForwardURL() {
        return forwardURL;
    }
}
