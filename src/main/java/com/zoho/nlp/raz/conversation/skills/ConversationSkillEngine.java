/*
 * Routes one conversational query to a skill processor and returns that processor's JSON output.
 * process first fills thread-local request state and builds the conversation object. When the
 * query is a JSON string, it parses it into spans and query details and asks the classifier for a
 * skill type. The skill is then chosen from the previous turn's context: FORM and CONTINUE keep
 * the previous skill unless the processor allows a switch, and an engine without a processor falls
 * back to a default skill. The processor runs, trace HTML and stats are attached to its output,
 * and the thread-local state is always closed in finally.
 */
package com.zoho.nlp.raz.conversation.skills;

import com.zoho.nlp.NLPCoreAPI;
import com.zoho.nlp.NLPCoreConfigurations;
import com.zoho.nlp.NLPCoreFactory;
import com.zoho.nlp.NLPExceptions;
import com.zoho.nlp.NLPRequestType;
import com.zoho.nlp.accentnormalizer.AccentNormalizerUtil;
import com.zoho.nlp.autosuggestion.ASEngineAPI;
import com.zoho.nlp.autosuggestion.ASEngineAPIFactory;
import com.zoho.nlp.autosuggestion.datastructure.ASMetaDataHolder;
import com.zoho.nlp.autosuggestion.datastructure.ASQueryDetails;
import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.autosuggestion.interpretation.ASInterpreter;
import com.zoho.nlp.autosuggestion.jsonhanlder.ASJSONHandlerInterface;
import com.zoho.nlp.conversation.ContextType;
import com.zoho.nlp.conversation.NLPConversation;
import com.zoho.nlp.conversation.data.ConversationHistory;
import com.zoho.nlp.conversation.resources.ConvUtil;
import com.zoho.nlp.datamodel.SealMode;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.engine.AggregateNamedEntityRecognizer;
import com.zoho.nlp.engine.PreProcessedInfo;
import com.zoho.nlp.engine.PreprocessDoubleQuotes;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.phrasepredictor.markov.MarkovPhrasePredictor;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.raz.RAZCoreImpl;
import com.zoho.nlp.raz.autosuggestion.interpretation.RAZASInterpreter;
import com.zoho.nlp.raz.autosuggestion.phrasepredictor.RAZPhrasePredictor;
import com.zoho.nlp.raz.autosuggestion.phrasepredictor.ndfa.RAZNDFAPhrasePredictor;
import com.zoho.nlp.raz.conversation.ConvCoreEngine;
import com.zoho.nlp.raz.conversation.ConvNERInterpreter;
import com.zoho.nlp.raz.conversation.RAZConversation;
import com.zoho.nlp.raz.conversation.autosuggestion.ConvASEngine;
import com.zoho.nlp.raz.conversation.autosuggestion.ConvASInterpreter;
import com.zoho.nlp.raz.conversation.classifier.SpacyClassifier;
import com.zoho.nlp.raz.engine.RAZEngine;
import com.zoho.nlp.raz.querydetails.RAZQueryDetails;
import com.zoho.nlp.stats.IntegerStats;
import com.zoho.nlp.stats.LongStats;
import com.zoho.nlp.stats.Stats;
import com.zoho.nlp.stats.StringStats;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.trace.LogTextColor;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.util.NLPUtil;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Holds state for one request at a time. nlpConversation is assigned in process and later read by
 * getNLPTraceHTML, so the two are only meaningful together within the same call.
 */
public class ConversationSkillEngine {
    
    DBDetails dbDetails;
    NLPConversation nlpConversation;
    
    /**
     * Stays an empty map until a process call reaches its end; it is then replaced by the tracer's
     * collected stats.
     */
    Map<String, Stats> nlpStats = new LinkedHashMap<String, Stats>();
    private static final Logger LOGGER = Logger.getLogger(ConversationSkillEngine.class.getName());
    
    public ConversationSkillEngine(DBDetails dbDetails){
        this.dbDetails=dbDetails;
    }
    
