/*
 * Builds a QueryDetails for a natural-language query by asking a language model, optionally using
 * the previous turn as chat history. getNLPQueryDetails standardizes and tokenizes the query into
 * a Sentence and builds a chat array from earlier queries and the previous extraction. It
 * assembles a data model prompt, optionally narrowed by a similarity search, adds optional filter
 * text, passes everything to the subclass's extractEntities, and converts the JSON answer into
 * entities. The answer is stored on the result with userQuery, serviceContext and
 * skillConfigurations added. recallForCriteriaMetaData later reads and strips those keys to ask
 * the model for a replacement criterion value. The other helpers turn model JSON shapes into
 * measure, dimension, criterion and concept holders, and format token, query and month text.
 */
package com.zoho.nlp.raz.engine;

import com.zoho.nlp.NLPCoreAPI;
import com.zoho.nlp.NLPCoreFactory;
import com.zoho.nlp.autosuggestion.datastructure.ASQueryDetails;
import com.zoho.nlp.conversation.skills.configurations.ModelDetails;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.dataholder.QDCriteriaType;
import com.zoho.nlp.raz.dataholder.core.QDCriteriaSubHolder;
import com.zoho.nlp.datamodel.DataModelAPI;
import com.zoho.nlp.datamodel.dict.NERDictMatcher;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.insights.config.InsightsBackendTableConfigFactory;
import com.zoho.nlp.insights.config.InsightsBackendTableConfiguration;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatch;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatchStage;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.engine.MergeSpansInterface;
import com.zoho.nlp.ner.merge.NERMergeSpanImplBasedOnProbability;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.querydetails.Sentence;
import com.zoho.nlp.querydetails.analytics.RAZQDEntityType;
import com.zoho.nlp.raz.RAZCoreImpl;
import com.zoho.nlp.raz.complexqueries.Concept;
import com.zoho.nlp.raz.complexqueries.extraction.ComplexQueryConceptDetails;
import com.zoho.nlp.raz.complexqueries.extraction.GeneralAnalysisConceptDetails;
import com.zoho.nlp.raz.concepts.RAZConceptType;
import com.zoho.nlp.raz.conversation.util.JsonToQDConverter;
import com.zoho.nlp.raz.conversation.util.QDToJsonConverter;
import com.zoho.nlp.raz.dataholder.core.QDCoeffOfVar;
import com.zoho.nlp.raz.dataholder.core.QDContribution;
import com.zoho.nlp.raz.dataholder.core.QDCorrelation;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.raz.dataholder.core.QDDiagnosis;
import com.zoho.nlp.raz.dataholder.core.QDDimension;
import com.zoho.nlp.raz.dataholder.core.QDGeneralAnalysis;
import com.zoho.nlp.raz.dataholder.core.QDMeasure;
import com.zoho.nlp.raz.dataholder.core.QDMode;
import com.zoho.nlp.raz.dataholder.core.QDOutlier;
import com.zoho.nlp.raz.dataholder.core.QDQueryableForecast;
import com.zoho.nlp.raz.dataholder.core.QDQueryableTrend;
import com.zoho.nlp.raz.dataholder.core.QDRecommendation;
import com.zoho.nlp.raz.dataholder.core.QDSkewness;
import com.zoho.nlp.raz.dataholder.core.QDStdDev;
import com.zoho.nlp.raz.dataholder.core.QDTimeOverTime;
import com.zoho.nlp.raz.dataholder.core.QdTrend;
import com.zoho.nlp.raz.querydetails.RAZQueryDetails;
import com.zoho.nlp.raz.util.RAZLLMUtil;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.stats.IntegerStats;
import com.zoho.nlp.stats.StringStats;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.Util.NLPTracerUtil;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import opennlp.tools.util.Span;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base for engines that build QueryDetails by sending a chat history and a data model prompt to a
 * language model. Subclasses supply the actual model calls through the abstract methods.
 */
public abstract class RAZCoreOpenAIImpl extends RAZCoreImpl {

    /**
     * Shared by all instances. Most handlers in this class log the caught exception here and then
     * swallow it instead of rethrowing, so failures appear only in the log and as empty or null
     * results.
     */
    private static final Logger LOGGER = Logger.getLogger(RAZCoreOpenAIImpl.class.getName());

    /**
     * Its text is scanned by parseMetaDataForTableNames for phrases of the form The table name is
     * "X". Text without such phrases yields an empty table set. getTableIdsBasedOnVectorEmbeddings
     * calls it only when the search setting and the vendor check allow it, and catches any
     * failure.
     */
    public abstract String getSimilaritySearchResultForDataModel(String searchText, Long assistId, Object serviceContext);

    /**
     * Used by getNLPQueryDetails with the data model and filter text joined into one argument. The
     * returned text is passed straight to new JSONObject, so it must be a JSON object. Anything
     * else throws, is caught by the caller, and leaves an empty entity list.
     */
    public abstract String extractEntities(String inputJson, String dataModelPrompt, Long assistId, Object serviceContext,
            String modelPrompt, ModelDetails modelDetails);

    /**
     * The recall path in this class calls this overload with isCriteriaRecall set to false.
     */
    public abstract String extractEntities(String inputJson, String dataModelPrompt, Long assistId, Object serviceContext,
            String modelPrompt, ModelDetails modelDetails, boolean isCriteriaRecall);

    /**
     * Single-turn entry point. It delegates with a null previous QueryDetails, so the chat holds
     * only this query and no string-criterion metadata can be carried over.
     */
    @Override
    public QueryDetails getNLPQueryDetails(String userQuery, ASQueryDetails asQueryDetails, DBDetails dbDetails,
            Object serviceContext, SkillConfiguration skillConfigurations) {
        return getNLPQueryDetails(userQuery, null, asQueryDetails, dbDetails, serviceContext, skillConfigurations);
    }

