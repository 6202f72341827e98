/*
 * Reports the percent change of a measure between the last two entries of a TimeOverTimeGrowth
 * category growth map. The date and value getters each re-read that map on every call, take the
 * last or second-to-last key in its iteration order, and parse the first element of that key's
 * pair as a double. getChangeInPercent and getInsightGroup both feed these two values, converted
 * by the measure's column type, into GenericArithmeticUtil.changeInPercent. getInsightGroup then
 * turns the sign of the result into one of four sub-category labels. The date function and the
 * diagnostic flag are only stored for callers through setters.
 */
package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.computationengine.TimeOverTimeGrowth;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.genericnumber.GenericArithmeticUtil;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtil;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PercentChangeRecentPeriodInsight extends DescriptiveID {
	private static final Logger LOGGER = Logger.getLogger(PercentChangeRecentPeriodInsight.class.getName());
	private TimeOverTimeGrowth timeOverTimeGrowth;
	/**
	 * These four cache fields are overwritten by their getters on every call and are never read
	 * back by this class.
	 */
	private String lastDate;
	private String lastPrevDate;
	private Double lastDateMeaValue;
	private Double lastPrevDateMeaValue;
	private InsightMeasure measure;
	private InsightDimension dateDimension;
	private Function dateFunction;
	private boolean diagnosticRequest;

	/**
	 * dateFunction and diagnosticRequest are not set here: dateFunction stays null and
	 * diagnosticRequest stays false until their setters are called.
	 */
	public PercentChangeRecentPeriodInsight(InsightMeasure measure, InsightDimension dateDimension,TimeOverTimeGrowth timeOverTimeGrowth, DescriptiveIOConf insightsOverallConfiguration, InsightMeta insightMeta) {
		super(insightMeta, insightsOverallConfiguration, true);
		this.measure = measure;
		this.timeOverTimeGrowth=timeOverTimeGrowth;
		this.dateDimension=dateDimension;
	}

	public TimeOverTimeGrowth getTimeOverTimeGrowth() {
		return timeOverTimeGrowth;
	}

	public InsightMeasure getMeasure() {
		return measure;
	}
	public Function getDateFunction() {
		return dateFunction;
	}

	public void setDateFunction(Function dateFunction) {
		this.dateFunction = dateFunction;
	}

	public InsightDimension getDateDimension() {
		return dateDimension;
	}

	@Override
	public InsightGroup getInsightGroup() {
				// The group is built before the try, so a failure while working out the label
				// still returns a group carrying the engine's defaults.
				InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup2(measure,
				"DATE_INSIGHT_CATEGORY", "MEASURE_COMPARISION",
				(DescriptiveIOConf) getInsightsOverallConfiguration());
		try {

			// Each value goes through String.valueOf so that InsightSQLiteUtil can rebuild it as a
			// Numeric of the measure's column type.
			Numeric startValue = InsightSQLiteUtil.getNumericVal(measure.getColumnType(), String.valueOf(getLastPrevDateMeaValue()));
			Numeric endValue = InsightSQLiteUtil.getNumericVal(measure.getColumnType(), String.valueOf(getLastDateMeaValue()));
			Double chgInPct = GenericArithmeticUtil.changeInPercent(startValue, endValue);

			String insightSubCategory = null;
			// Unboxing throws if the result is null, and that exception is caught below. A zero
			// change picks CASE3, an infinite one picks CASE4, a positive one picks CASE1, and
			// anything else picks CASE2. NaN also lands in CASE2, because NaN != 0 is true and NaN
			// > 0 is false.
			if (chgInPct != 0) {
				if (chgInPct.isInfinite()) {
					insightSubCategory = "INSIGHT_FINAL_DATE_CASE4_SC";
				} else {
					if (chgInPct > 0) {
						insightSubCategory = "INSIGHT_FINAL_DATE_CASE1_SC";
					} else {
						insightSubCategory = "INSIGHT_FINAL_DATE_CASE2_SC";
					}
				}
			} else {
				insightSubCategory = "INSIGHT_FINAL_DATE_CASE3_SC";
			}

			insightGroup.setInsightLabel(insightSubCategory);
			insightGroup.setDisplayName("Percent Change - Recently");

		} catch (Exception e) {
			LOGGER.log(Level.INFO, "An exception occurred during the update of InsightGroup information.", e);
		}

		return insightGroup;
	}
	/**
	 * An empty map gives index -1 and throws ArrayIndexOutOfBoundsException. With keys [A, B, C],
	 * this returns C.
	 */
	public String getLastDate() {
		Map<String,Pair<String,String>> categoryGrowthMap = timeOverTimeGrowth.getCategoryGrowthMap();
		String[] keys = categoryGrowthMap.keySet().toArray(new String[categoryGrowthMap.size()]);
		lastDate = keys[categoryGrowthMap.size() -1];
		return lastDate;
	}
	/**
	 * The map needs at least two entries. With keys [A, B, C], the size is 3, the index is 1, and
	 * the method returns B.
	 */
	public String getLastPrevDate() {
			Map<String,Pair<String,String>> categoryGrowthMap = timeOverTimeGrowth.getCategoryGrowthMap();
			String[] keys = categoryGrowthMap.keySet().toArray(new String[categoryGrowthMap.size()]);
			lastPrevDate = keys[categoryGrowthMap.size() -2];
		return lastPrevDate;
	}
	/**
	 * Double.parseDouble throws NumberFormatException for non-numeric text and
	 * NullPointerException if getFirst() is null.
	 */
	public Double getLastDateMeaValue() {
		Map<String,Pair<String,String>> categoryGrowthMap = timeOverTimeGrowth.getCategoryGrowthMap();
		String[] keys = categoryGrowthMap.keySet().toArray(new String[categoryGrowthMap.size()]);
		String lastBeforeDate = keys[categoryGrowthMap.size() -1];
		lastDateMeaValue=Double.parseDouble(categoryGrowthMap.get(lastBeforeDate).getFirst());
		return lastDateMeaValue;
}
	public Double getLastPrevDateMeaValue() {
		Map<String, Pair<String, String>> categoryGrowthMap = timeOverTimeGrowth.getCategoryGrowthMap();
		String[] keys = categoryGrowthMap.keySet().toArray(new String[categoryGrowthMap.size()]);
		String lastBeforeDate = keys[categoryGrowthMap.size() - 2];
		lastPrevDateMeaValue=Double.parseDouble(categoryGrowthMap.get(lastBeforeDate).getFirst());
		return lastPrevDateMeaValue;
	}
	/**
	 * This is the same computation as in getInsightGroup, but here any exception reaches the
	 * caller instead of being logged.
	 */
	public Double getChangeInPercent()  {
		Numeric startValue = InsightSQLiteUtil.getNumericVal(measure.getColumnType(), String.valueOf(getLastPrevDateMeaValue()));
		Numeric endValue = InsightSQLiteUtil.getNumericVal(measure.getColumnType(), String.valueOf(getLastDateMeaValue()));
			return GenericArithmeticUtil.changeInPercent(startValue, endValue);
	}
	public boolean isDiagnosticRequest() {
		return diagnosticRequest;
	}

	public void setDiagnosticRequest(boolean diagnosticRequest) {
		this.diagnosticRequest = diagnosticRequest;
	}


}
