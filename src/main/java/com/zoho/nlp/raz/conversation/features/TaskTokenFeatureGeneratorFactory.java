/*
 * Plugs a custom feature generator into OpenNLP's XML-described feature generation. Each call to
 * create() returns a fresh TaskTokenFeatureGenerator, so separate builds share no generator
 * instance.
 */
package com.zoho.nlp.raz.conversation.features;

import opennlp.tools.util.InvalidFormatException;
import opennlp.tools.util.featuregen.AdaptiveFeatureGenerator;
import opennlp.tools.util.featuregen.GeneratorFactory;

public class TaskTokenFeatureGeneratorFactory extends GeneratorFactory.AbstractXmlFeatureGeneratorFactory
{
    @Override
    public AdaptiveFeatureGenerator create() throws InvalidFormatException
    {
        return new TaskTokenFeatureGenerator();
    }
}
