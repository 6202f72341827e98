package com.zoho.nlp.raz.conversation.tasks;

import com.zoho.nlp.conversation.resources.ConvModelHandler;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.raz.conversation.model.ConvModelType;
import com.zoho.nlp.resource.models.NLPNERModel;

import java.io.IOException;
import java.util.Map;

import opennlp.tools.util.Span;

/**
 * Finds the task entities of a conversation input (the words that name what the user asks to do)
 * with the conversation NER model of that kind.
 */
public class ConvTaskEntitiesExtractor {

	/**
	 * The task entity spans of the tokens; none when no such model is loaded for the language.
	 */
	public static Span[] getTaskEntities(String[] tokens, Language language) throws IOException, NLPException {
		Map<Integer, NLPNERModel> nerModels = ConvModelHandler.getConversationNERModel(language);
		NLPNERModel nerModel = nerModels != null ? nerModels.get(ConvModelType.TASKENTITIESEXTRACTION.getConvModelType()) : null;
		return nerModel != null ? nerModel.getNERSpans(tokens) : new Span[0];
	}
}
