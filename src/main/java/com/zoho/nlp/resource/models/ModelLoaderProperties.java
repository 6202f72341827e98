package com.zoho.nlp.resource.models;

import java.util.Map;

/**
 * The model files of one property, by index, and whether they are loaded at all.
 */
public class ModelLoaderProperties {

    private final Map<Integer, ModelLoaderDetails> indexVSFilePath;
    private final Boolean loadingEnabled;

    public ModelLoaderProperties(Map<Integer, ModelLoaderDetails> indexVSFilePath, Boolean loadingEnabled) {
        this.indexVSFilePath = indexVSFilePath;
        this.loadingEnabled = loadingEnabled;
    }

    public Map<Integer, ModelLoaderDetails> getIndexVSFilePath() {
        return indexVSFilePath;
    }

    public boolean isLoadingEnabled() {
        return Boolean.TRUE.equals(loadingEnabled);
    }

    @Override
    public String toString() {
        return String.valueOf(indexVSFilePath);
    }
}
