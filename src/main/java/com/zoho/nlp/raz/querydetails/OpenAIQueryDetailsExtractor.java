/*
 * Turns a user's query into query-detail entities for an action skill. It sends the query, with
 * any earlier conversation context, to a model-backed extraction engine and maps the returned
 * function-call output into a common entity followed by filter entities. extract saves the tokens
 * and may swap them for a JSON message string built from thread-local payloads, either the
 * function-call history or dashboard view details. It then calls the engine and restores the
 * tokens. Each output item becomes its own entity list; all lists are stored in the thread-local,
 * and only the first is returned. The engine class is loaded by name, and the slideshow-name and
 * success-message helpers reuse the same engine call with title-extraction prompts.
 */
package com.zoho.nlp.raz.querydetails;

import com.zoho.nlp.conversation.classifier.FollowupDetails;
import com.zoho.nlp.conversation.modules.KeyDetails;
import com.zoho.nlp.conversation.modules.ModuleDetails;
import com.zoho.nlp.conversation.resources.ConvUtil;
import com.zoho.nlp.conversation.skills.ActionSkillPromptsUtil;
import com.zoho.nlp.conversation.skills.ConversationSkillProcessor;
import com.zoho.nlp.conversation.skills.QueryDetailsUpdationHandler;
import com.zoho.nlp.conversation.skills.SkillAPI;
import com.zoho.nlp.conversation.skills.SkillObjectHolder;
import com.zoho.nlp.conversation.skills.action.ActionSkillEngine;
import com.zoho.nlp.conversation.skills.action.EntityResolveState;
import com.zoho.nlp.conversation.skills.action.EntityResolvedInformation;
import com.zoho.nlp.conversation.skills.action.OpenAIActionExtractionEngine;
import com.zoho.nlp.conversation.skills.configurations.ModelDetails;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.raz.dataholder.core.QDCriteriaSubHolder;
import com.zoho.nlp.dataholder.core.QDFilter;
import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.querydetails.QDCommonEntity;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.util.NLPUtil;
import com.zoho.nlp.viewsmetadata.ViewsMetaDataHolder;
import com.zoho.nlp.viewsmetadata.ViewsMetaDataModelAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless apart from the logger: all methods take their inputs as arguments or read and write
 * NLPThreadLocal attributes, so calls depend on the thread-local values set for the current
 * request.
 */
public class OpenAIQueryDetailsExtractor
{
	private static final Logger LOGGER = Logger.getLogger(OpenAIQueryDetailsExtractor.class.getName());
    
    /**
     * Returns what getEntityInfoList returns: an empty list when the engine gives no output or an
     * "error" output, null when an exception is caught, otherwise the first output item's
     * entities. The sentence must be non-null, since its tokens are read before any null check.
     */
    public List<QDEntityInfo> extract(QueryDetails queryDetails, SkillObjectHolder skillObjectHolder, FollowupDetails followupDetails, Object serviceContext, DBDetails dbDetails, QueryDetails previousQueryDetails,SkillConfiguration skillConfigurations ) {
        NLPTracer.startMethodAction( "OpenAIQueryDetailsExtractor.extract", new StringTrace( "" ), Boolean.TRUE );
        Long startTime = System.nanoTime();
        // The tokens are saved because the accumulation step may replace them with a single JSON
        // message string for the model call. The setTokensAfterTokenization(tokens) call after
        // getEntityInfoList puts them back so that later stages see the user's own tokens again.
        String[] tokens = queryDetails.getSentence().getTokensAfterTokenization();
        // The dashboard check is evaluated before the call, so it runs even when the accumulation
        // step decides not to touch the tokens.
        checkAndAccumulatePreviousQueryDetails(queryDetails, previousQueryDetails, isDashBoardAskZiaQuery(serviceContext));
        // The model is chosen first because the prompt lookup on the next line is keyed by the
        // model name.
        ModelDetails modelDetails=ConvUtil.getActionModelDetails(skillConfigurations, queryDetails, previousQueryDetails);
        String openAIPrompt = NLPUtil.getModelPrompt("action", modelDetails.getModel(), dbDetails);
        // This traces the tokens after accumulation, so when they were replaced it logs the JSON
        // message string rather than the user's words.
        NLPTracer.addMessageAction("OpenAI Query Input", new StringTrace("OpenAI Action Query: " + Arrays.toString(queryDetails.getSentence().getTokensAfterTokenization())));
        NLPTracer.addMessageAction("OpenAI Action Extraction Input", new StringTrace("OpenAI QD Extraction Input: " + openAIPrompt));
        List<QDEntityInfo> extractedQueryDetails = getEntityInfoList(skillObjectHolder, openAIPrompt, queryDetails, serviceContext, dbDetails, previousQueryDetails, modelDetails,followupDetails);
        queryDetails.getSentence().setTokensAfterTokenization( tokens );
        Long endTime = System.nanoTime();
        NLPTracer.endMethodAction("OpenAIQueryDetailsExtractor.extract", new StringTrace( "" ), startTime, endTime, TimeNotation.MILLI_SECOND, Boolean.TRUE);
        return extractedQueryDetails;
    }
    
