/*
 * Converts a MetaDataInfo into the string virtual id that RAZASUtil gives it, using the database
 * details of the user conversation bound to the current thread.
 */
package com.zoho.nlp.raz.conversation.serializer;

import com.fasterxml.jackson.databind.util.StdConverter;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.autosuggestion.RAZASUtil;
import com.zoho.nlp.raz.conversation.data.ConversationThreadLocal;

public class MetaDataInformationSerializer extends StdConverter<MetaDataInfo, String>{

	@Override
	public String convert(MetaDataInfo meta) {
		return RAZASUtil.getVirtualID(ConversationThreadLocal.getUserConversation().getDbDetails(), meta);
	}

}
