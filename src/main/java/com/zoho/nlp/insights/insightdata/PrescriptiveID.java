/*
 * Abstract base for prescriptive insight data: it passes the configuration to InsightData and
 * redeclares getInsightGroup abstract, so every concrete subclass must build its own group.
 */
package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.insights.configuration.InsightsOverallConf;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.visualization.narration.InsightData;

import java.util.logging.Logger;

public abstract class PrescriptiveID extends InsightData {

	private static final Logger LOGGER = Logger.getLogger(PrescriptiveID.class.getName());
	public PrescriptiveID(InsightsOverallConf insightsOverallConfiguration) {
		super(insightsOverallConfiguration);
	}

	@Override
	public abstract InsightGroup getInsightGroup();

}
