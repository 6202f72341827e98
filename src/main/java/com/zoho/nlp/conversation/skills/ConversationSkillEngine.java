/*
 * Routes one conversational query to a skill processor and returns the processor's JSON response,
 * or a backup response when processing fails. The process overloads first fill thread-local
 * request state and may hand the query to an agent engine. Otherwise the core API classifies the
 * query, and the previous turn's context type decides whether the prior skill or the newly
 * classified skill handles it. The chosen processor gets the shared query details and builds the
 * output. A finally block then fills in a fallback output, stores context, flags whether the query
 * counts as a new recent query and closes the thread-local state, and a final slideshow-modify
 * answer can trigger one more pass with a rebuilt query.
 */
package com.zoho.nlp.conversation.skills;

import com.zoho.nlp.NLPCoreFactory;
import com.zoho.nlp.NLPExceptions;
import com.zoho.nlp.NLPRequestType;
import com.zoho.nlp.agents.AskZiaAgentEngine;
import com.zoho.nlp.agents.AskZiaOutputBuilder;
import com.zoho.nlp.conversation.ContextType;
import com.zoho.nlp.conversation.ConversationCoreAPI;
import com.zoho.nlp.conversation.ConversationDetails;
import com.zoho.nlp.conversation.NLPConversation;
import com.zoho.nlp.conversation.classifier.SkillDetails;
import com.zoho.nlp.conversation.context.ContextHandler;
import com.zoho.nlp.conversation.data.ConversationHistory;
import com.zoho.nlp.conversation.model.ConvTypeFinder;
import com.zoho.nlp.conversation.modules.ConversationSkillXMLLoader;
import com.zoho.nlp.conversation.resources.ConvUtil;
import com.zoho.nlp.conversation.skills.action.ActionSkillHelper;
import com.zoho.nlp.conversation.skills.action.ActionSkillMatchesHandler;
import com.zoho.nlp.conversation.skills.action.ActionSkillResponseState;
import com.zoho.nlp.conversation.skills.action.ContextProcessor;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.datamodel.SealMode;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.engine.PreProcessedInfo;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.querydetails.QDCommonEntity;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.stats.LongStats;
import com.zoho.nlp.stats.Stats;
import com.zoho.nlp.stats.StringStats;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.trace.LogTextColor;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.Util.NLPTracerUtil;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.util.NLPUtil;
import com.zoho.nlp.viewsmetadata.ViewsMetaDataModelAPI;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance carries results from its latest process call to its getters: the last collected
 * tracer stats and the recent-query flag, alongside the database details given at construction.
 */
public class ConversationSkillEngine {

    /**
     * Database whose id goes into thread-local state and which is passed to the classifier, the
     * skill processors and the context store.
     */
    DBDetails dbDetails;
    /**
     * Replaced by the tracer's stats only when a process run reaches its end; otherwise it keeps
     * its previous value, which starts as an empty map.
     */
    Map<String, Stats> nlpStats = new LinkedHashMap<>();
    /**
     * Stays null until a run finds the query is not a follow-up (then TRUE) or a caller uses the
     * setter; this class never sets it to FALSE itself.
     */
    Boolean isRecentQueryToBeStored;

    private static final Logger LOGGER = Logger.getLogger(ConversationSkillEngine.class.getName());

    public ConversationSkillEngine (DBDetails dbDetails) {
        this.dbDetails = dbDetails;
    }

    /**
     * Runs with no scoped skill and no skill configuration, so the agent branch of the main method
     * is skipped, because that branch needs a non-null configuration that allows the ZIA skill.
     */
    public JSONObject process(String query, Language language, Object serviceContext, Map<String, Object> userPropertiesMap, Object response) {
        return process(query, language, null, serviceContext, userPropertiesMap, response, null);
    }

    /**
     * Runs the query under the RAZ service name. If getQueryFromAskZiaAgent finds a final
     * slideshow MODIFY answer, the rebuilt query JSON is processed once more and that second
     * output is returned, so there are at most two passes.
     */
    public JSONObject process(String query, Language language, SkillDetails scopedSkillDetails, Object serviceContext, Map<String, Object> userPropertiesMap, Object response, SkillConfiguration skillConfigurations) {
        JSONObject output = process(query, "RAZ", language, scopedSkillDetails, serviceContext, userPropertiesMap, response, skillConfigurations);
        query = getQueryFromAskZiaAgent(output, dbDetails);
        if(query != null) {
            output = process(query, "RAZ", language, scopedSkillDetails, serviceContext, userPropertiesMap, response, skillConfigurations);
        }
        return output;
    }

