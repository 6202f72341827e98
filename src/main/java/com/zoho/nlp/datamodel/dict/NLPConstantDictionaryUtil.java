package com.zoho.nlp.datamodel.dict;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.nlp.accentnormalizer.AccentNormalizerUtil;
import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.datamodel.dict.constant.ConstantsDictionaryCreator;
import com.zoho.nlp.datamodel.dict.constant.NLPConstantsDataImpl;
import com.zoho.nlp.datamodel.dict.constant.NLPConstantsDictionaryDataHolder;
import com.zoho.nlp.datastructure.BidirectionalMap;
import com.zoho.nlp.exception.NLPException;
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
	 * Shared by every dictionary built in this JVM, so a type name keeps one byte value across the
	 * core, adjective and holder tries. Values start at 1 and follow the order in which types are
	 * first seen.
	 */
	private static BidirectionalMap<String, Byte> constantTypeVSVal = new BidirectionalMap<>();
	
	/**
	 * Returns the key of the dictionary
	 *  
	 * @param modelKey Model Key of the trie
	 * @param tokens Tokens to be searched for in the dictionary
	 * @param doFuzzyMatch TRUE fuzzy search has to be done else FALSE
	 * @param doStemming TRUE stemming has to be done else FALSE
	 * @return Key of the dictionary
	 */
	private static String getConstantDictKey(String modelKey, String[] tokens, Boolean doFuzzyMatch, Boolean doStemming) {
		
		String tokensInStr = DataModelUtil.concatStrValues(tokens);
		
		return "model key" + modelKey + "constantDict token" + tokensInStr + " doFuzzyMatch" + doFuzzyMatch + " doStemming" + doStemming;
	}
	
	/**
	 * Gets the dictionary spans found for core constants data
	 * 
	 * @param tokens Tokens for which the spans has to be found
	 * @param doFuzzyMatch TRUE fuzzy search has to be done else FALSE
	 * @param doStemming TRUE stemming has to be done else FALSE
	 * @return Dictionary Span
	 * @exception IOException
	 * @exception Exception
	 */
	public static DataDictSpan getConstantDictSpans(String[] tokens, Boolean doFuzzyMatch, Boolean doStemming) throws IOException, Exception {
		Map<Long, String> idVsOrgData = ConstantsDictionaryCreator.getIDVsOrgConstantData(NLPUtil.getServiceName(), NLPUtil.getQueryLanguage());
		DataMatchFinderModel constantDictTrie = 
				ConstantsDictionaryCreator.getReportsConstantDataMatchFinderModel(NLPUtil.getServiceName(), NLPUtil.getQueryLanguage());
		return getConstantDictSpans(tokens, doFuzzyMatch, doStemming, idVsOrgData, constantDictTrie);
	}
	
	/**
	 * Returns TRUE if adjective dictionary is enabled else FALSE
	 * 
	 * @return TRUE if adjective dictionary is enabled else FALSE
	 * @exception NLPException
	 */
	public static Boolean isAdjectiveDictionaryEnabled() throws NLPException {
		return ConstantsDictionaryCreator.isAdjectiveDictionaryEnabled(NLPUtil.getServiceName(), NLPUtil.getQueryLanguage());
	}
	
	
	/**
	 * Returns dictionary spans found for adjectives data
	 * 
	 * @param tokens Tokens for which the spans has to be found
	 * @param doFuzzyMatch TRUE fuzzy search has to be done else FALSE
	 * @param doStemming TRUE stemming has to be done else FALSE
	 * @return Dictionary Span
	 * @exception IOException
	 * @exception Exception
	 */
	public static DataDictSpan getAdjectiveDictSpans(String[] tokens, Boolean doFuzzyMatch, Boolean doStemming) throws IOException, Exception {
		
		Map<Long, String> idVsOrgData = ConstantsDictionaryCreator.getIDVsOrgConstantDataForAdjectivesDictionary(NLPUtil.getServiceName(), NLPUtil.getQueryLanguage());
		DataMatchFinderModel constantDictTrie = 
				ConstantsDictionaryCreator.getAdjectivesConstantDataMatchFinderModel(NLPUtil.getServiceName(), NLPUtil.getQueryLanguage());
		return getConstantDictSpans(tokens, doFuzzyMatch, doStemming, idVsOrgData, constantDictTrie);
	}
	
	/**
	 * Returns dictionary spans found for the dictionary data
	 * 
	 * @param tokens Tokens for which the spans has to be found
	 * @param doFuzzyMatch TRUE fuzzy search has to be done else FALSE
	 * @param doStemming TRUE stemming has to be done else FALSE
	 * @param idVsOrgData Map containing ID and original data
	 * @param constantDictTrie Trie for which the dictionary has to be searched for
	 * @return Dictionary Span
	 * @exception IOException
	 * @exception Exception
	 */
	public static DataDictSpan getConstantDictSpans(String[] tokens, Boolean doFuzzyMatch, Boolean doStemming, Map<Long, String> idVsOrgData, 
			DataMatchFinderModel constantDictTrie) throws IOException, Exception {
		
		DataDictSpan dataDictSpan = null;
		
		// This runs outside the try, so a null constantDictTrie throws to the caller instead of
		// being logged.
		String constantDictKey = getConstantDictKey(constantDictTrie.getModelKey(), tokens, doFuzzyMatch, doStemming);
		
		try {	
			
			// The key holds the model key, tokens and both flags. Results are cached per thread,
			// and the core and adjective tries never share an entry.
			Object cachedMetaDict = NLPThreadLocal.getAttribute(constantDictKey);
			if(cachedMetaDict != null && cachedMetaDict instanceof DataDictSpan) {
				return (DataDictSpan)cachedMetaDict;
			}
			
			// Edit distance 0 means only exact matches are looked up.
			int editDistance = 0;
			// A null doFuzzyMatch fails on unboxing here. The catch below logs it, and the method
			// returns null.
			if(doFuzzyMatch) {
				editDistance = DataModelUtil.getEditDistanceForFuzzyMatch();
			}
						
			
			TreeDataInterface trieDataImpl = new NLPConstantsDataImpl<>(idVsOrgData);
			
			DataMatchFinder dataMatchFinder = new DataMatchFinder(constantDictTrie, trieDataImpl);
			
			dataDictSpan = dataMatchFinder.findDict(tokens, doStemming, editDistance);
			
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while getting constant dict spans", e);
		}
		
		// This also stores null after an exception. The cachedMetaDict check above treats a
		// stored null as a miss, so the next call with the same key searches again.
		NLPThreadLocal.setAttribute(constantDictKey, dataDictSpan);
		
		return dataDictSpan;
	}
	
	
	/**
	 * Filters and returns the list of NER dictionary spans from data dictionary span
	 * 
	 * @param dataDictSpan Contains the list of dictionary spans found for the matched data 
	 * @param allowPartialEntries Not used
	 * @return Exactly matched dictionary spans
	 */
	public static NERDictSpan[] getExactlyMatchedConstantDictSpans(DataDictSpan dataDictSpan, Boolean allowPartialEntries) {
		
		Double baseProb = NLPUtil.getReportsConstantsEntitiesDictProb();
		
		// Keeps spans in the order found and drops any span equal to one already added.
		Set<Span> spanList = new LinkedHashSet<>();
		
		// dataDictSpan must not be null. The other getConstantDictSpans can return null after a
		// failure.
		Map<Span, List<DataDictSpanCategory>> spanVSDataDictSpanCategory = dataDictSpan.getSpanVSDataDictSpanCategoryMap();
		for(Iterator<Map.Entry<Span, List<DataDictSpanCategory>>> iterator = spanVSDataDictSpanCategory.entrySet().iterator(); iterator.hasNext(); ) {
			Map.Entry<Span, List<DataDictSpanCategory>> entry = iterator.next();
			
			Span span = entry.getKey();
			List<DataDictSpanCategory> dataDictSpanCategories = entry.getValue();
			
			for(DataDictSpanCategory dataDictSpanCat : dataDictSpanCategories) {
				// Only direct and fuzzy matches are kept. Categories from other match stages are
				// dropped.
				if(dataDictSpanCat.getDataMatchStage() == DataMatchStage.DATA_ACTUAL_DIRECT || dataDictSpanCat.getDataMatchStage() == DataMatchStage.DATA_FUZZY) {
					// The trie probability is scaled by the configured base. A span prob of 0.8
					// with a base of 0.5 gives 0.4.
					NERDictSpan dictSpan = new NERDictSpan(span.getStart(), span.getEnd(), span.getType(), span.getProb() * baseProb,
							dataDictSpanCat.getDataMatchStage());
					spanList.add(dictSpan);
				} 
			}
		}
		
		return spanList.toArray(new NERDictSpan[spanList.size()]);
	}
	
	/**
	 * Updates the constant data trie from XML file
	 * @param constDictFileInputStream
	 * @param constantDataMatchFinderModel
	 * @param idVSConstantData
	 * @param language
	 * @param serviceName
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public static void updateConstantDataTrieFromXML(InputStream constDictFileInputStream, DataMatchFinderModel constantDataMatchFinderModel, Map<Long, String> idVSConstantData, Language language, String serviceName) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilder builder = SecurityUtil.getDocumentBuilder();
		Document document = builder.parse(constDictFileInputStream);
		Element element = document.getDocumentElement();
		if(element != null) {
			handleConstantDictionaryElements(element, constantDataMatchFinderModel, idVSConstantData, language, serviceName);
		}
	}
	
	/**
	 * Handles constant dictionary elements
	 * @param element
	 * @param language 
	 * @throws IOException 
	 */
	private static void handleConstantDictionaryElements(Element element, DataMatchFinderModel constantDataMatchFinderModel, Map<Long, String> idVSConstantData, Language language, String serviceName) throws IOException {
		NodeList entityNodeList = element.getChildNodes();
		for(int i = 0; i < entityNodeList.getLength(); i++) {
			Node entityNode = entityNodeList.item(i);
			handleConstantDictionaryEntityNode(entityNode, constantDataMatchFinderModel, idVSConstantData, language, serviceName);
		}
	}
	
	/**
	 * Handles constant dictionary entity node
	 * @param entityNode
	 * @param language 
	 * @throws IOException 
	 */
	private static void handleConstantDictionaryEntityNode(Node entityNode, DataMatchFinderModel constantDataMatchFinderModel, Map<Long, String> idVSConstantData, Language language, String serviceName) throws IOException {
		// Only element children are handled. Whitespace, text and comment nodes between entities
		// are skipped.
		switch(entityNode.getNodeType()){
		case Node.ELEMENT_NODE:
			Element entityElement = (Element) entityNode;
			String typeAttribute = entityElement.getAttribute("type");
			// The type is accent-normalised, so spellings that normalise alike share one byte
			// value.
			typeAttribute = AccentNormalizerUtil.normalizeAccents(typeAttribute, language, serviceName);
			NodeList synonymNodeList = entityElement.getChildNodes();
			handleConstantData(synonymNodeList, typeAttribute, constantDataMatchFinderModel, idVSConstantData, language, serviceName);
			break;
		}
	}
	
	/**
	 * Handles constant dictionary synonym nodes
	 * @param synonymNodeList
	 * @param synonymType
	 * @param language 
	 * @throws IOException 
	 */
	private static void handleConstantData(NodeList synonymNodeList, String synonymType, DataMatchFinderModel constantDataMatchFinderModel, Map<Long, String> idVSConstantData, Language language, String serviceName) throws IOException {
		ArrayList<String> synonymList = new ArrayList<>();
		for(int j = 0; j < synonymNodeList.getLength(); j++) {
			Node synonymNode = synonymNodeList.item(j);
			// Only element children count as synonyms. Text between them is ignored.
			switch(synonymNode.getNodeType()){
			case Node.ELEMENT_NODE:
				Element synonymElement = (Element) synonymNode;
				String synonym = synonymElement.getTextContent();
				synonym = AccentNormalizerUtil.normalizeAccents(synonym, language, serviceName);
				// Trimming removes indentation picked up by getTextContent. An empty element still
				// adds an empty string.
				synonymList.add(synonym.trim());
				break;
			}
		}
		// An entity with no element children passes an empty array, which adds nothing and leaves
		// its type unregistered.
		addToConstantDictionary(synonymList.toArray(new String[synonymList.size()]), synonymType, constantDataMatchFinderModel, idVSConstantData, language, serviceName);
	}
	
	/**
	 * Builds a dictionary data holder from the given type vs patterns map
	 * @param trieHashMap
	 * @param trieKey
	 * @return dictionary data holder
	 */
	public static NLPConstantsDictionaryDataHolder getDictionaryTrieHolder(HashMap<String, String[]> trieHashMap, String trieKey) {
		// A fresh ID map means IDs start at 0. HashMap order is unspecified, so any new types get
		// byte values in no fixed order.
		NLPConstantsDictionaryDataHolder dataHolder = new NLPConstantsDictionaryDataHolder();
		Map<Long, String> idVSConstantData = new HashMap<Long, String>();
		DataMatchFinderModel constantDataMatchFinderModel = new DataMatchFinderModel(trieKey);
		for(@SuppressWarnings("rawtypes") Map.Entry entry : trieHashMap.entrySet()) {
			String type = (String) entry.getKey();
			String[] patterns = (String[]) entry.getValue();
			addToConstantDictionary(patterns, type, constantDataMatchFinderModel, idVSConstantData, NLPUtil.getQueryLanguage(), NLPUtil.getServiceName());
		}
		dataHolder.setDataMatchFinderModel(constantDataMatchFinderModel);
		dataHolder.setIdVSConstantData(idVSConstantData);
		return dataHolder;
	}
	
	/**
	 * Adds the constant data to the constant dictionary
	 * @param synonyms
	 * @param synonymType
	 * @param language
	 * @param serviceName 
	 */
	private static void addToConstantDictionary(String[] synonyms, String synonymType, DataMatchFinderModel constantDataMatchFinderModel, Map<Long, String> idVSConstantData, Language language, String serviceName) {
		updateConstantDataTrie(constantDataMatchFinderModel, synonyms, synonymType, idVSConstantData, language, serviceName);
	}
	
	/**
	 * Updates the constant data trie
	 * @param constantDataMatchFinderModel 
	 */
	public static void updateConstantDataTrie(DataMatchFinderModel constantDataMatchFinderModel, String[] dataArr, String constantType, Map<Long, String> idVSConstantData, Language language, String serviceName) {
		// IDs continue from the map's current size, so repeated calls on the same map keep
		// numbering on, assuming its IDs run 0..size-1. A map of 5 entries and 3 items gives IDs
		// 5, 6 and 7.
		Long constantDataIDCounter = (long) idVSConstantData.size();
		for(String data :  dataArr) {
			
			AbstractIDHolder id = new DataIDHolder<Long>(constantDataIDCounter, (short) 0);
			// This registers the type on first use. An empty dataArr never reaches it, so the type
			// stays unregistered.
			byte constantDictType = getConstantValue(constantType);
			byte[] constantDictTypes = {constantDictType};
			constantDataMatchFinderModel.updateDataTree(data, constantDictTypes, Boolean.TRUE, Boolean.FALSE, id, language, serviceName);
			// Each ID maps back to its own item text, so every synonym gets its own entry.
			idVSConstantData.put(constantDataIDCounter, data);
			constantDataIDCounter++;
		}
	}

	/**
	 * Returns the constant type
	 * @param constantVal
	 * @return constant type
	 */
	public static String getConstantType(byte constantVal) {
		// This is the reverse of getConstantValue and reads the same shared map.
		return constantTypeVSVal.getKey(constantVal);
	}
	
	/**
	 * Returns the constant value
	 * @param contantType
	 * @return constant value
	 */
	private static byte getConstantValue(String contantType) {
		
		updateConstantDictMap(contantType);
		
		return constantTypeVSVal.getVal(contantType);
	}
	
	/**
	 * Updates constant dictionary map if not contains key
	 * @param dictType
	 */
	private static void updateConstantDictMap(String dictType) {
		if(!constantTypeVSVal.containsKey(dictType)) {
			// The new type gets the next number after the current size, so 0 is never handed out
			// at first. With two types present, a third gets 3. The cast to byte turns the 128th
			// type into -128.
			int index = constantTypeVSVal.size() + 1;
			constantTypeVSVal.put(dictType, (byte)index);
		}
	}
}
