/*
 * Turns top/bottom ranking phrases found in a parsed question into ranked criteria on a RAZQuery.
 * handleTopBotThrashedEntity joins each sub-holder's standardized tokens and translates them as a
 * top/bottom criterion. getCriteriaValue groups the resulting report filters by filter type.
 * getBestMetaDataInfoForTopBotCriteria chooses the column to rank on. One Criteria per filter type
 * is then built and added to the query. The only shared state is the static logger, so calls need
 * no set order; the first-dimension and string-joining helpers stand alone.
 */
package com.zoho.nlp.raz.interpretation;

import com.zoho.nlp.dataholder.QDCriteriaType;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.dataholder.Criteria;
import com.zoho.nlp.raz.dataholder.RAZQuery;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.raz.dataholder.core.QDCriteriaSubHolder;
import com.zoho.nlp.raz.dataholder.interpreter.CriteriaInfo;
import com.zoho.nlp.raz.dataholder.interpreter.DimensionInfo;
import com.zoho.nlp.raz.dataholder.interpreter.MeasureInfo;
import com.zoho.nlp.function.RankedFunction;
import com.zoho.nlp.datamodel.meta.ColumnProperty;
import com.zoho.nlp.dbdetails.ClusterDetails;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.datamodelapi.DataModelAPI;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.translation.TranslationEngine;
import com.zoho.nlp.translation.datastructure.StandardCriteria;
import com.zoho.nlp.translation.plugin.TranslationPlugin;
import com.zoho.nlp.translation.plugin.reports.ReportsFilter;
import com.zoho.nlp.translation.querydetails.TranslationQueryDetails;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ThrahedEntitiesFinder
{
    private static final Logger LOGGER = Logger.getLogger(ThrahedEntitiesFinder.class.getName());
    
    /**
     * Picks the column a top/bottom criterion is ranked on. The first measure that has a column
     * type and is neither LOOKUP nor PRIMARY returns its meta candidate at once. Otherwise a
     * measure column from the base table's cluster is used. Returns null if nothing is found; an
     * exception is logged and rethrown unchecked.
     */
    private MetaDataInfo getBestMetaDataInfoForTopBotCriteria(Set<DimensionInfo> dimensionInfoSet, Set<MeasureInfo> measureInfoSet, Long dbID, HttpServletRequest request)
    {
        // Holds the table to search when no measure qualifies. The measure loop leaves it at the
        // last rejected measure, and the first dimension, if any, then overrides it. For example,
        // measures [M1 LOOKUP, M2 PRIMARY] plus dimension D1 end with D1's holder; with no
        // dimension it stays M2's.
        IDHolder baseIDHolder = null;
        MetaDataInfo bestMeasureColumn = null;
        
        try
        {
            if(measureInfoSet.size() > 0)
            {
                for (Iterator iterator = measureInfoSet.iterator(); iterator.hasNext();)
                {
                    MeasureInfo measureInfo = (MeasureInfo) iterator.next();
                   
                    ColumnType columnType = measureInfo.getColumnType();
                    ColumnProperty columnProperty = measureInfo.getMetaDataInformation().getColumnProperty();

                    if (columnType != null && columnProperty != ColumnProperty.LOOKUP && columnProperty != ColumnProperty.PRIMARY)
                    {
                        MetaDataInfo tempMetaDataInfo = measureInfo.getMetaDataInformation();
                        
                        // Returning here skips every later measure and the table and cluster
                        // search entirely.
                        return DataModelAPI.getMetaCandidate(dbID, tempMetaDataInfo.getClusterID(), tempMetaDataInfo.getTableID(), tempMetaDataInfo.getColumnID(), request);
                    }
                    else
                    {
                        baseIDHolder = measureInfo.getMetaDataInformation().getIDHolder();
                    }
                }
            }
            
            if(dimensionInfoSet.size() > 0)
            {
                for (Iterator iterator = dimensionInfoSet.iterator(); iterator.hasNext();)
                {
                    DimensionInfo dimensionInfo = (DimensionInfo) iterator.next();
                    baseIDHolder = dimensionInfo.getMetaDataInformation().getIDHolder();
                    // The break means only the first dimension in iteration order is ever used.
                    break;
                }
            }
            
            if(baseIDHolder != null)
            {
                /** Get finder structure using table table ID **/
                MetaDataInfo[] tableColumns = DataModelAPI.getAllColumnsFromTable(dbID, baseIDHolder.getClusterID(), baseIDHolder.getTableID(), Boolean.TRUE, request);
                // Keeps only measure-typed columns, so a table with none of them leaves the array
                // empty and nothing is picked from it.
                tableColumns = RAZUtil.getRestrictedColumns(tableColumns, RAZUtil.getMeasureColumnTypes());

                if(tableColumns.length > 0)
                {
                    /** Pick the best match from current table **/
                    bestMeasureColumn = tableColumns[0];
                }

                /** Get finder structure using table cluster ID **/
                MetaDataInfo[] clusterColumns = DataModelAPI.getAllColumns(dbID,baseIDHolder.getClusterID(), Boolean.TRUE, request);
                clusterColumns = RAZUtil.getRestrictedColumns(clusterColumns, RAZUtil.getMeasureColumnTypes());

                // A non-empty cluster list replaces the table pick. The table's first column
                // survives only when the cluster has no measure columns after restriction.
                if(clusterColumns.length > 0)
                {
                    /** Pick the best match from root table cluster **/
                    bestMeasureColumn = clusterColumns[0];
                }
            }
        }
        catch (Exception e)
        {
            // Logged with details and rethrown so the caller reports the failure.
            LOGGER.log(Level.SEVERE,"Exception occured while finding the column for the thrashed top bot entity", e);
            throw new RuntimeException(e);
        }
        
        return bestMeasureColumn;
    }
        
    /**
     * Returns TRUE once every sub-holder is processed, even if none added a criterion, and FALSE
     * if anything throws. Criteria already added to the query before a failure stay there. The
     * measure, dimension and ID arguments are passed through to column selection and criterion
     * building.
     */
    private Boolean handleTopBotThrashedEntity(QDCriteria qdCriteria,Set<MeasureInfo> measureInfoSet,Set<DimensionInfo> dimensionInfoSet,Set<CriteriaInfo> criteriaInfoSet,RAZQuery query,Long dbID,Long clusterID,HttpServletRequest request)
    {
        try
        {
            QDCriteriaSubHolder[] qdCriteriaSubHolders = qdCriteria.getQDCriteriaSubHolders();
            
            for (QDCriteriaSubHolder qdCriteriaSubHolder : qdCriteriaSubHolders)
            {
                String rawCriteria = RAZUtil.concatStrValues(qdCriteriaSubHolder.getStandardizedTokens());
                
                // A sub-holder whose tokens join to null has nothing to translate and is skipped.
                if (rawCriteria == null)
                {
                    continue;
                }
                
                // A new engine is built for each sub-holder, and the text is translated
                // specifically as a top/bottom criterion.
                TranslationEngine translationEngine = new TranslationEngine(TranslationPlugin.ZohoPlugin.ZOHO_REPORTS);
                TranslationQueryDetails transaltionQueryDetails = translationEngine.translate(rawCriteria, TranslationEngine.TranslationType.TOP_BOTTOM_CRITERIA);
                StandardCriteria stdCriteria = transaltionQueryDetails.getCriteria();
                ReportsFilter[] reportsFilters = null;
                Boolean isCriteriaIncluded = Boolean.TRUE;
                
                // The exclusion flag comes from the parent criterion, so it applies to every
                // criterion built from all its sub-holders.
                if(qdCriteria.isCriterionNeedToBeExclude())
                {
                    isCriteriaIncluded = Boolean.FALSE;
                }
                
                if (transaltionQueryDetails.getPluginFilters() != null)
                {
                    // The plugin filters are cast to the reports filter type because the engine
                    // was created with the reports plugin.
                    reportsFilters = (ReportsFilter[]) transaltionQueryDetails.getPluginFilters();
                }

                if(reportsFilters != null)
                {
                    Map<String,Set<String>>criteriaTypeVSCriteriaValues = getCriteriaValue(reportsFilters);
                
                    // When no filter has both a value and a type, the map is empty, no column
                    // lookup happens and nothing is added.
                    if(criteriaTypeVSCriteriaValues.size() > 0)
                    {
                        MetaDataInfo bestMeasureColumn = getBestMetaDataInfoForTopBotCriteria(dimensionInfoSet, measureInfoSet, dbID, request);

                        if(bestMeasureColumn != null)
                        {
                            Boolean isFormulaColumn = Boolean.FALSE;
                            // The formula flag is passed into each CriteriaInfo built for this
                            // column.
                            if(bestMeasureColumn.getColumnProperty() == ColumnProperty.FORMULA_COLUMN)
                            {
                                isFormulaColumn = Boolean.TRUE;
                            }

                            // One ranked function is built per sub-holder and shared by every
                            // filter type below.
                            RankedFunction rankedFunction = EntityFunction.getCriteriaFunction(bestMeasureColumn, null, null
                                                                                            , QDCriteriaType.TOP_BOTTOM_CRITERIA, dbID,request);

                            for (Iterator<Map.Entry<String, Set<String>>> iterator = criteriaTypeVSCriteriaValues.entrySet().iterator(); iterator.hasNext();)
                            {
                                Map.Entry<String, Set<String>> entry = iterator.next();
                                String criteriaType = entry.getKey();
                                Set<String> criteriaValues = entry.getValue();
                            
                                // Each filter type yields one criterion that carries all of that
                                // type's collected values, with the same column, function,
                                // inclusion flag and translated criteria.
                                com.zoho.nlp.dataholder.CriteriaInfo criteriaInfo = new com.zoho.nlp.dataholder.CriteriaInfo(bestMeasureColumn, rankedFunction.getFunction(), criteriaValues, criteriaType, 
                                                                                    isCriteriaIncluded, isFormulaColumn, Boolean.TRUE,stdCriteria,null,null,null,null,Boolean.TRUE);

                                // A null clusterID gives DBDetails a null cluster array instead of
                                // a one-element array.
                                Criteria criteria = PopulateQuery.getCriteria(criteriaInfo, new DBDetails<Long>(dbID,
                                        clusterID == null ? null : new ClusterDetails[] { new ClusterDetails(clusterID) }));
                                query.addCriteria(criteria);
                            }
                        }
                    }
                }
            }
            
            return Boolean.TRUE;
        }
        catch (Exception e)
        {
            // Only the message is logged, not the exception, and the failure is reported to the
            // caller through the FALSE return.
            LOGGER.log(Level.SEVERE, "Exception occured while resolving thrashed entity top bot");
            return Boolean.FALSE;
        }
    }
    
    /**
     * Groups filter values by filter type, keeping first-seen order for both keys and values. For
     * example, filters (T1,"5"), (T1,"10"), (T2,"5"), (T1,"5") give {T1:["5","10"], T2:["5"]},
     * because the repeated value collapses in the set. A null array gives an empty map.
     */
    private Map<String, Set<String>> getCriteriaValue(ReportsFilter[] filters)
    {
        Map<String, Set<String>> criteriaTypeVSCriteriaValues = new LinkedHashMap<String, Set<String>>();

        if (filters != null)
        {

            for (ReportsFilter reportsFilter : filters)
            {
                String criteriaValue = reportsFilter.getValue();
                String criteriaType = reportsFilter.getFilterType();

                // Filters missing either the value or the type are dropped without notice.
                if (criteriaValue != null && criteriaType != null)
                {
                    if (criteriaTypeVSCriteriaValues.containsKey(criteriaType))
                    {
                        criteriaTypeVSCriteriaValues.get(criteriaType).add(criteriaValue);
                    }
                    else
                    {
                        Set<String> criteriaValues = new LinkedHashSet<String>();
                        criteriaValues.add(criteriaValue);
                        criteriaTypeVSCriteriaValues.put(criteriaType, criteriaValues);
                    }
                }

            }

        }

        return criteriaTypeVSCriteriaValues;
    }
    
    /**
     * Returns the first element in the set's iteration order, or null for a null or empty set.
     */
    private DimensionInfo getTopMostDimensionInfo(Set<DimensionInfo> dimensionInfoSet)
    {
        if(dimensionInfoSet != null)
        {
            for (Iterator iterator = dimensionInfoSet.iterator(); iterator.hasNext();)
            {
                DimensionInfo dimensionInfo = (DimensionInfo) iterator.next();
                
                return dimensionInfo;
            }
        }    

        return null;
    }
    
    /**
     * Joins the values with single spaces, so {"top","5"} builds " top 5" and trims it to "top 5".
     * The trim also removes any leading or trailing spaces inside the first or last value. A null
     * array gives null, and an empty array gives "".
     */
    private String concatString(String[] values)
    {
        StringBuilder stringBuilder = new StringBuilder("");
        
        if(values != null)
        {
            for (int i = 0; i < values.length; i++)
            {
                stringBuilder.append(" ").append(values[i]);
            }

            return stringBuilder.toString().trim();
        }
        
        return null;
    }
    
    /**
     * Joins each row with spaces but puts no separator between rows, so {{"a","b"},{"c"}} gives "a
     * bc".
     */
    private String concatString(String[][] rows)
    {
        StringBuilder stringBuilder = new StringBuilder("");
        
        for (int i = 0; i < rows.length; i++)
        {
            stringBuilder.append(concatString(rows[i]));
        }
        
        return stringBuilder.toString();
    }
}
