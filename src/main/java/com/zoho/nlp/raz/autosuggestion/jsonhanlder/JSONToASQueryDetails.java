/*
 * Turns an autosuggestion request JSON into an ASQueryDetails object and stores it on the
 * MetaDataHolder. The public entry point reads the request id, entered query, suggestion anchor,
 * next template, partial query and the current and previous token arrays, and records the input
 * type as a tracer stat. It then passes these to a private builder. The builder converts each
 * token object into ASSpans with word-based start and end positions and attached column meta
 * candidates, and sets the holder's cluster and table ID from the current tokens. It then adds
 * standardized, stemmed and pre-processed token arrays. The holder's DB ID, cluster ID and request
 * are read while spans are built, so a cluster ID set from the current tokens is the one used when
 * the previous tokens are resolved.
 */
package com.zoho.nlp.raz.autosuggestion.jsonhanlder;

import com.zoho.nlp.MetaDataHolder;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.engine.AggregateNERMergeSpansImpl;
import com.zoho.nlp.engine.MergeSpansInterface;
import com.zoho.nlp.engine.NERDictionaryMatcher;
import com.zoho.nlp.engine.Stemmer;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchStage;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.raz.NLPCoreEngine;
import com.zoho.nlp.raz.autosuggestion.ASUtil;
import com.zoho.nlp.autosuggestion.datastructure.ASQueryDetails;
import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.datamodelapi.DataModelAPI;
import com.zoho.nlp.raz.util.DataModelProcessorUtil;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.stats.IntegerStats;
import com.zoho.nlp.stats.LongStats;
import com.zoho.nlp.stats.StringStats;
import com.zoho.nlp.tokenizer.Tokenizer;
import com.zoho.nlp.trace.LogTextColor;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.trace.NLPTracer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and a logger, so no state is shared between calls.
 */
public class JSONToASQueryDetails {
	
	
	/**
	 * Records failed candidate lookups and failed span refinement without stopping the request.
	 */
	private static final Logger LOGGER = Logger.getLogger(JSONToASQueryDetails.class.getName());
	
	/**
	 * Update the MetaDataHolder with the following objects
	 * @param queryJSON
	 * @param useWhiteSpace 
	 * @param metaDataHolder
	 * @param appendPartiallyEnteredQueryWithTokens 
	 * @throws JSONException
	 * @throws Exception 
	 */
	public static void updatedMetaDataHolder(String queryJSON, Boolean useWhiteSpace,MetaDataHolder metaDataHolder, Boolean appendPartiallyEnteredQueryWithTokens) throws JSONException, Exception {
		// Passes areAlternateSuggestions as FALSE. As a result, candidates are fetched only for
		// selected tokens, and span refinement may run when pre-processing is enabled.
		updatedMetaDataHolder(queryJSON, useWhiteSpace, Boolean.FALSE, metaDataHolder, appendPartiallyEnteredQueryWithTokens);	
	}

	
	/**
	 * Update the MetaDataHolder with the following objects
	 * @param queryJSON
	 * @param useWhiteSpace 
	 * @param areAlternateSuggestions 
	 * @param metaDataHolder
	 * @param appendPartiallyEnteredQueryWithTokens 
	 * @throws JSONException
	 * @throws Exception 
	 */
	public static void updatedMetaDataHolder(String queryJSON, Boolean useWhiteSpace, Boolean areAlternateSuggestions, MetaDataHolder metaDataHolder, Boolean appendPartiallyEnteredQueryWithTokens) throws JSONException, Exception {

		NLPTracer.startMethodAction("JSONToASQueryDetails.updatedMetaDataHolder", new StringTrace(queryJSON), Boolean.TRUE , LogTextColor.BLUE);
		Long startTime = System.currentTimeMillis();
		// A malformed request string makes the JSONObject constructor throw JSONException before
		// any tracing stats are written.
		JSONObject jsonObject = new JSONObject(queryJSON);
		String enteredQuery = null;
		String requestID = null;
		// rid may arrive as a string or an integer. Any other type leaves requestID null.
		if(jsonObject.has("rid")) {
			Object requestIDObj = jsonObject.get("rid"); 
			if(requestIDObj instanceof String) {
				requestID = (String) jsonObject.get("rid"); 
			}else if(requestIDObj instanceof Integer) {
				requestID = ((Integer)jsonObject.get("rid")+""); 
			}
		}
		if(jsonObject.has("eq")) {
			// eq is optional, but when present it must be a string for this cast to succeed.
			enteredQuery = (String)jsonObject.get("eq"); 
		}
		String suggestionsAfter = null;
		if(jsonObject.has("sugaf")) {
			suggestionsAfter = (String)jsonObject.get("sugaf"); 
		}
		String nextTemplate = null;
		if(jsonObject.has("nextTemplate")) {
			nextTemplate = (String)jsonObject.get("nextTemplate"); 
			// The raw template value is replaced by its translated form before it is stored.
			nextTemplate = ASUtil.getTranslatedTemplate(nextTemplate);
		}
		String partiallyEnteredQuery = null;
		if(jsonObject.has("peq")) {
			partiallyEnteredQuery = (String)jsonObject.get("peq"); 
		}
		
		// eqt is required: getJSONArray throws JSONException if it is absent or is not an array.
		JSONArray currentQueryTokensJSONArr = jsonObject.getJSONArray("eqt");
		JSONArray prevQueryTokensJSONArr = new JSONArray();
		// peqt is optional and is ignored unless it is an array, so the previous spans fall back
		// to an empty list.
		if(jsonObject.has("peqt")) {
			if(jsonObject.get("peqt") instanceof JSONArray) {
				prevQueryTokensJSONArr = jsonObject.getJSONArray("peqt");
			}
		}
		if(jsonObject.has("qit")) {
			// The cast unboxes the stored Object, so qit must be held as an Integer.
			int inputType = (int)jsonObject.get("qit");
			String inputTypeString = getInputTypeInString(inputType);
			// Codes other than 0, 1 and 2 come back empty and are counted as typed input. For
			// example, qit 5 is recorded as TEXT_BOX_TYPED.
			if(inputTypeString.isEmpty()) {
				inputTypeString = "TEXT_BOX_TYPED";
			}
			NLPTracer.updateStats("QUERY_INPUT_TYPE", new StringStats(inputTypeString));
		}else {
			NLPTracer.updateStats("QUERY_INPUT_TYPE", new StringStats("TEXT_BOX_TYPED"));
		}
		updateMetaDataHolder(enteredQuery, suggestionsAfter, nextTemplate, partiallyEnteredQuery, currentQueryTokensJSONArr, prevQueryTokensJSONArr, useWhiteSpace, areAlternateSuggestions, requestID, metaDataHolder, appendPartiallyEnteredQueryWithTokens);
		Long endTime = System.currentTimeMillis();
		NLPTracer.endMethodAction("JSONToASQueryDetails.updatedMetaDataHolder", new StringTrace(""), Boolean.TRUE, startTime, endTime, TimeNotation.MILLI_SECOND, Boolean.TRUE, LogTextColor.BLUE);
		// Records the elapsed milliseconds of the whole parse, including span building and
		// tokenization.
		NLPTracer.updateStats("JSONToASQueryDetails.updatedMetaDataHolder", new LongStats(endTime-startTime,Boolean.TRUE));
	}
    

