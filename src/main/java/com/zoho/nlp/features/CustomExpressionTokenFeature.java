package com.zoho.nlp.features;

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
public class CustomExpressionTokenFeature implements AdaptiveFeatureGenerator {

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
  public CustomExpressionTokenFeature() {
    this(false, true);
  }

  public CustomExpressionTokenFeature(boolean generateWordAndClassFeature, boolean lowercase) {
    this.lowercase = lowercase;
    this.generateWordAndClassFeature = generateWordAndClassFeature;
    // Sets static state shared by every generator, so the last constructor or initialize call
    // decides the mode and map for all of them.
    CustomTokenClassFeature.setIsTraining(Boolean.FALSE);
    CustomTokenClassFeature.setTokenClassFeaturesMap(null);
  }

  /**
   * Generates the token features for the token at the given index.
   */
  @Override
  public void createFeatures(List<String> features, String[] tokens, int index, String[] preds) {
    // The class comes from CustomTokenClassFeature, which uses the static mode and map that were
    // set last.
    String wordClass = CustomTokenClassFeature.tokenFeature(tokens[index]);
    features.add(TOKEN_CLASS_PREFIX + "=" + wordClass);
    if (generateWordAndClassFeature) {
      features.add(TOKEN_AND_CLASS_PREFIX + "="
          + StringUtil.toLowerCase(tokens[index]) + "," + wordClass);
    }
    if (lowercase) {
      // Tokens of class num, 2d or 4d get no word feature, so only their class feature stands for
      // them.
      if (!(wordClass.equals("num") || wordClass.equals("2d") || wordClass.equals("4d"))) {
        features.add(WORD_PREFIX + "=" + StringUtil.toLowerCase(tokens[index]));
      }
    } else {
      // Without lowercasing, every token yields its exact text, numbers included.
      features.add(WORD_PREFIX + "=" + tokens[index]);
    }
  }

  @Override
  public void updateAdaptiveData(String[] tokens, String[] outcomes) {

  }

  @Override
  public void clearAdaptiveData() {

  }

  /**
   * Training mode stays off and an empty map is installed, so no file is ever loaded here.
   */
  public void initialize() {
    CustomTokenClassFeature.setIsTraining(Boolean.FALSE);
    CustomTokenClassFeature.setTokenClassFeaturesMap(new HashMap<String, String>());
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
      LOGGER.log(Level.INFO, "Loading Token Feature Data for Training file : ", pathToFile);
      br = new BufferedReader(new FileReader(pathToFile));

      String line;

      while ((line = br.readLine()) != null) {
        // Each line is "tokens<TAB>classes", space separated, with the i-th class belonging to the
        // i-th token; a line with no tab or too few classes throws, is logged, and ends the load.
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
    } finally {
      try {
        br.close();
      } catch (IOException ex) {
        LOGGER.log(Level.SEVERE, null, ex);
      }
    }
  }
}
