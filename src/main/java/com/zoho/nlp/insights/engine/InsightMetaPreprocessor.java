/*
 * Selects and limits the columns an insight run works on, then builds the parent/child chart
 * metadata from them. Dimensions and measures are deduplicated and given a predicted scalar
 * datatype and synonym. They are then ranked and cut to at most three each, with dimensions split
 * into one date slot and two non-date slots; the rest goes into ignore sets the caller passes in.
 * getInsightMeta returns only the refined parent with its criteria. getInsightParentChildrenMeta,
 * depending on the configured priority, may add a related date or dimension column found through
 * the analytics data model, then window-function children and one formula meta per formula/average
 * measure and dimension pair. Each instance holds the database details and a child index counter
 * that persists across calls.
 */
package com.zoho.nlp.insights.engine;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.analytics.datamodelapi.AnalyticsDataModelInterface;
import com.zoho.nlp.analytics.mapper.AnalyticsEntityInfo;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.dataholder.RAZEntityType;
import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.raz.ScalarIdentifier.ScalarIdentifierEngine;
import com.zoho.nlp.datamodel.meta.RAZDefaultType;
import com.zoho.nlp.datamodel.meta.RelationalInformation;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.InsightGenerator;
import com.zoho.nlp.insights.category.windowfunction.WindowFunctionValidator;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.configuration.InsightConfiguration;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.datamodelapi.InsightsDataModelAPIFactory;
import com.zoho.nlp.insights.db.meta.InsightChildMeta;
import com.zoho.nlp.insights.db.meta.InsightFormulaMeta;
import com.zoho.nlp.insights.db.meta.InsightPCMeta;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.db.meta.InsightParentMeta;
import com.zoho.nlp.insights.trace.InsightsTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.group.InsightPriority;
import com.zoho.nlp.insights.threadlocal.InsightThreadLocalUtil;
import com.zoho.nlp.linguistic.api.LinguisticAPI;
import com.zoho.nlp.linguistic.api.LinguisticAPIFactory;
import com.zoho.nlp.mapper.EntityInfo;
import com.zoho.nlp.mapper.MapperCombination;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.querydetails.analytics.RAZQDEntityType;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import com.zoho.nlp.scalarIdentifier.datamodel.PredictedScalarInfo;
import com.zoho.nlp.translation.datastructure.StandardCriteria;
import com.zoho.nlp.translation.datastructure.date.DateCriteria;
import com.zoho.nlp.translation.datastructure.multidate.MultiDateCriteria;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Preprocess of Insight Metadata 
 * @Goal
 * 1. Generate Parent-child structure of InsightMeasure, InsightDimension and InsightCriteria
 * 2. Choose the best columns, ranked and limited by count.
 * 
 */
public class InsightMetaPreprocessor {
	private static final Logger LOGGER = Logger.getLogger(InsightMetaPreprocessor.class.getName());
	
	/**
	 * Upper bounds on refined columns. The dimension bound is split in getRefinedInsightDimensions
	 * into MAX_DATE_COUNT date slots and the remainder (3 - 1 = 2) for non-date slots. It is also
	 * the ceiling that getNewParentMeta respects before adding a related dimension.
	 */
	public static final int MAX_MEASURE_COUNT = 3;
	public static final int MAX_DIMENSION_COUNT = 3;
	public static final int MAX_DATE_COUNT = 1;
	
	/**
	 * Passed to ranking, metadata lookups and relational-information queries, so every column
	 * handled by an instance is resolved against this one database.
	 */
	DBDetails dbDetails;
	
	/**
	 * To get a index for the child object.
	 */
	int childIndex;
	
	{
		childIndex = -1 ;
	}
	
	
	public InsightMetaPreprocessor(DBDetails dbDetails) { 
		this.dbDetails = dbDetails;
	}

	/**
	 * Optional. It stays null when the single-argument constructor is used, and every tracer call
	 * below is guarded by a null check.
	 */
	private InsightsTracer insightsTracer;

	public InsightMetaPreprocessor(DBDetails dbDetails, InsightsTracer insightsTracer) {
		this(dbDetails);
		this.insightsTracer = insightsTracer;
	}

