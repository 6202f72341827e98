/*
 * Holds the parameter map and directories for one training run, and prepares per-thread state
 * before the trainer runs. That state covers an optional Brat-to-OpenNLP conversion, the service
 * name, the query language and an optional NLP core class property. Keys read through
 * getTrainingParam are removed, so TrainingTool does not forward them as trainer options.
 * TrainingTool creates this class or a subclass by name and sets the directories before calling
 * loadTrainingResources.
 */
package com.zoho.nlp.training;

import com.zoho.nlp.machinetranslation.helper.MachineTranslationUtil;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.threadlocal.TranslationThreadLocal;
import com.zoho.nlp.tools.BratToOpennlpNER;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TrainingResourceLoader {

    /**
     * The same map TrainingTool iterates afterwards; removals here change what gets forwarded.
     */
    protected HashMap<String, String> trainingParams;
    protected String trainingDir;
    protected String modelDir;

    /**
     * Collected here and later passed to NLPResource.updateDynamicProp by TrainingTool.
     */
    protected HashMap<String, String> nlpPropertiesMap = new HashMap<>();

    private static final Logger LOGGER = Logger.getLogger(TrainingResourceLoader.class.getName());

    public void setTrainingParams(HashMap<String, String> trainingParams) {
        this.trainingParams = trainingParams;
    }

    public void setTrainingDir(String trainingDir) {
        this.trainingDir = trainingDir;
    }

    public void setModelDir(String modelDir) {
        this.modelDir = modelDir;
    }

    public HashMap<String, String> getTrainingParams() {
        return trainingParams;
    }

    public String getTrainingDir() {
        return trainingDir;
    }

    public HashMap<String, String> getNlpPropertiesMap() {
        return nlpPropertiesMap;
    }

    public String getModelDir() {
        return modelDir;
    }

    /**
     * Read-and-remove: a second call for the same key returns null, as does a missing key.
     */
    public String getTrainingParam(String key) {
        String value = trainingParams.get(key);
        trainingParams.remove(key);
        return value;
    }

    private void convertBratToOpenNLP() throws IOException {
        // Converts only when "annfile" is present. "annfile" and "txtfile" are consumed, while
        // "data" is only read, so it still reaches the trainer. A missing "txtfile" or "data"
        // leads to a NullPointerException in getRelativePath.
        if (trainingParams.containsKey("annfile")) {
            String relativeAnnFile = getTrainingParam("annfile");
            String relativeTxtFile = getTrainingParam("txtfile");
            String relativeOpenNLPFormatFile = trainingParams.get("data");

            String annFile = TrainNLPModels.getRelativePath(trainingDir, relativeAnnFile);
            String txtFile = TrainNLPModels.getRelativePath(trainingDir, relativeTxtFile);
            String openNLPFormatFile = TrainNLPModels.getRelativePath(trainingDir, relativeOpenNLPFormatFile);

            BratToOpennlpNER bratToOpennlpNER = new BratToOpennlpNER();

            // Remove previously converted file before converting again
            File file = new File(openNLPFormatFile);
            if (file.exists()) {
                file.delete();
            }

            bratToOpennlpNER.convertToOpenNLPFormat(annFile, txtFile, openNLPFormatFile);

        }
    }

    protected void addNLPCoreImplClassProperty() {
        if (trainingParams.containsKey("nlpCoreImplClass")) {
            String nlpCoreImplClass = getTrainingParam("nlpCoreImplClass");
            nlpPropertiesMap.put("NLPCORE_CLASS", nlpCoreImplClass);
        }
    }

    private void setLanguage() {
        String language;
        if (trainingParams.containsKey("lang")) {
            // "lang" is read without removal, so it is still forwarded to the trainer.
            language = trainingParams.get("lang");
        } else {
            language = "en";
            LOGGER.log(Level.SEVERE, "No Param found for language. So setting default language - ENGLISH");
        }

        // The same language enum is stored in both thread-local holders.
        NLPThreadLocal.setAttribute("NLP_THREADLOCAL_QUERY_LANGUAGE", MachineTranslationUtil.getLanguageEnum(language));
        TranslationThreadLocal.setQueryLanguage(MachineTranslationUtil.getLanguageEnum(language));
    }

    private void setServiceName() {
        String serviceName = null;
        if (trainingParams.containsKey("serviceName")) {
            // Consumed, trimmed and upper-cased; it defaults to "RAZ" when absent.
            serviceName = getTrainingParam("serviceName").trim().toUpperCase();
        }

        if (serviceName == null) {
            serviceName = "RAZ";
            LOGGER.log(Level.SEVERE, "No Param found for Service Name. So setting setting sevice name as {0}", serviceName);
        }

        NLPThreadLocal.setAttribute("NLP_THREADLOCAL_SERVICE_NAME", serviceName);
        TranslationThreadLocal.setServiceName(serviceName);
    }

    public void loadTrainingResources() throws Exception {

        // Conversion needs trainingDir to be set already. These steps must run before TrainingTool
        // builds its argument list, because they remove the keys they consume.
        convertBratToOpenNLP();
        setServiceName();
        setLanguage();
        addNLPCoreImplClassProperty();
    }

}
