/*
 * Builds and initializes a CustomTokenFeature for XML-configured feature generation.
 */
package com.zoho.nlp.features;

import opennlp.tools.util.InvalidFormatException;
import opennlp.tools.util.featuregen.AdaptiveFeatureGenerator;
import opennlp.tools.util.featuregen.GeneratorFactory;

/**
 * Creates an initialized {@link CustomTokenFeature} generator.
 */
public class CustomTokenFeatureFactory extends GeneratorFactory.AbstractXmlFeatureGeneratorFactory {

  public AdaptiveFeatureGenerator create() throws InvalidFormatException {
    CustomTokenFeature gen = new CustomTokenFeature();
    // Sets the shared CustomTokenClassFeature state from the thread-local training flag, and loads
    // the class map file in training mode.
    gen.initialize();
    return gen;
  }
}
