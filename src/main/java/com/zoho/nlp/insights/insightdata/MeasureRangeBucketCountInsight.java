/*
 * Holds bucket counts of a target measure for one key-influencer value on one date, as a
 * diagnostic insight. The constructor passes the configuration to DiagnosticID and stores every
 * other argument unchanged, and the getters and setters read or replace those fields.
 * getInsightGroup casts the configuration back to DiagnosticIOConf and asks a narration engine for
 * the key-influencer group.
 */
package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticIOConf;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticEntities;
import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticID;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;

import java.util.Map;

/**
 * Carries bucket counts of one key-influencer value for one date. Fields are package-private and
 * several have setters, so instances can change after construction.
 */
public class MeasureRangeBucketCountInsight extends DiagnosticID{
	InsightMeasure targetMeasure;
	InsightDimension keyInfDimension;
	/**
	 * Both stay raw strings; nothing here parses or checks the date or the value.
	 */
	String keyInfValue,currentDate;
	InsightDimension dateDimension;
	DiagnosticEntities.Change intent;
	/**
	 * The map is stored by reference, so later changes by the caller show up here.
	 */
	Map<String, Pair<String, String>> concentrationMap;
	/**
	 * Kept as text with no numeric check; setTotalVal can replace it at any time.
	 */
	String totalVal;

	/**
	 * Argument order differs from field order: dateDimension comes third and intent after the map.
	 * No argument is null-checked, so nulls are stored as given.
	 */
	public MeasureRangeBucketCountInsight(InsightMeasure targetMeasure,InsightDimension keyInfDimension,InsightDimension dateDimension,
			String keyInfValue,String currentDate,String totalVal,Map<String, Pair<String, String>> concentrationMap, DiagnosticEntities.Change intent,DiagnosticIOConf insightsOverallConfiguration) {
		// The configuration is held by the superclass, which is why getInsightGroup reads it
		// through getInsightsOverallConfiguration.
		super(insightsOverallConfiguration);
		this.targetMeasure = targetMeasure;
		this.keyInfDimension=keyInfDimension;
		this.keyInfValue=keyInfValue;
		this.currentDate=currentDate;
		this.intent = intent;
		this.totalVal=totalVal;
		this.concentrationMap=concentrationMap;
		this.dateDimension=dateDimension;
	}

	public InsightDimension getKeyInfDimension() {
		return keyInfDimension;
	}

	public String getCurrentDate() {
		return currentDate;
	}

	public InsightMeasure getTargetMeasure() {
		return targetMeasure;
	}

	public String getKeyInfValue() {
		return keyInfValue;
	}

	public String getTotalVal() {
		return totalVal;
	}

	public void setTotalVal(String totalVal) {
		this.totalVal = totalVal;
	}

	public Map<String, Pair<String, String>> getConcentrationMap() {
		return concentrationMap;
	}

	public void setConcentrationMap(Map<String, Pair<String, String>> concentrationMap) {
		this.concentrationMap = concentrationMap;
	}

	public void setIntent(DiagnosticEntities.Change intent) {
		this.intent = intent;
	}

	public DiagnosticEntities.Change getIntent() {
		return intent;
	}

	public InsightDimension getDateDimension() {
		return dateDimension;
	}

	public void setDateDimension(InsightDimension dateDimension) {
		this.dateDimension = dateDimension;
	}

	@Override
	public InsightGroup getInsightGroup() {
		// As in KeyIFChangeOverPreviousDateInsight, only targetMeasure and keyInfValue decide the
		// group. Intent, dates and concentration data play no part.
		InsightGroup insightGroup = new InsightsNarrationEngine().getKeyInfGroup(targetMeasure,
				"KEY_INFLUENCER_INSIGHT_CATEGORY", "MEASURE_COMPARISION",
				keyInfValue, (DiagnosticIOConf) getInsightsOverallConfiguration());
		// Nothing is cached, so each call builds a new engine and a new group.
		return insightGroup;
	}
}
