/*
 * Builds distribution and average insights for each raw measure of the query metadata. getInsights
 * takes the metadata, or the one held by a MinMaxInsightConfig, and loops over every measure.
 * Measures accepted by validate go to handleAGGForSingleRawMeaInsight, which fetches one measure's
 * minimum, maximum and average. Those values come from the computation engine when the
 * ZIA_INSIGHTS_CE_ENGINE_ENABLE user property is set, and otherwise from a single-row database
 * query. The method then narrates up to two insights per measure, and all insights land in one set
 * shared across the loop.
 */
package com.zoho.nlp.insights.category.aggregate;

import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.PeakValley;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.PeakValleyParams;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.dataholder.CellInfo;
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
import com.zoho.nlp.insights.finder.InsightConfiguration;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.finder.MinMaxInsightConfig;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MinMaxInsight extends InsightFinder {

	
	/**
	 * Constructor with insightPCMeta, insightDBAPIImpl and dbProp arguments
	 * @param insightPCMeta
	 * @param insightDBAPIImpl
	 * @param dbProp 
	 */
	public MinMaxInsight(InsightMeta insightPCMeta, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
		super(insightPCMeta, insightDBAPIImpl, dbProp);
	}

	/**
	 * Constructor with insightPCMeta, insightConfiguration, insightDBAPIImpl and dbProp arguments
	 * @param insightPCMeta
	 * @param insightConfiguration
	 * @param insightDBAPIImpl
	 * @param dbProp
	 */
	public MinMaxInsight(InsightMeta insightPCMeta, InsightConfiguration insightConfiguration, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
		super(insightPCMeta, insightConfiguration, insightDBAPIImpl, dbProp);
	}
	
	/**
	 * This method validates whether the first given measure is a raw, non-percent measure without a window function
	 * @param measureCols
	 * @param dimensionCols
	 * @return
	 */
	public boolean validate(InsightMeasure[] measureCols, InsightDimension[] dimensionCols)
	{
		// Only the first element is checked; an empty array throws ArrayIndexOutOfBoundsException.
		InsightMeasure measureCol = measureCols[0];
		Function function = measureCol.getFunction();
		WindowFunction windowFunction = measureCol.getWindowFunction() != null ? measureCol.getWindowFunction().getWindowFunctionType() : null;
		// A null window function and a NORMAL one both count as no window.
		boolean noWindow = (windowFunction == null || windowFunction.equals(WindowFunction.NORMAL));
		QueryFunction sqlMeaFun = InsightFinderUtil.getSQLFunction(function);
		
		boolean notPercent = measureCol.getScalarDatatype() != Datatype.PERCENT;
				
		// Accepts only non-PERCENT measures with no window whose function maps to the ACTUAL query
		// function. For example, a measure whose function maps to SUM is rejected.
		return notPercent && noWindow && sqlMeaFun == QueryFunction.ACTUAL;
	}
	
	/**
	 * This method gets insights
	 * @return @throws NLPException
	 * 
	 */
	@Override
	public Insight[] getInsights() throws NLPException 
	{		
		// The HashSet keeps no order; several measures can each contribute up to two insights.
		Set<Insight> insights = new HashSet<Insight>();
		InsightMeta insightMeta = insightPCMeta;
		getInsights(insightMeta,insightConfiguration,insights);
		return insights.toArray(new Insight[insights.size()]);
	}
	
	
	
	/**
	 * getInsights() method calls this method and adds insights to list based on various insight configuration and method validations.
	 * @param insightMeta
	 * @param insightConfiguration
	 * @param insights
	 * @throws NLPException 
	 */
	private void getInsights(InsightMeta insightMeta, InsightConfiguration insightConfiguration, Set<Insight> insights) throws NLPException
	{
		
		// Only the metadata is taken from a MinMaxInsightConfig, and other configuration types are
		// ignored.
		if(insightConfiguration != null && insightConfiguration instanceof MinMaxInsightConfig)
		{
			MinMaxInsightConfig minMaxInsightConfig = (MinMaxInsightConfig) insightConfiguration; 
			if(minMaxInsightConfig.getInsightMeta() != null)
			{
				insightMeta = minMaxInsightConfig.getInsightMeta();
			}
		}
		
		// There is no try block at this level, so an exception from validate or getInsightMetaArr
		// reaches the caller as is. handleAGGForSingleRawMeaInsight wraps its own failures.
		if(!insightMeta.isMetaBlackListed())
		{
				
			InsightMeasure[] measureCols = insightMeta.getMeasures();
			InsightDimension[] dimensionCols = insightMeta.getDimensions();
	
		
			for(InsightMeasure measureCol :measureCols) //Calculate Max,min and other results for every measure value in the metadata 
			{
				// validate takes an array, so each measure is passed through getInsightMetaArr,
				// and validate reads only the first element.
				InsightMeasure[] measureColsArr = InsightFinderUtil.getInsightMetaArr(measureCol); 
				if(validate(measureColsArr,dimensionCols))
				{
					// A failure on any measure throws out of the loop, so getInsights returns
					// nothing, not even for measures already handled.
					handleAGGForSingleRawMeaInsight(measureCol, insights, dbProp, insightMeta);
				}
			}
		}
	}
	
	/**
	 * This method handles aggregate single measure minimum, maximum and average value
	 * @param measureCol
	 * @param insights
	 * @param dbProp 
	 * @param insightMeta
	 */
	private void handleAGGForSingleRawMeaInsight(InsightMeasure measureCol,Set<Insight> insights, DBProp dbProp, InsightMeta insightMeta) throws NLPException {
		try
		{
			InsightsOverallConfiguration insightConfiguration = dbProp.getInsightConfiguration();
			// The property defaults to false, which selects the database query branch below.
			if(NLPUtil.getUserPropertyBooleanValue("ZIA_INSIGHTS_CE_ENGINE_ENABLE", false))
			{
				ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measureCol);
				ComputationEngine computationEngine = insightConfiguration.getComputationEngine();
				ComputationCriteria[] computationCriterias = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightMeta.getCriteria());
				PeakValleyParams peakValleyParams = new PeakValleyParams(computationMeasure, null, computationCriterias, insightConfiguration.getcNEngineConfiguration());
				// One engine call yields the minimum, maximum and average together.
				PeakValley peakValley = computationEngine.getPeakValley(peakValleyParams);
				// Each engine value becomes a Numeric using the measure's column type; a null
				// value skips the matching insight below.
				Numeric minValue = InsightSQLiteUtil.getNumericVal(measureCol.getColumnType(), peakValley.getMinValue());
				Numeric maxValue = InsightSQLiteUtil.getNumericVal(measureCol.getColumnType(), peakValley.getMaxValue());
				Numeric avgValue = InsightSQLiteUtil.getNumericVal(measureCol.getColumnType(), peakValley.getAvgValue());
				// The distribution insight needs both min and max, while the average insight is
				// independent, so a measure may produce two, one or no insights.
				if(minValue != null && maxValue != null)
				{					
					InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(measureCol, insightMeta.getCriteria(), insightMeta, this.getInsightCategoryLabel(), this.getInsightSubCategoryLabel(), dbProp);
					Insight insight = InsightNarrator.getSingleMeaDistributionNarration(measureCol, minValue, maxValue, insightGroup, dbProp.getInsightConfiguration());
					insights.add(insight);
				}
				if(avgValue != null)
				{
					// A separate insight group is built for the average insight rather than
					// reusing the one above.
					InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(measureCol, insightMeta.getCriteria(), insightMeta, this.getInsightCategoryLabel(), this.getInsightSubCategoryLabel(), dbProp);
					Insight insight =  InsightNarrator.getAggInsightForSingleMeaNarration(measureCol,avgValue,Function.AVERAGE, insightGroup, dbProp.getInsightConfiguration());
					insights.add(insight);
				}				
			}
			else
			{
				List<QueryColumn> selectColList = new ArrayList<>();
				// MIN, MAX and AVG each go through getAggMeasureFunction for this measure, and all
				// three are selected in one query.
				QueryColumn minMeaCol = new QueryColumn(measureCol,InsightFinderUtil.getAggMeasureFunction(measureCol,QueryFunction.MIN));
				QueryColumn maxMeaCol = new QueryColumn(measureCol,InsightFinderUtil.getAggMeasureFunction(measureCol,QueryFunction.MAX));
				QueryColumn avgMeaCol = new QueryColumn(measureCol,InsightFinderUtil.getAggMeasureFunction(measureCol,QueryFunction.AVG));
				selectColList.add(minMeaCol);
				selectColList.add(maxMeaCol);
				selectColList.add(avgMeaCol);
				// The API implementation is chosen by whether the measure is a formula column.
				InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(measureCol.isFormulaColumn());
				// Only the select columns, dbProp and metadata are passed; the other query
				// arguments are null.
				QueryData qryData = insightDBAPIImpl.getQueryData(selectColList.toArray(new QueryColumn[selectColList.size()]), null, null, null, null, null, null, dbProp, insightMeta, Boolean.FALSE);
				if(qryData != null)
				{
					QueryRowData[] qryRowDataArr = qryData.getSQLRowData();
					// Exactly one row is expected, and zero or several rows leave the set
					// unchanged. Example: one row with min 3, max 40 and avg 12.5 yields a
					// distribution insight for 3 to 40 and an average insight for 12.5.
					if(qryRowDataArr != null && qryRowDataArr.length == 1)
					{
						QueryRowData qryRowData = qryRowDataArr[0];
						// Cells are looked up by each column's DB alias, tying the result back to
						// the QueryColumn objects built above.
						CellInfo minCellInfo = qryRowData.getData(minMeaCol.getDBAliasColName());
						CellInfo maxCellInfo = qryRowData.getData(maxMeaCol.getDBAliasColName());
						CellInfo avgCellInfo = qryRowData.getData(avgMeaCol.getDBAliasColName());
						if(minCellInfo != null)
						{
							// On this branch each value is converted with its own QueryColumn
							// instead of the bare column type used on the engine branch.
							Numeric minVal = InsightSQLiteUtil.getNumericVal(minMeaCol, minCellInfo.getValue());
							Numeric maxVal = InsightSQLiteUtil.getNumericVal(maxMeaCol, maxCellInfo.getValue());

							if(minVal != null && maxVal != null)
							{
								InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(measureCol, insightMeta.getCriteria(), insightMeta, this.getInsightCategoryLabel(), this.getInsightSubCategoryLabel(), dbProp);
								Insight insight = InsightNarrator.getSingleMeaDistributionNarration(measureCol, minVal, maxVal, insightGroup, dbProp.getInsightConfiguration());
								insights.add(insight);
							}
						}
						if(avgCellInfo != null)
						{
							Numeric avgVal = InsightSQLiteUtil.getNumericVal(avgMeaCol, avgCellInfo.getValue());
							if(avgVal != null)
							{
								InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(measureCol, insightMeta.getCriteria(), insightMeta, this.getInsightCategoryLabel(), this.getInsightSubCategoryLabel(), dbProp);
								// Both branches narrate the average with Function.AVERAGE.
								Insight insight =  InsightNarrator.getAggInsightForSingleMeaNarration(measureCol,avgVal,Function.AVERAGE, insightGroup, dbProp.getInsightConfiguration());
								insights.add(insight);
							}
						}	
					}
				}
			}
		}
		catch(NLPException ne){
			throw ne;		
		}
		catch(Exception e)
		{
			throw new NLPException(InsightExceptions.INSIGHT_FAILED,e,"Exception occured while handling single raw measure insights");
		}
	}
	
	@Override
	public Boolean isThreadSafe() {
		// The methods here read fields but keep per-call state in locals and in the set passed
		// down.
		return Boolean.TRUE;
	} 
	
	@Override
	public String getInsightCategoryLabel() {
		// This label and the subcategory label are passed to getMeasureInsightGroup for each
		// insight built here.
		return "AGGREGATE_INSIGHT_CATEGORY";
	}
	
	@Override
	public String getInsightSubCategoryLabel() {
		return "MINMAX";
	}
	
	@Override
	public String getDescriptiveNameForLog() {
		return "AGGREGATE_MIN_MAX";
	}

}
