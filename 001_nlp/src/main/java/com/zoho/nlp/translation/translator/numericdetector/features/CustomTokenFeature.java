/*
 * Produces OpenNLP feature strings for one token: a class feature for every token, an optional
 * lowercase word-and-class feature, and a word feature. The class comes from the static
 * CustomTokenClassFeature.tokenFeature, whose training flag and class map are static state shared
 * by all instances. The constructor clears both and init refills them from the calling thread's
 * training mode, so whichever of these calls ran last decides how classes are computed.
 */
package com.zoho.nlp.translation.translator.numericdetector.features;

import com.zoho.nlp.DictionaryHolder;
import com.zoho.nlp.threadlocal.RAZThreadLocal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import opennlp.tools.util.InvalidFormatException;
import opennlp.tools.util.StringUtil;
import opennlp.tools.util.featuregen.CustomFeatureGenerator;
import opennlp.tools.util.featuregen.FeatureGeneratorResourceProvider;

public class CustomTokenFeature extends CustomFeatureGenerator{

	private static final String WORD_PREFIX = "w";
	private boolean lowercase;
	private static final String TOKEN_CLASS_PREFIX = "wc";
	private static final String TOKEN_AND_CLASS_PREFIX = "w&c";
	private boolean generateWordAndClassFeature;
	private static final Logger LOGGER = Logger.getLogger(CustomTokenFeature.class.getName());
	
    public CustomTokenFeature() {
        this(false, true);
    }
   
    public CustomTokenFeature(boolean generateWordAndClassFeature, boolean lowercase) {
    	
    	this.lowercase = lowercase;
    	this.generateWordAndClassFeature = generateWordAndClassFeature;
    	CustomTokenClassFeature.setIsTraining(Boolean.FALSE);
    	CustomTokenClassFeature.setTokenClassFeaturesMap(null);
    	
    }

    /**
     * Appends to features and reads only tokens[index]; preds is ignored. For example, token
     * "Hello" with class c and both flags true adds "wc=c", "w&c=hello,c" and "w=hello".
     */
    public void createFeatures(List<String> features, String[] tokens, int index, String[] preds) {
        
    	String wordClass = CustomTokenClassFeature.tokenFeature(tokens[index]); 	
    	features.add(TOKEN_CLASS_PREFIX + "=" + wordClass); // Word class feature always generated.
       	 
    	if (generateWordAndClassFeature) {
            features.add(TOKEN_AND_CLASS_PREFIX + "=" + StringUtil.toLowerCase(tokens[index])  
            		 + "," + wordClass);
        }

        if (lowercase) {
        	
        	// When lowercasing, tokens of class num, 2d or 4d get no word feature, so only their
        	// class describes them; without lowercasing, every token gets its word as written.
        	if(!wordClass.equals("num") && !wordClass.equals("2d") && !wordClass.equals("4d")) {        	
                 String wordFeature = StringUtil.toLowerCase(tokens[index]);
                 features.add(WORD_PREFIX + "=" + wordFeature);
             }  
        }
        else {        	
            features.add(WORD_PREFIX + "=" + tokens[index]);
        }
     
    }

	@Override
    public void init(Map<String, String> map, FeatureGeneratorResourceProvider fgrp)
            throws InvalidFormatException {
		// A training mode of null or false leaves training off and the map null; only TRUE loads
		// the map from TokenClassLoader.
		Boolean isTraining = Boolean.FALSE;
		HashMap<String, String> tokenClassFeaturesMap = null;
		DictionaryHolder threadLocalDictionaryHolder = RAZThreadLocal.getDictionaryHolder();
		Boolean trainingMode = threadLocalDictionaryHolder.getTrainingMode(); 

		if(trainingMode != null) {
			if(trainingMode == true) {
				isTraining = Boolean.TRUE;
				tokenClassFeaturesMap = new HashMap<>();
				tokenClassFeaturesMap = TokenClassLoader.getTokenClassFeatureMap();
			}
		}
		CustomTokenClassFeature.setIsTraining(isTraining);
		CustomTokenClassFeature.setTokenClassFeaturesMap(tokenClassFeaturesMap);

    }

	@Override
    public void updateAdaptiveData(String[] tokens, String[] outcomes) {
        // Nothing to do
    }

    @Override
    public void clearAdaptiveData() {
        // Nothing to do
    }
}
