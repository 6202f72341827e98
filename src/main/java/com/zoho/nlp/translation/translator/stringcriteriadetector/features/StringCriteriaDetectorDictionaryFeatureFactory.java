/*
 * Supplies dictionary feature generators to the XML feature generator setup, running initialize on
 * each new instance so its dictionary source is chosen before use.
 */
package com.zoho.nlp.translation.translator.stringcriteriadetector.features;

import opennlp.tools.util.InvalidFormatException;
import opennlp.tools.util.featuregen.AdaptiveFeatureGenerator;
import opennlp.tools.util.featuregen.GeneratorFactory;

public class StringCriteriaDetectorDictionaryFeatureFactory extends  GeneratorFactory.AbstractXmlFeatureGeneratorFactory {

		
		@Override
		public AdaptiveFeatureGenerator create() throws InvalidFormatException  {
			
			StringCriteriaDetectorDictionaryFeature gen = new StringCriteriaDetectorDictionaryFeature();
			gen.initialize();
			return gen;
		}


	}
