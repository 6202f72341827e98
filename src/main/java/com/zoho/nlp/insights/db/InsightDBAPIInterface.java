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
	 * Dimension and measure filters are passed as separate arrays.
	 */
	public QueryData getQueryData(QueryColumn[] dimColumns, QueryColumn[] measColumns, Integer sortLimit, Sort sort, FilterColumn[] colFilter,FilterColumn[] measFilter, Integer offset, DBProp dbProp, InsightMeta insightMeta, Boolean expandedScope) throws Exception;

	public Map<Integer, Set<String>> getMostCommonValue(InsightColumn colInfoStat, DBProp dbProp, InsightMeta insightMeta, Boolean expandedScope) throws Exception;

	/**
	 * Here the sort is an int, unlike the Sort enum that getQueryData takes.
	 */
	public QueryData getMinValueNth(QueryColumn measCol, QueryColumn dimensionColumn, boolean isEmptyDimensionAllowed, int sort, DBProp dbProp, InsightMeta insightMeta, Boolean expandedScope) throws Exception;

	public QueryData getMaxValueNth(QueryColumn measCol, QueryColumn dimensionColumn ,boolean isEmptyDimensionAllowed, int sort, DBProp dbProp, InsightMeta insightMeta, Boolean expandedScope)  throws Exception;

	public Growth getLargestChange(QueryColumn measCol, QueryColumn dimensionColumn, QueryColumn dateColumn, DBProp dbProp, InsightMeta insightMeta, Boolean expandedScope) throws Exception;
	
	public Pair<String, Long> getMode(QueryColumn dimColumn, DBProp dbProp, InsightMeta insightMeta, Boolean expandedScope) throws Exception;
	
	public Concentration getTotalMeasureConcentration(QueryColumn measCol, QueryColumn dimensionColumn, DBProp dbProp, InsightMeta insightMeta, Boolean expandedScope) throws  Exception;
	
	public Double getStdDev(QueryColumn measCol, DBProp dbProp, InsightMeta insightMeta, Boolean expandedScope) throws Exception;
	
	public Double getVariance(QueryColumn measCol, DBProp dbProp, InsightMeta insightMeta, Boolean expandedScope) throws Exception;
	
	/**
	 * kpiFunctions is varargs, and the results are keyed by KPIFunction.
	 */
	public Map<KPIFunction, Numeric> getKPI(QueryColumn measCol, QueryColumn dateColumn, FilterColumn[] pastPeriodFilterColumn, DBProp dbProp, InsightMeta insightMeta, Boolean expandedScope, KPIFunction... kpiFunctions) throws Exception;

	/**
	 * The only method without an expandedScope argument.
	 */
	public Object[] getTimeOverTimeGrowth(QueryColumn measCol, QueryColumn dateColumn, int trendGranularity, Sort sort, int sortLimit, DBProp dbProp, InsightMeta insightMeta) throws Exception;
}