    public JSONObject process(String query,String serviceName,Language language, SkillDetails scopedSkillDetails,Object serviceContext, Map<String, Object> userPropertiesMap, Object response, SkillConfiguration skillConfigurations) {
        // Passed to the agent output builder as an empty trace; the trace put into normal output
        // is read from NLPTracer instead.
        String nlpTraceInHTML = "";
        // Declared before the try so the finally block can build a fallback output and record the
        // recent query from whatever was assigned before a failure.
        QueryDetails previousQueryDetails = null;
        QueryDetails queryDetails = null;
        PreProcessedInfo preProcessedInfo = null;
        ConversationCoreAPI conversationCoreApi = null;
        JSONObject output = null;
        NLPConversation nlpConversation = null;
        ConversationDetails conversationInfoDetails = null;
        // Records isNewConv for this turn; the handler is stored under the database id only when
        // the final output has no ERRORNUMCODE.
        ContextHandler contextHandler = new ContextHandler();

        try {

            Long startSkillEngineProcessTime = System.currentTimeMillis();

            ConversationSkillProcessor skillProcessor = null;
            String originalSkillType = null;
            boolean actionClassifierEnabled = false;
            SkillDetails skillInfoHolder = null;
            SkillObjectHolder skillObjectHolder = null;
            ActionSkillMatchesHandler actionSkillMatchesHandler = null;

            // Covers setup and classification; any exception here other than SKILL_NOT_ENABLED is
            // logged and processing continues with the values assigned so far.
            try {
                // init must come before the setAttribute calls below. The skill processors and
                // getOutput read these attributes later, and the finally block closes them.
                NLPThreadLocal.init();
                NLPThreadLocal.setAttribute("NLP_THREADLOCAL_QUERY_LANGUAGE", language);
                NLPThreadLocal.setAttribute("NLP_THREADLOCAL_SERVICE_NAME", serviceName.toUpperCase());
                NLPThreadLocal.setAttribute("NLP_THREADLOCAL_IS_NEW_CONVERSATION_FLOW", Boolean.TRUE);
                NLPThreadLocal.setAttribute("NLP_THREADLOCAL_REQUEST_CONTEXT", serviceContext);
                NLPThreadLocal.setAttribute("NLP_THREADLOCAL_NLPEXCEPTIONS", new LinkedList<NLPException>());
                NLPThreadLocal.setAttribute("NLP_THREADLOCAL_USER_PROPERTY_MAP", userPropertiesMap);
                NLPThreadLocal.setAttribute("NLP_THREADLOCAL_NLP_DATABASE_SEAL_MODE", SealMode.HEAVY_WEIGHT);
                NLPThreadLocal.setAttribute("THREADLOCAL_KEY_CONVERSATION_CURRENT_CONTEXT_DATA", new JSONObject());
                NLPThreadLocal.setAttribute("NLP_THREADLOCAL_DB_ID", dbDetails.getDbId());
                NLPThreadLocal.setAttribute("NLP_THREADLOCAL_REQUEST_TYPE", NLPRequestType.ASK_ZIA);

                // The tracer action opened here is closed by endMethodAction once the processor
                // has built the output.
                NLPTracer.startMethodAction("ConversationSkillEngine.process", new StringTrace("processing  " + query), Boolean.TRUE, LogTextColor.RED);

                // Taken from the SOURCE user property, or an empty string when that property is
                // absent; it is used only by the agent engine.
                String requestSource = userPropertiesMap.getOrDefault("SOURCE", "").toString();

                String input = NLPUtil.getUserQuery(query);
                Boolean isZlabsAgenticFlowEnabled = NLPUtil.getBooleanUserPropertyValue(false, "ENABLE_ZLABS_AGENTIC_FLOW", dbDetails);
                // Needs either the report-creation flag or the ENABLE_ZLABS_AGENTIC_FLOW user
                // property, and a non-null configuration that allows ZIA. Both query details are
                // still null when handed to the agent.
                if((NLPUtil.isZlabsAgenticFlowReportCreationEnabled(dbDetails) || isZlabsAgenticFlowEnabled) && skillConfigurations != null && skillConfigurations.isSkillAllowed("ZIA")) {
                    LOGGER.log(Level.INFO, "Zlabs ReportCreation Agent Flow is enabled");
                    AskZiaAgentEngine askZiaAgentEngine = NLPUtil.getAskZiaZLabsAgentCoreImpl("ASKZIA_ZLABS_AGENT_CLASS");
                    // When no agent class is configured, control falls through to the classifier
                    // path below.
                    if(askZiaAgentEngine != null) {
                        output = askZiaAgentEngine.process(query, previousQueryDetails, queryDetails, dbDetails, skillConfigurations, requestSource);
                        // A constructOutput value of true means the agent's raw result must be
                        // wrapped by the output builder, which also gets the user query text.
                        if (output.has("constructOutput") && output.getBoolean("constructOutput")) {
                            AskZiaOutputBuilder askZiaOutputBuilder = NLPUtil.getAgentInstance();
                            output = askZiaOutputBuilder.getOutput(output, input, nlpTraceInHTML);
                        }
                        // Returning here still runs the finally block, so fallback output, context
                        // storage and thread-local cleanup apply to agent results too.
                        return output;
                    } else {
                        LOGGER.log(Level.INFO, "ZLabs Agent Engine instance is null, falling back to AskZia Default Engine");
                    }
                }

                LOGGER.log(Level.INFO, "User Props: {0}", userPropertiesMap.toString());

	            // The handler is loaded by its configured class name. It is used by classification
	            // here and handed to the processor later through setParams.
	            actionSkillMatchesHandler = NLPUtil.getActionMatchesHandler("ACTION_SKILL_MATCHES_HANDLER_CLASS");
                conversationCoreApi = (ConversationCoreAPI) NLPCoreFactory.getNLPCoreImpl();
                // Results are not returned but kept in the core API's conversation details, so
                // getConversationDetails must be called after this.
                conversationCoreApi.getSkillDetails(query,scopedSkillDetails, actionSkillMatchesHandler,language,dbDetails, serviceContext, skillConfigurations);
                
                conversationInfoDetails = conversationCoreApi.getConversationDetails();
                skillInfoHolder = conversationInfoDetails.getSkillDetails();
                previousQueryDetails = conversationInfoDetails.getPreviousQueryDetails();
                queryDetails = conversationInfoDetails.getQueryDetails();
                preProcessedInfo = conversationInfoDetails.getPreProcessedInfo();
                nlpConversation = conversationInfoDetails.getNlpConversation();
                skillObjectHolder = conversationInfoDetails.getSkillObjectHolder();


                // Copies the classifier's action and module into the current query details, so
                // that currentSkillDetails below reflects them.
                if (skillInfoHolder != null) {
                    queryDetails.setActionType(skillInfoHolder.getAction());
                    queryDetails.setActionModule(skillInfoHolder.getModule());
                }
                
                // A turn is a follow-up when the previous action was OPEN; otherwise the
                // classifier's flag decides, and null counts as not a follow-up. For example, a
                // previous action of OPEN gives a follow-up whatever the classifier says.
                Boolean isFollowup =  ((previousQueryDetails != null && Objects.equals(previousQueryDetails.getActionType(), "OPEN")) ? Boolean.TRUE : Boolean.valueOf(skillInfoHolder != null && Boolean.TRUE.equals(skillInfoHolder.isFollowup())));
               
                contextHandler.setContext("isNewConv", !isFollowup);

                // Classification may record SKILL_ERROR_MSG in thread-local state. Raising
                // SKILL_NOT_ENABLED here makes the catch rethrow it, so the outer catch logs it
                // and getOutput builds the error response.
                if(NLPThreadLocal.hasAttribute("SKILL_ERROR_MSG")){
                    throw new NLPException(NLPExceptions.SKILL_NOT_ENABLED);
                }
            }
            catch(Exception e) {
                LOGGER.log(Level.SEVERE,"Some Exception occured in RAZ " , e );
                if(e instanceof NLPException){
                    String errorName = ((NLPException) e).getErrorCode().getErrorName();
                    if(errorName.equalsIgnoreCase(NLPExceptions.SKILL_NOT_ENABLED.getErrorName())){
                        throw e;
                    }
                }
            }

            SkillDetails prevSkillDetails = null;
            SkillDetails currentSkillDetails;

            // Rebuilt from the previous query's skill type, action and module; it stays null on a
            // first turn.
            if(previousQueryDetails != null) {
                prevSkillDetails = new SkillDetails(null, previousQueryDetails.getSkillType(), previousQueryDetails.getActionType(), previousQueryDetails.getActionModule(), null);
            }
            currentSkillDetails = new SkillDetails(null, queryDetails.getSkillType(), queryDetails.getActionType(), queryDetails.getActionModule(), null);

            ConversationHistory conversationHistory = new ConversationHistory(queryDetails, dbDetails,query);
            nlpConversation.setConversationHistory(conversationHistory);

            // The previous turn's context type decides routing. With no previous details or no
            // stored type it is NORMAL, so only a previous turn can yield FORM or CONTINUE.
            ContextType contextType = null;
            if (previousQueryDetails != null) {
                contextType = previousQueryDetails.getContextType();
            }

            if (contextType == null) {
                contextType = ContextType.NORMAL;
            }

            Boolean switchSkillAllowed = Boolean.FALSE;
            SkillDetails consideredSkillDetails = null;
            // FORM and CONTINUE keep the previous turn's skill and let its processor decide
            // whether to switch away; every other context uses the newly classified skill.
            switch (contextType) {
                case FORM:
                case CONTINUE:
                    consideredSkillDetails = prevSkillDetails;
                    switchSkillAllowed = Boolean.TRUE;
                    break;
                default:
                    consideredSkillDetails = currentSkillDetails;
                    break;
            }
            // Can return null when no processor exists for the skill's action and module; that
            // case is checked just below.
            skillProcessor = getSkillProcessor(query, skillObjectHolder, consideredSkillDetails, skillConfigurations, serviceContext, dbDetails);

            // Checked again because looking up the processor can also record SKILL_ERROR_MSG.
            if(NLPThreadLocal.hasAttribute("SKILL_ERROR_MSG")){
                throw new NLPException(NLPExceptions.SKILL_NOT_ENABLED);
            }

            if (skillProcessor == null) {
                LOGGER.log(Level.SEVERE, "Skill Processor is null for query: {0} with skill details: {1}", new Object[]{query, consideredSkillDetails});
                // getOutput later turns this thread-local message into the response text.
                NLPThreadLocal.setAttribute("NLP_THREADLOCAL_ACTION_NOT_SUPPORTED", "This Operation is currently not supported. Please try a different request or contact support for help.");
                throw new NLPException(NLPExceptions.UNDEFINED_CONV_SKILL_TYPE_FOUND);
            }

            // skill changes
            if (switchSkillAllowed && skillProcessor.switchSkill(currentSkillDetails, prevSkillDetails, scopedSkillDetails)) {
                contextType = ContextType.NORMAL;
                consideredSkillDetails = currentSkillDetails;
                skillProcessor = getSkillProcessor(query, skillObjectHolder, consideredSkillDetails, skillConfigurations, serviceContext, dbDetails);
                // prevSkillDetails is non-null here, because switching is only allowed for FORM or
                // CONTINUE, which come from existing previous details.
                LOGGER.log(Level.INFO, "Switching skill from {0} to {1}", new String[]{prevSkillDetails.toString(), currentSkillDetails.toString()});
                ensureSkillProcessor(skillProcessor, query, consideredSkillDetails);
            } else if (skillProcessor.isQDCopyNeeded()) {
                copyQueryDetails(queryDetails, previousQueryDetails);
            }


            // A disabled skill is replaced by the processor's default skill, and the processor is
            // looked up again for it.
            if (!skillProcessor.isSkillEnabled(serviceContext, dbDetails)) {
                consideredSkillDetails = skillProcessor.getDefaultSkillIfNotEnabled();
                skillProcessor = getSkillProcessor(query, skillObjectHolder, consideredSkillDetails, skillConfigurations, serviceContext, dbDetails);
                ensureSkillProcessor(skillProcessor, query, consideredSkillDetails);
            }

            // A query that starts a conversation (an initConv key or empty history) with DASHBOARD
            // as its scoped module refreshes the views metadata and is recorded as an ACTION on
            // DASHBOARD. The existing action type is left unchanged; every other query takes all
            // three values from the considered skill.
            if ((NLPConversation.hasKey(query, "initConv") || NLPUtil.isConvHistoryEmpty(query)) && (scopedSkillDetails != null && scopedSkillDetails.getModule() != null 
	           && scopedSkillDetails.getModule().equalsIgnoreCase("DASHBOARD"))) { // This condition is for Dashboard Skilltype as action and behaved as a chitchat
		       
                ViewsMetaDataModelAPI.dropViewsMetaAndRefresh(dbDetails);
                queryDetails.setSkillType("ACTION");
                queryDetails.setActionModule("DASHBOARD");
            } else {
                queryDetails.setSkillType(consideredSkillDetails.getSkillType());
                queryDetails.setActionType(consideredSkillDetails.getAction());
                queryDetails.setActionModule(consideredSkillDetails.getModule());
            }

            NLPTracer.updateStats("SKILL_TYPE", new StringStats(consideredSkillDetails.getSkillType()));
            NLPTracer.updateStats("SKILL_ACTION", new StringStats(consideredSkillDetails.getAction()));
            NLPTracer.updateStats("SKILL_MODULE", new StringStats(consideredSkillDetails.getModule()));
            NLPTracer.updateStats("SKILL_FOLLOW_UP", new StringStats(consideredSkillDetails.isFollowup().toString()));

            // The previous details keep the final context type, which is NORMAL after a switch.
            if(previousQueryDetails != null){
                previousQueryDetails.setContextType(contextType);
            }
            NLPTracer.addMessageAction("ConversationSkillEngine.process", new StringTrace("Context Type : " + contextType.toString()));

            // The newly classified skill type is passed even when the processor was chosen from
            // the previous turn's skill.
            skillProcessor.setParams(nlpConversation, queryDetails, previousQueryDetails, dbDetails, conversationInfoDetails.getPreProcessedInfo(), currentSkillDetails.getSkillType(), conversationInfoDetails.getAsInterpreter(),
                    conversationInfoDetails.getTokenizedOrgASSpans(), conversationInfoDetails.getRefinedASSpans(), conversationInfoDetails.getaSJSONHandler(),
                    skillInfoHolder,actionSkillMatchesHandler, skillObjectHolder, conversationInfoDetails.getExtractedQueryDetails(), conversationInfoDetails.getClientInformation(), scopedSkillDetails);

            // In FORM context the first missing entity of the previous turn is handled as the
            // answer before normal skill processing.
            if (contextType == ContextType.FORM) {
                skillProcessor.processFollowupEntity(query, previousQueryDetails.getMissingEntities()[0], language, serviceContext, dbDetails, userPropertiesMap, skillConfigurations, response);
            }
            // processSkill must run before getOutputResponse, which builds the output from the
            // state processSkill left.
            skillProcessor.processSkill(query, language, serviceContext, dbDetails, userPropertiesMap, response, skillConfigurations);
            output = skillProcessor.getOutputResponse(query, language, serviceContext, dbDetails, userPropertiesMap, response, skillConfigurations);

            Long endSkillEngineProcessTime = System.currentTimeMillis();
            NLPTracer.endMethodAction("ConversationSkillEngine.process", new StringTrace("Processing Ended"), Boolean.TRUE, startSkillEngineProcessTime, endSkillEngineProcessTime, TimeNotation.MILLI_SECOND, Boolean.TRUE, LogTextColor.RED);
            LOGGER.log(Level.INFO, "Module Time Taken ConversationSkillEngine : {0}", endSkillEngineProcessTime - startSkillEngineProcessTime);
            NLPTracer.updateStats("RAZEngine.interpret", new LongStats(endSkillEngineProcessTime - startSkillEngineProcessTime));
            // Adds the HTML trace and time log to the output, labelled with the old and new skill
            // types.
            getNLPTraceHTML(nlpConversation, NLPTracer.getHTMLTraceString(), output, currentSkillDetails.getSkillType());

            if (currentSkillDetails != null) {
                NLPTracer.updateStats("NEW_CONV_OUTPUT", new StringStats(currentSkillDetails.toString()));
            }
            NLPTracer.updateStats("QUERY_LANGUAGE", new StringStats(language.getValue()));
            conversationCoreApi.updateStats(dbDetails);
            nlpStats = NLPTracer.getStats();
        } catch (Exception ex) {
            Logger.getLogger(ConversationSkillEngine.class.getName()).log(Level.SEVERE, null, ex);
        }
        finally {
        	// In copilot mode getOutput is always applied, and it returns an existing output
        	// unchanged when that output has a non-empty qd and no error attribute.
        	if(NLPUtil.isCopilotEnabled() || output == null) {
	        		output = getOutput(conversationCoreApi, nlpConversation, query, output);
            }
            // Context storage, the recent-query flag and tracer logs apply only to outputs without
            // ERRORNUMCODE.
            if(output != null && !output.has("ERRORNUMCODE")) {
            		contextHandler.storeContext(dbDetails.getDbId());
            		updateRecentQueryInDB(queryDetails, conversationInfoDetails, query, previousQueryDetails,
                        skillConfigurations);
	            updateTracerInfoInOutput(output, dbDetails, query);
            }
            // Runs last so every step above can still read the request's thread-local attributes.
            NLPThreadLocal.close();
        }
        return output;
    }

