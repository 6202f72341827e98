/*
 * Answers insight questions by generating SQLite SQL over the single table
 * INSIGHTS_SQLITE_TABLE_NAME and reading the rows back. The questions cover grouped selections,
 * most common values, nth smallest or largest rows, period-over-period growth, mode, category
 * concentration, variance, standard deviation, KPI aggregates and lagged growth percentages. Every
 * method that runs SQL casts the given DBProp to SQLiteDBProp and uses its connection, so callers
 * must pass that subtype. The usual path is to build the query text, look it up in the per-thread
 * cache of InsightThreadLocalUtil with that text as key, and run it. The rows are then turned into
 * QueryData, maps, Growth, Pair, Concentration or Double results, an anonymized copy of the SQL is
 * recorded with its elapsed milliseconds, and the result is cached. Statements and result sets are
 * closed in finally blocks, and a caught exception is rethrown there after cleanup.
 */
package com.zoho.nlp.insights.db.inmemory.sqlite;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.concentration.Concentration;
import com.zoho.nlp.insights.concentration.ConcentrationValue;
import com.zoho.nlp.insights.dataholder.CellInfo;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.dataholder.QueryData;
import com.zoho.nlp.insights.datamodelapi.InsightsDataModelAPIFactory;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.FilterColumn;
import com.zoho.nlp.insights.db.FilterType;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.computationengine.datahandler.SQLiteUtil;
import com.zoho.nlp.insights.db.QueryRowData;
import com.zoho.nlp.insights.db.SQLUtil;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.kpi.KPIFunction;
import com.zoho.nlp.insights.threadlocal.InsightThreadLocalUtil;
import com.zoho.nlp.insights.trend.Growth;
import com.zoho.nlp.insights.trend.GrowthByCategoryDate;
import com.zoho.nlp.insights.trend.GrowthByDate;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * InsightSQLiteDBAPI implements InsightDBAPIInterface and provide database level implementation.
 * Executes the query represented by the respective functions.
 * </p>
 */
public class InsightSQLiteDBAPI implements InsightDBAPIInterface {

    /**
     * Referrence to the Logger class.
     */
    private static final Logger LOGGER = Logger.getLogger(InsightSQLiteDBAPI.class.getName());

