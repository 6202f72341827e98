/*
 * Pairs a data match with its sub-stage and rank, while the parent keeps the match span and the
 * query text.
 */
package com.zoho.nlp.matchfinder.dbdata;

import com.zoho.nlp.matchfinder.idholder.AbstractMatchDetails;
import com.zoho.nlp.matchfinder.idholder.dbdata.DBDataRank;

import java.io.Serializable;

import opennlp.tools.util.Span;

public class DBDataMatchDetails extends AbstractMatchDetails implements Serializable
{
	private final DBDataMatchSubStage dbDataMatchSubStage;
	private final DBDataMatch dbDataMatch;
	private final DBDataRank dbDataRank;
	
	public DBDataMatchDetails(DBDataMatchSubStage dbMetaMatchSubStage, DBDataMatch dbDataMatch,DBDataRank dbDataRank, Span matchSpan, String query)
	{
		super(matchSpan, query);
		this.dbDataMatch = dbDataMatch;
		this.dbDataRank = dbDataRank;
		this.dbDataMatchSubStage = dbMetaMatchSubStage;
	}
	
	public DBDataRank getDBDataRank()
	{
		return dbDataRank;
	}
	
	/**
	 * Despite its name, returns the sub-stage passed to the constructor.
	 */
	public DBDataMatchSubStage getDBDataMatchStage()
	{
		return dbDataMatchSubStage;
	}
	
	public DBDataMatch getDBDataMatch()
	{
		return dbDataMatch;
	}
}
