/*
 * Holds one detected extreme point of a time series: its date-time, the expected and actual
 * values, their difference and the deviation percentage. It also holds the configuration whose
 * language and country drive number formatting. All fields are set once in the constructor, and
 * getExtremeValueInfo turns the non-null expected, actual and deviation values into labelled
 * display lines.
 */
package com.zoho.nlp.insights.timeseries;

import com.zoho.nlp.dataholder.format.ColumnFormatUtil;
import com.zoho.nlp.insights.configuration.InsightsOverallConf;
import com.zoho.nlp.insights.unit.UnitType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ExtremeValue {

	public static final String DEVIATION_PERCENTAGE = "deviationPercentage";
	public static final String EXPECTED_VALUE = "expectedValue";
	public static final String ACTUAL_VALUE = "actualValue";
	public static final String DIFFERENCE = "difference";

	private final String dateTime;
	private final Double expected;
	private final Double actual;
	private final Double difference;
	private final Double deviationPercentage;
	private final InsightsOverallConf insightConfiguration;

	public ExtremeValue(String dateTime, Double expected, Double actual, Double difference, Double deviationPercentage, InsightsOverallConf insightConfiguration) {
		this.dateTime = dateTime;
		this.expected = expected;
		this.actual = actual;
		this.difference = difference;
		this.deviationPercentage = deviationPercentage;
		this.insightConfiguration = insightConfiguration;
	}

	public Double getDeviationPercentage() {
		return deviationPercentage;
	}

	public String getDateTime() {
		return dateTime;
	}

	/**
	 * Builds up to three lines in the fixed order expected, actual, deviation, skipping any null
	 * value; difference and dateTime are never included. With expected null and the other two set,
	 * the result has two entries, the second ending in %.
	 */
	public String[] getExtremeValueInfo() {
		List<String> info = new ArrayList<>();

		if (expected != null) {
			// Each value goes through BigDecimal into the shared decimal formatter with automatic
			// unit, the characters ',' and '.', FALSE and 2, in the configuration's language and
			// country; the configuration must be non-null whenever a value is.
			String roundedValue = ColumnFormatUtil.getFormattedDecmialVal(new BigDecimal(expected), UnitType.AUTO,
					",".charAt(0), ".".charAt(0), Boolean.FALSE, 2, insightConfiguration.getLanguage(), insightConfiguration.getCountryCode());
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("Expected Value").append(": ").append(roundedValue);
			info.add(stringBuilder.toString());
		}
		if (actual != null) {
			String roundedValue = ColumnFormatUtil.getFormattedDecmialVal(new BigDecimal(actual), UnitType.AUTO, ",".charAt(0), ".".charAt(0), Boolean.FALSE, 2, insightConfiguration.getLanguage(), insightConfiguration.getCountryCode());
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("Actual Value").append(": ").append(roundedValue);
			info.add(stringBuilder.toString());
		}
		if (deviationPercentage != null) {
			String roundedValue = ColumnFormatUtil.getFormattedDecmialVal(new BigDecimal(deviationPercentage),
					UnitType.AUTO, ",".charAt(0), ".".charAt(0), Boolean.FALSE, 2, insightConfiguration.getLanguage(), insightConfiguration.getCountryCode());
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("Deviation Percentage").append(": ").append(roundedValue).append("%");
			info.add(stringBuilder.toString());
		}
		return info.toArray(new String[0]);
	}

	public Double getExpectedValue() {
		return expected;
	}

	public Double getActualValue() {
		return actual;
	}
}
