/*
 * Maps a feature category to an application property that names the engine class, then loads and
 * instantiates that class by reflection. A new engine object is created on every call.
 */
package com.zoho.nlp.insights.llm;

import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.util.NLPUtil;

public class InsightsLLMFeaturesFactory
{
	/**
	 * It returns an instance of the feature engine
	 */
	public static OpenAiEngine getFeatureInstance(FeatureCategory feature) throws ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		// The property is always read under service RAZ with English as the language, whatever
		// feature is requested.
		String serviceName = "RAZ";
		Language lang = Language.ENGLISH;
		String featureImplClass;
        String propertyKey;

		switch(feature)
		{
			case KDA_AUTO_SUGGEST_COLUMNS:
				propertyKey = "APP_PROPERTY_OPENAI_KDA_COLUMN_SUGG_CLASS";
				break;
			case ZIA_INSIGHT_SUMMARY: 
				propertyKey = "APP_PROPERTY_OPENAI_INSIGHT_SUMMARY_CLASS";
				break;
			case TOP_ZIA_INSIGHTS:
				propertyKey = "APP_PROPERTY_OPENAI_RANKED_INSIGHT_CLASS";
				break;
			case PRESCRIPTIVE_INSIGHTS:
				propertyKey = "APP_PROPERTY_OPENAI_PRESCRIPTIVE_INSIGHT_CLASS";
				break;
			case KEY_INFLUENCERS:
				propertyKey = "APP_PROPERTY_OPENAI_DIAGNOSTIC_ANALYSIS_CLASS";
				break;
			case FOLLOW_UP_QUERY_GENERATION:
				propertyKey = "APP_PROPERTY_OPENAI_FOLLOW_UP_QUERY_GENERATION_CLASS";
				break;
			// Any category without a case, including ones added to FeatureCategory later, yields
			// null rather than an exception.
			default:
				return null;
		}
		featureImplClass = NLPUtil.getPropertyValue(propertyKey, serviceName, lang);
		// The configured class needs an accessible no-argument constructor and must extend
		// OpenAiEngine; otherwise this throws a reflection or ClassCastException.
		return (OpenAiEngine) Class.forName(featureImplClass).newInstance();
	}
}
