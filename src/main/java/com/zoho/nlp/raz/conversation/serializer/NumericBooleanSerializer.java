package com.zoho.nlp.raz.conversation.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

/**
 * Writes a Boolean as a number, 1 for true and 0 for false, to keep the conversation JSON short.
 * NumericBooleanDeserializer reads it back.
 */
public class NumericBooleanSerializer extends StdSerializer<Boolean> {

	public NumericBooleanSerializer() {
		super(Boolean.class);
	}

	@Override
	public void serialize(Boolean value, JsonGenerator gen, SerializerProvider provider) throws IOException {
		gen.writeNumber(Boolean.TRUE.equals(value) ? 1 : 0);
	}

}
