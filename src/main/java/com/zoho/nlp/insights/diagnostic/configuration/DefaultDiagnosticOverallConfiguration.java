/*
 * Diagnostic configuration whose constructor passes service, language, country code and time zone
 * straight to DiagnosticIOConf; it also holds defaults of 5 for maxFactors and 50 for
 * maxUniqueValues.
 */
package com.zoho.nlp.insights.diagnostic.configuration;

import com.zoho.nlp.insights.InsightService;

import java.util.TimeZone;
import java.util.logging.Logger;

public class DefaultDiagnosticOverallConfiguration extends DiagnosticIOConf {
	
	private static final Logger LOGGER = Logger.getLogger(DefaultDiagnosticOverallConfiguration.class.getName());

	private Integer maxFactors = 5 ;
	private Integer maxUniqueValues = 50;
	
	public DefaultDiagnosticOverallConfiguration(InsightService insightService, String lang, String countryCode,
			TimeZone timeZone) {
		super(insightService, lang, countryCode, timeZone);
	}

}
