/*
 * Reads a JSON node as text and hands it, with the database details of the calling thread's user
 * conversation, to the core implementation, which rebuilds the EntityResolvedInformation. The
 * factory's core implementation must be a ConversationCoreAPI, or the cast throws.
 */
package com.zoho.nlp.conversation.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.zoho.nlp.NLPCoreFactory;
import com.zoho.nlp.conversation.ConversationCoreAPI;
import com.zoho.nlp.conversation.skills.action.EntityResolvedInformation;
import com.zoho.nlp.raz.conversation.data.ConversationThreadLocal;

import java.io.IOException;

/**
 * Reads a resolved item written by ResolveInformationSerializer through the core implementation,
 * with the database of the calling thread's conversation.
 */
public class ResolveInformationDeserializer extends StdDeserializer<EntityResolvedInformation> {

	public ResolveInformationDeserializer() {
		// Jackson builds deserializers through this no-argument constructor.
		this(null);
	}

	public ResolveInformationDeserializer(Class<?> vc) {
		super(vc);
	}

	@Override
	public EntityResolvedInformation deserialize(JsonParser jp, DeserializationContext dc) throws IOException, JsonProcessingException {
		JsonNode node = jp.getCodec().readTree(jp);
		ConversationCoreAPI coreAPI = (ConversationCoreAPI) NLPCoreFactory.getNLPCoreImpl();
		// asText returns content only for a text node, so the serialized item must be a JSON
		// string.
		return coreAPI.deSerializeResolveInformation(ConversationThreadLocal.getUserConversation().getDbDetails(), node.asText());
	}
}
