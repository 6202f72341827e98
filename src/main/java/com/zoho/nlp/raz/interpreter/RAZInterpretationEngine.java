/*
 * Turns the analysed forms of a user's question into a ranked array of queries. Each NLPDetails
 * first becomes a QueryInfo of explicit measures, dimensions and criteria, with one criteria
 * translation map shared across all of them. Each QueryInfo then has implicit rules applied and is
 * built into a RAZQuery, which gets a visualization type, a narration, pivot date functions and,
 * for a lone table, its best dimensions. The ranking engine finally sorts the queries using the
 * number of NLPDetails and the entity count. A failure on one QueryInfo drops only that one, while
 * a failure while building queries ends the loop and keeps the queries already built.
 */
package com.zoho.nlp.raz.interpreter;

import com.zoho.nlp.NLPDetails;
import com.zoho.nlp.analytics.interpretation.AnalyticsInterpretationUtil;
import com.zoho.nlp.analytics.interpretation.InterpretationEngineConstants;
import com.zoho.nlp.analytics.interpretation.VisualizationType;
import com.zoho.nlp.analytics.narration.dataHolder.NarratedQueryHolder;
import com.zoho.nlp.dataholder.CriteriaInReportsFormat;
import com.zoho.nlp.dataholder.CriteriaInfo;
import com.zoho.nlp.dataholder.Dimension;
import com.zoho.nlp.dataholder.DimensionInfo;
import com.zoho.nlp.dataholder.Measure;
import com.zoho.nlp.dataholder.MeasureInfo;
import com.zoho.nlp.dataholder.QueryInfo;
import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.mapper.MapperCombination;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.dbmeta.RankStage;
import com.zoho.nlp.matchfinder.idholder.RankHolder;
import com.zoho.nlp.query.NLPQuery;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.ranking.RankingEngineAPI;
import com.zoho.nlp.raz.RAZGraphEngine;
import com.zoho.nlp.raz.columnvalueprocessor.ColumnValuesValidator;
import com.zoho.nlp.raz.concepts.RAZConceptType;
import com.zoho.nlp.raz.dataholder.RAZQuery;
import com.zoho.nlp.raz.dataholder.interpreter.VisualizationTypeInfo;
import com.zoho.nlp.raz.interpretation.CriteriaContent;
import com.zoho.nlp.raz.interpretation.PopulateQuery;
import com.zoho.nlp.raz.interpretation.RAZVisualization;
import com.zoho.nlp.raz.interpretation.explicitentities.ExplicitEntitiesHandler;
import com.zoho.nlp.raz.interpretation.implicitentities.RulesEngine;
import com.zoho.nlp.raz.querydetails.RAZQueryDetails;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

/**
 *
 * @use This class is used to get the list of query objects by interpreting who/what the user is asking for.
 *
 */

public class RAZInterpretationEngine {

	private static final Logger LOGGER = Logger.getLogger(RAZInterpretationEngine.class.getName());
	/**
	 * Visualization types read from the report-type tokens that interpret replaces with UNKNOWN,
	 * so later steps choose the type themselves, for example PIE for a distribution or detection
	 * in RAZGraphEngine; the list comes from Arrays.asList and cannot grow.
	 */
	List<VisualizationType> unsupportedTypes=Arrays.asList( VisualizationType.CHART__SANKEY,VisualizationType.CHART_TREEMAP,VisualizationType.CHART__RACEBAR,
			VisualizationType.CHART__RACEBUBBLE,VisualizationType.CHART__RACELINE,VisualizationType.CHART__RACECHART,VisualizationType.CHART__SUNBURST,
			VisualizationType.CHART__GANTT,VisualizationType.CHART__100PERCENTHORIZONTALSTACKEDBAR,VisualizationType.CHART__100PERCENTVERTICALSTACKEDBAR,
			VisualizationType.CHART__VERTICALSTACKEDBAR,VisualizationType.CHART__WORDCLOUD,VisualizationType.CHART__CONVERSION_BAR,VisualizationType.CHART__VERTICAL_BAR,
			VisualizationType.CHART__HISTOGRAM , VisualizationType.CHART__COMBO_BAR_WITH_BUBBLE , VisualizationType.CHART__COMBO_BAR_WITH_SCATTER ,
			VisualizationType.CHART__COMBO_AREA_WITH_BUBBLE , VisualizationType.CHART__COMBO_LINE_WITH_BUBBLE);
	
