/*
 * Plugs a bigram name feature generator into the XML feature generator setup, returning a new
 * CustomBigramNameFeatureGenerator on each create call with no further configuration.
 */
package com.zoho.nlp.translation.translator.stringcriteriadetector.features;

import com.zoho.nlp.features.CustomBigramNameFeatureGenerator;

import opennlp.tools.util.InvalidFormatException;
import opennlp.tools.util.featuregen.AdaptiveFeatureGenerator;
import opennlp.tools.util.featuregen.GeneratorFactory;

public class StringCriteriaDetectorBigramNameFeatureGeneratorFactory extends  GeneratorFactory.AbstractXmlFeatureGeneratorFactory {


  @Override
  public AdaptiveFeatureGenerator create() throws InvalidFormatException {
    return new CustomBigramNameFeatureGenerator();
  }
}
