package com.zoho.nlp.raz.conversation.narration;

import com.zoho.nlp.criteria.CriteriaType;
import com.zoho.nlp.dataholder.ICriteria;
import com.zoho.nlp.dataholder.IMeasure;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

import java.util.EnumSet;
import java.util.Set;

/**
 * Checks the conversation's one-sentence answer rules share.
 */
public class ConvNarrationPredicates {

	private static final Set<ColumnType> NUMERIC_TYPES = EnumSet.of(ColumnType.NUMBER, ColumnType.POSITIVE_NUMBER,
			ColumnType.DECIMAL_NUMBER, ColumnType.CURRENCY, ColumnType.PERCENT, ColumnType.DURATION);

	private ConvNarrationPredicates() {
	}

	/**
	 * Whether any criteria is a top/bottom (ranking) criteria.
	 */
	public static boolean isTopBottomPresent(ICriteria[] criterias) {
		if (criterias != null) {
			for (ICriteria criteria : criterias) {
				CriteriaType type = criteria.getCriteriaType();
				if (type == CriteriaType.RANKING || type == CriteriaType.RANKING_PCT) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Whether any measure is made on a dimension (non-numeric) column, e.g. a count of regions.
	 */
	public static boolean isDimensionMeasurePresent(IMeasure[] measures) {
		if (measures != null) {
			for (IMeasure measure : measures) {
				if (measure.getColumnType() != null && !NUMERIC_TYPES.contains(measure.getColumnType())) {
					return true;
				}
			}
		}
		return false;
	}
}
