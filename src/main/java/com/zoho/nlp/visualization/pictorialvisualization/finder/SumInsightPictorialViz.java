/*
 * Builds the label and the formatted value for a single-value widget that shows a sum insight,
 * picking one of three cases by the insight group's label. Every label starts from a localized
 * function narration joined to the title-cased measure name. Case 2 then adds the dimension name,
 * and case 3 adds a narrated date range. All three cases share one value path, which formats the
 * aggregate's sum according to the measure's format type. Both public methods return null for any
 * other label, and every case casts the insight to SumInsight, so callers must pass a SumInsight
 * whenever one of these labels is set.
 */
package com.zoho.nlp.visualization.pictorialvisualization.finder;

import com.zoho.nlp.computationengine.Aggregate;
import com.zoho.nlp.dataholder.format.CurrencyFormat;
import com.zoho.nlp.dataholder.format.NumberFormat;
import com.zoho.nlp.dataholder.format.PercentFormat;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.visualization.narration.InsightData;
import com.zoho.nlp.insights.insightdata.SumInsight;
import com.zoho.nlp.insights.narration.DateNarrationUtil;
import com.zoho.nlp.insights.narration.xml.InsightNarrationTemplatesHandler;
import com.zoho.nlp.linguistic.api.LinguisticAPI;
import com.zoho.nlp.linguistic.api.LinguisticAPIFactory;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.visualization.pictorialvisualization.widget.holder.WidgetData;
import com.zoho.nlp.visualization.pictorialvisualization.widget.holder.WidgetLabel;
import com.zoho.nlp.visualization.util.ValueFormatUtil;

public class SumInsightPictorialViz {

	/**
	 * Matches the label exactly and case-sensitively. The three label strings here must stay in
	 * step with getInsightWidgetData, or a case gets a label with no value, or a value with no
	 * label.
	 */
	public static WidgetLabel getInsightWidgetLabel(InsightData insightData) {
		String insightLabel = insightData.getInsightGroup().getInsightLabel();
		if (insightLabel.equals("INSIGHT_SUM_CASE1_SC")) {
			return getInsightWidgetLabelC1(insightData);
		} else if (insightLabel.equals("INSIGHT_SUM_CASE2_SC")) {
			return getInsightWidgetLabelC2(insightData);
		} else if (insightLabel.equals("INSIGHT_SUM_CASE3_SC")) {
			return getInsightWidgetLabelC3(insightData);
		} else {
			return null;
		}
	}

	public static WidgetData getInsightWidgetData(InsightData insightData) {
		String insightLabel = insightData.getInsightGroup().getInsightLabel();
		if (insightLabel.equals("INSIGHT_SUM_CASE1_SC")) {
			return getInsightWidgetDataC1(insightData);
		} else if (insightLabel.equals("INSIGHT_SUM_CASE2_SC")) {
			return getInsightWidgetDataC2(insightData);
		} else if (insightLabel.equals("INSIGHT_SUM_CASE3_SC")) {
			return getInsightWidgetDataC3(insightData);
		} else {
			return null;
		}
	}

	private static WidgetLabel getInsightWidgetLabelC1(InsightData insightData) {
		// The cast throws ClassCastException when an insight carrying a sum label is not a
		// SumInsight.
		SumInsight sumInsight = (SumInsight) insightData;
		InsightMeasure measure = sumInsight.getMeasure();
		Language language = sumInsight.getInsightsOverallConfiguration().getLanguage();
		String widgetLabel = getMeasureWidgetLabel(measure, language);
		// An empty measure label means no widget label at all.
		if (widgetLabel == null || widgetLabel.isEmpty()) {
			return null;
		} else {
			return new WidgetLabel(widgetLabel);
		}
	}

	private static WidgetLabel getInsightWidgetLabelC2(InsightData insightData) {
		SumInsight sumInsight = (SumInsight) insightData;
		InsightMeasure measure = sumInsight.getMeasure();
		Language language = sumInsight.getInsightsOverallConfiguration().getLanguage();
		String measureWidgetLabel = getMeasureWidgetLabel(measure, language);
		InsightDimension dimension = sumInsight.getDimension();
		String dimensionWidgetLabel = getDimensionWidgetLabel(dimension, language);
		// getMeasureWidgetLabel returns an empty string rather than null, so the null check below
		// passes even for an empty measure label. In that case only the dimension part is added,
		// for example " (Region)" with its leading space.
		String widgetLabel = "";
		if (measureWidgetLabel != null) {
			widgetLabel += measureWidgetLabel;
			if (dimensionWidgetLabel != null && !dimensionWidgetLabel.isEmpty()) {
				// For example, "Sum Sales" plus dimension "Region" becomes "Sum Sales (Region)".
				// An empty dimension name adds nothing.
				widgetLabel += " (" + dimensionWidgetLabel + ")";
			}
		}
		if (widgetLabel == null || widgetLabel.isEmpty()) {
			return null;
		} else {
			return new WidgetLabel(widgetLabel);
		}
	}

