/*
 * Emits token-class features from StringPattern.getTokenClass: the token's own class as wc=, then
 * that class joined with the previous token's class (&pw=) and with the next token's class (&nw=).
 */
package com.zoho.nlp.translation.translator.numeric.features;

import com.zoho.nlp.translation.translator.date.features.StringPattern;

import java.util.List;

import opennlp.tools.util.featuregen.AdaptiveFeatureGenerator;

public class TokenClassFeatureGenerator implements AdaptiveFeatureGenerator{

	public void createFeatures(List<String> features, String[] tokens, int targetIndex, String[] preds) {	
		String targetToken = tokens[targetIndex];
		String preivousWordClassFeature = null, nextWordClassFeature = null;
		String wordClassFeature = StringPattern.getTokenClass(targetToken);
		StringBuilder wordClassFeatureBuffer = new StringBuilder();
		
		if (targetIndex > 0) {
			preivousWordClassFeature = tokens[targetIndex - 1];
			preivousWordClassFeature = StringPattern.getTokenClass(preivousWordClassFeature);
		} 
		// The first token has no previous neighbour and the last has no next one, so they get no
		// &pw= or &nw= feature respectively.
		if (targetIndex <  tokens.length - 1) {
			nextWordClassFeature = tokens[targetIndex + 1];
			nextWordClassFeature = StringPattern.getTokenClass(nextWordClassFeature);
		} 
		
		// A null class for the target token suppresses all three features, even when both
		// neighbours have classes.
		if(wordClassFeature != null) {
			features.add("wc=" + wordClassFeature);
		}
		if(preivousWordClassFeature != null && wordClassFeature != null) {
			features.add(wordClassFeature + "&pw=" + preivousWordClassFeature);
		}		
		
		if(nextWordClassFeature != null && wordClassFeature != null) {
			features.add(wordClassFeature + "&nw=" + nextWordClassFeature);
		}				
	}
	
	/**
	 * No adaptive state is kept between sentences.
	 */
	public void updateAdaptiveData(String[] tokens, String[] outcomes) {
		// nothing to do here		
	}

	public void clearAdaptiveData() {
		// nothing to do here		
	}
	
}
