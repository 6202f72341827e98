/*
 * Builds and queries a geographic dictionary: entries come from an XML stream or from a map of
 * "type_category" keys to name arrays, and each one is written into a DataMatchFinderModel trie
 * and a GeoDictionaryMap keyed by a numeric entry id. Query tokens are matched against that trie,
 * and the matched spans or synonyms are read back. The static geoTypeVSVal registry is shared by
 * every load: it gives each type_category string a byte code stored in trie leaves, and getGeoType
 * maps the code back to the string. A dictionary must be loaded into a trie and map before
 * getGeoDictSpans or getSynonyms is called with that same pair. Match results are cached per
 * thread under a key built from the model key, the tokens and both flags.
 */
package com.zoho.nlp.datamodel.dict;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.nlp.accentnormalizer.AccentNormalizerUtil;
import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.datamodel.dict.geodict.GeoDictionaryCreator;
import com.zoho.nlp.datamodel.dict.geodict.GeoDictionaryMap;
import com.zoho.nlp.datamodel.dict.geodict.NLPGeoDataImpl;
import com.zoho.nlp.datamodel.dict.geodict.NLPGeoDictionaryDataHolder;
import com.zoho.nlp.datastructure.BidirectionalMap;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.matchfinder.DataDictSpanCategory;
import com.zoho.nlp.matchfinder.DataMatchStage;
import com.zoho.nlp.matchfinder.MatchType;
import com.zoho.nlp.matchfinder.data.DataDictSpan;
import com.zoho.nlp.matchfinder.data.DataMatchFinder;
import com.zoho.nlp.matchfinder.data.DataMatchFinderModel;
import com.zoho.nlp.matchfinder.data.TreeDataInterface;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatch;
import com.zoho.nlp.matchfinder.idholder.data.DataIDHolder;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.treedatastructure.AbstractIDHolder;
import com.zoho.nlp.treedatastructure.Leaf;
import com.zoho.nlp.util.NLPUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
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

public class NLPGeoDictionaryUtil implements Serializable {

    private static final Logger LOGGER = Logger.getLogger(NLPGeoDictionaryUtil.class.getName());

    /**
     * Each distinct "type_category" string gets the next code (1, 2, 3 and so on) the first time
     * it is seen, in any load, and keeps that code. Codes therefore depend on the order in which
     * types are first registered in this JVM.
     */
    private static BidirectionalMap<String, Byte> geoTypeVSVal = new BidirectionalMap<>();

    /**
     * The key includes the model key and both flags, so the same tokens matched against another
     * trie or with other options get a separate cache entry.
     */
    private static String getGeoDictKey(String modelKey, String[] tokens, Boolean doFuzzyMatch, Boolean doStemming) {
        String tokensInStr = DataModelUtil.concatStrValues(tokens);

        return "model key" + modelKey + "GeoDict token" + tokensInStr + " doFuzzyMatch" + doFuzzyMatch
            + " doStemming" + doStemming;
    }

    /**
     * Resolves the trie and id map for the current service and query language, then delegates to
     * the five-argument overload.
     */
    public static DataDictSpan getGeoDictSpans(String[] tokens, Boolean doFuzzyMatch, Boolean doStemming)
        throws IOException, Exception {
        GeoDictionaryMap idVsOrgData = GeoDictionaryCreator.getIDVsGeoData(NLPUtil.getServiceName(),
            NLPUtil.getQueryLanguage());

        DataMatchFinderModel geoDictTrie = GeoDictionaryCreator.getReportsGeoDataMatchFinderModel(NLPUtil.getServiceName(),
            NLPUtil.getQueryLanguage());

        return getGeoDictSpans(tokens, doFuzzyMatch, doStemming, idVsOrgData, geoDictTrie);
    }

