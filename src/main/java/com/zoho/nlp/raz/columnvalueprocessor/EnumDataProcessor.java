/*
 * Indexes the distinct string values of a group of columns for lookup by value, by column and by
 * column type. The constructor runs processCriteriaData once and fills four structures. These are
 * an OpenNLP Dictionary of the lower-cased values as token lists, a map from lower-cased value to
 * the IDs of columns holding it, a map from column ID to its distinct values, and a map from
 * column type to column IDs. The getters hand out these structures directly, and getCreatedTime
 * reports when the build finished.
 */
package com.zoho.nlp.raz.columnvalueprocessor;

import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.datamodel.meta.DMColumn;
import com.zoho.nlp.raz.util.RAZUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.dictionary.Dictionary;
import opennlp.tools.util.StringList;

@Deprecated
public class EnumDataProcessor {
    private Dictionary criteriaDictionary;
    private HashMap<String, LinkedHashSet<Long>> stdDataVSColIDS;
    private HashMap<Long, LinkedHashSet<String>> colIDVSOrgDataMap;
    private HashMap<ColumnType, LinkedHashSet<Long>> colTypeVSDistinctDataMap;
    /**
     * Set after processCriteriaData returns, so it records in epoch milliseconds when indexing
     * finished.
     */
    private final Long createdTime;
    private static final Logger LOGGER = Logger.getLogger(EnumDataProcessor.class.getName());

    public EnumDataProcessor(HashMap<DMColumn, StringColumnData> colIdVSDistinctData) {
        processCriteriaData(colIdVSDistinctData);
        createdTime = System.currentTimeMillis();
    }

    public Long getCreatedTime() {
        return createdTime;
    }

    /**
     * This and the other getters return the internal maps and dictionary themselves, so changes
     * made by callers alter the index.
     */
    public HashMap<String, LinkedHashSet<Long>> getDataVSColIDS() {
        return stdDataVSColIDS;
    }

    public HashMap<Long, LinkedHashSet<String>> getColIDVSOrgDataMap() {
        return colIDVSOrgDataMap;
    }

    public HashMap<ColumnType, LinkedHashSet<Long>> getColTypeVSDistinctDataMap() {
        return colTypeVSDistinctDataMap;
    }

    public Dictionary getCriteriaDictionary() {
        return criteriaDictionary;
    }

    /**
     * A null input leaves all four structures empty. Any exception, such as a null distinct-data
     * set reaching the value loop, is logged as severe and leaves the structures filled up to that
     * point.
     */
    private void processCriteriaData(HashMap<DMColumn, StringColumnData> colIdVSDistinctData) {

        criteriaDictionary = new Dictionary();
        stdDataVSColIDS = new HashMap<>();
        colTypeVSDistinctDataMap = new HashMap<>();
        colIDVSOrgDataMap = new HashMap<>();

        try {
            if (colIdVSDistinctData != null) {
                Iterator iterator = colIdVSDistinctData.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry<DMColumn, StringColumnData> entry = (Map.Entry) iterator.next();
                    DMColumn dmColumn = entry.getKey();
                    Long columnID = dmColumn.getColumnID();
                    ColumnType columnType = dmColumn.getColumnType();
                    StringColumnData stringColumnData = entry.getValue();
                    LinkedHashSet<String> distinctData = stringColumnData.getDistinctData();

                    // Stores the column's own set. If two DMColumn keys share a column ID,
                    // whichever is iterated later replaces the other here, while the ID sets below
                    // ignore the repeat.
                    colIDVSOrgDataMap.put(columnID, distinctData);

                    LinkedHashSet<Long> colIDS;
                    if (colTypeVSDistinctDataMap.containsKey(columnType)) {
                        colIDS = colTypeVSDistinctDataMap.get(columnType);
                        colIDS.add(columnID);
                    } else {
                        colIDS = new LinkedHashSet<>();
                        colIDS.add(columnID);
                        colTypeVSDistinctDataMap.put(columnType, colIDS);
                    }

                    // Values differing only in case, such as Paris and PARIS, share the key paris,
                    // with the column ID recorded once. Each is still split by
                    // RAZUtil.splitByWhiteSpace and added to the dictionary.
                    for (String value : distinctData) {
                        String lowerCasedValue = value.toLowerCase();
                        String[] lowerCasedCriteriaTokens = RAZUtil.splitByWhiteSpace(lowerCasedValue);
                        criteriaDictionary.put(new StringList(lowerCasedCriteriaTokens));

                        if (stdDataVSColIDS.containsKey(lowerCasedValue)) {
                            stdDataVSColIDS.get(lowerCasedValue).add(columnID);
                        } else {
                            LinkedHashSet<Long> colIDs = new LinkedHashSet<>();
                            colIDs.add(columnID);
                            stdDataVSColIDS.put(lowerCasedValue, colIDs);
                        }
                    }
                }
            }

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error occured while processing the distinct data", e);
        }

    }
}
