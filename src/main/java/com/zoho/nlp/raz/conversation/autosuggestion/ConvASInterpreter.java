package com.zoho.nlp.raz.conversation.autosuggestion;

import com.zoho.nlp.NLPCoreEngine;
import com.zoho.nlp.autosuggestion.datastructure.ASMetaDataHolder;
import com.zoho.nlp.autosuggestion.interpretation.ASInterpreter;
import com.zoho.nlp.autosuggestion.jsonhanlder.ASJSONHandlerInterface;
import com.zoho.nlp.phrasepredictor.PhrasePredictor;
import com.zoho.nlp.raz.querydetails.RAZQueryDetails;

/**
 * The auto-suggest interpreter of a conversation follow-up: its core engine is usually a
 * ConvCoreEngine, whose NER interpretation knows the previous query.
 */
public class ConvASInterpreter extends ASInterpreter {

	private RAZQueryDetails convQueryDetails;

	private ASMetaDataHolder prevConvMetaDataHolder;

	public ConvASInterpreter(PhrasePredictor phrasePredictor, NLPCoreEngine nlpCoreEngine, ASJSONHandlerInterface aSJSONHandler) {
		super(phrasePredictor, nlpCoreEngine, aSJSONHandler);
	}

	/**
	 * The previous query's details, which the follow-up continues.
	 */
	public void setConvQueryDetails(RAZQueryDetails convQueryDetails) {
		this.convQueryDetails = convQueryDetails;
	}

	/**
	 * The metadata of the previous conversation's tokens, interpreted before the current query.
	 */
	public void setPrevConvMetaDataHolder(ASMetaDataHolder prevConvMetaDataHolder) {
		this.prevConvMetaDataHolder = prevConvMetaDataHolder;
	}
}
