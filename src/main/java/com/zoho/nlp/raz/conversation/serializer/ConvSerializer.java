/*
 * Builds the Jackson ObjectMapper used to write and read QueryDetails objects. getMapper starts
 * from a base mapper with fixed feature settings. It collects custom serializers, deserializers
 * and key deserializers into class-keyed maps and feeds each map into one SimpleModule through
 * addToModule. It then registers short type names for the query-detail entity classes and installs
 * named property filters. Each call builds a new mapper, module, maps and filter provider, so
 * callers sharing one mapper must keep and reuse the returned instance.
 */
package com.zoho.nlp.raz.conversation.serializer;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.KeyDeserializer;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.jsontype.NamedType;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.FilterProvider;
import com.fasterxml.jackson.databind.ser.impl.SimpleBeanPropertyFilter;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;
import com.fasterxml.jackson.databind.ser.std.StdDelegatingSerializer;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.dataholder.TrendFilter;
import com.zoho.nlp.dataholder.core.QDWhType;
import com.zoho.nlp.querydetails.QDCommonEntity;
import com.zoho.nlp.querydetails.QDEntityType;
import com.zoho.nlp.raz.conversation.deserializer.MetaDataInformationDeserializer;
import com.zoho.nlp.raz.conversation.deserializer.NumericBooleanDeserializer;
import com.zoho.nlp.raz.conversation.deserializer.QDEntityTypeDeserializer;
import com.zoho.nlp.raz.conversation.deserializer.SpanDeserializer;
import com.zoho.nlp.raz.conversation.deserializer.SpanKeyDeserializer;
import com.zoho.nlp.raz.conversation.deserializer.TrendFilterDeserializer;
import com.zoho.nlp.raz.dataholder.core.QDCorrelation;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.raz.dataholder.core.QDDimension;
import com.zoho.nlp.raz.dataholder.core.QDForecast;
import com.zoho.nlp.raz.dataholder.core.QDMeasure;
import com.zoho.nlp.raz.dataholder.core.QdTrend;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import opennlp.tools.util.Span;

public class ConvSerializer {

	/**
	 * It provides Mapper for Serializing and deserializing QueryDetails object
	 * 
	 * @return ObjectMapper
	 */
	public static ObjectMapper getMapper() {
		SimpleModule module = new SimpleModule();
		ObjectMapper mapper = getObjectMapper();

		// Passing the matching SimpleModule add method as the BiConsumer lets one generic helper
		// load all three maps; a class with no entry in a map keeps Jackson's default handling for
		// that role.
		addToModule(module, getCustomSerializerMap(), module::addSerializer);
		addToModule(module, getCustomDeserializerMap(), module::addDeserializer);
		addToModule(module, getCustomKeyDeserializerMap(), module::addKeyDeserializer);

		registerSubTypes(mapper);

		mapper.registerModule(module);
		mapper.setFilterProvider(getFilterProvider());
		return mapper;
	}

	/**
	 * @implNote It is used for loading serializer method
	 * @param module
	 * @param map
	 * @param consumer
	 */
	
	public static <C, S> void  addToModule(SimpleModule module, Map<C, S> map,
			BiConsumer<C, S> consumer) {
		// Each entry is handed to the consumer once; an empty map adds nothing, and HashMap
		// iteration order does not matter because the keys are distinct classes.
		map.entrySet().forEach(k -> consumer.accept(k.getKey(), k.getValue()));
	}

	/**
	 * @implNote It will provide serializer object in a custom manner
	 * @return
	 */

	private static ObjectMapper getObjectMapper() {
		ObjectMapper mapper = new ObjectMapper();
		// With creator, field and getter auto-detection off, only members annotated for Jackson
		// are written or bound, so a new property needs an annotation such as @JsonProperty.
		mapper.disable(MapperFeature.AUTO_DETECT_CREATORS, MapperFeature.AUTO_DETECT_FIELDS,
				MapperFeature.AUTO_DETECT_GETTERS, MapperFeature.AUTO_DETECT_IS_GETTERS);
		// Alphabetical property order keeps the written JSON stable regardless of declaration
		// order.
		mapper.enable(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY);
		mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		// Enums are written as their ordinal, for example the third constant writes 2, so
		// reordering or inserting enum constants changes what stored JSON means.
		mapper.enable(SerializationFeature.WRITE_ENUMS_USING_INDEX);
		// Beans with no visible properties are written as {} instead of throwing.
		mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
		// JSON properties with no matching member are skipped on read, so older or newer payloads
		// still load.
		mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
		return mapper;
	}

	/**
	 * @implNote It will load custom serializers
	 * @return Map
	 */

