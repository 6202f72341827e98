package com.zoho.nlp.autosuggestion;

import com.zoho.nlp.NLPConstants;
import com.zoho.nlp.raz.autosuggestion.RAZASEngineAPI;
import com.zoho.nlp.util.NLPUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Gives the ASEngineAPI implementation named by the property ASENGINE_API_CLASS, and the RAZ one
 * when the property is unset or its class cannot be loaded.
 */
public class ASEngineAPIFactory {

	private static final Logger LOGGER = Logger.getLogger(ASEngineAPIFactory.class.getName());

	/**
	 * A new instance is made on every call.
	 */
	public static ASEngineAPI getASEngineAPIImpl() {
		try {
			String propertyVal = NLPUtil.getPropertyValue(NLPConstants.APPROPERTY_NLP_ASENGINE_API_CLASS);
			if (propertyVal != null && !propertyVal.trim().isEmpty()) {
				return (ASEngineAPI) Class.forName(propertyVal.trim()).getDeclaredConstructor().newInstance();
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while getting the ASEngineAPI implementation, so using the default one", e);
		}
		return new RAZASEngineAPI();
	}

}
