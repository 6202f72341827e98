/*
 * Keeps a static map from token text to class feature, read from a tab-separated training file,
 * for the numeric detector's features at training time. getTokenClassFeatureMap loads it on first
 * use from the path RAZUtil gives, and loadTokenClassMap can be called directly to replace it.
 */
package com.zoho.nlp.translation.translator.numericdetector.features;

import com.zoho.nlp.raz.util.RAZUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TokenClassLoader {

	private static HashMap<String, String> tokenClassFeaturesMap;
	private static final Logger LOGGER = Logger.getLogger(TokenClassLoader.class.getName());
	
	public static void loadTokenClassMap(String pathToFile) {

		// The map is replaced before reading, so a failed load leaves it empty or partly filled,
		// and getTokenClassFeatureMap won't retry because the field is no longer null.
		tokenClassFeaturesMap = new HashMap<>();
		BufferedReader br = null;

		try {

			LOGGER.log(Level.INFO,"Loading Token Feature Data for Training file : " + pathToFile);

			String line;
			br = new BufferedReader(new FileReader(pathToFile));

			// Each line: space-separated tokens, a tab, then their space-separated class features
			while ((line = br.readLine()) != null) {
				String[] tokens = line.split("\t");
				String[] sentenceTokensArr = tokens[0].split("\\s+");
				String[] tokenClassFeaturesArr = tokens[1].split("\\s+");

				for(int i=0; i<sentenceTokensArr.length; i++) {
					// Tokens pair with features by position, and a token seen again takes its
					// later feature: "5" mapped first to a and then to b ends as b.
					tokenClassFeaturesMap.put(sentenceTokensArr[i], tokenClassFeaturesArr[i]);
				}

			}

		} 
		catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Unable to load Token Class Feature File for Unstructured Date");
		}
		finally {
			try {
				if (br != null)br.close();
			} catch (IOException ex) {
				Logger.getLogger(CustomTokenFeature.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
	}

	public static HashMap<String, String> getTokenClassFeatureMap () {

		if(tokenClassFeaturesMap == null) {
			try {
				String pathToFile = RAZUtil.getPathToTokenClassFeatureTrainFileForNumericDetectorNER();
				loadTokenClassMap(pathToFile);
			} catch (IOException ex) {
				Logger.getLogger(TokenClassLoader.class.getName()).log(Level.SEVERE, null, ex);
			}	
		}
		return tokenClassFeaturesMap;
	}


}