    /**
     * True only when a dashboard update handler is available and its context JSON for this service
     * context has an "id". Any exception, including a null context JSON, is logged and yields
     * false.
     */
    private static Boolean isDashBoardAskZiaQuery( Object serviceContext ) {
        try {
            QueryDetailsUpdationHandler queryDetailsUpdationHandler = NLPUtil.getQueryDetailsUpdationImpl("dashboard", Boolean.TRUE);
            if (queryDetailsUpdationHandler != null) {
                JSONObject contextJSON = queryDetailsUpdationHandler.getContextInfo(serviceContext);
                if (contextJSON.length() > 0 && contextJSON.has("id")) {
                    return true;
                }
            }
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unexpected exception occurred in getting dashboard context JSON", e);
        }
        return false;
    }
    
    /**
     * The property defaults to true. When it is on, tokens are rewritten only if ActionSkillEngine
     * reports previous query details. When it is off, the rewrite is attempted every time, and
     * updateTokensInQueryDetails still leaves the tokens alone if it has no messages to add.
     */
    private static void checkAndAccumulatePreviousQueryDetails( QueryDetails queryDetails, QueryDetails previousQueryDetails, Boolean isDashBoardAskZiaQuery) {
        if (NLPUtil.getBooleanPropertyValue( Boolean.TRUE, "za.action.previous.query.details.enable") ) {
            if( ActionSkillEngine.hasPreviousQueryDetails( previousQueryDetails ) ) {
                updateTokensInQueryDetails( queryDetails, previousQueryDetails, isDashBoardAskZiaQuery);
            }
        }
        else {
            updateTokensInQueryDetails( queryDetails, previousQueryDetails, isDashBoardAskZiaQuery);
        }
    }

    /**
     * Builds the model input as a JSON array of messages and makes it the sentence's only token.
     * The earlier history wins over the dashboard case, and when neither applies the array stays
     * empty and the tokens are untouched.
     */
    private static void updateTokensInQueryDetails(QueryDetails queryDetails, QueryDetails previousQueryDetails, Boolean isDashBoardAskZiaQuery) {
        JSONArray previousResponses = (JSONArray) NLPThreadLocal.getAttribute("NLP_THREADLOCAL_CLIENT_INPUT_PAYLOAD_FUNCTIONCALL");
        JSONArray messages = new JSONArray();
        if (previousResponses != null && previousResponses.length() > 0) {
            // put adds the whole history array as one nested element, so the result has the shape
            // [[...history...], {"user_query": ...}] rather than a flat list.
            messages.put(previousResponses);
            JSONObject input = new JSONObject();
            input.put("user_query", queryDetails.getSentence().getStandardizedQuery());
            messages.put(input);
        }
        else if (isDashBoardAskZiaQuery) {
            // The dashboard branch also needs the client payload entity. Without it no messages
            // are added, even for a dashboard query.
            QDCommonEntity qdClientPayload = (QDCommonEntity) NLPThreadLocal.getAttribute("NLP_THREADLOCAL_CLIENT_INPUT_PAYLOAD");
            if(qdClientPayload != null) {
                JSONObject finalConsolidatedOutput= new JSONObject();
                finalConsolidatedOutput.put("finalConsolidatedOutput", ConversationSkillProcessor.getViewDetailsFromClient(qdClientPayload.getTokens()));
                messages.put(finalConsolidatedOutput);
                JSONObject input = new JSONObject();
                input.put("user_query", queryDetails.getSentence().getStandardizedQuery());
                messages.put(input);
            }
        }
        // For example, history [{"a":1}] gives the single token
        // [[{"a":1}],{"user_query":"<standardized query>"}].
        String[] userInput = new String[] { messages.toString() };
        if(messages.length() > 0) queryDetails.getSentence().setTokensAfterTokenization( userInput );
    }

