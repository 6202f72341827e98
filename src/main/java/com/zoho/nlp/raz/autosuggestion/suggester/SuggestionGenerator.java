/*
 * Builds autosuggestion phrases for a set of candidate templates. For each template,
 * TemplateValuesFinder supplies per-token values, which are expanded into fragment lists and
 * combined token by token as a cartesian product. Each combination is capped and wrapped in a
 * Suggestion, then grouped under the ranking engine's category for the template. Before
 * categorising, the tokens dimension, measure and criteriaKey in a template are rewritten to
 * column, so templates that differ only in those tokens share one key.
 */
package com.zoho.nlp.raz.autosuggestion.suggester;

import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.raz.EntitiesGroupResult;
import com.zoho.nlp.raz.RAZDetails;
import com.zoho.nlp.raz.autosuggestion.ASUtil;
import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.autosuggestion.datastructure.GroupInfo;
import com.zoho.nlp.autosuggestion.datastructure.Suggestion;
import com.zoho.nlp.autosuggestion.datastructure.SuggestionFragment;
import com.zoho.nlp.raz.autosuggestion.ranking.SuggestionRankingEngine;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.trace.NLPTracer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

public class SuggestionGenerator {

	/**
	 * Templates with no grouped entity result get an empty group map rather than null. Templates
	 * that produce no values are dropped before grouping. Because keys are refined templates, a
	 * later template with the same refined form replaces the earlier one's list.
	 */
	public Map<String, Set<Suggestion>> getTemplateWiseSuggestions(String[] nextTemplates, ASSpan[] refinedASSpans, String partialEnteredQuery, Map<String, EntitiesGroupResult> templateWiseEntitiesGroupResult, Map<String, MetaDataInfo[]> nextColumnEntityMetaDataInformation, boolean onlyBestColumnsReq, Map<Span, List<MetaDataInfo>> spanWiseMetaDataInformation, RAZDetails[] razDetailsArr, Long zdbid, Long clusterID, HttpServletRequest request) throws InterruptedException, ExecutionException, Exception {

		NLPTracer.startMethodAction("SuggestionGenerator.getTemplateWiseSuggestions", new StringTrace(""));
		// Captured so endMethodAction can report the elapsed milliseconds for this call.
		Long startTime = System.currentTimeMillis();

		Map<String, List<Map<String, TemplateSuggestions>>> templateWiseContextualSuggestion = new LinkedHashMap<>();
		for (String nextTemplate : nextTemplates) {

			EntitiesGroupResult entitiesGroupResult = templateWiseEntitiesGroupResult.get(nextTemplate);
			Map<String, List<GroupInfo>> templateWiseGroupInfoMap = new HashMap<>();
			if (entitiesGroupResult != null) {
				templateWiseGroupInfoMap = entitiesGroupResult.getTemplateWiseGroupedData();
			}
			List<Map<String, TemplateSuggestions>> templateWiseSuggestionsList = TemplateValuesFinder.getTemplateValues(nextTemplate, templateWiseGroupInfoMap, refinedASSpans, partialEnteredQuery, nextColumnEntityMetaDataInformation, spanWiseMetaDataInformation, onlyBestColumnsReq, razDetailsArr, zdbid, clusterID, request);

			if (templateWiseSuggestionsList.size() > 0) {
				// For example, "top dimension" and "top measure" both map to "top column". The
				// second put overwrites the first list, but the key keeps its original
				// LinkedHashMap position.
				templateWiseContextualSuggestion.put(getRefinedTemplate(nextTemplate), templateWiseSuggestionsList);
			}
		}

		Map<String, Set<Suggestion>> templateWiseSuggestions = getTemplateWiseSuggestionSet(templateWiseContextualSuggestion, zdbid, request);

		NLPTracer.endMethodAction("SuggestionGenerator.getTemplateWiseSuggestions", new StringTrace(""), startTime, Long.valueOf(System.currentTimeMillis()), TimeNotation.MILLI_SECOND, Boolean.FALSE);
		return templateWiseSuggestions;
	}

