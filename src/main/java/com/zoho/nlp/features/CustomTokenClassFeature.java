package com.zoho.nlp.features;

import java.util.HashMap;

import opennlp.tools.util.featuregen.FeatureGeneratorUtil;

/**
 * The token class shared by this package's generators. While training, a class read from the
 * token class features file wins; otherwise the class comes from the token's shape (lc, 2d, 4d,
 * num, ...). The mode and map are static, so the last generator set up decides them for all.
 */
public class CustomTokenClassFeature {

  private static Boolean isTraining = Boolean.FALSE;
  private static HashMap<String, String> tokenClassFeaturesMap = null;

  public static void setIsTraining(Boolean isTraining) {
    CustomTokenClassFeature.isTraining = isTraining;
  }

  public static void setTokenClassFeaturesMap(HashMap<String, String> tokenClassFeaturesMap) {
    CustomTokenClassFeature.tokenClassFeaturesMap = tokenClassFeaturesMap;
  }

  public static String tokenFeature(String token) {
    HashMap<String, String> classMap = tokenClassFeaturesMap;
    if (Boolean.TRUE.equals(isTraining) && classMap != null && classMap.containsKey(token)) {
      return classMap.get(token);
    }
    return FeatureGeneratorUtil.tokenFeature(token);
  }
}
