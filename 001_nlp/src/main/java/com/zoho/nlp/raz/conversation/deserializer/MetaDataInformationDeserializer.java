/*
 * Turns a JSON array of three numeric IDs (cluster, table, column) into a MetaDataInfo. Each ID is
 * mapped through ASUtil.getOriginalID using the database ID of the conversation bound to the
 * current thread. DataModelAPI then looks up the metadata for the mapped IDs.
 */
package com.zoho.nlp.raz.conversation.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.zoho.nlp.raz.autosuggestion.ASUtil;
import com.zoho.nlp.raz.conversation.data.ConversationThreadLocal;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.datamodelapi.DataModelAPI;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

public class MetaDataInformationDeserializer extends StdDeserializer<MetaDataInfo> {

	/**
	 * Jackson needs a no-argument constructor when a deserializer is named in an annotation; this
	 * one passes a null handled type.
	 */
	public MetaDataInformationDeserializer() {
		this(null);
	}

	public MetaDataInformationDeserializer(Class<?> vc) {
		super(vc);
	}

	@Override
	public MetaDataInfo deserialize(JsonParser jp, DeserializationContext dc) throws IOException, JsonProcessingException {
		JsonNode node = jp.getCodec().readTree(jp);
		Iterator<JsonNode> iterator = node.iterator();
		// Reads the first three elements by position, as cluster, table, then column. With fewer
		// than three elements, next() throws NoSuchElementException, and any elements after the
		// third are ignored.
		Long clusterID = iterator.next().asLong();
		Long tableID = iterator.next().asLong();
		Long columnID = iterator.next().asLong();
        // The database ID and request come from ConversationThreadLocal, so a conversation must be
        // bound to this thread before parsing.
        Long zdbid = ConversationThreadLocal.getUserConversation().getDbID();
        HttpServletRequest request = ConversationThreadLocal.getUserConversation().getRequest();
        clusterID = ASUtil.getOriginalID(zdbid, clusterID);
        tableID = ASUtil.getOriginalID(zdbid, tableID);
        columnID = ASUtil.getOriginalID(zdbid, columnID);
		return DataModelAPI.getMetaCandidate(zdbid, clusterID, tableID, columnID, request);
	}
}
