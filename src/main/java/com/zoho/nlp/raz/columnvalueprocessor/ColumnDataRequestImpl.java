/*
 * Parses a data-model XML document into a static map. The map goes from cluster, table and column
 * IDHolder keys to the distinct values found in each column. The walk descends from the root
 * through cluster elements, table elements, column elements and data elements down to value
 * elements, and only direct child elements are followed at each level except the data level. Each
 * value is trimmed, tokenized and rejoined, so the stored values are in tokenizer-normalized form.
 * Only tables whose TABLE_TYPE is "TABLE" contribute entries.
 */
package com.zoho.nlp.raz.columnvalueprocessor;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.nlp.matchfinder.dbdata.DBDataDictSpan;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatch;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.raz.datamodel.data.ColumnDataInterface;
import com.zoho.nlp.raz.util.DataModelProcessorUtil;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.tokenizer.Tokenizer;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashSet;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ColumnDataRequestImpl implements ColumnDataInterface {

    private static final String CLUSTER_ID = "CLUSTER_ID";
    private static final String TABLE_ID = "TABLE_ID";
    private static final String TABLE_TYPE = "TABLE_TYPE";
    private static final String COLUMN_ID = "COLUMN_ID";
    private static final String ELEMENT_DATA = "data";
    /**
     * Replaced with a new empty map at the start of every parse, so a second parse discards
     * earlier entries. A parse that throws partway leaves only the entries added before the
     * failure.
     */
    private static HashMap<IDHolder, StringColumnData> criteriaIDValueMap;

    /**
     * Throws the parser's exceptions for malformed XML. A table element without a numeric TABLE_ID
     * makes Long.parseLong throw NumberFormatException, as does a non-numeric CLUSTER_ID or
     * COLUMN_ID.
     */
    public static void getDMTablesFromXMLFile(InputStream dataModelFile)
            throws ParserConfigurationException, IOException, SAXException {

        Tokenizer tokenizer = RAZUtil.getTokenizerClass();
        criteriaIDValueMap = new HashMap();
        DocumentBuilder documentBuilder = SecurityUtil.getDocumentBuilder();
        Document doc = documentBuilder.parse(dataModelFile);
        Element dmElement = doc.getDocumentElement();

        // Fallback ID for columns without COLUMN_ID; also advanced after each table
        Long columnDataID = 0l;

        if (dmElement != null) {
            NodeList clusterNodes = dmElement.getChildNodes();
            Integer clusterNodeSize = clusterNodes.getLength();
            for (int indx = 0; indx < clusterNodeSize; indx++) {
                Node clusterNode = clusterNodes.item(indx);
                // The element-node checks here and below skip the whitespace text and comment
                // nodes that sit between elements.
                if (clusterNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element clusterElement = (Element) clusterNode;
                    // A cluster element without a CLUSTER_ID attribute is keyed under cluster 0.
                    Long clusterID = 0l;
                    if (clusterElement.hasAttribute(CLUSTER_ID)) {
                        String cluterString = clusterElement.getAttribute(CLUSTER_ID);
                        clusterID = Long.parseLong(cluterString);
                    }
                    NodeList tableNodes = clusterNode.getChildNodes();
                    Integer tableNodesSize = tableNodes.getLength();
                    for (int tablendx = 0; tablendx < tableNodesSize; tablendx++) {
                        Node tableNode = tableNodes.item(tablendx);
                        if (tableNode.getNodeType() == Node.ELEMENT_NODE) {
                            Element tableElement = (Element) tableNode;
                            Long tableID = Long.parseLong(tableElement.getAttribute(TABLE_ID));
                            String tableType = tableElement.getAttribute(TABLE_TYPE);
                            // Tables of any other type are skipped entirely and do not advance
                            // columnDataID.
                            if (tableType.equals("TABLE")) {
                                NodeList columnNodes = tableElement.getChildNodes();
                                for (int colndx = 0; colndx < columnNodes.getLength(); colndx++) {
                                    Node columnNode = columnNodes.item(colndx);
                                    if (columnNode.getNodeType() == Node.ELEMENT_NODE) {
                                        Element columnElement = (Element) columnNode;
                                        // A column without COLUMN_ID takes the running counter,
                                        // which is shared across all clusters and tables. For
                                        // example, a first table with two unnumbered columns gives
                                        // them 0 and 1, and the counter then reaches 3 after the
                                        // table, so the next table's first unnumbered column gets
                                        // 3. Columns with an explicit ID still advance the
                                        // counter.
                                        Long columnID = columnDataID;
                                        if (columnElement.hasAttribute(COLUMN_ID)) {
                                            String colidString = columnElement.getAttribute(COLUMN_ID);
                                            columnID = Long.parseLong(colidString);
                                        }

                                        // A LinkedHashSet drops values that become equal after
                                        // normalization and keeps first-seen order. For example, "
                                        // East " and "East" end up as one entry, assuming they
                                        // tokenize alike.
                                        LinkedHashSet<String> columnDistinctValues = new LinkedHashSet<String>();
                                        // Unlike the levels above, getElementsByTagName matches
                                        // "data" elements at any depth below the column, not just
                                        // its direct children.
                                        NodeList dataNodes = columnElement.getElementsByTagName(ELEMENT_DATA);
                                        for (int dataNdx = 0; dataNdx < dataNodes.getLength(); dataNdx++) {
                                            Node dataNode = dataNodes.item(dataNdx);
                                            if (dataNode.getNodeType() == Node.ELEMENT_NODE) {
                                                Element dataElement = (Element) dataNode;
                                                NodeList dataValueNodes = dataElement.getChildNodes();
                                                // Each child element of a data element counts as one
                                                // value, and its full text content, including any
                                                // nested text, is the raw value.
                                                for (int valNdx = 0; valNdx < dataValueNodes.getLength(); valNdx++) {
                                                    Node dataValueNode = dataValueNodes.item(valNdx);
                                                    if (dataValueNode.getNodeType() == Node.ELEMENT_NODE) {
                                                        Element dataValElement = (Element) dataValueNode;
                                                        String textData = dataValElement.getTextContent();
                                                        // Trimming before tokenizing and then rejoining the
                                                        // tokens with arrayToString stores values in the
                                                        // same token form that tokenized queries use.
                                                        String[] tokenData = tokenizer.tokenizeME(textData.trim());
                                                        textData = DataModelProcessorUtil.arrayToString(tokenData);
                                                        columnDistinctValues.add(textData);
                                                    }
                                                }
                                            }
                                        }
                                        StringColumnData columnData = new StringColumnData(columnDistinctValues);
                                        // HashMap.put replaces any earlier entry whose key is
                                        // equal, so the last column parsed wins for a repeated
                                        // key.
                                        criteriaIDValueMap.put(new IDHolder(clusterID, tableID, columnID), columnData);
                                        // The counter advances once per column element parsed,
                                        // whether or not that column supplied its own ID.
                                        columnDataID++;
                                    }
                                }
                                // The extra increment after each table leaves a gap in the
                                // fallback IDs between consecutive tables.
                                columnDataID++;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public com.zoho.nlp.datamodel.data.ColumnData getColumnData(IDHolder colId, Long dbid, HttpServletRequest request) throws Exception {
        throw new UnsupportedOperationException("Need to be supported now");
    }

    @Override
    public com.zoho.nlp.datamodel.data.ColumnData getColumnData(IDHolder colId, Long dbid, Long clusterID, HttpServletRequest request) throws Exception {
        throw new UnsupportedOperationException("Need to be supported now");
    }

    @Override
    public com.zoho.nlp.datamodel.data.ColumnData getColumnData(IDHolder colId, String dataThatStartsWith, Long dbid, HttpServletRequest request) throws Exception {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public com.zoho.nlp.datamodel.data.ColumnData getColumnData(IDHolder colId, String dataThatStartsWith, Long dbid, Long clusterID, HttpServletRequest request) throws Exception {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public DBDataDictSpan[] getDictSpans(String[] queryTokens, Long dbid, HttpServletRequest request) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public DBDataDictSpan[] getDictSpans(String[] queryTokens, Long dbid, Long cluserID, HttpServletRequest request) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public DBDataMatch[] getDataMatches(String query, Long dbID, HttpServletRequest request) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public DBDataMatch[] getDataMatches(String query, Long dbID, Long clusterID, HttpServletRequest request) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public HashMap<IDHolder, com.zoho.nlp.datamodel.data.StringColumnData> getColumnDistinctDataMap(Long dbID, Long clusterID, HttpServletRequest request) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public HashMap<IDHolder, com.zoho.nlp.datamodel.data.StringColumnData> getColumnDistinctDataMap(Long dbID, HttpServletRequest request) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public com.zoho.nlp.datamodel.data.ColumnData getDataThatStartsWith(String dataThatStartsWith, Long dbId, Long tableId, Long colId, HttpServletRequest request) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
