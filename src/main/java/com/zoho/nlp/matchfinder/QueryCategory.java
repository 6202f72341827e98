/*
 * Four lookup forms: actual or stemmed, each whole or split.
 */
package com.zoho.nlp.matchfinder;

public enum QueryCategory {
	
	ACTUAL, 
	
	STEMMED, 
	
	ACTUAL_SPLITTED, 
	
	STEMMED_SPLITTED;
}
