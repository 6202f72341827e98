/*
 * Turns one user turn into a JSON reply for a conversation skill, with subclasses supplying the
 * skill's answer, the list of missing entities and optional client output through abstract methods
 * and overridable hooks. A setParams call must come first, because getOutputResponse and its
 * helpers read the current and previous QueryDetails and the NLPConversation from instance fields.
 * getOutputResponse either prompts for a missing entity or takes the subclass reply. Unless that
 * reply is a ZIA one, it then writes context type, missing entities, client output and a
 * function-call history into the current QueryDetails and serializes a QueryDetails into the
 * reply. The function-call history is a JSON array string holding earlier queries, current and
 * previous view lists grouped under type keys such as REPORT and DASHBOARD, and a pending
 * missing-entity prompt. Counters kept as FORM_HANDLER_ common entities cap how often each missing
 * entity is prompted.
 */
package com.zoho.nlp.conversation.skills;

import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.nlp.NLPCoreFactory;
import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.autosuggestion.interpretation.ASInterpreter;
import com.zoho.nlp.autosuggestion.jsonhanlder.ASJSONHandlerInterface;
import com.zoho.nlp.conversation.ContextType;
import com.zoho.nlp.conversation.ConversationCoreAPI;
import com.zoho.nlp.conversation.NLPConversation;
import com.zoho.nlp.conversation.classifier.SkillDetails;
import com.zoho.nlp.conversation.data.ConversationHistory;
import com.zoho.nlp.raz.conversation.data.ConversationThreadLocal;
import com.zoho.nlp.conversation.modules.ConversationSkillXMLLoader;
import com.zoho.nlp.conversation.resources.ConvUtil;
import com.zoho.nlp.conversation.serializer.ConvSerializer;
import com.zoho.nlp.conversation.skills.action.ActionSkillConstants;
import com.zoho.nlp.conversation.skills.action.ActionSkillMatchesHandler;
import com.zoho.nlp.conversation.skills.action.EntityResolvedInformation;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.data.bind.serialization.SerializationUtils;
import com.zoho.nlp.dataholder.core.QDFilter;
import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.engine.ASEngine;
import com.zoho.nlp.engine.PreProcessedInfo;
import com.zoho.nlp.linguistic.api.LinguisticAPIUtil;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.querydetails.QDCommonEntity;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * Description: This class is used for filling missing entities and get the output
 */
public abstract class ConversationSkillProcessor {

    /**
     * Used by getCommonConversationResponse to wrap form-bot text into a reply; only setParams
     * assigns it.
     */
    protected NLPConversation nlpConversation;
    /**
     * The current turn's QueryDetails. The output flow reads prompt counters, skill type and the
     * entity list from it, and writes context type, missing entities, CLIENT_OUTPUT and the
     * function call back into it.
     */
    protected QueryDetails queryDetails;
    /**
     * The prior turn's QueryDetails, which may be null; setFunctionCall can reuse its function
     * call, and getOutputResponse may serialize it instead of the current one.
     */
    protected QueryDetails previousQueryDetails;
    protected PreProcessedInfo preProcessedInfo;
    /**
     * Passed to the suggestion engine as the skill type when suggestions are merged into the
     * output.
     */
    protected String classifierSkillType;
    protected ASInterpreter asInterpreter;
    protected ASSpan[] tokenizedOrgASSpans;
    protected ASSpan[] refinedASSpans;
    protected ASJSONHandlerInterface aSJSONHandler;
    protected SkillDetails skillInfoHolder;
    /**
     * Assigned only by the longer setParams; the shorter one leaves this, skillInfoHolder,
     * clientInformation and scopedSkillDetailsFromClient unchanged.
     */
    protected ActionSkillMatchesHandler actionSkillMatchesHandler;
    protected SkillObjectHolder skillObjectHolder;
    /**
     * Created lazily by addToTrace and rendered by getTraceHTML; null means nothing has been
     * traced yet.
     */
    private ArrayList<String> traceArr;
    /**
     * Holds the extractedQueryDetails argument of setParams.
     */
    protected QueryDetails actionExtractionQueryDetails;
    protected JSONObject clientInformation;
    protected SkillDetails scopedSkillDetailsFromClient;
    /**
     * Prefix of the common-entity type that counts prompts for each missing entity, for example
     * FORM_HANDLER_date for an entity named date.
     */
    private static final String FORM_HANDLER_KEYWORD = "FORM_HANDLER";
    private static final Logger LOGGER = Logger.getLogger(ConversationSkillProcessor.class.getName());

    public abstract void processSkill(String sentence, Language lang, Object serviceContext, DBDetails dbDetails, Map<String, Object> userPropertiesMap, Object response, SkillConfiguration skillConfiguration);

    /**
     * Produces the skill's own reply when no missing entity remains. getOutputResponse calls has
     * on the result directly, so it must not be null, and it returns the result unchanged when
     * convResponse.skillType is ZIA.
     */
    public abstract JSONObject getConversationResponse(String sentence, Language lang, Object serviceContext, DBDetails dbDetails,
            Map<String, Object> userPropertiesMap, Object response) throws Exception;

    /**
     * Names of entities still needed. getFormBotMissingEntities iterates the result directly, so
     * it must not be null; an empty array means the skill can answer.
     */
    public abstract String[] getMissingEntities();

    /**
     * Consumes the user's answer for one missing entity; processFollowupEntity wraps it and counts
     * the attempt.
     */
    public abstract Boolean validateandProcessAdditionalData(String sentence, String missingEntity, Language lang, Object serviceContext, DBDetails dbDetails, Map<String, Object> userPropertiesMap, SkillConfiguration skillConfigurations, Object response);
    

    /**
     * Runs the subclass validation, then raises the FORM_HANDLER_<entity> counter whatever the
     * validation returned, so a rejected answer still counts toward the prompt limit. The first
     * attempt creates the counter at 1 and the second raises it to 2; with a limit of 2,
     * getFormBotMissingEntities then stops offering that entity.
     */
    public Boolean processFollowupEntity(String sentence, String missingEntity, Language lang, Object serviceContext, DBDetails dbDetails, Map<String, Object> userPropertiesMap, SkillConfiguration skillConfigurations, Object response) {
        Boolean status = validateandProcessAdditionalData(sentence, missingEntity, lang, serviceContext, dbDetails, userPropertiesMap, skillConfigurations, response);

        String formBotMissingEntityKey = FORM_HANDLER_KEYWORD + "_" + missingEntity;
        QDCommonEntity formBotEntity = ConvUtil.getCommonEntityByType(queryDetails, formBotMissingEntityKey);
        if (formBotEntity != null) {
            formBotEntity.setValue(formBotEntity.getValue() + 1);
        } else {
            formBotEntity = ConvUtil.createAndGetQDCommonEntity(queryDetails, formBotMissingEntityKey, null);
            formBotEntity.setValue(1);
        }
        return status;
    }

    /**
     * Narrows getMissingEntities down to the entities that may still be prompted, keeping their
     * order. An entity without a counter is always kept. An entity with a counter is dropped once
     * the counter reaches the limit SkillAPI gives for the action type, module and entity.
     * Example: with limit 3, counter 2 keeps it and counter 3 drops it.
     */
    private String[] getFormBotMissingEntities() {
       

        String[] missingEntities = getMissingEntities();
        ArrayList<String> consideredMissingEntitiesArr = new ArrayList<>();
        for (String missingEntity : missingEntities) {
            String formBotMissingEntityKey = FORM_HANDLER_KEYWORD + "_" + missingEntity;
            QDCommonEntity formBotEntity = ConvUtil.getCommonEntityByType(queryDetails, formBotMissingEntityKey);
            if (formBotEntity != null) {
                int limit = SkillAPI.getFormBotLimit(queryDetails.getActionType(), queryDetails.getActionModule(), missingEntity);

                if (formBotEntity.getValue() >= limit) {
                    continue;
                }
            }

            consideredMissingEntitiesArr.add(missingEntity);

        }
        return consideredMissingEntitiesArr.toArray(new String[consideredMissingEntitiesArr.size()]);
    }

