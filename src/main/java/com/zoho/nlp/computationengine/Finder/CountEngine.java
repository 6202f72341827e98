/*
 * Computes counts over one column of the data behind the shared Meta, either as a single number or
 * as a per-category breakdown with percentages. Each public method builds QueryColumn objects with
 * SQLiteUtil aggregate functions, runs them through CEDataProcessor.getQueryData with a config
 * from ComputationUtil.getDataProcessorConfig, reads the resulting cells back by alias, and wraps
 * the numbers in Count or CategoryCount objects. Every result carries an OngoingDateDetails whose
 * exclusion flag comes from the CEConfiguration. The category methods run two queries in order:
 * one ungrouped total, then one grouped query whose rows are divided by that total.
 */
package com.zoho.nlp.computationengine.Finder;

import com.zoho.nlp.computationengine.CategoryCount;
import com.zoho.nlp.computationengine.Count;
import com.zoho.nlp.computationengine.OngoingDateDetails;
import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.CategoryConfiguration;
import com.zoho.nlp.computationengine.data.ColumnType;
import com.zoho.nlp.computationengine.data.ComputationColumn;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.data.Function;
import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.computationengine.datahandler.SQLiteUtil;
import com.zoho.nlp.computationengine.dataoperator.CEDataOperator;
import com.zoho.nlp.computationengine.dataprocessor.CEDataProcessor;
import com.zoho.nlp.computationengine.dataprocessor.util.CellInfo;
import com.zoho.nlp.computationengine.dataprocessor.util.FilterColumn;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryColumn;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryData;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryRowData;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;
import com.zoho.nlp.computationengine.exception.ComputationEngineExceptions;
import com.zoho.nlp.computationengine.helper.CEInmemoryDataCache;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.genericnumber.Numeric;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds no mutable state beyond the injected collaborators, so one instance can serve repeated
 * calls against the same Meta and configuration.
 */
public class CountEngine {
    private final Meta meta;
    private final CEDataProcessor dataProcessor;
    /**
     * Supplies the ongoing-date exclusion flag copied into every returned result, and is passed
     * into every data processor config.
     */
    private final CEConfiguration cNEngineConfiguration;
    private final CEDataOperator cEDataOperator;
    private final CEInmemoryDataCache cEDataCache;
    private static final Logger LOGGER = Logger.getLogger(CountEngine.class.getName());

    public CountEngine(Meta meta, CEDataProcessor dataProcessor, CEConfiguration cNEngineConfiguration, CEDataOperator cEDataOperator, CEInmemoryDataCache cEDataCache) {
        this.meta = meta;
        this.dataProcessor = dataProcessor;
        this.cNEngineConfiguration = cNEngineConfiguration;
        this.cEDataOperator = cEDataOperator;
        this.cEDataCache = cEDataCache;
    }

    /**
     * Returns null when getCount yields null, which happens when the query does not come back as
     * exactly one row.
     */
    public Count getDistinctDimensionCount(ComputationDimension dimension) throws Exception {
        LOGGER.log(Level.INFO, "Count Engine : getDistinctDimensionCount() call");
        Function function = Function.DISTINCT_COUNT;
        Integer count = getCount(dimension, function);
        if (count != null) {
            return new Count(meta, new OngoingDateDetails(false, cNEngineConfiguration.isOngDateExcluded(),null), count);
        }
        return null;
    }

    /**
     * Same path as getDistinctDimensionCount but with plain COUNT, so repeated values are counted
     * each time.
     */
    public Count getDimensionCount(ComputationDimension dimension) throws Exception {
        LOGGER.log(Level.INFO, "Count Engine : getDimensionCount() call");
        Function function = Function.COUNT;
        Integer count = getCount(dimension, function);
        if (count != null) {
            return new Count(meta, new OngoingDateDetails(false, cNEngineConfiguration.isOngDateExcluded(),null), count);
        }
        return null;
    }

    public Count getDistinctMeasureCount(ComputationMeasure measure) throws Exception {
        LOGGER.log(Level.INFO, "Count Engine : getDistinctMeasureCount() call");
        Function function = Function.DISTINCT_COUNT;
        Integer count = getCount(measure, function);
        if (count != null) {
            return new Count(meta, new OngoingDateDetails(false, cNEngineConfiguration.isOngDateExcluded(),null), count);
        }
        return null;
    }

