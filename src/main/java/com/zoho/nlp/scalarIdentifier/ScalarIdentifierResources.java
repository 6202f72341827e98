package com.zoho.nlp.scalarIdentifier;

/**
 * The name under which the 002 loaders reach ScalarIdentifierEngine's resources; the engine's
 * static loaders are inherited.
 */
public class ScalarIdentifierResources extends ScalarIdentifierEngine {

    /**
     * Like loadScalarIdentifierEngineModels(basePath), but with reloadProperties the properties
     * are read again from this basePath even when they were loaded before.
     */
    public static synchronized void loadScalarIdentifierEngineModels(String basePath, Boolean reloadProperties) {
        if (Boolean.TRUE.equals(reloadProperties)) {
            scalarIdentifierPropertiesMap = null;
        }
        loadScalarIdentifierEngineModels(basePath);
    }
}
