/*
 * Groups a measure column with its function-aggregate insight and its most-common-value insight.
 */
package com.zoho.nlp.insightsdep.group.singlemeasure;

import com.zoho.nlp.insights.db.column.Meta;

public class SingleMeasureInsight {
	
	private Meta measureCol;
	private MeasureFunctionInsight singleMeasureFunctionInsight;
	private MostCommonValInsight mostCommonValInsight;
}
