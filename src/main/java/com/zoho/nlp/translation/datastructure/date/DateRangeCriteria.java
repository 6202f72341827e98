/*
 * Describes a date range as an optional start date, an optional end date and a range type.
 * Equality and hashing use those three fields, and clone copies both dates.
 */
package com.zoho.nlp.translation.datastructure.date;

import com.zoho.nlp.translation.datastructure.RangeCriteria;

import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DateRangeCriteria extends RangeCriteria {
	
	/**
	 * equals compares this type by identity and clone shares it, which enum constants allow.
	 */
	public enum RangeType
	{
		FROM,TO,BETWEEN;
	}
	
	private DateIndvCriteria startDate = null;
	private DateIndvCriteria endDate = null;
	private RangeType rangeType = null;
	private static final Logger LOGGER = Logger.getLogger(DateIndvCriteria.class.getName());

	public DateRangeCriteria(){
	}
	
	public void setRangeType(RangeType rangeType){
		this.rangeType = rangeType;
	}

	public void setStartDate(DateIndvCriteria startDate){
		this.startDate = startDate;
	}

	public void setEndDate(DateIndvCriteria endDate){
		this.endDate = endDate;
	}

	public RangeType getRangeType(){
		return rangeType;
	}

	public DateIndvCriteria getStartDate(){
		return startDate;
	}

	public DateIndvCriteria getEndDate(){
		return endDate;
	}

	
	/**
	 * Mixes the same three fields that equals compares, so equal ranges hash alike. A range with
	 * every field null hashes to 5*19*19*19 = 34295.
	 */
	@Override
	public int hashCode()
	{
		int hash = 5;
		hash = 19 * hash + Objects.hashCode(this.startDate);
		hash = 19 * hash + Objects.hashCode(this.endDate);
		hash = 19 * hash + Objects.hashCode(this.rangeType);
		return hash;
	}
	
	@Override
	public boolean equals(Object testDateRangeObject){
		
		try
		{
			// A null argument or a non-DateRangeCriteria argument throws here. Such cases are
			// logged and end in false.
			DateRangeCriteria testDateRangeCriteria = (DateRangeCriteria) testDateRangeObject;

			// Dates are compared with their own equals, and Objects.equals lets two missing dates
			// match.
			if(Objects.equals(testDateRangeCriteria.getStartDate(), this.startDate) && Objects.equals(testDateRangeCriteria.getEndDate(), this.endDate) && testDateRangeCriteria.getRangeType() == this.rangeType)
			{
				return Boolean.TRUE;
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE,"Exception occured while comparing DateRangeCriteria objects",e);
		}
		
		return Boolean.FALSE;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// A one-sided range ("from march 2024", "till may 2024") has no start or no end date.
		DateIndvCriteria clonedstartDateIndvCriteria = startDate == null ? null : (DateIndvCriteria) startDate.clone();
		DateIndvCriteria clonedEndDateIndvCriteria = endDate == null ? null : (DateIndvCriteria) endDate.clone();
		
		// Builds a new object through the setters instead of calling super.clone, so the copy
		// holds the cloned dates and the same range type.
		DateRangeCriteria clonedDateRangeCriteria = new DateRangeCriteria();
		clonedDateRangeCriteria.setStartDate(clonedstartDateIndvCriteria);
		clonedDateRangeCriteria.setEndDate(clonedEndDateIndvCriteria);
		clonedDateRangeCriteria.setRangeType(rangeType);
		return clonedDateRangeCriteria;
	}

}
