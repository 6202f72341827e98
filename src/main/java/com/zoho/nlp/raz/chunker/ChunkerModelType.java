package com.zoho.nlp.raz.chunker;

/**
 * A chunker model type: its index is the key of the model in the chunker model map.
 */
public abstract class ChunkerModelType {

	private final int modelIndex;

	protected ChunkerModelType(int modelIndex) {
		this.modelIndex = modelIndex;
	}

	public int getModelIndex() {
		return modelIndex;
	}
}
