package com.zoho.nlp.raz.autosuggestion.jsonhanlder;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.NLPCoreAPI;
import com.zoho.nlp.NLPCoreEngine;
import com.zoho.nlp.NLPCoreFactory;
import com.zoho.nlp.autosuggestion.ASJSONConstants;
import com.zoho.nlp.autosuggestion.datastructure.ASQueryDetails;
import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.autosuggestion.datastructure.Suggestion;
import com.zoho.nlp.autosuggestion.datastructure.SuggestionFragment;
import com.zoho.nlp.autosuggestion.jsonhanlder.ASJSONHandlerInterface;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.raz.autosuggestion.ASUtil;
import com.zoho.nlp.raz.autosuggestion.RAZASUtil;
import com.zoho.nlp.raz.autosuggestion.SuggestionHolder;
import com.zoho.nlp.stats.IntegerStats;
import com.zoho.nlp.stats.LongStats;
import com.zoho.nlp.stats.StringStats;
import com.zoho.nlp.trace.LogTextColor;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import opennlp.tools.util.Span;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The auto-suggest JSON of response version 1. A request holds the entered query ("eq"), its
 * tokens ("eqt": value "tv", type code "tt", valid "vt" or selected "ts", columns "cid" or
 * "columnIDMeta"), the previous tokens ("peqt"), the partly typed word ("peq"), the text the
 * suggestions follow ("sugaf") and a request ID ("rid").
 */
public class ASJSONHandler implements ASJSONHandlerInterface {

	@Override
	public String getServerInfo(final String queryJSON) {
		return getStringValue(queryJSON, ASJSONConstants.JSON_SERVER_INFO);
	}

	@Override
	public String setServerInfo(final String queryJSON, String serverInfo) {
		return new JSONObject(queryJSON).put(ASJSONConstants.JSON_SERVER_INFO, serverInfo).toString();
	}

	@Override
	public String getSenInfo(final String queryJSON) {
		return getStringValue(queryJSON, ASJSONConstants.JSON_SENTENCE_INFO);
	}

	@Override
	public String setSenInfo(final String queryString, final String senInfoKey) {
		return new JSONObject(queryString).put(ASJSONConstants.JSON_SENTENCE_INFO, senInfoKey).toString();
	}

	/**
	 * Replaces the entered query tokens ("eqt") with the given JSON array text.
	 */
	@Override
	public String updateEnterQuery(String queryJSON, String enterQuery) {
		return new JSONObject(queryJSON).put(ASJSONConstants.JSON_ENTEREDQUERYTOKENS, new JSONArray(enterQuery)).toString();
	}

	@Override
	public String getEQT(String queryJSON) {
		return getStringValue(queryJSON, ASJSONConstants.JSON_ENTEREDQUERYTOKENS);
	}

	/**
	 * The form with the database and cluster IDs; the cluster is not needed to read the request.
	 */
	@Override
	public ASQueryDetails getASQueryDetails(final String queryJSON, Boolean useWhiteSpace, Boolean areAlternateSuggestions,
			Boolean appendPartiallyEnteredQuery, Long dbID, Long clusterID) throws JSONException, Exception {
		return getASQueryDetails(queryJSON, useWhiteSpace, areAlternateSuggestions, appendPartiallyEnteredQuery, new DBDetails<>(dbID));
	}

