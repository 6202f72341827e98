/*
 * Reads an AxisPosition from its ordinal number in JSON, mapping an out-of-range value to UNKNOWN.
 */
package com.zoho.nlp.conversation.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.zoho.nlp.interpretation.AxisPosition;

import java.io.IOException;

public class AxisPositionDeserializer extends StdDeserializer<AxisPosition> {
	
	public AxisPositionDeserializer() {
		this(null); 
	}
	
	public AxisPositionDeserializer(Class<?> vc) {
		super(vc);
	}

	@Override
	public AxisPosition deserialize(JsonParser jp, DeserializationContext dc) throws IOException, JsonProcessingException {
		JsonNode node = jp.getCodec().readTree(jp);
		// asInt yields 0 for a node it cannot convert, so such input lands on the first constant,
		// while -1 or any number at least values.length falls back to UNKNOWN.
		int ordinal = node.asInt();
		AxisPosition[] values = AxisPosition.values();
		if(ordinal >= 0 && ordinal < values.length) {
			return values[ordinal];
		}
		return AxisPosition.UNKNOWN;
	}
	
}
