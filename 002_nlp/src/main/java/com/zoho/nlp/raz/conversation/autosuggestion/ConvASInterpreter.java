package com.zoho.nlp.raz.conversation.autosuggestion;

import com.zoho.nlp.NLPCoreEngine;
import com.zoho.nlp.autosuggestion.interpretation.ASInterpreter;
import com.zoho.nlp.autosuggestion.jsonhanlder.ASJSONHandlerInterface;
import com.zoho.nlp.phrasepredictor.PhrasePredictor;

/**
 * The auto-suggest interpreter of a conversation follow-up: its core engine is usually a
 * ConvCoreEngine, whose NER interpretation knows the previous query.
 */
public class ConvASInterpreter extends ASInterpreter {

	public ConvASInterpreter(PhrasePredictor phrasePredictor, NLPCoreEngine nlpCoreEngine, ASJSONHandlerInterface aSJSONHandler) {
		super(phrasePredictor, nlpCoreEngine, aSJSONHandler);
	}
}