    /**
     * Same null check as in process. It records the not-supported message that getOutput shows,
     * then throws.
     */
    private void ensureSkillProcessor(ConversationSkillProcessor skillProcessor, String query, SkillDetails skillDetails) throws NLPException {
        if (skillProcessor == null) {
            LOGGER.log(Level.SEVERE, "Skill Processor is null for query: {0} with skill details: {1}", new Object[]{query, skillDetails});
            NLPThreadLocal.setAttribute("NLP_THREADLOCAL_ACTION_NOT_SUPPORTED", "This Operation is currently not supported. Please try a different request or contact support for help.");
            throw new NLPException(NLPExceptions.UNDEFINED_CONV_SKILL_TYPE_FOUND);
        }
    }

    /**
     * Adds logs only when tracing is enabled: LLMOutputLogs always, and cq_testcase_logs in the
     * complex-queries flow when present. Any error is logged and the output keeps what it had.
     */
    private void updateTracerInfoInOutput(JSONObject output, DBDetails dbDetails, String query) {
        try {
            if(NLPUtil.isTracingEnabled() && output != null) {
                String nlpTraceInHTML = NLPTracer.getHTMLTraceString()[0];
                String LLMOutputLogs = NLPUtil.getLLMOutputLogs(dbDetails, nlpTraceInHTML, query);
                output.put("LLMOutputLogs", LLMOutputLogs);
                if(NLPUtil.isComplexQueriesFlow()) {
                    JSONObject cqTestCaseLogs = NLPUtil.getCQTestCaseLogs(dbDetails, nlpTraceInHTML);
                    if(cqTestCaseLogs != null) {
                        output.put("cq_testcase_logs", cqTestCaseLogs.toString());
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred in updating tracer info in output", e);
        }
    }

    /**
     * Valid JSON counts as empty history only without a qd key or with qd serialised as "{}".
     * Example: {"qd":{}} gives true, {"qd":{"a":1}} gives false, and plain text such as "hello"
     * gives true.
     */
    public static Boolean isConvHistoryEmpty(String sentence){
        if(isJSONObject(sentence)) {
          JSONObject obj = new JSONObject(sentence);
          return !obj.has("qd") || obj.get("qd").toString().equals("{}");
        }
        return true;
    }

    /**
     * Decides whether the query is a follow-up and, when it is not, sets isRecentQueryToBeStored
     * to TRUE; a failure is logged and leaves the flag unchanged.
     */
    private void updateRecentQueryInDB(QueryDetails queryDetails, ConversationDetails conversationInfoDetails, String query,
                                       QueryDetails previousQueryDetails, SkillConfiguration skillConfigurations) {
        try {
            Boolean isPreviousQDEmpty = Boolean.FALSE;
            String skillType = null;
            // TRUE only when the previous sentence has an empty list of user-entered queries; a
            // null sentence or list leaves it FALSE.
            if(previousQueryDetails!= null){
                if(previousQueryDetails.getSentence()!=null && previousQueryDetails.getSentence().getUserEnteredQueries()!= null)
                    isPreviousQDEmpty = previousQueryDetails.getSentence().getUserEnteredQueries().isEmpty();

                skillType = previousQueryDetails.getSkillType();
            }

            // The LLM classifier counts as enabled when the configuration allows any CLASSIFIER
            // sub-skill.
            Boolean isLLMClassifierEnabled = skillConfigurations!= null && !skillConfigurations.getAllowedSkillsWithSubSkill("CLASSIFIER").isEmpty();

            Boolean isFollowup = checkIfItIsFollowup(queryDetails, conversationInfoDetails, isLLMClassifierEnabled, query, isPreviousQDEmpty, skillType);

            if (!isFollowup) {
                isRecentQueryToBeStored = Boolean.TRUE;
            }
        }
        catch(Exception e){
            LOGGER.log(Level.WARNING, "Cannot find if it is follow up or not", e);
        }
    }

    /**
     * With the classifier enabled, an explicit classifier flag of false makes the query new.
     * Without the classifier, an empty previous query, a new-query verdict or empty history makes
     * it new. A skill type that differs from the previous one also makes it new: previous ACTION
     * with current ZIA gives FALSE. Any other case is a follow-up.
     */
    private Boolean checkIfItIsFollowup(QueryDetails queryDetails, ConversationDetails conversationInfoDetails, Boolean isOpenAIClassifierEnabled, String query, Boolean isPreviousQDEmpty, String skillType) throws NLPException, IOException {
        if(isOpenAIClassifierEnabled && (conversationInfoDetails.getSkillDetails() != null && conversationInfoDetails.getSkillDetails().isFollowup() != null && !conversationInfoDetails.getSkillDetails().isFollowup())) return Boolean.FALSE;
        else if((!isOpenAIClassifierEnabled && (isPreviousQDEmpty || isNewQuery(queryDetails, NLPUtil.getQueryLanguage()) || isConvHistoryEmpty(query))) || (queryDetails.getSkillType() != null && skillType != null && !queryDetails.getSkillType().equals(skillType)))
            return Boolean.FALSE;
        else
            return Boolean.TRUE;
    }

    /**
     * Builds or repairs the response so that it always has a convResponse with a qd and a
     * skillType when the conversation can produce one. It picks the message from the error
     * attributes in thread-local state, and returns the input output as it is when that output
     * already has a non-empty qd and no error.
     */
    private JSONObject getOutput(ConversationCoreAPI conversationCoreApi, NLPConversation nlpConversation, String query, JSONObject output){
    	try {
    			// Used unless the existing convResponse names its own skillType.
    			String skillType = "ZIA";
    			// Early return only when no error or not-supported attribute is set and the
    			// existing qd has at least one key.
    			if(output != null && output.has("convResponse") && !NLPThreadLocal.hasAttribute("SKILL_ERROR_MSG")
    					&& !NLPThreadLocal.hasAttribute("LLM_API_INVOKE_ERROR_MSG") 
    					&& !NLPThreadLocal.hasAttribute("NLP_THREADLOCAL_ACTION_NOT_SUPPORTED")
    					&& !NLPThreadLocal.hasAttribute("THREADLOCAL_KEY_DASHBOARD_SKILL_DISBALED") ) {
        			JSONObject convResp = output.getJSONObject("convResponse");  		
        			if(convResp.has("qd") && convResp.getJSONObject("qd").length() > 0) {
        				return output;
        			}
    			}
    			JSONObject convResp = null;
    			if(output == null) {
    				output = new JSONObject();
    			}
    			try {
            			if(output.has("convResponse")) {
        				convResp = output.getJSONObject("convResponse");
    	        		if(convResp.has("skillType")) {
    	        			skillType = convResp.optString("skillType", "ZIA");
    	        		}
        			}  
    			} catch(Exception e) {
    				LOGGER.log(Level.INFO, "Exception occurred while getting conversation response from output", e);
    			}
    			// Priority order: skill or LLM errors, then action not supported, then dashboard
    			// disabled, then the existing convResponse, then the insights error, then the
    			// default apology.
    			if(NLPThreadLocal.hasAttribute("SKILL_ERROR_MSG") 
    					|| NLPThreadLocal.hasAttribute("LLM_API_INVOKE_ERROR_MSG")) {
    				// When both error attributes are set, SKILL_ERROR_MSG wins.
    				String errorKey = NLPThreadLocal.hasAttribute("SKILL_ERROR_MSG") ? "SKILL_ERROR_MSG" : "LLM_API_INVOKE_ERROR_MSG";
    				JSONObject skillErrorInfoJSON = (JSONObject) NLPThreadLocal.getAttribute(errorKey);
    				if(skillErrorInfoJSON == null) {
    					skillErrorInfoJSON = new JSONObject();
    				}
    				// An error JSON without errorMsg, or an error attribute holding null, falls
    				// back to this default apology.
    				String skillErrorMsg = skillErrorInfoJSON.optString("errorMsg", "Sorry, could not understand your question. Can you please provide more details or try rephrasing the question?");
    				//add error details to conversation response;
    				convResp = nlpConversation.getConversationResponse(skillErrorMsg);
    				// The flag tells the component builder whether the error came from
    				// SKILL_ERROR_MSG rather than LLM_API_INVOKE_ERROR_MSG.
    				JSONArray componentDetails = ConvUtil.getComponentDetailsOutput(skillErrorInfoJSON, "SKILL_ERROR_MSG".equalsIgnoreCase(errorKey));
    				convResp.put("output", new JSONObject().put("componentDetails", componentDetails));
    			} else if(NLPThreadLocal.hasAttribute("NLP_THREADLOCAL_ACTION_NOT_SUPPORTED")) {
    				convResp = nlpConversation.getConversationResponse(NLPThreadLocal.getAttribute("NLP_THREADLOCAL_ACTION_NOT_SUPPORTED").toString());
    			} else if(NLPThreadLocal.hasAttribute("THREADLOCAL_KEY_DASHBOARD_SKILL_DISBALED")) {
    				convResp = nlpConversation.getConversationResponse(NLPThreadLocal.getAttribute("THREADLOCAL_KEY_DASHBOARD_SKILL_DISBALED").toString());
    			} else if(output.has("convResponse")) {
    				convResp = output.getJSONObject("convResponse");
    			} else if(NLPThreadLocal.hasAttribute("NLP_THREADLOCAL_ACTION_NOT_SUPPORTED")) {
    		        convResp = nlpConversation.getConversationResponse(NLPThreadLocal.getAttribute("NLP_THREADLOCAL_ACTION_NOT_SUPPORTED").toString());
    			} else if(NLPThreadLocal.hasAttribute("INSIGHTS_AS_SKILL_ERROR_MSG")) {
    				convResp = nlpConversation.getConversationResponse(NLPThreadLocal.getAttribute("INSIGHTS_AS_SKILL_ERROR_MSG").toString(), null, Boolean.FALSE, null, Boolean.FALSE);
    			}else {
    				convResp = nlpConversation.getConversationResponse("Sorry, could not understand your question. Can you please provide more details or try rephrasing the question?");
    			}		
    			// The qd is rebuilt from the raw query text and tagged with the chosen skill type,
    			// so follow-up turns get context even after a failure.
    			QueryDetails queryDetails =  conversationCoreApi.getQueryDetails(query, dbDetails);
    			queryDetails.setSkillType(skillType);
    			NLPUtil.setQDContextForSession(queryDetails);
            NLPUtil.addClientPayloadToQD(queryDetails);
    			JSONObject qd = ConversationSkillProcessor.queryDetailsToJson(queryDetails, dbDetails, "");
                // convResp can only be null here when the existing convResponse is reused as null;
                // then the output is left without a qd.
                if(convResp != null) {
                    convResp.put("qd", qd);
                    convResp.put("skillType", skillType);
                    output.put("convResponse", convResp);
                }
    			try {
	        		// Same trace layout as getNLPTraceHTML but without the skill-type header;
	        		// tracing errors are logged and do not affect the response.
	        		String[] nlpTracerInHTML = NLPTracer.getHTMLTraceString();
	        		if(nlpTracerInHTML != null && nlpTracerInHTML.length >= 2) {
	        			String nlpTrace = nlpTracerInHTML[0];
	        			String timeLog = nlpTracerInHTML[1];
	        			if(nlpTrace != null) {
	        	            nlpTrace = nlpTrace.replaceFirst("<div>", "");
	        	            String llmTrace = NLPTracerUtil.getLLMCallsTrace();
	        	            nlpTrace = llmTrace + nlpTrace;
	        				output.put("nlptrace", nlpTrace);
	        			}
	        			if(timeLog != null) {
	        				output.put("timelog", timeLog);
	        			}
	        		}
    			}
    			catch (Exception e) {
    				LOGGER.log(Level.SEVERE,"Exception occurred in populating tracer details in output", e);
    			}   			 			 	
    			LOGGER.log(Level.INFO, "Modified Conversation Output : {0}", output);
    	}
    	catch (Exception e) {
    		LOGGER.log(Level.SEVERE,"Exception occurred in constructing backup conversation output", e);
    	}   	
    	return output;
    }

    /**
     * Clones each previous entity into the current details, so later changes to one turn's
     * entities do not alter the other's. The context type is copied only when there is at least
     * one entity. A clone failure is logged and that entity is skipped, and any function call is
     * carried over.
     */
    private void copyQueryDetails(QueryDetails currentQueryDetails,QueryDetails prevQueryDetails) {
        if (prevQueryDetails != null) {
            for (QDEntityInfo entityInfo : prevQueryDetails.getQDEntityInfo()) {
                try {
                    QDEntityInfo clonedEntityInfo = entityInfo.clone();
                    currentQueryDetails.addEntityInfo(clonedEntityInfo);
                    currentQueryDetails.setContextType(prevQueryDetails.getContextType());
                } catch (CloneNotSupportedException ex) {
                    Logger.getLogger(ConversationSkillEngine.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            if(prevQueryDetails.getFunctionCallAsJson() != null) {
                currentQueryDetails.setFunctionCall(prevQueryDetails.getFunctionCall());
            }
        }
    }
     
    /**
     * A query with an initConv key gets the chit-chat engine, and user-select or set-context
     * payloads get a ContextProcessor. Any other query is resolved by action and module, first in
     * the given holder and then in the holder loaded from XML; the result is null when neither has
     * a match.
     */
    public ConversationSkillProcessor getSkillProcessor(String query, SkillObjectHolder skillObjectHolder, SkillDetails skillDetails, SkillConfiguration skillConfigurations, Object serviceContext,DBDetails dbDetails) throws Exception  {
    	
	   if(NLPConversation.hasKey(query, "initConv")){
            	return new ChitChatSkillEngine();
            }
	   if(NLPConversation.hasUserSelectPayload(query, "output")) {
		  return new ContextProcessor();
	   }
	   if(NLPConversation.hasSetContextPayload(query, "output")) {
		   return new ContextProcessor();
	   }
       ConversationSkillProcessor skillProcessor = SkillAPI.getActionSkillInstance(skillObjectHolder, skillDetails.getAction(), skillDetails.getModule(), skillConfigurations, serviceContext, dbDetails);
       if (skillProcessor == null) {
           skillProcessor = SkillAPI.getActionSkillInstance(ConversationSkillXMLLoader.getSkillObjectHolder(), skillDetails.getAction(), skillDetails.getModule(), skillConfigurations, serviceContext, dbDetails);
       }
       return skillProcessor;
    }
    
        
     /**
      * Holds the stats from the last process run that completed, or the initial empty map.
      */
     public Map<String, Stats> getNLPStats() {
        return nlpStats;
     }
    
    /**
     * Needs both the trace and the time log entries and a non-null output. Example: a trace
     * "<div>A</div>" loses its first div and gets the skill header "<div><p>Existing Output : X
     * <br> New Output : Y<p>" prepended. The second replaceFirst strips that header's div, and the
     * LLM calls trace goes in front, giving llmTrace + "<p>Existing Output : X <br> New Output :
     * Y<p>A</div>".
     */
    public void getNLPTraceHTML(NLPConversation nlpConversation,String[] nlpTracerInHTML,JSONObject output,String currentSkillType){
    	if(nlpTracerInHTML != null && nlpTracerInHTML.length >= 2) {
    		String nlpTrace = nlpTracerInHTML[0];
    		String timeLog = nlpTracerInHTML[1];
    		if(nlpTrace != null && output != null) {
    			String oldSkillType = nlpConversation.getOldConvOutput(); 
    			// A missing old or current skill type is shown as UNKNOWN.
    			if(oldSkillType == null) {
    				oldSkillType = "UNKNOWN";
    			}
    			if(currentSkillType == null) {
    				currentSkillType = "UNKNOWN";
    			}

    			nlpTrace = nlpTrace.replaceFirst("<div>", "");
    			String skillTypeTrace = "<div><p>Existing Output : " + oldSkillType.toString() + " <br> New Output : " + currentSkillType.toString() + "<p>";
    			nlpTrace = skillTypeTrace + nlpTrace;

                nlpTrace = nlpTrace.replaceFirst("<div>", "");
                String llmTrace = NLPTracerUtil.getLLMCallsTrace();
                nlpTrace = llmTrace + nlpTrace;
    			output.put("nlptrace", nlpTrace);
    			if(timeLog != null) {
    				output.put("timelog", timeLog);
    			}
    		} 
    	} 
    }
    
    /**
     * With null query details the token and span arrays are empty, so the query text is "" and the
     * result is true. Otherwise the ConvTypeFinder verdict on the tokens and NER spans decides.
     */
    public static boolean isNewQuery(QueryDetails currentQueryDetails, Language language) throws IOException, NLPException {
        String[] orgTokens = currentQueryDetails != null ? currentQueryDetails.getSentence().getTokensAfterTokenization() : new String[0];
        Span[] spans = currentQueryDetails != null ? currentQueryDetails.getNERTags() : new Span[0];

        String query = orgTokens.length > 0? String.join(" ", orgTokens) : "";
        ConvTypeFinder documentCategorizer = new ConvTypeFinder(orgTokens, spans, language);
        boolean isNonFollowup = documentCategorizer.isNonFollowUp();
        return query.equals("") ? true : isNonFollowup;
    }

    public Boolean getRecentQueryToBeStored() {
        return isRecentQueryToBeStored;
    }

    /**
     * Only checks that the text parses as a JSON object: "{}" gives true and "hi" gives false.
     */
    public static Boolean isJSONObject(String query){
        try{
            new JSONObject(query);
        }catch (JSONException jsonException){
            return false;
        }
        return true;
    }

    public void setRecentQueryToBeStored(Boolean recentQueryToBeStored){
        isRecentQueryToBeStored = recentQueryToBeStored;
    }

    /**
     * Returns a rebuilt query JSON only for a FINAL state with action MODIFY (read under the
     * lower-case key) whose first subSkill is SLIDESHOW and which has non-empty first content.
     * Every other output gives null, which ends the two-pass loop in process.
     */
    public static String getQueryFromAskZiaAgent(JSONObject output, DBDetails dbDetails) {
        if(output != null && output.has("convResponse")) {
            JSONObject convRes = output.optJSONObject("convResponse");
            if(convRes != null && convRes.has("output")) {
                JSONObject clientOutput = convRes.optJSONObject("output");
                if(clientOutput != null) {
                    String state = clientOutput.optString("state", null);
                    boolean isFinal = ActionSkillResponseState.FINAL.toString().equals(state);
                    boolean isModifyAction = "MODIFY".equals(clientOutput.optString("ACTION".toLowerCase(), null));
                    JSONArray modules = clientOutput.optJSONArray("subSkills");
                    if(isFinal && isModifyAction && (modules != null && "SLIDESHOW".equals(modules.optString(0)))) {
                        JSONObject extractedParams = clientOutput.optJSONObject("extractedParams");
                        if (extractedParams != null) {
                            JSONArray content = extractedParams.optJSONArray("content");
                            if (content != null && content.length() > 0) {
                                // The first content entry becomes the next query text, both as eq
                                // and as the single tv token of eqt.
                                final String multiStageQuery = content.optString(0);
                                if (multiStageQuery != null && !multiStageQuery.isEmpty()) {
                                    JSONObject userQuery = new JSONObject();
                                    userQuery.put("eq", multiStageQuery);
                                    userQuery.put("eqt", new JSONArray().put(new JSONObject().put("tv", multiStageQuery)));
                                    // Starts from the response's qd, or an empty object, so the
                                    // parsed previous details keep this turn's context.
                                    userQuery.put("qd", convRes.optJSONObject("qd") != null ? convRes.optJSONObject("qd") : new JSONObject());
                                    userQuery.put("sl", "en");
                                    ConversationCoreAPI conversationCoreApi = (ConversationCoreAPI) NLPCoreFactory.getNLPCoreImpl();
                                    QueryDetails previousQueryDetails = conversationCoreApi.getQueryDetails(userQuery.toString(), dbDetails);
                                    JSONObject qd = updatePreviousQueryDetails(previousQueryDetails, extractedParams.optJSONObject("finalValues"), dbDetails, multiStageQuery);
                                    // The enriched qd replaces the one used for parsing, so the
                                    // second pass sees the slideshow entities.
                                    userQuery.put("qd", qd);
                                    return userQuery.toString();
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Adds one POPULATE_DETAILS_CLIENT_INPUT_PAYLOAD entity per entry of the lower-case
     * slideshowid array, with that entry's JSON text as its token. Any exception, including a
     * missing finalValues object or array, is logged and gives an empty qd.
     */
    private static JSONObject updatePreviousQueryDetails(QueryDetails queryDetails, JSONObject viewDetails, DBDetails dbDetails, String userQuery) {
        try {
            JSONArray slideShowDetails = viewDetails.optJSONArray("slideshowId".toLowerCase());
            for(int i = 0; i < slideShowDetails.length(); i++) {
                JSONObject slideShow = slideShowDetails.getJSONObject(i);
                QDCommonEntity qdCommonEntity = new QDCommonEntity();
                qdCommonEntity.setCommonEntityType("POPULATE_DETAILS_CLIENT_INPUT_PAYLOAD");
                // Each entity gets an id from the helper, computed from the query details as they
                // stand at that point in the loop.
                qdCommonEntity.setId(ActionSkillHelper.getQDEntityId(queryDetails));
                qdCommonEntity.setTokens(new String[]{slideShow.toString()});
                queryDetails.addEntityInfo(qdCommonEntity);
            }
            return ConversationSkillProcessor.queryDetailsToJson(queryDetails, dbDetails, userQuery);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error while updating previous query details", e);
            return new JSONObject();
        }
    }
}
