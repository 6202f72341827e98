/*
 * Holds one metadata match: the span and query go to AbstractMatchDetails, while this class adds
 * the sub-stage, the DBMetaRank and a byte index, all set once in the constructor and exposed only
 * through getters.
 */
package com.zoho.nlp.matchfinder.dbmeta;

import com.zoho.nlp.matchfinder.idholder.AbstractMatchDetails;

import opennlp.tools.util.Span;

public class DBMetaMatchDetails extends AbstractMatchDetails
{
	private DBMetaMatchSubStage dbMetaMatchStage;
	private DBMetaRank dbMetaRank;
	private byte index;
	
	public DBMetaMatchDetails(DBMetaMatchSubStage dbMetaMatchStage,DBMetaRank dbMetaRank,byte index,Span matchSpan,String query){
		super(matchSpan,query);
		this.dbMetaRank=dbMetaRank;
		this.dbMetaMatchStage=dbMetaMatchStage;
		this.index=index;
	}
	
	public DBMetaRank getMetaRank(){
		return dbMetaRank;
	}
	public DBMetaMatchSubStage getDBMetaMatchSubStage(){
		return dbMetaMatchStage;
	}
	
	public byte getIndex(){
		return index;
	}
}
