package com.zoho.nlp.resource.models;

/**
 * One resource file to load: its full path, and whether it is loaded at all.
 */
public class FileLoaderProperties {

    private final String filePath;
    private final boolean loadingEnabled;

    public FileLoaderProperties(String filePath, boolean loadingEnabled) {
        this.filePath = filePath;
        this.loadingEnabled = loadingEnabled;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isLoadingEnabled() {
        return loadingEnabled;
    }

    @Override
    public String toString() {
        return filePath;
    }
}