    public JSONObject getOutputResponse(String sentence, Language lang, Object serviceContext, DBDetails dbDetails,
            Map<String, Object> userPropertiesMap, Object response) throws Exception {
        // Same as the full overload, with no skill configuration.
        return getOutputResponse( sentence,  lang,  serviceContext,  dbDetails, userPropertiesMap, response, null);
    }

    /**
     * Builds the reply: convResponse carrying qd, output and skillType, plus tokens and either the
     * suggestion keys or eqt. Context type, missing entities, CLIENT_OUTPUT and the function call
     * are written into queryDetails before it is serialized into qd, so the serialized form
     * includes them.
     */
    public JSONObject getOutputResponse(String sentence, Language lang, Object serviceContext, DBDetails dbDetails,
            Map<String, Object> userPropertiesMap, Object response, SkillConfiguration skillConfiguration ) throws Exception {
    	
    	Long startTime = System.currentTimeMillis();
        NLPTracer.startMethodAction("ConversationSkillProcessor.getOutputResponse", new StringTrace("Input sentence : " + sentence), Boolean.TRUE);
        JSONObject outputData = new JSONObject();
        // Read up front and used only for the tokens field of the reply.
        String[] userQueryTokens = queryDetails.getSentence().getTokensAfterTokenization();
        // A non-empty result means a prompt is still needed, and the subclass reply is then not
        // requested.
        String[] missingEntitiesArr = getFormBotMissingEntities();
        JSONObject convRes = null;
        if (missingEntitiesArr.length > 0) {

        	NLPTracer.startMethodAction("getFormBotResponse", new StringTrace("Missing entities : " + Arrays.toString(missingEntitiesArr)), Boolean.TRUE);
           
        	// The base getFormBotStr builds the prompt for the first missing entity only;
        	// setContextType then marks the turn as FORM.
        	convRes = getFormBotResponse(missingEntitiesArr,dbDetails);
            setContextType();
            queryDetails.setMissingEntities(missingEntitiesArr);
            NLPTracer.endMethodAction("getFormBotResponse", new StringTrace("Process ended"));


        } else {
            // No prompt is left, so the subclass answers. A ZIA skill type in its convResponse
            // returns at once, after closing the method trace, and skips client output, the
            // function call and qd serialization.
            convRes = getConversationResponse(sentence, lang, serviceContext, dbDetails, userPropertiesMap, response);
            if (convRes.has("convResponse")) {
                JSONObject currentConvResp = convRes.getJSONObject("convResponse");
                if (currentConvResp.has("skillType")) {
                    String currentConvTypeStr = currentConvResp.getString("skillType");
                    if (currentConvTypeStr != null && currentConvTypeStr.equals("ZIA")) {
                        NLPTracer.endMethodAction("ConversationSkillProcessor.getOutputResponse", new StringTrace("Process ended"), startTime, System.currentTimeMillis(), TimeNotation.MILLI_SECOND, Boolean.TRUE);
                        return convRes;
                    }
                }
            }
            // Follow-up disabled gives CONTINUE; enabled, the default, gives NORMAL.
            // missingEntitiesArr is empty on this path, so the stored missing entities become an
            // empty array.
            if (!isFollowUpEnabled(dbDetails)) {
                queryDetails.setContextType(ContextType.CONTINUE);
            } else {
                queryDetails.setContextType(ContextType.NORMAL);
            }
            queryDetails.setMissingEntities(missingEntitiesArr);
        }
        
        

        // getClientOutput returns null by default, in which case no CLIENT_OUTPUT entity is added.
        JSONObject clientOutput = getClientOutput(skillObjectHolder, actionSkillMatchesHandler, queryDetails, missingEntitiesArr, serviceContext, dbDetails);
        if(clientOutput != null)
        {
        	// A reparsed copy, so trimming the values below leaves clientOutput, which goes into
        	// convRes as output, untouched. Only the first component's values are trimmed, to the
        	// first 20: 35 values keep indices 0 to 19.
        	JSONObject currentClientOutput = new JSONObject(clientOutput.toString());
        	if(currentClientOutput.has("componentDetails") && currentClientOutput.getJSONArray("componentDetails").length() > 0)
        	{
        		JSONObject componentDetails = currentClientOutput.getJSONArray("componentDetails").getJSONObject(0);
        		if(componentDetails.has("values") && componentDetails.getJSONArray("values").length() > 0)
        		{
        			JSONArray viewIdArray = componentDetails.getJSONArray("values");
        			JSONArray finalConsolidatedOutput = new JSONArray();
        			for (int j = 0; j < viewIdArray.length() && j!=20; j++) 
        			{
        				finalConsolidatedOutput.put(viewIdArray.getJSONObject(j));
        			}
        			currentClientOutput.getJSONArray("componentDetails").getJSONObject(0).put("values", finalConsolidatedOutput);
        	}
        }
        // Stored even when nothing was trimmed; getOutputWithCurrentOutputDetails later parses
        // CLIENT_OUTPUT entities to rebuild the consolidated view list.
        ConvUtil.addCommonEntityToQD(queryDetails, "CLIENT_OUTPUT", currentClientOutput.toString());
    
        }
      
        // Empty by default; it receives the untrimmed client output and the reply built so far.
        populateFollowupQueries(sentence, skillObjectHolder, queryDetails, previousQueryDetails, actionSkillMatchesHandler, clientOutput, convRes, serviceContext, dbDetails);
        String skillType = getSkillType(queryDetails);
        if (skillType != null) {
            convRes.put("skillType", skillType);
        }

        setQDContext();
        // The missing entities are passed so that a prompt entry is added to the function call;
        // setFunctionCall also reads and clears the default-response thread-local.
        setFunctionCall(queryDetails, previousQueryDetails, convRes, missingEntitiesArr);
        // With this property on (it is off by default), each QDFilter's resolve information is cut
        // to ACTION_SKILL_RESOLVED_INFORMATION_LIMIT. This runs after the function call has been
        // built from it, and the serialized qd then carries the trimmed list.
        if(NLPUtil.getBooleanPropertyValue( Boolean.FALSE, "za.zia.action.skill.resolved.information.limit.enable"))
        {	
        	updateResolvedInformationInQueryDetails(queryDetails);
        }
        JSONObject qd=null;
        // FAQ and CHITCHAT turns serialize the previous QueryDetails when it exists and has
        // entities, and the current one otherwise. For other skill types, usePreviousQueryDetails,
        // false by default, decides.
        if (skillType!=null && (( skillType.equalsIgnoreCase("FAQ"))||(skillType.equalsIgnoreCase("CHITCHAT")))) {
            if ((previousQueryDetails != null) && (!previousQueryDetails.getQdEntityInfoList().isEmpty())) {
                qd = queryDetailsToJson(previousQueryDetails, dbDetails, sentence);
            } else{
                qd = queryDetailsToJson(queryDetails, dbDetails, sentence);
            }
        }
        else if (usePreviousQueryDetails()) {
            qd = queryDetailsToJson(previousQueryDetails, dbDetails, sentence);
        } else {
            qd = queryDetailsToJson(queryDetails, dbDetails, sentence);
        }
        convRes.put("qd", qd);
        // With org.json, a null clientOutput removes the output key instead of storing null.
        convRes.put("output", clientOutput);
        
        outputData.put("convResponse", convRes);
        outputData.put("tokens", DataModelUtil.arrayToString( userQueryTokens).trim());
        outputData.accumulate("reports", new JSONArray());
        outputData.accumulate("apiInput", new JSONArray());
        JSONArray eqtJSONArray = queryDetails.getEnteredQueryJSONArr();
        // When suggestions run after report creation, a fresh engine call on the same sentence
        // adds its top-level keys to outputData and overwrites any key of the same name; eqt is
        // used only otherwise.
        if (NLPUtil.doAutoSuggestCallAfterCreateReport()) {

        	Long suggestionsStartTime = System.currentTimeMillis();
            NLPTracer.startMethodAction("getSuggestions", new StringTrace("Input sentence : " + sentence), Boolean.TRUE);
           
            ConversationCoreAPI coreAPI = (ConversationCoreAPI) NLPCoreFactory.getNLPCoreImpl();
            ASEngine nps = coreAPI.getASEngineImpl(dbDetails);
            nps.setUserPropertiesMap(userPropertiesMap);
            String suggestionJSON = nps.getSuggestions(sentence, serviceContext, true, lang, classifierSkillType);


            JSONObject suggJSON = new JSONObject(suggestionJSON);
            Iterator<String> keys = suggJSON.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                outputData.put(key, suggJSON.get(key));
            }          
            Long suggestionsEndTime = System.currentTimeMillis();
            NLPTracer.endMethodAction("getSuggestions", new StringTrace("getSuggestions output length : " + suggJSON.length()), suggestionsStartTime , suggestionsEndTime, TimeNotation.MILLI_SECOND, Boolean.TRUE);
        } else if (eqtJSONArray != null) {
            outputData.put("eqt", eqtJSONArray);
        }
        // Put after the suggestion merge, so this empty timelog replaces one coming from the
        // suggestions.
        outputData.put("timelog", new String[0]);

