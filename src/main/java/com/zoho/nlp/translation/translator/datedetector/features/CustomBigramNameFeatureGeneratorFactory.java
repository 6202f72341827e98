/*
 * Factory used by OpenNLP's XML feature-generator descriptors that returns a new
 * CustomBigramNameFeatureGenerator on each create call, with no configuration of its own.
 */
package com.zoho.nlp.translation.translator.datedetector.features;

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
