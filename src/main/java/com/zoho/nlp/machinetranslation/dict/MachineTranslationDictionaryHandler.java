/*
 * Caches two kinds of machine-translation dictionaries per service and language, core entities and
 * connectors, each in its own static map keyed by NLPUtil.getModelKey. The two-argument loader
 * reads both configured files, builds a data holder for each through the file-path overload, and
 * stores whichever ones load successfully. On a miss, each getter runs that full load and looks
 * its map up again, returning an empty new map if nothing is cached. Every method is static
 * synchronized, so the two plain HashMaps are only read and written under the class lock.
 */
package com.zoho.nlp.machinetranslation.dict;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.phrasesyn.NLPPhraseSynDataHolder;
import com.zoho.nlp.resource.models.FileLoaderProperties;
import com.zoho.nlp.resource.models.LoaderPropertiesUtil;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.util.NLPUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import opennlp.tools.namefind.DictionaryNameFinder;
import opennlp.tools.namefind.RegexNameFinder;

import org.xml.sax.SAXException;

public class MachineTranslationDictionaryHandler {

	private static final Logger LOGGER = Logger.getLogger(MachineTranslationDictionaryHandler.class.getName());

	/** The language vs multi language dictionaries. */
	private static Map<String, NLPPhraseSynDataHolder> languageVsMultiLanguageDictionaries = new HashMap<>();

	/**
	 * Connector dictionaries, keyed the same way as the core-entity map above; only the second
	 * half of the two-argument loader fills it.
	 */
	private static Map<String, NLPPhraseSynDataHolder> languageVsMultiLangConnectorsDictHolder = new HashMap<>();

	/**
	 * Loads the core-entities file first, then the connectors file, each only when its
	 * FileLoaderProperties report loading enabled. A disabled or failing file skips its put, so
	 * any holder already cached for that key stays in place.
	 */
	public static synchronized void loadMachineTranslationDictionaries(String serviceName, Language language) throws ParserConfigurationException, SAXException, IOException, NLPException {

		
		FileLoaderProperties coreEntitiesLoaderProperties = LoaderPropertiesUtil.getFileLoaderProperties("MACHINE_TRANSLATION_CORE_ENTITIES_PATH", serviceName, language);
		// The file loader reports every parse or build failure as an NLPException; it is logged
		// and swallowed here so the connectors file below is still attempted.
		try {
			String filePath = coreEntitiesLoaderProperties.getFilePath();
			if (coreEntitiesLoaderProperties.isLoadingEnabled()) {
				NLPTracer.startMethodAction("Machine Translation Dictionary Loader", new StringTrace("Machine Translation Dictionary Loading for language: " + language +" from " + filePath));
				LOGGER.log(Level.INFO, "Loading Machine Translation Core Entities Dictionary for language: {0}", language);
				NLPPhraseSynDataHolder dataHolder = loadMachineTranslationDictionaries(filePath, serviceName);
				languageVsMultiLanguageDictionaries.put(NLPUtil.getModelKey(serviceName, language), dataHolder);
				NLPTracer.endMethodAction("Machine Translation Dictionary Loader", new StringTrace(filePath));
			}
		} catch (NLPException ex) {
			Logger.getLogger(MachineTranslationDictionaryHandler.class.getName()).log(Level.SEVERE, null, ex);

		}
		
		
		FileLoaderProperties connectorsLoaderProperties = LoaderPropertiesUtil.getFileLoaderProperties("MACHINE_TRANSLATION_CONNECTORS_ENTITIES_PATH", serviceName, language);
		try {
			String filePath = connectorsLoaderProperties.getFilePath();
			if (connectorsLoaderProperties.isLoadingEnabled()) {
				NLPTracer.startMethodAction("Machine Translation Dictionary Loader", new StringTrace("Machine Translation Dictionary Loading for language: " + language +" from " + filePath));
				LOGGER.log(Level.INFO, "Loading Machine Translation Connectors Dictionary for language: {0}", language);
				NLPPhraseSynDataHolder dataHolder = loadMachineTranslationDictionaries(filePath, serviceName);
				languageVsMultiLangConnectorsDictHolder.put(NLPUtil.getModelKey(serviceName, language), dataHolder);
				NLPTracer.endMethodAction("Machine Translation Dictionary Loader", new StringTrace(filePath));
			}
		} catch (NLPException ex) {
			Logger.getLogger(MachineTranslationDictionaryHandler.class.getName()).log(Level.SEVERE, null, ex);

		}
	}

