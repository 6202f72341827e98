/*
 * Computes change and concentration figures for a measure across dates and categories by building
 * QueryColumn and FilterColumn lists and running them through the shared CEDataProcessor. The
 * date-comparison methods first query overall per-date sums with no filter, then run a second
 * query that is either category-filtered or on another measure. Under the descending sort they
 * read the first row as the target date and the second as the previous date. Absolute change is
 * target minus previous, and percentage change divides that by the absolute previous value, with
 * every value kept as a string and parsed with Double.parseDouble. getConcentration uses the
 * processor as a CEInmemoryDataProcessor to get per-category shares, and getTargetYearChange
 * rebuilds previous values from stored change columns. Every query takes its configuration from
 * ComputationUtil.getDataProcessorConfig, built from the same injected collaborators.
 */
package com.zoho.nlp.computationengine.Finder;

import com.zoho.nlp.computationengine.CategoryChangeFromPrevDate;
import com.zoho.nlp.computationengine.CategoryConcentration;
import com.zoho.nlp.computationengine.CategoryImpactPctComponents;
import com.zoho.nlp.computationengine.ChangeFromPrevDate;
import com.zoho.nlp.computationengine.OngoingDateDetails;
import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.CategoryWiseTargetDateGrowthConfiguration;
import com.zoho.nlp.computationengine.data.ColumnType;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.computationengine.datahandler.SQLiteUtil;
import com.zoho.nlp.computationengine.dataoperator.CEDataOperator;
import com.zoho.nlp.computationengine.dataprocessor.CEDataProcessor;
import com.zoho.nlp.computationengine.dataprocessor.CEInmemoryDataProcessor;
import com.zoho.nlp.computationengine.dataprocessor.util.CellInfo;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.computationengine.dataprocessor.util.FilterColumn;
import com.zoho.nlp.computationengine.dataprocessor.util.FilterType;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryColumn;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryData;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryRowData;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;
import com.zoho.nlp.computationengine.helper.CEInmemoryDataCache;
import com.zoho.nlp.computationengine.params.ImpactPctComponents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Logger;

/**
 * Holds no mutable state of its own: every field is final, and each call builds fresh query
 * columns and filter lists, so the result of one call does not depend on which calls came before
 * it.
 */
public class ConcentrationEngine {
    /**
     * meta, the configuration, the operator and the cache are passed together to
     * ComputationUtil.getDataProcessorConfig before every query; none of them is changed here.
     */
    private final Meta meta;
    /**
     * Runs every query; getConcentration also casts it to CEInmemoryDataProcessor, and that cast
     * throws ClassCastException for any other processor type.
     */
    private final CEDataProcessor dataProcessor;
    /**
     * Also read directly: getConcentration passes it to getMeasureConcentration and reads
     * isOngDateExcluded from it.
     */
    private final CEConfiguration cNEngineConfiguration;
    private final CEDataOperator cEDataOperator;
    private final CEInmemoryDataCache cEDataCache;
    private static final Logger LOGGER = Logger.getLogger(ConcentrationEngine.class.getName());
    /**
     * Stores the collaborators as given, with no null checks.
     */
    public ConcentrationEngine(Meta meta, CEDataProcessor dataProcessor, CEConfiguration cNEngineConfiguration, CEDataOperator cEDataOperator, CEInmemoryDataCache cEDataCache) {
        this.meta = meta;
        this.dataProcessor = dataProcessor;
        this.cNEngineConfiguration = cNEngineConfiguration;
        this.cEDataOperator = cEDataOperator;
        this.cEDataCache = cEDataCache;

    }

