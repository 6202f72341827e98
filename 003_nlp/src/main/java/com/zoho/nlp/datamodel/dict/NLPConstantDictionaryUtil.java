/*
 * Builds and queries constant dictionaries. Synonym lists grouped by type are loaded into a
 * DataMatchFinderModel trie, either from an XML file or from an in-memory type-to-patterns map,
 * while a parallel map records each synonym under a numeric ID. Each type string becomes a byte
 * through one static bidirectional map that all dictionaries share, so getConstantType can turn a
 * matched byte back into its type. At query time getConstantDictSpans runs a DataMatchFinder over
 * the tokens against a trie and its ID map, caching the result per thread.
 * getExactlyMatchedConstantDictSpans then turns direct and fuzzy matches into NERDictSpan entries.
 */
package com.zoho.nlp.datamodel.dict;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.nlp.accentnormalizer.AccentNormalizerUtil;
import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.datamodel.dict.constant.ConstantsDictionaryCreator;
import com.zoho.nlp.datamodel.dict.constant.NLPConstantsDataImpl;
import com.zoho.nlp.datamodel.dict.constant.NLPConstantsDictionaryDataHolder;
import com.zoho.nlp.datastructure.BidirectionalMap;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.matchfinder.DataDictSpanCategory;
import com.zoho.nlp.matchfinder.DataMatchStage;
import com.zoho.nlp.matchfinder.data.DataDictSpan;
import com.zoho.nlp.matchfinder.data.DataMatchFinder;
import com.zoho.nlp.matchfinder.data.DataMatchFinderModel;
import com.zoho.nlp.matchfinder.data.TreeDataInterface;
import com.zoho.nlp.matchfinder.idholder.data.DataIDHolder;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.treedatastructure.AbstractIDHolder;
import com.zoho.nlp.util.NLPUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import opennlp.tools.util.Span;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class NLPConstantDictionaryUtil {

    private static final Logger LOGGER = Logger.getLogger(NLPConstantDictionaryUtil.class.getName());

    /**
     * Shared by every dictionary built through this class, so a type keeps one byte value across
     * services and languages; nothing in this class removes entries.
     */
    private static BidirectionalMap<String, Byte> constantTypeVSVal = new BidirectionalMap();

    /**
     * Key for the per-thread result cache. The model key keeps different tries apart, and the
     * flags are part of the key because fuzzy or stemmed matching over the same tokens gives
     * different spans.
     */
    private static String getConstantDictKey(String modelKey, String[] tokens, Boolean doFuzzyMatch, Boolean doStemming) {
        String tokensInStr = DataModelUtil.concatStrValues(tokens);
        return "model key" + modelKey + "constantDict token" + tokensInStr + " doFuzzyMatch" + doFuzzyMatch + " doStemming" + doStemming;
    }

    /**
     * Uses the service and language of the current query. The ID map is fetched before the trie,
     * and getIDVsOrgConstantData returns a new empty map when nothing is stored for that key yet,
     * while the trie getter loads the dictionary on first use.
     */
    public static DataDictSpan getConstantDictSpans(String[] tokens, Boolean doFuzzyMatch, Boolean doStemming) throws IOException, Exception {
        Map<Long, String> idVsOrgData = ConstantsDictionaryCreator.getIDVsOrgConstantData(NLPUtil.getServiceName(), NLPUtil.getQueryLanguage());
        DataMatchFinderModel constantDictTrie = ConstantsDictionaryCreator.getReportsConstantDataMatchFinderModel(NLPUtil.getServiceName(), NLPUtil.getQueryLanguage());
        return getConstantDictSpans(tokens, doFuzzyMatch, doStemming, idVsOrgData, constantDictTrie);
    }

    /**
     * Results are memoized in NLPThreadLocal under getConstantDictKey, so repeated calls on one
     * thread with the same tokens and flags skip matching. Any exception during matching is logged
     * and swallowed, and null is then stored and returned.
     */
    public static DataDictSpan getConstantDictSpans(String[] tokens, Boolean doFuzzyMatch, Boolean doStemming, Map<Long, String> idVsOrgData, DataMatchFinderModel constantDictTrie) throws IOException, Exception {
        DataDictSpan dataDictSpan = null;
        String constantDictKey = getConstantDictKey(constantDictTrie.getModelKey(), tokens, doFuzzyMatch, doStemming);
        try {
            Object cachedMetaDict = NLPThreadLocal.getAttribute(constantDictKey);
            // A stored null fails the instanceof test, so a failed lookup is retried on the next
            // call instead of being served from the cache.
            if (cachedMetaDict != null && cachedMetaDict instanceof DataDictSpan) {
                return (DataDictSpan) cachedMetaDict;
            }
            // Edit distance 0 means exact matching; only fuzzy mode takes the configured distance.
            int editDistance = 0;
            if (doFuzzyMatch) {
                editDistance = DataModelUtil.getEditDistanceForFuzzyMatch();
            }
            // NLPConstantsDataImpl gives the finder the original synonym text for each ID stored
            // in the trie.
            TreeDataInterface trieDataImpl = new NLPConstantsDataImpl(idVsOrgData);
            DataMatchFinder dataMatchFinder = new DataMatchFinder(constantDictTrie, trieDataImpl);
            dataDictSpan = dataMatchFinder.findDict(tokens, doStemming, editDistance);

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while getting constant dict spans", e);
        }
        NLPThreadLocal.setAttribute(constantDictKey, dataDictSpan);

        return dataDictSpan;
    }

    /**
     * Keeps only categories whose stage is DATA_ACTUAL_DIRECT or DATA_FUZZY and drops every other
     * stage. The LinkedHashSet keeps first-seen order and drops spans that compare equal.
     */
    public static NERDictSpan[] getExactlyMatchedConstantDictSpans(DataDictSpan dataDictSpan, Boolean allowPartialEntries) {
        Double baseProb = NLPUtil.getReportsConstantsEntitiesDictProb();
        Set<Span> spanList = new LinkedHashSet();
        Map<Span, List<DataDictSpanCategory>> spanVSDataDictSpanCategory = dataDictSpan.getSpanVSDataDictSpanCategoryMap();

        for (Iterator<Map.Entry<Span, List<DataDictSpanCategory>>> iterator = spanVSDataDictSpanCategory.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<Span, List<DataDictSpanCategory>> entry = iterator.next();
            Span span = entry.getKey();

            List<DataDictSpanCategory> dataDictSpanCategories = entry.getValue();
            for (DataDictSpanCategory dataDictSpanCat : dataDictSpanCategories) {
                if (dataDictSpanCat.getDataMatchStage() == DataMatchStage.DATA_ACTUAL_DIRECT || dataDictSpanCat.getDataMatchStage() == DataMatchStage.DATA_FUZZY) {
                    // Probability is scaled by the configured base, so a base of 0.8 and a span
                    // probability of 0.5 give 0.4. Each qualifying category of a span adds its own
                    // entry, tagged with that category's stage.
                    NERDictSpan dictSpan = new NERDictSpan(span.getStart(), span.getEnd(), span.getType(), baseProb * span.getProb(), dataDictSpanCat.getDataMatchStage());
                    spanList.add(dictSpan);
                }
            }
        }
        return (NERDictSpan[]) spanList.toArray(new NERDictSpan[spanList.size()]);
    }

    /**
     * Expected shape: the root's element children are entities with a type attribute, and each
     * entity's element children hold one synonym as text. Element names are not checked, so any
     * element at those levels is accepted.
     */
    public static void updateConstantDataTrieFromXML(InputStream constDictFileInputStream, DataMatchFinderModel constantDataMatchFinderModel, Map<Long, String> idVSConstantData, Language language) throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilder builder = SecurityUtil.getDocumentBuilder();
        Document document = builder.parse(constDictFileInputStream);
        Element element = document.getDocumentElement();
        if (element != null) {
            handleConstantDictionaryElements(element, constantDataMatchFinderModel, idVSConstantData, language);
        }
    }

    private static void handleConstantDictionaryElements(Element element, DataMatchFinderModel constantDataMatchFinderModel, Map<Long, String> idVSConstantData, Language language) throws IOException {
        NodeList entityNodeList = element.getChildNodes();
        for (int i = 0; i < entityNodeList.getLength(); i++) {
            Node entityNode = entityNodeList.item(i);
            handleConstantDictionaryEntityNode(entityNode, constantDataMatchFinderModel, idVSConstantData, language);
        }
    }

    /**
     * Text, comment and other non-element children, such as whitespace between entities, fall
     * through to default and are ignored.
     */
    private static void handleConstantDictionaryEntityNode(Node entityNode, DataMatchFinderModel constantDataMatchFinderModel, Map<Long, String> idVSConstantData, Language language) throws IOException {
        switch (entityNode.getNodeType()) {
            case Node.ELEMENT_NODE:
                Element entityElement = (Element) entityNode;
                String typeAttribute = entityElement.getAttribute("type");
                // The type is accent-normalized with the same language as the synonyms, so the
                // string used as the key in the byte map is the normalized form.
                typeAttribute = AccentNormalizerUtil.normalizeAccents(typeAttribute, language);
                NodeList synonymNodeList = entityElement.getChildNodes();
                handleConstantData(synonymNodeList, typeAttribute, constantDataMatchFinderModel, idVSConstantData, language);
                break;
            default:
                break;
        }
    }

    private static void handleConstantData(NodeList synonymNodeList, String synonymType, DataMatchFinderModel constantDataMatchFinderModel, Map<Long, String> idVSConstantData, Language language) throws IOException {
        ArrayList<String> synonymList = new ArrayList();
        for (int j = 0; j < synonymNodeList.getLength(); j++) {
            Node synonymNode = synonymNodeList.item(j);
            switch (synonymNode.getNodeType()) {
                case Node.ELEMENT_NODE:
                    Element synonymElement = (Element) synonymNode;
                    // getTextContent also includes text from nested elements. The result is
                    // normalized and then trimmed, so surrounding whitespace does not reach the
                    // trie.
                    String synonym = synonymElement.getTextContent();
                    synonym = AccentNormalizerUtil.normalizeAccents(synonym, language);
                    synonymList.add(synonym.trim());
                    break;
                default:
                    break;
            }
        }
        // An entity with no synonym elements passes an empty array, which adds nothing and does
        // not register its type.
        addToConstantDictionary(synonymList.toArray(new String[synonymList.size()]), synonymType, constantDataMatchFinderModel, idVSConstantData);
    }

    /**
     * Builds a standalone dictionary from memory under trieKey, with its own ID map starting at 0.
     * HashMap iteration order decides which type's patterns get the lower IDs and, for types not
     * seen before, which byte each type is assigned.
     */
    public static NLPConstantsDictionaryDataHolder getDictionaryTrieHolder(HashMap<String, String[]> trieHashMap, String trieKey) {
        NLPConstantsDictionaryDataHolder dataHolder = new NLPConstantsDictionaryDataHolder();
        Map<Long, String> idVSConstantData = new HashMap();
        DataMatchFinderModel constantDataMatchFinderModel = new DataMatchFinderModel(trieKey);
        for (Map.Entry<String, String[]> entry : trieHashMap.entrySet()) {
            String type = entry.getKey();
            String[] patterns = entry.getValue();
            addToConstantDictionary(patterns, type, constantDataMatchFinderModel, idVSConstantData);

        }
        dataHolder.setDataMatchFinderModel(constantDataMatchFinderModel);
        dataHolder.setIdVSConstantData(idVSConstantData);
        return dataHolder;
    }

    private static void addToConstantDictionary(String[] synonyms, String synonymType, DataMatchFinderModel constantDataMatchFinderModel, Map<Long, String> idVSConstantData) {
        updateConstantDataTrie(constantDataMatchFinderModel, synonyms, synonymType, idVSConstantData);
    }

    /**
     * IDs continue from the map's current size, so several calls on one map number their entries
     * consecutively: with 3 entries stored, two new synonyms get IDs 3 and 4. A synonym repeated
     * in the input gets a second ID and a second trie insertion.
     */
    public static void updateConstantDataTrie(DataMatchFinderModel constantDataMatchFinderModel, String[] dataArr, String constantType, Map<Long, String> idVSConstantData) {
        Long constantDataIDCounter = new Long(idVSConstantData.size());
        for (String data : dataArr) {
            AbstractIDHolder id = new DataIDHolder(constantDataIDCounter, (Short) (short) 0);
            // Evaluated once per synonym, but the type maps to the same byte each time; the first
            // lookup also registers the type.
            byte constantDictType = getConstantValue(constantType);
            byte[] constantDictTypes = new byte[]{constantDictType};
            constantDataMatchFinderModel.updateDataTree(data, constantDictTypes, Boolean.TRUE, Boolean.FALSE, id);
            idVSConstantData.put(constantDataIDCounter, data);
            constantDataIDCounter++;
        }
    }

    /**
     * Reverses getConstantValue, turning a type byte stored in the trie back into its type string.
     */
    public static String getConstantType(byte constantVal) {
        return constantTypeVSVal.getKey(constantVal);
    }

    private static byte getConstantValue(String contantType) {
        updateConstantDictMap(contantType);
        return constantTypeVSVal.getVal(contantType);
    }

    // Assigns the next byte value to a constant type seen for the first time
    private static void updateConstantDictMap(String dictType) {
        if (!constantTypeVSVal.containsKey(dictType)) {
            // Values start at 1: the first type gets 1 and the third gets 3. From the 128th type
            // on, the byte cast wraps to negative values.
            int index = constantTypeVSVal.size() + 1;
            constantTypeVSVal.put(dictType, (byte) index);
        }
    }
}
