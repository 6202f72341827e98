package com.zoho.nlp.translation.model;

import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.resource.models.FileLoaderProperties;
import com.zoho.nlp.translation.TranslationEngine;
import com.zoho.sas.container.AppResources;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

/**
 * Utility methods for resolving translation properties and the paths to the NER and chunker models.
 */
public class TranslationModelUtil {

    /**
     * HashMap which contains domain name vs path to the NER trained models.
     */
    private static HashMap<String, String> dateTypeVSPathToNERModel = null;
    /**
     * HashMap which contains group type vs path to the CHUNK trained models.
     */
    private static HashMap<String, String> groupTypeVSPathToCHUNKModel = null;

    /**
     * Logger object
     */
    private final static Logger LOGGER = Logger.getLogger(TranslationModelUtil.class.getName());

    /**
     * Any exception from AppResources is swallowed and returned as null, so callers cannot tell a
     * failed lookup from a missing key.
     */
    public static String getProperty(String key) {
        try {
            return AppResources.getProperty(key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Method to get the path for a property. If the application property is not set, the path is read from the translation
     * properties map, which is loaded first when it is not yet available.
     *
     * @param propName - Property key
     * @return canonical path for the property, or null if it cannot be resolved
     * @throws IOException in case there are errors in evaluating path
     */
    public static String getPathForProperty(String propName) throws IOException {

        String appPropertyValue = getProperty(propName);
        if (appPropertyValue != null) {
            // An application property value is treated as a path relative to the WEB-INF directory
            // and is always returned in canonical form.
            String pathToWebInf = getCanonicalPathToWEBINFDir();
            File file = new File(pathToWebInf, getProperty(propName));
            return file.getCanonicalPath();
        } else {
            // The translation properties map is consulted only when the application property is
            // absent, and it is loaded on first need. A load failure is only logged.
            if (TranslationEngine.translationPropertiesMap == null) {
                try {
                    TranslationEngine.loadTranslationModels();
                } catch (Exception ex) {
                    Logger.getLogger(TranslationModelUtil.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            // Values from the map are resolved against TranslationEngine.basePath. A null base
            // path returns the stored value unchanged.
            if (TranslationEngine.translationPropertiesMap != null && TranslationEngine.translationPropertiesMap.containsKey(propName)) {
                String reportsTypeFile = TranslationEngine.translationPropertiesMap.get(propName);
                return getFullPath(reportsTypeFile, TranslationEngine.basePath);
            }
        }

        // Reached only when neither the application properties nor the translation properties map
        // has the key.
        LOGGER.log(Level.WARNING, "Unable to get property value for key: {0}", propName);
        return null;
    }

    /**
     * Key of a service and language pair, e.g. "RAZ" and ENGLISH give "RAZ_EN". It names the
     * cached holders and prefixes the service and language specific properties.
     */
    public static String getServiceLanguageKey(String serviceName, Language language) {
        String languageCode = (language == null) ? null : language.getValue();
        return serviceName + "_" + languageCode;
    }

    /**
     * Path for a property of one service and language. The property "RAZ_EN_KEY" (written
     * "RAZ_EN.KEY" in the translation properties) wins over the plain "KEY"; null when neither is
     * set.
     */
    public static String getPathForProperty(String propName, String serviceName, Language language) throws IOException {
        String serviceLanguagePropName = getServiceLanguageKey(serviceName, language) + "_" + propName;
        if (getProperty(serviceLanguagePropName) != null
                || (TranslationEngine.translationPropertiesMap != null && TranslationEngine.translationPropertiesMap.containsKey(serviceLanguagePropName))) {
            return getPathForProperty(serviceLanguagePropName);
        }
        return getPathForProperty(propName);
    }

    /**
     * The file of a property for one service and language; loading is enabled only when the
     * property resolves to a path.
     */
    public static FileLoaderProperties getFileLoaderProperties(String propName, String serviceName, Language language) throws IOException {
        String filePath = getPathForProperty(propName, serviceName, language);
        return new FileLoaderProperties(filePath, filePath != null);
    }

    /**
     * Helper method which returns path to servers WEB-INF folder
     *
     * @return canonicalPath to servers WEB-INF folder
     * @throws IOException in case there are errors in evaluating path
     */
    public static String getCanonicalPathToWEBINFDir() throws IOException {
        // The parent of the class loader's root resource directory
        String path;
        try {
            path = Thread.currentThread().getContextClassLoader().getResource("").toURI().getPath();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        // The resource root path keeps a trailing slash, which File drops. For example,
        // "/srv/app/WEB-INF/classes/" gives the parent "/srv/app/WEB-INF".
        File serverHome = new File(path).getParentFile();
        return serverHome.getCanonicalPath();
    }

    public static String getTranslationPropertiesFileName() {
        return "./conf/nlp_translation_properties.txt";
    }

    /**
     * Gets the NER Model key for given PropertyKey
     *
     * @param propertyKey
     * @return the NER model key, or null if none is mapped
     */
    public static String getNERModelKey(String propertyKey) {
        // Returns null both for an unmapped key and for a key mapped to null.
        if (TranslationModelConstants.TRANSLATION_NER_MODEL_MAP.containsKey(propertyKey)) {
            return TranslationModelConstants.TRANSLATION_NER_MODEL_MAP.get(propertyKey);
        }
        return null;
    }

    /**
     * Gets the Chunker Model key for given PropertyKey
     *
     * @param propertyKey
     * @return the chunker model key, or null if none is mapped
     */
    public static String getChunkerModelKey(String propertyKey) {
        if (TranslationModelConstants.TRANSLATION_CHUNKER_MODEL_MAP.containsKey(propertyKey)) {
            return TranslationModelConstants.TRANSLATION_CHUNKER_MODEL_MAP.get(propertyKey);
        }
        return null;
    }

    /**
     * Method which returns NER Model path for given domain. It also initialises structures in case they are being called for first
     * time.
     *
     * @param domainName - domain with whose NER model path is required.
     * @return NER Model path for given domain.
     * @throws IOException
     */
    public static synchronized String getPathToNERModel(String domainName) throws IOException {
        // The map is built once, on the first call, and never rebuilt. APPPROPERTY_NER_MODEL[i]
        // supplies the path for DOMAIN_NER_ALL[i], so both arrays must stay in the same order.
        if (dateTypeVSPathToNERModel == null) {
            String[] appPropertyLabelModelPath = TranslationModelConstants.APPPROPERTY_NER_MODEL;
            String[] allDomainNames = TranslationModelConstants.DOMAIN_NER_ALL;
            dateTypeVSPathToNERModel = new HashMap<>();
            // A length mismatch is only logged. If the domain array is shorter, the extra indexes
            // throw inside the loop and are logged as path failures. If it is longer, the extra
            // domains get no entry.
            if (appPropertyLabelModelPath.length != allDomainNames.length) {
                LOGGER.log(Level.SEVERE, "NLPUtil class. getPathToReportsNERModel method. Domain names array and path to all models array are not of the same size. ");
            }
            for (int i = 0; i < appPropertyLabelModelPath.length; i++) {
                String propName = appPropertyLabelModelPath[i];
                try {
                    String canonicalPathForModel = TranslationModelUtil.getCanonicalPathForAppProp(propName);
                    dateTypeVSPathToNERModel.put(allDomainNames[i], canonicalPathForModel);
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "NER Path couldn't loaded for the " + propName);
                }
            }
        }
        if (dateTypeVSPathToNERModel.containsKey(domainName)) {
            return dateTypeVSPathToNERModel.get(domainName);
        } else {
            LOGGER.log(Level.WARNING, "NER path not found for the " + domainName);
        }
        return null;
    }

    /**
     * Method which returns CHUNK Model path for given domain. It also initialises structures in case they are being called for first
     * time.
     *
     * @param domainName - domain with whose CHUNK model path is required.
     * @return Chunk Model path for given domain.
     * @throws IOException
     */
    public static synchronized String getPathToChunkerModel(String domainName) throws IOException {
        // This uses the same index pairing as the NER map, without the length check:
        // APPPROPERTY_CHUNK_MODEL[i] supplies the path for DOMAIN_GROUP_ALL[i].
        if (groupTypeVSPathToCHUNKModel == null) {
            String[] appPropertyLabelModelPath = TranslationModelConstants.APPPROPERTY_CHUNK_MODEL;
            String[] allDomainNames = TranslationModelConstants.DOMAIN_GROUP_ALL;
            groupTypeVSPathToCHUNKModel = new HashMap<>();
            for (int i = 0; i < appPropertyLabelModelPath.length; i++) {
                String propName = appPropertyLabelModelPath[i];
                try {
                    String canonicalPathForModel = TranslationModelUtil.getCanonicalPathForAppProp(propName);
                    groupTypeVSPathToCHUNKModel.put(allDomainNames[i], canonicalPathForModel);
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Chunker Path not found for the " + propName);
                }
            }
        }
        if (groupTypeVSPathToCHUNKModel.containsKey(domainName)) {
            return groupTypeVSPathToCHUNKModel.get(domainName);
        } else {
            LOGGER.log(Level.WARNING, "Chunker path not found for the " + domainName);
        }
        return null;
    }

    /**
     * Helper method which reads AppProperty path value using the key and returns the CAnonicalPath value. It throws Exception.
     *
     * @param propertyName - Property name whose corresponding value corresponds to needed file.
     * @return Canonical path to filename
     * @throws IOException in case there are errors in evaluating path.
     */
    public static String getCanonicalPathForAppProp(String propertyName) throws IOException {
        try {
            String pathToWebInf = getCanonicalPathToWEBINFDir();
            // A missing property gives a null child, and File then throws NullPointerException,
            // which passes through here. The model-path builders catch it and skip that domain.
            File file = new File(pathToWebInf, AppResources.getProperty(propertyName));
            return file.getCanonicalPath();
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, "Exception occured while trying to determine the propertyName value path. PropName: . " + propertyName, ex);
            throw ex;
        }
    }

    /**
     * Method to get the full path of given relative path and base path.
     *
     * @param relativePath
     * @param basePath
     * @return the relative path if there is no base path, the canonical combined path otherwise, or null if the relative path is null
     * @throws IOException
     */
    public static String getFullPath(String relativePath, String basePath) throws IOException {
        // With no base path, the relative path is returned as given and is not canonicalised.
        if (basePath == null && relativePath != null) {
            return relativePath;
        } else if ((basePath != null) && (relativePath != null)) {
            try {
                File file = new File(basePath, relativePath);
                return file.getCanonicalPath();
            } catch (IOException e) {
                LOGGER.log(Level.SEVERE, "Exception occured while trying to find complete path for base path= " + basePath + " and relative path=" + relativePath, e);
                throw e;
            }
        }

        // Reached only when the relative path is null.
        LOGGER.log(Level.SEVERE, "Exception occured while trying to find complete path for base path= " + basePath + " and relative path=" + relativePath);
        return null;
    }

    /**
     * Builds a string of the tokens in which each span is enclosed in "<start:type>" and "<end>" markers.
     *
     * @param spanArr
     * @param tokens
     * @return the tokens joined by spaces with the span markers
     */
    public static String getLoggerString(Span[] spanArr, String[] tokens) {
        StringBuilder loggerStr = new StringBuilder();
        int tokenCounter = 0;
        // Spans are expected in ascending start order without overlap, within the token array. For
        // tokens [show, sales, last, week] and a span 2..4 of type "date", the result is "show
        // sales <start:date> last week <end> ". Every token, including the last, is followed by a
        // space.
        for (Span span : spanArr) {
            int start = span.getStart();
            int end = span.getEnd();
            String label = span.getType();
            // An overlapping span starts before tokenCounter, so this loop adds nothing and its
            // tokens are not repeated.
            while (tokenCounter < start) {
                loggerStr.append(tokens[tokenCounter]).append(" ");
                tokenCounter++;
            }
            loggerStr.append("<start:").append(label).append("> ");
            while (tokenCounter < end) {
                loggerStr.append(tokens[tokenCounter]).append(" ");
                tokenCounter++;
            }
            loggerStr.append("<end> ");
        }
        while (tokenCounter < tokens.length) {
            loggerStr.append(tokens[tokenCounter]).append(" ");
            tokenCounter++;
        }
        return loggerStr.toString();
    }

    /**
     * Updates the map which contains properties for reports
     */
    public static void updateTranslationPropertiesForReports() {
        // Entries are filled only when no map exists yet; an existing map is left untouched. A
        // property that is not set is stored with a null value, so containsKey still finds it and
        // getFullPath then returns null.
        if (TranslationEngine.translationPropertiesMap == null) {
            TranslationEngine.translationPropertiesMap = new HashMap<>();

            TranslationEngine.translationPropertiesMap.put(TranslationModelConstants.TRANSLATION_NER_MODEL_DATE, TranslationModelUtil.getProperty(TranslationModelConstants.TRANSLATION_NER_MODEL_DATE));
            TranslationEngine.translationPropertiesMap.put(TranslationModelConstants.TRANSLATION_NER_MODEL_NUMERICCRITERIA, TranslationModelUtil.getProperty(TranslationModelConstants.TRANSLATION_NER_MODEL_NUMERICCRITERIA));
            TranslationEngine.translationPropertiesMap.put(TranslationModelConstants.TRANSLATION_NER_MODEL_STRINGCRITERIA, TranslationModelUtil.getProperty(TranslationModelConstants.TRANSLATION_NER_MODEL_STRINGCRITERIA));
            TranslationEngine.translationPropertiesMap.put(TranslationModelConstants.TRANSLATION_NER_MODEL_TOPBOTTOMCRITERIA, TranslationModelUtil.getProperty(TranslationModelConstants.TRANSLATION_NER_MODEL_TOPBOTTOMCRITERIA));

            TranslationEngine.translationPropertiesMap.put(TranslationModelConstants.TRANSLATION_CHUNKER_MODEL_DATE, TranslationModelUtil.getProperty(TranslationModelConstants.TRANSLATION_CHUNKER_MODEL_DATE));
            TranslationEngine.translationPropertiesMap.put(TranslationModelConstants.TRANSLATION_CHUNKER_MODEL_NUMERICCRITERIA, TranslationModelUtil.getProperty(TranslationModelConstants.TRANSLATION_CHUNKER_MODEL_NUMERICCRITERIA));
            TranslationEngine.translationPropertiesMap.put(TranslationModelConstants.TRANSLATION_CHUNKER_MODEL_STRINGCRITERIA, TranslationModelUtil.getProperty(TranslationModelConstants.TRANSLATION_CHUNKER_MODEL_STRINGCRITERIA));
            TranslationEngine.translationPropertiesMap.put(TranslationModelConstants.TRANSLATION_CHUNKER_MODEL_TOPBOTTOMCRITERIA, TranslationModelUtil.getProperty(TranslationModelConstants.TRANSLATION_CHUNKER_MODEL_TOPBOTTOMCRITERIA));

            TranslationEngine.translationPropertiesMap.put(TranslationModelConstants.TRANSLATION_DATEDICTIONARY_FILE, TranslationModelUtil.getProperty(TranslationModelConstants.TRANSLATION_DATEDICTIONARY_FILE));
            TranslationEngine.translationPropertiesMap.put(TranslationModelConstants.TRANSLATION_NUMERICDICTIONARY_FILE, TranslationModelUtil.getProperty(TranslationModelConstants.TRANSLATION_NUMERICDICTIONARY_FILE));
            TranslationEngine.translationPropertiesMap.put(TranslationModelConstants.TRANSLATION_TOPBOTTOMDICTIONARY_FILE, TranslationModelUtil.getProperty(TranslationModelConstants.TRANSLATION_TOPBOTTOMDICTIONARY_FILE));
        }
    }

    /**
     * Returns a string by concatenating the enum string values with '_'.
     *
     * @param translationType - TranslationType
     * @param entityType - Type of the entity like date, numeric criteria
     * @return returns the string value
     */
    public static String getValue(TranslationEngine.TranslationType translationType, String entityType) {
        // For a translation type whose toString is "T" and the entity type "date", the result is
        // "T_date".
        return translationType.toString() + "_" + entityType;
    }
}
