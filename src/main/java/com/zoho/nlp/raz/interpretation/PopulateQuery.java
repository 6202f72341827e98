package com.zoho.nlp.raz.interpretation;

import com.zoho.nlp.NLPDetails;
import com.zoho.nlp.analytics.function.AnalyticsFunctionUtil;
import com.zoho.nlp.analytics.interpretation.AnalyticsInterpretationUtil;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.dataholder.Criteria;
import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.function.WindowFunctionHolder;
import com.zoho.nlp.dataholder.Dimension;
import com.zoho.nlp.dataholder.Measure;
import com.zoho.nlp.raz.dataholder.RAZQuery;
import com.zoho.nlp.dataholder.CriteriaInfo;
import com.zoho.nlp.dataholder.DimensionInfo;
import com.zoho.nlp.dataholder.MeasureInfo;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.raz.util.RAZUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * <code>PopulateQuery</code> query framer from the extractions performed by 
 * RAZ for the natural language query.
 * </p>
 * @see com.zoho.nlp.raz.dataholder.RAZQuery
 */


public class PopulateQuery{

    private static final Logger LOGGER = Logger.getLogger(PopulateQuery.class.getName());

    /**
     * To get the query.
     * @param measureInfoSet Extracted set of measures.
     * @param dimensionInfoSet Extracted set of dimensions.
     * @param criteriaInfoSet Extracted set of criteria.
     * @param useStartAndEndTime True if both start time and end time exists.
     * @param razDetails NLP details the query is built from.
     * @param dbDetails Details of the database the question is about.
     * @return Framed query for the natural language query.
     * @throws Exception If any occurs during query framing.
     */

    public static RAZQuery getQuery(Set<MeasureInfo> measureInfoSet, Set<DimensionInfo> dimensionInfoSet, Set<CriteriaInfo> criteriaInfoSet, Boolean useStartAndEndTime, NLPDetails razDetails, DBDetails dbDetails) {
    
        RAZQuery query = new RAZQuery(razDetails);
        ArrayList<Measure> measureList = new ArrayList<>();
        ArrayList<Dimension> dimensionList = new ArrayList<>();
        ArrayList<Criteria> criteriaList = new ArrayList<>();

        // to get measures from measure info
        Iterator measureInfoSetIterator = measureInfoSet.iterator();
        // Measures without permission come back from getMeasure as null and are dropped here, so
        // the query can hold fewer measures than measureInfoSet.
        while(measureInfoSetIterator.hasNext()){
            MeasureInfo measureInfo = (MeasureInfo) measureInfoSetIterator.next();
            Measure measure = getMeasure(measureInfo, dbDetails);
            if(measure!=null){
                measureList.add(measure);
            }
        }

        // to get dimensions from dimension info
        if(RAZUtil.areEntitiesReorderingAllowed()){
            // Dimensions are bucketed by column type. Each LinkedHashSet keeps input order within
            // its bucket, so only the order between buckets changes.
            Set<DimensionInfo> dateDimensionInfo = new LinkedHashSet<>();
            Set<DimensionInfo> geoDimensionInfo = new LinkedHashSet<>();
            Set<DimensionInfo> otherDimensionInfo = new LinkedHashSet<>();
            Iterator dimensionInfoSetIterator = dimensionInfoSet.iterator();
            while (dimensionInfoSetIterator.hasNext()) {
                DimensionInfo dimensionInfo = (DimensionInfo) dimensionInfoSetIterator.next();
                ColumnType columnType = dimensionInfo.getMetaDataInformation().getColumnType();
                // In this branch a dimension without permission is left out entirely. The
                // non-reordering branch below keeps it as a blank Dimension instead.
                Boolean isPermittedDim = isPermissionAvailable(dimensionInfo.getMetaDataInformation().getIDHolder(), dbDetails);
                if(isPermittedDim){
                    if(columnType!=null){
                        switch (columnType) {
                            case DATE:
                                dateDimensionInfo.add(dimensionInfo);
                                // useStartAndEndTime is unboxed here, so it must be non-null
                                // whenever a permitted DATE dimension is present.
                                if(useStartAndEndTime){
                                    Double existingFunRank = dimensionInfo.getFunctionRank();
                                    // A function rank of exactly 1.0 keeps the extracted date
                                    // function; any other rank lets the start and end dates choose
                                    // it. The rank must be non-null because equals is called on
                                    // it.
                                    if(!existingFunRank.equals(1.0)){
                                        String functionBasedOnStartAndEndTime = AnalyticsFunctionUtil.getDateFunctionBasedOnStartAndEndDate(dimensionInfo.getMetaDataInformation(), dbDetails);
                                        // A null result leaves the extracted function unchanged.
                                        if(functionBasedOnStartAndEndTime!=null){
                                            // This writes into the DimensionInfo taken from the
                                            // caller's set, so the new function is also seen by
                                            // anything else holding that object.
                                            dimensionInfo.setFunction(functionBasedOnStartAndEndTime);
                                        }
                                    }
                                }
                                break;
                            case GEO:
                                geoDimensionInfo.add(dimensionInfo);
                                break;
                            default:
                                otherDimensionInfo.add(dimensionInfo);
                                break;
                        }
                    }
                    else{
                        // A dimension with no column type is handled like any other non-date,
                        // non-geo dimension.
                        otherDimensionInfo.add(dimensionInfo);
                    }
                }
            }
            // Final order is geo, then date, then the rest. For example, an other column O, a date
            // column D and a geo column G given as O, D, G come out as G, D, O.
            addDimensions(dimensionList, geoDimensionInfo, dbDetails);
            addDimensions(dimensionList, dateDimensionInfo, dbDetails);
            addDimensions(dimensionList, otherDimensionInfo, dbDetails);
        }
        else{
            // Without reordering, every dimension is passed on in input order. Those without
            // permission still appear, as the blank Dimension that getDimension returns.
            addDimensions(dimensionList, dimensionInfoSet, dbDetails);
        }

        // to get criteria from criteria info
        Iterator criteriaInfoSetIterator = criteriaInfoSet.iterator();
        while(criteriaInfoSetIterator.hasNext()){
            CriteriaInfo criterionInfo = (CriteriaInfo) criteriaInfoSetIterator.next();
            // Every criterion yields an entry. One without permission is added as a blank Criteria
            // rather than left out, unlike measures.
            criteriaList.add(getCriteria(criterionInfo, dbDetails));
        }
        query.addMultipleCriteria(criteriaList.toArray(new Criteria[criteriaList.size()]));
        query.addMultipleDimensions(dimensionList.toArray(new Dimension[dimensionList.size()]));
        query.addMultipleMeasures(measureList.toArray(new Measure[measureList.size()]));
        return query;
    }
    
