/*
 * Serves a demo NLP data model read from an XML file whose path is in
 * RAZConstants.demo_DM_XML_PATH, keeping the first loaded model in a static field that every later
 * call returns. getCluster loads that model on demand and reads a cluster from it, isDBModified
 * always answers false so the cached model is never refreshed, and permissions come from a fresh
 * default implementation. The private XML walker builds the model itself: each element under the
 * root is a cluster, its child elements are tables and their child elements are columns, with one
 * running counter supplying IDs the XML leaves out. getNLPCluster then groups the tables through
 * DataModelRequestImpl.processDMTable and records parent and child links, and two switch methods
 * map attribute strings to enum values.
 */
package com.zoho.nlp.raz;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.datamodel.meta.ColumnProperty;
import com.zoho.nlp.datamodel.meta.DMColumn;
import com.zoho.nlp.datamodel.meta.DMTable;
import com.zoho.nlp.datamodel.meta.NLPCluster;
import com.zoho.nlp.datamodel.meta.NLPDataBase;
import com.zoho.nlp.datamodel.meta.NLPTable;
import com.zoho.nlp.datamodel.meta.TableDefaultColumns;
import com.zoho.nlp.raz.permissions.PermissionsDefaultImpl;
import com.zoho.nlp.raz.permissions.PermissionsInterface;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.raz.util.DataModelLoaderUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This is used to build demo data model from xml files
 *
 */
public class DataModelRequestDemoImpl implements NLPDataModelRequester {
    
    /**
     * Type given to columns whose TYPE_NAME is "Lookup Column", so lookup columns are typed as
     * plain text.
     */
    private static final ColumnType LOOKUPCOLUMN_DATATYPE = ColumnType.PLAIN;
    
    // Table attribute names
    private static final String TABLE_NAME = "TABLE_NAME";
    private static final String TABLE_TYPE = "TABLE_TYPE";
    
    // Other attribute and element names
    private static final String COLUMN_NAME = "COLUMN_NAME";
    /**
     * The column type is read from the TYPE_NAME attribute, not from an attribute named
     * COLUMN_TYPE.
     */
    private static final String COLUMN_TYPE = "TYPE_NAME";
    private static final String COLUMN_ID = "COLUMN_ID";
    private static final String TABLE_ID = "TABLE_ID";
    private static final String CLUSTER_ID = "CLUSTER_ID";
    private static final String PARENT_ID = "PARENT_ID";
    private static final String COLUMN_PROPERTY = "PROPERTY";
    private static final String DEFAULT_DIMENSION = "DEFAULT_DIMENSION";
    private static final String DEFAULT_MEASURE = "DEFAULT_MEASURE";
    private static final String DEFAULT_DATE = "DEFAULT_DATE";
    private static final String IS_FAVOURITE = "IS_FAVOURITE";
    private static final String IS_BLACKLISTED = "IS_BLACKLISTED";
    private static final String ELEMENT_CONFIGURATIONS = "configurations";
    private static final String ELEMENT_SYNONYMS = "synonyms";
    private static final String USAGE_COUNT = "USAGE_COUNT";
    
    // Declaring global variables
    private static NLPDataBase nlpDatabase;
    /**
     * Status and error messages go to standard output rather than to the logger.
     */
    private static PrintStream printStream = System.out;
    
    /**
     * This is used to fetch the NLP Data Model from the demo data model XML file
     * @param dbID
     * @param request
     * @return
     */
    @Override
    public NLPDataBase getNLPDataModel(Long dbID,HttpServletRequest request) {
        // The cache ignores dbID: once a model is loaded it is returned for every dbID until the
        // process restarts.
        if(nlpDatabase != null) {
            return nlpDatabase;
        }
        // With no path configured, no file is opened and the code falls through to the error
        // message below.
        if(RAZConstants.demo_DM_XML_PATH != null) {
        InputStream iStream = null;
        try {
            iStream = new FileInputStream(new File(RAZConstants.demo_DM_XML_PATH));
            // Only a successful load is stored, so after a failure the field stays null and the
            // next call tries the file again.
            nlpDatabase = DataModelLoaderUtil.getNLPDatabaseFromXML(dbID, iStream);
            return nlpDatabase;
        } catch (Exception ex) {
            Logger.getLogger(DataModelRequestDemoImpl.class.getName()).log(Level.SEVERE, null, ex);
        }
        }
        // Reached both when the path is null and when loading threw, since the catch block only
        // logs; in both cases the caller gets null.
        printStream.println("ERROR!, Demo Data Model Path is not set");
        return null;
    }
    