	/**
	 * Reads the request into query details. useWhiteSpace puts a space before each token value
	 * when the query is rebuilt; areAlternateSuggestions reads the columns of tokens that are not
	 * valid too; appendPartiallyEnteredQuery adds the partly typed word to the query as one more
	 * token (when interpreting) instead of keeping it apart (when suggesting). "eqt" is required.
	 */
	@Override
	public ASQueryDetails getASQueryDetails(final String queryJSON, Boolean useWhiteSpace, Boolean areAlternateSuggestions,
			Boolean appendPartiallyEnteredQuery, DBDetails dbDetails) throws JSONException, Exception {
		Long startTime = System.currentTimeMillis();
		NLPTracer.startMethodAction("JSONToASQueryDetails.updatedMetaDataHolder", new StringTrace(queryJSON), Boolean.TRUE, LogTextColor.BLUE);

		JSONObject jsonObject = new JSONObject(queryJSON);
		String requestID = null;
		if (jsonObject.has(ASJSONConstants.JSON_REQUESTID)) {
			Object requestIDObj = jsonObject.get(ASJSONConstants.JSON_REQUESTID);
			if (requestIDObj instanceof String || requestIDObj instanceof Integer) {
				requestID = requestIDObj.toString();
			}
		}
		String enteredQuery = jsonObject.optString(ASJSONConstants.JSON_ENTEREDQUERY, null);
		String suggestionsAfter = jsonObject.optString(ASJSONConstants.JSON_SUGGESTIONSAFTER, null);
		String nextTemplate = jsonObject.optString(ASJSONConstants.JSON_NEXTTEMPLATE, null);
		String partiallyEnteredQuery = jsonObject.optString(ASJSONConstants.JSON_PARTIALENTEREDQUERY, null);
		JSONArray currentTokensJSONArr = jsonObject.getJSONArray(ASJSONConstants.JSON_ENTEREDQUERYTOKENS);
		JSONArray prevTokensJSONArr = jsonObject.optJSONArray(ASJSONConstants.JSON_PREVENTEREDQUERYTOKENS);
		if (prevTokensJSONArr == null) {
			prevTokensJSONArr = new JSONArray();
		}
		String inputType = jsonObject.has(ASJSONConstants.JSON_QUERY_INPUT_TYPE) ? getInputTypeInString(jsonObject.optInt(ASJSONConstants.JSON_QUERY_INPUT_TYPE, -1)) : "";
		NLPTracer.updateStats("QUERY_INPUT_TYPE", new StringStats(inputType.isEmpty() ? "TEXT_BOX_TYPED" : inputType));

		ASQueryDetails asQueryDetails = new ASQueryDetails();
		if (appendPartiallyEnteredQuery && partiallyEnteredQuery != null && !partiallyEnteredQuery.isEmpty()) {
			currentTokensJSONArr.put(new JSONObject().put(ASJSONConstants.JSON_TOKENVALUE, partiallyEnteredQuery));
			enteredQuery = (enteredQuery == null ? "" : enteredQuery) + partiallyEnteredQuery;
		} else {
			asQueryDetails.setPartialEnteredQuery(partiallyEnteredQuery);
		}
		List<ASSpan> currentASSpans = getASSpans(currentTokensJSONArr, useWhiteSpace, areAlternateSuggestions, dbDetails, true);
		List<ASSpan> prevASSpans = getASSpans(prevTokensJSONArr, useWhiteSpace, areAlternateSuggestions, dbDetails, false);
		asQueryDetails.setSetSuggestionsAfter(suggestionsAfter);
		asQueryDetails.setCurrentASSpans(currentASSpans.toArray(new ASSpan[currentASSpans.size()]));
		asQueryDetails.setPrevASSpans(prevASSpans.toArray(new ASSpan[prevASSpans.size()]));
		asQueryDetails.setCurrentQuery(enteredQuery);
		asQueryDetails.setTokensJSONArray(currentTokensJSONArr);
		asQueryDetails.setNextTemplate(nextTemplate);
		asQueryDetails.setRequestID(requestID);
		addTokensInformation(asQueryDetails, dbDetails);

		Long endTime = System.currentTimeMillis();
		NLPTracer.endMethodAction("JSONToASQueryDetails.updatedMetaDataHolder", new StringTrace(""), Boolean.TRUE, startTime, endTime, TimeNotation.MILLI_SECOND, Boolean.TRUE, LogTextColor.BLUE);
		NLPTracer.updateStats("JSONToASQueryDetails.updatedMetaDataHolder", new LongStats(endTime - startTime, Boolean.TRUE));
		return asQueryDetails;
	}

	private static String getInputTypeInString(int type) {
		switch (type) {
			case ASJSONConstants.INPUT_TYPE_TEXT:
				return "TEXT_BOX_TYPED";
			case ASJSONConstants.INPUT_TYPE_VOICE:
				return "VOICE";
			case ASJSONConstants.INPUT_TYPE_QUERY_SUGGESTION:
				return "QUERY_SUGGESTION";
			default:
				return "";
		}
	}