	/**
	 * Splits the template on whitespace and renames the three column-like tokens. For example,
	 * "sort dimension by measure" becomes "sort column by column". The trailing space added after
	 * the last token is removed by trim. A null template gives null.
	 */
	private String getRefinedTemplate(String template) {

		if (template != null) {
			StringBuilder refinedTemplate = new StringBuilder();
			String[] templateTokens = RAZUtil.splitByWhiteSpace(template);

			for (String templateToken : templateTokens) {
				if (templateToken.equals("dimension") || templateToken.equals("measure") || templateToken.equals("criteriaKey")) {
					refinedTemplate.append("column").append(" ");
				} else {
					refinedTemplate.append(templateToken).append(" ");
				}
			}

			return refinedTemplate.toString().trim();
		}
		return null;
	}

	/**
	 * Categories keep the order in which their first non-empty set was produced. Later sets of the
	 * same category are merged into that first set, with duplicates dropped according to
	 * Suggestion's equals. The limit applies per contextual map inside getSuggestionSet, so a
	 * merged category can hold more than MAX_SUGGESTIONS_FOR_CATEGORY entries.
	 */
	private Map<String, Set<Suggestion>> getTemplateWiseSuggestionSet(Map<String, List<Map<String, TemplateSuggestions>>> templateWiseContextualSuggestion, Long zdbid, HttpServletRequest request) throws Exception {

		Map<String, Set<Suggestion>> templateWiseSuggestions = new LinkedHashMap<>();

		for (Iterator iterator = templateWiseContextualSuggestion.entrySet().iterator(); iterator.hasNext();) {

			Map.Entry<String, List<Map<String, TemplateSuggestions>>> entry = (Map.Entry<String, List<Map<String, TemplateSuggestions>>>) iterator.next();
			String template = entry.getKey();
			String templateCategory = SuggestionRankingEngine.getSuggestionCategory(template);

			List<Map<String, TemplateSuggestions>> contextualSuggestions = entry.getValue();
			Set<Suggestion> suggestionSet = getSuggestionSet(contextualSuggestions, RAZConstants.MAX_SUGGESTIONS_FOR_CATEGORY, zdbid, request);

			if (suggestionSet.size() > 0) {
				if (templateWiseSuggestions.containsKey(templateCategory)) {
					templateWiseSuggestions.get(templateCategory).addAll(suggestionSet);
				} else {
					templateWiseSuggestions.put(templateCategory, suggestionSet);
				}
			}
		}
		return templateWiseSuggestions;
	}

	/**
	 * Each contextual map describes one template reading, with one entry per token in map order.
	 * The entries are folded left to right into combinations, so the token order of the map
	 * becomes the fragment order of every suggestion.
	 */
	private Set<Suggestion> getSuggestionSet(List<Map<String, TemplateSuggestions>> contextualSuggestions, int maxLimit, Long zdbid, HttpServletRequest request) throws Exception {

		Set<Suggestion> suggestionSet = new LinkedHashSet<>();

		for (Map<String, TemplateSuggestions> contextualSuggestion : contextualSuggestions) {
			Iterator iterator = contextualSuggestion.entrySet().iterator();
			ArrayList<ArrayList<SuggestionFragment>> suggestionFragList = new ArrayList<>();

			while (iterator.hasNext()) {

				Map.Entry<String, TemplateSuggestions> entry = (Map.Entry<String, TemplateSuggestions>) iterator.next();
				TemplateSuggestions templateSuggestions = entry.getValue();
				String template = templateSuggestions.getTemplateToken();
				Object suggestions = templateSuggestions.getSuggestions();

				// Expands one token into its candidate fragments. The raw suggestions object is
				// interpreted according to the token type.
				ArrayList<SuggestionFragment> childSuggestionFragList = getSuggestionFragList(template, suggestions, zdbid, request);

				// The combination count multiplies at each token. For example, 2 fragments for the
				// first token and 3 for the second give 6 two-fragment lists.
				suggestionFragList = doSuggestionCombinations(suggestionFragList, childSuggestionFragList);
			}

			// The cap keeps combinations in product order, where earlier tokens vary slowest. With
			// 2×3 combinations and a limit of 4, the result is a1b1, a1b2, a1b3, a2b1.
			Set<Suggestion> tempSuggestionSet = getSuggestionList(suggestionFragList, maxLimit);
			suggestionSet.addAll(tempSuggestionSet);
		}
		return suggestionSet;
	}