    /**
     * Never throws: any failure is logged, and whatever was built so far is returned. A blank or
     * null query returns an empty RAZQueryDetails with no sentence or entities set.
     */
    @Override
    public QueryDetails getNLPQueryDetails(String userQuery, QueryDetails previousQueryDetails, ASQueryDetails asQueryDetails, DBDetails dbDetails,
            Object serviceContext, SkillConfiguration skillConfigurations) {
        // Every exit, including the early return for a blank query, passes through the finally
        // block, so each start action here is paired with exactly one end action.
        NLPTracer.startMethodAction("OpenAIQDExtraction.getNLPQueryDetails", new StringTrace(""), Boolean.TRUE);
        Long startTime = System.currentTimeMillis();
        // Created before the try so that the finally block and the final return always have an
        // object. The report-type step casts it, so it must stay a RAZQueryDetails.
        QueryDetails queryDetails = new RAZQueryDetails();
        // Stays empty unless the model answer parses and converts. It is still set on the result,
        // so callers get an empty list rather than whatever the result held before.
        List<QDEntityInfo> entityInfoList = new ArrayList<QDEntityInfo>();
        try {
            if (userQuery == null || userQuery.trim().isEmpty()) {
                return queryDetails;
            }
            // Built from the previous details' sentence and entities. The same entered-query list
            // is read again just below for the new sentence, so both views of the history agree.
            JSONArray inputJSONArr = getOpenAIInputArr(userQuery, previousQueryDetails);
            // The previous turns' queries are carried into the new sentence, so its list grows by
            // one query per turn.
            List<String> prevQueries = getUserEnteredQueries(previousQueryDetails);
            // Only the current query is standardized and tokenized. The previous queries are
            // recorded in the sentence's entered-query list but are not tokenized.
            Sentence sentenceObj = getSentenceInfo(userQuery, prevQueries, dbDetails);
            // Criteria-typed dictionary spans over the user tokens, rendered as token text. They
            // are computed on every call, even when neither filter setting below uses them.
            JSONArray filterSpans = getFilterSpans(sentenceObj.getUserTokens(), dbDetails);
            String filter = "";
            // Without a skill configuration a default ModelDetails is used, so modelDetails is
            // never null below.
            ModelDetails modelDetails = skillConfigurations != null ? NLPUtil.getSubSkillModelDetails(skillConfigurations, "ZIA", "QDEXTRACTOR") : new ModelDetails();
            // Records in the trace statistics which engine was picked for this request, derived
            // from the chosen model details.
            NLPTracer.updateStats("EXTRACTION_ENGINE", new StringStats(NLPTracerUtil.getLLMEngineName(modelDetails)));
            // This may also run the subclass's similarity search before the extraction call, so
            // one query can cause two outbound requests. A search failure only removes the
            // narrowing and never stops extraction.
            String dataModel = getDataModelPrompt(sentenceObj.getUserTokens(), previousQueryDetails, asQueryDetails, dbDetails, serviceContext, modelDetails);
            // The filter text is appended after the data model. With both settings off it stays
            // empty and adds nothing to the prompt.
            if (NLPUtil.isFilterSpansTobeSentInPrompt(dbDetails)) {
                // JSONArray.toString renders the spans as JSON text. For example, spans "east" and
                // "2023" give the text filter ["east","2023"].
                filter = "filter " + filterSpans;
            }
            if (NLPUtil.isFilterInformationTobeSentInPrompt(dbDetails)){
                // When only this setting is on, the text starts with a line break because filter
                // was still empty. The filter prompt is looked up without a model name, unlike the
                // extraction prompt below.
                filter += "\n" + NLPUtil.getModelPrompt("filter", null, dbDetails) + "\n";
                filter += "\n" + RAZLLMUtil.getFilterDetailsObject(sentenceObj.getUserTokens(),dbDetails);
            }

            // Traced before the model call, so the exact prompt parts can be seen in the trace
            // even when the call or the parsing fails.
            NLPTracer.addMessageAction("OpenAIQDExtraction.getNLPQueryDetails", new StringTrace("OpenAI meta data: " + filter));
            NLPTracer.addMessageAction("OpenAIQDExtraction.getNLPQueryDetails", new StringTrace("OpenAI data model input: " + dataModel));
            NLPTracer.addMessageAction("OpenAIQDExtraction.getNLPQueryDetails", new StringTrace("OpenAI QDExtraction Input: " + inputJSONArr));

            // A model or parsing failure is contained here, so the sentence and an empty entity
            // list are still set on the result below.
            try {
                // Looked up on each request with the chosen model's name, so the instructions can
                // differ per configured model for the same dbDetails.
                String modelPrompt = NLPUtil.getModelPrompt("qdextractor", modelDetails.getModel(), dbDetails);
                // The database id is cast to Long, so an id of another type throws
                // ClassCastException. The inner catch logs it and leaves the entity list empty.
                String output = extractEntities(inputJSONArr.toString(), dataModel + filter, (Long) dbDetails.getDbId(), serviceContext, modelPrompt, modelDetails);
                LOGGER.log(Level.INFO, "OpenAI QDExtraction Output: {0}", output);
                // A non-JSON or empty answer throws here and skips every remaining step in this
                // block, including storing the response on the result.
                JSONObject jsonObject = new JSONObject(output);
                // Must run before JsonToQDConverter reads the response, so that filter-shaped
                // entries the model placed under "aggregate" are read as filters rather than
                // aggregates.
                normalizeAggregateAndExtractFilters(jsonObject);
                NLPTracer.addMessageAction("OpenAIQDExtraction.getNLPQueryDetails", new StringTrace("OpenAI QDExtraction Output: " + jsonObject));
                NLPTracer.addMessageAction("OpenAIQDExtraction.getNLPQueryDetails", new StringTrace("Model And Version Used :" + modelDetails.getModel() + " : " + modelDetails.getVersion()));
                // Receives the object after normalization, with aggregate and filter both present
                // as arrays.
                entityInfoList = JsonToQDConverter.getEntityInfoList(jsonObject);
                // Metadata is carried over from the previous turn only when both turns contain at
                // least one string criterion.
                if (previousQueryDetails != null && hasStringCriteria(entityInfoList) && hasStringCriteria(previousQueryDetails.getQdEntityInfoList())) {
                    populatingStringCriteriaInfoFromPQD(previousQueryDetails, entityInfoList);
                }
                // Insight steps run only when a skill configuration exists and enables insights.
                // Otherwise the complex-query flag is never set here and no prompt is stored on
                // the thread.
                if (skillConfigurations != null && skillConfigurations.isInsightsEnabled()) {
                    // The complex-query flag is sticky: once a previous turn was complex, every
                    // follow-up stays complex, whatever the model answers now.
                    boolean isComplexQuery = (previousQueryDetails != null && previousQueryDetails.isComplexQuery()) || (jsonObject.has("isComplexQuery") && jsonObject.getBoolean("isComplexQuery"));
                    queryDetails.setComplexQuery(isComplexQuery);
                    LOGGER.log(Level.INFO, "Complex Query Classification : {0}", isComplexQuery);
                    // Stored on the current thread so that later insight stages running on the
                    // same thread can reuse the prompt.
                    NLPThreadLocal.setAttribute("LLM_DATA_MODEL_PROMPT", dataModel);
                    NLPTracer.addMessageAction("OpenAIQDExtraction.getNLPQueryDetails", new StringTrace("Complex Query Classification: " + isComplexQuery));
                }
                queryDetails.setQdWhType(JsonToQDConverter.getQDWhtype(jsonObject));
                // A null report type leaves the field as RAZQueryDetails initialized it.
                String[] reportType = JsonToQDConverter.getReportType(jsonObject);
                if (reportType != null) {
                    ((RAZQueryDetails) queryDetails).setReportType(JsonToQDConverter.getReportType(jsonObject));
                }
                // These three keys are read later by recallForCriteriaMetaData, which also removes
                // serviceContext and skillConfigurations. The values are raw Java objects stored
                // in the JSON, not JSON data.
                jsonObject.put("userQuery", userQuery);
                jsonObject.put("serviceContext", serviceContext);
                jsonObject.put("skillConfigurations", skillConfigurations);
                // Stored only after the extra keys are added, so a response found on the result
                // includes userQuery for the recall step.
                queryDetails.setLlmresponse(jsonObject);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception occurred while output using OpenAI", e);
            }
            // Set even when the model call failed, so callers always get the tokenized sentence.
            queryDetails.setSentence(sentenceObj);
            queryDetails.setQdEntityInfoList(entityInfoList);
        } catch (Exception e) {
            // Reached when tokenizing, prompt building or history handling throws before the model
            // step. In that case the sentence and entity list are not set on the returned details.
            LOGGER.log(Level.SEVERE, "Exception occurred while extracting query details using OpenAI", e);
        } finally {
            Long endTime = System.currentTimeMillis();
            NLPTracer.endMethodAction("OpenAIQDExtraction.getNLPQueryDetails", new StringTrace(""), startTime, endTime, TimeNotation.MILLI_SECOND, Boolean.TRUE);
        }
        return queryDetails;
    }

    /**
     * The list must be non-null; null criteria types are skipped.
     */
    private boolean hasStringCriteria(List<QDEntityInfo> qdEntityInfos) {
        // Stops at the first string criterion. Non-criteria entities and criteria of other types
        // are skipped, and an empty list gives false.
        for (QDEntityInfo qdEntityInfo : qdEntityInfos) {
            if (qdEntityInfo instanceof QDCriteria criteria) {
                if (criteria.getCriteriaType() != null && criteria.getCriteriaType().equals(QDCriteriaType.STRING_CRITERIA)) {
                    return Boolean.TRUE;
                }
            }
        }
        return Boolean.FALSE;
    }

