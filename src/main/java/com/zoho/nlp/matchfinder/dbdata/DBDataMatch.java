/*
 * Describes one matched data value: its original text, ID holder, stage, probability and span.
 * Stage and probability can be changed after construction.
 */
package com.zoho.nlp.matchfinder.dbdata;

import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;

import java.io.Serializable;

import opennlp.tools.util.Span;

public class DBDataMatch  implements Serializable,Comparable<DBDataMatch> 
{
	private DBDataMatchStage dataMatchStage;
	private String orgData;
	private IDHolder idHolder;
	private Double probability;
	private Span matchSpan;
	
	public DBDataMatch(String orgData, IDHolder idHolder, DBDataMatchStage dataMatchStage, Double probability, Span matchSpan)
	{
		this.orgData = orgData;
		this.idHolder = idHolder;
		this.dataMatchStage = dataMatchStage;
		this.probability = probability;
		this.matchSpan = matchSpan;
	}
	
	/**
	 * Stage, probability and span stay null; MatchInfo keeps its own score.
	 */
	public DBDataMatch(String orgData, IDHolder idHolder)
	{
		this(orgData, idHolder, null, null, null);
	}
	
	public void setProbability(Double probability)
	{
		this.probability = probability;
	}
	
	public String getOrgData()
	{
		return orgData;
	}
	
	public IDHolder getIDHolder()
	{
		return idHolder;
	}
	
	public void setDataMatchStage(DBDataMatchStage dataMatchStage)
	{
		this.dataMatchStage = dataMatchStage;
	}
	
	public DBDataMatchStage getDataMatchStage()
	{
		return dataMatchStage;
	}
	
	public Double getProbability()
	{
		return probability;
	}
	
	public Span getMatchSpan()
	{
		return matchSpan;
	}

	/**
	 * Orders by descending probability. For example, 0.9 against 0.6 returns -1, so 0.9 sorts
	 * first. Both probabilities must be non-null, because the comparison unboxes them.
	 */
	@Override
	public int compareTo(DBDataMatch o) 
	{
		if (probability > o.getProbability())
		{
			return -1;
		} 
		else if (probability < o.getProbability()) 
		{
			return 1;
		} 
		else 
		{
			return 0;
		}
	}
}
