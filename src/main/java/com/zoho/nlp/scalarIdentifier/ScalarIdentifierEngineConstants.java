/*
 * Holds the properties file location and the key names, which are looked up in app.properties
 * first and then in that file.
 */
package com.zoho.nlp.scalarIdentifier;

public class ScalarIdentifierEngineConstants {
    /**
     * Relative to the engine's base path, so base /app/WEB-INF gives
     * /app/WEB-INF/conf/nlp_scalar_identifier_properties.txt.
     */
    public static final String SCALAR_IDENTIFIER_PROPERTIES_FILE_NAME
            = "./conf/nlp_scalar_identifier_properties.txt";
    public static final String SCALAR_IDENTIFIER_KEYWORD_FILE_PATH_KEY="SCALARIDENTIFIER_KEYWORDS_FILE_PATH";
    public static final String SCALAR_IDENTIFIER_GEO_MODEL_TYPE_KEY="SCALAR_IDENTIFIER_GEO_MODEL_TYPE";
    public static final String RAZ_ENGLISH_DICTIONARY_WORDS_FILE_PATH="RAZ_ENGLISH_DICTIONARY_WORDS_FILE_PATH";
    /**
     * Serialized geo model (SCALAR_IDENTIFIER_GEO_MODEL_TYPE 0) or Lucene geo index folder (type 1).
     */
    public static final String SCALAR_IDENTIFIER_GEO_MODEL_FILE_PATH_KEY="SCALAR_IDENTIFIER_GEO_MODEL_FILE_PATH";
    public static final String SCALAR_IDENTIFIER_GEO_INDEX_DIR_PATH_KEY="SCALAR_IDENTIFIER_GEO_INDEX_DIR_PATH";
    /**
     * The value must be exactly "true" to turn the identifier on.
     */
    public static final String IS_SCALAR_IDENTIFIER_ENABLED_KEY="IS_SCALAR_IDENTIFIER_ENABLED";
}
