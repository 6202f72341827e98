package com.zoho.nlp.raz.conversation;

import java.util.logging.Level;
import java.util.logging.Logger;

import com.zoho.nlp.util.NLPUtil;

/**
 * Gives the host's dashboard context provider, named by the property
 * DASH_ANALYST_CONTEXT_PROVIDER_CLASS. Without it (or when it cannot be made) there is none, and
 * every request counts as not coming from a dashboard.
 */
public class DashAnalystContextProviderFactory {

	private static final Logger LOGGER = Logger.getLogger(DashAnalystContextProviderFactory.class.getName());

	public static final String DASH_ANALYST_CONTEXT_PROVIDER_CLASS = "DASH_ANALYST_CONTEXT_PROVIDER_CLASS";

	private DashAnalystContextProviderFactory() {
	}

	public static DashBoardAnalystContextProvider getDashAnalystContextProviderInstance() {
		try {
			String className = NLPUtil.getPropertyValue(DASH_ANALYST_CONTEXT_PROVIDER_CLASS);
			if (className == null || className.trim().isEmpty()) {
				return null;
			}
			return (DashBoardAnalystContextProvider) Class.forName(className.trim()).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unable to create the dashboard context provider", e);
		}
		return null;
	}
}