	private static WidgetLabel getInsightWidgetLabelC3(InsightData insightData) {
		SumInsight sumInsight = (SumInsight) insightData;
		InsightMeasure measure = sumInsight.getMeasure();
		Language language = sumInsight.getInsightsOverallConfiguration().getLanguage();
		String measureWidgetLabel = getMeasureWidgetLabel(measure, language);
		String date1Narration = null;
		String date2Narration = null;
		// Both ends are narrated with the dimension's date function.
		Aggregate aggregate = sumInsight.getAggregate();
		// When the range is missing or either end is null, both narrations stay null, and the
		// label falls back to the measure label alone, as in case 1.
		if (aggregate.getRange() != null && aggregate.getRange().getFirst() != null
				&& aggregate.getRange().getSecond() != null) {
			String date1 = aggregate.getRange().getFirst();
			String date2 = aggregate.getRange().getSecond();
			// The narration also depends on the overall configuration's fiscal year and week
			// settings, so the same stored date can read differently under different
			// configurations.
			date1Narration = DateNarrationUtil.getDateNarration(date1, sumInsight.getDimension().getFunction(),
					language, sumInsight.getInsightsOverallConfiguration().getFiscalYear(),
					sumInsight.getInsightsOverallConfiguration().getWeekConfiguration());
			date2Narration = DateNarrationUtil.getDateNarration(date2, sumInsight.getDimension().getFunction(),
					language, sumInsight.getInsightsOverallConfiguration().getFiscalYear(),
					sumInsight.getInsightsOverallConfiguration().getWeekConfiguration());
		}
		String widgetLabel = "";
		if (measureWidgetLabel != null) {
			widgetLabel += measureWidgetLabel;
			// As in case 2, an empty measure label still gets the range part, which yields a label
			// that begins with " (".
			if (date1Narration != null && !date1Narration.isEmpty() && date2Narration != null
					&& !date2Narration.isEmpty()) {
				// Produces, for example, "Sum Sales (<start>-<end>)". The range part is added only
				// when both narrations are non-empty.
				widgetLabel += " (" + date1Narration + "-" + date2Narration + ")";
			}
		}
		if (widgetLabel == null || widgetLabel.isEmpty()) {
			return null;
		} else {
			return new WidgetLabel(widgetLabel);
		}
	}

	/**
	 * Returns a WidgetData in every case. It never returns null, so a missing or unsupported
	 * format shows up as "NONE" values rather than as an absent widget.
	 */
	private static WidgetData getInsightWidgetDataC1(InsightData insightData) {
		SumInsight sumInsight = (SumInsight) insightData;
		Aggregate aggregate = sumInsight.getAggregate();
		InsightMeasure insightMeasure = sumInsight.getMeasure();
		Language language = sumInsight.getInsightsOverallConfiguration().getLanguage();
		String countryCode = sumInsight.getInsightsOverallConfiguration().getCountryCode();
		Double sum = aggregate.getSum();
		// "NONE" marks any field that the measure's format does not supply. A format outside the
		// three handled types leaves all three fields as "NONE".
		String currencyRep = "NONE";
		String unit = "NONE";
		String value = "NONE";
		// The format types are tested in the order currency, number, percent, and the first match
		// wins. For a currency format with no rounding mode, for example, currencyRep and value
		// are set and unit stays "NONE".
		if (insightMeasure.getFormat() instanceof CurrencyFormat) {
			CurrencyFormat currencyFormat = (CurrencyFormat) insightMeasure.getFormat();
			currencyRep = currencyFormat.getCurrencyRep();
			// A unit is produced only when a rounding mode is set.
			if (currencyFormat.getRoundingMode() != null) {
				unit = ValueFormatUtil.getCurrencyUnitFormat(currencyFormat.getRoundingMode().getValue(), sum, language, countryCode);
			}
			// For a currency format the value is computed whether or not a rounding mode is set.
			// Only the unit depends on the rounding mode.
			value = ValueFormatUtil.getCurrencyFormatNumber(sum, currencyFormat, language, countryCode);
		} else if (insightMeasure.getFormat() instanceof NumberFormat) {
			NumberFormat numberFormat = (NumberFormat) insightMeasure.getFormat();
			value = ValueFormatUtil.getNumberFormatValue(sum, numberFormat, language, countryCode);
			if (numberFormat.getRoundingMode() != null) {
				// Number formats also take their unit from the currency unit formatter.
				unit = ValueFormatUtil.getCurrencyUnitFormat(numberFormat.getRoundingMode().getValue(), sum, language, countryCode);
			}
		} else if (insightMeasure.getFormat() instanceof PercentFormat) {
			PercentFormat format = (PercentFormat) insightMeasure.getFormat();
			// Percent formats set only the value; currencyRep and unit stay "NONE".
			value = ValueFormatUtil.getFormattedPercentVal(sum, format, language, countryCode);
		}
		// The constructor takes its arguments in the order currencyRep, value, unit, which differs
		// from the order the locals are declared above.
		return new WidgetData(currencyRep, value, unit);
	}

