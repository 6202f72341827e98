package com.zoho.nlp.datamodel.dict.geodict;

import com.zoho.nlp.NLPConstants;
import com.zoho.nlp.datamodel.dict.NLPGeoDictionaryUtil;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.matchfinder.data.DataMatchFinderModel;
import com.zoho.nlp.resource.models.FileLoaderProperties;
import com.zoho.nlp.resource.models.LoaderPropertiesUtil;
import com.zoho.nlp.util.NLPUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Loads the geo dictionary (property RAZ_GLOBAL_GEO_SYNONYMS_FILE_PATH: place entities with
 * their synonyms) per service and language, and keeps it for the geo dictionary lookups.
 */
public class GeoDictionaryCreator {

	private static final Logger LOGGER = Logger.getLogger(GeoDictionaryCreator.class.getName());

	public static final String GEO_DICT_MODEL_KEY = "geoDictModelKey";

	/**
	 * Holders keyed by the model key built from service and language.
	 */
	private static HashMap<String, NLPGeoDictionaryDataHolder> languageVsGeoDictionaryDataHolder = new HashMap<String, NLPGeoDictionaryDataHolder>();

	/**
	 * Loads the dictionary when its loading is enabled; a failure is logged.
	 */
	public static void loadGeoDictionaries(String serviceName, Language language) throws NLPException {
		FileLoaderProperties geoDictProperties = getGeoDictionaryFileLoaderProperties(serviceName, language);
		if (geoDictProperties.isLoadingEnabled()) {
			try {
				loadGeoDictionary(geoDictProperties.getFilePath(), serviceName, language);
			} catch (Exception ex) {
				LOGGER.log(Level.SEVERE, "Exception occurred while loading Geo Dictionary for language:" + language + " with filepath: " + geoDictProperties.getFilePath(), ex);
			}
		}
	}

	/**
	 * Loads on first use when nothing is stored.
	 */
	public static synchronized DataMatchFinderModel getReportsGeoDataMatchFinderModel(String serviceName, Language language) throws IOException, NLPException {
		NLPGeoDictionaryDataHolder dataHolder = languageVsGeoDictionaryDataHolder.get(NLPUtil.getModelKey(serviceName, language));
		if (dataHolder == null) {
			FileLoaderProperties geoDictProperties = getGeoDictionaryFileLoaderProperties(serviceName, language);
			// Without a configured file the dictionary is empty, and lookups find nothing.
			dataHolder = loadGeoDictionary(geoDictProperties.isLoadingEnabled() ? geoDictProperties.getFilePath() : null, serviceName, language);
		}
		return dataHolder.getDataMatchFinderModel();
	}

	/**
	 * Never returns null. When nothing is stored it returns a new empty map and does not trigger
	 * loading.
	 */
	public static synchronized GeoDictionaryMap getIDVsGeoData(String serviceName, Language language) {
		NLPGeoDictionaryDataHolder dataHolder = languageVsGeoDictionaryDataHolder.get(NLPUtil.getModelKey(serviceName, language));
		if (dataHolder == null || dataHolder.getIdVSGeoData() == null) {
			return new GeoDictionaryMap();
		}
		return dataHolder.getIdVSGeoData();
	}

	/**
	 * A parse failure is logged, and the holder keeps whatever was added before it. A null path
	 * gives an empty dictionary.
	 */
	private static synchronized NLPGeoDictionaryDataHolder loadGeoDictionary(String filePath, String serviceName, Language language) throws IOException {
		NLPGeoDictionaryDataHolder dataHolder = new NLPGeoDictionaryDataHolder();
		DataMatchFinderModel geoDataMatchFinderModel = new DataMatchFinderModel(GEO_DICT_MODEL_KEY);
		GeoDictionaryMap idVSGeoData = new GeoDictionaryMap();
		if (filePath != null) {
			try (InputStream inputStream = new FileInputStream(new File(filePath))) {
				NLPGeoDictionaryUtil.updateGeoDataTrieFromXML(inputStream, geoDataMatchFinderModel, idVSGeoData, language, serviceName);
			} catch (ParserConfigurationException | SAXException ex) {
				LOGGER.log(Level.WARNING, "Failed to parse the geo dictionary file " + filePath, ex);
			}
		}
		dataHolder.setDataMatchFinderModel(geoDataMatchFinderModel);
		dataHolder.setIdVSGeoData(idVSGeoData);
		languageVsGeoDictionaryDataHolder.put(NLPUtil.getModelKey(serviceName, language), dataHolder);
		return dataHolder;
	}

	private static FileLoaderProperties getGeoDictionaryFileLoaderProperties(String serviceName, Language language) throws NLPException {
		return LoaderPropertiesUtil.getFileLoaderProperties(NLPConstants.GLOBAL_GEO_SYNONYMS_FILE_PATH, serviceName, language);
	}
}