	/**
	 * Returns the input type of the entered query
	 * @param type
	 * @return
	 */
	private static String getInputTypeInString(int type) {
		
		// Maps the three known codes to names. The empty string tells the caller that the code is
		// unknown.
		if(type == 0 ) {
			return "TEXT_BOX_TYPED";
		}
		if(type == 1) {
			return "TEXT_BOX_ASK";
		}
		if(type == 2) {
			return "QUERY_SUGGESTION";
		}
		return "";
	}
	
	/**
	 * Converts the underscore separated columnJSON into the original IDs and the synonym ID
	 * @param zdbid 
	 * @param columnJSON
	 * @return
	 */
	private static Pair<IDHolder,Byte> convertColumnJSONToIDs(Long zdbid, String columnJSON) {
		
		// The column string holds underscore-separated numeric parts read by position through the
		// RAZConstants indexes. The cluster, table and column parts must be present.
		String[] virtualColumnIDs = columnJSON.split("_");
		// -1 means the string had no synonym part.
		Byte colSynonymID = (byte) -1;
		if(virtualColumnIDs.length > RAZConstants.SYNONYM_ID_INDEX) {
			colSynonymID = Byte.parseByte(virtualColumnIDs[RAZConstants.SYNONYM_ID_INDEX]);
		}
		// Each part is parsed as a long, so a non-numeric part throws NumberFormatException, which
		// propagates out of the span builder.
		return getOriginalIDS(Long.parseLong(virtualColumnIDs[RAZConstants.CLUSTER_ID_INDEX]),Long.parseLong(virtualColumnIDs[RAZConstants.TABLE_ID_INDEX]),Long.parseLong(virtualColumnIDs[RAZConstants.COLUMN_ID_INDEX]),colSynonymID,zdbid);
	
	}
	
	/**
	 * @param clusterID
	 * @param tableID
	 * @param columnID
	 * @param synonymID
	 * @param zdbid 
	 * @return
	 */
	public static Pair<IDHolder,Byte> getOriginalIDS(Long clusterID, Long tableID, Long columnID, byte synonymID, Long zdbid) {
		
		// Each ID is mapped separately through ASUtil.getOriginalID for the same zdbid.
		Long orgClusterID = ASUtil.getOriginalID(zdbid,clusterID);
		Long orgTableID = ASUtil.getOriginalID(zdbid,tableID);
		Long orgColumnID = ASUtil.getOriginalID(zdbid,columnID);
		
		IDHolder idHolder = new IDHolder(orgClusterID, orgTableID, orgColumnID);
		// The synonym ID is passed through unchanged next to the resolved IDs.
		return new Pair<IDHolder,Byte>(idHolder, synonymID);
		
	}

