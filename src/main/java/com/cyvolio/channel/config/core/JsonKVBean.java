package com.cyvolio.channel.config.core;

import com.cyvolio.channel.config.util.JSON;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * a bean whose value is a JSON object with one member per KV field,
 * named by the field's @Key, else the field's name
 */
public abstract class JsonKVBean extends KVBean {

    protected JsonKVBean(String key, String group, String src) {
        super(key, group, src);
    }

    @Override
    void setValFromString(String val) {
        // Null or empty input leaves the bean and its fields as they were.
        if (val == null || val.isEmpty()) {
            return;
        }
        valRef().set(val);
        setNullField(key, group);
        JsonNode node = JSON.toJSON(val);
        getKVCollection().forEach((name, kv) -> {
            JsonNode member = node.get(name);
            if (member != null) {
                // Scalars go in as their text, objects and arrays as JSON text; a field whose
                // member is absent keeps its value.
                kv.setValFromString(member.isValueNode() ? member.asText() : member.toString());
            }
        });
    }

    @Override
    public String getStringVal() {
        return JSON.toJSONString(this);
    }
}