    /**
     * Uses SUM rather than a count, so the returned value is the column total truncated to an int
     * by getCount; for example, values 2.5, 3 and 4.75 give 10.25, stored as 10.
     */
    public Count getMeasureCount(ComputationMeasure measure) throws Exception {
        LOGGER.log(Level.INFO, "Count Engine : getMeasureCount() call");
        Function function = Function.SUM;
        Integer count = getCount(measure, function);
        if (count != null) {
            return new Count(meta, new OngoingDateDetails(false, cNEngineConfiguration.isOngDateExcluded(),null), count);
        }
        return null;
    }
    
    /**
     * Only measureCol and groupDimension are read; each map key is a category value, and each
     * entry holds that category's record count and its share of the overall count in percent.
     */
    public CategoryCount getCategoryRecordsCount(ComputationMeasure measureCol,ComputationDimension dateCol,
        ComputationDimension groupDimension, CategoryConfiguration categoryConfiguration) throws Exception {
        LOGGER.log(Level.INFO, "Average Engine : CategoryAggregate call");
        Map<String, Count> categoryCountMap = new LinkedHashMap<>();
        List<QueryColumn> queryColList = new ArrayList<>();
        // The same COUNT column object is reused in both queries, so its alias is the key for
        // reading the count from the grouped rows.
        QueryFunction sqlMeaAggFun = SQLiteUtil.getAggMeasureFunction(measureCol, SQLiteUtil.getSQLFunction(Function.COUNT));
        QueryColumn queryColCount = new QueryColumn(measureCol, sqlMeaAggFun);
        queryColList.add(queryColCount);
        QueryColumn groupByQueryCol = null;
        // Date dimensions are grouped through the function set returned by getDateGrpFunctions,
        // while any other type is grouped on its actual value.
        if (groupDimension.getColumnType().equals(ColumnType.DATE)) {
            QueryFunction[] dateFuns = SQLiteUtil.getDateGrpFunctions(groupDimension, QueryFunction.ACTUAL);
            groupByQueryCol = new QueryColumn(groupDimension, dateFuns);
        } else {
            groupByQueryCol = new QueryColumn(groupDimension, QueryFunction.ACTUAL);
        }
        QueryData catCountData = null;
        QueryData overallCountData = null;
        List<FilterColumn> whereFilterColumns = new ArrayList<>();
        FilterColumn<String> filterColumn = null;    
        // The first select holds only the count column, so this query returns a single ungrouped
        // total; whereFilterColumns stays empty, so neither query is filtered.
        QueryColumn[] selectColumns = queryColList.toArray(new QueryColumn[queryColList.size()]);
//getting overall count
            try {
                // NLPException is rethrown as is, while any other failure is wrapped as
                // COMPUTATION_ENGINE_CALCULATION_FAILED, so callers see a single exception type.
                overallCountData = dataProcessor.getQueryData(selectColumns, null, null, null,
                        whereFilterColumns.toArray(new FilterColumn[whereFilterColumns.size()]),
                        null, null,
                        ComputationUtil.getDataProcessorConfig(meta, cNEngineConfiguration, cEDataOperator, cEDataCache));
            } catch (NLPException ne) {
                throw ne;
            } catch (Exception e) {
                throw new NLPException(ComputationEngineExceptions.COMPUTATION_ENGINE_CALCULATION_FAILED, e);
            }
            String overallCountVal = null;
            // The overall cell is looked up by the alias of this rebuilt column, so that alias
            // must match the one produced for queryColCount, or the lookup misses the cell.
            QueryColumn countMeasureCol = new QueryColumn(measureCol, SQLiteUtil.getAggMeasureFunction(measureCol, QueryFunction.COUNT));
            if (overallCountData != null) {
                QueryRowData[] qryRowData = overallCountData.getSQLRowData();
                CellInfo meaCellInfo = qryRowData[0].getData(countMeasureCol.getDBAliasColName());
                overallCountVal = meaCellInfo.getValue();
            }
            // The group column is appended after the count column, so the grouped query selects
            // both, while queryColCount keeps its alias for the lookups below.
            queryColList.add(groupByQueryCol);
               selectColumns = queryColList.toArray(new QueryColumn[queryColList.size()]);
               Map<String, QueryColumn> dispColVSQueryCol = SQLiteUtil.getDispColVSQueryCol(selectColumns);
               List<QueryColumn> groupByCols = new ArrayList<>();
               groupByCols.add(groupByQueryCol);
               try {
               // Rows are grouped on the category column and requested with 1 and Sort.ASCENDING;
               // the categoryCountMap is a LinkedHashMap, so it keeps the order the rows arrive
               // in.
               catCountData = dataProcessor.getQueryData(selectColumns, groupByCols.toArray(new QueryColumn[0] ),1,Sort.ASCENDING, whereFilterColumns.toArray(new FilterColumn[whereFilterColumns.size()]),
                null ,null, ComputationUtil.getDataProcessorConfig(meta, cNEngineConfiguration, cEDataOperator, cEDataCache));
            }
            catch (NLPException ne) {
                throw ne;
            } catch (Exception e) {
                throw new NLPException(ComputationEngineExceptions.COMPUTATION_ENGINE_CALCULATION_FAILED, e);
            }
        LOGGER.log(Level.INFO, "Count Engine - CategoryCount: queryData successful");
        QueryRowData[] rowDataArr = catCountData.getSQLRowData();
            for (int i = 0; i < rowDataArr.length; i++) {
            QueryRowData queryRowData = rowDataArr[i];
            String category = queryRowData.getData(groupByQueryCol.getDBAliasColName()).getValue();
            String countValStr = queryRowData.getData(queryColCount.getDBAliasColName()).getValue();
            Numeric countVal = SQLiteUtil.getNumericVal(queryColCount, countValStr);
            int catCountVal = Integer.parseInt(countValStr);
            int overallCount = Integer.parseInt(overallCountVal);
            // Casting before dividing keeps the fraction; for example, a category count of 25
            // against an overall count of 200 gives 0.125 × 100 = 12.5.
            double catCountPercentage = ((double) catCountVal / overallCount) * 100;
           // A row is left out of the map when its count string does not yield a Numeric, even
           // though catCountVal was already parsed.
           if (countVal != null) {
            Count catCount = new Count(meta, new OngoingDateDetails(false, cNEngineConfiguration.isOngDateExcluded(),null), catCountVal);
            catCount.setCatCountPercentage(catCountPercentage);
            categoryCountMap.put(category, catCount);
                }
            }
            // Returns null when the grouped query gave no usable rows, rather than an empty
            // CategoryCount.
            if (!categoryCountMap.isEmpty())
                return new CategoryCount(meta, new OngoingDateDetails(false, cNEngineConfiguration.isOngDateExcluded(),null), categoryCountMap,Integer.parseInt(overallCountVal));
            return null;
        }
  