	/**
	 * One span per token. Word positions come from splitting the value on spaces, so "total sales"
	 * covers two positions and a whitespace-only token none. Trailing whitespace of a token becomes
	 * an "other" span of its own. A token without "tt" is "other" when blank and "unknown"
	 * otherwise; a "column" type is recorded as "unknown". Columns are read only for valid tokens,
	 * or for every token when areAlternateSuggestions is set.
	 */
	private static List<ASSpan> getASSpans(JSONArray tokensJSONArr, Boolean useWhiteSpace, Boolean areAlternateSuggestions, DBDetails dbDetails,
			boolean countSelectedTokens) throws Exception {
		List<ASSpan> asSpanList = new ArrayList<>();
		int tokenStartIndex = 0;
		int totalTokensSelected = 0;
		for (int i = 0; i < tokensJSONArr.length(); i++) {
			JSONObject tokenJSONObject = tokensJSONArr.getJSONObject(i);
			String tokenValue = tokenJSONObject.getString(ASJSONConstants.JSON_TOKENVALUE);
			int tokenEndIndex = tokenStartIndex + splitBySpace(tokenValue).length;
			boolean isBlank = tokenValue.trim().isEmpty();

			boolean validToken = tokenJSONObject.optBoolean(ASJSONConstants.JSON_ISVALIDTOKEN, false)
					|| tokenJSONObject.optBoolean(ASJSONConstants.JSON_ISTOKENSELECTED, false);
			if (validToken && !isBlank) {
				totalTokensSelected++;
			}

			ArrayList<MetaDataInfo> columnDetailsList = new ArrayList<>();
			if (tokenJSONObject.has(ASJSONConstants.JSON_COLUMNID)) {
				ASJSONUtil.addMetaDataInformationUsingColID(tokenJSONObject, validToken, areAlternateSuggestions, columnDetailsList, dbDetails);
			} else if (tokenJSONObject.has(ASJSONConstants.JSON_COLUMNIDMETA)) {
				ASJSONUtil.addMetaDataInformationUsingColAndTableName(tokenJSONObject, validToken, areAlternateSuggestions, columnDetailsList, dbDetails);
			}

			String trailingWhiteSpace = null;
			if (!isBlank) {
				String strippedValue = tokenValue.replaceAll("\\s+$", "");
				if (strippedValue.length() < tokenValue.length()) {
					trailingWhiteSpace = tokenValue.substring(strippedValue.length());
					tokenValue = strippedValue;
				}
			}

			String tokenType;
			if (tokenJSONObject.has(ASJSONConstants.JSON_TOKENTYPE)) {
				Object tokenTypeObj = tokenJSONObject.get(ASJSONConstants.JSON_TOKENTYPE);
				Integer tokenTypeCode = tokenTypeObj instanceof Integer ? (Integer) tokenTypeObj : Integer.valueOf(tokenTypeObj.toString());
				tokenType = RAZASUtil.getTemplate(tokenTypeCode);
				if ("column".equals(tokenType)) {
					tokenType = ASJSONConstants.JSON_UNKNOWN;
				}
			} else {
				tokenType = isBlank ? ASJSONConstants.JSON_TOKENTYPE_OTHER : ASJSONConstants.JSON_UNKNOWN;
			}
			ASSpan asSpan = new ASSpan(tokenStartIndex, tokenEndIndex, tokenType, tokenValue);
			asSpan.setMetaDataInfo(columnDetailsList.toArray(new MetaDataInfo[columnDetailsList.size()]));
			if (validToken) {
				asSpan.setValidToken(Boolean.TRUE);
			}
			if (tokenJSONObject.has(ASJSONConstants.JSON_INVALIDTOKENVALUE)) {
				asSpan.setInValidCriteria(tokenJSONObject.getBoolean(ASJSONConstants.JSON_INVALIDTOKENVALUE));
			}
			if (tokenJSONObject.has(ASJSONConstants.JSON_ISTOKENSELECTEDBYALTERNATESUGGESTIONS)) {
				asSpan.setTokenSelectedByAlternateSuggestions(tokenJSONObject.getBoolean(ASJSONConstants.JSON_ISTOKENSELECTEDBYALTERNATESUGGESTIONS));
			}
			asSpanList.add(asSpan);
			tokenStartIndex = tokenEndIndex;
			if (trailingWhiteSpace != null) {
				asSpanList.add(new ASSpan(tokenStartIndex, tokenStartIndex, ASJSONConstants.JSON_TOKENTYPE_OTHER, trailingWhiteSpace));
			}
		}
		if (countSelectedTokens) {
			NLPTracer.updateStats("TOKENS_SELECTED", new IntegerStats(totalTokensSelected));
		}
		return asSpanList;
	}

