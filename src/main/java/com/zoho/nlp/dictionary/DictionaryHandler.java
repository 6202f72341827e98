/*
 * Keeps a static cache of parsed synonym dictionaries, keyed first by dictionary type and then by
 * the key NLPUtil builds from service name and language. The getters call the lazy loadDictionary
 * first, which reads the configured XML file through DictionaryHandlerUtil only when that key is
 * missing, and then read the stored SynonymDictionary back out. The four-argument loadDictionary
 * instead re-parses a given file and replaces the entry. getSynonymDictionary only reads the
 * cache, so it sees an entry only after one of the loading paths has stored it.
 */
package com.zoho.nlp.dictionary;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.resource.models.FileLoaderProperties;
import com.zoho.nlp.resource.models.LoaderPropertiesUtil;
import com.zoho.nlp.util.NLPUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import opennlp.tools.namefind.DictionaryNameFinder;
import opennlp.tools.namefind.RegexNameFinder;

import org.xml.sax.SAXException;

public class DictionaryHandler {
	/**
	 * Outer key is the dictionary type; the inner map's key is the NLPUtil.getModelKey value, e.g.
	 * one entry per service and language pair. Both load methods are synchronized, but the getters
	 * read these maps without locking.
	 */
	private static Map<DictionaryType, Map<String, SynonymDictionary>> synonymDictionaries = new ConcurrentHashMap<>();
	
	/**
	 * Failures from reading properties, parsing or I/O are logged, not thrown. The key then stays
	 * absent and the next call tries again, while callers see null from the getters. When loading
	 * is disabled nothing is stored, so each call re-checks the properties.
	 */
	public static synchronized void loadDictionary(DictionaryType dictionaryType, String serviceName, Language language) {
		try {
			// A new inner map is only placed in the outer map after a successful parse, so a
			// failed first load leaves no empty entry for the type.
			Map<String, SynonymDictionary> languageVsSynonymDict = new ConcurrentHashMap<>();
			if(synonymDictionaries.containsKey(dictionaryType)) {
				languageVsSynonymDict = synonymDictionaries.get(dictionaryType);
			}
			String dictionaryKey = NLPUtil.getModelKey(serviceName, language);
			if (!languageVsSynonymDict.containsKey(dictionaryKey)) {// loaded once
				FileLoaderProperties loadaerProperties = LoaderPropertiesUtil.getFileLoaderProperties(dictionaryType.getFilePathProperty(), serviceName, language);
				if (loadaerProperties.isLoadingEnabled()) {
					try {
						SynonymDictionary dictHolder = new SynonymDictionary();
						// Parsing fills dictHolder completely before it is stored, so other
						// threads never see a half-filled dictionary through the cache.
						DictionaryHandlerUtil.extractAndAddSynonymsToDict(loadaerProperties.getFilePath(), dictHolder, serviceName);
						languageVsSynonymDict.put(dictionaryKey, dictHolder);
						synonymDictionaries.put(dictionaryType, languageVsSynonymDict);
					} catch (ParserConfigurationException | SAXException | IOException ex) {
						Logger.getLogger(DictionaryHandler.class.getName()).log(Level.SEVERE, null, ex);
					}
				}
			}
		} catch (NLPException e) {
			Logger.getLogger(DictionaryHandler.class.getName()).log(Level.SEVERE, null, e);
		} 
	}
	
	/**
	 * Always re-reads the file, even if the key is already loaded. It then replaces this key's
	 * dictionary in the inner map for this type, keeping the other keys. On a parse failure the
	 * exception propagates and the stored maps stay unchanged, because parsing happens before any put.
	 */
	public static synchronized SynonymDictionary loadDictionary(DictionaryType dictionaryType, String serviceName, Language language, String filePath) throws ParserConfigurationException, SAXException, IOException {
		SynonymDictionary dictHolder = new SynonymDictionary();
		DictionaryHandlerUtil.extractAndAddSynonymsToDict(filePath, dictHolder, serviceName);
		// The fallback map is not stored by getOrDefault itself; the put below installs it.
		Map<String, SynonymDictionary> languageVsSynDict = synonymDictionaries.getOrDefault(dictionaryType, new ConcurrentHashMap<>());
		String dictionaryKey = NLPUtil.getModelKey(serviceName, language);
		languageVsSynDict.put(dictionaryKey, dictHolder);
		synonymDictionaries.put(dictionaryType, languageVsSynDict);
		return dictHolder;
	}
	
	/**
	 * Service name and query language come from NLPUtil, so the result depends on whatever context
	 * NLPUtil reads them from.
	 */
	public static RegexNameFinder getRegexNameFinder(DictionaryType dictionaryType) throws IOException, ParserConfigurationException, SAXException, NLPException {
		Language language = NLPUtil.getQueryLanguage();
		String serviceName = NLPUtil.getServiceName();
		return getRegexNameFinder(dictionaryType, serviceName, language);
	}
	
	public static RegexNameFinder getRegexNameFinder(DictionaryType dictionaryType, Language language) throws IOException, ParserConfigurationException, SAXException, NLPException {
		String serviceName = NLPUtil.getServiceName();
		return getRegexNameFinder(dictionaryType, serviceName, language);
	}
	
	/**
	 * Declared checked exceptions are never raised by this path, since the lazy load catches them.
	 * A null result means the load was disabled or failed.
	 */
	public static RegexNameFinder getRegexNameFinder(DictionaryType dictionaryType, String serviceName, Language language) throws IOException, ParserConfigurationException, SAXException, NLPException {
		loadDictionary(dictionaryType, serviceName, language);
		Map<String, SynonymDictionary> languageVsSynonymDict = synonymDictionaries.get(dictionaryType);
		String dictionaryKey = NLPUtil.getModelKey(serviceName, language);
		SynonymDictionary synonymDictionary = languageVsSynonymDict != null ? languageVsSynonymDict.get(dictionaryKey) : null;
		return synonymDictionary != null ? synonymDictionary.getRegexNameFinder() : null;
	}

	public static HashMap<DictionaryNameFinder, Double> getDictionaryMap(DictionaryType dictionaryType) {
		Language language = NLPUtil.getQueryLanguage();
		String serviceName = NLPUtil.getServiceName();
		return getDictionaryMap(dictionaryType, serviceName, language);
	}
	
	/**
	 * Returns the stored map itself, so changes a caller makes to it affect every later lookup for
	 * this key.
	 */
	public static HashMap<DictionaryNameFinder, Double> getDictionaryMap(DictionaryType dictionaryType, String serviceName, Language language) {
		loadDictionary(dictionaryType, serviceName, language);
		Map<String, SynonymDictionary> languageVsSynonymDict = synonymDictionaries.get(dictionaryType);
		String dictionaryKey = NLPUtil.getModelKey(serviceName, language);
		SynonymDictionary synonymDictionary = languageVsSynonymDict != null ? languageVsSynonymDict.get(dictionaryKey) : null;
		return synonymDictionary != null ? synonymDictionary.getDictionaryMap() : null;
	}

	/**
	 * This does not trigger a load, unlike the other getters, and returns null until this key has
	 * been loaded.
	 */
	public static SynonymDictionary getSynonymDictionary(DictionaryType dictionaryType) {
		Language language = NLPUtil.getQueryLanguage();
		String serviceName = NLPUtil.getServiceName();
		Map<String, SynonymDictionary> languageVsSynonymDict = synonymDictionaries.get(dictionaryType);
		String dictionaryKey = NLPUtil.getModelKey(serviceName, language);
		return languageVsSynonymDict != null ? languageVsSynonymDict.get(dictionaryKey) : null;
	}
}
