/*
 * Builds a ComplexQueryServiceToolKit from the class named by the
 * RAZ_COMPLEX_QUERY_SERVICE_TOOLKIT_CLASS property, creating a new instance through its
 * no-argument constructor on every call.
 */
package com.zoho.nlp.raz.complexqueries1;

import com.zoho.nlp.util.NLPUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CQServiceToolKitFactory {

	private static final Logger LOGGER = Logger.getLogger(CQServiceToolKitFactory.class.getName());
	
	public static ComplexQueryServiceToolKit getComplexQueryServiceToolKit() {
		// A missing property, an unloadable class or a class that is not a
		// ComplexQueryServiceToolKit all give null; only the failures are logged.
		try {
			String className = NLPUtil.getPropertyValue("RAZ_COMPLEX_QUERY_SERVICE_TOOLKIT_CLASS");
			if(className == null) {
				return null;
			}
			return  (ComplexQueryServiceToolKit) Class.forName(className).newInstance();
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred while instantiating DB Details Provider", e);
			return null;
		}
	}
}
