/*
 * Lets OpenNLP's XML feature-generator descriptor name the token-class generator; each create call
 * builds a new, stateless instance.
 */
package com.zoho.nlp.translation.translator.topbot.features;

import opennlp.tools.util.InvalidFormatException;
import opennlp.tools.util.featuregen.AdaptiveFeatureGenerator;
import opennlp.tools.util.featuregen.GeneratorFactory;

public class TokenClassFeatureGeneratorFactory extends GeneratorFactory.AbstractXmlFeatureGeneratorFactory {

    @Override
    public AdaptiveFeatureGenerator create() throws InvalidFormatException {
        return new TokenClassFeatureGenerator();
    }
}