	/**
	 * The meta the descriptive finders run on: the refined dimensions and measures (as in
	 * getInsightParentChildrenMeta) with the criteria, and the focused criteria of an explain-data
	 * request (explainData), which the tracer records.
	 */
	public InsightMeta getInsightMeta(InsightDimension[] insightDimensions, InsightMeasure[] insightMeasures,
			InsightCriteria[] insightCriteria, boolean explainData, InsightCriteria[] focusedCriteria,
			DescriptiveIOConf insightConfiguration) throws NLPException {
		// The start and end trace actions share the same label, so the tracer can pair them. The
		// explain-data flag is recorded only at the start.
		if (insightsTracer != null) {
			insightsTracer.startMethodAction("Insight Meta Preprocessing", new StringTrace(explainData ? "explain data" : ""));
		}
		// The flag is passed down to the synonym step. For ID-like columns without a synonym, it
		// lets the pluralized table name serve as the display name.
		boolean useTableNames = insightConfiguration.isUseTableNamesForIDColumns();
		InsightParentMeta insightMeta = new InsightParentMeta();
		// Fresh throwaway sets are passed here because this path needs no ignored or
		// formula/average columns. Those columns are therefore dropped from the returned meta.
		insightMeta.setDimensions(getRefinedInsightDimensions(insightDimensions, new HashSet<InsightDimension>(), new HashSet<InsightDimension>(), MAX_DIMENSION_COUNT, useTableNames));
		insightMeta.setMeasures(getRefinedInsightMeasures(insightMeasures, new HashSet<InsightMeasure>(), new HashSet<InsightMeasure>(), MAX_MEASURE_COUNT, useTableNames));
		insightMeta.setCriteria(insightCriteria);
		insightMeta.setFocusedCriteria(focusedCriteria);
		if (insightsTracer != null) {
			insightsTracer.endMethodAction("Insight Meta Preprocessing", new StringTrace(""));
		}
		return insightMeta;
	}

	
	/**
	 * Parent and Children generation based on Insight Columns
	 * @return InsightPCMeta
	 */
	InsightPCMeta getInsightParentChildrenMeta(InsightDimension[] insightDimensions, 
			                                   InsightMeasure[] insightMeasures, 
			                                   InsightCriteria[] insightCriteria,
			                                   InsightConfiguration insightConfiguration) throws NLPException {
		try {
			// These sets are filled as side outputs of the two refine calls. Only
			// formulaOrAverageMeasures is read afterwards: it feeds the window-function child and
			// the formula metas.
			Set<InsightDimension> ignrNonDateDimensions = new HashSet<InsightDimension>();
			Set<InsightDimension> ignrDateDimensions = new HashSet<InsightDimension>();
			Set<InsightMeasure> ignrMeasures = new HashSet<InsightMeasure>();
			Set<InsightMeasure> formulaOrAverageMeasures = new HashSet<InsightMeasure>();
	
			InsightDimension[] refineInsightDimensions = getRefinedInsightDimensions(insightDimensions, ignrNonDateDimensions, ignrDateDimensions, MAX_DIMENSION_COUNT, insightConfiguration.isUseTableNamesForIDColumns());
			InsightMeasure[] refinedInsightMeasures = getRefinedInsightMeasures(insightMeasures, ignrMeasures, formulaOrAverageMeasures, MAX_MEASURE_COUNT, insightConfiguration.isUseTableNamesForIDColumns());
			
			// An empty measure list is only logged and recorded in the thread-local error log.
			// Processing continues, and the later steps receive empty measure arrays.
			if(refinedInsightMeasures.length == 0) {
				NLPException warning = new NLPException(InsightExceptions.INSIGHTS_META_PREPROCESSING_EXCEPTION, null, "No measures available");
				LOGGER.log(Level.WARNING, "No measures available", warning);
				InsightThreadLocalUtil.logError(InsightMetaPreprocessor.class.getName(), warning.getMessage());
			}
			
			InsightPCMeta insightPCMeta = null;
			InsightParentMeta insightParentMeta = null;
			
			// Having single parent
			// Parent = Crafter Table
			// Children = charts - ((if Running total proposed -> similar to parent but with no containing added dimension )- chart )           
			
			InsightPriority insightPriority = insightConfiguration.getInsightPriority();
			// LOW and DEFAULT priorities keep the refined columns exactly as they are and add no
			// window-function children. Formula metas are still attached afterwards.
			if(insightPriority == InsightPriority.LOW || insightPriority == InsightPriority.DEFAULT){
				// Parent = Crafter Table (no new dimension added)
				insightParentMeta = new InsightParentMeta();
				insightParentMeta.setMeasures(refinedInsightMeasures);
				insightParentMeta.setDimensions(refineInsightDimensions);
				insightParentMeta.setCriteria(insightCriteria);
				
				insightPCMeta = new InsightPCMeta(insightParentMeta);
			}
			else{
				// Parent = Crafter Table (if new dimension added)
				insightParentMeta = getNewParentMeta(refinedInsightMeasures, refineInsightDimensions, insightCriteria,insightPriority);
				insightPCMeta = new InsightPCMeta(insightParentMeta);
	
				// The first child uses the refined measures. The second uses the formula/average
				// measures that were kept out of the refined list, so up to two window-function
				// children can be added.
				InsightChildMeta runningTotal = getwindowFunctionChildMeta(refinedInsightMeasures, refineInsightDimensions, insightCriteria);
				if(runningTotal != null){
					insightPCMeta.addChildMeta(runningTotal);
				}
				
				InsightChildMeta runningTotalForFormulaColumn = getwindowFunctionChildMeta(formulaOrAverageMeasures.toArray(new InsightMeasure[formulaOrAverageMeasures.size()]), refineInsightDimensions, insightCriteria);
				if(runningTotalForFormulaColumn != null){
					insightPCMeta.addChildMeta(runningTotalForFormulaColumn);
				}
			}
			// This runs for every priority, so formula/average measures always get per-dimension
			// formula metas, even when no window-function child was created.
			addChildMetaForFormulaOrAverageColumns(insightPCMeta, formulaOrAverageMeasures, refineInsightDimensions, insightCriteria);
			return insightPCMeta;
		}
		catch(NLPException ne){
			throw ne;
		}
		catch(Exception e) {
			throw new NLPException(InsightExceptions.INSIGHTS_PARENT_CHILD_GEN_EXCEPTION, e);
		}
	}

	
	/**
	 * To get Child Meta with WindowFunction changes
	 * @param measureCols
	 * @param dimensionCols
	 * @param criterias
	 * @return InsightChildMeta with windowFunctionChanges
	 * @throws CloneNotSupportedException
	 */
	private InsightChildMeta getwindowFunctionChildMeta(InsightMeasure[] measureCols, InsightDimension[] dimensionCols, InsightCriteria[] criterias) throws CloneNotSupportedException {
        
		// The child is built if any one of the four window-function validators accepts the
		// columns. Evaluation short-circuits at the first validator that returns true.
		boolean hasWindowFunction = WindowFunctionValidator.validateRunningTotalWF(measureCols, dimensionCols)
				                    || WindowFunctionValidator.validateTotalPercentageWF(measureCols, dimensionCols)
				                    || WindowFunctionValidator.validateDifferencelWF(measureCols, dimensionCols)
				                    || WindowFunctionValidator.validatePercentDifferencelWF(measureCols, dimensionCols);
		
		if(hasWindowFunction){
			// Only the first measure is carried into the child. When called with the
			// formula/average set, that first element comes from HashSet iteration order rather
			// than ranking order.
			InsightMeasure measureCol = measureCols[0];
    		List<InsightDimension> refinedDimensionList = new ArrayList<InsightDimension>();
    		List<InsightCriteria> refinedCriteriaList = new ArrayList<InsightCriteria>();
    		InsightMeasure refinedMeasureCol = null;
    		
    		// Dimensions, criteria and the measure are cloned, so clearing the window function
    		// below leaves the parent's objects untouched.
    		for (InsightDimension dimensionCol : dimensionCols) {
            	refinedDimensionList.add((InsightDimension)dimensionCol.clone());
            }
    		for (InsightCriteria criteria : criterias) {
    			refinedCriteriaList.add((InsightCriteria)criteria.clone());
            }
            refinedMeasureCol = (InsightMeasure)measureCol.clone();
            // The child is the same query without the window function, giving the plain values the
            // window-function result is derived from.
            refinedMeasureCol.setWindowFunction(null);
            
            
    		InsightChildMeta childMeta = new InsightChildMeta(++childIndex);
			childMeta.setMeasures(new InsightMeasure[] {refinedMeasureCol});
			childMeta.setDimensions(refinedDimensionList.toArray(new InsightDimension[refinedDimensionList.size()]));
			childMeta.setCriteria(refinedCriteriaList.toArray(new InsightCriteria[refinedCriteriaList.size()]));
			return childMeta;
    	}
		return null;
	}

	
	/**
	 * Add the new Dimension based on the case and generate the Parent Meta.
	 * 
	 * @param measureCols
	 * @param dimensionCols
	 * @param criterias
	 * @param insightPriority
	 * @return New Parent Meta
	 * @throws NLPException
	 */
	private InsightParentMeta getNewParentMeta(InsightMeasure[] measureCols, InsightDimension[] dimensionCols, InsightCriteria[] criterias,InsightPriority insightPriority) throws NLPException {
	    
        // A parent that already passes the running-total check is returned with its columns
        // unchanged. The same happens when there are no measures.
        boolean isRunningTotalValid = WindowFunctionValidator.validateRunningTotalWF(measureCols, dimensionCols);
        InsightParentMeta newParentMeta=null;
		if (!isRunningTotalValid && measureCols.length > 0)
		{
		    try
		    {
		        List<InsightDimension> newInsightDimensions = new ArrayList<InsightDimension>();

		        newInsightDimensions.addAll(Arrays.asList(dimensionCols));
		        // Returns null when the measures span different clusters. The related-column
		        // lookup is then made with a null cluster ID.
		        Long clusterID = getvalidatedClusterID(measureCols);
		        Pair<InsightDimension[] , InsightDimension[] > dateNonDateDimensions = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols); 
		        int dateDimensionsLength = dateNonDateDimensions.getFirst().length;
		        int nonDateDimensionsLength = dateNonDateDimensions.getSecond().length;

		        // Date example: with MEDIUM priority and dimensions [Region], dateLen = 0 and 0 +
		        // 1 < 3, so a related date column is searched for. With dimensions [OrderDate], no
		        // search is made.
		        if((insightPriority == InsightPriority.MEDIUM || insightPriority == InsightPriority.HIGH) && 
		                dateDimensionsLength < 1 && dateDimensionsLength + nonDateDimensionsLength < MAX_DIMENSION_COUNT)
		        {
		            InsightDimension dateDimension = (InsightDimension)getBestRelatedColumn(RAZDefaultType.DATE, this.dbDetails, clusterID, measureCols, dimensionCols, criterias);
		            if(dateDimension != null)
		                newInsightDimensions.add(dateDimension);
		            // The counter goes up even when no date column was found. That keeps a
		            // HIGH-priority request with no dimensions at 1 + 0 < 3, so it still tries for
		            // a non-date dimension next.
		            dateDimensionsLength++;
		        }
		        // Only HIGH priority with no non-date dimension adds one. For example, with no
		        // dimensions at all, HIGH ends up with a date dimension and a non-date dimension,
		        // while MEDIUM adds only the date.
		        if(insightPriority == InsightPriority.HIGH && 
		                nonDateDimensionsLength == 0 && 
		                dateDimensionsLength + nonDateDimensionsLength < MAX_DIMENSION_COUNT)
		        {
		            // The search uses the original dimensionCols, so the date column added just
		            // above does not influence which dimension is chosen.
		            InsightDimension dimension = (InsightDimension)getBestRelatedColumn(RAZDefaultType.DIMENSION, this.dbDetails, clusterID, measureCols, dimensionCols, criterias);
		            if(dimension != null)
		                newInsightDimensions.add(dimension);
		        }

		        newParentMeta = new InsightParentMeta();
		        newParentMeta.setMeasures(measureCols);
		        newParentMeta.setDimensions(newInsightDimensions.toArray(new InsightDimension[newInsightDimensions.size()]));
		        newParentMeta.setCriteria(criterias);
		        
		        return newParentMeta;
		    }
		    catch(Exception ex)
		    {
		        LOGGER.log(Level.WARNING, null, ex);
		    }
		   
		}

