/*
 * Keeps the longest qualifying up trend and down trend seen across repeated update calls, one
 * record per direction. Each update rejects a run with fewer timestamps than the minimum length
 * constant. When a value follows the run, it also rejects a run whose absolute percent change to
 * that value is under the sudden-change constant. A surviving run replaces the stored one unless
 * it is shorter, and its timestamps, group value, last value, following value, following timestamp
 * and percent change are then stored together. Getters read the result after all candidates are
 * offered.
 */
package com.zoho.nlp.insights.trend;

import com.zoho.nlp.genericnumber.GenericArithmeticUtil;
import com.zoho.nlp.genericnumber.Numeric;

import java.util.ArrayList;

public class LongTrend {
	/**
	 * Starts empty, so in each direction the first run that passes the threshold checks is stored.
	 */
	private ArrayList<Long> longestUpTrendTimeStamp;
	private ArrayList<Long> longestDownTrendTimeStamp;
	private Double suddenFallAfterLongUpTrend;
	private Double suddenRiseAfterLongDownTrend;
	private Long suddenFallAfterLongUpTrendTimeStamp;
	private Long suddenRiseAfterLongDownTrendTimeStamp;

	/**
	 * Last value in the stored up run; the stored percent change is measured from it to
	 * suddenFallAfterLongUpTrendValue.
	 */
	private Numeric latestValueInUpTrend = null;
	private Numeric latestValueInDownTrend = null;
	private Numeric suddenFallAfterLongUpTrendValue = null;
	private Numeric suddenFallAfterLongDownTrendValue = null;

	private String longestUpTrendGroupByValue;
	private String longestDownTrendGroupByValue;

	public LongTrend() {
		this.longestUpTrendTimeStamp = new ArrayList<Long>();
		this.longestDownTrendTimeStamp = new ArrayList<Long>();
		this.longestUpTrendGroupByValue = null;
		this.longestDownTrendGroupByValue = null;
		this.suddenFallAfterLongUpTrend = null;
		this.suddenRiseAfterLongDownTrend = null;
		this.suddenFallAfterLongUpTrendTimeStamp = null;
		this.suddenRiseAfterLongDownTrendTimeStamp = null;
		latestValueInUpTrend = null;
	}

	/**
	 * With the constants at 4 and 10, a run of 3 timestamps is ignored, and a following change of
	 * -8 percent is rejected while -12.5 percent passes; a null nextValue skips the change check
	 * and stores a null percent.
	 */
	public void updateLongUpTrend(ArrayList<Long> longestUpTrend, String groupByValue, Numeric latestValue, Long nextTimeStamp, Numeric nextValue) {
		if (longestUpTrend == null || longestUpTrend.size() < TrendInsightConstants.THRESHOLD_MINIMUM_NUMBER_CHANGE_IN_PERCENT.intValue()) {
			return;
		}
		Double tempFallAfterLongUpTrend = null;
		if (nextValue != null) {
			tempFallAfterLongUpTrend = GenericArithmeticUtil.changeInPercent(latestValue, nextValue);
			double tempchangeAfterLongTrend = Math.abs(tempFallAfterLongUpTrend);
			if (tempchangeAfterLongTrend < TrendInsightConstants.THRESHOLD_LONG_TREND_SUDDEN_CHANGE_IN_PERCENT) {
				return;
			}
		}
		// A shorter trend is rejected only once one is stored, and an equal length replaces it, so
		// the later of equal trends wins. The check compares lengths only, whatever the group value.
		if (longestUpTrend.size() < longestUpTrendTimeStamp.size()) {
			return;
		}
		this.latestValueInUpTrend = latestValue;
		this.suddenFallAfterLongUpTrendValue = nextValue;
		this.suddenFallAfterLongUpTrendTimeStamp = nextTimeStamp;
		this.suddenFallAfterLongUpTrend = tempFallAfterLongUpTrend;
		this.longestUpTrendGroupByValue = groupByValue;
		// A shallow copy keeps later changes to the caller's list out of the stored run.
		this.longestUpTrendTimeStamp = (ArrayList<Long>) longestUpTrend.clone();
		return;
	}

	/**
	 * Mirrors updateLongUpTrend for down runs, with the same checks, tie rule and copy; the
	 * following value goes into suddenFallAfterLongDownTrendValue and the change into
	 * suddenRiseAfterLongDownTrend.
	 */
	public void updateLongDownTrend(ArrayList<Long> longestDownTrend, String groupByValue, Numeric latestValue, Long nextTimeStamp, Numeric nextValue) {
		if (longestDownTrend == null || longestDownTrend.size() < TrendInsightConstants.THRESHOLD_MINIMUM_NUMBER_CHANGE_IN_PERCENT.intValue()) {
			return;
		}
		Double tempFallAfterLongDownTrend = null;
		if (nextValue != null) {
			tempFallAfterLongDownTrend = GenericArithmeticUtil.changeInPercent(latestValue, nextValue);
			double tempchangeAfterLongTrend = Math.abs(tempFallAfterLongDownTrend);
			if (tempchangeAfterLongTrend < TrendInsightConstants.THRESHOLD_LONG_TREND_SUDDEN_CHANGE_IN_PERCENT) {
				return;
			}
		}
		if (longestDownTrend.size() < longestDownTrendTimeStamp.size()) {
			return;
		}
		this.latestValueInDownTrend = latestValue;
		this.suddenFallAfterLongDownTrendValue = nextValue;
		this.suddenRiseAfterLongDownTrendTimeStamp = nextTimeStamp;
		this.suddenRiseAfterLongDownTrend = tempFallAfterLongDownTrend;
		this.longestDownTrendGroupByValue = groupByValue;
		this.longestDownTrendTimeStamp = (ArrayList<Long>) longestDownTrend.clone();
		return;
	}

	public Long getSuddenFallAfterLongUpTrendTimeStamp() {
		return suddenFallAfterLongUpTrendTimeStamp;
	}

	public Long getSuddenRiseAfterLongDownTrendTimeStamp() {
		return suddenRiseAfterLongDownTrendTimeStamp;
	}

	/**
	 * Returns the stored list itself, so changes the caller makes alter this record.
	 */
	public ArrayList<Long> getLongestUpTrendTimeStamp() {
		return longestUpTrendTimeStamp;
	}

	public ArrayList<Long> getLongestDownTrendTimeStamp() {
		return longestDownTrendTimeStamp;
	}

	public String getLongestUpTrendGroupByValue() {
		return longestUpTrendGroupByValue;
	}

	public String getLongestDownTrendGroupByValue() {
		return longestDownTrendGroupByValue;
	}

	public Double getSuddenFallAfterLongUpTrend() {
		return suddenFallAfterLongUpTrend;
	}

	public Double getSuddenRiseAfterLongDownTrend() {
		return suddenRiseAfterLongDownTrend;
	}

	public Numeric getLatestValueInUpTrend() {
		return latestValueInUpTrend;
	}

	public Numeric getLatestValueInDownTrend() {
		return latestValueInDownTrend;
	}

	public Numeric getSuddenFallAfterLongUpTrendValue() {
		return suddenFallAfterLongUpTrendValue;
	}

	public Numeric getSuddenFallAfterLongDownTrendValue() {
		return suddenFallAfterLongDownTrendValue;
	}
}
