/*
 * Finds, for each qualifying measure, the category value or values of the single non-date
 * dimension whose measure is steadiest, meaning it has the lowest coefficient of variation in
 * percent, at or under 15. Each measure that passes validate takes one of two paths, chosen by a
 * boolean user property that defaults to false. One path takes per-category values from the
 * computation engine's getCV result. The other runs two grouped database queries, standard
 * deviation and average per category, and turns each into a map with getDataMap.
 * getMostSteadyValue then divides the two maps. Both paths keep the minimum and its ties the same
 * way, and each non-empty result is narrated into one steady-state Insight.
 */
package com.zoho.nlp.insights.category.singledate.singlenondate;

import com.zoho.nlp.computationengine.CategoryCoEffVariation;
import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.CategoryCoEffVariationParams;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.QueryData;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.FilterColumn;
import com.zoho.nlp.insights.db.FilterType;
import com.zoho.nlp.insights.db.InsightDBAPIFactory;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.QueryRowData;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.InsightConfiguration;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.finder.SteadyShareInsightConfig;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SteadyShareInsight extends InsightFinder {
    
    /**
     * Percentage ceiling that also seeds the running minimum, so only categories whose coefficient
     * of variation is at or below 15 can be picked.
     */
    private static final Double THRESHOLD_LOW_VARIANCE_PERCENTAGE = 15d;

    public SteadyShareInsight(InsightMeta insightPCMeta,
            InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
        super(insightPCMeta, insightDBAPIImpl, dbProp);
    }
    
    public SteadyShareInsight(InsightMeta insightPCMeta, InsightConfiguration insightConfiguration,
            InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
        super(insightPCMeta, insightConfiguration, insightDBAPIImpl, dbProp);
    }

    /**
     * A measure qualifies only if it has no window, the dimensions split into exactly one date and
     * one non-date column, and its aggregated function is SUM, COUNT or DISTINCT_COUNT. For
     * example, an AVG measure, or two non-date dimensions, returns false.
     */
    public boolean validate(InsightMeasure measureCol,
            InsightDimension[] dimensionCols) {
        Pair<InsightDimension[], InsightDimension[]> dimIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols);
        InsightDimension[] dateCols = dimIndeces.getFirst();
        InsightDimension[] nonDates = dimIndeces.getSecond();
        QueryFunction meaFun = InsightFinderUtil.getSQLFunction(measureCol.getFunction());
        // The measure's own function is first mapped to a SQL function, then to the function used
        // when the measure is aggregated per group; a null result fails the test.
        QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(measureCol, meaFun);
        boolean testMesure = (grpMeaFun != null) && (grpMeaFun == QueryFunction.SUM || grpMeaFun == QueryFunction.COUNT || grpMeaFun == QueryFunction.DISTINCT_COUNT);
        boolean window = InsightFinderUtil.isWindowPresent(measureCol);
        
        return (!(window) && (dateCols.length == 1) && (nonDates.length == 1) && testMesure);
    }
    
    @Override
    public Insight[] getInsights() throws NLPException {
    	// Results are collected in a list local to this call, then copied to an array.
    	List<Insight> insights = new ArrayList<Insight>(); 
    	InsightMeta insightMeta = insightPCMeta;
    	getInsights(insightMeta, insightConfiguration, insights);
    	return insights.toArray(new Insight[insights.size()]);
    }
    
    private void getInsights(InsightMeta insightMeta, InsightConfiguration insightConfiguration, List<Insight> insights) throws NLPException {
        try {
        	// A SteadyShareInsightConfig carrying its own meta replaces the constructor's meta for
        	// this run; any other configuration leaves it unchanged.
        	if(insightConfiguration != null && insightConfiguration instanceof SteadyShareInsightConfig) {
    			SteadyShareInsightConfig steadyShareInsightConfig = (SteadyShareInsightConfig) insightConfiguration;
    			if(steadyShareInsightConfig.getInsightMeta() != null) {
    				insightMeta = steadyShareInsightConfig.getInsightMeta();
    			}
    		}
        	
        	// A blacklisted meta yields no insights and an empty array.
        	if(!insightMeta.isMetaBlackListed()) {
	            InsightMeasure[] measureCols = insightMeta.getMeasures();
	            InsightDimension[] dimensionCols = insightMeta.getDimensions();
	            
	            for (InsightMeasure measureCol : measureCols) {
	                if(validate(measureCol, dimensionCols)) {
	                    // validate has already ensured this array holds exactly one column.
	                    InsightDimension[] nonDateCols = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols).getSecond();
	                    InsightDimension nonDateCol = (InsightDimension)InsightColumnUtil.getBestColumn(nonDateCols, dbProp.getdBDetails());
	                    Pair<Double, String[]> pair;
	                    InsightsOverallConfiguration insightOverallConfiguration = dbProp.getInsightConfiguration();
	                    // With the property true, the computation engine path runs; otherwise the
	                    // two-query path in the else branch runs.
	                    if(NLPUtil.getUserPropertyBooleanValue("ZIA_INSIGHTS_CE_ENGINE_ENABLE", false)) {
	                    	ComputationEngine computationEngine = insightOverallConfiguration.getComputationEngine();
	                    	ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measureCol);
	                    	ComputationDimension primaryDim = ComputationEngineConversion.convertInsightDimToComputationDim(nonDateCol);
	                    	ComputationCriteria[] computationCriterias = null;
	                    	InsightCriteria[] insightCriterias = insightMeta.getCriteria();
	                    	// Criteria are converted only when present; with none, null is passed
	                    	// to the engine instead of an empty array.
	                    	if(insightCriterias != null && insightCriterias.length > 0) {
	                    		List<ComputationCriteria> criteriaList = new ArrayList<>();
	                    		for(InsightCriteria criteria : insightCriterias) {
	                    			criteriaList.add(ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(criteria));
	                    		}
	                    		computationCriterias = criteriaList.toArray(new ComputationCriteria[criteriaList.size()]);
	                    	}
	                    	CategoryCoEffVariationParams categoryCoEffVariationParams = new CategoryCoEffVariationParams(computationMeasure, primaryDim, null, computationCriterias, insightOverallConfiguration.getcNEngineConfiguration());
	                    	CategoryCoEffVariation categoryCoEffVariation = computationEngine.getCV(categoryCoEffVariationParams);
	                    	Map<String, Double> cvMap = categoryCoEffVariation.getCategoryCVMap();
	                    	// Starts at the 15 percent ceiling. Null coefficients are skipped. A
	                    	// value equal to the current minimum joins the set, and a lower one
	                    	// replaces it. For example, A=10 gives {A} at 10, B=10 gives {A,B},
	                    	// and C=20 leaves it unchanged.
	                    	Double minCV = THRESHOLD_LOW_VARIANCE_PERCENTAGE;
	                    	Set<String> steadyValues = new HashSet<>();
	                    	for(String key : cvMap.keySet()) {
	                    		Double cv = cvMap.get(key);
	                    		if(cv != null) {
	                    			if(cv.equals(minCV)) {
	                    				steadyValues.add(key);
	                    			}
	                        		if(cv < minCV) {
	                        			minCV = cv;
	                        			steadyValues.clear();
	                        			steadyValues.add(key);
	                        		}
	                    		}
	                    	}
	                    	pair = new Pair<Double, String[]>(minCV, steadyValues.toArray(new String[steadyValues.size()]));
	                    	Double steadyPercent = pair.getFirst();
	                        String[] steadyValue = pair.getSecond();
	                        
	                        // An empty set means no category reached 15 percent or below, so
	                        // nothing is added for this measure.
	                        if(steadyValue != null && steadyValue.length > 0) {
	                            InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(measureCol, insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), dbProp);
	                            Insight steadyState = InsightNarrator.getSteadyStateInsight(steadyValue, steadyPercent, measureCol, nonDateCol, insightGroup, dbProp.getInsightConfiguration());
	                            insights.add(steadyState);
	                        }
	                    } else {
	                    	QueryColumn nonDateQueryCol = new QueryColumn(nonDateCol, QueryFunction.ACTUAL);
		                    // Standard deviation of the measure, wrapped by getAggMeasureFunction
		                    // so that it applies over the measure's aggregation.
		                    QueryColumn measureQueryCol = new QueryColumn(measureCol, InsightFinderUtil.getAggMeasureFunction(measureCol, QueryFunction.STANDARD_DEVIATION));
		                    
		                    List<QueryColumn> selectCols = new ArrayList<>();
		                    selectCols.add(nonDateQueryCol);
		                    selectCols.add(measureQueryCol);
		                    
		                    List<QueryColumn> groupByCols = new ArrayList<>();
		                    // Grouping by the category column gives one row per distinct category
		                    // value.
		                    groupByCols.add(nonDateQueryCol); 
		                    
		                    List<FilterColumn> whereColumns = new ArrayList<>();
		                    // Rows with a null measure or null category are excluded. The same
		                    // filter list is reused by the mean query, so both statistics cover
		                    // the same rows.
		                    FilterColumn measNotNull = new FilterColumn<>(measureCol, FilterType.NOT_NULL, QueryFunction.ACTUAL);
		                    FilterColumn catValNotNull = new FilterColumn<>(nonDateCol, FilterType.NOT_NULL, QueryFunction.ACTUAL);
		                    whereColumns.add(measNotNull);
		                    whereColumns.add(catValNotNull);
		                    
		                    // A local API object, chosen by whether the measure is a formula
		                    // column, shadows the instance field for both queries.
		                    InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(measureCol.isFormulaColumn());
		                    QueryData stddevQueryData = insightDBAPIImpl.getQueryData(selectCols.toArray(new QueryColumn[selectCols.size()]), 
		                            groupByCols.toArray(new QueryColumn[groupByCols.size()]), 
		                            null, null, 
		                            whereColumns.toArray(new FilterColumn[whereColumns.size()]), null, null,
		                            dbProp, insightMeta, false);
		                    
		                    Map<String, Double> stdevMap = getDataMap(stddevQueryData, nonDateQueryCol, measureQueryCol);
		                    
		                    // The lists are reused for the mean query. nonDateQueryCol is kept, so
		                    // both maps are keyed by the same alias and their keys line up.
		                    selectCols.clear();
		                    groupByCols.clear();
		                    measureQueryCol = new QueryColumn(measureCol, QueryFunction.AVG);
		                    selectCols.add(nonDateQueryCol);
		                    selectCols.add(measureQueryCol);
		                    groupByCols.add(nonDateQueryCol);
		                    
		                    QueryData meanQueryData = insightDBAPIImpl.getQueryData(selectCols.toArray(new QueryColumn[selectCols.size()]), 
		                            groupByCols.toArray(new QueryColumn[groupByCols.size()]), 
		                            null, null, 
		                            whereColumns.toArray(new FilterColumn[whereColumns.size()]), null, null,
		                            dbProp, insightMeta, false);
		                    
		                    Map<String, Double> meanMap = getDataMap(meanQueryData, nonDateQueryCol, measureQueryCol);
		                    
		                    // The coefficients are computed only when both queries returned the
		                    // same number of categories.
		                    if(stdevMap.size() == meanMap.size()) {
		                    	Pair<Double, String[]> result = getMostSteadyValue(stdevMap, meanMap);
		                    	Double steadyPercent = result.getFirst();
		                        String[] steadyValue = result.getSecond();
		                        
		                        if(steadyValue != null && steadyValue.length > 0) {
		                            InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(measureCol, insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), dbProp);
		                            Insight steadyState = InsightNarrator.getSteadyStateInsight(steadyValue, steadyPercent, measureCol, nonDateCol, insightGroup, dbProp.getInsightConfiguration());
		                            insights.add(steadyState);
		                        }
		                    }
	                    }
	                }
	            }
        	}
        } 
        catch(NLPException ne) {
            throw ne;
        }
        catch(Exception e) {
            throw new NLPException(InsightExceptions.INSIGHT_FAILED,e);
        }
    }
    
    /**
     * Maps each row's category string, read through the column's DB alias, to its measure value. A
     * repeated category overwrites the earlier entry, and a non-numeric value makes parseDouble
     * throw.
     */
    private Map<String, Double> getDataMap(QueryData queryData, QueryColumn nonDateCol, QueryColumn measureCol) {
        Map<String, Double> dataMap = new HashMap<>();
        QueryRowData[] queryRowData = queryData.getSQLRowData();
        for (QueryRowData row : queryRowData) {
            String key;
            key = row.getData(nonDateCol.getDBAliasColName()).getValue();
            Double value;
            value = Double.parseDouble(row.getData(measureCol.getDBAliasColName()).getValue());
            dataMap.put(key, value);
        }
        return dataMap;
    }
    
    /**
     * Returns the lowest coefficient of variation at or under the threshold with all categories
     * tied at it, or null when the two maps' key sets differ. The result's array is empty if no
     * category qualifies.
     */
    private Pair<Double, String[]> getMostSteadyValue(Map<String, Double> stdevMap, Map<String, Double> meanMap) {
    	Set<String> steadyValues = new HashSet<>();
        Set<String> keySet = stdevMap.keySet();
        Set<String> keySet2 = meanMap.keySet();
        Pair<Double, String[]> result;
        if(keySet.containsAll(keySet2) && keySet2.containsAll(keySet)) {
        	Double minCV = THRESHOLD_LOW_VARIANCE_PERCENTAGE;
            for(String key : keySet) {
            	// coefficient of variation as a percentage
            	Double cv = Math.abs((stdevMap.get(key) / meanMap.get(key))) * 100d;
            	// A zero mean gives Infinity, or NaN when the stdev is also zero, and such
            	// categories are skipped.
            	if(!Double.isInfinite(cv) && !Double.isNaN(cv)) {
            		if(cv.equals(minCV)) {
            			steadyValues.add(key);
            		}
            		if(cv < minCV) {
            			minCV = cv;
            			steadyValues.clear();
            			steadyValues.add(key);
            		}
            	}
            }
            result = new Pair<Double, String[]>(minCV, steadyValues.toArray(new String[steadyValues.size()]));
            return result;
        }
        else {
        	return null;
        }
    }
    
	@Override
	public Boolean isThreadSafe() {
		return Boolean.TRUE;
	}
	
	/**
	 * These two labels are passed to getMeasureInsightGroup each time an insight group is built.
	 */
	@Override
	public String getInsightCategoryLabel() {
		return "CRITERIA_INSIGHT_CATEGORY";
	}

	@Override
	public String getInsightSubCategoryLabel() {
		return "VARIANCE";
	}

	@Override
	public String getDescriptiveNameForLog() {
		return "LOW_VARIANCE_FOR_DATE_ACROSS_DIMENSION";
	}
}
