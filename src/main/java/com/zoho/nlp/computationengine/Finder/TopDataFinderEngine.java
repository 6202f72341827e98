/*
 * Finds the leading values of one dimension, ranked by a measure, by building a grouped aggregate
 * query and handing it to the data processor. getTopData picks the date or non-date path from the
 * dimension's column type. Both paths select the measure and the dimension, group by the
 * dimension, ask for a descending sort and pass noOfValues, then read the dimension's cell from
 * each returned row by its alias. The includeNullValues flag fixed at construction decides whether
 * a NOT_NULL filter on the dimension is added, and failures other than NLPException come out as a
 * calculation-failed NLPException.
 */
package com.zoho.nlp.computationengine.Finder;

import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.data.ColumnType;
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
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;
import com.zoho.nlp.computationengine.exception.ComputationEngineExceptions;
import com.zoho.nlp.computationengine.helper.CEInmemoryDataCache;
import com.zoho.nlp.computationengine.helper.ComputationColumnUtil;
import com.zoho.nlp.exception.NLPException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TopDataFinderEngine
{

    /**
     * Together with the configuration, operator and cache, this is handed to
     * ComputationUtil.getDataProcessorConfig to build the processor config for every query.
     */
    private final Meta meta;
    private final CEDataProcessor dataProcessor;
    private final CEConfiguration cNEngineConfiguration;
    private final CEDataOperator cEDataOperator;
    private final CEInmemoryDataCache cEDataCache;
    /**
     * Passed unchanged to the data processor with each query; the returned array holds one entry
     * per returned row, minus null dates on the date path.
     */
    private final Integer noOfValues;
    /**
     * When false, both query paths add a NOT_NULL filter on the dimension; a null value here fails
     * at unboxing inside the try block and is wrapped as a calculation-failed NLPException.
     */
    private final Boolean includeNullValues;
    private static final Logger LOGGER = Logger.getLogger(TopDataFinderEngine.class.getName());


    public TopDataFinderEngine(final Meta meta, final CEDataProcessor dataProcessor, final CEConfiguration cNEngineConfiguration, final CEDataOperator cEDataOperator, CEInmemoryDataCache cEDataCache, Integer noOfValues,
            Boolean includeNullValues)
    {
        this.meta = meta;
        this.dataProcessor = dataProcessor;
        this.cNEngineConfiguration = cNEngineConfiguration;
        this.cEDataOperator = cEDataOperator;
        this.cEDataCache = cEDataCache;
        this.noOfValues = noOfValues;
        this.includeNullValues = includeNullValues;
    }

    public String[] getTopData(ComputationMeasure measure, ComputationDimension dimension) throws NLPException
    {
        // A null dimension gives an empty array rather than null, so callers can loop over the
        // result without a check.
        if (dimension != null)
        {
            // A dimension with no column type is handled as a non-date.
            if (dimension.getColumnType() != null && dimension.getColumnType() == ColumnType.DATE)
            {
                return getTopDates(measure, dimension);
            }
            return getTopNonDates(measure, dimension);
        }
        return new String[0];
    }

    private String[] getTopNonDates(ComputationMeasure measure, ComputationDimension dimension) throws NLPException
    {
        LOGGER.log(Level.INFO, "TopDataFinder Engine : getTopNonDates() call");
        List<String> enumValues = new ArrayList<String>();
        try
        {
            // The measure keeps its SQL aggregate while the dimension gets the SQL form of its own
            // function, so each group yields one aggregated measure value.
            QueryColumn measureColumn = new QueryColumn(measure, ComputationColumnUtil.getSQLMeasureFunction(measure));
            QueryColumn dimensionColumn = new QueryColumn(dimension, SQLiteUtil.getSQLFunction(dimension.getFunction()));

            List<QueryColumn> selectColumns = new ArrayList<QueryColumn>();
            selectColumns.add(measureColumn);
            selectColumns.add(dimensionColumn);

            List<QueryColumn> groupByCols = new ArrayList<QueryColumn>();
            // The same dimensionColumn object is used for select, group-by and the row lookup
            // below, so the alias read back matches the one in the query.
            groupByCols.add(dimensionColumn);

            QueryData queryData = null;
            if (includeNullValues)
            {
                // No where filter here, so rows whose dimension is null can form their own group
                // and appear among the results.
                queryData = this.dataProcessor.getQueryData(selectColumns.toArray(new QueryColumn[selectColumns.size()]), groupByCols.toArray(new QueryColumn[groupByCols.size()]), 1, Sort.DESCENDING, null, null, noOfValues,
                        ComputationUtil.getDataProcessorConfig(meta, cNEngineConfiguration, cEDataOperator, cEDataCache));
            }
            else
            {
                List<FilterColumn> whereFilters = new ArrayList<FilterColumn>();
                // NOT_NULL on the ACTUAL dimension value drops null rows before grouping.
                FilterColumn<String> criteriaNotNull = new FilterColumn<String>(dimension, FilterType.NOT_NULL, QueryFunction.ACTUAL);
                whereFilters.add(criteriaNotNull);
                queryData = this.dataProcessor.getQueryData(selectColumns.toArray(new QueryColumn[selectColumns.size()]), groupByCols.toArray(new QueryColumn[groupByCols.size()]), 1, Sort.DESCENDING, whereFilters.toArray(new FilterColumn[whereFilters.size()]), null, noOfValues,
                        ComputationUtil.getDataProcessorConfig(meta, cNEngineConfiguration, cEDataOperator, cEDataCache));
            }
            LOGGER.log(Level.INFO, "TopDataFinder Engine : getTopNonDates() queryData successful");
            QueryRowData[] queryRowData = queryData.getSQLRowData();
            // A null row array yields an empty result instead of failing.
            if (queryRowData != null)
            {
                for (QueryRowData row : queryRowData)
                {
                    CellInfo cellInfo = row.getData(dimensionColumn.getDBAliasColName());
                    // Values are appended in row order, so the array keeps the processor's
                    // descending order; unlike the date path, a null cell value is kept as a null
                    // entry.
                    enumValues.add(cellInfo.getValue());
                }
            }
        }
        catch (NLPException ne)
        {
            // NLPException is rethrown as is so it is not wrapped twice; anything else, runtime
            // errors included, becomes COMPUTATION_ENGINE_CALCULATION_FAILED with the cause
            // attached.
            throw ne;
        }
        catch (Exception ex)
        {
            throw new NLPException(ComputationEngineExceptions.COMPUTATION_ENGINE_CALCULATION_FAILED, ex);
        }
        return enumValues.toArray(new String[enumValues.size()]);
    }

    private String[] getTopDates(ComputationMeasure measure, ComputationDimension dateColumn) throws NLPException
    {
        LOGGER.log(Level.INFO, "TopDataFinder Engine : getTopDates() call");
        // Insertion order is kept, so the result follows the order of the returned rows.
        List<String> orderedDates = new LinkedList<String>();
        try
        {
            QueryColumn measureColumn = new QueryColumn(measure, ComputationColumnUtil.getSQLMeasureFunction(measure));
            // Grouping uses the functions SQLiteUtil derives for this date column, and the one
            // dateQueryColumn object serves select, group-by and the alias lookup.
            QueryFunction[] dateFuns = SQLiteUtil.getDateGrpFunctions(dateColumn, QueryFunction.ACTUAL);
            QueryColumn dateQueryColumn = new QueryColumn(dateColumn, dateFuns);

            QueryColumn[] selectColumns = new QueryColumn[] { measureColumn, dateQueryColumn };
            QueryColumn[] groupByCols = new QueryColumn[] { dateQueryColumn };

            QueryData queryData = null;
            if (includeNullValues)
            {
                queryData = this.dataProcessor.getQueryData(selectColumns, groupByCols, 1, Sort.DESCENDING, null, null, noOfValues, ComputationUtil.getDataProcessorConfig(meta, cNEngineConfiguration, cEDataOperator, cEDataCache));
            }
            else
            {
                List<FilterColumn> whereFilters = new ArrayList<FilterColumn>();
                FilterColumn<String> criteriaNotNull = new FilterColumn<String>(dateColumn, FilterType.NOT_NULL, QueryFunction.ACTUAL);
                whereFilters.add(criteriaNotNull);
                queryData = this.dataProcessor.getQueryData(selectColumns, groupByCols, 1, Sort.DESCENDING, whereFilters.toArray(new FilterColumn[whereFilters.size()]), null, noOfValues,
                        ComputationUtil.getDataProcessorConfig(meta, cNEngineConfiguration, cEDataOperator, cEDataCache));
            }
            LOGGER.log(Level.INFO, "TopDataFinder Engine : getTopDates() queryData successful");
            QueryRowData[] qr = queryData.getSQLRowData();
            // The row array is used without a null check, so a null array raises an exception that
            // the generic catch wraps.
            for (QueryRowData queryRowData : qr)
            {
                String dateCellInfo = queryRowData.getData(dateQueryColumn.getDBAliasColName()).getValue();
                // Null dates are skipped even when includeNullValues is true, so the result can be
                // shorter than the number of rows.
                if (dateCellInfo != null)
                {
                    orderedDates.add(dateCellInfo);
                }
            }
        }
        catch (NLPException ne)
        {
            throw ne;
        }
        catch (Exception ex)
        {
            throw new NLPException(ComputationEngineExceptions.COMPUTATION_ENGINE_CALCULATION_FAILED, ex);
        }
        return orderedDates.toArray(new String[orderedDates.size()]);
    }

    public Boolean getIncludeNullValues()
    {
        return includeNullValues;
    }
}
