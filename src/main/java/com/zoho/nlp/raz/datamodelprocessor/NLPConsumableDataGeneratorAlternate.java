/*
 * Turns an array of data-model tables, during construction, into lookup structures for matching
 * text to tables and columns: OpenNLP dictionaries of name token sequences, a map from space-free
 * table and column keys to column IDs, per-column details and synonyms, date columns and, for a
 * MapperEngineRelImpl mapper, RelNode clusters with levels. processDataModel registers each
 * table's defaults, then processTable builds name variants per column and files them in the
 * dictionaries and maps. Only after every table is filed are lookup columns turned into clusters,
 * because a parent column may belong to a later table.
 */
package com.zoho.nlp.raz.datamodelprocessor;

import com.zoho.nlp.engine.Stemmer;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.raz.MapperEngineRelImpl;
import com.zoho.nlp.datamodel.meta.ColumnDetails;
import com.zoho.nlp.datamodel.meta.ColumnProperty;
import com.zoho.nlp.datamodel.meta.DMColumn;
import com.zoho.nlp.datamodel.meta.DMTable;
import com.zoho.nlp.datamodel.meta.DefaultType;
import com.zoho.nlp.datamodel.meta.RelNode;
import com.zoho.nlp.datamodel.meta.TableDefaultColumns;
import com.zoho.nlp.datamodel.meta.TableDetails;
import com.zoho.nlp.raz.util.DataModelProcessorUtil;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.treedatastructure.TreeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.dictionary.Dictionary;
import opennlp.tools.util.StringList;

import org.json.JSONException;

@Deprecated
public class NLPConsumableDataGeneratorAlternate {
    
    private static final Logger LOGGER = Logger.getLogger(NLPConsumableDataGeneratorAlternate.class.getName());

    private ArrayList<String[]> stemmedComboToDict;
    
    /**
     * OpenNLP dictionaries built with caseSensitive false. dimensionDict takes name variants of
     * dimension-type, primary and lookup columns plus table names, measureDict those of
     * measure-type columns, and tableDict the stemmed table names.
     */
    private final Dictionary dimensionDict;
    private final Dictionary measureDict;
    private final Dictionary tableDict;

    /**
     * Maps a table key to column keys to column IDs. Both keys are space-free strings built by
     * addDataToHashMap, and one column ID can appear under several column keys.
     */
    private final HashMap<String, HashMap<String, ArrayList<Long>>> matchFinderColumnIDMap;
    /**
     * Holds one ColumnDetails per column ID: the first one addDataToColumnIDMap creates.
     */
    private final HashMap<Long, ColumnDetails> columnIDcolumnDetailsMap;
    /**
     * Holds the raw synonym arrays by column ID; a column without synonyms maps to null.
     */
    private final HashMap<Long, String[]> columnIdSynonymMap;

    /**
     * Holds ColumnDetails objects separate from those in columnIDcolumnDetailsMap, even for the
     * same column.
     */
    private final ArrayList<ColumnDetails> dateColumnList;
    private final HashMap<Long, TableDefaultColumns> tableIDDefaultColumnsMap;

    /**
     * Keyed by raw table name, so a later table with the same name replaces the earlier entry.
     */
    private final HashMap<String, TableDetails> tableNameTableDetailsMap;
    /**
     * Filled only when clustering runs. It lists the table IDs of each cluster, with cluster IDs
     * starting at 1.
     */
    private final HashMap<Long, List<Long>> clusterIDTableIDListMap;
    private final HashMap<Long, TableDetails> tableIDTableDetailMap;
    private final HashMap<Long, RelNode> tableIDRelNodeMap;
    private final HashMap<Long, List<ColumnDetails>> tableIDColumnDetailsMap;

    /**
     * Holds the IDs of LOOKUP columns, which createClusters reads to build table links.
     */
    private final HashSet<Long> fkColumnIDSet;
    
    /**
     * Caches the computed table key for each raw table name, so each key is built only once.
     */
    private final HashMap<String, String> tableDataMap;

    /**
     * Every ColumnDetails created in this class receives this null value.
     */
    final Integer defaultUniqueID = null;

