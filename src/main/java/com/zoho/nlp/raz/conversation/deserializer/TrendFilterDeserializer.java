/*
 * Reads a three-element JSON array into a TrendFilter for Jackson, taking the trend type, the
 * multiple-output flag and the rank flag by position rather than by field name.
 */
package com.zoho.nlp.raz.conversation.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.zoho.nlp.insights.trend.TrendType;
import com.zoho.nlp.dataholder.TrendFilter;

import java.io.IOException;
import java.util.Iterator;

public class TrendFilterDeserializer extends StdDeserializer<TrendFilter> {

    public TrendFilterDeserializer() {
        this(null);
    }

    public TrendFilterDeserializer(Class<?> vc) {
        super(vc);
    }

    @Override
    public TrendFilter deserialize(JsonParser jp, DeserializationContext dc) throws IOException, JsonProcessingException {

        // The whole value is read as a tree so that its elements can be walked in order.
        JsonNode node = jp.getCodec().readTree(jp);
        // Expects [trendType, isMultipleOutput, rank]. trendType indexes TrendType.values(), so
        // for example 0 maps to the first constant, and the enum order must not change.
        Iterator<JsonNode> iterator = node.iterator();
        // Fewer than three elements makes next() throw NoSuchElementException; a non-numeric value
        // yields 0 and a non-boolean one yields false.
        int trendType = iterator.next().asInt();
        Boolean isMultipleOutput = iterator.next().asBoolean();
        Boolean rank = iterator.next().asBoolean();

        TrendType[] trendTypes = TrendType.values();
        // An index outside the enum's range throws ArrayIndexOutOfBoundsException.
        return new TrendFilter(trendTypes[trendType], isMultipleOutput, rank);
    }

}
