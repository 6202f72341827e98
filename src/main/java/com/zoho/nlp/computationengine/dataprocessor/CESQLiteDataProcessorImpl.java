/*
 * Runs the engine's analytical queries against one SQLite table and returns the rows as QueryData.
 * These cover filtered aggregation, nth-ranked values, concentration shares, period-over-period
 * growth, mode counts and raw date breakdowns. Each public method assembles SQL text from
 * SQLiteUtil fragments and derives a cache key from that text. It checks the config's data cache
 * first. On a miss it prepares the statement on the connection from getProperties(), binds filter
 * values in filter order, turns each row into CellInfo cells, stores the result under the key and
 * bumps a tracer counter. Private builders produce the nested subqueries, and the close and
 * rethrow helpers run in the finally blocks so resources are released before an error leaves.
 */
package com.zoho.nlp.computationengine.dataprocessor;

import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.DataProcessorConfig;
import com.zoho.nlp.computationengine.configuration.GrowthConfiguration;
import com.zoho.nlp.computationengine.configuration.InmemoryDataProcessorConfig;
import com.zoho.nlp.computationengine.data.ColumnType;
import com.zoho.nlp.computationengine.data.Function;
import com.zoho.nlp.computationengine.datahandler.DBProperties;
import com.zoho.nlp.computationengine.datahandler.SQLiteDBProperties;
import com.zoho.nlp.computationengine.datahandler.SQLiteUtil;
import com.zoho.nlp.computationengine.dataprocessor.util.CellInfo;
import com.zoho.nlp.computationengine.dataprocessor.util.FilterColumn;
import com.zoho.nlp.computationengine.dataprocessor.util.FilterType;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryColumn;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryData;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryRowData;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;
import com.zoho.nlp.computationengine.exception.ComputationEngineExceptions;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.trace.InsightsTracer;
import com.zoho.nlp.stats.IntegerStats;
import com.zoho.nlp.stats.Operation;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The public methods cast their DataProcessorConfig argument to InmemoryDataProcessorConfig and
 * getProperties() to SQLiteDBProperties. They therefore assume an instance built with SQLite
 * properties and called with an in-memory config; with other types those casts throw
 * ClassCastException. The table name always comes from the config's data cache for the config's
 * meta, so the cache and the table queried are tied together.
 */
public class CESQLiteDataProcessorImpl extends CESQLiteDataProcessor
{
	/**
	 * Used only by closeResultSet and closeStatement, which log close failures at SEVERE instead
	 * of throwing them.
	 */
	private static final Logger LOGGER = Logger.getLogger(CESQLiteDataProcessorImpl.class.getName());
	public CESQLiteDataProcessorImpl(DBProperties properties, InsightsTracer insightsTracer) 
	{
		super(properties, insightsTracer);
	}
	public CESQLiteDataProcessorImpl(DBProperties properties) 
	{
		super(properties);
	}
	public CESQLiteDataProcessorImpl(InsightsTracer insightsTracer) 
	{
		super(insightsTracer);
	}
	public CESQLiteDataProcessorImpl() 
	{
	}
    /**
     * Builds one query from the given parts in the clause order select, from, where, group by,
     * having, order by, limit, and returns its rows. It returns null when selectColumns is null or
     * when SQLiteUtil cannot render the select list or the group-by list. Callers must tell that
     * null apart from an empty result. getMeasureConcentration reuses this method to fetch its
     * grand total, so changes here also move that denominator.
     */
    @Override
	public QueryData getQueryData(QueryColumn[] selectColumns, QueryColumn[] groupByColumns, Integer sortColIndex,
			Sort groupByColSort, FilterColumn[] whereFilters, FilterColumn[] havingFilters, Integer limit, DataProcessorConfig dataProcessorConfig) throws Exception
	{
		// Holds the wrapped SQLException so the finally block can close the result set and
		// statement first and throw afterwards. Exception types other than SQLException are not
		// caught here and leave directly, after the same cleanup.
		Exception ex = null;
		if(selectColumns == null)
			return null;
		Long startTime = System.currentTimeMillis();
		QueryData queryData = new QueryData();
		ResultSet rs = null;	
		PreparedStatement preparedStatement = null;
		SQLiteDBProperties sqliteDBProp = (SQLiteDBProperties)getProperties();
		InmemoryDataProcessorConfig inmemoryDataProcessorConfig = (InmemoryDataProcessorConfig)dataProcessorConfig;
		String tableName = inmemoryDataProcessorConfig.getcEDataCache().getTableName(inmemoryDataProcessorConfig.getMeta());
		try
		{
			StringBuilder queryBuilder = new StringBuilder();
			// Two texts grow side by side: queryBuilder is executed and logQuery becomes the cache
			// key. They differ only where the where and having helpers are called with the flag
			// set to true. Every other fragment must be appended to both, or the key no longer
			// matches the query it stands for.
			StringBuilder logQuery = new StringBuilder();
			String selectClause = SQLiteUtil.getSelectClause();
			queryBuilder.append(selectClause);queryBuilder.append(" ");
			logQuery.append(selectClause);logQuery.append(" ");
			Map<String,QueryColumn> dispColVSQueryCol = SQLiteUtil.getDispColVSQueryCol(selectColumns);
			String dispColClause = SQLiteUtil.getDispColVSActualCol(selectColumns,inmemoryDataProcessorConfig);
			// A null rendering of the select list ends the call with null rather than an empty
			// QueryData. The finally block still runs, and closing the still-null result set and
			// statement is a no-op.
			if(dispColClause==null)
			{
				return null;
			}
			queryBuilder.append(dispColClause);
			logQuery.append(dispColClause);
			queryBuilder.append(" "); 
			logQuery.append(" ");
			queryBuilder.append(SQLiteUtil.getTableClause(tableName));
			queryBuilder.append(" ");
			logQuery.append(SQLiteUtil.getTableClause(tableName));
			logQuery.append(" ");
			if(whereFilters!=null)
			{
				// The clause rendered with false goes into the executed text. The one rendered
				// with true is used only in the cache key. The filter values themselves reach the
				// prepared statement later through updatePreparedStatement.
				String whereClause = SQLiteUtil.getWhereEqualClause(whereFilters,false,inmemoryDataProcessorConfig.getcNEngineConfiguration());
				if(whereClause!=null) 
				{
					queryBuilder.append(whereClause);
					queryBuilder.append(" ");
				}
				whereClause = SQLiteUtil.getWhereEqualClause(whereFilters,true,inmemoryDataProcessorConfig.getcNEngineConfiguration());
				if(whereClause!=null) 
				{
					logQuery.append(whereClause);
					logQuery.append(" ");
				}
			}
			if(groupByColumns!=null)
			{
				String groupByClause = SQLiteUtil.getGroupByClause(groupByColumns,inmemoryDataProcessorConfig.getcNEngineConfiguration());
				// An unrenderable group-by list also ends the call with null. A null
				// groupByColumns argument simply leaves the query ungrouped.
				if(groupByClause==null)
				{
					return null;
				}
				queryBuilder.append(groupByClause);
				logQuery.append(groupByClause);
				queryBuilder.append(" ");
				logQuery.append(" ");
			}
			if(havingFilters!=null)
			{
				// Having filters follow the same two-variant scheme as where filters. Their
				// placeholders sit after the where placeholders in the text, which is why the
				// binding loop below handles whereFilters before havingFilters.
				String havingClause = SQLiteUtil.getHavingEqualClause(havingFilters,false,inmemoryDataProcessorConfig.getcNEngineConfiguration());
				if(havingClause!=null)
				{
					queryBuilder.append(havingClause);
					queryBuilder.append(" ");
				}
				havingClause = SQLiteUtil.getHavingEqualClause(havingFilters,true,inmemoryDataProcessorConfig.getcNEngineConfiguration());
				if(havingClause!=null)
				{
					logQuery.append(havingClause);
					logQuery.append(" ");
				}
			}
			if(sortColIndex!=null)
			{
				String sortByClause = SQLiteUtil.getOrderByClause(sortColIndex);
				if(sortByClause!=null)
				{
					queryBuilder.append(sortByClause);
					queryBuilder.append(" ");
					logQuery.append(sortByClause);
					logQuery.append(" ");
				}
				// groupByColSort is read only inside the sortColIndex block, so a direction
				// without sortColIndex has no effect. ASCENDING appends asc and DESCENDING appends
				// desc, directly after the order by clause. Both texts get the same token, so the
				// key tracks the direction.
				if(groupByColSort!=null)
				{
					if(groupByColSort==Sort.ASCENDING)
					{
						queryBuilder.append("asc");
						logQuery.append("asc");
					}
					else if(groupByColSort==Sort.DESCENDING)
					{
						queryBuilder.append("desc");									
						logQuery.append("desc");
					}
					queryBuilder.append(" ");
					logQuery.append(" ");
				}
			}
			if(limit!=null)
			{
				// The limit clause is added to both texts, so two calls that differ only in limit
				// are cached under different keys.
				String limitClause = SQLiteUtil.getLimitClause(limit);
				queryBuilder.append(limitClause);
				queryBuilder.append(" ");
				logQuery.append(limitClause);
				logQuery.append(" ");
			}
			// The trimmed key is used for both the lookup and the store. When the config asks for
			// formatted date columns the cached copy is never returned and the query always runs
			// on SQLite. That fresh result still overwrites the entry under the same key at the
			// end.
			String logQueryString = logQuery.toString().trim();
			if(inmemoryDataProcessorConfig.getcEDataCache().hasQueryData(logQueryString) && !inmemoryDataProcessorConfig.isFormatDateColumn())
			{
				getInsightsTracer().updateStats("QUERYDATA_FROM_CE_CACHE", new IntegerStats(1, false,Operation.UPDATE));
				return inmemoryDataProcessorConfig.getcEDataCache().getQueryData(logQueryString);	
			}
			else
			{
				// The sanitizer returns the text it wraps. The statement is therefore prepared
				// from exactly the text built above, placeholders included.
				QuerySanitizer qs = new QuerySanitizer(queryBuilder.toString().trim());
				preparedStatement = sqliteDBProp.getConnection().prepareStatement(qs.getSanitizedQuery());
				// Placeholder indexes start at 1 and advance by the number of values each filter
				// carries. Example: where filters with 2 and 1 values and a having filter with 3
				// values bind indexes 1–2, 3 and 4–6, and counter ends at 7. Reordering filters
				// here without reordering the clauses would bind values to the wrong placeholders.
				int counter = 1;
				if(whereFilters!=null)
				{
					for (FilterColumn filterData : whereFilters) 
					{
						int dataLength = filterData.getFilterData().size();
						SQLiteUtil.updatePreparedStatement(filterData, preparedStatement, counter);
						counter=counter+dataLength;
					}
				}
				if(havingFilters!=null)
				{
					for (FilterColumn filterData : havingFilters) 
					{
						int dataLength = filterData.getFilterData().size();
						SQLiteUtil.updatePreparedStatement(filterData, preparedStatement, counter);
						counter=counter+dataLength;
					}
				}
				rs = preparedStatement.executeQuery();
				// Each result row becomes one QueryRowData holding one cell per entry of
				// dispColVSQueryCol, read by its alias. An empty result set yields a QueryData
				// with no rows, and that empty result is still cached.
				while(rs.next()) 
				{
					QueryRowData  sqlRowData = new QueryRowData ();
					for (Map.Entry<String, QueryColumn> entry : dispColVSQueryCol.entrySet()) 
					{
						String aliasCol = entry.getKey();
						QueryColumn queryCol = entry.getValue();
						CellInfo cellData = SQLiteUtil.getCellData(rs,queryCol,aliasCol,inmemoryDataProcessorConfig);
						sqlRowData.addData(cellData);
					}
					queryData.addRowData(sqlRowData);
				}
				inmemoryDataProcessorConfig.getcEDataCache().cacheQueryData(logQueryString, queryData);
				Long endTime = System.currentTimeMillis();
				getInsightsTracer().updateStats("QUERYDATA_FROM_SQLITE", new IntegerStats(1, false,Operation.UPDATE));
			}
		}
		catch(SQLException e)
		{
			// Only SQLException is converted, into an NLPException carrying
			// SQLITE_DATA_PROCESSING_EXCEPTION with the original as cause.
			ex = new NLPException(ComputationEngineExceptions.SQLITE_DATA_PROCESSING_EXCEPTION, e);
		} 
		finally
		{
			// This cleanup also runs on the early null returns and on a cache hit. In those cases
			// the result set is still null, and closeResultSet ignores null.
			closeResultSet(rs);
			if(preparedStatement!=null)
			{
				preparedStatement.close();
			}
			if(ex!=null)
			{
               throw ex; 
			}
		}
		return queryData;
	}
	/**
	 * Returns the rows up to rank nThPlace of orderQueryColumn, with that rank first. The inner
	 * subquery sorts by sortType and keeps nThPlace rows, and the outer query reverses the
	 * direction. Example: values 5, 3, 9, 7 with ASCENDING and nThPlace 2 give inner rows 3, 5 and
	 * outer rows 5, 3, so the first row, 5, is the second smallest. All nThPlace rows come back,
	 * not just the first. A null measure column returns an empty QueryData.
	 */
	@Override
	public QueryData getValueNth(QueryColumn targetMeasureQueryColumn, QueryColumn targetDimensionQueryColumn,
			QueryColumn orderQueryColumn, Sort sortType, Integer nThPlace, FilterColumn[] whereFilters, DataProcessorConfig  serviceObject) throws Exception
	{
		Exception ex = null;
		QueryData queryData = new QueryData();
		PreparedStatement st = null;
		ResultSet rs = null;
		Long startTime = System.currentTimeMillis();
		// The outer direction is always the opposite of ASCENDING or its absence. Any sortType
		// other than ASCENDING, null included, gets an ascending outer order.
		Sort innerSort = sortType;
		Sort outerSort = null; 
		if(innerSort == Sort.ASCENDING) {
			outerSort  = Sort.DESCENDING;
		}
		else {
			outerSort  = Sort.ASCENDING;
		}
		List<QueryColumn> selectColumnList = new ArrayList();
		if(targetMeasureQueryColumn!=null)
		{
			selectColumnList.add(targetMeasureQueryColumn);
		}
		if(targetDimensionQueryColumn!=null)
		{
			selectColumnList.add(targetDimensionQueryColumn);
		}
		QueryColumn[] selectColumns = selectColumnList.toArray(new QueryColumn[selectColumnList.size()]);
		// The cells are read by the measure and dimension aliases, which the outer select names
		// directly from the subquery.
		Map<String,QueryColumn> dispColVSQueryCol = SQLiteUtil.getDispColVSQueryCol(selectColumns);
		InmemoryDataProcessorConfig dataProcessorConfig = (InmemoryDataProcessorConfig)serviceObject;
		String tableName = dataProcessorConfig.getcEDataCache().getTableName(dataProcessorConfig.getMeta());
		try 
		{
			SQLiteDBProperties sqliteDBProp = (SQLiteDBProperties) getProperties();
			StringBuilder queryBuilder = new StringBuilder("");
			StringBuilder logQueryBuilder = new StringBuilder();
			if(targetMeasureQueryColumn != null) 
			{
				queryBuilder.append(SQLiteUtil.getSelectClause());queryBuilder.append(" ");
				queryBuilder.append(targetMeasureQueryColumn.getDBAliasColName());
				logQueryBuilder.append(SQLiteUtil.getSelectClause());logQueryBuilder.append(" ");
				logQueryBuilder.append(targetMeasureQueryColumn.getDBAliasColName());
				if(targetDimensionQueryColumn != null) 
				{
					queryBuilder.append(",");queryBuilder.append(targetDimensionQueryColumn.getDBAliasColName());
					logQueryBuilder.append(",");logQueryBuilder.append(targetDimensionQueryColumn.getDBAliasColName());

				}
				queryBuilder.append(" ");
				// The subquery builder runs twice: here with false for the executed text, and
				// again below with true for the key. Both calls get identical arguments apart from
				// that flag, so the two texts describe the same query.
				queryBuilder.append(SQLiteUtil.getTableClause(getsubQueryForMinMax(targetMeasureQueryColumn, targetDimensionQueryColumn,orderQueryColumn, innerSort,
						nThPlace, whereFilters,false, dataProcessorConfig)));
				queryBuilder.append(" ");
				logQueryBuilder.append(" ");
				logQueryBuilder.append(SQLiteUtil.getTableClause(getsubQueryForMinMax(targetMeasureQueryColumn, targetDimensionQueryColumn,orderQueryColumn, innerSort,
						nThPlace, whereFilters,true, dataProcessorConfig)));
				logQueryBuilder.append(" ");
				// orderQueryColumn is dereferenced for its alias in both the inner and the outer
				// query, so it must be non-null. Its alias must also be one of the subquery's
				// output columns, the measure or the dimension, or the outer order by cannot
				// resolve.
				queryBuilder.append(SQLiteUtil.getOrderByClause(orderQueryColumn.getDBAliasColName()));
				queryBuilder.append(" ");
				logQueryBuilder.append(SQLiteUtil.getOrderByClause(orderQueryColumn.getDBAliasColName()));
				logQueryBuilder.append(" ");
				queryBuilder.append(SQLiteUtil.getSortClause(outerSort));
				queryBuilder.append(" ");
				logQueryBuilder.append(SQLiteUtil.getSortClause(outerSort));
				logQueryBuilder.append(" ");
			}
			else
			{
				// Without a measure there is nothing to rank, so an empty QueryData is returned.
				// The finally block still closes nothing and throws nothing.
				return queryData;
			}
			String logQuery = logQueryBuilder.toString().trim();
			if(!dataProcessorConfig.getcEDataCache().hasQueryData(logQuery))
			{
				String query = queryBuilder.toString();
				if(rs==null) 
				{
					QuerySanitizer qs = new QuerySanitizer(query);
					st = sqliteDBProp.getConnection().prepareStatement(qs.getSanitizedQuery());
					// Only the caller's whereFilters are bound, starting at 1. The subquery
					// appends its NOT_NULL filter after them, so the caller's values keep the
					// first placeholder positions.
					int counter = 1;
					if(whereFilters!=null)
					{
						for (FilterColumn filterData : whereFilters) 
						{
							int dataLength = filterData.getFilterData().size();
							SQLiteUtil.updatePreparedStatement(filterData, st, counter);
							counter=counter+dataLength;
						}
					}
					rs= st.executeQuery();
				}
				while(rs.next()) 
				{
					QueryRowData  sqlRowData = new QueryRowData ();
					for (Map.Entry<String, QueryColumn> entry : dispColVSQueryCol.entrySet()) 
					{
						String dispCol = entry.getKey();
						QueryColumn queryCol = entry.getValue();
						CellInfo cellData = SQLiteUtil.getCellData(rs,queryCol,dispCol,dataProcessorConfig);
						sqlRowData.addData(cellData);
					}
					queryData.addRowData(sqlRowData);
				}
				// The rows are cached under the key built with filter values. The SQLite counter
				// is bumped only on this path, and the cache counter only on the other branch.
				dataProcessorConfig.getcEDataCache().cacheQueryData(logQuery, queryData);
				getInsightsTracer().updateStats("QUERYDATA_FROM_SQLITE", new IntegerStats(1, false,Operation.UPDATE));	
				return queryData;
			}
			else
			{
				getInsightsTracer().updateStats("QUERYDATA_FROM_CE_CACHE", new IntegerStats(1, false,Operation.UPDATE));
				return dataProcessorConfig.getcEDataCache().getQueryData(logQuery);	
			}			
		}
		catch(SQLException e) 
		{
			// Unlike getQueryData, this method rethrows the SQLException unwrapped after cleanup.
			// Other exceptions propagate directly.
			ex=e;
		}
		finally
		{
			closeResultSet(rs);
			closeStatement(st);
			Long endTime = System.currentTimeMillis();
			if(ex!=null)
				throw ex;
		}
		return queryData;
	}