   @Override
    public Boolean isDBModified(Long dbID, Long createdTime,HttpServletRequest request) {
        // Always false, so callers never see the cached model as stale and it is never reloaded.
        return Boolean.FALSE;
    }
    
    /**
     * This is used to fetch the NLP Cluster from the demo data model
     * @param dbID
     * @param clusterID
     * @param request
     * @return
     */
    @Override
    public NLPCluster getCluster(Long dbID,Long clusterID,HttpServletRequest request) {
        try {
            if(nlpDatabase == null) {
                // If this load fails the field is still null, the next line throws a
                // NullPointerException, and the catch returns an empty cluster instead.
                getNLPDataModel(dbID,request);
            }
            return nlpDatabase.getCluster(clusterID);
        } catch (Exception ex) {
            Logger.getLogger(DataModelRequestDemoImpl.class.getName()).log(Level.SEVERE, null, ex);
            // Callers always get a cluster object, never null: an empty one built from the
            // requested IDs when anything goes wrong.
            return new NLPCluster(dbID, clusterID);
        }
    }
    
    
    /**
     * This is used to fetch the table permissions
     * @return
     */
    @Override
    public PermissionsInterface getPermissionDetails(Long dbID, HttpServletRequest request) throws Exception {
         // A new default permissions object is created on each call; dbID and the request are not
         // consulted.
         PermissionsInterface permissionsInterface=new PermissionsDefaultImpl();
         return permissionsInterface;
    }
    
