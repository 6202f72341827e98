/*
 * Factory used by OpenNLP's XML feature-generator descriptors that builds a default
 * CustomTokenFeature and calls initialize, so training state comes from the creating thread.
 */
package com.zoho.nlp.translation.translator.datedetector.features;

import opennlp.tools.util.InvalidFormatException;
import opennlp.tools.util.featuregen.AdaptiveFeatureGenerator;
import opennlp.tools.util.featuregen.GeneratorFactory;

public class CustomTokenFeatureFactory extends GeneratorFactory.AbstractXmlFeatureGeneratorFactory {

    @Override
    public AdaptiveFeatureGenerator create() throws InvalidFormatException {

        CustomTokenFeature gen = new CustomTokenFeature();
        gen.initialize();
        return gen;
    }

}