	/**
	 * Builds the parenthesised ranking subquery. It selects the measure and the dimension from the
	 * table, applies the caller's filters plus a NOT_NULL test on the measure, groups by the
	 * dimension when present, orders by orderColumn in innerSort and keeps nThPlace rows when that
	 * is given. withData picks which where-clause variant SQLiteUtil renders.
	 */
	private String getsubQueryForMinMax(QueryColumn targetMeasureQueryColumn, QueryColumn targetDimensionQueryColumn,
			QueryColumn orderColumn, Sort innerSort, Integer nThPlace, FilterColumn[] whereFilters, Boolean withData, DataProcessorConfig serviceObject) 
	{
		// The NOT_NULL filter on the measure's computation column keeps null measures out of the
		// ranking. A null therefore never takes up one of the nThPlace positions.
		FilterColumn<String>  filterColumn = new FilterColumn(targetMeasureQueryColumn.getComputationColumn(), FilterType.NOT_NULL, QueryFunction.ACTUAL);
		List<QueryColumn> selectColumnList = new ArrayList();
		if(targetMeasureQueryColumn!=null)
		{
			selectColumnList.add(targetMeasureQueryColumn);
		}
		if(targetDimensionQueryColumn!=null)
		{
			selectColumnList.add(targetDimensionQueryColumn);
		}
		QueryColumn[] selectColumns = selectColumnList.toArray(new QueryColumn[selectColumnList.size()]);
		InmemoryDataProcessorConfig dataProcessorConfig = (InmemoryDataProcessorConfig)serviceObject;
		String tableName = dataProcessorConfig.getcEDataCache().getTableName(dataProcessorConfig.getMeta());
		String dispColClause = SQLiteUtil.getDispColVSActualCol(selectColumns,dataProcessorConfig);
		StringBuilder subQueryBuilder = new StringBuilder();
		subQueryBuilder.append("(");
		subQueryBuilder.append(SQLiteUtil.getSelectClause());
		subQueryBuilder.append(" ");
		subQueryBuilder.append(dispColClause);
		subQueryBuilder.append(" ");
		subQueryBuilder.append(SQLiteUtil.getTableClause(tableName));
		subQueryBuilder.append(" ");
		// Arrays.asList gives a fixed-size view, so the filters are copied into an ArrayList
		// before the extra filter is added. The caller's array is left unchanged, and a null array
		// becomes an empty list.
		List<FilterColumn> whereFiltersList = whereFilters !=null ? new ArrayList<>(Arrays.asList(whereFilters)) : new ArrayList<>();
		whereFiltersList.add(filterColumn);
		String whereClause = SQLiteUtil.getWhereEqualClause(whereFiltersList.toArray(new FilterColumn[0]),withData,dataProcessorConfig.getcNEngineConfiguration());
		if(whereClause!=null)
		{
			subQueryBuilder.append(whereClause);
			subQueryBuilder.append(" ");
		}
		if(targetDimensionQueryColumn != null)
		{
			String groupByClause = SQLiteUtil.getGroupByClause(new QueryColumn[] {targetDimensionQueryColumn},dataProcessorConfig.getcNEngineConfiguration());
			subQueryBuilder.append(groupByClause);
			subQueryBuilder.append(" ");
		}
		subQueryBuilder.append(SQLiteUtil.getOrderByClause(orderColumn.getDBAliasColName()));
		subQueryBuilder.append(" ");
		subQueryBuilder.append(SQLiteUtil.getSortClause(innerSort));
		subQueryBuilder.append(" ");
		// Without nThPlace no limit is applied, and the outer query receives every row of the
		// ranking.
		if(nThPlace != null) {
			subQueryBuilder.append(SQLiteUtil.getLimitClause(nThPlace));	
		}
		subQueryBuilder.append(")");
		return subQueryBuilder.toString();
	}
	/**
	 * For each group value, returns the group's measure sum as a percentage of the grand total,
	 * largest share first. It runs two queries: getQueryData for the total over whereFilters, then
	 * a grouped query over whereFilters plus categoryFilters. When no total can be read, an empty
	 * QueryData is returned. Any failure surfaces as NLPException through rethrowAsNLPException.
	 */
	@Override
	public QueryData getMeasureConcentration(QueryColumn measureQueryColumn, QueryColumn groupQueryColumn,
			List<FilterColumn> whereFilters, List<FilterColumn> categoryFilters,DataProcessorConfig serviceObject , CEConfiguration cNEngineConfiguration) throws NLPException
	{
		Exception ex = null;
		QueryData queryData = new QueryData();
		PreparedStatement st = null;
		ResultSet rs = null;
		try 
		{
			InmemoryDataProcessorConfig dataProcessorConfig = (InmemoryDataProcessorConfig)serviceObject;
			String tableName = dataProcessorConfig.getcEDataCache().getTableName(dataProcessorConfig.getMeta());
			List<QueryColumn> totalMeaCols = new ArrayList();
			totalMeaCols.add(measureQueryColumn);
			// whereFilters is dereferenced here, so it must be a non-null list; a null fails and
			// surfaces as NLPException. The total honours only whereFilters, so categoryFilters
			// narrow the groups but not the denominator. The percentages stay relative to the
			// whole where-filtered total.
			QueryData totalValue = getQueryData(totalMeaCols.toArray(new QueryColumn[totalMeaCols.size()]),null,null,null,
					whereFilters.toArray(new FilterColumn[whereFilters.size()]),null,null, dataProcessorConfig);
			String totalMeaVal = null;
			if(totalValue!=null)
			{
				QueryRowData[] qryRowData = totalValue.getSQLRowData();
				// The total is read from the first row under the measure's alias. A null
				// totalValue leaves totalMeaVal null, which the next check turns into an empty
				// result.
				CellInfo meaCellInfo = qryRowData[0].getData(measureQueryColumn.getDBAliasColName());
				totalMeaVal = meaCellInfo.getValue();
			}
			if(totalMeaVal==null)
			{
				return queryData;
			}
			Map<String,QueryColumn> dispColVSQueryCol = new HashMap<>();
			dispColVSQueryCol.put(measureQueryColumn.getDBAliasColName(), measureQueryColumn);
			dispColVSQueryCol.put(groupQueryColumn.getDBAliasColName(),groupQueryColumn);
			SQLiteDBProperties sqliteDBProp = (SQLiteDBProperties) getProperties();
			String concentrationLabel = "concentration";
			StringBuilder queryBuilder = new StringBuilder("");
			StringBuilder logQueryBuilder = new StringBuilder();
			// The total text is spliced straight into the SQL, and the sum is cast to double so
			// the division is not done on integers. Example: a group sum of 50 with a total of 200
			// gives 50.0/200 = 0.25, times 100 = 25.0, aliased as concentration. Because the total
			// is part of both texts, a changed total also changes the cache key.
			queryBuilder.append("select (");queryBuilder.append("(");
			queryBuilder.append("cast");queryBuilder.append("(");queryBuilder.append("sum(");queryBuilder.append(measureQueryColumn.getDBColName());queryBuilder.append(")");
			queryBuilder.append(" as double))/");queryBuilder.append(totalMeaVal);queryBuilder.append(")*100 as ");queryBuilder.append(concentrationLabel);
			queryBuilder.append(", ");
			logQueryBuilder.append("select (");logQueryBuilder.append("(");
			logQueryBuilder.append("cast");logQueryBuilder.append("(");logQueryBuilder.append("sum(");logQueryBuilder.append(measureQueryColumn.getDBColName());
			logQueryBuilder.append(")");logQueryBuilder.append(" as double))/");logQueryBuilder.append(totalMeaVal);logQueryBuilder.append(")*100 as ");
			logQueryBuilder.append(concentrationLabel);logQueryBuilder.append(", ");
			// A DATE group column is rendered by getSelectColClause with this config. Any other
			// type is selected raw under its alias.
			if(groupQueryColumn.getColumnType().equals(ColumnType.DATE)) 
			{
				queryBuilder.append(SQLiteUtil.getSelectColClause(groupQueryColumn, dataProcessorConfig));
				logQueryBuilder.append(SQLiteUtil.getSelectColClause(groupQueryColumn, dataProcessorConfig));
			}
			else
			{
				queryBuilder.append(groupQueryColumn.getDBColName());queryBuilder.append(" as ");queryBuilder.append(groupQueryColumn.getDBAliasColName());
				logQueryBuilder.append(groupQueryColumn.getDBColName());logQueryBuilder.append(" as ");logQueryBuilder.append(groupQueryColumn.getDBAliasColName());
			}
			queryBuilder.append(", ");
			// The plain measure sum is selected too, under the measure alias, so each row carries
			// both the absolute sum and its share.
			queryBuilder.append(SQLiteUtil.getAggFunOnColWithDispName(measureQueryColumn.getDBColName(),measureQueryColumn.getDBAliasColName(), QueryFunction.SUM));
			queryBuilder.append(" from ");queryBuilder.append(tableName);queryBuilder.append(" ");
			logQueryBuilder.append(", ");logQueryBuilder.append(SQLiteUtil.getAggFunOnColWithDispName(measureQueryColumn.getDBColName(),measureQueryColumn.getDBAliasColName(), QueryFunction.SUM));
			logQueryBuilder.append(" from ");logQueryBuilder.append(tableName);logQueryBuilder.append(" ");
			List<FilterColumn> filters = new ArrayList();
			if(whereFilters!=null)
			{
				filters.addAll(whereFilters);
			}
			if(categoryFilters!=null)
			{
				filters.addAll(categoryFilters);
			}
			String whereClause = SQLiteUtil.getWhereEqualClause(filters.toArray(new FilterColumn[filters.size()]),false,dataProcessorConfig.getcNEngineConfiguration());
			if(whereClause!=null) 
			{
				queryBuilder.append(whereClause);
				queryBuilder.append(" ");
			}
			String logWhereClause = SQLiteUtil.getWhereEqualClause(filters.toArray(new FilterColumn[filters.size()]),true,dataProcessorConfig.getcNEngineConfiguration());
			if(logWhereClause!=null) 
			{
				logQueryBuilder.append(logWhereClause);
				logQueryBuilder.append(" ");
			}
			// Grouping uses the raw group column. order by 1 sorts on the first select item, the
			// concentration, from highest to lowest.
			queryBuilder.append(" group by ");queryBuilder.append(groupQueryColumn.getDBColName());
			queryBuilder.append(" order by 1 desc");
			logQueryBuilder.append(" group by ");logQueryBuilder.append(groupQueryColumn.getDBColName());
			logQueryBuilder.append(" order by 1 desc");
			String logQuery = logQueryBuilder.toString().trim();
			if(!dataProcessorConfig.getcEDataCache().hasQueryData(logQuery))
			{
				String query = queryBuilder.toString();
				QuerySanitizer qs = new QuerySanitizer(query);
				st = sqliteDBProp.getConnection().prepareStatement(qs.getSanitizedQuery());
				int counter = 1;
				// Every filter in the combined list is bound: where filters first, then category
				// filters, the same order in which their clause was rendered from that list.
				for (FilterColumn filterData : filters) 
				{
					int dataLength = filterData.getFilterData().size();
					SQLiteUtil.updatePreparedStatement(filterData, st, counter);
					counter=counter+dataLength;
				}
				rs = st.executeQuery();
				while(rs.next()) 
				{
					QueryRowData  sqlRowData = new QueryRowData ();
					for (Map.Entry<String, QueryColumn> entry : dispColVSQueryCol.entrySet()) 
					{
						String dispCol = entry.getKey();
						QueryColumn queryCol = entry.getValue();
						CellInfo cellData = SQLiteUtil.getCellData(rs,queryCol,dispCol,dataProcessorConfig);
						sqlRowData.addData(cellData);
					}
					// Besides the mapped cells, every row gets the concentration cell and a
					// totalMeasureSum cell. The totalMeasureSum cell holds the same grand-total
					// text on every row.
					CellInfo cellData = SQLiteUtil.getCellData(rs,concentrationLabel,dataProcessorConfig);
					CellInfo newCellData = new CellInfo<>("totalMeasureSum",totalMeaVal);
					sqlRowData.addData(cellData);
					sqlRowData.addData(newCellData);
					queryData.addRowData(sqlRowData);
				}
				dataProcessorConfig.getcEDataCache().cacheQueryData(logQuery, queryData);
				getInsightsTracer().updateStats("QUERYDATA_FROM_SQLITE", new IntegerStats(1, false,Operation.UPDATE));
			}
			else
			{
				getInsightsTracer().updateStats("QUERYDATA_FROM_CE_CACHE", new IntegerStats(1, false,Operation.UPDATE));
				return dataProcessorConfig.getcEDataCache().getQueryData(logQuery);
			}
		} 
		catch (Exception ex1) 
		{
			ex = ex1;
		} 
		finally 
		{
			closeResultSet(rs);
			closeStatement(st);
			if(ex!=null)
			{
				rethrowAsNLPException(ex);
			}
		}
		return queryData;
	}
	/**
	 * Compares each dimension value's measure sum with the lagged sum produced by the SQLiteUtil
	 * lag helpers. When nonDateColumn is given, it also passes that column to the helper. The
	 * query is a WITH clause named lagged_data followed by an outer select that adds an absolute
	 * change and a percentage change per row. It returns an empty QueryData unless both the
	 * measure and the dimension are given.
	 */
	@Override
	public QueryData getSuccessivePercentageChange(QueryColumn targetMeasureQueryColumn,
			QueryColumn targetDimensionQueryColumn, QueryColumn nonDateColumn, Integer lagValue, Sort sort,Integer limit,DataProcessorConfig serviceObject) throws NLPException
	{
		Exception ex = null;
		QueryData queryData = new QueryData();
		PreparedStatement st = null;
		ResultSet rs = null;
		Sort innerSort = Sort.ASCENDING;
		InmemoryDataProcessorConfig dataProcessorConfig = (InmemoryDataProcessorConfig)serviceObject;
		if(targetDimensionQueryColumn!=null && targetMeasureQueryColumn!=null)
		{
			List<QueryColumn> selectColumnList = new ArrayList();
			if(nonDateColumn!=null)
			{
				selectColumnList.add(nonDateColumn);
			}
			selectColumnList.add(targetMeasureQueryColumn);
			selectColumnList.add(targetDimensionQueryColumn);
			QueryColumn[] selectColumns = selectColumnList.toArray(new QueryColumn[selectColumnList.size()]);
			Map<String, QueryColumn> dispColVSQueryCol = SQLiteUtil.getDispColVSQueryCol(selectColumns);
			// The WITH text is built before the try block. A failure while building it therefore
			// propagates without passing through rethrowAsNLPException.
			String subQuery = getSubQueryForSuccessivePercentChange(targetMeasureQueryColumn, targetDimensionQueryColumn,nonDateColumn,innerSort,lagValue, serviceObject);
			try
			{
				SQLiteDBProperties sqliteDBProp = (SQLiteDBProperties) getProperties();
				StringBuilder queryBuilder = new StringBuilder("");
				// The query starts with the WITH clause text, and this outer select reads from the
				// lagged_data name that clause defines.
				queryBuilder.append(subQuery);
				queryBuilder.append(" ");
				queryBuilder.append(SQLiteUtil.getSelectClause());
				queryBuilder.append(" ");
				if(nonDateColumn!=null)
				{
					queryBuilder.append(nonDateColumn.getDBAliasColName());
					queryBuilder.append(", ");
				}
				queryBuilder.append(targetMeasureQueryColumn.getDBAliasColName());
				queryBuilder.append(", ");
				queryBuilder.append(targetDimensionQueryColumn.getDBAliasColName());
				queryBuilder.append(", ");
				// The change is the measure minus lagged_sum. The percentage is 100*(measure −
				// lagged_sum)/lagged_sum. Example: a sum of 150 against a lagged sum of 120 gives
				// a change of 30 and 3000/120 = 25.
				queryBuilder.append(targetMeasureQueryColumn.getDBAliasColName());
				queryBuilder.append(" - ");
				queryBuilder.append("lagged_sum");
				queryBuilder.append(" as ZIA_Growth_Value_Label");
				queryBuilder.append(", ");
				queryBuilder.append("100*");
				queryBuilder.append("(");
				queryBuilder.append(targetMeasureQueryColumn.getDBAliasColName());
				queryBuilder.append(" ");
				queryBuilder.append("-");
				queryBuilder.append(" ");
				queryBuilder.append("lagged_sum");
				queryBuilder.append(")");
				queryBuilder.append("/");
				queryBuilder.append(" lagged_sum as ZIA_Growth_Pct_Label");
				queryBuilder.append(" ");
				queryBuilder.append(SQLiteUtil.getTableClause("lagged_data"));
				queryBuilder.append(" ");
				// Rows are ordered by the partition column and then the dimension when
				// nonDateColumn is given, otherwise by the dimension alone. The inner sort, always
				// ascending, sets the direction.
				if(nonDateColumn!=null)
				{
					queryBuilder.append(SQLiteUtil.getOrderByClause(nonDateColumn.getDBAliasColName()));
					queryBuilder.append(",");
					queryBuilder.append(targetDimensionQueryColumn.getDBAliasColName());
				}
				else
				{
					queryBuilder.append(SQLiteUtil.getOrderByClause(targetDimensionQueryColumn.getDBAliasColName()));
				}
				queryBuilder.append(" ");
				queryBuilder.append(SQLiteUtil.getSortClause(innerSort));
				queryBuilder.append(";");
				String query = queryBuilder.toString();
				// No values are bound in this query, so the full executed text doubles as the
				// cache key.
				if(dataProcessorConfig.getcEDataCache().hasQueryData(query))
				{
					getInsightsTracer().updateStats("QUERYDATA_FROM_CE_CACHE", new IntegerStats(1, false,Operation.UPDATE));	
					return dataProcessorConfig.getcEDataCache().getQueryData(query);	
				}
				if(rs==null) 
				{
					QuerySanitizer qs = new QuerySanitizer(query);
					st = sqliteDBProp.getConnection().prepareStatement(qs.getSanitizedQuery());
					rs= st.executeQuery();
				}
				while(rs.next()) 
				{
					QueryRowData  sqlRowData = new QueryRowData ();
					for (Map.Entry<String, QueryColumn> entry : dispColVSQueryCol.entrySet()) 
					{
						String dispCol = entry.getKey();
						QueryColumn queryCol = entry.getValue();
						CellInfo cellData = SQLiteUtil.getCellData(rs,queryCol,dispCol,dataProcessorConfig);
						sqlRowData.addData(cellData);
					}
					// The growth value and growth percentage cells are read by the aliases
					// assigned in the outer select above. Renaming either alias there requires the
					// same change here.
					CellInfo successiveChange = SQLiteUtil.getCellData(rs,"ZIA_Growth_Value_Label",dataProcessorConfig);
					CellInfo successivePctChange = SQLiteUtil.getCellData(rs,"ZIA_Growth_Pct_Label",dataProcessorConfig);
					sqlRowData.addData(successiveChange);
					sqlRowData.addData(successivePctChange);
					queryData.addRowData(sqlRowData);
				}
				dataProcessorConfig.getcEDataCache().cacheQueryData(query, queryData);
				getInsightsTracer().updateStats("QUERYDATA_FROM_SQLITE", new IntegerStats(1, false,Operation.UPDATE));	
			}
			catch(Exception ex1){
				ex=ex1;
			}
			finally
			{
				closeResultSet(rs);
				closeStatement(st);
				if(ex!=null) {
					rethrowAsNLPException(ex);
				}
			}
		}
		return queryData;
	}	