    /**
     * Compares one category's per-date sums against the overall per-date sums. Returns null unless
     * the overall query yields exactly two rows and the filtered query yields at least one. With a
     * single filtered row, only the target or the previous slot is filled, and percentage and
     * absolute change stay null.
     */
    public ImpactPctComponents getChangeFromPrevDate(ComputationMeasure measureActual, ComputationDimension dateDimension, ComputationDimension categoryDimension, String targetDate, String prevDate, String filterData,
                                                     CategoryWiseTargetDateGrowthConfiguration.ORDER order) throws Exception {


        // measAct below is built from the same measure and SUM function as this column and is used
        // only to name the column when rows are read.
        QueryColumn measActSum=new QueryColumn(measureActual, QueryFunction.SUM);
        QueryColumn measAct=new QueryColumn(measureActual, QueryFunction.SUM);
        QueryColumn catDim=new QueryColumn(categoryDimension, QueryFunction.ACTUAL);
        // Grouping by the DATE form of the date column makes each row the total for one date
        // value.
        QueryColumn dateDim=new QueryColumn(dateDimension, QueryFunction.DATE);

        List<QueryColumn> selectCols=new ArrayList<>();
        List<QueryColumn> selectColsOvr=new ArrayList<>();
        List<QueryColumn> groupByCols=new ArrayList<>();
        groupByCols.add(dateDim);
        selectColsOvr.add(measActSum);
        selectColsOvr.add(dateDim);
        QueryData queryData = null;
        List<FilterColumn> whereFilters=new ArrayList<>();
        Sort sortType=order == CategoryWiseTargetDateGrowthConfiguration.ORDER.TOP?Sort.DESCENDING:Sort.ASCENDING;

        // Must run before the category filter is added to whereFilters, because the same list is
        // reused and a later run would restrict the overall totals to the category. toArray copies
        // the list at call time, so the later add does not reach this query.
        QueryData overallData = dataProcessor.getQueryData(selectColsOvr.toArray(new QueryColumn[selectColsOvr.size()]), groupByCols.toArray(new QueryColumn[groupByCols.size()]), 2, Sort.DESCENDING, whereFilters.toArray(new FilterColumn[] {}), null, null, ComputationUtil.getDataProcessorConfig(meta, cNEngineConfiguration , cEDataOperator, cEDataCache));
        FilterColumn<String> catFilter=new FilterColumn<String>(categoryDimension,FilterType.EQUAL,QueryFunction.ACTUAL);
        catFilter.addFilterData(filterData);
        whereFilters.add(catFilter);

        // Same select and grouping as the overall query, now restricted to rows whose category
        // equals filterData.
        queryData = dataProcessor.getQueryData(selectColsOvr.toArray(new QueryColumn[selectColsOvr.size()]), groupByCols.toArray(new QueryColumn[groupByCols.size()]), 2, Sort.DESCENDING, whereFilters.toArray(new FilterColumn[] {}), null, null, ComputationUtil.getDataProcessorConfig(meta, cNEngineConfiguration , cEDataOperator, cEDataCache));

        QueryRowData[] ovrQr=overallData.getSQLRowData();
        QueryRowData[] qr=queryData.getSQLRowData();
        ImpactPctComponents changeFromPrevDate = null;

        // Any overall row count other than two, or an empty category result, falls through to the
        // null return.
        if(qr.length!=0 && ovrQr.length==2) {

            String targetDateMeasVal=null,prevMeasVal=null,pctChange=null,absChange=null;

            // Under the descending sort, row 0 is read as the target date and row 1 as the
            // previous date; for example, overall sums of 500 and 400 give ovrAbsChange "100.0".
            String ovrTargetDateVal=ovrQr[0].getData(measAct.getDBAliasColName()).getValue();
            String ovrPrevDateVal=ovrQr[1].getData(measAct.getDBAliasColName()).getValue();
            String ovrAbsChange=String.valueOf(Double.parseDouble(ovrTargetDateVal)-Double.parseDouble(ovrPrevDateVal));

            List<ImpactPctComponents> changeFromPrevDateList = new ArrayList<>();
            if(qr.length==1){
                targetDateMeasVal=qr[0].getData(measAct.getDBAliasColName()).getValue();

                // Any date not equal to targetDate, not only prevDate, puts the value in the
                // previous slot; the test is an exact string match against the date column's
                // returned value.
                if(Objects.equals(qr[0].getData(dateDim.getDBAliasColName()).getValue(), targetDate)) {
                    targetDateMeasVal = qr[0].getData(measAct.getDBAliasColName()).getValue();
                    changeFromPrevDate=new ImpactPctComponents( null, null, null, targetDateMeasVal, ovrPrevDateVal, ovrTargetDateVal, ovrAbsChange);
                    changeFromPrevDateList.add(changeFromPrevDate);
                }else {
                    prevMeasVal = qr[0].getData(measAct.getDBAliasColName()).getValue();
                    changeFromPrevDate=new ImpactPctComponents( null, null, prevMeasVal, null, ovrPrevDateVal, ovrTargetDateVal, ovrAbsChange);
                    changeFromPrevDateList.add(changeFromPrevDate);
                }
            }
            else {
                // Two or more rows: only the first two are read, as target and previous in that
                // order.
                targetDateMeasVal = qr[0].getData(measAct.getDBAliasColName()).getValue();
                prevMeasVal = qr[1].getData(measAct.getDBAliasColName()).getValue();
                absChange = (String.valueOf(Double.parseDouble(targetDateMeasVal) - Double.parseDouble(prevMeasVal)));
                // Dividing by the absolute previous value makes the sign follow the direction of
                // change. Target 150 and previous 100 give abs "50.0" and pct "50.0"; target -50
                // and previous -100 give abs "50.0" and pct "50.0". A previous value of 0 gives
                // Infinity, or NaN when the change is also 0.
                pctChange = String.valueOf((Double.parseDouble(absChange) / Math.abs(Double.parseDouble(prevMeasVal))) * 100);

                // Arguments in order: percentage change, absolute change, previous value, target
                // value, then the overall previous, overall target and overall absolute change.
                changeFromPrevDate=new ImpactPctComponents( pctChange, absChange, prevMeasVal, targetDateMeasVal, ovrPrevDateVal, ovrTargetDateVal, ovrAbsChange);
                changeFromPrevDateList.add(changeFromPrevDate);
            }

            return changeFromPrevDate;
        }

        return null;
    }

