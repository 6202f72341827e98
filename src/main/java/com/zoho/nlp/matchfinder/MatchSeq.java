/*
 * Four labels for match order and whether some tokens are missing.
 */
package com.zoho.nlp.matchfinder;

public enum MatchSeq {
			
		ASCENDING_ORDER,
		
		UNORDERED,
		
		ASCENDING_ORDER_MISSING_FEW,
		
		UNORDERED_MISSING_FEW;
	
}
