package com.zoho.nlp.conversation.model;

import com.zoho.nlp.NLPConstants;
import com.zoho.nlp.dictionary.DictionaryType;

/**
 * The conversation synonym dictionaries, in the dictionary XML that DictionaryHandlerUtil reads:
 * the words of follow-up actions (add, remove, replace) and the words of chit-chat, each with the
 * standard word it stands for.
 */
public enum ConversationDictionary implements DictionaryType {

	CONVERSATION_SYNONYM(NLPConstants.NLP_CONVERSATION_SYNONYMS_FILE_PATH),
	CONVERSATION_CHITCHAT_SYNONYM(NLPConstants.NLP_CONVERSATION_CHITCHAT_SYNONYMS_FILE_PATH);

	private final String filePathProperty;

	ConversationDictionary(String filePathProperty) {
		this.filePathProperty = filePathProperty;
	}

	@Override
	public String getFilePathProperty() {
		return filePathProperty;
	}
}