	/**
	 * Standardized, stemmed and original tokens of the current query. A valid token is only split
	 * on whitespace after standardization, so a chosen column name stays as the user chose it;
	 * other text is tokenized with its dictionary matches.
	 */
	private static void addTokensInformation(ASQueryDetails asQueryDetails, DBDetails dbDetails) {
		NLPCoreAPI nlpCoreAPI = NLPCoreFactory.getNLPCoreImpl();
		StringBuilder stdQueryBuilder = new StringBuilder();
		List<String> stdQueryTokens = new ArrayList<>();
		List<String> stemmedQueryTokens = new ArrayList<>();
		for (ASSpan asSpan : asQueryDetails.getCurrentASSpans()) {
			String asSpanValue = asSpan.getSpanValue();
			if (asSpanValue.trim().isEmpty()) {
				stdQueryBuilder.append(asSpanValue);
				continue;
			}
			String stdValue = nlpCoreAPI.standardize(asSpanValue);
			stdQueryBuilder.append(stdValue);
			String[] standardizedTokens;
			if (Boolean.TRUE.equals(asSpan.isValidToken())) {
				standardizedTokens = NLPUtil.splitByWhiteSpace(stdValue);
			} else {
				String[] whiteSpaceTokens = NLPUtil.splitByWhiteSpace(stdValue);
				Span[] dictSpans = NLPUtil.getDictSpans(whiteSpaceTokens, NLPUtil.getDateDictSpans(whiteSpaceTokens), dbDetails, Boolean.FALSE);
				standardizedTokens = nlpCoreAPI.tokenize(stdValue, dictSpans);
			}
			stdQueryTokens.addAll(Arrays.asList(standardizedTokens));
			for (String standardizedToken : standardizedTokens) {
				stemmedQueryTokens.add(nlpCoreAPI.stem(standardizedToken));
			}
		}
		String[] stdTokens = stdQueryTokens.toArray(new String[stdQueryTokens.size()]);
		String currentQuery = asQueryDetails.getCurrentQuery() == null ? "" : asQueryDetails.getCurrentQuery();
		asQueryDetails.setStdQuery(stdQueryBuilder.toString().trim());
		asQueryDetails.setStdQueryTokens(stdTokens);
		asQueryDetails.setStemmedTokens(stemmedQueryTokens.toArray(new String[stemmedQueryTokens.size()]));
		asQueryDetails.setOrgQueryTokens(new NLPCoreEngine(nlpCoreAPI).tokenizeOrgSentence(currentQuery, stdTokens));
		asQueryDetails.setPreProcessedStdQueryTokens(new String[0]);
		asQueryDetails.setPreProcessedStemmedTokens(new String[0]);
		asQueryDetails.setPreProcessedHistoricalSpans(new ArrayList<>());
	}

