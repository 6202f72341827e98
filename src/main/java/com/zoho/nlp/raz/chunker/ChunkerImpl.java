package com.zoho.nlp.raz.chunker;

import com.zoho.nlp.chunker.ChunkerProp;
import com.zoho.nlp.engine.chunker.ChunkerUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.chunker.ChunkerME;
import opennlp.tools.chunker.ChunkerModel;
import opennlp.tools.util.Span;

/**
 * Chunker for the unbiased model: the tokens are chunked with the entity types as POS tags
 * ("measurestart", "measurecontinue", "other").
 */
public class ChunkerImpl implements Chunker {
	private static final Logger LOGGER = Logger.getLogger(ChunkerImpl.class.getName());

	/**
	 * A missing model or a failure is logged and gives no spans.
	 */
	@Override
	public Span[] chunk(ChunkerProp chunkerProp) {
		try {
			if (chunkerProp != null) {
				ChunkerModel chunkerModel = (ChunkerModel) chunkerProp.getChunkerModelMap().get(UnbiasedChunkerModelType.UNBIASED_MODEL_INDEX);
				String[] tokens = chunkerProp.getTokens();
				String[] posTags = ChunkerUtil.getPOSTagsForChunker(tokens, chunkerProp.getNERTags());
				ChunkerME chunker = new ChunkerME(chunkerModel);
				Span[] chunkSpans = chunker.chunkAsSpans(tokens, posTags);
				ChunkerUtil.populateSpanWithProb(chunkSpans, chunker.probs());
				return chunkSpans;
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured", e);
		}
		return new Span[0];
	}
}