    /**
     * Returns per-category measure values and shares keyed by category, or null when the measure
     * has no aggregate function. Groups by primaryDimension when it is given, otherwise by
     * seconDaryDimension.
     */
    public CategoryConcentration getConcentration(ComputationMeasure measure, ComputationDimension primaryDimension, ComputationDimension seconDaryDimension) throws Exception {
        CategoryConcentration categoryConcentration=null;
        LinkedHashMap<String, Pair<String, String>> categoryConcentrationMap=null;
        CEInmemoryDataProcessor inmemoryDataProcessor = (CEInmemoryDataProcessor) dataProcessor;
        QueryFunction meaFun = SQLiteUtil.getSQLFunction(measure.getFunction());
        QueryFunction grpMeaFun = SQLiteUtil.getAggMeasureFunction(measure, meaFun);
        // A null aggregate function skips all querying, and the method returns null.
        if(grpMeaFun != null){
            List<QueryColumn> totalCatValSelectCols = new ArrayList<>();
            QueryColumn totalCatValSelectCol = null;
            if(primaryDimension != null) {
                totalCatValSelectCol = new QueryColumn(primaryDimension, QueryFunction.DISTINCT_COUNT);
            } else if(seconDaryDimension != null) {
                totalCatValSelectCol = new QueryColumn(seconDaryDimension, QueryFunction.DISTINCT_COUNT);
            }
            totalCatValSelectCols.add(totalCatValSelectCol);
            // Counts distinct values of the grouping dimension; the count only decides whether the
            // concentration query runs.
            QueryData totalCatValsQryData = dataProcessor.getQueryData(totalCatValSelectCols.toArray(new QueryColumn[totalCatValSelectCols.size()]), null, null, null, null, null, null, ComputationUtil.getDataProcessorConfig(meta, cNEngineConfiguration, cEDataOperator, cEDataCache));
            Long totalCatVals = null;
            if(totalCatValsQryData != null){
                QueryRowData[] qryRowDataArr = totalCatValsQryData.getSQLRowData();
                // Only a single-row result sets the count; Long.valueOf throws
                // NumberFormatException if the cell is not a whole number.
                if(qryRowDataArr != null && qryRowDataArr.length == 1){
                    CellInfo cellInfo = qryRowDataArr[0].getData(totalCatValSelectCol.getDBAliasColName());
                    totalCatVals = Long.valueOf(cellInfo.getValue());
                }
                // The measure is aggregated through the form SQLiteUtil returns for SUM. This is
                // separate from grpMeaFun, which only decides whether the method proceeds.
                QueryColumn concentrationMeaCol = new QueryColumn(measure, SQLiteUtil.getAggMeasureFunction(measure, QueryFunction.SUM));
                QueryColumn groupByQueryCol = null;
                // Uses the same precedence as the count column above: primary first, then
                // secondary.
                ComputationDimension grpDimension = primaryDimension != null ? primaryDimension : seconDaryDimension;
                // Date dimensions are grouped through the date group functions returned by
                // SQLiteUtil; other types are grouped by their raw value.
                if(grpDimension.getColumnType().equals(ColumnType.DATE)){
                    QueryFunction[] dateFuns = SQLiteUtil.getDateGrpFunctions(grpDimension, QueryFunction.ACTUAL);
                    groupByQueryCol = new QueryColumn(grpDimension, dateFuns);
                }else{
                    groupByQueryCol = new QueryColumn(grpDimension, QueryFunction.ACTUAL);
                }
                QueryData queryData = null;
                List<FilterColumn> whereFilters=new ArrayList<>();
                if(totalCatVals != null) {
                    // whereFilters is empty, so the concentration is computed over all rows.
                    queryData = inmemoryDataProcessor.getMeasureConcentration(concentrationMeaCol, groupByQueryCol, whereFilters, null, ComputationUtil.getDataProcessorConfig(meta, cNEngineConfiguration, cEDataOperator, cEDataCache), cNEngineConfiguration);
                }
                categoryConcentrationMap = new LinkedHashMap<>();
                QueryRowData[] qr=queryData.getSQLRowData();
                String category = null, meaVal = null;
                String concentration = null, totalSum = null;
                // Besides the category and measure columns, each result row carries two columns
                // read by literal name, concentration and totalMeasureSum.
                for(int i = 0; i < qr.length; i++)
                {
                    QueryRowData queryRowData = qr[i];
                    category=queryRowData.getData(groupByQueryCol.getDBAliasColName()).getValue();
                    meaVal=queryRowData.getData(concentrationMeaCol.getDBAliasColName()).getValue();
                    concentration=queryRowData.getData("concentration").getValue();
                    // Overwritten on each row, so the last row's total is passed on; with no rows,
                    // totalSum stays null.
                    totalSum=queryRowData.getData("totalMeasureSum").getValue();
                    // LinkedHashMap keeps the result order; a repeated category replaces its pair
                    // but keeps its first position. Each pair holds the measure value, then its
                    // concentration.
                    categoryConcentrationMap.put(category, new Pair<String, String>(meaVal, concentration));
                }
                // Built with a new OngoingDateDetails whose first flag is false and whose
                // exclusion flag comes from the configuration.
                categoryConcentration=new CategoryConcentration(meta, new OngoingDateDetails(false, cNEngineConfiguration.isOngDateExcluded(), null), totalSum, categoryConcentrationMap);
                // For a date grouping, the result is flagged as a period concentration and records
                // the dimension's date function.
                if(grpDimension.getColumnType().equals(ColumnType.DATE)) {
                    categoryConcentration.setPeriodConcentration(true);
                    categoryConcentration.setDateFunction(grpDimension.getFunction());
                }
            }
        }
        return categoryConcentration;
    }

