package com.zoho.nlp.raz.autosuggestion.interpretation;

import com.zoho.nlp.NLPCoreEngine;
import com.zoho.nlp.autosuggestion.interpretation.ASInterpreter;
import com.zoho.nlp.autosuggestion.jsonhanlder.ASJSONHandlerInterface;
import com.zoho.nlp.phrasepredictor.markov.MarkovPhrasePredictor;
import com.zoho.nlp.raz.autosuggestion.phrasepredictor.RAZPhrasePredictor;
import com.zoho.nlp.raz.autosuggestion.phrasepredictor.ndfa.RAZNDFAPhrasePredictor;

/**
 * The auto-suggest interpreter of a plain (non-conversation) RAZ query: the RAZ phrase predictor
 * without NDFA, and the core engine of the implementation NLPCoreFactory picks.
 */
public class RAZASInterpreter extends ASInterpreter {

	public RAZASInterpreter(ASJSONHandlerInterface aSJSONHandler) {
		super(new RAZPhrasePredictor(Boolean.FALSE, new MarkovPhrasePredictor(), new RAZNDFAPhrasePredictor()), new NLPCoreEngine(), aSJSONHandler);
	}
}
