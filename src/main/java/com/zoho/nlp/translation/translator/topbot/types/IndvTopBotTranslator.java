package com.zoho.nlp.translation.translator.topbot.types;

import com.zoho.nlp.translation.datastructure.topbot.TopBottomCriteria;
import com.zoho.nlp.translation.datastructure.topbot.TopBottomIndvCriteria;
import com.zoho.nlp.translation.translator.util.TranslatorsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Turns the entity texts of one top/bottom group ("top" -> ["top"], "number" -> ["5"], "percent"
 * -> ["%"]) into a top/bottom criteria.
 */
public class IndvTopBotTranslator {

	/** Count of "top products" when no number is given. */
	private static final int DEFAULT_COUNT = 1;

	/**
	 * TOP when a "top" entity is present, otherwise BOTTOM; the first number is the count (1 when
	 * none), a "percent" entity makes it a percentage. With both "top" and "bottom" ("top 5 and
	 * bottom 3") each gets its own per-item criterion, top taking the first number. Null when
	 * neither direction is present.
	 */
	public static TopBottomCriteria doIndvTopBotOperation(HashMap<String, ArrayList<String>> namedEntities) {
		boolean top = namedEntities.containsKey("top");
		boolean bottom = namedEntities.containsKey("bottom");
		if (!top && !bottom) {
			return null;
		}
		List<Integer> numbers = new ArrayList<>();
		if (namedEntities.containsKey("number")) {
			for (String number : namedEntities.get("number")) {
				Double value = TranslatorsUtil.convertWordToInteger(number);
				if (value != null) {
					numbers.add(value.intValue());
				}
			}
		}
		TopBottomCriteria criteria = new TopBottomCriteria();
		criteria.setTypeTopBottom(top ? TopBottomCriteria.TopBottomType.TOP : TopBottomCriteria.TopBottomType.BOTTOM);
		criteria.setNumericValue(numbers.isEmpty() ? DEFAULT_COUNT : numbers.get(0));
		criteria.setTypeOfValue(namedEntities.containsKey("percent") ? TopBottomCriteria.TopBottomValueType.PERCENTAGE
				: TopBottomCriteria.TopBottomValueType.VALUE);

		List<TopBottomIndvCriteria> indvCriterias = new ArrayList<>();
		int index = 0;
		if (top) {
			indvCriterias.add(new TopBottomIndvCriteria(TopBottomCriteria.TopBottomType.TOP, index < numbers.size() ? numbers.get(index++) : DEFAULT_COUNT));
		}
		if (bottom) {
			indvCriterias.add(new TopBottomIndvCriteria(TopBottomCriteria.TopBottomType.BOTTOM, index < numbers.size() ? numbers.get(index) : DEFAULT_COUNT));
		}
		criteria.setTopBottomIndvCriterias(indvCriterias.toArray(new TopBottomIndvCriteria[indvCriterias.size()]));
		return criteria;
	}
}
