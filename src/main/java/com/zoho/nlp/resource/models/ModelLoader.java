package com.zoho.nlp.resource.models;

import com.zoho.nlp.NLPCoreAPI;
import com.zoho.nlp.NLPCoreFactory;
import com.zoho.nlp.conversation.FollowupQueries.FollowupQueriesXMLParser;
import com.zoho.nlp.conversation.SuggestedQueries.SuggestedQueriesXMLParser;
import com.zoho.nlp.conversation.modules.ConversationSkillXMLLoader;
import com.zoho.nlp.conversation.skills.ConversationSkillConfigurationsXMLLoader;
import com.zoho.nlp.conversation.skills.action.guidedconversation.GuidedConversationTemplatesLoader;
import com.zoho.nlp.datamodel.dict.constant.ConstantsDictionaryCreator;
import com.zoho.nlp.datamodel.dict.geodict.GeoDictionaryCreator;
import com.zoho.nlp.dictionary.DictionaryHandler;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.matchfinder.englishdict.EnglishDictUtil;
import com.zoho.nlp.ner.NLPTokenNameFinderModel;
import com.zoho.nlp.raz.autosuggestion.phrasepredictor.PhrasePredictorUtil;
import com.zoho.nlp.phrasesyn.PhraseSynDictionary;
import com.zoho.nlp.raz.conversation.skills.ConversationSkillHandler;
import com.zoho.nlp.resource.NLPResource;
import com.zoho.nlp.resource.NLPResourceExceptions;
import com.zoho.nlp.resource.NLPResourceManager;
import com.zoho.nlp.scalarIdentifier.ScalarIdentifierResources;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.translation.TranslationEngine;
import com.zoho.nlp.util.NLPUtil;
import com.zoho.nlp.viewsmetadata.ActionSkillModuleHandler;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.chunker.ChunkerModel;
import opennlp.tools.doccat.DoccatModel;
import opennlp.tools.namefind.TokenNameFinderModel;
import opennlp.tools.postag.POSModel;
import opennlp.tools.util.ext.ExtensionLoader;

/**
 * Util class for validating and loading model resources to NLPResource.
 * @see #loadModels()
 */
public class ModelLoader{

        private static final Logger LOGGER = Logger.getLogger(ModelLoader.class.getName());
    /**
     * calls loadNLPModels method and loads models for NLP services
     */
    public synchronized static void loadModels() {
        // These registrations must come before any model is read. OpenNLP only instantiates
        // extension classes, such as custom feature generators named inside a model file, from
        // registered packages, so a model referring to a class elsewhere fails to load.
        ExtensionLoader.registerAllowedPackage("com.zoho.nlp.features");
        ExtensionLoader.registerAllowedPackage("com.zoho.nlp.raz.features");
        ExtensionLoader.registerAllowedPackage("com.zoho.nlp.raz.ner.features");
        ExtensionLoader.registerAllowedPackage("com.zoho.nlp.raz.conversation.features");
        ExtensionLoader.registerAllowedPackage("com.zoho.nlp.translation.features");
        ExtensionLoader.registerAllowedPackage("com.zoho.nlp.translation.translator.numericdetector.features");
        ExtensionLoader.registerAllowedPackage("com.zoho.nlp.translation.translator.numeric.features");
        ExtensionLoader.registerAllowedPackage("com.zoho.nlp.translation.translator.stringcriteriadetector.features");
        ExtensionLoader.registerAllowedPackage("com.zoho.nlp.translation.translator.datedetector.features");
        ExtensionLoader.registerAllowedPackage("com.zoho.nlp.translation.translator.datedetector.features.english");
        ExtensionLoader.registerAllowedPackage("com.zoho.nlp.translation.translator.datedetector.features.spanish");
        ExtensionLoader.registerAllowedPackage("com.zoho.nlp.translation.translator.datedetector.features.french");
        ExtensionLoader.registerAllowedPackage("com.zoho.nlp.translation.translator.criteriadetector.features");
        ExtensionLoader.registerAllowedPackage("com.zoho.nlp.translation.translator.criteriadetector.features.english");
        ExtensionLoader.registerAllowedPackage("com.zoho.nlp.translation.translator.date.features");
        ExtensionLoader.registerAllowedPackage("com.zoho.nlp.translation.translator.topbot.features");
        
        // These properties are JVM-wide and make every later JAXP lookup use the JDK's built-in
        // Xerces factories. They are set before the XML loaders below run.
        System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
        System.setProperty("javax.xml.parsers.SAXParserFactory", "com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl");
            
        NLPResource nlpResource = NLPResourceManager.getNLPResource();
	// Without NLP properties nothing is loaded and nothing is reported.
	if(nlpResource.getNlpProperties()!=null) {
            try {
                loadNLPModels();
                TranslationEngine.loadTranslationModels(nlpResource.getBasePath());
                ScalarIdentifierResources.loadScalarIdentifierEngineModels();
            } catch (Exception ex){
                Logger.getLogger(ModelLoader.class.getName()).log(Level.SEVERE, null, ex);
            }
	}
    }
        