    /**
     * This is used to convert the XML file into NLP Data Model
     * @param dbId
     * @param dataModelFile
     * @throws Exception
     */
    private static void loadNLPDatabaseFromXML(Long dbId, InputStream dataModelFile) throws Exception {
        // The shared field is replaced before parsing starts, so if parsing or a number conversion
        // throws, the cache holds an empty database.
        nlpDatabase = new NLPDataBase(dbId);
        // The document builder comes from SecurityUtil rather than from a plain
        // DocumentBuilderFactory.
        DocumentBuilder builder = SecurityUtil.getDocumentBuilder();
        Document document = builder.parse(dataModelFile);
        Element dataModelElement = document.getDocumentElement();
        // Running counter shared by every table and column in the whole document and never reset
        // per cluster; it supplies IDs for elements without TABLE_ID or COLUMN_ID.
        Long defaultID = 0l;
        
        // Iterating through Clusters
        if(dataModelElement != null) {
            NodeList clusterNodesArr = dataModelElement.getChildNodes();
            Integer clusterCount = clusterNodesArr.getLength();
            for(int cluster = 0; cluster < clusterCount; cluster++) {
                Node clusterNode = clusterNodesArr.item(cluster);
                // Text and comment nodes between elements are skipped; only element children count
                // as clusters.
                if(clusterNode.getNodeType() == Node.ELEMENT_NODE) {
                    ArrayList<DMTable> tableList = new ArrayList<>();
                    Element clusterElement = (Element) clusterNode;
                    // A cluster element without CLUSTER_ID gets ID 0; a non-numeric value makes
                    // parseLong throw and aborts the whole load.
                    Long clusterID = 0l;
                    if(clusterElement.hasAttribute(CLUSTER_ID)) {
                        clusterID = Long.parseLong(clusterElement.getAttribute(CLUSTER_ID));
                    }
                    NodeList tableNodesArr = clusterNode.getChildNodes();
                    
                    // Iterating through Tables 
                    for(int i=0;i<tableNodesArr.getLength();i++){
                        Node tableNode = tableNodesArr.item(i);
                        if(tableNode.getNodeType() == Node.ELEMENT_NODE) {
                            Element tableElement = (Element) tableNode;
                            String tableName = tableElement.getAttribute(TABLE_NAME);
                            String tableType = tableElement.getAttribute(TABLE_TYPE);
                            // The table's default ID is the counter value before its columns are
                            // read, e.g. 0 for the first table of the file when no ID was given
                            // earlier.
                            Long tableId = defaultID;
                            if(tableElement.hasAttribute(TABLE_ID)) {
                                tableId = Long.parseLong(tableElement.getAttribute(TABLE_ID));
                            }
                            // Processing if TABLE_TYPE = TABLE 
                            if(tableType.equals("TABLE")) {
                            NodeList columnNodeArr = tableElement.getChildNodes();
                            ArrayList<DMColumn> columnArrayList = new ArrayList<>();
                            int colCount = 0; // Counts the column elements of a table
                            // Iterating through the Columns
                            for (int j = 0; j < columnNodeArr.getLength(); j++) {
                                Node columnNode = columnNodeArr.item(j);
                                if (columnNode.getNodeType() == Node.ELEMENT_NODE) {
                                    Element columnElement = (Element) columnNode;
                                    String columnName = columnElement.getAttribute(COLUMN_NAME);
                                    Long columnId = defaultID;
                                    if(columnElement.hasAttribute(COLUMN_ID)) {
                                        columnId = Long.parseLong(columnElement.getAttribute(COLUMN_ID));
                                    }
                                    // A missing TYPE_NAME gives an empty string, which
                                    // getColumnType maps to NO_TYPE.
                                    ColumnType columnType = getColumnType(columnElement.getAttribute(COLUMN_TYPE));
                                    String[] synonymArr = null;
                                    // Stays null when PARENT_ID is absent, unlike the IDs above,
                                    // which fall back to the counter.
                                    Long parentId = null;
                                    if(columnElement.hasAttribute(PARENT_ID)) {
                                        parentId = Long.parseLong(columnElement.getAttribute(PARENT_ID));
                                    }
                                    ColumnProperty property = ColumnProperty.NO_PROPERTY;
                                    if(columnElement.hasAttribute(COLUMN_PROPERTY)) {
                                        property = getColumnProperty(columnElement.getAttribute(COLUMN_PROPERTY));
                                    }
                                    // getElementsByTagName searches all descendants, so
                                    // configurations elements nested at any depth under the column
                                    // are found.
                                    NodeList configurationsNodeArr = columnElement.getElementsByTagName(ELEMENT_CONFIGURATIONS);
                                    
                                    // Iterating through configurations of a column
                                    for (int k = 0; k < configurationsNodeArr.getLength(); k++) {
                                        Node configurationsNode = configurationsNodeArr.item(k);
                                        if (configurationsNode.getNodeType() == Node.ELEMENT_NODE) {
                                            Element configurationsElement = (Element) configurationsNode;
                                            NodeList synonymConfigurationNodeArr = configurationsElement.getElementsByTagName(ELEMENT_SYNONYMS);
                                            
                                            // Iterating through synonyms
                                            for(int synonymIndex = 0; synonymIndex < synonymConfigurationNodeArr.getLength(); synonymIndex++) {
                                                // A fresh list for each synonyms element; only text
                                                // inside its direct child elements is collected,
                                                // trimmed.
                                                ArrayList<String> synonymList = new ArrayList<>();
                                                Node synonymsNode =synonymConfigurationNodeArr.item(synonymIndex);
                                                if (synonymsNode.getNodeType() == Node.ELEMENT_NODE) {
                                                    Element synonymsElement = (Element) synonymsNode;
                                                    NodeList dataNodeArr = synonymsElement.getChildNodes();
                                                    
                                                    // Iterating through synonym data
                                                    for(int m=0; m<dataNodeArr.getLength(); m++){
                                                        Node dataNode =dataNodeArr.item(m);
                                                        if (dataNode.getNodeType() == Node.ELEMENT_NODE) {
                                                            Element dataElement = (Element) dataNode;
                                                            String data = dataElement.getTextContent();
                                                            synonymList.add(data.trim());
                                                        }
                                                    }
                                                }
                                                // Reassigned for every synonyms element, so the
                                                // column keeps the last one found; with no
                                                // configurations or synonyms the array stays null.
                                                synonymArr = synonymList.toArray(new String[synonymList.size()]);
                                            }
                                        }
                                    }
                                    int columnUsageCount = 0;
                                    if(columnElement.hasAttribute(USAGE_COUNT)) {
                                        columnUsageCount = Integer.parseInt(columnElement.getAttribute(USAGE_COUNT));
                                    }
                                    // Columns keep their document order in the list.
                                    columnArrayList.add(new DMColumn(columnName, "NA",columnId, columnType, property, parentId, synonymArr,columnUsageCount));
                                    colCount++;
                                    // The counter advances after every column, even when COLUMN_ID
                                    // was given, e.g. a table with three columns and no IDs
                                    // numbers them 0, 1, 2 and leaves the counter at 3.
                                    defaultID++;
                                }
                            }
                            // colCount equals the length of this array, since both grow once per
                            // column element.
                            DMColumn[] columnList = columnArrayList.toArray(new DMColumn[columnArrayList.size()]);
                            Long defaultMeasure = null;
                            if(tableElement.hasAttribute(DEFAULT_MEASURE)) {
                                defaultMeasure = Long.parseLong(tableElement.getAttribute(DEFAULT_MEASURE));
                            }
                            Long defaultDimension = null;
                            if(tableElement.hasAttribute(DEFAULT_DIMENSION)) {
                               defaultDimension = Long.parseLong(tableElement.getAttribute(DEFAULT_DIMENSION));
                            }
                            Long defaultDate = null;
                            if(tableElement.hasAttribute(DEFAULT_DATE)) {
                               defaultDate = Long.parseLong(tableElement.getAttribute(DEFAULT_DATE));
                            }
                            // Each default column is null when its attribute is missing, otherwise
                            // parsed as a Long.
                            TableDefaultColumns defaultColumns = new TableDefaultColumns(defaultDimension, defaultMeasure,defaultDate);
                            boolean isFavourite = Boolean.FALSE;
                            if(tableElement.hasAttribute(IS_FAVOURITE)) {
                                // Boolean.parseBoolean gives true only for "true" ignoring case;
                                // any other value, including "yes", gives false.
                                isFavourite = Boolean.parseBoolean(tableElement.getAttribute(IS_FAVOURITE));
                            }
                            boolean isBlackListed = Boolean.FALSE;
                            if (tableElement.hasAttribute(IS_BLACKLISTED)) {
                                isBlackListed = Boolean.parseBoolean(tableElement.getAttribute(IS_BLACKLISTED));
                            }
                            int tableUsageCount = 0;
                            if(tableElement.hasAttribute(USAGE_COUNT)) {
                                tableUsageCount = Integer.parseInt(tableElement.getAttribute(USAGE_COUNT));
                            }
                            // The counter passed here is its value after the columns, e.g. 3 in
                            // the example above, and it advances once more so the next table or
                            // column starts at 4.
                            tableList.add(new DMTable(tableName, "NA", tableId, defaultID, colCount, defaultColumns, columnList, tableUsageCount,isFavourite));
                            defaultID++;
                    }
                        }
                     }
                    // A cluster element containing no TABLE-type tables passes an empty array,
                    // which getNLPCluster cannot handle.
                    DMTable[] tablesArr = new DMTable[tableList.size()];
                    NLPCluster nlpCluster = getNLPCluster(tableList.toArray(tablesArr), dbId, clusterID);
                    // Clusters are added in document order, one per cluster element.
                    nlpDatabase.addCluster(nlpCluster);
                  }
                }
            }
        }
    
    
 /**
     * This is used to add tables, columns and relationships to NLP cluster
     * @param dmTablesArr
     * @param dbId
     * @param clusterId
     * @return NLPCluster
     * @throws Exception 
     */
    public static NLPCluster getNLPCluster(DMTable[] dmTablesArr, Long dbId, Long clusterId) throws Exception {

        // The returned cluster carries the given IDs; its tables and links come only from the
        // grouping below.
        NLPCluster nlpCluster = new NLPCluster(dbId, clusterId);
        // Filled by processDMTable, called once per table index with the whole array, which groups
        // the tables under Integer keys.
        HashMap<Integer, ArrayList<NLPTable>> clusterMap = new HashMap<>();

        for (int i = 0; i < dmTablesArr.length; i++) {
            DataModelRequestImpl.processDMTable(dmTablesArr, i, clusterMap);
        }

        // HashMap keys have no defined order, so the key used below is whichever the map yields
        // first, not necessarily the first table's group.
        ArrayList<Integer> keysArr = new ArrayList<>(clusterMap.keySet());
        /*    The tables of a cluster element must form only one cluster.
                  Otherwise a message is printed and only the first key is used.
        */
        if (keysArr.size() > 1) {
            printStream.println("Clusters are not defined properly in the XML file");
        } 
        // When the array holds no tables the map is empty and get(0) throws
        // IndexOutOfBoundsException, which reaches the caller.
        ArrayList<NLPTable> nlpTablesArr = clusterMap.get(keysArr.get(0));

        for (NLPTable nlpTable : nlpTablesArr) {
            nlpCluster.addTable(nlpTable);
            // Iterates over a copy of the parent collection; each parent yields a link from parent
            // ID to this table's ID.
            ArrayList<NLPTable> parentTablesArr = new ArrayList<>(nlpTable.getParentTables());
            for (NLPTable parentTable : parentTablesArr) {
                nlpCluster.addRelationShip(parentTable.getTableID(), nlpTable.getTableID());
            }
            // Child links are added from this side too, so a link between two tables of the group
            // is passed to addRelationShip once from each end.
            ArrayList<NLPTable> chidTablesArr = new ArrayList<>(nlpTable.getChildTables());
            for (NLPTable childTable : chidTablesArr) {
                nlpCluster.addRelationShip(nlpTable.getTableID(), childTable.getTableID());
            }
        }
        return nlpCluster;
    }
    
