/*
 * Groups criteria tokens into chunks with an OpenNLP chunker model, using named entity spans as
 * the part-of-speech tags it reads, and gives each chunk the mean of the chunker's per-token
 * probabilities.
 */
package com.zoho.nlp.translation.core;

import java.util.ArrayList;
import java.util.logging.Logger;

import opennlp.tools.chunker.ChunkerME;
import opennlp.tools.chunker.ChunkerModel;
import opennlp.tools.util.Span;

public class Chunker {
	private static final Logger LOGGER = Logger.getLogger(Chunker.class.getName());

	public Span[] chunk(ChunkerModel chunkerModel, String[] tokens, Span[] nerTags) {
		return chunk(chunkerModel, tokens, getPOSTagsForChunker(tokens, nerTags));
	}

	public Span[] chunk(ChunkerModel chunkerModel, String[] tokens, String[] posTags) {
		ChunkerME chunker = new ChunkerME(chunkerModel);
		Span[] spanArr = chunker.chunkAsSpans(tokens, posTags);

		// probs() holds one probability per token of the last chunk call, so it must follow
		// chunkAsSpans.
		double[] probabilities = chunker.probs();
		populateSpanWithProb(spanArr, probabilities);

		return spanArr;
	}

	/**
	 * Tags each token as its entity's type plus "start" (first token) or "continue" (the rest),
	 * and "other" outside entities; entities must be sorted and not overlap.
	 */
	private static String[] getPOSTagsForChunker(String[] tokens, Span[] namedEntities) {
		ArrayList<String> tags = new ArrayList<>();
		int tokenCounter = 0;
		for (int i = 0; i < namedEntities.length; i++) {
			int start = namedEntities[i].getStart();
			int end = namedEntities[i].getEnd();
			while (tokenCounter < start) {
				tags.add("other");
				tokenCounter++;
			}
			while (tokenCounter < end) {
				if (tokenCounter == start) {
					tags.add(namedEntities[i].getType() + "start");
				} else {
					tags.add(namedEntities[i].getType() + "continue");
				}
				tokenCounter++;
			}
		}
		for (int i = tokenCounter; i < tokens.length; i++) {
			tags.add("other");
		}
		return tags.toArray(new String[tags.size()]);
	}

	private void populateSpanWithProb(Span[] spanArr, double[] probArr) {
		for (int i = 0; i < spanArr.length; i++) {
			Double spanProb = 0.0;
			Span span = spanArr[i];
			int spanStart = span.getStart(), spanEnd = span.getEnd();
			for (int j = spanStart; j < spanEnd; j++) {
				spanProb += probArr[j];
			}
			// Per-token probabilities 0.9 and 0.7 give 0.8.
			spanProb /= (spanEnd - spanStart);
			spanArr[i] = new Span(span, spanProb.doubleValue());
		}
	}
}