    /**
     * Gets all supported languages of every service and, for each of them, calls
     * {@link #loadCoreNLPModels(java.lang.String, com.zoho.nlp.machinetranslation.langdetect.Language)}
     * for loading ner, chunker and pos models, followed by the conversation,
     * dictionary and service specific resources
     */
    private synchronized static void loadNLPModels() {
        try {
            NLPResource nlpResource = NLPResourceManager.getNLPResource();
            Map<String, Language[]> serviceVsSupportedLanguagesMap = nlpResource.getServiceVsSupportedLanguagesMap();
            // Each service is loaded for every language it lists, so the same language can be
            // loaded once per service under different model keys.
            for (Entry entry : serviceVsSupportedLanguagesMap.entrySet()) {
                String serviceName = (String) entry.getKey();
                Language[] supportedLanguages = (Language[]) entry.getValue();

                // loadCoreNLPModels handles its own exceptions, so a broken NER, chunker or POS
                // model does not stop the steps after it. An exception from any later step in this
                // block does stop the loop, and the remaining languages and services are then left
                // unloaded.
                for (Language language : supportedLanguages) {
                    loadCoreNLPModels(serviceName, language);
                    SuggestedQueriesXMLParser.loadSuggestedQueriesXML(serviceName, language);
                    FollowupQueriesXMLParser.loadFollowupQueriesXML(serviceName,language);
                    ConversationSkillConfigurationsXMLLoader.loadConversationSkillConfigurations(serviceName, language);
                    GuidedConversationTemplatesLoader.loadGuidedConversationTemplates(serviceName, language);
                    ConversationSkillXMLLoader.loadConversationModuleConfigurations(serviceName, language);
                    ConversationSkillHandler.loadConfigurations(serviceName, language);
                    ActionSkillModuleHandler.loadActionSkillModules(serviceName, language);
                    EnglishDictUtil.loadEnglishDictTrie(NLPUtil.getEnglishDictionaryFileLoaderProperties(serviceName, language), serviceName, language);
                    DictionaryHandler.loadDictionary(PhraseSynDictionary.PHRASE_SYNONYM, serviceName, language);
                    GeoDictionaryCreator.loadGeoDictionaries(serviceName,language);
                    ConstantsDictionaryCreator.loadConstantDictionaries(serviceName,language);
                    // The service implementation's models load last, after the dictionaries and
                    // configurations for the same service and language are in place.
                    NLPCoreAPI nlpCoreImpl = NLPCoreFactory.getNLPCoreImpl(serviceName);
                    PhrasePredictorUtil.loadPhrasePredictorConfigurations(serviceName, language);
                    nlpCoreImpl.loadNLPServiceModels(serviceName, language);
                }
            }
            
        } catch (Exception e) {
            // Because the exception is caught here, loadModels still goes on to the translation
            // and scalar identifier models.
            LOGGER.log(Level.WARNING, "Exception occured while loading nlp resources", e);
        }
    }
    /**
     * Validates and loads the core models of the given service and language,
     * which includes ner models, chunker models and pos models
     * @param serviceName
     * @param language
     */
    private synchronized static void loadCoreNLPModels(String serviceName, Language language) {
        // These three run in order. An exception that escapes one of them, such as an IOException
        // or a failure reading loader properties, skips the rest for this service and language.
        try {
            loadNERModels(serviceName, language);
            loadChunkerModels(serviceName, language);
            loadPOSModels(serviceName, language);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception occured while loading nlp Models", e);
        }
    }
    