    /**
     * This method Returns ColumnType enum item for equivalent String type
     * @param columnType
     * @return ColumnType
     */
    private static ColumnType getColumnType(String columnType) {
        // Matching is exact and case-sensitive; a null argument would throw, but getAttribute
        // yields an empty string for missing attributes, which falls to NO_TYPE.
        switch (columnType) {
            case "Plain Text":     return ColumnType.PLAIN;
            case "Multi Line Text":  return ColumnType.MULTI_LINE;
            case "E-Mail":     return ColumnType.EMAIL;
            case "URL":      return ColumnType.URL;
            case "Auto Number":   return  ColumnType.AUTO;
            case "Number":    return ColumnType.NUMBER;
            case "Positive Number":   return  ColumnType.POSITIVE_NUMBER;
            case "Decimal Number":    return ColumnType.DECIMAL_NUMBER;
            case "Currency":      return ColumnType.CURRENCY;
            case "Percent":      return ColumnType.PERCENT;
            case "Date":      return ColumnType.DATE;
            case "Yes/No Decision":      return ColumnType.BOOLEAN;
            // Lookup columns take the configured constant rather than a dedicated lookup type.
            case "Lookup Column":      return LOOKUPCOLUMN_DATATYPE;
            default:                        return ColumnType.NO_TYPE;
        }
    }
    
    /**
     * This method Returns ColumnProperty enum item for equivalent String type   
     * @param columnProperty
     * @return ColumnProperty
     */
    private static ColumnProperty getColumnProperty(String columnProperty) {
        // Only called when the PROPERTY attribute exists; unknown or misspelled values give
        // NO_PROPERTY, the same as having no attribute.
        switch (columnProperty) {
            case "LOOKUP":  return ColumnProperty.LOOKUP;
            case "PRIMARY":     return ColumnProperty.PRIMARY;
            case "FORMULA_COLUMN":      return ColumnProperty.FORMULA_COLUMN;
            default:                        return ColumnProperty.NO_PROPERTY;
        }
    }
 }
