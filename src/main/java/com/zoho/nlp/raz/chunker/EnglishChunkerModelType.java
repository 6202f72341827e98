package com.zoho.nlp.raz.chunker;

/**
 * Chunker model indexes of the English models.
 */
public enum EnglishChunkerModelType {

	EXPLICIT(ExplicitChunkerModelType.EXPLICIT_MODEL_INDEX);

	private final int modelIndex;

	EnglishChunkerModelType(int modelIndex) {
		this.modelIndex = modelIndex;
	}

	public int getModelIndex() {
		return modelIndex;
	}
}
