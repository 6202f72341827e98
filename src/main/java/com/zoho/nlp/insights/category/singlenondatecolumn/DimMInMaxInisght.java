/*
 * Builds min/max comparison insights: for every measure that passes validate and every non-date
 * dimension, it finds the category with the lowest and highest aggregated measure and narrates the
 * two together with their percentage change. A user property picks the path. By default, database
 * queries fetch the n-th smallest and largest grouped rows and skip rows with no category value,
 * keeping their measure values as unaccounted notes. Otherwise the configured computation engine
 * returns the peak and valley. Results collect in a list local to each getInsights call.
 */
package com.zoho.nlp.insights.category.singlenondatecolumn;

import com.zoho.nlp.computationengine.CategoryPeakValley;
import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.CategoryPeakValleyParams;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.genericnumber.GenericArithmeticUtil;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.QueryData;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.InsightDBAPIFactory;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.QueryRowData;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtil;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.DimMinMaxInsightConfig;
import com.zoho.nlp.insights.finder.InsightConfiguration;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.InsNRCol;
import com.zoho.nlp.insights.narration.InsNRNum;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.narration.InsightNarrationHolder;
import com.zoho.nlp.insights.narration.InsightNarrationType;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class DimMInMaxInisght extends InsightFinder {

	private static final Logger		LOGGER	= Logger.getLogger(DimMInMaxInisght.class.getName());

	public DimMInMaxInisght(InsightMeta insightPCMeta, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
		super(insightPCMeta, insightDBAPIImpl, dbProp);
	}

	/**
	 * When the configuration is a DimMinMaxInsightConfig that carries its own meta, that meta is
	 * used instead of insightPCMeta.
	 */
	public DimMInMaxInisght(InsightMeta insightPCMeta, InsightConfiguration insightConfiguration, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
		super(insightPCMeta, insightConfiguration, insightDBAPIImpl, dbProp);
	}

  	@Override
	public Insight[] getInsights() throws NLPException {
		List<Insight> insights = new ArrayList<>();
		InsightMeta insightMeta = this.insightPCMeta;
		// Insights are added in measure order, then dimension order, at most one per measure and
		// dimension pair.
		getInsights(insightMeta, insightConfiguration, insights);
		return insights.toArray(new Insight[insights.size()]);
	}

	private void getInsights(InsightMeta insightMeta, InsightConfiguration insightConfiguration, List<Insight> insights) throws NLPException {

		/**
		 * Get InsightMeta from configuration object, if object available.
		 */
		if (insightConfiguration != null && insightConfiguration instanceof DimMinMaxInsightConfig) {
			DimMinMaxInsightConfig dimMinMaxInsightConfig = (DimMinMaxInsightConfig) insightConfiguration;
			if (dimMinMaxInsightConfig.getInsightMeta() != null) {
				insightMeta = dimMinMaxInsightConfig.getInsightMeta();
			}
		}

		// A blacklisted meta yields an empty array.
		if (!insightMeta.isMetaBlackListed() ) {
			InsightMeasure[] measures = insightMeta.getMeasures();
			InsightDimension[] dimensions = insightMeta.getDimensions();

			for (InsightMeasure measure : measures) {

				// validate reads only the first element of the array built from this measure.
				if (validate(InsightFinderUtil.getInsightMetaArr(measure), dimensions)) {
					// The formula flag selects the DB API for the rank queries, while noOfCriteria
					// always asks the factory with false.
					InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(measure.isFormulaColumn());

					InsightDimension[] bestNonDateDimensions = InsightFinderUtil.getNonDateDimensions(dimensions);

					for (InsightDimension nonDateDim : bestNonDateDimensions) {
						try {
							List<InsightNarrationHolder> insightInfos = new ArrayList<>();

							InsightsOverallConfiguration insightOverallConfiguration = dbProp.getInsightConfiguration();

							// The property defaults to false, so the DB query path runs unless it
							// is set to true.
							if (!NLPUtil.getUserPropertyBooleanValue("ZIA_INSIGHTS_CE_ENGINE_ENABLE", false)) {

								// The count of distinct dimension groups caps how many ranks each
								// loop may try.
								int noOfCriteria = noOfCriteria(nonDateDim, insightMeta);
								QueryColumn dimensionQueryColumn = new QueryColumn(nonDateDim, QueryFunction.ACTUAL);
								// SUM is passed as the function argument when the measure's
								// grouped aggregation is resolved.
								QueryColumn measureQueryColumn = new QueryColumn(measure, InsightFinderUtil.getAggMeasureFunction(measure, QueryFunction.SUM));
								
								// k is the 1-based rank requested from the DB; safeCounter counts
								// down the remaining attempts.
								int k = 1;
								int safeCounter = noOfCriteria;
								
								String catVal = null;
								QueryData minQueryData = null;

								// Walk the n-th smallest values until one with a category is found; null-category values are kept as unaccounted info
								while (catVal == null) {
									
									// This looks at the row from the previous pass, so nothing is
									// recorded on the first pass. Example: if rank 1 has no
									// category and a measure of 40, the second pass records 40,
									// then queries rank 2. If rank 2's category is East, the loop
									// ends.
									if (catVal == null && minQueryData != null) {
										String measValue = getData(minQueryData, measureQueryColumn);
										if (measValue != null) {
											InsightNarrationHolder info = getUnaccountedInfo(measureQueryColumn.getInsightCol(), dimensionQueryColumn.getInsightCol(), measValue);
											insightInfos.add(info);
										}
									}
									
									minQueryData = insightDBAPIImpl.getMinValueNth(measureQueryColumn, dimensionQueryColumn, true, k, dbProp, insightMeta, Boolean.FALSE);
									// getData also returns null when the result is empty or has
									// more than one row, so such a result is treated like a
									// missing category and the next rank is tried.
									catVal = getData(minQueryData, dimensionQueryColumn);
									
									k++;
									
									// With a count of 0 the first pass still runs before this
									// breaks. If the cap is hit while the category is still null,
									// that last row is not recorded and minCat ends up null, so no
									// insight is made.
									if (--safeCounter <= 0) {
										break;
									}
								}
								
								// The max search repeats the same rules from rank 1. Its
								// unaccounted notes go into the same list as the min side's.
								k = 1;
								safeCounter = noOfCriteria;
								
								catVal = null;
								QueryData maxQueryData = null;

								while (catVal == null) {
									
									if (catVal == null && maxQueryData != null) {
										String measValue = getData(maxQueryData, measureQueryColumn);
										if (measValue != null) {
											InsightNarrationHolder info = getUnaccountedInfo(measureQueryColumn.getInsightCol(), dimensionQueryColumn.getInsightCol(), measValue);
											insightInfos.add(info);
										}
									}
									
									maxQueryData = insightDBAPIImpl.getMaxValueNth(measureQueryColumn, dimensionQueryColumn, true, k, dbProp, insightMeta, Boolean.FALSE);
									catVal = getData(maxQueryData, dimensionQueryColumn);
									
									k++;
									
									if (--safeCounter <= 0) {
										break;
									}
								}

								String minCat = null;
								Numeric minCatVal = null;

								String maxCat = null;
								Numeric maxCatVal = null;

								if (minQueryData != null && maxQueryData != null) {

									minCat = getData(minQueryData, dimensionQueryColumn);
									// The measure text is turned into a Numeric according to the
									// query column.
									minCatVal = InsightSQLiteUtil.getNumericVal(measureQueryColumn, getData(minQueryData, measureQueryColumn));

									maxCat = getData(maxQueryData, dimensionQueryColumn);
									maxCatVal = InsightSQLiteUtil.getNumericVal(measureQueryColumn, getData(maxQueryData, measureQueryColumn));

								}

								// An insight needs both ends present and different values. For
								// example, if min and max are both 10, the group has no spread and
								// is skipped.
								if (minCat != null && minCatVal != null && maxCat != null && maxCatVal != null && !isMinMaxSame(minCatVal, maxCatVal)) {
									Numeric diffValPct = new GenericDouble(GenericArithmeticUtil.changeInPercent(minCatVal, maxCatVal));
									InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(measure, insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel(),
											getInsightSubCategoryLabel(), dbProp);

									Insight insight = InsightNarrator.getOnlyOneNonDateColAggInsightNarration1(minCat, minCatVal, maxCat, maxCatVal, diffValPct, measure, nonDateDim, insightGroup, insightInfos,
											dbProp.getInsightConfiguration());

									insights.add(insight);
								}
								
							} else {

								// The measure, the dimension and any criteria are converted to
								// computation-engine types before the peak/valley request.
								ComputationEngine computationEngine = insightOverallConfiguration.getComputationEngine();
								ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measure);
								ComputationDimension computationDimension = ComputationEngineConversion.convertInsightDimToComputationDim(nonDateDim);

								ComputationCriteria[] computationCriterias = null;
								
								InsightCriteria[] insightCriterias = insightMeta.getCriteria();
								
								// With null or empty criteria, computationCriterias stays null.
								if(insightCriterias != null && insightCriterias.length > 0) {
									List<ComputationCriteria> criteriaList = new ArrayList<>();
									for(InsightCriteria criteria: insightCriterias) {
										criteriaList.add(ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(criteria));
									}
									computationCriterias = criteriaList.toArray(new ComputationCriteria[criteriaList.size()]);
								}
								
								CategoryPeakValleyParams categoryPeakValleyParams = new CategoryPeakValleyParams(computationMeasure, computationDimension, null, computationCriterias, insightOverallConfiguration.getcNEngineConfiguration());

								CategoryPeakValley peakValley = computationEngine.getPeakValley(categoryPeakValleyParams);

								String minCat = peakValley.getMinCategory();
								String maxCat = peakValley.getMaxCategory();

								// Here the values are converted using the measure's column type
								// rather than a query column.
								Numeric maxCatVal = InsightSQLiteUtil.getNumericVal(measure.getColumnType(), peakValley.getMaxValue());
								Numeric minCatVal = InsightSQLiteUtil.getNumericVal(measure.getColumnType(), peakValley.getMinValue());

								// Engine-reported values are added without a null check;
								// getUnaccountedInfo parses each one as a double.
								if (peakValley.getUnAccountedMeasureValues() != null) {
									for (String value : peakValley.getUnAccountedMeasureValues()) {
										InsightNarrationHolder info = getUnaccountedInfo(measure, nonDateDim, value);
										insightInfos.add(info);
									}
								}

								if (minCat != null && minCatVal != null && maxCat != null && maxCatVal != null && !isMinMaxSame(minCatVal, maxCatVal)) {
									Numeric diffValPct = new GenericDouble(GenericArithmeticUtil.changeInPercent(minCatVal, maxCatVal));
									InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(measure, insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel(),
											getInsightSubCategoryLabel(), dbProp);

									Insight insight = InsightNarrator.getOnlyOneNonDateColAggInsightNarration1(minCat, minCatVal, maxCat, maxCatVal, diffValPct, measure, nonDateDim, insightGroup, insightInfos,
											dbProp.getInsightConfiguration());
									insights.add(insight);
								}
							}
							
						} catch (Exception e) {
							// Any failure for one dimension, including an NLPException, aborts the
							// whole search, and insights already collected are not returned.
							throw new NLPException(InsightExceptions.INSIGHT_FAILED,e);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns true only when there is at least one non-date dimension, the measure has no window
	 * function or a NORMAL one, and its grouped function is SUM, COUNT, DISTINCT_COUNT, FORMULA or
	 * AVG.
	 */
	public boolean validate(InsightMeasure[] measures, InsightDimension[] dimensions) {
		
		InsightMeasure measure = measures[0];
		
		// A missing window function counts the same as NORMAL.
		WindowFunction wf = (measure.getWindowFunction() != null) ? measure.getWindowFunction().getWindowFunctionType() : null;
		boolean noWindow = (wf == null || wf.equals(WindowFunction.NORMAL));

		Pair<InsightDimension[], InsightDimension[]> dimIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensions);
		InsightDimension[] nonDateColIndeces = dimIndeces.getSecond();

		if (nonDateColIndeces.length > 0) {
			// The measure's own function is mapped to a query function first, and the grouped
			// function is then derived from that.
			QueryFunction meaFun = InsightFinderUtil.getSQLFunction(measure.getFunction());
			QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(measure, meaFun);
			
			return noWindow && grpMeaFun != null
					&& (grpMeaFun == QueryFunction.SUM || grpMeaFun == QueryFunction.COUNT || grpMeaFun == QueryFunction.DISTINCT_COUNT || grpMeaFun == QueryFunction.FORMULA || grpMeaFun == QueryFunction.AVG);
		}
		return false;
	}
	
	@Override
	public Boolean isThreadSafe() {
		// The insight search writes no fields of this class; each call keeps its results in its
		// own list.
		return Boolean.TRUE;
	}
	
	/**
	 * Selects and groups by the dimension alone, so the row count is the number of distinct
	 * dimension values. No data gives 0.
	 */
	private int noOfCriteria(InsightDimension nonDateDim, InsightMeta insightMeta) throws Exception {
		
		QueryColumn dimQueryColumn	= new QueryColumn(nonDateDim, QueryFunction.ACTUAL);

		List<QueryColumn> selectColumns	=	new ArrayList<>();
		selectColumns.add(dimQueryColumn);

		List<QueryColumn> groupByColumns = new	ArrayList<>();
		groupByColumns.add(dimQueryColumn);
		
		InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(false);
		QueryData countQueryData = insightDBAPIImpl.getQueryData(selectColumns.toArray(new QueryColumn[selectColumns.size()]),
				groupByColumns.toArray(new QueryColumn[groupByColumns.size()]), null, null, null, null, null, dbProp, insightMeta, Boolean.FALSE);
		
		if (countQueryData != null) {
			QueryRowData[] rowData = countQueryData.getSQLRowData();
			if ( rowData != null ) {
				return rowData.length;
			}
		}
		
		return 0;
	}
	
	/**
	 * Reads the column's alias from the single row. Null data, null rows or a row count other than
	 * one all give null.
	 */
	private String getData(QueryData data, QueryColumn queryColumn) {
		String date = null;
		if (data != null) {
			QueryRowData[] dateRowData = data.getSQLRowData();
			if ( dateRowData != null && dateRowData.length == 1) {
				date = dateRowData[0].getData(queryColumn.getDBAliasColName()).getValue();
			}
		}
		return date;
	}

	
	private boolean isMinMaxSame(Numeric minValue, Numeric maxValue) {
		// Both values are compared as boxed Doubles, so the usual Double.equals rules apply, such
		// as 0.0 differing from -0.0.
		Double min = minValue.toDouble();
		Double max = maxValue.toDouble();
		return min.equals(max);
	}
	
	/**
	 * Builds a note under the single-dimension category and info sub-category keys. It lists the
	 * measure column, then the dimension column, and holds the value as one number formatted with
	 * the measure's format.
	 */
	private InsightNarrationHolder getUnaccountedInfo(InsightColumn measureCol, InsightColumn dimColumn, String measValue) {
		
		InsightNarrationHolder info = new InsightNarrationHolder("INSIGHT_ONLY_ONE_NONDATE_CAT", "INSIGHT_SUB_CATEGORY_INFO");
		
		InsNRCol insNRCol  = new InsNRCol(measureCol);
		InsNRCol insNRCol2 = new InsNRCol(dimColumn);
		
		// Non-numeric text throws NumberFormatException, and null throws NullPointerException;
		// both are wrapped by the caller's catch.
		Double measDouble = Double.parseDouble(measValue);
		
		InsNRNum insNRNum = new InsNRNum(measureCol.getFormat(), new GenericDouble(measDouble.doubleValue()), InsightNarrationType.NUMBER);
		
		info.setInsightCols(new InsNRCol[]{ insNRCol, insNRCol2 });
		info.setInsightNumVals(new InsNRNum[]{insNRNum});
		
		return info;
		
	}
	
	@Override
	public String getInsightCategoryLabel() {
		// Passed as the category label when each insight group is built.
		return "SINGLE_DIMENSION_INSIGHT_CATEGORY";
	}

	@Override
	public String getInsightSubCategoryLabel() {
		// Passed as the sub-category label alongside the category label.
		return "MINMAX";
	}

	@Override
	public String getDescriptiveNameForLog() {
		return "DIMENSION_MIN_MAX";
	}

}
