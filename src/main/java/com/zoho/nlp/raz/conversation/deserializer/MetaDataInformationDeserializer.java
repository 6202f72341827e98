/*
 * Lets Jackson read a metadata reference either as a JSON object or as a plain value, resolving
 * both against the database details of the conversation bound to the current thread.
 * ConversationThreadLocal must hold a user conversation before deserializing, or
 * getUserConversation is called on nothing usable.
 */
package com.zoho.nlp.raz.conversation.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.node.JsonNodeType;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.autosuggestion.RAZASUtil;
import com.zoho.nlp.raz.conversation.data.ConversationThreadLocal;

import java.io.IOException;

public class MetaDataInformationDeserializer extends StdDeserializer<MetaDataInfo> {

    public MetaDataInformationDeserializer() {
        this(null);
    }

    public MetaDataInformationDeserializer(Class<?> vc) {
        super(vc);
    }

    @Override
    public MetaDataInfo deserialize(JsonParser jp, DeserializationContext dc) throws IOException, JsonProcessingException {

        // Reads the whole value as a tree so its node type can be checked before choosing a
        // lookup.
        JsonNode node = jp.getCodec().readTree(jp);
        JsonNodeType nodeType = node.getNodeType();

        // The node type is compared by its enum name, so only a JSON object takes this branch.
        if (nodeType.toString().equals("OBJECT")) {
            // The object is passed on as its JSON text, for the table and column lookup to parse.
            return RAZASUtil.getMetaDataInfoFromTableColumnName(ConversationThreadLocal.getUserConversation().getDbDetails(), node.toString());
        } else {
            // Any other node is reduced to text, so a string passes its value and a number passes
            // its digits.
            return RAZASUtil.getMetaDataInfo(ConversationThreadLocal.getUserConversation().getDbDetails(), node.asText());
        }
    }

}
