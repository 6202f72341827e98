/*
 * Turns a category-wise incline/decline insight into a date criterion that focuses on the period
 * with the largest change. The insight group's label selects which change date to use. The date
 * before it is found through an index map built from the first data series, and the date is
 * converted into narrated text. The result is an InsightCriteria on the insight's date dimension
 * that holds the narrated date as its date value and the raw date as its criteria value.
 */
package com.zoho.nlp.insights.diagnostic.focussedcriteria;

import com.zoho.nlp.computationengine.CategoryGrowth;
import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.data.ComputationColumn;
import com.zoho.nlp.computationengine.data.Function;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.criteria.CriteriaType;
import com.zoho.nlp.datastructure.BidirectionalMap;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.configuration.MonthConfiguration;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.db.InsightDateUtil;
import com.zoho.nlp.insights.insightdata.CategoryWiseInclineDeclineInsight;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.narration.DateNarrationUtil;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.translation.datastructure.StandardCriteria;
import com.zoho.nlp.visualization.pictorialvisualization.finder.PictorialVizUtil;
import com.zoho.nlp.visualization.pictorialvisualization.widget.holder.KPI;

import java.util.List;

public class CategoryWiseInclineDeclineCriteria extends DiagnosticFocussedInsightCriteria {

	@Override
	public InsightCriteria getDiagnosticFocussedCriteria(DescriptiveID insightData) {
		// Callers must pass a CategoryWiseInclineDeclineInsight, as
		// DiagnosticFocussedCriteriaFactory does; any other DescriptiveID throws
		// ClassCastException here.
		CategoryWiseInclineDeclineInsight categoryWiseInclineDeclineInsight = (CategoryWiseInclineDeclineInsight) insightData;

		String insightLabel = insightData.getInsightGroup().getInsightLabel();

		CategoryGrowth categoryGrowth = categoryWiseInclineDeclineInsight.getGrowthByCategoryDate();
		List<Pair<ComputationColumn[], List<List<Object[]>>>> dataPointsPair = categoryGrowth.getDataPoints();
		CEConfiguration ceConfiguration = insightData.getInsightsOverallConfiguration().getcNEngineConfiguration();
		Function function = ComputationEngineConversion.getComputationColumnFunction(categoryWiseInclineDeclineInsight.getFunction());
		// The map is built only from the first row list of the first data-points pair and links
		// each date key to its position both ways. An empty data-points list, or an empty first
		// row list, throws IndexOutOfBoundsException.
		BidirectionalMap<String, Integer> indexValueMap = PictorialVizUtil.getIndexValueMap(dataPointsPair.get(0).getSecond().get(0),
				function, ceConfiguration);

		String actualValueDate = null;
		String prevActualValueDate = null;
		Double actualChg = null;
		String prefix = null;
		KPI kpi = null;
		if (insightLabel.equals("INSIGHT_DATE_GROWTH_CASE1_SC")) {
			actualValueDate = categoryWiseInclineDeclineInsight.getLargetPositivePctChgDates()[0];
			actualChg = categoryWiseInclineDeclineInsight.getLargestPositivePctChg();
			prefix = "+";
			kpi = new KPI("POSITIVE");
		} else if (insightLabel.equals("INSIGHT_DATE_GROWTH_CASE2_SC")) {
			actualValueDate = categoryWiseInclineDeclineInsight.getLargetNegativePctChgDates()[0];
			actualChg = categoryWiseInclineDeclineInsight.getLargestNegativePctChg();
			prefix = "-";
			kpi = new KPI("NEGATIVE");
		} else if (insightLabel.equals("INSIGHT_DATE_GROWTH_CASE5_1_SC")) {
			actualValueDate = categoryWiseInclineDeclineInsight.getLargestPositiveValChgDates()[0];
			actualChg = categoryWiseInclineDeclineInsight.getLargetstPositiveValChg().toDouble();
			prefix = "+";
			kpi = new KPI("POSITIVE");
		} else if (insightLabel.equals("INSIGHT_DATE_GROWTH_CASE5_2_SC")) {
			actualValueDate = categoryWiseInclineDeclineInsight.getLargetPositivePctChgDates()[0];
			actualChg = categoryWiseInclineDeclineInsight.getLargestPositivePctChg();
			prefix = "+";
			kpi = new KPI("POSITIVE");
		} else if (insightLabel.equals("INSIGHT_DATE_GROWTH_CASE6_1_SC")) {
			actualValueDate = categoryWiseInclineDeclineInsight.getLargestNegativeValChgDates()[0];
			actualChg = categoryWiseInclineDeclineInsight.getLargetstNegativeValChg().toDouble();
			prefix = "-";
			kpi = new KPI("NEGATIVE");
		} else if (insightLabel.equals("INSIGHT_DATE_GROWTH_CASE6_2_SC")) {
			actualValueDate = categoryWiseInclineDeclineInsight.getLargetNegativePctChgDates()[0];
			actualChg = categoryWiseInclineDeclineInsight.getLargestNegativePctChg();
			prefix = "-";
			kpi = new KPI("NEGATIVE");
		}

		// The change is kept as a magnitude, so -12.5 becomes 12.5.
		if (actualChg < 0) {
			actualChg = actualChg * -1;
		}
		// The previous period is the key one position earlier; for example, a change date at index
		// 3 pairs with the key at index 2.
		Integer actualValueIndex = indexValueMap.getVal(actualValueDate);
		prevActualValueDate = indexValueMap.getKey(actualValueIndex - 1);
		String actual = null;
		try {
			// Each raw date is first converted with the overall configuration and the insight's
			// function, then narrated using the configured language, fiscal year, week settings
			// and short month names.
			String prev = InsightDateUtil.MSDateConversion((DescriptiveIOConf) insightData.getInsightsOverallConfiguration(),
					prevActualValueDate, categoryWiseInclineDeclineInsight.getFunction());
			actual = InsightDateUtil.MSDateConversion((DescriptiveIOConf) insightData.getInsightsOverallConfiguration(),
					actualValueDate, categoryWiseInclineDeclineInsight.getFunction());
			prev = DateNarrationUtil.getDateNarration(prev, categoryWiseInclineDeclineInsight.getFunction(),
					insightData.getInsightsOverallConfiguration().getLanguage(),
					insightData.getInsightsOverallConfiguration().getFiscalYear(),
					insightData.getInsightsOverallConfiguration().getWeekConfiguration(),
					new MonthConfiguration(MonthConfiguration.MonthRepresentation.SHORT));
			actual = DateNarrationUtil.getDateNarration(actual, categoryWiseInclineDeclineInsight.getFunction(),
					insightData.getInsightsOverallConfiguration().getLanguage(),
					insightData.getInsightsOverallConfiguration().getFiscalYear(),
					insightData.getInsightsOverallConfiguration().getWeekConfiguration(),
					new MonthConfiguration(MonthConfiguration.MonthRepresentation.SHORT));
		} catch (NLPException e) {
			// The overridden signature declares no checked exceptions, so the NLPException is
			// rethrown unchecked.
			throw new RuntimeException(e);
		}

		// The criterion targets the insight's date dimension by its ids, names and column type.
		InsightDimension dim = categoryWiseInclineDeclineInsight.getDateDimension();
		Long ClusterId = dim.getClusterID();
		Long tableID = dim.getTableID();
		Long columnId = dim.getColumnID();
		String tableName = dim.getTableName();
		String columnName = dim.getColumnName();
		ColumnType columnType = dim.getColumnType();
		CriteriaType criteriaType = CriteriaType.YEAR;
		com.zoho.nlp.function.Function funct = com.zoho.nlp.function.Function.ACTUAL;
		StandardCriteria stdCriteria = null;
		boolean isCriteriaIncluded = true;

		String[] dateCrVal = null;
		String[] criteriaValues = null;
		// The date criteria values hold the narrated text for display, while the criteria values
		// hold the raw date key exactly as it appears in the data.
		String[] values = { actual };
		String[] crValues = { actualValueDate };
		dateCrVal = values;
		InsightCriteria diagnosticCriteria = new InsightCriteria(ClusterId, tableID, columnId, tableName, columnName, columnType, funct,
				criteriaType, stdCriteria, isCriteriaIncluded);

		diagnosticCriteria.setDateCriteriaValues(dateCrVal);
		diagnosticCriteria.setZiaCriteria(true);
		diagnosticCriteria.setCriteriaValues(crValues);
		return diagnosticCriteria;
	}

	@Override
	public String getKpiIndicator(DescriptiveID insightData) {
		return null;
	}

}