    /**
     * validates ner model loader properties and add the loaded ner models in ModelHandler.languageVsModelsHolder 
     * for the given service and language using respective model keys.
    *
    * @param serviceName
    * @param language
    * @throws NLPException if the ner model loader properties cannot be read
    * @throws IOException if any I/O errors occur while loading the  model.
	 */
     synchronized static void loadNERModels(String serviceName, Language language) throws NLPException, IOException {
        // This call is outside the try, so an NLPException from reading the properties reaches the
        // caller. Null or disabled properties leave any existing NER models untouched.
        ModelLoaderProperties modelLoaderProperties = getNERModelLoaderProperties(serviceName, language);
        try {
            if (modelLoaderProperties != null && modelLoaderProperties.isLoadingEnabled()) {
                NLPTracer.startMethodAction("NER Model Loader", new StringTrace("NER Model Loading for language: " + language + " from "+ modelLoaderProperties));
                String loggerMsg = "Loading NER models for language: " + language;
                LOGGER.log(Level.WARNING, loggerMsg);
                // The holder is updated only after every file in the map has loaded. If one fails,
                // the NLPException is caught below and the previously stored NER models stay in
                // place.
                Map<Integer, NLPNERModel> nerModelsMap = new HashMap<>();
                loadNERModels(nerModelsMap, modelLoaderProperties);
                String modelKey = NLPUtil.getModelKey(serviceName, language);
                // The holder is shared with the chunker and POS models under the same key.
                // Fetching it instead of always creating a new one keeps those models, and the put
                // stores a newly created holder.
                NLPModelsHolder modelHolder = ModelHandler.languageVsModelsHolder.get(modelKey);
                if(modelHolder==null){
                    modelHolder=new NLPModelsHolder();
                }
                // This replaces the whole NER map rather than merging into it, so reloading drops
                // indexes that are no longer configured.
                modelHolder.setNerModelMap(nerModelsMap);
                ModelHandler.languageVsModelsHolder.put(modelKey, modelHolder);
                NLPTracer.endMethodAction("NER Model Loader", new StringTrace(modelLoaderProperties.toString()));
             }
         } catch (NLPException ex) {
             Logger.getLogger(ModelLoader.class.getName()).log(Level.SEVERE, null, ex);
         }
     }
     /**
       * validates chunker model loader properties and add the loaded chunker models in ModelHandler.languageVsModelsHolder for the given
       * service and language using respective model keys.
       *
       * @param serviceName
       * @param language
       * @throws NLPException if the chunker model loader properties cannot be read
       * @throws IOException if any I/O errors occur while loading the  model.
       */
     synchronized static void loadChunkerModels(String serviceName, Language language) throws NLPException, IOException {
        // As with NER, a failure reading the properties propagates, and null or disabled
        // properties leave existing chunker models untouched.
        ModelLoaderProperties modelLoaderProperties = getChunkerModelLoaderProperties(serviceName, language);
        try {
            if (modelLoaderProperties != null && modelLoaderProperties.isLoadingEnabled()) {
                NLPTracer.startMethodAction("Chunker Model Loader", new StringTrace("Chunker Model Loading for language: " + language + " from "+ modelLoaderProperties));
                String loggerMsg = "Loading chunker models for language: " + language;
                LOGGER.log(Level.WARNING, loggerMsg);
                Map<Integer, ChunkerModel> chunkerModelsMap = new HashMap<>();
                loadChunkerModels(chunkerModelsMap, modelLoaderProperties);
                String modelKey = NLPUtil.getModelKey(serviceName, language);
                NLPModelsHolder modelHolder = ModelHandler.languageVsModelsHolder.get(modelKey);
                if(modelHolder==null){
                    modelHolder=new NLPModelsHolder();
                }
                // This is set only after all chunker files loaded, so a failed load keeps the
                // previous chunker map.
                modelHolder.setChunkerModelMap(chunkerModelsMap);
                ModelHandler.languageVsModelsHolder.put(modelKey, modelHolder);
                NLPTracer.endMethodAction("Chunker Model Loader", new StringTrace(modelLoaderProperties.toString()));
            } 
        } catch (NLPException ex) {
            Logger.getLogger(ModelLoader.class.getName()).log(Level.SEVERE, null, ex);
        }
     }
     