    /**
     * Builds the select, from, where, group by, having, order by and limit clauses, in that order,
     * into two parallel builders. queryBuilder is the text that runs, with one JDBC parameter per
     * filter value. cacheQuery is the same text with the where and having clauses in their logging
     * form, and it serves as the cache key. Returns null when selectColumns is null or when the
     * display-column or group-by clause cannot be built. Each result row becomes a QueryRowData
     * holding one CellInfo per select column, keyed by that column's alias.
     */
    @Override
    public QueryData getQueryData(QueryColumn selectColumns[], QueryColumn groupByColumns[], Integer sortColIndex,
            Sort groupByColSort, FilterColumn whereFilters[], FilterColumn havingFilters[], Integer limit, DBProp dbProp,
            InsightMeta insightMeta, Boolean useForecastedData) throws Exception {
        // Holds the exception caught below so the finally block can rethrow it after closing
        // resources. A throw in finally overrides the catch block's return null, so callers get
        // the exception rather than null.
        Exception ex = null;
        QueryData queryData = null;
        if (selectColumns != null) {
            // Timing starts here, so the recorded duration covers building the query, executing it
            // and reading every row. Cache hits return before anything is recorded.
            Long startTime = System.currentTimeMillis();
            queryData = new QueryData();

            ResultSet rs = null;
            PreparedStatement preparedStatement = null;
            // This cast sits outside the try, so a DBProp of any other type throws
            // ClassCastException straight to the caller.
            SQLiteDBProp sqliteDBProp = (SQLiteDBProp) dbProp;
            String tableName = "INSIGHTS_SQLITE_TABLE_NAME";
            try {
                StringBuilder queryBuilder = new StringBuilder();
                StringBuilder cacheQuery = new StringBuilder();

                String selectClause = SQLiteUtil.getSelectClause();
                queryBuilder.append(selectClause).append(" ");
                cacheQuery.append(selectClause).append(" ");

                // Maps each select column's alias to its QueryColumn. Iterating this map while
                // reading rows decides which cells each result row gets.
                Map<String, QueryColumn> dispColVSQueryCol = SQLUtil.getDispColVSQueryCol(selectColumns);

                String dispColClause = InsightSQLiteUtil.getDispColVSActualCol(selectColumns,
                        dbProp.getInsightConfiguration());
                // A null display-column clause ends the call with null before any SQL runs. The
                // finally block still executes but has nothing to close.
                if (dispColClause == null) {
                    return null;
                }
                queryBuilder.append(dispColClause).append(" ");
                cacheQuery.append(dispColClause).append(" ");

                queryBuilder.append(SQLiteUtil.getTableClause(tableName)).append(" ");
                cacheQuery.append(SQLiteUtil.getTableClause(tableName)).append(" ");

                if (whereFilters != null) {
                    // The parameterized where clause goes only into the executed query. Its values
                    // are bound later, through the prepared statement's parameters.
                    String whereClause = SQLUtil.getWhereEqualClause(whereFilters, false,
							dbProp.getInsightConfiguration());
                    if (whereClause != null) {
                        queryBuilder.append(whereClause).append(" ");
                    }
                    // The logging form goes only into cacheQuery, so the cache key and the
                    // executed SQL can differ in the where and having clauses and nowhere else.
                    String logWhereClause = SQLUtil.getWhereEqualClause(whereFilters, true,
							dbProp.getInsightConfiguration());
                    if (logWhereClause != null) {
                        cacheQuery.append(logWhereClause).append(" ");
                    }
                }

                // The group-by clause is added to both builders. If it cannot be built for the
                // given columns, the whole call returns null.
                if (groupByColumns != null) {
                    String groupByClause = InsightSQLiteUtil.getGroupByClause(groupByColumns,
                            dbProp.getInsightConfiguration());
                    if (groupByClause == null) {
                        return null;
                    }
                    queryBuilder.append(groupByClause).append(" ");
                    cacheQuery.append(groupByClause).append(" ");
                }

                // This is called even when havingFilters is null. Whatever SQLUtil returns for
                // that case decides whether a having clause appears at all.
                String havingClause = SQLUtil.getHavingEqualClause(havingFilters, false,
						dbProp.getInsightConfiguration());
                if (havingClause != null) {
                    queryBuilder.append(havingClause).append(" ");
                }
                String logHavingCluse = SQLUtil.getHavingEqualClause(havingFilters, true,
						dbProp.getInsightConfiguration());
                if (logHavingCluse != null) {
                    cacheQuery.append(logHavingCluse).append(" ");
                }

                // Ordering is by result column position: sortColIndex is passed straight to
                // SQLiteUtil.getOrderByClause. A direction keyword follows only when
                // groupByColSort is given.
                if (sortColIndex != null) {
                    String sortByClause = SQLiteUtil.getOrderByClause(sortColIndex);
                    if (sortByClause != null) {
                        queryBuilder.append(sortByClause).append(" ");
                        cacheQuery.append(sortByClause).append(" ");
                    }
                    // Only ASCENDING and DESCENDING append a keyword. Any other Sort value adds
                    // just a space, which leaves SQLite's default ascending order in effect.
                    if (groupByColSort != null) {
                        if (groupByColSort == Sort.ASCENDING) {
                            queryBuilder.append("asc");
                            cacheQuery.append("asc");
                        } else if (groupByColSort == Sort.DESCENDING) {
                            queryBuilder.append("desc");
                            cacheQuery.append("desc");
                        }
                        queryBuilder.append(" ");
                        cacheQuery.append(" ");
                    }
                }
                // The limit comes after ordering, so it keeps the first limit rows of the sorted
                // result.
                if (limit != null) {
                    String limitClause = SQLiteUtil.getLimitClause(limit);
                    queryBuilder.append(limitClause).append(" ");
                    cacheQuery.append(limitClause).append(" ");
                }
                // Trimming drops the trailing space that every clause adds. The same trimmed text
                // is used for the lookup here and for storing at the end, so the two keys match.
                String cacheQueryString = cacheQuery.toString().trim();
                // On a cache hit, the cached QueryData is returned before any statement is
                // prepared. No anonymized query is recorded for this call.
                QueryData cachedData = (QueryData) InsightThreadLocalUtil.getCachedDataSet(cacheQueryString);
                if (cachedData != null) {
                    return cachedData;
                }
                // QuerySanitizer returns the same characters it is given, so the executed SQL
                // equals the trimmed queryBuilder text.
                QuerySanitizer qs = new QuerySanitizer(queryBuilder.toString().trim());
                preparedStatement = sqliteDBProp.getConnection().prepareStatement(qs.getSanitizedQuery());
                // JDBC parameters are 1-based and are consumed in clause order: all where filters
                // first, then the having filters. Each filter takes as many slots as it has filter
                // values. For example, where filters with 2 and 1 values use parameters 1–2 and 3,
                // and the first having filter starts at 4.
                int counter = 1;
                if (whereFilters != null) {
                    for (int i = 0; i < whereFilters.length; i++) {
                        FilterColumn filterData = whereFilters[i];
                        int dataLength = filterData.getFilterData().size();
                        InsightSQLiteUtil.updatePreparedStatement(filterData, preparedStatement, counter);
                        counter += dataLength;
                    }
                }
                // Having parameters continue from the counter left by the where loop. This matches
                // the having clause's position after where and group by in the SQL text.
                if (havingFilters != null) {
                    for (int i = 0; i < havingFilters.length; i++) {
                        FilterColumn filterData = havingFilters[i];
                        int dataLength = filterData.getFilterData().size();
                        InsightSQLiteUtil.updatePreparedStatement(filterData, preparedStatement, counter);
                        counter += dataLength;
                    }
                }
                rs = preparedStatement.executeQuery();

                // Each result row becomes one QueryRowData. The inner loop walks the alias map so
                // that every select column adds one CellInfo, read through
                // InsightSQLiteUtil.getCellData.
                while (rs.next()) {
                    QueryRowData sqlRowData = new QueryRowData();
                    Iterator it = dispColVSQueryCol.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, QueryColumn> entry = (Map.Entry) it.next();
                        String aliasCol = entry.getKey();
                        QueryColumn queryCol = entry.getValue();
                        CellInfo cellData = InsightSQLiteUtil.getCellData(rs, queryCol, aliasCol,
                                dbProp.getInsightConfiguration());
                        sqlRowData.addData(cellData);
                    }
                    queryData.addRowData(sqlRowData);
                }
                // The end time is taken after all rows have been read, so fetching is included in
                // the recorded duration.
                Long endTime = System.currentTimeMillis();
                // Gather the meta data to be anonymized
                Set<String> dataToBeAnonymized = new TreeSet<String>(Collections.reverseOrder());
                // Reverse natural ordering places a string ahead of any string that is its prefix,
                // e.g. 'amount_total' before 'amount'. Anything iterating these sets therefore
                // meets longer names before their prefixes.
                Set<String> aliasToBeAnonymized = new TreeSet<String>(Collections.reverseOrder());

                // Names are gathered from the select and group-by columns, and data from the where
                // and having filters. Duplicates collapse because these are sets.
                InsightSQLiteUtil.updateMetaData(dataToBeAnonymized, aliasToBeAnonymized, selectColumns);
                InsightSQLiteUtil.updateMetaData(dataToBeAnonymized, aliasToBeAnonymized, groupByColumns);
                InsightSQLiteUtil.updateMetaData(dataToBeAnonymized, whereFilters);
                InsightSQLiteUtil.updateMetaData(dataToBeAnonymized, havingFilters);

                // The anonymized copy is built from the executed queryBuilder text, not from the
                // cache key.
                String anonymizedQry = InsightSQLiteUtil.getAnonymizedSQliteQuery(queryBuilder.toString(),
                        dataToBeAnonymized, aliasToBeAnonymized);
                InsightThreadLocalUtil.setAnonymizedQuery(anonymizedQry, (endTime - startTime));

                // Results are stored only when per-thread caching is on, under the same trimmed
                // key that was looked up earlier.
                if (InsightThreadLocalUtil.isCachingEnabled()) {
                    InsightThreadLocalUtil.cacheDataSet(cacheQueryString, queryData);
                }
            } catch (Exception e) {
                ex = e;
                return null;
            } finally {
                // Cleanup runs on every exit from the try, including the early null returns and
                // cache hits.
                closeResultSet(rs);
                if (preparedStatement != null) {
                    preparedStatement.close();
                }
                if (ex != null) {
                    throw ex;
                }
            }
        }
        // Returns null when selectColumns is null; otherwise returns the filled QueryData, which
        // may contain no rows.
        return queryData;
    }

    /**
     * Counts how often each distinct value of the column occurs, by grouping on the column and
     * selecting its ACTUAL and COUNT forms, then buckets the values by count. For values A, A, B,
     * C the result is {2=[A], 1=[B, C]}. The HashMap keys have no order, while each LinkedHashSet
     * keeps values in the order the rows arrive. Returns an empty map for an empty table, and null
     * if any clause cannot be built.
     */
    @Override
    public Map<Integer, Set<String>> getMostCommonValue(InsightColumn column, DBProp dbProp,
            InsightMeta insightMetaData, Boolean useForecastedData) throws Exception {
        Exception ex = null;
        Map<Integer, Set<String>> mostCommonValue = new HashMap<Integer, Set<String>>();
        Statement stmt = null;
        ResultSet rs = null;
        Long startTime = System.currentTimeMillis();

        try {
            SQLiteDBProp sqliteDBProp = (SQLiteDBProp) dbProp;
            String tableName = "INSIGHTS_SQLITE_TABLE_NAME";

            StringBuilder queryBuilder = new StringBuilder();
            String selectClause = SQLiteUtil.getSelectClause();
            if (selectClause == null) {
                return null;
            }
            queryBuilder.append(selectClause).append(" ");

            List<QueryColumn> queryColsList = new ArrayList<QueryColumn>();

            QueryColumn queryColActual = new QueryColumn(column, QueryFunction.ACTUAL);

            queryColsList.add(queryColActual);
            // This is the alias of the ACTUAL column. Each row's cell value is read under this
            // label.
            String dispColLabel = queryColActual.getDBAliasColName();

            QueryColumn queryColCount = new QueryColumn(column, QueryFunction.COUNT);
            queryColsList.add(queryColCount);
            // This is the alias of the COUNT column. Each row's occurrence count is read under
            // this label and becomes the map key.
            String maxOccurenceDispCol = queryColCount.getDBAliasColName();

            QueryColumn queryCols[] = queryColsList.toArray(new QueryColumn[queryColsList.size()]);
            Map<String, QueryColumn> dispColVSQueryCol = SQLUtil.getDispColVSQueryCol(queryCols);

            String dispColClause = InsightSQLiteUtil.getDispColVSActualCol(queryCols,
					dbProp.getInsightConfiguration());
            if (dispColClause == null) {
                return null;
            }
            queryBuilder.append(dispColClause).append(" ");

            String tName = SQLiteUtil.getTableClause(tableName);
            if (tName == null) {
                return null;
            }
            queryBuilder.append(tName).append(" ");

            List<QueryColumn> groupByCols = new ArrayList<QueryColumn>();
            QueryColumn groupByColActual = new QueryColumn(column, QueryFunction.ACTUAL);
            groupByCols.add(groupByColActual);

            String groupByClause = InsightSQLiteUtil.getGroupByClause(
					groupByCols.toArray(new QueryColumn[groupByCols.size()]), dbProp.getInsightConfiguration());
            if (groupByClause == null) {
                return null;
            }
            queryBuilder.append(groupByClause).append(" ");

            // Rows come back in descending order of the clause returned by getOrderColClause. That
            // order fixes the insertion order of values within each bucket.
            String orderByClasue = InsightSQLiteUtil.getOrderColClause(column);
            if (orderByClasue == null) {
                return null;
            }
            queryBuilder.append(orderByClasue).append(" desc");

            if (queryBuilder.length() > 0) {
            	String query = queryBuilder.toString();
            	// The trimmed query is both the lookup key and the store key. A hit is cast to the
            	// map type without a check, so this text must only ever be cached with a map of
            	// this type.
            	Object cachedMap = InsightThreadLocalUtil.getCachedDataSet(query.trim());
            	if (cachedMap != null) {
            		return (Map<Integer, Set<String>>) cachedMap;
            	}
                if (rs == null) {
					QuerySanitizer qs = new QuerySanitizer(query);
					stmt = sqliteDBProp.getConnection().prepareStatement(qs.getSanitizedQuery());
                    rs = ((PreparedStatement)stmt).executeQuery();
                }
                // Group the values by their number of occurrences
                while (rs.next()) {
                    Integer maxOccurence = rs.getInt(maxOccurenceDispCol);
                    QueryColumn queryCol = dispColVSQueryCol.get(maxOccurenceDispCol);

                    // Rows with equal counts share one bucket. The first such row creates the set
                    // and later rows add to it; a repeated value string is kept once.
                    if (mostCommonValue.containsKey(maxOccurence)) {
                        mostCommonValue.get(maxOccurence).add(InsightSQLiteUtil.getCellValue(rs, queryCol, dispColLabel,
								dbProp.getInsightConfiguration()));
                    } else {
                        Set<String> cellValueSet = new LinkedHashSet<String>();
                        cellValueSet.add(InsightSQLiteUtil.getCellValue(rs, queryCol, dispColLabel,
								dbProp.getInsightConfiguration()));
                        mostCommonValue.put(maxOccurence, cellValueSet);
                    }
                }
                
                Long endTime = System.currentTimeMillis();
                // Gather the meta data to be anonymized
                Set<String> dataToBeAnonymized = new TreeSet<String>(Collections.reverseOrder());

                // Only the column's data values are gathered here. No alias set is built, and null
                // is passed in its place.
                InsightSQLiteUtil.updateMetaData(dataToBeAnonymized, column);

                String anonymizedQry = InsightSQLiteUtil.getAnonymizedSQliteQuery(queryBuilder.toString(),
                        dataToBeAnonymized, null);
                InsightThreadLocalUtil.setAnonymizedQuery(anonymizedQry, (endTime - startTime));
                if (InsightThreadLocalUtil.isCachingEnabled()) {
                    InsightThreadLocalUtil.cacheDataSet(query.trim(), mostCommonValue);
                }
            }
        } catch (Exception e) {
            ex = e;
            return null;
        } finally {
            closeResultSet(rs);
            closeStatement(stmt);
            if (ex != null) {
                throw ex;
            }
        }
        // Reached after a normal run. The map is empty when no rows came back.
        return mostCommonValue;
    }

    /**
     * Finds the row in nThPlace-th position from the smallest by delegating with "min". Places
     * count from 1, and tied rows occupy separate places.
     */
    @Override
    public QueryData getMinValueNth(QueryColumn targetMeasureQueryColumn, QueryColumn targetDimensionQueryColumn,
            boolean orderByMeasure, int nThPlace, DBProp dbProp, InsightMeta insightMeta, Boolean useForecastedData)
            throws Exception {
        return getNthMinMaxValue(targetMeasureQueryColumn, targetDimensionQueryColumn, "min", orderByMeasure, nThPlace,
                dbProp, insightMeta, useForecastedData);
    }

    /**
     * Same as getMinValueNth but with "max", so rows are ranked from the largest down.
     */
    @Override
    public QueryData getMaxValueNth(QueryColumn targetMeasureQueryColumn, QueryColumn targetDimensionQueryColumn,
            boolean orderByMeasure, int nThPlace, DBProp dbProp, InsightMeta insightMeta, Boolean useForecastedData)
            throws Exception {
        return getNthMinMaxValue(targetMeasureQueryColumn, targetDimensionQueryColumn, "max", orderByMeasure, nThPlace,
                dbProp, insightMeta, useForecastedData);
    }

    /**
     * Worked example: for measure values 3, 5, 8, 9 with min and nThPlace 2, the inner ascending
     * limit 2 keeps 3 and 5, and the outer descending limit 1 returns 5. With fewer rows than
     * nThPlace the last available row comes back instead, e.g. with only the value 3 and nThPlace
     * 2, the result is 3. Returns an empty QueryData when the table has no non-null measure.
     */
    private QueryData getNthMinMaxValue(QueryColumn targetMeasureQueryColumn, QueryColumn targetDimensionQueryColumn,
            String minMaxFun, boolean orderByMeasure, int nThPlace, DBProp dbProp, InsightMeta insightMeta,
            Boolean useForecastedData) throws Exception {
        // The sub query takes the first n rows in the inner sort order,
        // the outer query picks the last of them by sorting the other way.

        Exception ex = null;
        QueryData queryData = new QueryData();
        PreparedStatement st = null;
        ResultSet rs = null;
        Long startTime = System.currentTimeMillis();
        QueryColumn orderColum = null;
        Sort innerSort = null;
        Sort outerSort = null;
        // orderByMeasure decides which column is ranked: the measure itself, or the dimension
        // while the measure is carried along.
        if (orderByMeasure) {
            orderColum = targetMeasureQueryColumn;
        } else {
            orderColum = targetDimensionQueryColumn;
        }

        // Any minMaxFun other than "min" (ignoring case) takes the max branch. The two sorts are
        // always opposite directions.
        if (minMaxFun.equalsIgnoreCase("min")) {
            innerSort = Sort.ASCENDING;
            outerSort = Sort.DESCENDING;

        } else {
            innerSort = Sort.DESCENDING;
            outerSort = Sort.ASCENDING;
        }

        List<QueryColumn> selectColumnList = new ArrayList<QueryColumn>();
        if (targetMeasureQueryColumn != null) {
            selectColumnList.add(targetMeasureQueryColumn);
        }
        if (targetDimensionQueryColumn != null) {
            selectColumnList.add(targetDimensionQueryColumn);
        }
        QueryColumn selectColumns[] = selectColumnList.toArray(new QueryColumn[selectColumnList.size()]);
        Map<String, QueryColumn> dispColVSQueryCol = SQLUtil.getDispColVSQueryCol(selectColumns);
        // The sub query is built before the try, so failures inside it, such as a null measure or
        // order column, reach the caller without the cleanup below.
        String subQuery = getsubQueryForMinMax(targetMeasureQueryColumn, targetDimensionQueryColumn, orderColum,
                innerSort, nThPlace, dbProp, insightMeta);

        try {
            SQLiteDBProp sqliteDBProp = (SQLiteDBProp) dbProp;

            StringBuilder queryBuilder = new StringBuilder("");

            if (targetMeasureQueryColumn != null) {
                queryBuilder.append(SQLiteUtil.getSelectClause());
                queryBuilder.append(" ").append(targetMeasureQueryColumn.getDBAliasColName());
                if (targetDimensionQueryColumn != null) {
                    queryBuilder.append(",").append(targetDimensionQueryColumn.getDBAliasColName());
                }
                // The parenthesized sub query stands in the table position. The outer select and
                // order by can therefore refer only to aliases that the sub query defines.
                queryBuilder.append(" ").append(SQLiteUtil.getTableClause(subQuery));
                queryBuilder.append(" ").append(SQLiteUtil.getOrderByClause(orderColum.getDBAliasColName()));
                queryBuilder.append(" ").append(SQLiteUtil.getSortClause(outerSort));
                queryBuilder.append(" ").append(SQLiteUtil.getLimitClause(1));
                String query = queryBuilder.toString();
                // The trimmed full query is the cache key. There is no separate logging key,
                // because this statement binds no parameters.
                QueryData cachedData = (QueryData) InsightThreadLocalUtil.getCachedDataSet(query.trim());
                if (cachedData != null) {
                    return cachedData;
                }

                if (rs == null) {
					QuerySanitizer qs = new QuerySanitizer(query);
					st = sqliteDBProp.getConnection().prepareStatement(qs.getSanitizedQuery());
                    rs = st.executeQuery();
                }
                while (rs.next()) {
                    QueryRowData sqlRowData = new QueryRowData();
                    Iterator it = dispColVSQueryCol.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, QueryColumn> entry = (Map.Entry) it.next();
                        String dispCol = entry.getKey();
                        QueryColumn queryCol = entry.getValue();
                        CellInfo cellData = InsightSQLiteUtil.getCellData(rs, queryCol, dispCol,
                                dbProp.getInsightConfiguration());
                        sqlRowData.addData(cellData);
                    }
                    queryData.addRowData(sqlRowData);
                }

                Long endTime = System.currentTimeMillis();
                // Gather the meta data to be anonymized
                Set<String> dataToBeAnonymized = new TreeSet<String>(Collections.reverseOrder());
                Set<String> aliasToBeAnonymized = new TreeSet<String>(Collections.reverseOrder());

                // The measure column goes in twice, once inside selectColumns and once directly.
                // The sets keep a single copy.
                InsightSQLiteUtil.updateMetaData(dataToBeAnonymized, aliasToBeAnonymized, selectColumns);
                InsightSQLiteUtil.updateMetaData(dataToBeAnonymized, aliasToBeAnonymized, targetMeasureQueryColumn);

                String anonymizedQry = InsightSQLiteUtil.getAnonymizedSQliteQuery(queryBuilder.toString(),
                        dataToBeAnonymized, aliasToBeAnonymized);
                InsightThreadLocalUtil.setAnonymizedQuery(anonymizedQry, (endTime - startTime));

                if (InsightThreadLocalUtil.isCachingEnabled()) {
                    InsightThreadLocalUtil.cacheDataSet(query.trim(), queryData);
                }

            }
        } catch (Exception e) {
            ex = e;

            return null;
        } finally {
            closeResultSet(rs);
            closeStatement(st);
            Long endTime = System.currentTimeMillis();
            if (ex != null) {
                throw ex;
            }

        }
        return queryData;
    }


    /**
     * Produces the parenthesized inner query. It selects the measure and the optional dimension
     * from the table, and keeps only rows whose measure column is not null, using a NOT_NULL
     * filter. It groups by the dimension when one is given, sorts by orderColumn in innerSort, and
     * limits the result to nThPlace rows. The measure column is dereferenced on the first line, so
     * it must be non-null here.
     */
    private String getsubQueryForMinMax(QueryColumn targetMeasureQueryColumn, QueryColumn targetDimensionQueryColumn,
            QueryColumn orderColumn, Sort innerSort, int nThPlace, DBProp dbProp, InsightMeta insightMeta) {

        FilterColumn<String> filterColumn = new FilterColumn<String>(targetMeasureQueryColumn.getInsightCol(),
                FilterType.NOT_NULL, QueryFunction.ACTUAL);

        List<QueryColumn> selectColumnList = new ArrayList<QueryColumn>();
        if (targetMeasureQueryColumn != null) {
            selectColumnList.add(targetMeasureQueryColumn);
        }
        if (targetDimensionQueryColumn != null) {
            selectColumnList.add(targetDimensionQueryColumn);
        }
        QueryColumn selectColumns[] = selectColumnList.toArray(new QueryColumn[selectColumnList.size()]);
        String dispColClause = InsightSQLiteUtil.getDispColVSActualCol(selectColumns, dbProp.getInsightConfiguration());
        String tableName = "INSIGHTS_SQLITE_TABLE_NAME";

        StringBuilder subQueryBuilder = new StringBuilder();
        subQueryBuilder.append("(");
        subQueryBuilder.append(SQLiteUtil.getSelectClause()).append(" ");
        subQueryBuilder.append(dispColClause).append(" ");
        subQueryBuilder.append(SQLiteUtil.getTableClause(tableName)).append(" ");

        String whereClause = SQLUtil.getWhereEqualClause(new FilterColumn[] { filterColumn }, false,
				dbProp.getInsightConfiguration());
        if (whereClause != null) {
            subQueryBuilder.append(whereClause).append(" ");
        }

        // Without a dimension there is no group by, so individual rows are ranked rather than
        // per-category aggregates.
        if (targetDimensionQueryColumn != null) {
            String groupByClause = InsightSQLiteUtil.getGroupByClause(new QueryColumn[] { targetDimensionQueryColumn },
                    dbProp.getInsightConfiguration());
            subQueryBuilder.append(groupByClause).append(" ");
        }
        // orderColumn is referred to by its alias, which the select list above defines through the
        // display-column clause.
        subQueryBuilder.append(SQLiteUtil.getOrderByClause(orderColumn.getDBAliasColName()));
        subQueryBuilder.append(" ").append(SQLiteUtil.getSortClause(innerSort));
        subQueryBuilder.append(" ").append(SQLiteUtil.getLimitClause(nThPlace));
        subQueryBuilder.append(")");
        return subQueryBuilder.toString();
    }

    /**
     * Closes the resultset object
     * 
     * @param rs {@link java.sql.ResultSet} ResultSet object.
     */
    private void closeResultSet(ResultSet rs) {
        // Close failures are logged and swallowed. When this is called from a finally block, a
        // close failure therefore cannot replace the exception being rethrown there.
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException sqle) {
                LOGGER.log(Level.SEVERE, "Exception occured while closing Result Set", sqle);
            }
        }
    }

    /**
     * Closes the statement object
     * 
     * @param st {@link java.sql.Statement} Statement object.
     */
    private void closeStatement(Statement st) {
        // Same swallow-and-log rule as closeResultSet. The statement is closed after its result
        // set in every caller.
        if (st != null) {
            try {
                st.close();
            } catch (SQLException sqle) {
                LOGGER.log(Level.SEVERE, "Exception occured while closing Statement", sqle);
            }
        }
    }

    /**
     * Triggers the query which determines the largest change.
     * 
     * @param measureColumn      The {@link com.zoho.nlp.insights.QueryColumn}
     *                           mesure column whose value need to be determined.
     * @param dateColumn         The {@link com.zoho.nlp.insights.QueryColumn}
     *                           date column.
     * @param nonDateColumn      Optional {@link com.zoho.nlp.insights.QueryColumn}
     * @param dbProp             {@link com.zoho.nlp.insights.db.DBProp} provides
     *                           the necessary database parameters.
     * @param insightMeta        {@link com.zoho.nlp.insights.db.meta.InsightMeta}
     *                           contains the NLPQueryBuilder meta data.
     * @param useForecastedData  True for getting the data which contains the
     *                           forecasted data.
     */

    @Override
    public Growth getLargestChange(QueryColumn measureColumn, QueryColumn dateColumn,
            QueryColumn nonDateColumn, DBProp dbProp, InsightMeta insightMeta, Boolean useForecastedData)
            throws Exception {

        Exception ex = null;
        PreparedStatement st = null;
        ResultSet rs = null;
        Long startTime = System.currentTimeMillis();

        try {
            SQLiteDBProp sqliteDBProp = (SQLiteDBProp) dbProp;
            String tableName = "INSIGHTS_SQLITE_TABLE_NAME";
            // Column names feed the inner aggregate selects. Display aliases name the columns of
            // t1 and t2 and of the outer result.
            String meaColName = measureColumn.getDBColName();
            String meaDispColName = measureColumn.getDBAliasColName();

            String dateColName = dateColumn.getDBColName();
            String dateDispColName = dateColumn.getDBAliasColName();
            // Only the first SQL function of the date column decides the period length.
            QueryFunction dateSQLFun = dateColumn.getSQLFunction()[0];

            // Any period other than year, quarter, month, day or hour (absolute or not, where
            // offered) returns null before any SQL is built.
            if (dateSQLFun != QueryFunction.YEAR && dateSQLFun != QueryFunction.ABS_QUARTER
                    && dateSQLFun != QueryFunction.QUARTER && dateSQLFun != QueryFunction.ABS_MONTH
                    && dateSQLFun != QueryFunction.MONTH && dateSQLFun != QueryFunction.DAY
                    && dateSQLFun != QueryFunction.HOUR) {
                return null;
            }

            String dateColWithFunPhrase = InsightSQLiteUtil.getColFunPhrase(dateColumn.getSQLFunction(),
					dateColName, dbProp.getInsightConfiguration());
            // The period value is cast to an integer so t1 and t2 compare numerically. For
            // example, the year join tests t2 = t1 - 1.
            dateColWithFunPhrase = "cast (" + dateColWithFunPhrase + " as int)";

            String meaColWithFunPhrase = InsightSQLiteUtil.getColFunPhrase(measureColumn.getSQLFunction(),
					meaColName, dbProp.getInsightConfiguration());

            String nonDateColumnWithFunPhrase = null;
            String nonDateColName = null;
            String nonDateDispColName = null;

            if (nonDateColumn != null) {
                nonDateColumnWithFunPhrase = InsightSQLiteUtil.getColFunPhrase(nonDateColumn.getSQLFunction(),
						nonDateColumn.getDBColName(), dbProp.getInsightConfiguration());
                nonDateColName = nonDateColumn.getDBColName();
                nonDateDispColName = nonDateColumn.getDBAliasColName();
            }

            // The query joins the per-period aggregate to itself: t1 is each period and t2 is the
            // period before it. The left join keeps periods that have no predecessor.
            StringBuilder queryBuilder = new StringBuilder("");
            // Outer Query
            queryBuilder.append("select t1.").append(meaDispColName).append(" as ").append(meaDispColName)
                    .append(", ");
            queryBuilder.append("t1.").append(dateDispColName).append(" as ").append(dateDispColName).append(", ");

            if (nonDateColumn != null) {
                // Non date column is not null
                queryBuilder.append("t1.").append(nonDateDispColName).append(" as ").append(nonDateDispColName)
                        .append(", ");
            }

            // First Row :: Growth Value
            queryBuilder.append("case when t1.").append(dateDispColName).append(" is not null then ");
            // The growth value is t1 minus t2; for example, 150 in this period and 100 in the
            // previous one gives 50. When no t2 row matched, its measure is NULL, so the
            // difference is NULL too.
            queryBuilder.append("t1.").append(meaDispColName).append("-").append("t2.").append(meaDispColName)
                    .append(" ");
            queryBuilder.append("else null end as ").append("ZIA_Growth_Value_Label").append(", ");

            // Second Row:: Growth PCT
            queryBuilder.append("case when t2.").append(dateDispColName).append(" is not null then ");
            // The difference is cast to double before dividing by t2's measure, so integer
            // division cannot truncate: 150 and 100 give (50 / 100) * 100 = 50. The result is NULL
            // when no previous period matched. A previous measure of 0 also gives NULL in SQLite.
            queryBuilder.append("(cast (t1.").append(meaDispColName).append("-").append("t2.").append(meaDispColName)
                    .append(" as double )/t2.").append(meaDispColName).append(")*100 ");
            queryBuilder.append("else null end as ").append("ZIA_Growth_Pct_Label");

            // From here sub query will start
            queryBuilder.append(" from ");
            // (
            queryBuilder.append("(");
            // t1 and t2 are built from identical text. Each yields one row per period, and per
            // category when nonDateColumn is given, with the measure aggregated by its SQL
            // function.
            queryBuilder.append("select ");
            if (nonDateColumn != null) {
                queryBuilder.append(nonDateColumnWithFunPhrase).append(" as ").append(nonDateDispColName).append(", ");
            }
            queryBuilder.append(dateColWithFunPhrase).append(" as ").append(dateDispColName).append(", ");
            queryBuilder.append(meaColWithFunPhrase).append(" as ").append(meaDispColName).append(" ");

            queryBuilder.append("from ").append(tableName).append(" ");
            queryBuilder.append("group by ");
            // Grouping by the non-date alias first produces one series per category. The join then
            // also requires equal categories, so growth is never computed across two categories.
            if (nonDateColumn != null) {
                queryBuilder.append(nonDateDispColName).append(", ");
            }
            queryBuilder.append(dateDispColName).append(" ");
            queryBuilder.append(")t1 ");

            queryBuilder.append("left join ");
            // (
            queryBuilder.append("(");
            queryBuilder.append("select ");
            if (nonDateColumn != null) {
                queryBuilder.append(nonDateColumnWithFunPhrase).append(" as ").append(nonDateDispColName).append(", ");
            }
            queryBuilder.append(dateColWithFunPhrase).append(" as ").append(dateDispColName).append(", ");
            queryBuilder.append(meaColWithFunPhrase).append(" as ").append(meaDispColName).append(" ");
            queryBuilder.append("from ").append(tableName).append(" ");
            queryBuilder.append("group by ");
            if (nonDateColumn != null) {
                queryBuilder.append(nonDateDispColName).append(", ");
            }
            queryBuilder.append(dateDispColName).append(" ");
            queryBuilder.append(")t2 ");

            // Join each period with its previous period
            queryBuilder.append("on ");
            if (nonDateColumn != null) {
                queryBuilder.append("t1.").append(nonDateDispColName).append("=t2.").append(nonDateDispColName)
                        .append(" and ");
            }

            // Each case turns both period values into comparable instants. t2's period is
            // converted to epoch seconds as it stands, while t1's period is stepped back by one
            // period before conversion. A match therefore means t2 is exactly one period earlier
            // than t1.
            switch (dateSQLFun) {
                case YEAR:
                    queryBuilder.append("t2.").append(dateDispColName).append("=t1.").append(dateDispColName)
                            .append("-1");
                    break;
                // The first four characters are read as the year and the characters after them as
                // the quarter. Quarter q starts in month (q-1)*3+1, zero-padded unless q is 4. For
                // t1 with year 2023 and quarter 1, '2023-01-01' minus 3 months is 2022-10-01. That
                // equals the instant for t2 with year 2022 and quarter 4, which maps to month 10.
                case ABS_QUARTER:
                    queryBuilder.append("cast(strftime('%s', substr(").append("t2.").append(dateDispColName)
                            .append(",1,4)||'-'||");
                    queryBuilder.append("case when Substr(").append("t2.").append(dateDispColName).append(",5,2)=='4' ")
                            .append("then '' else '0' end");
                    queryBuilder.append("||(((cast( substr(").append("t2.").append(dateDispColName)
                            .append(",5,2) as int)-1)*3)+1)");
                    queryBuilder.append("||'-01 00:00:00') as int)");
                    queryBuilder.append("=");
                    queryBuilder.append("cast(strftime('%s', substr(").append("t1.").append(dateDispColName)
                            .append(",1,4)||'-'||");
                    queryBuilder.append("case when Substr(").append("t1.").append(dateDispColName).append(",5,2)=='4' ")
                            .append("then '' else '0' end");
                    queryBuilder.append("||(((cast( substr(").append("t1.").append(dateDispColName)
                            .append(",5,2) as int)-1)*3)+1)");
                    queryBuilder.append("||'-01 00:00:00', '-3 month') as int)");
                    break;

                // Quarter numbers carry no year, so they are placed in 1970. Quarter 3 becomes
                // '1970-07-01' and is stepped back to '1970-04-01', matching quarter 2. Quarter 1
                // steps back into 1969 and matches nothing, so its percentage is NULL.
                case QUARTER:
                    queryBuilder.append("cast(strftime('%s','1970-'||");
                    queryBuilder.append("case when ").append("t2.").append(dateDispColName)
                            .append("=='4' then '' else '0' end");
                    queryBuilder.append("||(((cast(").append("t2.").append(dateDispColName)
                            .append(" as int)-1)*3)+1)");
                    queryBuilder.append("||'-01 00:00:00') as int)");
                    queryBuilder.append("=");
                    queryBuilder.append("cast(strftime('%s', '1970-'||");
                    queryBuilder.append("case when ").append("t1.").append(dateDispColName)
                            .append("=='4' then '' else '0' end");
                    queryBuilder.append("||(((cast(").append("t1.").append(dateDispColName)
                            .append(" as int)-1)*3)+1)");
                    queryBuilder.append("||'-01 00:00:00', '-3 month') as int)");
                    break;

                // The year and month are read as the first four and the next two characters. For
                // example, 202301 becomes '2023-01-01' and is stepped back to 2022-12-01, matching
                // 202212. The month part must therefore be two digits.
                case ABS_MONTH:
                    queryBuilder.append("cast(strftime('%s', substr(").append("t2.").append(dateDispColName)
                            .append(",1,4)||'-'||substr(").append("t2.").append(dateDispColName).append(",5,2)");
                    queryBuilder.append("||'-01 00:00:00') as int)");
                    queryBuilder.append("=");
                    queryBuilder.append("cast(strftime('%s', substr(").append("t1.").append(dateDispColName)
                            .append(",1,4)||'-'||substr(").append("t1.").append(dateDispColName).append(",5,2)");
                    queryBuilder.append("||'-01 00:00:00', '-1 month') as int)");
                    break;

                // Months without a year are placed in 1970 and zero-padded below 10. Month 5 steps
                // back to 1970-04 and matches month 4. Month 1 steps into 1969 and has no
                // predecessor.
                case MONTH:
                    queryBuilder.append("cast(strftime('%s','1970-'||");
                    queryBuilder.append("case when ").append("cast (t2.").append(dateDispColName)
                            .append(" as int)>=10 then '' else '0' end");
                    queryBuilder.append("||cast(").append("t2.").append(dateDispColName).append(" as int)");
                    queryBuilder.append("||'-01 00:00:00') as int)");
                    queryBuilder.append("=");
                    queryBuilder.append("cast(strftime('%s','1970-'||");
                    queryBuilder.append("case when ").append("cast (t1.").append(dateDispColName)
                            .append(" as int)>=10 then '' else '0' end");
                    queryBuilder.append("||cast(").append("t1.").append(dateDispColName).append(" as int)");
                    queryBuilder.append("||'-01 00:00:00', '-1 month') as int)");
                    break;

                // Days are placed in January 1970, so day 15 matches day 14. Day 1 steps back to
                // 1969-12-31 and matches nothing.
                case DAY:
                    queryBuilder.append("cast(strftime('%s','1970-01-'||");
                    queryBuilder.append("case when ").append("cast (t2.").append(dateDispColName)
                            .append(" as int)>=10 then '' else '0' end");
                    queryBuilder.append("||cast(").append("t2.").append(dateDispColName).append(" as int)");
                    queryBuilder.append("||' 00:00:00') as int)");
                    queryBuilder.append("=");
                    queryBuilder.append("cast(strftime('%s','1970-01-'||");
                    queryBuilder.append("case when ").append("cast (t1.").append(dateDispColName)
                            .append(" as int)>=10 then '' else '0' end");
                    queryBuilder.append("||cast(").append("t1.").append(dateDispColName).append(" as int)");
                    queryBuilder.append("||' 00:00:00', '-1 day') as int)");
                    break;

                // Hours are placed on 1970-01-01 and t1 is stepped back one hour. Hour 0 therefore
                // lands on the previous day and finds no earlier hour.
                case HOUR:
                    queryBuilder.append("cast(strftime('%s','1970-01-01 '||");
                    queryBuilder.append("case when ").append("cast (t2.").append(dateDispColName)
                            .append(" as int)>=10 then '' else '0' end");
                    queryBuilder.append("||cast(").append("t2.").append(dateDispColName).append(" as int)");
                    queryBuilder.append("||':00:00') as hour)");
                    queryBuilder.append("=");
                    queryBuilder.append("cast(strftime('%s','1970-01-01 '||");
                    queryBuilder.append("case when ").append("cast (t1.").append(dateDispColName)
                            .append(" as int)>=10 then '' else '0' end");
                    queryBuilder.append("||cast(").append("t1.").append(dateDispColName).append(" as int)");
                    queryBuilder.append("||':00:00', '-1 hour') as int)");
                    break;

                // Not reached for the accepted functions, since the guard above already returned
                // null for all others.
                default:
                    break;
            }

            String query = queryBuilder.toString();
            // The untrimmed query text is the cache key. On a hit, the stored Growth is returned
            // before anything runs or is recorded.
            Object cachedGrowth = InsightThreadLocalUtil.getCachedDataSet(query);
            if (cachedGrowth != null) {
                return (Growth) cachedGrowth;
            }

			QuerySanitizer qs = new QuerySanitizer(query);
            st = sqliteDBProp.getConnection().prepareStatement(qs.getSanitizedQuery());
            rs = st.executeQuery();

            // Timing ends right after execution, before the rows are analyzed.
            Long endTime = System.currentTimeMillis();

            // Gather the meta data to be anonymized
            Set<String> dataToBeAnonymized = new TreeSet<String>(Collections.reverseOrder());
            Set<String> aliasToBeAnonymized = new TreeSet<String>(Collections.reverseOrder());

            InsightSQLiteUtil.updateMetaData(dataToBeAnonymized, aliasToBeAnonymized, measureColumn);
            InsightSQLiteUtil.updateMetaData(dataToBeAnonymized, aliasToBeAnonymized, dateColumn);
            InsightSQLiteUtil.updateMetaData(dataToBeAnonymized, aliasToBeAnonymized, nonDateColumn);

            String anonymizedQry = InsightSQLiteUtil.getAnonymizedSQliteQuery(queryBuilder.toString(),
                    dataToBeAnonymized, aliasToBeAnonymized);
            InsightThreadLocalUtil.setAnonymizedQuery(anonymizedQry, (endTime - startTime));

            /* To divide the calculation by growth category date */
            if (nonDateColumn != null) {
                // The Growth object reads the open result set, so analyzeGrowth must finish before
                // the finally block closes it.
                Growth growth = new GrowthByCategoryDate(measureColumn, dateColumn, nonDateColumn);
                growth.analyzeGrowth(rs);
                // The analyzed Growth is stored under the same untrimmed query text that was
                // looked up above.
                InsightThreadLocalUtil.cacheDataSet(query, growth);
                return growth;
            }

            /* To divide the calculation by growth date */
            Growth growth = new GrowthByDate(measureColumn, dateColumn);
            growth.analyzeGrowth(rs);
            InsightThreadLocalUtil.cacheDataSet(query, growth);

            return growth;
        } catch (Exception e) {
            ex = e;
            return null;
        } finally {
            closeResultSet(rs);
            closeStatement(st);
            Long endTime = System.currentTimeMillis();
            if (ex != null) {
                throw ex;
            }
        }
    }

    /**
     * Triggers the query which determines the Mode of the given measure column.
     * 
     * @param measureColumn The {@link com.zoho.nlp.insights.QueryColumn} for which
     *                      mode is determined
     * @param dbProp {@link com.zoho.nlp.insights.db.DBProp} provides the necessary
     *               database parameters.
     * @param insightMeta {@link com.zoho.nlp.insights.db.meta.InsightMeta}
     *                    contains the NLPQueryBuilder meta data.
     * @param useForecastedData True for getting the data which contains the
     *                          forecasted data.
     */

    @Override
    public Pair<String, Long> getMode(QueryColumn measureColumn, DBProp dbProp, InsightMeta insightMeta,
            Boolean useForecastedData) throws Exception {

        Exception ex = null;
        Statement st = null;
        ResultSet rs = null;
        Long startTime = System.currentTimeMillis();

        try {
            SQLiteDBProp sqliteDBProp = (SQLiteDBProp) dbProp;
            String tableName = "INSIGHTS_SQLITE_TABLE_NAME";
            String meaColName = measureColumn.getDBColName();
            String meaDispColName = measureColumn.getDBAliasColName();

            StringBuilder queryBuilder = new StringBuilder("");
            queryBuilder.append("select ");
            // The raw column name is grouped and counted with no SQL function applied. The results
            // are read back under the fixed labels targetVal and occurs.
            queryBuilder.append(measureColumn.getDBColName()).append(" as targetVal ");
            queryBuilder.append(", count(*) as occurs from ");
            queryBuilder.append(tableName).append(" group by ").append(measureColumn.getDBColName()).append(" ");
            // Sorting by the count column descending with limit 1 keeps only the most frequent
            // value. Which of several tied values is kept is not fixed by the query.
            queryBuilder.append("order by 2 desc limit 1");

            String query = queryBuilder.toString();

            Object cachedMode = InsightThreadLocalUtil.getCachedDataSet(query);
            if (cachedMode != null) {
                return (Pair<String, Long>) cachedMode;
            }

            // A plain Statement runs the text as it is. Unlike most methods here, this one does
            // not use QuerySanitizer or a PreparedStatement.
            st = sqliteDBProp.getConnection().createStatement();
            rs = st.executeQuery(queryBuilder.toString());

            Long endTime = System.currentTimeMillis();

            // Gather the meta data to be anonymized
            Set<String> dataToBeAnonymized = new TreeSet<String>(Collections.reverseOrder());
            Set<String> aliasToBeAnonymized = new TreeSet<String>(Collections.reverseOrder());

            InsightSQLiteUtil.updateMetaData(dataToBeAnonymized, aliasToBeAnonymized, measureColumn);

            String anonymizedQry = InsightSQLiteUtil.getAnonymizedSQliteQuery(queryBuilder.toString(),
                    dataToBeAnonymized, aliasToBeAnonymized);
            InsightThreadLocalUtil.setAnonymizedQuery(anonymizedQry, (endTime - startTime));

            // At most one row can exist. If the most frequent entry is NULL, that row is skipped
            // and the method returns null without caching anything.
            while (rs.next()) {
                String targetValStr = rs.getString("targetVal");
                Long occurence = rs.getLong("occurs");
                if (targetValStr == null || occurence == null) {
                    continue;
                }
                Pair<String, Long> target = new Pair<String, Long>(targetValStr, occurence);
                InsightThreadLocalUtil.cacheDataSet(query, target);
                return target;
            }
        } catch (Exception e) {
            ex = e;
            return null;
        } finally {
            closeResultSet(rs);
            closeStatement(st);
            Long endTime = System.currentTimeMillis();
            if (ex != null) {
                throw ex;
            }
        }

        // Reached for an empty table, or when the only row had a NULL value.
        return null;
    }

    /**
     * Triggers the query which determines the share of each category of the
     * dimension in the total value of the measure.
     * 
     * @param measureColumn The {@link com.zoho.nlp.insights.QueryColumn} measure
     *                      column whose concentration value need to be calculated.
     * @param nonDateColumn The {@link com.zoho.nlp.insights.QueryColumn} text
     *                      column.
     * 
     */

    @Override
    public Concentration getTotalMeasureConcentration(QueryColumn measureColumn, QueryColumn nonDateColumn,
            DBProp dbProp, InsightMeta insightMeta, Boolean useForecastedData) throws Exception {

        // Returns null straight away when the insight metadata reports child tables for the
        // current data model and database details.
        if (insightMeta.hasChildTables(InsightsDataModelAPIFactory.getAnalyticsDataModelImpl(),
				dbProp.getdBDetails())) {
            return null;
        }
        String concentrationLabel = "concentration";
        Exception ex = null;
        PreparedStatement st = null;
        ResultSet rs = null;
        Long startTime = System.currentTimeMillis();

        try {
            SQLiteDBProp sqliteDBProp = (SQLiteDBProp) dbProp;
            String tableName = "INSIGHTS_SQLITE_TABLE_NAME";
            List<QueryColumn> totalMeaCols = new ArrayList<QueryColumn>();
            totalMeaCols.add(measureColumn);
            // The total comes from getQueryData with only the measure column and no grouping. That
            // call also records its own anonymized query, and may cache its result, before this
            // method's query is built.
            QueryData totalValue = getQueryData(totalMeaCols.toArray(new QueryColumn[totalMeaCols.size()]), null, null,
                    null, null, null, null, dbProp, insightMeta, useForecastedData);
            if (totalValue == null) {
                return null;
            }
            QueryRowData qryRowData[] = totalValue.getSQLRowData();
            // Anything other than exactly one total row means the total cannot be read, so null is
            // returned.
            if (qryRowData == null || qryRowData.length != 1) {
                return null;
            }
            CellInfo meaCellInfo = qryRowData[0].getData(measureColumn.getDBAliasColName());
            if (meaCellInfo == null) {
                return null;
            }
            String totalMeaVal = meaCellInfo.getValue();
            if (totalMeaVal == null) {
                return null;
            }

            StringBuilder queryBuilder = new StringBuilder("");
            // The total is written into the SQL as literal text. Each category's share is its sum,
            // as a double, divided by that total and multiplied by 100. With a total of 200 and a
            // category sum of 50, the share is 25.0.
            queryBuilder.append("select (");
            queryBuilder.append("(cast");
            queryBuilder.append("(sum(");
            queryBuilder.append(measureColumn.getDBColName()).append(")").append(" as double))/");
            queryBuilder.append(totalMeaVal).append(")*100 as ").append(concentrationLabel).append(", ");
            queryBuilder.append(nonDateColumn.getDBColName()).append(", ");
            queryBuilder.append(InsightSQLiteUtil.getAggFunOnColWithDispName(measureColumn.getDBColName(),
					measureColumn.getDBAliasColName(), QueryFunction.SUM)).append(" ");
            queryBuilder.append("from ").append(tableName).append(" ");

            queryBuilder.append("group by ");
            queryBuilder.append(nonDateColumn.getDBColName()).append(" ");
            // Ordering by the first column puts the largest share first, and concentrations are
            // added in that order below.
            queryBuilder.append("order by 1 desc");

            String query = queryBuilder.toString();

            Object cachedConcentration = InsightThreadLocalUtil.getCachedDataSet(query);
            if (cachedConcentration != null) {
                return (Concentration) cachedConcentration;
            }

			QuerySanitizer qs = new QuerySanitizer(query);
			st = sqliteDBProp.getConnection().prepareStatement(qs.getSanitizedQuery());
            rs = st.executeQuery();

            Long endTime = System.currentTimeMillis();

            // Gather the meta data to be anonymized
            Set<String> dataToBeAnonymized = new TreeSet<String>(Collections.reverseOrder());
            Set<String> aliasToBeAnonymized = new TreeSet<String>(Collections.reverseOrder());

            InsightSQLiteUtil.updateMetaData(dataToBeAnonymized, aliasToBeAnonymized, measureColumn);
            InsightSQLiteUtil.updateMetaData(dataToBeAnonymized, aliasToBeAnonymized, nonDateColumn);

            String anonymizedQry = InsightSQLiteUtil.getAnonymizedSQliteQuery(queryBuilder.toString(),
                    dataToBeAnonymized, aliasToBeAnonymized);
            InsightThreadLocalUtil.setAnonymizedQuery(anonymizedQry, (endTime - startTime));

            // The total is converted to a Numeric that matches the measure column's type before
            // any per-category values are added.
            Concentration concentration = new Concentration(InsightSQLiteUtil.getNumericVal(measureColumn, totalMeaVal));
            while (rs.next()) {
                String category = rs.getString(nonDateColumn.getDBColName());
                // getDouble returns 0.0 for a SQL NULL. A share that SQLite computes as NULL, as
                // happens with a total of 0, is therefore read as 0.0.
                Double concentrationPct = rs.getDouble(concentrationLabel);
                String meaVal = rs.getString(measureColumn.getDBAliasColName());

                // Rows with a NULL category or a NULL sum are skipped and do not appear in the
                // result.
                if (category == null || concentrationPct == null || meaVal == null) {
                    continue;
                }
                ConcentrationValue concentrationVal = new ConcentrationValue(category,
                        InsightSQLiteUtil.getNumericVal(measureColumn, meaVal), concentrationPct);
                concentration.addConcentration(concentrationVal);
            }
            InsightThreadLocalUtil.cacheDataSet(query, concentration);

            return concentration;
        } catch (Exception e) {
            ex = e;
            return null;
        } finally {
            closeResultSet(rs);
            closeStatement(st);
            Long endTime = System.currentTimeMillis();
            if (ex != null) {
                throw ex;
            }
        }
    }

    /**
     * Executes the standard deviation value of the given target measure column.
     * 
     * @param measureColumn the {@link com.zoho.nlp.insights.QueryColumn}
     *                      measure column, for which the standard deviation
     *                      value need to be evaluated.
     * @param dbProp {@link com.zoho.nlp.insights.db.DBProp} provides the necessary
     *               database parameters.
     * @param insightMeta {@link com.zoho.nlp.insights.db.meta.InsightMeta}
     *                    contains the NLPQueryBuilder meta data.
     * @param useForecastedData True for getting the data which contains the
     *                          forecasted data.
     */

    @Override
    public Double getStdDev(QueryColumn measureColumn, DBProp dbProp, InsightMeta insightMeta,
            Boolean useForecastedData) throws Exception {
        // Reuses getVariance, including its cache and its anonymized query, and takes the square
        // root. For a variance of 8/3 the result is about 1.633. A null variance gives null.
        Double variance = getVariance(measureColumn, dbProp, insightMeta, useForecastedData);
        Double stdDev = null;
        if (variance != null) {
            stdDev = Math.sqrt(variance);
        }
        return stdDev;
    }

    /**
     * Executes the variance value of the given target measure column.
     * 
     * @param measureColumn the {@link com.zoho.nlp.insights.QueryColumn}
     *                      measure column, for which the variance need to be
     *                      evaluated.
     * @param dbProp {@link com.zoho.nlp.insights.db.DBProp} provides the necessary
     *               database parameters.
     * @param insightMeta {@link com.zoho.nlp.insights.db.meta.InsightMeta}
     *                    contains the NLPQueryBuilder meta data.
     * @param useForecastedData True for getting the data which contains the
     *                          forecasted data.
     */
    @Override
    public Double getVariance(QueryColumn measureColumn, DBProp dbProp, InsightMeta insightMeta,
            Boolean useForecastedData) throws Exception {

        Exception ex = null;
        Statement st = null;
        ResultSet rs = null;
        String varLabel = "variance";
        Long startTime = System.currentTimeMillis();
        Double variance = null;
        try {
            SQLiteDBProp sqliteDBProp = (SQLiteDBProp) dbProp;
            String tableName = "INSIGHTS_SQLITE_TABLE_NAME";
            String meaColName = measureColumn.getDBColName();
            // Computes the population variance. The one-row sub query holds the mean as sub.a, the
            // cross join pairs it with every row, and the outer avg averages the squared
            // deviations. For 2, 4, 6 the mean is 4 and the result is (4 + 0 + 4) / 3 ≈ 2.667.
            // NULL values drop out of both averages, and an empty table gives NULL.
            String query = "Select Avg((" + meaColName + " - sub" + ".a) * (" + meaColName + " - sub" + ".a)) as "
                    + varLabel + " from " + tableName + ", (select avg(" + meaColName + ") as a from " + tableName
                    + ") as sub";

            // The query text is the cache key, and a hit is cast to Double.
            Object cachedVariance = InsightThreadLocalUtil.getCachedDataSet(query);
            if (cachedVariance != null) {
                return (Double) cachedVariance;
            }

            st = sqliteDBProp.getConnection().createStatement();
            rs = st.executeQuery(query);

            Long endTime = System.currentTimeMillis();

            // Gather the meta data to be anonymized
            Set<String> dataToBeAnonymized = new TreeSet<String>(Collections.reverseOrder());
            Set<String> aliasToBeAnonymized = new TreeSet<String>(Collections.reverseOrder());

            InsightSQLiteUtil.updateMetaData(dataToBeAnonymized, aliasToBeAnonymized, measureColumn);

            String anonymizedQry = InsightSQLiteUtil.getAnonymizedSQliteQuery(query, dataToBeAnonymized,
                    aliasToBeAnonymized);
            InsightThreadLocalUtil.setAnonymizedQuery(anonymizedQry, (endTime - startTime));
            // wasNull tells a NULL average apart from a real 0.0, since getDouble returns 0.0 for
            // both. Only non-null variances are cached.
            if (rs != null && rs.next()) {
                variance = rs.getDouble(varLabel);
                if (rs.wasNull()) {
                    variance = null;
                } else {
                    InsightThreadLocalUtil.cacheDataSet(query, variance);
                }
            }
        } catch (Exception e) {
            ex = e;
            return null;
        } finally {
            closeResultSet(rs);
            closeStatement(st);
            Long endTime = System.currentTimeMillis();
            if (ex != null) {
                throw ex;
            }
        }
        return variance;
    }

    /**
     * Executes the kpi value of the given target measure column and dimension by
     * type. Returns a map with KPIFunction as key and the respective KPI value
     * as value.
     * 
     * @param measureColumn the {@link com.zoho.nlp.insights.QueryColumn}
     *                      measure column, for which the kpi value need to be
     *                      evaluated.
     * @param groupByCol the {@link com.zoho.nlp.insights.QueryColumn}
     *                   dimension to be considered.
     * @param whereFilters Optional filters to be applied over data source
     * @param dbProp {@link com.zoho.nlp.insights.db.DBProp} provides the necessary
     *               database parameters.
     * @param insightMeta {@link com.zoho.nlp.insights.db.meta.InsightMeta}
     *                    contains the NLPQueryBuilder meta data.
     * @param useForecastedData True for getting the data which contains the
     *                          forecasted data.
     * @param kpiFunctions {@link com.zoho.nlp.insights.kpi.KPIFunction} Optional
     *                     kpiFuntion object type which represents the kpi function.
     */
    @Override
    public Map<KPIFunction, Numeric> getKPI(QueryColumn measureColumn, QueryColumn groupByCol,
            FilterColumn whereFilters[], DBProp dbProp, InsightMeta insightMeta, Boolean useForecastedData,
            KPIFunction... kpiFunctions) throws Exception {
        Exception ex = null;
        PreparedStatement st = null;
        ResultSet rs = null;
        String baseValLabel = "baseValLabel";
        // These lines dereference measureColumn and groupByCol before the try, so a null column
        // throws straight to the caller.
        String meaColName = measureColumn.getDBColName();
        String meaDispColName = measureColumn.getDBAliasColName();
        String grpCol = groupByCol.getDBColName();
        Long startTime = System.currentTimeMillis();
        try {
            SQLiteDBProp sqliteDBProp = (SQLiteDBProp) dbProp;
            String tableName = "INSIGHTS_SQLITE_TABLE_NAME";
            String query = null;
            Map<String, KPIFunction> dispColVSKPIFunction = new HashMap<String, KPIFunction>();
            // Fills dispColVSKPIFunction with one alias per function while building the outer
            // select list. The map is read back when the result row is converted.
            String kpiColPhrase = getKPIFunColPhrases(measureColumn, baseValLabel, dispColVSKPIFunction, kpiFunctions);

            if (kpiColPhrase == null) {
                return null;
            }

            String whereClause = null;
            String logWhereClause = null;
            if (whereFilters != null) {
                whereClause = SQLUtil.getWhereEqualClause(whereFilters, false, dbProp.getInsightConfiguration());
                logWhereClause = SQLUtil.getWhereEqualClause(whereFilters, true, dbProp.getInsightConfiguration());
            }
            // The inner query aggregates the measure per group using the column's select phrase.
            // The outer select then applies every KPI function across those per-group values, one
            // input per group. For group totals of 10, 20 and 30, each KPI sees exactly those
            // three numbers.
            String innerSelect = "select " + kpiColPhrase + " from (select "
                    + InsightSQLiteUtil.getSelectColClause(measureColumn, dbProp.getInsightConfiguration()) + ", "
                    + grpCol + " from " + tableName;
            // When a where clause is present, it sits between from and group by. Filters therefore
            // apply to raw rows before they are grouped.
            String innerGroup = " group by " + grpCol + " order by 1 ) as " + baseValLabel;
            query = innerSelect + (whereClause != null ? " " + whereClause : "") + innerGroup;
            // As in getQueryData, the cache key uses the logging form of the where clause while
            // the executed query uses the parameterized form.
            String cacheQuery = innerSelect + (logWhereClause != null ? " " + logWhereClause : "") + innerGroup;

            Object cachedKPI = InsightThreadLocalUtil.getCachedDataSet(cacheQuery);
            if (cachedKPI != null) {
                return (Map<KPIFunction, Numeric>) cachedKPI;
            }

			QuerySanitizer qs = new QuerySanitizer(query);
            st = sqliteDBProp.getConnection().prepareStatement(qs.getSanitizedQuery());
            // Parameters are bound only when a where clause was produced. Each filter takes as
            // many consecutive slots as it has values, starting at 1.
            if (whereFilters != null && whereClause != null) {
                int counter = 1;
                for (int i = 0; i < whereFilters.length; i++) {
                    FilterColumn filterData = whereFilters[i];
                    int dataLength = filterData.getFilterData().size();
                    InsightSQLiteUtil.updatePreparedStatement(filterData, st, counter);
                    counter += dataLength;
                }
            }
            rs = st.executeQuery();

            Long endTime = System.currentTimeMillis();

            // Gather the meta data to be anonymized
            Set<String> dataToBeAnonymized = new TreeSet<String>(Collections.reverseOrder());
            Set<String> aliasToBeAnonymized = new TreeSet<String>(Collections.reverseOrder());

            InsightSQLiteUtil.updateMetaData(dataToBeAnonymized, aliasToBeAnonymized, measureColumn);
            InsightSQLiteUtil.updateMetaData(dataToBeAnonymized, aliasToBeAnonymized, groupByCol);
            InsightSQLiteUtil.updateMetaData(dataToBeAnonymized, whereFilters);

            String anonymizedQry = InsightSQLiteUtil.getAnonymizedSQliteQuery(query, dataToBeAnonymized,
                    aliasToBeAnonymized);
            InsightThreadLocalUtil.setAnonymizedQuery(anonymizedQry, (endTime - startTime));

            Map<KPIFunction, Numeric> kpiFunVSVal = new HashMap<KPIFunction, Numeric>();
            // The outer query aggregates without a group by, so it returns a single row. Each KPI
            // alias is read as a string and converted to a Numeric for the measure and the
            // function. If no row comes back, the method returns null and caches nothing.
            if (rs != null && rs.next()) {
                Iterator it = dispColVSKPIFunction.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, KPIFunction> entry = (Map.Entry<String, KPIFunction>) it.next();
                    String dispCol = entry.getKey();
                    KPIFunction kpiFunction = entry.getValue();
                    String kpiValueStr = rs.getString(dispCol);
                    Numeric kpiValue = InsightSQLiteUtil.getNumericVal(measureColumn, kpiFunction, kpiValueStr);
                    kpiFunVSVal.put(kpiFunction, kpiValue);
                }
                InsightThreadLocalUtil.cacheDataSet(cacheQuery, kpiFunVSVal);
                return kpiFunVSVal;
            }
            return null;
        } catch (Exception e) {
            ex = e;
            return null;
        } finally {
            closeResultSet(rs);
            closeStatement(st);
            Long endTime = System.currentTimeMillis();
            if (ex != null) {
                throw ex;
            }
        }
    }

    /**
     * Builds the outer select list. For each KPI function, it applies the function string to
     * baseValLabel.<measure alias> and names the result <measure column name>_<function string>.
     * Returns null, leaving the map untouched, when no functions are given. Repeating a function
     * produces the same alias twice, and the map keeps the later entry.
     */
    private String getKPIFunColPhrases(QueryColumn measureColumn, String baseValLabel,
            Map<String, KPIFunction> dispColVSKPIFunction, KPIFunction... kpiFunctions) {
        String colPhrase = baseValLabel + "." + measureColumn.getDBAliasColName();
        StringBuilder funColPhraseBuilder = new StringBuilder();
        if (kpiFunctions == null || kpiFunctions.length == 0) {
            return null;
        }
        for (int i = 0; i < kpiFunctions.length; i++) {
            String kpiFunStr = InsightSQLiteUtil.getKPIFunStr(kpiFunctions[i]);

            funColPhraseBuilder.append(kpiFunStr);
            funColPhraseBuilder.append("(").append(colPhrase).append(")");
            String dispCol = measureColumn.getDBColName() + "_" + kpiFunStr;
            dispColVSKPIFunction.put(dispCol, kpiFunctions[i]);
            funColPhraseBuilder.append(" as ").append(dispCol);

            // Entries are separated by commas. The last entry gets a space, which the final trim
            // removes.
            if (i != kpiFunctions.length - 1) {
                funColPhraseBuilder.append(", ");
            } else {
                funColPhraseBuilder.append(" ");
            }
        }
        return funColPhraseBuilder.toString().trim();
    }

    /**
     * Builds the inner query for getTimeOverTimeGrowth. It selects the measure and dimension from
     * the table, groups by the dimension and sorts by orderColumn in innerSort. There is no limit,
     * so every period is available to the outer lag expression.
     */
    private String getsubQueryForTimeOverTime(QueryColumn targetMeasureQueryColumn,
            QueryColumn targetDimensionQueryColumn, QueryColumn orderColumn, Sort innerSort, int lagValue, DBProp dbProp,
            InsightMeta insightMeta) {

        List<QueryColumn> selectColumnList = new ArrayList<QueryColumn>();
        if (targetMeasureQueryColumn != null) {
            selectColumnList.add(targetMeasureQueryColumn);
        }
        if (targetDimensionQueryColumn != null) {
            selectColumnList.add(targetDimensionQueryColumn);
        }
        QueryColumn selectColumns[] = selectColumnList.toArray(new QueryColumn[selectColumnList.size()]);
        String dispColClause = InsightSQLiteUtil.getDispColVSActualCol(selectColumns, dbProp.getInsightConfiguration());
        String tableName = "INSIGHTS_SQLITE_TABLE_NAME";

        StringBuilder subQueryBuilder = new StringBuilder();
        subQueryBuilder.append("(");
        subQueryBuilder.append(SQLiteUtil.getSelectClause()).append(" ");
        subQueryBuilder.append(dispColClause).append(" ");
        subQueryBuilder.append(SQLiteUtil.getTableClause(tableName)).append(" ");

        // For lags other than one, leave out the weeks and days that do not occur every year
        if (lagValue != 1) {
            // getFunction is called on the dimension whenever lagValue is not 1, so a dimension is
            // required in that case. The dimension alias is read as epoch milliseconds, and
            // dividing by 1000 gives unix seconds for DATETIME. For absolute weeks, the %W week
            // numbers 0, 51 and 52 are excluded.
            if (targetDimensionQueryColumn.getFunction().equals(Function.ABS_WEEK)) {
                subQueryBuilder.append("where").append(" ");
                subQueryBuilder.append("cast(strftime('%W',DATETIME(" + targetDimensionQueryColumn.getDBAliasColName()
                        + "/1000,'unixepoch')) as int) != 0");
                subQueryBuilder.append(" and ");
                subQueryBuilder.append("cast(strftime('%W',DATETIME(" + targetDimensionQueryColumn.getDBAliasColName()
                        + "/1000,'unixepoch')) as int) != 51");
                subQueryBuilder.append(" and ");
                subQueryBuilder.append("cast(strftime('%W',DATETIME(" + targetDimensionQueryColumn.getDBAliasColName()
                        + "/1000,'unixepoch')) as int) != 52");
                subQueryBuilder.append(" ");
            }
            // For full dates, %d%m yields the day then the month as one number, so 2902 is 29
            // February, and that day is excluded.
            if (targetDimensionQueryColumn.getFunction().equals(Function.FULLDATE)) {
                subQueryBuilder.append("where").append(" ");
                subQueryBuilder.append("cast(strftime('%d%m',DATETIME(" + targetDimensionQueryColumn.getDBAliasColName()
                        + "/1000,'unixepoch')) as int) != 2902");
                subQueryBuilder.append(" ");
            }

        }

        // Grouping by the dimension gives one aggregated measure per period, which is what the
        // outer lag expression compares.
        if (targetDimensionQueryColumn != null) {
            String groupByClause = InsightSQLiteUtil.getGroupByClause(new QueryColumn[] { targetDimensionQueryColumn },
                    dbProp.getInsightConfiguration());
            subQueryBuilder.append(groupByClause).append(" ");
        }
        subQueryBuilder.append(SQLiteUtil.getOrderByClause(orderColumn.getDBAliasColName()));
        subQueryBuilder.append(" ").append(SQLiteUtil.getSortClause(innerSort));
        subQueryBuilder.append(")");
        return subQueryBuilder.toString();
    }

    /**
     * Computes period-over-period growth percentages as 100 * (current - lagged) / lagged. The
     * lagged term is whatever SQLiteUtil.getLagClause produces for lagValue, the measure alias and
     * the dimension alias. The rows are sorted by that percentage in the given direction and
     * limited to limit rows. Returns an Object array: index 0 holds the dimension value and index
     * 1 the growth text of the last row read, and index 2 holds the executed query.
     */
    @Override
    public Object[] getTimeOverTimeGrowth(QueryColumn targetMeasureQueryColumn, QueryColumn targetDimensionQueryColumn,
            int lagValue, Sort sort, int limit, DBProp dbProp, InsightMeta insightMeta) throws Exception {

        Object[] requiredValues = new Object[3];
        Exception ex = null;
        QueryData queryData = new QueryData();
        PreparedStatement st = null;
        ResultSet rs = null;
        Long startTime = System.currentTimeMillis();
        // The inner query is always ordered by the dimension in ascending order.
        QueryColumn orderColumn = targetDimensionQueryColumn;

        List<QueryColumn> selectColumnList = new ArrayList<QueryColumn>();
        if (targetMeasureQueryColumn != null) {
            selectColumnList.add(targetMeasureQueryColumn);
        }
        if (targetDimensionQueryColumn != null) {
            selectColumnList.add(targetDimensionQueryColumn);
        }
        QueryColumn selectColumns[] = selectColumnList.toArray(new QueryColumn[selectColumnList.size()]);
        Map<String, QueryColumn> dispColVSQueryCol = SQLUtil.getDispColVSQueryCol(selectColumns);
        Sort innerSort = Sort.ASCENDING;
        String subQuery = getsubQueryForTimeOverTime(targetMeasureQueryColumn, targetDimensionQueryColumn, orderColumn,
                innerSort, lagValue, dbProp, insightMeta);
        try {
            SQLiteDBProp sqliteDBProp = (SQLiteDBProp) dbProp;
            StringBuilder queryBuilder = new StringBuilder("");
            String growthPercentageColumn = "growth_per";

            if (targetMeasureQueryColumn != null) {
                queryBuilder.append(SQLiteUtil.getSelectClause());
                queryBuilder.append(" ").append(targetMeasureQueryColumn.getDBAliasColName());
                if (targetDimensionQueryColumn != null) {
                    queryBuilder.append(",").append(targetDimensionQueryColumn.getDBAliasColName());
                }
                queryBuilder.append(",").append(" ").append("100*");
                queryBuilder.append("(").append(targetMeasureQueryColumn.getDBAliasColName()).append(" ");
                queryBuilder.append("-").append(" ");
                // The lag expression is generated twice: once for the difference and once for the
                // divisor.
                queryBuilder
                        .append(SQLiteUtil.getLagClause(lagValue, targetMeasureQueryColumn.getDBAliasColName(),
                                targetDimensionQueryColumn.getDBAliasColName()))
                        .append(")");
                queryBuilder.append("/")
                        .append(SQLiteUtil.getLagClause(lagValue, targetMeasureQueryColumn.getDBAliasColName(),
                                targetDimensionQueryColumn.getDBAliasColName()));
                queryBuilder.append(" as ").append(growthPercentageColumn);
                queryBuilder.append(" ").append(SQLiteUtil.getTableClause(subQuery));
                queryBuilder.append(" ").append(SQLiteUtil.getOrderByClause(growthPercentageColumn));
                queryBuilder.append(" ").append(SQLiteUtil.getSortClause(sort));
                queryBuilder.append(" ").append(SQLiteUtil.getLimitClause(limit));

                // This method never reads the cache. It only stores queryData below, when caching
                // is on.
                String query = queryBuilder.toString();

                if (rs == null) {
					QuerySanitizer qs = new QuerySanitizer(query);
					st = sqliteDBProp.getConnection().prepareStatement(qs.getSanitizedQuery());
                    rs = st.executeQuery();
                }

                while (rs.next()) {
                    QueryRowData sqlRowData = new QueryRowData();
                    Iterator iterator = dispColVSQueryCol.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, QueryColumn> entry = (Map.Entry<String, QueryColumn>) iterator.next();
                        String dispCol = entry.getKey();
                        QueryColumn queryCol = entry.getValue();
                        CellInfo cellData = InsightSQLiteUtil.getCellData(rs, queryCol, dispCol,
                                dbProp.getInsightConfiguration());
                        sqlRowData.addData(cellData);
                    }
                    // The growth column is not in dispColVSQueryCol, so it is read separately and
                    // is not part of queryData.
                    String value = rs.getString(growthPercentageColumn);

                    // These entries are overwritten on every row, so after the loop the array
                    // holds the last row in the sorted order. For example, with a descending sort
                    // and limit 3, that is the third-largest growth. Both stay null when no rows
                    // come back.
                    requiredValues[0] = sqlRowData.getData(targetDimensionQueryColumn.getDBAliasColName()).getValue();
                    requiredValues[1] = value;
                    queryData.addRowData(sqlRowData);
                }
                // This is set even when the result is empty.
                requiredValues[2] = query;

                Long endTime = System.currentTimeMillis();

                // Gather the meta data to be anonymized
                Set<String> dataToBeAnonymized = new TreeSet<String>(Collections.reverseOrder());
                Set<String> aliasToBeAnonymized = new TreeSet<String>(Collections.reverseOrder());

                InsightSQLiteUtil.updateMetaData(dataToBeAnonymized, aliasToBeAnonymized, selectColumns);
                InsightSQLiteUtil.updateMetaData(dataToBeAnonymized, aliasToBeAnonymized, targetMeasureQueryColumn);

                String anonymizedQry = InsightSQLiteUtil.getAnonymizedSQliteQuery(queryBuilder.toString(),
                        dataToBeAnonymized, aliasToBeAnonymized);
                InsightThreadLocalUtil.setAnonymizedQuery(anonymizedQry, (endTime - startTime));

                if (InsightThreadLocalUtil.isCachingEnabled()) {
                    InsightThreadLocalUtil.cacheDataSet(query.trim(), queryData);
                }

            }
        } catch (Exception e) {
            ex = e;

            // The partly filled array is returned here, but the finally block rethrows ex, so the
            // caller receives the exception instead.
            return requiredValues;
        } finally {
            closeResultSet(rs);
            closeStatement(st);
            Long endTime = System.currentTimeMillis();
            if (ex != null) {
                throw ex;
            }

        }
        return requiredValues;
    }

    /**
     * Holds a query string and hands back a new String with the same characters. Every prepared
     * statement in this class takes its SQL from it.
     */
    private class QuerySanitizer{
        private String sqliteQuery;
        public QuerySanitizer(String sqliteQuery){
            this.sqliteQuery=sqliteQuery;
        }
        public String getSanitizedQuery(){
            return new String(sqliteQuery);
        }
    }
}
