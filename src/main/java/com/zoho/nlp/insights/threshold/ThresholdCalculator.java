/*
 * Computes one aggregate threshold for a measure from a database query. Each public overload sums
 * the measure per group, then reduces those per-group sums with the requested function. The
 * grouping is by one dimension, by one dimension under an equality filter on another, or by two
 * dimensions. Queries go through the database API implementation the factory returns for formula
 * or non-formula measures, and every query and date-function lookup uses the DBProp held from
 * construction. Date dimensions are grouped or filtered through date grouping functions, other
 * dimensions by their actual value.
 */
package com.zoho.nlp.insights.threshold;

import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.QueryData;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.FilterColumn;
import com.zoho.nlp.insights.db.FilterType;
import com.zoho.nlp.insights.db.InsightDBAPIFactory;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.QueryRowData;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.math3.stat.StatUtils;

public class ThresholdCalculator {

	private final DBProp dbProp;

	public ThresholdCalculator(DBProp dbProp) {
		this.dbProp = dbProp;
	}

	/**
	 * Sums the measure per value of one dimension and reduces the sums; for example group sums 10,
	 * 20 and 30 give 60 for SUM, 10 for MINIMUM, 30 for MAXIMUM and 20 for AVERAGE.
	 */
	public Double getThresholdValue(Function thresholdFunction, InsightMeasure insightMeasure, InsightDimension xAxisDimension, InsightMeta insightMeta) throws Exception {
		QueryColumn measureQueryColumn = new QueryColumn(insightMeasure, QueryFunction.SUM);
		QueryColumn dimensionQueryColumn = getGroupByQueryColumn(xAxisDimension, insightMeta);
		
		QueryColumn[] selectCols = { measureQueryColumn };
		QueryColumn[] groupByCols = { dimensionQueryColumn } ;
		// The implementation chosen depends only on whether the measure is a formula column, not
		// on the dimensions.
		InsightDBAPIInterface  insightDBAPIImpl =  InsightDBAPIFactory.getInsightDBAPIInterface(insightMeasure.isFormulaColumn());
		QueryData queryData = insightDBAPIImpl.getQueryData(selectCols, groupByCols, null, null, null, null, null, dbProp, insightMeta, Boolean.FALSE);
		
		QueryRowData queryRowDatas[] = queryData.getSQLRowData();
		List<Double> listOfValues = new ArrayList<>();
		for (QueryRowData queryRowData : queryRowDatas) {
			// Each row's sum is read by the measure column's alias; a null or non-numeric value
			// makes Double.parseDouble throw, and that exception leaves the method.
			String actualValue = queryRowData.getData(measureQueryColumn.getDBAliasColName()).getValue();
			listOfValues.add(Double.parseDouble(actualValue));
		}
		// toArray fills the presized array and returns that same array, so the reassignment keeps
		// it.
		Double[] values = new Double[listOfValues.size()];
		values = listOfValues.toArray(values);
		return applyFunction(thresholdFunction, values);
	}
	
	/**
	 * Works like the single-dimension overload, but only rows whose filter dimension equals
	 * filterValue are summed, so the threshold covers one slice of the data.
	 */
	public Double getThresholdValue(Function thresholdFunction, InsightMeasure insightMeasure, InsightDimension groupByCol, InsightDimension filterCol,String filterValue, InsightMeta insightMeta) throws Exception {
		QueryColumn measureQueryColumn = new QueryColumn(insightMeasure, QueryFunction.SUM);
		QueryColumn groupByQueryColumn = getGroupByQueryColumn(groupByCol, insightMeta);
		FilterColumn filterQueryColumn = getFilterQueryColumn(filterCol, filterValue, insightMeta);
		
		QueryColumn[] selectCols = { measureQueryColumn };
		QueryColumn[] groupByCols = { groupByQueryColumn } ;
		FilterColumn[] filters = { filterQueryColumn } ;
		InsightDBAPIInterface  insightDBAPIImpl =  InsightDBAPIFactory.getInsightDBAPIInterface(insightMeasure.isFormulaColumn());
		QueryData queryData = insightDBAPIImpl.getQueryData(selectCols, groupByCols, null, null, filters, null, null, dbProp, insightMeta, Boolean.FALSE);
		
		QueryRowData queryRowDatas[] = queryData.getSQLRowData();
		List<Double> listOfValues = new ArrayList<>();
		for (QueryRowData queryRowData : queryRowDatas) {
			String actualValue = queryRowData.getData(measureQueryColumn.getDBAliasColName()).getValue();
			listOfValues.add(Double.parseDouble(actualValue));
		}
		Double[] values = new Double[listOfValues.size()];
		values = listOfValues.toArray(values);
		return applyFunction(thresholdFunction, values);
	}

