package com.zoho.nlp.insights.db;

import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helpers over the columns of an insight meta.
 */
public class InsightUtil {

	/**
	 * The dimensions, then the measures, in the order the insight tables lay out their columns.
	 * A null array adds nothing.
	 */
	public static List<InsightColumn> getColumns(InsightDimension[] dimensions, InsightMeasure[] measures) {
		List<InsightColumn> columns = new ArrayList<>();
		if (dimensions != null) {
			columns.addAll(Arrays.asList(dimensions));
		}
		if (measures != null) {
			columns.addAll(Arrays.asList(measures));
		}
		return columns;
	}

}