    /**
     * To get measure for the measure info.
     * @param measureInfo Extracted measure info.
     * @param dbDetails Details of the database the question is about.
     * @return Framed measure for the measure info, or null if the measure is not permitted.
     * @see com.zoho.nlp.dataholder.MeasureInfo
     * @see com.zoho.nlp.dataholder.Measure
     */
    
    private static Measure getMeasure(MeasureInfo measureInfo, DBDetails dbDetails){
        Measure measure;
        Boolean isPermittedMes = isPermissionAvailable(measureInfo.getMetaDataInformation().getIDHolder(), dbDetails);
        if(isPermittedMes){
            measure = new Measure();
            measure.setTableName(measureInfo.getTableName());
            measure.setColumnName(measureInfo.getColumnName());
            measure.setColumnSpan(measureInfo.getColumnSpan());
            measure.setColumnFunctionSpan(measureInfo.getColumnFunctionSpan());
            measure.setWindowFunctionSpan(measureInfo.getWindowFunctionSpan());
            String function = measureInfo.getFunction();
            measure.setFunction(AnalyticsInterpretationUtil.getFunctionType(function));
            if(measureInfo.getWindowFunction()!=null) {
                // A window function is set only when one was extracted; otherwise none is set on
                // the measure here.
                WindowFunctionHolder windowFunction = new WindowFunctionHolder(AnalyticsInterpretationUtil.getWindowFunctionType(measureInfo.getWindowFunction()), 1);
                measure.setWindowFunction(windowFunction);
            }
            measure.setFormulaColumnStatus(measureInfo.isFormulaColumn());
            measure.setSortType(measureInfo.getSortType());
            measure.setColumnType(measureInfo.getColumnType());
            measure.setMetaDataInformation(measureInfo.getMetaDataInformation());
        }
        else{
            measure = null;
        }
        return measure;
    }
    
    /**
     * To get criteria for the criteria info.
     * @param criterionInfo Extracted criteria info.
     * @param dbDetails Details of the database the question is about.
     * @return Framed criteria for the criteria info.
     * @see com.zoho.nlp.dataholder.CriteriaInfo
     * @see com.zoho.nlp.dataholder.Criteria
     */
    