    public NLPConsumableDataGeneratorAlternate(DMTable[] tables) throws JSONException {
        dimensionDict = new Dictionary(Boolean.FALSE);
        measureDict = new Dictionary(Boolean.FALSE);
        tableDict = new Dictionary(Boolean.FALSE);

        matchFinderColumnIDMap = new HashMap<>();
        columnIDcolumnDetailsMap = new HashMap<>();
        dateColumnList = new ArrayList<>();
        columnIdSynonymMap = new HashMap<>();
        tableIDDefaultColumnsMap = new HashMap<>();

        tableNameTableDetailsMap = new HashMap<>();
        clusterIDTableIDListMap = new HashMap<>();
        fkColumnIDSet = new HashSet<>();

        tableIDTableDetailMap = new HashMap<>();
        tableIDRelNodeMap = new HashMap<>();
        tableDataMap = new HashMap<>();

        tableIDColumnDetailsMap = new HashMap<>();
        // The collections must exist before this call, since processDataModel fills all of them.
        processDataModel(tables);
    }

    /**
     * These getters return the fields themselves rather than copies, so callers read and can
     * modify the built state.
     */
    public final Dictionary getDimensionDictionary() {
        return dimensionDict;
    }

    public final Dictionary getMeasureDictionary() {
        return measureDict;
    }

    public final Dictionary getTableDictionary() {
        return tableDict;
    }

    public final HashMap<String, HashMap<String, ArrayList<Long>>> getTableNameColumnNameColumnIDMap() {
        return matchFinderColumnIDMap;
    }

    public final HashMap<Long, ColumnDetails> getColumnDetailsColumnIDMap() {
        return columnIDcolumnDetailsMap;
    }

    public final HashMap<Long, String[]> getColumnIdSynonymMap() {
        return columnIdSynonymMap;
    }

    public final HashMap<Long, TableDefaultColumns> getTableIDDefaultColumnsMap() {
        return tableIDDefaultColumnsMap;
    }

    public final HashMap<Long, List<Long>> getClusterIDTableIDListMap() {
        return clusterIDTableIDListMap;
    }

    public final HashMap<Long, RelNode> getTableIDRelNodeMap() {
        return tableIDRelNodeMap;
    }

    public final HashMap<String, TableDetails> getTableNameTableDetailsMap() {
        return tableNameTableDetailsMap;
    }

    public final HashMap<Long, TableDetails> getTableIDTableDetailsMap() {
        return tableIDTableDetailMap;
    }

    public final HashMap<Long, List<ColumnDetails>> getTableIDColumnDetailsMap() {
        return tableIDColumnDetailsMap;
    }

    /**
     * Unlike the other getters, this returns a new array of clone() results instead of the stored
     * list.
     */
    public final ColumnDetails[] getDateColumns() {
        ColumnDetails[] responseData = new ColumnDetails[dateColumnList.size()];
        Iterator listItr = dateColumnList.iterator();
        int index = 0;
        while (listItr.hasNext()) {
            responseData[index++] = ((ColumnDetails) listItr.next()).clone();
        }
        return responseData;
    }
    
    /**
     * Returns four variants, all flagged TRUE: the stemmed column tokens, those tokens as one
     * space-free token, the stemmed table-plus-column tokens, and that sequence as one space-free
     * token.
     */
    private ArrayList<StandardColumnDetailsData> getStemmedData(String tableName, String columnName){
        ArrayList<StandardColumnDetailsData> data = new ArrayList<>();
        Stemmer stemmer = new Stemmer();
        String []stemmedData = stemmer.stemTokens(columnName.split(" "));
        data.add(new StandardColumnDetailsData(stemmedData, Boolean.TRUE));

        String noSpaceHolder = DataModelProcessorUtil.arrayToString(stemmedData);
        // Removing every space and then splitting on a space yields a one-element array, so the
        // joined name becomes a single dictionary token.
        noSpaceHolder = noSpaceHolder.replaceAll(" ", "");
        data.add(new StandardColumnDetailsData(noSpaceHolder.split(" "), Boolean.TRUE));

        stemmedData = stemmer.stemTokens((tableName + " " + columnName).split(" "));
        data.add(new StandardColumnDetailsData(stemmedData, Boolean.TRUE));

        noSpaceHolder = DataModelProcessorUtil.arrayToString(stemmedData);
        noSpaceHolder = noSpaceHolder.replaceAll(" ", "");
        data.add(new StandardColumnDetailsData(noSpaceHolder.split(" "), Boolean.TRUE));

        return data;
    }