	/**
	 * The suggestions response: the entered tokens ("eqt"), the suggestions of each category code
	 * ("sug", each a list of tokens) in the order of the categories ("pc"), the template and next
	 * templates, and the request's "sugaf" and "rid". The same text is suggested once per
	 * category. The two IDs are the database and cluster of the request.
	 */
	@Override
	public String getSuggestionJSON(final SuggestionHolder suggestionHolder, String queryStr, Long dbID, Long clusterID) throws JSONException, Exception {
		DBDetails dbDetails = new DBDetails<>(dbID);
		JSONObject requestJSON = new JSONObject(queryStr);
		JSONObject responseJSON = new JSONObject();
		Map<String, Set<String>> tableVSColumns = new HashMap<>();

		Map<Integer, JSONArray> categoryCodeWiseSuggestions = new LinkedHashMap<>();
		Map<String, Set<Suggestion>> categoryWiseSuggestions = suggestionHolder.getCategoryWiseSuggestions();
		if (categoryWiseSuggestions != null) {
			for (Map.Entry<String, Set<Suggestion>> entry : categoryWiseSuggestions.entrySet()) {
				Integer categoryCode = ASUtil.getSuggestionCategoryCode(entry.getKey());
				JSONArray suggestionsJSONArr = categoryCodeWiseSuggestions.computeIfAbsent(categoryCode, code -> new JSONArray());
				Set<String> existingSuggestions = new HashSet<>();
				for (Suggestion suggestion : entry.getValue()) {
					JSONArray suggestionTokens = getSuggestionTokens(suggestion, suggestionHolder.isExtraSpaceRequired(), tableVSColumns, dbDetails);
					if (existingSuggestions.add(suggestionTokens.toString())) {
						suggestionsJSONArr.put(suggestionTokens);
					}
				}
			}
		}
		JSONObject suggestionsJSON = new JSONObject();
		JSONArray prioritizedCategories = new JSONArray();
		for (Map.Entry<Integer, JSONArray> entry : categoryCodeWiseSuggestions.entrySet()) {
			suggestionsJSON.put(String.valueOf(entry.getKey()), entry.getValue());
			prioritizedCategories.put(entry.getKey());
		}

		ASSpan[] asSpans = suggestionHolder.getAsSpans() != null ? suggestionHolder.getAsSpans() : new ASSpan[0];
		Map<Span, List<MetaDataInfo>> spanLocationCombinationMap = suggestionHolder.getSpanLocationCombinationMap() != null
				? suggestionHolder.getSpanLocationCombinationMap() : new HashMap<>();
		responseJSON.put(ASJSONConstants.JSON_ENTEREDQUERYTOKENS, new SuggestionToJSON().getCurrentQueryJSON(asSpans, spanLocationCombinationMap, tableVSColumns, dbDetails));
		responseJSON.put(ASJSONConstants.JSON_SUGGESTIONS, suggestionsJSON);
		responseJSON.put(ASJSONConstants.JSON_PRIROTIZEDCATEGORIES, prioritizedCategories);
		responseJSON.put(ASJSONConstants.JSON_SUGGESTIONSAFTER, suggestionHolder.getSuggestionsAfter());
		responseJSON.put(ASJSONConstants.JSON_SUGGESTIONSTARTINDEX, suggestionHolder.getSuggestionStartIndex());
		responseJSON.put(ASJSONConstants.JSON_TEMPLATE, suggestionHolder.getTemplate());
		responseJSON.put(ASJSONConstants.JSON_STDTEMPLATE, suggestionHolder.getStdTemplate());
		responseJSON.put(ASJSONConstants.JSON_NEXTTEMPLATES, suggestionHolder.getNextTemplates() != null ? new JSONArray(suggestionHolder.getNextTemplates()) : new JSONArray());
		responseJSON.put(ASJSONConstants.JSON_COMMENT, suggestionHolder.getOptionalMessage());
		if (!tableVSColumns.isEmpty()) {
			responseJSON.put(ASJSONConstants.JSON_TABLE_VS_COLUMNS, ASJSONUtil.getTableVSColumnsJSON(tableVSColumns, dbDetails));
		}
		if (requestJSON.has(ASJSONConstants.JSON_REQUESTID)) {
			responseJSON.put(ASJSONConstants.JSON_REQUESTID, requestJSON.get(ASJSONConstants.JSON_REQUESTID));
		}
		addResponseVersion(responseJSON);
		return responseJSON.toString();
	}

