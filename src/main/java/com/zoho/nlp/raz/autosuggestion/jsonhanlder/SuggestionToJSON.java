/*
 * Builds the JSON replies of the auto-suggestion service: suggestion lists grouped by category,
 * initial suggestions, alternates for a single token, query-suggestion lists, column metadata and
 * error replies. Each builder turns suggestion fragments, query spans or column lists into token
 * objects with short keys: "tt" for the type code, "tv" for the value, "cid" for column IDs, "asp"
 * for whether alternates are offered, plus flags such as "itv" and "vt". Columns the data model
 * does not permit are dropped. Column IDs go out as virtual IDs joined with underscores, resolved
 * through a per-instance cache. Columns written through the ID helpers are also recorded in a map
 * from table name to IDs, which getTableVSColumnsJSON turns into the "tc" section, so that map
 * must be filled before it is read. Several builders open and close NLPTracer actions and attach
 * the trace text to the reply.
 */
package com.zoho.nlp.raz.autosuggestion.jsonhanlder;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.autosuggestion.ASJSONConstants;
import com.zoho.nlp.conversation.FollowupQueries.FollowupQuery;
import com.zoho.nlp.conversation.SuggestedQueries.SuggestedQuery;
import com.zoho.nlp.querysuggestion.GeneratedQuery;
import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.raz.autosuggestion.RAZASUtil;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.raz.autosuggestion.ASUtil;
import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.autosuggestion.datastructure.Suggestion;
import com.zoho.nlp.autosuggestion.datastructure.SuggestionFragment;
import com.zoho.nlp.raz.columnvalueprocessor.ColumnValuesValidator;
import com.zoho.nlp.datamodel.meta.ColumnProperty;
import com.zoho.nlp.raz.datamodelapi.DataModelAPI;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.trace.LogTextColor;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.trace.NLPTracer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * This class constructs the JSON response object for the AutoSuggestions
 *
 */
public class SuggestionToJSON {

    /**
     * Logger
     */
    private static final Logger LOGGER = Logger.getLogger(SuggestionToJSON.class.getName());
    /**
     * Original ID ~ Virtual ID cache
     */
    private Map<Long, Long> virualVSOrgColID;

    /**
     * Constructor
     */
    public SuggestionToJSON() {
        // The cache starts empty for each instance, and nothing in this class removes entries. An
        // ID resolved once is served from the map for as long as the instance is used. The map is
        // keyed by the single ID passed in, whether that is a cluster, table or column ID.
        this.virualVSOrgColID = new HashMap<>();
    }

    /**
     * Returns the virtual ID for the specified DB ID and column ID
     *
     * @param dbID Database's ID
     * @param columnID Column's ID
     * @return Virtual ID
     */
    private Long getVirtualID(Long dbID, Long columnID) {
        // The lookup uses the passed ID alone; dbID matters only on a miss, when ASUtil computes
        // the value. A hit returns the stored value even when it is null, because containsKey
        // decides the branch rather than a null check.
        if (this.virualVSOrgColID.containsKey(columnID)) {
            return this.virualVSOrgColID.get(columnID);
        }
        // The result, null included, is stored below, so later calls for the same ID never reach
        // ASUtil again.
        Long virtualColumnID = ASUtil.getVirtualID(dbID, columnID);
        this.virualVSOrgColID.put(columnID, virtualColumnID);
        return virtualColumnID;
    }

    /**
     * Retrieves the column icon type for the suggestion
     *
     * @param colDetails Column meta data information
     * @return column icon type
     */
    private Integer getIconType(MetaDataInfo[] colDetails) {
        // Only the first column's type picks the icon, so the array must hold at least one
        // element, and a mix of column types shows the first one's icon.
        ColumnType iconType = colDetails[0].getColumnType();
        return ASUtil.getColTypeCode(iconType);
    }

    /**
     * Retrieves the JSON response for Errors
     *
     * @param tokensJSONArr Entered query tokens
     * @param suggestionAfter Suggestion-after value
     * @param requestID Request ID
     * @param exceptionMessage Exception message
     * @return JSON String response for the errors
     */
    public String getSuggestionJSONForError(JSONArray tokensJSONArr, String suggestionAfter, String requestID,
            String exceptionMessage) throws JSONException {
        // The keys mirror the success reply of getSuggestionsJSON, but "sug" is an empty array
        // here, where the success reply writes an object keyed by category code. A null exception
        // message leaves "er" out, because org.json's put removes a key given a null value.
        JSONObject queryJSONObject = new JSONObject();
        queryJSONObject.put("eqt", tokensJSONArr);
        queryJSONObject.put("sugaf", suggestionAfter);
        queryJSONObject.put("sug", new JSONArray());
        queryJSONObject.put("er", exceptionMessage);
        queryJSONObject.put("pc", new JSONArray());
        queryJSONObject.put("nextTemplates", new JSONArray());
        if (requestID != null) {
            queryJSONObject.put("rid", requestID);
        }
        return queryJSONObject.toString();
    }

    /**
     * Get the Meta information of each column which is flowed to the Auto
     * Suggestion Engine.
     *
     * @param dbID Database's ID
     * @param columnDetailsList Columns' meta data information
     * @return Meta Information
     */
    public JSONObject getMetaDataJSON(Long dbID, MetaDataInfo[] columnDetailsList) throws JSONException {
        // The start call here and the end call below bracket the method in the tracer under the
        // same action name, so the two must stay paired.
        NLPTracer.startMethodAction("SuggestionsToJSON.getMetaDataJSON", new StringTrace(""), Boolean.TRUE);
        Long startTime = System.currentTimeMillis();
        JSONObject metaDataJSONObj = new JSONObject();
        // A null list yields an empty object rather than an error.
        if (columnDetailsList != null) {
            for (MetaDataInfo metaDataInfo : columnDetailsList) {
                if (metaDataInfo == null) {
                    continue;
                }
                // This check passes both flags as true, with a null cluster and a null request,
                // unlike the suggestion builders, which pass false flags and the request. Columns
                // that fail it are left out of the metadata entirely.
                if (!DataModelAPI.isPermissionAvailable(metaDataInfo.getIDHolder(), Boolean.TRUE, Boolean.TRUE, dbID,
                        null, null)) {
                    continue;
                }
                String columnName;
                columnName = metaDataInfo.getColumnNameUsedInQuery();
                String virtualColumnID = null;
                // The key has three parts, the virtual cluster, table and column IDs, without the
                // synonym part used in token "cid" arrays; virtual IDs 7, 3 and 12 give "7_3_12".
                // A column with a null column ID gets no key, so its object is built but never
                // stored.
                if (metaDataInfo.getColumnID() != null) {
                    virtualColumnID = this.getVirtualID(dbID, metaDataInfo.getClusterID()) + "_" + this.getVirtualID(dbID, metaDataInfo.getTableID()) + "_" + this.getVirtualID(dbID, metaDataInfo.getColumnID());
                }
                String tableName = metaDataInfo.getTableName();
                JSONObject columnInfoJsonObj = new JSONObject();
                columnInfoJsonObj.put("cn", columnName);
                columnInfoJsonObj.put("tn", tableName);
                String[] synonyms = metaDataInfo.getSynonyms();
                JSONArray synonymsJSONArr = new JSONArray();
                // getSynonyms must not return null, as the loop reads the array directly.
                for (String synonym : synonyms) {
                    synonymsJSONArr.put(synonym);
                }
                columnInfoJsonObj.put("syn", synonymsJSONArr);
                if (virtualColumnID != null) {
                    // Two columns that resolve to the same key leave only the later one in the
                    // object.
                    metaDataJSONObj.put(virtualColumnID, columnInfoJsonObj);
                }
            }
        }
        Long endTime = System.currentTimeMillis();
        NLPTracer.endMethodAction("SuggestionsToJSON.getMetaDataJSON", new StringTrace(""), startTime, endTime, TimeNotation.MILLI_SECOND, Boolean.TRUE);
        return metaDataJSONObj;
    }

    /**
     * Returns the Column Value as per the specified column details. If the
     * columns are of different names, returns the lower case of the first
     * column's name. Else, returns the column name used in the query.
     *
     * @param colDetails Column details
     * @return Column name
     */
    private String getColumnValue(MetaDataInfo[] colDetails) {
        // Walks the names until the first case-insensitive mismatch; the flag is set on that first
        // mismatch, not only when every name differs. Example: "Sales" and "sales" match, so
        // "Sales" comes back unchanged; "Sales" and "Revenue" differ, so "sales" comes back. The
        // array must hold at least one element.
        String colName = null;
        Boolean allColsOfDiffName = false;
        for (MetaDataInfo colDetail : colDetails) {
            String tempColName = colDetail.getColumnNameUsedInQuery();
            if (colName != null && !colName.equalsIgnoreCase(tempColName)) {
                allColsOfDiffName = true;
                break;
            }
            colName = tempColName;
        }
        if (!allColsOfDiffName) {
            return colDetails[0].getColumnNameUsedInQuery();
        }
        return colDetails[0].getColumnNameUsedInQuery().toLowerCase();
    }

    /**
     * Returns the Template for the specified Suggestion meta information.
     *
     * @param suggestionFragList List of Suggestion meta information
     * @return Template for the Suggestion Meta information
     */
    private String getTemplateFromSuggestion(List<SuggestionFragment> suggestionFragList) {
        // The template is the plain concatenation of fragment values with no separator, so
        // fragments "sum" and "sales" give "sumsales". getSuggestionsJSON uses this string as the
        // key for removing duplicates inside one category.
        StringBuilder templateBuilder = new StringBuilder("");
        for (SuggestionFragment suggestionFragement : suggestionFragList) {
            templateBuilder.append(suggestionFragement.getTokenValue());
        }
        return templateBuilder.toString();
    }

    /**
     * Writes the map under "querysuggestion" as an array of objects with "query" and a parsed
     * "queryjson", in the map's insertion order.
     */
    public JSONObject getInitialQuerySuggestionJSON(LinkedHashMap<String, String> queries) throws Exception {
        ASUtil.getSuggestionCategoryCode("querysuggestion");
        JSONObject querySuggestionJSON = new JSONObject();
        // Each map value must be JSON object text, because getJSONArrayForQueryWithJSON parses it
        // and throws JSONException otherwise.
        querySuggestionJSON.put("querysuggestion", SuggestionToJSON.getJSONArrayForQueryWithJSON(queries));
        return querySuggestionJSON;
    }

    /**
     * The suggested questions of the query engine under "querysuggestion", in list order, as the
     * map form writes them.
     */
    public JSONObject getInitialQuerySuggestionJSON(List<GeneratedQuery> queries) throws Exception {
        // A LinkedHashMap keeps first-insertion order. If two generated queries share the same
        // text, the later JSON replaces the earlier one, but the entry stays at the first
        // position.
        LinkedHashMap<String, String> queriesMap = new LinkedHashMap<>();
        for (GeneratedQuery query : queries) {
            queriesMap.put(query.getQuery(), query.getQueryJSON());
        }
        return getInitialQuerySuggestionJSON(queriesMap);
    }

