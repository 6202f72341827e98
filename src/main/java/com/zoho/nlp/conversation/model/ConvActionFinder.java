/*
 * Tags the entities of a query with conversation actions. findActions replaces each NER span with
 * its type label, runs the synonym dictionary and the action-finder NER model over that label
 * sequence, maps each action span back to label positions and attaches the action to the entity
 * whose span sits there. replaceTokensBySpanType is the shared step that collapses spans into
 * single tokens while recording which output index holds which span;
 * getActionsAfterStandardization undoes the second such collapse.
 */
package com.zoho.nlp.conversation.model;

import com.zoho.nlp.conversation.Action;
import com.zoho.nlp.conversation.resources.ConvModelHandler;
import com.zoho.nlp.conversation.resources.ConvUtil;
import com.zoho.nlp.dictionary.DictionaryHandler;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.raz.conversation.model.ConvModelType;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.resource.models.NLPNERModel;
import com.zoho.nlp.translation.translator.util.TranslatorsUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.namefind.RegexNameFinder;
import opennlp.tools.util.Span;

public class ConvActionFinder {

	public static QueryDetails findActions(QueryDetails cqd, Language language) {
		Span nerSpans[] = cqd.getNERTags();
		String[] tokens= cqd.getSentence().getTokensAfterTokenization();
		Map<Integer, QDEntityInfo> nerMap = new HashMap<>();
		Map<Integer, Span> nerModifiedMap = new HashMap<>();

		String nerModifiedTokens[] = replaceTokensBySpanType(tokens, nerSpans, nerModifiedMap);
		// nerMap is keyed by span start in the original tokens, nerModifiedMap by index in
		// nerModifiedTokens; the lookup below goes from the second to the first.
		ConvUtil.applyForAllEntities(cqd, (span, entity) -> nerMap.put(span.getStart(), (QDEntityInfo) entity));
		Span[] actionspans = getActionsAfterStandardization(nerModifiedTokens, language);
		for (Span span : actionspans) {
			String type = span.getType();
			// Each action span type must name an Action constant, or valueOf throws out of this
			// method.
			Action action = Action.valueOf(type);
			if (nerModifiedMap.containsKey(span.getStart())) {
				Span spanToModify = nerModifiedMap.get(span.getStart());

				QDEntityInfo entity = nerMap.get(spanToModify.getStart());

				// Only the first action landing on an entity is kept; an action starting on a
				// plain word stays in the stored spans but is attached to nothing.
				if (entity != null && entity.getConvAction() == null) {
					entity.setConvAction(action);
				}
			}
		}
		cqd.setActionFinderNERSpans(actionspans);
		cqd.setTokensForConvActionFinder(nerModifiedTokens);
		return cqd;
	}

	public static String[] replaceTokensBySpanType(String[] tokens, Span[] nerSpans) {
		return replaceTokensBySpanType(tokens, nerSpans, new HashMap<Integer, Span>());
	}

	/**
	 * Spans must be sorted and non-overlapping. For tokens [show, deals, of, John, Smith] and a
	 * span (3,5) of type PERSON the result is [show, deals, of, PERSON] with nerMap {3: that
	 * span}. Empty tokens are dropped at the end.
	 */
	public static String[] replaceTokensBySpanType(String[] tokens, Span[] nerSpans, Map<Integer, Span> nerMap) {
		List<String> result = new ArrayList<>();
		List<String> tokenList = ConvUtil.toList(tokens);
		int prevIndex = 0;
		for (Span span : nerSpans) {
			int start = span.getStart();
			if (prevIndex != start) {
				result.addAll(tokenList.subList(prevIndex, start));
			}
			result.add(span.getType());
			nerMap.put(result.size() - 1, span);
			prevIndex = span.getEnd();
		}
		if (prevIndex < tokens.length) {
			result.addAll(tokenList.subList(prevIndex, tokens.length));
		}
		result.removeIf(r -> r.isEmpty());
		return result.toArray(new String[result.size()]);
	}

	private static Span[] getNERSpansWithActions(String[] tokens) throws IOException, NLPException {
		NLPNERModel nerModel = ConvModelHandler.getConversationNERModel()
				.get(ConvModelType.ACTIONFINDERNER.getConvModelType());
		return nerModel.getNERSpans(tokens);
	}
	
	public static String[] getStandardizedTokens(String[] tokens, ConversationDictionary dicType, Language language) {
		return getStandardizedTokens(tokens, new HashMap<>(), dicType, language);
	}

	/**
	 * If no finder exists for the dictionary and language, or any step throws, the tokens come
	 * back unchanged and stdKeysMap stays empty.
	 */
	private static String[] getStandardizedTokens(String[] tokens, Map<Integer, Span> stdKeysMap,
			ConversationDictionary dicType, Language language) {
		try {
			RegexNameFinder templateRegexNameFinder = DictionaryHandler.getRegexNameFinder(dicType, language);
			if (templateRegexNameFinder != null) {
				Span[] templateDictionarySpans = templateRegexNameFinder.find(tokens);
				Span[] stdSpans = TranslatorsUtil.mergeSpans(templateDictionarySpans);
				tokens = replaceTokensBySpanType(tokens, stdSpans, stdKeysMap);
			}
		} catch (Exception e) {
			Logger.getLogger(ConvActionFinder.class.getName()).log(Level.WARNING, "Failed To Standardize", e);
		}
		return tokens;
	}

	public static Span[] getActionsAfterStandardization(String[] tokens, Language language) {
		Span[] actionSpans = new Span[] {};
		try {
			Map<Integer, Span> stdKeysMap = new HashMap<>();
			String[] standardTokens = getStandardizedTokens(tokens, stdKeysMap, ConversationDictionary.CONVERSATION_SYNONYM, language);
			actionSpans = getNERSpansWithActions(standardTokens);
			// map each standardized token index back to its span in the original tokens
			int totalTokensModified = 0;
			// totalTokensModified counts tokens absorbed so far. For [a, b, c, d] where b c
			// becomes one key K, the standard tokens are [a, K, d] and stdKeysMap holds {1:
			// (1,3)}; the loop adds (0,1), adds 1 at i=1, then puts (3,4) for i=2.
			for (int i = 0; i < standardTokens.length; i++) {
				if (stdKeysMap.containsKey(i)) {
					Span span = stdKeysMap.get(i);
					totalTokensModified += span.getEnd() - span.getStart() - 1;
				} else {
					stdKeysMap.put(i, new Span(i + totalTokensModified, i + totalTokensModified + 1));
				}
			}

			for (int i = 0; i < actionSpans.length; i++) {
				Span actionSpan = actionSpans[i];
				// Only the start is looked up, so the new span covers the original tokens of its
				// first standardized token: an action on K above becomes (1,3). If a step throws,
				// actionSpans is returned as it stood, empty when the model call failed.
				Span spanToModify = stdKeysMap.get(actionSpan.getStart());
				actionSpans[i] = new Span(spanToModify.getStart(), spanToModify.getEnd(), actionSpan.getType(),
						actionSpan.getProb());
			}
		} catch (Exception e) {
			Logger.getLogger(ConvActionFinder.class.getName()).log(Level.WARNING,
					"Failed To get Actions After Standardization", e);
		}
		return actionSpans;
	}
}