    /**
     * Returns null in three cases: no processor is found for the chosen skill, any exception
     * reaches the outer catch, or the query is not JSON. In the last case queryDetails stays null
     * and the outer catch handles the failure. Exceptions from the setup and parsing block are
     * only logged, and execution continues with whatever was built before the failure.
     */
    public JSONObject process(String query,Language language,Object serviceContext,Map<String,Object> userPropertiesMap,Object response) {
        QueryDetails queryDetails=null;
        RAZQueryDetails previousQueryDetails = null;
        ASInterpreter asInterpreter=null;
        ASSpan[] tokenizedOrgASSpans = null;
        ASSpan[] refinedASSpans = null;
        ASJSONHandlerInterface aSJSONHandler=null;
        
        try {    
            Long startSkillEngineProcessTime = System.currentTimeMillis();
            PreProcessedInfo preProcessedInfo = null;
            try{
                // Must come before every setAttribute below; the matching close is in the outer
                // finally, so it runs on every return path.
                NLPThreadLocal.init();						//initializing thread local
                NLPThreadLocal.setAttribute("NLP_THREADLOCAL_QUERY_LANGUAGE", language);
                NLPThreadLocal.setAttribute("NLP_THREADLOCAL_SERVICE_NAME", "RAZ".toUpperCase());
                NLPThreadLocal.setAttribute("NLP_THREADLOCAL_IS_NEW_CONVERSATION_FLOW",Boolean.TRUE);    
                NLPThreadLocal.setAttribute("NLP_THREADLOCAL_REQUEST_CONTEXT", serviceContext);
                NLPThreadLocal.setAttribute("NLP_THREADLOCAL_NLPEXCEPTIONS", new LinkedList<NLPException>());
                NLPThreadLocal.setAttribute("NLP_THREADLOCAL_USER_PROPERTY_MAP", userPropertiesMap);
                NLPThreadLocal.setAttribute("NLP_THREADLOCAL_NLP_DATABASE_SEAL_MODE", SealMode.HEAVY_WEIGHT);
                NLPThreadLocal.setAttribute("NLP_THREADLOCAL_DB_ID", dbDetails.getDbId());
                NLPThreadLocal.setAttribute("NLP_THREADLOCAL_REQUEST_TYPE", NLPRequestType.ASK_ZIA);
                NLPTracer.startMethodAction("ConversationSkillEngine.process", new StringTrace("processing  " + query), Boolean.TRUE, LogTextColor.RED);				
                // userPropertiesMap must not be null here. A null map throws, the inner catch
                // swallows it, and the run then ends with a null result.
                LOGGER.log(Level.INFO, "User Props: {0}", userPropertiesMap.toString());
                RAZEngine nlpEngine=new RAZEngine(dbDetails,Boolean.TRUE);
                // Initial Conversation object
                nlpConversation = NLPUtil.getNLPConvImpl(nlpEngine,query,serviceContext,language,null,Boolean.FALSE);
                NLPUtil.updateNLPStatsProperties();

                // Only JSON queries are parsed. Any other query skips straight to skill selection
                // with no query details.
                if(RAZEngine.isJSONObject(query)){
                    // Accents are normalized before the handler is created, so the handler and
                    // every later parse see the normalized string.
                    query=AccentNormalizerUtil.normalizeAccents(query);
                    ASEngineAPI aSEngineAPI = ASEngineAPIFactory.getASEngineAPIImpl();
                    aSJSONHandler = aSEngineAPI.getASJSONHandlerFactory().getInstance(query);
                    // This is the default interpreter. It is replaced below when the conversation
                    // reports a follow-up query.
                    asInterpreter = new RAZASInterpreter(aSJSONHandler);
                    if(nlpConversation != null){
                        nlpConversation.setASJSONHandler(aSJSONHandler);
                    }
                    Boolean isConvQuery = (nlpConversation != null && nlpConversation.isConversationQuery()); 
                    if(isConvQuery){
                        NLPTracer.updateStats("ISCONV", new IntegerStats(1));
                        nlpConversation.setASJSONHandler(aSJSONHandler);
                        // Previous-turn details are loaded only for conversational queries. For
                        // any other query they stay null, and the context later defaults to
                        // NORMAL.
                        previousQueryDetails = RAZConversation.getPrevQueryDetails(query,dbDetails);                    
                        // The NER interpreter is given the previous turn's details. The
                        // conversational interpreter built from it then replaces the default
                        // RAZASInterpreter.
                        NLPCoreAPI nLPCoreAPI=new RAZCoreImpl(new ConvNERInterpreter(previousQueryDetails));
                        AggregateNamedEntityRecognizer aggregateNER=new AggregateNamedEntityRecognizer(nLPCoreAPI);
                        asInterpreter = new ConvASInterpreter(new RAZPhrasePredictor(Boolean.TRUE,new MarkovPhrasePredictor(),new RAZNDFAPhrasePredictor()),new ConvCoreEngine(aggregateNER),aSJSONHandler );
                        // The query string is rewritten before getASQueryDetails parses it. This
                        // rewritten string is also what the skill processors later receive.
                        query=ConvASEngine.getUpdatedQueryJSONStr(query);

                    }else{
                        NLPTracer.updateStats("ISCONV", new IntegerStats(0));
                    }
                    ASMetaDataHolder metaDataHolder=new ASMetaDataHolder(dbDetails);
                    // The parsed details are stored in the holder and read back. Everything after
                    // this works from the holder's copy.
                    ASQueryDetails aSQueryDetails = aSJSONHandler.getASQueryDetails(query,Boolean.FALSE,Boolean.FALSE,Boolean.TRUE,dbDetails);
                    metaDataHolder.setASQueryDetails(aSQueryDetails);

                    aSQueryDetails = metaDataHolder.getASQueryDetails();

                    String userQuery = aSQueryDetails.getCurrentQuery();
                    ASSpan[] currentOrgASSpans = aSQueryDetails.getCurrentASSpans();

                    // Max characters check
                    NLPCoreAPI nlpCoreImpl = NLPCoreFactory.getNLPCoreImpl();
                    NLPCoreConfigurations coreConfigurations = nlpCoreImpl.getNLPCoreConfigurations();
                    int maxCharectersAllowedInQuery = coreConfigurations.getMaxCharectersAllowedInQuery();			
                    // The check uses >=, so a query exactly at the limit is rejected: with a limit
                    // of 500, a 500-character query throws. The throw stays inside the inner try,
                    // so it is logged rather than propagated.
                    if(userQuery != null && userQuery.length() >= maxCharectersAllowedInQuery) {
                        throw new NLPException(NLPExceptions.CHARACTER_COUNT_EXCEEDED, null, "Character Count in query exceeds limit of " + maxCharectersAllowedInQuery + ".");
                    }
                    // setting thread local conversation query 
                    NLPThreadLocal.setAttribute("NLP_THREADLOCAL_ISCONVERSATION",nlpConversation != null?nlpConversation.isConversationQuery():false);
                    // Tokenized spans come from the metadata holder. They feed both the refinement
                    // step and getNLPQueryDetails, while refinedASSpans is only passed on to the
                    // skill processor.
                    tokenizedOrgASSpans = asInterpreter.getModifiedOrgASSpans(metaDataHolder,Boolean.FALSE);
                    NLPTracer.startMethodAction("TokenizedOrgASSpans", new StringTrace("TokenizedOrgASSpans input : "+ metaDataHolder.toString()), Boolean.TRUE);
                    NLPTracer.endMethodAction("TokenizedOrgASSpans", new StringTrace("TokenizedOrgASSpans output : "+ Arrays.toString(tokenizedOrgASSpans)));
                    refinedASSpans = asInterpreter.getRefinedOrgSpans(currentOrgASSpans, tokenizedOrgASSpans);
                    NLPTracer.startMethodAction("RefinedASSpans", new StringTrace("refinedASSpans"), Boolean.TRUE);
                    NLPTracer.endMethodAction("RefinedASSpans", new StringTrace("refinedASSpans output : "+ Arrays.toString(refinedASSpans)));

                    queryDetails = asInterpreter.getNLPQueryDetails(userQuery,aSQueryDetails.getOrgQueryTokens(),aSQueryDetails.getStdQueryTokens(),aSQueryDetails.getStemmedQueryTokens(),tokenizedOrgASSpans,dbDetails);
                    // The query details start with a reset entity list. Entities from a prior turn
                    // are only added later through copyQueryDetails.
                    queryDetails.resetEntityInfoList();

                    //classify the skill type
                    PreprocessDoubleQuotes preProcessObj = new PreprocessDoubleQuotes();
                    // Standardized tokens are preferred for classification. Raw tokenization
                    // output is used only when standardization produced nothing.
                    String[] classifierInputTokensArr = queryDetails.getSentence().getStandardizedTokens();
                    if (classifierInputTokensArr == null) {
                        classifierInputTokensArr = queryDetails.getSentence().getTokensAfterTokenization();
                    }

                    preProcessedInfo = preProcessObj.getPreProcessedInfo(classifierInputTokensArr, Boolean.FALSE, dbDetails);                    
                    String skillType = SpacyClassifier.getConversationType(preProcessedInfo.getPreProcessedTokens(),preProcessedInfo.getPreProcessedDictSpans(),dbDetails);
                    // Only a RAZConversation records the classifier's type. Other conversation
                    // types just get the skill type on queryDetails.
                    if (nlpConversation instanceof RAZConversation) {
                        RAZConversation razConversation = (RAZConversation) nlpConversation;
                        razConversation.setClassifierConvType(skillType);
                    }   
                    queryDetails.setSkillType(skillType);                    
                }
                
            }catch(Exception e){
                // Logged and swallowed, so skill selection still runs with whatever partial state
                // exists.
                LOGGER.log(Level.SEVERE, "Some Exception occured in RAZ ", e);
            }                    
            //get skill type from prev query details
            String prevSkillType = previousQueryDetails != null ? previousQueryDetails.getSkillType() : null;
            // The classifier's skill for this turn. It is kept even if the considered skill
            // changes, and is used for switch checks, logging and tracing.
            String currentSkillType = queryDetails.getSkillType();
            
            // update conversation history
            ConversationHistory conversationHistory = new ConversationHistory(queryDetails, dbDetails, query);
            // A null nlpConversation throws here, and the outer catch then returns null.
            nlpConversation.setConversationHistory(conversationHistory);
            
            //get ContextType from prev query details
            ContextType contextType = previousQueryDetails != null ? previousQueryDetails.getContextType() : null;
            
            // get skill processor
            ConversationSkillProcessor skillProcessor = null;
                        
            if(contextType == null) {
                contextType = ContextType.NORMAL;
            } 
            Boolean switchSkillAllowed = Boolean.FALSE;
            String consideredSkillType = null;
            
            // A context type is only non-null when previousQueryDetails exists, so the
            // FORM/CONTINUE branch can read it safely. Only these two contexts keep the previous
            // skill, and only they permit a switch.
            switch(contextType) {
                case FORM:
                case CONTINUE:
                    consideredSkillType = previousQueryDetails.getSkillType();
                    switchSkillAllowed = Boolean.TRUE;
                    break;
                default:                    
                    //skill type given by the spacy classifier
                    consideredSkillType = queryDetails.getSkillType();
                    break;
            } 
            queryDetails.setSkillType(consideredSkillType);
            skillProcessor = getSkillProcessor(query, consideredSkillType);
            // With no processor the method returns null; the finally block still closes the
            // thread-local state.
            if(skillProcessor == null) {
                return null;
            }
            // check for switch skill            
            if(switchSkillAllowed && skillProcessor.switchSkill(currentSkillType, prevSkillType)){ 
                contextType = ContextType.NORMAL;
                consideredSkillType = currentSkillType; //switching to the new skill
                skillProcessor = getSkillProcessor(query, consideredSkillType);
                LOGGER.log(Level.INFO, "Switching skill from {0} to {1}", new String[]{prevSkillType.toString(), currentSkillType.toString()});
            } else if(previousQueryDetails != null) {
                copyQueryDetails(queryDetails, previousQueryDetails);
            }       
            // A disabled skill is replaced by the processor's named default, and a fresh processor
            // is fetched for that default.
            if(!skillProcessor.isSkillEnabled(serviceContext, dbDetails)) {
                consideredSkillType = skillProcessor.getDefaultSkillIfNotEnabled();
                skillProcessor = getSkillProcessor(query, consideredSkillType);
            }
            queryDetails.setSkillType(consideredSkillType);
            // Stores the final context on the previous turn's details, so a switch shows up there
            // as NORMAL.
            if(previousQueryDetails != null) {
                previousQueryDetails.setContextType(contextType);
            }
            NLPTracer.addMessageAction("ConversationSkillEngine.process", new StringTrace("Context Type : " + contextType.toString()));
            
            skillProcessor.setParams(nlpConversation, queryDetails, previousQueryDetails, dbDetails, preProcessedInfo, currentSkillType, 
                    asInterpreter, tokenizedOrgASSpans, refinedASSpans, aSJSONHandler);
            // FORM survives only when no switch happened. The first missing entity from the
            // previous turn is filled from this query before the skill runs.
            if(contextType == ContextType.FORM) {
                skillProcessor.processFollowupEntity(query,previousQueryDetails.getMissingEntities()[0], language, serviceContext, dbDetails, userPropertiesMap, response);
            }
            skillProcessor.processSkill(query, language, serviceContext, dbDetails, userPropertiesMap, response);
            JSONObject output = skillProcessor.getOutputResponse(query, language, serviceContext, dbDetails, userPropertiesMap, response);
            ConvUtil.logSentence(currentSkillType,prevSkillType,previousQueryDetails,queryDetails,null,preProcessedInfo,contextType,null);
            Long endSkillEngineProcessTime = System.currentTimeMillis();
            NLPTracer.endMethodAction("ConversationSkillEngine.process", new StringTrace("Processing Ended"),Boolean.TRUE, startSkillEngineProcessTime, endSkillEngineProcessTime,TimeNotation.MILLI_SECOND,Boolean.TRUE, LogTextColor.RED);
            // Elapsed milliseconds for the whole engine run, measured from the start of process;
            // for example 1000 to 1250 records 250.
            NLPTracer.updateStats("RAZEngine.interpret", new LongStats(endSkillEngineProcessTime-startSkillEngineProcessTime));	
            getNLPTraceHTML(NLPTracer.getHTMLTraceString(),output,currentSkillType);
            if(currentSkillType != null)
            NLPTracer.updateStats("NEW_CONV_OUTPUT", new StringStats(currentSkillType.toString()));
            nlpStats = NLPTracer.getStats();
            return output; 
        } catch (Exception ex) {                    
            Logger.getLogger(ConversationSkillEngine.class.getName()).log(Level.SEVERE, null, ex);     
            // The failure sentence is logged only when both turns' details exist, because it needs
            // skill types from each.
            if(queryDetails != null && previousQueryDetails != null) {
                ConvUtil.logSentence(queryDetails.getSkillType(),previousQueryDetails.getSkillType(),previousQueryDetails,queryDetails,null,null,null,"FAIL");
            }
            return null;       
        }finally {
            NLPThreadLocal.close();
        }
    }       

