package com.zoho.nlp.insights.diagnostic.configuration;

import com.zoho.nlp.insights.InsightService;
import com.zoho.nlp.insights.configuration.InsightsOverallConf;

import java.util.TimeZone;

/**
 * Configuration of one diagnostic insights request: the common settings plus the maximum number of
 * key influencers to report (null when not limited).
 */
public class DiagnosticIOConf extends InsightsOverallConf {

	private Integer maxKeyInf;

	public DiagnosticIOConf(InsightService insightService, String lang, String countryCode, TimeZone timeZone) {
		super(insightService, lang, countryCode, timeZone);
	}

	public Integer getMaxKeyInf() {
		return maxKeyInf;
	}

	public void setMaxKeyInf(Integer maxKeyInf) {
		this.maxKeyInf = maxKeyInf;
	}

}