    /**
     * Lists category rows with each value, its absolute change and the derived previous value and
     * percentage, ordered by the chosen sort and capped by limit. Returns null only when the
     * distinct-count query returns no result object.
     */
    public CategoryChangeFromPrevDate getTargetYearChange(ComputationMeasure measureActual, ComputationMeasure absChangeMeasure, ComputationMeasure pctChangeMeasure, ComputationDimension dateDimension, ComputationDimension categoryDimension, int limit, CategoryWiseTargetDateGrowthConfiguration.ORDER order) throws Exception {

        QueryColumn catDimensionCountColumn = new QueryColumn(categoryDimension, QueryFunction.DISTINCT_COUNT);
        List<QueryColumn> totalCatValSelectCols = new ArrayList<>();
        totalCatValSelectCols.add(catDimensionCountColumn);
        // The distinct count of categories only decides whether the main query runs.
        QueryData totalCatValsQryData = dataProcessor.getQueryData(totalCatValSelectCols.toArray(new QueryColumn[totalCatValSelectCols.size()]), null, null, null, null, null, null, ComputationUtil.getDataProcessorConfig(meta, cNEngineConfiguration, cEDataOperator, cEDataCache));
        Long totalCatVals = null;
        if(totalCatValsQryData != null){
            QueryRowData[] qryRowDataArr = totalCatValsQryData.getSQLRowData();
            if(qryRowDataArr != null && qryRowDataArr.length == 1){
                CellInfo cellInfo = qryRowDataArr[0].getData(catDimensionCountColumn.getDBAliasColName());
                totalCatVals = Long.valueOf(cellInfo.getValue());
            }
            QueryColumn measAct=new QueryColumn(measureActual, QueryFunction.ACTUAL);
            QueryColumn measAbsChange = new QueryColumn(absChangeMeasure, QueryFunction.ACTUAL);
            QueryColumn measPctDiff = new QueryColumn(pctChangeMeasure, QueryFunction.ACTUAL);
            QueryColumn catDim=new QueryColumn(categoryDimension, QueryFunction.ACTUAL);
            QueryColumn dateDim=new QueryColumn(dateDimension, QueryFunction.ACTUAL);

            List<QueryColumn> selectCols=new ArrayList<>();
            selectCols.add(measAct);
            selectCols.add(measAbsChange);
            selectCols.add(measPctDiff);
            selectCols.add(catDim);
            selectCols.add(dateDim);
            QueryData queryData = null;
            List<FilterColumn> whereFilters=new ArrayList<>();
            // Together with the next filter, excludes rows whose category or absChangeMeasure
            // value is null, so every row parsed below has both.
            FilterColumn<String> catNotNull=new FilterColumn<String>(categoryDimension,FilterType.NOT_NULL,QueryFunction.ACTUAL);
            FilterColumn<String> pctChangeNotNull=new FilterColumn<String>(absChangeMeasure,FilterType.NOT_NULL,QueryFunction.ACTUAL);
            whereFilters.add(pctChangeNotNull);
            whereFilters.add(catNotNull);
            // TOP sorts descending; any other order sorts ascending.
            Sort sortType=order == CategoryWiseTargetDateGrowthConfiguration.ORDER.TOP?Sort.DESCENDING:Sort.ASCENDING;
            if(totalCatVals != null) {
                // No group-by columns are given, so rows come back ungrouped, with limit capping
                // how many are returned.
                queryData = dataProcessor.getQueryData(selectCols.toArray(new QueryColumn[selectCols.size()]), null, 2, sortType, whereFilters.toArray(new FilterColumn[]{}), null, limit, ComputationUtil.getDataProcessorConfig(meta, cNEngineConfiguration, cEDataOperator, cEDataCache));
            }
            QueryRowData[] qr=queryData.getSQLRowData();
            String categoryVal = null;
            String catDimVal = categoryDimension.getColumnName(), measVal = null,measPctDiffVal = null;
            String prevMeasVal = null, absChange = null;

            List<ChangeFromPrevDate> changeFromPrevDateList = new ArrayList<>();
            for(int i = 0; i < qr.length; i++)
            {
                QueryRowData queryRowData = qr[i];
                // Values are read as strings and parsed below; a non-numeric measure or change
                // throws NumberFormatException.
                measVal=queryRowData.getData(measAct.getDBAliasColName()).getValue();
                categoryVal=queryRowData.getData(catDim.getDBAliasColName()).getValue();

                absChange=queryRowData.getData(measAbsChange.getDBAliasColName()).getValue();

                // The previous value is rebuilt as current minus change: 120 and 20 give "100.0",
                // and the percentage 20 / 100 * 100 gives "20.0".
                prevMeasVal=String.valueOf(getPreviousValue(Double.parseDouble(measVal), Double.parseDouble(absChange)));
                measPctDiffVal = String.valueOf(getPctChange(Double.parseDouble(prevMeasVal), Double.parseDouble(absChange)));

                // catDimVal is the category column name, the same for every entry.
                ChangeFromPrevDate changeFromPrevDate = new ChangeFromPrevDate( measPctDiffVal, absChange, prevMeasVal, measVal, categoryVal, catDimVal);
                // Index i equals the list size at each step, so this appends and keeps the query
                // order.
                changeFromPrevDateList.add(i,changeFromPrevDate);
            }
            return new CategoryChangeFromPrevDate(((changeFromPrevDateList)));
        }
        return null;
    }

