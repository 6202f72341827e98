/*
 * Each query method reads the data named by its DataProcessorConfig and returns a QueryData built
 * from column descriptors, filters and sort options. The data's location is left to subclasses.
 * Some methods take filters as arrays and others as lists. CEdatefunctions calls getQueryData to
 * find a dimension's latest date period, then appends a not-equal filter for that period to a list
 * before further queries run.
 */
package com.zoho.nlp.computationengine.dataprocessor;

import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.DataProcessorConfig;
import com.zoho.nlp.computationengine.configuration.GrowthConfiguration;
import com.zoho.nlp.computationengine.data.Function;
import com.zoho.nlp.computationengine.dataprocessor.util.FilterColumn;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryColumn;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryData;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;
import com.zoho.nlp.exception.NLPException;

import java.util.List;

/**
 * The queries the computation engines run over the data of one meta. An implementation decides
 * where the data lives; the configuration passed to each call tells it which data to read.
 */
public abstract class CEDataProcessor {

    /**
     * Arguments a query does not need may be null: CEdatefunctions passes one select column with a
     * MAX date function and null for every other argument.
     */
    public abstract QueryData getQueryData(QueryColumn[] selectColumns, QueryColumn[] groupByColumns, Integer sortColIndex,
            Sort groupByColSort, FilterColumn[] whereFilters, FilterColumn[] havingFilters, Integer limit, DataProcessorConfig dataProcessorConfig) throws Exception;

    /**
     * Ordering comes from one order column and a Sort, with nThPlace as the position taken, rather
     * than from a column index as in getQueryData.
     */
    public abstract QueryData getValueNth(QueryColumn targetMeasureQueryColumn, QueryColumn targetDimensionQueryColumn,
            QueryColumn orderQueryColumn, Sort sortType, Integer nThPlace, FilterColumn[] whereFilters, DataProcessorConfig serviceObject) throws Exception;

    /**
     * This is the only method that also receives the engine's CEConfiguration, and its filters
     * come as two lists, where filters and category filters.
     */
    public abstract QueryData getMeasureConcentration(QueryColumn measureQueryColumn, QueryColumn groupQueryColumn,
            List<FilterColumn> whereFilters, List<FilterColumn> categoryFilters, DataProcessorConfig serviceObject, CEConfiguration cNEngineConfiguration) throws NLPException;

    public abstract QueryData getSuccessivePercentageChange(QueryColumn targetMeasureQueryColumn,
            QueryColumn targetDimensionQueryColumn, QueryColumn nonDateColumn, Integer lagValue, Sort sort, Integer limit, DataProcessorConfig serviceObject) throws NLPException;

    public abstract QueryData getExplicitDateFunctionCorrelation(QueryColumn measureColumn1, QueryColumn measureColumn2, QueryColumn dateColumn,
            DataProcessorConfig serviceObject, Function dateFunction) throws Exception;

    public abstract QueryData getExplicitDateFunctionForOutlier(QueryColumn measureColumn, QueryColumn dateColumn, DataProcessorConfig serviceObject, Function dateFunction) throws Exception;

    /**
     * Ordering is a GrowthConfiguration.OrderBy rather than a query column.
     * getCategoryTimeOverTimeGrowth takes the same arguments plus a category column and where
     * filters.
     */
    public abstract QueryData getTimeOverTimeGrowth(QueryColumn targetMeasureQueryColumn, QueryColumn targetDimensionQueryColumn,
            GrowthConfiguration.OrderBy ordercol, Integer lagValue, Sort sort, Integer limit, DataProcessorConfig serviceObject) throws NLPException;

    public abstract QueryData getCategoryTimeOverTimeGrowth(QueryColumn targetMeasureQueryColumn, QueryColumn targetDimensionQueryColumn, QueryColumn categoryQueryColumn,
            FilterColumn[] whereFilters, GrowthConfiguration.OrderBy ordercol, Integer lagValue, Sort sort, Integer limit, DataProcessorConfig serviceObject) throws NLPException;

    public abstract QueryData getMode(QueryColumn measureColumn, DataProcessorConfig serviceObject) throws NLPException;

    /**
     * whereFilters is a List, so it can carry the ongoing-period filter that
     * addFilterInfoForExclOngDate appends.
     */
    public abstract QueryData getLargestChange(QueryColumn measureColumn, QueryColumn dateColumn, QueryColumn nonDateColumn,
            List<FilterColumn> whereFilters, DataProcessorConfig serviceObject) throws Exception;
}
