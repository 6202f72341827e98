/*
 * Abstract engine that gets a formula from a model and turns it into a conversation reply or into
 * UI components. getChatGPTResponse sends the system-vs-user chat, the formula_column prompt and
 * the picked table ids to the subclass's processAnalyticsSide, then stores the result as a token
 * of a CHATGPT_SYSTEM_OUTPUT entity on the query details. getConversationResponse and
 * getOutputComponentJson both read the inherited chatGPTJson, output, title and formulaType, raise
 * a GPT_ITERATION_COUNT entity by one, and map error codes to messages. Both draw table ids from
 * FORM_TABLE_NAME entities, newest first, with at most one id taken.
 */
package com.zoho.nlp.raz.conversation.skills;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.conversation.ContextType;
import com.zoho.nlp.conversation.classifier.SkillDetails;
import com.zoho.nlp.conversation.resources.ConvUtil;
import com.zoho.nlp.conversation.skills.action.UIComponents.UIComponentsUtil;
import com.zoho.nlp.conversation.skills.configurations.ModelDetails;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.querydetails.QDCommonEntity;
import com.zoho.nlp.raz.conversation.RAZConversation;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses supply the model call and the table object lookup; everything else here works on
 * state inherited from ChatGPTSkillEngine.
 */
public abstract class FormulaSkillEngine extends ChatGPTSkillEngine {

    private static final Logger LOGGER = Logger.getLogger(FormulaSkillEngine.class.getName());
    /**
     * Returns the model output for the chat text, or null when none was produced; a null result
     * selects the fallback messages in getChatGPTResponse.
     */
    public abstract String processAnalyticsSide(String chatGPTInput, Boolean isFollowup, Long[] tableIdsArr,Long dbId, Object serviceContext, String modelPrompt, ModelDetails modelDetails);
    /**
     * Resolves the table object id sent to the client; a null result is passed on as a null
     * tableObjId.
     */
    public abstract Long getTableObjId(Long dbId,Long[] tableIdsArr, Object serviceContext); 
    
