/*
 * Categorizes free text with an OpenNLP document-categorizer model and returns the best category's
 * name. Each call is bracketed by tracer start and end actions, which record the input text and
 * the chosen category, and all outcome scores are logged at FINE level.
 */
package com.zoho.nlp.engine;

import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.NLPTracer;

import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.doccat.DoccatModel;
import opennlp.tools.doccat.DocumentCategorizerME;
import opennlp.tools.tokenize.WhitespaceTokenizer;

public class DocumentCategorizer {
	
	public static final Logger LOGGER = Logger.getLogger(DocumentCategorizer.class.getName());
	
	public String categorize(DoccatModel docCatModel, String inputText) {
		NLPTracer.startMethodAction("DocumentCategorizer.categorize", new StringTrace(inputText));
		// A new categorizer is built per call, and only the model is shared.
		DocumentCategorizerME docCategorizer = new DocumentCategorizerME(docCatModel);
		// Tokens are split on whitespace only, so punctuation stays attached to neighbouring
		// words.
		double[] outcomes = docCategorizer.categorize(WhitespaceTokenizer.INSTANCE.tokenize(inputText));
		LOGGER.log(Level.FINE, "DomainCat. Outcomes: " + docCategorizer.getAllResults(outcomes));
		// Picks the outcome with the highest score.
		String category = docCategorizer.getBestCategory(outcomes);
		NLPTracer.endMethodAction("DocumentCategorizer.categorize", new StringTrace(category));
		return category;
	}
}
