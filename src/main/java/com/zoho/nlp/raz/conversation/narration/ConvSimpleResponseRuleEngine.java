package com.zoho.nlp.raz.conversation.narration;

import com.zoho.nlp.raz.conversation.narration.rules.ConvSimpleResponseRule;
import com.zoho.nlp.raz.conversation.narration.rules.TopOrBottomMostMeasureRule;
import com.zoho.nlp.raz.conversation.narration.rules.WidgetResponseRule;

import java.util.Arrays;
import java.util.List;

/**
 * The one-sentence answer rules of a conversation narration, in the order they are tried: the
 * top or bottom-most value first, then the plain widget value (which excludes top/bottom criteria).
 */
public class ConvSimpleResponseRuleEngine {

	public List<ConvSimpleResponseRule> getRules() {
		return Arrays.asList(new TopOrBottomMostMeasureRule(), new WidgetResponseRule());
	}
}
