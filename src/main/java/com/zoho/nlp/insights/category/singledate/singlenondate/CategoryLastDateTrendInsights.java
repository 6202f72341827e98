/*
 * Builds a trend insight for each qualifying measure by comparing how the categories of one
 * non-date dimension changed between the two latest date groups. getInsights picks the date and
 * non-date dimensions, either from the CategoryLastDateTrendInsightConfig indexes or by default,
 * and runs only on measures that pass validate. handleCategoryLastDateTrendInsights then computes
 * the trend in one of two ways, chosen by a user property: through the computation engine, or by
 * querying the distinct dates and running TwoDatesTrend on the last two. Either way the result
 * goes to InsightNarrator, and at most one Insight is added per measure.
 */
package com.zoho.nlp.insights.category.singledate.singlenondate;

import com.zoho.nlp.computationengine.CategoryDateTrend;
import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.configuration.TrendConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.CategoryDateTrendParams;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.QueryData;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.InsightDBAPIFactory;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.QueryRowData;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtilAPI;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.CategoryLastDateTrendInsightConfig;
import com.zoho.nlp.insights.finder.InsightConfiguration;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;
import com.zoho.nlp.insights.trend.TwoDatesTrend;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * The measure and dimension checks live in validate; each qualifying measure adds zero or one
 * Insight.
 */
public class CategoryLastDateTrendInsights extends InsightFinder
{
	public final static Logger LOGGER = Logger.getLogger(CategoryLastDateTrendInsights.class.getName());

	public CategoryLastDateTrendInsights(InsightMeta insightMeta, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp)
	{
		super(insightMeta, insightDBAPIImpl, dbProp);
	}

	public CategoryLastDateTrendInsights(InsightMeta insightMeta, InsightConfiguration insightConfiguration, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp)
	{
		super(insightMeta, insightConfiguration, insightDBAPIImpl, dbProp);
	}

	/**
	 * Works on the instance's insightPCMeta by default; a matching configuration may replace it
	 * inside the private overload.
	 */
	@Override
	public Insight[] getInsights() throws NLPException
	{
		List<Insight> insights = new ArrayList<Insight>();
		InsightMeta insightMeta = insightPCMeta;
		getInsights(insightMeta, insightConfiguration, insights);
		return insights.toArray(new Insight[insights.size()]);
	}