     /**
      * validates pos model loader properties and add the loaded pos models in ModelHandler.languageVsModelsHolder 
      * for the given service and language using respective model keys.
      *
      * @param serviceName
      * @param language
      * @throws NLPException if the pos model loader properties cannot be read
      */
     synchronized static void loadPOSModels(String serviceName, Language language) throws NLPException {
        ModelLoaderProperties modelLoaderProperties = getPOSModelLoaderProperties(serviceName, language);
        try {
            if(modelLoaderProperties.isLoadingEnabled()){
                // The POS step is delegated to the public overload, which other callers can use
                // with properties they obtained themselves.
                loadPOSModels(serviceName, language, modelLoaderProperties);
            }
        } catch (NLPException ex) {
           Logger.getLogger(ModelLoader.class.getName()).log(Level.SEVERE, null, ex);
        }
     }

    /**
     * loads the pos models described by the given properties and add them in ModelHandler.languageVsModelsHolder 
     * for the given service and language using respective model keys.
     * @param serviceName
     * @param language
     * @param properties
     * @throws NLPException 
     */
    public synchronized static void loadPOSModels(String serviceName, Language language, ModelLoaderProperties properties) throws NLPException {
        String loggerMsg = "Loading POS model for language: " + language;
        LOGGER.log(Level.WARNING, loggerMsg);
        Map<Integer, POSModel> indexVSPOSModels=new HashMap<>();
        // If the properties have loading disabled, nothing is added, and the holder's POS map is
        // then replaced by an empty one.
        loadPOSModels(indexVSPOSModels, properties);
        String modelKey = NLPUtil.getModelKey(serviceName, language);
        NLPModelsHolder holder = ModelHandler.languageVsModelsHolder.get(modelKey);
        if(holder==null){
            holder=new NLPModelsHolder();
        }
        // This replaces the whole POS map for this key while keeping the holder's NER and chunker
        // models.
        holder.setPosModel(indexVSPOSModels);
        ModelHandler.languageVsModelsHolder.put(modelKey, holder);
    }
    
     /**
      * validates pos model loader properties and add the loaded pos models in Map
      * @param indexVSPOSModels
      * @param properties containes pathToFile for POSmodel
      * @throws NLPException if a pos model file cannot be read
      * @see #loadAndGetPOSModel(String)
      */
    static synchronized void loadPOSModels(Map<Integer, POSModel> indexVSPOSModels, ModelLoaderProperties properties) throws NLPException {
        // Each configured index maps to one file. The first file that fails throws, and the partly
        // filled map is then not stored by loadPOSModels(String, Language, ModelLoaderProperties).
        if(properties.isLoadingEnabled()){
            
            Map<Integer, ModelLoaderDetails> indexVSFilePath = properties.getIndexVSFilePath();
            LOGGER.log(Level.FINER, "ModelLoader - Loading pos model. Path - {0}", indexVSFilePath.toString());
            Iterator iterator = indexVSFilePath.entrySet().iterator();
            Entry<Integer, ModelLoaderDetails> entry;
            while (iterator.hasNext()) {
                entry = (Entry<Integer, ModelLoaderDetails>) iterator.next();
                Integer index = entry.getKey();
                String filePath = entry.getValue().getPathToFile();
                POSModel posModel = loadAndGetPOSModel(filePath);
                indexVSPOSModels.put(index, posModel);
            }
        }
    }
    
    /**
     * validates doccat model loader properties and add the loaded doccat models in Map
     * @param indexVSNERModels
     * @param properties containes pathToFile for Doccat model
     * @throws NLPException
     * @see #loadAndGetDomainCatModel(String)
     */
    public synchronized static void loadDoccatModels(Map<Integer, DoccatModel> indexVSNERModels, ModelLoaderProperties properties) throws NLPException {
		// This fills the caller's map in place and returns nothing. A failure on one file throws
		// and leaves the entries added before it.
		if(properties.isLoadingEnabled()){
			Map<Integer, ModelLoaderDetails> indexVSFilePath = properties.getIndexVSFilePath();
			LOGGER.log(Level.FINER, "ModelLoader - Loading ner model. Path - {0}", indexVSFilePath.toString());
			Iterator iterator = indexVSFilePath.entrySet().iterator();
			Entry<Integer, ModelLoaderDetails> entry;
			while (iterator.hasNext()) {
				entry = (Entry<Integer, ModelLoaderDetails>) iterator.next();
				Integer index = entry.getKey();
				String filePath = entry.getValue().getPathToFile();
				DoccatModel doccatModel = loadAndGetDomainCatModel(filePath);
				indexVSNERModels.put(index, doccatModel);
			}
		}
	}
    