	/**
	 * Reads both measures and the date column for every table row, with no grouping or filters.
	 * The date column is repeated under three aliases: year, the name of the column's own
	 * function, and the name of dateFunction. Rows are sorted descending on those aliases.
	 * Exceptions are logged at SEVERE rather than thrown, and the method then returns whatever
	 * rows were collected, possibly none.
	 */
	@Override
	public QueryData getExplicitDateFunctionCorrelation(QueryColumn measureColumn1, QueryColumn measureColumn2, QueryColumn dateColumn, DataProcessorConfig serviceObject, Function dateFunction) throws Exception
	{
		Exception ex = null;
		QueryData queryData = new QueryData();
		InmemoryDataProcessorConfig dataProcessorConfig = (InmemoryDataProcessorConfig)serviceObject;
		PreparedStatement st = null;
		ResultSet rs = null;
		List<QueryColumn> selectColumnList = new ArrayList<>();
		if(measureColumn1!=null)
		{
			selectColumnList.add(measureColumn1);
		}
		if(measureColumn2!=null)
		{
			selectColumnList.add(measureColumn2);
		}
		QueryColumn[] selectColumns = selectColumnList.toArray(new QueryColumn[selectColumnList.size()]);
		// The measures are selected without aliases, so the map is keyed by database column name
		// and the cells are read under those names.
		Map<String,QueryColumn> dispColVSQueryCol = SQLiteUtil.getDBColVSQueryCol(selectColumns);
		try
		{
			SQLiteDBProperties sqliteDBProp = (SQLiteDBProperties) getProperties();
			StringBuilder queryBuilder = new StringBuilder("");
			String tableName = dataProcessorConfig.getcEDataCache().getTableName(dataProcessorConfig.getMeta());
			// Any missing column returns an empty QueryData before any SQL is built.
			if(measureColumn1 == null || measureColumn2 == null || dateColumn == null)
			{
				return queryData;
			}
			else {
				queryBuilder.append(SQLiteUtil.getSelectClause());queryBuilder.append(" ");
				queryBuilder.append(measureColumn1.getDBColName());queryBuilder.append(",");
				queryBuilder.append(measureColumn2.getDBColName());queryBuilder.append(",");
				// All three aliases carry the same raw column value. The SQL applies no date
				// function to them, and the aliases only give getCellData three names to read.
				queryBuilder.append(dateColumn.getDBColName()+" as year");queryBuilder.append(",");
				queryBuilder.append(dateColumn.getDBColName()+" as "+dateColumn.getFunction().name());queryBuilder.append(",");
				queryBuilder.append(dateColumn.getDBColName()+" as "+dateFunction.name());queryBuilder.append(" ");
				queryBuilder.append(SQLiteUtil.getTableClause(tableName));
				// The sort keys are the three aliases, year first, then the dateFunction alias,
				// then the column's own function alias, all descending.
				queryBuilder.append(" order by ");
				queryBuilder.append("year desc,"+dateFunction.name()+" desc,"+dateColumn.getFunction().name()+" desc");
				queryBuilder.append(";");
				String query = queryBuilder.toString();
				if(dataProcessorConfig.getcEDataCache().hasQueryData(query))
				{
					getInsightsTracer().updateStats("QUERYDATA_FROM_CE_CACHE", new IntegerStats(1, false,Operation.UPDATE));
					return dataProcessorConfig.getcEDataCache().getQueryData(query);
				}
				if(rs==null) 
				{
					QuerySanitizer qs = new QuerySanitizer(query);
					st = sqliteDBProp.getConnection().prepareStatement(qs.getSanitizedQuery());
					rs= st.executeQuery();
				}
				while(rs.next()) 
				{
					QueryRowData  sqlRowData = new QueryRowData ();
					for (Map.Entry<String, QueryColumn> entry : dispColVSQueryCol.entrySet()) 
					{
						String dispCol = entry.getKey();
						QueryColumn queryCol = entry.getValue();
						CellInfo cellData = SQLiteUtil.getCellData(rs,queryCol,dispCol,dataProcessorConfig);
						sqlRowData.addData(cellData);
					}
					CellInfo cellData = SQLiteUtil.getCellData(rs,"year",dataProcessorConfig);
					sqlRowData.addData(cellData);
					CellInfo functionCell = SQLiteUtil.getCellData(rs,dateColumn.getFunction().name(),dataProcessorConfig);
					sqlRowData.addData(functionCell);
					CellInfo dateFunctionCell = SQLiteUtil.getCellData(rs,dateFunction.name(),dataProcessorConfig);
					sqlRowData.addData(dateFunctionCell);
					queryData.addRowData(sqlRowData);
				}
				dataProcessorConfig.getcEDataCache().cacheQueryData(query, queryData);
				getInsightsTracer().updateStats("QUERYDATA_FROM_SQLITE",new IntegerStats(1, false,Operation.UPDATE));
				return queryData;
			}					
		}
		catch(Exception ex1){
			Logger.getLogger(CESQLiteDataProcessorImpl.class.getName()).log(Level.SEVERE, null, ex1);
		}
		finally
		{
			closeResultSet(rs);
			closeStatement(st);
		}
		return queryData;
	}
	/**
	 * Same shape as the correlation read, but with a single measure. This method neither consults
	 * nor fills the data cache and bumps no tracer counter, so every call runs on SQLite.
	 * Exceptions are logged at SEVERE, and the rows gathered so far are returned.
	 */
	@Override
	public QueryData getExplicitDateFunctionForOutlier(QueryColumn measureColumn, QueryColumn dateColumn, DataProcessorConfig serviceObject, Function dateFunction) throws Exception
	{
		Exception ex = null;
		QueryData queryData = new QueryData();
		InmemoryDataProcessorConfig dataProcessorConfig = (InmemoryDataProcessorConfig)serviceObject;
		PreparedStatement st = null;
		ResultSet rs = null;
		List<QueryColumn> selectColumnList = new ArrayList<>();
		if(measureColumn!=null)
		{
			selectColumnList.add(measureColumn);
		}
		QueryColumn[] selectColumns = selectColumnList.toArray(new QueryColumn[selectColumnList.size()]);
		Map<String,QueryColumn> dispColVSQueryCol = SQLiteUtil.getDBColVSQueryCol(selectColumns);
		try
		{
			SQLiteDBProperties sqliteDBProp = (SQLiteDBProperties) getProperties();
			StringBuilder queryBuilder = new StringBuilder("");
			String tableName = dataProcessorConfig.getcEDataCache().getTableName(dataProcessorConfig.getMeta());
			if(measureColumn == null  || dateColumn == null)
			{
				return queryData;
			}
			else {
				queryBuilder.append(SQLiteUtil.getSelectClause());queryBuilder.append(" ");
				queryBuilder.append(measureColumn.getDBColName());queryBuilder.append(",");
				queryBuilder.append(dateColumn.getDBColName()+" as year");queryBuilder.append(",");
				queryBuilder.append(dateColumn.getDBColName()+" as "+dateColumn.getFunction().name());queryBuilder.append(",");
				queryBuilder.append(dateColumn.getDBColName()+" as "+dateFunction.name());queryBuilder.append(" ");
				queryBuilder.append(SQLiteUtil.getTableClause(tableName));
				queryBuilder.append(" order by ");
				queryBuilder.append("year desc,"+dateFunction.name()+" desc,"+dateColumn.getFunction().name()+" desc");
				queryBuilder.append(";");
				String query = queryBuilder.toString();
				if(rs==null) 
				{
					QuerySanitizer qs = new QuerySanitizer(query);
					st = sqliteDBProp.getConnection().prepareStatement(qs.getSanitizedQuery());
					rs= st.executeQuery();
				}
				while(rs.next()) 
				{
					QueryRowData  sqlRowData = new QueryRowData ();
					for (Map.Entry<String, QueryColumn> entry : dispColVSQueryCol.entrySet()) 
					{
						String dispCol = entry.getKey();
						QueryColumn queryCol = entry.getValue();
						CellInfo cellData = SQLiteUtil.getCellData(rs,queryCol,dispCol,dataProcessorConfig);
						sqlRowData.addData(cellData);
					}
					CellInfo cellData = SQLiteUtil.getCellData(rs,"year",dataProcessorConfig);
					sqlRowData.addData(cellData);
					CellInfo functionCell = SQLiteUtil.getCellData(rs,dateColumn.getFunction().name(),dataProcessorConfig);
					sqlRowData.addData(functionCell);
					CellInfo dateFunctionCell = SQLiteUtil.getCellData(rs,dateFunction.name(),dataProcessorConfig);
					sqlRowData.addData(dateFunctionCell);
					queryData.addRowData(sqlRowData);
				}
			}					
		}
		catch(Exception ex1){
			Logger.getLogger(CESQLiteDataProcessorImpl.class.getName()).log(Level.SEVERE, null, ex1);
		}
		finally
		{
			closeResultSet(rs);
			closeStatement(st);
		}
		return queryData;
	}
	/**
	 * Returns the measure and dimension per row of a grouped subquery, plus growth_per = (measure
	 * − lag_value)/abs(lag_value) computed in REAL. The result is a fraction, not a percentage.
	 * Example: 80 against 100 gives −0.2. Dividing by abs keeps the sign tied to the direction of
	 * change: −50 against −100 gives 50/100 = 0.5, an increase. Outer rows are ordered by ordercol
	 * in sort and cut to limit.
	 */
	@Override
	public QueryData getTimeOverTimeGrowth(QueryColumn targetMeasureQueryColumn, QueryColumn targetDimensionQueryColumn,
			GrowthConfiguration.OrderBy ordercol, Integer lagValue, Sort sort,Integer limit, DataProcessorConfig serviceObject)
			throws NLPException 
	{
		Exception ex = null;
		QueryData queryData = new QueryData();
		PreparedStatement st = null;
		ResultSet rs = null;
		List<QueryColumn> selectColumnList = new ArrayList();
		if(targetMeasureQueryColumn!=null) {
			selectColumnList.add(targetMeasureQueryColumn);
		}
		if(targetDimensionQueryColumn!=null) {
			selectColumnList.add(targetDimensionQueryColumn);
		}
		QueryColumn[] selectColumns = selectColumnList.toArray(new QueryColumn[selectColumnList.size()]);
		Map<String, QueryColumn> dispColVSQueryCol = SQLiteUtil.getDispColVSQueryCol(selectColumns);
		Sort innerSort = Sort.ASCENDING;
		InmemoryDataProcessorConfig dataProcessorConfig = (InmemoryDataProcessorConfig)serviceObject;
		try
		{
			SQLiteDBProperties sqliteDBProp = (SQLiteDBProperties) getProperties();
			StringBuilder queryBuilder = new StringBuilder("");
			if(targetMeasureQueryColumn != null) 
			{
				queryBuilder.append(SQLiteUtil.getSelectClause());
				queryBuilder.append(" ");
				queryBuilder.append(targetMeasureQueryColumn.getDBAliasColName());
				queryBuilder.append(",");
				// Once a measure is given, the dimension column is used here without a null check,
				// so it must be non-null.
				queryBuilder.append(targetDimensionQueryColumn.getDBAliasColName());
				queryBuilder.append(",");

				queryBuilder.append(" ");	
				// Both operands are cast to REAL before subtracting and dividing, so integer sums
				// still produce a fractional growth value.
				queryBuilder.append("(");
				queryBuilder.append("CAST");queryBuilder.append("(");
				queryBuilder.append(targetMeasureQueryColumn.getDBAliasColName());
				queryBuilder.append(" ");
				queryBuilder.append("AS");
				queryBuilder.append(" ");
				queryBuilder.append("REAL");
				queryBuilder.append(")");
				queryBuilder.append(" ");
				queryBuilder.append("-");
				queryBuilder.append(" ");
				queryBuilder.append("CAST");queryBuilder.append("(");
				queryBuilder.append("lag_value");
				queryBuilder.append(" ");
				queryBuilder.append("AS");
				queryBuilder.append(" ");
				queryBuilder.append("REAL");
				queryBuilder.append(")");
				queryBuilder.append(")");
				queryBuilder.append("/");queryBuilder.append("abs");
				queryBuilder.append("(");queryBuilder.append("CAST");queryBuilder.append("(");
				queryBuilder.append("lag_value");
				queryBuilder.append(" ");
				queryBuilder.append("AS");
				queryBuilder.append(" ");
				queryBuilder.append("REAL");
				queryBuilder.append(")");
				queryBuilder.append(") ");
				queryBuilder.append("AS");
				queryBuilder.append(" ");
				queryBuilder.append("growth_per");
				queryBuilder.append(" ");
				// The lag subquery always gets the dimension as its order column and an ascending
				// inner sort. The caller's sort affects only the outer ordering.
				queryBuilder.append(SQLiteUtil.getTableClause(getLagValueQueryForTimeOverTime(targetMeasureQueryColumn, targetDimensionQueryColumn, targetDimensionQueryColumn, lagValue,innerSort, serviceObject)));
				queryBuilder.append(" ");
				// ordercol picks the outer sort key: the dimension alias, the measure alias, or
				// the computed growth_per.
				if(ordercol == GrowthConfiguration.OrderBy.DIMENSION)
				{
					queryBuilder.append(SQLiteUtil.getOrderByClause(targetDimensionQueryColumn.getDBAliasColName()));
				}
				else if(ordercol == GrowthConfiguration.OrderBy.MEASURE)
				{
					queryBuilder.append(SQLiteUtil.getOrderByClause(targetMeasureQueryColumn.getDBAliasColName()));
				}
				else if(ordercol == GrowthConfiguration.OrderBy.GROWTH_PERCENTAGE)
				{
					queryBuilder.append(SQLiteUtil.getOrderByClause("growth_per"));
				}
				queryBuilder.append(" ");
				queryBuilder.append(SQLiteUtil.getSortClause(sort));
				if(limit!=null) 
				{
					queryBuilder.append(" ");
					queryBuilder.append(SQLiteUtil.getLimitClause(limit));
				}
				String query = queryBuilder.toString();
				// No values are bound, so the full executed text is the cache key and covers
				// ordercol, sort and limit.
				if(dataProcessorConfig.getcEDataCache().hasQueryData(query))
				{
					getInsightsTracer().updateStats("QUERYDATA_FROM_CE_CACHE", new IntegerStats(1, false,Operation.UPDATE));
					return dataProcessorConfig.getcEDataCache().getQueryData(query);	
				}
				if(rs==null) 
				{
					QuerySanitizer qs = new QuerySanitizer(query);
					st = sqliteDBProp.getConnection().prepareStatement(qs.getSanitizedQuery());
					rs= st.executeQuery();
				}
				while(rs.next()) 
				{
					QueryRowData  sqlRowData = new QueryRowData ();
					for (Map.Entry<String, QueryColumn> entry : dispColVSQueryCol.entrySet()) 
					{
						String dispCol = entry.getKey();
						QueryColumn queryCol = entry.getValue();
						CellInfo cellData = SQLiteUtil.getCellData(rs,queryCol,dispCol,dataProcessorConfig);
						sqlRowData.addData(cellData);
					}
					CellInfo cellData = SQLiteUtil.getCellData(rs,"growth_per",dataProcessorConfig);
					sqlRowData.addData(cellData);
					queryData.addRowData(sqlRowData);
				}
				dataProcessorConfig.getcEDataCache().cacheQueryData(query, queryData);
				getInsightsTracer().updateStats("QUERYDATA_FROM_SQLITE", new IntegerStats(1, false,Operation.UPDATE));	
			}
		}
		catch(Exception ex1){
			ex=ex1;
		}
		finally
		{
			closeResultSet(rs);
			closeStatement(st);
			if(ex!=null) {
				rethrowAsNLPException(ex);
			}
		}
		return queryData;

	}
	/**
	 * Category variant of time-over-time growth. Rows are restricted to one category value through
	 * a category = ? test, whose value comes from whereFilters. Here growth_per is a percentage:
	 * 100*(measure − lag_value)/abs(lag_value). Example: 120 against 100 gives 2000/100 = 20. This
	 * method neither checks nor stores the data cache.
	 */
	@Override
	public QueryData getCategoryTimeOverTimeGrowth(QueryColumn targetMeasureQueryColumn,
		QueryColumn targetDimensionQueryColumn, QueryColumn categoryQueryColumn, FilterColumn[] whereFilters, GrowthConfiguration.OrderBy ordercol, Integer lagValue, Sort sort, Integer limit,DataProcessorConfig serviceObject) throws NLPException {
		Exception ex = null;
		QueryData queryData = new QueryData();
		PreparedStatement st = null;
		ResultSet rs = null;
		List<QueryColumn> selectColumnList = new ArrayList<>();
		if(targetMeasureQueryColumn!=null) {
			selectColumnList.add(targetMeasureQueryColumn);
		}
		if(targetDimensionQueryColumn!=null) {
			selectColumnList.add(targetDimensionQueryColumn);
		}
		if(categoryQueryColumn!=null) {
			selectColumnList.add(categoryQueryColumn);
		}
		QueryColumn[] selectColumns = selectColumnList.toArray(new QueryColumn[selectColumnList.size()]);
		Map<String, QueryColumn> dispColVSQueryCol = SQLiteUtil.getDispColVSQueryCol(selectColumns);
		Sort innerSort = Sort.ASCENDING;
		InmemoryDataProcessorConfig dataProcessorConfig = (InmemoryDataProcessorConfig)serviceObject;
		try
		{
			SQLiteDBProperties sqliteDBProp = (SQLiteDBProperties) getProperties();
			StringBuilder queryBuilder = new StringBuilder("");
			if(targetMeasureQueryColumn != null) 
			{
				queryBuilder.append(SQLiteUtil.getSelectClause());
				queryBuilder.append(" ");
				queryBuilder.append(targetMeasureQueryColumn.getDBAliasColName());
				queryBuilder.append(",");
				queryBuilder.append(targetDimensionQueryColumn.getDBAliasColName());
				queryBuilder.append(",");
				// When a measure is given, the dimension and category columns are also
				// dereferenced for their aliases, so both must be non-null.
				queryBuilder.append(categoryQueryColumn.getDBAliasColName());
				queryBuilder.append(",");
				queryBuilder.append(" ");	
				// Unlike getTimeOverTimeGrowth, no CAST to REAL is applied here. The 100
				// multiplier makes the result a percentage rather than a fraction.
				queryBuilder.append("100*");queryBuilder.append("(");
				queryBuilder.append(targetMeasureQueryColumn.getDBAliasColName());
				queryBuilder.append(" ");
				queryBuilder.append("-");
				queryBuilder.append(" ");
				queryBuilder.append("lag_value");
				queryBuilder.append(")");
				queryBuilder.append("/");queryBuilder.append("abs");
				queryBuilder.append("(");
				queryBuilder.append("lag_value");
				queryBuilder.append(")");queryBuilder.append(" as ");
				queryBuilder.append("growth_per");
				queryBuilder.append(" "); 
				// No space is appended after the table clause. The lag query text ends in a space,
				// which separates it from the order by clause that follows.
				queryBuilder.append(SQLiteUtil.getTableClause(getLagValueQueryForTimeOverTimeWithWhereClause(targetMeasureQueryColumn, targetDimensionQueryColumn, categoryQueryColumn, targetDimensionQueryColumn, lagValue, innerSort, serviceObject,dataProcessorConfig)));
				if(ordercol == GrowthConfiguration.OrderBy.DIMENSION)
				{
					queryBuilder.append(SQLiteUtil.getOrderByClause(targetDimensionQueryColumn.getDBAliasColName()));
				}
				else if(ordercol == GrowthConfiguration.OrderBy.MEASURE)
				{
					queryBuilder.append(SQLiteUtil.getOrderByClause(targetMeasureQueryColumn.getDBAliasColName()));
				}
				else if(ordercol == GrowthConfiguration.OrderBy.GROWTH_PERCENTAGE)
				{
					queryBuilder.append(SQLiteUtil.getOrderByClause("growth_per"));
				}
				queryBuilder.append(" ");
				queryBuilder.append(SQLiteUtil.getSortClause(sort));
				if(limit!=null) 
				{
					queryBuilder.append(" ");
					queryBuilder.append(SQLiteUtil.getLimitClause(limit));
				}
				String query = queryBuilder.toString();
				// The category test is written as a ? placeholder. whereFilters are bound from
				// index 1, each advancing the counter by its value count.
				if(rs==null) 
				{
					QuerySanitizer qs = new QuerySanitizer(query);
					st = sqliteDBProp.getConnection().prepareStatement(qs.getSanitizedQuery());
					int counter = 1;
					if(whereFilters!=null)
					{
						for (FilterColumn filterData : whereFilters) 
						{
							int dataLength = filterData.getFilterData().size();
							SQLiteUtil.updatePreparedStatement(filterData, st, counter);
							counter=counter+dataLength;
						}
					}
					rs= st.executeQuery();
				}
				while(rs.next()) 
				{
					QueryRowData  sqlRowData = new QueryRowData ();
					for (Map.Entry<String, QueryColumn> entry : dispColVSQueryCol.entrySet()) 
					{
						String dispCol = entry.getKey();
						QueryColumn queryCol = entry.getValue();
						CellInfo cellData = SQLiteUtil.getCellData(rs,queryCol,dispCol,dataProcessorConfig);
						sqlRowData.addData(cellData);
					}
					CellInfo cellData = SQLiteUtil.getCellData(rs,"growth_per",dataProcessorConfig);
					sqlRowData.addData(cellData);
					queryData.addRowData(sqlRowData);
				}
			}
		}
		catch(Exception ex1){
			ex=ex1;
		}
		finally
		{
			closeResultSet(rs);
			closeStatement(st);
			if(ex!=null) {
				rethrowAsNLPException(ex);
			}
		}
		return queryData;
	}


