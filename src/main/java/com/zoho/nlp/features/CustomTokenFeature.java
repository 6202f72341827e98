package com.zoho.nlp.features;

import com.zoho.nlp.DictionaryHolder;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.util.NLPUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.StringUtil;
import opennlp.tools.util.featuregen.AdaptiveFeatureGenerator;

/**
 * Generates up to three different type of features for the token name.
 * <ul>
 * <li>The token class of the token.
 * <li>The lowercased token and its token class, if enabled.
 * <li>The token itself (lowercased if enabled, and then skipped for plain number classes).
 * </ul>
 */
public class CustomTokenFeature implements AdaptiveFeatureGenerator {

  /** The feature prefix. */
  private static final String WORD_PREFIX = "w";

  /**
   * When true, the word feature is lowercased and left out for tokens of class num, 2d or 4d.
   */
  private boolean lowercase;

  /** The feature prefix. */
  private static final String TOKEN_CLASS_PREFIX = "wc";

  /** The feature prefix. */
  private static final String TOKEN_AND_CLASS_PREFIX = "w&c";

  /**
   * When true, the lowercased token joined with its class is also emitted.
   */
  private boolean generateWordAndClassFeature;

  private static final Logger LOGGER = Logger.getLogger(CustomTokenFeature.class.getName());

  /**
   * Defaults: no word-and-class feature, and lowercased word features.
   */
  public CustomTokenFeature() {
    this(false, true);
  }

  public CustomTokenFeature(boolean generateWordAndClassFeature, boolean lowercase) {
    this.lowercase = lowercase;
    this.generateWordAndClassFeature = generateWordAndClassFeature;
    // Resets the static shared settings; the factory calls initialize afterwards to set the real
    // mode and map.
    CustomTokenClassFeature.setIsTraining(Boolean.FALSE);
    CustomTokenClassFeature.setTokenClassFeaturesMap(null);
  }

  /**
   * Generates the token features for the token at the given index.
   */
  @Override
  public void createFeatures(List<String> features, String[] tokens, int index, String[] preds) {
    String wordClass = CustomTokenClassFeature.tokenFeature(tokens[index]);
    features.add(TOKEN_CLASS_PREFIX + "=" + wordClass);
    if (generateWordAndClassFeature) {
      features.add(TOKEN_AND_CLASS_PREFIX + "="
          + StringUtil.toLowerCase(tokens[index]) + "," + wordClass);
    }
    if (lowercase) {
      if (!(wordClass.equals("num") || wordClass.equals("2d") || wordClass.equals("4d"))) {
        features.add(WORD_PREFIX + "=" + StringUtil.toLowerCase(tokens[index]));
      }
    } else {
      features.add(WORD_PREFIX + "=" + tokens[index]);
    }
  }

  @Override
  public void updateAdaptiveData(String[] tokens, String[] outcomes) {

  }

  @Override
  public void clearAdaptiveData() {

  }

  public void initialize() {
    // These defaults are kept unless the thread local holds a DictionaryHolder in training mode:
    // training off, with a null map.
    Boolean isTraining = false;
    HashMap<String, String> tokenClassFeaturesMap = null;
    Object threadLocalDictionaryHolder = NLPThreadLocal.getAttribute("NLP_THREADLOCAL_DICTIONARY_HOLDER");

    if (threadLocalDictionaryHolder != null
        && threadLocalDictionaryHolder instanceof DictionaryHolder) {
      Boolean trainingMode = ((DictionaryHolder) threadLocalDictionaryHolder).getTrainingMode();

      // A null training mode counts as off.
      if (trainingMode != null && trainingMode) {
        try {
          // Set before loading, so training mode stays on with an empty map if the path lookup
          // fails; a failed load fails with an exception to the caller.
          isTraining = true;
          tokenClassFeaturesMap = new HashMap<>();
          //load token class features file in training mode
          String pathToFile = NLPUtil.getPathToTokenClassFeatureTrainFileForNER();
          loadTokenClassMap(tokenClassFeaturesMap, pathToFile);
        } catch (IOException ex) {
          Logger.getLogger(CustomTokenFeature.class.getName()).log(Level.SEVERE, null, ex);
        }
      }
    }

    // Static, so this replaces the mode and map for every generator, not only this one.
    CustomTokenClassFeature.setIsTraining(isTraining);
    CustomTokenClassFeature.setTokenClassFeaturesMap(tokenClassFeaturesMap);
  }

  /**
   * Loads precomputed token class features from a tab separated text file.
   *
   * @param tokenClassFeaturesMap map to fill with token to token class entries
   * @param pathToFile path of the token class features file
   */
  private void loadTokenClassMap(HashMap<String, String> tokenClassFeaturesMap, String pathToFile) {
    BufferedReader br = null;

    try {
      LOGGER.log(Level.INFO, "Loading Token Feature Data for Training file : " + pathToFile);
      br = new BufferedReader(new FileReader(pathToFile));

      String line;

      while ((line = br.readLine()) != null) {
        // Each line is "tokens<TAB>classes", space separated, with the i-th class belonging to the
        // i-th token; a malformed line throws, is logged, and the load fails with an exception to
        // the caller.
        String[] tokens = line.split("\t");
        String[] sentenceTokensArr = tokens[0].split("\\s+");
        String[] tokenClassFeaturesArr = tokens[1].split("\\s+");

        for (int i = 0; i < sentenceTokensArr.length; i++) {
          // A token seen again replaces its earlier class.
          tokenClassFeaturesMap.put(sentenceTokensArr[i], tokenClassFeaturesArr[i]);
        }
      }

    } catch (Exception ex) {
      LOGGER.log(Level.SEVERE, null, ex);
      throw new IllegalStateException("Could not load token class features from " + pathToFile, ex);
    } finally {
      try {
        if (br != null) {
          br.close();
        }
      } catch (IOException ex) {
        LOGGER.log(Level.SEVERE, null, ex);
      }
    }
  }
}
