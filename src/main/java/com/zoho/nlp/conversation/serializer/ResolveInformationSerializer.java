package com.zoho.nlp.conversation.serializer;

import com.fasterxml.jackson.databind.util.StdConverter;
import com.zoho.nlp.NLPCoreFactory;
import com.zoho.nlp.conversation.ConversationCoreAPI;
import com.zoho.nlp.conversation.skills.action.EntityResolvedInformation;
import com.zoho.nlp.raz.conversation.data.ConversationThreadLocal;

/**
 * Writes a resolved item as the text the core implementation makes of it; the output depends on
 * the calling thread's conversation state.
 */
public class ResolveInformationSerializer extends StdConverter<EntityResolvedInformation, String> {

	@Override
	public String convert(EntityResolvedInformation resolvedInformation) {
		ConversationCoreAPI coreAPI = (ConversationCoreAPI) NLPCoreFactory.getNLPCoreImpl();
		return coreAPI.serializeResolveInfo(ConversationThreadLocal.getUserConversation().getDbDetails(), resolvedInformation);
	}
}