	/**
	 * Wraps getsubQueryForTimeOverTime in an outer select of the measure and dimension aliases
	 * plus the getLagClause expression aliased lag_value. The result is parenthesised so callers
	 * can use it as a from-source.
	 */
	private String getLagValueQueryForTimeOverTime(QueryColumn targetMeaQueryCol, QueryColumn targetDimQueryCol,
			QueryColumn orderByCol, Integer lagValue, Sort sort, DataProcessorConfig serviceObject) 
	{
		StringBuilder lagValueQuery=new StringBuilder();
		lagValueQuery.append("(");
		lagValueQuery.append(SQLiteUtil.getSelectClause());
		lagValueQuery.append(" ");
		lagValueQuery.append(targetMeaQueryCol.getDBAliasColName());
		lagValueQuery.append(",");
		lagValueQuery.append(targetDimQueryCol.getDBAliasColName());
		lagValueQuery.append(",");
		// getLagClause gets lagValue and both aliases. The aliases refer to the inner subquery's
		// output columns, not to raw table columns.
		lagValueQuery.append(SQLiteUtil.getLagClause(lagValue,targetMeaQueryCol.getDBAliasColName(),targetDimQueryCol.getDBAliasColName()));
		lagValueQuery.append(" ");
		lagValueQuery.append("as");
		lagValueQuery.append(" ");
		lagValueQuery.append("lag_value");
		lagValueQuery.append(" ");
		lagValueQuery.append(SQLiteUtil.getTableClause(getsubQueryForTimeOverTime(targetMeaQueryCol, targetDimQueryCol, orderByCol, sort, lagValue, serviceObject)));
		lagValueQuery.append(")");
		return lagValueQuery.toString();
	}
	/**
	 * Same as getLagValueQueryForTimeOverTime, but the category alias is carried through to the
	 * outer query. The category-filtered subquery is used as its source.
	 */
	private String getLagValueQueryForTimeOverTimeWithWhereClause(QueryColumn targetMeaQueryCol,
			QueryColumn targetDimQueryCol,QueryColumn categoryQueryColumn, QueryColumn orderByCol, Integer lagValue, Sort sort, DataProcessorConfig serviceObject, InmemoryDataProcessorConfig dataProcessorConfig) {
		StringBuilder lagValueQuery=new StringBuilder();
		lagValueQuery.append("(");
		lagValueQuery.append(SQLiteUtil.getSelectClause());
		lagValueQuery.append(" ");
		lagValueQuery.append(targetMeaQueryCol.getDBAliasColName());
		lagValueQuery.append(",");
		lagValueQuery.append(targetDimQueryCol.getDBAliasColName());
		lagValueQuery.append(",");
		lagValueQuery.append(categoryQueryColumn.getDBAliasColName());
		lagValueQuery.append(",");
		lagValueQuery.append(SQLiteUtil.getLagClause(lagValue,targetMeaQueryCol.getDBAliasColName(),targetDimQueryCol.getDBAliasColName()));
		lagValueQuery.append(" ");
		lagValueQuery.append("as");
		lagValueQuery.append(" ");
		lagValueQuery.append("lag_value");
		lagValueQuery.append(" ");
		lagValueQuery.append(SQLiteUtil.getTableClause(getsubQueryForTimeOverTimeWithWhereClause(targetMeaQueryCol, targetDimQueryCol, categoryQueryColumn, orderByCol, sort, lagValue, serviceObject)));
		lagValueQuery.append(")");
		// This trailing space is needed because getCategoryTimeOverTimeGrowth appends its order by
		// clause right after this text.
		lagValueQuery.append(" ");
		return lagValueQuery.toString();
	}

