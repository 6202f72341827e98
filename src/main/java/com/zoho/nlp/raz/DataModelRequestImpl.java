/*
 * Builds and caches the NLP data model of a database from table and column metadata, read either
 * as JSON from the REST URL that RAZUtil supplies or from an XML stream. getNLPDataModel fetches
 * the JSON through getResponseFromURL, and getCustomDataModel turns each view of type TABLE into a
 * DMTable. It then hands the array to getNLPDataBase, which uses processDMTable and its two lookup
 * helpers to link tables through column parent ids and to group linked tables into one NLPCluster
 * each. Built models live in a static map shared by all instances, and every access to it is
 * synchronized on that map. getDMTablesFromXMLFile produces the same DMTable[] form that
 * getNLPDataBase takes.
 */
package com.zoho.nlp.raz;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.datamodel.meta.ColumnPriority;
import com.zoho.nlp.datamodel.meta.ColumnProperty;
import com.zoho.nlp.datamodel.meta.DMColumn;
import com.zoho.nlp.datamodel.meta.DMTable;
import com.zoho.nlp.datamodel.meta.DefaultType;
import com.zoho.nlp.datamodel.meta.NLPCluster;
import com.zoho.nlp.datamodel.meta.NLPColumn;
import com.zoho.nlp.datamodel.meta.NLPDataBase;
import com.zoho.nlp.datamodel.meta.NLPTable;
import com.zoho.nlp.datamodel.meta.TablePriority;
import com.zoho.nlp.raz.permissions.PermissionsDefaultImpl;
import com.zoho.nlp.raz.permissions.PermissionsInterface;
import com.zoho.nlp.raz.util.RAZUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Serves the NLPDataModelRequester calls from the cache; none of its methods reads the
 * HttpServletRequest arguments.
 */
public class DataModelRequestImpl implements NLPDataModelRequester{
   
    /**
     * Lookup columns get no type of their own and are treated as plain text.
     */
    private static final ColumnType LOOKUPCOLUMN_DATATYPE = ColumnType.PLAIN;
    /**
     * Attribute names that getDMTablesFromXMLFile reads from the XML table and column elements.
     */
    private static final String TABLE_NAME = "TABLE_NAME";  // No I18N
    private static final String TABLE_TYPE = "TABLE_TYPE";  // No I18N
    private static final String COLUMN_NAME = "COLUMN_NAME";  // No I18N
    private static final String COLUMN_TYPE = "TYPE_NAME";  // No I18N
    private static final String COLUMN_ID = "COLUMN_ID";  // No I18N
    private static final String TABLE_ID = "TABLE_ID";  // No I18N
    private static final String PARENT_ID = "PARENT_ID";  // No I18N
    private static final String COLUMN_PROPERTY = "PROPERTY";  // No I18N
    /**
     * Built models keyed by database id. The map is static, so every instance shares one cache.
     * Nothing here removes an entry, so a model stays cached once built.
     */
    private static HashMap<Long, NLPDataBase> nlpDatabasesMap = new HashMap<>();
    private static final Logger LOGGER = Logger.getLogger(DataModelRequestImpl.class.getName());
    
    
    @Override
    public NLPDataBase getNLPDataModel(Long dbID, HttpServletRequest request) {
        // Cache the data model per database
        synchronized (nlpDatabasesMap) {
            if(!nlpDatabasesMap.containsKey(dbID)){
                // The URL takes no database id, so every dbID is fetched from the same address;
                // the id only keys the cache and tags the clusters. The fetch runs while the lock
                // is held, so other callers wait for it.
                String url = RAZUtil.getDataModelURL();
                // A failed fetch returns null, which is not cached, so a later call fetches again.
                NLPDataBase nlpDatabase = getNLPDataModel(dbID,url);
                if(nlpDatabase != null){
                    nlpDatabasesMap.put(dbID,nlpDatabase);
                }
            }
            return nlpDatabasesMap.get(dbID);
        }
        
    }