    /**
     * On a cache miss this wraps the id map in NLPGeoDataImpl and runs DataMatchFinder.findDict
     * over the tokens. Any exception is logged and swallowed, and the method returns null instead.
     */
    public static DataDictSpan getGeoDictSpans(String[] tokens, Boolean doFuzzyMatch, Boolean doStemming,
        GeoDictionaryMap idVsOrgData, DataMatchFinderModel geoDictTrie) throws IOException, Exception {
        DataDictSpan dataDictSpan = null;

        String geoDictKey = getGeoDictKey(geoDictTrie.getModelKey(), tokens, doFuzzyMatch, doStemming);
        try {
            //obtain cache, if available
            Object cachedMetaDict = NLPThreadLocal.getAttribute(geoDictKey);
            // The instanceof test already rejects null, so a cached null from an earlier failure
            // counts as a miss and the match is recomputed.
            if ((cachedMetaDict != null) && (cachedMetaDict instanceof DataDictSpan)) {
                return (DataDictSpan) cachedMetaDict;
            }

            // An edit distance of 0 asks findDict for exact matching only; the configured fuzzy
            // distance applies only when doFuzzyMatch is true.
            int editDistance = 0;
            if (doFuzzyMatch) {
                editDistance = DataModelUtil.getEditDistanceForFuzzyMatch();
            }

            final TreeDataInterface trieDataImpl = new NLPGeoDataImpl<>(idVsOrgData);
            final DataMatchFinder dataMatchFinder = new DataMatchFinder(geoDictTrie, trieDataImpl);

            dataDictSpan = dataMatchFinder.findDict(tokens, doStemming, editDistance);

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while getting geo dict spans", e);
        }
        // Runs after both success and failure, so after an exception null is stored under the key.
        NLPThreadLocal.setAttribute(geoDictKey, dataDictSpan); //caching the computed dict

        return dataDictSpan;
    }

    /**
     * Keeps only category matches from the DATA_ACTUAL_DIRECT or DATA_FUZZY stages and scales each
     * probability by the configured base; for example, span probability 0.8 with base 0.5 gives
     * 0.4. Every kept span is tagged COUNTRY. A span with two qualifying categories yields two
     * NERDictSpans, and the LinkedHashSet keeps the first-seen order and drops any that equal one
     * already added.
     */
    public static NERDictSpan[] getExactlyMatchedGeoDictSpans(DataDictSpan dataDictSpan, Boolean allowPartialEntries) {
        Double baseProb = NLPUtil.getReportsGeoEntitiesDictProb();
        Set<Span> spanList = new LinkedHashSet<>();
        Iterator iterator;
        //get list of the spans
        Map<Span, List<DataDictSpanCategory>> spanVSDataDictSpanCategory =
            dataDictSpan.getSpanVSDataDictSpanCategoryMap();
        for (iterator = spanVSDataDictSpanCategory.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<Span, List<DataDictSpanCategory>> entry = (Map.Entry) iterator.next();
            Span span = entry.getKey();
            List<DataDictSpanCategory> dataDictSpanCategories = entry.getValue();
            for (DataDictSpanCategory dataDictSpanCat : dataDictSpanCategories) {
                if (dataDictSpanCat.getDataMatchStage() == DataMatchStage.DATA_ACTUAL_DIRECT
                    || dataDictSpanCat.getDataMatchStage() == DataMatchStage.DATA_FUZZY) {

                    NERDictSpan dictSpan = new NERDictSpan(span.getStart(), span.getEnd(), span.getType(),
                        (span.getProb() * baseProb), dataDictSpanCat.getDataMatchStage(), GeoDictType.COUNTRY);
                    spanList.add(dictSpan);
                }
            }
        }

        return spanList.toArray(new NERDictSpan[spanList.size()]);
    }

    /**
     * Method to get the geo data from the xml input file and add it in the trie 
     * @param geoDictFileInputStream
     * @param geoDataMatchFinderModel
     * @param idVSGeoData
     * @param language
     * @param serviceName
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException 
     */
    public static void updateGeoDataTrieFromXML(InputStream geoDictFileInputStream, 
            DataMatchFinderModel geoDataMatchFinderModel, GeoDictionaryMap idVSGeoData,
            Language language, String serviceName) throws ParserConfigurationException, SAXException, IOException {
        // The whole stream is parsed into a DOM first; each direct child of the root element is
        // then treated as one geo entry.
        DocumentBuilder builder = SecurityUtil.getDocumentBuilder();
        Document document = builder.parse(geoDictFileInputStream);
        Element element = document.getDocumentElement();
        if (element != null) {
            handleGeoDictionaryElements(element, geoDataMatchFinderModel, idVSGeoData, language, serviceName);
        }
    }
    
    private static void handleGeoDictionaryElements(Element element, 
            DataMatchFinderModel geoDataMatchFinderModel, GeoDictionaryMap idVSGeoData,
            Language language, String serviceName) throws IOException {
        // getChildNodes also returns text and whitespace nodes; these reach the entity handler,
        // which skips anything that is not an element.
        NodeList entityNodeList = element.getChildNodes();
        for (int i = 0; i < entityNodeList.getLength(); i++) {
            Node entityNode = entityNodeList.item(i);
            handleGeoDictionaryEntityNode(entityNode, geoDataMatchFinderModel, idVSGeoData, language, serviceName);
        }
    }

