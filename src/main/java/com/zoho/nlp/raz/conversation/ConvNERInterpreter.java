package com.zoho.nlp.raz.conversation;

import com.zoho.nlp.ner.NERAdditionalInformation;
import com.zoho.nlp.raz.ner.RAZNERInterpreter;
import com.zoho.nlp.raz.querydetails.RAZQueryDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import opennlp.tools.util.Span;

/**
 * The NER interpretation of a conversation follow-up. After the RAZ rules, words of the follow-up
 * that the rules left untagged and that repeat an entity of the previous query take that
 * entity's tag, so "and for East" after "sales of East" keeps East a criteria.
 */
public class ConvNERInterpreter extends RAZNERInterpreter {

	private final RAZQueryDetails previousQueryDetails;

	/**
	 * Without previous details (a first question), this is the plain RAZ interpretation.
	 */
	public ConvNERInterpreter(RAZQueryDetails previousQueryDetails) {
		this.previousQueryDetails = previousQueryDetails;
	}

	@Override
	public Span[] interpretNERTags(String[] tokens, Span[] aggregateNERSpans, Span[] dictSpans, Span[] nerSpans, NERAdditionalInformation additionalInformation) {
		Span[] interpretedSpans = super.interpretNERTags(tokens, aggregateNERSpans, dictSpans, nerSpans, additionalInformation);
		if (previousQueryDetails == null || previousQueryDetails.getNERTags() == null || previousQueryDetails.getSentence() == null) {
			return interpretedSpans;
		}
		String[] previousTokens = previousQueryDetails.getSentence().getStandardizedTokens();
		if (previousTokens == null) {
			return interpretedSpans;
		}
		List<Span> spanList = new ArrayList<>(Arrays.asList(interpretedSpans));
		for (Span previousSpan : previousQueryDetails.getNERTags()) {
			if (previousSpan.getEnd() > previousTokens.length) {
				continue;
			}
			String[] entityTokens = Arrays.copyOfRange(previousTokens, previousSpan.getStart(), previousSpan.getEnd());
			for (int start = 0; start + entityTokens.length <= tokens.length; start++) {
				Span candidate = new Span(start, start + entityTokens.length, previousSpan.getType());
				if (matches(tokens, start, entityTokens) && !overlaps(candidate, spanList)) {
					spanList.add(candidate);
				}
			}
		}
		spanList.sort((span1, span2) -> Integer.compare(span1.getStart(), span2.getStart()));
		return spanList.toArray(new Span[spanList.size()]);
	}

	private static boolean matches(String[] tokens, int start, String[] entityTokens) {
		if (entityTokens.length == 0) {
			return false;
		}
		for (int i = 0; i < entityTokens.length; i++) {
			if (tokens[start + i] == null || !tokens[start + i].equalsIgnoreCase(entityTokens[i])) {
				return false;
			}
		}
		return true;
	}

	private static boolean overlaps(Span candidate, List<Span> spanList) {
		for (Span span : spanList) {
			if (span.intersects(candidate) || span.crosses(candidate)) {
				return true;
			}
		}
		return false;
	}
}
