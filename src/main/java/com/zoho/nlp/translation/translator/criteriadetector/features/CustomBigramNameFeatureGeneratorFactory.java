/*
 * Lets an OpenNLP XML feature-generator descriptor build a CustomBigramNameFeatureGenerator;
 * create returns a fresh instance on each call and reads no configuration.
 */
package com.zoho.nlp.translation.translator.criteriadetector.features;

import com.zoho.nlp.features.CustomBigramNameFeatureGenerator;

import opennlp.tools.util.InvalidFormatException;
import opennlp.tools.util.featuregen.AdaptiveFeatureGenerator;
import opennlp.tools.util.featuregen.GeneratorFactory;

public class CustomBigramNameFeatureGeneratorFactory extends GeneratorFactory.AbstractXmlFeatureGeneratorFactory {
  @Override
  public AdaptiveFeatureGenerator create() throws InvalidFormatException {
    return new CustomBigramNameFeatureGenerator();
  }
}