    /**
     * Runs one ungrouped aggregate over col and returns the single cell as an int, or null when
     * function is null or the result is not exactly one row.
     */
    private Integer getCount(ComputationColumn col, Function function) throws Exception {
        if (function != null) {
            List<QueryColumn> queryColList = new ArrayList<>();
            QueryFunction sqlMeaAggFun = SQLiteUtil.getAggMeasureFunction(col, SQLiteUtil.getSQLFunction(function));
            QueryColumn queryColCount = new QueryColumn(col, sqlMeaAggFun);
            queryColList.add(queryColCount);

            QueryColumn[] selectColumns = queryColList.toArray(new QueryColumn[queryColList.size()]);
            // Maps display names to query columns, and only the first entry is read below, because
            // exactly one column is selected.
            Map<String, QueryColumn> dispColVSQueryColumn = SQLiteUtil.getDispColVSQueryCol(selectColumns);

            QueryData queryData = dataProcessor.getQueryData(selectColumns, null, null, null, null, null, null, ComputationUtil.getDataProcessorConfig(meta, cNEngineConfiguration, cEDataOperator, cEDataCache));
            LOGGER.log(Level.INFO, "Count Engine : getCount() queryData successful");
            QueryRowData[] rowDataArr = queryData.getSQLRowData();
            if(rowDataArr != null && rowDataArr.length == 1) {
                QueryRowData rowData = rowDataArr[0];
                Iterator iterator = dispColVSQueryColumn.entrySet().iterator();
                if(iterator.hasNext()) {
                    Map.Entry<String,QueryColumn> entry = (Map.Entry<String,QueryColumn>) iterator.next();
                    String dispCol = entry.getKey();
                    QueryColumn queryCol = entry.getValue();
                    CellInfo cellInfo = rowData.getData(dispCol);
                    String aggValStr = cellInfo.getValue();
                    // The aggregate is parsed as a double, and then truncated, since SUM can
                    // return decimals; for example, "42.9" becomes 42.
                    Double aggVal = Double.parseDouble(aggValStr);
                    return aggVal.intValue();
                }
            }
        }
        return null;
    }
    
