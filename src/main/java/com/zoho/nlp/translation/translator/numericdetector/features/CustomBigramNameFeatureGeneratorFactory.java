/*
 * Lets OpenNLP's XML feature-generator descriptor build a CustomBigramNameFeatureGenerator;
 * GeneratorFactory calls create() with no arguments, so the generator needs no settings from the
 * descriptor element.
 */
package com.zoho.nlp.translation.translator.numericdetector.features;

import com.zoho.nlp.features.CustomBigramNameFeatureGenerator;

import opennlp.tools.util.InvalidFormatException;
import opennlp.tools.util.featuregen.AdaptiveFeatureGenerator;
import opennlp.tools.util.featuregen.GeneratorFactory;

public class CustomBigramNameFeatureGeneratorFactory extends GeneratorFactory.AbstractXmlFeatureGeneratorFactory {

  /**
   * Each call builds a new CustomBigramNameFeatureGenerator for the XML feature descriptor.
   */
  public AdaptiveFeatureGenerator create() throws InvalidFormatException {
    return new CustomBigramNameFeatureGenerator();
  }
}
