/*
 * Builds an initialized CustomExpressionTokenFeature for XML-configured feature generation.
 */
package com.zoho.nlp.features;

import opennlp.tools.util.InvalidFormatException;
import opennlp.tools.util.featuregen.AdaptiveFeatureGenerator;
import opennlp.tools.util.featuregen.GeneratorFactory;

/**
 * Creates an initialized {@link CustomExpressionTokenFeature} generator.
 */
public class CustomExpressionTokenFeatureFactory extends GeneratorFactory.AbstractXmlFeatureGeneratorFactory {

  public AdaptiveFeatureGenerator create() throws InvalidFormatException {
    CustomExpressionTokenFeature gen = new CustomExpressionTokenFeature();
    // Needed after construction: it replaces the null token class map the constructor put on
    // CustomTokenClassFeature with an empty one, with training off.
    gen.initialize();
    return gen;
  }
}