    /**
     * Gets a formula from the model and records it; the returned JSON holds only an output key,
     * carrying either the formula or a fallback text.
     */
    @Override
    public JSONObject getChatGPTResponse(Object serviceContext, DBDetails dbDetails, String modelPrompt, SkillConfiguration skillConfigurations) {
        Long startTime = System.currentTimeMillis();
        NLPTracer.startMethodAction("FormulaSkillEngine.getChatGPTResponse", new StringTrace(""), Boolean.TRUE);
        String gptOutput = null;
        JSONArray chatGPTInput = this.getSystemVsUserChat();
        NLPTracer.addMessageAction("FormulaSkillEngine.getChatGPTResponse", new StringTrace("ChatGPT Input: " + chatGPTInput.toString()));
        Long[] tableIdsArr = this.getFormulaSkillTableIds();
        // The modelPrompt argument is replaced here, so callers cannot supply their own prompt.
        modelPrompt = NLPUtil.getModelPrompt("formula_column");
        // Without skill configurations an empty ModelDetails is used instead of the GPT-FORMULA
        // settings.
        ModelDetails modelDetails = skillConfigurations !=null ? NLPUtil.getSkillModelDetails(skillConfigurations, "GPT-FORMULA") : new ModelDetails();
        // isFollowup is always passed as FALSE from this call.
        gptOutput = this.processAnalyticsSide(chatGPTInput.toString(),Boolean.FALSE, tableIdsArr, (Long)dbDetails.getDbId(), serviceContext, modelPrompt, modelDetails);
        if(gptOutput != null) {
            // In a continued, form or follow-up turn, outputs build up on one entity; otherwise a
            // new entity holds only this output.
            if(previousQueryDetails.getContextType()==ContextType.CONTINUE || previousQueryDetails.getContextType()==ContextType.FORM || skillInfoHolder.isFollowup()) {
                QDCommonEntity entityInfo = ConvUtil.getCommonEntityByType(queryDetails, AskZiaOpenAIConstants.CHATGPT_SYSTEM_OUTPUT);

                // Taken before the null check so that a freshly created entity starts with an
                // empty token list.
                String[] prevOutputEntityTokensArr = entityInfo != null ? entityInfo.getTokens() : new String[0];
                if (entityInfo == null) {
                    entityInfo = ConvUtil.createAndGetQDCommonEntity(queryDetails, AskZiaOpenAIConstants.CHATGPT_SYSTEM_OUTPUT, null);
                    queryDetails.addEntityInfo(entityInfo);
                }

                ArrayList<String> prevOutputEntityTokensList = new ArrayList<String>();

                prevOutputEntityTokensList.addAll(Arrays.asList(prevOutputEntityTokensArr));

                // Appends rather than replaces: tokens ["f1"] become ["f1", gptOutput].
                prevOutputEntityTokensList.add(gptOutput);

                entityInfo.setTokens(prevOutputEntityTokensList.toArray(new String[prevOutputEntityTokensList.size()]),Boolean.TRUE);

            }else {
                // A new entity is added on every fresh turn, with gptOutput as its single token.
                QDCommonEntity previousOutputEntityInfo = ConvUtil.createAndGetQDCommonEntity(queryDetails, AskZiaOpenAIConstants.CHATGPT_SYSTEM_OUTPUT, null);
                String [] prevOutputEntityTokensArr =new String[1] ;
                prevOutputEntityTokensArr[0] = gptOutput ;
                previousOutputEntityInfo.setTokens(prevOutputEntityTokensArr,Boolean.TRUE);
                queryDetails.addEntityInfo(previousOutputEntityInfo);
            }
        }else {
            // Tells a failed generation apart from a missing table: when a table was found or the
            // turn continues, the reply says generation failed; otherwise it asks the user to name
            // tables.
            if (tableIdsArr.length>0 || queryDetails.getContextType()==ContextType.CONTINUE || skillInfoHolder.isFollowup()) {
                gptOutput = "Unable to generate formula";
            }else {
                gptOutput = "Please mention the tables you want to include in the formula creation for better results, if not I can suggest a generic formula for your input";
            }
        }
        JSONObject convResp = new JSONObject();
        convResp.put(AskZiaOpenAIConstants.OPENAI_JSON_KEY_OUTPUT, gptOutput);
        Long endTime = System.currentTimeMillis();
        NLPTracer.endMethodAction("FormulaSkillEngine.getChatGPTResponse", new StringTrace("Processing Ended"), Boolean.TRUE,startTime, endTime,TimeNotation.MILLI_SECOND, Boolean.TRUE);
        return convResp;
    }