	/**
	 * This method is used to get the final array of queries for a given query for analytics.
	 *
	 */
	public NLPQuery[] interpret(QueryDetails queryDetails, NLPDetails[] nlpDetails, Boolean detectVisualization, DBDetails dBDetails){
		// Start time is used only to report the elapsed milliseconds in the closing trace.
		Long startInterpretationTime=System.currentTimeMillis();
		NLPTracer.startMethodAction("InterpretationEngine.interpret",new StringTrace(""));
		// The cast requires a RAZQueryDetails; any other QueryDetails throws ClassCastException,
		// which this method does not catch.
		RAZQueryDetails razQueryDetails=(RAZQueryDetails)queryDetails;
		RAZVisualization reportsVisualizationPlugin=new RAZVisualization(razQueryDetails.getReportTypeTokens());
		VisualizationType visualizationType=reportsVisualizationPlugin.getVisualizationType();
		if(unsupportedTypes.contains(visualizationType)){
			visualizationType=VisualizationType.UNKNOWN;
		}
		QueryInfo[] queriesInfoArr=getQueriesForExplicitEntities(nlpDetails,dBDetails);
		NLPQuery[] queries=getQueries(queriesInfoArr,detectVisualization,visualizationType, dBDetails);
		// Explicit count is total minus implicit, and adding implicit back gives the full array
		// length; with 5 entities of which 2 are implicit, 3 + 2 = 5.
		Integer totalEntities=getTotalExplicitEntities(queryDetails.getQDEntityInfo());
		totalEntities += getImplicitEntitiesSize(queryDetails.getQDEntityInfo());
		List<NLPQuery> sortedQueries=RankingEngineAPI.getSortedNLPQueries(queries,nlpDetails.length,totalEntities,dBDetails);
		// The sorted list is copied into a RAZQuery array, so every element must be a RAZQuery at
		// runtime or toArray throws ArrayStoreException.
		queries=sortedQueries.toArray(new RAZQuery[sortedQueries.size()]);
		Long interpretEndTimeInMilliSecs=System.currentTimeMillis();
		NLPTracer.endMethodAction("InterpretationEngine.interpret",new StringTrace(Arrays.toString(queries)+" and total taken by Interpretation Engine is"+(interpretEndTimeInMilliSecs-startInterpretationTime)+"ms"));
		return queries;
	}

	/**
	 * This method is used to get the array of "QueryInfo" objects for a given array of razDetails
	 *
	 */
	public QueryInfo[] getQueriesForExplicitEntities(NLPDetails[] razDetailsArr,DBDetails dBDetails){
		// One map is passed to every getQueryInfo call, so criteria translations stored while
		// handling one NLPDetails are visible when the next is handled.
		HashMap<CriteriaContent,CriteriaInReportsFormat> rawCriteriaVsTranslatedCriteria=new HashMap<CriteriaContent,CriteriaInReportsFormat>();
		// The insertion-ordered set keeps the input order and drops a QueryInfo that equals one
		// already added.
		Set<QueryInfo> queriesInfo= new LinkedHashSet<QueryInfo>();
		for(NLPDetails razDetails:razDetailsArr){
			QueryInfo queryInfo=getQueryInfo(razDetails,rawCriteriaVsTranslatedCriteria,dBDetails);
			// Null means getQueryInfo caught an exception, so that NLPDetails yields no query.
			if(queryInfo!=null) {
				queriesInfo.add(queryInfo);
			}
		}
		return queriesInfo.toArray(new QueryInfo[queriesInfo.size()]);
	}

