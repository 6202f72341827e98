/*
 * Holds two integer calendar constants, both 0 unless set, which the date property layers hand out
 * as copies through clone.
 */
package com.zoho.nlp.translation.translator.properties.date;

public class CalendarFields implements Cloneable
{
	private int relativeThis;
	private int relativeThisCompleted;

	public int getRelativeThis() {
		return relativeThis;
	}

	public void setRelativeThis(int relativeThis) {
		this.relativeThis = relativeThis;
	}

	public int getRelativeThisCompleted() {
		return relativeThisCompleted;
	}

	public void setRelativeThisCompleted(int relativeThisCompleted) {
		this.relativeThisCompleted = relativeThisCompleted;
	}

	public CalendarFields()
	{
		this.relativeThis = 0;
		this.relativeThisCompleted = 0;
	}

	public CalendarFields(int relativeThis, int relativeThisCompleted) 
	{
		this.relativeThis = relativeThis;
		this.relativeThisCompleted = relativeThisCompleted;
	}

	@Override
	public Object clone()
	{
		try {
			// A shallow copy is complete here because both fields are primitives, and Object.clone
			// won't throw since the class implements Cloneable.
			return (CalendarFields)super.clone();
		} catch (CloneNotSupportedException ex) {
			throw new InternalError(ex);
		}
	}
}