    /**
     * Builds eight variants: the four unstemmed forms below, followed by the four from
     * getStemmedData. For table "sales" and column "order date", the unstemmed ones are [order,
     * date], [orderdate], [sales, order, date] and [salesorderdate].
     */
    private ArrayList<StandardColumnDetailsData> getData(String tableName, String columnName) {
        ArrayList<StandardColumnDetailsData> data = new ArrayList<>();
        String []column = columnName.split(" ");
        String []columnNoSpace = columnName.replaceAll(" ", "").split(" ");
        String []tableColumn = (tableName + " " + columnName).split(" ");
        String []tableColumnNoSpace = (tableName + columnName).replaceAll(" ", "").split(" ");
        
        data.add(new StandardColumnDetailsData(column, Boolean.TRUE));
        data.add(new StandardColumnDetailsData(columnNoSpace, Boolean.TRUE));
        data.add(new StandardColumnDetailsData(tableColumn, Boolean.TRUE));
        data.add(new StandardColumnDetailsData(tableColumnNoSpace, Boolean.TRUE));
        ArrayList<StandardColumnDetailsData> stemmedData =  getStemmedData(tableName, columnName);
        data.addAll(stemmedData);
        return (data);
    }

    /**
     * Produces space-free keys. key1 concatenates the preprocessed tokens. key2 keeps each token
     * that contains its stem and uses the stem otherwise; it is added only when it differs from
     * key1. Each synonym then adds one stemmed, space-free key carrying the extra TRUE flag and
     * the original synonym text. The first entry is always key1, so the list is never empty.
     */
    private ArrayList<StandardColumnDetailsData> getAlternateMapData(String tableName, String columnName, String[] synonymArray) {
        String[] tokens = TreeUtil.preProcessValue(tableName + " " + columnName).split(" ");

        Stemmer stemmer = new Stemmer();
        String[] stemmedTokens = stemmer.stemTokens(tokens);

        String processedKey, key1 = "", key2 = "";
        // The loop runs over the stemmed length and indexes tokens with the same i, which relies
        // on stemTokens returning one stem per token.
        Integer size = stemmedTokens.length;
        for (int i = 0; i < size; i++) {
            key1 += tokens[i];
            // If the tokens were [sales, categories] and the stems were [sale, category], sales
            // contains sale and stays, while categories does not contain category. So key1 is
            // salescategories and key2 is salescategory.
            key2 += (tokens[i].contains(stemmedTokens[i]) ? tokens[i] : stemmedTokens[i]);
        }

        processedKey = key1;

        ArrayList<StandardColumnDetailsData> newList = new ArrayList<>(1);
        newList.add(new StandardColumnDetailsData(processedKey.split(" "), Boolean.TRUE));

        if (!key1.equals(key2)) {
            processedKey = key2;
            newList.add(new StandardColumnDetailsData(processedKey.split(" "), Boolean.TRUE));
        }

        if (synonymArray != null) {
            String synonymProcessedKey;
            for (String synonym : synonymArray) {
                String[] synonymTokens = TreeUtil.preProcessValue(synonym).split(" ");
                synonymProcessedKey = DataModelProcessorUtil.arrayToString(stemmer.stemTokens(synonymTokens)).replaceAll(" ", "");
                newList.add(new StandardColumnDetailsData(synonymProcessedKey.split(" "), Boolean.TRUE, Boolean.TRUE, synonym));
            }
        }
        
        return newList;
    }
    
    
    /**
     * Copies each entry in order. For entries with at most DATAMODEL_UNORDEREDCOMBO_LIMIT tokens,
     * it also adds every reordering of their tokens as entries flagged FALSE. addDataToDictionary
     * still stores those entries, but addDataToColumnIDMap would skip them.
     */
    private ArrayList<StandardColumnDetailsData> getComboData(ArrayList<StandardColumnDetailsData> data) {
        ArrayList<StandardColumnDetailsData> comboData = new ArrayList<>();
        // This set is not cleared between entries. After each entry, the list receives every
        // distinct reordering collected so far, including those from earlier entries, even when
        // the current entry is above the limit.
        HashSet<String> finalCombinations = new HashSet<>();
        Iterator itr = data.iterator();
        while (itr.hasNext()) {
            StandardColumnDetailsData holder = (StandardColumnDetailsData) itr.next();
            String[] tokens = holder.getTokens();
            // The limit bounds factorial growth: four tokens already give 24 orderings.
            if (tokens.length <= RAZConstants.DATAMODEL_UNORDEREDCOMBO_LIMIT) {
                unorderedCombinationGenerator(new String[0], tokens, finalCombinations);
            }
            comboData.add(holder);
            for (String val : finalCombinations) {
                comboData.add(new StandardColumnDetailsData(val.split(" "), Boolean.FALSE));
            }
        }
        return (comboData);
    }