    /**
     * When targetKeyInfMeasure is given, compares that measure's unfiltered per-date sums against
     * the overall sums of measureActual. Otherwise it filters measureActual to the category
     * filterData. Returns null when the overall query does not return exactly two rows or the
     * second query returns none.
     */
    public ImpactPctComponents getChangeFromPrevDate(ComputationMeasure measureActual, ComputationMeasure targetKeyInfMeasure, ComputationDimension dateDimension, ComputationDimension categoryDimension, String targetDate, String prevDate, String filterData, CategoryWiseTargetDateGrowthConfiguration.ORDER order) throws Exception {

        QueryColumn measAct=new QueryColumn(measureActual, QueryFunction.SUM);
        QueryColumn dateDim=new QueryColumn(dateDimension, QueryFunction.DATE);

        List<QueryColumn> selectCols=new ArrayList<>();
        List<QueryColumn> selectColsOvr=new ArrayList<>();
        List<QueryColumn> groupByCols=new ArrayList<>();
        groupByCols.add(dateDim);
        selectColsOvr.add(measAct);
        selectColsOvr.add(dateDim);

        QueryData queryData = null;
        List<FilterColumn> whereFilters=new ArrayList<>();

        // Runs while whereFilters is still empty, before the else branch adds the category filter,
        // so the overall totals are never filtered.
        QueryData overallData = dataProcessor.getQueryData(selectColsOvr.toArray(new QueryColumn[selectColsOvr.size()]), groupByCols.toArray(new QueryColumn[groupByCols.size()]), 2, Sort.DESCENDING, whereFilters.toArray(new FilterColumn[] {}), null, null, ComputationUtil.getDataProcessorConfig(meta, cNEngineConfiguration , cEDataOperator, cEDataCache));

        // In this branch filterData only labels the result; no category filter is applied.
        if(targetKeyInfMeasure != null) {
            QueryColumn keyInfMeas=new QueryColumn(targetKeyInfMeasure, QueryFunction.SUM);
            selectCols.add(keyInfMeas);
            selectCols.add(dateDim);

            queryData = dataProcessor.getQueryData(selectCols.toArray(new QueryColumn[selectCols.size()]), groupByCols.toArray(new QueryColumn[groupByCols.size()]), 2, Sort.DESCENDING, whereFilters.toArray(new FilterColumn[]{}), null, null, ComputationUtil.getDataProcessorConfig(meta, cNEngineConfiguration, cEDataOperator, cEDataCache));
            QueryRowData[] ovrQr = overallData.getSQLRowData();
            QueryRowData[] qr = queryData.getSQLRowData();
            ImpactPctComponents changeFromPrevDate = null;

            if (qr.length != 0 && ovrQr.length == 2) {

                String targetDateMeasVal = null, prevMeasVal = null, pctChange = null, absChange = null;

                // Row 0 is the target date and row 1 the previous date under the descending sort.
                String ovrTargetDateVal = ovrQr[0].getData(measAct.getDBAliasColName()).getValue();
                String ovrPrevDateVal = ovrQr[1].getData(measAct.getDBAliasColName()).getValue();
                String ovrAbsChange = String.valueOf(Double.parseDouble(ovrTargetDateVal) - Double.parseDouble(ovrPrevDateVal));

                List<ImpactPctComponents> changeFromPrevDateList = new ArrayList<>();
                // A single row on the target date gives "0" for pct change, abs change and previous
                // value, and the row's value in the target slot. A row on the previous date counts
                // the target date as 0.
                if (qr.length == 1) {
                    targetDateMeasVal = qr[0].getData(keyInfMeas.getDBAliasColName()).getValue();

                    if (Objects.equals(qr[0].getData(dateDim.getDBAliasColName()).getValue(), targetDate)) {
                        changeFromPrevDate = new ImpactPctComponents("0", "0", "0", targetDateMeasVal, ovrPrevDateVal, ovrTargetDateVal, ovrAbsChange, filterData, targetKeyInfMeasure.getColumnName());
                        changeFromPrevDateList.add(changeFromPrevDate);
                    } else {
                        // A lone previous-date value of 40 becomes prev 40 and target "0", giving
                        // abs "-40.0" and pct "-100.0".
                        prevMeasVal = targetDateMeasVal;
                        targetDateMeasVal = "0";
                        absChange = (String.valueOf(Double.parseDouble(targetDateMeasVal) - Double.parseDouble(prevMeasVal)));
                        pctChange = String.valueOf((Double.parseDouble(absChange) / Math.abs(Double.parseDouble(prevMeasVal))) * 100);
                        changeFromPrevDate = new ImpactPctComponents(pctChange, absChange, prevMeasVal, targetDateMeasVal, ovrPrevDateVal, ovrTargetDateVal, ovrAbsChange, filterData, targetKeyInfMeasure.getColumnName());
                        changeFromPrevDateList.add(changeFromPrevDate);
                    }
                } else {
                    // Example: 150 and 100 give abs "50.0" and pct "50.0"; a previous value of 0
                    // gives Infinity, or NaN when the change is also 0.
                    targetDateMeasVal = qr[0].getData(keyInfMeas.getDBAliasColName()).getValue();
                    prevMeasVal = qr[1].getData(keyInfMeas.getDBAliasColName()).getValue();
                    absChange = (String.valueOf(Double.parseDouble(targetDateMeasVal) - Double.parseDouble(prevMeasVal)));
                    pctChange = String.valueOf((Double.parseDouble(absChange) / Math.abs(Double.parseDouble(prevMeasVal))) * 100);

                    // The final argument is null when both dates are present and a column name
                    // when only one date is found.
                    changeFromPrevDate = new ImpactPctComponents(pctChange, absChange, prevMeasVal, targetDateMeasVal, ovrPrevDateVal, ovrTargetDateVal, ovrAbsChange, filterData, null);
                    changeFromPrevDateList.add(changeFromPrevDate);
                }
                return changeFromPrevDate;
            }
        }

        else {

            // Added only after the overall query has run, so the overall totals stay unfiltered.
            FilterColumn<String> catFilter = new FilterColumn<String>(categoryDimension, FilterType.EQUAL, QueryFunction.ACTUAL);
            catFilter.addFilterData(filterData);
            whereFilters.add(catFilter);

            queryData = dataProcessor.getQueryData(selectColsOvr.toArray(new QueryColumn[selectColsOvr.size()]), groupByCols.toArray(new QueryColumn[groupByCols.size()]), 2, Sort.DESCENDING, whereFilters.toArray(new FilterColumn[]{}), null, null, ComputationUtil.getDataProcessorConfig(meta, cNEngineConfiguration, cEDataOperator, cEDataCache));

            QueryRowData[] ovrQr = overallData.getSQLRowData();
            QueryRowData[] qr = queryData.getSQLRowData();
            ImpactPctComponents changeFromPrevDate = null;

            if (qr.length != 0 && ovrQr.length == 2) {

                String targetDateMeasVal = null, prevMeasVal = null, pctChange = null, absChange = null;

                String ovrTargetDateVal = ovrQr[0].getData(measAct.getDBAliasColName()).getValue();
                String ovrPrevDateVal = ovrQr[1].getData(measAct.getDBAliasColName()).getValue();
                String ovrAbsChange = String.valueOf(Double.parseDouble(ovrTargetDateVal) - Double.parseDouble(ovrPrevDateVal));

                List<ImpactPctComponents> changeFromPrevDateList = new ArrayList<>();
                if (qr.length == 1) {
                    // The category has no rows on the other date: it totals 0 there.
                    boolean isTargetDate = Objects.equals(qr[0].getData(dateDim.getDBAliasColName()).getValue(), targetDate);
                    targetDateMeasVal = isTargetDate ? qr[0].getData(measAct.getDBAliasColName()).getValue() : "0";
                    prevMeasVal = isTargetDate ? "0" : qr[0].getData(measAct.getDBAliasColName()).getValue();
                } else {
                    targetDateMeasVal = qr[0].getData(measAct.getDBAliasColName()).getValue();
                    prevMeasVal = qr[1].getData(measAct.getDBAliasColName()).getValue();
                }
                // Computed for both branches. A lone target-date row of 80 gives abs "80.0" and
                // pct Infinity, because prev is "0". A lone previous-date row of 40 gives abs
                // "-40.0" and pct "-100.0".
                absChange = (String.valueOf(Double.parseDouble(targetDateMeasVal) - Double.parseDouble(prevMeasVal)));
                pctChange = String.valueOf((Double.parseDouble(absChange) / Math.abs(Double.parseDouble(prevMeasVal))) * 100);

                changeFromPrevDate = new ImpactPctComponents(pctChange, absChange, prevMeasVal, targetDateMeasVal, ovrPrevDateVal, ovrTargetDateVal, ovrAbsChange, filterData, null);
                changeFromPrevDateList.add(changeFromPrevDate);
                return changeFromPrevDate;
            }
        }

        return null;

    }