	/**
	 * Tokens of one suggestion, with a space token between words (and before the first when extra
	 * space is required); a comma gets no space before it.
	 */
	private static JSONArray getSuggestionTokens(Suggestion suggestion, boolean extraSpaceRequired, Map<String, Set<String>> tableVSColumns, DBDetails dbDetails) throws Exception {
		JSONArray suggestionTokens = new JSONArray();
		List<SuggestionFragment> suggestionFragList = suggestion.getSuggestionFragList();
		for (int j = 0; j < suggestionFragList.size(); j++) {
			SuggestionFragment fragment = suggestionFragList.get(j);
			if (!",".equals(fragment.getTokenValue()) && (j > 0 || extraSpaceRequired)) {
				suggestionTokens.put(ASJSONUtil.getJSONForSpace());
			}
			JSONObject tokenJSON = new JSONObject();
			tokenJSON.put(ASJSONConstants.JSON_TOKENTYPE, RAZASUtil.getTemplateCode(fragment.getTokenType()));
			tokenJSON.put(ASJSONConstants.JSON_TOKENVALUE, fragment.getTokenValue());
			MetaDataInfo[] columnsInfo = fragment.getColumnsInfo();
			if (columnsInfo != null && columnsInfo.length > 0) {
				JSONArray columnArr = new JSONArray();
				ASJSONUtil.updateColsIDJSON(dbDetails, columnsInfo, columnArr, tableVSColumns);
				tokenJSON.put(ASJSONConstants.JSON_COLUMNID, columnArr);
			}
			suggestionTokens.put(tokenJSON);
		}
		return suggestionTokens;
	}

	/**
	 * A response with no suggestions: the request's tokens and "sugaf", the error message ("er")
	 * and the errors given, and the request ID when there is one.
	 */
	@Override
	public String getSuggestionJSONForError(JSONArray errorsJsonArray, String queryStr, String errorCode, String errorMessage) throws JSONException {
		JSONObject requestJSON = new JSONObject(queryStr);
		JSONObject responseJSON = new JSONObject();
		responseJSON.put(ASJSONConstants.JSON_ENTEREDQUERYTOKENS, requestJSON.optJSONArray(ASJSONConstants.JSON_ENTEREDQUERYTOKENS) != null
				? requestJSON.getJSONArray(ASJSONConstants.JSON_ENTEREDQUERYTOKENS) : new JSONArray());
		responseJSON.put(ASJSONConstants.JSON_SUGGESTIONSAFTER, requestJSON.optString(ASJSONConstants.JSON_SUGGESTIONSAFTER, null));
		responseJSON.put(ASJSONConstants.JSON_SUGGESTIONS, new JSONArray());
		responseJSON.put(ASJSONConstants.JSON_ERROR, errorMessage);
		responseJSON.put("errors", errorsJsonArray != null ? errorsJsonArray : new JSONArray());
		responseJSON.put("errorCode", errorCode);
		responseJSON.put(ASJSONConstants.JSON_PRIROTIZEDCATEGORIES, new JSONArray());
		responseJSON.put(ASJSONConstants.JSON_NEXTTEMPLATES, new JSONArray());
		if (requestJSON.has(ASJSONConstants.JSON_REQUESTID)) {
			responseJSON.put(ASJSONConstants.JSON_REQUESTID, requestJSON.get(ASJSONConstants.JSON_REQUESTID));
		}
		addResponseVersion(responseJSON);
		return responseJSON.toString();
	}

	/**
	 * Version 1 responses carry no version key.
	 */
	protected void addResponseVersion(JSONObject responseJSON) {
	}

	private static String getStringValue(String queryJSON, String key) {
		JSONObject jsonObject = new JSONObject(queryJSON);
		return jsonObject.has(key) ? jsonObject.get(key).toString() : null;
	}

	/**
	 * Splits on single spaces and drops empty pieces: " a  b " gives [a, b], a blank string none.
	 */
	private static String[] splitBySpace(String token) {
		List<String> tokens = new ArrayList<>();
		for (String piece : token.split(" ")) {
			if (!piece.isEmpty()) {
				tokens.add(piece);
			}
		}
		return tokens.toArray(new String[tokens.size()]);
	}
}