    /**
     * Recursively builds every ordering of input. Each step moves one remaining token to the end
     * of prefix, and when no tokens remain the joined prefix goes into the set. For [order, date]
     * it adds the joins of [order, date] and [date, order]. Repeated tokens collapse into one
     * string through the set, and an empty input adds the join of an empty prefix.
     */
    private void unorderedCombinationGenerator(String[] prefix, String[] input, HashSet<String> finalCombinations) {
        int inputLength = input.length;
        if (inputLength == 0) {
            finalCombinations.add(DataModelProcessorUtil.arrayToString(prefix));
        } else {
            for (int i = 0; i < inputLength; i++) {

                // Fresh lists are built for each branch, so sibling calls never share the arrays
                // they pass down.
                ArrayList<String> alist = new ArrayList<>(Arrays.asList(input));
                alist.remove(i);
                String[] arr = new String[alist.size()];
                arr = alist.toArray(arr);

                ArrayList<String> preList = new ArrayList<>(Arrays.asList(prefix));
                preList.add(input[i]);
                String[] newPrefix = new String[preList.size()];
                newPrefix = preList.toArray(newPrefix);

                unorderedCombinationGenerator(newPrefix, arr, finalCombinations);
            }
        }
    }

    /**
     * Stores every entry's tokens as one StringList, whatever its column-details flag.
     */
    private void addDataToDictionary(Dictionary dictionary, ArrayList<StandardColumnDetailsData> data) {

        Iterator itr = data.iterator();
        while (itr.hasNext()) {
            StandardColumnDetailsData dataHolder = (StandardColumnDetailsData) itr.next();
            dictionary.put(new StringList(dataHolder.getTokens()));
        }
    }

    private void addSynonymsToHashMap(Long columnId, String[] synonymArray) {
        columnIdSynonymMap.put(columnId, synonymArray);
    }

    /**
     * Only entries flagged TRUE count, and only the first one creates the ColumnDetails for
     * columnID. Later entries, or later calls for the same ID, leave the stored object and the
     * table's column list unchanged. processTable passes the column's parent column ID as
     * parentTableID.
     */
    private void addDataToColumnIDMap(ArrayList<StandardColumnDetailsData> data,
            TableDetails table, String columnName, String dbColumnName, Long columnID, ColumnType colType,
            DefaultType defaultType, ColumnProperty columnProperty, Long parentTableID,int usageCount, String[] synonyms) {
        Iterator finalDataItr = data.iterator();
        StandardColumnDetailsData holder;
        while (finalDataItr.hasNext()) {
            holder = (StandardColumnDetailsData) finalDataItr.next();
            if(holder.addToColumnDetailsMap() == Boolean.FALSE){
                continue;
            }
            ColumnDetails newColumnDetails = new  ColumnDetails(table, columnName, dbColumnName, columnID, colType, 
                defaultType, columnProperty, parentTableID, defaultUniqueID, usageCount, synonyms);
            // This guard keeps exactly one ColumnDetails per column ID in both
            // columnIDcolumnDetailsMap and tableIDColumnDetailsMap.
            if (columnIDcolumnDetailsMap.get(columnID) == null) {
                columnIDcolumnDetailsMap.put(columnID, newColumnDetails);
                addColumnToTableIDMap(table.getTableID(), newColumnDetails);
            }
        }
    }

    /**
     * Appends to the table's list, creating the list for the table's first column.
     */
    private void addColumnToTableIDMap(Long tableID, ColumnDetails cd) {
       if (tableIDColumnDetailsMap.containsKey(tableID)) {
            tableIDColumnDetailsMap.get(tableID).add(cd);
        }
        else {
            List<ColumnDetails> cdList = new ArrayList<>();
            cdList.add(cd);
            tableIDColumnDetailsMap.put(tableID, cdList);
        }
    }
    
