package com.zoho.nlp.raz.chunker;

/**
 * Picks the chunker for a model index: the unbiased model index gets the chunker that tags
 * entities as POS tags, every other index the explicit chunker.
 */
public class ChunkerFactory {

	public static Chunker getChunkerInstance(Integer chunkerModelType) {
		if (chunkerModelType != null && chunkerModelType == UnbiasedChunkerModelType.UNBIASED_MODEL_INDEX) {
			return new ChunkerImpl();
		}
		return new ChunkerExplicitImpl();
	}
}