	/**
	 * Takes at most maxLimit lists from the front of the list. Each non-empty list becomes one
	 * Suggestion, in order.
	 */
	private Set<Suggestion> getSuggestionList(ArrayList<ArrayList<SuggestionFragment>> suggestionFragList, int maxLimit) {

		Set<Suggestion> suggestionSet = new LinkedHashSet<>();

		for (int i = 0; i < suggestionFragList.size() && i < maxLimit; i++) {

			ArrayList<SuggestionFragment> tempSuggestionFragList = suggestionFragList.get(i);
			if (!tempSuggestionFragList.isEmpty()) {
				Suggestion suggestion = new Suggestion(tempSuggestionFragList);
				suggestionSet.add(suggestion);
			}
		}
		return suggestionSet;
	}

	private void createAndSuggestionFragment(ArrayList<SuggestionFragment> suggestionFragList, String entityType, String entityValue) {

		SuggestionFragment suggestionFragment = new SuggestionFragment(entityType, entityValue);
		suggestionFragList.add(suggestionFragment);
	}

	/**
	 * Column metadata is attached only when it is present; otherwise the fragment carries just its
	 * type and value.
	 */
	private void createAndSuggestionFragment(ArrayList<SuggestionFragment> suggestionFragList, String entityType, String entityValue, MetaDataInfo[] columnDetails) {

		SuggestionFragment suggestionFragment = new SuggestionFragment(entityType, entityValue);

		if (columnDetails != null) {
			suggestionFragment.setColumnsInfo(columnDetails);
		}
		suggestionFragList.add(suggestionFragment);
	}

