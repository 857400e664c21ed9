/*
 * Jackson serializer that writes a BaseKV as JSON named by its own key, picking the JSON form from
 * the concrete KV class. The four-argument serialize recurses into KVBean members with inBean set,
 * so nested values become fields of the enclosing object instead of separate objects.
 */
package com.cyvolio.channel.config.support;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.cyvolio.channel.config.core.BaseKV;
import com.cyvolio.channel.config.core.DoubleKV;
import com.cyvolio.channel.config.core.IntKV;
import com.cyvolio.channel.config.core.KVBean;
import com.cyvolio.channel.config.core.ListKV;

import java.io.IOException;

public class KVSerializer extends StdSerializer<BaseKV> {

    public KVSerializer() {
        this(null);
    }

    protected KVSerializer(Class<BaseKV> t) {
        super(t);
    }


    @Override
    public void serialize(BaseKV baseKV, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {

        serialize(baseKV, jsonGenerator, serializerProvider, false);

    }

    /**
     * With inBean false a scalar or list value gets its own object, e.g. an IntKV with key port
     * and value 8080 gives {"port":8080}; with inBean true only "port":8080 is written into the
     * object already open.
     */
    public void serialize(BaseKV baseKV, JsonGenerator jsonGenerator, SerializerProvider serializerProvider,
                          boolean inBean) throws IOException {

        if (baseKV instanceof IntKV) {
            IntKV intKV = (IntKV) baseKV;
            if (!inBean)
                jsonGenerator.writeStartObject();

            jsonGenerator.writeNumberField(intKV.key(), intKV.val().intValue());

            if (!inBean)
                jsonGenerator.writeEndObject();
        } else if (baseKV instanceof DoubleKV) {
            DoubleKV kv = (DoubleKV) baseKV;

            if (!inBean)
                jsonGenerator.writeStartObject();

            jsonGenerator.writeNumberField(kv.key(), kv.val().doubleValue());

            if (!inBean)
                jsonGenerator.writeEndObject();

        } else if (baseKV instanceof ListKV) {
            ListKV kv = (ListKV) baseKV;

            if (!inBean)
                jsonGenerator.writeStartObject();

            jsonGenerator.writeArrayFieldStart(kv.key());
            for (Object val : kv.val()) {
                jsonGenerator.writeObject(val);
            }
            jsonGenerator.writeEndArray();

            if (!inBean)
                jsonGenerator.writeEndObject();
        } else if (baseKV instanceof KVBean) {
            KVBean kv = (KVBean) baseKV;
            // A top-level bean becomes an unnamed object, while a nested bean becomes a field
            // named by its key that holds an object of its members.
            if (inBean)
                jsonGenerator.writeObjectFieldStart(kv.key());
            else
                jsonGenerator.writeStartObject();

            for (BaseKV field : kv.getKVCollection().values()) {
                serialize(field, jsonGenerator, serializerProvider, true);
            }
            jsonGenerator.writeEndObject();
        } else {
            // Any other BaseKV is written as a string through getStringVal.
            if (!inBean)
                jsonGenerator.writeStartObject();

            jsonGenerator.writeStringField(baseKV.key(), baseKV.getStringVal());

            if (!inBean)
                jsonGenerator.writeEndObject();
        }
    }
}