    /**
     * Collects table ids from the metadata of FORM_TABLE_NAME entities, grouped by modified time.
     * Exceptions are logged and whatever was gathered so far is returned.
     */
    private Long[] getFormulaSkillTableIds() {
        NLPTracer.startMethodAction("FormulaSkillEngine.getFormulaSkillTableIds", new StringTrace(""));
        HashMap<Long,ArrayList<QDCommonEntity>> timeVsQDInfoMap = ConvUtil.getModifiedTimeVsQDInfoForEntityType(queryDetails, AskZiaOpenAIConstants.FORM_TABLE_NAME);
        ArrayList<Long> modifiedTimeKeys = new ArrayList<> (timeVsQDInfoMap.keySet());
        // Descending sort puts the newest entities first: with keys 100 and 200, those at 200 are
        // read first.
        Collections.sort(modifiedTimeKeys ,Collections.reverseOrder());
        ArrayList<Long> tableIdsArr = new ArrayList<>();
        ArrayList<String> tableNamesArr = new ArrayList<>();
        // With a limit of 1, the first entity whose first metadata entry has a table id ends the
        // search, so the result holds zero or one id.
        int formulaColumnTablesLimit = 1; 
        try {
            for(Long modifiedTime : modifiedTimeKeys) {
                ArrayList<QDCommonEntity> commonEntityArr = timeVsQDInfoMap.get(modifiedTime);
                if(commonEntityArr != null && commonEntityArr.size()>0) {
                    for(QDCommonEntity commonEntity : commonEntityArr) {
                        if(commonEntity != null && commonEntity.getMetaDataInformation()!=null) {
                            MetaDataInfo[] metaDataInfoArr = commonEntity.getMetaDataInformation();
                            // Only the first metadata entry of each entity is read, and only when
                            // it carries a non-null table id.
                            if(metaDataInfoArr != null && metaDataInfoArr.length > 0 && metaDataInfoArr[0]!=null  && metaDataInfoArr[0].getTableID() != null){
                                tableIdsArr.add(metaDataInfoArr[0].getTableID());
                                tableNamesArr.add(metaDataInfoArr[0].getTableName());
                                if (tableIdsArr.size() >= formulaColumnTablesLimit) {
                                    return tableIdsArr.toArray(new Long[tableIdsArr.size()]); 
                                }
                            }
                        }
                    }
                }
            }
        }catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while getting formula skill table Ids ", e);
        }
        finally {
            // Runs on the early return too, so the trace lists the table names taken even when the
            // loop stops at the limit.
            NLPTracer.addMessageAction("FormulaSkillEngine.getFormulaSkillTableIds", new StringTrace("Considered Table structures for Formula "+tableNamesArr.toString()) );
            NLPTracer.endMethodAction("FormulaSkillEngine.getFormulaSkillTableIds", new StringTrace(""));
        }
        // Reached only when fewer ids than the limit were found; then the array is empty.
        return tableIdsArr.toArray(new Long[tableIdsArr.size()]);
    }
    
    /**
     * Builds the conversation reply from the stored model result. The reply text starts as the
     * inherited output and is replaced only on the error branches. Any exception swaps it for a
     * fixed apology.
     */
    @Override
    public JSONObject getConversationResponse(String sentence, Language language, Object serviceContext, DBDetails dbDetails, Map<String, Object> userPropertiesMap, Object response) throws Exception {
        NLPTracer.startMethodAction("FormulaSkillEngine.getConversationResponse", new StringTrace(""));
        RAZConversation conversation = (RAZConversation) nlpConversation;
        Boolean clearConversation = false;
        String additionalInfo = null;
        HashMap<String, Object> outputAdditionalParams = new HashMap<>();
        // Skill type 2 is the default and is kept when formulaType is null or an unknown value;
        // aggregate_formula gives 3.
        int openAISkillType = 2; 
        Boolean encodeOutput = Boolean.TRUE; 
        if(this.formulaType != null) {
            if (this.formulaType.equals(AskZiaOpenAIConstants.OPENAI_JSON_VALUE_CUSTOM_FORMULA)) {
                openAISkillType = 2;
            }else if (this.formulaType.equals(AskZiaOpenAIConstants.OPENAI_JSON_VALUE_AGGREGATE_FORMULA)) {
                openAISkillType = 3;
            }
        }
        outputAdditionalParams.put(AskZiaOpenAIConstants.OPENAI_JSON_KEY_OPENAI_SKILL_TYPE, openAISkillType);
        try {
            QDCommonEntity iterationEntityInfo = null;
            // The counter starts at 1 on the first call for these query details, and each later
            // call adds 1. The second call therefore reads 2, which bypasses the ask-for-tables
            // branch.
            if (ConvUtil.getCommonEntityByType(queryDetails, AskZiaOpenAIConstants.GPT_ITERATION_COUNT) == null) {
                iterationEntityInfo = ConvUtil.createAndGetQDCommonEntity(queryDetails, AskZiaOpenAIConstants.GPT_ITERATION_COUNT, null);
                iterationEntityInfo.setValue(1);
                queryDetails.addEntityInfo(iterationEntityInfo);
            }else {
                iterationEntityInfo = ConvUtil.getCommonEntityByType(queryDetails, AskZiaOpenAIConstants.GPT_ITERATION_COUNT);
                iterationEntityInfo.setValue(iterationEntityInfo.getValue()+1);
            }
            Long[] tableIdsArr = this.getFormulaSkillTableIds();
            JSONArray chatGPTInput = this.getSystemVsUserChat();
            outputAdditionalParams.put(AskZiaOpenAIConstants.OPENAI_JSON_KEY_OUTPUT, this.output);
            outputAdditionalParams.put(AskZiaOpenAIConstants.OPENAI_JSON_KEY_TITLE, this.title);
            // dbDetails.getDbId() is cast to Long, so a non-Long id throws and is handled by the
            // catch below.
            Long tableObjId = this.getTableObjId((Long)dbDetails.getDbId(), tableIdsArr,serviceContext); 
            String tableObjIdStr = null;
            if(tableObjId != null) {
                tableObjIdStr = tableObjId.toString();
            }
            outputAdditionalParams.put(AskZiaOpenAIConstants.OPENAI_JSON_KEY_TABLE_OBJ_ID, tableObjIdStr);
            // Computed before the error checks; the chitchat and ask-for-tables branches clear it
            // to null.
            additionalInfo = getAdditionalInfo(tableIdsArr,  chatGPTInput.toString());
            // With no errorType, the inherited output and title are returned unchanged.
            if (this.chatGPTJson.has(AskZiaOpenAIConstants.OPENAI_JSON_KEY_ERROR_TYPE)) {
                String errorType = this.chatGPTJson.getString(AskZiaOpenAIConstants.OPENAI_JSON_KEY_ERROR_TYPE);
                
                // Key and token-limit errors show the service's own errorMsg when present and
                // clear the conversation.
                if (errorType.equals(AskZiaOpenAIConstants.OPENAI_ERROR_CODE_INVALID_APIKEY)||errorType.equals(AskZiaOpenAIConstants.OPENAI_ERROR_CODE_TOKEN_LIMIT_EXCEEDED)) {
                    outputAdditionalParams.put(AskZiaOpenAIConstants.OPENAI_JSON_KEY_ERROR_TYPE, AskZiaOpenAIConstants.OPENAI_SERVER_ERROR);
                    if(this.chatGPTJson.has(AskZiaOpenAIConstants.OPENAI_JSON_KEY_ERROR_MESSAGE)) {
                        this.output = this.chatGPTJson.getString(AskZiaOpenAIConstants.OPENAI_JSON_KEY_ERROR_MESSAGE);
                    }else {
                        this.output = AskZiaOpenAIConstants.OPENAI_KEY_ERROR_RESPONSE;
                    }
                    clearConversation = Boolean.TRUE;
                } else if (errorType.equals(AskZiaOpenAIConstants.OPENAI_ERROR_CODE_CHITCHAT)) {
                    this.output = AskZiaOpenAIConstants.OPENAI_KEY_CHITCHAT_RESPONSE;
                    clearConversation = Boolean.TRUE;
                    outputAdditionalParams.put(AskZiaOpenAIConstants.OPENAI_JSON_KEY_ERROR_TYPE, AskZiaOpenAIConstants.OPENAI_CHITCHAT_ERROR);
                    additionalInfo = null; 
                }else if (iterationEntityInfo.getValue()>1 || tableIdsArr.length>0) {
                    /*
                        1. INPUT iteration count > 1
                        2. Table Ids are included for Formula skill
                        Show the error message
                    */
                    if (errorType.equals(AskZiaOpenAIConstants.OPENAI_ERROR_CODE_GPT_ERROR)) {
                        // For any other errorType on this branch, the output stays as the model
                        // left it.
                        outputAdditionalParams.put(AskZiaOpenAIConstants.OPENAI_JSON_KEY_ERROR_TYPE, AskZiaOpenAIConstants.OPENAI_SERVER_ERROR);
                        this.output ="Sorry, could not understand your question. Can you please provide more details or try rephrasing the question?" ;
                        encodeOutput = Boolean.FALSE;
                        
                    }
                }else {
                    // First try with no table: the user is asked for tables, and the skill type
                    // already set is overwritten with 0.
                    this.output = AskZiaOpenAIConstants.OPENAI_TABLE_INPUT_RESPONSE;
                    outputAdditionalParams.put(AskZiaOpenAIConstants.OPENAI_JSON_KEY_OPENAI_SKILL_TYPE, 0);
                    additionalInfo = null;
                }
            }
            
            

        }catch(Exception e) {
            // Params already put before the failure, such as output or title, stay in the map
            // alongside SERVER_ERROR.
            LOGGER.log(Level.SEVERE, "Exception occured in Formula SKill Conv Response",e);
            outputAdditionalParams.put(AskZiaOpenAIConstants.OPENAI_JSON_KEY_ERROR_TYPE, AskZiaOpenAIConstants.OPENAI_SERVER_ERROR);
            this.output ="Sorry, could not understand your question. Can you please provide more details or try rephrasing the question?" ;
            encodeOutput = Boolean.FALSE;
        }
        // encodeOutput is FALSE only for the fixed apology text.
        JSONObject convResp = conversation.getConversationResponse(this.output, additionalInfo, clearConversation, outputAdditionalParams, encodeOutput);
        NLPTracer.addMessageAction("FormulaSkillEngine.getConversationResponse", new StringTrace("Formula conversation Output : " + this.output));
        if(RAZUtil.showOpenAIInputInOutput()) {
            NLPTracer.addMessageAction("FormulaSkillEngine.getConversationResponse", new StringTrace("Overall Formula conversation Output : " + convResp.toString()));
        }
        NLPTracer.endMethodAction("FormulaSkillEngine.getConversationResponse", new StringTrace(""));
        return convResp;
    }
    

    /**
     * Loads the concrete engine reflectively by class name; any failure, such as a missing class
     * or a wrong type, is logged and gives null.
     */
    public static FormulaSkillEngine getGPTFormulaSuggestorImpl() {
        try {
            return (FormulaSkillEngine) Class.forName("com.adventnet.zoho.db.nlp.FormulaSuggestorAskZia").newInstance();
        } catch (Exception ex) {
            Logger.getLogger(FormulaSkillEngine.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }
    
    /**
     * Asks for a switch only when the switch-skill setting is on. It then switches if a scoped
     * skill exists and the current skill type differs from the previous one (ignoring case), or if
     * there is no scoped skill and the current type is GPTSQL or GPT-SQL.
     */
    @Override
    public Boolean switchSkill(SkillDetails currentSkillType, SkillDetails previousSkillType, SkillDetails scopedSkillDetails) {
        if (RAZUtil.isOpenAISwitchSkillEnabled()){
            if(scopedSkillDetails != null && !currentSkillType.getSkillType().equalsIgnoreCase(previousSkillType.getSkillType())) {
                return true;
            } else if (scopedSkillDetails == null && (currentSkillType.getSkillType().equals("GPTSQL") || currentSkillType.getSkillType().equals("GPT-SQL"))) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Builds UI components instead of a text reply. Missing entities produce only a form prompt.
     * Otherwise the same error checks as getConversationResponse run, each returning a single text
     * or HTML component, and a successful run returns a formula component plus a confirmation
     * component.
     */
    @Override
    public JSONArray getOutputComponentJson(String[] missingEntitiesArr, Object serviceContext, DBDetails dbDetails) {
        JSONArray outputJsonArr = new JSONArray();
        try {
            String tableObjIdStr = null;
            if (missingEntitiesArr.length>0) {
                String formBotOutput = this.getFormBotStr(missingEntitiesArr,dbDetails);
                outputJsonArr.put(UIComponentsUtil.getTextComponent(formBotOutput));
                return outputJsonArr;
            }else {
                // Bumps the same GPT_ITERATION_COUNT entity as getConversationResponse, so each of
                // the two calls adds one.
                QDCommonEntity iterationEntityInfo = null;
                if (ConvUtil.getCommonEntityByType(queryDetails, AskZiaOpenAIConstants.GPT_ITERATION_COUNT) == null) {
                    iterationEntityInfo = ConvUtil.createAndGetQDCommonEntity(queryDetails, AskZiaOpenAIConstants.GPT_ITERATION_COUNT, null);
                    iterationEntityInfo.setValue(1);
                    queryDetails.addEntityInfo(iterationEntityInfo);
                }else {
                    iterationEntityInfo = ConvUtil.getCommonEntityByType(queryDetails, AskZiaOpenAIConstants.GPT_ITERATION_COUNT);
                    iterationEntityInfo.setValue(iterationEntityInfo.getValue()+1);
                }
                Long[] tableIdsArr = this.getFormulaSkillTableIds();
                Long tableObjId = this.getTableObjId((Long)dbDetails.getDbId(), tableIdsArr,serviceContext);
                if(tableObjId != null) {
                    tableObjIdStr = tableObjId.toString();
                }
                // The checks are ordered: key and token errors, then chitchat, then the
                // first-try-without-tables prompt, then the unparseable-response error. Any other
                // errorType falls through to the formula component.
                if (this.chatGPTJson.has(AskZiaOpenAIConstants.OPENAI_JSON_KEY_ERROR_TYPE)) {
                    String errorType = this.chatGPTJson.getString(AskZiaOpenAIConstants.OPENAI_JSON_KEY_ERROR_TYPE);
                    if (errorType.equals(AskZiaOpenAIConstants.OPENAI_ERROR_CODE_INVALID_APIKEY)||errorType.equals(AskZiaOpenAIConstants.OPENAI_ERROR_CODE_TOKEN_LIMIT_EXCEEDED)) {
                        String currentMessage = null;
                        if(this.chatGPTJson.has(AskZiaOpenAIConstants.OPENAI_JSON_KEY_ERROR_MESSAGE)) {
                            currentMessage= this.chatGPTJson.getString(AskZiaOpenAIConstants.OPENAI_JSON_KEY_ERROR_MESSAGE);
                        }else {
                            currentMessage = AskZiaOpenAIConstants.OPENAI_KEY_ERROR_RESPONSE;
                        }
                        outputJsonArr.put(UIComponentsUtil.getTextComponent(currentMessage, AskZiaOpenAIConstants.OPENAI_SERVER_ERROR));
                        return outputJsonArr;
                    }
                    if (errorType.equals(AskZiaOpenAIConstants.OPENAI_ERROR_CODE_CHITCHAT)) {
                        outputJsonArr.put(UIComponentsUtil.getTextComponent(AskZiaOpenAIConstants.OPENAI_KEY_CHITCHAT_RESPONSE, AskZiaOpenAIConstants.OPENAI_CHITCHAT_ERROR));
                        return outputJsonArr;
                    }
                    // On the first try with no table id, the prompt for tables is shown whatever
                    // the remaining errorType is.
                    if (iterationEntityInfo.getValue()<=1 && tableIdsArr.length == 0) {
                        outputJsonArr.put(UIComponentsUtil.getTextComponent(AskZiaOpenAIConstants.OPENAI_TABLE_INPUT_RESPONSE));
                        return outputJsonArr;
                    }
                    if(errorType.equals(AskZiaOpenAIConstants.OPENAI_ERROR_CODE_GPT_ERROR)) {
                        outputJsonArr.put(UIComponentsUtil.getHTMLComponent("Sorry, could not understand your question. Can you please provide more details or try rephrasing the question?",AskZiaOpenAIConstants.OPENAI_SERVER_ERROR));
                        return outputJsonArr;
                    }
                }
                // tableObjIdStr stays null when getTableObjId returns null.
                outputJsonArr.put(UIComponentsUtil.getFormulaComponent(this.output,this.formulaType,this.title,tableObjIdStr));
                JSONArray buttonsObjArr = new JSONArray();
                JSONObject buttonObj1 = UIComponentsUtil.getButtonComponent("Open in Editor", "Open");
                buttonsObjArr.put(buttonObj1);
                JSONObject buttonObj2 = UIComponentsUtil.getButtonComponent("Preview", "Preview");
                buttonsObjArr.put(buttonObj2);
                // The confirmation carries two buttons, Open and Preview, in that order.
                outputJsonArr.put(UIComponentsUtil.getConfirmationComponent("Creating Formula",buttonsObjArr));
            }
        }catch(Exception e) {
            // Components added before the failure stay in the array, with the apology after them.
            LOGGER.log(Level.SEVERE, "Exception occured in Formula SKill Conv Response",e);
            outputJsonArr.put(UIComponentsUtil.getHTMLComponent("Sorry, could not understand your question. Can you please provide more details or try rephrasing the question?",AskZiaOpenAIConstants.OPENAI_SERVER_ERROR));
            
        }
        return outputJsonArr;
    }
}
