package com.zoho.nlp.raz.conversation.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

/**
 * Reads a Boolean written by NumericBooleanSerializer: a non-zero number is true, 0 is false. A
 * JSON true/false, or the text "true"/"false", is read as such.
 */
public class NumericBooleanDeserializer extends StdDeserializer<Boolean> {

	public NumericBooleanDeserializer() {
		this(null);
	}

	public NumericBooleanDeserializer(Class<?> vc) {
		super(vc);
	}

	@Override
	public Boolean deserialize(JsonParser jp, DeserializationContext dc) throws IOException, JsonProcessingException {
		JsonNode node = jp.getCodec().readTree(jp);
		if (node.isNumber()) {
			return node.asInt() != 0;
		}
		return node.asBoolean();
	}

}