    /**
     * The follow-up queries under "querysuggestion", in list order: "query", "html" when the HTML
     * rendering is set, and "queryjson" (JSON object text) when the JSON rendering is set.
     */
    public JSONObject getFollowupQueriesJSON(List<FollowupQuery> followupQueries) throws JSONException {
        // Each follow-up query becomes one object through getQueryJSON. A JSON rendering that is
        // not valid object text makes the whole method throw.
        JSONArray jsonArray = new JSONArray();
        for (FollowupQuery followupQuery : followupQueries) {
            jsonArray.put(getQueryJSON(followupQuery.getQuery(), followupQuery.getQueryInHtml(), followupQuery.getJsonQuery()));
        }
        JSONObject followupQueriesJSON = new JSONObject();
        followupQueriesJSON.put("querysuggestion", jsonArray);
        return followupQueriesJSON;
    }

    /**
     * The suggested queries under "querysuggestion", as getFollowupQueriesJSON writes them, each
     * with its template "category" and "subcategory".
     */
    public JSONObject getInitialQuerySuggestionsJSON(List<SuggestedQuery> suggestedQueries) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (SuggestedQuery suggestedQuery : suggestedQueries) {
            JSONObject jsonObj = getQueryJSON(suggestedQuery.getQuery(), suggestedQuery.getQueryInHtml(), suggestedQuery.getQueryJson());
            // "category" is left out when the template category is null, while "subcategory" is
            // written without a check.
            if (suggestedQuery.getTemplateCategoryType() != null) {
                jsonObj.put("category", suggestedQuery.getTemplateCategoryType().toString());
            }
            jsonObj.put("subcategory", suggestedQuery.getTemplateSubCategory());
            jsonArray.put(jsonObj);
        }
        JSONObject querySuggestionJSON = new JSONObject();
        querySuggestionJSON.put("querysuggestion", jsonArray);
        return querySuggestionJSON;
    }

    /**
     * Used by both list builders. "query" is put even when null, in which case org.json leaves the
     * key out. The other two keys are added only when present, and the JSON text is parsed into a
     * nested object rather than kept as a string.
     */
    private static JSONObject getQueryJSON(String query, String queryInHtml, String queryJSON) throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("query", query);
        if (queryInHtml != null) {
            jsonObj.put("html", queryInHtml);
        }
        if (queryJSON != null) {
            jsonObj.put("queryjson", new JSONObject(queryJSON));
        }
        return jsonObj;
    }

    public JSONObject mergeQuerySuggestJSONWithAutoSuggestJSON(String autoSuggestionJSONString, String querySuggestionJSONString) throws JSONException {
        // Both inputs must be JSON object text. Any "querysuggestion" already in the
        // auto-suggestion object is replaced by the whole parsed query-suggestion object.
        JSONObject querySuggestionJSON = new JSONObject(querySuggestionJSONString);
        JSONObject autoSuggestionJSON = new JSONObject(autoSuggestionJSONString);
        autoSuggestionJSON.put("querysuggestion", querySuggestionJSON);
        return autoSuggestionJSON;
    }

    /**
     * Returns the no-table code as soon as any column explicitly says its table should not be
     * shown. A null answer counts as showing it. When no column objects, the incoming code is
     * returned unchanged, null included.
     */
    private Integer showTableNameInUI(MetaDataInfo[] metaDataInformationArr, Integer existingCode) {
        for (MetaDataInfo metaDataInformation : metaDataInformationArr) {
            Boolean tempShowTableNameInUI = metaDataInformation.showTableInUI();
            if (tempShowTableNameInUI != null && tempShowTableNameInUI.booleanValue() == Boolean.FALSE.booleanValue()) {
                return ASJSONConstants.UITEMPLATE_NO_TABLE_COLUMN_CODE;
            }
        }
        return existingCode;
    }

    /**
     * A null or empty array counts as permitted. The first holder the data model refuses ends the
     * check with false. An exception from the permission lookup is logged and also treated as a
     * refusal, so callers drop the item instead of failing the whole reply.
     */
    private Boolean arePermittedIDHolders(IDHolder[] idHolderArr, Long dbID, Long clusterID, HttpServletRequest request) {
        try {
            if (idHolderArr != null) {
                for (IDHolder idHolder : idHolderArr) {
                    if (!DataModelAPI.isPermissionAvailable(idHolder, Boolean.FALSE, Boolean.FALSE, dbID, clusterID, request)) {
                        return Boolean.FALSE;
                    }
                }
            }
            return Boolean.TRUE;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while checking the permission of IDHolders", e);
            return Boolean.FALSE;
        }
    }

    /**
     * Same rule as arePermittedIDHolders, applied to each column's ID holder. A null element
     * throws inside the try and so also yields false.
     */
    private Boolean arePermittedMetaDataInfo(MetaDataInfo[] metaDataInfoArr, Long dbID, Long clusterID, HttpServletRequest request) {
        try {
            if (metaDataInfoArr != null) {
                for (MetaDataInfo metaDataInfo : metaDataInfoArr) {
                    if (!DataModelAPI.isPermissionAvailable(metaDataInfo.getIDHolder(), Boolean.FALSE, Boolean.FALSE, dbID, clusterID, request)) {
                        return Boolean.FALSE;
                    }
                }
            }
            return Boolean.TRUE;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while checking the permission of IDHolders", e);
            return Boolean.FALSE;
        }
    }

    /**
     * Returns the JSON response string for the Category wise Suggestions and
     * Non-Categorized suggestions
     *
     * @param categoryWiseSuggestions Category wise suggestions
     * @param asSpans Query segments
     * @param spanLocationCombinationMap Mapping between segment and associated
     * list of columns
     * @param suggestionsAfter Suggestion-after value
     * @param extraSpaceRequired True if space character should be appended at
     * front of each suggestion
     * @param suggestionStartIndex Suggestion's Start Index
     * @param template Template
     * @param stdTemplate Standard Template
     * @param nextTemplates Matched Templates up to this segment
     * @param templatesMessage More information about matched templates
     * @param optionalMessage Additional Message
     * @param requestID Request ID
     * @return JSON response string
     */
    public String getSuggestionsJSON(Map<String, Set<Suggestion>> categoryWiseSuggestions,
            ASSpan[] asSpans, Map<Span, List<MetaDataInfo>> spanLocationCombinationMap,
            String suggestionsAfter, boolean extraSpaceRequired, int suggestionStartIndex, String template, String stdTemplate, String[] nextTemplates,
            StringBuilder templatesMessage, String optionalMessage, String requestID, Long zdbid, Long clusterId, HttpServletRequest request) throws JSONException, Exception {
        // This start call and the end call below both run without the true flag that
        // getMetaDataJSON passes.
        NLPTracer.startMethodAction("SuggestionToJSON.getSuggestionsJSON", new StringTrace(""));
        Long startTotalTime = System.currentTimeMillis();
        // The LinkedHashMap keeps category codes in the order in which they first produce a kept
        // suggestion. That order is reused for "pc", so the first category with output ends up
        // first.
        Map<Integer, JSONArray> categoryCodeWiseSuggestions = new LinkedHashMap<>();
        JSONObject categoryWiseSuggestionJSON = new JSONObject();
        Iterator categoryWiseSuggestionsIterator = categoryWiseSuggestions.entrySet().iterator();
        JSONArray prirotizedCategories = new JSONArray();
        int totalSuggCounter = 0;
        // Collects, per table name, every four-part virtual column ID written into the reply, from
        // both the suggestion fragments and the entered-query spans, so that "tc" can name each ID
        // the client sees.
        Map<String, Set<String>> tableVSVirtualColumns = new HashMap<>();
        while (categoryWiseSuggestionsIterator.hasNext()) {
            Map.Entry<String, Set<Suggestion>> entry = (Map.Entry) categoryWiseSuggestionsIterator.next();
            String suggestionCategory = entry.getKey();
            Integer suggestionCategoryCode = ASUtil.getSuggestionCategoryCode(suggestionCategory);
            Set<Suggestion> categorySuggestions = entry.getValue();
            totalSuggCounter += categorySuggestions.size();
            // The seen-set is rebuilt for each category, so the same suggestion text can appear in
            // two categories but only once in each. The copy kept is the first one met in the
            // set's iteration order.
            Set<String> exisingRawSuggestions = new HashSet<>();
            Iterator iterator = categorySuggestions.iterator();
            while (iterator.hasNext()) {
                Suggestion suggestion = (Suggestion) iterator.next();
                List<SuggestionFragment> suggestionFragList = suggestion.getSuggestionFragList();
                String rawSuggestion = this.getTemplateFromSuggestion(suggestionFragList);
                if (!exisingRawSuggestions.contains(rawSuggestion)) {
                    exisingRawSuggestions.add(rawSuggestion);
                    JSONArray suggestionsTokensJSONArr = new JSONArray();
                    Integer iconType = null;
                    String additionalInformationTemplate = null;
                    Integer uiTemplateCode = null;
                    // Per-suggestion state works as follows. iconType keeps the value from the
                    // last fragment that maps to columns. additionalInformationTemplate is fixed
                    // by the first fragment that yields one. uiTemplateCode is recomputed from
                    // that template on every fragment, so a no-table override from an earlier
                    // fragment can be replaced by a later one.
                    for (int j = 0; j < suggestionFragList.size(); j++) {
                        SuggestionFragment wordSuggestion = suggestionFragList.get(j);
                        String suggestionType = wordSuggestion.getTokenType();
                        Integer suggestionTypeCode = ASUtil.getTemplateCode(suggestionType);
                        String suggestionValue = wordSuggestion.getTokenValue();
                        MetaDataInfo[] metaDataInfoArr = wordSuggestion.getColumnsInfo();
                        IDHolder[] idHolderArr = RAZUtil.getIDHolders(metaDataInfoArr);
                        // A fragment whose columns are not all permitted is skipped on its own.
                        // The rest of the suggestion is still written, and no space token is added
                        // for the skipped part.
                        if (!this.arePermittedIDHolders(idHolderArr, zdbid, clusterId, request)) {
                            continue;
                        }
                        // getTemplateType returns an existing template unchanged, so only the
                        // first fragment with a table-style type and ID holders decides it.
                        additionalInformationTemplate = this.getTemplateType(suggestionType, additionalInformationTemplate, idHolderArr);
                        uiTemplateCode = ASUtil.getUITemplateCode(additionalInformationTemplate);
                        // When extraSpaceRequired is false, a fragment whose value is exactly ","
                        // sends control to the else branch below only at the first position, and
                        // the whole suggestion is discarded. Worked example: with
                        // fragments ["sum", "sales"] and extraSpaceRequired false, the tokens are
                        // [sum, " ", sales]. With extraSpaceRequired true they are [" ", sum, " ",
                        // sales]. A comma never gets a space in front of it.
                        if (extraSpaceRequired || j > 0 || !suggestionValue.equals(",")) {
                            if (j == 0 && !suggestionValue.equals(",")) {
                                if (extraSpaceRequired) {
                                    suggestionsTokensJSONArr.put(this.getJSONForSpace());
                                }
                            } else {
                                if (!suggestionValue.equals(",")) {
                                    suggestionsTokensJSONArr.put(this.getJSONForSpace());
                                }
                            }
                            JSONObject jsonObject = new JSONObject();
                            JSONArray virtualColIDArr = new JSONArray();
                            // These IDs carry the synonym index as a fourth part.
                            // updateColumnIDJSONArr records each one under its table in
                            // tableVSVirtualColumns for the "tc" section.
                            List<Pair<IDHolder, Byte>> idHolderVSSynonymIndexes = RAZUtil.getIDHoldersWithSynonymIndex(metaDataInfoArr);
                            this.updateColumnIDJSONArr(idHolderVSSynonymIndexes, virtualColIDArr, tableVSVirtualColumns, zdbid, request);
                            jsonObject.put("tt", suggestionTypeCode);
                            jsonObject.put("tv", suggestionValue);
                            // The cases share a pattern: with at least one column ID the token
                            // gets "cid" and column details, and without one it is marked "itv",
                            // except for datecriteria and datefunction. The "asp" value differs by
                            // case.
                            switch (suggestionType) {
                                case "column":
                                    // The ID array is empty when no holder has a column ID; the
                                    // token is then marked "itv" and offers no alternates. With
                                    // one ID the shown value becomes that column's query name.
                                    // With several, getColumnValue decides, and it lowercases when
                                    // the names differ.
                                    if (virtualColIDArr.length() > 0) {
                                        jsonObject.put("cid", virtualColIDArr);
                                        jsonObject.put("asp", this.areAlternateSuggestionsPossible(suggestionType));
                                        if (virtualColIDArr.length() == 1) {
                                            jsonObject.put("tv", metaDataInfoArr[0].getColumnNameUsedInQuery());
                                        } else {
                                            jsonObject.put("tv", this.getColumnValue(metaDataInfoArr));
                                        }
                                        // The icon comes from the first column, and a later
                                        // column-bearing fragment in the same suggestion
                                        // overwrites it.
                                        iconType = this.getIconType(metaDataInfoArr);
                                        //Get the information about whether the table name can be shown in UI. 
                                        uiTemplateCode = this.showTableNameInUI(metaDataInfoArr, uiTemplateCode);
                                    } else {
                                        jsonObject.put("itv", Boolean.TRUE);
                                        jsonObject.put("asp", ASJSONConstants.ASP_FALSE);
                                    }
                                    break;
                                // Handled like a column token; areAlternateSuggestionsPossible
                                // returns the true code for both types, so "asp" is true whenever
                                // columns exist.
                                case "dimension":
                                case "measure":
                                    if (virtualColIDArr.length() > 0) {
                                        jsonObject.put("cid", virtualColIDArr);
                                        jsonObject.put("asp", this.areAlternateSuggestionsPossible(suggestionType));
                                        if (virtualColIDArr.length() == 1) {
                                            jsonObject.put("tv", metaDataInfoArr[0].getColumnNameUsedInQuery());
                                        } else {
                                            jsonObject.put("tv", this.getColumnValue(metaDataInfoArr));
                                        }
                                        iconType = this.getIconType(metaDataInfoArr);
                                        //Get the information about whether the table name can be shown in UI. 
                                        uiTemplateCode = this.showTableNameInUI(metaDataInfoArr, uiTemplateCode);
                                    } else {
                                        jsonObject.put("itv", Boolean.TRUE);
                                        jsonObject.put("asp", ASJSONConstants.ASP_FALSE);
                                    }
                                    break;
                                // Unlike the column cases, several column IDs leave the fragment's
                                // own value in "tv". A criteria key without columns is still
                                // marked as offering alternates.
                                case "criteriaKey":
                                    if (virtualColIDArr.length() > 0) {
                                        jsonObject.put("cid", virtualColIDArr);
                                        jsonObject.put("asp", this.areAlternateSuggestionsPossible(suggestionType));
                                        if (virtualColIDArr.length() == 1) {
                                            jsonObject.put("tv", metaDataInfoArr[0].getColumnNameUsedInQuery());
                                        }
                                        iconType = this.getIconType(metaDataInfoArr);
                                        //Get the information about whether the table name can be shown in UI. 
                                        uiTemplateCode = this.showTableNameInUI(metaDataInfoArr, uiTemplateCode);
                                    } else {
                                        jsonObject.put("itv", Boolean.TRUE);
                                        jsonObject.put("asp", ASJSONConstants.ASP_TRUE);
                                    }
                                    break;
                                // A criteria value with columns is flagged as data and always
                                // offers alternates. Without columns it is marked "itv" and offers
                                // none.
                                case "criteria":
                                    if (virtualColIDArr.length() > 0) {
                                        jsonObject.put("cid", virtualColIDArr);
                                        jsonObject.put("asp", ASJSONConstants.ASP_TRUE);
                                        jsonObject.put("isData", Boolean.TRUE);
                                    } else {
                                        jsonObject.put("itv", Boolean.TRUE);
                                        jsonObject.put("asp", ASJSONConstants.ASP_FALSE);
                                    }
                                    break;
                                // A date criterion without columns gets no "itv" mark, only the
                                // no-alternates code.
                                case "datecriteria":
                                    if (virtualColIDArr.length() > 0) {
                                        jsonObject.put("cid", virtualColIDArr);
                                        jsonObject.put("asp", ASJSONConstants.ASP_TRUE);
                                        jsonObject.put("isData", Boolean.TRUE);
                                    } else {
                                        jsonObject.put("asp", ASJSONConstants.ASP_FALSE);
                                    }
                                    break;
                                // "cid" is written even when empty, and alternates are always
                                // offered, whatever columns were found.
                                case "datefunction":
                                    jsonObject.put("cid", virtualColIDArr);
                                    jsonObject.put("asp", ASJSONConstants.ASP_TRUE);
                                    break;
                                // Any other type, such as function or sort, gets no column data
                                // and takes "asp" from the type list in
                                // areAlternateSuggestionsPossible.
                                default:
                                    jsonObject.put("asp", this.areAlternateSuggestionsPossible(suggestionType));
                                    break;
                            }
                            // A comma kept at a later position is still sent as a token, but
                            // flagged as hidden for the client.
                            if (suggestionValue.equals(",")) {
                                jsonObject.put("hideToken", true);
                            }
                            suggestionsTokensJSONArr.put(jsonObject);
                        } else {
                            // A leading comma without extra space drops the whole suggestion
                            suggestionsTokensJSONArr = new JSONArray();
                            break;
                        }
                    }
                    JSONObject tokensJONObject = new JSONObject();
                    // An empty token array adds nothing for this suggestion, so it counts toward
                    // no category. This happens when a leading comma drops the suggestion or when
                    // every fragment is refused.
                    if (suggestionsTokensJSONArr.length() > 0) {
                        tokensJONObject.put("tk", suggestionsTokensJSONArr);
                        // "ic" and "ut" are added only when some fragment set them; "ut" can come
                        // from the template alone, without any column.
                        if (iconType != null) {
                            tokensJONObject.put("ic", iconType);
                        }
                        if (uiTemplateCode != null) {
                            tokensJONObject.put("ut", uiTemplateCode);
                        }
                        if (tokensJONObject.length() > 0) {
                            if (categoryCodeWiseSuggestions.containsKey(suggestionCategoryCode)) {
                                categoryCodeWiseSuggestions.get(suggestionCategoryCode).put(tokensJONObject);
                            } else {
                                JSONArray tempSuggestionsJSONArray = new JSONArray();
                                tempSuggestionsJSONArray.put(tokensJONObject);
                                categoryCodeWiseSuggestions.put(suggestionCategoryCode, tempSuggestionsJSONArray);
                            }
                        }
                    }
                }

            }
        }
        // Category codes become string keys of "sug", so code 3 becomes "3". "pc" below lists the
        // same codes as strings in the same order.
        Iterator suggIterator = categoryCodeWiseSuggestions.entrySet().iterator();
        while (suggIterator.hasNext()) {
            Map.Entry<Integer, JSONArray> suggEntry = (Map.Entry) suggIterator.next();
            Integer categoryCode = suggEntry.getKey();
            JSONArray categories = suggEntry.getValue();
            categoryWiseSuggestionJSON.put(categoryCode + "", categories);
        }
        Set<Integer> prioritizedCategories = categoryCodeWiseSuggestions.keySet();
        for (Integer category : prioritizedCategories) {
            prirotizedCategories.put(category + "");
        }
        JSONObject queryJSONObject = new JSONObject();
        // The entered-query tokens must be built before "tc" is computed. getCurrentQueryJSON adds
        // its span columns to tableVSVirtualColumns, and getTableVSColumnsJSON reads that map only
        // once.
        JSONArray enteredQueryJSONArr = this.getCurrentQueryJSON(asSpans, spanLocationCombinationMap, tableVSVirtualColumns, zdbid, clusterId, request);
        queryJSONObject.put("eqt", enteredQueryJSONArr);
        queryJSONObject.put("sug", categoryWiseSuggestionJSON);
        queryJSONObject.put("tc", this.getTableVSColumnsJSON(tableVSVirtualColumns, zdbid, request));
        queryJSONObject.put("sugaf", suggestionsAfter);
        queryJSONObject.put("pc", prirotizedCategories);
        if (RAZUtil.canUseNLPTracer()) {
            // The three template fields go out only when the tracer is enabled, and nextTemplates
            // must then be non-null.
            queryJSONObject.put("template", template);
            queryJSONObject.put("stdTemplate", stdTemplate);
            JSONArray nextTemplatesJSONArr = new JSONArray();
            for (int i = 0; i < nextTemplates.length; i++) {
                nextTemplatesJSONArr.put(nextTemplates[i]);
            }
            queryJSONObject.put("nextTemplates", nextTemplatesJSONArr);
        }
        if (RAZUtil.isNLPReportsInTestingMode()) {
            // In testing mode, every ID in the entered-query tokens is resolved back to its table
            // and column name under "columnIDMeta".
            queryJSONObject.put("columnIDMeta", getTableAndColumnNameForASSpans(enteredQueryJSONArr, zdbid, request));
        }
        if (optionalMessage != null) {
            queryJSONObject.put("er", optionalMessage);
        }
        if (requestID != null) {
            queryJSONObject.put("rid", requestID);
        }
        queryJSONObject.toString();

        Long endTotalTime = System.currentTimeMillis();
        NLPTracer.endMethodAction("SuggestionToJSON.getSuggestionsJSON", new StringTrace(""), startTotalTime, endTotalTime, TimeNotation.MILLI_SECOND, Boolean.FALSE);
        // The trace is closed before getHTMLTraceString is read. The strings are attached only
        // when at least two come back: index 1 as "timelog" and index 0 as "nlptrace".
        String[] nlpTracers = NLPTracer.getHTMLTraceString();
        if (nlpTracers != null && nlpTracers.length >= 2) {
            queryJSONObject.put("timelog", nlpTracers[1]);
            queryJSONObject.put("nlptrace", nlpTracers[0]);
        }
        return queryJSONObject.toString();
    }

    /**
     * Builds four-part IDs from the cached virtual IDs plus the synonym index; virtual IDs 7, 3
     * and 12 with synonym index 2 give "7_3_12_2". Holders without a column ID are skipped, and a
     * null list does nothing. Each ID goes into the JSON array, but it is grouped under its table
     * only when the data model returns the column. An unknown column therefore appears in "cid"
     * but not in "tc".
     */
    private void updateColumnIDJSONArr(List<Pair<IDHolder, Byte>> idHoldersVSSynonymIndexes, JSONArray virtualColsJSONArray, Map<String, Set<String>> tableVSVirtualCols, Long dbID, HttpServletRequest request) throws Exception {
        if (idHoldersVSSynonymIndexes != null) {
            for (Pair<IDHolder, Byte> idHolderVSSynonymIndex : idHoldersVSSynonymIndexes) {
                IDHolder idHolder = idHolderVSSynonymIndex.getFirst();
                byte synonymIndex = idHolderVSSynonymIndex.getSecond();
                if (idHolder.getColumnID() != null) {
                    String virtualID = this.getVirtualID(dbID, idHolder.getClusterID()) + "_" + this.getVirtualID(dbID, idHolder.getTableID()) + "_" + this.getVirtualID(dbID, idHolder.getColumnID()) + "_" + synonymIndex;
                    virtualColsJSONArray.put(virtualID);
                    MetaDataInfo metaDataInformation = DataModelAPI.getMetaCandidate(dbID, idHolder.getClusterID(), idHolder.getTableID(), idHolder.getColumnID(), request);
                    if (metaDataInformation != null) {
                        String tableName = metaDataInformation.getTableName();
                        if (tableVSVirtualCols.containsKey(tableName)) {
                            tableVSVirtualCols.get(tableName).add(virtualID);
                        } else {
                            Set<String> virtualColIDS = new HashSet<>();
                            virtualColIDS.add(virtualID);
                            tableVSVirtualCols.put(tableName, virtualColIDS);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same as the pair form, but the synonym part is fixed at -1, as in "7_3_12_-1". That ID still
     * splits on underscores into four parts, and its last part parses as a byte in
     * getTableVSColumnsJSON.
     */
    private void updateColumnIDJSONArr(IDHolder[] colDetails, JSONArray virtualColsJSONArray, Map<String, Set<String>> tableVSVirtualCols, Long dbID, HttpServletRequest request) throws Exception {
        if (colDetails != null) {
            for (IDHolder idHolder : colDetails) {
                if (idHolder.getColumnID() != null) {
                    String virtualID = this.getVirtualID(dbID, idHolder.getClusterID()) + "_" + this.getVirtualID(dbID, idHolder.getTableID()) + "_" + this.getVirtualID(dbID, idHolder.getColumnID()) + "_" + "-1";
                    virtualColsJSONArray.put(virtualID);
                    MetaDataInfo metaDataInformation = DataModelAPI.getMetaCandidate(dbID, idHolder.getClusterID(), idHolder.getTableID(), idHolder.getColumnID(), request);
                    if (metaDataInformation != null) {
                        String tableName = metaDataInformation.getTableName();
                        if (tableVSVirtualCols.containsKey(tableName)) {
                            tableVSVirtualCols.get(tableName).add(virtualID);
                        } else {
                            Set<String> virtualColIDS = new HashSet<>();
                            virtualColIDS.add(virtualID);
                            tableVSVirtualCols.put(tableName, virtualColIDS);
                        }
                    }
                }
            }
        }
    }

    /**
     * Form used when no template has been chosen yet.
     */
    private String getTemplateType(String tokenType, IDHolder[] idHolderArr) {
        return getTemplateType(tokenType, null, idHolderArr);
    }

    /**
     * An existing template always wins. Otherwise dimension, measure and criteria-key types map to
     * "table". Date, numeric and plain criteria, top/bottom and date functions map to
     * "tableAndColumn". Any other type, a null type or an empty holder array gives null, which
     * callers pass on to ASUtil for the UI code. The holder array must be non-null whenever the
     * type is non-null.
     */
    private String getTemplateType(String tokenType, String existingTemplate, IDHolder[] idHolderArr) {
        if (existingTemplate != null) {
            return existingTemplate;
        }
        if (tokenType != null && (idHolderArr.length > 0)) {

            if (tokenType.equals("dimension") || tokenType.equals("measure") || tokenType.equals("criteriaKey")) {
                return "table";
            } else if (tokenType.equals("datecriteria") || tokenType.equals("numericcriteria") || tokenType.equals("criteria") || tokenType.equals("topbottom") || tokenType.equals("datefunction")) {
                return "tableAndColumn";
            }
        }
        return null;
    }

    /**
     * Only nine types get the true code: dimension, measure, column, function, datefunction,
     * criteriaKey, windowfunction, reporttype and sort. Every other type, null included, gets the
     * false code. Criteria and datecriteria are not in the list, so branches that offer alternates
     * for them set the true code directly.
     */
    private Integer areAlternateSuggestionsPossible(String tokenType) {
        if (tokenType != null) {
            if (tokenType.equals("dimension") || tokenType.equals("measure") || tokenType.equals("column") || tokenType.equals("function") || tokenType.equals("datefunction") || tokenType.equals("criteriaKey") || tokenType.equals("windowfunction") || tokenType.equals("reporttype") || tokenType.equals("sort")) {
                return ASJSONConstants.ASP_TRUE;
            }
        } else {
            return ASJSONConstants.ASP_FALSE;
        }
        return ASJSONConstants.ASP_FALSE;
    }

    /**
     * Returns the JSON response string for the Initial Suggestions
     *
     * @param deDuplicatedLocationMap Column with duplicate name mapped to
     * original columns
     * @param measureFunctions Aggregate functions
     * @param dateFunctions Date functions
     * @param topBotCriteria Top/bottom criteria
     * @param metaData Meta information about each columns referred in user queries.
     * @param request HTTP Servlet Request
     * @param startTime Starting time of NLP Engine
     * @return JSON response string for the Initial Suggestions
     * @throws org.json.JSONException Exception on JSON parsing
     * @throws java.lang.Exception
     */
    public String getInitialSuggestionsJSON(Map<String, List<MetaDataInfo>> deDuplicatedLocationMap, String[] measureFunctions,
            String[] dateFunctions, String[] topBotCriteria, JSONObject metaData, Long dbID, HttpServletRequest request, Long startTime)
            throws JSONException, Exception {
        // Traced under its own name in blue. At the end, the "ASEngine" action is also closed
        // using the passed startTime.
        NLPTracer.startMethodAction("SuggestionToJSON.getInitialSuggestionsJSON", new StringTrace(""), Boolean.TRUE, LogTextColor.BLUE);
        Long startJSONConvTime = System.currentTimeMillis();
        JSONObject queryJSONObject = new JSONObject();
        JSONArray measureSuggestionsJSONArr = new JSONArray();
        JSONArray dimensionSuggestionsJSONArr = new JSONArray();
        JSONArray miscSuggestionsJSONArr = new JSONArray();
        JSONArray prirotizedCategories = new JSONArray();
        // Each map entry is one column name with its de-duplicated columns. Its value is read as
        // an ArrayList, so the map's lists must be ArrayList instances or the read throws
        // ClassCastException.
        Iterator iterator = deDuplicatedLocationMap.entrySet().iterator();
        Map<String, Set<String>> tableVSVirtualColumns = new HashMap<>();
        while (iterator.hasNext()) {
            Map.Entry<String, ArrayList<MetaDataInfo>> entry = (Map.Entry) iterator.next();
            ArrayList<MetaDataInfo> metaDataInfoList = entry.getValue();
            IDHolder[] idHolders = RAZUtil.getIDHolders(metaDataInfoList.toArray(new MetaDataInfo[metaDataInfoList.size()]));
            List<Pair<IDHolder, Byte>> idHoldersVSSynonymIndex = RAZUtil.getIDHoldersWithSynonymIndex(metaDataInfoList.toArray(new MetaDataInfo[metaDataInfoList.size()]));
            Integer iconType = null;
            String tokenType = null;
            Integer tokenTypeCode = null;
            Boolean isValidTokenType = true;
            // The column IDs, with synonym indexes, are computed once per entry before the
            // permission loop. They therefore include columns the loop later finds unpermitted,
            // and they are shared by every object this entry produces.
            JSONArray columnIDArr = new JSONArray();
            updateColumnIDJSONArr(idHoldersVSSynonymIndex, columnIDArr, tableVSVirtualColumns, dbID, request);
            // Each pass of this loop appends one suggestion object, built from the type found so
            // far, so output is produced per pass rather than per map entry. The break below
            // leaves the loop before the current pass appends its object.
            for (int i = 0; i < metaDataInfoList.size(); i++) {
                MetaDataInfo columnDetails = metaDataInfoList.get(i);
                if (DataModelAPI.isPermissionAvailable(columnDetails.getIDHolder(), Boolean.FALSE, Boolean.FALSE, dbID, null, request)) {
                    Integer tempTokenType = null;
                    if (isValidTokenType) {
                        // Number, positive number, decimal, currency and percent columns count as
                        // measures; every other column type counts as a dimension. A column the
                        // data model refuses leaves the type as it was.
                        if (columnDetails.getColumnType() == ColumnType.NUMBER || columnDetails.getColumnType() == ColumnType.POSITIVE_NUMBER || columnDetails.getColumnType() == ColumnType.DECIMAL_NUMBER
                                || columnDetails.getColumnType() == ColumnType.CURRENCY || columnDetails.getColumnType() == ColumnType.PERCENT) {
                            tempTokenType = ASJSONConstants.TYPE_MEASURE_CODE;
                        } else {
                            tempTokenType = ASJSONConstants.TYPE_DIMENSION_CODE;
                        }
                    }
                    // The first permitted column fixes the token type name and its code. A later
                    // permitted column that fails the comparison against it clears
                    // isValidTokenType and ends the loop.
                    if (tokenType == null && tempTokenType != null) {
                        tokenType = ASUtil.getTemplate(tempTokenType);
                        tokenTypeCode = tempTokenType;
                    } else {
                        if (tempTokenType != null && !tokenType.equals(tempTokenType)) {
                            isValidTokenType = false;
                            break;
                        }
                    }
                }
                JSONObject measureSuggestionsJSON = new JSONObject();
                measureSuggestionsJSON.put("cid", columnIDArr);
                // With one ID the first column's query name is shown; otherwise getColumnValue
                // decides, and it lowercases when the names differ.
                if (columnIDArr.length() == 1) {
                    measureSuggestionsJSON.put("tv", metaDataInfoList.get(0).getColumnNameUsedInQuery());
                } else {
                    measureSuggestionsJSON.put("tv", this.getColumnValue(metaDataInfoList.toArray(new MetaDataInfo[metaDataInfoList.size()])));
                }
                String additionalInformationTemplate = getTemplateType(tokenType, idHolders);
                Integer uiTemplateCode = ASUtil.getUITemplateCode(additionalInformationTemplate);
                // Without a known type the object carries no "tt" and offers no alternates.
                if (tokenType != null) {
                    measureSuggestionsJSON.put("tt", tokenTypeCode);
                    measureSuggestionsJSON.put("asp", this.areAlternateSuggestionsPossible(tokenType));
                } else {
                    measureSuggestionsJSON.put("asp", ASJSONConstants.ASP_FALSE);
                }
                JSONArray tokenJSONArray = new JSONArray();
                tokenJSONArray.put(measureSuggestionsJSON);
                if (metaDataInfoList.size() > 0) {
                    // The icon comes from the first column in the list, whether or not that column
                    // was permitted.
                    iconType = this.getIconType(metaDataInfoList.toArray(new MetaDataInfo[metaDataInfoList.size()]));
                }
                JSONObject tokensJSONObject = new JSONObject();
                tokensJSONObject.put("tk", tokenJSONArray);
                if (uiTemplateCode != null) {
                    tokensJSONObject.put("ut", uiTemplateCode);
                }
                if (iconType != null) {
                    tokensJSONObject.put("ic", iconType);
                }
                // A null tokenType, left when no column has been permitted yet, falls to the
                // misc category.
                switch (tokenType == null ? "" : tokenType) {
                    case "measure":
                        measureSuggestionsJSONArr.put(tokensJSONObject);
                        break;
                    case "dimension":
                        dimensionSuggestionsJSONArr.put(tokensJSONObject);
                        break;
                    default:
                        miscSuggestionsJSONArr.put(tokensJSONObject);
                        break;
                }
            }
        }
        // Categories are added in a fixed order: measure, dimension, date functions, functions,
        // top/bottom, then misc. "pc" lists them in that order. Empty groups are left out, and
        // here the codes go into "pc" as numbers, where getSuggestionsJSON writes strings.
        JSONObject categoryWiseSuggestions = new JSONObject();
        if (measureSuggestionsJSONArr.length() > 0) {
            Integer suggestionCategoryCode = ASUtil.getSuggestionCategoryCode("measure");
            prirotizedCategories.put(suggestionCategoryCode);
            categoryWiseSuggestions.put(suggestionCategoryCode + "", measureSuggestionsJSONArr);
        }
        if (dimensionSuggestionsJSONArr.length() > 0) {
            Integer suggestionCategoryCode = ASUtil.getSuggestionCategoryCode("dimension");
            prirotizedCategories.put(suggestionCategoryCode);
            categoryWiseSuggestions.put(suggestionCategoryCode + "", dimensionSuggestionsJSONArr);
        }
        // dateFunctions, measureFunctions and topBotCriteria must all be non-null. Each non-empty
        // one becomes a category of single-token suggestions built by getJSONForDefaultEntities.
        if (dateFunctions.length > 0) {
            Integer suggestionCategoryCode = ASUtil.getSuggestionCategoryCode("datefunction");
            prirotizedCategories.put(suggestionCategoryCode);
            categoryWiseSuggestions.put(suggestionCategoryCode + "", this.getJSONForDefaultEntities("datefunction", dateFunctions));
        }
        if (measureFunctions.length > 0) {
            Integer suggestionCategoryCode = ASUtil.getSuggestionCategoryCode("function");
            prirotizedCategories.put(suggestionCategoryCode);
            categoryWiseSuggestions.put(suggestionCategoryCode + "", this.getJSONForDefaultEntities("function", measureFunctions));
        }
        if (topBotCriteria.length > 0) {
            Integer suggestionCategoryCode = ASUtil.getSuggestionCategoryCode("topbottom");
            prirotizedCategories.put(suggestionCategoryCode);
            categoryWiseSuggestions.put(suggestionCategoryCode + "", this.getJSONForDefaultEntities("topbottom", topBotCriteria));
        }
        if (miscSuggestionsJSONArr.length() > 0) {
            Integer suggestionCategoryCode = ASUtil.getSuggestionCategoryCode("misc");
            prirotizedCategories.put(suggestionCategoryCode);
            categoryWiseSuggestions.put(suggestionCategoryCode + "", miscSuggestionsJSONArr);
        }
        queryJSONObject.put("sug", categoryWiseSuggestions);
        queryJSONObject.put("md", metaData);
        queryJSONObject.put("pc", prirotizedCategories);
        queryJSONObject.put("tc", this.getTableVSColumnsJSON(tableVSVirtualColumns, dbID, request));
        Long endJSONConvTime = System.currentTimeMillis();
        NLPTracer.endMethodAction("SuggestionToJSON.getInitialSuggestionsJSON", new StringTrace(""), startJSONConvTime, endJSONConvTime, TimeNotation.MILLI_SECOND, Boolean.TRUE, LogTextColor.BLUE);
        NLPTracer.endMethodAction("ASEngine", new StringTrace(""), startTime, endJSONConvTime, TimeNotation.MILLI_SECOND, Boolean.TRUE, LogTextColor.RED);
        if (RAZUtil.canUseNLPTracer()) {
            // In tracer mode the trace strings are read without a length check: index 0 goes to
            // "nlptrace" and index 1 to "timelog".
            String[] nlpTracers = NLPTracer.getHTMLTraceString();
            queryJSONObject.put("nlptrace", nlpTracers[0]);
            queryJSONObject.put("timelog", nlpTracers[1]);
        }
        return queryJSONObject.toString();
    }

    /**
     * Builds a separator token: the "other" type code, a single space as its value, and the false
     * alternates code, because areAlternateSuggestionsPossible treats null as offering no
     * alternates.
     */
    public JSONObject getJSONForSpace() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("tt", ASJSONConstants.TYPE_OTHER_CODE);
        jsonObject.put("tv", " ");
        jsonObject.put("asp", this.areAlternateSuggestionsPossible(null));
        return jsonObject;
    }

    public void updateColsIDJSON(Long dbID, MetaDataInfo[] colsDetails, JSONArray columnArr) {
        // Passes a throwaway map, so the table grouping is discarded and only the column array is
        // filled.
        this.updateColsIDJSON(dbID, colsDetails, columnArr, new HashMap<>());
    }

    /**
     * The fourth ID part is the column's own index from getIndex. The table name comes straight
     * from the MetaDataInfo, with no data-model lookup. Columns with a null column ID are skipped.
     * The array must be non-null and hold no null elements.
     */
    public void updateColsIDJSON(Long dbID, MetaDataInfo[] colsDetails, JSONArray columnArr, Map<String, Set<String>> tableVSColumns) {
        for (int i = 0; i < colsDetails.length; i++) {
            if (colsDetails[i].getColumnID() != null) {
                String virtualColumnID = this.getVirtualID(dbID, colsDetails[i].getClusterID()) + "_" + this.getVirtualID(dbID, colsDetails[i].getTableID()) + "_" + this.getVirtualID(dbID, colsDetails[i].getColumnID()) + "_" + colsDetails[i].getIndex();
                columnArr.put(virtualColumnID);
                String tableName = colsDetails[i].getTableName();
                if (tableVSColumns.containsKey(tableName)) {
                    tableVSColumns.get(tableName).add(virtualColumnID);
                } else {
                    Set<String> virtualColIDs = new HashSet<>();
                    virtualColIDs.add(virtualColumnID);
                    tableVSColumns.put(tableName, virtualColIDs);
                }
            }
        }
    }

    /**
     * Turns each entered-query span into one token object. A span whose columns are not all
     * permitted keeps only "vt", "tt" and "tv". Columns written to "cid" are added to
     * tableVSColumns, which the caller later turns into "tc".
     */
    public JSONArray getCurrentQueryJSON(ASSpan[] asSpans, Map<Span, List<MetaDataInfo>> spanLocationCombinationMap, Map<String, Set<String>> tableVSColumns, Long zdbid, Long clusterId, HttpServletRequest request) throws JSONException, Exception {
        JSONArray jsonArray = new JSONArray();
        for (ASSpan asSpan : asSpans) {
            JSONObject jsonObject = new JSONObject();
            MetaDataInfo[] multiMetaDataInformation = this.getColsDetailsFromMappedColsDetails(spanLocationCombinationMap, asSpan);
            // Column details are added only when all mapped columns are permitted
            if (this.arePermittedMetaDataInfo(multiMetaDataInformation, zdbid, clusterId, request)) {
                // For dimension, measure and criteria-key spans, IDs go out only when the token is
                // valid and has columns. A span with no columns is marked "isSynonym" or "itv"
                // according to isSynonym; a null isSynonym adds neither. An invalid token that has
                // columns gets neither "cid" nor a mark. All of these except criteria keys offer
                // alternates.
                if (asSpan.getSpanType().equals("dimension") || asSpan.getSpanType().equals("measure")
                        || asSpan.getSpanType().equals("criteriaKey")) {

                    if (multiMetaDataInformation.length > 0 && asSpan.isValidToken()) {
                        JSONArray columnArr = new JSONArray();
                        this.updateColsIDJSON(zdbid, multiMetaDataInformation, columnArr, tableVSColumns);
                        jsonObject.put("cid", columnArr);
                    } else if (multiMetaDataInformation.length == 0) {
                        Boolean isSynonym = asSpan.isSynonym();
                        if (isSynonym != null) {
                            if (isSynonym) {
                                jsonObject.put("isSynonym", Boolean.TRUE);
                            } else {
                                jsonObject.put("itv", Boolean.TRUE);
                            }
                        }
                    }
                    if (!asSpan.getSpanType().equals("criteriaKey")) {
                        jsonObject.put("asp", ASJSONConstants.ASP_TRUE);
                    } else {
                        jsonObject.put("asp", ASJSONConstants.ASP_FALSE);
                    }
                } else if (asSpan.getSpanType().equals("datecriteria")) {
                    // A date criterion with columns always writes them, valid token or not;
                    // without columns it is marked "itv".
                    if (multiMetaDataInformation.length > 0) {
                        JSONArray columnArr = new JSONArray();
                        this.updateColsIDJSON(zdbid, multiMetaDataInformation, columnArr, tableVSColumns);
                        jsonObject.put("cid", columnArr);
                    } else {
                        jsonObject.put("itv", Boolean.TRUE);
                    }
                    jsonObject.put("asp", ASJSONConstants.ASP_TRUE);
                } else if (asSpan.getSpanType().equals("criteria")) {

                    // When column-data validation is on, the columns are replaced by what
                    // ColumnValuesValidator returns for the span's value. An empty result leads to
                    // the "itv" branch below.
                    if (RAZUtil.canUseReportsColumnDataForAutoSuggestValidation()) {
                        multiMetaDataInformation = ColumnValuesValidator.getMetaDataInformationThatHaveTargetData(multiMetaDataInformation, asSpan.getSpanValue(), asSpan, new DBDetails<>(zdbid));
                    }

                    // For an invalid token, "cid" is still written, but as an empty array next to
                    // the data flag.
                    if (multiMetaDataInformation.length > 0) {
                        JSONArray columnArr = new JSONArray();
                        if (asSpan.isValidToken()) {
                            this.updateColsIDJSON(zdbid, multiMetaDataInformation, columnArr, tableVSColumns);
                        }
                        jsonObject.put("cid", columnArr);
                        jsonObject.put("asp", ASJSONConstants.ASP_TRUE);
                        jsonObject.put("isData", Boolean.TRUE);
                    } else {
                        jsonObject.put("asp", ASJSONConstants.ASP_TRUE);
                        jsonObject.put("itv", Boolean.TRUE);
                    }

                    if (asSpan.isValidToken()) {
                        asSpan.setValidToken(Boolean.TRUE);
                    }
                } else if (asSpan.getSpanType().equals("datefunction")) {
                    // Unlike the other branches this one checks for null, and it never marks
                    // "itv".
                    if (multiMetaDataInformation != null && multiMetaDataInformation.length > 0) {
                        JSONArray columnArr = new JSONArray();
                        this.updateColsIDJSON(zdbid, multiMetaDataInformation, columnArr, tableVSColumns);
                        jsonObject.put("cid", columnArr);
                    }
                    jsonObject.put("asp", ASJSONConstants.ASP_TRUE);
                } else if (asSpan.getSpanType().equals("function")) {
                    jsonObject.put("asp", ASJSONConstants.ASP_TRUE);
                } else if (asSpan.getSpanType().equals("reporttype") || asSpan.getSpanType().equals("sort")) {
                    jsonObject.put("asp", ASJSONConstants.ASP_TRUE);
                } else {
                    jsonObject.put("asp", areAlternateSuggestionsPossible(asSpan.getSpanType()));
                }
            }
            // "vt", "tt" and "tv" are written for every span, whether or not its columns were
            // permitted.
            if (asSpan.isValidToken()) {
                jsonObject.put("vt", Boolean.TRUE);
            }
            jsonObject.put("tt", ASUtil.getTemplateCode(asSpan.getSpanType()));
            jsonObject.put("tv", asSpan.getSpanValue());
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }

    /**
     * The form for a database given by its details and columns of the current model
     * (MetaDataInfo), with the same rules as the form above: columns come from the span, or else
     * from the interpretation's mapping, and are written only when all of them are permitted.
     */
    public JSONArray getCurrentQueryJSON(ASSpan[] asSpans, Map<Span, List<MetaDataInfo>> spanLocationCombinationMap, Map<String, Set<String>> tableVSColumns, DBDetails dbDetails) throws JSONException, Exception {
        JSONArray jsonArray = new JSONArray();
        for (ASSpan asSpan : asSpans) {
            JSONObject jsonObject = new JSONObject();
            // The span's own columns come first. The map is consulted only when those are null or
            // empty, using a key span built from start, end and type at probability 1. A missing
            // key gives an empty array, so the later length checks never see null.
            MetaDataInfo[] multiMetaDataInfo = asSpan.getMetaInfo();
            if (multiMetaDataInfo == null || multiMetaDataInfo.length == 0) {
                List<MetaDataInfo> mappedColumns = spanLocationCombinationMap.get(new Span(asSpan.getStart(), asSpan.getEnd(), asSpan.getSpanType(), 1));
                multiMetaDataInfo = mappedColumns != null ? mappedColumns.toArray(new MetaDataInfo[mappedColumns.size()]) : new MetaDataInfo[0];
            }
            String spanType = asSpan.getSpanType();
            // Unlike the request form, criteria columns are not narrowed by column-value
            // validation here.
            if (this.arePermittedMetaDataInfo(multiMetaDataInfo, dbDetails)) {
                if (spanType.equals("dimension") || spanType.equals("measure") || spanType.equals("criteriaKey")) {
                    if (multiMetaDataInfo.length > 0 && asSpan.isValidToken()) {
                        JSONArray columnArr = new JSONArray();
                        ASJSONUtil.updateColsIDJSON(dbDetails, multiMetaDataInfo, columnArr, tableVSColumns);
                        jsonObject.put("cid", columnArr);
                    } else if (multiMetaDataInfo.length == 0 && asSpan.isSynonym() != null) {
                        // A null isSynonym writes neither flag; true writes "isSynonym" and false
                        // writes "itv".
                        jsonObject.put(asSpan.isSynonym() ? "isSynonym" : "itv", Boolean.TRUE);
                    }
                    jsonObject.put("asp", spanType.equals("criteriaKey") ? ASJSONConstants.ASP_FALSE : ASJSONConstants.ASP_TRUE);
                } else if (spanType.equals("datecriteria")) {
                    if (multiMetaDataInfo.length > 0) {
                        JSONArray columnArr = new JSONArray();
                        ASJSONUtil.updateColsIDJSON(dbDetails, multiMetaDataInfo, columnArr, tableVSColumns);
                        jsonObject.put("cid", columnArr);
                    } else {
                        jsonObject.put("itv", Boolean.TRUE);
                    }
                    jsonObject.put("asp", ASJSONConstants.ASP_TRUE);
                } else if (spanType.equals("criteria")) {
                    if (multiMetaDataInfo.length > 0) {
                        JSONArray columnArr = new JSONArray();
                        if (asSpan.isValidToken()) {
                            ASJSONUtil.updateColsIDJSON(dbDetails, multiMetaDataInfo, columnArr, tableVSColumns);
                        }
                        jsonObject.put("cid", columnArr);
                        jsonObject.put("isData", Boolean.TRUE);
                    } else {
                        jsonObject.put("itv", Boolean.TRUE);
                    }
                    jsonObject.put("asp", ASJSONConstants.ASP_TRUE);
                } else if (spanType.equals("datefunction")) {
                    if (multiMetaDataInfo.length > 0) {
                        JSONArray columnArr = new JSONArray();
                        ASJSONUtil.updateColsIDJSON(dbDetails, multiMetaDataInfo, columnArr, tableVSColumns);
                        jsonObject.put("cid", columnArr);
                    }
                    jsonObject.put("asp", ASJSONConstants.ASP_TRUE);
                } else if (spanType.equals("function") || spanType.equals("reporttype") || spanType.equals("sort")) {
                    jsonObject.put("asp", ASJSONConstants.ASP_TRUE);
                } else {
                    jsonObject.put("asp", ASJSONUtil.areAlternateSuggestionsPossible(spanType));
                }
            }
            if (asSpan.isValidToken()) {
                jsonObject.put("vt", Boolean.TRUE);
            }
            // Here the type code comes from RAZASUtil and the fallback alternates value from
            // ASJSONUtil, rather than from ASUtil and this class.
            jsonObject.put("tt", RAZASUtil.getTemplateCode(spanType));
            jsonObject.put("tv", asSpan.getSpanValue());
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }

    /**
     * A column is permitted when the data model gives its permitted operations. A null element or
     * a failing lookup yields false.
     */
    private Boolean arePermittedMetaDataInfo(MetaDataInfo[] metaDataInfoArr, DBDetails dbDetails) {
        // A null array throws inside the try and so also yields false, while an empty array passes
        // as permitted.
        try {
            for (MetaDataInfo metaDataInfo : metaDataInfoArr) {
                if (DataModelUtil.getPermittedOperationsForColumn(metaDataInfo.getIDHolder(), Boolean.FALSE, Boolean.FALSE, dbDetails) == null) {
                    return Boolean.FALSE;
                }
            }
            return Boolean.TRUE;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while checking the permission of columns", e);
            return Boolean.FALSE;
        }
    }

    /**
     * Retrieves the associated columns for the specified ASSpan.
     *
     * @param spanLocationCombinationMap Mapping between ASSpan and associated
     * columns.
     * @param asSpan Query segment
     * @return Columns associated with the specified ASSpan
     */
    private MetaDataInfo[] getColsDetailsFromMappedColsDetails(Map<Span, List<MetaDataInfo>> spanLocationCombinationMap, ASSpan asSpan) {
        ArrayList<MetaDataInfo> targetLocationList = new ArrayList<>();
        // The key span uses the span's start, end and type at probability 1, so only map keys
        // equal to such a span are found. getMetaInfo must not return null here, since its length
        // is read before the map is checked.
        Span span = new Span(asSpan.getStart(), asSpan.getEnd(), asSpan.getSpanType(), 1);
        // Meta information already present in the ASSpan takes precedence over the mapped columns
        if (asSpan.getMetaInfo().length > 0) {
            return asSpan.getMetaInfo();
        }
        // A missing key yields an empty array, which arePermittedMetaDataInfo treats as permitted.
        if (spanLocationCombinationMap.containsKey(span)) {
            targetLocationList.addAll(spanLocationCombinationMap.get(span));
        }
        MetaDataInfo[] multiMetaDataInformation = targetLocationList.toArray(new MetaDataInfo[targetLocationList.size()]);
        return multiMetaDataInformation;
    }

    /**
     * Returns the JSON response string for the alternate columns of a token.
     *
     * @param asSpans Query segments
     * @param targetTokenType Input token's type
     * @param suggestionCategory Input token's category
     * @param targetPosition Position of the input token
     * @param refinedLocationMap Column name mapped to its columns
     * @param suggestionStartIndex Suggestions' start index
     * @param suggestionEndIndex Suggestions' end index
     * @param dbID Database's ID
     * @param request HTTP Servlet Request
     * @param requestID Request ID
     * @return JSON response string
     * @throws org.json.JSONException
     */
    public String getAlternateColumnsSuggestionJSON(ASSpan[] asSpans, String targetTokenType, String suggestionCategory, int targetPosition,
            Map<String, List<MetaDataInfo>> refinedLocationMap, int suggestionStartIndex, int suggestionEndIndex, Long dbID, HttpServletRequest request, String requestID)
            throws JSONException, Exception {
        // The entered-query tokens are built here directly rather than through
        // getCurrentQueryJSON. Only dimension, measure and criteria-key spans with exactly one
        // column get an ID, and it is in the three-part form without a synonym index. These IDs
        // are not added to the table map, so "tc" covers only the suggested columns.
        Integer suggestionCategoryCode = ASUtil.getSuggestionCategoryCode(suggestionCategory);
        Map<String, Set<String>> tableVSVirtualColumns = new HashMap<>();
        JSONObject completeSuggestionsJSON = new JSONObject();
        JSONArray tokensJSONArr = new JSONArray();
        for (ASSpan asSpan : asSpans) {
            JSONObject jsonObject = new JSONObject();
            JSONArray colIDArr = new JSONArray();
            if (asSpan.getSpanType().equals("dimension") || asSpan.getSpanType().equals("measure")
                    || asSpan.getSpanType().equals("criteriaKey")) {
                MetaDataInfo[] columnDetails = asSpan.getMetaInfo();
                if (columnDetails != null && columnDetails.length == 1) {
                    MetaDataInfo topMostColumnDetails = columnDetails[0];
                    Long columnID = topMostColumnDetails.getColumnID();
                    if (columnID != null) {
                        String virtualColumnID = this.getVirtualID(dbID, columnDetails[0].getClusterID()) + "_" + this.getVirtualID(dbID, columnDetails[0].getTableID()) + "_" + this.getVirtualID(dbID, columnDetails[0].getColumnID());
                        colIDArr.put(virtualColumnID);
                    }
                }
            }
            // "cid" is written for every span, and it is empty when no single column applies.
            jsonObject.put("cid", colIDArr);
            jsonObject.put("tt", ASUtil.getTemplateCode(asSpan.getSpanType()));
            jsonObject.put("tv", asSpan.getSpanValue());
            jsonObject.put("asp", this.areAlternateSuggestionsPossible(asSpan.getSpanType()));
            tokensJSONArr.put(jsonObject);
        }
        completeSuggestionsJSON.put("eqt", tokensJSONArr);
        JSONArray suggestionJSONArr = new JSONArray();
        // One suggestion is written for each refined entry whose columns are all permitted. Each
        // list must hold at least one column, because the first one supplies the shown name. The
        // IDs come from updateColsIDJSON, so they carry each column's own index as the fourth part
        // and are grouped for "tc".
        Iterator iterator = refinedLocationMap.entrySet().iterator();
        while (iterator.hasNext()) {
            JSONObject tokensJSONObject = new JSONObject();
            JSONArray suggJsonArray = new JSONArray();
            Map.Entry<String, ArrayList<MetaDataInfo>> entry = (Map.Entry) iterator.next();
            ArrayList<MetaDataInfo> columnDetailsList = entry.getValue();
            IDHolder[] idHolders = RAZUtil.getIDHolders(columnDetailsList.toArray(new MetaDataInfo[columnDetailsList.size()]));
            if (this.arePermittedIDHolders(idHolders, dbID, null, request)) {
                MetaDataInfo location = columnDetailsList.get(0);
                JSONObject targetJSON = new JSONObject();
                targetJSON.put("tt", ASUtil.getTemplateCode(targetTokenType));
                targetJSON.put("tv", location.getColumnNameUsedInQuery());
                JSONArray columnArr = new JSONArray();
                this.updateColsIDJSON(dbID, columnDetailsList.toArray(new MetaDataInfo[columnDetailsList.size()]), columnArr, tableVSVirtualColumns);
                // The UI template depends only on the target type and the entry's holders, so
                // entries whose columns all have holders get the same "ut".
                String additionalInformationTemplate = getTemplateType(targetTokenType, idHolders);
                Integer uiTemplateCode = ASUtil.getUITemplateCode(additionalInformationTemplate);
                if (uiTemplateCode != null) {
                    tokensJSONObject.put("ut", uiTemplateCode);
                }
                targetJSON.put("cid", columnArr);
                suggJsonArray.put(targetJSON);
                tokensJSONObject.put("tk", suggJsonArray);
                suggestionJSONArr.put(tokensJSONObject);
            }
        }
        JSONObject suggJSON = new JSONObject();
        // Every suggestion goes under the single requested category, which is also the only entry
        // in "pc". Here the target position is written as a string and the start and end indices
        // as numbers; the other alternate builders write the reverse.
        suggJSON.put(suggestionCategoryCode + "", suggestionJSONArr);
        JSONArray priortizedCategories = new JSONArray();
        priortizedCategories.put(suggestionCategoryCode + "");
        completeSuggestionsJSON.put("pc", priortizedCategories);
        completeSuggestionsJSON.put("sug", suggJSON);
        completeSuggestionsJSON.put("tp", String.valueOf(targetPosition));
        completeSuggestionsJSON.put("ssi", suggestionStartIndex);
        completeSuggestionsJSON.put("sei", suggestionEndIndex);
        completeSuggestionsJSON.put("tc", this.getTableVSColumnsJSON(tableVSVirtualColumns, dbID, request));
        String[] nlpTracers = NLPTracer.getHTMLTraceString();
        if (nlpTracers != null && nlpTracers.length >= 2) {
            completeSuggestionsJSON.put("timelog", nlpTracers[1]);
            completeSuggestionsJSON.put("nlptrace", nlpTracers[0]);
        }
        if (requestID != null) {
            completeSuggestionsJSON.put("rid", requestID);
        }
        return completeSuggestionsJSON.toString();
    }

    /**
     * Get the Alternate suggestions for the specified data and their IDHolders
     *
     * @param dataVSIDHolders dataVSIDHolders
     * @param targetTokenType targetTokenType
     * @param suggestionCategory suggestionCategory
     * @param asSpans asSpans
     * @param targetPosition targetPosition
     * @param suggestionStartIndex suggestionStartIndex
     * @param suggestionEndIndex suggestionEndIndex
     * @param requestID requestID
     * @param zdbid zdbid
     * @param clusterId clusterId
     * @param request request
     * @return JSON response
     * @throws JSONException
     */
    public String getAlternateSuggestionJSON(Map<String, Set<IDHolder>> dataVSIDHolders, String targetTokenType, String suggestionCategory, ASSpan[] asSpans,
            int targetPosition, int suggestionStartIndex, int suggestionEndIndex, String requestID, Long zdbid, Long clusterId, HttpServletRequest request) throws JSONException, Exception {
        JSONObject jsonObject = new JSONObject();
        // An empty span map means the entered-query tokens take columns only from each span's own
        // meta info.
        Map<Span, List<MetaDataInfo>> spanWiseMetaDataInformationList = new HashMap<>();
        Map<String, Set<String>> tableVSVirtualColumns = new HashMap<>();
        // Building "eqt" first also adds the entered-query columns to tableVSVirtualColumns, so
        // "tc" covers both those columns and the suggested ones.
        jsonObject.put("eqt", this.getCurrentQueryJSON(asSpans, spanWiseMetaDataInformationList, tableVSVirtualColumns, zdbid, clusterId, request));
        Integer suggestionCategoryCode = ASUtil.getSuggestionCategoryCode(suggestionCategory);
        JSONArray suggestionJSONArr = new JSONArray();
        Iterator iterator = dataVSIDHolders.entrySet().iterator();
        while (iterator.hasNext()) {
            JSONObject tokensJSONObject = new JSONObject();
            JSONArray suggJsonArray = new JSONArray();
            Map.Entry<String, Set<IDHolder>> entry = (Map.Entry) iterator.next();
            String key = entry.getKey();
            Set<IDHolder> idHolders = entry.getValue();
            // Each map key is the value shown to the user. Entries whose holders are not all
            // permitted are left out of the list.
            if (!this.arePermittedIDHolders(idHolders.toArray(new IDHolder[idHolders.size()]), zdbid, clusterId, request)) {
                continue;
            }
            JSONObject targetJSON = new JSONObject();
            targetJSON.put("tt", ASUtil.getTemplateCode(targetTokenType));
            targetJSON.put("tv", key);
            targetJSON.put("asp", ASJSONConstants.ASP_TRUE);
            if (targetTokenType.equals("criteria") || targetTokenType.equals("datecriteria")) {
                jsonObject.put("isData", Boolean.TRUE);
            }
            IDHolder[] idHolderArr = idHolders.toArray(new IDHolder[idHolders.size()]);
            JSONArray columnArr = new JSONArray();
            // These IDs end in -1 because the holder form carries no synonym index. An entry with
            // no column IDs gets no "cid" key at all.
            updateColumnIDJSONArr(idHolderArr, columnArr, tableVSVirtualColumns, zdbid, request);
            if (columnArr.length() > 0) {
                targetJSON.put("cid", columnArr);
            }
            String additionalInformationTemplate = getTemplateType(targetTokenType, idHolderArr);
            Integer uiTemplateCode = ASUtil.getUITemplateCode(additionalInformationTemplate);
            if (uiTemplateCode != null) {
                tokensJSONObject.put("ut", uiTemplateCode);
            }
            suggJsonArray.put(targetJSON);
            tokensJSONObject.put("tk", suggJsonArray);
            suggestionJSONArr.put(tokensJSONObject);
        }
        JSONObject categorySuggestions = new JSONObject();
        categorySuggestions.put(suggestionCategoryCode + "", suggestionJSONArr);
        JSONArray priortizedCategories = new JSONArray();
        priortizedCategories.put(suggestionCategoryCode + "");
        jsonObject.put("sug", categorySuggestions);
        jsonObject.put("pc", priortizedCategories);
        jsonObject.put("tc", getTableVSColumnsJSON(tableVSVirtualColumns, zdbid, request));
        // The target position goes out as a number, and the start and end indices as strings.
        jsonObject.put("tp", targetPosition);
        jsonObject.put("ssi", String.valueOf(suggestionStartIndex));
        jsonObject.put("sei", String.valueOf(suggestionEndIndex));
        if (requestID != null) {
            jsonObject.put("rid", requestID);
        }
        return jsonObject.toString();
    }

    /**
     * Get the Additional information for the suggestions
     *
     * @param values List of suggestions
     * @param tokenType tokenType
     * @param suggestionCategory suggestionCategory
     * @param asSpans asSpans
     * @param targetPosition targetPosition
     * @param suggestionStartIndex suggestionStartIndex
     * @param suggestionEndIndex suggestionEndIndex
     * @param requestID requestID
     * @param zdbid zdbid
     * @param clusterId clusterId
     * @param request request
     * @return JSON response
     * @throws JSONException
     */
    public String getAlternateSuggestionJSON(String[] values, String tokenType, String suggestionCategory, ASSpan[] asSpans,
            int targetPosition, int suggestionStartIndex, int suggestionEndIndex, String requestID, Long zdbid, Long clusterId, HttpServletRequest request) throws JSONException, Exception {
        List<MetaDataInfo> dummyMetaDataInformationList = new ArrayList<>();
        // Delegates with an empty column list, so each value goes through the column-aware form
        // below with no columns of its own.
        return this.getAlternateSuggestionJSON(values, dummyMetaDataInformationList, tokenType, suggestionCategory, asSpans,
                targetPosition, suggestionStartIndex, suggestionEndIndex, requestID, zdbid, clusterId, request);
    }

    /**
     * Returns the JSON response string for the specified additional information
     * for columns
     *
     * @param values Suggestions
     * @param targetMetaDataInformation Suggestion's meta data information
     * @param tokenType Input token's type
     * @param suggestionCategory Input token's category
     * @param asSpans Query segments
     * @param targetPosition Position of the input token
     * @param suggestionStartIndex Suggestions' start index
     * @param suggestionEndIndex Suggestions' End index
     * @param requestID Request ID
     * @return JSON response String
     * @throws org.json.JSONException
     */
    public String getAlternateSuggestionJSON(String[] values, List<MetaDataInfo> targetMetaDataInformation, String tokenType,
            String suggestionCategory, ASSpan[] asSpans, int targetPosition, int suggestionStartIndex, int suggestionEndIndex, String requestID, Long zdbid, Long clusterId, HttpServletRequest request) throws JSONException, Exception {
        Integer suggestionCategoryCode = ASUtil.getSuggestionCategoryCode(suggestionCategory);
        JSONObject jsonObject = new JSONObject();
        Map<Span, List<MetaDataInfo>> spanWiseMetaDataInformationList = new HashMap<>();
        Map<String, Set<String>> tableVSVirtualColumns = new HashMap<>();
        jsonObject.put("eqt", this.getCurrentQueryJSON(asSpans, spanWiseMetaDataInformationList, tableVSVirtualColumns, zdbid, clusterId, request));
        JSONArray suggestionJSONArr = new JSONArray();
        MetaDataInfo[] metaDataInfoArr = targetMetaDataInformation.toArray(new MetaDataInfo[targetMetaDataInformation.size()]);
        IDHolder[] idHolderArr = RAZUtil.getIDHolders(metaDataInfoArr);
        // When the target columns are not all permitted, no suggestions are written, but the reply
        // is still built with an empty list under the category.
        if (this.arePermittedIDHolders(idHolderArr, zdbid, clusterId, request)) {
            List<Pair<IDHolder, Byte>> idHoldersVSSynonymIndex = RAZUtil.getIDHoldersWithSynonymIndex(metaDataInfoArr);
            // The ID array is built once, and the same array object is placed into every
            // suggestion's token, so all values share one "cid".
            JSONArray columnIDJSONArr = new JSONArray();
            this.updateColumnIDJSONArr(idHoldersVSSynonymIndex, columnIDJSONArr, tableVSVirtualColumns, zdbid, request);
            for (int i = 0; i < values.length; i++) {
                JSONObject tokensJSONObject = new JSONObject();
                JSONArray suggJsonArray = new JSONArray();
                String iconType = null;
                JSONObject suggTargetJSON = new JSONObject();
                suggTargetJSON.put("tt", ASUtil.getTemplateCode(tokenType));
                suggTargetJSON.put("tv", values[i]);
                suggTargetJSON.put("asp", ASJSONConstants.ASP_TRUE);
                if (columnIDJSONArr.length() > 0) {
                    suggTargetJSON.put("cid", columnIDJSONArr);
                }
                if (tokenType.equals("criteria") || tokenType.equals("datecriteria")) {
                    jsonObject.put("isData", Boolean.TRUE);
                }
                // Tokens of these eight types are marked as valid values.
                if (tokenType.equals("dimension") || tokenType.equals("measure") || tokenType.equals("criteria") || tokenType.equals("windowfunction") || tokenType.equals("function") || tokenType.equals("datefunction") || tokenType.equals("reporttype") || tokenType.equals("sort")) {
                    suggTargetJSON.put("vt", Boolean.TRUE);
                }
                // For report types the suggestion value itself serves as the icon, a string rather
                // than the numeric icon codes used elsewhere.
                if (tokenType.equals("reporttype")) {
                    iconType = values[i];
                }
                suggJsonArray.put(suggTargetJSON);
                // The template depends only on the type and the holders, so every value gets the
                // same "ut".
                String additionalInformationTemplate = getTemplateType(tokenType, idHolderArr);
                Integer uiTemplateCode = ASUtil.getUITemplateCode(additionalInformationTemplate);
                if (uiTemplateCode != null) {
                    tokensJSONObject.put("ut", uiTemplateCode);
                }
                tokensJSONObject.put("tk", suggJsonArray);
                if (iconType != null) {
                    tokensJSONObject.put("ic", iconType);
                }
                suggestionJSONArr.put(tokensJSONObject);
            }
        }
        if (requestID != null) {
            jsonObject.put("rid", requestID);
        }
        JSONObject suggJSON = new JSONObject();
        suggJSON.put(suggestionCategoryCode + "", suggestionJSONArr);
        JSONArray priortizedCategories = new JSONArray();
        priortizedCategories.put(suggestionCategoryCode + "");
        jsonObject.put("pc", priortizedCategories);
        jsonObject.put("sug", suggJSON);
        jsonObject.put("tp", targetPosition);
        jsonObject.put("tc", this.getTableVSColumnsJSON(tableVSVirtualColumns, zdbid, request));
        jsonObject.put("ssi", String.valueOf(suggestionStartIndex));
        jsonObject.put("sei", String.valueOf(suggestionEndIndex));
        return jsonObject.toString();
    }

    /**
     * Turns the table map into an object of the form {table name: {virtual ID: column name}}. Each
     * ID is split on underscores, and its parts are read at the cluster, table, column and synonym
     * positions from RAZConstants, so every ID needs a part at each of those positions;
     * "7_3_12_-1" splits into 7, 3, 12 and -1. The parts are mapped back to original IDs and the
     * column is looked up. IDs whose column is not found are left out, while the table key stays,
     * possibly with an empty object.
     */
    private JSONObject getTableVSColumnsJSON(Map<String, Set<String>> tableVSVirtualColumns, Long zdbid, HttpServletRequest request) throws JSONException, Exception {
        Iterator iterator = tableVSVirtualColumns.entrySet().iterator();
        JSONObject tableVSVirtualCols = new JSONObject();
        while (iterator.hasNext()) {
            Map.Entry<String, Set<String>> entry = (Map.Entry) iterator.next();
            String tableName = entry.getKey();
            Set<String> virtualColIDs = entry.getValue();
            JSONObject virtualColIDVSColName = new JSONObject();
            for (String virtualColID : virtualColIDs) {
                String[] ids = virtualColID.split("_");
                Long clusterID = Long.parseLong(ids[RAZConstants.CLUSTER_ID_INDEX]);
                Long tableID = Long.parseLong(ids[RAZConstants.TABLE_ID_INDEX]);
                Long columnID = Long.parseLong(ids[RAZConstants.COLUMN_ID_INDEX]);
                byte synonymID = Byte.parseByte(ids[RAZConstants.SYNONYM_ID_INDEX]);
                // getOriginalIDS can also change the synonym index. The returned index is set as
                // the column's match index before its name is read.
                Pair<IDHolder, Byte> idHolderVSSynonymIndex = JSONToASQueryDetails.getOriginalIDS(clusterID, tableID, columnID, synonymID, zdbid);
                IDHolder idHolder = idHolderVSSynonymIndex.getFirst();
                synonymID = idHolderVSSynonymIndex.getSecond();
                MetaDataInfo columnDetails = DataModelAPI.getMetaCandidate(zdbid, idHolder.getClusterID(), idHolder.getTableID(), idHolder.getColumnID(), request);
                if (columnDetails != null) {
                    columnDetails.setMatchIndex(synonymID);
                    virtualColIDVSColName.put(virtualColID, columnDetails.getColumnName());
                }
            }
            tableVSVirtualCols.put(tableName, virtualColIDVSColName);
        }
        return tableVSVirtualCols;
    }

    /**
     * Copies the values in the set's iteration order.
     */
    private JSONArray getJSONArray(Set<String> data) {
        JSONArray jsonArray = new JSONArray();
        for (String datum : data) {
            jsonArray.put(datum);
        }
        return jsonArray;
    }

    /**
     * Returns the JSON array of the specified values
     *
     * @param values Values to be added
     * @return JSON array of the values
     * @throws org.json.JSONException Exception on JSON parsing
     */
    public static JSONArray getJSONArrayForQuery(String... values) throws JSONException {
        // Keeps the argument order; a null varargs array throws at its length read.
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < values.length; i++) {
            jsonArray.put(values[i]);
        }
        return jsonArray;
    }

    /**
     * Each value must be JSON object text, and it is parsed into a nested object under
     * "queryjson", in the map's insertion order.
     */
    public static JSONArray getJSONArrayForQueryWithJSON(LinkedHashMap<String, String> queries) throws Exception {
        JSONArray jsonArray = new JSONArray();
        for (Map.Entry<String, String> query : queries.entrySet()) {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("query", query.getKey());
            jsonObj.put("queryjson", new JSONObject(query.getValue()));
            jsonArray.put(jsonObj);
        }
        return jsonArray;
    }

    /**
     * Each value becomes its own one-token suggestion that offers alternates. For example, type
     * "function" with "sum" and "avg" yields two suggestions, each a "tk" array holding one token
     * with the function type code and the value.
     */
    public JSONArray getJSONForDefaultEntities(String entityType, String... values) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < values.length; i++) {
            JSONObject jsonObject = new JSONObject();
            JSONArray tokensJSONArray = new JSONArray();
            jsonObject.put("tt", ASUtil.getTemplateCode(entityType));
            jsonObject.put("tv", values[i]);
            jsonObject.put("asp", ASJSONConstants.ASP_TRUE);
            tokensJSONArray.put(jsonObject);
            JSONObject tokenJSONObj = new JSONObject();
            tokenJSONObj.put("tk", tokensJSONArray);
            jsonArray.put(tokenJSONObj);
        }
        return jsonArray;
    }

    /**
     * Returns the associated Table and Column names for the specified Columns in
     * JSON array.
     *
     * @param jsonArray Columns in JSON array
     * @param zdbid Database Information
     * @param request Http Servlet Request
     * @return Table and Column name mapping JSON
     * @throws org.json.JSONException
     * @throws java.lang.Exception
     */
    public JSONObject getTableAndColumnNameForASSpans(JSONArray jsonArray, Long zdbid, HttpServletRequest request) throws JSONException, Exception {
        // Reads every "cid" array in the entered-query tokens. It maps each ID back to its
        // original column and records the table name and query-facing column name under the same
        // ID string. Unknown columns are left out, and a repeated ID keeps the last lookup.
        JSONObject columnIDVsMeta = new JSONObject();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            if (jsonObject.has("cid")) {
                JSONArray columnIDArr = jsonObject.getJSONArray("cid");
                for (int j = 0; j < columnIDArr.length(); j++) {
                    // The cast needs string elements, and each ID needs a part at every
                    // RAZConstants position read below.
                    String clientIDStr = (String) columnIDArr.get(j);
                    String[] ids = clientIDStr.split("_");
                    Long clusterID = Long.parseLong(ids[RAZConstants.CLUSTER_ID_INDEX]);
                    Long tableID = Long.parseLong(ids[RAZConstants.TABLE_ID_INDEX]);
                    Long columnID = Long.parseLong(ids[RAZConstants.COLUMN_ID_INDEX]);
                    byte synonymID = Byte.parseByte(ids[RAZConstants.SYNONYM_ID_INDEX]);
                    Pair<IDHolder, Byte> idHolderVSSynonymIndex = JSONToASQueryDetails.getOriginalIDS(clusterID, tableID, columnID, synonymID, zdbid);
                    IDHolder idHolder = idHolderVSSynonymIndex.getFirst();
                    synonymID = idHolderVSSynonymIndex.getSecond();
                    MetaDataInfo columnDetails = DataModelAPI.getMetaCandidate(zdbid, idHolder.getClusterID(), idHolder.getTableID(), idHolder.getColumnID(), request);
                    if (columnDetails != null) {
                        columnDetails.setMatchIndex(synonymID);
                        String tableName = columnDetails.getTableName();
                        String columnName = columnDetails.getColumnNameUsedInQuery();
                        JSONObject tableColumn = new JSONObject();
                        tableColumn.put("tn", tableName);
                        tableColumn.put("cn", columnName);
                        columnIDVsMeta.put("" + clientIDStr, tableColumn);
                    }
                }
            }
        }
        return columnIDVsMeta;
    }

    /**
     * Retrieves the JSON for the MetaDataInformation
     *
     * @param columnMetaDataInfoArr Columns' meta data information
     * @return JSON for the MetaDataInformation with column name as the key
     * @throws JSONException JSON Exception
     */
    public static JSONObject getColumnsJSON(MetaDataInfo[] columnMetaDataInfoArr) throws JSONException {
        // Keyed by column name, so two columns with the same name leave only the later one.
        JSONObject columnJSONArr = new JSONObject();
        for (MetaDataInfo metaDataInformation : columnMetaDataInfoArr) {
            columnJSONArr.put(metaDataInformation.getColumnName(), getColumnPropJSON(metaDataInformation));
        }
        return columnJSONArr;
    }

    /**
     * Synonyms, column type and column property must all be non-null. The type and property go in
     * as their raw values under "ct" and "cp".
     */
    private static JSONObject getColumnPropJSON(MetaDataInfo metaDataInformation) throws JSONException {
        JSONObject columnPropJSON = new JSONObject();
        String[] synonyms = metaDataInformation.getSynonyms();
        JSONArray synonymJSONArr = SuggestionToJSON.getJSONArrayForQuery(synonyms);
        columnPropJSON.put("syn", synonymJSONArr);
        ColumnProperty columnProperty = metaDataInformation.getColumnProperty();
        ColumnType columnType = metaDataInformation.getColumnType();
        columnPropJSON.put("ct", columnType.getColumnTypeVal());
        columnPropJSON.put("cp", columnProperty.getColumnPropValue());
        return columnPropJSON;
    }

}