    /**
     * Builds impact components per category: for focussedCategory alone when it is set, or for
     * every category otherwise. Returns null when no category produced an entry.
     */
    public CategoryImpactPctComponents getCategoryImpactComponents(ComputationMeasure measure, ComputationDimension dateDimension, ComputationDimension categoryDimension, String focussedCategory, String targetDate) throws Exception {

        QueryColumn measAct=new QueryColumn(measure, QueryFunction.SUM);
        QueryColumn dateDim=new QueryColumn(dateDimension, QueryFunction.DATE);

        List<QueryColumn> selectColsOvr=new ArrayList<>();
        List<QueryColumn> groupByCols=new ArrayList<>();
        groupByCols.add(dateDim);
        selectColsOvr.add(measAct);
        selectColsOvr.add(dateDim);

        QueryData queryData = null;
        List<FilterColumn> whereFilters=new ArrayList<>();

        // Overall per-date sums with no filter; both branches read this result.
        QueryData overallData = dataProcessor.getQueryData(selectColsOvr.toArray(new QueryColumn[selectColsOvr.size()]), groupByCols.toArray(new QueryColumn[groupByCols.size()]), 2, Sort.DESCENDING, whereFilters.toArray(new FilterColumn[] {}), null, null, ComputationUtil.getDataProcessorConfig(meta, cNEngineConfiguration , cEDataOperator, cEDataCache));

        HashMap<String,ImpactPctComponents> categoryImpactMap= new HashMap<>();

        // The focused path follows the first getChangeFromPrevDate: one date fills only the target
        // or previous slot, and two dates give the change values.
        if(focussedCategory != null) {
            FilterColumn<String> catFilter = new FilterColumn<String>(categoryDimension, FilterType.EQUAL, QueryFunction.ACTUAL);
            catFilter.addFilterData(focussedCategory);
            whereFilters.add(catFilter);

            queryData = dataProcessor.getQueryData(selectColsOvr.toArray(new QueryColumn[selectColsOvr.size()]), groupByCols.toArray(new QueryColumn[groupByCols.size()]), 2, Sort.DESCENDING, whereFilters.toArray(new FilterColumn[]{}), null, null, ComputationUtil.getDataProcessorConfig(meta, cNEngineConfiguration, cEDataOperator, cEDataCache));

            QueryRowData[] ovrQr = overallData.getSQLRowData();
            QueryRowData[] qr = queryData.getSQLRowData();

            if (qr.length != 0 && ovrQr.length == 2) {

                String targetDateMeasVal = null, prevMeasVal = null, pctChange = null, absChange = null;

                String ovrTargetDateVal = ovrQr[0].getData(measAct.getDBAliasColName()).getValue();
                String ovrPrevDateVal = ovrQr[1].getData(measAct.getDBAliasColName()).getValue();
                String ovrAbsChange = String.valueOf(Double.parseDouble(ovrTargetDateVal) - Double.parseDouble(ovrPrevDateVal));

                if (qr.length == 1) {
                    targetDateMeasVal = qr[0].getData(measAct.getDBAliasColName()).getValue();

                    if (Objects.equals(qr[0].getData(dateDim.getDBAliasColName()).getValue(), targetDate)) {
                        // Single-date entries carry the category column name as their last
                        // argument; two-date entries carry null.
                        categoryImpactMap.put( focussedCategory, new ImpactPctComponents(null, null, null, targetDateMeasVal, ovrPrevDateVal, ovrTargetDateVal, ovrAbsChange, focussedCategory, categoryDimension.getColumnName()));

                    } else {
                        categoryImpactMap.put( focussedCategory, new ImpactPctComponents(null, null, targetDateMeasVal, null, ovrPrevDateVal, ovrTargetDateVal, ovrAbsChange, focussedCategory, categoryDimension.getColumnName()));

                    }
                } else {
                    targetDateMeasVal = qr[0].getData(measAct.getDBAliasColName()).getValue();
                    prevMeasVal = qr[1].getData(measAct.getDBAliasColName()).getValue();
                    absChange = (String.valueOf(Double.parseDouble(targetDateMeasVal) - Double.parseDouble(prevMeasVal)));
                    pctChange = String.valueOf((Double.parseDouble(absChange) / Math.abs(Double.parseDouble(prevMeasVal))) * 100);

                    categoryImpactMap.put( focussedCategory, new ImpactPctComponents(pctChange, absChange, prevMeasVal, targetDateMeasVal, ovrPrevDateVal, ovrTargetDateVal, ovrAbsChange, focussedCategory, null));

                }
            }
        }
        else {
            // The copies leave the overall select and group lists unchanged when the category
            // column is added.
            List<QueryColumn> selectColsWithCat = new ArrayList<>((selectColsOvr));
            List<QueryColumn> groupByColsWithCat =  new ArrayList<>(groupByCols);
            QueryColumn catDim=new QueryColumn(categoryDimension, QueryFunction.ACTUAL);
            selectColsWithCat.add(catDim);
            groupByColsWithCat.add(catDim);

            // The array passed to toArray is shorter than the list, so toArray allocates a
            // correctly sized one, and both date and category are grouped.
            QueryData actualData = dataProcessor.getQueryData(selectColsWithCat.toArray(new QueryColumn[selectColsWithCat.size()]), groupByColsWithCat.toArray(new QueryColumn[groupByCols.size()]), 2, Sort.DESCENDING, whereFilters.toArray(new FilterColumn[]{}), null, null, ComputationUtil.getDataProcessorConfig(meta, cNEngineConfiguration, cEDataOperator, cEDataCache));

            QueryRowData[] ovrQr = overallData.getSQLRowData();

            // Only the overall dates are checked here: a date without rows (inside a value of one
            // date only) totals 0. Every category that returns rows is processed, even one with a
            // single date.
            if (ovrQr.length != 0) {

                String targetDateMeasVal = null, prevMeasVal = null, pctChange = null, absChange = null;

                // onlyPrevDate holds when the single overall row is not on targetDate.
                boolean onlyPrevDate = ovrQr.length == 1 && !Objects.equals(ovrQr[0].getData(dateDim.getDBAliasColName()).getValue(), targetDate);
                String ovrTargetDateVal = onlyPrevDate ? "0" : ovrQr[0].getData(measAct.getDBAliasColName()).getValue();
                // Rows of 500 then 400 give target 500 and prev 400. One target-date row of 500
                // gives prev "0". One other-date row of 400 gives target "0" and prev 400. The
                // previous value is read from the last row.
                String ovrPrevDateVal = ovrQr.length == 1 && !onlyPrevDate ? "0" : ovrQr[ovrQr.length - 1].getData(measAct.getDBAliasColName()).getValue();
                String ovrAbsChange = String.valueOf(Double.parseDouble(ovrTargetDateVal) - Double.parseDouble(ovrPrevDateVal));

                Map<String, ArrayList<Pair<String, String>>> categoryDataMap = new HashMap<>();
                ArrayList<Pair<String, String>> dateMeasPairs;
                QueryRowData[] qr = actualData.getSQLRowData();
                // Groups the rows into per-category lists of date and value pairs, kept in result
                // order.
                for (QueryRowData queryRowData : qr) {
                    String categoryVal=queryRowData.getData(catDim.getDBAliasColName()).getValue();
                    String dateVal=queryRowData.getData(dateDim.getDBAliasColName()).getValue();
                    String measVal=queryRowData.getData(measAct.getDBAliasColName()).getValue();

                    dateMeasPairs = categoryDataMap.containsKey(categoryVal) ? categoryDataMap.get(categoryVal) : new ArrayList<>();
                    dateMeasPairs.add(new Pair<>(dateVal, measVal));
                    categoryDataMap.put(categoryVal, dateMeasPairs);
                }

                // HashMap iteration order is unspecified; each result is stored in another HashMap
                // keyed by category, so the order does not affect the output.
                for(String category : categoryDataMap.keySet()){
                    dateMeasPairs = categoryDataMap.get(category);
                    // A category with one date gets only its target or previous slot filled,
                    // matched by exact string against targetDate.
                    if(dateMeasPairs.size() == 1){
                        Pair<String, String> first = dateMeasPairs.get(0);
                        if(Objects.equals(first.getFirst(), targetDate)){
                            categoryImpactMap.put(category, new ImpactPctComponents(null, null, null, first.getSecond(), ovrPrevDateVal, ovrTargetDateVal, ovrAbsChange, category, categoryDimension.getColumnName()));
                        }
                        else {
                            categoryImpactMap.put(category, new ImpactPctComponents(null, null, first.getSecond(), null, ovrPrevDateVal, ovrTargetDateVal, ovrAbsChange, category, categoryDimension.getColumnName()));
                        }
                    } else {
                        // Depends on each category's pairs keeping the descending date order of
                        // the result: index 0 is the target date and index 1 the previous; any
                        // further pairs are ignored.
                        Pair<String, String> targetDatePair= dateMeasPairs.get(0);
                        Pair<String, String> prevDatePair= dateMeasPairs.get(1);
                        targetDateMeasVal = targetDatePair.getSecond();
                        prevMeasVal = prevDatePair.getSecond();
                        // For example, 300 and 200 give abs "100.0" and pct "50.0".
                        absChange = (String.valueOf(Double.parseDouble(targetDateMeasVal) - Double.parseDouble(prevMeasVal)));
                        pctChange = String.valueOf((Double.parseDouble(absChange) / Math.abs(Double.parseDouble(prevMeasVal))) * 100);

                        categoryImpactMap.put(category, new ImpactPctComponents(pctChange, absChange, prevMeasVal, targetDateMeasVal, ovrPrevDateVal, ovrTargetDateVal, ovrAbsChange, category, null));
                    }
                }

            }
        }
        // The map is empty when the focused query found no rows or the overall query gave other
        // than two rows on that path, or when there were no overall or category rows on the other
        // path.
        if(!categoryImpactMap.isEmpty()){
            return new CategoryImpactPctComponents((categoryImpactMap));
        }
        return null;
    }

    /**
     * Rebuilds the earlier value from the current value and its absolute change: 120 and 20 give
     * 100.0.
     */
    private double getPreviousValue(double currentValue, double absValue) {
        return currentValue - absValue;
    }

    /**
     * Dividing by the magnitude makes the sign follow the change: prev -50 and change 10 give
     * 20.0. A prev of 0 gives Infinity, or NaN when the change is also 0.
     */
    private double getPctChange(double prevValue, double absValue) {
        return absValue/Math.abs(prevValue) * 100;
    }
}
