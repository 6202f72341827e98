package com.zoho.nlp.engine;

import opennlp.tools.postag.POSModel;
import opennlp.tools.postag.POSTagFormat;
import opennlp.tools.postag.POSTaggerME;

public class POSTagger {
	
	/**
	 * Creates a new tagger per call and returns one tag per token, in the Penn tags the model is
	 * trained on (OpenNLP 2.x would map them to UD tags by default).
	 */
	public String[] tag(POSModel model, String[] tokens) {
		POSTaggerME tagger = new POSTaggerME(model, POSTagFormat.PENN);
		return tagger.tag(tokens);		
	}
	
}
