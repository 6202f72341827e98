package com.zoho.nlp.matchfinder.dbmeta;

import com.zoho.nlp.matchfinder.idholder.AbstractMatchDetails;

import opennlp.tools.util.Span;

/**
 * This class contains the information required for sorting the matches.
 *
 */
public class DBMetaMatchDetails extends AbstractMatchDetails{
	
	private DBMetaRank dbMetaRank;
	
	private DBMetaMatchSubStage dbMetaMatchStage;
	
	private int index;
	
	/**
	 * Arguments are stored as given with no checks, and there are no setters, so rank, stage and
	 * index stay fixed.
	 */
	public DBMetaMatchDetails(DBMetaMatchSubStage dbMetaMatchStage,DBMetaRank dbMetaRank,int index, Span matchSpan, String query) {
		super(matchSpan, query);
		this.dbMetaRank = dbMetaRank;
		this.dbMetaMatchStage = dbMetaMatchStage;
		this.index = index;
	}

	/**
	 * Return the rank of the match.
	 * @return DBMetaRank of instance
	 */
	public DBMetaRank getMetaRank() {
		return this.dbMetaRank;
	}

	/**
	 * Get DBMetaMatchSubStage
	 * @return DBMetaMatchSubStage
	 */
	public DBMetaMatchSubStage getDBMetaMatchSubStage() {
		return this.dbMetaMatchStage;
	}

	public int getIndex() {
		return this.index;
	}
}
