package com.zoho.nlp.datamodel.data;

import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.matchfinder.dbdata.DBDataDictSpan;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatch;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatchCategory;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;

import java.util.Set;

/**
 * A source of column data (the values stored in the columns of the data model): finds the
 * columns whose values a word of the question names, and lists a column's distinct values.
 * ColumnDataAPIHandler puts a primary and a secondary source behind one proxy.
 */
public interface ColumnDataAPIInterface {

    /**
     * Columns holding the given value, in any allowed column.
     */
    DBDataMatch[] getDataMatches(DBDetails dbDetails, String data);

    /**
     * Columns holding the given value, among the given columns (all columns when null).
     */
    DBDataMatch[] getDataMatches(DBDetails dbDetails, Set<IDHolder> allowedIDHolders, String data);

    /**
     * Columns holding the given value, among the given columns and match categories (all when
     * null).
     */
    DBDataMatch[] getDataMatches(DBDetails dbDetails, Set<IDHolder> allowedIDHolders, String data, Set<DBDataMatchCategory> allowedMatchCategories);

    /**
     * At most limit values starting with the word, among the given columns and match categories
     * (all when null).
     */
    DBDataMatch[] getDataMatchesForStartsWith(DBDetails dbDetails, Set<IDHolder> allowedIDHolders, String word, int limit, Set<DBDataMatchCategory> allowedMatchCategories);

    /**
     * At most limit values ending with the word, as getDataMatchesForStartsWith.
     */
    DBDataMatch[] getDataMatchesForEndsWith(DBDetails dbDetails, Set<IDHolder> allowedIDHolders, String word, int limit, Set<DBDataMatchCategory> allowedMatchCategories);

    /**
     * At most limit values containing the word, as getDataMatchesForStartsWith.
     */
    DBDataMatch[] getDataMatchesForContains(DBDetails dbDetails, Set<IDHolder> allowedIDHolders, String word, int limit, Set<DBDataMatchCategory> allowedMatchCategories);

    /**
     * The spans of the tokens that name column values, with fuzzy and stemmed matching as asked.
     */
    DBDataDictSpan getDictSpans(String[] tokens, Boolean doFuzzyMatching, Boolean stemming, DBDetails dbDetails);

    String[] getDistinctData(DBDetails dbDetails, IDHolder columnIDHolder);

    int getDistinctDataCount(DBDetails dbDetails, IDHolder columnIDHolder);
}