    /**
     * Files columnID under a table key and under each column key. The table key concatenates all
     * keys getAlternateMapData returns for the table alone, so when key2 differs from key1 both
     * are joined end to end. Column keys come from the column name and from each synonym, and each
     * is mapped separately.
     */
    private void addDataToHashMap(String table, String column, String[] synonyms, Long columnID) {
        String colKey, tableKey = "";
        if(!tableDataMap.containsKey(table)){
            ArrayList<StandardColumnDetailsData> temp = getAlternateMapData(table, "", null);
            for(StandardColumnDetailsData val: temp){
                // With keys salescategories and salescategory, this yields
                // salescategoriessalescategory.
                tableKey += DataModelProcessorUtil.arrayToString(val.getTokens()).replaceAll(" ", "");
            }
            tableDataMap.put(table, tableKey);
        }
        else{
            tableKey = tableDataMap.get(table);
        }
    
        ArrayList<StandardColumnDetailsData> columnData =  getAlternateMapData("", column, synonyms);
        for(StandardColumnDetailsData val: columnData){
            colKey = DataModelProcessorUtil.arrayToString(val.getTokens()).replaceAll(" ", "");
            
            // The same column ID is appended again if two of its keys coincide, for example a
            // synonym that reduces to the column's own key.
            if (matchFinderColumnIDMap.containsKey(tableKey)) {
                if (matchFinderColumnIDMap.get(tableKey).containsKey(colKey)) {
                    matchFinderColumnIDMap.get(tableKey).get(colKey).add(columnID);
                } else {
                    ArrayList<Long> newList = new ArrayList<>();
                    newList.add(columnID);
                    matchFinderColumnIDMap.get(tableKey).put(colKey, newList);
                }
            } else {
                ArrayList<Long> newList = new ArrayList<>();
                newList.add(columnID);
                HashMap<String, ArrayList<Long>> temp = new HashMap<>();
                temp.put(colKey, newList);
                matchFinderColumnIDMap.put(tableKey, temp);
            }
        }
    }

    /**
     * Builds dictionary entries from synonyms: for each synonym, the trimmed lower-cased tokens
     * and their stems, both flagged TRUE. It returns null, not an empty list, when synonymData is
     * null, so callers must check.
     */
    private ArrayList<StandardColumnDetailsData> addSynonymsToColumnDetailsMap(String[] synonymData) {
        ArrayList<StandardColumnDetailsData> synonymColumnDetailsList = null;
        
        Stemmer stemmer = new Stemmer();
        
        if (synonymData != null) {
            synonymColumnDetailsList = new ArrayList<>();
            StandardColumnDetailsData synonymColumnDetails, stemmedSynonymColumnDetails;
            for (String synonym : synonymData) {
                String[] columnName = synonym.trim().toLowerCase().split(" ");
                synonymColumnDetails = new StandardColumnDetailsData(columnName, Boolean.TRUE);
                synonymColumnDetailsList.add(synonymColumnDetails);

                String[] stemmedEntriesArray = stemmer.stemTokens(columnName);
                stemmedSynonymColumnDetails = new StandardColumnDetailsData(stemmedEntriesArray, Boolean.TRUE);
                synonymColumnDetailsList.add(stemmedSynonymColumnDetails);
            }
        }
        return (synonymColumnDetailsList);
    }

    /**
     * The ColumnDetails created here is a new object, distinct from the one in
     * columnIDcolumnDetailsMap for the same column.
     */
    private void addToDateList(TableDetails table, String columnName, String dbColumnName, Long columnID, ColumnType colType, DefaultType defaultType, 
            ColumnProperty columnProperty, Long parentTableID,int usageCount, String[] synonyms) {
        dateColumnList.add(new ColumnDetails(table, columnName, dbColumnName, columnID, colType, 
             defaultType, columnProperty, parentTableID, defaultUniqueID, usageCount, synonyms));
    }