	/**
	 * The runtime type of entityValues depends on entityType, and a mismatch throws
	 * ClassCastException. A string array is used for starters and keyword-like types, a single
	 * String for other, a map for criteria types, and a MetaDataInfo array for column types. An
	 * unknown type yields an empty list.
	 */
	private ArrayList<SuggestionFragment> getSuggestionFragList(String entityType, Object entityValues, Long dbID, HttpServletRequest request) throws Exception {

		ArrayList<SuggestionFragment> suggestionFragList = new ArrayList<>();
		switch (entityType) {
		case "initialStarters": {

			// A null array here would throw NullPointerException on length. Starters are typed as
			// other rather than initialStarters.
			String[] values = (String[]) entityValues;
			if (values.length > 0) {
				for (String tempValue : values) {
					createAndSuggestionFragment(suggestionFragList, "other", tempValue);
				}
			}
			break;
		}

		case "other": {
			String value = (String) entityValues;
			SuggestionFragment suggestionFragment = new SuggestionFragment("other", value);
			suggestionFragList.add(suggestionFragment);
			break;
		}

		case "function":
		case "topbottom":
		case "reporttype":
		case "sort":
		case "windowfunction": {
			String[] values = (String[]) entityValues;
			if (values.length > 0) {
				for (String tempValue : values) {
					// Keyword-like types keep their own entity type on each fragment.
					createAndSuggestionFragment(suggestionFragList, entityType, tempValue);
				}
			}
			break;
		}

		case "criteria":
		case "numericcriteria":
		case "datecriteria":
		case "datefunction": {
			Map<MetaDataInfo, SuggestionValueHolder> colDetailsWiseStringCriteriaHolder = (Map<MetaDataInfo, SuggestionValueHolder>) entityValues;
			// Regroups the per-column criteria values by criteria text. Each distinct criteria
			// string then yields one fragment, carrying the IDs of every column it applies to.
			Map<String, Set<IDHolder>> criteriaWiseMetaDataInformation = ASUtil.getMultipleMetaDataInformationForCriteriaValue(colDetailsWiseStringCriteriaHolder);

			for (Iterator iterator = criteriaWiseMetaDataInformation.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry<String, Set<IDHolder>> entry = (Map.Entry<String, Set<IDHolder>>) iterator.next();
				String criteria = entry.getKey();
				Set<IDHolder> idHolders = entry.getValue();
				// Resolves the collected IDs into column metadata for this database, using the
				// request.
				MetaDataInfo[] metaDataInfoArr = RAZUtil.getMetaDataInfoArr(idHolders.toArray(new IDHolder[idHolders.size()]), dbID, request);
				createAndSuggestionFragment(suggestionFragList, entityType, criteria, metaDataInfoArr);
			}
			break;
		}
		case "dimension":
		case "measure":
		case "criteriaKey":
		case "column": {

			MetaDataInfo[] columnDetails = (MetaDataInfo[]) entityValues;
			// Columns sharing a display name collapse into one fragment that carries all of them.
			// For example, two columns both shown as Sales give one Sales fragment with two
			// metadata entries.
			Map<String, List<MetaDataInfo>> displayNameWiseMetaDataInformation = ASUtil.getDisplayNameWiseMetaDataInformation(columnDetails);

			for (Iterator iterator = displayNameWiseMetaDataInformation.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry<String, List<MetaDataInfo>> entry = (Map.Entry<String, List<MetaDataInfo>>) iterator.next();
				String colDispName = entry.getKey();
				List<MetaDataInfo> columnDetailsList = entry.getValue();
				createAndSuggestionFragment(suggestionFragList, entityType, colDispName, columnDetailsList.toArray(new MetaDataInfo[columnDetailsList.size()]));
			}
			break;
		}
		default: {
			break;
		}
		}
		return suggestionFragList;
	}

	/**
	 * Extends every existing combination with every child fragment. An empty base means this is
	 * the first token, so each child starts its own single-fragment list. If the child list is
	 * empty, the result is empty.
	 */
	private ArrayList<ArrayList<SuggestionFragment>> doSuggestionCombinations(ArrayList<ArrayList<SuggestionFragment>> baseSuggestionFragmentList, ArrayList<SuggestionFragment> childSuggestionFragmentList) {

		ArrayList<ArrayList<SuggestionFragment>> finalSuggestionList = new ArrayList<>();

		if (baseSuggestionFragmentList.isEmpty()) {
			for (int i = 0; i < childSuggestionFragmentList.size(); i++) {
				ArrayList<SuggestionFragment> tempSuggestionFragList = new ArrayList<>();
				tempSuggestionFragList.add(childSuggestionFragmentList.get(i));
				finalSuggestionList.add(tempSuggestionFragList);
			}
		} else {
			for (ArrayList<SuggestionFragment> baseSuggestionFragment : baseSuggestionFragmentList) {
				for (SuggestionFragment childSuggestionFragment : childSuggestionFragmentList) {
					// ArrayList.clone is shallow: fragments are shared, but each combination gets
					// its own list. Without the clone, appending would mutate one list shared by
					// all children.
					ArrayList<SuggestionFragment> tempSuggestionFragList = (ArrayList<SuggestionFragment>) baseSuggestionFragment.clone();
					tempSuggestionFragList.add(childSuggestionFragment);
					finalSuggestionList.add(tempSuggestionFragList);
				}
			}
		}
		return finalSuggestionList;
	}
}