    /**
     * A missing attribute is read as an empty string by DOM getAttribute, so an entity without
     * type, category or name still loads with empty values. All three values are accent-normalized
     * with the given language and service.
     */
    private static void handleGeoDictionaryEntityNode(Node entityNode, 
            DataMatchFinderModel geoDataMatchFinderModel, GeoDictionaryMap idVSGeoData,
            Language language, String serviceName) throws IOException {
        switch (entityNode.getNodeType()) {
            case Node.ELEMENT_NODE:
                
                Element entityElement = (Element) entityNode;
                String typeAttribute = entityElement.getAttribute("type");
                typeAttribute = AccentNormalizerUtil.normalizeAccents(typeAttribute, language, serviceName);
                
                String categoryAttribute = entityElement.getAttribute("category");
                categoryAttribute = AccentNormalizerUtil.normalizeAccents(categoryAttribute, language, serviceName);
                
                String nameAttribute = entityElement.getAttribute("name");
                nameAttribute = AccentNormalizerUtil.normalizeAccents(nameAttribute, language, serviceName);
                
                NodeList synonymNodeList = entityElement.getChildNodes();
                handleGeoData(synonymNodeList, typeAttribute, categoryAttribute, nameAttribute,
                    geoDataMatchFinderModel, idVSGeoData, language, serviceName);
                break;
        }
    }

    /**
     * Takes the trimmed text of each child element whose normalized ignore attribute is not
     * "true", then appends the entity name last. For example, an entity named India with children
     * Bharat and X, where X has ignore="true", gives ["Bharat", "India"], with synonym indices 0
     * and 1. If every child is ignored the list stays empty, the name is not added, and an empty
     * array is passed on.
     */
    private static void handleGeoData(NodeList synonymNodeList, String geoType, String geoCategory, String orgData,
            DataMatchFinderModel geoDataMatchFinderModel, GeoDictionaryMap idVSGeoData,
            Language language, String serviceName) throws IOException {
        ArrayList<String> geoDataList = new ArrayList<>();
        for (int j = 0; j < synonymNodeList.getLength(); j++) {
            Node synonymNode = synonymNodeList.item(j);
            switch (synonymNode.getNodeType()) {
                case Node.ELEMENT_NODE:

                    Element synonymElement = (Element) synonymNode;
                    String ignoreAttribute = synonymElement.getAttribute("ignore");
                    ignoreAttribute = AccentNormalizerUtil.normalizeAccents(ignoreAttribute, language, serviceName);
                    
                    if (!Objects.equals(ignoreAttribute, "true")) {
                        String synonym = synonymElement.getTextContent();
                        synonym = AccentNormalizerUtil.normalizeAccents(synonym, language, serviceName);
                        geoDataList.add(synonym.trim());
                    }
                    break;
            }
        }
        if (!geoDataList.isEmpty()) {
            geoDataList.add(orgData);
        }
        addToGeoDictionary(geoDataList.toArray(new String[geoDataList.size()]),
            geoType, geoCategory, geoDataMatchFinderModel, idVSGeoData, language, serviceName);
    }
    
    /**
     * Fetch the geo dictionary trie holder for the given hash map.
     * @param trieHashMap
     * @param trieKey
     * @param language
     * @param serviceName
     * @return 
     */
    public static NLPGeoDictionaryDataHolder getDictionaryTrieHolder(HashMap<String, String[]> trieHashMap,
        String trieKey, Language language, String serviceName) {
        
        // Each call builds a new trie and map, so holders are independent of each other and share
        // only the static type codes.
        NLPGeoDictionaryDataHolder dataHolder = new NLPGeoDictionaryDataHolder();
        GeoDictionaryMap idVSGeoData = new GeoDictionaryMap<>();
        DataMatchFinderModel geoDataMatchFinderModel = new DataMatchFinderModel(trieKey);
            
        for (Map.Entry entry : trieHashMap.entrySet()) {
            String type = (String) entry.getKey();
            // "city_metro" gives type "city" and category "metro". A key with no underscore makes
            // names[1] throw ArrayIndexOutOfBoundsException, and anything after the second part is
            // dropped. Entry ids follow HashMap iteration order.
            String[] names = type.split("_");
            String geoType = names[0];
            String geoCategory = names[1];    
            String[] patterns = (String[]) entry.getValue();
        
            addToGeoDictionary(patterns,
                geoType, geoCategory, geoDataMatchFinderModel, idVSGeoData, language, serviceName);
        }
        dataHolder.setDataMatchFinderModel(geoDataMatchFinderModel);
        dataHolder.setIdVSGeoData(idVSGeoData);
        
        return dataHolder;
    }
        
