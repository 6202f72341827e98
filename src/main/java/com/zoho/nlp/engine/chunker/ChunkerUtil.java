/*
 * Helpers shared by the chunkers: deriving chunker tags from NER spans and attaching average
 * probabilities to spans.
 */
package com.zoho.nlp.engine.chunker;

import java.util.ArrayList;

import opennlp.tools.util.Span;

public class ChunkerUtil
{
	public static String[] getPOSTagsForChunker(String[] tokens, Span[] namedEntities)
	{
		ArrayList<String> tags = new ArrayList<String>();
		int tokenCounter = 0;

		// Spans must be sorted and non-overlapping; tokens (a, b, c, d) with span (1,3,"date")
		// give other, datestart, datecontinue, other.
		for (int i = 0; i < namedEntities.length; i++){
			int start = namedEntities[i].getStart();
			int end = namedEntities[i].getEnd();
			for (; tokenCounter < start; tokenCounter++) {
				tags.add("other");
			}
			for (; tokenCounter < end; tokenCounter++) {
				if (tokenCounter == start) {
					tags.add(namedEntities[i].getType() + "start");
				} else {
					tags.add(namedEntities[i].getType() + "continue");
				}
			}
		}

		for (int i = tokenCounter; i < tokens.length; i++) {
			tags.add("other");
		}

		return tags.toArray(new String[tags.size()]);
	}

	// Averages the token probabilities over each span; missing probabilities count as 1.0
	public static void populateSpanWithProb(Span[] spanArr, double[] probArr)
	{
		for (int i = 0; i < spanArr.length; i++) {
			Double spanProb = 0.0D;
			Span span = spanArr[i];
			int spanStart = span.getStart();
			int spanEnd = span.getEnd();
			for (int j = spanStart; j < spanEnd; j++) {
				try {
					spanProb = Double.valueOf(spanProb + probArr[j]);
				}
				catch (Exception e) {
					spanProb = Double.valueOf(spanProb + 1.0D);
				}
			}
			// Probabilities 0.8 and 0.6 over span (1,3) give 0.7; a zero-length span divides 0.0
			// by 0 and gets NaN.
			spanProb = Double.valueOf(spanProb / (spanEnd - spanStart));

			// The array slots are replaced in place with new spans carrying the probability, so
			// callers see the change.
			spanArr[i] = new Span(span, spanProb.doubleValue());
		}
	}
}
