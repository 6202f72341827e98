/*
 * Declares the statistical queries run against the stored insight data: filtered and grouped
 * selections, values at a given rank, mode and most common values, spread, concentration, largest
 * change, KPIs and period-over-period growth. The interface holds no state and fixes no call
 * order, so each call stands on its own.
 */
package com.zoho.nlp.insights.db;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.concentration.Concentration;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.dataholder.QueryData;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.kpi.KPIFunction;
import com.zoho.nlp.insights.trend.Growth;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;

import java.util.Map;
import java.util.Set;

/**
 * Query operations for insights. Each method receives the connection properties and the meta as
 * arguments, and may throw any exception.
 */
public interface InsightDBAPIInterface {
	
	/**
	 * Where and having filters are passed as separate arrays.
	 */
	public QueryData getQueryData(QueryColumn[] selectColumns, QueryColumn[] groupByColumns, Integer sortColIndex, Sort sort, FilterColumn[] whereFilters,FilterColumn[] havingFilters, Integer limit, DBProp dbProp, InsightMeta insightMeta, Boolean useForecastedData) throws Exception;

	/**
	 * Values come back as sets of strings under integer keys, so several values can share one key.
	 */
	public Map<Integer, Set<String>> getMostCommonValue(InsightColumn column, DBProp dbProp, InsightMeta insightMeta, Boolean useForecastedData) throws Exception;

	/**
	 * The rank is a primitive int and orderByMeasure a primitive boolean, so neither can be null,
	 * unlike the boxed forecast flag.
	 */
	public QueryData getMinValueNth(QueryColumn measCol, QueryColumn dimensionColumn, boolean orderByMeasure, int nThPlace, DBProp dbProp, InsightMeta insightMeta, Boolean useForecastedData) throws Exception;

	/**
	 * Takes the same parameters as getMinValueNth.
	 */
	public QueryData getMaxValueNth(QueryColumn measCol, QueryColumn dimensionColumn ,boolean orderByMeasure, int nThPlace, DBProp dbProp, InsightMeta insightMeta, Boolean useForecastedData)  throws Exception;

	/**
	 * Takes both a date column and a non-date column alongside the measure and returns a single
	 * Growth.
	 */
	public Growth getLargestChange(QueryColumn measCol, QueryColumn dateColumn, QueryColumn nonDateColumn, DBProp dbProp, InsightMeta insightMeta, Boolean useForecastedData) throws Exception;
	
	/**
	 * The mode comes back as a Pair of a String and a Long.
	 */
	public Pair<String, Long> getMode(QueryColumn measCol, DBProp dbProp, InsightMeta insightMeta, Boolean useForecastedData) throws Exception;
	
	public Concentration getTotalMeasureConcentration(QueryColumn measCol, QueryColumn dimensionColumn, DBProp dbProp, InsightMeta insightMeta, Boolean useForecastedData) throws  Exception;
	
	/**
	 * The result is a boxed Double, so an implementation can return null.
	 */
	public Double getStdDev(QueryColumn measCol, DBProp dbProp, InsightMeta insightMeta, Boolean useForecastedData) throws Exception;
	
	/**
	 * Shares getStdDev's signature and boxed Double result.
	 */
	public Double getVariance(QueryColumn measCol, DBProp dbProp, InsightMeta insightMeta, Boolean useForecastedData) throws Exception;
	
	/**
	 * kpiFunctions is varargs, and the results are keyed by KPIFunction.
	 */
	public Map<KPIFunction, Numeric> getKPI(QueryColumn measCol, QueryColumn groupByCol, FilterColumn[] whereFilters, DBProp dbProp, InsightMeta insightMeta, Boolean useForecastedData, KPIFunction... kpiFunctions) throws Exception;

	/**
	 * The only method without a useForecastedData argument.
	 */
	public Object[] getTimeOverTimeGrowth(QueryColumn measCol, QueryColumn dateColumn, int lagValue, Sort sort, int limit, DBProp dbProp, InsightMeta insightMeta) throws Exception;
}