	/**
	 * Builds the inner grouped source for time-over-time growth. It selects the measure and the
	 * dimension from the table through getDispColVSActualCol, adds the exclusions below when
	 * lagValue is not 1, groups by the dimension, and orders by orderColumn in innerSort. No limit
	 * is applied.
	 */
	private String getsubQueryForTimeOverTime(QueryColumn targetMeasureQueryColumn,
			QueryColumn targetDimensionQueryColumn, QueryColumn orderColumn, Sort innerSort, Integer lagValue, DataProcessorConfig serviceObject) 
	{
		List<QueryColumn> selectColumnList = new ArrayList();
		if(targetMeasureQueryColumn!=null)
		{
			selectColumnList.add(targetMeasureQueryColumn);
		}
		if(targetDimensionQueryColumn!=null)
		{
			selectColumnList.add(targetDimensionQueryColumn);
		}
		QueryColumn[] selectColumns = selectColumnList.toArray(new QueryColumn[selectColumnList.size()]);
		InmemoryDataProcessorConfig dataProcessorConfig = (InmemoryDataProcessorConfig)serviceObject;
		String tableName = dataProcessorConfig.getcEDataCache().getTableName(dataProcessorConfig.getMeta());
		String dispColClause = SQLiteUtil.getDispColVSActualCol(selectColumns,dataProcessorConfig);
		StringBuilder subQueryBuilder = new StringBuilder();
		subQueryBuilder.append("(");
		subQueryBuilder.append(SQLiteUtil.getSelectClause());
		subQueryBuilder.append(" ");
		subQueryBuilder.append(dispColClause);
		subQueryBuilder.append(" ");
		subQueryBuilder.append(SQLiteUtil.getTableClause(tableName));
		subQueryBuilder.append(" ");
		// Leaves out periods that do not recur every year (week 0, 51, 52 and 29 February)
		if(lagValue!=1)
		{
			// lagValue is unboxed in the enclosing test, so it must be non-null. The week test
			// divides the dimension alias by 1000 for 'unixepoch', so it reads that value as epoch
			// milliseconds, and it compares the %W week number.
			if(targetDimensionQueryColumn.getFunction().equals(Function.ABS_WEEK)) {
				subQueryBuilder.append("where");
				subQueryBuilder.append(" ");
				subQueryBuilder.append("cast(strftime('%W',DATETIME(").append(targetDimensionQueryColumn.getDBAliasColName()).append("/1000,'unixepoch')) as int) != 0");
				subQueryBuilder.append(" and ");
				subQueryBuilder.append("cast(strftime('%W',DATETIME(").append(targetDimensionQueryColumn.getDBAliasColName()).append("/1000,'unixepoch')) as int) != 51");
				subQueryBuilder.append(" and ");
				subQueryBuilder.append("cast(strftime('%W',DATETIME(").append(targetDimensionQueryColumn.getDBAliasColName()).append("/1000,'unixepoch')) as int) != 52");
				subQueryBuilder.append(" ");
			}
			// A column has a single function, so at most one of these two blocks writes a where
			// clause. Dimensions with any other function get no exclusion even when lagValue is
			// not 1.
			if(targetDimensionQueryColumn.getFunction().equals(Function.FULLDATE)) {
				subQueryBuilder.append("where");
				subQueryBuilder.append(" ");
				subQueryBuilder.append("cast(strftime('%d%m',DATETIME("+targetDimensionQueryColumn.getDBAliasColName()+"/1000,'unixepoch')) as int) != 2902");
				subQueryBuilder.append(" ");
			}
		}
		if(targetDimensionQueryColumn != null)
		{
			// Grouping by the dimension gives one row per period, which the lag expression then
			// steps through.
			String groupByClause = SQLiteUtil.getGroupByClause(new QueryColumn[] {targetDimensionQueryColumn},dataProcessorConfig.getcNEngineConfiguration());
			subQueryBuilder.append(groupByClause);
			subQueryBuilder.append(" ");
		}
		subQueryBuilder.append(SQLiteUtil.getOrderByClause(orderColumn.getDBAliasColName()));
		subQueryBuilder.append(" ");
		subQueryBuilder.append(SQLiteUtil.getSortClause(innerSort));
		subQueryBuilder.append(")");
		return subQueryBuilder.toString();
	}
	/**
	 * Same as getsubQueryForTimeOverTime, except that the where clause always starts with the
	 * category = ? test. Because of that, the period exclusions are joined with and instead of
	 * opening their own where.
	 */
	private String getsubQueryForTimeOverTimeWithWhereClause(QueryColumn targetMeasureQueryColumn, QueryColumn targetDimensionQueryColumn, QueryColumn categoryQueryColumn,QueryColumn orderColumn, Sort innerSort, Integer lagValue, DataProcessorConfig serviceObject)  {
		List<QueryColumn> selectColumnList = new ArrayList<>();
		if(targetMeasureQueryColumn!=null) {
			selectColumnList.add(targetMeasureQueryColumn);
		}
		if(targetDimensionQueryColumn!=null) {
			selectColumnList.add(targetDimensionQueryColumn);
		}
		if(categoryQueryColumn!=null) {
			selectColumnList.add(categoryQueryColumn);
		}
		QueryColumn[] selectColumns = selectColumnList.toArray(new QueryColumn[selectColumnList.size()]);

		InmemoryDataProcessorConfig dataProcessorConfig = (InmemoryDataProcessorConfig)serviceObject;
		String tableName = dataProcessorConfig.getcEDataCache().getTableName(dataProcessorConfig.getMeta());
		String dispColClause = SQLiteUtil.getDispColVSActualCol(selectColumns,dataProcessorConfig);
		StringBuilder subQueryBuilder = new StringBuilder();
		subQueryBuilder.append("(");
		subQueryBuilder.append(SQLiteUtil.getSelectClause());
		subQueryBuilder.append(" ");
		subQueryBuilder.append(dispColClause);
		subQueryBuilder.append(" ");
		subQueryBuilder.append(SQLiteUtil.getTableClause(tableName));
		subQueryBuilder.append(" ");
		// The placeholder added here is filled by the binding loop in
		// getCategoryTimeOverTimeGrowth, from index 1.
		subQueryBuilder.append("where");
		subQueryBuilder.append("(");
		subQueryBuilder.append(categoryQueryColumn.getDBAliasColName());
		subQueryBuilder.append("=");
		subQueryBuilder.append("?");
		subQueryBuilder.append(")");
		subQueryBuilder.append(" ");
		// Leaves out periods that do not recur every year (week 0, 51, 52 and 29 February)
		if(lagValue!=1)
		{
			if(targetDimensionQueryColumn.getFunction().equals(Function.ABS_WEEK)) {
				subQueryBuilder.append("and");
				subQueryBuilder.append(" ");
				subQueryBuilder.append("cast(strftime('%W',DATETIME(").append(targetDimensionQueryColumn.getDBAliasColName()).append("/1000,'unixepoch')) as int) != 0");
				subQueryBuilder.append(" and ");
				subQueryBuilder.append("cast(strftime('%W',DATETIME(").append(targetDimensionQueryColumn.getDBAliasColName()).append("/1000,'unixepoch')) as int) != 51");
				subQueryBuilder.append(" and ");
				subQueryBuilder.append("cast(strftime('%W',DATETIME(").append(targetDimensionQueryColumn.getDBAliasColName()).append("/1000,'unixepoch')) as int) != 52");
				subQueryBuilder.append(" ");
			}
			if(targetDimensionQueryColumn.getFunction().equals(Function.FULLDATE)) {
				subQueryBuilder.append("and");
				subQueryBuilder.append(" ");
				subQueryBuilder.append("cast(strftime('%d%m',DATETIME("+targetDimensionQueryColumn.getDBAliasColName()+"/1000,'unixepoch')) as int) != 2902");
				subQueryBuilder.append(" ");
			}
		}
		if(targetDimensionQueryColumn != null)
		{
			String groupByClause = SQLiteUtil.getGroupByClause(new QueryColumn[] {targetDimensionQueryColumn},dataProcessorConfig.getcNEngineConfiguration());
			subQueryBuilder.append(groupByClause);
			subQueryBuilder.append(" ");
		}
		subQueryBuilder.append(SQLiteUtil.getOrderByClause(orderColumn.getDBAliasColName()));
		subQueryBuilder.append(" ");
		subQueryBuilder.append(SQLiteUtil.getSortClause(innerSort));
		subQueryBuilder.append(")");
		return subQueryBuilder.toString();
	}
	/**
	 * Builds the text "with lagged_data as (select …)" consumed by getSuccessivePercentageChange.
	 * It outputs the optional nonDate alias, the summed measure under its alias, the dimension
	 * alias, and the lag expression as lagged_sum. The rows are grouped by nonDate and dimension,
	 * or by dimension alone, and sorted in innerSort.
	 */
	private String getSubQueryForSuccessivePercentChange(QueryColumn targetMeasureQueryColumn, QueryColumn targetDimensionQueryColumn,
			QueryColumn nonDateColumn, Sort innerSort,Integer lagValue, DataProcessorConfig serviceObject) 
	{
		InmemoryDataProcessorConfig dataProcessorConfig = (InmemoryDataProcessorConfig)serviceObject;
		String tableName = dataProcessorConfig.getcEDataCache().getTableName(dataProcessorConfig.getMeta());
		SQLiteDBProperties sqliteDBProp = (SQLiteDBProperties)getProperties();
		StringBuilder subQueryBuilder = new StringBuilder("");
		subQueryBuilder.append(SQLiteUtil.getWithClause());
		subQueryBuilder.append(" ");
		subQueryBuilder.append("lagged_data");
		subQueryBuilder.append(" as ");
		subQueryBuilder.append("(");
		subQueryBuilder.append(SQLiteUtil.getSelectClause());
		subQueryBuilder.append(" ");
		if(nonDateColumn!=null)
		{
			// The nonDate column is selected with QueryFunction.ACTUAL and the measure with SUM.
			// The grouping below therefore gives one summed measure per nonDate and dimension
			// pair.
			subQueryBuilder.append(SQLiteUtil.getAggFunOnColWithDispName(nonDateColumn.getDBColName(), nonDateColumn.getDBAliasColName(), QueryFunction.ACTUAL));
			subQueryBuilder.append(",");
		}
		subQueryBuilder.append(SQLiteUtil.getAggFunOnColWithDispName(targetMeasureQueryColumn.getDBColName(), targetMeasureQueryColumn.getDBAliasColName(), QueryFunction.SUM));
		subQueryBuilder.append(",");
		subQueryBuilder.append(SQLiteUtil.getAggFunOnColWithDispName(targetDimensionQueryColumn.getDBColName(), targetDimensionQueryColumn.getDBAliasColName(), QueryFunction.ACTUAL));
		subQueryBuilder.append(", ");
		if(nonDateColumn!=null)
		{	
			// With a nonDateColumn, the partitioned lag helper also receives that column's raw
			// name. Without one, the plain lag helper sees only the measure and the dimension.
			// Both results are aliased lagged_sum.
			subQueryBuilder.append(SQLiteUtil.getPartitionedLagOverSumClause(lagValue, targetMeasureQueryColumn.getDBColName(),nonDateColumn.getDBColName(), targetDimensionQueryColumn.getDBColName()));
		}
		else
		{
			subQueryBuilder.append(SQLiteUtil.getLagOverSumClause(lagValue, targetMeasureQueryColumn.getDBColName(), targetDimensionQueryColumn.getDBColName()));
		}
		subQueryBuilder.append(" as lagged_sum");
		subQueryBuilder.append(" ");
		subQueryBuilder.append(SQLiteUtil.getTableClause(tableName));
		subQueryBuilder.append(" ");
		// The group-by columns match the non-aggregated select items, nonDate and dimension or
		// dimension only, so the SUM is taken per combination.
		if(nonDateColumn!=null)
		{
			subQueryBuilder.append(SQLiteUtil.getGroupByClause(new QueryColumn[] {nonDateColumn,targetDimensionQueryColumn},dataProcessorConfig.getcNEngineConfiguration()));
		}
		else
		{
			subQueryBuilder.append(SQLiteUtil.getGroupByClause(new QueryColumn[] {targetDimensionQueryColumn},dataProcessorConfig.getcNEngineConfiguration()));
		}
		subQueryBuilder.append(" ");
		if(nonDateColumn!=null)
		{
			subQueryBuilder.append(SQLiteUtil.getOrderByClause(nonDateColumn.getDBAliasColName()));
			subQueryBuilder.append(",");
			subQueryBuilder.append(targetDimensionQueryColumn.getDBAliasColName());
		}
		else 
		{
			subQueryBuilder.append(SQLiteUtil.getOrderByClause(targetDimensionQueryColumn.getDBAliasColName()));
		}
		subQueryBuilder.append(" ");
		subQueryBuilder.append(SQLiteUtil.getSortClause(innerSort));
		subQueryBuilder.append(")");
		return subQueryBuilder.toString();
	}
	/**
	 * Counts how often each distinct raw measure value occurs across the whole table, with no
	 * filters. Rows are sorted ascending by that count, so the most frequent value is last.
	 * Example: values 5, 7, 7, 7, 9 give rows (5,1), (9,1), (7,3), and the last row holds the
	 * mode, 7. SQL leaves the order of equal counts unspecified.
	 */
	@Override
	public QueryData getMode(QueryColumn measureColumn, DataProcessorConfig serviceObject) throws NLPException
	{
		Exception ex = null;
		QueryData queryData = new QueryData();
		Statement st = null;
		ResultSet rs = null;
		try
		{
			SQLiteDBProperties sqliteDBProp = (SQLiteDBProperties) getProperties();
			InmemoryDataProcessorConfig dataProcessorConfig = (InmemoryDataProcessorConfig)serviceObject;
			String tableName = dataProcessorConfig.getcEDataCache().getTableName(dataProcessorConfig.getMeta());
			String meaColName = measureColumn.getDBColName();
			String meaDispColName = measureColumn.getDBAliasColName();
			Map<String, QueryColumn> dispColVSQueryCol = new HashMap<>();
			dispColVSQueryCol.put(meaDispColName, measureColumn);
			StringBuilder queryBuilder = new StringBuilder("");
			queryBuilder.append("select ");queryBuilder.append(meaColName);queryBuilder.append(" as ");
			queryBuilder.append(meaDispColName);
			queryBuilder.append(", count(*) as occurence from ");
			queryBuilder.append(tableName);
			queryBuilder.append(" group by ");queryBuilder.append(meaColName);
			// order by 2 sorts on the occurence count, the second select item.
			queryBuilder.append(" order by 2");
			String query = queryBuilder.toString();
			if(dataProcessorConfig.getcEDataCache().hasQueryData(query))
			{
				getInsightsTracer().updateStats("QUERYDATA_FROM_CE_CACHE", new IntegerStats(1, false,Operation.UPDATE));
				return dataProcessorConfig.getcEDataCache().getQueryData(query);
			}
			// The query has no placeholders, so a plain Statement runs it, and the same text
			// serves as the cache key.
			st = sqliteDBProp.getConnection().createStatement();
			rs = st.executeQuery(query);
			while(rs.next()) 
			{
				QueryRowData  sqlRowData = new QueryRowData ();
				for (Map.Entry<String, QueryColumn> entry : dispColVSQueryCol.entrySet()) 
				{
					String dispCol = entry.getKey();
					QueryColumn queryCol = entry.getValue();
					CellInfo cellData = SQLiteUtil.getCellData(rs,queryCol,dispCol,dataProcessorConfig);
					sqlRowData.addData(cellData);
				}
				CellInfo cellData = SQLiteUtil.getCellData(rs,"occurence",dataProcessorConfig);
				sqlRowData.addData(cellData);
				queryData.addRowData(sqlRowData);
			}
			dataProcessorConfig.getcEDataCache().cacheQueryData(query, queryData);
			getInsightsTracer().updateStats("QUERYDATA_FROM_SQLITE", new IntegerStats(1, false,Operation.UPDATE));
		}
		catch(Exception ex1)
		{
			ex=ex1;
		}
		finally
		{
			closeResultSet(rs);
			closeStatement(st);
			if(ex!=null)
			{
				rethrowAsNLPException(ex);
			}
		}
		return queryData;
	}
	/**
	 * For each date bucket, and each nonDate value when given, this computes the measure and its
	 * change from the previous bucket. The grouped subquery t1 is left-joined to a second grouped
	 * subquery t2 on "t2 is the period right before t1". Only YEAR, ABS_QUARTER, QUARTER,
	 * ABS_MONTH, MONTH, DAY and HOUR are supported. Any other first SQL function of the date
	 * column returns an empty QueryData. A SQLException is rethrown unwrapped after cleanup.
	 */
	@Override
	public QueryData getLargestChange(QueryColumn measureColumn, QueryColumn dateColumn, QueryColumn nonDateColumn,
	        List<FilterColumn> whereFilters, DataProcessorConfig serviceObject) throws Exception
	{
		Exception ex = null;
		QueryData queryData = new QueryData();
		PreparedStatement st = null;
		ResultSet rs = null;
		try
		{
			SQLiteDBProperties sqliteDBProp = (SQLiteDBProperties) getProperties();
			InmemoryDataProcessorConfig dataProcessorConfig = (InmemoryDataProcessorConfig)serviceObject;
			String tableName = dataProcessorConfig.getcEDataCache().getTableName(dataProcessorConfig.getMeta());
			String meaColName = measureColumn.getDBColName();
			String meaDispColName = measureColumn.getDBAliasColName();
			String dateColName = dateColumn.getDBColName();
			String dateDispColName = dateColumn.getDBAliasColName();
			QueryFunction dateSQLFun = dateColumn.getSQLFunction()[0];
			if(dateSQLFun != QueryFunction.YEAR && dateSQLFun != QueryFunction.ABS_QUARTER && dateSQLFun != QueryFunction.QUARTER && dateSQLFun != QueryFunction.ABS_MONTH
					&& dateSQLFun != QueryFunction.MONTH && dateSQLFun != QueryFunction.DAY && dateSQLFun != QueryFunction.HOUR)
			{
				return queryData;
			}
			// The bucket expression is cast to int, so YEAR's "minus 1" and the equality tests
			// compare integers.
			String dateColWithFunPhrase = SQLiteUtil.getColFunPhrase(dateColumn.getSQLFunction(), dateColName,dataProcessorConfig.getcNEngineConfiguration());
			dateColWithFunPhrase =  "cast ("+dateColWithFunPhrase+" as int)";
			String meaColWithFunPhrase = SQLiteUtil.getColFunPhrase(measureColumn.getSQLFunction(), meaColName,dataProcessorConfig.getcNEngineConfiguration());
			String nonDateColumnWithFunPhrase = null;
			String nonDateColName = null;
			String nonDateDispColName = null;
			if(nonDateColumn != null)
			{
				nonDateColumnWithFunPhrase = SQLiteUtil.getColFunPhrase(nonDateColumn.getSQLFunction(), nonDateColumn.getDBColName(),dataProcessorConfig.getcNEngineConfiguration());
				nonDateColName = nonDateColumn.getDBColName();
				nonDateDispColName = nonDateColumn.getDBAliasColName();
			}
			StringBuilder queryBuilder = new StringBuilder("");
			StringBuilder logQueryBuilder = new StringBuilder();
			queryBuilder.append("select t1.").append(meaDispColName).append(" as ").append(meaDispColName).append(", ");
			queryBuilder.append("t1.").append(dateDispColName).append(" as ").append(dateDispColName).append(", ");
			if(nonDateColumn!=null)
			{
				queryBuilder.append("t1.").append(nonDateDispColName).append(" as ").append(nonDateDispColName).append(", ");
			}
			// The change is t1 minus t2, guarded by a non-null t1 bucket. When t1 has no matching
			// t2 row, t2's measure is null, so the change is null too.
			queryBuilder.append("case when t1.").append(dateDispColName).append(" is not null then ");
			queryBuilder.append("t1.").append(meaDispColName).append("-"
					).append("t2.").append(meaDispColName).append(" "
							).append("else null end as ").append("ZIA_Growth_Value_Label").append(", ");
			// The percentage is computed only when a previous bucket matched, as the difference
			// cast to double, divided by t2, times 100. Example: t1 = 150 and t2 = 120 give a
			// change of 30 and a percentage of 30.0/120*100 = 25.0.
			queryBuilder.append("case when t2.").append(dateDispColName).append(" is not null then ");
			queryBuilder.append("(cast (t1.").append(meaDispColName).append("-").append("t2.").append(meaDispColName).append(" as double )/t2.").append(meaDispColName).append(")*100 ").append("else null end as ").append("ZIA_Growth_Pct_Label");
			queryBuilder.append(" from ");
			queryBuilder.append("(");
			queryBuilder.append("select ");
			if(nonDateColumn != null)
			{
				queryBuilder.append(nonDateColumnWithFunPhrase).append(" as ").append(nonDateDispColName).append(", ");	
			}
			queryBuilder.append(dateColWithFunPhrase).append(" as ").append(dateDispColName).append(", ");
			queryBuilder.append(meaColWithFunPhrase).append(" as ").append(meaDispColName).append(" ");
			queryBuilder.append("from ").append(tableName).append(" ");
			// The key starts as a copy of everything built so far. From here on, each append goes
			// to both builders, except the where clause, whose true variant goes only to the key.
			logQueryBuilder.append(queryBuilder);
			if(whereFilters!=null)
			{
				// The where clause goes only into the t1 subquery, and t2 aggregates the whole
				// table. The placeholders bound later all lie in t1's where clause, so binding
				// from index 1 lines them up.
				String whereClause = SQLiteUtil.getWhereEqualClause(whereFilters.toArray(new FilterColumn[whereFilters.size()]),false,dataProcessorConfig.getcNEngineConfiguration());
				if(whereClause!=null) 
				{
					queryBuilder.append(whereClause);
					queryBuilder.append(" ");
				}
				whereClause = SQLiteUtil.getWhereEqualClause(whereFilters.toArray(new FilterColumn[whereFilters.size()]),true,dataProcessorConfig.getcNEngineConfiguration());
				if(whereClause!=null) 
				{
					logQueryBuilder.append(whereClause);
					logQueryBuilder.append(" ");
				}
			}
			queryBuilder.append("group by ");
			logQueryBuilder.append("group by ");
			if(nonDateColumn != null)
			{
				queryBuilder.append(nonDateDispColName).append(", ");
				logQueryBuilder.append(nonDateDispColName).append(", ");
			}
			queryBuilder.append(dateDispColName).append(" ");
			queryBuilder.append(")t1 ");
			// The left join keeps every t1 bucket even when no previous bucket exists. Such rows
			// get null growth values.
			queryBuilder.append("left join ");
			queryBuilder.append("(");
			queryBuilder.append("select ");
			logQueryBuilder.append(dateDispColName).append(" ");
			logQueryBuilder.append(")t1 ");
			logQueryBuilder.append("left join ");
			logQueryBuilder.append("(");
			logQueryBuilder.append("select ");
			if(nonDateColumn != null)
			{
				queryBuilder.append(nonDateColumnWithFunPhrase).append(" as ").append(nonDateDispColName).append(", ");
				logQueryBuilder.append(nonDateColumnWithFunPhrase).append(" as ").append(nonDateDispColName).append(", ");
			}
			queryBuilder.append(dateColWithFunPhrase).append(" as ").append(dateDispColName).append(", ");
			queryBuilder.append(meaColWithFunPhrase).append(" as ").append(meaDispColName).append(" ");
			queryBuilder.append("from ").append(tableName).append(" ");
			queryBuilder.append("group by ");
			logQueryBuilder.append(dateColWithFunPhrase).append(" as ").append(dateDispColName).append(", ");
			logQueryBuilder.append(meaColWithFunPhrase).append(" as ").append(meaDispColName).append(" ");
			logQueryBuilder.append("from ").append(tableName).append(" ");
			logQueryBuilder.append("group by ");
			if(nonDateColumn != null)
			{
				queryBuilder.append(nonDateDispColName).append(", ");
				logQueryBuilder.append(nonDateDispColName).append(", ");
			}
			queryBuilder.append(dateDispColName).append(" ");
			queryBuilder.append(")t2 ");
			queryBuilder.append("on ");
			logQueryBuilder.append(dateDispColName).append(" ");
			logQueryBuilder.append(")t2 ");
			logQueryBuilder.append("on ");
			if(nonDateColumn != null)
			{
				// With a nonDate column, buckets are paired only within the same nonDate value.
				queryBuilder.append("t1.").append(nonDateDispColName).append("=t2.").append(nonDateDispColName).append(" and ");
				logQueryBuilder.append("t1.").append(nonDateDispColName).append("=t2.").append(nonDateDispColName).append(" and ");
			}
			// Joins each period (t1) with the period right before it (t2)
			switch (dateSQLFun) {
			case YEAR:
				// Years compare as integers: 2023 joins 2022, and the earliest year finds no
				// partner.
				queryBuilder.append("t2.").append(dateDispColName).append("=t1.").append(dateDispColName).append("-1");
				logQueryBuilder.append("t2.").append(dateDispColName).append("=t1.").append(dateDispColName).append("-1");
				break;
			case ABS_QUARTER:
				// Characters 1–4 are read as the year and characters 5–6 as the quarter. The
				// quarter becomes the month (q−1)*3+1, zero-padded except for quarter 4, and t1's
				// date is shifted back three months. Example: year 2023, quarter 1 gives
				// 2023-01-01, shifted to 2022-10-01. That matches t2 with year 2022 and quarter 4,
				// which maps to month 10. This pairing crosses year boundaries.
				queryBuilder.append("cast(strftime('%s', substr(").append("t2.").append(dateDispColName).append(",1,4)||'-'||");
				queryBuilder.append("case when Substr(").append("t2.").append(dateDispColName).append(",5,2)=='4' then '' else '0' end").append("||(((cast( substr(").append("t2.").append(dateDispColName).append(",5,2) as int)-1)*3)+1)||'-01 00:00:00') as int)").append("=").append(
						"cast(strftime('%s', substr(").append("t1.").append(dateDispColName).append(",1,4)||'-'||");
				queryBuilder.append("case when Substr(").append("t1.").append(dateDispColName).append(",5,2)=='4' then '' else '0' end").append("||(((cast( substr(").append("t1.").append(dateDispColName).append(",5,2) as int)-1)*3)+1)||'-01 00:00:00', '-3 month') as int)");
				logQueryBuilder.append("cast(strftime('%s', substr(").append("t2.").append(dateDispColName).append(",1,4)||'-'||");
				logQueryBuilder.append("case when Substr(").append("t2.").append(dateDispColName).append(",5,2)=='4' then '' else '0' end").append("||(((cast( substr(").append("t2.").append(dateDispColName).append(",5,2) as int)-1)*3)+1)||'-01 00:00:00') as int)").append("=").append(
						"cast(strftime('%s', substr(").append("t1.").append(dateDispColName).append(",1,4)||'-'||");
				logQueryBuilder.append("case when Substr(").append("t1.").append(dateDispColName).append(",5,2)=='4' then '' else '0' end").append("||(((cast( substr(").append("t1.").append(dateDispColName).append(",5,2) as int)-1)*3)+1)||'-01 00:00:00', '-3 month') as int)");
				break;
			case QUARTER:
				// Quarters without a year are placed in 1970. Example: t1 quarter 3 maps to
				// 1970-07-01, shifted back to 1970-04-01, which equals t2 quarter 2. Quarter 1
				// shifts into 1969, which no t2 row maps to, so the first quarter has no
				// predecessor.
				queryBuilder.append("cast(strftime('%s','1970-'||");
				queryBuilder.append("case when ").append("t2.").append(dateDispColName).append("=='4' then '' else '0' end").append("||(((cast(").append("t2.").append(dateDispColName).append(" as int)-1)*3)+1)||'-01 00:00:00') as int)");
				queryBuilder.append("=");
				queryBuilder.append("cast(strftime('%s', '1970-'||");
				queryBuilder.append("case when ").append("t1.").append(dateDispColName).append("=='4' then '' else '0' end").append("||(((cast(").append("t1.").append(dateDispColName).append(" as int)-1)*3)+1)||'-01 00:00:00', '-3 month') as int)");
				logQueryBuilder.append("cast(strftime('%s','1970-'||");
				logQueryBuilder.append("case when ").append("t2.").append(dateDispColName).append("=='4' then '' else '0' end").append("||(((cast(").append("t2.").append(dateDispColName).append(" as int)-1)*3)+1)||'-01 00:00:00') as int)");
				logQueryBuilder.append("=");
				logQueryBuilder.append("cast(strftime('%s', '1970-'||");
				logQueryBuilder.append("case when ").append("t1.").append(dateDispColName).append("=='4' then '' else '0' end").append("||(((cast(").append("t1.").append(dateDispColName).append(" as int)-1)*3)+1)||'-01 00:00:00', '-3 month') as int)");
				break;
			case ABS_MONTH:
				// Characters 1–4 give the year and 5–6 the month, and t1's month start is moved
				// back one month. Example: year 2023, month 01 gives 2022-12-01, which matches t2
				// with year 2022 and month 12.
				queryBuilder.append("cast(strftime('%s', substr(").append("t2.").append(dateDispColName).append(",1,4)||'-'||substr(").append("t2.").append(dateDispColName).append(",5,2)||'-01 00:00:00') as int)");
				queryBuilder.append("=");
				queryBuilder.append("cast(strftime('%s', substr(").append("t1.").append(dateDispColName).append(",1,4)||'-'||substr(").append("t1.").append(dateDispColName).append(",5,2)||'-01 00:00:00', '-1 month') as int)");
				logQueryBuilder.append("cast(strftime('%s', substr(").append("t2.").append(dateDispColName).append(",1,4)||'-'||substr(").append("t2.").append(dateDispColName).append(",5,2)||'-01 00:00:00') as int)");
				logQueryBuilder.append("=");
				logQueryBuilder.append("cast(strftime('%s', substr(").append("t1.").append(dateDispColName).append(",1,4)||'-'||substr(").append("t1.").append(dateDispColName).append(",5,2)||'-01 00:00:00', '-1 month') as int)");
				break;
			case MONTH:
				// The month number is zero-padded below 10 and placed in 1970. Month 3 joins month
				// 2. January shifts to 1969-12-01, while t2's December maps to 1970-12-01, so
				// January has no predecessor.
				queryBuilder.append("cast(strftime('%s','1970-'||");
				queryBuilder.append("case when ").append("cast (t2.").append(dateDispColName).append(" as int)>=10 then '' else '0' end").append("||cast(").append("t2.").append(dateDispColName).append(" as int)||'-01 00:00:00') as int)");
				queryBuilder.append("=");
				queryBuilder.append("cast(strftime('%s','1970-'||");
				queryBuilder.append("case when ").append("cast (t1.").append(dateDispColName).append(" as int)>=10 then '' else '0' end").append("||cast(").append("t1.").append(dateDispColName).append(" as int)||'-01 00:00:00', '-1 month') as int)");
				logQueryBuilder.append("cast(strftime('%s','1970-'||");
				logQueryBuilder.append("case when ").append("cast (t2.").append(dateDispColName).append(" as int)>=10 then '' else '0' end").append("||cast(").append("t2.").append(dateDispColName).append(" as int)||'-01 00:00:00') as int)");
				logQueryBuilder.append("=");
				logQueryBuilder.append("cast(strftime('%s','1970-'||");
				logQueryBuilder.append("case when ").append("cast (t1.").append(dateDispColName).append(" as int)>=10 then '' else '0' end").append("||cast(").append("t1.").append(dateDispColName).append(" as int)||'-01 00:00:00', '-1 month') as int)");
				break;
			case DAY:
				// The day number is zero-padded below 10 and placed in January 1970. Day 31 joins
				// day 30. Day 1 shifts to 1969-12-31 and finds no partner.
				queryBuilder.append("cast(strftime('%s','1970-01-'||");
				queryBuilder.append("case when ").append("cast (t2.").append(dateDispColName).append(" as int)>=10 then '' else '0' end").append("||cast(").append("t2.").append(dateDispColName).append(" as int)||' 00:00:00') as int)");
				queryBuilder.append("=");
				queryBuilder.append("cast(strftime('%s','1970-01-'||");
				queryBuilder.append("case when ").append("cast (t1.").append(dateDispColName).append(" as int)>=10 then '' else '0' end").append("||cast(").append("t1.").append(dateDispColName).append(" as int)||' 00:00:00', '-1 day') as int)");
				logQueryBuilder.append("cast(strftime('%s','1970-01-'||");
				logQueryBuilder.append("case when ").append("cast (t2.").append(dateDispColName).append(" as int)>=10 then '' else '0' end").append("||cast(").append("t2.").append(dateDispColName).append(" as int)||' 00:00:00') as int)");
				logQueryBuilder.append("=");
				logQueryBuilder.append("cast(strftime('%s','1970-01-'||");
				logQueryBuilder.append("case when ").append("cast (t1.").append(dateDispColName).append(" as int)>=10 then '' else '0' end").append("||cast(").append("t1.").append(dateDispColName).append(" as int)||' 00:00:00', '-1 day') as int)");
				break;
			case HOUR:
				// The hour is zero-padded below 10 and placed on 1970-01-01, and t1 is shifted
				// back one hour. Hour 5 joins hour 4, while hour 0 shifts onto the previous day
				// and finds no partner.
				queryBuilder.append("cast(strftime('%s','1970-01-01 '||");
				queryBuilder.append("case when ").append("cast (t2.").append(dateDispColName).append(" as int)>=10 then '' else '0' end").append("||cast(").append("t2.").append(dateDispColName).append(" as int)||':00:00') as hour)");
				queryBuilder.append("=");
				queryBuilder.append("cast(strftime('%s','1970-01-01 '||");
				queryBuilder.append("case when ").append("cast (t1.").append(dateDispColName).append(" as int)>=10 then '' else '0' end").append("||cast(").append("t1.").append(dateDispColName).append(" as int)||':00:00', '-1 hour') as int)");
				logQueryBuilder.append("cast(strftime('%s','1970-01-01 '||");
				logQueryBuilder.append("case when ").append("cast (t2.").append(dateDispColName).append(" as int)>=10 then '' else '0' end").append("||cast(").append("t2.").append(dateDispColName).append(" as int)||':00:00') as hour)");
				logQueryBuilder.append("=");
				logQueryBuilder.append("cast(strftime('%s','1970-01-01 '||");
				logQueryBuilder.append("case when ").append("cast (t1.").append(dateDispColName).append(" as int)>=10 then '' else '0' end").append("||cast(").append("t1.").append(dateDispColName).append(" as int)||':00:00', '-1 hour') as int)");
				break;
			// Not reached: the support check above returns early for every other function.
			default:
				break;
			}
			// The key holds the filter values from the true where variant, along with the whole
			// join text.
			String logQuery = logQueryBuilder.toString();
			if(!dataProcessorConfig.getcEDataCache().hasQueryData(logQuery))
			{
				String query = queryBuilder.toString();
				QuerySanitizer qs = new QuerySanitizer(query);
				st = sqliteDBProp.getConnection().prepareStatement(qs.getSanitizedQuery());
				// The filters are bound in list order from index 1, one index per filter value,
				// matching the single where clause inside t1.
				int counter = 1;
				if(whereFilters!=null)
				{
					for (FilterColumn filterData : whereFilters) 
					{
						int dataLength = filterData.getFilterData().size();
						SQLiteUtil.updatePreparedStatement(filterData, st, counter);
						counter=counter+dataLength;
					}
				}
				rs = st.executeQuery();
				// The two branches differ only in whether the nonDate column is mapped. Each row
				// carries the measure, the date, the optional nonDate value, the change and the
				// percentage cells.
				if(nonDateColumn==null){
					Map<String, QueryColumn> dispColVSQueryCol = new HashMap<>();
					dispColVSQueryCol.put(measureColumn.getDBAliasColName(), measureColumn);
					dispColVSQueryCol.put(dateColumn.getDBAliasColName(), dateColumn);

					while(rs.next()) 
					{
						QueryRowData  sqlRowData = new QueryRowData ();
						for (Map.Entry<String, QueryColumn> entry : dispColVSQueryCol.entrySet()) 
						{
							String dispCol = entry.getKey();
							QueryColumn queryCol = entry.getValue();
							CellInfo cellData = SQLiteUtil.getCellData(rs,queryCol,dispCol,dataProcessorConfig);
							sqlRowData.addData(cellData);
						}
						CellInfo cellData = SQLiteUtil.getCellData(rs,"ZIA_Growth_Value_Label",dataProcessorConfig);
						CellInfo newCellData = SQLiteUtil.getCellData(rs,"ZIA_Growth_Pct_Label",dataProcessorConfig);
						sqlRowData.addData(cellData);
						sqlRowData.addData(newCellData);
						queryData.addRowData(sqlRowData);
					}
				}
				else{
					Map<String, QueryColumn> dispColVSQueryCol = new HashMap<>();
					dispColVSQueryCol.put(measureColumn.getDBAliasColName(), measureColumn);
					dispColVSQueryCol.put(dateColumn.getDBAliasColName(), dateColumn);
					dispColVSQueryCol.put(nonDateColumn.getDBAliasColName(), nonDateColumn);
					while(rs.next()) 
					{
						QueryRowData  sqlRowData = new QueryRowData ();
						for (Map.Entry<String, QueryColumn> entry : dispColVSQueryCol.entrySet()) 
						{
							String dispCol = entry.getKey();
							QueryColumn queryCol = entry.getValue();
							CellInfo cellData = SQLiteUtil.getCellData(rs,queryCol,dispCol,dataProcessorConfig);
							sqlRowData.addData(cellData);
						}
						CellInfo cellData = SQLiteUtil.getCellData(rs,"ZIA_Growth_Value_Label",dataProcessorConfig);
						CellInfo newCellData = SQLiteUtil.getCellData(rs,"ZIA_Growth_Pct_Label",dataProcessorConfig);
						sqlRowData.addData(cellData);
						sqlRowData.addData(newCellData);
						queryData.addRowData(sqlRowData);
					}
				}
				dataProcessorConfig.getcEDataCache().cacheQueryData(logQuery, queryData);
				getInsightsTracer().updateStats("QUERYDATA_FROM_SQLITE",new IntegerStats(1, false,Operation.UPDATE));
			}
			else
			{
				getInsightsTracer().updateStats("QUERYDATA_FROM_CE_CACHE", new IntegerStats(1, false,Operation.UPDATE));
				return dataProcessorConfig.getcEDataCache().getQueryData(logQuery);
			}
		}
		catch(SQLException e)
		{
			ex = e;
			
		}
		finally
		{
			closeResultSet(rs);
			closeStatement(st);
			Long endTime = System.currentTimeMillis();
			if(ex!=null)
				throw ex;
		}
		return queryData;
	}
	/**
	 * Holds one query string. getSanitizedQuery returns a new String with the same characters, and
	 * every caller passes that string to prepareStatement.
	 */
	private class QuerySanitizer
	{
		private final String sqliteQuery;
		public QuerySanitizer(String sqliteQuery) 
		{
			this.sqliteQuery   = sqliteQuery;
		}
		public String getSanitizedQuery()
		{	
			return new String(this.sqliteQuery);
		}
	}
	/**
	 * Ignores null. A failing close is logged rather than thrown, so cleanup in a finally block
	 * does not replace an exception already on its way out.
	 */
	private void closeResultSet(ResultSet rs) 
	{
		if (rs != null) 
		{
			try 
			{
				rs.close();
			}
			catch (SQLException ex)	
			{
				LOGGER.log(Level.SEVERE, "Exception occured while closing Result Set", ex);
			}
		}
	}
	/**
	 * Same contract as closeResultSet, for statements and prepared statements: null is ignored and
	 * SQLException on close is only logged.
	 */
	private void closeStatement(Statement st) 
	{
		if ( st != null) 
		{
			try 
			{
				st.close();
			}
			catch (SQLException ex) 
			{
				LOGGER.log(Level.SEVERE, "Exception occured while closing Statement", ex);
			}
		}
	}
	/**
	 * Always throws. An NLPException passes through unchanged, so a nested call's error code
	 * survives. Any other exception is wrapped with SQLITE_DATA_PROCESSING_EXCEPTION and kept as
	 * the cause.
	 */
	private void rethrowAsNLPException(Exception ex) throws NLPException
	{
		if(ex instanceof NLPException)
		{
			throw (NLPException)ex;
		}
		throw new NLPException(ComputationEngineExceptions.SQLITE_DATA_PROCESSING_EXCEPTION, ex);
	}
}