    /**
     * 
     * @param pathToCategorizerModel file path for Doccat model
     * @return {@link opennlp.tools.doccat.DoccatModel } loaded DoccatModel
     * @throws NLPException if file is not available or input/output files are corrupted.
     */
    public static DoccatModel loadAndGetDomainCatModel(String pathToCategorizerModel) throws NLPException {
    	LOGGER.log(Level.FINER, "ModelLoader - Loading doccat model. Path - {0}", pathToCategorizerModel);
        InputStream modelInStream = null;
        DoccatModel model = null;
        // The FileNotFoundException catch has to come before IOException, its superclass. Both end
        // as DOCCAT_MODEL_NOT_LOADED.
        try{
            modelInStream = new FileInputStream(pathToCategorizerModel);
            model = new DoccatModel(modelInStream);
        } catch (FileNotFoundException ex){
            NLPException nlpEx = new NLPException(NLPResourceExceptions.DOCCAT_MODEL_NOT_LOADED, ex);
            LOGGER.log(Level.SEVERE, "", nlpEx);
            throw nlpEx;
        } catch (IOException ex){
            NLPException nlpEx = new NLPException(NLPResourceExceptions.DOCCAT_MODEL_NOT_LOADED, ex);
            LOGGER.log(Level.SEVERE, "", nlpEx);
            throw nlpEx;
        }finally {
            // The stream is closed on success and on failure. A failed close is only logged, so an
            // already read model is still returned.
            if(modelInStream!=null){
                try{
                    modelInStream.close();
                } catch (IOException ex){
                    NLPException nLPException = new NLPException(NLPResourceExceptions.NLPRESOURCE_EXCEPTION, ex, "Unable to close InputStream for doccat model. ");
                    LOGGER.log(Level.SEVERE, "Unable to close InputStream for doccat model. ", nLPException);
                }
            }
        }
        LOGGER.log(Level.INFO, "DoccatModel Loaded. Path: {0}", pathToCategorizerModel);
        return model;
    }
	
    /**
     It gets the {@code ModelLoaderProperties} as the input to
     * generate indexVSNERModels Map
     * @param indexVSNERModels
     * @param properties
     * @throws NLPException if a model class cannot be instantiated or a model cannot be loaded
     */
    public synchronized static void loadNERModels(Map<Integer, NLPNERModel> indexVSNERModels, ModelLoaderProperties properties) throws NLPException {
        if(properties.isLoadingEnabled()){
            Map<Integer, ModelLoaderDetails> indexVSFilePath = properties.getIndexVSFilePath();
            LOGGER.log(Level.FINER, "ModelLoader - Loading ner model. Path - {0}", indexVSFilePath.toString());
            Iterator iterator = indexVSFilePath.entrySet().iterator();
            Entry<Integer, ModelLoaderDetails> entry;
            while (iterator.hasNext()) {
                entry = (Entry<Integer, ModelLoaderDetails>) iterator.next();
                Integer index = entry.getKey();
                ModelLoaderDetails modelDetails = entry.getValue();
                NLPNERModel nerModel=null;
                // With a class name, the class is instantiated by reflection. It needs a public
                // no-argument constructor and must implement NLPNERModel.
                if(modelDetails.getClassName()!=null){
                    try {
                       nerModel = (NLPNERModel) Class.forName(modelDetails.getClassName()).newInstance();
                       // When loading is disabled for this entry, the instance is stored without
                       // any model file read.
                       if(modelDetails.getLoadEnabled())
                           nerModel.loadModel(modelDetails.getPathToFile());
                    } catch (Exception e){
                        throw new NLPException(NLPResourceExceptions.NER_MODEL_NOT_LOADED);
                    }
                } else {
                    // Without a class name, the file is read as a plain OpenNLP
                    // TokenNameFinderModel and wrapped in NLPTokenNameFinderModel.
                    nerModel = new NLPTokenNameFinderModel();
                    String filePath = entry.getValue().getPathToFile();
                    TokenNameFinderModel tokenNameFinderModel = loadAndGetNERModel(filePath);
                    nerModel.loadModel(tokenNameFinderModel);
                }
                indexVSNERModels.put(index, nerModel);
            }
        }
    }

