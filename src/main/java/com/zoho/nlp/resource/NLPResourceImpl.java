package com.zoho.nlp.resource;

import com.zoho.nlp.NLPConstants;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.machinetranslation.langdetect.Language;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The NLPResource read from a base folder (the program's home folder):
 * <ul>
 * <li>{@code <basePath>/conf/nlp_properties/nlp_properties.txt}: key=value lines, # starts a
 * comment; paths are relative to the base path.</li>
 * <li>{@code <basePath>/conf/nlp_properties/nlp_service_properties.txt}: the same form, each key
 * prefixed with a service, {@code RAZ.KEY=value}, or a service and a language,
 * {@code RAZ_EN.KEY=value}. {@code <SERVICE>.SUPPORTED_LANGUAGES} lists the languages a service
 * loads models for.</li>
 * </ul>
 * A property is looked up in the dynamic properties, then for the service and language, then for
 * the service, then in nlp_properties.txt.
 */
public class NLPResourceImpl implements NLPResource {

    private static final Logger LOGGER = Logger.getLogger(NLPResourceImpl.class.getName());

    /**
     * The model loader calls into every part's resource loaders, so it is named here rather than
     * linked; the properties load without it.
     */
    private static final String MODEL_LOADER_CLASS = "com.zoho.nlp.resource.models.ModelLoader";

    private String basePath;
    private Boolean useDefaultImplementations = Boolean.FALSE;
    private Pair<Map<String, String>, Map<String, String>> nlpProperties;
    private Map<String, String> dynamicPropValueMap = new HashMap<>();

    @Override
    public void loadModels() throws Exception {
        loadModels(basePath, useDefaultImplementations);
    }

    @Override
    public void loadModels(String basePath) throws Exception {
        loadModels(basePath, useDefaultImplementations);
    }

    @Override
    public void loadModels(Boolean useDefaultImplementations) throws Exception {
        loadModels(basePath, useDefaultImplementations);
    }

    /**
     * Reads both property files, then loads the models they name. A missing file throws and
     * nothing is loaded.
     */
    @Override
    public synchronized void loadModels(String basePath, Boolean useDefaultImplementations) throws Exception {
        if (basePath == null) {
            throw new Exception("Base path not set for loading NLP resources");
        }
        this.basePath = basePath;
        this.useDefaultImplementations = useDefaultImplementations;
        Map<String, String> properties = readProperties(NLPConstants.NLP_PROPERTIES_FILE_NAME);
        Map<String, String> serviceProperties = readProperties(NLPConstants.NLP_SERVICE_PROPERTIES_FILE_NAME);
        setNlpProperties(new Pair<>(properties, serviceProperties));
        Class.forName(MODEL_LOADER_CLASS).getMethod("loadModels").invoke(null);
    }

    private Map<String, String> readProperties(String fileName) throws Exception {
        File file = new File(new File(basePath, NLPConstants.NLPPROPERTY_PARENT_FOLDER), fileName);
        if (!file.exists()) {
            throw new Exception("Unable to find the " + file.getCanonicalPath() + " File");
        }
        Map<String, String> properties = new HashMap<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            int index = line.indexOf('=');
            // Blank lines, comments and lines without a key are skipped; a later key wins.
            if (line.isEmpty() || line.startsWith("#") || index <= 0) {
                continue;
            }
            properties.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
        }
        return properties;
    }

    @Override
    public String[] getAllowedDynamicPropertyKeys() {
        return dynamicPropValueMap.keySet().toArray(new String[0]);
    }

    @Override
    public Map<String, String> getDynamicPropValueMap() {
        return dynamicPropValueMap;
    }

    @Override
    public Pair<Map<String, String>, Map<String, String>> getNlpProperties() {
        return nlpProperties;
    }

    @Override
    public Boolean getUseDefaultImplementations() {
        return useDefaultImplementations;
    }

    @Override
    public String getBasePath() {
        return basePath;
    }

    @Override
    public String getPropertyValue(String propName, String serviceName, Language language) {
        String value = dynamicPropValueMap.get(propName);
        if (value == null && nlpProperties != null) {
            Map<String, String> serviceProperties = nlpProperties.getSecond();
            if (serviceName != null && language != null) {
                value = serviceProperties.get(serviceName + "_" + language.getValue() + "." + propName);
            }
            if (value == null && serviceName != null) {
                value = serviceProperties.get(serviceName + "." + propName);
            }
            if (value == null) {
                value = nlpProperties.getFirst().get(propName);
            }
        }
        if (value == null && !NLPConstants.disableLogsForPropertyKeys.contains(propName)) {
            LOGGER.log(Level.WARNING, "No value for property {0} of service {1} and language {2}", new Object[]{propName, serviceName, language});
        }
        return value;
    }

    /**
     * Each service with a SUPPORTED_LANGUAGES entry, mapped to those languages in the order given.
     */
    @Override
    public Map<String, Language[]> getServiceVsSupportedLanguagesMap() {
        Map<String, Language[]> serviceVsLanguages = new HashMap<>();
        if (nlpProperties != null) {
            String suffix = "." + NLPConstants.NLPPROPERTY_SUPPORTED_LANGUAGES;
            for (Map.Entry<String, String> entry : nlpProperties.getSecond().entrySet()) {
                if (entry.getKey().endsWith(suffix)) {
                    List<Language> languages = new ArrayList<>();
                    for (String language : entry.getValue().split(NLPConstants.COMMA)) {
                        languages.add(Language.toLanguage(language.trim()));
                    }
                    String serviceName = entry.getKey().substring(0, entry.getKey().length() - suffix.length());
                    serviceVsLanguages.put(serviceName, languages.toArray(new Language[0]));
                }
            }
        }
        return serviceVsLanguages;
    }

    @Override
    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    /**
     * Replaces the dynamic properties with a copy of the given map.
     */
    @Override
    public void updateDynamicProp(HashMap<String, String> dynamicPropToBeUpdated) {
        dynamicPropValueMap = new HashMap<>(dynamicPropToBeUpdated);
    }

    @Override
    public void setNlpProperties(Pair<Map<String, String>, Map<String, String>> nlpProperties) {
        this.nlpProperties = nlpProperties;
    }
}
