/*
 * Parses an XML data model whose root holds cluster elements, each holding table elements, each
 * holding column elements with optional synonym and value lists. getNLPDatabaseFromXML turns it
 * into an NLPDataBase of clusters, tables and columns with synonyms, default columns, usage counts
 * and table relations. getColumnDataFromXML walks the same layout and returns each column's values
 * keyed by cluster, table and column ID. Both keep a per-cluster map of parent and child table
 * IDs, filled while tables are read and applied by updateRelationShipDetails once the cluster's
 * tables are all added. Both also keep one running counter that numbers elements lacking an ID
 * attribute.
 */
package com.zoho.nlp.raz.util;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.datamodel.data.ColumnData;
import com.zoho.nlp.datamodel.data.DateColumnData;
import com.zoho.nlp.datamodel.data.StringColumnData;
import com.zoho.nlp.datamodel.meta.ColumnPriority;
import com.zoho.nlp.datamodel.meta.ColumnProperty;
import com.zoho.nlp.datamodel.meta.DefaultType;
import com.zoho.nlp.datamodel.meta.NLPCluster;
import com.zoho.nlp.datamodel.meta.NLPColumn;
import com.zoho.nlp.datamodel.meta.NLPDataBase;
import com.zoho.nlp.datamodel.meta.NLPTable;
import com.zoho.nlp.datamodel.meta.TableDefaultColumns;
import com.zoho.nlp.datamodel.meta.TablePriority;

