package com.zoho.nlp.raz.datamodelprocessor;

/**
 * One standardised form of a table or column name (its tokens, plain, stemmed or joined), and
 * whether a column details entry is made for it. A form made from a synonym also keeps the
 * synonym as written.
 */
public class StandardColumnDetailsData {

    private final String[] tokens;
    private final Boolean addToColumnDetailsMap;
    private final Boolean isSynonym;
    private final String synonym;

    public StandardColumnDetailsData(String[] tokens, Boolean addToColumnDetailsMap) {
        this(tokens, addToColumnDetailsMap, Boolean.FALSE, null);
    }

    public StandardColumnDetailsData(String[] tokens, Boolean addToColumnDetailsMap, Boolean isSynonym, String synonym) {
        this.tokens = tokens;
        this.addToColumnDetailsMap = addToColumnDetailsMap;
        this.isSynonym = isSynonym;
        this.synonym = synonym;
    }

    public String[] getTokens() {
        return tokens;
    }

    public Boolean addToColumnDetailsMap() {
        return addToColumnDetailsMap;
    }
}
