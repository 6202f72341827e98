package com.zoho.nlp.raz.chunker;

import opennlp.tools.util.Span;

/**
 * Implementation class that derives from ChunkerRulesImpl class for chunker.<br>
 *
 */
public class MultiLanguageChunkerRulesImpl extends ChunkerRulesImpl {

	public MultiLanguageChunkerRulesImpl(String[] tokensArr, Span[] nerTagsArr,
			Span[] chunkTagsArr) {
		super(tokensArr, nerTagsArr, chunkTagsArr);
	}
	
	@Override
	public boolean canConsiderPreviousEntity(String entity) {
		return entity.equals("measure");
	}

}
