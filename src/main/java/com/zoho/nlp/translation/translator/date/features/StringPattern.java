package com.zoho.nlp.translation.translator.date.features;

import opennlp.tools.util.featuregen.FeatureGeneratorUtil;

/**
 * The shape class of a token that the token-class feature generators emit: "lc" lower case, "ic"
 * initial capital, "2d" two digits, "4d" four digits, "num" other numbers, "an" letters and digits,
 * "other" and so on, as OpenNLP defines them.
 */
public class StringPattern {

	public static String getTokenClass(String token) {
		return FeatureGeneratorUtil.tokenFeature(token);
	}
}
