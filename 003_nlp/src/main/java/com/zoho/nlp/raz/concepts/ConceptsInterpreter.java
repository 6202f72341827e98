package com.zoho.nlp.raz.concepts;

import com.zoho.nlp.machinetranslation.helper.MachineTranslationUtil;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.resource.models.FileLoaderProperties;
import com.zoho.nlp.resource.models.LoaderPropertiesUtil;
import com.zoho.nlp.util.XMLUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the configured keywords per concept and language, loaded from an XML file and queried by
 * exact match.
 */
public class ConceptsInterpreter {
	private static final Logger LOGGER = Logger.getLogger(ConceptsInterpreter.class.getName());
	
	/**
	 * Filled only by populateMap. A later load replaces the language map of each concept it lists
	 * and leaves other concepts as they were.
	 */
	static Map<ConceptType,Map<Language, List<String>>>  conceptVsLanguageVsKeywords = new HashMap<>();

	/**
	 * starts the process of resource loading into an internal map
	 * @param serviceName
	 * @param language
	 * @throws Exception
	 */
	public static void loadResources(String serviceName, Language language) throws Exception{

		/*JAXB Utility loads an XML file as a Plain Old Java Object of Concept class and starts populating the map*/
		FileLoaderProperties loaderProperties = LoaderPropertiesUtil.getFileLoaderProperties("RAZ_CONCEPTS_ALLOWED_ENTITIES_FILE_PATH", serviceName, language);
		String file = loaderProperties.getFilePath();
		// When loading is disabled the map is left as it was, so lookups can return empty lists
		// and isValidKeyword then returns false.
		if(loaderProperties.isLoadingEnabled()) {
			Concept c = (Concept) XMLUtil.parseXMLToObject(file, Concept.class);
			populateMap(c);
		}
	}

	/**This method populates the map with Concepty Types as key, and the values being the pair of supported languages, and their corresponding keyword lists
	 * @param c Object of Concept type
	 */
	private static void populateMap(Concept c) {
		Entity[] entities = c.getEntities();
		for(Entity entity: entities){
			String entityType = entity.getType();
			// An unmatched type gives null, and the keywords are stored under a null key that
			// getKeywordList never reads.
			ConceptType conceptType = getConceptType(entityType);
			KeywordGroup[] group = entity.getKeywordGroup();
			
			// A fresh map per entity, so two entities of the same type in one file leave only the
			// later one's groups.
			Map<Language,List<String>> languageVsKeywordsMap = new HashMap<>();

			for(KeywordGroup keywordGroup: group){
				String languageCode = keywordGroup.getLanguage();
				Language language = getLanguage(languageCode);
				
				String[] keywords = keywordGroup.getKeyword();
				// A language code repeated within one entity keeps only its last group.
				languageVsKeywordsMap.put(language, Arrays.asList(keywords));
			}

			conceptVsLanguageVsKeywords.put(conceptType, languageVsKeywordsMap);
		}
	}

	/**
	 * @param type string representing concerned type
	 * @return converts string to enum and returns it
	 */
	private static ConceptType getConceptType(String type) {
		for(ConceptType concept:ConceptType.values()){
			// Compares with the lowercased constant name exactly, so a file type of Forecast does
			// not match.
			if(concept.toString().toLowerCase().equals(type)){
				return concept;
			}
		}
		return null;
	}

	/**
	 * @param concept concept type of the word being detected
	 * @param language language type of the word being detected
	 * @param keyword the word whose concept is being detected
	 * @return returns true if the word is configured for the entity, false otherwise
	 */
	public static boolean isValidKeyword(ConceptType concept, Language language, String keyword) {
		if(keyword!=null) {
			List<String> keywordList = getKeywordList(concept, language);
			// Case-sensitive, whole-string match against the configured list.
			if(keywordList.contains(keyword)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param concept concept type of the word being detected
	 * @param language language type of the word being detected
	 * @return returns a list of words configured for the entity, else returns an empty list
	 */
	private static List<String> getKeywordList(ConceptType concept, Language language) {
		// Null arguments are logged as severe; a concept or language that was never loaded gives
		// an empty list without logging.
		if(concept!=null && language!=null){
			if(conceptVsLanguageVsKeywords.containsKey(concept)) {
				Map<Language, List<String>> languageVsKeywordsMap = conceptVsLanguageVsKeywords.get(concept);
			
				if(languageVsKeywordsMap.containsKey(language)) {
					List<String> keywordList = languageVsKeywordsMap.get(language);
					return keywordList;
				}
			}
		}
		else{
			LOGGER.log(Level.SEVERE, "Cannot get ConceptKeywordList for Concept: {0} and Language: {1}", new Object[]{concept,language});
		}
		return new ArrayList<>();
	}
	
	/**
	 * @param languageCode  String representing the language of the keyword
	 * @return Language Obejct 
	 */
	private static Language getLanguage(String languageCode) {
		return MachineTranslationUtil.getLanguageEnum(languageCode);
	}

	public static void main(String[] args) throws Exception{
		loadResources(null, Language.ENGLISH);
	}
}