	/**
	 * Case 2 uses the same value widget as case 1.
	 */
	private static WidgetData getInsightWidgetDataC2(InsightData insightData) {
		return getInsightWidgetDataC1(insightData);
	}

	/**
	 * Case 3 reuses the case 1 value unchanged. The date range appears only in the label, so the
	 * sum shown is whatever the aggregate already holds for that range.
	 */
	private static WidgetData getInsightWidgetDataC3(InsightData insightData) {
		return getInsightWidgetDataC1(insightData);
	}

	/**
	 * Accepts any InsightColumn, so both measures and other columns can pass through here. A null
	 * or empty display name is returned unchanged, without title-casing.
	 */
	private static String getColumnName(InsightColumn column, final Language language) {
		// The linguistic API is chosen by language, so title-casing follows that language's rules.
		LinguisticAPI linguisticAPI = LinguisticAPIFactory.getInstance(language);
		String columnName = column.getDisplayColumnName();
		if (columnName != null && !columnName.isEmpty()) {
			columnName = linguisticAPI.toTitleCase(columnName);
		}
		return columnName;
	}

	/**
	 * Looks up the narration template for the measure's function in the given language and
	 * capitalizes only its first letter. A null or empty narration passes through unchanged, and
	 * getMeasureWidgetLabel then leaves it out.
	 */
	private static String getColumnFunction(InsightMeasure measure, final Language language) {
		String funcString = InsightNarrationTemplatesHandler.getFunctionNarration(measure.getFunction(), language);
		if (funcString != null && !funcString.isEmpty()) {
			LinguisticAPI linguisticAPI = LinguisticAPIFactory.getInstance(language);
			funcString = linguisticAPI.capitalizeFirstLetter(funcString);
		}
		return funcString;
	}
	
	private static String getMeasureWidgetLabel(InsightMeasure insightMeasure, final Language language) {
		// The function narration goes before the column name, which gives labels such as "Sum
		// Sales" rather than "Sales Sum".
		String columnName = getColumnName(insightMeasure, language);
		String funcString = getColumnFunction(insightMeasure, language);
		// Never returns null, and the result may be empty. A single space joins function and
		// column only when both are present, for example "Sum" and "Sales" give "Sum Sales".
		String widgetLabel = "";
		if (funcString != null && !funcString.isEmpty()) {
		    widgetLabel += funcString;
		}
		if (columnName != null && !columnName.isEmpty()) {
		    if (widgetLabel != null && !widgetLabel.isEmpty()) {
		        widgetLabel += " ";
		    }
		    widgetLabel += columnName;
		}
		return widgetLabel;
	}

	private static String getDimensionWidgetLabel(InsightDimension dimension, final Language language) {
		// The uppercase test uses String.toUpperCase with the JVM default locale, whatever the
		// language argument is. Unlike getColumnName, an empty name is not skipped, but it is
		// returned unchanged because it equals its own uppercase form.
		String colName = dimension.getDisplayColumnName();
		// All-uppercase names such as "SKU" are kept as they are instead of being title-cased. A
		// null name is returned as null.
		boolean isValueUpperCase = colName != null && colName.equals(colName.toUpperCase());
		LinguisticAPI linguisticAPI = LinguisticAPIFactory.getInstance(language);
		if (colName != null && !isValueUpperCase) {
			colName = linguisticAPI.toTitleCase(colName);
		}
		return colName;
	}
}
