package com.zoho.nlp.insights.config;

import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.DescriptiveIC;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads per-request finder settings from JSON. Each element names its setting class of
 * com.zoho.nlp.insights.finder under "insightConfig" (e.g. "TrendInsightConfig"); every other key
 * is a whole-number property of that class, set through its setter (e.g. "targetDateColIndex": 0
 * calls setTargetDateColIndex(0)). An element that cannot be read is logged and left out.
 */
public class InsightConfigurationTemp {

	private static final Logger LOGGER = Logger.getLogger(InsightConfigurationTemp.class.getName());

	private static final String FINDER_PACKAGE = "com.zoho.nlp.insights.finder.";

	public DescriptiveIC[] getInsightConfigurations(InsightMeta insightMeta, JSONArray insightJSONArrConf, DBDetails dbDetails) {
		List<DescriptiveIC> configurations = new ArrayList<>();
		if (insightJSONArrConf != null) {
			for (int i = 0; i < insightJSONArrConf.length(); i++) {
				JSONObject confJSON = insightJSONArrConf.optJSONObject(i);
				try {
					Class<?> confClass = Class.forName(FINDER_PACKAGE + confJSON.getString("insightConfig"));
					DescriptiveIC configuration = (DescriptiveIC) confClass.getConstructor(InsightMeta.class).newInstance(insightMeta);
					for (String key : confJSON.keySet()) {
						if (!"insightConfig".equals(key)) {
							Method setter = confClass.getMethod("set" + Character.toUpperCase(key.charAt(0)) + key.substring(1), Integer.class);
							setter.invoke(configuration, confJSON.getInt(key));
						}
					}
					configurations.add(configuration);
				} catch (ReflectiveOperationException | RuntimeException e) {
					LOGGER.log(Level.WARNING, "Insight configuration left out: " + confJSON, e);
				}
			}
		}
		return configurations.toArray(new DescriptiveIC[configurations.size()]);
	}
}
