/*
 * Holds the outliers of a measure for one key influencer value, found on a drilled-down date
 * column, and narrates them in the key influencer group. The group is named by that value. Every
 * field except actualDateCol is fixed by the constructor. actualDateCol is null until
 * setActualDateCol is called.
 */
package com.zoho.nlp.insights.diagnostic.insightdata;

import com.zoho.nlp.computationengine.Outliers;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticIOConf;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticEntities;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;

/**
 * Diagnostic insight on the outliers of a measure for one key influencer value, found on a date
 * two levels finer than the report's (the drilled-down date column); the report's own date column
 * is kept beside it.
 */
public class OutlierDrilledDownInsight extends DiagnosticID {

	private final InsightMeasure measure;
	private final InsightColumn keyInfCol;
	private final Outliers outliers;
	/**
	 * The request's change is stored under this name, taken from the constructor's change
	 * parameter.
	 */
	private final DiagnosticEntities.Change intent;
	private final String keyInfValue;
	private final InsightDimension drilledDownDateCol;
	/**
	 * This field is not final and the constructor does not set it, so it stays null until
	 * setActualDateCol is called after construction.
	 */
	private InsightDimension actualDateCol;

	public OutlierDrilledDownInsight(InsightMeasure measure, InsightColumn keyInfCol, Outliers outliers, DiagnosticEntities.Change change,
			String keyInfValue, InsightDimension drilledDownDateCol, DiagnosticIOConf insightsOverallConfiguration) {
		super(insightsOverallConfiguration);
		this.measure = measure;
		this.keyInfCol = keyInfCol;
		this.outliers = outliers;
		this.intent = change;
		this.keyInfValue = keyInfValue;
		this.drilledDownDateCol = drilledDownDateCol;
	}

	public InsightMeasure getMeasure() {
		return measure;
	}

	public Outliers getOutliers() {
		return outliers;
	}

	public String getKeyInfValue() {
		return keyInfValue;
	}

	public InsightDimension getDrilledDownDateCol() {
		return drilledDownDateCol;
	}

	public void setActualDateCol(InsightDimension actualDateCol) {
		this.actualDateCol = actualDateCol;
	}

	/**
	 * Only the measure, the key influencer value and the configuration reach the group; the
	 * outliers and both date columns play no part in it.
	 */
	@Override
	public InsightGroup getInsightGroup() {
		return new InsightsNarrationEngine().getKeyInfGroup(measure, "KEY_INFLUENCER_INSIGHT_CATEGORY", "MEASURE_COMPARISION", keyInfValue,
				(DiagnosticIOConf) getInsightsOverallConfiguration());
	}
}