    /**
     * Matches each current string criterion to a previous one by its column tokens. The key is
     * Arrays.toString, for example "[region]"; if two previous criteria share a key, the later one
     * wins. Metadata is copied only when both sub-holder lists have the same size and at least one
     * index holds equal user tokens. One matching index copies the whole criterion's metadata, not
     * just that value's.
     */
    private void populatingStringCriteriaInfoFromPQD(QueryDetails previousQueryDetails, List<QDEntityInfo> entityInfoList) {
        // Any missing or empty list leaves the current entities unchanged.
        if (previousQueryDetails == null || entityInfoList == null || previousQueryDetails.getQdEntityInfoList() == null ||
                previousQueryDetails.getQdEntityInfoList().isEmpty() || entityInfoList.isEmpty()) {
            return;
        }
        // Keyed by the text of the token array because arrays use identity for equals and
        // hashCode. Two arrays with equal contents therefore only match through this string.
        Map<String, QDCriteria> previousCriteriaMap = new HashMap<>();
        for (QDEntityInfo previousEntity : previousQueryDetails.getQdEntityInfoList()) {
            if (previousEntity instanceof QDCriteria previousCriteria &&
                    QDCriteriaType.STRING_CRITERIA.equals(previousCriteria.getCriteriaType())) {
                // A criterion with null tokens gets the key "null", so all such criteria share one
                // entry, and the last one seen is kept.
                String key = Arrays.toString(previousCriteria.getTokens());
                previousCriteriaMap.put(key, previousCriteria);
            }
        }
        for (QDEntityInfo currentEntity : entityInfoList) {
            if (currentEntity instanceof QDCriteria currentCriteria &&
                    QDCriteriaType.STRING_CRITERIA.equals(currentCriteria.getCriteriaType())) {
                String key = Arrays.toString(currentCriteria.getTokens());
                QDCriteria previousCriteria = previousCriteriaMap.get(key);
                if (previousCriteria != null) {
                    List<QDCriteriaSubHolder> currentSubHolders = currentCriteria.getQDCriteriaSubHolderList();
                    List<QDCriteriaSubHolder> previousSubHolders = previousCriteria.getQDCriteriaSubHolderList();

                    if (currentSubHolders != null && previousSubHolders != null
                            && currentSubHolders.size() == previousSubHolders.size()) {
                        for (int i = 0; i < currentSubHolders.size(); i++) {
                            QDCriteriaSubHolder currentSubHolder = currentSubHolders.get(i);
                            QDCriteriaSubHolder previousSubHolder = previousSubHolders.get(i);
                            // Compared position by position, so the same values in a different
                            // order do not match. For example, ["east","west"] against
                            // ["west","east"] copies nothing.
                            if (Arrays.equals(currentSubHolder.getUserTokens(), previousSubHolder.getUserTokens())) {
                                // A second matching index sets the same two objects again, so
                                // several matches give the same result as one.
                                currentCriteria.setDataMetaDataInformation(previousCriteria.getDataMetaDataInformation());
                                currentCriteria.setMetaDataInformation(previousCriteria.getMetaDataInformation());
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Returns null when any required argument is null, when there are no direct data matches and
     * no data model text, and on any exception. Otherwise it returns the id holders parsed from
     * the model's answer, not the direct-match set gathered below.
     */
    @Override
    public Set<IDHolder> recallForCriteriaMetaData(DBDetails dbDetails, DBDataMatch[] idHolderVSMetaDataInfo, JSONObject llmResponse, String dataModel, QDCriteriaSubHolder qdCriteriaSubHolder, QDCriteria criteria, String value) {
        // Paired with the end action in finally on every path, including the early null returns.
        NLPTracer.startMethodAction("recallForCriteriaMetaData", new StringTrace(""), Boolean.TRUE);
        Long startTime = System.currentTimeMillis();
        Set<IDHolder> idHolders = new HashSet<IDHolder>();
        try {
            if (llmResponse == null || dbDetails == null || idHolderVSMetaDataInfo == null) {
                return null;
            }
            // Each match's stage is checked for null first, so matches with no stage are skipped
            // rather than failing.
            for (DBDataMatch dbDataMatch : idHolderVSMetaDataInfo) {
                // Only direct matches on actual data values seed the data model sent to the model.
                if (dbDataMatch.getDataMatchStage() != null && dbDataMatch.getDataMatchStage().equals(DBDataMatchStage.DATA_ACTUAL_DIRECT)) {
                    idHolders.add(dbDataMatch.getIDHolder());
                }
            }
            // A non-empty caller data model still lets the recall run with no direct matches. The
            // table description below is then built from an empty id set.
            if (idHolders.isEmpty() && (dataModel == null || dataModel.equals(""))) {
                return null;
            }
            // The recall instructions are looked up without a model name, unlike the extraction
            // prompt in getNLPQueryDetails.
            String modelPrompt = NLPUtil.getModelPrompt("criteriameta", null, dbDetails);
            if (RAZUtil.useUserQueryForRecallingCriteriaMetadata(dbDetails)) {
                // Needs the "userQuery" key that getNLPQueryDetails stores; getString throws
                // without it.
                modelPrompt = modelPrompt + "\n" + "User Query: " + llmResponse.getString("userQuery") + "this is the user query , if current raw criteria doesnt seem valid for the passed data, then use the user query to extract the criteria which might work better " + "\n";
            }
            // Describes only the tables of the direct-match id holders. The caller's dataModel
            // travels separately in the prompt argument.
            String dataModelString = DataModelAPI.getDataModelString(idHolders, dbDetails);
            // Read before the key is removed below. JSONObject.get throws for a missing key, which
            // ends in the catch block and a null result.
            Object serviceContext = llmResponse.get("serviceContext");
            // serviceContext and skillConfigurations are removed so they are not serialized into
            // the prompt that is built from llmResponse. Because the keys are gone afterwards, a
            // second call with the same response object fails at get and returns null.
            llmResponse.remove("serviceContext");
            // opt returns null for a missing key, so an absent configuration falls back to a
            // default ModelDetails below instead of failing.
            SkillConfiguration skillConfiguration = (SkillConfiguration) llmResponse.opt("skillConfigurations");
            llmResponse.remove("skillConfigurations");

            // The value to replace is wrapped in a fixed sentence and sent as the only user
            // message. No earlier chat turns are included in this request.
            String rawCriteria = "The criteria replacement we are looking for is:  " + value + "\n";
            JSONArray inputJSONArr = getOpenAIInputArr(rawCriteria);
            ModelDetails modelDetails = skillConfiguration != null ? NLPUtil.getSubSkillModelDetails(skillConfiguration, "ZIA", "QDEXTRACTOR") : new ModelDetails();

            NLPTracer.addMessageAction("recallForCriteriaMetaData", new StringTrace("criteria data prompt we send  " + llmResponse + dataModel + modelPrompt));
            // Here the data model argument is built from the direct-match tables, while the prompt
            // argument carries the earlier response, the caller's data model and the recall
            // instructions.
            String output = extractEntities(inputJSONArr.toString(), dataModelString, (Long) dbDetails.getDbId(), serviceContext, llmResponse + dataModel + modelPrompt, modelDetails, Boolean.FALSE);
            LOGGER.log(Level.INFO, "OpenAI QDExtraction Output: {0}", output);
            // Counts one recall in the trace statistics for each model answer that reaches this
            // point.
            NLPTracer.updateStats("recallForCriteriaMetaData", new IntegerStats(1));
            // Non-JSON output throws here, and the method returns null without touching the
            // sub-holder or the criterion.
            JSONObject jsonObject = new JSONObject(output);

            // A missing criteria object, or one without data, leaves criteriaToken null. The
            // tables are still parsed from the same response below.
            JSONObject criteriaObject = jsonObject.has("criteria") ? jsonObject.getJSONObject("criteria") : null;
            String criteriaToken = (criteriaObject != null && criteriaObject.has("data")) ? criteriaObject.getString("data") : null;
            // getBoolean accepts a JSON boolean or the text true or false in any case and throws
            // on anything else. A throw here abandons the whole recall and returns null.
            boolean excludeFilter = criteriaObject != null && criteriaObject.has("excludeFilter") && criteriaObject.getBoolean("excludeFilter") ? true : false;
            // The model may return the text "null" or a single space for "no criterion"; both
            // leave the sub-holder untouched. An accepted value replaces the standardized, user
            // and original tokens with its whitespace-split words.
            if (criteriaToken != null && !criteriaToken.equals(" ") && !criteriaToken.equalsIgnoreCase("null")) {
                List<String> criteriaTokens = new ArrayList<>();
                // For example, "North America" becomes ["North","America"]. The same array object
                // is then passed to all three setters.
                String criteriaTokensArr[] = RAZUtil.splitByWhiteSpace(criteriaToken);
                qdCriteriaSubHolder.setStandardizedTokens(criteriaTokensArr);
                qdCriteriaSubHolder.setUserTokens(criteriaTokensArr);
                qdCriteriaSubHolder.setOrgTokens(criteriaTokensArr);
                // Exclusion is only set when a replacement value was accepted; an excludeFilter
                // flag sent without usable data is ignored.
                if (criteria != null && excludeFilter) {
                    criteria.setCriterionNeedToBeExclude(Boolean.TRUE);
                }
            }

            NLPTracer.addMessageAction("recallForCriteriaMetaData", new StringTrace("OpenAI Criteria  " + criteriaToken));
            NLPTracer.addMessageAction("recallForCriteriaMetaData", new StringTrace("OpenAI Criteria in QDCriteria " + qdCriteriaSubHolder.getUserTokens()));
            NLPTracer.addMessageAction("recallForCriteriaMetaData", new StringTrace("OpenAI Criteria Metadata Output: " + jsonObject));
            // Parsed from the model's answer even when the criterion value was left unchanged, so
            // tables can be returned without a replacement.
            Set<IDHolder> resultIdHolders = DataModelAPI.getIDHoldersFromString(jsonObject, dbDetails);
            return resultIdHolders;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while recalling criteria metadata", e);
        } finally {
            Long endTime = System.currentTimeMillis();
            NLPTracer.endMethodAction("recallForCriteriaMetaData", new StringTrace(""), startTime, endTime, TimeNotation.MILLI_SECOND, Boolean.TRUE);
        }
        // Reached only after an exception, because the try block returns on every other path.
        return null;
    }

    /**
     * The match is non-greedy, so each quoted name is captured separately even when several appear
     * on one line. For example, 'The table name is "Sales"' yields Sales.
     */
    private List<String> parseMetaDataForTableNames(String metaDataMatches) {
        // Inside the Java string, \\\" becomes \" for the regex, which matches a plain double
        // quote. An empty quoted name yields an empty string entry.
        String regex = "The table name is \\\"(.*?)\\\"";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(metaDataMatches);

        List<String> tableNames = new ArrayList<>();

        // Text without the phrase gives an empty list. A null argument throws in matcher, which
        // the caller catches.
        while (matcher.find()) {
            tableNames.add(matcher.group(1));
        }

        return tableNames;
    }

    /**
     * getString throws when "concept" is missing. Names are compared case-insensitively, and an
     * unknown name returns null.
     */
    private Concept getConcept(JSONObject openAIExtractedJSON) {
        Concept concept = null;
        // Recognizes the same thirteen names as getQDMeasure, for example time_over_time and
        // coeff_of_var, but without the special "others" value.
        if (openAIExtractedJSON.getString("concept").equalsIgnoreCase("correlation")) {
            concept = Concept.CORRELATION;
        } else if (openAIExtractedJSON.getString("concept").equalsIgnoreCase("outlier")) {
            concept = Concept.OUTLIER;
        } else if (openAIExtractedJSON.getString("concept").equalsIgnoreCase("contribution")) {
            concept = Concept.CONTRIBUTION;
        } else if (openAIExtractedJSON.getString("concept").equalsIgnoreCase("time_over_time")) {
            concept = Concept.TIME_OVER_TIME;
        } else if (openAIExtractedJSON.getString("concept").equalsIgnoreCase("skewness")) {
            concept = Concept.SKEWNESS;
        } else if (openAIExtractedJSON.getString("concept").equalsIgnoreCase("std_dev")) {
            concept = Concept.STD_DEV;
        } else if (openAIExtractedJSON.getString("concept").equalsIgnoreCase("mode")) {
            concept = Concept.MODE;
        } else if (openAIExtractedJSON.getString("concept").equalsIgnoreCase("coeff_of_var")) {
            concept = Concept.COEFF_OF_VAR;
        } else if (openAIExtractedJSON.getString("concept").equalsIgnoreCase("forecast")) {
            concept = Concept.FORECAST;
        } else if (openAIExtractedJSON.getString("concept").equalsIgnoreCase("trend")) {
            concept = Concept.TREND;
        } else if (openAIExtractedJSON.getString("concept").equalsIgnoreCase("diagnosis")) {
            concept = Concept.DIAGNOSIS;
        } else if (openAIExtractedJSON.getString("concept").equalsIgnoreCase("general_analysis")) {
            concept = Concept.GENERAL_ANALYSIS;
        } else if (openAIExtractedJSON.getString("concept").equalsIgnoreCase("recommendation")) {
            concept = Concept.RECOMMENDATION;
        }
        return concept;
    }

    /**
     * Get QDEntityInfo based on concept
     */
    private QDEntityInfo getConceptQDEntityInfo(ComplexQueryConceptDetails complexQueryConceptDetails) {
        // A null concept, or one outside the thirteen values handled here, falls through every
        // branch and returns null.
        Concept concept = complexQueryConceptDetails.getConcept();
        if (concept == Concept.CORRELATION) {
            // Each branch builds a new holder, attaches the given details, and assigns a fresh id
            // from NLPUtil.getUniqueID.
            QDCorrelation qdCorrelation = new QDCorrelation();
            qdCorrelation.setComplexQueryConceptDetails(complexQueryConceptDetails);
            qdCorrelation.setId(NLPUtil.getUniqueID());
            return qdCorrelation;
        } else if (concept == Concept.OUTLIER) {
            QDOutlier qdOutlier = new QDOutlier();
            qdOutlier.setComplexQueryConceptDetails(complexQueryConceptDetails);
            qdOutlier.setId(NLPUtil.getUniqueID());
            return qdOutlier;
        } else if (concept == Concept.CONTRIBUTION) {
            QDContribution qdContribution = new QDContribution();
            qdContribution.setComplexQueryConceptDetails(complexQueryConceptDetails);
            qdContribution.setId(NLPUtil.getUniqueID());
            return qdContribution;
        } else if (concept == Concept.TIME_OVER_TIME) {
            QDTimeOverTime qdTimeOverTime = new QDTimeOverTime();
            qdTimeOverTime.setComplexQueryConceptDetails(complexQueryConceptDetails);
            qdTimeOverTime.setId(NLPUtil.getUniqueID());
            return qdTimeOverTime;
        } else if (concept == Concept.SKEWNESS) {
            QDSkewness qdSkewness = new QDSkewness();
            qdSkewness.setComplexQueryConceptDetails(complexQueryConceptDetails);
            qdSkewness.setId(NLPUtil.getUniqueID());
            return qdSkewness;
        } else if (concept == Concept.STD_DEV) {
            QDStdDev qdStdDev = new QDStdDev();
            qdStdDev.setComplexQueryConceptDetails(complexQueryConceptDetails);
            qdStdDev.setId(NLPUtil.getUniqueID());
            return qdStdDev;
        } else if (concept == Concept.COEFF_OF_VAR) {
            QDCoeffOfVar qdCoeffOfVar = new QDCoeffOfVar();
            qdCoeffOfVar.setComplexQueryConceptDetails(complexQueryConceptDetails);
            qdCoeffOfVar.setId(NLPUtil.getUniqueID());
            return qdCoeffOfVar;
        } else if (concept == Concept.MODE) {
            QDMode qdMode = new QDMode();
            qdMode.setComplexQueryConceptDetails(complexQueryConceptDetails);
            qdMode.setId(NLPUtil.getUniqueID());
            return qdMode;
        } else if (concept == Concept.FORECAST) {
            // Forecast and trend map to the queryable holder types, matching the QUERYABLE_INSIGHT
            // concepts that getQDMeasure assigns to measures.
            QDQueryableForecast queryableForecast = new QDQueryableForecast();
            queryableForecast.setComplexQueryConceptDetails(complexQueryConceptDetails);
            queryableForecast.setId(NLPUtil.getUniqueID());
            return queryableForecast;
        } else if (concept == Concept.TREND) {
            QDQueryableTrend qdTrend = new QDQueryableTrend();
            qdTrend.setComplexQueryConceptDetails(complexQueryConceptDetails);
            qdTrend.setId(NLPUtil.getUniqueID());
            return qdTrend;
        } else if (concept == Concept.DIAGNOSIS) {
            QDDiagnosis qdDiagnosis = new QDDiagnosis();
            qdDiagnosis.setComplexQueryConceptDetails(complexQueryConceptDetails);
            qdDiagnosis.setId(NLPUtil.getUniqueID());
            return qdDiagnosis;
        } else if (concept == Concept.GENERAL_ANALYSIS) {
            QDGeneralAnalysis qdGeneralAnalysis = new QDGeneralAnalysis();
            // The cast requires GENERAL_ANALYSIS details to be a GeneralAnalysisConceptDetails.
            // Any other subtype throws ClassCastException.
            GeneralAnalysisConceptDetails generalAnalysisConceptDetails = (GeneralAnalysisConceptDetails) complexQueryConceptDetails;
            // The extra date dimension is needed as soon as one algorithm is not exactly
            // "Contribution". For example, ["Contribution"] gives false and
            // ["Contribution","Trend"] gives true. With null or empty algorithms the flag is not
            // set at all.
            if (generalAnalysisConceptDetails.getAlgorithms() != null && generalAnalysisConceptDetails.getAlgorithms().length > 0) {
                boolean isAdditionalDateDimReq = false;
                for (String algorithm : generalAnalysisConceptDetails.getAlgorithms()) {
                    // Exact, case-sensitive comparison, so "contribution" in lower case counts as
                    // another algorithm and sets the flag. A null entry throws.
                    if (!algorithm.equals("Contribution")) {
                        isAdditionalDateDimReq = true;
                        break;
                    }
                }
                qdGeneralAnalysis.setAdditionalDateDimRequired(isAdditionalDateDimReq);
            }
            qdGeneralAnalysis.setComplexQueryConceptDetails(generalAnalysisConceptDetails);
            qdGeneralAnalysis.setId(NLPUtil.getUniqueID());
            return qdGeneralAnalysis;
        } else if (concept == Concept.RECOMMENDATION) {
            QDRecommendation qdRecommendation = new QDRecommendation();
            qdRecommendation.setComplexQueryConceptDetails(complexQueryConceptDetails);
            qdRecommendation.setId(NLPUtil.getUniqueID());
            return qdRecommendation;
        }
        return null;
    }

    /**
     * Two stages: the similarity search picks candidate tables, then RAZLLMUtil builds the prompt
     * text from them together with the tokens, the previous turn and the autosuggest details.
     */
    private String getDataModelPrompt(String userTokens[], QueryDetails previousQueryDetails, ASQueryDetails asQueryDetails, DBDetails dbDetails, Object serviceContext, ModelDetails modelDetails) {
        // An empty set when the search is off or fails, because that helper catches its own
        // exceptions.
        HashSet<IDHolder> tableIdsBasedOnVectorEmbeddings = getTableIdsBasedOnVectorEmbeddings(userTokens, dbDetails, serviceContext, modelDetails);
        return RAZLLMUtil.getDataModelPrompt(userTokens, previousQueryDetails, asQueryDetails, tableIdsBasedOnVectorEmbeddings, dbDetails);
    }


    /**
     * Get table IDs based on vector embeddings
     */
    private HashSet<IDHolder> getTableIdsBasedOnVectorEmbeddings(String[] userTokens, DBDetails dbDetails, Object serviceContext, ModelDetails modelDetails) {
        // Starts empty, so a skipped search or a failure returns an empty set rather than null.
        HashSet<IDHolder> idHolders = new HashSet<>();
        try {
            // All four checks must pass. A null vendor, or the one vendor name excluded here,
            // compared case-insensitively, skips the search.
            if (NLPUtil.isVectorBasedSimilaritySearchEnabled(dbDetails) && modelDetails != null && modelDetails.getAiVendor() != null && !modelDetails.getAiVendor().equalsIgnoreCase("zia")) {
                // The user tokens are rejoined with single spaces to form the search text. The
                // database id is cast to Long, and a failure is caught below.
                String metaDataMatches = getSimilaritySearchResultForDataModel(String.join(" ", userTokens), (Long) dbDetails.getDbId(), serviceContext);
                List<String> tableNames = parseMetaDataForTableNames(metaDataMatches);
                idHolders = RAZLLMUtil.getIdHolders(tableNames, dbDetails);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while fetching table Ids for vector results", e);
        }
        return idHolders;
    }

    /**
     * Every entity must have a non-null entity type.
     */
    private boolean hasForecast(List<QDEntityInfo> entityInfoList) {
        // Returns at the first forecast entity. An empty list gives false.
        for (QDEntityInfo entityInfo : entityInfoList) {
            if (entityInfo.getEntityType().equals(RAZQDEntityType.FORECAST)) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    /**
     * Both conditions may come from different entities anywhere in the list. A non-date dimension
     * is any QDDimension whose data type is not exactly "date". getEntityType and getDataType must
     * be non-null.
     */
    private boolean hasCategoryForecast(List<QDEntityInfo> entityInfoList) {
        // Both flags are tracked so the scan runs to the end, and order does not matter. For
        // example, [region dimension, forecast] and [forecast, region dimension] both give true.
        boolean hasForecast = false, hasCategory = false;
        for (QDEntityInfo entityInfo : entityInfoList) {
            if (entityInfo.getEntityType().equals(RAZQDEntityType.FORECAST)) {
                hasForecast = true;
            }
            // The type checks run first, so getDataType is read only for dimension-typed
            // QDDimension entities. Comparison with "date" is exact and case-sensitive.
            if (entityInfo.getEntityType().equals(RAZQDEntityType.DIMENSION) && entityInfo instanceof QDDimension && !((QDDimension) entityInfo).getDataType().equals("date")) {
                hasCategory = true;
            }
        }
        return hasForecast && hasCategory;
    }

    /**
     * Only the first TREND entity decides the result. If that one has a trend filter the answer is
     * false, even when a later trend has none.
     */
    private boolean hasTrend(List<QDEntityInfo> entityInfoList) {
        for (QDEntityInfo entityInfo : entityInfoList) {
            if (entityInfo.getEntityType().equals(RAZQDEntityType.TREND)) {
                // The cast assumes every TREND-typed entity is a QdTrend. Any other class throws
                // ClassCastException.
                QdTrend trend = (QdTrend) entityInfo;
                if (trend.getTrendFilter() != null) {
                    return Boolean.FALSE;
                }
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }


    /**
     * Returns the text of each dictionary span whose type is exactly "criteria", in span order.
     * Other span types are ignored.
     */
    private JSONArray getFilterSpans(String[] tokens, DBDetails dbDetails) {
        JSONArray filterValues = new JSONArray();
        // The spans are already merged by the probability-based merger created in getDictSpans.
        Span[] dictSpanArr = getDictSpans(tokens, dbDetails);
        for (Span dictSpan : dictSpanArr) {
            try {
                // A span with a null type throws on equals. That is caught below, and only that
                // span is skipped.
                if (dictSpan.getType().equals("criteria")) {
                    // Dictionary spans have an exclusive end, so end - 1 is passed as the
                    // inclusive last token index. A failure on one span is logged and only that
                    // span is skipped.
                    filterValues.put(RAZUtil.getTokenUsingStartAndEndIndex(dictSpan.getStart(), dictSpan.getEnd() - 1, tokens));
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception occurred while fetching criteria spans", e);
            }
        }
        return filterValues;
    }

    /**
     * A new merger is created on each call, so no merge state is shared between requests.
     */
    private Span[] getDictSpans(String[] tokens, DBDetails dbDetails) {
        MergeSpansInterface mergeSpanImpl = new NERMergeSpanImplBasedOnProbability();
        return NERDictMatcher.getDictionaryMatches(tokens, Boolean.TRUE, Boolean.FALSE, mergeSpanImpl, dbDetails, Boolean.TRUE, Boolean.FALSE);
    }

    /**
     * Unlike getFilterSpans, these spans are read as character offsets into the space-joined
     * tokens, so each entry holds every token a span touches.
     */
    private JSONArray getJSONStringForFilterValue(ArrayList<Span> filterValues, String[] tokens) {
        JSONArray filterArray = new JSONArray();
        for (Span filter : filterValues) {
            filterArray.put(getTokensInSpanAsString(filter.getStart(), filter.getEnd(), tokens));
        }
        return filterArray;
    }

    /**
     * Treats tokens as if joined by single spaces and treats the span as character offsets, end
     * exclusive. Example: ["total","sales","2023"] sit at 0-5, 6-11 and 12-16. The span (6,13)
     * gives "sales 2023", because "2023" overlaps by one character. A span ending exactly at a
     * token's start excludes that token.
     */
    public static String getTokensInSpanAsString(int spanStart, int spanEnd, String[] tokens) {
        StringBuilder result = new StringBuilder();
        int currentPos = 0;
        for (String token : tokens) {
            int tokenStart = currentPos;
            int tokenEnd = tokenStart + token.length();
            // Overlap test for half-open ranges. For example, token [12,16) and span [6,13)
            // overlap because 6 < 16 and 13 > 12.
            if (spanStart < tokenEnd && spanEnd > tokenStart) {
                if (result.length() > 0) {
                    result.append(" ");
                }
                result.append(token);
            }
            // Skips one separating space, so the offsets assume exactly one space between tokens.
            // An empty token still advances the position by one.
            currentPos = tokenEnd + 1;
        }
        return result.toString();
    }

    /**
     * Standardizes the query, splits it on whitespace, finds dictionary spans on those pieces, and
     * retokenizes with the spans. It then derives original-case and stemmed tokens from the
     * result.
     */
    private Sentence getSentenceInfo(String userQuery, DBDetails dbDetails) {
        NLPCoreAPI nlpCoreImpl = NLPCoreFactory.getNLPCoreImpl();
        String standardizedQuery = nlpCoreImpl.standardize(userQuery);
        String[] tokens = NLPUtil.splitByWhiteSpace(standardizedQuery);
        // Spans are found on the whitespace-split pieces and then handed to tokenize along with
        // the standardized text.
        Span[] dictSpanArr = NERDictMatcher.getDictionaryMatches(tokens, Boolean.FALSE, dbDetails, Boolean.FALSE);
        String standardizedTokens[] = NLPUtil.tokenize(standardizedQuery, dictSpanArr);
        // Recovers original-case tokens aligned one-to-one with the standardized tokens.
        String tokensAfterTokenization[] = tokenizeOrgSentence(userQuery.trim(), standardizedTokens);
        String stemmedTokens[] = NLPUtil.stemTokens(standardizedTokens, Boolean.TRUE);
        // The standardized-token text fills two constructor slots. The standardized query as
        // returned by standardize fills another.
        String queryFromStandardizedTokens = getQueryUsingTokens(standardizedTokens);
        String queryFromStemmedTokens = getQueryUsingTokens(stemmedTokens);
        Sentence qdSentence = new Sentence(queryFromStandardizedTokens, standardizedQuery, queryFromStandardizedTokens, queryFromStemmedTokens, standardizedTokens, tokensAfterTokenization, stemmedTokens);
        List<String> userEnteredQueries = new ArrayList<String>();
        userEnteredQueries.add(userQuery);
        // Only the current query is listed, because this version has no history.
        qdSentence.setUserEnteredQueries(userEnteredQueries);
        return qdSentence;
    }

    /**
     * Same as the single-query version, except that earlier queries come before the current one in
     * the entered-query list.
     */
    private Sentence getSentenceInfo(String userQuery, List<String> prevQueries, DBDetails dbDetails) {
        NLPCoreAPI nlpCoreImpl = NLPCoreFactory.getNLPCoreImpl();
        String standardizedQuery = nlpCoreImpl.standardize(userQuery);
        String[] tokens = NLPUtil.splitByWhiteSpace(standardizedQuery);
        Span[] dictSpanArr = NERDictMatcher.getDictionaryMatches(tokens, Boolean.FALSE, dbDetails, Boolean.FALSE);
        String standardizedTokens[] = NLPUtil.tokenize(standardizedQuery, dictSpanArr);
        // When called from getNLPQueryDetails the query is non-blank here, since blank queries
        // return before this point.
        String tokensAfterTokenization[] = tokenizeOrgSentence(userQuery.trim(), standardizedTokens);
        String stemmedTokens[] = NLPUtil.stemTokens(standardizedTokens, Boolean.TRUE);
        String queryFromStandardizedTokens = getQueryUsingTokens(standardizedTokens);
        String queryFromStemmedTokens = getQueryUsingTokens(stemmedTokens);
        Sentence qdSentence = new Sentence(queryFromStandardizedTokens, standardizedQuery, queryFromStandardizedTokens, queryFromStemmedTokens, standardizedTokens, tokensAfterTokenization, stemmedTokens);
        List<String> userEnteredQueries = new ArrayList<String>();
        // A null list gives only the current query. For example, prevQueries ["sales by region"]
        // and the query "only 2023" give ["sales by region","only 2023"].
        if (prevQueries != null) {
            userEnteredQueries.addAll(prevQueries);
        }
        userEnteredQueries.add(userQuery);
        qdSentence.setUserEnteredQueries(userEnteredQueries);
        return qdSentence;
    }

    /**
     * Falls back to an empty object when no configuration instance exists or the lookup throws.
     */
    private JSONObject getExtractionDetailsFromConfigTable(DBDetails dbDetails, Object serviceContext) {
        JSONObject extractionDetails = new JSONObject();
        try {
            InsightsBackendTableConfiguration insightsBackendTableConfigurationImpl = InsightsBackendTableConfigFactory.getInsightsBackendTableConfigInstance();
            if (insightsBackendTableConfigurationImpl != null) {
                // The third argument is false here and in getConceptDetailsFromConfigTable. The
                // result is returned as the configuration instance gives it.
                extractionDetails = insightsBackendTableConfigurationImpl.getComplexQueryExtractionDetails(dbDetails, serviceContext, false);
            }
        } catch (Exception e) {
            // Logged at WARNING, unlike the SEVERE level used by the other handlers in this class.
            LOGGER.log(Level.WARNING, "Exception occurred while extracting diagnostic details from the config table", e);
        }
        return extractionDetails;
    }

    /**
     * Falls back to an empty object when no configuration instance exists or the lookup throws.
     */
    private JSONObject getConceptDetailsFromConfigTable(DBDetails dbDetails, Object serviceContext) {
        JSONObject conceptDetails = new JSONObject();
        try {
            InsightsBackendTableConfiguration insightsBackendTableConfigurationImpl = InsightsBackendTableConfigFactory.getInsightsBackendTableConfigInstance();
            if (insightsBackendTableConfigurationImpl != null) {
                // Same lookup as getExtractionDetailsFromConfigTable, but it asks for the complex
                // query concept instead of the extraction details.
                conceptDetails = insightsBackendTableConfigurationImpl.getComplexQueryConcept(dbDetails, serviceContext, false);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception occurred while extracting diagnostic details from the config table", e);
        }
        return conceptDetails;
    }


    /**
     * Single-turn chat with no history.
     */
    private JSONArray getOpenAIInputArr(String userQuery) {
        // Used by recallForCriteriaMetaData, where the content is the wrapped replacement value
        // rather than a user query.
        return getOpenAIInputArr(userQuery, null);
    }

    /**
     * Chat order matters: all earlier queries go in one user message, then the previous extraction
     * as an assistant message, then the current query last. The assistant message is added only
     * when the previous turn produced entities. Nothing from history is added when the previous
     * sentence is null.
     */
    private JSONArray getOpenAIInputArr(String userQuery, QueryDetails previousQueryDetails) {
        JSONArray chat = new JSONArray();
        // Starts empty, so a previous details object with no sentence adds no history. A sentence
        // that is present must return a non-null list for the isEmpty check.
        List<String> prevQueries = new ArrayList<String>();
        if (previousQueryDetails != null) {
            Sentence sentence = previousQueryDetails.getSentence();
            if (sentence != null) {
                prevQueries = sentence.getUserEnteredQueries();
            }
            if (!prevQueries.isEmpty()) {
                JSONObject userJSON = new JSONObject();
                userJSON.put("role", "user");
                // All earlier queries share one message, numbered by formatQueries, rather than
                // one message per turn.
                userJSON.put("content", formatQueries(prevQueries));
                chat.put(userJSON);
                List<QDEntityInfo> entityInfoList = previousQueryDetails.getQdEntityInfoList();
                if (entityInfoList != null && !entityInfoList.isEmpty()) {
                    JSONObject systemJSON = new JSONObject();
                    systemJSON.put("role", "assistant");
                    // The previous details are serialized back to JSON, so the model sees the
                    // entities of the previous turn in the chat.
                    systemJSON.put("content", QDToJsonConverter.getJSON(previousQueryDetails));
                    chat.put(systemJSON);
                }
            }
        }
        JSONObject userJSON = new JSONObject();
        userJSON.put("role", "user");
        // The current query is always last, even with no history, so the chat holds one to three
        // messages.
        userJSON.put("content", userQuery);
        chat.put(userJSON);
        return chat;
    }

    /**
     * Numbers the queries from 1 and joins them with single spaces. For example, ["sales by
     * region","only 2023"] gives "Q1. sales by region Q2. only 2023".
     */
    public static String formatQueries(List<String> prevQueries) {
        // An empty list gives an empty string, and a null list throws.
        return IntStream.range(0, prevQueries.size()).mapToObj(i -> "Q" + (i + 1) + ". " + prevQueries.get(i)).collect(Collectors.joining(" "));
    }

    /**
     * An empty list is returned when there are no details or no sentence, or when reading them
     * fails.
     */
    private List<String> getUserEnteredQueries(QueryDetails queryDetails) {
        // Starts as an empty, modifiable list, which the early returns hand back.
        List<String> prevQueries = new ArrayList<String>();
        try {
            if (queryDetails == null) {
                return prevQueries;
            }
            Sentence sentence = queryDetails.getSentence();
            if (sentence == null) {
                return prevQueries;
            }
            // Returns whatever the sentence holds, including null. getSentenceInfo checks for null
            // before copying it.
            prevQueries = sentence.getUserEnteredQueries();
        } catch (Exception e) {
            // Logged and swallowed. The list built so far, normally the empty one, is returned.
            LOGGER.log(Level.SEVERE, "Exception occurred", e);
        }
        return prevQueries;
    }

    /**
     * Same as getUserEnteredQueries but reads getAllSentences.
     */
    private List<String> getAllUserEnteredQueries(QueryDetails queryDetails) {
        List<String> prevQueries = new ArrayList<String>();
        try {
            if (queryDetails == null) {
                return prevQueries;
            }
            // Reads the combined sentence instead of the current one. The fallbacks match
            // getUserEnteredQueries.
            Sentence sentence = queryDetails.getAllSentences();
            if (sentence == null) {
                return prevQueries;
            }
            prevQueries = sentence.getUserEnteredQueries();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred", e);
        }
        return prevQueries;
    }


    /**
     * Slices the original sentence by the lengths of the standardized tokens, after its spaces are
     * removed. This only lines up when standardizing keeps each character count the same. Example:
     * "Total  Sales 2023" becomes "TotalSales2023"; with std tokens ["total","sales","2023"] the
     * result is ["Total","Sales","2023"]. If the standardized tokens run past the end, substring
     * throws and plain tokenization of the original sentence is returned instead.
     */
    public String[] tokenizeOrgSentence(String orgSentence, String[] stdTokens) {
        try {
            // Offsets below count only non-space characters, so the spacing of the original text
            // does not shift them.
            String spaceTrimmedOrgSentence = NLPUtil.removeSpaces(orgSentence);
            List<String> orgSentenceTokens = new ArrayList<String>();
            int startIndex, endIndex, counter = 0;
            for (String token : stdTokens) {
                startIndex = counter;
                // Each token claims as many characters as it has. For example, the second token
                // "sales" spans 5 to 10 in "TotalSales2023".
                endIndex = startIndex + token.length();
                counter = endIndex;
                // Too few remaining characters throw StringIndexOutOfBoundsException, which the
                // catch below handles. Characters left over after the last token are not included
                // in any token.
                String orgToken = spaceTrimmedOrgSentence.substring(startIndex, endIndex);
                orgSentenceTokens.add(orgToken);
            }
            return orgSentenceTokens.toArray(new String[orgSentenceTokens.size()]);
        } catch (Exception e) {
            // The fallback tokenizes the original sentence on its own, so its tokens need not line
            // up with stdTokens.
            return NLPUtil.tokenize(orgSentence);
        }
    }

    /**
     * Joins with single spaces; an empty array gives "".
     */
    public String getQueryUsingTokens(String tokens[]) {
        StringBuilder builder = new StringBuilder();
        for (String token : tokens) {
            // Each token gets a trailing space, and trim removes the last one. trim also strips
            // spaces at the outer ends, for example [" a","b "] gives "a b".
            builder.append(token).append(" ");
        }
        String sentence = builder.toString();
        sentence = sentence.trim();
        return sentence;
    }

    /**
     * Moves every aggregate entry that carries any filter key ("value", "type" or "excludeFilter")
     * into the "filter" array, keeping only its column, table and non-null filter keys. All other
     * entries stay in "aggregate". For example, {"column":"region","value":"East"} under
     * "aggregate" ends up as a filter. A key that is present but null still marks the entry as a
     * filter, but it is not copied. Both keys are always rewritten, so missing arrays come back as
     * empty arrays.
     */
    public static void normalizeAggregateAndExtractFilters(JSONObject json) {
        try {
            // optJSONArray returns null for a missing key or a non-array value. For example,
            // "aggregate":"sum" is treated as no aggregate and replaced by an empty array.
            JSONArray aggregate = json.optJSONArray("aggregate");
            JSONArray filters = json.optJSONArray("filter");

            if (aggregate == null) {
                aggregate = new JSONArray();
            }
            if (filters == null) {
                filters = new JSONArray();
            }

            JSONArray newAggregate = new JSONArray();

            for (int i = 0; i < aggregate.length(); i++) {
                // A non-object element throws, and the catch stops the rewrite before the
                // aggregate key is replaced.
                JSONObject aggObj = aggregate.getJSONObject(i);
                // has is true even for a JSON null value, which is why the copy below checks
                // isNull separately for these three keys.
                boolean hasFilterKeys = aggObj.has("value") || aggObj.has("type") || aggObj.has("excludeFilter");

                if (hasFilterKeys) {
                    JSONObject filterObj = new JSONObject();
                    // column and table are copied even when they hold JSON null. Any other keys of
                    // the entry, such as a function, are dropped.
                    if (aggObj.has("column")) filterObj.put("column", aggObj.get("column"));
                    if (aggObj.has("table")) filterObj.put("table", aggObj.get("table"));
                    if (aggObj.has("value") && !aggObj.isNull("value")) filterObj.put("value", aggObj.get("value"));
                    if (aggObj.has("type") && !aggObj.isNull("type")) filterObj.put("type", aggObj.get("type"));
                    if (aggObj.has("excludeFilter") && !aggObj.isNull("excludeFilter"))
                        filterObj.put("excludeFilter", aggObj.get("excludeFilter"));
                    // Appended after any filters the model already returned, so the model's own
                    // filters come first.
                    filters.put(filterObj);
                } else {
                    // Non-filter entries keep their original order.
                    newAggregate.put(aggObj);
                }
            }
            json.put("aggregate", newAggregate);
            json.put("filter", filters);

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while normalizing aggregate and extracting filters", e);
        }

    }

    /**
     * Builds criteria from a column array of a model answer and skips columns whose criteria is
     * the text "null". The concept changes only the handling of date criteria that have a
     * sub_type.
     */
    private List<QDCriteria> getQDCriteria(JSONArray columnJSONArray, Concept concept) {
        List<QDCriteria> qdCriteriaList = new LinkedList<QDCriteria>();
        for (Object object : columnJSONArray) {
            JSONObject col = (JSONObject) object;
            // The text "null" marks a column with no criterion. For such a column no entity is
            // created.
            if (!col.getString("criteria").equals("null")) {
                QDCriteria criteria = new QDCriteria();
                JSONObject criteriaJSON = col.getJSONObject("criteria");
                String criteriaType = col.getJSONObject("criteria").getString("type");
                // sub_type given as the text "null" counts as missing.
                if (criteriaType.equals("date_criteria") && criteriaJSON.has("sub_type") && !criteriaJSON.getString("sub_type").equals("null")) {
                    // For diagnosis, a range becomes two separate criteria, the target ("to")
                    // first and then the comparator ("from"). For example, quarters from 1/2022 to
                    // 3/2023 give "Q3 2023" and then "Q1 2022". Only the "range" sub_type fills
                    // these values.
                    if (concept == Concept.DIAGNOSIS) {
                        QDCriteriaType qdCriteriaType = QDCriteriaType.DATE_CRITERIA;
                        // The date unit, for example quarter, becomes the function token of both
                        // the target and the comparator criteria.
                        String function[] = new String[]{criteriaJSON.getString("date_type")};
                        String targetCriteriaValue = null;
                        String comparatorCriteriaValue = null;
                        // With any other sub_type both values stay null, and each criterion gets
                        // one sub-holder holding null.
                        if (criteriaJSON.getString("sub_type").equals("range")) {
                            if (criteriaJSON.getString("date_type").equals("year")) {
                                String fromYear = criteriaJSON.getJSONObject("range").getJSONObject("from").getString("year");
                                String toYear = criteriaJSON.getJSONObject("range").getJSONObject("to").getString("year");
                                targetCriteriaValue = toYear;
                                comparatorCriteriaValue = fromYear;
                            }
                            if (criteriaJSON.getString("date_type").equals("quarter")) {
                                String fromYear = criteriaJSON.getJSONObject("range").getJSONObject("from").getString("year");
                                String toYear = criteriaJSON.getJSONObject("range").getJSONObject("to").getString("year");
                                String fromQuarter = criteriaJSON.getJSONObject("range").getJSONObject("from").getString("quarter");
                                String toQuarter = criteriaJSON.getJSONObject("range").getJSONObject("to").getString("quarter");
                                targetCriteriaValue = "Q" + toQuarter + " " + toYear;
                                comparatorCriteriaValue = "Q" + fromQuarter + " " + fromYear;
                            }
                            if (criteriaJSON.getString("date_type").equals("month")) {
                                String fromYear = criteriaJSON.getJSONObject("range").getJSONObject("from").getString("year");
                                String toYear = criteriaJSON.getJSONObject("range").getJSONObject("to").getString("year");
                                String fromMonth = criteriaJSON.getJSONObject("range").getJSONObject("from").getString("month");
                                String toMonth = criteriaJSON.getJSONObject("range").getJSONObject("to").getString("month");
                                // For example, months 11 and 2 with years 2022 and 2023 give
                                // target "February 2023" and comparator "November 2022".
                                targetCriteriaValue = getMonth(toMonth) + " " + toYear;
                                comparatorCriteriaValue = getMonth(fromMonth) + " " + fromYear;
                            }
                            if (criteriaJSON.getString("date_type").equals("week")) {
                                String fromYear = criteriaJSON.getJSONObject("range").getJSONObject("from").getString("year");
                                String toYear = criteriaJSON.getJSONObject("range").getJSONObject("to").getString("year");
                                String fromWeek = criteriaJSON.getJSONObject("range").getJSONObject("from").getString("week");
                                String toWeek = criteriaJSON.getJSONObject("range").getJSONObject("to").getString("week");
                                // For example, weeks 5 and 9 of 2023 give target "week 9, 2023"
                                // and comparator "week 5, 2023".
                                targetCriteriaValue = "week " + toWeek + ", " + toYear;
                                comparatorCriteriaValue = "week " + fromWeek + ", " + fromYear;
                            }
                        }
                        String[] targetCriteriaValues = new String[]{targetCriteriaValue};
                        String[] comparatorCriteriaValues = new String[]{comparatorCriteriaValue};
                        List<QDCriteriaSubHolder> targetCriteriaSubHolderList = new ArrayList<QDCriteriaSubHolder>();
                        QDCriteriaSubHolder targetCriteriaSubHolder = new QDCriteriaSubHolder(targetCriteriaValues, targetCriteriaValues, null);
                        targetCriteriaSubHolderList.add(targetCriteriaSubHolder);

                        List<QDCriteriaSubHolder> comparatorCriteriaSubHolderList = new ArrayList<QDCriteriaSubHolder>();
                        QDCriteriaSubHolder comparatorCriteriaSubHolder = new QDCriteriaSubHolder(comparatorCriteriaValues, comparatorCriteriaValues, null);
                        comparatorCriteriaSubHolderList.add(comparatorCriteriaSubHolder);

                        QDCriteria targetCriteria = new QDCriteria();
                        targetCriteria.setFunctionTokens(function);
                        targetCriteria.setQDCriteriaType(qdCriteriaType);
                        targetCriteria.setQDCriteriaSubHolderList(targetCriteriaSubHolderList);
                        targetCriteria.setId(NLPUtil.getUniqueID());

                        QDCriteria comparatorCriteria = new QDCriteria();
                        comparatorCriteria.setFunctionTokens(function);
                        comparatorCriteria.setQDCriteriaType(qdCriteriaType);
                        comparatorCriteria.setQDCriteriaSubHolderList(comparatorCriteriaSubHolderList);
                        comparatorCriteria.setId(NLPUtil.getUniqueID());

                        qdCriteriaList.add(targetCriteria);
                        qdCriteriaList.add(comparatorCriteria);
                    } else {
                        QDCriteriaType qdCriteriaType = QDCriteriaType.DATE_CRITERIA;
                        String function[] = new String[]{criteriaJSON.getString("date_type")};
                        String criteriaValues[] = null;
                        String criteriaVal = null;
                        // Individual values render as "2023", "Q2 2023", "March 2023" or "week 5,
                        // 2023", depending on date_type.
                        if (criteriaJSON.getString("sub_type").equals("individual")) {
                            if (criteriaJSON.getString("date_type").equals("year")) {
                                String year = criteriaJSON.getJSONObject("individual").getString("year");
                                criteriaVal = year;
                            }
                            if (criteriaJSON.getString("date_type").equals("quarter")) {
                                String year = criteriaJSON.getJSONObject("individual").getString("year");
                                String quarter = criteriaJSON.getJSONObject("individual").getString("quarter");
                                criteriaVal = "Q" + quarter + " " + year;
                            }
                            if (criteriaJSON.getString("date_type").equals("month")) {
                                String year = criteriaJSON.getJSONObject("individual").getString("year");
                                String month = criteriaJSON.getJSONObject("individual").getString("month");
                                criteriaVal = getMonth(month) + " " + year;
                            }
                            if (criteriaJSON.getString("date_type").equals("week")) {
                                String year = criteriaJSON.getJSONObject("individual").getString("year");
                                String week = criteriaJSON.getJSONObject("individual").getString("week");
                                criteriaVal = "week " + week + ", " + year;
                            }
                            // With an unknown date_type, criteriaVal stays null and the single
                            // sub-holder holds null.
                            criteriaValues = new String[]{criteriaVal};
                        } else if (criteriaJSON.getString("sub_type").equals("range")) {
                            // A range uses "range" as its function, while individual values keep
                            // the date unit, for example "quarter".
                            function = new String[]{criteriaJSON.getString("sub_type")};
                            if (criteriaJSON.getString("date_type").equals("year")) {
                                String fromYear = criteriaJSON.getJSONObject("range").getJSONObject("from").getString("year");
                                String toYear = criteriaJSON.getJSONObject("range").getJSONObject("to").getString("year");
                                criteriaVal = "from " + fromYear + " to " + toYear;
                            }
                            if (criteriaJSON.getString("date_type").equals("quarter")) {
                                String fromYear = criteriaJSON.getJSONObject("range").getJSONObject("from").getString("year");
                                String toYear = criteriaJSON.getJSONObject("range").getJSONObject("to").getString("year");
                                String fromQuarter = criteriaJSON.getJSONObject("range").getJSONObject("from").getString("quarter");
                                String toQuarter = criteriaJSON.getJSONObject("range").getJSONObject("to").getString("quarter");
                                // For example, quarters 1 of 2022 and 3 of 2023 give "from Q1 2022
                                // to Q3 2023".
                                criteriaVal = "from Q" + fromQuarter + " " + fromYear + " to Q" + toQuarter + " " + toYear;
                            }
                            if (criteriaJSON.getString("date_type").equals("month")) {
                                String fromYear = criteriaJSON.getJSONObject("range").getJSONObject("from").getString("year");
                                String toYear = criteriaJSON.getJSONObject("range").getJSONObject("to").getString("year");
                                String fromMonth = criteriaJSON.getJSONObject("range").getJSONObject("from").getString("month");
                                String toMonth = criteriaJSON.getJSONObject("range").getJSONObject("to").getString("month");
                                criteriaVal = "from " + getMonth(fromMonth) + " " + fromYear + " to " + getMonth(toMonth) + " " + toYear;
                            }
                            if (criteriaJSON.getString("date_type").equals("week")) {
                                String fromYear = criteriaJSON.getJSONObject("range").getJSONObject("from").getString("year");
                                String toYear = criteriaJSON.getJSONObject("range").getJSONObject("to").getString("year");
                                String fromWeek = criteriaJSON.getJSONObject("range").getJSONObject("from").getString("week");
                                String toWeek = criteriaJSON.getJSONObject("range").getJSONObject("to").getString("week");
                                // For example, weeks 1 and 10 of 2023 give "from week 1, 2023 to
                                // week 10, 2023".
                                criteriaVal = "from week " + fromWeek + ", " + fromYear + " to week " + toWeek + ", " + toYear;
                            }
                            criteriaValues = new String[]{criteriaVal};
                        } else if (criteriaJSON.getString("sub_type").equals("seasonal")) {
                            // A seasonal value is the type, then the value, then the date unit.
                            // For example, type "last", value "3" and month give "last 3 month".
                            function = new String[]{"range"};
                            // The trailing space lets the unit be appended. With an unknown
                            // date_type the value ends in that space, for example "last 3 ".
                            criteriaVal = criteriaJSON.getJSONObject("seasonal").getString("type") + " " + criteriaJSON.getJSONObject("seasonal").getString("value") + " ";
                            if (criteriaJSON.getString("date_type").equals("year")) {
                                criteriaVal = criteriaVal + "year";
                            }
                            if (criteriaJSON.getString("date_type").equals("quarter")) {
                                criteriaVal = criteriaVal + "quarter";
                            }
                            if (criteriaJSON.getString("date_type").equals("month")) {
                                criteriaVal = criteriaVal + "month";
                            }
                            if (criteriaJSON.getString("date_type").equals("week")) {
                                criteriaVal = criteriaVal + "week";
                            }
                            criteriaValues = new String[]{criteriaVal};
                        }
                        List<QDCriteriaSubHolder> qdCriteriaSubHolderList = new ArrayList<QDCriteriaSubHolder>();
                        // sub_type must be individual, range or seasonal here. Any other value
                        // leaves criteriaValues null, and this loop throws.
                        for (String val : criteriaValues) {
                            String criteriaTokensArr[] = new String[]{val};
                            QDCriteriaSubHolder qdCriteriaSubHolder = new QDCriteriaSubHolder(criteriaTokensArr, criteriaTokensArr, null);
                            qdCriteriaSubHolderList.add(qdCriteriaSubHolder);
                        }
                        // In this branch the criterion carries no column tokens, unlike the string
                        // criteria built below.
                        criteria.setFunctionTokens(function);
                        criteria.setQDCriteriaType(qdCriteriaType);
                        criteria.setQDCriteriaSubHolderList(qdCriteriaSubHolderList);
                        criteria.setId(NLPUtil.getUniqueID());
                        qdCriteriaList.add(criteria);
                    }
                } else {
                    // A date_criteria without a usable sub_type reaches this branch and is
                    // dropped, because only string_criteria is built here. Each string value
                    // becomes one sub-holder, and the column name becomes the criterion's tokens.
                    if (criteriaType.equals("string_criteria")) {
                        QDCriteriaType qdCriteriaType = QDCriteriaType.STRING_CRITERIA;
                        // String criteria always use the function "actual".
                        String function[] = new String[]{"actual"};
                        List<String> criteriaValList = new ArrayList<String>();
                        // A missing values key, or values given as the text "null", gives an empty
                        // sub-holder list, and the criterion is still added.
                        if (criteriaJSON.has("values") && !criteriaJSON.getString("values").equals("null")) {
                            if (criteriaJSON.getJSONArray("values").length() > 0) {
                                for (Object val : criteriaJSON.getJSONArray("values")) {
                                    // String.valueOf turns numbers into text and JSON null into
                                    // "null". For example, 2023 becomes "2023".
                                    criteriaValList.add(String.valueOf(val));
                                }
                            }
                        }
                        List<QDCriteriaSubHolder> qdCriteriaSubHolderList = new ArrayList<QDCriteriaSubHolder>();
                        for (String val : criteriaValList) {
                            String criteriaTokensArr[] = new String[]{val};
                            QDCriteriaSubHolder qdCriteriaSubHolder = new QDCriteriaSubHolder(criteriaTokensArr, criteriaTokensArr, null);
                            qdCriteriaSubHolderList.add(qdCriteriaSubHolder);
                        }
                        criteria.setFunctionTokens(function);
                        criteria.setQDCriteriaType(qdCriteriaType);
                        criteria.setQDCriteriaSubHolderList(qdCriteriaSubHolderList);
                        // column_name is required, and getString throws without it.
                        criteria.setTokens(new String[]{col.getString("column_name")});
                        criteria.setId(NLPUtil.getUniqueID());
                        qdCriteriaList.add(criteria);
                    }
                }
            }
        }
        return qdCriteriaList;
    }

    /**
     * Only entries of type "measure" are kept. A concept of "others", null or an unknown name
     * leaves the measure without a concept. "forecast" and "trend" map to the queryable insight
     * types.
     */
    private List<QDMeasure> getQDMeasure(JSONArray columnJSONArray, String concept) {
        List<QDMeasure> qdMeasureList = new LinkedList<QDMeasure>();
        for (Object object : columnJSONArray) {
            JSONObject col = (JSONObject) object;
            // type is required on every entry, and entries of any type other than measure are
            // skipped.
            String entityType = col.getString("type");
            if (entityType.equals("measure")) {
                QDMeasure measure = new QDMeasure();
                String token[] = new String[]{col.getString("column_name")};
                // Function, window function and sort tokens are set to null explicitly, so each
                // new measure starts without them.
                measure.setFunctionTokens(null, null);
                measure.setWindowFunctionTokens(null, null);
                measure.setSortTokens(null);
                measure.setId(NLPUtil.getUniqueID());
                measure.setTokens(token);
                // The same concept is applied to every measure in the array, compared
                // case-insensitively. For example, "Forecast" gives QUERYABLE_INSIGHT_FORECAST.
                if (concept != null && !concept.equalsIgnoreCase("others")) {
                    if (concept.equalsIgnoreCase("correlation")) {
                        measure.setConcept(RAZConceptType.CORRELATION);
                    } else if (concept.equalsIgnoreCase("outlier")) {
                        measure.setConcept(RAZConceptType.OUTLIER);
                    } else if (concept.equalsIgnoreCase("contribution")) {
                        measure.setConcept(RAZConceptType.CONTRIBUTION);
                    } else if (concept.equalsIgnoreCase("time_over_time")) {
                        measure.setConcept(RAZConceptType.TIME_OVER_TIME);
                    } else if (concept.equalsIgnoreCase("skewness")) {
                        measure.setConcept(RAZConceptType.SKEWNESS);
                    } else if (concept.equalsIgnoreCase("coeff_of_var")) {
                        measure.setConcept(RAZConceptType.COEFF_OF_VAR);
                    } else if (concept.equalsIgnoreCase("mode")) {
                        measure.setConcept(RAZConceptType.MODE);
                    } else if (concept.equalsIgnoreCase("std_dev")) {
                        measure.setConcept(RAZConceptType.STD_DEV);
                    } else if (concept.equalsIgnoreCase("forecast")) {
                        measure.setConcept(RAZConceptType.QUERYABLE_INSIGHT_FORECAST);
                    } else if (concept.equalsIgnoreCase("trend")) {
                        measure.setConcept(RAZConceptType.QUERYABLE_INSIGHT_TREND);
                    } else if (concept.equalsIgnoreCase("diagnosis")) {
                        measure.setConcept(RAZConceptType.DIAGNOSIS);
                    } else if (concept.equalsIgnoreCase("general_analysis")) {
                        measure.setConcept(RAZConceptType.GENERAL_ANALYSIS);
                    } else if (concept.equalsIgnoreCase("recommendation")) {
                        measure.setConcept(RAZConceptType.RECOMMENDATION);
                    }
                }
                qdMeasureList.add(measure);
            }
        }
        return qdMeasureList;
    }

    /**
     * "null" as text in "function" means no function. Date dimensions tag their function as
     * "datefunction" and others as "function". Every entry must carry a "function" key, or
     * getString throws.
     */
    private List<QDDimension> getQDDimension(JSONArray columnJSONArray) {
        List<QDDimension> qdDimensionLinkedList = new LinkedList<QDDimension>();
        for (Object object : columnJSONArray) {
            JSONObject col = (JSONObject) object;
            String entityType = col.getString("type");
            // Type names are case-sensitive, so "Date_dimension" is skipped. Measures and other
            // types are ignored.
            if (entityType.equals("date_dimension") || entityType.equals("nonDate_dimension")) {
                QDDimension qdDimension = new QDDimension();
                String token[] = new String[]{col.getString("column_name")};
                // The function is stored as a single token, with the third argument passed as
                // null.
                if (entityType.equals("date_dimension") && !col.getString("function").equals("null")) {
                    qdDimension.setFunctionTokens(new String[]{col.getString("function")}, "datefunction", null);
                }
                if (entityType.equals("nonDate_dimension") && !col.getString("function").equals("null")) {
                    qdDimension.setFunctionTokens(new String[]{col.getString("function")}, "function", null);
                }
                qdDimension.setTokens(token);
                qdDimension.setId(NLPUtil.getUniqueID());
                qdDimensionLinkedList.add(qdDimension);
            }
        }
        return qdDimensionLinkedList;
    }

    /**
     * Only the exact strings "1" to "12" map to a month. "03" or "13" return null, which the
     * callers concatenate as the text "null".
     */
    private String getMonth(String number) {
        // A switch on a String throws NullPointerException for null, so callers must pass a
        // non-null month text.
        switch (number) {
            case "1" -> {
                return "January";
            }
            case "2" -> {
                return "February";
            }
            case "3" -> {
                return "March";
            }
            case "4" -> {
                return "April";
            }
            case "5" -> {
                return "May";
            }
            case "6" -> {
                return "June";
            }
            case "7" -> {
                return "July";
            }
            case "8" -> {
                return "August";
            }
            case "9" -> {
                return "September";
            }
            case "10" -> {
                return "October";
            }
            case "11" -> {
                return "November";
            }
            case "12" -> {
                return "December";
            }
        }
        return null;
    }


}