import java.io.InputStream;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DataModelLoaderUtil{

	/**
	 * Lookup columns get no type of their own and are read as plain text.
	 */
	private static final ColumnType LOOKUPCOLUMN_DATATYPE = ColumnType.PLAIN;
	/**
	 * Attribute and element names of the XML; getAttribute returns an empty string for a missing
	 * attribute, so each optional one is checked with hasAttribute before it is parsed.
	 */
	private static final String TABLE_NAME = "TABLE_NAME";
	private static final String TABLE_TYPE = "TABLE_TYPE";
	private static final String COLUMN_NAME = "COLUMN_NAME";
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
	private static final String ELEMENT_DATA = "data";
	private static final String USAGE_COUNT = "USAGE_COUNT";
	
	/**
	 * Builds the whole model from one stream; any numeric attribute that is not a plain integer
	 * makes Long.parseLong or Integer.parseInt throw NumberFormatException and aborts the load.
	 */
	public static NLPDataBase getNLPDatabaseFromXML(Long dbId, InputStream dataModelFile) throws Exception {
		NLPDataBase nlpDatabase = new NLPDataBase(dbId);
		DocumentBuilder builder = SecurityUtil.getDocumentBuilder();
		Document document = builder.parse(dataModelFile);
		Element dataModelElement = document.getDocumentElement();
		// One counter for the whole document, shared by columns and tables: it goes up after each
		// column and after each TABLE element. Example: read at 0, an unnumbered table gets 0, its
		// two unnumbered columns get 0 and 1, and the next table starts at 3.
		Long defaultID = Long.valueOf(0L);
		if(dataModelElement != null) {
			// Child nodes include whitespace text, so only element nodes are treated as clusters
			// here and at each level below.
			NodeList clusterNodesArr = dataModelElement.getChildNodes();
			Integer clusterCount = Integer.valueOf(clusterNodesArr.getLength());
			for(int cluster = 0; cluster < clusterCount.intValue(); cluster++) {
				Node clusterNode = clusterNodesArr.item(cluster);
				if(clusterNode.getNodeType() == Node.ELEMENT_NODE) {
					// A fresh map per cluster, so relations are only resolved among tables of the
					// same cluster.
					HashMap<Long, HashMap<String, HashSet<Long>>> parentIdsMap = new HashMap<Long, HashMap<String, HashSet<Long>>>();
					Element clusterElement = (Element) clusterNode;
					// A cluster without CLUSTER_ID gets 0.
					Long clusterID = Long.valueOf(0L);
					if(clusterElement.hasAttribute(CLUSTER_ID)) {
						clusterID = Long.parseLong(clusterElement.getAttribute(CLUSTER_ID));
					}
					NodeList tableNodesArr = clusterNode.getChildNodes();
					NLPCluster nlpCluster = new NLPCluster(dbId, clusterID);
					for(int i=0; i< tableNodesArr.getLength(); i++) {
						Node tableNode = tableNodesArr.item(i);
						if(tableNode.getNodeType() == Node.ELEMENT_NODE) {
							Element tableElement = (Element) tableNode;
							String tableName = tableElement.getAttribute(TABLE_NAME);
							String tableType = tableElement.getAttribute(TABLE_TYPE);
							Long tableId = defaultID;
							if(tableElement.hasAttribute(TABLE_ID)) {
								tableId = Long.parseLong(tableElement.getAttribute(TABLE_ID));
							}
							// Relations are recorded before the type check, so PARENT_ID on an
							// element that is not a TABLE still enters the map, though no table is
							// built for it.
							if(tableElement.hasAttribute(PARENT_ID)) {
								String parentIdsKey = tableElement.getAttribute(PARENT_ID);
								addToParentMap(parentIdsMap, tableId, parentIdsKey);
								 
							}
							// Only TABLE_TYPE equal to "TABLE" (case-sensitive) yields a table; a
							// missing attribute gives an empty string and the element is skipped
							// without advancing the counter.
							if(tableType.equals("TABLE")) {
								NodeList columnNodeArr = tableElement.getChildNodes();
								NLPTable nlpTable = new NLPTable(tableId, tableName, new HashSet<>(), TablePriority.DEFAULT, Boolean.TRUE, null, null);
								for(int j=0; j< columnNodeArr.getLength(); j++) {
									Node columnNode = columnNodeArr.item(j);
									if(columnNode.getNodeType() == Node.ELEMENT_NODE) {
										Element columnElement = (Element) columnNode;
										String columnName = columnElement.getAttribute(COLUMN_NAME);
										Long columnId = defaultID;
										if(columnElement.hasAttribute(COLUMN_ID)) {
											columnId = Long.parseLong(columnElement.getAttribute(COLUMN_ID));
										}
										// A missing type attribute arrives as an empty string and
										// maps to NO_TYPE.
										ColumnType columnType = getColumnType(columnElement.getAttribute(COLUMN_TYPE));
										ArrayList<String> synonymsArr = new ArrayList<String>();
										// A column's own PARENT_ID is a single number, unlike the
										// comma-separated list on tables.
										Long parentId = null;
										if(columnElement.hasAttribute(PARENT_ID)) {
											parentId = Long.parseLong(columnElement.getAttribute(PARENT_ID));
										}
										ColumnProperty property = ColumnProperty.NO_PROPERTY;
										if(columnElement.hasAttribute(COLUMN_PROPERTY)) {
											property = getColumnProperty(columnElement.getAttribute(COLUMN_PROPERTY));
										}
										// getElementsByTagName searches all descendants, so
										// configurations and synonyms elements are found at any
										// depth under the column.
										NodeList configurationsNodeArr = columnElement.getElementsByTagName(ELEMENT_CONFIGURATIONS);
										for(int k=0; k< configurationsNodeArr.getLength(); k++) {
											Node configurationsNode = configurationsNodeArr.item(k);
											if(configurationsNode.getNodeType() == Node.ELEMENT_NODE) {
												Element configurationsElement = (Element) configurationsNode;
												NodeList synonymConfigurationNodeArr = configurationsElement.getElementsByTagName(ELEMENT_SYNONYMS);
												for(int l=0; l< synonymConfigurationNodeArr.getLength(); l++) {
													Node synonymsNode = synonymConfigurationNodeArr.item(l);
													if(synonymsNode.getNodeType() == Node.ELEMENT_NODE) {
														Element synonymsElement = (Element) synonymsNode;
														NodeList dataNodeArr = synonymsElement.getChildNodes();
														for(int m=0; m< dataNodeArr.getLength(); m++) {
															Node dataNode = dataNodeArr.item(m);
															if(dataNode.getNodeType() == Node.ELEMENT_NODE) {
																Element dataElement = (Element) dataNode;
																String data = dataElement.getTextContent();
																// Every element child of a synonyms element counts
																// as one synonym, whatever its tag name; surrounding
																// whitespace is trimmed.
																synonymsArr.add(data.trim());
															}
														}
													}
												}
											}
										}
										int columnUsageCount = 0;
										if(columnElement.hasAttribute(USAGE_COUNT)) {
											columnUsageCount = Integer.parseInt(columnElement.getAttribute(USAGE_COUNT));
										}
										// Synonyms go through a HashSet, so duplicates collapse
										// and their order is not kept; the default type comes from
										// the table's DEFAULT_* attributes matched against this
										// column's ID.
										NLPColumn nlpColumn = new NLPColumn(columnId, columnName, columnType, property, getDefaultType(tableElement, columnId), new HashSet<String>(synonymsArr),Integer.valueOf(columnUsageCount), null,null,ColumnPriority.DEFAULT, null);
										nlpColumn.setParentColumnID(parentId);
										nlpTable.addNLPColumn(nlpColumn);
										// Advanced for every column, even one that had its own
										// COLUMN_ID.
										defaultID++;
									}
								}
								// The three defaults are parsed so a malformed value still fails
								// the load.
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
								TableDefaultColumns tableDefaultColumns = new TableDefaultColumns(defaultDimension, defaultMeasure, defaultDate);
								// Boolean.parseBoolean yields true only for "true" in any letter
								// case; any other text gives false.
								boolean isFavourite = Boolean.FALSE;
								if(tableElement.hasAttribute(IS_FAVOURITE)) {
									isFavourite = Boolean.parseBoolean(tableElement.getAttribute(IS_FAVOURITE));
								}
								boolean isBlackListed = Boolean.FALSE;
								if(tableElement.hasAttribute(IS_BLACKLISTED)) {
									isBlackListed = Boolean.parseBoolean(tableElement.getAttribute(IS_BLACKLISTED));
								}
								int tableUsageCount = 0;
								if(tableElement.hasAttribute(USAGE_COUNT)) {
									tableUsageCount = Integer.parseInt(tableElement.getAttribute(USAGE_COUNT));
								}
								// The favourite flag and usage count are handed to the table after
								// all its columns are added.
								nlpTable.updateColumnFavouriteStatus(isFavourite);
								nlpTable.updateUsageCount(tableUsageCount);
								defaultID++;
								nlpCluster.addTable(nlpTable);
							}
						}
					}
					// Runs only after every table of the cluster is in place, so parent and child
					// IDs can be looked up among them.
					updateRelationShipDetails(nlpCluster, parentIdsMap);
					nlpDatabase.addCluster(nlpCluster);
				}
			}
		}
		return nlpDatabase;
	}
	
	/**
	 * Same walk as getNLPDatabaseFromXML, but the result is a map from each column's (cluster ID,
	 * table ID, column ID) holder to its distinct values. Columns of the same triple overwrite one
	 * another, the later one winning.
	 */
	public static HashMap<IDHolder, ColumnData> getColumnDataFromXML(Long dbId, InputStream dataModelFile) throws Exception {
		HashMap<IDHolder, ColumnData> columnDataMap = new HashMap<IDHolder, ColumnData>();
		NLPDataBase nlpDatabase = new NLPDataBase(dbId);
		DocumentBuilder builder = SecurityUtil.getDocumentBuilder();
		Document document = builder.parse(dataModelFile);
		Element dataModelElement = document.getDocumentElement();
		Long defaultID = Long.valueOf(0L);
		if(dataModelElement != null) {
			NodeList clusterNodesArr = dataModelElement.getChildNodes();
			Integer clusterCount = Integer.valueOf(clusterNodesArr.getLength());
			for(int cluster = 0; cluster < clusterCount.intValue(); cluster++) {
				Node clusterNode = clusterNodesArr.item(cluster);
				if(clusterNode.getNodeType() == Node.ELEMENT_NODE) {
					HashMap<Long, HashMap<String,HashSet<Long>>> parentIdsMap = new HashMap<Long, HashMap<String, HashSet<Long>>>();
					Element clusterElement = (Element) clusterNode;
					Long clusterID = Long.valueOf(0L);
					if(clusterElement.hasAttribute(CLUSTER_ID)) {
						clusterID = Long.parseLong(clusterElement.getAttribute(CLUSTER_ID));
					}
					NodeList tableNodesArr = clusterNode.getChildNodes();
					NLPCluster nlpCluster = new NLPCluster(dbId, clusterID);
					for(int i=0; i< tableNodesArr.getLength(); i++) {
						Node tableNode = tableNodesArr.item(i);
						if(tableNode.getNodeType() == Node.ELEMENT_NODE) {
							Element tableElement = (Element) tableNode;
							String tableName = tableElement.getAttribute(TABLE_NAME);
							String tableType = tableElement.getAttribute(TABLE_TYPE);
							// Unnumbered tables and columns take the counter exactly as in the
							// other method, so both produce the same IDs for the same document.
							Long tableId = defaultID;
							if(tableElement.hasAttribute(TABLE_ID)) {
								tableId = Long.parseLong(tableElement.getAttribute(TABLE_ID));
							}
							if(tableElement.hasAttribute(PARENT_ID)) {
								String parentIdsKey = tableElement.getAttribute(PARENT_ID);
								addToParentMap(parentIdsMap, tableId, parentIdsKey);
								 
							}
							if(tableType.equals("TABLE")) {
								NodeList columnNodeArr = tableElement.getChildNodes();
								NLPTable nlpTable = new NLPTable(tableId, tableName, new HashSet<>(), TablePriority.DEFAULT, Boolean.TRUE, null, null);
								for(int j=0; j< columnNodeArr.getLength(); j++) {
									Node columnNode = columnNodeArr.item(j);
									if(columnNode.getNodeType() == Node.ELEMENT_NODE) {
										Element columnElement = (Element) columnNode;
										String columnName = columnElement.getAttribute(COLUMN_NAME);
										Long columnId = defaultID;
										if(columnElement.hasAttribute(COLUMN_ID)) {
											columnId = Long.parseLong(columnElement.getAttribute(COLUMN_ID));
										}
										ColumnType columnType = getColumnType(columnElement.getAttribute(COLUMN_TYPE));
										ArrayList<String> synonymsArr = new ArrayList<String>();
										Long parentId = null;
										if(columnElement.hasAttribute(PARENT_ID)) {
											parentId = Long.parseLong(columnElement.getAttribute(PARENT_ID));
										}
										ColumnProperty property = ColumnProperty.NO_PROPERTY;
										if(columnElement.hasAttribute(COLUMN_PROPERTY)) {
											property = getColumnProperty(columnElement.getAttribute(COLUMN_PROPERTY));
										}
										NodeList configurationsNodeArr = columnElement.getElementsByTagName(ELEMENT_CONFIGURATIONS);
										for(int k=0; k< configurationsNodeArr.getLength(); k++) {
											Node configurationsNode = configurationsNodeArr.item(k);
											if(configurationsNode.getNodeType() == Node.ELEMENT_NODE) {
												Element configurationsElement = (Element) configurationsNode;
												NodeList synonymConfigurationNodeArr = configurationsElement.getElementsByTagName(ELEMENT_SYNONYMS);
												for(int l=0; l< synonymConfigurationNodeArr.getLength(); l++) {
													Node synonymsNode = synonymConfigurationNodeArr.item(l);
													if(synonymsNode.getNodeType() == Node.ELEMENT_NODE) {
														Element synonymsElement = (Element) synonymsNode;
														NodeList dataNodeArr = synonymsElement.getChildNodes();
														for(int m=0; m< dataNodeArr.getLength(); m++) {
															Node dataNode = dataNodeArr.item(m);
															if(dataNode.getNodeType() == Node.ELEMENT_NODE) {
																Element dataElement = (Element) dataNode;
																String data = dataElement.getTextContent();
																synonymsArr.add(data.trim());
															}
														}
													}
												}
											}
										}
										// Values are the element children of every descendant data
										// element, kept untrimmed and in document order; a column
										// with none gets an empty array.
										ArrayList<String> columnDataArr = new ArrayList<String>();
										NodeList dataNodeArr = columnElement.getElementsByTagName(ELEMENT_DATA);
										for(int k=0; k< dataNodeArr.getLength(); k++) {
											Node dataNode = dataNodeArr.item(k);
											if(dataNode.getNodeType() == Node.ELEMENT_NODE) {
												Element dataElement = (Element) dataNode;
												NodeList dataValArr = dataElement.getChildNodes();
												for(int l=0; l< dataValArr.getLength(); l++) {
													Node dataValNode = dataValArr.item(l);
													if(dataValNode.getNodeType() == Node.ELEMENT_NODE) {
														Element dataValElement = (Element) dataValNode;
														String data = dataValElement.getTextContent();
														columnDataArr.add(data);
													}
												}
											}
										}
										// The cluster ID is part of the key, so equal table and
										// column IDs in two clusters stay apart.
										IDHolder idHolder = new IDHolder(clusterID, tableId, columnId);
										StringColumnData columDataObj = new StringColumnData();
										// Every column is first stored as string data, which the
										// date case below may replace under the same key.
										columDataObj.setDistinctData(columnDataArr.toArray(new String[columnDataArr.size()]));
										columnDataMap.put(idHolder, columDataObj);
										// A date column's values give its date range instead, as
										// the column data of a report's date column holds.
										if(columnType == ColumnType.DATE && !columnDataArr.isEmpty()) {
											columnDataMap.put(idHolder, getDateColumnData(columnDataArr));
										}
										int columnUsageCount = 0;
										if(columnElement.hasAttribute(USAGE_COUNT)) {
											columnUsageCount = Integer.parseInt(columnElement.getAttribute(USAGE_COUNT));
										}
										// Here every column gets DefaultType.NIL and a usage count
										// of 0; USAGE_COUNT is read above but not passed on.
										NLPColumn nlpColumn = new NLPColumn(columnId, columnName, columnType, property, DefaultType.NIL, new HashSet<String>(synonymsArr),Integer.valueOf(0), null,null,ColumnPriority.DEFAULT, null);
										nlpTable.addNLPColumn(nlpColumn);
										defaultID++;
									}
								}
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
								TableDefaultColumns tableDefaultColumns = new TableDefaultColumns(defaultDimension, defaultMeasure, defaultDate);
								boolean isFavourite = Boolean.FALSE;
								if(tableElement.hasAttribute(IS_FAVOURITE)) {
									isFavourite = Boolean.parseBoolean(tableElement.getAttribute(IS_FAVOURITE));
								}
								boolean isBlackListed = Boolean.FALSE;
								if(tableElement.hasAttribute(IS_BLACKLISTED)) {
									isBlackListed = Boolean.parseBoolean(tableElement.getAttribute(IS_BLACKLISTED));
								}
								int tableUsageCount = 0;
								if(tableElement.hasAttribute(USAGE_COUNT)) {
									tableUsageCount = Integer.parseInt(tableElement.getAttribute(USAGE_COUNT));
								}
								// Advanced once per TABLE element, as in the other method, to keep
								// the generated IDs aligned.
								defaultID++;
								nlpCluster.addTable(nlpTable);
							}
						}
					}
					updateRelationShipDetails(nlpCluster, parentIdsMap);
					nlpDatabase.addCluster(nlpCluster);
				}
			}
		}
		return columnDataMap;
	}

	/**
	 * The first and last of the dates (yyyy-MM-dd, at the start of the day in the default time
	 * zone). A value of another form throws DateTimeParseException.
	 */
	private static DateColumnData getDateColumnData(ArrayList<String> dates) {
		// Start and end begin at the opposite extremes, so the first date sets both; the caller
		// passes only non-empty lists.
		long startDate = Long.MAX_VALUE;
		long endDate = Long.MIN_VALUE;
		for(String date : dates) {
			// Values are trimmed here, since the caller collects them untrimmed.
			long dateInMilliSecs = LocalDate.parse(date.trim()).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
			startDate = Math.min(startDate, dateInMilliSecs);
			endDate = Math.max(endDate, dateInMilliSecs);
		}
		return new DateColumnData(startDate, endDate);
	}

	/**
	 * For each table with relation entries, links the table to its parents and children and
	 * registers each pair with the cluster. Every pair is passed to addRelationShip twice: once
	 * from the child's parent set and once from the parent's child set. Every parent ID must
	 * belong to a table in this cluster. Otherwise the lookup returns null and getTableID throws
	 * NullPointerException. Child IDs of elements that were not loaded are skipped.
	 */
	private static void updateRelationShipDetails(NLPCluster nlpCluster,
			HashMap<Long, HashMap<String, HashSet<Long>>> parentIdsMap) {
		// The tables map is keyed by table ID, which is what the parent and child lookups below
		// rely on.
		Map<Long, NLPTable> tables = nlpCluster.getAllTables();
		for(Map.Entry<Long, NLPTable> entry : tables.entrySet()) {
			NLPTable nlpTable = entry.getValue();
			Long tableId = nlpTable.getTableID();
			HashMap<String, HashSet<Long>> relationTypeVsIds = parentIdsMap.get(tableId);
			if(relationTypeVsIds != null) {
				// Both keys exist for every table in the map because initializeParentMap creates
				// them together, so neither get returns null.
				ArrayList<Long> parentIdsArr = new ArrayList<Long>(relationTypeVsIds.get("parent"));
				ArrayList<Long> childIdsArr = new ArrayList<Long>(relationTypeVsIds.get("child"));
				for(Long parentId : parentIdsArr) {
					NLPTable parentTable = tables.get(parentId);
					// The parent table gets no matching addChildTable call here; that side is
					// added when the parent's own child set is processed.
					nlpTable.addParentTable(parentTable);
					nlpCluster.addRelationShip(parentTable.getTableID(), nlpTable.getTableID());
				}
				for(Long childId : childIdsArr) {
					NLPTable childTable = tables.get(childId);
					// A child ID can name an element that was recorded but not built as a table,
					// such as one whose TABLE_TYPE is not "TABLE".
					if(childTable == null) {
						continue;
					}
					nlpTable.addChildTable(childTable);
					nlpCluster.addRelationShip(nlpTable.getTableID(),childTable.getTableID());
				}
			}
		}
		
	}

	/**
	 * Records PARENT_ID, a comma-separated list of table IDs, in both directions. Example: table 5
	 * with "1,2" gives 5 → parents {1, 2}, and 1 and 2 each → children {5}.
	 */
	private static void addToParentMap(
			HashMap<Long, HashMap<String, HashSet<Long>>> parentIdsMap,
			Long tableId, String keyValue) {
		// Parts are not trimmed, so "1, 2" makes Long.parseLong throw on " 2"; an empty attribute
		// also throws, since it splits into one empty part.
		String[] parentIdsArr = keyValue.split(",");
		initializeParentMap(parentIdsMap, tableId);
		for(String parentId : parentIdsArr) {
			Long parentIdVal = Long.parseLong(parentId);
			// The parent's entry is created too, so its child set exists before the add below.
			initializeParentMap(parentIdsMap, parentIdVal);
			// HashSets drop repeats, so an ID listed twice or given on two loads is stored once.
			parentIdsMap.get(tableId).get("parent").add(parentIdVal);
			parentIdsMap.get(parentIdVal).get("child").add(tableId);
		}
		
		
	}

	/**
	 * Creates the parent and child sets together and only when the ID is new, so existing
	 * relations are never reset.
	 */
	private static void initializeParentMap( HashMap<Long, HashMap<String, HashSet<Long>>> parentIdsMap,
			Long tableId) {
		if(!parentIdsMap.containsKey(tableId)) {
			HashSet<Long> pIdsArr = new HashSet<Long>();
			HashSet<Long> cIdsArr = new HashSet<Long>();
			HashMap<String, HashSet<Long>> typeVsParentMap = new HashMap<String, HashSet<Long>>();
			typeVsParentMap.put("parent", pIdsArr);
			typeVsParentMap.put("child", cIdsArr);
			parentIdsMap.put(tableId, typeVsParentMap);
		}
	}
	


	/**
	 * The default type the table gives the column through its DEFAULT_MEASURE, DEFAULT_DIMENSION
	 * and DEFAULT_DATE attributes; NIL when none of them names the column.
	 */
	private static DefaultType getDefaultType(Element tableElement, Long columnId) {
		// The comparison is on text, so a DEFAULT_* value written with leading zeros, such as
		// "07", does not match column 7.
		String columnIdStr = columnId.toString();
		// The checks run in order, so a column named by more than one attribute is reported as
		// MEASURE first, then DIMENSION.
		if(columnIdStr.equals(tableElement.getAttribute(DEFAULT_MEASURE))) {
			return DefaultType.MEASURE;
		}
		if(columnIdStr.equals(tableElement.getAttribute(DEFAULT_DIMENSION))) {
			return DefaultType.DIMENSION;
		}
		if(columnIdStr.equals(tableElement.getAttribute(DEFAULT_DATE))) {
			return DefaultType.DATE;
		}
		return DefaultType.NIL;
	}

	/**
	 * Labels must match exactly, including case and spacing; any other text, including an empty
	 * one, gives NO_TYPE.
	 */
	private static ColumnType getColumnType(String columnType) {
		switch(columnType) {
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
				// Lookup columns map through the constant above rather than to a type of their
				// own.
				return LOOKUPCOLUMN_DATATYPE;
			default:
				return ColumnType.NO_TYPE;
		}
	}

	/**
	 * Case-sensitive; unknown values fall back to NO_PROPERTY, the same value used when the
	 * attribute is absent.
	 */
	private static ColumnProperty getColumnProperty(String columnProperty) {
		switch(columnProperty) {
			case "LOOKUP":
				return ColumnProperty.LOOKUP;
			case "PRIMARY":
				return ColumnProperty.PRIMARY;
			case "FORMULA_COLUMN":
				return ColumnProperty.FORMULA_COLUMN;
			default:
				return ColumnProperty.NO_PROPERTY;
		}
	}


}
