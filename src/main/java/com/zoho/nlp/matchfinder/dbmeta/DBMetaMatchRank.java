/*
 * Immutable pairing of a match stage with a numeric rank and an ordered flag, all fixed in the
 * constructor and exposed only through getters.
 */
package com.zoho.nlp.matchfinder.dbmeta;

public class DBMetaMatchRank {
	private final DBMetaMatchStage metaMatchStage;
	private final double rank;
	private final boolean isOrdered;
	
	public DBMetaMatchRank(DBMetaMatchStage metaMatchStage,double rank,boolean isOrdered){
		this.metaMatchStage=metaMatchStage;
		this.rank=rank;
		this.isOrdered=isOrdered;
	}
	
	public DBMetaMatchStage getMetaMatchStage(){
		return metaMatchStage;
	}
	
	public double getRank(){
		return rank;
	}
	
	public boolean isOrdered(){
		return isOrdered;
	}
	
}
