/*
 * Finds the earliest and latest values of a date column with one MIN/MAX query, optionally limited
 * to rows where a measure is not null and a category dimension equals a given value. The filters
 * and select columns are passed to CEDataProcessor.getQueryData, the two cells of the single
 * result row are matched back by alias and parsed as longs, and the pair is wrapped in a Date
 * carrying the configured ongoing-date exclusion flag. Seasonal date functions are skipped, and
 * they yield null.
 */
package com.zoho.nlp.computationengine.Finder;

import com.zoho.nlp.computationengine.Date;
import com.zoho.nlp.computationengine.OngoingDateDetails;
import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.computationengine.datahandler.SQLiteUtil;
import com.zoho.nlp.computationengine.dataoperator.CEDataOperator;
import com.zoho.nlp.computationengine.dataprocessor.CEDataProcessor;
import com.zoho.nlp.computationengine.dataprocessor.util.CellInfo;
import com.zoho.nlp.computationengine.dataprocessor.util.FilterColumn;
import com.zoho.nlp.computationengine.dataprocessor.util.FilterType;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryColumn;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryData;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryRowData;
import com.zoho.nlp.computationengine.helper.CEInmemoryDataCache;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DateEngine {
    private final Meta meta;
    private final CEDataProcessor dataProcessor;
    private final CEConfiguration cNEngineConfiguration;
    private final CEDataOperator cEDataOperator;
    private final CEInmemoryDataCache cEDataCache;
    private static final Logger LOGGER = Logger.getLogger(DateEngine.class.getName());

    /**
     * Takes the configuration last, unlike CountEngine, so callers must keep this argument order.
     */
    public DateEngine(Meta meta, CEDataProcessor dataProcessor, CEDataOperator cEDataOperator, CEInmemoryDataCache cEDataCache, CEConfiguration cNEngineConfiguration) {
        this.meta = meta;
        this.dataProcessor = dataProcessor;
        this.cEDataOperator = cEDataOperator;
        this.cEDataCache = cEDataCache;
        this.cNEngineConfiguration = cNEngineConfiguration;
    }

    public Date getStartEndDates(ComputationDimension dateDimension) throws Exception {
        // Passing nulls means the query runs without any where filters.
        return getStartEndDates(dateDimension, null, null, null);
    }

    public Date getStartEndDates(ComputationDimension dateDimension, ComputationMeasure measure, ComputationDimension categoryDimension, String categoryValue) throws Exception {
        LOGGER.log(Level.INFO, "Date Engine : getStartEndDates() call");

        // When the dimension's function is seasonal, no query runs and the method returns null.
        if (!SQLiteUtil.isSeasonalDateFunction(dateDimension.getFunction())) {
            List<QueryColumn> selectColumns = new ArrayList<>();
            QueryColumn startDateQueryCol = new QueryColumn(dateDimension, QueryFunction.MIN);
            QueryColumn endDateQueryCol = new QueryColumn(dateDimension, QueryFunction.MAX);
            selectColumns.add(startDateQueryCol);
            selectColumns.add(endDateQueryCol);

            ArrayList<FilterColumn<String>> whereFilters = new ArrayList<>();
            if (measure != null) {
                // Restricts the range to rows where the measure has a value, so dates of rows with
                // an empty measure do not widen the start or end.
                FilterColumn<String> measureNotNullFilter = new FilterColumn<>(measure, FilterType.NOT_NULL, QueryFunction.ACTUAL);
                whereFilters.add(measureNotNullFilter);
            }

            // Both the dimension and the value are required; if either is null the category filter
            // is left out and all categories count.
            if (categoryDimension != null && categoryValue != null) {
                FilterColumn<String> categoryFilter = new FilterColumn<>(categoryDimension, FilterType.EQUAL, QueryFunction.ACTUAL);
                categoryFilter.addFilterData(categoryValue);
                whereFilters.add(categoryFilter);
            }

            QueryData minMaxDate = dataProcessor.getQueryData(selectColumns.toArray(new QueryColumn[selectColumns.size()]), null, null, null, whereFilters.toArray(new FilterColumn[whereFilters.size()]), null, null, ComputationUtil.getDataProcessorConfig(meta, cNEngineConfiguration, cEDataOperator, cEDataCache));

            LOGGER.log(Level.INFO, "Date Engine : getStartEndDates() queryData successful");

            Long startDate = null;
            Long endDate = null;
            QueryRowData[] minMaxQryData = minMaxDate.getSQLRowData();
            // Only a single-row result is read; with no rows or several rows both dates stay null
            // and the method returns null.
            if (minMaxQryData != null && minMaxQryData.length == 1) {
                CellInfo[] cellInfoArr = minMaxQryData[0].getCellInfoArr();
                for (int i = 0; i < cellInfoArr.length; i++) {
                    CellInfo cellInfo = cellInfoArr[i];
                    QueryColumn qryCol = cellInfo.getQueryColumn();
                    // Cells are told apart by comparing aliases rather than by position, and a
                    // null cell value leaves that bound null instead of failing in Long.parseLong.
                    if (qryCol.getDBAliasColName().equals(startDateQueryCol.getDBAliasColName()) && cellInfo.getValue() != null) {
                        startDate = Long.parseLong(cellInfo.getValue());
                    } else if (qryCol.getDBAliasColName().equals(endDateQueryCol.getDBAliasColName()) && cellInfo.getValue() != null) {
                        endDate = Long.parseLong(cellInfo.getValue());
                    }
                }
            }

            // A Date is returned when at least one bound was found, so either startDate or endDate
            // inside it may still be null.
            if (startDate != null || endDate != null) {
                return new Date(meta, new OngoingDateDetails(false, cNEngineConfiguration.isOngDateExcluded(),null), startDate, endDate);
            }
        }

        return null;
    }

}
