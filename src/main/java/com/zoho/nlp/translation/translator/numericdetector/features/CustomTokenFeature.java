package com.zoho.nlp.translation.translator.numericdetector.features;

import com.zoho.nlp.DictionaryHolder;
import com.zoho.nlp.features.CustomTokenClassFeature;
import com.zoho.nlp.threadlocal.NLPThreadLocal;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import opennlp.tools.util.StringUtil;
import opennlp.tools.util.featuregen.AdaptiveFeatureGenerator;

/**
 * Generates word, word class and optional word-and-class features for the current token.
 */
public class CustomTokenFeature implements AdaptiveFeatureGenerator {

  /**
   * Prefix for word features.
   */
  private static final String WORD_PREFIX = "w";

  /**
   * Stores if features should be lowercased or not.
   */
  private boolean lowercase;
  
  /**
   * Prefix for word class.
   */
  private static final String TOKEN_CLASS_PREFIX = "wc";
  
  
  /**
   * Prefix for word & class.
   */
  private static final String TOKEN_AND_CLASS_PREFIX = "w&c";
  
  /**
   * Stores if features should be generated tok_class features
   */
  private boolean generateWordAndClassFeature;
  

  private static final Logger LOGGER = Logger.getLogger(CustomTokenFeature.class.getName());
  
  
  /**
   * Initializes a new instance which lowercases the given tokens and skips word-and-class features.
   */
  public CustomTokenFeature() {
    this(false,true);
  }

  /**
   * Initializes a new instance.
   *
   * @param generateWordAndClassFeature controls if word-and-class features are generated.
   * @param lowercase controls if tokens must be lowercased.
   */
  public CustomTokenFeature (boolean generateWordAndClassFeature, boolean lowercase) {
    // Constructing any instance resets the training flag and class map through
    // CustomTokenClassFeature's static setters, not fields of this instance. Prediction mode stays
    // in effect until initialize() runs.
    this.lowercase = lowercase;
    this.generateWordAndClassFeature = generateWordAndClassFeature;
    CustomTokenClassFeature.setIsTraining(Boolean.FALSE);    
    CustomTokenClassFeature.setTokenClassFeaturesMap(null);
  }

  /**
   * Generates the features for the given token at the given index.
   */
  @Override
  public void createFeatures(List<String> features, String[] tokens, int index,
      String[] preds) {
    //wc=class of token
	String wordClass = CustomTokenClassFeature.tokenFeature(tokens[index]);
	// Always added. The word-and-class feature uses the lowercased word whatever the lowercase
	// flag is.
	features.add(TOKEN_CLASS_PREFIX+"=" + wordClass);
    //w&c=word,class
	if(generateWordAndClassFeature) {
	    features.add(TOKEN_AND_CLASS_PREFIX+"=" + StringUtil.toLowerCase(tokens[index])
	    + "," + wordClass);	
	}
    //w=word*****
    if (lowercase) {
    	//do not store the word of class NumberTokenClass*
    	if (! wordClass.equals("num") && ! wordClass.equals("2d") && ! wordClass.equals("4d")) {
	        // Words of the num, 2d and 4d classes are left out only in lowercase mode. With
	        // lowercase off, every word is added as is.
	        features.add(WORD_PREFIX + "=" + StringUtil.toLowerCase(tokens[index]));
    	}
    } else {
      features.add(WORD_PREFIX + "=" + tokens[index]);
    }
  }
  
  

  /**
   * Initializes its current state.
   */
  public void initialize() {
    // Training mode is read from the DictionaryHolder stored in the thread-local under
    // "NLP_THREADLOCAL_DICTIONARY_HOLDER". A null mode counts as prediction.
    Boolean isTraining=Boolean.FALSE;
    HashMap<String, String> tokenClassFeaturesMap= null;
    
    //check the mode whether Training or Predication
    DictionaryHolder threadLocalDictionaryHolder=(DictionaryHolder)NLPThreadLocal.getAttribute("NLP_THREADLOCAL_DICTIONARY_HOLDER");
    Boolean trainingMode=threadLocalDictionaryHolder.getTrainingMode();
    if(trainingMode!=null && trainingMode) {
    	isTraining=Boolean.TRUE;
    	tokenClassFeaturesMap=new HashMap<>();
    	//load training data  
    	tokenClassFeaturesMap=TokenClassLoader.getTokenClassFeatureMap();
    }
    // In prediction mode the class map is set to null. In training it comes from TokenClassLoader.
    CustomTokenClassFeature.setIsTraining(isTraining);
    CustomTokenClassFeature.setTokenClassFeaturesMap(tokenClassFeaturesMap);
    
  }

  @Override
  // nothing to do here
  public void updateAdaptiveData(String[] tokens, String[] outcomes) {
  }

  @Override
  // nothing to do here
  public void clearAdaptiveData() {
  }
}