    /**
     * Compares the column with the table's default measure, dimension and date IDs in that order,
     * so the first match wins. A table with no registered defaults, or no match, gives NIL. This
     * lookup depends on processDataModel registering defaults before it calls processTable.
     */
    private DefaultType getDefaultType(Long tableID, Long columnID) {
        Long id;
        TableDefaultColumns defaultColumns = tableIDDefaultColumnsMap.get(tableID);
        if(defaultColumns==null){
            return DefaultType.NIL;
        }
        if ((id = defaultColumns.getDefaultMeasureID()) != null && id.equals(columnID)) {
            return DefaultType.MEASURE;
        } else if ((id = defaultColumns.getDefaultDimensionID()) != null && id.equals(columnID)) {
            return DefaultType.DIMENSION;
        } else if ((id = defaultColumns.getDefaultDateID()) != null && id.equals(columnID)) {
            return DefaultType.DATE;
        }
        return DefaultType.NIL;
    }

    /**
     * Registers the table under its raw name and its ID, then files each column. The dictionary
     * variants come from preprocessed names, while getAlternateMapData and addDataToHashMap
     * receive the raw names and preprocess them themselves.
     */
    private void processTable(DMTable table) throws JSONException {
        Long tableID = table.getTableID();
        Long tableObjID = table.getTableObjID();
        String tableName = table.getTableName();
        String dbTableName = table.getDbTableName();
        String tableNamePreProcessed = TreeUtil.preProcessValue(tableName);
        int tblUsageCount = table.getUsageCount();
        boolean isFavorite = table.isFavorite();
        TableDetails curTable = new TableDetails(tableName, dbTableName, tableID, tableObjID, tblUsageCount, isFavorite);
        tableNameTableDetailsMap.put(tableName, curTable);
        tableIDTableDetailMap.put(tableID, curTable);

        DMColumn[] columns = table.getColumns();

        for (DMColumn column : columns) {
            Long columnID = column.getColumnID();
            String columnName = column.getColumnName();
            String dbColumnName = column.getDbColumnName();
            String[] synonymArray = column.getSynonymData();
            String columnNamePreProcessed = TreeUtil.preProcessValue(columnName);

            Long parentColumnID = column.getParentColumnID();

            ColumnType columnType = column.getColumnType();
            DefaultType defaultType = getDefaultType(tableID, columnID);
            ColumnProperty columnProperty = column.getColumnProperty();

            ArrayList<StandardColumnDetailsData> data = getData(tableNamePreProcessed, columnNamePreProcessed);
            int usageCount = column.getUsageCount();
            
            // LOOKUP columns are recorded so that createClusters can later link their table to the
            // parent column's table.
            if (columnProperty.equals(ColumnProperty.LOOKUP)) {
                fkColumnIDSet.add(columnID);
            }
            
            // Synonym entries are appended after the reorderings, so synonyms themselves are never
            // reordered.
            ArrayList<StandardColumnDetailsData> comboData = getComboData(data);
            ArrayList<StandardColumnDetailsData> synonymLocationArr = addSynonymsToColumnDetailsMap(synonymArray);
            if (synonymLocationArr != null) {
                comboData.addAll(synonymLocationArr);

            }
            // Primary and lookup columns go to the dimension dictionary whatever their type. Other
            // columns reach the measure dictionary only with a measure type. Columns in neither
            // set reach no dictionary, but they are still mapped below.
            if (RAZConstants.DIMENSION_TYPE_SET.contains(columnType) || columnProperty.equals(ColumnProperty.PRIMARY) || columnProperty.equals(ColumnProperty.LOOKUP)) {
                addDataToDictionary(dimensionDict, comboData);
            }
            else if (RAZConstants.MEASURE_TYPE_SET.contains(columnType)) {
                addDataToDictionary(measureDict, comboData);
            }

            ArrayList<StandardColumnDetailsData> alternateData =getAlternateMapData(tableName, columnName, synonymArray);
            addDataToHashMap(tableName, columnName, synonymArray, columnID);
            addDataToColumnIDMap(alternateData, curTable, columnName, dbColumnName, columnID, columnType, defaultType, 
                    columnProperty, parentColumnID, usageCount, synonymArray);
            addSynonymsToHashMap(columnID, synonymArray);

            // Date-type columns are listed here in addition to being mapped above, not instead of
            // it.
            if (RAZConstants.DATE_TYPE_SET.contains(columnType)) {
                addToDateList(curTable, columnName, dbColumnName, columnID, columnType, defaultType, columnProperty, 
                    parentColumnID, usageCount, synonymArray);
            }
        }
    }

