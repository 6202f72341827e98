/*
 * Builds and queries the trie of constant words. Loading parses an XML file whose root holds
 * entity elements with a type attribute, each wrapping child elements whose text are synonyms.
 * Each synonym goes into the trie under the byte code of its type, with a sequential ID recorded
 * in the caller's ID map. Queries run the tokens through a DataMatchFinder over
 * ConstantDictionaryCreator's shared trie, can cache the result on the servlet request, and can be
 * narrowed to direct matches. Two static bidirectional maps tie type names, byte codes and
 * ConstantDictType values together.
 */
package com.zoho.nlp.raz.trie.dictionary.constants;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.nlp.datastructure.BidirectionalMap;
import com.zoho.nlp.matchfinder.DataDictSpanCategory;
import com.zoho.nlp.matchfinder.DataMatchStage;
import com.zoho.nlp.matchfinder.data.DataDictSpan;
import com.zoho.nlp.matchfinder.data.DataMatchFinder;
import com.zoho.nlp.matchfinder.data.DataMatchFinderModel;
import com.zoho.nlp.matchfinder.data.TreeDataInterface;
import com.zoho.nlp.matchfinder.idholder.data.DataIDHolder;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.translation.translator.util.TranslatorsUtil;
import com.zoho.nlp.treedatastructure.AbstractIDHolder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import opennlp.tools.util.Span;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class RAZConstantDictionaryUtil {

    private static final Logger LOGGER = Logger.getLogger(RAZConstantDictionaryUtil.class.getName());

    /**
     * Type names as written in the XML type attribute, each mapped to a byte code from 0 to 6.
     */
    private static final BidirectionalMap<String, Byte> CONSTANTTYPE_CONSTANTS_MAP = new BidirectionalMap<String, Byte>();
    /**
     * Byte code to enum constant; each code equals that constant's getDictType value, so name,
     * byte and enum convert either way through the two maps.
     */
    private static final BidirectionalMap<Byte, ConstantDictType> CONSTANTTYPE_VALUES_MAP = new BidirectionalMap<Byte, ConstantDictType>();

    static {
        //Constant dict types
        CONSTANTTYPE_CONSTANTS_MAP.put("function", (byte) 0);
        CONSTANTTYPE_CONSTANTS_MAP.put("windowfunction", (byte) 1);
        CONSTANTTYPE_CONSTANTS_MAP.put("datefunction", (byte) 2);
        CONSTANTTYPE_CONSTANTS_MAP.put("negation", (byte) 3);
        CONSTANTTYPE_CONSTANTS_MAP.put("reporttype", (byte) 4);
        CONSTANTTYPE_CONSTANTS_MAP.put("sort", (byte) 5);
        CONSTANTTYPE_CONSTANTS_MAP.put("datecriteria", (byte) 6);

        CONSTANTTYPE_VALUES_MAP.put((byte) 0, ConstantDictType.FUNCTION);
        CONSTANTTYPE_VALUES_MAP.put((byte) 1, ConstantDictType.WINDOW_FUNCTION);
        CONSTANTTYPE_VALUES_MAP.put((byte) 2, ConstantDictType.DATE_FUNCTION);
        CONSTANTTYPE_VALUES_MAP.put((byte) 3, ConstantDictType.NEGATION);
        CONSTANTTYPE_VALUES_MAP.put((byte) 4, ConstantDictType.REPORTS_TYPE);
        CONSTANTTYPE_VALUES_MAP.put((byte) 5, ConstantDictType.SORT);
        CONSTANTTYPE_VALUES_MAP.put((byte) 6, ConstantDictType.DATE_CRITERIA);

    }

    private static String getConstantDictKey(String[] tokens) {
        String tokensInStr = RAZUtil.concatStrValues(tokens);
        return "constantDict" + " token" + tokensInStr;
    }

    public static DataDictSpan getConstantDictSpans(String[] tokens, Boolean doFuzzyMatch, Boolean doStemming, HttpServletRequest request) throws IOException, Exception {
        DataDictSpan dataDictSpan = null;
        // The key depends only on the tokens, not on the fuzzy or stemming flags, so within one
        // request a second call for the same tokens gets the first call's result whatever its
        // flags.
        String constantDictKey = getConstantDictKey(tokens);
        try {
            if (request != null) {
                Object cachedMetaDict = request.getAttribute(constantDictKey);
                // Only a stored DataDictSpan counts as a hit, so a null stored after a failed
                // lookup is computed again.
                if (cachedMetaDict != null && cachedMetaDict instanceof DataDictSpan) {
                    return (DataDictSpan) cachedMetaDict;
                }
            }
            int editDistance = 0;
            // Without fuzzy matching the edit distance stays 0, so no edits are tolerated.
            if (doFuzzyMatch) {
                editDistance = RAZUtil.getEditDistanceForFuzzyMatch();
            }
            TreeDataInterface trieDataImpl = new RAZConstantsDataImpl(ConstantDictionaryCreator.getIDVsOrgConstantData());
            // Fetching the model loads the constant dictionary on first use.
            DataMatchFinderModel constantDictTrie = ConstantDictionaryCreator.getReportsConstantDataMatchFinderModel();
            DataMatchFinder dataMatchFinder = new DataMatchFinder(constantDictTrie, trieDataImpl);
            dataDictSpan = dataMatchFinder.findDict(tokens, doStemming, editDistance);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while getting constant dict spans", e);
        }
        if (request != null) {
            request.setAttribute(constantDictKey, dataDictSpan);
        }
        return dataDictSpan;
    }

    /**
     * Keeps only spans matched at the DATA_ACTUAL_DIRECT stage and scales their probability by the
     * configured constants probability, so 0.9 with a base of 0.5 gives 0.45. Spans reached only
     * through other stages are dropped. A null dataDictSpan throws NullPointerException.
     */
    public static Span[] getExactlyMatchedConstantDictSpans(DataDictSpan dataDictSpan, Boolean allowPartialEntries) {
        Double baseProb = RAZUtil.getReportsConstantsEntitiesDictProb();
        // LinkedHashSet keeps the map's span order and drops repeats that Span equality treats as
        // the same.
        Set<Span> spanList = new LinkedHashSet<Span>();
        Map<Span, List<DataDictSpanCategory>> spanVSDataDictSpanCategory = dataDictSpan.getSpanVSDataDictSpanCategoryMap();
        Iterator iterator = spanVSDataDictSpanCategory.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Span, List<DataDictSpanCategory>> entry = (Map.Entry<Span, List<DataDictSpanCategory>>) iterator.next();
            Span span = entry.getKey();
            List<DataDictSpanCategory> dataDictSpanCategories = entry.getValue();
            for (DataDictSpanCategory dataDictSpanCat : dataDictSpanCategories) {
                if (dataDictSpanCat.getDataMatchStage() == DataMatchStage.DATA_ACTUAL_DIRECT) {
                    span = new Span(span.getStart(), span.getEnd(), span.getType(), span.getProb() * baseProb);
                    spanList.add(span);
                }
            }
        }
        return spanList.toArray(new Span[spanList.size()]);
    }

    /**
     * True when the word is a reporttype entry of the constant dictionary ("table", "chart"): a
     * word that names the report, not the start of a value.
     */
    public static Boolean isReportType(String word) {
        try {
            // A single-word lookup with no request cache, fuzzy matching or stemming. If the
            // lookup failed and returned null, the resulting exception is caught below and the
            // answer is FALSE.
            for (Span span : getExactlyMatchedConstantDictSpans(getConstantDictSpans(new String[]{word}, Boolean.FALSE, Boolean.FALSE, null), Boolean.FALSE)) {
                if (span.getType().equals("reporttype")) {
                    return Boolean.TRUE;
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while looking up a report type", e);
        }
        return Boolean.FALSE;
    }

    /**
     * These converters read the static maps in either direction; the result for a name, code or
     * constant outside the seven registered ones depends on BidirectionalMap.
     */
    public static String getRAZConstantsValue(byte constantTypeValue) {
        return CONSTANTTYPE_CONSTANTS_MAP.getKey(constantTypeValue);
    }

    public static byte getRAZConstantsValue(String constantTypeValue) {
        return CONSTANTTYPE_CONSTANTS_MAP.getVal(constantTypeValue);
    }

    public static ConstantDictType getRAZConstantTypeValue(byte constantTypeValue) {
        return CONSTANTTYPE_VALUES_MAP.getVal(constantTypeValue);
    }

    public static byte getRAZCpnstantTypeValue(ConstantDictType geoTypeValue) {
        return CONSTANTTYPE_VALUES_MAP.getKey(geoTypeValue);
    }

    /**
     * Converts element by element, keeping array order and length; an empty array gives an empty
     * array.
     */
    public static ConstantDictType[] getRAZConstantTypes(byte[] constantTypeValues) {
        ConstantDictType[] geoTypes = new ConstantDictType[constantTypeValues.length];
        for (int i = 0; i < constantTypeValues.length; i++) {
            geoTypes[i] = CONSTANTTYPE_VALUES_MAP.getVal(constantTypeValues[i]);
        }
        return geoTypes;
    }

    public static byte[] getRAZConstantTypeValues(ConstantDictType[] constantTypes) {
        byte[] geoTypes = new byte[constantTypes.length];
        for (int i = 0; i < constantTypes.length; i++) {
            geoTypes[i] = CONSTANTTYPE_VALUES_MAP.getKey(constantTypes[i]);
        }
        return geoTypes;
    }

    /**
     * Parses the whole stream into a DOM with the builder from SecurityUtil, then adds every
     * entity under the root element; closing the stream is left to the caller.
     */
    public static void updateConstantDataTrieFromXML(InputStream constDictFileInputStream, DataMatchFinderModel constantDataMatchFinderModel, Map<Long, String> idVSConstantData) throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilder builder = SecurityUtil.getDocumentBuilder();
        Document document = builder.parse(constDictFileInputStream);
        Element element = document.getDocumentElement();
        if (element != null) {
            handleConstantDictionaryElements(element, constantDataMatchFinderModel, idVSConstantData);
        }
    }

    private static void handleConstantDictionaryElements(Element element, DataMatchFinderModel constantDataMatchFinderModel, Map<Long, String> idVSConstantData) throws IOException {
        NodeList entityNodeList = element.getChildNodes();
        for (int i = 0; i < entityNodeList.getLength(); i++) {
            Node entityNode = entityNodeList.item(i);
            handleConstantDictionaryEntityNode(entityNode, constantDataMatchFinderModel, idVSConstantData);
        }
    }

    private static void handleConstantDictionaryEntityNode(Node entityNode, DataMatchFinderModel constantDataMatchFinderModel, Map<Long, String> idVSConstantData) throws IOException {
        // Only element children are used; document type nodes and any other node kind, such as
        // whitespace text, fall through and are skipped.
        switch (entityNode.getNodeType()) {
            case Node.ELEMENT_NODE:
                Element entityElement = (Element) entityNode;
                // The type attribute must be one of the names in CONSTANTTYPE_CONSTANTS_MAP,
                // because updateConstantDataTrie converts it to a byte code.
                String typeAttribute = entityElement.getAttribute("type");
                NodeList synonymNodeList = entityElement.getChildNodes();
                handleConstantData(synonymNodeList, typeAttribute, constantDataMatchFinderModel, idVSConstantData);
                break;
            case Node.DOCUMENT_TYPE_NODE:
                break;
        }
    }

    private static void handleConstantData(NodeList synonymNodeList, String synonymType, DataMatchFinderModel constantDataMatchFinderModel, Map<Long, String> idVSConstantData) throws IOException {
        ArrayList<String> synonymList = new ArrayList<String>();
        for (int j = 0; j < synonymNodeList.getLength(); j++) {
            Node synonymNode = synonymNodeList.item(j);
            switch (synonymNode.getNodeType()) {
                case Node.ELEMENT_NODE:
                    Element synonymElement = (Element) synonymNode;
                    // Any element child counts as a synonym whatever its tag name, and its full
                    // text content is trimmed before use.
                    String synonym = synonymElement.getTextContent();
                    synonymList.add(synonym.trim());
                    break;
            }
        }
        // All synonyms of one entity are added in one call, so they share the same type code.
        addToConstantDictionary(synonymList.toArray(new String[synonymList.size()]), synonymType, constantDataMatchFinderModel, idVSConstantData);
    }

    private static void addToConstantDictionary(String[] synonyms, String synonymType, DataMatchFinderModel constantDataMatchFinderModel, Map<Long, String> idVSConstantData) throws IOException {
        updateConstantDataTrie(constantDataMatchFinderModel, synonyms, synonymType, idVSConstantData);
    }

    public static void updateConstantDataTrie(DataMatchFinderModel constantDataMatchFinderModel, String[] dataArr, String constantType, Map<Long, String> idVSConstantData) {
        // IDs continue from the map's current size, so they run on across entities: with 3 entries
        // already stored, synonyms ["x","y"] get IDs 3 and 4.
        Long constantDataIDCounter = (long) idVSConstantData.size();
        for (String data : dataArr) {
            AbstractIDHolder id = new DataIDHolder<Long>(constantDataIDCounter, (short) 0);
            byte constantDictType = getRAZConstantsValue(constantType);
            byte[] constantDictTypes = {constantDictType};
            constantDataMatchFinderModel.updateDataTree(data, constantDictTypes, true, false, id, TranslatorsUtil.getQueryLanguage(), TranslatorsUtil.getServiceName());
            // Records the text under the same ID the trie holder was given, so matches can be
            // mapped back to their synonym.
            idVSConstantData.put(constantDataIDCounter, data);
            // The post-increment advances the counter so the next synonym gets the next ID.
            Long constantDataID = constantDataIDCounter++;
        }
    }

}
