package com.zoho.nlp.resource.models;

/**
 * One model file to load: its full path and, for a NER model with its own loader, the class that
 * implements NLPNERModel. With loading disabled the class is created but no file is read.
 */
public class ModelLoaderDetails {

    private final String pathToFile;
    private final String className;
    private final Boolean loadEnabled;

    public ModelLoaderDetails(String pathToFile) {
        this(pathToFile, null, Boolean.TRUE);
    }

    public ModelLoaderDetails(String pathToFile, String className, Boolean loadEnabled) {
        this.pathToFile = pathToFile;
        this.className = className;
        this.loadEnabled = loadEnabled;
    }

    public String getPathToFile() {
        return pathToFile;
    }

    public String getClassName() {
        return className;
    }

    public Boolean getLoadEnabled() {
        return loadEnabled;
    }

    @Override
    public String toString() {
        return className == null ? pathToFile : className + "|" + pathToFile;
    }
}
