/*
 * Holds one filter rule: a URL to match, an order number, a target URL, names of parameter
 * configs, a map of filter rules, and lists of pre- and post-processor entries.
 * ZuulConfig.regexConfigListKV reads a list of these from the "filter" key.
 */
package com.cyvolio.predefine.config.zuul;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

/**
 * Unknown JSON properties are skipped instead of failing the read, so stored entries may carry
 * extra fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ZuulParamsRegexConfig {

    private final String filterURL;

    /**
     * Because this is a primitive int, Jackson by default passes 0 when "order" is missing from
     * the JSON, not null.
     */
    private final int order;

    private final String targetURL;

    private final List<String> parameterConfig;

    private final Map<String, String> filterRules;

    /**
     * The entries are plain strings; ZuulConfig.PROCESSOR_DEFINE_PATTERN matches strings of the
     * form "#name(args)".
     */
    private final List<String> preProcessor;

    private final List<String> postProcessor;

    @JsonCreator
    public ZuulParamsRegexConfig(@JsonProperty(value = "filterURL") String filterURL,
                                 @JsonProperty(value = "order") int order,
                                 @JsonProperty(value = "targetURL") String targetURL,
                                 @JsonProperty(value = "parameterConfig") List<String> parameterConfig,
                                 @JsonProperty(value = "filterRules") Map<String, String> filterRules,
                                 @JsonProperty(value = "preProcessor") List<String> preProcessor,
                                 @JsonProperty(value = "postProcessor") List<String> postProcessor
    ) {
        // The lists and the map are stored by reference, with no copy or null check. A missing
        // property stays null, and its getter returns null.
        this.filterURL = filterURL;
        this.order = order;
        this.targetURL = targetURL;
        this.filterRules = filterRules;
        this.parameterConfig = parameterConfig;
        this.preProcessor = preProcessor;
        this.postProcessor = postProcessor;
    }

    public Map<String, String> getFilterRules() {
        return filterRules;
    }

    public String getFilterURL() {
        return filterURL;
    }

    public int getOrder() {
        return order;
    }

    public String getTargetURL() {
        return targetURL;
    }

    public List<String> getParameterConfig() {
        return parameterConfig;
    }

    public List<String> getPreProcessor() {
        return preProcessor;
    }

    public List<String> getPostProcessor() {
        return postProcessor;
    }
}