	@SuppressWarnings("rawtypes")
	private static Map<Class<?>, JsonSerializer> getCustomSerializerMap() {
		Map<Class<?>, JsonSerializer> mp = new HashMap<>();
		mp.put(Boolean.class, new NumericBooleanSerializer());
		// StdDelegatingSerializer first runs the StdConverter on the value and then writes the
		// converted object, here a JSONArray, with whatever serializer Jackson finds for that
		// type.
		mp.put(Span.class, new StdDelegatingSerializer(new SpanSerializer()));
		mp.put(MetaDataInfo.class, new StdDelegatingSerializer(new MetaDataInformationSerializer()));
		mp.put(TrendFilter.class, new StdDelegatingSerializer(new TrendFilterSerializer()));
		return mp;
	}

	/**
	 * @implNote It will load custom deserializers
	 * @return Map
	 */
	@SuppressWarnings("rawtypes")
	private static Map<Class<?>, JsonDeserializer> getCustomDeserializerMap() {
		Map<Class<?>, JsonDeserializer> mp = new HashMap<>();
		mp.put(Boolean.class, new NumericBooleanDeserializer());
		mp.put(Span.class, new SpanDeserializer());
		mp.put(MetaDataInfo.class, new MetaDataInformationDeserializer());
		// QDEntityType has a custom reader only; no entry for it appears in the serializer map.
		mp.put(QDEntityType.class, new QDEntityTypeDeserializer());
		mp.put(TrendFilter.class, new TrendFilterDeserializer());
		return mp;
	}

	/**
	 * @implNote It will load keyDeserializers
	 * @return Map
	 */
	private static Map<Class<?>, KeyDeserializer> getCustomKeyDeserializerMap() {
		Map<Class<?>, KeyDeserializer> mp = new HashMap<>();
		// Span values used as map keys are read back through SpanKeyDeserializer; no key
		// serializer is registered here.
		mp.put(Span.class, new SpanKeyDeserializer());
		return mp;
	}

	/**
	 * It defines the property to be ignored during Serialization
	 *
	 * @return
	 */
	private static FilterProvider getFilterProvider() {
		SimpleFilterProvider filterProvider = new SimpleFilterProvider();
		// Each filter is found by its id string; a bean bound to that id has the listed property
		// names left out when it is written.
		filterProvider.addFilter("qdSentenceFilter",
				SimpleBeanPropertyFilter.serializeAllExcept(getQDSentencePropsToIgnore()));
		filterProvider.addFilter("querydetailsfilter", SimpleBeanPropertyFilter.serializeAllExcept(getQDPropsToIgnore()));
		filterProvider.addFilter("qdEntityInfoFilter", SimpleBeanPropertyFilter.serializeAllExcept("ca", "@type"));
		return filterProvider;

	}

	/**
	 * To get the property that needs to be ignored
	 *
	 * @return
	 */
	public static Set<String> getQDPropsToIgnore() {
		// A new set is built on every call, so a caller that changes the returned set does not
		// affect filters already installed.
		Set<String> qdProps = new HashSet<>();
		qdProps.add("csp");
		qdProps.add("asp");
		qdProps.add("nt");
		qdProps.add("nsp");
		qdProps.add("wt");
		qdProps.add("ct");
		qdProps.add("qj");
		qdProps.add("pmd");
		return qdProps;
	}

	/**
	 * To get the property that needs to be ignored
	 *
	 * @return
	 */
	public static Set<String> getQDSentencePropsToIgnore() {
		Set<String> qdProps = new HashSet<>();
		qdProps.add("uq");
		qdProps.add("sq");
		qdProps.add("qfsdt");
		qdProps.add("qfsmt");
		qdProps.add("sdt");
		qdProps.add("smt");
		return qdProps;
	}

	/**
	 * @param mapper
	 * @implNote It will register subtypes from classes
	 */
	public static void registerSubTypes(ObjectMapper mapper) {
		// Each NamedType ties a class to a short type id, for example a QDMeasure is written with
		// "ms" and an "ms" id is read back as QDMeasure, wherever a base type uses name-based type
		// ids.
		mapper.registerSubtypes(new NamedType(QDMeasure.class, "ms"));
		mapper.registerSubtypes(new NamedType(QDDimension.class, "dm"));
		mapper.registerSubtypes(new NamedType(QDCriteria.class, "cr"));
		mapper.registerSubtypes(new NamedType(QDWhType.class, "wh"));
		mapper.registerSubtypes(new NamedType(QDForecast.class, "fc"));
		mapper.registerSubtypes(new NamedType(QdTrend.class, "tr"));
		mapper.registerSubtypes(new NamedType(QDCorrelation.class, "cor"));
		mapper.registerSubtypes(new NamedType(QDCommonEntity.class, "cme"));
	}

}
