/*
 * Returns the explicit chunker model index, taking the Spanish model when the query is Spanish and
 * the English one otherwise.
 */
package com.zoho.nlp.raz.chunker;

import com.zoho.nlp.raz.chunker.spanish.SpanishChunkerModelType;
import com.zoho.nlp.util.NLPUtil;

public class ExplicitChunkerModelTypeProvider {

	public static int getChunkerModelType() {
		if (NLPUtil.isQuerySpanishLanguage()) {
			return SpanishChunkerModelType.EXPLICIT.getModelIndex();
		} else {
			return EnglishChunkerModelType.EXPLICIT.getModelIndex();
		}
	}
}
