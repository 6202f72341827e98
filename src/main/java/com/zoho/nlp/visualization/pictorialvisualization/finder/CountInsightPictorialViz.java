/*
 * Produces the label and displayed value of a count widget for dimension and measure count
 * insights. Both public methods accept only the INSIGHT_COUNT_CASE1_SC label and choose a path by
 * the runtime type, returning null otherwise. The label paths build "Number of Distinct" plus the
 * column name narrated in the configured language. The data paths convert the count into a Numeric
 * according to the column's type and narrate it for the configured language and country code. The
 * widget symbol and unit are always the literal NONE.
 */
package com.zoho.nlp.visualization.pictorialvisualization.finder;

import com.zoho.nlp.computationengine.Count;
import com.zoho.nlp.dataholder.format.Format;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtil;
import com.zoho.nlp.insights.insightdata.DimCountInsight;
import com.zoho.nlp.visualization.narration.InsightData;
import com.zoho.nlp.insights.insightdata.MeaCountInsight;
import com.zoho.nlp.insights.narration.InsNRCol;
import com.zoho.nlp.insights.narration.InsNRNum;
import com.zoho.nlp.insights.narration.InsightNarrationType;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.visualization.pictorialvisualization.widget.holder.WidgetData;
import com.zoho.nlp.visualization.pictorialvisualization.widget.holder.WidgetLabel;

public class CountInsightPictorialViz {

	public static WidgetLabel getInsightWidgetLabel(InsightData insightData) {
		String insightLabel = insightData.getInsightGroup().getInsightLabel();
		// The type check matters because both insight kinds share the same label; an insight of
		// any other type with this label gets null.
		if (insightLabel.equals("INSIGHT_COUNT_CASE1_SC") && insightData instanceof DimCountInsight) {
			return getDimCountInsightWidgetLabelC1(insightData);
		} else if (insightLabel.equals("INSIGHT_COUNT_CASE1_SC") && insightData instanceof MeaCountInsight) {
			return getMeaCountInsightWidgetLabelC1(insightData);
		}
		return null;
	}

	public static WidgetData getInsightWidgetData(InsightData insightData) {
		String insightLabel = insightData.getInsightGroup().getInsightLabel();
		if (insightLabel.equals("INSIGHT_COUNT_CASE1_SC") && insightData instanceof DimCountInsight) {
			return getDimCountInsightWidgetDataC1(insightData);
		} else if (insightLabel.equals("INSIGHT_COUNT_CASE1_SC") && insightData instanceof MeaCountInsight) {
			return getMeaCountInsightWidgetDataC1(insightData);
		}
		return null;
	}

	private static WidgetLabel getDimCountInsightWidgetLabelC1(InsightData insightData) {
		DimCountInsight dimCountInsight = (DimCountInsight) insightData;
		Count count = dimCountInsight.getCount();
		InsightDimension insightDimension = dimCountInsight.getDimension();

		// The third flag is TRUE only for a count above 1, e.g. 5 gives TRUE while 1, 0 or a null
		// count give FALSE, and it is passed on to how the column name is narrated.
		InsNRCol insNRCol = new InsNRCol(insightDimension, Boolean.TRUE,
				count.getValue() != null && count.getValue().longValue() > 1 ? Boolean.TRUE : Boolean.FALSE);

		Language language = dimCountInsight.getInsightsOverallConfiguration().getLanguage();

		String columnName = InsightNarrator.getColName(insNRCol, language);
		String widgetLabel = "";
		// A missing column name or count yields no label at all rather than a partial one.
		if (columnName != null && count.getValue() != null) {
			widgetLabel += "Number of Distinct " + columnName;
		} else {
			return null;
		}

		return new WidgetLabel(widgetLabel);
	}

	private static WidgetData getDimCountInsightWidgetDataC1(InsightData insightData) {
		DimCountInsight dimCountInsight = (DimCountInsight) insightData;
		Count count = dimCountInsight.getCount();
		InsightDimension insightDimension = dimCountInsight.getDimension();

		// The count is passed in string form and read according to the dimension's column type, so
		// the number narrated matches that column's numeric kind.
		Numeric aggVal = InsightSQLiteUtil.getNumericVal(insightDimension.getColumnType(), String.valueOf(count.getValue()));

		// The number token exists here only to supply a format; when it has none, the format-free
		// narration overload is used.
		InsNRNum insNRNum = new InsNRNum(aggVal, InsightNarrationType.NUMBER);

		Language language = dimCountInsight.getInsightsOverallConfiguration().getLanguage();

		String countryCode = 
				dimCountInsight.getInsightsOverallConfiguration().getCountryCode();
		
		String symbol = "NONE";
		String value = null;
		String unit = "NONE";
		Format format = insNRNum.getFormat();
		if (format != null) {
			value = InsightNarrator.getNumValNarration(aggVal, format, language, countryCode);
		} else {
			value = InsightNarrator.getNumValNarration(aggVal, language, countryCode);
		}

		// A count that cannot be narrated produces no widget instead of an empty value.
		if (value == null)
			return null;
		return new WidgetData(symbol, value, unit);
	}

	/**
	 * Same steps as the dimension label, but the name comes from the measure column.
	 */
	private static WidgetLabel getMeaCountInsightWidgetLabelC1(InsightData insightData) {
		MeaCountInsight meaCount = (MeaCountInsight) insightData;
		Count count = meaCount.getCount();
		InsightMeasure insightMeasure = meaCount.getMeasure();

		InsNRCol insNRCol = new InsNRCol(insightMeasure, Boolean.TRUE,
				count.getValue() != null && count.getValue().longValue() > 1 ? Boolean.TRUE : Boolean.FALSE);

		Language language = meaCount.getInsightsOverallConfiguration().getLanguage();

		String columnName = InsightNarrator.getColName(insNRCol, language);
		String widgetLabel = "";
		if (columnName != null && count.getValue() != null) {
			widgetLabel += "Number of Distinct " + columnName;
		} else {
			return null;
		}

		return new WidgetLabel(widgetLabel);
	}

	private static WidgetData getMeaCountInsightWidgetDataC1(InsightData insightData) {
		MeaCountInsight meaCountInsight = (MeaCountInsight) insightData;
		Count count = meaCountInsight.getCount();
		InsightMeasure insightMeasure = meaCountInsight.getMeasure();

		// As in the dimension path, the count string is read according to the measure column's
		// type before it is narrated.
		Numeric aggVal = InsightSQLiteUtil.getNumericVal(insightMeasure.getColumnType(), String.valueOf(count.getValue()));

		InsNRNum insNRNum = new InsNRNum(aggVal, InsightNarrationType.NUMBER);

		Language language = meaCountInsight.getInsightsOverallConfiguration().getLanguage();

		String countryCode = meaCountInsight.getInsightsOverallConfiguration().getCountryCode();

		String symbol = "NONE";
		String value = null;
		String unit = "NONE";
		Format format = insNRNum.getFormat();
		if (format != null) {
			value = InsightNarrator.getNumValNarration(aggVal, format, language, countryCode);
		} else {
			value = InsightNarrator.getNumValNarration(aggVal, language, countryCode);
		}

		if (value == null)
			return null;
		return new WidgetData(symbol, value, unit);
	}
}
