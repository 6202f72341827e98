package com.zoho.nlp.analytics.narration;

import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.raz.narration.RAZNarrationEngine;
import com.zoho.nlp.util.NLPUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Picks the narration engine of a narration category. "ASK_ZIA" is the engine class the
 * RAZ_APPPROPERTY_ASK_ZIA_NARRATION_IMPL property names for the language and service (the RAZ
 * templates engine by default); any other category, or a class that cannot be made, gives the
 * plain RAZ narration engine.
 */
public class NarrationEngineFactory {

	private static final Logger LOGGER = Logger.getLogger(NarrationEngineFactory.class.getName());

	public static final String ASK_ZIA = "ASK_ZIA";

	public static NarrationEngine1 getInstance(String category, Language language, String serviceName) {
		if (ASK_ZIA.equals(category)) {
			String className = NLPUtil.getAskZiaNarrationEngineClass(language, serviceName);
			try {
				return (NarrationEngine1) Class.forName(className).getDeclaredConstructor().newInstance();
			} catch (Exception | LinkageError e) {
				LOGGER.log(Level.SEVERE, "Unable to create the narration engine " + className, e);
			}
		}
		return new RAZNarrationEngine();
	}
}
