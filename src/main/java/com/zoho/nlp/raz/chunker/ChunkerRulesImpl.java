package com.zoho.nlp.raz.chunker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import opennlp.tools.util.Span;

/**
 * Rules applied to the chunker's group spans. An entity that the chunker left out of every group
 * joins the group of the entity just before it, when the implementation allows that previous
 * entity's type (canConsiderPreviousEntity); otherwise it stays ungrouped.
 */
public abstract class ChunkerRulesImpl {

	protected final String[] tokensArr;
	protected final Span[] nerTagsArr;
	protected final Span[] chunkTagsArr;

	public ChunkerRulesImpl(String[] tokensArr, Span[] nerTagsArr, Span[] chunkTagsArr) {
		this.tokensArr = tokensArr;
		this.nerTagsArr = nerTagsArr == null ? new Span[0] : nerTagsArr;
		this.chunkTagsArr = chunkTagsArr == null ? new Span[0] : chunkTagsArr;
	}

	/**
	 * Whether an ungrouped entity may join the group of a previous entity of this type.
	 */
	public abstract boolean canConsiderPreviousEntity(String entity);

	/**
	 * The chunk spans with the ungrouped entities added to the group of their previous entity,
	 * sorted by start.
	 */
	public Span[] getUpdatedChunkSpans() {
		List<Span> updatedChunkSpans = new ArrayList<>(Arrays.asList(chunkTagsArr));
		Span[] sortedNERTags = nerTagsArr.clone();
		Arrays.sort(sortedNERTags);
		Span previousEntity = null;
		for (Span nerTag : sortedNERTags) {
			if (getGroup(nerTag, updatedChunkSpans) == null && previousEntity != null && canConsiderPreviousEntity(previousEntity.getType())) {
				String previousGroup = getGroup(previousEntity, updatedChunkSpans);
				if (previousGroup != null) {
					updatedChunkSpans.add(new Span(nerTag.getStart(), nerTag.getEnd(), previousGroup));
				}
			}
			previousEntity = nerTag;
		}
		Span[] updatedChunkSpanArr = updatedChunkSpans.toArray(new Span[updatedChunkSpans.size()]);
		Arrays.sort(updatedChunkSpanArr);
		return updatedChunkSpanArr;
	}

	// The type of the chunk span covering the entity, or null when no chunk span covers it.
	private static String getGroup(Span entity, List<Span> chunkSpans) {
		for (Span chunkSpan : chunkSpans) {
			if (chunkSpan.contains(entity)) {
				return chunkSpan.getType();
			}
		}
		return null;
	}
}
