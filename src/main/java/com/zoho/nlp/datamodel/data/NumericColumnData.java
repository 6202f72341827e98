/*
 * Holds the minimum and maximum value of a numeric column as untyped objects, and both are set
 * once by the constructor.
 */
package com.zoho.nlp.datamodel.data;

import java.io.Serializable;

public class NumericColumnData extends ColumnData implements Serializable {

	private final Object minValue;
	private final Object maxValue;
	
	public NumericColumnData(Object minValue,Object maxValue)
	{
		this.minValue = minValue;
		this.maxValue = maxValue;
	}
	
	public Object getMaxValue()
	{
		return maxValue;
	}
	
	public  Object getMinValue()
	{
		return minValue;
	}
}