	/**
	 * Load machine translation dictionaries.
	 *
	 * @param file
	 *            the file
	 * @param serviceName
	 *            the service name
	 * @return the NLP phrase syn data holder
	 * @throws NLPException
	 *             the NLP exception
	 */
	public static synchronized NLPPhraseSynDataHolder loadMachineTranslationDictionaries(String file, String serviceName) throws NLPException {
		// Builds a new holder on each call. The loader fills the name-finder and pattern maps in
		// place, and only then is the RegexNameFinder created over the filled pattern map, which
		// is also the map stored on the holder.
		NLPPhraseSynDataHolder dataHolder = new NLPPhraseSynDataHolder();
		HashMap<String, Pattern[]> phraseSynPatternMap = new HashMap<>();
		HashMap<DictionaryNameFinder, Double> phraseSynNameFinder = new HashMap<>();
		MachineTranslationDictionaryLoader.extractAndAddKeywordsToDict(file, phraseSynNameFinder, phraseSynPatternMap, serviceName);
		RegexNameFinder phraseSynRegexNameFinder = new RegexNameFinder(phraseSynPatternMap);
		dataHolder.setPhraseSynNameFinder(phraseSynNameFinder);
		dataHolder.setPhraseSynPatternMap(phraseSynPatternMap);
		dataHolder.setPhraseSynRegexNameFinder(phraseSynRegexNameFinder);
		return dataHolder;
	}

	/**
	 * Returns the core-entity name finders, each paired with its probability. A miss runs the full
	 * two-dictionary load, which also rebuilds the connectors entry. If loading is disabled or
	 * fails, nothing is cached, so every later call for that key tries loading again and the
	 * caller gets a fresh empty map.
	 */
	public static synchronized Map<DictionaryNameFinder, Double> getMachineTranslationDictionary(String serviceName, Language language) throws NLPException {
		String key = NLPUtil.getModelKey(serviceName, language);
		NLPPhraseSynDataHolder dictionaryHolder = languageVsMultiLanguageDictionaries.get(key);
		if (dictionaryHolder == null) {
			try {
				loadMachineTranslationDictionaries(serviceName, language);
				dictionaryHolder = languageVsMultiLanguageDictionaries.get(key);
			} catch (IOException | ParserConfigurationException | SAXException ex) {
				Logger.getLogger(MachineTranslationDictionaryHandler.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
		return dictionaryHolder == null ? new HashMap<DictionaryNameFinder, Double>() : dictionaryHolder.getPhraseSynNameFinder();
	}

	/**
	 * Returns the connectors' regex patterns keyed by default value, using the same
	 * lazy-load-then-empty-map rule as the core getter. Only IOException is caught here, so parser
	 * exceptions propagate.
	 */
	public static synchronized HashMap<String, Pattern[]> getMachineTranslationConnectorDictionary(String serviceName, Language language)
			throws NLPException, ParserConfigurationException, SAXException {
		String key = NLPUtil.getModelKey(serviceName, language);
		NLPPhraseSynDataHolder dictionaryHolder = languageVsMultiLangConnectorsDictHolder.get(key);
		if (dictionaryHolder == null) {
			try {
				loadMachineTranslationDictionaries(serviceName, language);
				dictionaryHolder = languageVsMultiLangConnectorsDictHolder.get(key);
			} catch (IOException ex) {
				Logger.getLogger(MachineTranslationDictionaryHandler.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
		return dictionaryHolder == null ? new HashMap<String, Pattern[]>() : dictionaryHolder.getPhraseSynPatternMap();
	}

	/**
	 * Same lookup as getMachineTranslationDictionary against the core-entities map, but returns
	 * its default-value-to-patterns map instead of the name finders.
	 */
	public static synchronized HashMap<String, Pattern[]> getMachineTranslationCoreEntitiesDictionary(String serviceName, Language language)
			throws NLPException, ParserConfigurationException, SAXException {
		String key = NLPUtil.getModelKey(serviceName, language);
		NLPPhraseSynDataHolder dictionaryHolder = languageVsMultiLanguageDictionaries.get(key);
		if (dictionaryHolder == null) {
			try {
				loadMachineTranslationDictionaries(serviceName, language);
				dictionaryHolder = languageVsMultiLanguageDictionaries.get(key);
			} catch (IOException ex) {
				Logger.getLogger(MachineTranslationDictionaryHandler.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
		return dictionaryHolder == null ? new HashMap<String, Pattern[]>() : dictionaryHolder.getPhraseSynPatternMap();
	}
}