    /**
     * Handles the tables in array order. The stemmed table name goes to tableDict, and after the
     * table's columns are filed, the raw and stemmed table names go to the dimension dictionary.
     * This is skipped if the measure dictionary already holds either name, which at that point can
     * only come from this table or earlier ones.
     */
    private void processDataModel(DMTable[] tables) throws JSONException {
        Stemmer stemmer = new Stemmer();

        for (DMTable table : tables) {
            String tableName = table.getTableName();
            tableName = TreeUtil.preProcessValue(tableName);
            String[] tableTokens = tableName.split(" ");
            String[] stemTokens = stemmer.stemTokens(tableTokens);
            tableDict.put(new StringList(stemTokens));

            // Defaults must be stored before processTable, because getDefaultType reads them while
            // filing columns.
            TableDefaultColumns dc = table.getDefaultColumns();
            if( dc != null ){
                tableIDDefaultColumnsMap.put(table.getTableID(), dc);
            }

            processTable(table);
            StringList tableTokenList = new StringList(tableTokens);
            StringList stemmedTableTokenList = new StringList(stemTokens);

            if (!(measureDict.contains(tableTokenList) || measureDict.contains(stemmedTableTokenList))) {
                dimensionDict.put(tableTokenList);
                dimensionDict.put(stemmedTableTokenList);
            }
        }
        
        // Clusters and levels are built only for a MapperEngineRelImpl mapper. If getMapper throws
        // one of the caught reflection exceptions, both steps are skipped and the error is logged.
        try {
            if (RAZUtil.getMapper() instanceof MapperEngineRelImpl) {
                createClusters();
                findRootAndAssignLevels();
            }
        } catch (ClassNotFoundException|InstantiationException|IllegalAccessException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Turns lookup columns into a graph of RelNodes, then numbers its connected components. Each
     * lookup column links its table, as child, to the parent column's table. Each link is added
     * only if not already present, so several keys between the same two tables give one edge. A
     * self-reference makes a table its own parent and child.
     */
    private void createClusters() {

        for (Long fkID : fkColumnIDSet) {
            ColumnDetails fkColumnDetails = columnIDcolumnDetailsMap.get(fkID);
            // fkColumnDetails exists for every lookup column, because addDataToColumnIDMap always
            // stores one ColumnDetails per column. The parent lookup, however, can return null.
            ColumnDetails parentColumnDetails = columnIDcolumnDetailsMap.get(fkColumnDetails.getParentColumnID());
            Long fkTableID = fkColumnDetails.getTable().getTableID();
            if(parentColumnDetails == null) {
                LOGGER.log(Level.WARNING, "Missing parent Information, Child will be treated as a seperate cluster in case of no other connections");
                createNodeIFNotPresent(fkTableID, tableIDRelNodeMap);
                continue;
            }
            Long parentTableID = parentColumnDetails.getTable().getTableID();

            createNodeIFNotPresent(fkTableID, tableIDRelNodeMap);
            createNodeIFNotPresent(parentTableID, tableIDRelNodeMap);
            
            RelNode relNodeForFKColumn = tableIDRelNodeMap.get(fkTableID);
            RelNode relNodeForParentColumn = tableIDRelNodeMap.get(parentTableID);

            Boolean addParentToFK = true;
            Boolean addChildToPK = true;

            for (RelNode relNode : relNodeForFKColumn.getParentNodeList()) {
                if (relNode.getTableID().equals(relNodeForParentColumn.getTableID())) {
                    addParentToFK = false;
                    break;
                }
            }

            for ( RelNode relNode : relNodeForParentColumn.getChildNodeList()) {
                if (relNode.getTableID().equals(relNodeForFKColumn.getTableID())) {
                    addChildToPK = false;
                    break;
                }
            }

            if (addParentToFK) {
                relNodeForFKColumn.addParentNode(relNodeForParentColumn);
            }

            if (addChildToPK) {
                relNodeForParentColumn.addChildNode(relNodeForFKColumn);
            }
        }

        // Tables without any link still get a node, so each one forms its own single-table
        // cluster.
        for (Long tableID : tableIDTableDetailMap.keySet()) {
            if(!tableIDRelNodeMap.containsKey(tableID)) {
                tableIDRelNodeMap.put(tableID, new RelNode(tableID));
            }
        }

        HashSet<Long> clusteredTables = new HashSet<>();
        Long clusterID = 0L;
        Long tableID;

        // Cluster IDs start at 1 and follow HashMap iteration order, not table order. Nodes
        // already placed are skipped, so each table ends up in exactly one cluster.
        for (RelNode relNode : tableIDRelNodeMap.values()) {
            tableID = relNode.getTableID();
            if (clusteredTables.contains(tableID)) {
                continue;
            }

            ++clusterID;
            HashSet<Long> visitedTables = new HashSet<>();
            traverseRelNode(relNode, visitedTables);

            clusterIDTableIDListMap.put(clusterID, new ArrayList<Long>(visitedTables));
            setClusterInTableDetails(clusterID, visitedTables);
            clusteredTables.addAll(visitedTables);
        }

    }

    private void createNodeIFNotPresent(Long tableID, HashMap<Long, RelNode> tableIDRelNodeMap) {
        if (!tableIDRelNodeMap.containsKey(tableID)) {
            tableIDRelNodeMap.put(tableID, new RelNode(tableID));
        }
    }

    /**
     * Walks depth-first over both child and parent links, so it collects the whole connected
     * component regardless of link direction. The visited check stops cycles, and recursion depth
     * grows with the longest chain walked.
     */
    private void traverseRelNode(RelNode relNode, Set<Long> visitedTables) {

        Long tableID = relNode.getTableID();
        if (visitedTables.contains(tableID)) {
            return;
        }

        visitedTables.add(tableID);
        List<RelNode> childNodes = relNode.getChildNodeList();
        List<RelNode> parentNodes = relNode.getParentNodeList();

        for (RelNode childNode : childNodes) {
            traverseRelNode(childNode, visitedTables);
        }

        for (RelNode parentNode : parentNodes) {
            traverseRelNode(parentNode, visitedTables);
        }
    }

    /**
     * Every visited ID has TableDetails, because nodes are only created for tables that
     * processTable registered.
     */
    private void setClusterInTableDetails(Long clusterID, Set<Long> visitedTableIDList) {
        for(Long tableID : visitedTableIDList) {
            tableIDTableDetailMap.get(tableID).setClusterID(clusterID);
        }
    }

    /**
     * For each cluster, picks a table with no child nodes as the root (the last such table in list
     * order when several exist) and assigns levels outward from it. A cluster in which every table
     * has a child, such as a cycle, gets no levels and is only logged.
     */
    @Deprecated
    private void findRootAndAssignLevels() {

        for (Long clusterID : clusterIDTableIDListMap.keySet()) {
            List<Long> tableIDList = clusterIDTableIDListMap.get(clusterID);
            RelNode virtualRootNode = null;
            RelNode relNode;
            for ( Long tableID : tableIDList) {
               relNode = tableIDRelNodeMap.get(tableID);
               if (relNode.getChildNodeList().isEmpty()) {
                  virtualRootNode = relNode;
                  // assuming there is only one root node in a cluster
               }
            } 
            
            if (virtualRootNode == null) {
                LOGGER.log(Level.SEVERE, "No Root node identified, Unable to assign cluster level");
            } else {
                Integer level = 0;
                HashSet<Long> levelSet = new HashSet<>();
                setLevel(virtualRootNode , level, levelSet);
            }

        }

    }

    /**
     * Assigns hop distance from the root over parent and child links. A neighbour is revisited
     * when it is new to this walk or its level exceeds level + 1, so a table first reached by a
     * long path is lowered later. For example, if root R has parents A and B, and B is also A's
     * parent, visiting A first sets B to 2; R's direct link then resets B to 1.
     */
    private void setLevel(RelNode relNode, Integer level, HashSet<Long> levelSet) {

        relNode.setTableLevel(level);
        levelSet.add(relNode.getTableID());
        
        for (RelNode parentNode : relNode.getParentNodeList()) {
            // Short-circuiting means getTableLevel is read only for tables already levelled in
            // this walk, so an unset level is never compared.
            if (!((levelSet.contains(parentNode.getTableID()) && parentNode.getTableLevel() <= level + 1))) {
                setLevel(parentNode, level + 1, levelSet);
            }
        }

        for (RelNode childNode : relNode.getChildNodeList()) {
            if (!(levelSet.contains(childNode.getTableID()) && childNode.getTableLevel() <= level + 1)) {
                setLevel(childNode, level + 1, levelSet);
            }
        }
    }

}