    /**
     * Each previous entity is cloned so that later edits to the current details leave the previous
     * turn untouched. A clone failure is logged and only that entity is skipped. The context type
     * is set once per entity, so an empty entity list leaves the current context unchanged.
     */
    private void copyQueryDetails(QueryDetails currentQueryDetails, QueryDetails prevQueryDetails) {
        for(QDEntityInfo entityInfo: prevQueryDetails.getQDEntityInfo()) {
            try {
                QDEntityInfo clonedEntityInfo = entityInfo.clone();
                currentQueryDetails.addEntityInfo(clonedEntityInfo);
                currentQueryDetails.setContextType(prevQueryDetails.getContextType());
            } catch (CloneNotSupportedException ex) {
                Logger.getLogger(ConversationSkillEngine.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    
    /**
     * Lookup by skill type is delegated to ConversationSkillHandler, and any exception it throws
     * reaches process's outer catch.
     */
    public ConversationSkillProcessor getSkillProcessor(String query, String currentSkillType) throws Exception {
        return ConversationSkillHandler.getSkillInstance(query,currentSkillType);
    }

    public Map<String, Stats> getNLPStats() {
        return nlpStats;
    }
    
    /**
     * Writes into output rather than returning anything. It expects the trace HTML at index 0 and
     * the time log at index 1, and does nothing if the array holds fewer than two entries or if
     * the trace or output is null.
     */
    public void getNLPTraceHTML(String[] nlpTracerInHTML,JSONObject output,String currentSkillType){
        if(nlpTracerInHTML!=null && nlpTracerInHTML.length >= 2){
            String nlpTrace = nlpTracerInHTML[0];
            String timeLog = nlpTracerInHTML[1];
            if(nlpTrace != null && output != null){
                // nlpConversation must be a RAZConversation here; any other type throws a
                // ClassCastException inside process, which then returns null.
                String oldSkillType = ((RAZConversation)nlpConversation).getOldConvOutput();  
                if(oldSkillType == null){
                    oldSkillType = "UNKNOWN";
                }
                if(currentSkillType == null){
                    currentSkillType = "UNKNOWN";
                }
                // Removes the trace's first opening div and prepends a new div that starts with
                // the skill header. For example, "<div>X" becomes "<div><p>Existing Output : A
                // <br> New Output : B<p>X".
                nlpTrace = nlpTrace.replaceFirst("<div>", "");
                String skillTypeTrace = "<div><p>Existing Output : "+( oldSkillType).toString()+" <br> New Output : "+ (currentSkillType).toString()+"<p>";
                nlpTrace=skillTypeTrace+nlpTrace;  
                output.put("nlptrace", nlpTrace);
                // A missing time log still leaves the trace in output; only the timelog key is
                // omitted.
                if(timeLog !=null){
                    output.put("timelog", timeLog); 
                }  
            }     
        }
    }
}