	/**
	 * @param tokenJSONObject
	 * @param validToken
	 * @param areAlternateSuggestions 
	 * @param columnDetailsList
	 * @param zdbid
	 * @param clusterId
	 * @param request
	 * @throws JSONException
	 * @throws Exception
	 */
	private static void addMetaDataInformationUsingColID(
			JSONObject tokenJSONObject, Boolean validToken, Boolean areAlternateSuggestions,
			ArrayList<MetaDataInfo> columnDetailsList, Long zdbid, Long clusterId, HttpServletRequest request) throws JSONException, Exception {
		MetaDataInfo columnDetails;
		// cid may be a single string or an array of strings. Each entry becomes one IDHolder and
		// synonym pair.
		Object columnJSON = tokenJSONObject.get("cid");
		List<Pair<IDHolder,Byte>> columnIDArr = new ArrayList<Pair<IDHolder,Byte>>();
		if(columnJSON instanceof JSONArray) {
			JSONArray columnIDJSONArr = (JSONArray) columnJSON;
			for (int k = 0; k < columnIDJSONArr.length(); k++) {
				columnIDArr.add(convertColumnJSONToIDs(zdbid,(String) columnIDJSONArr.get(k)));
			}
		}else {
			columnIDArr.add(convertColumnJSONToIDs(zdbid, (String) columnJSON));
		}
		// IDs are parsed for every token, but candidates are fetched only when the token is
		// selected or alternate suggestions are being built. Otherwise the list stays empty.
		if(validToken || areAlternateSuggestions) {
			for (Pair<IDHolder,Byte> idHolderVSSynonymID : columnIDArr) {
				IDHolder idHolder = idHolderVSSynonymID.getFirst();
				byte synonymID = idHolderVSSynonymID.getSecond();
				try {
					columnDetails = DataModelAPI.getMetaCandidate(zdbid,idHolder.getClusterID(), idHolder.getTableID(), idHolder.getColumnID(), request);
					if(columnDetails != null) {
						// Stores the synonym part, or -1 when it is absent, as the candidate's
						// match index.
						columnDetails.setMatchIndex(synonymID);
						columnDetailsList.add(columnDetails);
					}
				}catch(Exception e) {
					LOGGER.log(Level.WARNING, "Exception occured while fetching the meta candidate for column ID " + idHolder.getColumnID(), e);
				}
			}
		}
	}

	/**
	 * @param tokenJSONObject
	 * @param validToken
	 * @param areAlternateSuggestions 
	 * @param columnDetailsList
	 * @param zdbid
	 * @param clusterId
	 * @param request
	 * @throws JSONException
	 * @throws Exception
	 */
	private static void addMetaDataInformationUsingColAndTableName(JSONObject tokenJSONObject, Boolean validToken, Boolean areAlternateSuggestions, ArrayList<MetaDataInfo> columnDetailsList, Long zdbid, Long clusterId, HttpServletRequest request) throws JSONException, Exception {
		// Used only when columnIDMeta is an array of objects with cn and tn. Any other value adds
		// nothing.
		Object colTableJSON = tokenJSONObject.get("columnIDMeta");
		if(colTableJSON instanceof JSONArray) {
			JSONArray columnIDJSONArr = (JSONArray) colTableJSON;
			for (int k = 0; k < columnIDJSONArr.length(); k++) {
				JSONObject jsonObject = columnIDJSONArr.getJSONObject(k);
				String columnName = (String) jsonObject.get("cn");
				String tableName = (String) jsonObject.get("tn");
				if(validToken || areAlternateSuggestions) {
					String searchToken = columnName;
					// Searches by column name alone at the DIRECT match stage, then picks from the
					// ranked matches below.
					MetaDataInfo[] possibleCandidates = DataModelAPI.getMetaCandidatesByEntity(searchToken, Boolean.TRUE, DBMetaMatchStage.DIRECT, zdbid, clusterId, request).getRankedMatches();
					MetaDataInfo columnDetails = null;
					for (MetaDataInfo metaDataInformation : possibleCandidates) {
						// The table name is compared case-insensitively and the column name
						// exactly. The first ranked candidate matching both wins.
						if(metaDataInformation.getTableName().equalsIgnoreCase(tableName) && metaDataInformation.getColumnName().equals(columnName)) {
							columnDetails = metaDataInformation;
							break;
						}
					}
					// With no exact pair, the top-ranked candidate is used. With no candidates at
					// all, nothing is added for this entry. No match index is set on this path.
					if(columnDetails == null && possibleCandidates.length > 0) {
						columnDetails = possibleCandidates[0];
					}
					
					if(columnDetails != null) {
						columnDetailsList.add(columnDetails);
					}
				}
			}
		}
	}

