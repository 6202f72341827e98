package com.zoho.nlp.resource.models;

import com.zoho.nlp.NLPConstants;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.resource.NLPResource;
import com.zoho.nlp.resource.NLPResourceExceptions;
import com.zoho.nlp.resource.NLPResourceManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the loader properties of a service and language from the NLPResource. Paths are relative
 * to its base path. A model property holds comma separated entries, one model per index in the
 * order given; an entry is a path, or {@code ClassName|path} for a NER model with its own loader
 * class, or {@code ClassName|} for such a class with no file to read. A missing property turns
 * loading off.
 */
public class LoaderPropertiesUtil {

    private static final String CLASS_SEPARATOR = "|";

    public static ModelLoaderProperties getModelLoaderProperties(String propertyKey, String serviceName, Language language) throws NLPException {
        String value = NLPResourceManager.getNLPResource().getPropertyValue(propertyKey, serviceName, language);
        Map<Integer, ModelLoaderDetails> indexVSFilePath = new HashMap<>();
        if (value == null || value.trim().isEmpty()) {
            return new ModelLoaderProperties(indexVSFilePath, Boolean.FALSE);
        }
        String[] entries = value.split(NLPConstants.COMMA);
        for (int index = 0; index < entries.length; index++) {
            String entry = entries[index].trim();
            String className = null;
            int separator = entry.indexOf(CLASS_SEPARATOR);
            if (separator >= 0) {
                className = entry.substring(0, separator).trim();
                entry = entry.substring(separator + 1).trim();
            }
            Boolean loadEnabled = !entry.isEmpty();
            String path = loadEnabled ? getFullPath(entry) : null;
            indexVSFilePath.put(index, new ModelLoaderDetails(path, className, loadEnabled));
        }
        return new ModelLoaderProperties(indexVSFilePath, Boolean.TRUE);
    }

    public static FileLoaderProperties getFileLoaderProperties(String propertyKey, String serviceName, Language language) throws NLPException {
        String value = NLPResourceManager.getNLPResource().getPropertyValue(propertyKey, serviceName, language);
        if (value == null || value.trim().isEmpty()) {
            return new FileLoaderProperties(null, false);
        }
        return new FileLoaderProperties(getFullPath(value.trim()), true);
    }

    private static String getFullPath(String relativePath) throws NLPException {
        NLPResource nlpResource = NLPResourceManager.getNLPResource();
        if (nlpResource.getBasePath() == null) {
            throw new NLPException(NLPResourceExceptions.BASEPATH_NOT_FOUND);
        }
        try {
            return new File(nlpResource.getBasePath(), relativePath).getCanonicalPath();
        } catch (IOException ex) {
            throw new NLPException(NLPResourceExceptions.CANONICALPATH_NOT_FOUND, ex);
        }
    }
}
