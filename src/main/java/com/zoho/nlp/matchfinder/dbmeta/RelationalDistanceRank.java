package com.zoho.nlp.matchfinder.dbmeta;

import com.zoho.nlp.matchfinder.idholder.RankHolder;

public class RelationalDistanceRank extends RankHolder {

	private final Double relationalDistance;
	
	public RelationalDistanceRank(Double relationalDistance) {
			this.relationalDistance = relationalDistance;
	}

	@Override
	public Double getRank() {
		// Maps distance d to 1/(1+d): 0 gives 1.0, 1 gives 0.5 and 3 gives 0.25, so larger
		// distances rank lower.
		return 1/(1+relationalDistance);
	}

	@Override
	public RelationalDistanceRank updateRank(Object obj) {
		// Replaces this rank with the argument rather than merging, and a non-matching type throws
		// ClassCastException.
		return (RelationalDistanceRank) obj;
	}
	
	@Override
	public RelationalDistanceRank clone() {
	    return new RelationalDistanceRank(this.relationalDistance);
	}
}