	/**
	 * Fills the caller's list in place, so insights from every valid measure end up in one list.
	 */
	private void getInsights(InsightMeta insightMeta, InsightConfiguration insightConfiguration, List<Insight> insights) throws NLPException
	{
		Integer targetDateColIndex = null;
		Integer targetNonDateColIndex = null;
		// Only this finder's own config type can override the metadata and the target columns; any
		// other configuration is ignored and the defaults apply.
		if (insightConfiguration != null && insightConfiguration instanceof CategoryLastDateTrendInsightConfig)
		{
			CategoryLastDateTrendInsightConfig categoryLastDateTrendInsightConfig = (CategoryLastDateTrendInsightConfig) insightConfiguration;
			insightMeta = categoryLastDateTrendInsightConfig.getInsightMeta();
			targetDateColIndex = categoryLastDateTrendInsightConfig.getTargetDateColIndex();
			targetNonDateColIndex = categoryLastDateTrendInsightConfig.getTargetNonDateColIndex();
		}
		if (!insightMeta.isMetaBlackListed())
		{
			InsightMeasure[] measureCols = insightMeta.getMeasures();
			InsightDimension[] dimensionCols = insightMeta.getDimensions();
			for (int i = 0; i < measureCols.length; i++)
			{
				InsightMeasure measureCol = measureCols[i];
				// Passing validate guarantees at least one date and one non-date dimension, so the
				// default picks below always have a column to take.
				boolean validMeasure = validate(measureCol, dimensionCols);
				if (validMeasure)
				{
					InsightDimension dateCol = null;
					InsightDimension nonDateCol = null;
					// The date/non-date split depends only on the dimensions, so each valid
					// measure gets the same default columns.
					Pair<InsightDimension[], InsightDimension[]> dimIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols);
					InsightDimension[] dateCols = dimIndeces.getFirst();
					InsightDimension[] nonDateCols = dimIndeces.getSecond();
					// A target index points into the full dimensionCols array, not into the
					// date-only or non-date-only arrays.
					if (targetDateColIndex != null)
					{
						dateCol = dimensionCols[targetDateColIndex];
					}
					else
					{
						// With no target index, the first date dimension from the split is used.
						dateCol = dateCols[0];
					}
					if (targetNonDateColIndex != null)
					{
						nonDateCol = dimensionCols[targetNonDateColIndex];
					}
					else
					{
						// getBestColumn chooses among the non-date dimensions using the database
						// details; the cast assumes it returns an InsightDimension.
						nonDateCol = (InsightDimension) InsightColumnUtil.getBestColumn(nonDateCols, dbProp.getdBDetails());
					}
					try
					{
						handleCategoryLastDateTrendInsights(measureCol, dateCol, nonDateCol, insights, dbProp, insightMeta);
					}
					catch (Exception e)
					{
						throw new RuntimeException(e);
					}
				}
			}
		}
	}

	/**
	 * Accepts a measure only when it aggregates with SUM, has no window, is not a PERCENT
	 * datatype, and the dimensions include both a date and a non-date column. For example, an AVG
	 * measure or a percentage measure is rejected even if the dimensions fit.
	 */
	public boolean validate(InsightMeasure measureCol, InsightDimension[] dimensionCols)
	{
		Pair<InsightDimension[], InsightDimension[]> dimIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols);

		InsightDimension[] dateColIndeces = dimIndeces.getFirst();
		InsightDimension[] nonDateColIndeces = dimIndeces.getSecond();

		QueryFunction meaFun = InsightFinderUtil.getSQLFunction(measureCol.getFunction());
		// The aggregate function used when grouping by category can differ from the measure's own
		// function, so the SUM test uses the grouped function.
		QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(measureCol, meaFun);

		boolean testMesure = (grpMeaFun != null && grpMeaFun == QueryFunction.SUM);
		boolean window = InsightFinderUtil.isWindowPresent(measureCol);
		boolean notPercent = measureCol.getScalarDatatype() != Datatype.PERCENT;
		return (notPercent && !window && dateColIndeces.length > 0 && nonDateColIndeces.length > 0 && testMesure);
	}

	/**
	 * Returns after adding at most one insight; if no trend can be computed, it returns without
	 * adding anything. The date grouping chosen here decides both the date buckets being compared
	 * and how the narration describes them.
	 */
	private void handleCategoryLastDateTrendInsights(InsightMeasure measureCol, InsightDimension dateColumn, InsightDimension nonDateColumn, List<Insight> insights, DBProp dbProp, InsightMeta insightMeta) throws Exception
	{
		try
		{
			InsightSQLiteUtilAPI insightSQLiteUtilAPI = new InsightSQLiteUtilAPI();
			QueryFunction meaFun = InsightFinderUtil.getSQLFunction(measureCol.getFunction());
			// A measure whose function has no SQL equivalent yields no insight.
			if (meaFun != null)
			{
				// The date grouping chosen for this column and metadata is passed to the narrator
				// so the text can describe the period granularity.
				Function refinedDateFun = insightSQLiteUtilAPI.getBestGrpByDateFun(dateColumn, dbProp, insightMeta);
				QueryFunction refinedDateSQLFun = InsightFinderUtil.getSQLFunction(refinedDateFun);
				// The property defaults to false, so the query-based path below runs unless the
				// computation engine is turned on.
				if(NLPUtil.getUserPropertyBooleanValue("ZIA_INSIGHTS_CE_ENGINE_ENABLE", false))
				{
					ComputationEngine computaionEngine = dbProp.getInsightConfiguration().getComputationEngine();
					ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measureCol);
					ComputationDimension dateDimension = ComputationEngineConversion.convertInsightDimToComputationDim(dateColumn);
					ComputationDimension nonDateDimension = ComputationEngineConversion.convertInsightDimToComputationDim(nonDateColumn);
					// The RECENT scope asks the engine for the trend over the latest dates, which
					// matches what the query path computes from the last two dates.
					TrendConfiguration trendConfiguration = new TrendConfiguration(TrendConfiguration.TrendScope.RECENT);
					ComputationCriteria[] computationCriterias = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightMeta.getCriteria());
					CategoryDateTrendParams categoryDateTrendParams = new CategoryDateTrendParams(computationMeasure, nonDateDimension, dateDimension, computationCriterias, dbProp.getInsightConfiguration().getcNEngineConfiguration(), trendConfiguration);
					CategoryDateTrend twoDatesTrend = computaionEngine.getDateTrend(categoryDateTrendParams);
					// A null trend means the engine found nothing to report, and the method falls
					// through to the final return with no insight.
					if(twoDatesTrend != null)
					{
						InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(measureCol, insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), dbProp);
						// The engine path has no per-category analysis data or start date to pass,
						// so those arguments are null; the end date is the second element of the
						// engine's date range.
						Insight insight = InsightNarrator.getLastTwoDatesGrpCategoryInsightsNarration(nonDateColumn, measureCol, null, twoDatesTrend.getBestCat(), twoDatesTrend.getBestCatPct(), twoDatesTrend.getWorstCat(), twoDatesTrend.getWorstCatPct(), twoDatesTrend.getUpTrendList(), twoDatesTrend.getDownTrendList(), twoDatesTrend.getNoChangeTrendList(), refinedDateSQLFun, null, twoDatesTrend.getDateRange().getSecond(), insightGroup, dbProp.getInsightConfiguration());
						insights.add(insight);
						return;
					}
				}
				else
				{
					// The date-grouping functions turn each raw date into its bucket, such as a
					// month, which is then used as the second query column.
					QueryFunction[] distinctFun = InsightFinderUtil.getDateGrpFunctions(dateColumn, null, dbProp, insightMeta);
					List<QueryColumn> distinctDateQueryCols = new ArrayList<QueryColumn>();
					// Each row pairs the raw date (ACTUAL) with its converted bucket value, so the
					// raw value can be used for filtering and the converted one for narration.
					QueryColumn distinctDateQueryCol = new QueryColumn(dateColumn, QueryFunction.ACTUAL);
					distinctDateQueryCols.add(distinctDateQueryCol);
					QueryColumn convertedDateQueryCol = new QueryColumn(dateColumn, distinctFun);
					distinctDateQueryCols.add(convertedDateQueryCol);
					InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(measureCol.isFormulaColumn());
					// Rows are sorted ascending on the raw date column, so the last two rows hold
					// the two most recent dates.
					QueryData distinctDates = insightDBAPIImpl.getQueryData(distinctDateQueryCols.toArray(new QueryColumn[distinctDateQueryCols.size()]), new QueryColumn[] { distinctDateQueryCol }, 1, Sort.ASCENDING, null, null, null, dbProp, insightMeta, Boolean.FALSE);
					QueryRowData[] distintDatesArr = distinctDates.getSQLRowData();
					int distintDatesCount = distintDatesArr.length;
					// At least four distinct dates are needed even though only the last two are
					// compared. For example, with five rows the comparison uses rows 3 and 4,
					// while with three rows no insight is produced.
					if (distintDatesCount >= 4)
					{
						QueryRowData lastBeforeDateRowData = distintDatesArr[distintDatesCount - 2];
						QueryRowData lastDateRowData = distintDatesArr[distintDatesCount - 1];
	
						// The raw value comes from the ACTUAL column's alias and the bucketed
						// value from the converted column's alias in the same row.
						String lastBeforeDate = lastBeforeDateRowData.getData(distinctDateQueryCol.getDBAliasColName()).getValue();
						String convertedStartDate = lastBeforeDateRowData.getData(convertedDateQueryCol.getDBAliasColName()).getValue();
	
						String lastDate = lastDateRowData.getData(distinctDateQueryCol.getDBAliasColName()).getValue();
						String convertedEndDate = lastDateRowData.getData(convertedDateQueryCol.getDBAliasColName()).getValue();
	
						QueryFunction[] dateFilterFuns = InsightFinderUtil.getDateGrpFunctions(dateColumn, null, dbProp, insightMeta);
						QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(measureCol, meaFun);
	
						// TwoDatesTrend receives both raw dates plus the converted start date, and
						// it must run findInsights before its best, worst and trend-list getters
						// are read.
						TwoDatesTrend twoDatesTrend = new TwoDatesTrend(measureCol, dateColumn, nonDateColumn, lastBeforeDate, convertedStartDate, lastDate, dateFilterFuns, grpMeaFun, dbProp, insightMeta);
						twoDatesTrend.findInsights();
						InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(measureCol, insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), dbProp);
						// Unlike the engine path, this path supplies the per-category comparison
						// data and both converted dates to the narration.
						Insight insight = InsightNarrator.getLastTwoDatesGrpCategoryInsightsNarration(nonDateColumn, measureCol, twoDatesTrend.getCatVSAnalysisData(), twoDatesTrend.getBestCat(), twoDatesTrend.getBestCatPct(), twoDatesTrend.getWorstCat(), twoDatesTrend.getWorstCatPct(), twoDatesTrend.getUpTrendList(), twoDatesTrend.getDownTrendList(), twoDatesTrend.getNoChangeTrendList(), refinedDateSQLFun, convertedStartDate, convertedEndDate, insightGroup, dbProp.getInsightConfiguration());
						insights.add(insight);
						return;
					}
				}
			}
			// Reached when the measure function is unmapped, the engine returns null, or there are
			// fewer than four distinct dates.
			return;
		}
		catch (NLPException ne)
		{
			// NLPExceptions pass through unchanged; any other exception is wrapped as
			// INSIGHT_FAILED with a message.
			throw ne;
		}
		catch (Exception e)
		{
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e, "Exception occured while handling last date insights ");
		}
	}

	@Override
	public Boolean isThreadSafe()
	{
		// Reports TRUE; the finder keeps its per-call results in a local list rather than in
		// fields.
		return Boolean.TRUE;
	}

	@Override
	public String getInsightCategoryLabel()
	{
		// The category label is shared with CriteriaCorrelationInsight; the subcategory label
		// below tells the two finders apart in grouping and narration.
		return "CRITERIA_INSIGHT_CATEGORY";
	}

	@Override
	public String getInsightSubCategoryLabel()
	{
		return "TREND";
	}

	@Override
	public String getDescriptiveNameForLog()
	{
		return "CRITERIA_LAST_DATE_TREND";
	}

}
