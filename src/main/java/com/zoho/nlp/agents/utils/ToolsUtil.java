/*
 * Turns criteria value strings into reports filters. It uses a TranslationEngine set up for the
 * reports plugin with the current time zone, locale and trace manager. A criteria-type string
 * selects the translation type, and that type decides whether values are translated one by one or
 * all together.
 */
package com.zoho.nlp.agents.utils;

import com.zoho.nlp.translation.TranslationEngine;
import com.zoho.nlp.translation.plugin.TranslationPlugin;
import com.zoho.nlp.translation.plugin.reports.ReportsFilter;
import com.zoho.nlp.translation.querydetails.TranslationQueryDetails;
import com.zoho.nlp.translation.translator.properties.date.DateProperty;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ToolsUtil {

	private static final Logger LOGGER = Logger.getLogger(ToolsUtil.class.getName());

	/**
	 * String criteria are translated one value at a time and their filters concatenated in order.
	 * Every other type is translated once from the joined text. Any exception is logged and turns
	 * the whole call into null.
	 */
	public static ReportsFilter[] getReportFilters(List<String> criteriaValues, String criteriaType) {
		try {
			TranslationQueryDetails translationQueryDetails = null;
			DateProperty dateProperty = new DateProperty(NLPUtil.getTimeZone(), NLPUtil.getLocale());
			TranslationEngine translationEngine = new TranslationEngine(TranslationPlugin.ZohoPlugin.ZOHO_REPORTS,
					dateProperty, NLPUtil.getNLPTraceManager());
			TranslationEngine.TranslationType translationType = getTranslationType(criteriaType);
			if (translationType.equals(TranslationEngine.TranslationType.STRING_CRITERIA)) {
				List<ReportsFilter> reportsFilters = new ArrayList<>();
				for (String criteriaValue : criteriaValues) {
					translationQueryDetails = translationEngine.translate(criteriaValue, translationType,
							NLPUtil.getServiceName(), NLPUtil.getQueryLanguage());
					// List.of throws on a null array or a null element, which lands in the catch
					// and makes the method return null.
					reportsFilters.addAll(List.of((ReportsFilter[]) translationQueryDetails.getPluginFilters()));
				}
				return reportsFilters.toArray(new ReportsFilter[0]);
			} else {
				// For example, ["last month", "this year"] becomes the single query "last month,
				// this year".
				translationQueryDetails = translationEngine.translate(String.join(", ", criteriaValues), translationType,
						NLPUtil.getServiceName(), NLPUtil.getQueryLanguage());
				return (ReportsFilter[]) translationQueryDetails.getPluginFilters();
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred while translating criteria values", e);
		}
		return null;
	}

	/**
	 * Matching ignores case, and both "TOPBOTTOM" and "ranking" select top/bottom. Null or any
	 * unrecognised string falls back to STRING_CRITERIA.
	 */
	private static TranslationEngine.TranslationType getTranslationType(String criteriaType) {
		TranslationEngine.TranslationType translationType;
		if (criteriaType != null && criteriaType.equalsIgnoreCase("DATE")) {
			translationType = TranslationEngine.TranslationType.DATE_CRITERIA;
		} else if (criteriaType != null && criteriaType.equalsIgnoreCase("NUMERIC")) {
			translationType = TranslationEngine.TranslationType.NUMERIC_CRITERIA;
		} else if (criteriaType != null
				&& (criteriaType.equalsIgnoreCase("TOPBOTTOM") || criteriaType.equalsIgnoreCase("ranking"))) {
			translationType = TranslationEngine.TranslationType.TOP_BOTTOM_CRITERIA;
		} else {
			translationType = TranslationEngine.TranslationType.STRING_CRITERIA;
		}
		return translationType;
	}

}
