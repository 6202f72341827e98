/*
 * Builds a Jackson ObjectMapper for conversation data. It starts from a base mapper with
 * auto-detection turned off, adds one module of custom serializers and deserializers for Boolean,
 * Span and MetaDataInfo, and then sets a filter provider that drops listed property names.
 * getMapper is the entry point and assembles a new mapper on each call; the private helpers only
 * supply its parts. With auto-detection off, a property is read or written only when it is marked
 * explicitly, for example with Jackson annotations.
 */
package com.zoho.nlp.raz.conversation.serializer;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.FilterProvider;
import com.fasterxml.jackson.databind.ser.impl.SimpleBeanPropertyFilter;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;
import com.fasterxml.jackson.databind.ser.std.StdDelegatingSerializer;
import com.zoho.nlp.raz.conversation.deserializer.MetaDataInformationDeserializer;
import com.zoho.nlp.raz.conversation.deserializer.NumericBooleanDeserializer;
import com.zoho.nlp.raz.conversation.deserializer.SpanDeserializer;
import com.zoho.nlp.MetaDataInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import opennlp.tools.util.Span;

public class ConvSerializer {

    public static ObjectMapper getMapper() {

        SimpleModule simpleModule = new SimpleModule();

        // The mapper's features are fixed first, then the module carrying the class-specific
        // handlers is registered, and the filter provider is set last.
        ObjectMapper om = getObjectMapper();
        Map<Class<?>, JsonSerializer> serializerMap = getCustomSerializerMap();
        serializerMap.entrySet().forEach(entry -> {
            simpleModule.addSerializer(entry.getKey(), entry.getValue());
        });

        Map<Class<?>, JsonDeserializer> deSerializerMap = getCustomDeserializerMap();
        deSerializerMap.entrySet().forEach(entry -> {
            simpleModule.addDeserializer(entry.getKey(), entry.getValue());
        });

        om.registerModule(simpleModule);

        // Classes that name "querydetailsfilter" or "qdEntityInfoFilter" as their Jackson filter
        // id are resolved through this provider; these two ids are the only ones it registers.
        om.setFilterProvider(getFilterProvider());

        return om;
    }

    private static ObjectMapper getObjectMapper() {
        ObjectMapper om = new ObjectMapper();
        // With creators, fields, getters and is-getters no longer auto-detected, Jackson picks up
        // nothing on its own; only explicitly annotated members are mapped.
        om.disable(MapperFeature.AUTO_DETECT_CREATORS, MapperFeature.AUTO_DETECT_FIELDS,
                MapperFeature.AUTO_DETECT_GETTERS, MapperFeature.AUTO_DETECT_IS_GETTERS);
        // Properties are written in alphabetical order, and any property whose value is null is
        // left out of the output entirely.
        om.enable(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY);
        om.setSerializationInclusion(JsonInclude.Include.NON_NULL);

        // Enums are written as their ordinal, so the second constant is written as 1; reordering
        // enum constants changes the serialized form.
        om.enable(SerializationFeature.WRITE_ENUMS_USING_INDEX);

        // A bean with no mapped properties is written as {} instead of raising an error.
        om.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);

        // Input properties with no matching target are skipped rather than failing
        // deserialization.
        om.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

        return om;
    }

    /**
     * Returns a raw Map keyed by class. The Span and MetaDataInfo entries wrap converters in
     * StdDelegatingSerializer, which runs the converter first and then serializes its result; for
     * MetaDataInfo that result is a JSONArray.
     */
    private static Map getCustomSerializerMap() {
        Map mp = new HashMap();
        mp.put(Boolean.class, new NumericBooleanSerializer());
        mp.put(Span.class, new StdDelegatingSerializer(new SpanSerializer()));
        mp.put(MetaDataInfo.class, new StdDelegatingSerializer(new MetaDataInformationSerializer()));
        return mp;
    }

    /**
     * Read-side handlers for the same three classes that getCustomSerializerMap registers for
     * writing.
     */
    private static Map getCustomDeserializerMap() {
        Map mp = new HashMap();
        mp.put(Boolean.class, new NumericBooleanDeserializer());
        mp.put(Span.class, new SpanDeserializer());
        mp.put(MetaDataInfo.class, new MetaDataInformationDeserializer());
        return mp;
    }

    private static FilterProvider getFilterProvider() {
        SimpleFilterProvider filterProvider = new SimpleFilterProvider();
        // "querydetailsfilter" writes every property except the names from getQDPropsToIgnore, and
        // "qdEntityInfoFilter" writes every property except "ca".
        filterProvider.addFilter("querydetailsfilter", SimpleBeanPropertyFilter.serializeAllExcept(getQDPropsToIgnore()));
        filterProvider.addFilter("qdEntityInfoFilter", SimpleBeanPropertyFilter.serializeAllExcept("ca"));
        return filterProvider;
    }

    /**
     * A new HashSet is built on each call, so changing a returned set does not touch the set
     * already held by the filter built in getFilterProvider.
     */
    public static Set<String> getQDPropsToIgnore() {
        Set<String> qdProps = new HashSet<>();
        qdProps.add("uq");
        qdProps.add("uq");
        qdProps.add("sq");
        qdProps.add("qfsdt");
        qdProps.add("qfsmt");
        qdProps.add("sdt");
        qdProps.add("smt");
        qdProps.add("csp");
        qdProps.add("asp");
        qdProps.add("nt");
        qdProps.add("ct");
        qdProps.add("qj");
        return qdProps;
    }

}
