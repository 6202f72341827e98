package com.zoho.nlp.engine;

import opennlp.tools.postag.POSModel;
import opennlp.tools.postag.POSTaggerME;

public class POSTagger {
	
	/**
	 * Creates a new tagger per call and returns one tag per token.
	 */
	public String[] tag(POSModel model, String[] tokens) {
		POSTaggerME tagger = new POSTaggerME(model);
		return tagger.tag(tokens);		
	}
	
}
