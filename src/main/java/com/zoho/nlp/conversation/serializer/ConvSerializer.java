/*
 * Builds the Jackson ObjectMapper used for conversation data. getObjectMapper() sets the base
 * features. Three maps of custom serializers, deserializers and key deserializers are loaded into
 * one SimpleModule through addToModule(). The query-detail subtypes supplied by the NLP core are
 * registered, then the module is registered, and finally the named property filters are installed.
 * A new mapper, with fresh serializer instances, is built on every call to getMapper().
 */
package com.zoho.nlp.conversation.serializer;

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
import com.zoho.nlp.NLPCoreFactory;
import com.zoho.nlp.conversation.ConversationCoreAPI;
import com.zoho.nlp.conversation.deserializer.AxisPositionDeserializer;
import com.zoho.nlp.raz.conversation.deserializer.MetaDataInformationDeserializer;
import com.zoho.nlp.raz.conversation.deserializer.NumericBooleanDeserializer;
import com.zoho.nlp.raz.conversation.deserializer.QDEntityTypeDeserializer;
import com.zoho.nlp.conversation.deserializer.ResolveInformationDeserializer;
import com.zoho.nlp.raz.conversation.deserializer.SpanDeserializer;
import com.zoho.nlp.raz.conversation.deserializer.SpanKeyDeserializer;
import com.zoho.nlp.raz.conversation.deserializer.TrendFilterDeserializer;
import com.zoho.nlp.conversation.skills.action.EntityResolvedInformation;
import com.zoho.nlp.dataholder.TrendFilter;
import com.zoho.nlp.interpretation.AxisPosition;
import com.zoho.nlp.querydetails.QDEntityType;
import com.zoho.nlp.raz.conversation.serializer.MetaDataInformationSerializer;
import com.zoho.nlp.raz.conversation.serializer.NumericBooleanSerializer;
import com.zoho.nlp.raz.conversation.serializer.SpanSerializer;
import com.zoho.nlp.raz.conversation.serializer.TrendFilterSerializer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import opennlp.tools.util.Span;

public class ConvSerializer {
	
	public static ObjectMapper getMapper() {
		
		SimpleModule module = new SimpleModule();
		ObjectMapper mapper = getObjectMapper();

		addToModule(module, getCustomSerializerMap(), module::addSerializer);
		addToModule(module, getCustomDeserializerMap(), module::addDeserializer);
		addToModule(module, getCustomKeyDeserializerMap(), module::addKeyDeserializer);

		registerSubTypes(mapper);

		mapper.registerModule(module);
		mapper.setFilterProvider(getFilterProvider());

		return mapper;
	}
	

	/**
	 * Feeds each map entry to the given registration method, for example module::addSerializer.
	 * The module parameter itself is not used. Because each key is a distinct class, HashMap order
	 * does not matter here.
	 */
	public static <C, S> void addToModule(SimpleModule module, Map<C, S> map, BiConsumer<C, S> consumer) {
		
		map.entrySet().forEach(entry -> consumer.accept(entry.getKey(), entry.getValue()));
	}

	private static ObjectMapper getObjectMapper () {
		
		ObjectMapper mapper = new ObjectMapper();

		// With auto-detection of fields, getters and creators switched off, only properties that
		// carry an explicit annotation are serialized or used for construction.
		mapper.disable(MapperFeature.AUTO_DETECT_CREATORS, MapperFeature.AUTO_DETECT_FIELDS, MapperFeature.AUTO_DETECT_GETTERS, MapperFeature.AUTO_DETECT_IS_GETTERS);
		mapper.enable(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY);		
		mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		// Enums without a custom serializer are written as their ordinal numbers. NON_NULL drops
		// null properties, and unknown properties are ignored when reading.
		mapper.enable(SerializationFeature.WRITE_ENUMS_USING_INDEX);
		mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
		mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

		return mapper;
	}

	private static Map<Class<?>, JsonSerializer> getCustomSerializerMap () {
		
		// A raw Map is used so that serializers with different generic types fit in one map
		// without unchecked casts at each put.
		Map mp = new HashMap ();

		mp.put(Boolean.class, new NumericBooleanSerializer());
		// SpanSerializer and the other converter classes are StdConverter instances rather than
		// serializers, so StdDelegatingSerializer wraps each one to convert the value first and
		// then serialize the result.
		mp.put(Span.class, new StdDelegatingSerializer(new SpanSerializer()));
		mp.put(MetaDataInfo.class, new StdDelegatingSerializer(new MetaDataInformationSerializer()));
		mp.put(EntityResolvedInformation.class, new StdDelegatingSerializer(new ResolveInformationSerializer()));
		mp.put(TrendFilter.class, new StdDelegatingSerializer(new TrendFilterSerializer()));
		mp.put(AxisPosition.class, new StdDelegatingSerializer(new AxisPositionSerializer()));

		return mp;
	}

	private static Map<Class<?>, JsonDeserializer> getCustomDeserializerMap () {
		
		Map mp = new HashMap ();

		mp.put(Boolean.class, new NumericBooleanDeserializer());
		mp.put(Span.class, new SpanDeserializer());
		mp.put(MetaDataInfo.class, new MetaDataInformationDeserializer());
		mp.put(EntityResolvedInformation.class, new ResolveInformationDeserializer());
		mp.put(QDEntityType.class, new QDEntityTypeDeserializer());
		mp.put(TrendFilter.class, new TrendFilterDeserializer());
		mp.put(AxisPosition.class, new AxisPositionDeserializer());

		return mp;
	}

	private static Map<Class<?>, KeyDeserializer> getCustomKeyDeserializerMap () {
		
		Map mp = new HashMap ();

		mp.put(Span.class, new SpanKeyDeserializer());

		return mp;
	}
	
	private static FilterProvider getFilterProvider() {
		
		SimpleFilterProvider filterProvider = new SimpleFilterProvider();

		// Each filter id writes every property except the listed names. Only beans tied to one of
		// these filter ids are affected, and ids not registered here are not covered.
		filterProvider.addFilter("qdSentenceFilter", SimpleBeanPropertyFilter.serializeAllExcept(getQDSentencePropsToIgnore()));
		filterProvider.addFilter("querydetailsfilter", SimpleBeanPropertyFilter.serializeAllExcept(getQDPropsToIgnore()));
		filterProvider.addFilter("qdEntityInfoFilter", SimpleBeanPropertyFilter.serializeAllExcept("ca", "@type"));

		return filterProvider;
	}
	
	public static Set<String> getQDPropsToIgnore () {
		
		Set<String> qdProps = new HashSet<String>();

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
	
	public static Set<String> getQDSentencePropsToIgnore () {
		
		Set<String> qdProps = new HashSet<String>();

		qdProps.add("uq");
		qdProps.add("sq");
		qdProps.add("qfsdt");
		qdProps.add("qfsmt");
		qdProps.add("sdt");
		qdProps.add("smt");

		return qdProps;
	}

	/**
	 * Assumes that NLPCoreFactory returns a ConversationCoreAPI; any other implementation makes
	 * this cast throw a ClassCastException.
	 */
	public static void registerSubTypes (ObjectMapper mapper) {
		
		ConversationCoreAPI coreAPI = (ConversationCoreAPI) NLPCoreFactory.getNLPCoreImpl();
		NamedType[] namedTypesArr = coreAPI.getSerializableQDNamedTypesArr();
		for (NamedType namedType :namedTypesArr) {
		 	mapper.registerSubtypes(namedType);
		}
	}
}
