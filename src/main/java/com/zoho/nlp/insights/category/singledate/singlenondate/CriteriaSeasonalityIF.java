/*
 * Computes the seasonality of each measure over one date dimension, separately for each value of
 * one category dimension. The public getInsightData starts from the inherited metadata and
 * configuration. The private overload applies any overrides from a
 * CriteriaSeasonalityInsightConfig, filters measures through validate, and picks the date and
 * category columns. It then hands each accepted measure to handleCriteriaSeasonalityInsight. That
 * method asks the computation engine for per-category seasonality and appends one
 * CriteriaTimeSeriesSeasonalityInsight for each category with a result to a shared list, which
 * getInsightData returns as an array.
 */
package com.zoho.nlp.insights.category.singledate.singlenondate;

import com.zoho.nlp.computationengine.CategorySeasonality;
import com.zoho.nlp.computationengine.CategorySeasonalityParams;
import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.Seasonality;
import com.zoho.nlp.computationengine.configuration.CategoryConfiguration;
import com.zoho.nlp.computationengine.configuration.SeasonalityConfiguration;
import com.zoho.nlp.computationengine.configuration.TimeSeriesAPIImplementation;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.criteria.CriteriaType;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightConstants;
import com.zoho.nlp.insights.InsightStatsUtil;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtilAPI;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.finder.CriteriaSeasonalityInsightConfig;
import com.zoho.nlp.insights.finder.DescriptiveIC;
import com.zoho.nlp.insights.finder.DescriptiveIF;
import com.zoho.nlp.insights.finder.InsightConf;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.insightdata.CriteriaTimeSeriesSeasonalityInsight;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.translation.datastructure.string.StringCriteria;
import com.zoho.nlp.translation.datastructure.string.StringIndvCriteria;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CriteriaSeasonalityIF  extends DescriptiveIF{

	 private static final Logger LOGGER = Logger.getLogger(CriteriaSeasonalityIF.class.getName());
	    
	public CriteriaSeasonalityIF(InsightMeta insightPCMeta, DBProp dbProp){
		super(insightPCMeta, dbProp);
	}
	public CriteriaSeasonalityIF(InsightMeta insightPCMeta, DescriptiveIC insightConfiguration, DBProp dbProp){
		super(insightPCMeta, insightConfiguration, dbProp);
	}
	
	/**
	 * Accepts a measure only when all of these hold: its column type is not PERCENT,
	 * InsightFinderUtil reports no window on it, the dimensions contain at least one date and at
	 * least one non-date dimension, and its aggregate function is one of the listed ones. For
	 * example, a SUM measure with one date and one category dimension passes, while the same
	 * measure with only date dimensions fails on the empty non-date array.
	 */
	public boolean validate(InsightMeasure measureCol, InsightDimension[] dimensionCols) {
		Pair<InsightDimension[], InsightDimension[]> dimIndeces = InsightFinderUtil
				.getDateAndNonDateDimIndeces(dimensionCols);
		InsightDimension[] dateColIndeces = dimIndeces.getFirst();
		InsightDimension[] nonDateColIndeces = dimIndeces.getSecond();

		QueryFunction meaFun = InsightFinderUtil.getSQLFunction(measureCol.getFunction());
		QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(measureCol, meaFun);
		// The aggregate function comes from mapping the measure's function to a QueryFunction and
		// then resolving it against the measure; a null result is rejected before any comparison.
		boolean testMesure = grpMeaFun!=null && ((grpMeaFun == QueryFunction.SUM) || (grpMeaFun == QueryFunction.COUNT)
				|| (grpMeaFun == QueryFunction.DISTINCT_COUNT) || (grpMeaFun == QueryFunction.FORMULA)
				|| (grpMeaFun == QueryFunction.AVG) || (grpMeaFun == QueryFunction.MIN) || (grpMeaFun == QueryFunction.MAX)
				|| (grpMeaFun == QueryFunction.MEDIAN) || (grpMeaFun == QueryFunction.STANDARD_DEVIATION)
				|| (grpMeaFun == QueryFunction.MODE) || (grpMeaFun == QueryFunction.PERCENTILE) || (grpMeaFun == QueryFunction.VARIANCE));
		boolean window = InsightFinderUtil.isWindowPresent(measureCol);
		boolean notPercent = measureCol.getColumnType()!=ColumnType.PERCENT;
		return notPercent && !window && dateColIndeces.length > 0 && nonDateColIndeces.length > 0 && (testMesure);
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
		return "TREND";
	}

	@Override
	public String getDescriptiveNameForLog() {
		return "SEASONALITY_FOR_CRITERIA";
	}

	@Override
	public String getTimeStatsKey() {
		return "CRITERIA_SEASONALITY_INSIGHT";
	}


	 /**
	  * Collects into a fresh list through the private overload, starting from the inherited
	  * insightPCMeta and insightConfig. The array is empty when the metadata is blacklisted or no
	  * measure yields a result.
	  */
	 public DescriptiveID[] getInsightData() throws NLPException {
			List<DescriptiveID> insights = new ArrayList<>();
			InsightMeta insightMeta = insightPCMeta;
			getInsightData(insightMeta,insightConfig,insights);
		return insights.toArray(new DescriptiveID[insights.size()]);
		
	}
	 
	    /**
	     * Overrides from a CriteriaSeasonalityInsightConfig are read once and apply to every
	     * measure: a non-null metadata replaces the given one, the two target indexes fix the date
	     * and category columns when set, and a set API implementation replaces the default.
	     */
	    private void getInsightData(InsightMeta insightMeta,InsightConf insightConfiguration,List<DescriptiveID> insights) throws NLPException {
	    	try {
	    		// Blacklisting is checked on the metadata passed in, before a configured metadata
	    		// can replace it, so a blacklisted input yields no insights even when the
	    		// configuration supplies other metadata.
	    		if (!insightMeta.isMetaBlackListed()) {
                    Integer targetDateColIndex = null;
                    Integer targetNonDateColIndex = null;
                    TimeSeriesAPIImplementation configuredAPIImpl = null;
                    
                    if(insightConfiguration!=null && insightConfiguration instanceof CriteriaSeasonalityInsightConfig) {
                        CriteriaSeasonalityInsightConfig criteriaSeasonalityInsightConfig = (CriteriaSeasonalityInsightConfig)insightConfiguration;
                        if(criteriaSeasonalityInsightConfig.getInsightMeta() != null) {
                            insightMeta = criteriaSeasonalityInsightConfig.getInsightMeta();
                        }
                        // Either index may be null, in which case the column is chosen below by
                        // default rules.
                        targetDateColIndex = criteriaSeasonalityInsightConfig.getTargetDateColIndex();
                        targetNonDateColIndex = criteriaSeasonalityInsightConfig.getTargetNonDateColIndex();
                        configuredAPIImpl = criteriaSeasonalityInsightConfig.getApiImplementation();
                    }
                    
                    
					// Measures and dimensions are read after the override, so they come from the
					// configured metadata when one was given.
					InsightMeasure[] measureCols = insightMeta.getMeasures();
					InsightDimension[] dimensionCols = insightMeta.getDimensions();
					for (int i = 0; i < measureCols.length; i++) {
						InsightMeasure measureCol = measureCols[i];
						LOGGER.log(Level.INFO,"validating...");
						// Measures that fail validate are skipped without a trace; only passing
						// ones are traced and processed.
						if (validate(measureCol, dimensionCols)) {
							insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(getTimeStatsKey()),
									new StringTrace("Validated"));
							InsightDimension dateCol = null;
							LOGGER.log(Level.INFO,"validated");
							Pair<InsightDimension[], InsightDimension[]> dimIndeces = InsightFinderUtil
									.getDateAndNonDateDimIndeces(dimensionCols);
							InsightDimension[] dateCols = dimIndeces.getFirst();
							InsightDimension[] nonDateCols = dimIndeces.getSecond();
							InsightDimension nonDateCol = null;
							// A target date index points into the full dimension array, not into
							// the date-only subset, and the dimension found there is taken as the
							// date column as it is.
							if (targetDateColIndex != null) {
			                    dateCol = dimensionCols[targetDateColIndex.intValue()];
			                }
			                else {
			                    // Without a target, the first non-seasonal date dimension is used.
			                    // If there is none, the measure is skipped.
			                    InsightDimension[] nonSeasonalDateCols = InsightFinderUtil.getSeasonalAndNonSeasonalDateDims(dateCols).getSecond();
			                    if (nonSeasonalDateCols.length == 0) {
			                        continue;
			                    }
			                    dateCol = nonSeasonalDateCols[0];
			                }
			                
			                // Without a target index, the category column comes from the overall
			                // DescriptiveIOConf, so every measure in the run uses the same one.
			                if (targetNonDateColIndex != null) {
			                    nonDateCol = dimensionCols[targetNonDateColIndex.intValue()];
			                }
			                else {
			                    nonDateCol = ((DescriptiveIOConf)dbProp.getInsightConfiguration()).getCategoryDimension();
			                }
							// The category values are read from the overall configuration in both
							// branches above.
							String[] nonDateValues = ((DescriptiveIOConf)dbProp.getInsightConfiguration()).getSortedCategoryValues();
			                // SERVICE is the time series implementation used when the
			                // configuration names none.
			                TimeSeriesAPIImplementation apiImplementation = configuredAPIImpl != null ? configuredAPIImpl : TimeSeriesAPIImplementation.SERVICE;
							handleCriteriaSeasonalityInsight(measureCol,dateCol,nonDateCol,nonDateValues,apiImplementation,insights,dbProp,insightMeta);
						}
					}
				}

			} catch (NLPException ne) {
				throw ne;
			} catch (Exception ex) {
				throw new NLPException(InsightExceptions.INSIGHT_FAILED, ex);
			}
	    	}

	    /**
	     * Converts the insight objects into computation engine types, asks the engine for
	     * seasonality split by category, and turns each category's result into one insight in the
	     * caller's list.
	     */
	    private void handleCriteriaSeasonalityInsight(InsightMeasure measureCol, InsightDimension dateCol,
				InsightDimension nonDateCol, String[] nonDateValues,
				TimeSeriesAPIImplementation apiImplementation,
				List<DescriptiveID> insights, DBProp dbProp, InsightMeta insightMeta) throws Exception {
	        
	        DescriptiveIOConf insightConfiguration = (DescriptiveIOConf) dbProp.getInsightConfiguration();
			ComputationCriteria[] computationCriterias  = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightMeta.getCriteria());
	        ComputationEngine computationEngine = dbProp.getInsightConfiguration().getComputationEngine();
            ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measureCol);
            ComputationDimension dateDim = ComputationEngineConversion.convertInsightDimToComputationDim(dateCol);
            ComputationDimension nonDateDim = ComputationEngineConversion.convertInsightDimToComputationDim(nonDateCol);
            // The category configuration bundles the category dimension, its sorted values and the
            // two InsightConstants limits for the engine.
            CategoryConfiguration categoryConfiguration = new CategoryConfiguration(nonDateDim, nonDateValues, InsightConstants.MAX_CATEGORY_INSIGHTS, InsightConstants.DEFAULT_VALUE_DATE_CATEGORY);
            // The chosen time series implementation reaches the engine only through this
            // seasonality configuration.
            SeasonalityConfiguration seasonalityConfiguration = new SeasonalityConfiguration(apiImplementation);
            CategorySeasonalityParams categorySeasonalityParams = new CategorySeasonalityParams(
                                                        computationMeasure, dateDim, nonDateDim,
                                                        computationCriterias, seasonalityConfiguration,
                    									insightConfiguration.getcNEngineConfiguration(), categoryConfiguration);
            CategorySeasonality categorySeasonality = computationEngine.getSeasonality(categorySeasonalityParams);
            
            // A null engine result adds nothing for this measure and is not treated as an error.
            if( categorySeasonality != null){
		        LOGGER.log(Level.INFO,"Computation Output is not null");
	            Map<String, Seasonality> categorySeasonalityMap = categorySeasonality.getCategorySeasonalityMap();
	            // Insights are appended in the iteration order of the returned map's key set, one
	            // for each category value whose Seasonality is non-null; null entries are skipped.
	            for(String filterValue : categorySeasonalityMap.keySet()){
	                Seasonality seasonality = categorySeasonalityMap.get(filterValue);
	                if(seasonality != null){
	                		// The group-by date function is recomputed for each category from the
	                		// same date column, DBProp and metadata, and is attached to the
	                		// insight after construction.
	                		Function refinedDateFun = new InsightSQLiteUtilAPI().getBestGrpByDateFun(dateCol, dbProp, insightMeta);
		                    CriteriaTimeSeriesSeasonalityInsight criteriaTimeSeriesSeasonalityInsight = new CriteriaTimeSeriesSeasonalityInsight(insightMeta, 
		                                                                                                    measureCol, nonDateCol, dateCol, 
		                                                                                                    filterValue, categorySeasonalityMap.get(filterValue), insightConfiguration);
		                    criteriaTimeSeriesSeasonalityInsight.setDateFunction(refinedDateFun);
		                    insights.add(criteriaTimeSeriesSeasonalityInsight);
	                }
	            }
            }
			
        }
	    
	    /**
	     * Builds a criterion that keeps only rows whose category column equals filterValue. It
	     * copies the column's identity, type, function and allowed functions, and wraps a single
	     * included EQUALS string condition. For example, filterValue East yields one included
	     * condition equal to East and criteria values [East].
	     */
	    private InsightCriteria constructInsightCriteria(InsightDimension nonDateCol, String filterValue) {
	    	Long clusterId  = nonDateCol.getClusterID();
	        Long tableID    = nonDateCol.getTableID();
	        Long columnId   = nonDateCol.getColumnID();
	        String tableName = nonDateCol.getTableName();
	        String columnName = nonDateCol.getColumnName();
	        ColumnType columnType   = nonDateCol.getColumnType();
	        Function function       = nonDateCol.getFunction();
	        CriteriaType criteriaType = CriteriaType.INDIVIDUAL_VALUES;
	        StringCriteria standardCriteria = new StringCriteria();
	        StringIndvCriteria stringIndvCriteria = new StringIndvCriteria();
	        stringIndvCriteria.setStringValue(filterValue);
	        stringIndvCriteria.setCriteriaIncluded(Boolean.TRUE);
	        stringIndvCriteria.setStringIndvCriteriaType(StringIndvCriteria.StringIndvCriteriaType.EQUALS);
	        standardCriteria.setStringCriteria(
	                new StringIndvCriteria[]{stringIndvCriteria}
	        );
	        Boolean isCriteriaIncluded = Boolean.TRUE;

	        InsightCriteria insightCriteria = new InsightCriteria(clusterId, tableID, columnId, tableName, columnName, columnType, function, criteriaType,
	                standardCriteria, isCriteriaIncluded);
	        insightCriteria.setAllFunctionsAllowed(nonDateCol.isAllFunctionsAllowed());
	        insightCriteria.setAllowedFunctions(nonDateCol.getAllowedFunctions());
	        insightCriteria.setCriteriaValues(new String[]{filterValue});
	        return insightCriteria;
	    }
}