     /**
     * @param pathToNERModel file path for NER model
     * @return TokenNameFinderModel
     * @throws NLPException if file is not available or input/output files are corrupted.
     */
    public static synchronized TokenNameFinderModel loadAndGetNERModel(String pathToNERModel) throws NLPException {
        LOGGER.log(Level.FINER, "ModelLoader - Loading ner model. Path - {0}", pathToNERModel);
        InputStream modelInStream = null;
        TokenNameFinderModel model = null;
        try{
            modelInStream = new FileInputStream(pathToNERModel);
            // The stream is fully read here, so closing it in finally does not affect the returned
            // model.
            model = new TokenNameFinderModel(modelInStream);
        } catch (FileNotFoundException ex) {
            NLPException nlpEx = new NLPException(NLPResourceExceptions.NER_MODEL_NOT_LOADED, ex);
            LOGGER.log(Level.SEVERE, "", nlpEx);
            throw nlpEx;
        } catch (IOException ex){
            NLPException nlpEx = new NLPException(NLPResourceExceptions.NER_MODEL_NOT_LOADED, ex);
            LOGGER.log(Level.SEVERE, "Error loading token NER model. ", nlpEx);
            throw nlpEx;
        }finally {
            // A failed close is logged only, and the loaded model is still returned.
            if(modelInStream!=null){
                try{
                   modelInStream.close();
                } catch (IOException ex){
                   NLPException nlpEx = new NLPException(NLPResourceExceptions.NLPRESOURCE_EXCEPTION, ex, "Unable to close InputStream for probability NER model. ");
                   LOGGER.log(Level.SEVERE, "", nlpEx);
                }
            }
        }
        LOGGER.log(Level.INFO, "NERModel loaded. Path: {0}", pathToNERModel);
        return model;
    }
    
    /**
     * It gets the {@code ModelLoaderProperties} as the input to generate
     * indexVSChunkerModels Map
     * @param indexVSChunkerModels
     * @param properties
     */
    static synchronized void loadChunkerModels(Map<Integer, ChunkerModel> indexVSChunkerModels, ModelLoaderProperties properties) throws NLPException {
        if(properties.isLoadingEnabled()){
            Map<Integer, ModelLoaderDetails> indexVSFilePath = properties.getIndexVSFilePath();
            LOGGER.log(Level.FINER, "ModelLoader - Loading chunker model. Path - {0}", indexVSFilePath.toString());
            Iterator iterator = indexVSFilePath.entrySet().iterator();
            Entry<Integer, ModelLoaderDetails> entry;
            while (iterator.hasNext()) {
                entry = (Entry<Integer, ModelLoaderDetails>) iterator.next();
                Integer index = entry.getKey();
                String filePath = entry.getValue().getPathToFile();
                // A null path yields a null model, which is still put under its index.
                ChunkerModel chunkerModel = loadAndGetChunkerModel(filePath);
                indexVSChunkerModels.put(index, chunkerModel);
            }
        }
    }
    /**
     * 
     * @param pathToChunkerModel file path for Chunker model
     * @return loaded ChunkerModel, or null if no path is given
     * @throws NLPException if file is not available or input/output files are corrupted.
     */
    public synchronized static ChunkerModel loadAndGetChunkerModel(String pathToChunkerModel) throws NLPException{
        LOGGER.log(Level.FINER, "ModelLoader - Loading chunker model. Path - {0}", pathToChunkerModel);
        // A null path returns null instead of throwing, unlike the NER, POS and doccat loaders,
        // which pass the path straight to FileInputStream.
        if(pathToChunkerModel!=null){
            InputStream modelInStream = null;
            ChunkerModel model;
            try{
                modelInStream = new FileInputStream(pathToChunkerModel);
                model = new ChunkerModel(modelInStream);
            } catch (FileNotFoundException ex){
                NLPException nlpEx = new NLPException(NLPResourceExceptions.CHUNKER_MODEL_NOT_LOADED, ex);
                LOGGER.log(Level.SEVERE, "", nlpEx);
                throw nlpEx;
            } catch (IOException ex){
                NLPException nlpEx = new NLPException(NLPResourceExceptions.CHUNKER_MODEL_NOT_LOADED, ex);
                LOGGER.log(Level.SEVERE, "Error loading Chunking model. ", nlpEx);
                throw nlpEx;
            }finally{
                // A failed close is logged only, and the model read before it is still returned.
                if(modelInStream!=null){
                    try{
                        modelInStream.close();
                    } catch (IOException ex){
                        NLPException nlpEx = new NLPException(NLPResourceExceptions.NLPRESOURCE_EXCEPTION, ex);
                        LOGGER.log(Level.SEVERE, "Unable to close InputStream for Chunker model. ", nlpEx);
                    }
                }
            }
            LOGGER.log(Level.INFO, "ChunkerModel loaded. Path: {0}", pathToChunkerModel);
            return model;
        }
        return null;
    }
    
