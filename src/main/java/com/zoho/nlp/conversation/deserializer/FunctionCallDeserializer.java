/*
 * Turns a JSON string value into a JSONArray by passing its text, along with the database details
 * of the conversation bound to the current thread, to the core conversation API, which does the
 * actual parsing.
 */
package com.zoho.nlp.conversation.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.zoho.nlp.NLPCoreFactory;
import com.zoho.nlp.conversation.ConversationCoreAPI;
import com.zoho.nlp.raz.conversation.data.ConversationThreadLocal;

import java.io.IOException;

import org.json.JSONArray;

public class FunctionCallDeserializer extends StdDeserializer<JSONArray> {

	public FunctionCallDeserializer() {
		this(null);
	}

	protected FunctionCallDeserializer(Class<?> vc) {
		super(vc);
	}

	@Override
	public JSONArray deserialize(JsonParser jsonParser, DeserializationContext deserializationContext)
			throws IOException, JsonProcessingException {

		// Reads the whole current value as a tree, but only its text form is passed on, so the
		// value is expected to be a JSON string.
		JsonNode node = jsonParser.getCodec().readTree(jsonParser);
		node.getNodeType();
		// Looks up the core implementation on every call rather than once per deserializer.
		ConversationCoreAPI coreAPI = (ConversationCoreAPI) NLPCoreFactory.getNLPCoreImpl();
		// Needs a user conversation bound to the current thread. It also needs the core
		// implementation to be a ConversationCoreAPI, or the cast fails.
		return coreAPI.deSerializeFunctionCall(ConversationThreadLocal.getUserConversation().getDbDetails(),node.asText());
	}

}