    @Override
    public Boolean isDBModified(Long dbID, Long createdTime, HttpServletRequest request) {
        // Always FALSE, so callers never treat a cached model as stale.
        return Boolean.FALSE;
    }

    @Override
    public NLPCluster getCluster(Long dbID, Long clusterID, HttpServletRequest request) {
        try {
            synchronized (nlpDatabasesMap) {
                if (nlpDatabasesMap.containsKey(dbID) == false) {
                    // Loads and caches the model so the lookup below finds the key. A failed load
                    // caches nothing, and the catch below gives the empty cluster.
                    getNLPDataModel(dbID, request);
                }
                return nlpDatabasesMap.get(dbID).getCluster(clusterID);
            }
        } catch (Exception ex) {
            Logger.getLogger(DataModelRequestDemoImpl.class.getName()).log(Level.SEVERE, null, ex);
            return new NLPCluster(dbID, clusterID);
        }
    }
    
    /**
     * Returns a new default permissions object on each call, for any database.
     */
    @Override
    public PermissionsInterface getPermissionDetails(Long dbID, HttpServletRequest request) throws Exception{
        PermissionsInterface permissionsInterface = new PermissionsDefaultImpl();
        return permissionsInterface;
    }
    
    /**
     * Fetches and builds without touching the cache; the request overload adds the caching on top
     * of this.
     */
    public NLPDataBase getNLPDataModel(Long dbID,String url){
        NLPDataBase nlpDatabase;
        try {
            nlpDatabase = getCustomDataModel(dbID, url);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE,"unable to fetch datamodel from RestAPI");
            // Any failure, whether the fetch or the JSON structure, gives null: no database.
            nlpDatabase = null;
        }
        return nlpDatabase;
    }
    
    /**
     * Reads the whole response body as one string. Any status other than 200 throws IOException
     * carrying the server's response message, and the finally block disconnects on every path.
     */
    private static String getResponseFromURL(String urlStr) throws IOException{
       URL url = new URL(urlStr);
       HttpURLConnection conn = (HttpURLConnection) url.openConnection();
       try {
       if(conn.getResponseCode() != 200)
       {
              throw new IOException(conn.getResponseMessage());
       }


       // Buffer the result into a string
       StringBuilder sb = new StringBuilder();
       // InputStreamReader with no charset decodes using the platform default.
       try (BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
       String line;
       // Lines are joined with no separator, so line breaks in the body are dropped, which JSON
       // tolerates between tokens.
       while ((line = rd.readLine()) != null)
       {
              sb.append(line);
       }
       }

       return sb.toString();
       } finally {
       conn.disconnect();
       }
    }

    /**
     * Maps column type display names to ColumnType by exact, case-sensitive match. Any other name
     * is logged and gives NO_TYPE, and a null name throws NullPointerException from the string
     * switch.
     */
    private static ColumnType getColumnType(String columnType) {
        switch (columnType) {
            case "Plain Text":
                return ColumnType.PLAIN;
            case "Multi Line Text":
                return ColumnType.MULTI_LINE;
            case "E-Mail":
                return ColumnType.EMAIL;
            case "URL":
                return ColumnType.URL;
            case "Auto Number":
                return ColumnType.AUTO;
            case "Number":
                return ColumnType.NUMBER;
            case "Positive Number":
                return ColumnType.POSITIVE_NUMBER;
            case "Decimal Number":
                return ColumnType.DECIMAL_NUMBER;
            case "Currency":
                return ColumnType.CURRENCY;
            case "Percent":
                return ColumnType.PERCENT;
            case "Date":
                return ColumnType.DATE;
            case "Yes/No Decision":
                return ColumnType.BOOLEAN;
            case "Lookup Column":
                return LOOKUPCOLUMN_DATATYPE;
            default:
                LOGGER.log(Level.WARNING, "Invalid column type \"{0}\" - Assigning \"DEFAULT\"", columnType);
                return ColumnType.NO_TYPE;
        }
    }
    
    /**
     * LOOKUP, PRIMARY and FORMULA_COLUMN map to their enum values; any other text is logged and
     * gives NO_PROPERTY.
     */
    private static ColumnProperty getColumnProperty(String columnProperty) {
        switch (columnProperty) {
            case "LOOKUP":
                return ColumnProperty.LOOKUP;
            case "PRIMARY":
                return ColumnProperty.PRIMARY;
            case "FORMULA_COLUMN":
                return ColumnProperty.FORMULA_COLUMN;
            default:
                LOGGER.log(Level.WARNING, "Invalid column Property \"{0}\" - Assigning \"DEFAULT\"", columnProperty);
                return ColumnProperty.NO_PROPERTY;
        }
    }
    
    /**
     * Reads the list at response.result.views; a missing key anywhere along that path throws
     * JSONException to the caller.
     */
    private static NLPDataBase getCustomDataModel(Long dbID,String url) throws JSONException, Exception{
        Integer finalTableCount = 0 , totalColumnCount = 0;
        LOGGER.log(Level.FINER, "Loading data model");
        //Fetch response URL
        String httpResponse = "";
        // A failed fetch is only logged here, and parsing then runs on the empty text still held
        // in httpResponse.
        try {
            httpResponse = getResponseFromURL(url);
        } catch (IOException ex) {
            LOGGER.log(Level.WARNING, "DataModelHandler : Failed response for the requested dataModel.{0}", ex);
        }
        
        JSONObject userDataModel = new JSONObject(httpResponse);
        JSONArray tablesArray = userDataModel.getJSONObject("response").getJSONObject("result").getJSONArray("views");  // No I18N
        int tablesCount = tablesArray.length();
        ArrayList<DMTable> tableList = new ArrayList<>();
        for (int i = 0; i < tablesCount; i++) {
            JSONObject table = tablesArray.getJSONObject(i);
            // Views whose tableType is not TABLE, in any letter case, are logged and skipped and
            // add nothing to the counts.
            if(!table.getString("tableType").equalsIgnoreCase("TABLE")){
                LOGGER.log(Level.INFO,"Type is not a table but is {0},{1}",new Object[]{table.getString("tableType"),table.getString("tableName")});
                continue;
            }
            JSONArray columnsArray = table.getJSONArray("columns");  // No I18N
            String tableName = table.getString("tableName");  // No I18N
            int colCount = columnsArray.length();
            ArrayList<DMColumn> columnArrayList = new ArrayList<>();
            // colCount counts every JSON column, including ones dropped below for an unknown type,
            // so the logged total and the table's column count can exceed the columns kept.
            finalTableCount++;
            totalColumnCount = totalColumnCount + colCount;
            // Column ids restart at 0 in each table, so the same id recurs across tables. No JSON
            // column sets a parent id, so getNLPDataBase links nothing and each table becomes its
            // own cluster.
            Long defaultID = 0L;
            for (int j = 0; j < colCount; j++) {
                JSONObject column = columnsArray.getJSONObject(j);
                String columnName = column.getString("columnName");  // No I18N
                String typeName = column.getString("typeName");  // No I18N
                String[] synonymArr = null;
                ColumnType columnType = getColumnType(typeName);
                // Columns of unknown type are left out, but defaultID still advances, so kept ids
                // can have gaps: types Number, Foo and Date give ids 0 and 2.
                if(columnType != ColumnType.NO_TYPE){
                    columnArrayList.add(new DMColumn(columnName, "NA", defaultID, columnType, ColumnProperty.NO_PROPERTY, null, synonymArr));  // No I18N
                }
                defaultID++;
            }
            DMColumn[] columnList = columnArrayList.toArray(new DMColumn[columnArrayList.size()]);
            // Java evaluates arguments left to right, so both numeric arguments get the value
            // before the increment, which is the number of columns seen; a 3-column table gets 3
            // for both.
            tableList.add(new DMTable(tableName, "NA", defaultID, defaultID++, colCount, columnList));  // No I18N
        }
        LOGGER.log(Level.INFO, "Tables : {0} Columns : {1}", new Object[]{finalTableCount, totalColumnCount});
        LOGGER.log(Level.INFO, "DataModel loaded");
        DMTable[] tablesArr = new DMTable[tableList.size()];
        tablesArr = tableList.toArray(tablesArr);
        return getNLPDataBase(tablesArr, dbID);
    }
    
    /**
     * Processes the array slots in index order. processDMTable nulls each slot it handles, which
     * skips tables already pulled in as another table's parent and leaves the caller's array
     * emptied. Each surviving map entry becomes one NLPCluster, numbered from 1 in HashMap
     * iteration order rather than table order.
     */
    public static NLPDataBase getNLPDataBase(DMTable[] dmTablesArr, long dbId) throws Exception {
        NLPDataBase nlpDataBase = new NLPDataBase(dbId);
        HashMap<Integer,ArrayList<NLPTable>> clusterMap = new HashMap<>();
        for(int i=0;i<dmTablesArr.length;i++) {
            processDMTable(dmTablesArr, i, clusterMap);
        }
        Iterator it = clusterMap.entrySet().iterator();
        Long count = 1L;
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            ArrayList<NLPTable> nlpTablesArr = (ArrayList<NLPTable>)entry.getValue();
            NLPCluster nlpCluster = new NLPCluster(dbId, count++);
            // Both lists are walked, so each link is offered once from the child's side and again
            // from the parent's side, always as parent id to child id.
            for (NLPTable nlpTable:nlpTablesArr) {
                nlpCluster.addTable(nlpTable);
                ArrayList<NLPTable> parentTablesArr = new ArrayList<>(nlpTable.getParentTables());
                for(NLPTable parentTable:parentTablesArr) {
                    nlpCluster.addRelationShip(parentTable.getTableID(), nlpTable.getTableID());
                }
                ArrayList<NLPTable> chidTablesArr = new ArrayList<>(nlpTable.getChildTables());
                for(NLPTable childTable:chidTablesArr) {
                    nlpCluster.addRelationShip(nlpTable.getTableID(), childTable.getTableID());
                }
            }
            nlpDataBase.addCluster(nlpCluster);
        }
        return nlpDataBase;
    }
    
    /**
     * Turns the table at index into an NLPTable in a new cluster keyed by that index. For each
     * column with a parent id, it links the table to the table owning that column, building the
     * parent first if it is still unprocessed, and merges the two clusters.
     */
    public static void processDMTable(DMTable[] dmTablesArr, int index, HashMap<Integer,ArrayList<NLPTable>> clusterMap) throws Exception {
        DMTable tableObj = dmTablesArr[index];
        if(tableObj!=null){
            // Clearing the slot first keeps this table from being built twice, including when a
            // parent chain loops back to it through the recursion.
            dmTablesArr[index] = null;
            ArrayList<NLPTable> nlpTablesArr = new ArrayList<>();
            // Every table built here gets MEDIUM priority.
            NLPTable nlpTable = new NLPTable(tableObj.getTableID(), tableObj.getTableName(), new HashSet(), TablePriority.MEDIUM, Boolean.valueOf(true), null, null);
            nlpTablesArr.add(nlpTable);
            clusterMap.put(index, nlpTablesArr);
            DMColumn[] dmColumnsArr = tableObj.getColumns();
            for(DMColumn dmColumn:dmColumnsArr) {
                Long colId = dmColumn.getColumnID();
                String colName = dmColumn.getColumnName();
                ColumnType colType = dmColumn.getColumnType();
                ColumnProperty colProperty = dmColumn.getColumnProperty();
                DefaultType colDefaultType = DefaultType.NIL;
                String[] synArr = dmColumn.getSynonymData();
                // A null synonym array becomes an empty set.
                Set<String> synArrSet = new HashSet<>();
                if(synArr!=null) {
                    synArrSet = new HashSet<>(Arrays.asList(synArr));
                }
                int colUsageCount = dmColumn.getUsageCount();
                Long parentColId = dmColumn.getParentColumnID();
                NLPColumn column = new NLPColumn(colId, colName, colType, colProperty, colDefaultType, synArrSet, Integer.valueOf(colUsageCount), null, null, ColumnPriority.DEFAULT, null);
                column.setParentColumnID(parentColId);
                nlpTable.addNLPColumn(column);
                if(parentColId!=null) {
                    // If the parent is already built, scanning finds its cluster key. Otherwise
                    // its table is built recursively and the scan repeats. If no unprocessed table
                    // has that column id either, the column stays unlinked.
                    Integer parentKey = getParentKeyFromClusterMap(clusterMap, parentColId);
                    if(parentKey==null) {
                        Integer parentIndex = getIndexFromDMTablesArr(dmTablesArr, parentColId);
                        if(parentIndex!=null) {
                            processDMTable(dmTablesArr, parentIndex, clusterMap);
                            parentKey = getParentKeyFromClusterMap(clusterMap, parentColId);
                        }
                    }
                    // Link both ways, then fold the parent's cluster into this one and drop the
                    // parent's old key.
                    if(parentKey!=null) {
                        // Each table in the parent's cluster that owns the parent column gains
                        // this table as a child, and this table gains it as a parent.
                        ArrayList<NLPTable> parerntNlpTablesArr = clusterMap.get(parentKey);
                        for(NLPTable parentNlpTable:parerntNlpTablesArr) {
                            Set<Long> colIdsArr = parentNlpTable.getAllColumnDetails().keySet();
                            if(colIdsArr.contains(parentColId)) {
                                parentNlpTable.addChildTable(nlpTable);
                                nlpTable.addParentTable(parentNlpTable);
                            }
                        }
                        // Building the parent may have folded this table's cluster into another
                        // one, so this table's current key is looked up again.
                        Integer ownKey = getParentKeyFromClusterMap(clusterMap, colId);
                        // Example: the table at index 0 has a column whose parent is column 7 in
                        // the table at index 2. Building 0 first builds 2 under key 2, links them,
                        // moves key 2's tables into key 0's list and removes key 2. The main loop
                        // later finds slot 2 null and skips it. If both keys already match, the
                        // tables share a cluster and nothing moves.
                        if(!parentKey.equals(ownKey)) {
                            clusterMap.get(ownKey).addAll(parerntNlpTablesArr);
                            clusterMap.remove(parentKey);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Returns the index of the first unprocessed table with a column of that id, or null.
     * Processed slots are null and skipped, so a built table is never returned.
     */
    private static Integer getIndexFromDMTablesArr(DMTable[] dmTablesArr, Long parentId) {
        Integer index = null;
        for(int i=0;i<dmTablesArr.length;i++) {
            DMTable tableObj = dmTablesArr[i];
            if(tableObj==null) {
                continue;
            }
            DMColumn[] dmColumnsArr = tableObj.getColumns();
            for(DMColumn dmColumn:dmColumnsArr) {
                Long colId = dmColumn.getColumnID();
                if(colId.equals(parentId)) {
                    index = i;
                    return index;
                }
            }
        }
        return index;
    }
    
    /**
     * Scans every cluster's tables in map iteration order and returns the first key whose tables
     * own the column id, or null if none does.
     */
    private static Integer getParentKeyFromClusterMap(HashMap<Integer,ArrayList<NLPTable>> clusterMap, Long parentId) {
        Iterator it = clusterMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            Integer key = (Integer)entry.getKey();
            ArrayList<NLPTable> nlpTablesArr = (ArrayList<NLPTable>)entry.getValue();
            for(NLPTable nlpTable:nlpTablesArr) {
                Set<Long> colIdsArr = nlpTable.getAllColumnDetails().keySet();
                if(colIdsArr.contains(parentId)) {
                    return key;
                }
            }
        }
        return null;
    }
    
    /**
     * Expects the root's element children to be tables and their element children to be columns,
     * with the metadata held in the attributes named by the constants above. Only tables whose
     * TABLE_TYPE is exactly TABLE, in that case, are kept. Under DOM an absent attribute reads as
     * an empty string, so tables with no type are dropped.
     */
    public static DMTable[] getDMTablesFromXMLFile(InputStream dataModelFile) throws ParserConfigurationException, IOException, SAXException {
        ArrayList<DMTable> tableList = new ArrayList<>();
        DocumentBuilder builder = SecurityUtil.getDocumentBuilder();
        Document document = builder.parse(dataModelFile);
        Element dataModelElement = document.getDocumentElement();
        // One counter for the whole stream supplies ids to tables and columns that lack their own,
        // and it advances once per column and once per kept table. Two tables with no ids and two
        // columns each give table 0 with columns 0 and 1, then table 3 with columns 3 and 4; the
        // fourth DMTable argument is 2 and then 5.
        Long defaultID = 0L;
        if (dataModelElement != null) {
            NodeList tableNodesArr = dataModelElement.getChildNodes();
            for (int i = 0; i < tableNodesArr.getLength(); i++) {
                Node tableNode = tableNodesArr.item(i);
                if (tableNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element tableElement = (Element) tableNode;
                    String tableName = tableElement.getAttribute(TABLE_NAME);  // No I18N
                    String tableType = tableElement.getAttribute(TABLE_TYPE);  // No I18N
                    Long tableId = defaultID;
                    if (tableElement.hasAttribute(TABLE_ID)) {
                        // A non-numeric TABLE_ID, COLUMN_ID or PARENT_ID throws
                        // NumberFormatException and ends the whole read.
                        tableId = Long.parseLong(tableElement.getAttribute(TABLE_ID));  // No I18N
                    }
                    if (tableType.equals("TABLE")) {  // No I18N
                        NodeList columnNodeArr = tableElement.getChildNodes();
                        ArrayList<DMColumn> columnArrayList = new ArrayList<>();
                        int colCount = 0;
                        for (int j = 0; j < columnNodeArr.getLength(); j++) {
                            Node columnNode = columnNodeArr.item(j);
                            if (columnNode.getNodeType() == Node.ELEMENT_NODE) {
                                Element columnElement = (Element) columnNode;
                                String columnName = columnElement.getAttribute(COLUMN_NAME);  // No I18N
                                Long columnId = defaultID;
                                if (columnElement.hasAttribute(COLUMN_ID)) {
                                    columnId = Long.parseLong(columnElement.getAttribute(COLUMN_ID));  // No I18N
                                }
                                // A missing TYPE_NAME reads as empty and maps to NO_TYPE; unlike
                                // the JSON path, such columns are kept.
                                ColumnType columnType = getColumnType(columnElement.getAttribute(COLUMN_TYPE));
                                String[] synonymArr = null;
                                Long parentId = null;
                                // getNLPDataBase follows PARENT_ID to link this table to the table
                                // owning that column id and to join their clusters.
                                if (columnElement.hasAttribute(PARENT_ID)) {
                                    parentId = Long.parseLong(columnElement.getAttribute(PARENT_ID));  // No I18N
                                }
                                ColumnProperty property = ColumnProperty.NO_PROPERTY;
                                if (columnElement.hasAttribute(COLUMN_PROPERTY)) {
                                    property = getColumnProperty(columnElement.getAttribute(COLUMN_PROPERTY));  // No I18N
                                }
                                columnArrayList.add(new DMColumn(columnName, "NA", columnId, columnType, property, parentId, synonymArr));  // No I18N
                                colCount++;
                                defaultID++;
                            }
                        }
                        DMColumn[] columnList = columnArrayList.toArray(new DMColumn[columnArrayList.size()]);
                        // The table's own id is tableId, and the counter value passed after it is
                        // taken before the counter advances.
                        tableList.add(new DMTable(tableName, "NA", tableId, defaultID++, colCount, columnList));  // No I18N
                    }
                }
            }
        }
        DMTable[] tablesArr = new DMTable[tableList.size()];
        tablesArr = tableList.toArray(tablesArr);
        return tablesArr;
    }
}
