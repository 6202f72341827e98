/*
 * Assigns a conversational Action to entities of the current QueryDetails. Named-entity spans are
 * collapsed into their tag types, and the conversation NER model runs over that reduced token
 * sequence. Each action span is then traced through the reduced index back to the original span
 * start, and from there to the QD entity starting at that token.
 */
package com.zoho.nlp.raz.conversation;

import com.zoho.nlp.conversation.Action;
import com.zoho.nlp.ModelHandler;
import com.zoho.nlp.raz.conversation.util.RAZConvUtil;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.raz.dataholder.core.QueryDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import opennlp.tools.namefind.NameFinderME;
import opennlp.tools.util.Span;

public class ConvActionFinder {
	
	public static QueryDetails findActions(QueryDetails pqd, QueryDetails cqd) {
		
		ConversationEngine.processUnusedSpans(pqd , cqd);
		Span[] nerSpans = cqd.getNERTags();
		String[] tokens = cqd.getOrgTokens();
		Map<Integer, QDEntityInfo> nerMap = new HashMap<>();
		Map<Integer, Span> nerModifiedMap = new HashMap<>();
		
		// replace NER tagged value tokens with their tags
		String[] modifiedTokens = replaceEntitiesWithNERTags(tokens, nerSpans,nerModifiedMap);
		
		// find tagged spans in QD
		RAZConvUtil.applyForAllQDSpans(cqd, (qdSpan, qdEntity) -> {
			QDEntityInfo info = nerMap.put(qdSpan.getStart(), qdEntity);
		});
		
		//get actions in modified tokens
		Span[] actionspans = getNERSpansWithActions(modifiedTokens);
		
		// Only action spans starting exactly on a collapsed tag count, and an entity keeps the
		// first action set on it. Span types must be Action constant names, or valueOf throws.
		for(Span span : actionspans) {
			
			String type = span.getType();
			Action action = Action.valueOf(type);
			if (nerModifiedMap.containsKey(span.getStart())) {
				Span spanToModify = nerModifiedMap.get(span.getStart());
				QDEntityInfo entity = nerMap.get(spanToModify.getStart());
				if (entity != null && entity.getConvAction() == null) {
					entity.setConvAction(action);
				}
			}
			
		}
		return cqd;
	}

	/**
	 * Expects nerSpans ascending and non-overlapping. Example: tokens [a,b,c,d] with span [1,3) of
	 * type T give [a,T,d], and nerMap records 1 -> [1,3).
	 */
	public static String[] replaceEntitiesWithNERTags(String[] tokens,
			Span[] nerSpans, Map<Integer, Span> nerMap) {
		List<String> result = new ArrayList<>();
		List<String> tokenList = RAZConvUtil.toList(tokens);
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
		return result.toArray(new String[result.size()]);
	}

	// entity tagged tokens with action
	public static Span[] getNERSpansWithActions(String[] tokens) {
		try {
			// Any failure of the model yields no spans, so no actions get set.
			NameFinderME finder = new NameFinderME(
					ModelHandler.getConversationNERModel());
			return finder.find(tokens);
		} catch (Exception e) {
			return new Span[0];
		}
	}
}
