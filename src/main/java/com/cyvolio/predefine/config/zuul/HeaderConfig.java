/*
 * Holds one header rule: whether to add or delete a header, on the request or the response side,
 * plus the header name and value. Jackson builds it through the annotated constructor, and
 * ZuulConfig reads and writes it as JSON under "header/" plus a caller key.
 */
package com.cyvolio.predefine.config.zuul;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class HeaderConfig {
    public enum Operation {
        ADD,
        DELETE
    }

    public enum Direct {
        REQUEST,
        RESPONSE
    }

    private Operation op;

    private Direct direct;

    private String headerName;

    private String headerValue;

    /**
     * No argument is checked, so any of the four values may end up null. There are only getters,
     * so the rule cannot change once built.
     */
    @JsonCreator
    public HeaderConfig(@JsonProperty(value = "op") Operation op, @JsonProperty(value = "direct") Direct direct, @JsonProperty(value = "headerName") String headerName,
                        @JsonProperty(value = "headerValue") String headerValue) {
        this.op = op;
        this.direct = direct;
        this.headerName = headerName;
        this.headerValue = headerValue;
    }

    public Operation getOp() {
        return op;
    }

    public Direct getDirect() {
        return direct;
    }

    public String getHeaderName() {
        return headerName;
    }

    public String getHeaderValue() {
        return headerValue;
    }
}
