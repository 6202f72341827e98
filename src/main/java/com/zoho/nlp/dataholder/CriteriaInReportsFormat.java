package com.zoho.nlp.dataholder;

import com.zoho.nlp.translation.datastructure.StandardCriteria;
import com.zoho.nlp.translation.plugin.reports.ReportsFilter;

import opennlp.tools.util.Span;

/**
 * This class is to store the result of Apache OpenNLP to
 * use for Reports Format
 */
public class CriteriaInReportsFormat 
{
	/**
	 * Array for holding Reports Filter value
	 */
	private ReportsFilter[] reportsFilterArr;
	
	/**
	 * StandardCriteria for holding translation values
	 */
	private StandardCriteria transCriteria;

	/**
	 * Span array for holding NERs
	 */
	private Span[] nerSpans;
	
	/**
	 * Span array for holding Chunks
	 */
	private Span[] chunkSpans;
	
	/**
	 * Array for storing tokens from the OpenNLP
	 */
	private String[] tokens;
	
	/**
	 * Constructor for initialising the variables for holding Apache OpenNLP result
	 * 
	 * @param _reportsFilterArr - Array for holding Reports Filter value
	 * @param _transCriteria - StandardCriteria for holding translation values
	 * @param _nerSpans - Span array for holding NERs
	 * @param _chunkSpans - Span array for holding Chunks
	 * @param _tokens - Array for storing tokens from the OpenNLP
	 */
	public CriteriaInReportsFormat(ReportsFilter[] _reportsFilterArr, StandardCriteria _transCriteria,
			Span[] _nerSpans, Span[] _chunkSpans, String[] _tokens)
	{
		// The arrays are stored as passed, not copied. Each getter returns the same array, so a
		// change made through one caller is seen by every holder of this object.
		reportsFilterArr=_reportsFilterArr;
		transCriteria=_transCriteria;
		nerSpans=_nerSpans;
		chunkSpans=_chunkSpans;
		tokens=_tokens;
	}
	
	/**
	 * Gets the Array value of the reportsFilterArr
	 * 
	 * @return reportsFilterArr -
	 * Array value of the reportsFilterArr
	 */
	public ReportsFilter[] getReportsCriteriaValue()
	{
		// The getter's name differs from the field's, but it returns reportsFilterArr.
		return reportsFilterArr;
	}
	
	/**
	 * Gets the StandardCriteria value of the transCriteria
	 * 
	 * @return transCriteria -
	 * StandardCriteria value of the transCriteria
	 */
	public StandardCriteria getTransCriteria()
	{
		return transCriteria;
	}
	
	/**
	 * Gets the Array value of the nerSpans
	 * 
	 * @return nerSpans -
	 * Array value of the nerSpans
	 */
	public Span[] getNERSpans()
	{
		return nerSpans;
	}
	
	/**
	 * Gets the Array value of the chunkSpans
	 * 
	 * @return chunkSpans -
	 * Array value of the chunkSpans
	 */
	public Span[] getChunkSpans()
	{
		return chunkSpans;
	}
	
	/**
	 * Gets the Array value of the tokens
	 * 
	 * @return tokens -
	 * Array value of the tokens
	 */
	public String[] getTokens()
	{
		return tokens;
	}
}
