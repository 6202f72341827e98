/*
 * Converts a data model processor's lookup structures to and from JSON and supplies text helpers
 * for stemming, whitespace splitting and score normalization. toJSONObject writes the
 * dictionaries, column and table details, default columns, cluster lists and the table relation
 * graph under fixed keys, and getDataModelProcessor reads the same keys back to rebuild the
 * processor. Each writer has a private reader that inverts it, so the two sides must change
 * together. The reader has an order of steps: column details are rebuilt first, because the date
 * columns and the table-to-columns grouping are both derived from that map. Apart from a logger
 * and key constants, no state is shared.
 */
package com.zoho.nlp.raz.util;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.accentnormalizer.AccentNormalizerUtil;
import com.zoho.nlp.engine.Stemmer;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.datamodel.meta.ColumnDetails;
import com.zoho.nlp.datamodel.meta.ColumnProperty;
import com.zoho.nlp.datamodel.meta.DefaultType;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.datamodel.meta.RelNode;
import com.zoho.nlp.datamodel.meta.StemmedToken;
import com.zoho.nlp.datamodel.meta.TableDefaultColumns;
import com.zoho.nlp.datamodel.meta.TableDetails;
import com.zoho.nlp.raz.datamodelprocessor.DataModelProcessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.dictionary.Dictionary;
import opennlp.tools.util.StringList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataModelProcessorUtil {

    private static final Logger LOGGER = Logger.getLogger(DataModelProcessorUtil.class.getName());

    /**
     * Keys of the top-level JSON object that toJSONObject writes and getDataModelProcessor reads;
     * renaming any of them breaks reading of JSON written under the old key.
     */
    private static final String DB_ID = "DB_ID";
    private static final String CREATED_TIME = "created_time";
    private static final String DIMENSION_DICT = "DIMENSION_DICT";
    private static final String MEASURE_DICT = "MEASURE_DICT";
    private static final String TABLE_DICT = "TABLE_DICT";
    private static final String DATE_COLUMN_IDS = "DATE_COLUMN_IDS";
    private static final String SEARCHTOKENIDMAP = "SEARCHTOKENIDMAP";
    private static final String COLUMNID_DETAILSMAP = "COLUMNID_DETAILSMAP";
    private static final String TABLEID_DEFAULT_COLUMNS = "TABLEID_DEFAULTCOLUMNS";
    private static final String CLUSTERID_TABLEIDS = "CLUSTERID_TABLEIDS";
    private static final String TABLEID_RELNODE = "TABLEID_RELNODE";

    // table column trie
    private static final String TABLE_COLUMN_TRIE = "TABLE_COLUMN_TRIE";

    // table details constants
    private static final String TABLE_DETAILS = "TABLE_DETAILS";
    /**
     * Keys inside each table entry of the TABLE_DETAILS section; tableDetailsJSON writes them and
     * getColumnIDColumnDetailMapFromJSON reads them back.
     */
    private static final String TABLE_ID = "TABLE_ID";
    private static final String TABLE_OBJ_ID = "TABLE_OBJ_ID";
    private static final String CLUSTER_ID = "CLUSTER_ID";
    private static final String TABLE_NAME = "TABLE_NAME";
    private static final String DB_TABLE_NAME = "DB_TABLE_NAME";
    private static final String TABLE_USAGE_COUNT = "TABLE_USAGE_COUNT";
    private static final String IS_FAV = "IS_FAV";

    // column details constants
    private static final String COLUMN_DETAILS = "COLUMN_DETAILS";
    /**
     * Keys inside each column entry of the COLUMN_DETAILS section, written by columnDetailsJSON
     * and read by getColumnIDColumnDetailMapFromJSON.
     */
    private static final String COLUMN_NAME = "COLUMN_NAME";
    private static final String DB_COLUMN_NAME = "DB_COLUMN_NAME";
    private static final String COLUMN_ID = "COLUMN_ID";
    private static final String COLUMN_TYPE = "COLUMN_TYPE";
    private static final String DEFAULT_TYPE = "DEFAULT_TYPE";
    private static final String COLUMN_PROPERTY = "COLUMN_PROPERTY";
    private static final String PARENT_COLUMN_ID = "PARENT_COLUMN_ID";
    private static final String UNIQUE_ID = "UNIQUE_ID";
    private static final String COLUMN_USAGE_COUNT = "COLUMN_USAGE_COUNT";
    private static final String SYNONYMS = "SYNONYMS";

    /**
     * Keys inside each per-table entry of the TABLEID_DEFAULTCOLUMNS section.
     */
    private static final String DEFAULT_DIMENSION = "DEFAULT_DIMENSION";
    private static final String DEFAULT_MEASURE = "DEFAULT_MEASURE";
    private static final String DEFAULT_DATE = "DEFAULT_DATE";

    public static String getLowerCasedValue(String value) {
        return value.toLowerCase();
    }

    /**
     * Each whitespace-separated token is stemmed on its own, so the result has as many elements as
     * splitByWhiteSpace returns, and a null value gives an empty array.
     */
    public static String[] getStemmedTokens(String value) {
        String[] valueTokens = splitByWhiteSpace(value);
        for (int i = 0; i < valueTokens.length; i++) {
            valueTokens[i] = getStemmedValue(valueTokens[i]);
        }
        return valueTokens;
    }

    /**
     * Unlike the String overload, input elements are not split first, so an element holding
     * several words comes back as those stemmed words joined by single spaces.
     */
    public static String[] getStemmedTokens(String[] tokens) {
        String[] stemmedTokens = new String[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            stemmedTokens[i] = getStemmedValue(tokens[i]);
        }
        return stemmedTokens;
    }

    /**
     * Each token is accent-normalized before stemming, and the stems are joined by single spaces
     * with the trailing space trimmed, so for two tokens the result is stem1 + " " + stem2. A null
     * value splits to no tokens and yields the empty string. A new Stemmer is created on each
     * call.
     */
    public static String getStemmedValue(String value) {
        String[] tokens = splitByWhiteSpace(value);
        StringBuilder stringBuilder = new StringBuilder("");
        Stemmer stemmer = new Stemmer();
        for (String token : tokens) {
            String tempValue = stemmer.stem(AccentNormalizerUtil.normalizeAccents(token));
            stringBuilder.append(tempValue).append(" ");
        }
        return stringBuilder.toString().trim();
    }

    /**
     * The value is trimmed and then split on a single space character, so consecutive spaces
     * produce empty tokens: "a  b" gives ["a", "", "b"]. Only null gives an empty array; an empty
     * or blank string gives one empty token.
     */
    public static String[] splitByWhiteSpace(String value) {
        if (value != null) {
            String trimmedValue = getTrimmedValue(value);
            return trimmedValue.split(" ");
        }
        return new String[]{};
    }

    public static String getTrimmedValue(String value) {
        return value.trim();
    }

    /**
     * Elements are joined with single spaces and the result is trimmed, so ["a", "b"] gives "a b";
     * a null array gives the empty string and a null element is appended as the text "null".
     */
    public static String arrayToString(String[] array) {
        String str = "";
        if (array != null) {
            for (String val : array) {
                str += val + " ";
            }
            str = str.trim();
        }

        return str;
    }

    /**
     * Unlike getStemmedValue, tokens are not accent-normalized and the input is not trimmed, and a
     * token is recorded only when its stem differs from it ignoring case. Each StemmedToken holds
     * the stem and the token's position in the split, so if only the second word changes under
     * stemming the list has one entry with index 1. A null input throws NullPointerException from
     * split.
     */
    public static ArrayList customStemmerForDataModel(String input) {
        String[] tokens = input.split(" ");

        ArrayList<StemmedToken> list = new ArrayList<>();
        Stemmer stemmer = new Stemmer();

        for (int i = 0; i < tokens.length; i++) {
            String stemmedToken = stemmer.stem(tokens[i]);
            if (!tokens[i].equalsIgnoreCase(stemmedToken)) {
                list.add(new StemmedToken(stemmedToken, i));
            }
        }

        return list;
    }

    /**
     * Min-max scaling with absolute values: with max 10, min 2 and obtained 6 the result is 4 / 8
     * = 0.5. Because of the absolute value, an obtained score below the minimum still gives a
     * positive result, such as 0 giving 2 / 8 = 0.25. When max equals min the denominator is zero,
     * so the result is NaN if obtained also equals min and Infinity otherwise.
     */
    public static Double normalizer(Double maxScore, Double minScore, Double obtainedScore) {
        Double numerator = Math.abs(obtainedScore - minScore);
        Double denominator = Math.abs(maxScore - minScore);
        Double normalizedScore = numerator / denominator;
        return normalizedScore;
    }

    public static List<MetaDataInfo> getSortedMetaDataInformation(List<MetaDataInfo> metaDataInformationList) {

        // Orders by cluster id, then table id, then column id. A null column id sorts before a
        // non-null one. Two null column ids compare equal, and Collections.sort, being stable,
        // keeps their input order.
        // The list is sorted in place and the same instance is returned.
        Collections.sort(metaDataInformationList, new Comparator<MetaDataInfo>() {
            @Override
            public int compare(MetaDataInfo m1, MetaDataInfo m2) {
                int value = m1.getClusterID().compareTo(m2.getClusterID());
                if (value == 0) {
                    value = m1.getTableID().compareTo(m2.getTableID());
                }
                if (value == 0) {
                    Long columnID1 = m1.getColumnID();
                    Long columnID2 = m2.getColumnID();
                    if (columnID1 != null && columnID2 != null) {
                        value = columnID1.compareTo(columnID2);
                    } else if (columnID1 != columnID2) {
                        value = columnID1 == null ? -1 : 1;
                    }
                }
                return value;
            }
        });

        return metaDataInformationList;
    }

    @Deprecated
    public static String toJSONObject(DataModelProcessor dmp) throws JSONException {
        Long start = System.currentTimeMillis();
        JSONObject processorObject = new JSONObject();
        // Any exception in this block is logged and rethrown as a JSONException, so no partial
        // JSON is returned.
        try {
            // dimension dictionary to json object
            JSONArray dimensionDictJSONArr = convertDictionaryToJSONArray(dmp.getDimensionDictionary());

            // measure dictionary to json object
            JSONArray measureDictJSONArr = convertDictionaryToJSONArray(dmp.getMeasureDictionary());

            // table dictionary to json object
            JSONArray tableDictJSONArr = convertDictionaryToJSONArray(dmp.getTableDictionary());

            // date columns to JSON array
            JSONArray dateColumnIDsArr = new JSONArray();
            // Only ids are written here; the full column data travels in COLUMNID_DETAILSMAP.
            for (ColumnDetails col : dmp.getDateColumns()) {
                dateColumnIDsArr.put(col.getColumnID());
            }

            // dmp to json object
            processorObject.put(DB_ID, dmp.getDbId());
            processorObject.put(CREATED_TIME, dmp.getCreateTime());
            processorObject.put(DIMENSION_DICT, dimensionDictJSONArr);
            processorObject.put(MEASURE_DICT, measureDictJSONArr);
            processorObject.put(TABLE_DICT, tableDictJSONArr);
            processorObject.put(DATE_COLUMN_IDS, dateColumnIDsArr);
            processorObject.put(SEARCHTOKENIDMAP, getSearchTokenIDMapJSON(dmp.getTableNameColumnNameColumnIDMap()));
            processorObject.put(COLUMNID_DETAILSMAP, getColumnIDColumnDetailsJSON(dmp.getColumnDetailsColIDMap()));
            processorObject.put(TABLEID_DEFAULT_COLUMNS, getTableIDDefaultColumnsJSON(dmp.getTableIDDefaultColumnsMap()));
            // Resolves to the Map overload, which writes JSON; the same name taking a JSONObject
            // is the reader.
            processorObject.put(CLUSTERID_TABLEIDS, getClusterIDTableIDsMap(dmp.getClusterIDTableIDListMap()));
            processorObject.put(TABLEID_RELNODE, getTableRelNodeMapJSON(dmp.getTableIDRelNodeMap()));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Some exception while converting to JSON,"+e.toString());
            throw new JSONException(e.toString());
        }
        
        return processorObject.toString();
    }

    @Deprecated
    public static DataModelProcessor getDataModelProcessor(JSONObject jObj) throws JSONException {

        Long time = System.currentTimeMillis();

        // dimension dictionary
        Dictionary dimensionDictionary = convertJSONArrayToDictionary(jObj.getJSONArray(DIMENSION_DICT));

        // measure dictionary
        Dictionary measureDictionary = convertJSONArrayToDictionary(jObj.getJSONArray(MEASURE_DICT));

        // table dictionary
        Dictionary tableDictionary = convertJSONArrayToDictionary(jObj.getJSONArray(TABLE_DICT));

        // search token column id map
        HashMap<String, HashMap<String, ArrayList<Long>>> tableNameColumnNameColumnIDMap = getSearchTokenIDMap(jObj.getJSONObject(SEARCHTOKENIDMAP));

        // column id column details map
        HashMap<Long, ColumnDetails> columnDetailsColumnIDMap = getColumnIDColumnDetailMapFromJSON(jObj.getJSONObject(COLUMNID_DETAILSMAP));

        // table id default columns
        HashMap<Long, TableDefaultColumns> tableIDDefaultColumnsMap = getTableIDDefaultColumnsMap(jObj.getJSONObject(TABLEID_DEFAULT_COLUMNS));

        // cluster id table id list map
        HashMap<Long, List<Long>> clusterIDTableIDListMap = getClusterIDTableIDsMap(jObj.getJSONObject(CLUSTERID_TABLEIDS));

        // table id rel node map
        HashMap<Long, RelNode> tableIDRelNodeMap = getTableRelNodeMap(jObj.getJSONArray(TABLEID_RELNODE));

        // set date columns
        ColumnDetails[] dateColumns = getDateColumnDetails(jObj.getJSONArray(DATE_COLUMN_IDS), columnDetailsColumnIDMap);

        // The table maps are derived from the columns rather than read from TABLE_DETAILS
        // directly, so only tables that have at least one column end up in them.
        Pair<HashMap<Long, TableDetails>, HashMap<Long, List<ColumnDetails>>> pairHolder = getTableAndColumnMaps(columnDetailsColumnIDMap.values());
        HashMap<Long, TableDetails> tableIDTableDetailsMap = pairHolder.getFirst();
        HashMap<Long, List<ColumnDetails>> tableIDColumnDetailsMap = pairHolder.getSecond();

        // create dmp object
        DataModelProcessor dmp = new DataModelProcessor(jObj.getLong(DB_ID),
                tableNameColumnNameColumnIDMap,
                columnDetailsColumnIDMap,
                tableIDTableDetailsMap,
                null,
                tableIDDefaultColumnsMap,
                null,
                tableIDColumnDetailsMap,
                clusterIDTableIDListMap,
                tableIDRelNodeMap,
                dateColumns,
                dimensionDictionary,
                measureDictionary,
                tableDictionary
        );

        // set created time
        dmp.setCreatedTime(jObj.getLong(CREATED_TIME));
        // Elapsed milliseconds since the start of parsing, for the log line below.
        time = System.currentTimeMillis() - time;
        LOGGER.log(Level.INFO, "Time to convert DMP to JSON : {0}ms", time);
        return dmp;
    }

    @Deprecated
    private static Pair<HashMap<Long, TableDetails>, HashMap<Long, List<ColumnDetails>>> getTableAndColumnMaps(Collection<ColumnDetails> colDetailsCollection) {
        HashMap<Long, List<ColumnDetails>> tableIDColumnDetailsMap = new HashMap<>();
        HashMap<Long, TableDetails> tableIDDetailsMap = new HashMap<>();

        for (ColumnDetails cd : colDetailsCollection) {
            TableDetails table = cd.getTable();
            Long tableID = table.getTableID();
            if (!tableIDDetailsMap.containsKey(tableID)) {
                tableIDDetailsMap.put(tableID, table);
            }

            if (tableIDColumnDetailsMap.containsKey(tableID)) {
                tableIDColumnDetailsMap.get(tableID).add(cd);
            } else {
                List<ColumnDetails> cdList = new ArrayList<>();
                cdList.add(cd);
                tableIDColumnDetailsMap.put(tableID, cdList);
            }
        }
        return new Pair<>(tableIDDetailsMap, tableIDColumnDetailsMap);
    }

    @Deprecated
    private static ColumnDetails[] getDateColumnDetails(JSONArray dateColumnIDJSONArr, HashMap<Long, ColumnDetails> colIDColDetailsMap) throws JSONException {
        int size = dateColumnIDJSONArr.length();
        ColumnDetails[] dateColumnsArr = new ColumnDetails[size];
        for (int i = 0; i < size; i++) {
            dateColumnsArr[i] = colIDColDetailsMap.get(dateColumnIDJSONArr.getLong(i));
        }
        return dateColumnsArr;
    }

    @Deprecated
    private static JSONArray convertDictionaryToJSONArray(Dictionary dict) throws JSONException {
        Iterator<StringList> ite = dict.iterator();
        JSONArray slArray = new JSONArray();
        while (ite.hasNext()) {
            StringList sl = ite.next();
            Iterator<String> tokenIte = sl.iterator();
            JSONArray tokens = new JSONArray();
            while (tokenIte.hasNext()) {
                tokens.put(tokenIte.next());
            }

            slArray.put(tokens);
        }

        return slArray;
    }

    @Deprecated
    public static Dictionary convertJSONArrayToDictionary(JSONArray dictJSONArr) throws JSONException {
        Dictionary dictionary = new Dictionary(Boolean.FALSE); //case insensitive

        Integer size = dictJSONArr.length();
        for (int i = 0; i < size; i++) {
            //each stringlist
            JSONArray tokens = dictJSONArr.getJSONArray(i);
            String[] tokensArray = new String[tokens.length()];
            for (int j = 0; j < tokens.length(); j++) {
                tokensArray[j] = tokens.getString(j);
            }
            dictionary.put(new StringList(tokensArray));
        }

        return dictionary;
    }

    @Deprecated
    private static JSONObject getSearchTokenIDMapJSON(HashMap<String, HashMap<String, ArrayList<Long>>> tableNameColumnNameColumnIDMap) throws JSONException {
        Set<String> tableKeySet = tableNameColumnNameColumnIDMap.keySet();
        JSONObject tableJSONObject = new JSONObject();
        for (String tableKey : tableKeySet) {
            HashMap<String, ArrayList<Long>> columnKeyColumnIDMap = tableNameColumnNameColumnIDMap.get(tableKey);
            JSONObject columnObj = new JSONObject();
            for (String colKey : columnKeyColumnIDMap.keySet()) {
                JSONArray columnsIDArr = new JSONArray();
                for (Long columnID : columnKeyColumnIDMap.get(colKey)) {
                    columnsIDArr.put(columnID);
                }
                columnObj.put(colKey, columnsIDArr);
            }
            tableJSONObject.put(tableKey, columnObj);
        }
        return tableJSONObject;
    }

    @Deprecated
    private static HashMap<String, HashMap<String, ArrayList<Long>>> getSearchTokenIDMap(JSONObject searchTokenMapJSON) throws JSONException {
        // table name, column name, column id map
        HashMap<String, HashMap<String, ArrayList<Long>>> tableNameColumnNameColumnIDMap = new HashMap<>();
        Iterator tableItr = searchTokenMapJSON.keys();
        while (tableItr.hasNext()) {
            String tableKey = (String) tableItr.next();
            JSONObject columnsObject = searchTokenMapJSON.getJSONObject(tableKey);
            HashMap<String, ArrayList<Long>> columnKeyColumnIDMap = new HashMap<>();
            Iterator colItr = columnsObject.keys();
            while (colItr.hasNext()) {
                String columnKey = (String) colItr.next();
                ArrayList<Long> columnIDList = new ArrayList<>();
                JSONArray columnIDJSONArr = columnsObject.getJSONArray(columnKey);
                int size = columnIDJSONArr.length();
                for (int i = 0; i < size; i++) {
                    columnIDList.add(columnIDJSONArr.getLong(i));
                }
                columnKeyColumnIDMap.put(columnKey, columnIDList);
            }
            tableNameColumnNameColumnIDMap.put(tableKey, columnKeyColumnIDMap);
        }

        return tableNameColumnNameColumnIDMap;
    }

    @Deprecated
    private static JSONObject getColumnIDColumnDetailsJSON(Map<Long, ColumnDetails> columnIDColumnDetailsMap) throws JSONException {
        JSONObject columnsObj = new JSONObject();
        JSONObject tablesObj = new JSONObject();
        HashSet<Long> visitedTables = new HashSet<>();
        for (Long columnID : columnIDColumnDetailsMap.keySet()) {
            ColumnDetails columnDetails = columnIDColumnDetailsMap.get(columnID);
            TableDetails tableDetails = columnDetails.getTable();

            // each table is written only once
            Long tableid = tableDetails.getTableID();
            // visitedTables lets a table shared by many columns be serialized only on the first
            // column that reaches it.
            if (visitedTables.contains(tableid) == Boolean.FALSE) {
                visitedTables.add(tableid);
                tablesObj.put(tableid.toString(), tableDetailsJSON(tableDetails));
            }
            columnsObj.put(columnID.toString(), columnDetailsJSON(columnDetails));
        }

        JSONObject jObj = new JSONObject();
        jObj.put(COLUMN_DETAILS, columnsObj);
        jObj.put(TABLE_DETAILS, tablesObj);
        return jObj;
    }

    @Deprecated
    private static JSONObject columnDetailsJSON(ColumnDetails columnDetails) throws JSONException {
        JSONObject columnJSONObj = new JSONObject();
        columnJSONObj.put(TABLE_ID, columnDetails.getTable().getTableID());
        columnJSONObj.put(COLUMN_NAME, columnDetails.getColumnName());
        columnJSONObj.put(DB_COLUMN_NAME, columnDetails.getDbColumnName());
        columnJSONObj.put(COLUMN_ID, columnDetails.getColumnID());
        columnJSONObj.put(COLUMN_TYPE, columnDetails.getColumnType().ordinal());
        columnJSONObj.put(COLUMN_PROPERTY, columnDetails.getColumnProperty().ordinal());
        columnJSONObj.put(DEFAULT_TYPE, columnDetails.getDefaultType().ordinal());
        columnJSONObj.put(PARENT_COLUMN_ID, columnDetails.getParentColumnID());
        columnJSONObj.put(UNIQUE_ID, columnDetails.getUniqueID());
        columnJSONObj.put(COLUMN_USAGE_COUNT, columnDetails.getUsageCount());

        JSONArray synonymsJSONArray = new JSONArray();
        for (String synonym : columnDetails.getSynonyms()) {
            synonymsJSONArray.put(synonym);
        }
        columnJSONObj.put(SYNONYMS, synonymsJSONArray);
        return columnJSONObj;
    }

    @Deprecated
    private static HashMap<Long, TableDetails> getTableIDTableDetailMapFromJSON(JSONObject columnIDColumnDetailsJSON) throws JSONException {
        HashMap<Long, TableDetails> tableIDTableDetailsMap = new HashMap<>();

        JSONObject tableDetailsObj = columnIDColumnDetailsJSON.getJSONObject(TABLE_DETAILS);
        Iterator itr = tableDetailsObj.keys();
        while (itr.hasNext()) {
            String tableIDStr = (String) itr.next();
            Long tableID = Long.parseLong(tableIDStr);
            JSONObject holder = tableDetailsObj.getJSONObject(tableIDStr);
            TableDetails tableDetails = new TableDetails(holder.getString(TABLE_NAME),
                    holder.getString(DB_TABLE_NAME),
                    holder.getLong(TABLE_ID),
                    holder.getLong(TABLE_OBJ_ID),
                    holder.getInt(TABLE_USAGE_COUNT),
                    holder.getBoolean(IS_FAV));
            tableDetails.setClusterID(holder.getLong(CLUSTER_ID));

            tableIDTableDetailsMap.put(tableID, tableDetails);
        }
        return tableIDTableDetailsMap;
    }

    @Deprecated
    private static HashMap<Long, ColumnDetails> getColumnIDColumnDetailMapFromJSON(JSONObject columnIDColumnDetailsJSON) throws JSONException {

        HashMap<Long, ColumnDetails> columnIDColumnDetailsMap = new HashMap<>();
        HashMap<Long, TableDetails> tableIDTableDetailsMap = new HashMap<>();
        JSONObject tableDetailsObj = columnIDColumnDetailsJSON.getJSONObject(TABLE_DETAILS);
        Iterator itr = tableDetailsObj.keys();
        while (itr.hasNext()) {
            String tableIDStr = (String) itr.next();
            Long tableID = Long.parseLong(tableIDStr);
            JSONObject holder = tableDetailsObj.getJSONObject(tableIDStr);

            // create table details
            TableDetails tableDetails = new TableDetails(holder.getString(TABLE_NAME),
                    holder.getString(DB_TABLE_NAME),
                    holder.getLong(TABLE_ID),
                    holder.getLong(TABLE_OBJ_ID),
                    holder.getInt(TABLE_USAGE_COUNT),
                    holder.getBoolean(IS_FAV)
            );
            tableDetails.setClusterID(holder.getLong(CLUSTER_ID));
            tableIDTableDetailsMap.put(tableID, tableDetails);
        }

        JSONObject columnDetailsObj = columnIDColumnDetailsJSON.getJSONObject(COLUMN_DETAILS);
        itr = columnDetailsObj.keys();
        while (itr.hasNext()) {
            String columnIDStr = (String) itr.next();
            Long columnID = Long.parseLong(columnIDStr);
            JSONObject holder = columnDetailsObj.getJSONObject(columnIDStr);

            Long tableID = holder.getLong(TABLE_ID);

            // Synonyms from JSON to String [] 
            JSONArray synonymsArrJSON = holder.getJSONArray(SYNONYMS);
            Integer size = synonymsArrJSON.length();
            String[] synonymsArr = new String[size];
            for (int i = 0; i < size; i++) {
                synonymsArr[i] = synonymsArrJSON.getString(i);
            }

            // get ColumnDetails object
            ColumnDetails columnDetails = new ColumnDetails(tableIDTableDetailsMap.get(tableID),
                    holder.getString(COLUMN_NAME),
                    holder.getString(DB_COLUMN_NAME),
                    columnID,
                    ColumnType.values()[holder.getInt(COLUMN_TYPE)],
                    DefaultType.values()[holder.getInt(DEFAULT_TYPE)],
                    ColumnProperty.values()[holder.getInt(COLUMN_PROPERTY)],
                    holder.has(PARENT_COLUMN_ID) ? holder.getLong(PARENT_COLUMN_ID) : null,
                    holder.has(UNIQUE_ID) ? holder.getInt(UNIQUE_ID) : null,
                    holder.getInt(COLUMN_USAGE_COUNT),
                    synonymsArr
            );
            columnIDColumnDetailsMap.put(columnID, columnDetails);
        }
        return columnIDColumnDetailsMap;
    }

    @Deprecated
    private static JSONObject tableDetailsJSON(TableDetails tableDetails) throws JSONException {
        JSONObject tableJSONObj = new JSONObject();
        tableJSONObj.put(TABLE_ID, tableDetails.getTableID());
        tableJSONObj.put(TABLE_OBJ_ID, tableDetails.getTableObjID());
        tableJSONObj.put(TABLE_NAME, tableDetails.getTableName());
        tableJSONObj.put(DB_TABLE_NAME, tableDetails.getDbTableName());
        tableJSONObj.put(CLUSTER_ID, tableDetails.getClusterID());
        tableJSONObj.put(TABLE_USAGE_COUNT, tableDetails.getUsageCount());
        tableJSONObj.put(IS_FAV, tableDetails.isFavorite());
        return tableJSONObj;
    }

    @Deprecated
    private static JSONObject getTableIDDefaultColumnsJSON(HashMap<Long, TableDefaultColumns> tableIDDefaultColumnsMap) throws JSONException {
        JSONObject jObj = new JSONObject();
        for (Long tableID : tableIDDefaultColumnsMap.keySet()) {
            TableDefaultColumns dc = tableIDDefaultColumnsMap.get(tableID);
            JSONObject valuesObj = new JSONObject();
            valuesObj.put(DEFAULT_DIMENSION, dc.getDefaultDimensionID());
            valuesObj.put(DEFAULT_MEASURE, dc.getDefaultMeasureID());
            valuesObj.put(DEFAULT_DATE, dc.getDefaultDateID());
            jObj.put(tableID.toString(), valuesObj);
        }
        return jObj;
    }

    @Deprecated
    private static HashMap<Long, TableDefaultColumns> getTableIDDefaultColumnsMap(JSONObject tableIDDefaultColumnsJSON) throws JSONException {
        HashMap<Long, TableDefaultColumns> tableIDDefaultColumnsMap = new HashMap<>();
        Iterator itr = tableIDDefaultColumnsJSON.keys();
        while (itr.hasNext()) {
            String tableIDStr = (String) itr.next();
            Long tableID = Long.parseLong(tableIDStr);
            JSONObject holder = tableIDDefaultColumnsJSON.getJSONObject(tableIDStr);
            TableDefaultColumns dc = new TableDefaultColumns(holder.has(DEFAULT_DIMENSION) ? holder.getLong(DEFAULT_DIMENSION) : null,
                    holder.has(DEFAULT_MEASURE) ? holder.getLong(DEFAULT_MEASURE) : null,
                    holder.has(DEFAULT_DATE) ? holder.getLong(DEFAULT_DATE) : null);
            tableIDDefaultColumnsMap.put(tableID, dc);
        }
        return tableIDDefaultColumnsMap;
    }

    @Deprecated
    private static JSONObject getClusterIDTableIDsMap(Map<Long, List<Long>> clusterIDTableIDListMap) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        for (Long clusterID : clusterIDTableIDListMap.keySet()) {
            JSONArray jArray = new JSONArray();
            for (Long tableID : clusterIDTableIDListMap.get(clusterID)) {
                jArray.put(tableID);
            }
            jSONObject.put(clusterID.toString(), jArray);
        }
        return jSONObject;
    }

    @Deprecated
    private static HashMap<Long, List<Long>> getClusterIDTableIDsMap(JSONObject clusterIDTableIDListMapJSON) throws JSONException {
        HashMap<Long, List<Long>> clusterIDTableIDListMap = new HashMap<>();
        Iterator itr = clusterIDTableIDListMapJSON.keys();
        while (itr.hasNext()) {
            String clusterIDStr = (String) itr.next();
            Long clusterID = Long.parseLong(clusterIDStr);
            JSONArray holder = clusterIDTableIDListMapJSON.getJSONArray(clusterIDStr);
            Integer size = holder.length();
            List<Long> tableIDList = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                tableIDList.add(holder.getLong(i));
            }
            clusterIDTableIDListMap.put(clusterID, tableIDList);
        }
        return clusterIDTableIDListMap;
    }

    @Deprecated
    private static JSONArray getTableRelNodeMapJSON(HashMap<Long, RelNode> tableIDRelNodeMap) {
        JSONArray tablesJSONArr = new JSONArray();
        for (Long tableID : tableIDRelNodeMap.keySet()) {
            try {
                JSONObject tableObj = new JSONObject();
                tableObj.put("tableid", tableID);
                RelNode relNode = tableIDRelNodeMap.get(tableID);
                tableObj.put("level", relNode.getTableLevel());
                List<RelNode> childNodes = relNode.getChildNodeList();
                JSONArray childJSONArr = new JSONArray();
                for (RelNode child : childNodes) {
                    childJSONArr.put(child.getTableID());
                }
                List<RelNode> parentNodes = relNode.getParentNodeList();
                JSONArray parentJSONArr = new JSONArray();
                for (RelNode parent : parentNodes) {
                    parentJSONArr.put(parent.getTableID());
                }
                tableObj.put("children", childJSONArr);
                tableObj.put("parents", parentJSONArr);
                tablesJSONArr.put(tableObj);
            } catch (JSONException ex) {
                Logger.getLogger(DataModelProcessorUtil.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return tablesJSONArr;
    }

    @Deprecated
    private static HashMap<Long, RelNode> getTableRelNodeMap(JSONArray tableRelNodeJSONArr) throws JSONException {

        HashMap<Long, RelNode> tableIDRelNodeMap = new HashMap<Long, RelNode>();
        int size = tableRelNodeJSONArr.length();

        for (int i = 0; i < size; i++) {
            JSONObject tableObj = tableRelNodeJSONArr.getJSONObject(i);
            Long tableID = Long.parseLong(tableObj.getString("tableid"));
            if (tableIDRelNodeMap.containsKey(tableID) == Boolean.FALSE) {
                addTableRelNode(tableID, tableIDRelNodeMap);
            }
            RelNode curNode = tableIDRelNodeMap.get(tableID);

            curNode.setTableLevel(tableObj.getInt("level"));
            // Neighbours are appended to the node's existing lists; nothing here removes
            // duplicates, so an entry that repeats an id adds that node twice.
            addToNeighbourNodeList(tableObj.getJSONArray("children"), curNode.getChildNodeList(), tableIDRelNodeMap);
            addToNeighbourNodeList(tableObj.getJSONArray("parents"), curNode.getParentNodeList(), tableIDRelNodeMap);
        }

        return tableIDRelNodeMap;
    }

    @Deprecated
    private static void addToNeighbourNodeList(JSONArray idJSONArr, List<RelNode> neighbourNodeList, Map<Long, RelNode> tableIDRelNodeMap) {
        int size = idJSONArr.length();
        for (int i = 0; i < size; i++) {
            try {
                Long id = idJSONArr.getLong(i);
                if (tableIDRelNodeMap.containsKey(id) == Boolean.FALSE) {
                    addTableRelNode(id, tableIDRelNodeMap);
                }
                neighbourNodeList.add(tableIDRelNodeMap.get(id));
            } catch (JSONException ex) {
                Logger.getLogger(DataModelProcessorUtil.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    @Deprecated
    private static void addTableRelNode(Long tableID, Map<Long, RelNode> tableIDRelNodeMap) {
        RelNode relNode = new RelNode(tableID);
        tableIDRelNodeMap.put(tableID, relNode);
    }

}
