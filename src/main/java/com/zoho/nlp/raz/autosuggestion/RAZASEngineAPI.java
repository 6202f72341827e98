package com.zoho.nlp.raz.autosuggestion;

import com.zoho.nlp.autosuggestion.ASEngineAPI;
import com.zoho.nlp.raz.autosuggestion.jsonhanlder.ASJSONHandlerFactory;

/**
 * The RAZ auto-suggest engine: its JSON handlers are the ones ASJSONHandlerFactory picks from the
 * "resv" version of the request.
 */
public class RAZASEngineAPI implements ASEngineAPI {

	@Override
	public ASJSONHandlerFactory getASJSONHandlerFactory() {
		return new ASJSONHandlerFactory();
	}

}