    /**
     *  Method to push the geo data into the trie
     * @param synonyms
     * @param geoType
     * @param geoCategory
     */
    private static void addToGeoDictionary(String[] synonyms, String geoType, String geoCategory, 
            DataMatchFinderModel geoDataMatchFinderModel, GeoDictionaryMap idVSGeoData,
            Language language, String serviceName) {
        // A thin pass-through that keeps the XML and map loaders on one insertion path.
        updateGeoDataTrie(geoDataMatchFinderModel, synonyms, geoType, geoCategory, idVSGeoData,
                language, serviceName);
    }
    
    /**
     * Method to add the given data and its synonyms into the geo data trie
     *
    * @param geoDataMatchFinderModel
    * @param dataArr
    * @param geoType
    * @param geoCategory
    * @param idVSGeoData
    * @param language
    * @param serviceName
    */
    public static void updateGeoDataTrie(DataMatchFinderModel geoDataMatchFinderModel,
            String[] dataArr, String geoType, String geoCategory, GeoDictionaryMap idVSGeoData,
            Language language, String serviceName) {

        // The new entry's id is taken from the map's current size before this entry is stored. All
        // synonyms in dataArr share that id and are told apart only by their synonym index.
        Long geoDataIDCounter = idVSGeoData.getSize();
        // The short index numbers the synonyms 0..n-1 in array order. The same index is used as
        // the dataMap key, so a leaf's DataIDHolder leads back to the exact string it was built
        // from.
        short synonymIDCounter = 0;
        Map<Short, String> dataMap = new HashMap<>();
        for (String data : dataArr) {
            AbstractIDHolder id = new DataIDHolder<>(geoDataIDCounter, synonymIDCounter);
            // Each synonym of the entry is stored with a one-element type array holding the code
            // for type_category.
            byte geoDictType = getGeoValue(geoType+"_"+geoCategory);
            byte[] geoDictTypes = {geoDictType};
            
            geoDataMatchFinderModel.updateDataTree(data, geoDictTypes, Boolean.TRUE, Boolean.FALSE, 
                id, language, serviceName);
            dataMap.put(synonymIDCounter, data);
            synonymIDCounter++;
        }

        // Stored even when dataArr is empty, which leaves an id whose synonym map has no entries.
        idVSGeoData.setData(geoDataIDCounter, dataMap);
    }

    /**
     * This method returns the dict type based on the byte value assigned for it
     * @param geoVal
     * @return 
     */
    public static String getGeoType(byte geoVal) {
        // Reverse lookup in the shared registry; it only makes sense for codes produced by
        // getGeoValue in this JVM.
        return geoTypeVSVal.getKey(geoVal);
    }
    
    /**
     * Registers the type if it is new, so this never asks the map for a missing key.
     */
    private static byte getGeoValue(String geoType) {
        updateGeoDictMap(geoType);
        return geoTypeVSVal.getVal(geoType);
    }
    
    /**
     *  Method to push Geo Types into the Map AND assign ByteValue
     * @param dictType - Geo Dict Type
     */
    private static void updateGeoDictMap(String dictType) {
        // The next code is size + 1: an empty registry gives the first type 1 and the second type
        // 2. The byte cast wraps, so a 128th distinct type would get -128.
        if (!geoTypeVSVal.containsKey(dictType)) {
            int index = geoTypeVSVal.size().intValue() + 1;
            geoTypeVSVal.put(dictType, (byte) index);
        }
    }
    
