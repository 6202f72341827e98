package com.zoho.nlp.raz.confusion;

import java.util.HashMap;

import opennlp.tools.util.Span;

/**
 * Base of the confusion resolvers. Spans sharing a start token are merged into one combined type
 * (e.g. measure_function), the sentence becomes an array of slots (spans and plain tokens), the
 * subclass chooses one tag per slot from its neighbours, and the spans are rebuilt from the slots.
 */
public abstract class ResolveConfusionHelper implements ResolveConfusion
{
	protected Boolean hasResolvableConfusingColumns;
	protected Boolean hasConfusingColumns;

	/**
	 * Pattern position to span length in tokens, filled by convertToPattern.
	 */
	protected HashMap<Integer, Integer> indexMap;

	public ResolveConfusionHelper()
	{
		resetVariables();
	}

	@Override
	public void resetVariables()
	{
		hasResolvableConfusingColumns = Boolean.FALSE;
		hasConfusingColumns = Boolean.FALSE;
		indexMap = new HashMap<>();
	}

	@Override
	public Boolean hasConfusingColumns()
	{
		return hasConfusingColumns;
	}

	@Override
	public Span[] resolveNERConfusions(String[] tokens, Span[] conflictRemovedSpanArr, Span[] nerSpanArr)
	{
		resetVariables();
		ConfusionPatternHolder[] patternArr = identifyConfusionTypes(tokens, conflictRemovedSpanArr, nerSpanArr);
		if(hasResolvableConfusingColumns)
		{
			// Tags rewritten at earlier slots are seen by the later ones.
			for(int i = 0; i < patternArr.length; i++)
			{
				updateNERTags(patternArr, i);
			}
		}
		return buildSpanFromPatternArr(patternArr);
	}

	/**
	 * Chooses the final tag of the slot at index, rewriting its entity in place.
	 */
	public abstract void updateNERTags(ConfusionPatternHolder[] patternArr, int index);

	protected abstract ConfusionPatternHolder[] identifyConfusionTypes(String[] tokensArr, Span[] conflictRemovedSpanArr, Span[] nerSpanArr);

	protected abstract String convertToPattern(String[] tokens, Span[] nerSpanArr);

	protected abstract Span[] buildSpanFromPatternArr(ConfusionPatternHolder[] patternArr);
}
