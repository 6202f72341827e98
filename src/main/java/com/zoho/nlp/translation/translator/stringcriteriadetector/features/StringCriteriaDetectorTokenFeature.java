/*
 * Emits token-class and word features for one token at a time, getting each token's class from
 * CustomTokenClassFeature. The constructor sets CustomTokenClassFeature to non-training with no
 * map through static calls not tied to this instance. initialize then reads the thread-local
 * dictionary holder; in training mode it installs the token class map from
 * StringCriteriaDetectorTokenClassLoader. The most recent constructor or initialize call decides
 * the setting CustomTokenClassFeature is left with.
 */
package com.zoho.nlp.translation.translator.stringcriteriadetector.features;

import com.zoho.nlp.DictionaryHolder;
import com.zoho.nlp.features.CustomTokenClassFeature;
import com.zoho.nlp.threadlocal.NLPThreadLocal;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import opennlp.tools.util.StringUtil;
import opennlp.tools.util.featuregen.AdaptiveFeatureGenerator;

public class StringCriteriaDetectorTokenFeature implements AdaptiveFeatureGenerator {

	private static final Logger LOGGER = Logger.getLogger(StringCriteriaDetectorTokenFeature.class.getName());

	private boolean lowercase;

	private static final String WORD_PREFIX = "w";
	private static final String TOKEN_CLASS_PREFIX = "wc";
	private static final String TOKEN_AND_CLASS_PREFIX = "w&c";

	private boolean generateWordAndClassFeature;

	public StringCriteriaDetectorTokenFeature() {
		// By default no composite feature is made and words are lowercased.
		this(false, true);
	}


	/**
	 * Initializes the current instance with the given parameters.
	 *
	 * @param generateWordAndClassFeature if true also generates a composite feature of token and token class.
	 * @param lowercase if true the token is lower cased
	 */
	public StringCriteriaDetectorTokenFeature(boolean generateWordAndClassFeature, boolean lowercase) {


		this.lowercase = lowercase;

		this.generateWordAndClassFeature = generateWordAndClassFeature;

		//Initialize static data members 
		CustomTokenClassFeature.setIsTraining(Boolean.FALSE);
		CustomTokenClassFeature.setTokenClassFeaturesMap(null);
	}

	/**
	 * Generates features using the token as well as the token feature class.
	 *
	 */
	@Override
	public void createFeatures(List<String> features, String[] tokens, int index, String[] preds) {

		// The class feature is added first and is added for every token.
		String wordClass = CustomTokenClassFeature.tokenFeature(tokens[index]);
		
		//General featurization of token classes
		features.add(TOKEN_CLASS_PREFIX + "=" + wordClass);

		if (generateWordAndClassFeature) {
			// The composite feature always uses the lowercased token, whatever the lowercase flag
			// says.
			features.add(TOKEN_AND_CLASS_PREFIX + "=" +  StringUtil.toLowerCase(tokens[index]) + "," + wordClass);
		}

		if (lowercase) {
			// With lowercasing on, tokens classed "num", "2d" or "4d" get no word feature, only
			// their class feature.
			if(!(wordClass.equals("num") || wordClass.equals("2d") || wordClass.equals("4d"))) {				

				features.add(WORD_PREFIX + "=" + StringUtil.toLowerCase(tokens[index]));
			}
		} else {
			// With lowercasing off, the word feature keeps the original case and is added for
			// every class.
			features.add(WORD_PREFIX + "=" + tokens[index]);
		}	
	}


	public void initialize() {

		Boolean isTraining = Boolean.FALSE;

		HashMap<String, String> tokenClassFeaturesMap = null;

		DictionaryHolder threadLocalDictionaryHolder = (DictionaryHolder) NLPThreadLocal.getAttribute("NLP_THREADLOCAL_DICTIONARY_HOLDER");
		Boolean trainingMode = threadLocalDictionaryHolder.getTrainingMode();

		// A null training mode leaves training off, and the map stays null.
		if ((trainingMode != null) && trainingMode == true) {

			isTraining = Boolean.TRUE;

			tokenClassFeaturesMap = new HashMap<String, String>();
			tokenClassFeaturesMap = StringCriteriaDetectorTokenClassLoader.getTokenClassFeatureMap();
		}

		CustomTokenClassFeature.setIsTraining(isTraining);
		CustomTokenClassFeature.setTokenClassFeaturesMap(tokenClassFeaturesMap);

	}

	@Override
	public void updateAdaptiveData(String[] tokens, String[] outcomes) {

	}

	@Override
	public void clearAdaptiveData() {
	}
}
