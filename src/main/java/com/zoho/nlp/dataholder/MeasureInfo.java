/*
 * Holds what a query says about one measure column: the column data kept by EntityInfo, plus a
 * sort type, a window function with its span, a forecast, a trend, a concept type and a
 * correlation type. All of these extras are plain fields set after construction. Two instances are
 * equal when their table name, column name, function and window function match ignoring case and
 * their formula-column flags match, with null equal only to null.
 */
package com.zoho.nlp.dataholder;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.computationengine.Finder.CorrelationType;
import com.zoho.nlp.concepts.ConceptType;

import java.util.Objects;

import opennlp.tools.util.Span;

public class MeasureInfo extends EntityInfo
{
	private SortType		sortType;
	private	String			windowFunction;
	private Span			windowFunctionSpan;
	/**
	 * These four fields are package-private, so classes in this package can read and write them
	 * without the accessors.
	 */
	NLPForecast				forecast;
	RAZTrend				trend;
	ConceptType				conceptType;
	CorrelationType			correlationType;
	
	/**
	 * Every argument goes to EntityInfo unchanged, so the measure-only fields start out null until
	 * their setters run.
	 */
	public MeasureInfo(MetaDataInfo columnDetails, String function, Boolean isFormulaColumn, Boolean isExplicitEntity, Span columnSpan, Span columnFunctionSpan)
	{
		super(columnDetails, function, isFormulaColumn, isExplicitEntity, columnSpan, columnFunctionSpan);
	}
	
	/**
	 * The window function name and its span are only set together, so a caller clearing one must
	 * pass null for both.
	 */
	public void setWindowFunction(String windowFunction, Span windowFunctionSpan)
	{
		this.windowFunction = windowFunction;
		this.windowFunctionSpan = windowFunctionSpan;
	}
	
	public void setSortType(SortType sortType)
	{
		this.sortType = sortType;
	}
	
	public SortType getSortType()
	{
		return this.sortType;
	}
	
	/**
	 * @return the correlationType
	 */
	public CorrelationType getCorrelationType()
	{
		return correlationType;
	}

	/**
	 * @param correlationType the correlationType to set
	 */
	public void setCorrelationType(CorrelationType correlationType)
	{
		this.correlationType = correlationType;
	}

	/**
	 * @return the windowFunction
	 */
	public String getWindowFunction()
	{
		return windowFunction;
	}

	/**
	 * @return the windowFunctionSpan
	 */
	public Span getWindowFunctionSpan()
	{
		return windowFunctionSpan;
	}

	/**
	 * @return the forecast
	 */
	public NLPForecast getForecast()
	{
		return forecast;
	}

	/**
	 * @param forecast the forecast to set
	 */
	public void setForecast(NLPForecast forecast)
	{
		this.forecast = forecast;
	}

	/**
	 * @return the trend
	 */
	public RAZTrend getTrend()
	{
		return trend;
	}

	/**
	 * @param trend the trend to set
	 */
	public void setTrend(RAZTrend trend)
	{
		this.trend = trend;
	}
	
	/**
	 * @return the conceptType
	 */
	public ConceptType getConceptType()
	{
		return conceptType;
	}

	/**
	 * @param conceptType the conceptType to set
	 */
	public void setConceptType(ConceptType conceptType)
	{
		this.conceptType = conceptType;
	}

	@Override
	public boolean equals(Object obj)
	{
		// A null or a non-MeasureInfo argument fails this test and gives false, even if it is
		// another EntityInfo for the same column.
		if (obj instanceof MeasureInfo)
		{
			// The local called EntityInfo is the other MeasureInfo being compared, not the parent
			// type.
			MeasureInfo EntityInfo = ((MeasureInfo) obj);
			String tableName = EntityInfo.getTableName();
			String columnName = EntityInfo.getColumnName();
			String function = EntityInfo.getFunction();
			Boolean isFormulaCol = EntityInfo.isFormulaColumn();
			String windowFunction = EntityInfo.getWindowFunction();
			Boolean tableEqual = Boolean.FALSE;
			Boolean columnEqual = Boolean.FALSE;
			Boolean functionEqual = Boolean.FALSE;
			Boolean formulaColEqual = Boolean.FALSE;
			Boolean windowFunEqual = Boolean.FALSE;
			// Example: table "Sales" against "sales" counts as equal, null against null counts as
			// equal, and null against "sales" does not.
			if ((tableName != null && this.tableName != null && tableName.equalsIgnoreCase(this.tableName)) || (tableName == null && this.tableName == null))
			{
				tableEqual = Boolean.TRUE;
			}
			if ((columnName != null && this.columnName != null && columnName.equalsIgnoreCase(this.columnName)) || (columnName == null && this.columnName == null))
			{
				columnEqual = Boolean.TRUE;
			}
			if ((function != null && this.function != null && function.equalsIgnoreCase(this.function)) || (function == null && this.function == null))
			{
				functionEqual = Boolean.TRUE;
			}
			if ((windowFunction != null && this.windowFunction != null && windowFunction.equalsIgnoreCase(this.windowFunction)) || (windowFunction == null && this.windowFunction == null))
			{
				windowFunEqual = Boolean.TRUE;
			}
			// The formula flag is matched exactly: TRUE against TRUE or null against null passes,
			// while TRUE against FALSE or against null fails.
			if ((isFormulaCol != null && isFormulaColumn != null && Objects.equals(isFormulaCol, isFormulaColumn)) || (isFormulaCol == null && isFormulaColumn == null))
			{
				formulaColEqual = Boolean.TRUE;
			}
			// All five checks must pass; sort type, spans, forecast, trend, concept type and
			// correlation type play no part in equality.
			return (tableEqual && columnEqual && functionEqual && formulaColEqual && windowFunEqual);
		}
		return false;
	}
	/**
	 * Compares two window function names case-sensitively, so "Sum" and "sum" differ; two nulls
	 * are equal and one null against a value is not.
	 */
	private Boolean areWindowFunctionsEqual(String windowFunction1, String windowFunction2)
	{
		if(windowFunction1 == null && windowFunction2 == null) return Boolean.TRUE;
		if(windowFunction1 == null && windowFunction2 != null) return Boolean.FALSE;
		if(windowFunction1 != null && windowFunction2 == null) return Boolean.FALSE;
		
		return windowFunction1.equals(windowFunction2);
	}
	/**
	 * Uses EntityInfo's hash unchanged.
	 */
	@Override
	public int hashCode()
	{
		return super.hashCode();
	}
}
