package com.zoho.nlp.insights.narration;

import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.narration.xml.Meta;
import com.zoho.nlp.insights.narration.xml.MetaSet;
import com.zoho.nlp.insights.visualization.InsightWidgetType3;

/**
 * What one narration template is filled with: the template's category and sub-category, and one
 * array per placeholder kind ($numN$ takes the N-th number, $colN$ the N-th column, and so on).
 * Arrays not set stay null.
 */
public class InsightNarrationHolder {

	private final String insightCategory;
	private final String insightSubCategory;
	private InsNRNum[] insightNumVals;
	private InsNRTxt[] insightTextVals;
	private InsNRCol[] insightCols;
	private InsNRDate[] insightDates;
	private InsNRDatePrep[] insNRDatePreps;
	private InsNRDateFun[] insightDateFuns;
	private InsNRFun[] insightFuns;
	private InsNRTopBot[] insNRTopBots;
	private InsightWidgetType3 insightVisualization;

	public InsightNarrationHolder(String insightCategory, String insightSubCategory) {
		this.insightCategory = insightCategory;
		this.insightSubCategory = insightSubCategory;
	}

	public String getInsightCategory() {
		return insightCategory;
	}

	public String getInsightSubCategory() {
		return insightSubCategory;
	}

	public InsNRNum[] getInsightNumVals() {
		return insightNumVals;
	}

	public void setInsightNumVals(InsNRNum[] insightNumVals) {
		this.insightNumVals = insightNumVals;
	}

	public InsNRTxt[] getInsightTextVals() {
		return insightTextVals;
	}

	public void setInsightTextVals(InsNRTxt[] insightTextVals) {
		this.insightTextVals = insightTextVals;
	}

	public InsNRCol[] getInsightCols() {
		return insightCols;
	}

	public void setInsightCols(InsNRCol[] insightCols) {
		this.insightCols = insightCols;
	}

	public InsNRDate[] getInsightDates() {
		return insightDates;
	}

	public void setInsightDates(InsNRDate[] insightDates) {
		this.insightDates = insightDates;
	}

	public InsNRDatePrep[] getInsNRDatePreps() {
		return insNRDatePreps;
	}

	public void setInsNRDatePreps(InsNRDatePrep[] insNRDatePreps) {
		this.insNRDatePreps = insNRDatePreps;
	}

	public InsNRDateFun[] getInsightDateFuns() {
		return insightDateFuns;
	}

	public void setInsightDateFuns(InsNRDateFun[] insightDateFuns) {
		this.insightDateFuns = insightDateFuns;
	}

	public InsNRFun[] getInsightFuns() {
		return insightFuns;
	}

	public void setInsightFuns(InsNRFun[] insightFuns) {
		this.insightFuns = insightFuns;
	}

	public InsNRTopBot[] getInsNRTopBots() {
		return insNRTopBots;
	}

	public void setInsNRTopBots(InsNRTopBot[] insNRTopBots) {
		this.insNRTopBots = insNRTopBots;
	}

	public void setInsightVisualization(InsightWidgetType3 insightVisualization) {
		this.insightVisualization = insightVisualization;
	}

	/**
	 * The columns of the narration as a meta set, which picks a service's own template: one meta
	 * per column with its table, column and function names. Null when no column is set.
	 */
	public MetaSet getMetaSet() {
		if (insightCols == null || insightCols.length == 0) {
			return null;
		}
		Meta[] metas = new Meta[insightCols.length];
		for (int i = 0; i < insightCols.length; i++) {
			InsightColumn column = insightCols[i].getInsightColumn();
			Meta meta = new Meta();
			meta.setTblName(column.getTableName());
			meta.setColName(column.getColumnName());
			meta.setFunction(column.getFunction() != null ? column.getFunction().name() : null);
			metas[i] = meta;
		}
		MetaSet metaSet = new MetaSet();
		metaSet.setMeta(metas);
		return metaSet;
	}

}
