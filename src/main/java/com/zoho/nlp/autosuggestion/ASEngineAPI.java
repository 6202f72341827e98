package com.zoho.nlp.autosuggestion;

import com.zoho.nlp.raz.autosuggestion.jsonhanlder.ASJSONHandlerFactory;

/**
 * The auto-suggest engine of a service. Its JSON handler factory reads the auto-suggest request
 * JSON of the client into query details and writes the suggestions back.
 */
public interface ASEngineAPI {

	ASJSONHandlerFactory getASJSONHandlerFactory();

}
