package com.zoho.nlp.raz.chunker.spanish;

import com.zoho.nlp.raz.chunker.ExplicitChunkerModelType;

/**
 * Chunker model indexes of the Spanish models. The models of each language are kept in their own
 * map (per service and language), so the indexes are those of the English models.
 */
public enum SpanishChunkerModelType {

	EXPLICIT(ExplicitChunkerModelType.EXPLICIT_MODEL_INDEX);

	private final int modelIndex;

	SpanishChunkerModelType(int modelIndex) {
		this.modelIndex = modelIndex;
	}

	public int getModelIndex() {
		return modelIndex;
	}
}