        Long endTime = System.currentTimeMillis();
        NLPTracer.endMethodAction("ConversationSkillProcessor.getOutputResponse", new StringTrace("Process ended"), startTime , endTime , TimeNotation.MILLI_SECOND, Boolean.TRUE);
        return outputData;
    }

    /**
     * Serializes QueryDetails with the conversation serializer while a ConversationHistory for the
     * turn sits in ConversationThreadLocal. The finally block clears that thread-local even when
     * serialization throws, so the exception still reaches the caller and nothing stays behind on
     * the thread.
     */
    public static JSONObject queryDetailsToJson(QueryDetails queryDetails, DBDetails dbDetails, String sentence) {
        JSONObject qd = null;
        try {
            ConversationHistory history = new ConversationHistory(queryDetails, dbDetails, sentence);
            ConversationThreadLocal.init(history);
            qd = (JSONObject) SerializationUtils.toJSON(queryDetails, ConvSerializer.getMapper());
        } finally {
            ConversationThreadLocal.cleanAll();
        }

        return qd;

    }

    /**
     * Returning true makes getOutputResponse serialize previousQueryDetails for turns that are
     * neither FAQ nor CHITCHAT.
     */
    public Boolean usePreviousQueryDetails() {
        return Boolean.FALSE;
    }

    /**
     * getOutputResponse writes the result into convRes as skillType when it is non-null, and uses
     * it to pick the FAQ/CHITCHAT qd rule.
     */
    public String getSkillType(QueryDetails queryDetails) {
        return queryDetails.getSkillType();
    }

    public Boolean isSkillEnabled(Object serviceContext, DBDetails dBDetails) {
        return Boolean.TRUE;
    }

    public Boolean switchSkill(SkillDetails currentSkillType, SkillDetails previousSkillType,
            SkillDetails scopedSkillDetails) {
        return Boolean.FALSE;
    }

    public Boolean isQDCopyNeeded() {
        return Boolean.TRUE;
    }

    public SkillDetails getDefaultSkillIfNotEnabled() {
        return null;
    }

    /**
     * Read by getOutputResponse when no prompt is needed: false stores CONTINUE as the context
     * type, true stores NORMAL.
     */
    public Boolean isFollowUpEnabled(DBDetails dbDetails) {
        return Boolean.TRUE;
    }



    /**
     * Convenience overload passing null DBDetails, which the base getFormBotStr ignores.
     */
    public JSONObject getFormBotResponse(String[] missingEntitiesArr) {
    	
    	return getFormBotResponse(missingEntitiesArr,null);
    }
    
    public JSONObject getFormBotResponse(String[] missingEntitiesArr,DBDetails dbDetails) {
        String output = getFormBotStr(missingEntitiesArr,dbDetails);
        JSONObject convResp = getCommonConversationResponse(output);
        return convResp;
    }

    /**
     * Needs at least one missing entity, since only index 0 is read; a zero-length array throws
     * ArrayIndexOutOfBoundsException. The skill holder comes from ConversationSkillXMLLoader, not
     * from the skillObjectHolder field.
     */
    public String getFormBotStr(String[] missingEntitiesArr,DBDetails dbDetails) {
    	
    	return SkillAPI.getFormBotTextMessage(ConversationSkillXMLLoader.getSkillObjectHolder(), actionSkillMatchesHandler, queryDetails, missingEntitiesArr[0]);    	
    }
    
    
    /**
     * Returns null by default, so no CLIENT_OUTPUT is recorded and the reply has no output key.
     * Subclasses return JSON whose componentDetails[0].values getOutputResponse trims to 20.
     */
    public JSONObject getClientOutput(SkillObjectHolder skillObjectHolder,ActionSkillMatchesHandler actionSkillMatchesHandler,QueryDetails queryDetails,String[] missingEntitiesArr,Object serviceContext,DBDetails dbDetails)
    {
    	return null;
    }

    public void setQDContext() {
        NLPUtil.setQDContextForSession(queryDetails);
    }

    /**
     * Wraps plain text through nlpConversation with openAISkill set to 0; nlpConversation must
     * already have been set by setParams.
     */
    public JSONObject getCommonConversationResponse(String output) {
        HashMap<String, Object> outputAdditionalParams = new HashMap<>();
        outputAdditionalParams.put("openAISkill", 0);
        return nlpConversation.getConversationResponse(output, null, Boolean.FALSE, outputAdditionalParams);
        
        
    }

    /**
     * Short form that stores everything except the skill details, matches handler, client
     * information and scoped skill details, which keep their previous values (null on a new
     * instance). dbDetails is accepted by both forms but stored by neither.
     */
    public void setParams(NLPConversation nlpConversation, QueryDetails queryDetails, QueryDetails previousQueryDetails, DBDetails dbDetails,
            PreProcessedInfo preProcessedInfo, String classifierSkillType, ASInterpreter asInterpreter,
            ASSpan[] tokenizedOrgASSpans, ASSpan[] refinedASSpans, ASJSONHandlerInterface aSJSONHandler,
            SkillObjectHolder skillObjectHolder, QueryDetails extractedQueryDetails) {
        this.nlpConversation = nlpConversation;
        this.queryDetails = queryDetails;
        this.previousQueryDetails = previousQueryDetails;
        this.preProcessedInfo = preProcessedInfo;
        this.classifierSkillType = classifierSkillType;
        this.asInterpreter = asInterpreter;
        this.aSJSONHandler = aSJSONHandler;
        this.tokenizedOrgASSpans = tokenizedOrgASSpans;
        this.refinedASSpans = refinedASSpans;
        this.skillObjectHolder = skillObjectHolder;
        this.actionExtractionQueryDetails = extractedQueryDetails;
    }
    
    public void setParams(NLPConversation nlpConversation, QueryDetails queryDetails, QueryDetails previousQueryDetails, DBDetails dbDetails,
            PreProcessedInfo preProcessedInfo, String classifierSkillType, ASInterpreter asInterpreter,
            ASSpan[] tokenizedOrgASSpans, ASSpan[] refinedASSpans, ASJSONHandlerInterface aSJSONHandler, SkillDetails skillInfoHolder,
            ActionSkillMatchesHandler actionSkillMatchesHandler,
            SkillObjectHolder skillObjectHolder, QueryDetails extractedQueryDetails, JSONObject clientInformation, SkillDetails scopedSkillDetailsFromClient) {
        this.nlpConversation = nlpConversation;
        this.queryDetails = queryDetails;
        this.previousQueryDetails = previousQueryDetails;
        this.preProcessedInfo = preProcessedInfo;
        this.classifierSkillType = classifierSkillType;
        this.asInterpreter = asInterpreter;
        this.aSJSONHandler = aSJSONHandler;
        this.tokenizedOrgASSpans = tokenizedOrgASSpans;
        this.refinedASSpans = refinedASSpans;
        this.skillInfoHolder = skillInfoHolder;
        this.actionSkillMatchesHandler = actionSkillMatchesHandler;
        this.skillObjectHolder = skillObjectHolder;
        this.actionExtractionQueryDetails = extractedQueryDetails;
        this.clientInformation = clientInformation;
        this.scopedSkillDetailsFromClient = scopedSkillDetailsFromClient;
    }

    /**
     * Adds the entry with an empty object, which gives "text : , ".
     */
    public void addToTrace(String traceStr) {
        addToTrace(traceStr, "");
    }

    /**
     * Formats one trace entry and never throws; failures are only logged. A non-null object gives
     * "label : value, " with a trailing comma and space; a null object gives "label : null"
     * without one.
     */
    public void addToTrace(String traceStr, Object obj) {
        try {
            if (traceArr == null) {
                traceArr = new ArrayList<>();
            }

            String overallTraceStr = "";
            if (obj != null) {
                overallTraceStr = overallTraceStr + traceStr + " : " + obj.toString() + ", ";
            } else {
                overallTraceStr = overallTraceStr + traceStr + " : " + "null";
            }

            traceArr.add(overallTraceStr);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred for tracer String : {0}", traceStr);
            LOGGER.log(Level.SEVERE, "Exception occurred while adding to tracer", e);
        }
    }

    /**
     * Renders every trace entry HTML-encoded inside one div, each followed by two line breaks.
     * With no entries it returns an empty div, and on an exception it returns an empty string.
     */
    private String getTraceHTML() {
        try {
            String htmlOutput = "<div>";
            if (traceArr != null) {
                for (String eachTrace : traceArr) {
                    htmlOutput = htmlOutput + IAMEncoder.encodeHTML(eachTrace);
                    htmlOutput = htmlOutput + "<br><br>";
                }
            }
            htmlOutput = htmlOutput + "</div>";
            return htmlOutput;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while generating html tracer", e);
        }
        return "";
    }

    public void populateFollowupQueries(String query, SkillObjectHolder skillObjectHolder, QueryDetails queryDetails, QueryDetails previousQueryDetails
            ,ActionSkillMatchesHandler actionSkillMatchesHandler, JSONObject clientOutput, JSONObject convRes, Object serviceContext, DBDetails dbDetails) {
    }

    /**
     * Marks the turn as FORM; getOutputResponse calls it only on the prompt path.
     */
    public void setContextType() {
        queryDetails.setContextType(ContextType.FORM);

    }
    
    /**
     * Rewrites the j-th object of the array in place and returns that same object: title becomes
     * name, id becomes viewid, and a dashboard type is passed through
     * LinguisticAPIUtil.capitalizeFirstLetter. A missing title, id or type throws JSONException,
     * which the static callers catch and log. A second call on the same object would throw,
     * because title has already been removed.
     */
    private static JSONObject getValues(JSONArray viewIdArray, int j) {
        JSONObject values = viewIdArray.getJSONObject(j);
        String titleValue = values.getString("title");
        values.remove("title");
        values.put("name", titleValue);
        String viewId = values.getString("id");
        values.remove("id");
        String type = values.getString("type");
        if (type != null && type.equals("dashboard")) {
            type = LinguisticAPIUtil.capitalizeFirstLetter(type);
        }
        values.put("type", type);
        values.put("viewid", viewId);
        return values;
    }
    
    /**
     * Collects the views picked during entity resolution. Each QDFilter with a resolve state
     * contributes its resolved entries as {type, viewid, name} objects, which are merged by type
     * into finalConsolidatedOutput. Returns true once any such filter exists, even when its
     * resolved list adds nothing.
     */
    public static boolean getUserSelectViews(QueryDetails queryDetails, JSONArray finalConsolidatedOutput)
    {
    	boolean isUpdatedWithUserSelectedViews = false;
    	List<QDEntityInfo> qdEntityInfoList = queryDetails.getQdEntityInfoList();
    	if(qdEntityInfoList != null && !qdEntityInfoList.isEmpty())
    	{
    		for (QDEntityInfo qdEntityInfo : qdEntityInfoList) 
    		{
    			if(qdEntityInfo instanceof QDFilter && ((QDFilter)qdEntityInfo).getResolveState() != null)
    			{    			
    				QDFilter qdFilter = (QDFilter)qdEntityInfo;
    				EntityResolvedInformation[] entityResolvedInformation = qdFilter.getResolveInformation();
    				isUpdatedWithUserSelectedViews = true;
    				
    				int i = 0;
    				JSONArray entityInfoArr = new JSONArray();
    				for (EntityResolvedInformation entityResolvedInfo : entityResolvedInformation) {
    					// With the property on, the counter stops the copy after
    					// ACTION_SKILL_RESOLVED_INFORMATION_LIMIT entries; with it off, every
    					// entry is copied.
    					if(NLPUtil.getBooleanPropertyValue( Boolean.FALSE, "za.zia.action.skill.resolved.information.limit.enable"))
    					{	
    						if(i == ActionSkillConstants.ACTION_SKILL_RESOLVED_INFORMATION_LIMIT)
    						{
    							break;
    						}
    						i++;
    					}
    					JSONObject entityInfo = new JSONObject();
    					entityInfo.put("type", entityResolvedInfo.getType());
    					entityInfo.put("viewid", entityResolvedInfo.getId());
    					entityInfo.put("name", entityResolvedInfo.getName());
    					entityInfoArr.put(entityInfo);
    				}
    				updateFinalConsolidatedOutputForUserSelect(finalConsolidatedOutput, entityInfoArr, false);
    			}
    		}
    	}
    	return isUpdatedWithUserSelectedViews;
    }
    
    /**
     * Fills the array with one single-key object per type key, each mapping to its view list.
     * Client input payload views are merged first. If getUserSelectViews then finds user-selected
     * views, CLIENT_OUTPUT views are not read; otherwise they are merged next.
     */
    public static void getFinalConsolidatedOutput(QueryDetails queryDetails, JSONArray currentFinalConsolidatedInfo) 
    {
    	getInputWithCurrentOutputDetails(queryDetails,currentFinalConsolidatedInfo);   	
    	if(ConversationSkillProcessor.getUserSelectViews(queryDetails,currentFinalConsolidatedInfo))
    	{
    		// Walking from the end and keeping the first key seen makes the highest-indexed object
    		// win for each key, and objects holding several keys are split. Example:
    		// [A{REPORT:r1}, B{DASHBOARD:d}, C{REPORT:r2}] gives a map of REPORT:r2, then
    		// DASHBOARD:d.
    		LinkedHashMap<String,Object> orderedMap = new LinkedHashMap<String,Object>();
    		for(int i=currentFinalConsolidatedInfo.length() - 1;i>=0;i--)
    		{
    			JSONObject newObj = currentFinalConsolidatedInfo.getJSONObject(i);
    			for(String key : newObj.keySet())
    			{
    				if (!orderedMap.containsKey(key)) 
    				{
    					orderedMap.put(key, newObj.get(key));
    				}
    			}
    		}
    		// Remove all existing elements from the JSONArray
    		for (int i = currentFinalConsolidatedInfo.length() - 1; i >= 0; i--) 
    		{
    			currentFinalConsolidatedInfo.remove(i);
    		}
    		
    		// Get the entries and reverse the list to maintain the order
    		List<Map.Entry<String, Object>> entries = new ArrayList<>(orderedMap.entrySet());    		
    		// Emitting the map backwards turns that example into [{DASHBOARD:d}, {REPORT:r2}], the
    		// order in which each surviving key last appeared.
    		for (int i = entries.size() - 1; i >= 0; i--) {
    			Map.Entry<String, Object> entry = entries.get(i);
    			JSONObject keyValuePair = new JSONObject();
    			keyValuePair.put(entry.getKey(), entry.getValue());
    			currentFinalConsolidatedInfo.put(keyValuePair);
    		}
    		return;
    	}
    	ConversationSkillProcessor.getOutputWithCurrentOutputDetails(queryDetails,currentFinalConsolidatedInfo);
    	// Same last-one-wins deduplication as above, but rebuilt in map order, so the same example
    	// gives [{REPORT:r2}, {DASHBOARD:d}].
    	LinkedHashMap<String,Object> orderedMap = new LinkedHashMap<String,Object>();
		for(int i=currentFinalConsolidatedInfo.length() - 1;i>=0;i--)
		{
			JSONObject newObj = currentFinalConsolidatedInfo.getJSONObject(i);
			for(String key : newObj.keySet())
			{
				if (!orderedMap.containsKey(key)) 
				{
					orderedMap.put(key, newObj.get(key));
				}
			}
		}
		// Remove all existing elements from the JSONArray
		for (int i = currentFinalConsolidatedInfo.length() - 1; i >= 0; i--) 
		{
			currentFinalConsolidatedInfo.remove(i);
		}
		
		// Rebuild the array in the map's order
		for (Map.Entry<String, Object> entry : orderedMap.entrySet()) {
			JSONObject keyValuePair = new JSONObject();
			keyValuePair.put(entry.getKey(), entry.getValue());
			currentFinalConsolidatedInfo.put(keyValuePair);
		}
    }
    
    /**
     * Merges the views stored in each CLIENT_OUTPUT entity: the values of every componentDetails
     * entry when that array is non-empty, otherwise extractedParams.finalValues.viewid. It takes
     * at most 20 per source array and drops names. Any JSON error, such as a missing
     * extractedParams, is logged and ends the scan of the remaining entities.
     */
    public static void getOutputWithCurrentOutputDetails(QueryDetails queryDetails, JSONArray finalConsolidatedOutput) 
    {
    	try 
    	{
    		for (QDEntityInfo qdEntityInfo : queryDetails.getQdEntityInfoList()) {
    			if (qdEntityInfo instanceof QDCommonEntity
    					&& ((QDCommonEntity) qdEntityInfo).getCommonEntityType().equals("CLIENT_OUTPUT")) {
    				// The stored JSON text is read back from the entity's first token; the
    				// getValues calls below rewrite objects of this freshly parsed copy.
    				JSONObject clientDetails = new JSONObject(qdEntityInfo.getTokens()[0]);
    				JSONArray componentDetailsArray = clientDetails.optJSONArray("componentDetails");
    				if (componentDetailsArray != null && componentDetailsArray.length() > 0) {
    					for (int i = 0; i < componentDetailsArray.length(); i++) {
    						JSONArray valuesArray = componentDetailsArray.getJSONObject(i).optJSONArray("values");
    						if (valuesArray != null) {
    							for (int j = 0; j < valuesArray.length() && j!=20; j++) {
    								updateFinalConsolidatedOutput(finalConsolidatedOutput,getValues(valuesArray, j),false);
    							}
    						}
    					}
    				}
    				else {
    					if (clientDetails.getJSONObject("extractedParams").has("finalValues")) {
    						JSONArray viewIdArray = clientDetails.getJSONObject("extractedParams")
    								.getJSONObject("finalValues").getJSONArray("viewid");
    						for (int j = 0; j < viewIdArray.length() && j!=20; j++) {
    							updateFinalConsolidatedOutput(finalConsolidatedOutput,getValues(viewIdArray, j),false);
    						}
    					}
    				}
    			}
    		}
    	} 
    	catch (Exception e) 
    	{
    		LOGGER.log(Level.SEVERE, "Exception occurred while getting output with current output details", e);
    	}
    }
    
    
    /**
     * Groups valuesArr by type key and rewrites each value's type to its payload form, then checks
     * each group against finalConsolidatedOutput. If an object holding that key lacks any of the
     * group's viewids, that object is removed and the group is appended, replacing rather than
     * merging the old list. Example: an existing {REPORT:[viewid 1]} with incoming viewids 1 and 2
     * leaves {REPORT:[1, 2]} at the end.
     */
    public static void updateFinalConsolidatedOutputForUserSelect(JSONArray finalConsolidatedOutput,JSONArray valuesArr,boolean nameToBeUpdated)
    {
					JSONObject currentMap = new JSONObject();
					for(int i=0;i<valuesArr.length();i++)
					{
						JSONObject values = valuesArr.getJSONObject(i);
						String viewType = values.optString("type", "");
						String typeKey = mapTypeToKey(viewType.toLowerCase());
						if(currentMap.has(typeKey))
						{
							values.put("type", getPayLoadType(typeKey));
							JSONArray currValuesArr = currentMap.getJSONArray(typeKey);
							currValuesArr.put(values);
							currentMap.put(typeKey, currValuesArr);
						}
						else
						{
							values.put("type", getPayLoadType(typeKey));
							JSONArray currValuesArr = new JSONArray();
							currValuesArr.put(values);
							currentMap.put(typeKey, currValuesArr);
						}
					}
					// hasDiffVal is also set by any object without typeKey and is not reset during
					// the scan, so the group is appended whenever another type's object is
					// present, and a matching object met after one is removed too. A matching
					// object met first keeps its place beside the appended copy; an empty array
					// always appends.
					for(String typeKey : currentMap.keySet())
					{
						JSONArray currObjArr = currentMap.getJSONArray(typeKey);
						JSONObject entry = null;
						Boolean hasDiffVal = Boolean.FALSE;
						for (int i = 0; i < finalConsolidatedOutput.length(); i++) 
						{
							JSONObject obj = finalConsolidatedOutput.getJSONObject(i);
							if (obj.has(typeKey))
							{
								entry = obj;
								JSONArray currArr = obj.getJSONArray(typeKey);
								HashSet<String> viewIds = new HashSet<String>();
								for(int j=0;j<currArr.length();j++)
								{
									if(currArr.getJSONObject(j).has("viewid"))
									{
										viewIds.add(currArr.getJSONObject(j).getString("viewid"));
									}
								}
								for(int j=0;j<currObjArr.length();j++)
								{
									if(currObjArr.getJSONObject(j).has("viewid"))
									{
										String currId = currObjArr.getJSONObject(j).getString("viewid");
										if(!viewIds.contains(currId))
										{
											hasDiffVal = Boolean.TRUE;
										}
									}
								}
								if(hasDiffVal)
								{
									finalConsolidatedOutput.remove(i);
									break;
								}
							}
							else
							{
								hasDiffVal = Boolean.TRUE;
							}
						}
						if(finalConsolidatedOutput.length() == 0)
						{
							hasDiffVal = Boolean.TRUE;
						}
						if(hasDiffVal) 
						{
							JSONObject newObj = new JSONObject();
							newObj.put(typeKey, currObjArr);
							finalConsolidatedOutput.put(newObj);
						}
					}
    }
    
    /**
     * Maps a type key to the type string stored in user-selected values: REPORT gives report,
     * DASHBOARD gives Dashboard, TABLE gives Table and QUERYTABLE gives QueryTable. Null and any
     * other key, such as SLIDESHOW or MAIL, fall back to report.
     */
    private static String getPayLoadType(String type)
    {
    	if(type!=null)
    	{
    		String currType = type.toLowerCase();
    		switch(currType)
    		{
    		case "report":
    			return "report";
    		case "dashboard":
    			return "Dashboard";
    		case "querytable":
    			return "QueryTable";
    		case "table":
    			return "Table";
    		}
    	}
    	return "report";
    }
    
    /**
     * Returns DASHBOARD for a dashboard type, the three keys REPORT, TABLE and QUERYTABLE for any
     * other non-null type, and an empty array for null.
     */
    private static String[] getRemovableKeys(String type)
    {
    	ArrayList<String> payLoadTypes = new ArrayList<String>();
    	if(type!=null)
    	{
    		String currType = type.toLowerCase();
    		
	    	if(currType.equals("dashboard"))
	    	{
	    		payLoadTypes.add("DASHBOARD");
	    	}
	    	else
	    	{
	    		payLoadTypes.add("REPORT");
	    		payLoadTypes.add("TABLE");
	    		payLoadTypes.add("QUERYTABLE");
	    	}
    	}
    	return payLoadTypes.toArray(new String[payLoadTypes.size()]);
    }
    
    /**
     * Adds one view to the object holding its type key, creating that object at the end of the
     * array when it is absent. Types with no key are ignored, a viewid already present under that
     * key is skipped, and each key's list stops growing at 20. Example: type pivot with viewid 5
     * lands under REPORT as {type: pivot | Report, viewid: 5}, plus the name when nameToBeUpdated
     * is true.
     */
    public static void updateFinalConsolidatedOutput(JSONArray finalConsolidatedOutput, JSONObject values,boolean nameToBeUpdated) {
        String viewType = values.optString("type", "");
        String typeKey = mapTypeToKey(viewType.toLowerCase());
        if (typeKey == null) {
            return;
        }        
        JSONObject entry = null;
        // Find the existing entry for the typeKey
        for (int i = 0; i < finalConsolidatedOutput.length(); i++) {
            JSONObject obj = finalConsolidatedOutput.getJSONObject(i);
            if (obj.has(typeKey)) {
                entry = obj;
                break;
            }
        }
        // If entry is not found, create a new one
        if (entry == null) {
            entry = new JSONObject();
            finalConsolidatedOutput.put(entry);
        }
        // Ensure the entry has a JSONArray for the typeKey
        JSONArray infoArray = entry.optJSONArray(typeKey);
        if (infoArray == null) {
            infoArray = new JSONArray();
            entry.put(typeKey, infoArray);
        }
        
        JSONObject valueObj = new JSONObject();
        String type = values.optString("type");
        if(type!=null)
        {
        	type = getModifiedTypeForReportModule(type);
        }        
        // optString yields an empty string for a missing viewid, so all views without one count as
        // the same view.
        String viewidToCheck = values.optString("viewid");
        boolean exists = false;
        for (int i = 0; i < infoArray.length(); i++) {
            JSONObject existingObj = infoArray.getJSONObject(i);
            if (viewidToCheck.equals(existingObj.optString("viewid"))) {
                exists = true;
                break;
            }
        }
        if (!exists) {
        	valueObj = new JSONObject();
        	valueObj.put("type", type);
        	valueObj.put("viewid", viewidToCheck);
        	if(nameToBeUpdated)
        	{	
        		valueObj.put("name", values.optString("name"));
        	}
        	// Views beyond the twentieth for a key are dropped without notice.
        	if (infoArray.length() < 20) {
            	infoArray.put(valueObj);
        	}
        }
    }
    
    /**
     * Appends " | Report" to the five report sub-view types, which are matched case-insensitively
     * while the caller's casing is kept, so SummaryView becomes SummaryView | Report. Every other
     * type, listed or not, is returned unchanged.
     */
    private static String getModifiedTypeForReportModule(String viewType)
    {
    	String type = viewType.toLowerCase();
    	switch (type) {
        case "analysisview":
        case "summaryview":
        case "pivot":
        case "tableview":
        case "tabularview":
            return viewType + " | Report";
        case "report":
        case "chart":
    	case "table":
    	case "dashboard":
    	case "slideshow":
            return viewType;
    	default:
        	return viewType;
    	}
    }
    /**
     * Expects a lowercase type, since both callers lowercase first. The seven report-like view
     * types share the REPORT key, and dashboard, table, querytable, slideshow and mail get their
     * own uppercase keys. Anything else returns null, which updateFinalConsolidatedOutput treats
     * as a view to skip.
     */
    private static String mapTypeToKey(String viewType) {
        switch (viewType) {
	        case "analysisview":
	        case "report":
	        case "chart":
	        case "summaryview":
	        case "pivot":
	        case "tabularview":
	        case "tableview":
	            return "REPORT";
	        case "dashboard":
	            return "DASHBOARD";
	        case "table":
	            return "TABLE";
	        case "querytable":
	            return "QUERYTABLE";
	        case "slideshow":
	            return "slideshow".toUpperCase();
	        case "mail":
	        	return "mail".toUpperCase();
	        default:
	        	return null;
        }
    }
    
    /**
     * Merges the views sent in each CLIENT_INPUT_PAYLOAD entity, keeping their names, at most 20
     * per entity. The payload must carry a viewid array; a missing one, or any other JSON error,
     * is logged and ends the scan of the remaining entities.
     */
    public static void getInputWithCurrentOutputDetails(QueryDetails queryDetails, JSONArray finalConsolidatedOutput) {
        try {
            for (QDEntityInfo qdEntityInfo : queryDetails.getQdEntityInfoList()) {
                if (qdEntityInfo instanceof QDCommonEntity
                        && ((QDCommonEntity) qdEntityInfo).getCommonEntityType().equals("CLIENT_INPUT_PAYLOAD")) {
                    JSONObject clientInputDetails = new JSONObject(qdEntityInfo.getTokens()[0]);
                    
                    JSONArray viewIdArray = clientInputDetails.getJSONArray("viewid");
                    for (int j = 0; j < viewIdArray.length() && j!=20; j++) {
                    	updateFinalConsolidatedOutput(finalConsolidatedOutput,getValues(viewIdArray, j),true);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while getting input with current output details", e);
        }
    }

    /**
     * Starts a function-call history for the current query, [{previousQueryDetails: [{query,
     * extractedOutput}]}], or returns null when there is no sentence or the standardized query is
     * blank. Normally both fields hold the tokenized query. For a ZIA turn with the tokens sales
     * by region, query becomes open sales by region report, and extractedOutput becomes the JSON
     * text of one OPEN action on the REPORT module named "sales by region", with JSONObject.quote
     * escaping quotes in the name.
     */
    public static JSONArray getCurrentQueryDetails(QueryDetails queryDetails,
            boolean isAskZiaQueryAddedInFunctionCall) {
        JSONArray functionCallInfo = null;
        if (queryDetails.getSentence() != null
                && (queryDetails.getSentence().getStandardizedQuery().trim().length() > 0)) {
            functionCallInfo = new JSONArray();
            JSONObject currentOutput = new JSONObject();
            String userQuery = DataModelUtil.arrayToString(queryDetails.getSentence().getTokensAfterTokenization());
            String query = isAskZiaQueryAddedInFunctionCall ? "open " + userQuery + " report" : DataModelUtil.arrayToString(queryDetails.getSentence().getTokensAfterTokenization());
            currentOutput.put("query", query);

            if (isAskZiaQueryAddedInFunctionCall) {
                currentOutput.put("extractedOutput",
                        "[{ \"action\": \"OPEN\", \"arguments\": { \"module\": \"REPORT\", \"name\": "
                                + JSONObject.quote(userQuery) + ", \"type\": \"report\" } }]");
            } else {
                currentOutput.put("extractedOutput",
                        query);
            }
            JSONArray previousQueryDetailsArr = new JSONArray();
            previousQueryDetailsArr.put(currentOutput);
            JSONObject functionCall = new JSONObject();
            functionCall.put("previousQueryDetails", previousQueryDetailsArr);
            functionCallInfo.put(functionCall);
        }
        return functionCallInfo;
    }
    /**
     * Rebuilds the function-call history stored in queryDetails. The array is taken from the
     * current query, then the client-input thread-local, then the previous query, and is otherwise
     * started from the current query. Depending on the source used, the current query is appended
     * to the history. The consolidated view lists are then refreshed, and an earlier
     * missing-entity prompt is swapped for the current one before the array is written back as a
     * string.
     */
    public void setFunctionCall(QueryDetails queryDetails, QueryDetails previousQueryDetails, JSONObject convRes,
            String[] missingEntitiesArr) {
        String defaultResponse = null;
        String missingEntities = null;
        if (missingEntitiesArr.length > 0 && convRes != null) {
            missingEntities = missingEntitiesArr[0];
            // The default response is read only when a prompt is pending. The thread-local entry
            // is removed so that a later turn on the same thread does not pick it up, and a
            // missing entry becomes an empty prompt.
            defaultResponse = NLPThreadLocal.getAttribute("NLP_THREADLOCAL_DEFAULT_RESPONSE_KEY") != null
                    ? NLPThreadLocal.getAttribute("NLP_THREADLOCAL_DEFAULT_RESPONSE_KEY").toString()
                    : "";
            NLPThreadLocal.removeAttribute("NLP_THREADLOCAL_DEFAULT_RESPONSE_KEY");
        }
        
        JSONArray 	functionCallInfo = queryDetails.getFunctionCallAsJson() != null ? queryDetails.getFunctionCallAsJson()
        		: (JSONArray) NLPThreadLocal.getAttribute("NLP_THREADLOCAL_CLIENT_INPUT_PAYLOAD_FUNCTIONCALL"); 
        boolean isAskZiaQueryAddedInFunctionCall = false;
        JSONArray currentFinalConsolidatedInfo = new JSONArray();
        // Once computed, the flag reflects whether the turn is ZIA; the block further down adds
        // the ZIA OPEN entry only when neither step here computed the flag.
        if (functionCallInfo == null) {
        	isAskZiaQueryAddedInFunctionCall = queryDetails.getSkillType() != null
        			&& queryDetails.getSkillType().equals("ZIA");
        	if (previousQueryDetails != null) {
        		functionCallInfo = previousQueryDetails.getFunctionCallAsJson() != null
        				? previousQueryDetails.getFunctionCallAsJson()
        						: getCurrentQueryDetails(queryDetails, isAskZiaQueryAddedInFunctionCall);
        				if (functionCallInfo != null) {
        					queryDetails.setFunctionCall(functionCallInfo.toString());
        				}
        	}
        }
        // Reached when the array came from the thread-local or no previous query supplied one. The
        // current query's entry is appended to the history of the first element, or starts the
        // array when there is none.
        if (queryDetails.getFunctionCall() == null && queryDetails.getSentence().getStandardizedQuery() != null) {
            isAskZiaQueryAddedInFunctionCall = queryDetails.getSkillType() != null
                    && queryDetails.getSkillType().equals("ZIA");
            JSONArray currentQueryDetailsInfo = getCurrentQueryDetails(queryDetails,
                    isAskZiaQueryAddedInFunctionCall);
            if (functionCallInfo == null) {
                functionCallInfo = currentQueryDetailsInfo;
            } else if (currentQueryDetailsInfo != null && currentQueryDetailsInfo.length() > 0) {
                JSONObject currentQueryDetails = currentQueryDetailsInfo.getJSONObject(0);
                if (currentQueryDetails.has("previousQueryDetails")) {
                    JSONArray previousQueryDetailsArr = currentQueryDetails.getJSONArray("previousQueryDetails");
                    if (previousQueryDetailsArr.length() > 0) {
                        JSONObject previousQueryDetailsInfo = functionCallInfo.getJSONObject(0);
                        if (previousQueryDetailsInfo.has("previousQueryDetails")) {
                            JSONArray previousQueryDetailsArrFromFunctionCall = previousQueryDetailsInfo
                                    .getJSONArray("previousQueryDetails");
                            previousQueryDetailsArrFromFunctionCall.put(previousQueryDetailsArr.getJSONObject(0));

                        }
                    }
                }
            }

        }
        // Reached with the flag false only when the array already existed and the current-query
        // step above was skipped; the OPEN entry is then appended to the first element that has
        // previousQueryDetails.
        if (!isAskZiaQueryAddedInFunctionCall && queryDetails.getSkillType() != null
                && queryDetails.getSkillType().equals("ZIA")) {
            JSONObject currentOutput = new JSONObject();
            String query = DataModelUtil.arrayToString(queryDetails.getSentence().getTokensAfterTokenization());
            currentOutput.put("query", "open " + query + " report");
            currentOutput.put("extractedOutput",
                    "[{ \"action\": \"OPEN\", \"arguments\": { \"module\": \"REPORT\", \"name\": " + JSONObject.quote(query)
                            + ", \"type\": \"report\" } }]");
            for (int i = 0; i < functionCallInfo.length(); i++) {
                JSONObject obj = functionCallInfo.getJSONObject(i);
                if (obj.has("previousQueryDetails")) {
                    JSONArray previousQueryArray = obj.getJSONArray("previousQueryDetails");
                    previousQueryArray.put(currentOutput);
                    break;
                }
            }
        }
        if(functionCallInfo != null)
        {
        	// The consolidated views are recomputed from queryDetails on each turn and handed to
        	// updateFinalConsolidatedOutput, which moves older type keys into the previous list.
        	getFinalConsolidatedOutput(queryDetails, currentFinalConsolidatedInfo);
            JSONObject finalConsolidatedOutput = new JSONObject();
            if (currentFinalConsolidatedInfo.length() > 0) 
            {	
            	finalConsolidatedOutput.put("currentFinalConsolidatedOutput", currentFinalConsolidatedInfo);
            }
            updateFinalConsolidatedOutput(functionCallInfo, finalConsolidatedOutput);
            // Drops a stale prompt entry, searching from the end and removing only one, before the
            // current prompt is appended; defaultResponse is always set together with
            // missingEntities.
            for (int i = functionCallInfo.length() - 1; i >= 0; i--) {
                JSONObject obj = functionCallInfo.getJSONObject(i);
                if (obj.has("missingEntity") && obj.has("prompt")) {
                    functionCallInfo.remove(i);
                    break;
                }
            }

            if (missingEntities != null && defaultResponse != null) {
                JSONObject missingEntitiesInfo = new JSONObject();
                missingEntitiesInfo.put("missingEntity", missingEntities);
                missingEntitiesInfo.put("prompt", defaultResponse);
                functionCallInfo.put(missingEntitiesInfo);
            }
            // On a first build the array reads [{previousQueryDetails},
            // {currentFinalConsolidatedOutput}, {previousFinalConsolidatedOutput}], followed by
            // {missingEntity, prompt} when a prompt is pending.
            queryDetails.setFunctionCall(String.valueOf(functionCallInfo));
        }
    }

    /**
     * Turns every viewid entry of each token's JSON into {type, viewid} text, each followed by a
     * comma including the last, so two views give two objects and a trailing comma. A token
     * without viewid adds nothing. A parse error or an entry without id stops the loop, is logged,
     * and the method returns what was collected so far, or an empty string.
     */
    public static String getViewDetailsFromClient(String[] tokens) {
		StringBuilder content = new StringBuilder();
		try {
			for (String token : tokens) {
				JSONObject clientDetails = new JSONObject(token);
				if (clientDetails.has("viewid")) {
					for (int i = 0; i < clientDetails.getJSONArray("viewid").length(); i++) {
						JSONObject values = clientDetails.getJSONArray("viewid").getJSONObject(i);
						JSONObject viewInfo = new JSONObject();
						viewInfo.put("type", values.optString("type"));
						viewInfo.put("viewid", values.getString("id"));
						content.append(viewInfo).append(",");
					}
				}
			}
		} catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while getting view details from client", e);
		}
		return content.toString();
	}

    /**
     * Merges the newly computed views into the history. Empty objects are dropped first, walking
     * backwards so removals do not shift unvisited indices. The merge expects current views at
     * index 1 and previous views at index 2. When that layout is absent and no element holds
     * current views, a current element and an empty previous element are appended.
     */
    public void updateFinalConsolidatedOutput(JSONArray functionCallInfo, JSONObject newFinalConsolidatedOutput) {
        boolean isUpdated = false;
        for (int i = functionCallInfo.length() - 1; i >= 0; i--) {
            JSONObject obj = functionCallInfo.getJSONObject(i);
            if (obj.length() == 0) {
                functionCallInfo.remove(i);
            }
        }

        // Example: current [{REPORT:a}], previous [{DASHBOARD:d}] and new [{REPORT:b}] give
        // current [{REPORT:b}] and previous [{DASHBOARD:d}], since a shares the REPORT key with
        // the new views. A new output without views leaves current empty and moves everything into
        // previous.
        if(functionCallInfo.length() > 2 && functionCallInfo.getJSONObject(1).has("currentFinalConsolidatedOutput") && functionCallInfo.getJSONObject(2).has("previousFinalConsolidatedOutput")){
        	JSONArray existingOutputArray = functionCallInfo.getJSONObject(1).getJSONArray("currentFinalConsolidatedOutput");
            JSONArray oldOutputArray =  functionCallInfo.getJSONObject(2).getJSONArray("previousFinalConsolidatedOutput");
            JSONArray newOutputArray = newFinalConsolidatedOutput.has("currentFinalConsolidatedOutput") ? newFinalConsolidatedOutput.getJSONArray("currentFinalConsolidatedOutput"): new JSONArray();
            
        	JSONArray mergedArray =getCustomFinalConsolidatedOutput(existingOutputArray, newOutputArray, oldOutputArray);
        	JSONObject finalMergedArray = mergedArray.getJSONObject(0);
            functionCallInfo.put(1,new JSONObject().put("currentFinalConsolidatedOutput", finalMergedArray.getJSONArray("currentFinalConsolidatedOutput")));
            functionCallInfo.put(2,new JSONObject().put("previousFinalConsolidatedOutput", finalMergedArray.getJSONArray("previousFinalConsolidatedOutput")));
        }
        
        // If current views sit anywhere outside the index 1 and 2 layout, this scan finds them and
        // the newly computed views are not stored.
        for (int i = 0; i < functionCallInfo.length(); i++) {
            if (functionCallInfo.getJSONObject(i).has("currentFinalConsolidatedOutput")) {
                isUpdated = true;
                break;
            }
        }
        if (!isUpdated) {
            JSONArray emptyArray = new JSONArray();
            functionCallInfo.put(newFinalConsolidatedOutput.has("currentFinalConsolidatedOutput") ? newFinalConsolidatedOutput:new JSONObject().put("currentFinalConsolidatedOutput", emptyArray));
            functionCallInfo.put(new JSONObject().put("previousFinalConsolidatedOutput", emptyArray));
        }
       

    }
    
    /**
     * The new views become the current list as a whole. The previous list keeps existing-current
     * objects, then old-previous objects, whose keys all differ from the new ones; both may
     * contribute an object for the same key.
     */
    private JSONArray getCustomFinalConsolidatedOutput(JSONArray existingArray, JSONArray newArray, JSONArray oldArray) {
        JSONArray resultArray = new JSONArray();

        // Step 1: Collect all keys from the new array
        Set<String> newKeys = new HashSet<>();
        for (int i = 0; i < newArray.length(); i++) {
            JSONObject obj = newArray.getJSONObject(i);
            newKeys.addAll(obj.keySet());
        }
        // Step 2: Copy JSONObjects from existing and old arrays that don't have any key in newKeys
        JSONArray previousFinalArray = new JSONArray();
        mergeFilteredJSONArray(existingArray, newKeys, previousFinalArray);
        mergeFilteredJSONArray(oldArray, newKeys, previousFinalArray);
        // Step 3: Add a new JSONObject to the result array with "current" and "previous" outputs
        JSONObject resultObj = new JSONObject();
        resultObj.put("currentFinalConsolidatedOutput", newArray);
        resultObj.put("previousFinalConsolidatedOutput", previousFinalArray);
        resultArray.put(resultObj);
        return resultArray;
    }
    
    /**
     * Appends each source object to target unless one of its keys is in keysToSkip; an empty
     * object has no keys and is always appended. Objects are added by reference.
     */
    private void mergeFilteredJSONArray(JSONArray source, Set<String> keysToSkip, JSONArray target) {
        for (int i = 0; i < source.length(); i++) {
            JSONObject obj = source.getJSONObject(i);
            boolean toAdd = true;
            for (String key : obj.keySet()) {
                if (keysToSkip.contains(key)) {
                    toAdd = false;
                    break;
                }
            }
            if (toAdd) {
                target.put(obj);
            }
        }
    }
    
    /**
     * Cuts each QDFilter's resolve information to its first
     * ACTION_SKILL_RESOLVED_INFORMATION_LIMIT entries, so with a limit of 5, twelve entries become
     * five. A null or empty array is replaced by an empty array, and filters at or below the limit
     * keep all their entries.
     */
    private static void updateResolvedInformationInQueryDetails(QueryDetails queryDetails)
    {
        if (queryDetails.getQdEntityInfoList() != null && !queryDetails.getQdEntityInfoList().isEmpty()) {
            for (QDEntityInfo qdEntityInfo : queryDetails.getQdEntityInfoList()) {
                if (qdEntityInfo instanceof QDFilter) 
                {
                    QDFilter qdFilter = (QDFilter) qdEntityInfo;
                    EntityResolvedInformation[] entityResolvedInformation = qdFilter.getResolveInformation();
                    ArrayList<EntityResolvedInformation> resolvedInfoList = new ArrayList<EntityResolvedInformation>();
                    if (entityResolvedInformation != null && entityResolvedInformation.length > 0) {
                        for (int i = 0; i < entityResolvedInformation.length && i != ActionSkillConstants.ACTION_SKILL_RESOLVED_INFORMATION_LIMIT; i++) {
                            EntityResolvedInformation entityResolvedInfo = entityResolvedInformation[i];
                            resolvedInfoList.add(entityResolvedInfo);
                        }
                    }
                    qdFilter.setResolveInformation(resolvedInfoList.toArray(new EntityResolvedInformation[0]));
                }
            }
        }
    }
}