    /**
     * Uses the modify-action engine class rather than the extraction one. It returns an empty
     * JSONObject, never null, when the sentence or its standardized tokens are missing or when
     * loading or calling the engine fails.
     */
    public static JSONObject getOpenAIModifyActionOutput(SkillObjectHolder skillObjectHolder, String openAIPrompt, QueryDetails queryDetails, QueryDetails previousQueryDetails, Object serviceContext,DBDetails dbDetails,ModelDetails modelDetails) {
        JSONObject openAIOutput = new JSONObject();
        if (queryDetails != null && queryDetails.getSentence() != null) {
            try {
                if(queryDetails != null && queryDetails.getSentence() != null && queryDetails.getSentence().getStandardizedTokens() != null) {
                    String openAIExtractorInstance = NLPUtil.getModifyActionSkillOpenAIImpl();
                    // The configured class must have a public no-argument constructor and
                    // implement OpenAIActionExtractionEngine. Otherwise the reflection or the cast
                    // throws, which is caught below.
                    OpenAIActionExtractionEngine extractionProcessor = (OpenAIActionExtractionEngine) Class.forName(openAIExtractorInstance).newInstance();
                    openAIOutput = extractionProcessor.getExtactedOutputForAction(openAIPrompt, queryDetails, previousQueryDetails, serviceContext, dbDetails,modelDetails);
                }
            }
            catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Unexpected exception occurred in getting open AI modify action skill output", e);
            }
        }
        return openAIOutput;
    }

    /**
     * Result rules: null if queryDetails or its sentence is null, or if any exception is thrown
     * (including a missing "output" array). An empty list if the engine returns null or an "error"
     * object. Otherwise the entities from getCustomFunctionCallQdEntitiesList.
     */
    public static List<QDEntityInfo> getEntityInfoList(SkillObjectHolder skillObjectHolder, String openAIPrompt, QueryDetails queryDetails, Object serviceContext, DBDetails dbDetails, QueryDetails previousQueryDetails, ModelDetails modelDetails,FollowupDetails followupDetails) {
        JSONObject openAIOutput = null;
        List<QDEntityInfo> qdEntityInfoList = null;
        try {
            if (queryDetails != null && queryDetails.getSentence() != null) {
                NLPTracer.startMethodAction( "OpenAIQueryDetailsExtractor.getActionExtraction", new StringTrace( "" ), Boolean.TRUE );
                qdEntityInfoList = new ArrayList<QDEntityInfo>();
                Long startTime = System.nanoTime();
                openAIOutput = getOpenAIExtractionOutput(openAIPrompt, queryDetails, previousQueryDetails, serviceContext, dbDetails,modelDetails);
                NLPTracer.addMessageAction( "OpenAIQueryDetailsExtractor.getActionExtraction", new StringTrace( "OpenAI QD Extraction Output: " + openAIOutput ) );
                NLPTracer.addMessageAction("OpenAIQueryDetailsExtractor.getActionExtraction", new StringTrace("Model And Version Used :" + modelDetails.getModel() + " : " + modelDetails.getVersion()));
                // The logged duration covers only the engine call, since it is taken before the
                // output is mapped to entities.
                NLPTracer.updatedModuleTimeLog("Extraction engine using OPENAI ended", System.nanoTime() - startTime);
                if (openAIOutput != null) {
                    if (openAIOutput.has("error")) {
                        // An error output is not mapped at all. Instead this message is left in
                        // the thread-local for later stages, and the caller gets an empty list.
                        NLPThreadLocal.setAttribute( "NLP_THREADLOCAL_ACTION_NOT_SUPPORTED", "This Operation is currently not supported. Please try a different request or contact support for help." );
                    } else {
                        qdEntityInfoList = getCustomFunctionCallQdEntitiesList(openAIOutput, queryDetails, previousQueryDetails, skillObjectHolder, dbDetails,followupDetails);
                    }
                }
                Long endTime = System.nanoTime();
                NLPTracer.endMethodAction( "OpenAIQueryDetailsExtractor.getActionExtraction", new StringTrace( "" ), startTime, endTime, TimeNotation.MILLI_SECOND, Boolean.TRUE );
            }
        }
        catch (Exception e) {
            // Exceptions here are logged at INFO, not SEVERE, and end the method with null rather
            // than a partial list.
            LOGGER.log(Level.INFO, "Unexpected exception in " + OpenAIQueryDetailsExtractor.class.getName(), e);
            return null;
        }
        return qdEntityInfoList;
    }

    /**
     * Shared engine call for action extraction and the title prompts. It returns null when the
     * standardized tokens are missing or anything throws. The finally block closes the trace
     * action on every path.
     */
    public static JSONObject getOpenAIExtractionOutput(String modelPrompt, QueryDetails queryDetails, QueryDetails previousQueryDetails, Object serviceContext, DBDetails dbDetails, ModelDetails modelDetails) {
        NLPTracer.startMethodAction( "OpenAIQueryDetailsExtractor.getOpenAIExtractionOutput", new StringTrace( "Process started" ) );
        JSONObject openAIOutput = null;
        try {
            if(queryDetails != null && queryDetails.getSentence() != null && queryDetails.getSentence().getStandardizedTokens() != null) {
                String openAIExtractorInstance = NLPUtil.getActionSkillOpenAIExtractionImpl();
                NLPTracer.addMessageAction( "OpenAIQueryDetailsExtractor.getOpenAIExtractionOutput", new StringTrace( "OpenAIReportsExtractorInstance : " + openAIExtractorInstance) );
                NLPTracer.addMessageAction( "OpenAIQueryDetailsExtractor.getOpenAIExtractionOutput", new StringTrace( "Model And Version Used :" + modelDetails.getModel() + " : " + modelDetails.getVersion() ) );
                OpenAIActionExtractionEngine extractionProcessor = (OpenAIActionExtractionEngine) Class.forName(openAIExtractorInstance).newInstance();
                openAIOutput = extractionProcessor.getExtactedOutputForAction( modelPrompt, queryDetails, previousQueryDetails, serviceContext, dbDetails, modelDetails );
            }
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unexpected exception occurred in getting open AI extraction output", e);
        }
        finally {
            NLPTracer.endMethodAction( "OpenAIQueryDetailsExtractor.getOpenAIExtractionOutput", new StringTrace( "Process ended" ) );
        }
        return openAIOutput;
    }

    /**
     * Records this turn in the function-call history and hands a copy of the output array to
     * getQdEntityList. It works on the thread-local array object itself when one exists. A fresh
     * array made here is not put back into the thread-local by this method; it only reaches the
     * query details.
     */
    private static List<QDEntityInfo> getCustomFunctionCallQdEntitiesList(JSONObject openAIOutput, QueryDetails queryDetails, QueryDetails previousQueryDetails, SkillObjectHolder skillObjectHolder, DBDetails dbDetails,FollowupDetails followupDetails) {
        JSONArray functionCallOutput = (JSONArray)NLPThreadLocal.getAttribute("NLP_THREADLOCAL_CLIENT_INPUT_PAYLOAD_FUNCTIONCALL");
        JSONArray functionCall = new JSONArray();
        if(functionCallOutput == null ) {
            functionCallOutput = new JSONArray();
        }
        
        // Fetch the previous query details if it exists
        boolean isKeyPresent = false;
        // Each element must be a JSON object, or getJSONObject throws. Only the first element
        // holding "previousQueryDetails" is used.
        for (int i = 0; i < functionCallOutput.length(); i++) {
            JSONObject finalOutput = functionCallOutput.getJSONObject(i);
            if (finalOutput.has("previousQueryDetails")) {
                isKeyPresent = true;
                functionCall = finalOutput.getJSONArray("previousQueryDetails");
                break;
            }
        }

        // At most one oldest entry is dropped, and before the append. So with a limit of 3, a
        // history of 4 becomes 3 and then 4 again: it settles at limit + 1 entries.
        if (functionCall.length() > NLPUtil.getActionsPreviousQueriesStorageLimit()) {
            functionCall.remove(0);  
        }
        
        JSONObject currentData = new JSONObject().put("query", queryDetails.getSentence().getStandardizedQuery());
        // A missing "output" array throws here, and getEntityInfoList turns that into a null
        // result.
        currentData.put("extractedOutput", openAIOutput.getJSONArray("output"));
        functionCall.put(currentData);

        JSONObject previousQueryOutputDetails = new JSONObject();
        previousQueryOutputDetails.put("previousQueryDetails", functionCall);

        // When the key already existed, functionCall is the array stored inside that element and
        // has been extended in place, so only a newly created history needs wrapping and
        // appending.
        if (!isKeyPresent) {
            functionCallOutput.put(previousQueryOutputDetails);
        }

        queryDetails.setFunctionCall(String.valueOf(functionCallOutput));
        // Re-parsing from text gives getQdEntityList a separate array from the one now held in the
        // history.
        JSONArray functionCallInfo = new JSONArray(openAIOutput.getJSONArray("output").toString());
        return getQdEntityList(skillObjectHolder, functionCallInfo, dbDetails,followupDetails,previousQueryDetails);
    }

    /**
     * For each output item, builds one list: the common entity for its action and module, then its
     * filters. Every list is stored under ACTION_QDENTITY_INFORMATION, but only the first is
     * returned. Null is returned for an empty or null array, or when any item fails, for example
     * when "arguments" is not a JSON string.
     */
    private static List<QDEntityInfo> getQdEntityList(SkillObjectHolder skillObjectHolder, JSONArray sdpOutputArr, DBDetails dbDetails,FollowupDetails followupDetails,QueryDetails previousQueryDetails) {
        try {
            if (sdpOutputArr != null && sdpOutputArr.length() > 0) {
                List<List<QDEntityInfo>> qdEntityInformation = new ArrayList<>();
                for (int i = 0; i < sdpOutputArr.length(); i++) {
                    List<QDEntityInfo> qdEntityInfoList = new ArrayList<QDEntityInfo>();
                    JSONObject sdpOutput = sdpOutputArr.getJSONObject(i);
                    String action = null, module = null;
                    JSONObject arguments = null;
                    if(sdpOutput.has("arguments")) {
                        // "arguments" is read with getString, so it must be JSON text, not an
                        // embedded object.
                        arguments = new JSONObject(sdpOutput.getString("arguments"));
                    }
                    if(sdpOutput.has("action")) {
                        action = sdpOutput.getString("action").trim();
                    }
                    if (arguments != null && arguments.has("module")) {
                        module = arguments.getString("module").trim();
                        // This parsed copy is used only to read the module.
                        // getFunctionCallCriteriaEntities parses the arguments again from
                        // sdpOutput and removes "module" there itself.
                        arguments.remove("module");
                    }
                    // The literal "Null" stands for a missing action or module.
                    // getFunctionCallCriteriaEntities checks for it to skip building filters.
                    if (action == null) {
                        action = "Null";
                    }
                    if(module == null) {
                        module = "Null";
                    }
                    QDCommonEntity qdCommonEntity = getQDCommonEntity(action, module);
                    qdEntityInfoList.add(qdCommonEntity);

                    QDFilter[] criteriaEntities = getFunctionCallCriteriaEntities(skillObjectHolder, action, module, sdpOutput, dbDetails,followupDetails,previousQueryDetails);
                    qdEntityInfoList.addAll(Arrays.asList(criteriaEntities));
                    qdEntityInformation.add(qdEntityInfoList);
                }
                NLPThreadLocal.setAttribute("ACTION_QDENTITY_INFORMATION", qdEntityInformation);
                return qdEntityInformation.get(0);
            }
        }
        catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Unexpected exception occurred in getting QD Entity info list from open AI extraction output", ex);
        }
        return null;
    }

    /**
     * Action "list" and module "reports" give the type string
     * {"action":"LIST","module":"reports"}. Only the action is upper-cased, and a null action
     * would throw.
     */
    public static QDCommonEntity getQDCommonEntity(String action, String module) {
        JSONObject entityInformation = new JSONObject();
        entityInformation.put("action", action.toUpperCase());
        entityInformation.put("module", module);

        QDCommonEntity qdCommonEntity = new QDCommonEntity();
        qdCommonEntity.setId(NLPUtil.getUniqueID());
        qdCommonEntity.setCommonEntityType(entityInformation.toString());
        return qdCommonEntity;
    }

    /**
     * Asks the engine with the slideshow title prompt and returns the first criteria entry's
     * "value", parsed as a JSON array from its string form. It returns null if there is no output,
     * no "criterias", or no entry with "value". Parse errors here are not caught.
     */
    public static JSONArray getSlideShowName(QueryDetails queryDetails, QueryDetails previousQueryDetails, Object serviceContext, DBDetails dbDetails, SkillConfiguration skillConfigurations) {
        String slideshowPrompt=ActionSkillPromptsUtil.getTitleExtractionPrompt("slideshow");
        ModelDetails modelDetails=ConvUtil.getActionModelDetails(skillConfigurations, queryDetails, previousQueryDetails);
        JSONObject openAIOutput=getOpenAIExtractionOutput(slideshowPrompt,queryDetails,previousQueryDetails,serviceContext,dbDetails,modelDetails);
        if (openAIOutput != null && openAIOutput.has("criterias")) { 
            JSONArray criterias = openAIOutput.getJSONArray("criterias");
            if (criterias != null) {
                for (int i = 0; i < criterias.length(); i++) {
                    JSONObject keyValuesObj = criterias.getJSONObject(i);
                    if (keyValuesObj.has("value")) {
                        JSONArray valuesArr = new JSONArray(keyValuesObj.getString("value"));
                        return valuesArr;
                    }
                }
            }
        } 
        return null;
    }

    /**
     * Turns an output item's arguments into filters. Main keys become top-level filters, and
     * attribute keys are nested under the filter of their parent key. The result is an empty array
     * unless both action and module were present and the item has arguments.
     */
    private static QDFilter[] getFunctionCallCriteriaEntities(SkillObjectHolder skillObjectHolder, String action, String module, JSONObject sdpOutput, DBDetails dbDetails, FollowupDetails followupDetails, QueryDetails previousQueryDetails) {
        List<QDFilter> qdFilters = new ArrayList<QDFilter>();
        ModuleDetails moduleDetails = skillObjectHolder.getActionDetails(action.toLowerCase()).getModuleDetails(module.toLowerCase());
        if(!action.equals("Null") && !module.equals("Null") && (sdpOutput.has("arguments"))) {
            JSONObject arguments = new JSONObject(sdpOutput.getString("arguments"));
            if (arguments.has("module")) {
                arguments.remove("module");
            }
            // A viewid without a name gets the literal name "name", so a main-key filter exists to
            // carry the resolved views. getResolvedState also treats a previously resolved "name"
            // filter as a match.
            if (arguments.has("viewid") && !arguments.has("name")) {
                arguments.put("name","name");
            }
            // The budget is counted before a LIST action gets its empty "name", so that added key
            // does not raise it. Each placed key lowers it by one, and a resolved resolve-to key
            // lowers it by one more.
            int totalArguments = arguments.length();
            KeyDetails[] moduleKeys = moduleDetails.getModuleKeys();
            addMainKeyToArguments(action, arguments);
            // Attribute keys whose parent key is not added yet are moved to the end of the queue and retried
            Deque<KeyDetails> keyDetailsQueue = new LinkedList<>(); 
            List<KeyDetails> filteredKeyDetails = new ArrayList<>();
            // Only module keys named in the arguments are queued, in the module's key order.
            // Argument names that match no module key are ignored.
            for(KeyDetails keyDetails : moduleKeys) {
                if(keyDetails.getKeyName()!=null && arguments.has(keyDetails.getKeyName())) {
                    filteredKeyDetails.add(keyDetails);
                }
            }
            for(KeyDetails keyDetails : filteredKeyDetails) {
                keyDetailsQueue.add(keyDetails);
            }
            int count=0;

            // The loop ends when the budget reaches zero, the queue empties, or the cap below
            // trips. Because count is checked before it is incremented, the cap allows up to 102
            // iterations.
            while(totalArguments > 0 && !keyDetailsQueue.isEmpty()) {                
                boolean isKeyAddedToQd=false;
                KeyDetails moduleKey = keyDetailsQueue.getFirst();
                if(arguments.has(moduleKey.getKeyName())) {
                    String key = moduleKey.getKeyName();
                    if(isMainKey(moduleDetails, key)) {
                        QDFilter qdFilter = new QDFilter();
                        qdFilter.setId(NLPUtil.getUniqueID());
                        qdFilter.setTokens(new String[] {key});
                        QDCriteriaSubHolder qdCriteriaSubHolder = new QDCriteriaSubHolder();
                        String[] standardizedToken = getStandardizedTokens(arguments.getString(key));
                        qdCriteriaSubHolder.setStandardizedTokens(standardizedToken);
                        qdFilter.setQDCriteriaSubHolderList(Collections.singletonList(qdCriteriaSubHolder));
                        // When the arguments also carry this key's resolve-to key, the views
                        // listed there are attached. A state is set only if at least one view id
                        // was non-empty.
                        if(arguments.has(moduleKey.getResolveToKey())) {
                            List<EntityResolvedInformation> entityResolvedInformationList = getResolvedEntityInfoList(sdpOutput, moduleKey, key, dbDetails);
                            qdFilter.setResolveInformation(entityResolvedInformationList.toArray(new EntityResolvedInformation[0]));
                            if(!entityResolvedInformationList.isEmpty()) {
                                qdFilter.setResolveState(getResolvedState(entityResolvedInformationList,followupDetails,previousQueryDetails,DataModelUtil.arrayToString(standardizedToken)));
                            }
                            totalArguments--;
                        }
                        qdFilters.add(qdFilter);
                        isKeyAddedToQd=true;
                    }
                    else {
                        // An attribute key is placed only if its parent key is known and a filter
                        // for that parent already exists. Otherwise it is not added, and it is
                        // requeued below.
                        String parentKey = SkillAPI.getParentKeyForAttribute(skillObjectHolder, action, module, key);
                        if(parentKey!=null) {
                            QDFilter qdFilter = new QDFilter();
                            qdFilter.setId(NLPUtil.getUniqueID());
                            qdFilter.setTokens(new String[] {key});
                            QDCriteriaSubHolder qdCriteriaSubHolder = new QDCriteriaSubHolder();
                            qdCriteriaSubHolder.setStandardizedTokens(getStandardizedTokens(arguments.getString(key)));
                            qdFilter.setQDCriteriaSubHolderList(Collections.singletonList(qdCriteriaSubHolder));
                            if(AddAttributeKeyToParentKey(qdFilters, qdFilter, parentKey)) {
                                isKeyAddedToQd=true;
                            }
                        }
                    }
                }
                // The head is always removed. Unplaced keys go to the tail, so for example an
                // attribute key queued before its parent is retried after the parent is placed.
                KeyDetails currKey = keyDetailsQueue.removeFirst();
                if(isKeyAddedToQd) {
                    totalArguments--;
                }
                else {
                    keyDetailsQueue.addLast(currKey);
                }
                if(count>100) {
                    LOGGER.log(Level.SEVERE, "Infinite Loop in getFunctionCallCriteriaEntities");
                    break;
                }
                count++;
            }
        }
        return qdFilters.toArray(new QDFilter[0]);
    }

    /**
     * Same parsing as getSlideShowName, but it uses the "mailschedule" title prompt and falls back
     * to the built-in success-message prompt when that lookup returns null.
     */
    public static JSONArray getSuccessMessage(QueryDetails queryDetails, QueryDetails previousQueryDetails, Object serviceContext, DBDetails dbDetails, SkillConfiguration skillConfigurations) {
        String successMessagePrompt=ActionSkillPromptsUtil.getTitleExtractionPrompt("mailschedule");
        String openAIPromptForSuccessMessageGeneration=successMessagePrompt!=null?successMessagePrompt:getOpenAIPromptForSuccessMessageGeneration();
        ModelDetails modelDetails=ConvUtil.getActionModelDetails(skillConfigurations, queryDetails, previousQueryDetails);
        JSONObject openAIOutput=getOpenAIExtractionOutput(openAIPromptForSuccessMessageGeneration,queryDetails,previousQueryDetails,serviceContext,dbDetails,modelDetails);
        if (openAIOutput != null && openAIOutput.has("criterias")) { 
            JSONArray criterias = openAIOutput.getJSONArray("criterias");
            if (criterias != null) {
                for (int i = 0; i < criterias.length(); i++) {
                    JSONObject keyValuesObj = criterias.getJSONObject(i);
                    if (keyValuesObj.has("value")) {
                        JSONArray valuesArr = new JSONArray(keyValuesObj.getString("value"));
                        return valuesArr;
                    }
                }
            }
        } 
        return null;
    }

    /**
     * The prompt is one JSON object with three string fields. The examples field holds text, not a
     * parsed array.
     */
    public static String getOpenAIPromptForSuccessMessageGeneration() {
        JSONObject openAIPrompt = new JSONObject();
        openAIPrompt.put("Description", getSuccessMessageDescription());
        openAIPrompt.put("Guidelines", getSuccessMessageGuideLines());
        openAIPrompt.put("Few Shot Examples", getSuccessMessageFewShotExamples());
        return openAIPrompt.toString();
    }

    public static String getSuccessMessageDescription() {
        return "As an Intelligent AI Assistant, you need to process user queries related to scheduling emails and generate output in a specific format. The queries typically ask for scheduling emails to be sent to specific recipients at a specified time, such as on a specific day of the week or at a particular time. The output should confirm that the email has been successfully scheduled, including details like the recipient, day, and time.";
    }

    public static String getSuccessMessageGuideLines() {
        // The output format given to the model is a "criterias" list with a "value" entry, which
        // is the shape getSuccessMessage reads back.
        return "Strictly generate a success message which is relevant to the given user query.\nOutput format:\n{\n  \"criterias\": [\n    {\n      \"key\": \"title\",\n      \"value\": [\n        \"success message\"\n      ]\n    }\n  ]\n}";
    }

    private static String getSuccessMessageFewShotExamples() {
        // Four query/output pairs written as comma-separated JSON objects with no enclosing
        // brackets, so the text as a whole is not a single JSON value.
        return "{\n" +
        "    \"current query\": \"Schedule a mail to john@zylker.co at every Monday at 10 PM.\",\n" +
        "    \"output\": {\n" +
                "        \"criterias\": [\n" +
                "            { \"key\": \"title\", \"value\": [\"The email has been successfully scheduled! It will be sent to john@zylker.co every Monday at 10 PM.\"] }\n" +
                "        ]\n" +
                "    }\n" +
        "},\n" +

        "{\n" +
        "    \"current query\": \"send this report to jordan.lee@mail.example at every Friday at 10 AM.\",\n" +
        "    \"output\": {\n" +
                "        \"criterias\": [\n" +
                "            { \"key\": \"title\", \"value\": [\"The email has been successfully scheduled! It will be sent to jordan.lee@mail.example every Friday at 10 AM.\"] }\n" +
                "        ]\n" +
                "    }\n" +
        "},\n" +

        "{\n" +
        "    \"current query\": \"Send the monthly report to sarah@company.com at the 1st of every month at 9 AM.\",\n" +
        "    \"output\": {\n" +
                "        \"criterias\": [\n" +
                "            { \"key\": \"title\", \"value\": [\"The email has been successfully scheduled! It will be sent to sarah@company.com on the 1st of every month at 9 AM.\"] }\n" +
                "        ]\n" +
                "    }\n" +
        "},\n" +

        "{\n" +
        "    \"current query\": \"Schedule a weekly reminder for the team at team@company.org every Wednesday at 2 PM.\",\n" +
        "    \"output\": {\n" +
                "        \"criterias\": [\n" +
                "            { \"key\": \"title\", \"value\": [\"The email has been successfully scheduled! It will be sent to team@company.org every Wednesday at 2 PM.\"] }\n" +
                "        ]\n" +
                "    }\n" +
        "}";
    }

    /**
     * A value whose text is a JSON array becomes its elements as strings, and anything else
     * becomes a one-element array. For example, ["a","b"] gives {"a","b"} and Sales gives
     * {"Sales"}.
     */
    private static String[] getStandardizedTokens(String standardizedToken) {
        if(NLPUtil.isJSONArray(standardizedToken)) {
            JSONArray standardizedTokenArr = new JSONArray(standardizedToken);
            String[] standardizedTokens = new String[standardizedTokenArr.length()];
            for(int j=0;j<standardizedTokenArr.length();j++) {
                standardizedTokens[j] = standardizedTokenArr.getString(j);
            }
            return standardizedTokens;
        }
        return new String[] {standardizedToken};
    }

    /**
     * Parses the arguments again from sdpOutput, so earlier edits to other copies have no effect.
     * The resolve-to value must be a JSON array, and empty or null ids are skipped. A saved view
     * id must parse as a long, or the exception reaches getQdEntityList and its result becomes
     * null.
     */
    private static List<EntityResolvedInformation> getResolvedEntityInfoList(JSONObject sdpOutput, KeyDetails moduleKey, String key, DBDetails dbDetails) {
        List<EntityResolvedInformation> entityResolvedInformationList = new ArrayList<>();
        JSONObject arguments = new JSONObject(sdpOutput.getString("arguments"));
        if(arguments.has(moduleKey.getResolveToKey())) {
            ViewsMetaDataHolder viewsMetaDataHolder = ViewsMetaDataModelAPI.getViewsMetaDatabase(dbDetails);
            JSONArray viewIdArray = arguments.getJSONArray(moduleKey.getResolveToKey());
            for(int j=0;j<viewIdArray.length();j++) {
                String viewId  = viewIdArray.getString(j);
                if(viewId !=null && !viewId.isEmpty()) {
                    EntityResolvedInformation entityResolvedInformation = null;
                    if (!NLPUtil.isUnsavedView(viewId)) {
                        entityResolvedInformation = new EntityResolvedInformation(viewsMetaDataHolder.getViewTitleForId(Long.parseLong(viewId)), viewId, viewsMetaDataHolder.getViewTypeForId(Long.parseLong(viewId)));
                    }
                    else {
                        // Unsaved views are not looked up in the views metadata. They get an empty
                        // title and the type "AnalysisView".
                        entityResolvedInformation = new EntityResolvedInformation("", viewId, "AnalysisView");
                    }
                    entityResolvedInformationList.add(entityResolvedInformation);
                }
            }
        }
        return entityResolvedInformationList;
    }

    /**
     * A key is treated as main unless some module key declares it as an attribute key, so a key
     * that no module key claims counts as main.
     */
    private static boolean isMainKey(ModuleDetails moduleDetails, String key) {
        KeyDetails[] keyDetails = moduleDetails.getModuleKeys();
        for(KeyDetails keyDetails1 : keyDetails) {
            if(keyDetails1.isAttributeKey(key)) {
                return false;
            }
        }
        return true;
    }

    /**
     * RESOLVED when exactly one view matched. It is also RESOLVED when the follow-up's selected
     * values supply as many integer keys as there are views, or when a resolved filter from the
     * previous query had the same joined tokens or "name". Otherwise UPDATE.
     */
    private static EntityResolveState getResolvedState(List<EntityResolvedInformation> entityResolvedInformationList, FollowupDetails followupDetails, QueryDetails previousQueryDetails,String standardizedToken) {
        if(entityResolvedInformationList.size()==1) {
            return EntityResolveState.RESOLVED;
        }
        if(followupDetails !=null && followupDetails.getSelectedValues()!=null) {
            int count=0;
            JSONObject selectedValues = followupDetails.getSelectedValues();
            for(String key : selectedValues.keySet()) {
                // Counting stops at the first key that is not an integer, in the JSONObject's
                // iteration order. So {"0":..,"1":..} with two views counts 2 and resolves.
                try { Integer.parseInt(key); count++; } catch(Exception ex) { break; }
            }
            if (count == entityResolvedInformationList.size()) {
                return EntityResolveState.RESOLVED;
            }
        }
        if(followupDetails != null && previousQueryDetails != null && previousQueryDetails.getQdEntityInfoList() != null && !previousQueryDetails.getQdEntityInfoList().isEmpty()) {
            for(QDEntityInfo qdEntityInfo : previousQueryDetails.getQdEntityInfoList() ) {
                if(qdEntityInfo instanceof QDFilter && EntityResolveState.RESOLVED.equals(((QDFilter) qdEntityInfo).getResolveState())) {
                    String[] standardizedTokens = ((QDFilter) qdEntityInfo).getStandardizedTokens()[0];
                    if (DataModelUtil.arrayToString(standardizedTokens).equals(standardizedToken) || DataModelUtil.arrayToString(standardizedTokens).equals("name")) {
                        return EntityResolveState.RESOLVED; 
                    }
                }
            }
        }
        return EntityResolveState.UPDATE;
    }

    /**
     * toArray copies only references, so sub-criteria added through the array change the filters
     * held in qdFilters.
     */
    private static boolean AddAttributeKeyToParentKey(List<QDFilter> qdFilters, QDFilter qdFilter, String parentKey) {
        return searchAndAddSubCriteria(qdFilters.toArray(new QDFilter[qdFilters.size()]), qdFilter, parentKey);
    }

    /**
     * Depth-first search in list order. The first filter whose first token equals parentKey,
     * ignoring case, takes the sub-criteria. Nested sub-criteria are searched only under filters
     * that did not match themselves.
     */
    private static boolean searchAndAddSubCriteria(QDFilter[] currentFilters, QDFilter qdFilter, String parentKey) {
        for (QDFilter currentFilter : currentFilters) {
            if (Objects.nonNull(currentFilter.getTokens()) && currentFilter.getTokens().length > 0 && currentFilter.getTokens()[0].equalsIgnoreCase(parentKey)) {
                currentFilter.addSubCriteria(qdFilter);
                return true;
            } else {
                QDFilter[] subFilters = currentFilter.getSubCriteria();
                if (Objects.nonNull(subFilters) && subFilters.length > 0 && searchAndAddSubCriteria(subFilters, qdFilter, parentKey)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * LIST is the only action that may run without a main key. Giving it an empty "name" lets the
     * name module key, when the module defines one, still be queued and turned into a filter.
     */
    public static void addMainKeyToArguments(String action, JSONObject arguments) {
        if(!arguments.has("name") && canProcessActionWithoutMainKey(action)) {
            arguments.put("name","");
        }
    }

    /**
     * The comparison ignores case, and a null action gives false.
     */
    public static boolean canProcessActionWithoutMainKey(String action) {
        if(action != null && action.equalsIgnoreCase("LIST")) {
            return true;
        }
        return false;
    }
}
