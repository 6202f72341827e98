/*
 * Resolves scalar identifier settings and file paths. Each key is looked up in app.properties
 * through AppResources first. If the key is absent there, the engine's properties map is used, and
 * a null map triggers a full engine load before the second look. Paths from app.properties are
 * joined to the WEB-INF directory, while paths from the map are joined to the engine's base path.
 */
package com.zoho.nlp.scalarIdentifier;

import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.sas.container.AppResources;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ScalarIdentifierEngineUtil {

    private static final Logger LOGGER = Logger.getLogger(ScalarIdentifierEngineUtil.class.getName());

    /**
     * Any exception from AppResources is swallowed and gives null, without the warning that is
     * logged for a missing key.
     */
    public static String getProperty(String key) {
        try {
            String value = AppResources.getProperty(key);
            if (value == null) {
                LOGGER.log(Level.WARNING, "Unable to get value from app.properties for key: " + key);
            }
            return value;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the raw value, with app.properties winning over the map; it gives null when neither
     * source has the key.
     */
    public static String getPropertyValue(String propName) throws IOException {
        String appPropertyValue = getProperty(propName);
        if (appPropertyValue != null) {
            return appPropertyValue;
        } else {
            // A full engine load, models included, runs only while the map is null. A failed load
            // leaves it null, so the next miss tries again.
            if (ScalarIdentifierEngine.scalarIdentifierPropertiesMap == null) {
                try {
                    ScalarIdentifierEngine.loadScalarIdentifierEngineModels();
                } catch (Exception ex) {
                    Logger.getLogger(ScalarIdentifierEngineUtil.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            if (ScalarIdentifierEngine.scalarIdentifierPropertiesMap != null && ScalarIdentifierEngine.scalarIdentifierPropertiesMap.containsKey(propName)) {
                String propertyValue = ScalarIdentifierEngine.scalarIdentifierPropertiesMap.get(propName);
                return propertyValue;
            }
        }
        return null;
    }

    /**
     * Returns a canonical path, unlike getPropertyValue. A value from app.properties is joined to
     * the WEB-INF directory, so conf/keys.txt under /app/WEB-INF gives /app/WEB-INF/conf/keys.txt.
     * A value from the map goes through getFullPath with the engine's base path.
     */
    public static String getPathForProperty(String propName) throws IOException {
        // to get raz properties from app.properties to derive model paths
        String appPropertyValue = getProperty(propName);
        if (appPropertyValue != null) {
            String pathToWebInf = getCanonicalPathToWEBINFDir();
            LOGGER.log(Level.INFO, "Path to App Property : " + pathToWebInf + "; " + propName);
            File file = new File(pathToWebInf, appPropertyValue);
            return file.getCanonicalPath();
        } else {
            if (ScalarIdentifierEngine.scalarIdentifierPropertiesMap == null) {
                try {
                    ScalarIdentifierEngine.loadScalarIdentifierEngineModels();
                } catch (Exception ex) {
                    Logger.getLogger(ScalarIdentifierEngineUtil.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            if (ScalarIdentifierEngine.scalarIdentifierPropertiesMap != null && ScalarIdentifierEngine.scalarIdentifierPropertiesMap.containsKey(propName)) {
                String reportsTypeFile = ScalarIdentifierEngine.scalarIdentifierPropertiesMap.get(propName);
                return getFullPath(reportsTypeFile, ScalarIdentifierEngine.basePath);
            }
        }
        return null;
    }

    /**
     * Parent of the folder that the context class loader resolves for the empty resource name.
     * toURI decodes escapes such as %20, and the raw URL path is used when the URL is not a valid
     * URI.
     */
    static String getCanonicalPathToWEBINFDir() throws IOException {
        URL url = Thread.currentThread().getContextClassLoader().getResource("");
        String path;
        try {
            path = url.toURI().getPath();
        } catch (URISyntaxException e) {
            path = url.getPath();
        }
        File serverHome = new File(path).getParentFile();
        return serverHome.getCanonicalPath();

    }

    /**
     * Enabled when IS_SCALAR_IDENTIFIER_ENABLED is "true". The keywords file and the dictionary
     * are English, so another language is not enabled; a null language counts as English.
     */
    public static boolean isScalarIdentifierEnabled(String serviceName, Language language) {
        try {
            if (language != null && language != Language.ENGLISH) {
                return false;
            }
            return "true".equals(getPropertyValue(ScalarIdentifierEngineConstants.IS_SCALAR_IDENTIFIER_ENABLED_KEY));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while checking if scalar identifier is enabled for service " + serviceName, e);
            return false;
        }
    }

    public static String getScalarEnginePropertiesFileName() {
        return ScalarIdentifierEngineConstants.SCALAR_IDENTIFIER_PROPERTIES_FILE_NAME;
    }

    public static String getPathToKeyWordFile() throws IOException {
        String path = getPathForProperty(ScalarIdentifierEngineConstants.SCALAR_IDENTIFIER_KEYWORD_FILE_PATH_KEY);
        return path;
    }

    /**
     * A missing key gives 0; a non-numeric value throws NumberFormatException from Byte.parseByte.
     */
    public static byte getGeoModelType() throws IOException {
        String value = getPropertyValue(ScalarIdentifierEngineConstants.SCALAR_IDENTIFIER_GEO_MODEL_TYPE_KEY);
        if (value != null) {
            return Byte.parseByte(value);
        }
        return 0;
    }

    /**
     * Three cases. With no base, the relative path is returned unchanged. With both, the result is
     * the canonical join, so base /app/WEB-INF and ./conf/x.txt give /app/WEB-INF/conf/x.txt. A
     * null relative path is logged and gives null.
     */
    public static String getFullPath(String relativePath, String basePath) throws IOException {
        if (basePath == null && relativePath != null) {
            return relativePath;
        } else if (basePath != null && relativePath != null) {
            try {
                File file = new File(basePath, relativePath);
                return file.getCanonicalPath();
            } catch (IOException e) {
                LOGGER.log(Level.SEVERE, "Exception occured while trying to find complete path for base path= "
                        + basePath + " and relative path=" + relativePath, e);
                throw e;
            }
        } else {
            LOGGER.log(Level.SEVERE, "Exception occured while trying to find complete path for base path= "
                    + basePath + " and relative path=" + relativePath);
        }
        return null;
    }
    /**
     * Any failure is logged and gives null, so the caller receives a null path instead of an
     * exception.
     */
    public static String getEnglishDictFilePath() {
        try {
            String englishDictWordsFilePath = getPathForProperty(ScalarIdentifierEngineConstants.RAZ_ENGLISH_DICTIONARY_WORDS_FILE_PATH);
            return englishDictWordsFilePath;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while getting english dictionary for creating trie", e);
            return null;
        }
    }

}
