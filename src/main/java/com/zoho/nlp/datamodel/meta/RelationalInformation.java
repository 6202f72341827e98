/*
 * Holds a mean relation score and the number of tables involved, both set only in the constructor
 * and read through the getters; either may be null.
 */
package com.zoho.nlp.datamodel.meta;

public class RelationalInformation
{

	private final  Double meanRelScore;
	private final Integer numberOfTablesInvolved;

	public RelationalInformation(Double meanRelScore, Integer numberOfTablesInvolved)
	{
		this.meanRelScore=meanRelScore;
		this.numberOfTablesInvolved=numberOfTablesInvolved;
	}

	public Double getMeanRelScore()
	{
		return this.meanRelScore;
	}

	public Integer getNumberOfTablesInvolved()
	{
		return this.numberOfTablesInvolved;
	}


}