	/**
	 * Builds the list of ASSpans from the tokens JSON array
	 * @param currentTokensJSONArr
	 * @param useWhiteSpace 
	 * @param areAlternateSuggestions 
	 * @throws Exception 
	 */
	private static List<ASSpan> getASSpans(JSONArray currentTokensJSONArr, Boolean useWhiteSpace, Boolean areAlternateSuggestions, Long zdbid, Long clusterId, HttpServletRequest request) throws JSONException, Exception {
		
		long startTime = System.currentTimeMillis();
		NLPTracer.startMethodAction("getASSpans", new StringTrace(""), Boolean.TRUE);
		
		List<ASSpan> asSpanList = new ArrayList<ASSpan>();
		StringBuilder currentQueryBuilder = new StringBuilder();
		// Start and end are word positions, not character offsets. Each token advances them by its
		// count of non-empty space-separated words.
		int tokenStartIndex = 0 , tokenEndIndex = 0, totalTokensSelected = 0;
		if(currentTokensJSONArr!=null) {
			for (int i=0;i<currentTokensJSONArr.length() ; i++ ){
				
				// inValidCriteriaTokens stays null unless itv is present, so spans without itv
				// keep their default criteria flag.
				Boolean validToken = false , inValidCriteriaTokens = null;
				JSONObject tokenJSONObject = currentTokensJSONArr.getJSONObject(i);
				String tokenValue = (String) tokenJSONObject.get("tv");
				String[] tokenWords = getTokens(tokenValue);
				
				// Example: tokens "show me" then "sales" get positions 0 to 2 and 2 to 3.
				tokenEndIndex = tokenStartIndex+tokenWords.length;
				if(useWhiteSpace) {
					currentQueryBuilder.append(" ").append(tokenValue);
				}else {
					currentQueryBuilder.append(tokenValue);
				}
				if(tokenJSONObject.has("itv")) {
					inValidCriteriaTokens = (Boolean) tokenJSONObject.getBoolean("itv");
				}
				
				// Both vt and ts mark a token as selected. ts is checked only when vt did not
				// already select it, so a token is counted at most once.
				if(tokenJSONObject.has("vt")) {
					Boolean validTokenValue = (Boolean)tokenJSONObject.get("vt");
					if(validTokenValue){
						validToken = Boolean.TRUE;
						// Whitespace-only tokens can be selected but are not counted in
						// TOKENS_SELECTED.
						if(!ASUtil.isWhiteSpace(tokenValue)) {
							totalTokensSelected++;
						}
					}
				}
				// The reference comparison holds because autoboxed false is the cached
				// Boolean.FALSE instance.
				if(validToken == Boolean.FALSE && tokenJSONObject.has("ts")) {
					Boolean validTokenValue = (Boolean)tokenJSONObject.get("ts");
					if(validTokenValue) {
						validToken = Boolean.TRUE;
						if(!ASUtil.isWhiteSpace(tokenValue)) {
							totalTokensSelected++;
						}
					}
				}
				ArrayList<MetaDataInfo> columnDetailsList = new ArrayList<MetaDataInfo>();
				// cid takes precedence; columnIDMeta is read only when cid is absent.
				if(tokenJSONObject.has("cid")) {
					addMetaDataInformationUsingColID(tokenJSONObject, validToken, areAlternateSuggestions, columnDetailsList,zdbid, clusterId, request);
				}else if(tokenJSONObject.has("columnIDMeta")){
					addMetaDataInformationUsingColAndTableName(tokenJSONObject,validToken, areAlternateSuggestions, columnDetailsList,zdbid, clusterId, request);
				}
				Boolean isWhiteSpaceAtEnd = false;
				String whiteSpace = null;
				// A trailing space is split off when both returned parts are non-null. It is later
				// added as its own span right after this one. The word positions were already
				// computed from the full value, which has no extra words.
				if(ASUtil.isTokenEndingWithSpace(tokenValue)) {
					String[] tokens= ASUtil.getEndSpacedTokens(tokenValue);
					if(tokens[0] != null && tokens[1]!=null) {
						tokenValue = tokens[0];
						whiteSpace = tokens[1];
						isWhiteSpaceAtEnd=true;
					}
				}
				ASSpan asSpan ;
				// tt may be a numeric string or an integer. Any other type leaves the code null
				// when it is passed to getTemplate.
				if(tokenJSONObject.has("tt")) {
					
					Object tokenTypeObj = tokenJSONObject.get("tt");
					Integer tokenTypeCode = null;
					if(tokenTypeObj instanceof String) {
						tokenTypeCode = Integer.valueOf((String)tokenTypeObj);
					}else if(tokenTypeObj instanceof Integer) {
						tokenTypeCode = (Integer) tokenTypeObj;
					}
					
					String tokenType = ASUtil.getTemplate(tokenTypeCode);
					// A token whose template resolves to column is given the type unknown.
					if(tokenType != null &&  tokenType.equals("column") ){
						tokenType= "unknown";
					}
					asSpan = getASSpan(tokenStartIndex,tokenEndIndex,tokenType,tokenValue);
				}else {
					// Untyped tokens become other when they are only whitespace and unknown
					// otherwise.
					if(ASUtil.isWhiteSpace(tokenValue)){
						asSpan = getASSpan(tokenStartIndex,tokenEndIndex,"other",tokenValue);
					}else if(ASUtil.isWhiteSpace(tokenValue)){
						asSpan = getASSpan(tokenStartIndex,tokenEndIndex,"tt",tokenValue);
					}else {
						asSpan = getASSpan(tokenStartIndex,tokenEndIndex,"unknown",tokenValue);
					}
				}
				asSpan.setMetaDataInfo(columnDetailsList.toArray(new MetaDataInfo[columnDetailsList.size()]));
				// The next token starts where this one ended, so positions are continuous across
				// the array.
				tokenStartIndex=tokenEndIndex;
				asSpanList.add(asSpan);
				if(validToken) {
					asSpan.setValidToken(Boolean.TRUE);
				}
				if(inValidCriteriaTokens != null) {
					asSpan.setInValidCriteria(inValidCriteriaTokens);
				}
				
				if(tokenJSONObject.has("tsa")) {
					Boolean isTokenSelectedByAlternateSuggestions = (Boolean)tokenJSONObject.get("tsa");
					asSpan.setTokenSelectedByAlternateSuggestions(isTokenSelectedByAlternateSuggestions);
				}
				if(isWhiteSpaceAtEnd) {
					// The whitespace span sits at the next token's start with equal start and end,
					// so it covers no word positions and carries no meta candidates or flags.
					ASSpan whiteSpaceAsSpan = new ASSpan(tokenStartIndex, tokenStartIndex, "other", whiteSpace);
					asSpanList.add(whiteSpaceAsSpan);
				}
			}
		}
		long endTime = System.currentTimeMillis();
		// Each call records its own count, so the current and previous token arrays each report a
		// value.
		IntegerStats intStats = new IntegerStats(totalTokensSelected);
		NLPTracer.updateStats("TOKENS_SELECTED", intStats);
		NLPTracer.endMethodAction("getASSpans", new StringTrace(""), startTime, endTime, TimeNotation.MILLI_SECOND, Boolean.FALSE);
		return asSpanList;
	}
	
	
	/**
	 * Create and setup the parent object and assign values to it
	 * @param enteredQuery
	 * @param suggestionsAfter
	 * @param nextTemplate
	 * @param partiallyEnteredQuery
	 * @param currentTokensJSONArr
	 * @param prevTokensJSONArr
	 * @param useWhiteSpace
	 * @param areAlternateSuggestions
	 * @param requestId
	 * @param metaDataHolder
	 * @param appendPartiallyEnteredQueryWithTokens 
	 * @throws Exception 
	 */
	private static void updateMetaDataHolder(String enteredQuery, String suggestionsAfter, String nextTemplate, String partiallyEnteredQuery, JSONArray currentTokensJSONArr, JSONArray prevTokensJSONArr,
			Boolean useWhiteSpace, Boolean areAlternateSuggestions, String requestId, MetaDataHolder metaDataHolder, Boolean appendPartiallyEnteredQueryWithTokens) throws JSONException, Exception {
		
		ASQueryDetails asQueryDetails = new ASQueryDetails();
		//Appending the query with partially entered query
		if(appendPartiallyEnteredQueryWithTokens && (partiallyEnteredQuery != null && partiallyEnteredQuery.length() > 0) ) {
			JSONObject tempJSONObject = new JSONObject();
			tempJSONObject.put("tv", partiallyEnteredQuery);
			currentTokensJSONArr.put(tempJSONObject);
			enteredQuery = enteredQuery + partiallyEnteredQuery;
		}else {
			asQueryDetails.setPartialEnteredQuery(partiallyEnteredQuery);
		}
		// Current spans are built first so the cluster ID they yield is in place before the
		// previous tokens are resolved.
		List<ASSpan> currentASSpanList = getASSpans(currentTokensJSONArr, useWhiteSpace, areAlternateSuggestions, metaDataHolder.getDBID(), metaDataHolder.getClusterID(), metaDataHolder.getRequest());
		updateClusterIDAndColumnDataHandler(metaDataHolder, currentASSpanList);
		List<ASSpan> prevASSpanList = getASSpans(prevTokensJSONArr, useWhiteSpace, areAlternateSuggestions, metaDataHolder.getDBID(), metaDataHolder.getClusterID(), metaDataHolder.getRequest());
		// The key is derived from the query after any partial text has been appended.
		String preProcessKey = RAZUtil.getSpecialCharacterForPreProcessing(enteredQuery);
		asQueryDetails.setSetSuggestionsAfter(suggestionsAfter);
		asQueryDetails.setCurrentASSpans(currentASSpanList.toArray(new ASSpan[currentASSpanList.size()]));
		asQueryDetails.setPrevASSpans(prevASSpanList.toArray(new ASSpan[prevASSpanList.size()]));
		asQueryDetails.setCurrentQuery(enteredQuery);
		// Stores the token array including any appended partial-query token.
		asQueryDetails.setTokensJSONArray(currentTokensJSONArr);
		asQueryDetails.setNextTemplate(nextTemplate);
		asQueryDetails.setRequestID(requestId);
		asQueryDetails.setPreProcessKey(preProcessKey);
		// Must run after the spans and the current query are set, because it reads both back from
		// asQueryDetails and may replace the spans.
		addOtherInformation(asQueryDetails, metaDataHolder, areAlternateSuggestions);
		// The holder receives the object only after every field has been filled.
		metaDataHolder.setASQueryDetails(asQueryDetails);
	}
	