	/**
	 * Groups by both dimensions, so each value is the sum for one pair of x-axis and color values,
	 * and the threshold is taken over all pairs rather than over x-axis values alone.
	 */
	public Double getThresholdValue(Function thresholdFunction, InsightMeasure insightMeasure, InsightDimension xAxisDimension, InsightDimension colorDimension, InsightMeta insightMeta) throws Exception {
		QueryColumn measureQueryColumn = new QueryColumn(insightMeasure, QueryFunction.SUM);
		QueryColumn xAxisQueryColumn = getGroupByQueryColumn(xAxisDimension, insightMeta);
		QueryColumn colorQueryColumn = getGroupByQueryColumn(colorDimension, insightMeta);
		
		QueryColumn[] selectCols = { measureQueryColumn };
		QueryColumn[] groupByCols = { xAxisQueryColumn, colorQueryColumn } ;
		InsightDBAPIInterface  insightDBAPIImpl =  InsightDBAPIFactory.getInsightDBAPIInterface(insightMeasure.isFormulaColumn());
		QueryData queryData = insightDBAPIImpl.getQueryData(selectCols, groupByCols, null, null, null, null, null, dbProp, insightMeta, Boolean.FALSE);
		
		QueryRowData queryRowDatas[] = queryData.getSQLRowData();
		List<Double> listOfValues = new ArrayList<>();
		for (QueryRowData queryRowData : queryRowDatas) {
			String actualValue = queryRowData.getData(measureQueryColumn.getDBAliasColName()).getValue();
			listOfValues.add(Double.parseDouble(actualValue));
		}
		Double[] values = new Double[listOfValues.size()];
		values = listOfValues.toArray(values);
		return applyFunction(thresholdFunction, values);
	}

	/**
	 * Unboxes the values and reduces them with Commons Math; any other function returns null, and
	 * MINIMUM, MAXIMUM and AVERAGE give NaN for an empty array, as when the query returns no rows.
	 */
	private Double applyFunction(Function thresholdFunction, Double[] values) {
		switch(thresholdFunction) {
		case SUM:
			return StatUtils.sum(ArrayUtils.toPrimitive(values));
		case MINIMUM:
			return StatUtils.min(ArrayUtils.toPrimitive(values));
		case MAXIMUM:
			return StatUtils.max(ArrayUtils.toPrimitive(values));
		case AVERAGE:
			return StatUtils.mean(ArrayUtils.toPrimitive(values));
		default:
			return null;
		}
	}

	/**
	 * A date dimension gets its grouping functions from InsightFinderUtil, so rows group by what
	 * those functions produce rather than by the raw date; any other column type groups on its
	 * actual value.
	 */
	private QueryColumn getGroupByQueryColumn(InsightDimension xAxisDimension, InsightMeta insightMeta) throws Exception {
		QueryColumn dimensionQueryColumn = null;
		if (xAxisDimension.getColumnType() == ColumnType.DATE) {
			QueryFunction[] dateFuns = InsightFinderUtil.getDateGrpFunctions(xAxisDimension, null, dbProp, insightMeta);
			dimensionQueryColumn = new QueryColumn(xAxisDimension, dateFuns);
		} else {
			dimensionQueryColumn = new QueryColumn(xAxisDimension, QueryFunction.ACTUAL);
		}
		return dimensionQueryColumn;
	}


	/**
	 * Builds a single EQUAL filter holding one value; a date column carries the same date grouping
	 * functions getGroupByQueryColumn uses, while other types filter on the ACTUAL value.
	 */
	private FilterColumn getFilterQueryColumn(InsightDimension filterCol,String filterValue, InsightMeta insightMeta)  throws Exception{
		FilterColumn filterQueryColumn = null;
		if (filterCol.getColumnType() == ColumnType.DATE) {
			QueryFunction[] dateFuns =  InsightFinderUtil.getDateGrpFunctions(filterCol, null, dbProp, insightMeta);
			filterQueryColumn = new FilterColumn(filterCol, FilterType.EQUAL, dateFuns);
			filterQueryColumn.addFilterData(filterValue);
		} else {
			filterQueryColumn = new FilterColumn(filterCol,FilterType.EQUAL, QueryFunction.ACTUAL);
			filterQueryColumn.addFilterData(filterValue);
		}
		return filterQueryColumn;
	}
}