    public static Criteria getCriteria(CriteriaInfo criterionInfo, DBDetails dbDetails){
        // The Criteria is created before the permission check, so a criterion without permission
        // returns an empty object, never null.
        Criteria criteria = new Criteria();
        Boolean isPermittedCri = isPermissionAvailable(criterionInfo.getMetaDataInformation().getIDHolder(), dbDetails);
        if(isPermittedCri){
            criteria.setTableName(criterionInfo.getTableName());
            criteria.setColumnName(criterionInfo.getColumnName());
            String function = criterionInfo.getFunction();
            criteria.setFunction(AnalyticsInterpretationUtil.getFunctionType(function));
            String criteriaType = criterionInfo.getCriteriaType();
            criteria.setCriteriaType(AnalyticsInterpretationUtil.getCriteriaType(criteriaType));
            criteria.setCriteriaValue(criterionInfo.getCriteriaValues());
            criteria.setStandardCriteria(criterionInfo.getStdCriteria());
            criteria.setCriteriaInclusion(criterionInfo.isCriteriaIncluded());
            criteria.setFormulaColumnStatus(criterionInfo.isFormulaColumn());
            criteria.setColumnType(criterionInfo.getColumnType());
            criteria.setMetaDataInformation(criterionInfo.getMetaDataInformation()); 
            criteria.setColumnSpan(criterionInfo.getColumnSpan());
            criteria.setColumnFunctionSpan(criterionInfo.getColumnFunctionSpan());
            criteria.setCriteriaValSpan(criterionInfo.getCriteriaValSpan());
            criteria.setCriteriaNegationSpan(criterionInfo.getNegationSpan());
        }
        return criteria;
    }
    
    /**
     * To get dimension for the dimension info.
     * @param dimensionInfo Extracted dimension info.
     * @param dbDetails Details of the database the question is about.
     * @return Framed dimension for the dimension info.
     * @see com.zoho.nlp.dataholder.DimensionInfo
     * @see com.zoho.nlp.dataholder.Dimension
     */
    
    private static Dimension getDimension(DimensionInfo dimensionInfo, DBDetails dbDetails){
        // The Dimension is created before the permission check, so a dimension without permission
        // returns an empty object, never null.
        Dimension dimension = new Dimension();
        Boolean isPermitted = isPermissionAvailable(dimensionInfo.getMetaDataInformation().getIDHolder(), dbDetails);
        if(isPermitted){
            dimension.setTableName(dimensionInfo.getTableName());
            dimension.setColumnName(dimensionInfo.getColumnName());
            String function = dimensionInfo.getFunction();
            dimension.setFunction(AnalyticsInterpretationUtil.getFunctionType(function));
            dimension.setFormulaColumnStatus(dimensionInfo.isFormulaColumn());
            dimension.setSortType(dimensionInfo.getSortType());
            dimension.setColumnType(dimensionInfo.getColumnType());
            dimension.setMetaDataInformation(dimensionInfo.getMetaDataInformation());
            dimension.setColumnSpan(dimensionInfo.getColumnSpan());
            dimension.setColumnFunctionSpan(dimensionInfo.getColumnFunctionSpan());
        }
        return dimension;
    }

    /**
     * To add dimensions for set of dimension infos.
     * @param dimensionList list of new added dimensions.
     * @param dimensionInfoSet Extracted set of dimension infos.
     * @param dbDetails Details of the database the question is about.
     * @see com.zoho.nlp.dataholder.DimensionInfo
     * @see com.zoho.nlp.dataholder.Dimension
     */

    private static void addDimensions(List<Dimension> dimensionList, Set<DimensionInfo> dimensionInfoSet, DBDetails dbDetails){
        // Dimensions are appended in the iteration order of dimensionInfoSet, so that set's
        // ordering decides their order in the query.
        Iterator dimensionInfoSetIterator = dimensionInfoSet.iterator();
        while (dimensionInfoSetIterator.hasNext()) {
            DimensionInfo dimensionInfo = (DimensionInfo) dimensionInfoSetIterator.next();
            dimensionList.add(getDimension(dimensionInfo, dbDetails));
        }
    }

    /**
     * Whether the user may see the column at all, without the cluster or blacklist limits. A
     * failed check counts as not permitted.
     */
    private static Boolean isPermissionAvailable(IDHolder idHolder, DBDetails dbDetails){
        try{
            return DataModelUtil.getPermittedOperationsForColumn(idHolder, Boolean.FALSE, Boolean.FALSE, dbDetails) != null;
        }catch(Exception e){
            LOGGER.log(Level.SEVERE, "Exception occured while checking the permission so ignoring this idholder", e);
            return Boolean.FALSE;
        }
    }
}