	/**
	 * Computes the standardized, stemmed and pre-processed tokens of the current query
	 * @param asQueryDetails
	 * @param metaDataHolder
	 * @param areAlternateSuggestions 
	 * @throws IOException
	 * @throws JSONException 
	 */
	public static void addOtherInformation(ASQueryDetails asQueryDetails, MetaDataHolder metaDataHolder, Boolean areAlternateSuggestions) throws IOException, JSONException {
		long startTime = System.currentTimeMillis();
		NLPTracer.startMethodAction("addOtherInformation", new StringTrace(""), Boolean.TRUE);
	
		NLPCoreEngine nlpCoreEngine = new NLPCoreEngine();
		ASSpan[] asSpans = asQueryDetails.getCurrentASSpans();
		String currentQuery = asQueryDetails.getCurrentQuery();
		// When this is null, no pre-processed tokens or historical spans are produced, and both
		// pre-processed arrays stay empty.
		String specialCharForPreProc = RAZUtil.getSpecialCharacterForPreProcessing(currentQuery);
		StringBuilder stdQueryBuilder = new StringBuilder();
		List<Span> preProcessedQueryHistoricalSpans = new ArrayList<>();
		List<String> stdQueryTokens = new ArrayList<>() ;
		List<String> preProcessedStdTokensList = new ArrayList<>();
		List<String> stemmedQueryTokens = new ArrayList<>();
		String[] preProcessedStemmedTokens = new String[0];
		String[] preProcessedStdTokens = new String[0];
		Tokenizer tokenizer = RAZUtil.getTokenizerClass();
		Stemmer stemmer = new Stemmer();
		Integer startIndex = 0,endIndex = 0;
		
		int preProcessedQueryTokensIndex = 0;
		// Refinement merges runs of unselected spans. It is skipped for alternate suggestions. The
		// resulting spans replace the stored current spans at the end of this method.
		if(RAZUtil.isPreProcessingEnabled() && !areAlternateSuggestions) {
			asSpans = getRefinedSpans(asSpans);
		}
		
		for (ASSpan asSpan : asSpans){
			String asSpanValue = asSpan.getSpanValue();
			String trimmedASSpanValue= asSpanValue.trim();
			String lowerCasedStdValue = DataModelProcessorUtil.getLowerCasedValue(asSpanValue);
			String stdValue = nlpCoreEngine.standardizeQuery(asSpanValue);
			// The standardized query keeps whitespace spans verbatim and lower-cases the rest, so
			// the original spacing survives while the token lists use standardized values.
			if(ASUtil.isWhiteSpace(asSpanValue)) {
				stdQueryBuilder.append(asSpanValue);
			}
			else {
				stdQueryBuilder.append(lowerCasedStdValue);
			}
			
			// Whitespace-only spans add nothing to any token list and do not move any index.
			if(trimmedASSpanValue.length() > 0) {
				String[] standardizedTokens = null;
				String preProcessedStdToken = null;
				// Selected spans are split on whitespace as they are. Unselected spans go through
				// dictionary matching and the tokenizer.
				if(asSpan.isValidToken()){
					standardizedTokens = ASUtil.splitByWhiteSpace(stdValue);
					stdQueryTokens.addAll(Arrays.asList(standardizedTokens));
					if(specialCharForPreProc != null) {
						// Each selected span adds one merged entry to the pre-processed list. Its
						// Span covers as many positions as that entry splits into on whitespace.
						preProcessedStdToken = ASUtil.mergeBySpecialChar(stdValue, specialCharForPreProc);
						preProcessedStdTokensList.add(preProcessedStdToken);
						String[] tempPreProcessedStdTokens = ASUtil.splitByWhilteSpace(preProcessedStdToken);
						String spanType = asSpan.getSpanType();
						Span preProcessedQueryTokenSpan = new Span(preProcessedQueryTokensIndex, preProcessedQueryTokensIndex+tempPreProcessedStdTokens.length, spanType, 1 );
						preProcessedQueryTokensIndex += tempPreProcessedStdTokens.length;
						// Only spans with a known type are kept as historical spans. Their
						// positions still advance the index, so later spans stay aligned.
						if(!spanType.equals("unknown")) {
							preProcessedQueryHistoricalSpans.add(preProcessedQueryTokenSpan);
						}
					}
				}else {
					NERDictionaryMatcher dictionaryMatcher = new NERDictionaryMatcher();
					MergeSpansInterface mergeSpanImpl = new AggregateNERMergeSpansImpl();
					String[] tokens = RAZUtil.splitByWhiteSpace(stdValue);
					// Dictionary spans over the whitespace-split tokens guide tokenizeME, using
					// the holder's DB ID, cluster ID and request.
					Span[] dictSpanArr = dictionaryMatcher.getDictionaryMatches(tokens, Boolean.FALSE, mergeSpanImpl, metaDataHolder.getDBID(), metaDataHolder.getClusterID(), metaDataHolder.getRequest(), Boolean.FALSE);
					standardizedTokens = tokenizer.tokenizeME(stdValue, dictSpanArr,metaDataHolder.getDBID(), metaDataHolder.getClusterID(), metaDataHolder.getRequest());
					stdQueryTokens.addAll(Arrays.asList(standardizedTokens));
					// The index advances for unselected tokens so historical span positions line
					// up with the entries added to the pre-processed list.
					preProcessedQueryTokensIndex += standardizedTokens.length;
					if(specialCharForPreProc != null) {
						preProcessedStdTokensList.addAll(Arrays.asList(standardizedTokens));
					}
				}
				endIndex = startIndex+standardizedTokens.length;
				startIndex=endIndex;
				String[] stemmedTokens = stemmer.stemTokens(standardizedTokens,Boolean.FALSE);
				stemmedQueryTokens.addAll(Arrays.asList(stemmedTokens));
				// Both pre-processed arrays are rebuilt after each span with visible text, and
				// only the final arrays are kept.
				preProcessedStdTokens = preProcessedStdTokensList.toArray(new String[preProcessedStdTokensList.size()]);
				preProcessedStemmedTokens = stemmer.stemTokens(preProcessedStdTokens,Boolean.FALSE);

			}
		}

		// Original-text tokens are produced in step with the standardized tokens gathered above.
		String[] orgQueryTokens = nlpCoreEngine.tokenizeOrgSentence(currentQuery, stdQueryTokens.toArray(new String[stdQueryTokens.size()]));
		asQueryDetails.setCurrentASSpans(asSpans);
		// Trimmed so leading or trailing whitespace spans do not pad the standardized query.
		asQueryDetails.setStdQuery(stdQueryBuilder.toString().trim());
		asQueryDetails.setStemmedTokens(stemmedQueryTokens.toArray(new String[stemmedQueryTokens.size()]));
		asQueryDetails.setStdQueryTokens(stdQueryTokens.toArray(new String[stdQueryTokens.size()]));
		asQueryDetails.setOrgQueryTokens(orgQueryTokens);
		asQueryDetails.setPreProcessedStdQueryTokens(preProcessedStdTokens);
		asQueryDetails.setPreProcessedStemmedTokens(preProcessedStemmedTokens);
		asQueryDetails.setPreProcessedHistoricalSpans(preProcessedQueryHistoricalSpans);
		long endTime = System.currentTimeMillis();
		NLPTracer.endMethodAction("addOtherInformation", new StringTrace(""), startTime, endTime, TimeNotation.MILLI_SECOND, Boolean.TRUE);
	
	}
    

