/*
 * Turns a function-call JSONArray into a string by passing it, together with the database details
 * of the conversation held in ConversationThreadLocal, to the conversation core. A user
 * conversation must already be set on the current thread.
 */
package com.zoho.nlp.conversation.serializer;

import com.fasterxml.jackson.databind.util.StdConverter;
import com.zoho.nlp.NLPCoreFactory;
import com.zoho.nlp.conversation.ConversationCoreAPI;
import com.zoho.nlp.raz.conversation.data.ConversationThreadLocal;

import org.json.JSONArray;

public class FunctionCallSerializer extends StdConverter<JSONArray, String> {

	@Override
	public String convert (JSONArray functionCallInfo) {
		ConversationCoreAPI coreAPI = (ConversationCoreAPI) NLPCoreFactory.getNLPCoreImpl();
		return coreAPI.serializeFunctionCallInformation(ConversationThreadLocal.getUserConversation().getDbDetails(), functionCallInfo);
	}
}