    /**
     * Method to get the corresponding GeoDictType from the Span's
     *
    * @param span
    * @param nerDictSpans
    * @return
    */
    public static GeoDictType getGeoDictType(Span span, Span[] nerDictSpans) {
        // Compares the span against each entry with Span.equals and returns the first match's geo
        // type. The method returns null when the array is null, when nothing matches, or when an
        // element is not a NERDictSpan, in which case the ClassCastException is caught and logged.
        try {
            if (nerDictSpans != null) {
                int nerSpanArrLen = nerDictSpans.length;
                for (int i = 0; i < nerSpanArrLen; i++) {
                    NERDictSpan tempSpan = (NERDictSpan) nerDictSpans[i];
                    if (span.equals(tempSpan)) {
                        return tempSpan.getGeoType();
                    }
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Error while fetching the Geo type from the dict spans", ex);
        }
        return null;
    }

    /**
     * This method returns whether the given geodictype is valid or not
     *
     * @param geoDictType
    * @return true if its valid, else false
    */
    public static Boolean isValidGeoType(GeoDictType geoDictType) {
        // Returns TRUE exactly when the argument equals one of values(). A null argument never
        // equals a constant, so it gives FALSE.
        for (GeoDictType type : GeoDictType.values()) {
            if (type.equals(geoDictType)) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    /**
     * Method to get the synonyms for an input data
     * @param geoData
     * @return
     * @throws NLPException
     * @throws IOException 
     */
    public static String[] getSynonyms(String geoData) throws NLPException, IOException {
        // Any failure, including the declared NLPException and IOException, is caught here and
        // logged. Callers then get an empty array rather than an exception.
        try {
            String serviceName = NLPUtil.getServiceName();
            Language language = NLPUtil.getQueryLanguage();
            GeoDictionaryMap idVsOrgData = GeoDictionaryCreator.getIDVsGeoData(serviceName, language);

            DataMatchFinderModel geoDictTrie = GeoDictionaryCreator.getReportsGeoDataMatchFinderModel(serviceName,
                language);

            String[] synonyms = getSynonyms(geoData, idVsOrgData, geoDictTrie);
            return synonyms;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Error while finding the synonyms for the given data", ex);
        }
        return new String[0];
    }
    
    /**
     * Method to get the synonyms for an input data
     * @param geoData
     * @param idVsOrgData
     * @param geoDictTrie
     * @return
     * @throws NLPException
     * @throws IOException 
     */
    public static String[] getSynonyms(String geoData, GeoDictionaryMap idVsOrgData, DataMatchFinderModel geoDictTrie)
        throws NLPException, IOException {
        // Only EXACT-match leaves are used. A leaf counts only when its actual token count equals
        // the number of whitespace-separated tokens in geoData; for example, a leaf covering just
        // "new" is skipped for the input "new york". Each accepted leaf appends all related data
        // for its id and synonym index, so several matching leaves can produce repeated strings.
        Map<MatchType, Set<Leaf>> geoDataMatches = geoDictTrie.tree.search(geoData, Boolean.TRUE);
        Set<Leaf> dataMatchLeaves = geoDataMatches.get(MatchType.EXACT);
        ArrayList<String> synonymsList = new ArrayList<>();
        if (dataMatchLeaves != null) {
            for (Leaf leaf : dataMatchLeaves) {
                try {
                    DataIDHolder tempIDHolder = (DataIDHolder) leaf.getID();
                    int matchedTokenCount = leaf.getActualTokensCount();
                    String[] geoDataTokens = NLPUtil.splitByWhiteSpace(geoData);
                    // The token count is cast to byte, so inputs with more than 127 tokens wrap
                    // around before the comparison.
                    byte geoDataTokensCount = (byte) geoDataTokens.length;
                    if (geoDataTokensCount == matchedTokenCount) {
                        String[] synonyms = idVsOrgData.getRelatedDataArr(tempIDHolder.getID(), tempIDHolder.getDataSynonymIndex());
                        Collections.addAll(synonymsList, synonyms);
                    }
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, "Error while finding the synonyms for geo matches", ex);
                    // Stops at the first failing leaf and returns only the synonyms gathered
                    // before it.
                    return synonymsList.toArray(new String[0]);
                }
            }
        }
        return synonymsList.toArray(new String[0]);
    }

    /**
     *  Method to add the original DB match list in the dict match list
     * @param orgDBDataMatchArr
     * @param dictDBDataMatchSet
     */
    public static void updateMatchesForTokens(DBDataMatch[] orgDBDataMatchArr, Set<DBDataMatch> dictDBDataMatchSet) {
        // A null array leaves the set unchanged. Otherwise every match is added, and any that
        // equal an existing element are merged by Set semantics.
        if (orgDBDataMatchArr != null) {
            dictDBDataMatchSet.addAll(Arrays.asList(orgDBDataMatchArr));
        }
    }
}
