/*
 * Holds the date range of a column as two epoch-millisecond values, start and end, and both are
 * set once by the constructor.
 */
package com.zoho.nlp.datamodel.data;

import java.io.Serializable;

public class DateColumnData extends ColumnData implements Serializable {

	private final Long startDateMilliSecs;
	private final Long endDateMilliSecs;

	public DateColumnData(Long startDateMilliSecs, Long endDateMilliSecs)
	{
		this.startDateMilliSecs = startDateMilliSecs;
		this.endDateMilliSecs = endDateMilliSecs;
	}
	
	public  Long getEndDateInMilliSecs()
	{
		return endDateMilliSecs;
	}
	
	public  Long getStartDateInMilliSecs()
	{
		return startDateMilliSecs;
	}
}
