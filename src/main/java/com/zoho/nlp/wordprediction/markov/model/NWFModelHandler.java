package com.zoho.nlp.wordprediction.markov.model;

import com.zoho.nlp.raz.RAZResource;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.wordprediction.markov.MarkovWordPredictor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Gives access to the nextWordFinder models
 */
public class NWFModelHandler {

	/**
	 * Loaded predictors keyed by model type, created on the first call.
	 */
	private static Map<String, MarkovWordPredictor> nextWordFinderMap = null;
	private final static Logger LOGGER = Logger.getLogger(NWFModelHandler.class.getName());

	/**
	 * Returns the NextWordFinder model object, loading and caching it on first use
	 * 
	 * @param modelType
	 * @throws ClassNotFoundException
	 * @throws IOException
	 */
	public static synchronized MarkovWordPredictor getNextWordFinderModel(String modelType) throws ClassNotFoundException, IOException{
		if(nextWordFinderMap == null){
			LOGGER.log(Level.SEVERE, "NextWordFinder Model map cannot be null. Initializing HashMap object");
			nextWordFinderMap = new HashMap<>();
		}
		// Each type is loaded at most once. If loading throws, nothing is stored, so the next call
		// for that type tries again.
		if(!nextWordFinderMap.containsKey(modelType)){
			LOGGER.log(Level.WARNING, "Loading NextWord Finder models for type: "+modelType+". ");
			MarkovWordPredictor nextWordFinder = ModelLoader.loadAndGetNextWordFinderModel(NextWordFinderModelUtil.getPathToNextWordFinderModel(modelType));
			nextWordFinderMap.put(modelType, nextWordFinder);
			return nextWordFinder;
		}
		else{
			return nextWordFinderMap.get(modelType);
		}
	}

	/**
	 * Loads now the models whose paths the RAZ properties name (ModelConstants.APPPROPERTY_NFW_MODEL,
	 * relative to the home folder). A type without a path is left to getNextWordFinderModel.
	 */
	public static synchronized void loadMarkovModels() throws ClassNotFoundException, IOException {
		if (nextWordFinderMap == null) {
			nextWordFinderMap = new HashMap<>();
		}
		for (int i = 0; i < ModelConstants.MODEL_TYPES.length; i++) {
			String relativePath = RAZUtil.getPropertyValue(ModelConstants.APPPROPERTY_NFW_MODEL[i]);
			if (relativePath != null) {
				String modelPath = RAZUtil.getFullPath(relativePath, RAZResource.basePath);
				nextWordFinderMap.put(ModelConstants.MODEL_TYPES[i], ModelLoader.loadAndGetNextWordFinderModel(modelPath));
			}
		}
	}

}
