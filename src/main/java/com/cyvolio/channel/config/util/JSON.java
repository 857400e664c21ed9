/*
 * Wraps one shared Jackson ObjectMapper that writes objects as JSON text and reads JSON text,
 * streams or maps back into objects, trees or lists. A static block registers KVSerializer for
 * BaseKV before any method can run, so every BaseKV written through toJSONString goes through that
 * serializer. Every method except the Map conversion catches Jackson's checked exception, logs it
 * at warn level with an empty message and returns null, so callers get null instead of an
 * exception on bad input.
 */
package com.cyvolio.channel.config.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.cyvolio.channel.config.core.BaseKV;
import com.cyvolio.channel.config.support.KVSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JSON {

    /**
     * Shared by all methods; Jackson's ObjectMapper may be used from many threads once configured,
     * and configuration happens only in the static block.
     */
    private static ObjectMapper mapper = new ObjectMapper();
    private static Logger logger = LoggerFactory.getLogger(JSON.class);
    /**
     * Type token for List<String>, meant for toJavaObject(String, TypeReference); the anonymous
     * subclass keeps the generic argument that erasure would otherwise drop.
     */
    public static final TypeReference<List<String>> LIST=new TypeReference<List<String>>() {};

    static{
    	 SimpleModule module = new SimpleModule();
         module.addSerializer(BaseKV.class,new KVSerializer());
         mapper.registerModule(module);
    }

    public static String toJSONString(Object o){
        try {
            return mapper.writeValueAsString(o);
        } catch (JsonProcessingException e) {
            logger.warn("",e);
            return null;
        }
    }

    public static <T> T toJavaObject(Map map,Class<T> c){
        // convertValue declares no IOException, so there is no catch here and a failure surfaces
        // as an unchecked exception rather than null.
        return mapper.convertValue(map,c);
    }

    public static <T> T toJavaObject(String json,Class<T> c){
        try {
            return mapper.readValue(json,c);
        } catch (IOException e) {
            logger.warn("",e);
            return null;
        }
    }

    public static JsonNode toJSON(String json){
        try {
            return mapper.readTree(json);
        } catch (IOException e) {
            logger.warn("",e);
            return null;
        }
    }

    public static <T> T toJavaObject(InputStream in,Class<T> c){
        try {
            return mapper.readValue(in,c);
        } catch (IOException e) {
            logger.warn("",e);
            return null;
        }
    }

    public static <T> T toJavaObject(String in,TypeReference typeReference){
        try {
            // readerFor binds the reader to the full generic type, and the result is returned
            // through an unchecked cast to T.
            ObjectReader or = mapper.readerFor(typeReference);
            return or.readValue(in);
        } catch (IOException e) {
            logger.warn("",e);
            return null;
        }
    }
    
    public static <T> T toJavaListObject(String in,Class c){
        try {
            // Builds List<c> at runtime, e.g. c = String.class reads "[\"a\",\"b\"]" as a
            // two-element list of strings.
            ObjectReader or = mapper.readerFor(mapper.getTypeFactory().constructCollectionType(List.class,c));
            return or.readValue(in);
        } catch (IOException e) {
            logger.warn("",e);
            return null;
        }
    }
    
    public static <T> T toJavaObject(InputStream in,TypeReference typeReference){
        try {
            ObjectReader or = mapper.readerFor(typeReference);
            return or.readValue(in);
        } catch (IOException e) {
            logger.warn("",e);
            return null;
        }
    }
}
