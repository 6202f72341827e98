/*
 * Supplies the XML-configured feature generation with a new CustomBigramNameFeatureGenerator on
 * each create call, with no setup or shared state.
 */
package com.zoho.nlp.features;

import opennlp.tools.util.InvalidFormatException;
import opennlp.tools.util.featuregen.AdaptiveFeatureGenerator;
import opennlp.tools.util.featuregen.GeneratorFactory;

/**
 * Creates the custom bigram name feature generator.
 */
public class CustomBigramNameFeatureGeneratorFactory extends GeneratorFactory.AbstractXmlFeatureGeneratorFactory {

  public AdaptiveFeatureGenerator create() throws InvalidFormatException {
    return new CustomBigramNameFeatureGenerator();
  }
}
