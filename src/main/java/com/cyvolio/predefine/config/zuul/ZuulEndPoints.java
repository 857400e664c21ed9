/*
 * Immutable endpoint name that Jackson builds through the constructor from a JSON member called
 * name.
 */
package com.cyvolio.predefine.config.zuul;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ZuulEndPoints {
    private final String name;

    @JsonCreator
    public ZuulEndPoints(@JsonProperty(value = "name") String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
