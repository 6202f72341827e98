/*
 * Gathers suggestion values for each token of one template. It splits the template, works out the
 * partially typed entity text, the column metadata for the template, and the functions already
 * used. These are passed to EntityValuesFinder, and a non-empty result is returned as a
 * single-element list. Any exception is logged as a warning and yields an empty list, so one
 * failing template does not stop the others.
 */
package com.zoho.nlp.raz.autosuggestion.suggester;

import com.zoho.nlp.raz.RAZDetails;
import com.zoho.nlp.raz.autosuggestion.ASUtil;
import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.autosuggestion.datastructure.GroupInfo;
import com.zoho.nlp.MetaDataInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

public class TemplateValuesFinder {

	public static final Logger LOGGER = Logger.getLogger(TemplateValuesFinder.class.getName());

	public static List<Map<String, TemplateSuggestions>> getTemplateValues(String nextTemplate, Map<String, List<GroupInfo>> templateWiseGroupInfoList, ASSpan[] asSpans, String partialEnteredQuery, Map<String, MetaDataInfo[]> nextColumnEntityMetaDataInformation, Map<Span, List<MetaDataInfo>> spanWiseMetaDataInformation, boolean onlyBestColumnsReq, RAZDetails[] razDetailsArrr, Long zdbid, Long clusterID, HttpServletRequest request) throws Exception {

		List<Map<String, TemplateSuggestions>> entityWiseSuggestions = new ArrayList<>();

		// Both bounds reach EntityValuesFinder as null.
		Integer startIndex = null;
	    Integer endIndex = null;
		try {
			String[] templateTokens = ASUtil.splitByWhiteSpace(nextTemplate);

			String refinedPartialEnteredQuery = ASUtil.getPartialEnteredEntity(templateTokens, partialEnteredQuery);
			MetaDataInfo[] colEntityMetaDataInformation = ASUtil.getMetaDataInformationForColEntity(nextTemplate, nextColumnEntityMetaDataInformation);

			Set<String> existingFunctions = ASUtil.getExistingFunctions(nextTemplate, templateWiseGroupInfoList, asSpans);
			EntityValuesFinder entityWiseValues = new EntityValuesFinder();
			// The raw cast requires a LinkedHashMap, which keeps token order for the later
			// combination step. Any other map type throws ClassCastException, which is caught
			// below.
			Map<String, TemplateSuggestions> tempSuggestions = (LinkedHashMap) entityWiseValues.getValuesForEachEntity(colEntityMetaDataInformation, nextColumnEntityMetaDataInformation, templateTokens, existingFunctions, templateWiseGroupInfoList, asSpans, spanWiseMetaDataInformation, refinedPartialEnteredQuery, razDetailsArrr, startIndex ,endIndex, zdbid, clusterID, request);

			// A null or empty result adds nothing, so the returned list holds zero or one map.
			if (tempSuggestions != null && tempSuggestions.size() > 0) {
				entityWiseSuggestions.add(tempSuggestions);
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Some error occured while finding the values for the template", e);
		}
		return entityWiseSuggestions;
	}
}
