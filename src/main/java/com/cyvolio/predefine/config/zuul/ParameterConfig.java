/*
 * Describes a parameter rewrite: the incoming parameter name, the name to use in its place, and a
 * list of values for it. It is built from JSON through the annotated constructor and stored by
 * ZuulConfig under "parameter/" plus a caller key.
 */
package com.cyvolio.predefine.config.zuul;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ParameterConfig {
    private final String originParameter;

    private final String newParameter;

    private final List<String> newValue;

    /**
     * Five groups: "#", a word name, "(", any text, and ")". Group 4 is greedy, so "#f(a;b)" gives
     * name "f" and text "a;b", while "#f(a)(b)" gives text "a)(b".
     */
    public static final String PARAM_SUPLPLIER_PATTERN = "(#)(\\w+)(\\()(.*)(\\))";

    @JsonCreator
    public ParameterConfig(@JsonProperty(value = "originParameter") String originParameter,
                           @JsonProperty(value = "newParameter") String newParameter,
                           @JsonProperty(value = "newValue") List<String> newValue) {
        this.originParameter = originParameter;
        this.newParameter = newParameter;
        // The list is stored as given, not copied, so a later change to the caller's list shows
        // through getNewValue.
        this.newValue = newValue;
    }

    public String getOriginParameter() {
        return originParameter;
    }

    public String getNewParameter() {
        return newParameter;
    }

    public List<String> getNewValue() {
        return newValue;
    }
}
