package com.zoho.nlp.raz.conversation;

import com.zoho.nlp.NLPCoreEngine;
import com.zoho.nlp.engine.AggregateNamedEntityRecognizer;

/**
 * The core engine of a conversation follow-up: the NLP core steps of the implementation behind
 * the given recognizer, whose NER interpretation knows the previous query of the conversation.
 */
public class ConvCoreEngine extends NLPCoreEngine {

	public ConvCoreEngine(AggregateNamedEntityRecognizer aggregateNER) {
		super(aggregateNER.getNLPCoreAPI());
	}
}
