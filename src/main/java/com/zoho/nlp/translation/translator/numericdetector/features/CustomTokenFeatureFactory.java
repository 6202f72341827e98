/*
 * Creates a CustomTokenFeature and initializes it before returning it, so the shared token-class
 * settings follow the thread's training or prediction mode instead of the constructor's reset.
 */
package com.zoho.nlp.translation.translator.numericdetector.features;

import opennlp.tools.util.InvalidFormatException;
import opennlp.tools.util.featuregen.AdaptiveFeatureGenerator;
import opennlp.tools.util.featuregen.GeneratorFactory;

public class CustomTokenFeatureFactory extends GeneratorFactory.AbstractXmlFeatureGeneratorFactory{

  public AdaptiveFeatureGenerator create() throws InvalidFormatException {
    CustomTokenFeature gen=new CustomTokenFeature();
    gen.initialize();
    return gen;
    
  }

}
