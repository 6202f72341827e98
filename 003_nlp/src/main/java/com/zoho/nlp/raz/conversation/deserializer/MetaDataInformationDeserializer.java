/*
 * Jackson deserializer that reads the current JSON value as text and resolves it to a MetaDataInfo
 * through RAZASUtil. It uses the DB details of the conversation stored in ConversationThreadLocal,
 * so a conversation must already be set for the deserializing thread.
 */
package com.zoho.nlp.raz.conversation.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.autosuggestion.RAZASUtil;
import com.zoho.nlp.raz.conversation.data.ConversationThreadLocal;

import java.io.IOException;

public class MetaDataInformationDeserializer extends StdDeserializer<MetaDataInfo> {

    /**
     * Passes a null value class to the parent constructor.
     */
    public MetaDataInformationDeserializer() {
        this(null);
    }

    public MetaDataInformationDeserializer(Class<?> vc) {
        super(vc);
    }

    @Override
    public MetaDataInfo deserialize(JsonParser jp, DeserializationContext dc)
            throws IOException, JsonProcessingException {
        JsonNode node = jp.getCodec().readTree(jp);
        // The whole tree is read first, and only its text form is used as the lookup key.
        return RAZASUtil.getMetaDataInfo(ConversationThreadLocal.getUserConversation().getDbDetails(), node.asText());
    }
}
