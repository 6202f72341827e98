/*
 * Computes the sum of each SUM or FORMULA measure split by the values of the configured category
 * dimension, and passes the engine's result to InsightNarrator together with the list that
 * getInsightData returns as an array. The private getInsightData applies a metadata override from
 * a CriteriaSumInsightConfig and filters measures through validate. For each accepted measure it
 * picks an optional non-seasonal date column, builds CategoryAggregateParams and calls the
 * engine's getSum.
 */
package com.zoho.nlp.insights.category.singledate.singlenondate;

import com.zoho.nlp.computationengine.CategoryAggregate;
import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.configuration.CategoryConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.CategoryAggregateParams;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightConstants;
import com.zoho.nlp.insights.InsightStatsUtil;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.datamodelapi.InsightsDataModelAPIFactory;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtilAPI;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.finder.CriteriaSumInsightConfig;
import com.zoho.nlp.insights.finder.DescriptiveIC;
import com.zoho.nlp.insights.finder.DescriptiveIF;
import com.zoho.nlp.insights.finder.InsightConf;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.trace.StringTrace;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CriteriaSumIF extends DescriptiveIF{

	 private static final Logger LOGGER = Logger.getLogger(CriteriaSumIF.class.getName());
	    
	public CriteriaSumIF(InsightMeta insightPCMeta, DBProp dbProp){
		super(insightPCMeta, dbProp);
	}
	public CriteriaSumIF(InsightMeta insightPCMeta, DescriptiveIC insightConfiguration, DBProp dbProp){
		super(insightPCMeta, insightConfiguration, dbProp);
	}
	
	/**
	 * Unlike the seasonality finder, no date dimension is required. A measure passes with a
	 * non-PERCENT type, no window, an aggregate of SUM or FORMULA and at least one non-date
	 * dimension. For example, an AVG measure fails here even though the seasonality finder would
	 * accept it.
	 */
	public boolean validate(InsightMeasure measureCol, InsightDimension[] dimensionCols) {
		Pair<InsightDimension[], InsightDimension[]> dimIndeces = InsightFinderUtil
				.getDateAndNonDateDimIndeces(dimensionCols);
		InsightDimension[] nonDateColIndeces = dimIndeces.getSecond();

		QueryFunction meaFun = InsightFinderUtil.getSQLFunction(measureCol.getFunction());
		QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(measureCol, meaFun);
		boolean testMesure = grpMeaFun!=null && ((grpMeaFun == QueryFunction.SUM) || (grpMeaFun == QueryFunction.FORMULA));
		boolean window = InsightFinderUtil.isWindowPresent(measureCol);
		boolean notPercent = measureCol.getColumnType()!=ColumnType.PERCENT;
		return notPercent && !window && testMesure &&  nonDateColIndeces.length > 0;
	}

	@Override
	public Boolean isThreadSafe() {
		return Boolean.TRUE;
	}

	@Override
	public String getInsightCategoryLabel() {
		return "CRITERIA_INSIGHT_CATEGORY";
	}

	@Override
	public String getInsightSubCategoryLabel() {
		return "GRAND_TOTAL";
	}

	@Override
	public String getDescriptiveNameForLog() {
		return "CRITERIA_SUM";
	}

	@Override
	public String getTimeStatsKey() {
		return "CRITERIA_SUM_INSIGHT";
	}


	 /**
	  * Returns as an array whatever the narration added to the list; the array is empty when no
	  * measure validates or the engine returns null for every measure.
	  */
	 public DescriptiveID[] getInsightData() throws NLPException {
			List<DescriptiveID> insights = new ArrayList<>();
			InsightMeta insightMeta = insightPCMeta;
			getInsightData(insightMeta,insightConfig,insights);
		return insights.toArray(new DescriptiveID[insights.size()]);
		
	}
	 
	    private void getInsightData(InsightMeta insightMeta,InsightConf insightConfiguration,List<DescriptiveID> insightData) throws NLPException {
	    	try {
	    		// Only the metadata is taken from a CriteriaSumInsightConfig, and it replaces the
	    		// given metadata before measures and dimensions are read.
	    		if(insightConfiguration!=null && insightConfiguration instanceof CriteriaSumInsightConfig) {
                    CriteriaSumInsightConfig criteriaSumInsightConfig = (CriteriaSumInsightConfig)insightConfiguration;
                    if(criteriaSumInsightConfig.getInsightMeta() != null) {
                        insightMeta = criteriaSumInsightConfig.getInsightMeta();
                    }
                }
	    		InsightMeasure[] measureCols = insightMeta
					.getMeasures();
			InsightDimension[] dimensionCols = insightMeta
					.getDimensions();
			// Measures are processed in the order the metadata returns them.
			for (InsightMeasure measureCol : measureCols) {
				LOGGER.log(Level.INFO, "validating...");
				if (validate(measureCol, dimensionCols)) {
					insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(getTimeStatsKey()),
							new StringTrace("Validated"));
					LOGGER.log(Level.INFO, "validated");
					// When the metadata has child tables in the data model, the method returns at
					// once, ending the loop for all remaining measures; insights already added by
					// earlier measures stay in the list. The check runs only after a measure
					// validates.
					if (insightMeta.hasChildTables(InsightsDataModelAPIFactory.getAnalyticsDataModelImpl(),
                            dbProp.getdBDetails())) {
                    return;
                }
					Pair<InsightDimension[], InsightDimension[]> dimIndeces = InsightFinderUtil
							.getDateAndNonDateDimIndeces(dimensionCols);
					InsightDimension[] dateCols = dimIndeces.getFirst();
					InsightDimension[] nonDateCols = dimIndeces.getSecond();
					new InsightSQLiteUtilAPI();
					InsightDimension dateColumn = null;
					// The date column is the first non-seasonal date dimension. It stays null when
					// there are no date dimensions or all are seasonal, and that null is then
					// passed to the conversion and to the narration.
					if (dateCols.length > 0) {
						InsightDimension[] nonSeasonalDates = InsightFinderUtil.getSeasonalAndNonSeasonalDateDims(dateCols)
								.getSecond();
						if (nonSeasonalDates.length > 0) {
							dateColumn = nonSeasonalDates[0];
						}
					}

					DescriptiveIOConf insightsOverallConfiguration = (DescriptiveIOConf) dbProp.getInsightConfiguration();
					// The category column always comes from the overall configuration; unlike the
					// seasonality finder, there is no target index here.
					InsightDimension nonDateColumn = insightsOverallConfiguration.getCategoryDimension();
					
					ComputationEngine computationEngine = dbProp.getInsightConfiguration().getComputationEngine();
	                ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measureCol);
	                ComputationDimension dateDimension = ComputationEngineConversion.convertInsightDimToComputationDim(dateColumn);
	                ComputationDimension nonDateDimension = ComputationEngineConversion.convertInsightDimToComputationDim(nonDateColumn);
	                ComputationCriteria[] computationCriterias = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightMeta.getCriteria());
	                CategoryConfiguration categoryConfiguration = new CategoryConfiguration(nonDateDimension, 
	                                                                                        insightsOverallConfiguration.getSortedCategoryValues(), InsightConstants.MAX_CATEGORY_INSIGHTS,InsightConstants.DEFAULT_VALUE_DATE_CATEGORY);
		            CategoryAggregateParams categoryAggregateParams = new CategoryAggregateParams(computationMeasure, dateDimension, nonDateDimension, 
		                                                                                                     computationCriterias, insightsOverallConfiguration.getcNEngineConfiguration(), categoryConfiguration);
	                // A null result produces no narration for this measure, and the loop moves on
	                // to the next one.
	                CategoryAggregate categoryAggregate = computationEngine.getSum(categoryAggregateParams);
	                
	                if( categoryAggregate != null){
				        LOGGER.log(Level.INFO,"Computation Output is not null");
                        // Narration receives insightData together with both chosen columns, and
                        // dateColumn may be null.
                        InsightNarrator.getCriteriaSumInsightNarration(measureCol, nonDateColumn, dateColumn, categoryAggregate, dbProp, insightMeta, insightData);
	                }
					
                }

			}
	    	}catch (NLPException ne) {
				// NLPExceptions are rethrown as they are; any other failure is wrapped as
				// INSIGHT_FAILED with a message naming criteria sum insights.
				throw ne;
			}catch (Exception e) {
				throw new NLPException(InsightExceptions.INSIGHT_FAILED,e,"Exception occurred while handling criteria sum insights");
			}
	    }
}