    /**
     * 
     * @param pathToPOSModel file path for POS model
     * @return POSModel
     * @throws NLPException if file is not available or input/output files are corrupted.
     */
    public static synchronized POSModel loadAndGetPOSModel(String pathToPOSModel) throws NLPException {
        LOGGER.log(Level.FINER, "ModelLoader - Loading POS model. Path - {0}", pathToPOSModel);
        InputStream modelInStream = null;
        POSModel model;
        try{
            // There is no null check on the path here, so a missing path surfaces from
            // FileInputStream rather than as an NLPException.
            modelInStream = new FileInputStream(pathToPOSModel);
            model = new POSModel(modelInStream);
        } catch (FileNotFoundException ex){
            NLPException nlpEx = new NLPException(NLPResourceExceptions.POS_MODEL_NOT_LOADED, ex);
            LOGGER.log(Level.SEVERE, "", nlpEx);
            throw nlpEx;
        } catch (IOException ex){
            NLPException nlpEx = new NLPException(NLPResourceExceptions.POS_MODEL_NOT_LOADED, ex);
            LOGGER.log(Level.SEVERE, "", nlpEx);
            throw nlpEx;
        }finally{
            // The close sits in a try of its own so that a close failure does not replace the
            // exception thrown above or discard a loaded model.
            if(modelInStream!=null)
            try{
                modelInStream.close();
            } catch (IOException ex){
                NLPException nlpEx = new NLPException(NLPResourceExceptions.NLPRESOURCE_EXCEPTION, ex);
                LOGGER.log(Level.SEVERE, "Unable to close InputStream for Chunker model. ", nlpEx);
            }
        }
        LOGGER.log(Level.INFO, "POSModel loaded. Path: {0}", pathToPOSModel);
        return model;
    }
    
    /**
     * Gets the loader properties of the ner models for the given service and language
     * @param serviceName
     * @param language
     * @return modelLoaderProperties
     * @throws NLPException 
     */
    public static ModelLoaderProperties getNERModelLoaderProperties(String serviceName, Language language) throws NLPException {
        // The section name is passed as is, so it must match the loader properties exactly. Note
        // the plural here and the singular POS_MODEL used for POS.
        ModelLoaderProperties modelLoaderProperties = LoaderPropertiesUtil.getModelLoaderProperties("NER_MODELS",serviceName, language);
        return modelLoaderProperties;
    }
    
    /**
     * Gets the loader properties of the chunker models for the given service and language
     * @param serviceName
     * @param language
     * @return modelLoaderProperties
     * @throws NLPException 
     */
    public static ModelLoaderProperties getChunkerModelLoaderProperties(String serviceName, Language language) throws NLPException {
        ModelLoaderProperties modelLoaderProperties = LoaderPropertiesUtil.getModelLoaderProperties("CHUNKER_MODELS",serviceName, language);
        return modelLoaderProperties;
    }
    
    /**
     * Gets the loader properties of the pos models for the given service and language
     * @param serviceName
     * @param language
     * @return modelLoaderProperties
     * @throws NLPException 
     */
    public static ModelLoaderProperties getPOSModelLoaderProperties(String serviceName, Language language) throws NLPException {
        ModelLoaderProperties modelLoaderProperties = LoaderPropertiesUtil.getModelLoaderProperties("POS_MODEL",serviceName, language);
        return modelLoaderProperties;
    }
}