		newParentMeta = new InsightParentMeta();
		newParentMeta.setMeasures(measureCols);
		newParentMeta.setDimensions(dimensionCols);
		newParentMeta.setCriteria(criterias);
		
		return newParentMeta;
	}

	
	
    /**
     * To get an InsightColumn from the Existing InsightColumn, by using the RelatedInformation through their MetaDataInfo.
     * @param targetType
     * @param dbDetails
     * @param clusterID
     * @param measures
     * @param dimensions
     * @param criterias
     * @return InsightColumn
     * @throws Exception
     */
    public InsightColumn getBestRelatedColumn(RAZDefaultType targetType,
            DBDetails dbDetails, Long clusterID,
            InsightMeasure[] measures, InsightDimension[] dimensions,
            InsightCriteria[] criterias) throws Exception {
        
        // Each measure, dimension and criterion is turned into an entity wrapping its metadata
        // candidate. The resulting combination is what the data model uses to find columns related
        // to all of them.
        AnalyticsDataModelInterface analyticsDataModelImpl = InsightsDataModelAPIFactory.getAnalyticsDataModelImpl();
        List<EntityInfo> entityInfoList = new ArrayList<EntityInfo>(); 
        MetaDataInfo mdi;
        EntityInfo entityInfo;
        for(InsightMeasure measure : measures)
        {
            mdi = analyticsDataModelImpl.getMetaCandidate(dbDetails,measure.getClusterID(), measure.getTableID(), measure.getColumnID());
            entityInfo = new AnalyticsEntityInfo(null, null, null,mdi, RAZQDEntityType.MEASURE, Boolean.TRUE, Boolean.FALSE);
            
            entityInfoList.add(entityInfo);
        }
        for(InsightDimension dimension : dimensions)
        {
            mdi = analyticsDataModelImpl.getMetaCandidate(dbDetails,dimension.getClusterID(), dimension.getTableID(), dimension.getColumnID());
            entityInfo = new AnalyticsEntityInfo(null, null, null,mdi, RAZQDEntityType.DIMENSION, Boolean.TRUE, Boolean.FALSE);
            
            entityInfoList.add(entityInfo);
        }
        for(InsightCriteria criteria : criterias)
        {
            mdi = analyticsDataModelImpl.getMetaCandidate(dbDetails,criteria.getClusterID(), criteria.getTableID(), criteria.getColumnID());
            entityInfo = new AnalyticsEntityInfo(null, null, null,mdi, RAZQDEntityType.CRITERIA, Boolean.TRUE, Boolean.FALSE);

            entityInfoList.add(entityInfo);
        }
        EntityInfo[] entityInfoArray = entityInfoList.toArray(new EntityInfo[entityInfoList.size()]);
        RelationalInformation relInfo = analyticsDataModelImpl.getRelationalInformation(entityInfoArray, dbDetails, clusterID);
        // Without relational information the combination is scored with a mean relation score of 0
        // and 0 tables involved.
        MapperCombination mapperCombination = new MapperCombination(entityInfoArray, (relInfo!=null?relInfo.getMeanRelScore().doubleValue():0), (relInfo!=null?relInfo.getNumberOfTablesInvolved().intValue():0));

        if(targetType.equals(RAZDefaultType.DIMENSION)) {
            try {
                // Geographic dimension types are tried first, keeping only columns allowed with
                // the ACTUAL function.
                Set<ColumnType> restrictedTypes = new HashSet<ColumnType>();
                restrictedTypes.addAll(DataModelUtil.getGeoDimensionColumnTypes());
                List<MetaDataInfo> associatedDimensions = analyticsDataModelImpl.getAssociatedColumns(mapperCombination, restrictedTypes, Boolean.FALSE, RAZEntityType.DIMENSION,dbDetails);
                List<MetaDataInfo> bestDimensions = analyticsDataModelImpl.getRestrictedMetaDataInfos(Function.ACTUAL, associatedDimensions);
                
                // If no geographic column qualifies, text dimension types are added to the
                // geographic ones and the search is repeated. This second result is used without
                // the ACTUAL restriction filter.
                if(bestDimensions.isEmpty()) {
                    restrictedTypes.addAll(DataModelUtil.getTextDimensionColumnTypes());
                    bestDimensions = analyticsDataModelImpl.getAssociatedColumns(mapperCombination, restrictedTypes, Boolean.FALSE, RAZEntityType.DIMENSION,dbDetails);
                }
                
                if (bestDimensions.size() > 0) {
                    // The first candidate in the list the data model returns is taken.
                    MetaDataInfo dimensionMDI = bestDimensions.get(0);
                    InsightDimension bestDimension = new InsightDimension(dimensionMDI.getClusterID(), dimensionMDI.getTableID(), dimensionMDI.getColumnID(), 
                                                                          dimensionMDI.getTableName(), dimensionMDI.getColumnName(), dimensionMDI.getColumnType(), Function.ACTUAL);
                    return bestDimension;
                }
                else {
                    return null;
                }
            }
            catch (Exception ex) {
                throw ex;
            }
        }
        else if(targetType.equals(RAZDefaultType.DATE)) {
            try {
                Set<ColumnType> restrictedTypes = DataModelUtil.getDateDimensionColumnTypes();
                AnalyticsDataModelInterface analyticsDataModelInterface = InsightsDataModelAPIFactory.getAnalyticsDataModelImpl();
                // Date candidates are requested as date criteria, with the boolean flag set to
                // TRUE, unlike the FALSE used for dimensions.
                List<MetaDataInfo> bestDateColumns = analyticsDataModelInterface.getAssociatedColumns(mapperCombination, restrictedTypes, Boolean.TRUE, RAZEntityType.DATE_CRITERIA,dbDetails);
                Function dateFunctionFromCriteria, descendantDateFunction, dateFunction = null;
                for (MetaDataInfo dateMDI : bestDateColumns) {
                    // Because dateFunction is reset on every pass, the fallbacks below reduce to
                    // one rule. Use the descendant of the function implied by a date criterion if
                    // there is one, otherwise YEAR.
                    dateFunction = null;
                    dateFunctionFromCriteria = getBestDateFunction(criterias); 
                    if(dateFunctionFromCriteria != null) { 
                        descendantDateFunction = InsightFinderUtil.getDescendantDateFunction(dateFunctionFromCriteria);
                        dateFunction =  descendantDateFunction != null ? descendantDateFunction: ( dateFunction != null ? dateFunction : Function.YEAR);
                    }
                    else {
                        dateFunction = (dateFunction != null ? dateFunction:  Function.YEAR); 
                    }
                    
                    // The first candidate date column that allows the chosen function wins. If
                    // none does, the method falls through and returns null.
                    if(analyticsDataModelImpl.isOperationAllowedOnMetadataInfo(dateFunction, dateMDI)) {
                        InsightDimension bestDateDimension = new InsightDimension(dateMDI.getClusterID(), dateMDI.getTableID(), dateMDI.getColumnID(), 
                                                                                  dateMDI.getTableName(), dateMDI.getColumnName(), dateMDI.getColumnType(), dateFunction);
                        
                        return bestDateDimension;
                    }
                }
            }
            catch (Exception ex) {
                throw ex;
            }
        }
        
        // Reached for any target type other than DIMENSION or DATE, and when no date column
        // qualified.
        return null;
        
    }
	
	
	
	
	
	/**
	 * To check whether all the InsightColumns share the same clusterID
	 * @param cols: Array of InsightColumns 
	 * @return true if all the columns have the same clusterID
	 */
	private boolean validateCluster(InsightColumn[] cols) {
		// Expects at least one column and compares every column's cluster ID with the first one's.
		Long clusterID = cols[0].getClusterID();
		Long tempClusterID;
		for (InsightColumn measureCol : cols) {
			tempClusterID = measureCol.getClusterID();
			if(!clusterID.equals(tempClusterID)){
				return false;
			}
		}
		return true;
	}
	
    /*
    * Returns the common clusterID between given InsightColumn[] else returns null 
    */
    private Long getvalidatedClusterID(InsightColumn[] cols) {
        Long invalid = null, tempClusterID;
        // With an empty array the loop does not run and null is returned. Otherwise the first
        // column's cluster ID is returned only if every column matches it.
        Long clusterID = (cols.length > 0 ? cols[0].getClusterID() : null);
        for (InsightColumn measureCol : cols) {
            tempClusterID = measureCol.getClusterID();
            if (!clusterID.equals(tempClusterID)) {
                return invalid;
            }
        }
        return clusterID;
    }
	
    /**
     * Function to get the entityType based on the Column.
     * InsightMeasure, InsightDimension and InsightCriteria
     * 
     * @param column
     * @return the RAZQDEntityType of the column. 
     */
	private RAZQDEntityType getEntityType(InsightColumn column) {
		// Measure is tested first, then dimension, then criteria. Any other column type yields
		// null.
		if (column instanceof InsightMeasure) {
			return RAZQDEntityType.MEASURE;
		}
		else if (column instanceof InsightDimension) {
			return RAZQDEntityType.DIMENSION;
		}
		else if (column instanceof InsightCriteria) {
			return RAZQDEntityType.CRITERIA;
		}
		return null;
	}
	
    /**
     * To get the best DateFunction Based on the InsightCriteria
     * 
     * @param criterias : Array of InsightCriteria
     * @return the best date function
     */
	private Function getBestDateFunction(InsightCriteria[] criterias) {
		StandardCriteria standardCriteria;
		// The first criterion whose standard criteria is a single or multi date criterion decides
		// the function. Later date criteria are ignored, and null means no date criterion exists.
		for (InsightCriteria criteria : criterias) {
			standardCriteria = criteria.getStandardCriteria();
			if(standardCriteria instanceof DateCriteria || standardCriteria instanceof MultiDateCriteria) {
				return InsightFinderUtil.getDateFunctionFromCriteriaType(criteria.getCriteriaType());
			}
		}
		return null;
	}

	/*
	 * Returns the cloned InsightColumns from the given InsightColumns
	 */
	private InsightColumn[] getClonedColumns(InsightColumn[] insightColumns) throws CloneNotSupportedException {
		List<InsightColumn> insightColumnList = new ArrayList<InsightColumn>();
		for (InsightColumn insightColumn : insightColumns) {
			// Each element is cloned separately, so changes to the returned columns do not touch
			// the inputs.
			insightColumnList.add((InsightColumn)insightColumn.clone());
		}
		return insightColumnList.toArray(new InsightColumn[insightColumnList.size()]);
	}
	
	/*
	 * Returns the refined dimensionTrees
	 * 1.decides which date columns have to be prioritized
	 * 2.keeps count to avoid selecting too many dimension trees
	 * 3.if there are any dimension-trees left they are added to the ignore sets
	 */
	private InsightDimension[] getRefinedInsightDimensions(InsightDimension[] insightDimensions, 
					Set<InsightDimension> ignrNonDateDimensions, Set<InsightDimension> ignrDateDimensions, int totalDimensions,
                    boolean useTableNamesForIDColumns) throws NLPException {
		List<InsightDimension> refinedInsightDimMeta = new ArrayList<InsightDimension>();
		if (insightDimensions.length > 0) {
		    
            // The LinkedHashSet removes duplicate dimensions by their equality while keeping input
            // order. The datatype and synonym are set on these same objects, so the caller's
            // instances are modified.
            Set<InsightDimension> uniqueDimensions = new LinkedHashSet<>(Arrays.asList(insightDimensions)); 
            identifyDimesnionScalarType(uniqueDimensions, useTableNamesForIDColumns);
            
            InsightDimension[] uniqueDimensionsArray = uniqueDimensions.toArray(new InsightDimension[uniqueDimensions.size()]);
            // All unique dimensions are requested from ranking, so ranking only reorders them. The
            // loop below applies the limits.
            InsightColumn[] rankedColumns = InsightColumnUtil.getRankedInsightColumns(uniqueDimensionsArray, uniqueDimensionsArray.length, dbDetails, true);
            
			Deque<InsightDimension> ignrNonDateQueue = new ArrayDeque<InsightDimension>();
			InsightDimension uniqueDimension;
			int dateColLimit = MAX_DATE_COUNT;
			int nonDateColLimit = totalDimensions - dateColLimit;
			Datatype datatype;
			for (InsightColumn rankedColumn : rankedColumns) {
			    uniqueDimension = (InsightDimension) rankedColumn;
			    // Every ranked dimension is marked as a chart column, including the ones that end
			    // up in the ignore sets.
			    uniqueDimension.setIsChartColumn(true);
			    datatype = uniqueDimension.getScalarDatatype();
			    if(InsightGenerator.PRIORITY_DATE_DIM_DATATYPES.contains(datatype)) {
			        if(dateColLimit > 0) {
			            refinedInsightDimMeta.add(uniqueDimension);
			            dateColLimit--;
			        }
			        else {
	                   // Extra date dimensions go straight to the date ignore set. They are not
	                   // queued, so they can never fill leftover slots.
	                   ignrDateDimensions.add(uniqueDimension);
	                }
			    }
			    else if(InsightGenerator.PRIORITY_NON_DATE_DIM_DATATYPES.contains(datatype)) {
			        if(nonDateColLimit > 0) {
			            refinedInsightDimMeta.add(uniqueDimension);
			            nonDateColLimit--;
			        }
			        else {
			            ignrNonDateQueue.add(uniqueDimension);
			        }
			    }
			    else {
			        // Dimensions whose datatype is in neither priority list compete for leftover
			        // slots along with the excess priority non-date dimensions, in ranking order.
			        ignrNonDateQueue.add(uniqueDimension);
			    }
			}
			
			//Fill the remaining slots from the ignored non-date dimensions, store the rest
	        int totalAdditionalDimensions = dateColLimit + nonDateColLimit;
			// Leftover date and non-date slots are filled from the queue. Example with a limit of
			// 3 and ranked [D1 date, D2 date, N1, X other]: D1 takes the date slot, D2 is ignored,
			// N1 takes one non-date slot and X is queued; one slot is left, so X is added, giving
			// [D1, N1, X].
			while(totalAdditionalDimensions != 0 && totalAdditionalDimensions > 0) {
				totalAdditionalDimensions--;
				if(!ignrNonDateQueue.isEmpty()) {
					refinedInsightDimMeta.add(ignrNonDateQueue.poll());
				}
				else {
					break;
				}
			}
				
			// Whatever is still queued after the fill goes to the non-date ignore set.
			ignrNonDateDimensions.addAll(ignrNonDateQueue);
		}
		return refinedInsightDimMeta.toArray(new InsightDimension[refinedInsightDimMeta.size()]);
	}
	
	
	
	/*
     * Returns the refined InsightMeasure[]
     * 1.keeps count to avoid selecting too many Measures
     * 2.formula or average measures are collected separately
     * 3.if there are any measures left they are added to ignoreSet
     */
	private InsightMeasure[] getRefinedInsightMeasures( InsightMeasure[] insightMeasures, 
			                      Set<InsightMeasure> ignoredInsightMeasures, Set<InsightMeasure> formulaOrAverageMeasures,
			                      int totalMeasure, boolean useTableNamesForIDColumns) throws NLPException {
				
		List<InsightMeasure> refinedInsightMeaMeta = new ArrayList<InsightMeasure>();
		if(insightMeasures.length > 0) {
			// Deduplicated and tagged in the same way as dimensions, mutating the caller's measure
			// objects.
			Set<InsightMeasure> uniqueMeasures = new LinkedHashSet<>(Arrays.asList(insightMeasures));
			identifyMeasureScalarType(uniqueMeasures, useTableNamesForIDColumns);
			
			InsightMeasure[] uniqueMeasuresArray = uniqueMeasures.toArray(new InsightMeasure[uniqueMeasures.size()]);
			InsightColumn[] rankedColumns = InsightColumnUtil.getRankedInsightColumns(uniqueMeasuresArray, uniqueMeasuresArray.length, dbDetails, true);
			
			Deque<InsightMeasure> ignoredMeasureQueue = new ArrayDeque<InsightMeasure>();
			InsightMeasure uniqueMeasure;
			Datatype datatype;
			for (InsightColumn rankedColumn : rankedColumns) {
				uniqueMeasure = (InsightMeasure) rankedColumn;
				uniqueMeasure.setIsChartColumn(true);
				// Formula measures with the FORMULA function, and AVERAGE measures, are routed to
				// their own set. Each still uses up one of the measure slots.
				if((uniqueMeasure.isFormulaColumn() && uniqueMeasure.getFunction() == Function.FORMULA) || uniqueMeasure.getFunction() == Function.AVERAGE) {
                    formulaOrAverageMeasures.add(uniqueMeasure);
                    // The counter can drop below zero when there are more formula/average measures
                    // than the limit. The fill loop then adds nothing.
                    totalMeasure--;
				}
                else {
                    datatype = uniqueMeasure.getScalarDatatype();
                    // Measures with a restricted datatype are dropped outright. They appear in
                    // neither the result nor the ignore set.
                    if(!InsightGenerator.RESTRICTED_SCALAR_MEA_DATATYPES.contains(datatype)) {
                        if(InsightGenerator.PRIORITY_SCALAR_MEA_DATATYPES.contains(datatype)) {
                            if(totalMeasure > 0) {
                                refinedInsightMeaMeta.add(uniqueMeasure);
                                totalMeasure--;
                            }
                            else {
                                ignoredMeasureQueue.add(uniqueMeasure);
                            }
                        }
                        else {
                            ignoredMeasureQueue.add(uniqueMeasure);
                        }
                    }
                }
			}
			
			// Leftover slots are filled from the queue. Example with a limit of 3 and ranked [F
			// average, M1, M2 priority, M3 other]: F takes a slot, leaving 2; M1 and M2 use them;
			// M3 is queued and, with no slots left, becomes ignored.
			while (totalMeasure != 0 && totalMeasure > 0) {
				totalMeasure--;
				if(!ignoredMeasureQueue.isEmpty()) {
					refinedInsightMeaMeta.add(ignoredMeasureQueue.poll());
				}
				else {
					break;
				}
			}
				
			ignoredInsightMeasures.addAll(ignoredMeasureQueue);
		}
		return refinedInsightMeaMeta.toArray(new InsightMeasure[refinedInsightMeaMeta.size()]);
	}
	
    private void identifyDimesnionScalarType(Set<InsightDimension> insightColumns, boolean useTableNamesForIDColumns) throws NLPException {
        Datatype dataType;
        for (InsightColumn insightColumn : insightColumns) {
            String columnName = insightColumn.getColumnName();
            ColumnType columnType = insightColumn.getColumnType();
            // Columns without a name or column type are skipped, so they keep whatever scalar
            // datatype they already had. The ranking and limits then classify them by that value.
            if(columnName != null && columnType != null){
                PredictedScalarInfo predictedScalarInfo = ScalarIdentifierEngine.getColumnScalarInfo(columnName, 
                        columnType,Boolean.TRUE);
                dataType = predictedScalarInfo.getDatatype();
                insightColumn.setScalarDatatype(dataType);
                setSynonym(insightColumn, predictedScalarInfo, useTableNamesForIDColumns);
            }
            
        }
    }
    
    private void identifyMeasureScalarType(Set<InsightMeasure> insightColumns, boolean useTableNamesForIDColumns) throws NLPException {
        Datatype dataType;
        for (InsightColumn insightColumn : insightColumns) {
            String columnName = insightColumn.getColumnName();
            ColumnType columnType = insightColumn.getColumnType();
            if(columnName != null && columnType != null){
                PredictedScalarInfo predictedScalarInfo = ScalarIdentifierEngine.getColumnScalarInfo(columnName, 
                        columnType, Boolean.TRUE);
                dataType = predictedScalarInfo.getDatatype();
                insightColumn.setScalarDatatype(dataType);
                setSynonym(insightColumn, predictedScalarInfo, useTableNamesForIDColumns);
            }
        }
    }
    
    private void setSynonym(InsightColumn insightColumn, PredictedScalarInfo predictedScalarInfo, boolean useTableNamesForIDColumns) throws NLPException {
        
        try{
            // Only primary/lookup columns and PLAIN-typed columns get a display synonym. Other
            // columns are left as they are.
            if(predictedScalarInfo.isPrimaryOrLookupColumn() || predictedScalarInfo.getDatatype() == Datatype.PLAIN)
            {
                AnalyticsDataModelInterface admi = InsightsDataModelAPIFactory.getAnalyticsDataModelImpl();
                MetaDataInfo mdi = admi.getMetaCandidate(dbDetails, insightColumn.getClusterID(), insightColumn.getTableID(), insightColumn.getColumnID());
                if (mdi != null) {
                    String[] synonyms = mdi.getSynonyms();
                    
                    // The first configured synonym is used, with its first letter capitalized for
                    // the current query language.
                    String synonymUsed = synonyms != null && synonyms.length > 0 ? synonyms[0] : null;
                    if (synonymUsed != null) {
                        LinguisticAPI api = LinguisticAPIFactory.getInstance(NLPUtil.getQueryLanguage());
                        insightColumn.setSynonymUsed(api.capitalizeFirstLetter(synonymUsed));
                    }
                    else {
                        // With no synonym, the pluralized table name is used only when the
                        // configuration allows it. Otherwise no synonym is set.
                        if (useTableNamesForIDColumns) {
                            LinguisticAPI api = LinguisticAPIFactory.getInstance(NLPUtil.getQueryLanguage());
                            insightColumn.setSynonymUsed(api.pluralize(insightColumn.getTableName()));
                        }
                    }
                }
            }
        }
        catch(NLPException ne){
            throw ne;
        }
        catch(Exception e){
            LOGGER.log(Level.WARNING, "Cannot Identify Synonym for the column", e);
        }
        
    }
    
    private void addChildMetaForFormulaOrAverageColumns(InsightPCMeta insightPCMeta, Set<InsightMeasure> formulaOrAvgMeasures, InsightDimension[] refineInsightDimensions, InsightCriteria[] insightCriteria) {
        // This local counter hides the window-function childIndex field and restarts at 0 on each
        // call. Formula metas are therefore numbered 1, 2, … independently of the child metas.
        int childIndex = 0;
        for (InsightMeasure aggregateMeasure : formulaOrAvgMeasures) {
            // One formula meta is added per measure and dimension pair. For example, 2
            // formula/average measures and 3 dimensions give 6 metas indexed 1 to 6. No dimensions
            // gives none.
            for (InsightDimension refineInsightDimension : refineInsightDimensions) {
                InsightFormulaMeta insightFormulaMeta = new InsightFormulaMeta(++childIndex, aggregateMeasure, refineInsightDimension, insightCriteria); 
                insightPCMeta.addFormulaMeta(insightFormulaMeta);
            }
        }
        
    }
}