	/**
	 * Builds one QueryInfo from a single NLPDetails by running the explicit entity handler over
	 * its mapper combination and entity map. It then validates the criteria values and returns
	 * null, after logging, if any step throws.
	 */
	public QueryInfo getQueryInfo(NLPDetails razDetails, HashMap<CriteriaContent,CriteriaInReportsFormat> rawCriteriaVsTranslatedCriteria,DBDetails dBDetails){
		try{
			MapperCombination mapperCombination=razDetails.getMapperCombination();
			Map<Integer, QDEntityInfo> idQDEntityMap=razDetails.getIDVSQDEntityInfoMap();
			ExplicitEntitiesHandler explicitEntitiesHandler = new ExplicitEntitiesHandler();
			// The handler must run before the three getters below, which read the sets this call
			// fills.
			explicitEntitiesHandler.handledExplicitEntities(mapperCombination,idQDEntityMap,rawCriteriaVsTranslatedCriteria,dBDetails);
			Set<MeasureInfo> measureInfoSet=explicitEntitiesHandler.getExplicitMeasuresInfo();
			Set<DimensionInfo> dimensionInfoSet=explicitEntitiesHandler.getExplicitDimensionsInfo();
			Set<CriteriaInfo> criteriaInfoSet=explicitEntitiesHandler.getExplicitCriteriaInfo();
			ColumnValuesValidator columnValuesValidator=new ColumnValuesValidator();
            // Criteria values are checked before the QueryInfo is built, so the QueryInfo holds
            // the criteria set as the validator leaves it.
            columnValuesValidator.validateColumnValues(criteriaInfoSet, Boolean.TRUE,dBDetails);
            return new QueryInfo(measureInfoSet, dimensionInfoSet, criteriaInfoSet, razDetails);
		}catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while finding queryinfo ", e);
            return null;
        }
	}
	
	/**
	 * This method is used to get the array of "RAZQuery" objects for a given array of "QueryInfo" objects.
	 *
	 */
	public RAZQuery[] getQueries(QueryInfo[] sortedQueriesInfo,Boolean detectVisualization,VisualizationType visualizationType,DBDetails dBDetails){
		// Insertion order follows the ranked QueryInfo order, and a query equal to one already
		// added is dropped.
		Set<RAZQuery> queriesSet= new LinkedHashSet<RAZQuery> ();
		try{
			// The index is kept because canUseStartAndEndTimeForDateFun decides from the query's
			// position.
			for (int i=0;i<sortedQueriesInfo.length;i++){
				QueryInfo sortedQueryInfo=sortedQueriesInfo[i];
				Set<MeasureInfo> measureInfoSet=sortedQueryInfo.getMeasureInfoSet();
				Set<DimensionInfo> dimensionInfoSet=sortedQueryInfo.getDimensionInfoSet();
				Set<CriteriaInfo> criteriaInfoSet=sortedQueryInfo.getCriteriaInfoSet();
				Boolean hasDistributionConcept=hasConcept(measureInfoSet,RAZConceptType.DISTRIBUTION);
				
				// Each query starts from the given type. Switching to PIE here affects only this
				// query.
				VisualizationType queryVisualizationType=visualizationType;
				if(queryVisualizationType.equals(VisualizationType.UNKNOWN)&&hasDistributionConcept){	
					queryVisualizationType=VisualizationType.CHART__PIE;
				}

				VisualizationTypeInfo visualizationTypeInfo=new VisualizationTypeInfo(queryVisualizationType);
				NLPDetails razDetails=sortedQueryInfo.getRAZDetails();
				RulesEngine implicitEntitiesHandler=new RulesEngine();
				// Rules run on the same sets that PopulateQuery reads next, so the query is built
				// after the rules have had their effect on them.
				implicitEntitiesHandler.applyRules(sortedQueryInfo.getMeasureInfoSet(), sortedQueryInfo.getDimensionInfoSet(), sortedQueryInfo.getCriteriaInfoSet(), razDetails.getMapperCombination(), razDetails.getIDVSQDEntityInfoMap(), visualizationTypeInfo,dBDetails);
				NLPTracer.addMessageAction("InterpretationEngine.interpret",new StringTrace("entities information after applying rules"));

				// Only the first RAZUtil.getMaxColumnsStartEndDate() queries may use start and end
				// dates; if that limit is 2, the queries at index 0 and 1 get TRUE and the one at
				// index 2 gets FALSE.
				RAZQuery query= PopulateQuery.getQuery(measureInfoSet,dimensionInfoSet,criteriaInfoSet,canUseStartAndEndTimeForDateFun(i),razDetails,dBDetails);
				query.setThrashedEntities(razDetails.getThrashedEntityDetails());
				// update visualization type
				query.setVisualizationType(RAZGraphEngine.getVisualizationType(query.getDimensions(), query.getMeasures(), query.getCriteria(), detectVisualization,visualizationTypeInfo.getVisualizationType()));
				// The DB id must be set before expandTableDimensionIfTableViewAllowed, which
				// builds its DBDetails from it.
				query.setDBID((Long) dBDetails.getDbId());
				// Narration gets this query's starting type, not the one just chosen by
				// RAZGraphEngine for this query.
				query.setNarratedQuery(new NarratedQueryHolder(query.getDimensions(),query.getMeasures(),query.getCriteria(),query.getThrashedEntityDetails(),queryVisualizationType,Boolean.TRUE,Boolean.TRUE,"ASK_ZIA", dBDetails, NLPUtil.getServiceName(), NLPUtil.getQueryLanguage()));
				
				// pick a date function matching the column's date format for pivot views
                updateDateFunctionForPivotViews(query);
                // Runs after the visualization type and narration are set, so neither of them
                // reflects the added dimensions.
                expandTableDimensionIfTableViewAllowed(query);
				NLPTracer.addMessageAction("InterpretationEngine.interpret",new StringTrace("Query "+(i+1)));
				NLPTracer.addMessageAction("InterpretationEngine.interpret",new StringTrace(query.toString()));
				queriesSet.add(query);
			}
		}catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured ", e);
        }
		return queriesSet.toArray(new RAZQuery[queriesSet.size()]);
	}

	/**
	 * Returns TRUE only when some measure carries the given concept type and its column is text or
	 * geographic; measures with a null concept are skipped.
	 */
	private Boolean hasConcept(Set<MeasureInfo> measureInfoSet,RAZConceptType distribution){
		for(MeasureInfo measureInfo:measureInfoSet){
			if(measureInfo.getConceptType()!=null&&measureInfo.getConceptType().equals(distribution)&&(DataModelUtil.isEntityTypeText(measureInfo.getColumnType())||DataModelUtil.isEntityTypeGEO(measureInfo.getColumnType()))){
				return Boolean.TRUE;
			}
		}

		return Boolean.FALSE;
	}

	/**
	 * Collects a "start end" key for each span, so spans with identical bounds collapse into one
	 * entry; Span(3,7) gives "3 7".
	 */
	private Set<String> getSpanIndexKeySet(Span[] spans){
		Set<String> spanKeySet= new HashSet<String>();
		for(Span span:spans){
			spanKeySet.add(getSpanIndexKey(span));
		}
		return spanKeySet;
	}

	private String getSpanIndexKey(Span span){
		return span.getStart()+" "+span.getEnd();
	}


	/**
	 * This method is used to check, whether the query is allowed for using start date and end date
	 *
	 */
	private Boolean canUseStartAndEndTimeForDateFun(Integer queryIndex){
		// Strict less-than, so the index equal to the limit already gets FALSE.
		if(queryIndex<RAZUtil.getMaxColumnsStartEndDate()){
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	/**
	 * For PIVOT queries only, picks a date function for each DATE dimension from its column's date
	 * format. This applies only when the dimension has no default user dimension function and has
	 * a function rank that is not EXACT_EXPLICIT_FUNCTION. A null query or a non-pivot type leaves
	 * everything unchanged.
	 */
	private void updateDateFunctionForPivotViews(RAZQuery query){
	    if(query != null){
	        VisualizationType visualizationType =  query.getVisualizationType();
	        if( visualizationType != null && visualizationType.equals(VisualizationType.PIVOT)){
	            Dimension[] dimensions = query.getDimensions();
	            for (Dimension dimension : dimensions) {
                    ColumnType columnType =     dimension.getColumnType();
                    RankHolder functionRank = dimension.getMetaDataInformation().getRank(RankStage.Function);
                    Function defaultUserDimensionFunction = dimension.getMetaDataInformation().getDefaultUserDimensionFunction();
                    // A missing function rank, or a null rank value, also skips the dimension, so
                    // only dimensions with a non-explicit rank are rewritten.
                    if(defaultUserDimensionFunction == null && columnType.equals(ColumnType.DATE) && ( functionRank != null ) && (functionRank.getRank() != null) && !(functionRank.getRank().equals(InterpretationEngineConstants.EXACT_EXPLICIT_FUNCTION))){
                        LOGGER.log(Level.INFO, "PIVOT_VIEW : Setting the date function to actual fulldate, since no default user dimension function is set for the column");
                        String dateFormat = dimension.getMetaDataInformation().getDateFormat();
                        String function;
                        if(dateFormat != null){
                              // The format is lowercased, so "dd/MM/yyyy" becomes "dd/mm/yyyy" and
                              // matches the first test, giving fulldate, while "MM-yyyy" becomes
                              // "mm-yyyy" and gives absmonth.
                              dateFormat = dateFormat.toLowerCase();
                              LOGGER.log(Level.INFO, "PIVOT_VIEW : Date format of the column is {0}", dateFormat);
                              if(dateFormat.contains("dd")){
                                  function = "fulldate";
                              }
                              else if(dateFormat.contains("mm")){
                                  function = "absmonth";
                              }
                              else if(dateFormat.equals("yyyy")){
                                  function = "year";
                              }
                              else {
                                  function = "fulldate";
                              }
                              LOGGER.log(Level.INFO, "PIVOT_VIEW : Setting the date function to {0}", function);
                              dimension.setFunction(AnalyticsInterpretationUtil.getFunctionType(function));
                        }
                        else{
                            LOGGER.log(Level.INFO, "PIVOT_VIEW : Setting the date function to actual fulldate, since no date format is set for the column");
                            function = "fulldate";
                            dimension.setFunction(AnalyticsInterpretationUtil.getFunctionType(function));
                        }
                    }
                }
	        }
	    }

	}

    /**
     * When a query has no measures and exactly one dimension marked as the table alone, it adds
     * the dimensions RAZUtil picks as best for that table. Any other shape of query is left as it
     * is.
     */
    private void expandTableDimensionIfTableViewAllowed(RAZQuery query) {
        Dimension[] dimensions=query.getDimensions();
        Measure[] measures=query.getMeasures();
        ArrayList<Dimension> refinedDimensions=new ArrayList<Dimension>();
        
        if(measures.length==0&&dimensions.length==1){
            Dimension dimension=dimensions[0];
            if(dimension.isTableAlone()){
                // The DBDetails is rebuilt from the DB id that getQueries set earlier on the
                // query.
                DBDetails dbDetails = new DBDetails<>(query.getDBID());
                refinedDimensions.addAll(Arrays.asList(RAZUtil.getBestDimensionsForTable(dimension.getMetaDataInformation(), dbDetails)));
                query.addMultipleDimensions(refinedDimensions.toArray(new Dimension[refinedDimensions.size()]));
            }
        }
    }
    
	/**
	 * Explicit entities are counted as every entity that is not marked implicit, so an empty array
	 * gives 0.
	 */
	private int getTotalExplicitEntities(QDEntityInfo[] qdEntityInfoArr){
		int totalEntities=qdEntityInfoArr.length;
		return totalEntities-getImplicitEntitiesSize(qdEntityInfoArr);
	}
	
	/**
	 * Counts the entities flagged as implicit; an empty array gives 0.
	 */
	private int getImplicitEntitiesSize(QDEntityInfo[] qdEntityInfoArr){
		int totalImplicitEntities=0;
		for(QDEntityInfo qdEntityInfo:qdEntityInfoArr){
			if(qdEntityInfo.isImplicitEntity()){
				totalImplicitEntities+=1;
			}
		}
		return totalImplicitEntities;
	}
}
