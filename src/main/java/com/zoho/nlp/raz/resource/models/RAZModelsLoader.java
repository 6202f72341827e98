package com.zoho.nlp.raz.resource.models;

import com.zoho.nlp.machinetranslation.dict.MachineTranslationDictionaryHandler;
import com.zoho.nlp.machinetranslation.langdetect.Language;

/**
 * Loads the models the RAZ core needs beyond the NER, chunker and POS models that ModelLoader
 * loads for every service: the machine translation dictionaries that turn a query in another
 * language into English. English queries need none.
 */
public class RAZModelsLoader {

	public void loadModels(String serviceName, Language language) throws Exception {
		if (language != null && language != Language.ENGLISH) {
			MachineTranslationDictionaryHandler.loadMachineTranslationDictionaries(serviceName, language);
		}
	}
}