    /**
     * Sums the measure for each actual value of groupDimension and returns each sum with its
     * percentage of the overall sum; unlike getCategoryRecordsCount, no date grouping is applied.
     */
    public CategoryCount getActual(ComputationMeasure measureCol,ComputationDimension groupDimension) throws Exception{
        Map<String, Count> categoryCountMap = new LinkedHashMap<>();
        List<QueryColumn> queryColList = new ArrayList<>();
        QueryFunction sqlMeaAggFun = SQLiteUtil.getAggMeasureFunction(measureCol, SQLiteUtil.getSQLFunction(Function.SUM));
        QueryColumn measAggQryCol = new QueryColumn(measureCol, sqlMeaAggFun);
        QueryColumn groupByQueryCol = new QueryColumn(groupDimension, QueryFunction.ACTUAL);
        QueryColumn[] selectColumns= queryColList.toArray(new QueryColumn[queryColList.size()]);
        // The ungrouped query over the same SUM column gives the overall total, read from row zero
        // by the same alias used for the grouped rows.
        QueryData ovralQryData = dataProcessor.getQueryData(new QueryColumn[]{measAggQryCol}, null, null, null,
                null, null, null, ComputationUtil.getDataProcessorConfig(meta, cNEngineConfiguration, cEDataOperator, cEDataCache));
            // The group column comes first, and the grouping is on it alone, giving one row per
            // category with its summed measure.
            QueryData queryData = dataProcessor.getQueryData(new QueryColumn[]{groupByQueryCol,measAggQryCol}, new QueryColumn[]{groupByQueryCol} , null,
                null, null, null, null, ComputationUtil.getDataProcessorConfig(meta, cNEngineConfiguration, cEDataOperator, cEDataCache));
        LOGGER.log(Level.INFO, "Count Engine : getCount() queryData successful");
        QueryRowData[] rowDataArr = queryData.getSQLRowData();
        String overallCountVal = ovralQryData.getSQLRowData()[0].getData(measAggQryCol.getDBAliasColName()).getValue(); 
            for (int i = 0; i < rowDataArr.length; i++) {
                QueryRowData queryRowData = rowDataArr[i];
                String category = queryRowData.getData(groupByQueryCol.getDBAliasColName()).getValue();
                String countValStr = queryRowData.getData(measAggQryCol.getDBAliasColName()).getValue();
                double countValDouble = Double.parseDouble(countValStr);
                double overallCountValDouble = Double.parseDouble(overallCountVal);
                int catCountVal = (int) countValDouble;
                int overallCount = (int) overallCountValDouble;
                // Both sides are truncated before dividing; for example, a category sum of 30.9
                // and an overall sum of 120.4 become 30 and 120, giving 25.0 percent.
                double catCountPercentage = ((double) catCountVal / overallCount) * 100;
                Count catCount = new Count(meta, new OngoingDateDetails(false, cNEngineConfiguration.isOngDateExcluded(),null), catCountVal);
                catCount.setCatCountPercentage(catCountPercentage);
                categoryCountMap.put(category, catCount);
            }
            // the overall sum may be a decimal value, so it is truncated like the per-category values
            if (!categoryCountMap.isEmpty())
            return new CategoryCount(meta, new OngoingDateDetails(false, cNEngineConfiguration.isOngDateExcluded(),null), categoryCountMap,(int) Double.parseDouble(overallCountVal));
            return null;
    }
}
