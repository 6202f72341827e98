/*
 * Loads per-concept, per-language keyword lists from a concepts XML file into a shared static map,
 * then answers whether a given word is a keyword of a given concept in a given language.
 * loadResources gets the file path from loader properties and parses it into a Concept tree;
 * populateMap turns that tree into the map; isValidKeyword reads it through getKeywordList. Until
 * loadResources has run with loading enabled, every lookup finds an empty list and isValidKeyword
 * returns null. The two name conversions map concepts to lowercase names and back, and main drives
 * the lookup from the command line.
 */
package com.zoho.nlp.raz.concepts;

import com.zoho.nlp.machinetranslation.helper.MachineTranslationUtil;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.resource.NLPResourceManager;
import com.zoho.nlp.resource.models.FileLoaderProperties;
import com.zoho.nlp.resource.models.LoaderPropertiesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConceptsInterpreter {

    private static final Logger LOGGER = Logger.getLogger(ConceptsInterpreter.class.getName());

    /**
     * The map is shared by every caller and keyed by concept. Each later load replaces a concept's
     * whole language map, so loading a second language file for the same concept drops the first
     * file's keywords.
     */
    static Map<RAZConceptType, Map<Language, List<String>>> conceptVsLanguageVsKeywords = new HashMap<>();

    public static void loadResources(String serviceName, Language language) throws Exception {
        FileLoaderProperties loaderProperties = LoaderPropertiesUtil.getFileLoaderProperties("RAZ_CONCEPTS_ALLOWED_ENTITIES_FILE_PATH", serviceName, language);
        String file = loaderProperties.getFilePath();
        // When loading is disabled, the map is left exactly as it was.
        if (loaderProperties.isLoadingEnabled()) {
            Concept c = ConceptsXMLParser.parseConceptsXML(file);
            populateMap(c);
        }
    }
    
    private static void populateMap(Concept c) {
        Entity[] entities = c.getEntities();
        for (Entity entity : entities) {
            String entityType = entity.getType();
            RAZConceptType conceptType = getConceptType(entityType); // returnType: "RAZConceptType" for particular "conceptType"
            KeywordGroup[] group = entity.getKeywordGroup(); // Language, keyword
            // A fresh inner map is built for each entity. If one entity has two keyword groups for
            // the same language, the later group wins.
            Map<Language, List<String>> languageVsKeywordsMap = new HashMap<>();
            for (KeywordGroup keywordGroup : group) {
                String languageCode = keywordGroup.getLanguage();
                Language language = getLanguage(languageCode);
                String[] keywords = keywordGroup.getKeyword();
                // Arrays.asList gives a fixed-size list backed by the parsed keyword array.
                languageVsKeywordsMap.put(language, Arrays.asList(keywords));
            }
            // An entity type that names no concept gives a null key, which HashMap accepts.
            conceptVsLanguageVsKeywords.put(conceptType, languageVsKeywordsMap);
        }
    }
    
    /**
     * The type string must equal the constant's lowercased name exactly. "time_over_time" finds
     * TIME_OVER_TIME, but "Forecast" or "time over time" returns null, and so does a null type.
     */
    private static RAZConceptType getConceptType(String type) {
        for (RAZConceptType concept : RAZConceptType.values()) {
            if (concept.toString().toLowerCase().equals(type)) {
                return concept;
            }
        }
        return null;
    }

    private static Language getLanguage(String languageCode) {
        return MachineTranslationUtil.getLanguageEnum(languageCode);
    }
    
    /**
     * @param concept
     * @param language
     * @param keyword
     * @return conceptType as String
     */
    public static String isValidKeyword(RAZConceptType concept, Language language, String keyword) {
        // The match is exact and case-sensitive. A match yields the name getConceptTypeString
        // gives the concept.
        if (keyword != null) {
            List<String> keywordList = getKeywordList(concept, language);
            // getKeywordList returns either a stored list or a new empty one, so contains always
            // has a list to search.
            if (keywordList.contains(keyword)) {
                return getConceptTypeString(concept);
            }
        }
        return null;
    }
    
    /**
     * Seven concepts have a name here; the rest give their lowercased constant name. A null
     * concept throws NullPointerException.
     */
    public static String getConceptTypeString(RAZConceptType concept){
        // Each of the seven listed names equals the constant's lowercased name. So the result is
        // always concept.name().toLowerCase(), e.g. TIME_OVER_TIME gives "time_over_time".
        switch(concept){
            case FORECAST:
                return "forecast";
            case TREND:
                return "trend";
            case CORRELATION:
                return "correlation";
            case HISTOGRAM:
                return "histogram";
            case FREQUENT:
                return "frequent";
            case COMPARE:
                return "compare";
            case DISTRIBUTION:
                return "distribution";
            default:
                return concept.name().toLowerCase();
        } 
    }

    /**
     * Reverses getConceptTypeString for 17 of the 20 constants, matching case-sensitively.
     * COEFF_OF_VAR, QUERYABLE_INSIGHT_FORECAST and QUERYABLE_INSIGHT_TREND, and any other string,
     * give null. A null type makes the string switch throw NullPointerException.
     */
    public static RAZConceptType toConceptType(String type) {
        switch (type) {
            case "forecast":
                return RAZConceptType.FORECAST;
            case "trend":
                return RAZConceptType.TREND;
            case "histogram":
                return RAZConceptType.HISTOGRAM;
            case "frequent":
                return RAZConceptType.FREQUENT;
            case "compare":
                return RAZConceptType.COMPARE;
            case "distribution":
                return RAZConceptType.DISTRIBUTION;
            case "growth":
                return RAZConceptType.GROWTH;
            case "correlation":
                return RAZConceptType.CORRELATION;
            case "contribution":
                return RAZConceptType.CONTRIBUTION;
            case "outlier":
                return RAZConceptType.OUTLIER;
            case "time_over_time":
                return RAZConceptType.TIME_OVER_TIME;
            case "mode":
                return RAZConceptType.MODE;
            case "std_dev":
                return RAZConceptType.STD_DEV;
            case "skewness":
                return RAZConceptType.SKEWNESS;
            case "diagnosis":
                return RAZConceptType.DIAGNOSIS;
            case "general_analysis":
                return RAZConceptType.GENERAL_ANALYSIS;
            case "recommendation":
                return RAZConceptType.RECOMMENDATION;
            default:
                return null;
        }
    }
    
    /**
     * Walks the map in two steps, concept then language. It returns the stored list itself, which
     * comes from Arrays.asList and so can't be resized.
     */
    private static List<String> getKeywordList(RAZConceptType concept, Language language) {
        if (concept != null && language != null) {
            if (conceptVsLanguageVsKeywords.containsKey(concept)) {
                Map<Language, List<String>> languageVsKeywordsMap = conceptVsLanguageVsKeywords.get(concept);
                if (languageVsKeywordsMap.containsKey(language)) {
                    List<String> keywordList = languageVsKeywordsMap.get(language);
                    return keywordList;
                }
            }
        } else {
            // A null concept or language is logged as severe and then treated like a miss.
            LOGGER.log(Level.SEVERE, "Cannot get ConceptKeywordList for Concept: {0} and Language: {1}", new Object[]{concept, language});
        }
        // A concept or language never loaded gives a new empty list rather than null.
        return new ArrayList<>();
    }
    
    /**
     * args: the home folder, then the words of a question. Prints each word that is a concept
     * keyword with its concept, e.g. "forecast -> forecast"; a word is looked up in lower case, as
     * the program's own callers give it ("Forecast -> forecast").
     */
    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.out.println("Please refer the README.md file to use the ConceptsInterpreter");
            return;
        }
        // args[0] is passed to loadModels before the concepts file is loaded with no service name.
        NLPResourceManager.getNLPResource().loadModels(args[0], Boolean.TRUE);
        loadResources(null, Language.ENGLISH);
        for (int i = 1; i < args.length; i++) {
            // Every concept is tried for each word. A word listed under several concepts prints
            // once per concept.
            for (RAZConceptType concept : RAZConceptType.values()) {
                String conceptType = isValidKeyword(concept, Language.ENGLISH, args[i].toLowerCase());
                if (conceptType != null) {
                    System.out.println(args[i] + " -> " + conceptType);
                }
            }
        }
    }
}
