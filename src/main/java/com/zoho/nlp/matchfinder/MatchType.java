package com.zoho.nlp.matchfinder;

/*
 *  Query Conditions Meaning
 * =========================
 *  EXACT        = (equal)         -> =
 *  STARTS_WITH  = (like query%)   -> startswith
 *  PARTIAL      = (like %query%)  -> dynamic
 */
public enum MatchType {

	EXACT,
	STARTS_WITH,
	/**
	 * The starts-with search in TreeMatcher reads only EXACT and STARTS_WITH.
	 */
	PARTIAL;

}
