/*
 * Describes one formula table built from a single measure, a single dimension and filter criteria,
 * named by its index.
 */
package com.zoho.nlp.insights.db.meta;

import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;

public class InsightFormulaMeta extends InsightMeta {

	int index;
	InsightMeasure mainMeasure;
	InsightDimension mainDimension;

	public InsightFormulaMeta(final int index, final InsightMeasure mainMeasure, final InsightDimension mainDimension, final InsightCriteria[] filterColumns) {
		this.index=index;
		this.mainMeasure = mainMeasure;
		this.mainDimension = mainDimension;
		// The main pair is also wrapped as one-element arrays in the inherited fields; the filter
		// array is stored as passed, not copied.
		this.measures = new InsightMeasure[] {mainMeasure};
		this.dimensions = new InsightDimension[] {mainDimension};
		this.criteria = filterColumns;
	}

	public InsightMeasure getMainMeasure() {
		return mainMeasure;
	}

	public InsightDimension getMainDimension(){
		return mainDimension;
	}
	
	@Override
	public String getTableName() {
		// For example, index 3 gives InsightFormulaTable3.
		return "InsightFormulaTable" + index;
	}

}
