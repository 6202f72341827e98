package com.zoho.nlp.matchfinder;

/**
 * Which kind of finder searches a tree: it picks how typo candidates are checked against the
 * dictionary behind the tree.
 */
public enum MatchFinderType {
    /**
     * Table and column names and their synonyms.
     */
    DB_META,
    /**
     * Distinct values of the columns of a database.
     */
    DB_DATA,
    /**
     * Values of a plain data dictionary, as held by a DataMatchFinderModel.
     */
    DATA;
}