	/**
	 * Returns the refined spans. Each valid span is kept as it is, and every run of consecutive
	 * non-valid spans is merged into a single span of type "other".
	 *
	 * @param asSpans
	 * @return
	 */
	private static ASSpan[] getRefinedSpans(ASSpan[] asSpans) {
		try {
			List<ASSpan> refinedASSpans = new ArrayList<>();
			ArrayList<ArrayList<Integer>> groupASSpans = new ArrayList<>();
			ArrayList<Integer> groupIndeces = new ArrayList<>();
			// Groups span indexes in order. Example: A selected, b and c unselected, D selected
			// gives groups [0], [1, 2], [3].
			for(int i=0;i<asSpans.length;i++) {
				ASSpan asSpan = asSpans[i];
				if(asSpan.isValidToken()) {
					// A selected span closes any pending unselected run, so runs never cross a
					// selected span.
					if(!groupIndeces.isEmpty()) {
						groupASSpans.add((ArrayList<Integer>) groupIndeces.clone());
						groupIndeces = new ArrayList<>();
					}
					ArrayList<Integer> selectASSpanIndeces = new ArrayList<>();
					selectASSpanIndeces.add(i);
					groupASSpans.add(selectASSpanIndeces);
				}else {
					groupIndeces.add(i);
				}
			}

			// Flushes a run of unselected spans that reaches the end of the array.
			if(!groupIndeces.isEmpty()) {
				groupASSpans.add((ArrayList<Integer>) groupIndeces.clone());
			}

			for(ArrayList<Integer> groupIndexList : groupASSpans) {
				// A group of one is kept as it is, so a lone unselected span keeps its own type
				// instead of becoming other.
				if(groupIndexList.size() == 1) {
					refinedASSpans.add(asSpans[groupIndexList.get(0)]);
				}else {
					StringBuilder valueBuilder = new StringBuilder();
					// The merged span runs from the first member's start to the last member's end.
					// Values are concatenated with no separator, and the validity flag is left at
					// its default.
					int start = -1, end = -1;
					for(int i=0;i< groupIndexList.size() ;i++) {
						int index = groupIndexList.get(i);
						ASSpan asSpan = asSpans[index];
						if(i==0) {
							start = asSpan.getStart();
						}
						if(i==groupIndexList.size()-1) {
							end = asSpan.getEnd();
						}
						valueBuilder.append(asSpan.getSpanValue());
					}
					ASSpan asSpan = new ASSpan(start, end, "other", valueBuilder.toString());
					refinedASSpans.add(asSpan);
				}
			}

			return refinedASSpans.toArray(new ASSpan[refinedASSpans.size()]);
			
		}catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while preprocessing asSpans", e);
			return asSpans;
		}
		
		
	}


	/**
	 * Returns the standardized tokens for given pair
	 * @param stdValue
	 * @param isValidToken 
	 * @return
	 * @throws IOException 
	 */
	private static ArrayList<String> getStdTokens(String stdValue, Boolean isValidToken) throws IOException {
		ArrayList<String> stdTokens = new ArrayList<>();
		Tokenizer tokenizer = RAZUtil.getTokenizerClass();
		// A selected value stays as one token. Other values are split by the tokenizer.
		if(isValidToken) {
			stdTokens.add(stdValue);
		}else {
			stdTokens.addAll(Arrays.asList(tokenizer.tokenizeME(stdValue)));
		}
		return stdTokens;
	}


	/**
	 * Split the token by white space and returns the string array
	 * @param token
	 * @return
	 */
	private static String[] getTokens(String token) {
		
		ArrayList<String> tokensList = new ArrayList<String>();
		// Splitting on a single space leaves empty strings for repeated, leading or trailing
		// spaces, and the loop drops them. For example, "a  b " gives two words. Tabs are not
		// separators here.
		String[] tokensArr = token.split(" ");
		
		for (String indvToken : tokensArr) {
			if(indvToken.length() > 0) {
				tokensList.add(indvToken);
			}
			
		}
		return tokensList.toArray(new String[tokensList.size()]);
	}
	
	
	/**
	 * Returns the ASSpan object for the given input
	 * @param start
	 * @param end
	 * @param type
	 * @param tokenValue
	 * @return
	 */
	private static ASSpan getASSpan(int start, int end, String type, String tokenValue) {
		
		ASUtil.splitByWhiteSpace(tokenValue);
		ASSpan span = new ASSpan(start, end, type, tokenValue);
		return span;
	}
	

	/**
	 * Fetch the target position value from the JSON
	 * @param targetPosString
	 * @return
	 * @throws JSONException
	 */
	public static Integer getTargetPosition(String targetPosString) throws JSONException {
		
		// tp must be a string holding an integer. Without tp the result is null.
		JSONObject jsonObject = new JSONObject(targetPosString);
		if(jsonObject.has("tp")) {
			return Integer.parseInt((String)jsonObject.get("tp")); 
		}
		return null;
	}
	
	
	/**
	 * Updates the cluster ID and table ID from the first valid token with a single meta candidate
	 * @param metaDataHolder
	 * @param asSpans
	 * @throws InstantiationException
	 * @throws IllegalAccessException 
	 * @throws Exception 
	 */
	private static void updateClusterIDAndColumnDataHandler(MetaDataHolder metaDataHolder, List<ASSpan> asSpans) throws InstantiationException, IllegalAccessException, Exception {
		
		// The first selected span with exactly one candidate sets the cluster and table ID, and
		// the loop stops. Spans with several candidates are skipped. If none qualifies, the holder
		// is left unchanged.
		for (ASSpan asSpan : asSpans) {
			MetaDataInfo[] metaDataInfo = asSpan.getMetaInfo();
			Boolean isValidToken = asSpan.isValidToken();
			if(isValidToken && metaDataInfo != null && metaDataInfo.length == 1) {
				MetaDataInfo topMostColDetails = metaDataInfo[0];
				metaDataHolder.setClusterID(topMostColDetails.getClusterID());
				metaDataHolder.setTableID(topMostColDetails.getTableID());
				break;
			}
		}
	}

}
