/*
 * Turns an utterance that asks to create, list, open, export, share, schedule, modify or delete
 * something into an action type, a target module and the entities a client needs to carry it out.
 * processSkill runs extraction once, reads the action and module from a JSON common entity, and
 * checks the user's permission. It then copies the extracted entities into queryDetails and calls
 * processAction, which fills form-bot entities, resolves filters to concrete matches, trims those
 * matches and folds in extra actions taken from a thread-local. getClientOutput,
 * getConversationResponse and getFormBotResponse then render queryDetails as components, an
 * INTERMEDIATE or FINAL state and extractedParams. The resolve state on each QDFilter (null,
 * UPDATE, RESOLVED or NO_MATCHES) is the hand-off between the resolving methods and the rendering
 * methods. hasUnsavedViews is set while rendering and read by usePreviousQueryDetails, so that
 * answer is only meaningful after getConversationActionResponse has run.
 */
package com.zoho.nlp.conversation.skills.action;

import com.zoho.nlp.conversation.ContextType;
import com.zoho.nlp.conversation.NLPConversation;
import com.zoho.nlp.conversation.classifier.SkillDetails;
import com.zoho.nlp.conversation.modules.ConversationSkillXMLLoader;
import com.zoho.nlp.conversation.modules.ModuleDetails;
import com.zoho.nlp.conversation.modules.ModuleKeyEnum;
import com.zoho.nlp.conversation.resources.ConvUtil;
import com.zoho.nlp.raz.conversation.response.ConvInterpretation;
import com.zoho.nlp.raz.conversation.response.ConvResponse;
import com.zoho.nlp.conversation.serializer.ConvSerializer;
import com.zoho.nlp.conversation.skills.ConversationSkillProcessor;
import com.zoho.nlp.conversation.skills.ExtractReportsInfoAPIInterface;
import com.zoho.nlp.conversation.skills.ExtractionEngine;
import com.zoho.nlp.conversation.skills.SkillAPI;
import com.zoho.nlp.conversation.skills.SkillObjectHolder;
import com.zoho.nlp.conversation.skills.action.valuegenerator.ModuleKeyValueGenerator;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.data.bind.serialization.SerializationUtils;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.dataholder.core.QDFilter;
import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.dbdetails.DBDetails;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Engine Class for Conversation Action Skill
 */
public class ActionSkillEngine extends ConversationSkillProcessor {

    private static final Logger LOGGER = Logger.getLogger(ActionSkillEngine.class.getName());

    private String[] missingEntities = null;
    /**
     * Only handleUnsavedViews assigns this field, and it only ever sets it to true. It is never
     * reset inside this class, so once a single resolved item is found to be an unsaved view or
     * widget, usePreviousQueryDetails keeps answering true for the rest of this instance's life.
     */
    private Boolean hasUnsavedViews = false;

    /**
     * method to process the conversation skill
     *
     * @param sentence
     * @param language
     * @param serviceContext
     * @param dbDetails
     * @param userPropertiesMap
     * @param response
     * @param skillConfigurations
     */
    @Override
    public void processSkill(String sentence, Language language, Object serviceContext, DBDetails dbDetails, Map<String, Object> userPropertiesMap, Object response, SkillConfiguration skillConfigurations) {
        // The start time is taken before the try block so that the finally block can report the
        // elapsed time even when processing throws.
        Long startTime = System.nanoTime();
        try {
            NLPTracer.startMethodAction("ActionSkillEngine.processSkill", new StringTrace(""), true);
            // For a CONFIRMATION payload, only the trace start and end run here. queryDetails
            // keeps whatever state it already holds, and no extraction, permission check or
            // resolving takes place.
            if (queryDetails.getPayloadType() != PayloadType.CONFIRMATION) {
                ExtractionEngine extractionEngine = new ExtractionEngine();
                // The standardized query is the tokenized sentence joined back into one string. It
                // is the text handed to the extraction engine.
                String standardizedQuery = DataModelUtil.arrayToString(queryDetails.getSentence().getTokensAfterTokenization());
                // Extraction runs only when the inherited actionExtractionQueryDetails is still
                // null. If an earlier call already filled it, that result is reused and the
                // current sentence is not re-extracted.
                if (actionExtractionQueryDetails == null) {
                    actionExtractionQueryDetails = extractionEngine.getExtractedInformation(standardizedQuery, skillObjectHolder, queryDetails.getSkillType(), skillInfoHolder.getFollowupDetails(), serviceContext, dbDetails, previousQueryDetails, skillConfigurations);
                }

                // If several common entities are present, the loop overwrites on each hit, so the
                // last QDCommonEntity in the list is the one used.
                QDCommonEntity qdCommonEntity = null;
                List<QDEntityInfo> qdEntityInfoList = actionExtractionQueryDetails.getQdEntityInfoList();
                if (qdEntityInfoList != null) {
                    for (QDEntityInfo qdEntityInfo : actionExtractionQueryDetails.getQdEntityInfoList()) {
                        if (qdEntityInfo instanceof QDCommonEntity) {
                            qdCommonEntity = (QDCommonEntity) qdEntityInfo;
                        }
                    }
                }
                // The common entity type is a JSON string such as
                // {"action":"CREATE","module":"REPORT"}. getString throws if either key is
                // missing; the outer catch logs that case, and queryDetails is left without an
                // action or module from this turn.
                if (qdCommonEntity != null && qdCommonEntity.getCommonEntityType() != null) {
                    JSONObject entityInformation = new JSONObject(qdCommonEntity.getCommonEntityType());
                    String actionType = entityInformation.getString("action");
                    String moduleName = entityInformation.getString("module");
                    // The workspace id is cast to Long, so dbDetails must carry a Long id. When
                    // the permission-check property is off, checkIfUserHasPermissionForAction
                    // returns true without any lookup.
                    boolean checkUserPermissionForAction = checkIfUserHasPermissionForAction(serviceContext, (Long) (dbDetails.getDbId()), queryDetails);
                    if (checkUserPermissionForAction) {
                        // In a FORM context whose follow-up extraction is disabled for the current
                        // action and module, the extracted entities are not copied and the action
                        // and module stay as they were. processAction still runs on the existing
                        // queryDetails.
                        if (isUpdateExtractionInformationEnabled()) {
                            NLPTracer.addMessageAction("ActionSkillEngine.processSkill", new StringTrace("Query considered as : Direct"));
                            // The copy also sets the context type and function call. The action
                            // type and module are written only after it, so they come from the
                            // common entity rather than from the cloned details.
                            copyQueryDetails(queryDetails, actionExtractionQueryDetails);
                            queryDetails.setActionType(actionType);
                            queryDetails.setActionModule(moduleName);
                        }
                        // processAction must run before the final-values hook, because the hook is
                        // given queryDetails after form-bot entities and resolved matches have
                        // been added. In this class the hook has an empty body.
                        processAction(queryDetails, previousQueryDetails, skillObjectHolder, actionSkillMatchesHandler, serviceContext, dbDetails, skillConfigurations);
                        getFinalValuesWithResolvedInformation(skillObjectHolder, queryDetails, serviceContext, dbDetails);
                    } else {
                        // When permission is denied, the only effects are the thread-local message
                        // and a log line. queryDetails receives neither the extracted entities nor
                        // the action and module.
                        NLPThreadLocal.setAttribute("NLP_THREADLOCAL_ACTION_NOT_SUPPORTED", "This Operation is currently not supported. Please try a different request or contact support for help.");
                        LOGGER.log(Level.INFO, "User does not have permission for action : {0} on module : {1}", new Object[]{actionType, moduleName});
                    }
                }
            }
        } catch (Exception e) {
            // Every failure is logged and swallowed, so the caller never sees an exception from
            // this method. On failure, queryDetails may be left partly updated.
            LOGGER.log(Level.SEVERE, "Exception occurred while processing conversation action skill", e);
        } finally {
            Long endTime = System.nanoTime();
            NLPTracer.endMethodAction("ActionSkillEngine.processSkill", new StringTrace(""), startTime, endTime, TimeNotation.MILLI_SECOND, true);
        }
    }

    /**
     * Method to copy the contents from previous queryDetails
     *
     * @param currentQueryDetails should include the copied contents
     * @param prevQueryDetails
     */
    private void copyQueryDetails(QueryDetails currentQueryDetails, QueryDetails prevQueryDetails) {
        // Each entity is cloned, so later changes to the current details, such as a new resolve
        // state or rewritten tokens, do not alter the extraction result. The context type and
        // function call are copied inside the loop, so they are not copied at all when the source
        // has no entities. The only caller shown passes the extraction result as the source. A
        // clone failure skips only that entity.
        for (QDEntityInfo entityInfo : prevQueryDetails.getQDEntityInfo()) {
            try {
                QDEntityInfo clonedEntityInfo = entityInfo.clone();
                currentQueryDetails.addEntityInfo(clonedEntityInfo);
                currentQueryDetails.setContextType(prevQueryDetails.getContextType());
                currentQueryDetails.setFunctionCall(prevQueryDetails.getFunctionCall());
            } catch (CloneNotSupportedException ex) {
                Logger.getLogger(ActionSkillEngine.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Get the formatted output
     *
     * @param sentence
     * @param language
     * @param serviceContext
     * @param dbDetails
     * @param userPropertiesMap
     * @param response
     * @return convResponse
     * @throws Exception
     */
    @Override
    public JSONObject getConversationResponse(String sentence, Language language, Object serviceContext, DBDetails dbDetails, Map<String, Object> userPropertiesMap, Object response) throws Exception {
        // An empty JSONObject is returned if anything below throws, because the catch only logs.
        JSONObject convResponseJson = new JSONObject();
        try {
            ConvResponse convResponse = new ConvResponse();
            String standardizedQuery = DataModelUtil.arrayToString(queryDetails.getSentence().getTokensAfterTokenization());
            convResponse.setInput(standardizedQuery);
            List<ConvInterpretation> interpretations = new ArrayList<>();
            ConvInterpretation interpretation = new ConvInterpretation();
            // A filter left in UPDATE state by resolveQdCriteria means more than one match was
            // found. That case returns a card early, listing each match name under the
            // MULTIPLEMATCHESINPUT form entity, and bypasses the ConvResponse built in this
            // method.
            EntityResolvedInformation[] entityResolvedInformation = isMultipleMatchesResponse();
            if (entityResolvedInformation != null) {
                ArrayList<String> titlesList = new ArrayList<>();
                for (EntityResolvedInformation resolvedInformation : entityResolvedInformation) {
                    titlesList.add(resolvedInformation.getName());
                }
                // titlesList is never null here. If the resolved array is empty, the method falls
                // through and adds a bare ConvInterpretation, so the response carries an
                // interpretation with no text.
                if (titlesList != null && titlesList.size() > 0) {
                    JSONObject convResponseObj = getCardConversationResponse(titlesList.toArray(new String[titlesList.size()]), SkillAPI.getFormBotTextMessage(ConversationSkillXMLLoader.getSkillObjectHolder(), actionSkillMatchesHandler, queryDetails, "MULTIPLEMATCHESINPUT"), "MULTIPLEMATCHESINPUT");
                    return convResponseObj;
                }
            } else {
                // getConversationOutputString and getViewInformationForOutput are the points that
                // subclasses can fill. The view JSON is appended as raw text after the output, and
                // both sit inside a single styled div.
                String output = "<br>" + getConversationOutputString() + "</br>";
                JSONObject viewInformation = getViewInformationForOutput(queryDetails);
                interpretation = NLPConversation.getConvInterpretation(("<div style=\"line-height: 20px;margin: 0;\">") + output + viewInformation.toString() + "</div>", true);
                final JSONObject followupQueries = new JSONObject();
            }
            interpretations.add(interpretation);
            convResponse.setConvInterpretations(interpretations);
            // The response object is serialized through the conversation serializer's mapper. That
            // JSON, rather than the ConvResponse object, is what the method returns.
            convResponseJson = (JSONObject) SerializationUtils.toJSON(convResponse, ConvSerializer.getMapper());
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unexpected exception occurred in getting action skill conversation response", e);
        }
        return convResponseJson;
    }

    /**
     * If there are any missing entities presents, the entities would be populated by skill to get data from user
     */
    @Override
    public String[] getMissingEntities() {
        // This method never returns null; it returns an empty array when queryDetails has no
        // missing entities. The missingEntities field of this class is not consulted.
        return (queryDetails.getMissingEntities() != null && queryDetails.getMissingEntities().length > 0) ? queryDetails.getMissingEntities() : new String[0];
    }

    /**
     * Handle the missing entity, and more information can be added to queryDetails
     */
    @Override
    public Boolean validateandProcessAdditionalData(String sentence, String missingEntity, Language language, Object serviceContext, DBDetails dbDetails, Map<String, Object> userPropertiesMap, SkillConfiguration skillConfigurations, Object response) {
        // The inherited queryDetails, previousQueryDetails and matches handler are passed through.
        // The other parameters are ignored, and the delegate always returns true.
        return validateAndProcessAdditionalData(sentence, missingEntity, queryDetails, previousQueryDetails, actionSkillMatchesHandler);
    }

    @Override
    public JSONObject getCommonConversationResponse(String output) {
        // This builds a plain text response with no list items. It is used when a form-bot prompt
        // has no configured options.
        return nlpConversation.getConversationResponse(output, null, false, null, false);
    }

    /**
     * Override this function if skill needs to be switched
     *
     * @param currentSkillType
     * @param previousSkillType
     * @param scopedSkillDetails
     * @return
     */
    @Override
    public Boolean switchSkill(SkillDetails currentSkillType, SkillDetails previousSkillType, SkillDetails scopedSkillDetails) {
        // This engine never asks to switch skill, whatever the current, previous or scoped skill
        // is.
        return false;
    }

    /**
     * May override the function by individual engines and if required can change current queryDetails.
     *
     * @param skillObjectHolder
     * @param actionSkillMatchesHandler
     * @param queryDetails
     * @param missingEntitiesArr
     * @param serviceContext
     * @param dbDetails
     * @return
     */
    @Override
    public JSONObject getClientOutput(SkillObjectHolder skillObjectHolder, ActionSkillMatchesHandler actionSkillMatchesHandler, QueryDetails queryDetails, String[] missingEntitiesArr, Object serviceContext, DBDetails dbDetails) {
        // missingEntitiesArr and serviceContext are ignored. The whole client payload comes from
        // getConversationActionResponse.
        return getConversationActionResponse(skillObjectHolder, actionSkillMatchesHandler, queryDetails, dbDetails);
    }

    /**
     * getCardConversationResponse
     *
     * @param listResponse
     * @param textResponse
     * @param formEntity
     * @return cardConversationResponse
     */
    public JSONObject getCardConversationResponse(String[] listResponse, String textResponse, String formEntity) {
        // The card pairs the list items with the prompt text and tags it with formEntity, so the
        // client can tell which missing entity the user's choice answers.
        return nlpConversation.getConversationResponse(listResponse, textResponse, formEntity, false, null, false);
    }

    /**
     * Returns true if separate engine is not present for followup's of current
     * skill
     *
     * @return
     */
    public boolean isUpdateExtractionInformationEnabled() {
        // Only a FORM context consults the skill configuration. Any other context, including a
        // null one, lets extracted information replace the current details.
        if (queryDetails.getContextType() != null && queryDetails.getContextType().equals(ContextType.FORM)) {
            return SkillAPI.isExtractionForFollowUpEnabled(skillObjectHolder, queryDetails.getActionType(), queryDetails.getActionModule());
        }
        return true;
    }

    /**
     * Gets the skill type for a given query. EXPORT actions, and LIST/OPEN
     * actions if enabled, return the action itself; SHARE actions may map to
     * mail. If scoped details are present/needed, returns the scoped module,
     * otherwise falls back to the mapped module or the skill type.
     *
     * @param queryDetails includes context
     */
    @Override
    public String getSkillType(QueryDetails queryDetails) {
        String action = queryDetails.getActionType();
        String module = queryDetails.getActionModule();

        // Because && binds tighter than ||, EXPORT is always returned as-is, while LIST and OPEN
        // are returned only when the property is on (it defaults to true). The action keeps its
        // original case, so "list" comes back as "list".
        if (action != null && (action.equalsIgnoreCase("EXPORT") || NLPUtil.getBooleanPropertyValue(true, "za.action.module.skilltype.enable") && (action.equalsIgnoreCase("LIST") || action.equalsIgnoreCase("OPEN")))) {
            return action;
        }

        // SHARE becomes "mail" only when a sharetype filter's first standardized value is mail.
        // Otherwise the action string is returned unchanged, and no scoped or module lookup
        // happens.
        if (action != null && action.equalsIgnoreCase("SHARE")) {
            return getFinalActionBasedOnShareType(queryDetails, action);
        }
        // The scoped-details entity carries a JSON string in its first token, with optional MODULE
        // and ACTION keys and a boolean flag. Without this entity, or with no tokens, the method
        // goes straight to the module fallback.
        QDCommonEntity qdScopedDetails = ConvUtil.getCommonEntityByType(queryDetails, "SCOPED_DETAILS");
        if (qdScopedDetails != null) {
            String[] scopedTokensArr = qdScopedDetails.getTokens();
            if (scopedTokensArr != null && scopedTokensArr.length > 0) {
                String scopedJsonStr = scopedTokensArr[0];
                try {
                    JSONObject scopedJson = new JSONObject(scopedJsonStr);
                    String scopedModule = null;
                    String scopedAction = null;
                    Boolean isAskZia = false;
                    Boolean isScopeNeeded = false;
                    if (scopedJson.has("MODULE")) {
                        scopedModule = scopedJson.getString("MODULE");
                    }
                    if (scopedJson.has("ACTION")) {
                        scopedAction = scopedJson.getString("ACTION");
                    }
                    if (scopedJson.has("isAskZia")) {
                        isAskZia = scopedJson.getBoolean("isAskZia");
                    }
                    // When the flag is set, the scoped module is used only if the scoped action
                    // and module are configured as individual and main-enabled, and their
                    // sub-skills also define the current action and module. When the flag is false
                    // or absent, any scoped module wins.
                    if (isAskZia) {
                        if (scopedAction != null && scopedModule != null) {
                            ModuleDetails moduleDetails = SkillAPI.getModuleDetails(skillObjectHolder, scopedAction, scopedModule);
                            if (moduleDetails != null && moduleDetails.getIsIndividual() && moduleDetails.getIsMainEnabled()) {
                                SkillObjectHolder subSkillsObj = moduleDetails.getSubSkillsObj();
                                ModuleDetails subSkillmoduleDetails = SkillAPI.getModuleDetails(subSkillsObj, action, module);
                                if (subSkillmoduleDetails != null) {
                                    isScopeNeeded = true;
                                }
                            }
                        }
                    } else {
                        isScopeNeeded = true;
                    }
                    if (isScopeNeeded && scopedModule != null) {
                        return scopedModule;
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Exception occured in getting scoped details", e);
                }
            }
        }
        // The module goes through getFinalActionModule, so "CHART" yields "REPORT". With no
        // module, or with the property off, the base skill type from queryDetails is returned.
        if (module != null && NLPUtil.getBooleanPropertyValue(true, "za.action.module.skilltype.enable")) {
            return getFinalActionModule(module);
        }
        return queryDetails.getSkillType();
    }

    /**
     * Returns if copy qd entity is needed or not
     *
     * @return false
     */
    @Override
    public Boolean isQDCopyNeeded() {
        return false;
    }

    /**
     * Gets the formBot Response
     *
     * @param missingEntitiesArr array of missing entities
     * @param dbDetails
     * @return cardConversationResponse
     */
    @Override
    public JSONObject getFormBotResponse(String[] missingEntitiesArr, DBDetails dbDetails) {
        // Only the first missing entity drives the prompt, so the array must hold at least one
        // element.
        String missingEntity = missingEntitiesArr[0];
        JSONObject convResp = new JSONObject();
        // There are three outcomes here: a card of ambiguous match names, a card of configured
        // list options, or a plain text prompt. If the ambiguous match array is empty, an empty
        // JSONObject is returned.
        EntityResolvedInformation[] entityResolvedInformation = isMultipleMatchesResponse();
        if (entityResolvedInformation != null) {
            ArrayList<String> titlesList = new ArrayList<>();
            for (EntityResolvedInformation resolvedInformation : entityResolvedInformation) {
                titlesList.add(resolvedInformation.getName());
            }
            if (titlesList.size() > 0) {
                convResp = getCardConversationResponse(titlesList.toArray(new String[titlesList.size()]), SkillAPI.getFormBotTextMessage(ConversationSkillXMLLoader.getSkillObjectHolder(), actionSkillMatchesHandler, queryDetails, missingEntity), missingEntity);
            }
        } else {
            // The list options and prompt text are read from the loader's shared skill holder, not
            // from this instance's skillObjectHolder field.
            String[] formBotListResponse = SkillAPI.getFormBotListMessage(ConversationSkillXMLLoader.getSkillObjectHolder(), queryDetails.getActionType(), queryDetails.getActionModule(), missingEntitiesArr[0]);
            if (formBotListResponse != null) {
                convResp = getCardConversationResponse(formBotListResponse, SkillAPI.getFormBotTextMessage(ConversationSkillXMLLoader.getSkillObjectHolder(), actionSkillMatchesHandler, queryDetails, missingEntity), missingEntity);
            } else {
                String output = SkillAPI.getFormBotTextMessage(ConversationSkillXMLLoader.getSkillObjectHolder(), actionSkillMatchesHandler, queryDetails, missingEntitiesArr[0]);
                convResp = getCommonConversationResponse(output);
            }
        }
        return convResp;
    }

    /**
     * Method to get the final values with resolved information
     *
     * @param skillObjectHolder
     * @param queryDetails
     * @param serviceContext
     * @param dbDetails
     */
    public void getFinalValuesWithResolvedInformation(SkillObjectHolder skillObjectHolder, QueryDetails queryDetails, Object serviceContext, DBDetails dbDetails) {

    }

    /**
     * Method for generating followups queries
     *
     * @param query
     * @param skillObjectHolder
     * @param queryDetails
     * @param prevQueryDetails
     * @param actionSkillMatchesHandler
     * @param clientOutput
     * @param convRes
     * @param serviceContext
     * @param dbDetails
     */
    @Override
    public void populateFollowupQueries(String query, SkillObjectHolder skillObjectHolder, QueryDetails queryDetails, QueryDetails prevQueryDetails, ActionSkillMatchesHandler actionSkillMatchesHandler, JSONObject clientOutput, JSONObject convRes, Object serviceContext, DBDetails dbDetails) {
        try {
            // The follow-ups are always generated first, and only where they go is decided after.
            // A null result adds nothing anywhere.
            String followupQueries = actionSkillMatchesHandler.populateFollowupQueriesForAction(skillObjectHolder, queryDetails, prevQueryDetails, clientOutput, serviceContext, dbDetails);
            boolean addFollowupQueriesToOutput = false;
            String responseState = clientOutput.optString("state", null);
            String action = queryDetails.getActionType();
            String module = queryDetails.getActionModule();
            // The rules: state FINAL puts the follow-ups in the response; INTERMEDIATE puts them
            // there only for CREATE on slideshow; with no state, only CREATE on DASHBOARD does.
            // For example, LIST with state INTERMEDIATE stores them as a FOLLOW_QUERIES common
            // entity on queryDetails instead.
            if (responseState != null) {
                if (responseState.equals(ActionSkillResponseState.FINAL.toString())) {
                    addFollowupQueriesToOutput = true;
                } else if (responseState.equals(ActionSkillResponseState.INTERMEDIATE.toString()) && "CREATE".equalsIgnoreCase(action) && "slideshow".equalsIgnoreCase(module)) {
                    addFollowupQueriesToOutput = true;
                }
            } else if ("CREATE".equalsIgnoreCase(action) && "DASHBOARD".equalsIgnoreCase(module)) {
                addFollowupQueriesToOutput = true;
            }
            if (followupQueries != null) {
                if (addFollowupQueriesToOutput) {
                    convRes.put("followupQueries", followupQueries);
                } else {
                    ConvUtil.addCommonEntityToQD(queryDetails, "FOLLOW_QUERIES", followupQueries);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured in generating followup questions in Action Skill Engine", e);
        }
    }

    /**
     * Sets context as Normal
     */
    @Override
    public void setContextType() {
        // Each call forces the context to NORMAL, replacing any context type, such as FORM, that
        // copyQueryDetails brought in.
        queryDetails.setContextType(ContextType.NORMAL);
    }

    /**
     * Checks whether the component is of type multiselect or not
     *
     * @param clientOutput
     * @return componentDetails (true or false)
     */
    public boolean isMultipleMatchesComponentPresent(JSONObject clientOutput) {
        // The first component that has a componentType decides the result, and later ones are
        // never looked at. For example, [{"componentType":"text"},{"componentType":"multiselect"}]
        // gives false.
        if (clientOutput.has("componentDetails")) {
            JSONArray componentDetailsArr = clientOutput.getJSONArray("componentDetails");
            if (componentDetailsArr != null && componentDetailsArr.length() > 0) {
                for (int i = 0; i < componentDetailsArr.length(); i++) {
                    JSONObject componentObj = componentDetailsArr.getJSONObject(i);
                    if (componentObj.has("componentType")) {
                        return componentObj.getString("componentType").equalsIgnoreCase("multiselect");
                    }
                }
            }
        }

        return false;
    }

    /**
     * Method to check if the response is multiple matches response
     *
     * @return entityResolvedInformation
     *
     */
    public EntityResolvedInformation[] isMultipleMatchesResponse() {
        // The first QDFilter in UPDATE state that has resolve information supplies the result.
        // resolveQdCriteria sets UPDATE only when more than one match was found, so a non-null
        // return always means the user must choose.
        if (queryDetails != null && queryDetails.getQdEntityInfoList() != null) {
            for (QDEntityInfo qdEntityInfo : queryDetails.getQdEntityInfoList()) {
                if (qdEntityInfo instanceof QDFilter) {
                    QDFilter qdFilter = (QDFilter) qdEntityInfo;
                    if (qdFilter.getResolveState() == EntityResolveState.UPDATE && qdFilter.getResolveInformation() != null) {
                        return qdFilter.getResolveInformation();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Used to for creating the view information to show as output.
     *
     * @param queryDetails
     * @return
     */
    public JSONObject getViewInformationForOutput(QueryDetails queryDetails) {
        // The view information maps each filter's joined column token to the handler's values for
        // that token. Filters with no tokens are skipped, and filters sharing a column overwrite
        // one another's entry.
        HashMap<String, List<String>> tokenVsKey = actionSkillMatchesHandler.getkeyVsToken(queryDetails);
        JSONObject viewInformation = new JSONObject();
        if (queryDetails.getQdEntityInfoList() != null && !queryDetails.getQdEntityInfoList().isEmpty()) {
            for (QDEntityInfo qdEntityInfo : queryDetails.getQdEntityInfoList()) {
                if (qdEntityInfo instanceof QDFilter) {
                    QDFilter qdCriteria = (QDFilter) qdEntityInfo;
                    if (qdCriteria.getTokens() != null) {
                        String columnToken = DataModelUtil.arrayToString((qdCriteria.getTokens()));
                        viewInformation = viewInformation.put(columnToken, tokenVsKey.get(columnToken));
                    }
                }
            }
        }
        return viewInformation;
    }

    /**
     * Used for getting the output string in ConversationResponse
     *
     * @return
     */
    public String getConversationOutputString() {
        return "";
    }

    /**
     * Method to process all the QDFilters and QDEntityInformation
     *
     * @param queryDetails
     * @param previousQueryDetails
     * @param skillObjectHolder
     * @param actionSkillMatchesHandler
     * @param serviceContext
     * @param dbDetails
     * @param skillConfigurations
     */
    public void processAction(QueryDetails queryDetails, QueryDetails previousQueryDetails, SkillObjectHolder skillObjectHolder, ActionSkillMatchesHandler actionSkillMatchesHandler, Object serviceContext, DBDetails dbDetails, SkillConfiguration skillConfigurations) {
        // The order matters. Form-bot processing first records which entities are missing;
        // resolving then runs while nothing is missing or resolving-before-prompting is on; extra
        // actions are processed last. An exception in any step skips the steps after it and is
        // only logged.
        try {
            processFormBotEntities(queryDetails, previousQueryDetails, skillObjectHolder, actionSkillMatchesHandler, serviceContext, dbDetails, skillConfigurations);
            if (isEntitiesResolvingNeeded(queryDetails)) {
                resolveEntities(queryDetails, skillObjectHolder, actionSkillMatchesHandler, dbDetails);
            }
            checkAndProcessAdditionalQDEntityInformation(skillObjectHolder, queryDetails, actionSkillMatchesHandler, dbDetails);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unexpected exception occurred in processing action skill", e);
        }
    }

    /**
     * Method to process entities as part of formbot
     *
     * @param queryDetails
     * @param previousQueryDetails
     * @param skillObjectHolder
     * @param actionSkillMatchesHandler
     * @param serviceContext
     * @param dbDetails
     * @param skillConfigurations
     */
    private void processFormBotEntities(QueryDetails queryDetails, QueryDetails previousQueryDetails, SkillObjectHolder skillObjectHolder, ActionSkillMatchesHandler actionSkillMatchesHandler, Object serviceContext, DBDetails dbDetails, SkillConfiguration skillConfigurations) {
        // The action module must be non-null, since it is upper-cased here. The handler's
        // key-to-token map is computed once and shared by every entity processed below.
        HashMap<String, List<String>> tokenVsKey = actionSkillMatchesHandler.getkeyVsToken(queryDetails);
        ArrayList<String> formBotEntitiesForSkill = SkillAPI.getFormBotEntities(ConversationSkillXMLLoader.getSkillObjectHolder(), queryDetails.getActionType(), queryDetails.getActionModule().toUpperCase());
        ArrayList<String> missingFormBotEntities = new ArrayList<>();
        if (formBotEntitiesForSkill != null) {
            for (String formBotEntity : formBotEntitiesForSkill) {
                // A MODULE entity is always reported as missing and is never processed, so the
                // user is always asked for the module when the skill lists it.
                if (formBotEntity.equalsIgnoreCase("MODULE")) {
                    missingFormBotEntities.add(formBotEntity);
                    continue;
                }
                processSingleFormBotEntity(queryDetails, previousQueryDetails, skillObjectHolder, actionSkillMatchesHandler, serviceContext, dbDetails, tokenVsKey, formBotEntity, missingFormBotEntities, skillConfigurations);
            }
        }
        // The missing entities are set only when this pass found some, and they replace any
        // earlier list rather than merging with it. With none found, the existing missing entities
        // stay.
        if (!missingFormBotEntities.isEmpty()) {
            queryDetails.setMissingEntities(missingFormBotEntities.toArray(new String[0]));
        }
    }

    /**
     * Method to process a single formbot entity
     *
     * @param queryDetails
     * @param previousQueryDetails
     * @param skillObjectHolder
     * @param actionSkillMatchesHandler
     * @param serviceContext
     * @param dbDetails
     * @param tokenVsKey
     * @param missingFormBotEntities
     * @param formBotEntity
     * @param skillConfigurations
     */
    private void processSingleFormBotEntity(QueryDetails queryDetails, QueryDetails previousQueryDetails, SkillObjectHolder skillObjectHolder, ActionSkillMatchesHandler actionSkillMatchesHandler, Object serviceContext, DBDetails dbDetails, HashMap<String, List<String>> tokenVsKey, String formBotEntity, List<String> missingFormBotEntities, SkillConfiguration skillConfigurations) {
        // Work is done only when the user has not supplied the entity; the lookup uses its
        // lower-case name. A key with an enabled generator gets a generated value, and a key with
        // a default value gets that default. A key with no generator is marked missing. A key
        // whose generator exists but is disabled, and which has no default, is neither added nor
        // marked missing.
        if (queryDetails.getActionModule() != null && !tokenVsKey.containsKey(formBotEntity.toLowerCase())) {
            ModuleKeyValueGenerator generateValImplForKey = ActionSkillHelper.getGenerateValueImplForKey(skillObjectHolder, queryDetails.getActionType(), queryDetails.getActionModule(), formBotEntity);
            if (generateValImplForKey != null && isGenerationEnabledForKey(queryDetails, queryDetails.getActionType(), queryDetails.getActionModule(), formBotEntity)) {
                ActionSkillHelper.addEntityForValueGenerationKey(queryDetails, previousQueryDetails, skillObjectHolder, actionSkillMatchesHandler, formBotEntity, generateValImplForKey, serviceContext, dbDetails, skillConfigurations);
            } else if (SkillAPI.isKeyWithDefaultValue(skillObjectHolder, queryDetails.getActionType(), queryDetails.getActionModule(), formBotEntity)) {
                addEntityForDefaultValueKey(queryDetails, skillObjectHolder, actionSkillMatchesHandler, formBotEntity);
            } else if (generateValImplForKey == null) {
                missingFormBotEntities.add(formBotEntity);
            }
        }
        if (formBotEntity.equals("username") && (queryDetails.getActionType().equals("SHARE") || queryDetails.getActionType().equals("SCHEDULE"))) {
            List<String> userNamesList = tokenVsKey.get(formBotEntity);
            List<String> updatedUserNamesList = new ArrayList<>();
            List<String> updatedGroupIdsList = new ArrayList<>();
            if (userNamesList != null && !userNamesList.isEmpty()) {
                for (String userName : userNamesList) {
                    String[] usernamesArr = userName.split(",");
                    for (String userName1 : usernamesArr) {
                        String[] userNameSplit = userName1.split("@");
                        if (userNameSplit.length >= 2 && userNameSplit[1].contains(".")) {
                            updatedUserNamesList.add(userName1);
                        } else {
                            ExtractReportsInfoAPIInterface extractReportsInfoAPIInterface = NLPUtil.getProcessorInstance();
                            Long groupId = extractReportsInfoAPIInterface.checkAndGetGroupIDForGroupName(serviceContext, (Long) dbDetails.getDbId(), userName1);
                            if (groupId != null) {
                                updatedGroupIdsList.add(String.valueOf(groupId));
                            }
                        }
                    }
                }
            }
            // "usernameerror" is added when no part is an email and no group is found, including
            // when no username was given at all.
            if (updatedUserNamesList.isEmpty() && updatedGroupIdsList.isEmpty()) {
                missingFormBotEntities.add("usernameerror");
            }
            if (!updatedUserNamesList.isEmpty()) {
                // The lists that were found replace the entries in the local key-to-token map, and
                // any earlier "usernameerror" is dropped from queryDetails. Only one of the two
                // paths, adding the error or removing it, can happen in a single call.
                tokenVsKey.put("username", updatedUserNamesList);
                removeUserNameErrorInfoFromMissingEntities(queryDetails);
            }
            if (!updatedGroupIdsList.isEmpty()) {
                tokenVsKey.put("groupIds", updatedGroupIdsList);
                removeUserNameErrorInfoFromMissingEntities(queryDetails);
            }
        }
    }

    /**
     * List.remove(Object) drops only the first "usernameerror", and other entries keep their
     * order. A null or empty array is left as it is.
     */
    private static void removeUserNameErrorInfoFromMissingEntities(QueryDetails queryDetails) {
        String[] missingEntities = queryDetails.getMissingEntities();
        if (missingEntities != null && missingEntities.length > 0) {
            List<String> missingEntitiesList = new ArrayList<>(Arrays.asList(missingEntities));
            missingEntitiesList.remove("usernameerror");
            queryDetails.setMissingEntities(missingEntitiesList.toArray(new String[0]));
        }
    }

    private boolean isEntitiesResolvingNeeded(QueryDetails queryDetails) {
        // Because isResolvingBeforePromptingEnabled returns true in this class, this is always
        // true unless a subclass overrides that hook.
        return queryDetails.getMissingEntities() == null || queryDetails.getMissingEntities().length == 0 || isResolvingBeforePromptingEnabled();
    }

    private void resolveEntities(QueryDetails queryDetails, SkillObjectHolder skillObjectHolder, ActionSkillMatchesHandler actionSkillMatchesHandler, DBDetails dbDetails) {
        if (queryDetails.getQdEntityInfoList() != null) {
            for (QDEntityInfo qdEntityInfo : queryDetails.getQdEntityInfoList()) {
                if (qdEntityInfo instanceof QDFilter) {
                    try {
                        // The thread-local flag is present only while one filter is being
                        // processed. The finally block removes it even when resolving throws, and
                        // the exception then reaches the catch in processAction.
                        NLPThreadLocal.setAttribute("THREADLOCAL_KEY_CONV_ACTION_SKILL", "true");
                        processQDFilter((QDFilter) qdEntityInfo, queryDetails, skillObjectHolder, actionSkillMatchesHandler, dbDetails);
                    } finally {
                        NLPThreadLocal.removeAttribute("THREADLOCAL_KEY_CONV_ACTION_SKILL");
                    }
                }
            }
            // Limiting runs once, after every filter has been resolved, because it divides the
            // limit by the number of filters on each column.
            limitResolvedInformationForEntities(queryDetails);
        }
    }

    private void processQDFilter(QDFilter qdCriteria, QueryDetails queryDetails, SkillObjectHolder skillObjectHolder, ActionSkillMatchesHandler actionSkillMatchesHandler, DBDetails dbDetails) {
        if (qdCriteria.getTokens() != null) {
            String columnToken = DataModelUtil.arrayToString((qdCriteria.getTokens()));
            // Only keys configured as needing resolution are looked up, and only filters whose
            // state is still null. A second pass therefore keeps earlier RESOLVED, UPDATE or
            // NO_MATCHES results instead of querying again.
            if (SkillAPI.isResolveRequiredForKey(skillObjectHolder, queryDetails.getActionType(), queryDetails.getActionModule(), columnToken)) {
                if (qdCriteria.getResolveState() == null) {
                    resolveQdCriteria(qdCriteria, queryDetails, skillObjectHolder, actionSkillMatchesHandler, dbDetails);
                }
            }
        }
    }

    private void resolveQdCriteria(QDFilter qdCriteria, QueryDetails queryDetails, SkillObjectHolder skillObjectHolder, ActionSkillMatchesHandler actionSkillMatchesHandler, DBDetails dbDetails) {
        // The filter is first trimmed to its resolve-with sub-criteria and mapped to a
        // module-specific column such as "reportname", then sent to the matches handler. The
        // resulting state and resolve information are written to the original filter, not to the
        // mapped copy.
        QDFilter filteredCriteriaWithResolveKeys = filterAttributeKeysForResolving(qdCriteria);
        QDFilter qdFilterForResolving = getMappedQdfilterForResolving(filteredCriteriaWithResolveKeys, queryDetails.getActionType(), queryDetails.getActionModule());
        LinkedHashMap<String, String> actionSkillMatches = actionSkillMatchesHandler.populateMatchesForEntities(skillObjectHolder, actionSkillMatchesHandler, queryDetails, qdFilterForResolving, dbDetails);
        EntityResolveState entityResolveState = null;
        if (actionSkillMatches != null) {
            // With more than one match, the state is UPDATE and the missing entities become only
            // MULTIPLEMATCHESINPUT. With exactly one match, the state is RESOLVED. An empty map
            // gives NO_MATCHES. A null map leaves the filter's state null, so the next pass tries
            // it again.
            if (actionSkillMatches.size() > 1) {
                entityResolveState = EntityResolveState.UPDATE;
                queryDetails.setMissingEntities(new String[]{"MULTIPLEMATCHESINPUT"});
            } else if (!actionSkillMatches.isEmpty()) {
                entityResolveState = EntityResolveState.RESOLVED;
            }

            if (entityResolveState == null) {
                entityResolveState = EntityResolveState.NO_MATCHES;
            }
            qdCriteria.setResolveState(entityResolveState);
            ActionSkillHelper.updateResolvedInformationForCriteria(qdCriteria, actionSkillMatches, dbDetails);
        }
    }

    /**
     * Used to check whether the entities need resolving before prompting to the
     * user for input
     *
     * @return true
     */
    public boolean isResolvingBeforePromptingEnabled() {
        // This hook returns true, so resolving runs even while form-bot entities are still
        // missing.
        return true;
    }

    /**
     * Used to limit the number of resolved information for entities.
     *
     * @param queryDetails
     */
    public void limitResolvedInformationForEntities(QueryDetails queryDetails) {
        // The first pass counts filters per joined column token. The second pass caps each
        // filter's matches at the limit divided by that count. For example, with limit L and three
        // "name" filters, each keeps its first L/3 matches, and never fewer than one.
        if (queryDetails != null && queryDetails.getQdEntityInfoList() != null) {
            HashMap<String, Integer> columnTokenVsEntityCount = new HashMap<>();
            for (QDEntityInfo qdEntityInfo : queryDetails.getQdEntityInfoList()) {
                if (qdEntityInfo instanceof QDFilter) {
                    QDFilter qdFilter = (QDFilter) qdEntityInfo;
                    if (qdFilter.getTokens() != null) {
                        String columnToken = DataModelUtil.arrayToString((qdFilter.getTokens()));
                        columnTokenVsEntityCount.put(columnToken, columnTokenVsEntityCount.getOrDefault(columnToken, 0) + 1);
                    }
                }
            }
            for (QDEntityInfo qdEntityInfo : queryDetails.getQdEntityInfoList()) {
                if (qdEntityInfo instanceof QDFilter) {
                    QDFilter qdFilter = (QDFilter) qdEntityInfo;
                    if (qdFilter.getTokens() != null && qdFilter.getResolveInformation() != null) {
                        String columnToken = DataModelUtil.arrayToString((qdFilter.getTokens()));
                        EntityResolvedInformation[] entityResolvedInformation = qdFilter.getResolveInformation();
                        int limitCount = getLimitForResolvedInformation(entityResolvedInformation.length);
                        limitCount = divideLimitAcrossResolvedInformations(limitCount, columnTokenVsEntityCount.get(columnToken));
                        // A cap of one forces the filter to RESOLVED and clears the missing
                        // entities of the whole query, even if the filter had been UPDATE with
                        // several matches. The first match is then taken without asking the user.
                        if (limitCount == 1) {
                            qdFilter.setResolveState(EntityResolveState.RESOLVED);
                            queryDetails.setMissingEntities(new String[]{});
                        }
                        // subList keeps the leading matches in their order. When the cap equals
                        // the length, the array is rebuilt with the same content; when the cap is
                        // larger, the array is left untouched.
                        if (limitCount <= entityResolvedInformation.length) {
                            ArrayList<EntityResolvedInformation> limitedResolvedInformation = new ArrayList<>(Arrays.asList(entityResolvedInformation).subList(0, limitCount));
                            qdFilter.setResolveInformation(limitedResolvedInformation.toArray(new EntityResolvedInformation[0]));
                        }
                    }
                }
            }
        }
    }

    /**
     * Used to limit the number of resolved information for entities.
     *
     * @param existingLength
     * @return
     */
    public int getLimitForResolvedInformation(int existingLength) {
        // MODIFY on SLIDESHOW, in exact upper case, allows only one match, which makes
        // limitResolvedInformationForEntities settle on the first match. All other actions use the
        // shared constant.
        if (queryDetails != null && queryDetails.getActionType() != null && queryDetails.getActionType().equals("MODIFY") && queryDetails.getActionModule() != null && queryDetails.getActionModule().equals("SLIDESHOW")) {
            return 1;
        }
        return ActionSkillConstants.ACTION_SKILL_FINAL_RESOLVED_INFORMATION_LIMIT;
    }

    /**
     * Used to divide the resolved information across number of entity tokens
     *
     * @param totResolvedInformationCount
     * @param tokensLength
     * @return
     */
    public int divideLimitAcrossResolvedInformations(int totResolvedInformationCount, int tokensLength) {
        // Integer division is used: a total of 5 over 2 filters gives 2, and 1 over 3 gives 0,
        // which is raised to 1. The only caller shown passes a count of at least one, taken from
        // the same filters.
        int dividedCount = totResolvedInformationCount / tokensLength;
        if (dividedCount > 0) {
            return dividedCount;
        }
        return 1;
    }

    /**
     * Used for mapping keys/values for resolving in multiple modules
     *
     * @param qdFilter
     * @return updatedFilter
     */
    public QDFilter getMappedQdfilterForResolving(QDFilter qdFilter, String action, String module) {
        // Action and module are lower-cased so that the switch cases match. Only a filter whose
        // column is "name" is remapped; the returned filter is always a clone, so the caller's
        // filter keeps its tokens.
        if (action != null) {
            action = action.toLowerCase();
        }
        if (module != null) {
            module = module.toLowerCase();
        }
        QDFilter updatedFilter = null;
        try {
            updatedFilter = (QDFilter) qdFilter.clone();
            if (updatedFilter != null) {
                if (updatedFilter.getTokens() != null) {
                    String colToken = DataModelUtil.arrayToString((updatedFilter.getTokens()));
                    if (colToken.equalsIgnoreCase("name")) {
                        // For the generic view module, the real module is read from the "type"
                        // sub-criterion, so VIEW with type "chart" maps to "chartname". With no
                        // type, the module becomes empty, no case matches and the column stays
                        // "name".
                        if (module.equalsIgnoreCase("view")) {
                            module = getUpdatedModule(qdFilter);
                        }
                        switch (module) {
                            case "report":
                                colToken = "reportname";
                                break;
                            case "chart":
                                colToken = "chartname";
                                break;
                            case "summaryview":
                                colToken = "summaryviewname";
                                break;
                            case "pivot":
                                colToken = "pivotname";
                                break;
                            case "tabularview":
                                colToken = "tabularviewname";
                                break;
                            case "table":
                                colToken = "tablename";
                                break;
                            case "querytable":
                                colToken = "querytablename";
                                break;
                            case "dashboard":
                                colToken = "dashboardname";
                                break;
                            case "slideshow":
                                // Slideshow actions not listed here, such as export, fall through
                                // with the column still "name".
                                switch (action) {
                                    case "create":
                                        // When creating a slideshow, the "type" sub-criterion
                                        // names the widget kind. Any value other than empty,
                                        // "view" or the module itself recurses with that value as
                                        // the module, so "chart" gives "chartname". The recursion
                                        // starts again from the original filter and clones it
                                        // afresh.
                                        colToken = getUpdatedModule(qdFilter);
                                        if (!colToken.isEmpty() && !colToken.equals("view") && !colToken.equalsIgnoreCase(module)) {
                                            return getMappedQdfilterForResolving(qdFilter, action, colToken);
                                        } else {
                                            colToken = "viewname";
                                        }
                                        break;
                                    case "delete":
                                    case "modify":
                                    case "list":
                                        colToken = "slideshowname";
                                        break;
                                }
                                break;
                            case "view":
                                colToken = "viewname";
                                break;
                            case "mail":
                                // Mail scheduling resolves the widget by its "type" sub-criterion,
                                // in the same way as slideshow creation. Mail delete maps to
                                // "schedulename", and any other mail action keeps "name".
                                switch (action) {
                                    case "schedule":
                                        colToken = getUpdatedModule(qdFilter);
                                        if (!colToken.isEmpty() && !colToken.equals("view") && !colToken.equalsIgnoreCase(module)) {
                                            return getMappedQdfilterForResolving(qdFilter, action, colToken);
                                        } else {
                                            colToken = "viewname";
                                        }
                                        break;
                                    case "delete":
                                        colToken = "schedulename";
                                }
                        }
                        // Only the clone's tokens are replaced. The column name the resolver sees
                        // therefore differs from the one the rest of the engine keeps on the
                        // original filter.
                        updatedFilter.setTokens(new String[]{colToken}, true);
                    }
                }
            }
        } catch (Exception e) {
            // On failure, the method returns whatever clone exists. It is null when cloning itself
            // failed, and unmapped when the mapping threw.
            LOGGER.log(Level.SEVERE, "Unexpected exception occurred while mapping qdfilter for resolving", e);
        }
        return updatedFilter;
    }

    /**
     * Used to get the updated module for different widgets to be used for
     * mapping
     *
     * @param qdFilter
     * @return
     */
    public static String getUpdatedModule(QDFilter qdFilter) {
        // The first sub-criterion whose joined tokens equal "type" supplies its first standardized
        // token group, joined into a string. The result is an empty string when there is no
        // filter, no sub-criteria or no type.
        String updatedModule = "";
        if (qdFilter != null) {
            if (qdFilter.getSubCriteria() != null) {
                for (QDFilter subFilter : qdFilter.getSubCriteria()) {
                    if (DataModelUtil.arrayToString(subFilter.getTokens()).equals("type")) {
                        return DataModelUtil.arrayToString(subFilter.getStandardizedTokens()[0]);
                    }
                }
            }
        }
        return updatedModule;
    }

    /**
     * Filters attributes that are required for resolving
     *
     * @param qdFilter
     * @return updatedFilter
     */
    private QDFilter filterAttributeKeysForResolving(QDFilter qdFilter) {
        QDFilter updatedFilter = null;
        try {
            // Only sub-criteria whose column is in the skill's resolve-with set for this key are
            // kept. For example, a "name" filter with "type" and "folder" sub-criteria, whose
            // resolve-with set is {type}, keeps only "type". The set is looked up with the
            // instance's skillObjectHolder and queryDetails, not with parameters. A failure after
            // cloning returns the clone with all its sub-criteria.
            updatedFilter = (QDFilter) qdFilter.clone();
            if (updatedFilter.getSubCriteria() != null && updatedFilter.getTokens() != null) {
                ArrayList<QDFilter> resolveHelperFilters = new ArrayList<>();
                String filterColToken = DataModelUtil.arrayToString(qdFilter.getTokens());
                HashSet<String> resolveHelperKeysForFilter = SkillAPI.getResolveWithKeys(skillObjectHolder, queryDetails.getActionType(), queryDetails.getActionModule(), filterColToken);
                for (QDFilter subFilter : updatedFilter.getSubCriteria()) {
                    if (subFilter.getTokens() != null) {
                        String subFilterColToken = DataModelUtil.arrayToString(subFilter.getTokens());
                        if (resolveHelperKeysForFilter.contains(subFilterColToken)) {
                            resolveHelperFilters.add(subFilter);
                        }
                    }
                }
                updatedFilter.setSubCriteria(resolveHelperFilters.toArray(new QDFilter[resolveHelperFilters.size()]));
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unexpected exception occurred while limiting qdfilter sub criteria for resolving", e);
        }
        return updatedFilter;
    }

    /**
     * Validates the user response
     *
     * @param sentence
     * @param missingEntity
     * @param queryDetails
     * @param previousQueryDetails
     * @param actionSkillMatchesHandler
     * @return true
     */
    public Boolean validateAndProcessAdditionalData(String sentence, String missingEntity, QueryDetails queryDetails, QueryDetails previousQueryDetails, ActionSkillMatchesHandler actionSkillMatchesHandler) {
        try {
            String userQuery = queryDetails.getSentence().getUserQuery();
            switch (missingEntity) {
                case "MODULE":
                    previousQueryDetails.setActionModule(userQuery.toUpperCase());
                    previousQueryDetails.setMissingEntities(null);
                    break;
                default:
                    JSONObject missingEntityObj = new JSONObject();
                    missingEntityObj.put("key", missingEntity.toLowerCase());
                    missingEntityObj.put("value", new JSONArray(userQuery.split(",")));
                    QDFilter[] missingEntityCriterias = actionSkillMatchesHandler.getQDCriteriaEntity(queryDetails, missingEntityObj);
                    for (QDFilter qdFilter : missingEntityCriterias) {
                        previousQueryDetails.addEntityInfo(qdFilter);
                    }
                    ActionSkillHelper.removeMissingEntity(previousQueryDetails);
                    break;
            }
            // The merged previous details are copied onto the current queryDetails only after the
            // missing entity has been filled. The method returns true even when this step or an
            // earlier one throws.
            ActionSkillHelper.setInfoToQueryDetails(queryDetails, previousQueryDetails);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred in validating action skill form input", e);
        }
        return true;
    }

    /**
     * Returns the extracted values for create report response
     *
     * @param skillObjectHolder
     * @param actionSkillMatchesHandler
     * @param queryDetails
     * @param dbDetails
     * @return actionReportResponse
     */
    public JSONObject getConversationActionResponse(SkillObjectHolder skillObjectHolder, ActionSkillMatchesHandler actionSkillMatchesHandler, QueryDetails queryDetails, DBDetails dbDetails) {
        JSONObject actionSkillResponse = new JSONObject();
        try {
            if (queryDetails != null) {
                if (queryDetails.getActionType() != null) {
                    actionSkillResponse.put("action", queryDetails.getActionType());
                }
                // subSkills is added unless the module is the literal text "null" in any case. The
                // module goes through getFinalActionModule, so PIVOT is sent as REPORT.
                if (!queryDetails.getActionModule().equalsIgnoreCase("Null")) {
                    JSONArray modulesArr = new JSONArray();
                    modulesArr.put(getFinalActionModule(queryDetails.getActionModule()));
                    actionSkillResponse.put("subSkills", modulesArr);
                }
                if (dbDetails != null && dbDetails.getDbId() != null) {
                    actionSkillResponse.put("workspaceId", dbDetails.getDbId().toString());
                }
                JSONArray componentDetails = null;
                // An unsaved view short-circuits the response: its component array holds only the
                // error text, the state stays INTERMEDIATE and extractedParams stays empty.
                ActionSkillResponseState state = ActionSkillResponseState.INTERMEDIATE;
                JSONObject extractedParamsArr = new JSONObject();
                componentDetails = handleUnsavedViews(queryDetails);
                if (componentDetails == null) {
                    // Otherwise the ambiguous matches become components. If there are none, the
                    // state is FINAL. SCHEDULE on mail still gets a customize button in the final
                    // state.
                    Pair<String, JSONArray> tokenVsvaluesArr = getMultipleMatchesValuesArr(queryDetails, dbDetails);
                    componentDetails = getComponentDetailsArray(skillObjectHolder, actionSkillMatchesHandler, queryDetails, tokenVsvaluesArr);
                    if (componentDetails == null || componentDetails.length() == 0) {
                        state = ActionSkillResponseState.FINAL;
                        if (queryDetails.getActionType() != null && queryDetails.getActionType().equalsIgnoreCase("SCHEDULE") && queryDetails.getActionModule().equalsIgnoreCase("mail")) {
                            componentDetails.put(ActionSkillHelper.createButtonComponent(skillObjectHolder, queryDetails, "Customize Email Settings"));
                        }
                    }
                    actionSkillResponse.put("componentDetails", componentDetails);
                    actionSkillResponse.put("state", state);
                    // getExtractedParams runs its per-filter pass only when the values array is
                    // empty. With exactly one collected match on a non-LIST action, no component
                    // is built and the state is FINAL, but extracted params then come only from
                    // the handler's key-to-token map.
                    extractedParamsArr = getExtractedParams(skillObjectHolder, actionSkillMatchesHandler, queryDetails, ((tokenVsvaluesArr != null) ? tokenVsvaluesArr.getSecond() : null));
                    modifyExtractedParams(actionSkillResponse, extractedParamsArr);
                    actionSkillResponse.put("extractedParams", extractedParamsArr);
                }
                // These puts also serve the unsaved-view path. On the other path they write the
                // same three keys again with the same values.
                actionSkillResponse.put("componentDetails", componentDetails);
                actionSkillResponse.put("state", state);
                actionSkillResponse.put("extractedParams", extractedParamsArr);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unexpected exception occurred in populating conversation action create report response", e);
        }
        return actionSkillResponse;
    }

    /**
     * Used to modify the extracted params according to requirement, if needed.
     *
     * @param actionSkillResponse
     * @param params
     */
    public void modifyExtractedParams(JSONObject actionSkillResponse, JSONObject params) {

    }

    /**
     * Method to get the module supported by client
     *
     * @param actionModule
     * @return module
     */
    public static String getFinalActionModule(String actionModule) {
        // The match is case-sensitive. SUMMARYVIEW, PIVOT, VIEW, CHART and TABULARVIEW all become
        // REPORT, and any other value, including "chart" in lower case, is returned unchanged.
        switch (actionModule) {
            default:
                break;
            case "SUMMARYVIEW":
            case "PIVOT":
            case "VIEW":
            case "CHART":
            case "TABULARVIEW":
                actionModule = "REPORT";
                break;
        }
        return actionModule;
    }

    /**
     * Method to get the multiple matches values array and components array
     *
     * @param queryDetails
     * @param dbDetails
     * @return tokenVsvaluesArr
     */
    private static Pair<String, JSONArray> getMultipleMatchesValuesArr(QueryDetails queryDetails, DBDetails dbDetails) {
        JSONArray valuesArr = new JSONArray();
        if (queryDetails != null && queryDetails.getQdEntityInfoList() != null) {
            // Filters waiting for the user's choice (UPDATE) come first. Only LIST falls back to
            // already RESOLVED filters, so a resolved LIST still shows its matches as a selectable
            // list.
            FilteredEntitiesInformation filteredEntitiesInformation = getFiltersToProcess(queryDetails, EntityResolveState.UPDATE);
            if (filteredEntitiesInformation.getFilters().isEmpty() && queryDetails.getActionType().equals("LIST")) {
                filteredEntitiesInformation = getFiltersToProcess(queryDetails, EntityResolveState.RESOLVED);
            }
            List<QDFilter> filtersToProcess = filteredEntitiesInformation.getFilters();

            // Matches are de-duplicated by id across filters. For example, two filters matching
            // ids {1,2} and {2,3} yield three values, 1, 2 and 3, in first-seen order.
            Set<String> uniqueKeys = new HashSet<>();

            for (QDFilter filter : filtersToProcess) {
                EntityResolvedInformation[] resolveInfoList = filter.getResolveInformation();
                for (EntityResolvedInformation entityResolvedInformation : resolveInfoList) {
                    if (!uniqueKeys.contains(entityResolvedInformation.getId())) {
                        uniqueKeys.add(entityResolvedInformation.getId());
                        JSONObject valueObj = new JSONObject();
                        valueObj.put("title", entityResolvedInformation.getName());
                        valueObj.put("id", entityResolvedInformation.getId());
                        valueObj.put("type", entityResolvedInformation.getType());
                        valuesArr.put(valueObj);
                    }
                }
            }
            return new Pair<>(filteredEntitiesInformation.getColumnToken(), valuesArr);
        }
        // A Pair is always returned. Without entity info, it holds a null key and an empty array,
        // which getComponentDetailsArray then passes over.
        return new Pair<>(null, valuesArr);
    }

    /**
     * Filters QDFilter information based on the provided EntityResolveState,
     * prioritizing consecutive filters with the same column token, followed by
     * RESOLVED filters with the same token. Returns a FilteredEntitiesInformation
     * object containing the processed filters and the column token used for filtering.
     *
     * @param queryDetails
     * @param resolveState
     * @return
     */
    private static FilteredEntitiesInformation getFiltersToProcess(QueryDetails queryDetails, EntityResolveState resolveState) {
        List<QDFilter> filtersToProcess = new ArrayList<>();
        String currColumnToken = null;
        // Filters in the requested state are gathered under the first column token seen. Meeting a
        // filter in that state with a different column stops the scan, so [name, folder, name]
        // keeps only the first "name". Filters in other states are skipped and do not stop the
        // scan.
        for (QDEntityInfo qdEntityInfo : queryDetails.getQdEntityInfoList()) {
            if (qdEntityInfo instanceof QDFilter) {
                QDFilter qdFilter = (QDFilter) qdEntityInfo;
                String columnToken = null;
                if (qdFilter.getTokens() != null) {
                    columnToken = DataModelUtil.arrayToString(qdFilter.getTokens());
                }
                if (qdFilter.getResolveState() == resolveState && qdFilter.getResolveInformation() != null) {
                    if (currColumnToken == null) {
                        currColumnToken = columnToken;
                    } else if (!currColumnToken.equalsIgnoreCase(columnToken)) {
                        break;
                    }
                    filtersToProcess.add(qdFilter);
                }
            }
        }
        // RESOLVED filters on the same column are added afterwards, so a name the user already
        // settled appears next to the pending ones. This comparison is case-sensitive, while the
        // first pass ignores case.
        if (currColumnToken != null) {
            for (QDEntityInfo qdEntityInfo : queryDetails.getQdEntityInfoList()) {
                if (qdEntityInfo instanceof QDFilter) {
                    QDFilter qdFilter = (QDFilter) qdEntityInfo;
                    String columnToken = null;
                    if (qdFilter.getTokens() != null) {
                        columnToken = DataModelUtil.arrayToString(qdFilter.getTokens());
                    }
                    if (qdFilter.getResolveState() == EntityResolveState.RESOLVED && qdFilter.getResolveInformation() != null) {
                        if (!filtersToProcess.contains(qdFilter) && currColumnToken.equals(columnToken)) {
                            currColumnToken = columnToken;
                            filtersToProcess.add(qdFilter);
                        }
                    }
                }
            }
        }
        return new FilteredEntitiesInformation(filtersToProcess, currColumnToken);
    }

    /**
     * Generates the component details array based on multiple matches values
     *
     * @param skillObjectHolder
     * @param actionSkillMatchesHandler, queryDetails
     * @param tokenVsvaluesArr
     * @return componentDetails
     */
    private static JSONArray getComponentDetailsArray(SkillObjectHolder skillObjectHolder, ActionSkillMatchesHandler actionSkillMatchesHandler, QueryDetails queryDetails, Pair<String, JSONArray> tokenVsvaluesArr) {
        JSONArray componentDetails = new JSONArray();
        String missingEntity = null;
        // Only the first missing entity is used. It labels the selection component or the text
        // prompt.
        if (queryDetails.getMissingEntities() != null && queryDetails.getMissingEntities().length > 0) {
            missingEntity = queryDetails.getMissingEntities()[0];
        }
        if (tokenVsvaluesArr != null) {
            String resolvedKey = tokenVsvaluesArr.getFirst();
            JSONArray valuesArr = tokenVsvaluesArr.getSecond();
            if (valuesArr != null && valuesArr.length() > 0) {
                int matchesLength = valuesArr.length();
                // A selection component, followed by a confirmation object, is built for two or
                // more matches, or for a single match on LIST. A single match on any other action
                // produces no component, which the caller treats as FINAL.
                if (matchesLength > 1 || (queryDetails.getActionType().equals("LIST") && matchesLength == 1)) {
                    boolean isSingleSelectComponentType = false;
                    // The single-select check runs only when its property is on; the property
                    // defaults to true. When it is off, every selection is multiselect.
                    if (NLPUtil.getBooleanPropertyValue(true, "za.action.export.singlecomponent.enable")) {
                        isSingleSelectComponentType = checkIfSingleSelectComponentType(queryDetails);
                    }
                    if (queryDetails.getActionType().equals("LIST") && matchesLength == 1) {
                        missingEntity = "MULTIPLEMATCHESINPUT";
                    }
                    componentDetails.put(ActionSkillHelper.createMultiSelectComponent(skillObjectHolder, actionSkillMatchesHandler, queryDetails, missingEntity, resolvedKey, valuesArr, isSingleSelectComponentType));
                    componentDetails.put(ActionSkillHelper.getConfirmationObj(skillObjectHolder, queryDetails));
                }
            } else if (missingEntity != null) {
                componentDetails.put(ActionSkillHelper.createTextComponent(skillObjectHolder, actionSkillMatchesHandler, queryDetails, missingEntity));
            } else if (ActionSkillHelper.isNoMatchesForEntity(queryDetails)) {
                componentDetails.put(ActionSkillHelper.createNoMatchesComponent(skillObjectHolder, queryDetails));
            }
        }
        return componentDetails;
    }

    /**
     * Used to check if the component type should be singleselect or multiselect
     *
     * @param queryDetails
     * @return
     */
    public static boolean checkIfSingleSelectComponentType(QueryDetails queryDetails) {
        boolean isSingleSelectComponentType = false;
        // Single select applies to EXPORT of DASHBOARD, MODIFY or DELETE of SLIDESHOW, and any
        // OPEN or LIST. The comparisons are exact and case-sensitive, so EXPORT of REPORT stays
        // multiselect.
        if (queryDetails.getActionType().equals("EXPORT") && queryDetails.getActionModule().equals("DASHBOARD")) {
            isSingleSelectComponentType = true;
        } else if (queryDetails.getActionType().equals("MODIFY") || queryDetails.getActionType().equals("DELETE")) {
            if (queryDetails.getActionModule().equals("SLIDESHOW")) {
                isSingleSelectComponentType = true;
            }
        } else if (queryDetails.getActionType().equals("OPEN") || queryDetails.getActionType().equals("LIST")) {
            isSingleSelectComponentType = true;
        }
        return isSingleSelectComponentType;
    }

    /**
     * Generates the extracted params
     *
     * @param skillObjectHolder
     * @param actionSkillMatchesHandler
     * @param queryDetails
     * @param componentFinalValuesArr
     * @return extractedParams
     */
    public JSONObject getExtractedParams(SkillObjectHolder skillObjectHolder, ActionSkillMatchesHandler actionSkillMatchesHandler, QueryDetails queryDetails, JSONArray componentFinalValuesArr) {
        JSONObject extractedParams = new JSONObject();
        JSONObject finalValuesArr = new JSONObject();
        String keyToBeResolved = null;
        if (queryDetails != null && queryDetails.getQdEntityInfoList() != null) {
            // The per-filter pass runs only when the caller passes an empty, non-null values
            // array, meaning no list of matches is being offered. A null array skips this pass as
            // well.
            if (componentFinalValuesArr != null && componentFinalValuesArr.length() == 0) {
                Set<String> uniqueKeys = new HashSet<>();
                for (QDEntityInfo qdEntityInfo : queryDetails.getQdEntityInfoList()) {
                    if (qdEntityInfo instanceof QDFilter) {
                        QDFilter qdFilter = (QDFilter) qdEntityInfo;
                        String tokenKey = null;
                        if (qdFilter.getTokens() != null) {
                            tokenKey = DataModelUtil.arrayToString((qdFilter.getTokens()));
                        }
                        if (tokenKey != null) {
                            JSONArray criteriaValArr = extractedParams.optJSONArray(tokenKey);
                            if (criteriaValArr == null) {
                                criteriaValArr = new JSONArray();
                            }
                            if (qdFilter.getStandardizedTokens() != null) {
                                for (int i = 0; i < qdFilter.getStandardizedTokens().length; i++) {
                                    String[] standardizedTokens = qdFilter.getStandardizedTokens()[i];
                                    // For "name", each standardized token group replaces the
                                    // earlier ones, so [["sales"],["q1","report"]] leaves
                                    // ["q1","report"]. Any other key appends every group, giving
                                    // ["sales","q1","report"].
                                    if (tokenKey.equals("name") && criteriaValArr.length() > 0) {
                                        criteriaValArr = new JSONArray();
                                    }
                                    for (String stdToken : standardizedTokens) {
                                        criteriaValArr.put(stdToken);
                                    }
                                }
                            }
                            // Resolved matches become objects holding title, id and an optional
                            // type. uniqueKeys spans every filter, so a match id already emitted
                            // by an earlier filter is skipped.
                            if (qdFilter.getResolveState() == EntityResolveState.RESOLVED && qdFilter.getResolveInformation() != null) {
                                JSONArray resolvedInfoArr = new JSONArray();
                                for (EntityResolvedInformation entityResolvedInformation : qdFilter.getResolveInformation()) {
                                    if (uniqueKeys == null || !uniqueKeys.contains(entityResolvedInformation.getId())) {
                                        String currentViewId = null;
                                        String parentViewId = null;
                                        Boolean isUnsavedView = NLPUtil.isUnsavedView(entityResolvedInformation.getId());
                                        if (isUnsavedView) {
                                            extractedParams.put("isUnsavedView", isUnsavedView);
                                            // An unsaved view id carries its parent after a "#".
                                            // For example, "12#34" gives id "12" and parentobjid
                                            // "34". The isUnsavedView flag is set on the params as
                                            // soon as one such match is seen.
                                            String[] viewsSplit = entityResolvedInformation.getId().split("#");
                                            currentViewId = viewsSplit[0];
                                            if (viewsSplit.length > 1) {
                                                parentViewId = viewsSplit[1];
                                            }
                                        } else {
                                            currentViewId = entityResolvedInformation.getId();
                                        }
                                        uniqueKeys.add(entityResolvedInformation.getId());
                                        JSONObject resolvedInfoObj = new JSONObject();
                                        resolvedInfoObj.put("title", entityResolvedInformation.getName());
                                        resolvedInfoObj.put("id", currentViewId);
                                        if (entityResolvedInformation.getType() != null) {
                                            resolvedInfoObj.put("type", entityResolvedInformation.getType());
                                        }
                                        if (parentViewId != null) {
                                            resolvedInfoObj.put("parentobjid", parentViewId);
                                        }
                                        resolvedInfoArr.put(resolvedInfoObj);
                                    }
                                }
                                // Mandatory and module-default keys are merged under finalValues,
                                // using the skill's resolve-to key. keyToBeResolved remembers the
                                // last such key for the export type lookup below. Any other
                                // resolved key is stored under its own column token.
                                if (SkillAPI.isMandatoryKey(skillObjectHolder, queryDetails.getActionType(), queryDetails.getActionModule(), tokenKey) || SkillAPI.isDefaultKeyForModule(skillObjectHolder, queryDetails.getActionType(), queryDetails.getActionModule(), tokenKey)) {
                                    String resolveToKey = SkillAPI.getResolveToKey(skillObjectHolder, queryDetails.getActionType(), queryDetails.getActionModule(), tokenKey);
                                    keyToBeResolved = resolveToKey;
                                    if (finalValuesArr.has(resolveToKey)) {
                                        JSONArray existingFinalValues = finalValuesArr.getJSONArray(resolveToKey);
                                        for (int i = 0; i < resolvedInfoArr.length(); i++) {
                                            existingFinalValues.put(resolvedInfoArr.get(i));
                                        }
                                        finalValuesArr.put(resolveToKey, existingFinalValues);
                                    } else {
                                        finalValuesArr.put(resolveToKey, resolvedInfoArr);
                                    }
                                } else {
                                    if (extractedParams.has(tokenKey)) {
                                        JSONArray existingFinalValues = extractedParams.getJSONArray(tokenKey);
                                        for (int i = 0; i < resolvedInfoArr.length(); i++) {
                                            existingFinalValues.put(resolvedInfoArr.get(i));
                                        }
                                        extractedParams.put(tokenKey, existingFinalValues);
                                    } else {
                                        extractedParams.put(tokenKey, resolvedInfoArr);
                                    }
                                }
                            } else {
                                // An unresolved filter stores its standardized values under its
                                // column. For "permissions", the first value is parsed as a JSON
                                // object, so it must hold valid JSON text.
                                extractedParams.put(tokenKey, tokenKey.equals("permissions") ? new JSONObject(criteriaValArr.getString(0)) : criteriaValArr);
                            }
                        }
                    }
                }
                // finalValues is added only when at least one mandatory or default key was
                // resolved.
                if (finalValuesArr.length() > 0) {
                    extractedParams.put("finalValues", finalValuesArr);
                }
            }
            HashMap<String, List<String>> keyVsToken = actionSkillMatchesHandler.getkeyVsToken(queryDetails);
            // The second pass always runs, even when the per-filter pass was skipped. Keys already
            // present keep their values; exporttype and permissions get special handling, and any
            // other missing key is copied as the raw token list.
            for (Map.Entry<String, List<String>> entry : keyVsToken.entrySet()) {
                if (!extractedParams.has(entry.getKey())) {
                    // The export type is checked against the types of the resolved items. Those
                    // come from the component values when there are any, and otherwise from
                    // finalValues under keyToBeResolved. If X is requested but the view type
                    // supports only Y, marked as default, exporttype becomes [Y] and errorMessage
                    // names Y. An empty result keeps the raw request.
                    if (entry.getKey().equals("exporttype")) {
                        String currentExportType = entry.getValue().get(0);
                        JSONArray finalExportTypes = new JSONArray();
                        if (componentFinalValuesArr != null && componentFinalValuesArr.length() > 0) {
                            finalExportTypes = getFinalExportType(entry.getValue(), componentFinalValuesArr);
                        } else if (extractedParams.has("finalValues") && extractedParams.getJSONObject("finalValues").length() > 0) {
                            finalExportTypes = getFinalExportType(entry.getValue(), extractedParams.getJSONObject("finalValues").getJSONArray(keyToBeResolved));
                        }
                        if (finalExportTypes.length() == 0) {
                            extractedParams.put(entry.getKey(), entry.getValue());
                        } else {
                            String updatedExportType = (finalExportTypes.length() > 0) ? finalExportTypes.getString(0) : currentExportType;
                            if (!currentExportType.equalsIgnoreCase(updatedExportType)) {
                                extractedParams.put("errorMessage", "Currently, only " + updatedExportType + " format is supported. Proceeding with the same.");
                            }
                            extractedParams.put(entry.getKey(), finalExportTypes);
                        }
                    }
                    if (entry.getKey().equals("permissions")) {
                        extractedParams.put(entry.getKey(), new JSONObject(entry.getValue().get(0)));
                    }
                }
                if (!extractedParams.has(entry.getKey())) {
                    extractedParams.put(entry.getKey(), entry.getValue());
                }
                // This is called for every entry, but only SHARE with a non-empty username entry
                // changes anything.
                addAdditionalInfoToExtractedParams(queryDetails.getActionType(), extractedParams, entry.getKey(), entry.getValue());
            }
        }
        return extractedParams;
    }

    /**
     * Adds additional info to extracted params
     *
     * @param action
     * @param extractedParams
     * @param key
     * @param value
     */
    public static void addAdditionalInfoToExtractedParams(String action, JSONObject extractedParams, String key, List<String> value) {
        if (action.equalsIgnoreCase("SHARE") && key.equalsIgnoreCase("username") && value != null && value.size() > 0) {
            JSONArray userNames = extractedParams.getJSONArray("username");
            JSONArray fallbackUserNames = new JSONArray();
            if (userNames != null && userNames.length() > 0) {
                JSONArray groupIds = new JSONArray();
                ExtractReportsInfoAPIInterface extractReportsInfoAPIInterface = NLPUtil.getProcessorInstance();
                for (int i = 0; i < userNames.length(); i++) {
                    String[] userNameArr = userNames.getString(i).split(",");
                    for (String userName : userNameArr) {
                        if (userName != null && !userName.isEmpty()) {
                            Long groupId = extractReportsInfoAPIInterface.checkAndGetGroupIDForGroupName(NLPThreadLocal.getAttribute("NLP_THREADLOCAL_REQUEST_CONTEXT"), (Long) NLPThreadLocal.getAttribute("NLP_THREADLOCAL_DB_ID"), userName);
                            if (groupId != null) {
                                groupIds.put(String.valueOf(groupId));
                            } else {
                                fallbackUserNames.put(userName);
                            }
                        }
                    }
                }
                if (fallbackUserNames.length() > 0 && groupIds.length() > 0) {
                    extractedParams.put("username", fallbackUserNames);
                    extractedParams.put("groupIds", groupIds);
                } else if (groupIds.length() > 0) {
                    extractedParams.put("groupIds", groupIds);
                } else if (fallbackUserNames.length() > 0) {
                    extractedParams.put("username", fallbackUserNames);
                }
            }
        }
    }

    /**
     * Checks whether the value genration is enabled for the key
     *
     * @param queryDetails
     * @param action
     * @param module
     * @param key
     * @return true or false
     */
    public boolean isGenerationEnabledForKey(QueryDetails queryDetails, String action, String module, String key) {
        // This delegates to the matches handler. Subclasses can override it to allow or block
        // value generation per key.
        return actionSkillMatchesHandler.isGenerationEnabledForKey(queryDetails, action, module, key);
    }

    /**
     * Adds the entity info for default value key
     *
     * @param queryDetails
     * @param skillObjectHolder
     * @param actionSkillMatchesHandler
     * @param formBotEntity
     */
    public void addEntityForDefaultValueKey(QueryDetails queryDetails, SkillObjectHolder skillObjectHolder, ActionSkillMatchesHandler actionSkillMatchesHandler, String formBotEntity) {
        // This delegates to the helper. Subclasses can override it to build the default entity in
        // another way.
        ActionSkillHelper.addEntityForDefaultValueKey(queryDetails, skillObjectHolder, actionSkillMatchesHandler, formBotEntity);
    }

    /**
     * Handles unsaved views or widgets
     *
     * @param queryDetails
     * @return componentDetails
     */
    public JSONArray handleUnsavedViews(QueryDetails queryDetails) {
        JSONArray componentDetails = null;
        // Since && binds tighter than ||, this branch covers any non-EXPORT action, and also
        // covers EXPORT when the skip setting is off. Only filters with exactly one resolved item
        // are checked. Each hit replaces the array, so at most one message is returned.
        if (queryDetails.getActionType() != null && !queryDetails.getActionType().equalsIgnoreCase("EXPORT") || !NLPUtil.skipErrorMsgForExportUnsavedView()) {
            for (QDEntityInfo qdEntityInfo : queryDetails.getQdEntityInfoList()) {
                if (qdEntityInfo instanceof QDFilter) {
                    QDFilter qdFilter = (QDFilter) qdEntityInfo;
                    EntityResolvedInformation[] entityResolvedInformationArr = qdFilter.getResolveInformation();
                    if (entityResolvedInformationArr != null && entityResolvedInformationArr.length == 1) {
                        EntityResolvedInformation entityResolvedInformation = entityResolvedInformationArr[0];
                        if (entityResolvedInformation != null) {
                            String viewId = entityResolvedInformation.getId();
                            if (NLPUtil.isUnsavedView(viewId)) {
                                JSONObject textContentComponent = ActionSkillHelper.createTextContentComponent("This operation is currently not supported for unsaved views. Please try a different request or contact support for help.");
                                componentDetails = new JSONArray();
                                componentDetails.put(textContentComponent);
                                hasUnsavedViews = true;
                            }
                        }
                    }
                }
            }
        } else if (queryDetails.getActionType() != null && queryDetails.getActionType().equalsIgnoreCase("EXPORT")) {
            for (QDEntityInfo qdEntityInfo : queryDetails.getQdEntityInfoList()) {
                if (qdEntityInfo instanceof QDFilter) {
                    QDFilter qdFilter = (QDFilter) qdEntityInfo;
                    EntityResolvedInformation[] entityResolvedInformationArr = qdFilter.getResolveInformation();
                    if (entityResolvedInformationArr != null && entityResolvedInformationArr.length == 1) {
                        EntityResolvedInformation entityResolvedInformation = entityResolvedInformationArr[0];
                        if (entityResolvedInformation != null) {
                            String viewId = entityResolvedInformation.getId();
                            if (NLPUtil.isUnsavedWidget(viewId)) {
                                JSONObject textContentComponent = ActionSkillHelper.createTextContentComponent("This operation is currently not supported for Widgets. Please try a different request or contact support for help.");
                                componentDetails = new JSONArray();
                                componentDetails.put(textContentComponent);
                                hasUnsavedViews = true;
                            } else if (NLPUtil.isUnsavedView(viewId)) {
                                hasUnsavedViews = true;
                            }
                        }
                    }
                }
            }
        }
        return componentDetails;
    }

    /**
     * Decides whether engine should use prev queryDetails or not
     *
     * @return
     */
    @Override
    public Boolean usePreviousQueryDetails() {
        // This reflects the flag set during rendering, so it can only be true after
        // getConversationActionResponse has called handleUnsavedViews.
        if (hasUnsavedViews) {
            return true;
        }
        return false;
    }

    /**
     * Used to get final export type of the resolved value
     *
     * @param existingExportTypes
     * @param viewTypes
     * @return
     */
    public static JSONArray getFinalExportType(List<String> existingExportTypes, JSONArray viewTypes) {
        JSONArray updatedExportTypes = new JSONArray();
        // For each requested type, every view that has a type is checked, and the last such view
        // decides. A requested type supported by that view's type is kept; otherwise that view
        // type's default is used. Because the scan breaks on a match, the default seen is the last
        // one marked before the match, or the last in the list. Every mapped view type needs an
        // entry in moduleDefaultExportTypes.
        for (String existingExportType : existingExportTypes) {
            String currentExportType = null;
            for (Object viewInfo : viewTypes) {
                JSONObject viewsData = (JSONObject) viewInfo;
                if (!viewsData.has("type")) {
                    continue;
                }
                String viewType = getUpdatedViewType(viewsData.getString("type").toLowerCase());
                ArrayList<ModuleKeyEnum> moduleKeyEnum = ConversationSkillXMLLoader.moduleDefaultExportTypes.get(viewType);
                String defaultExportType = null;
                boolean isCurrentExportTypeSupported = false;
                for (ModuleKeyEnum moduleKeyEnum1 : moduleKeyEnum) {
                    if (moduleKeyEnum1.getName().equals(existingExportType)) {
                        currentExportType = existingExportType;
                        isCurrentExportTypeSupported = true;
                        break;
                    }
                    if (moduleKeyEnum1.isDefault()) {
                        defaultExportType = moduleKeyEnum1.getName();
                    }
                }
                if (!isCurrentExportTypeSupported) {
                    currentExportType = defaultExportType;
                }
            }
            // A requested type is dropped when no view had a type, or when the deciding view type
            // marks no default.
            if (currentExportType != null) {
                updatedExportTypes.put(currentExportType);
            }
        }
        return updatedExportTypes;
    }

    /**
     * Used to get supported export type for unsupported view types
     *
     * @param viewType
     * @return
     */
    private static String getUpdatedViewType(String viewType) {
        // tableview, report and analysisview use the chart export list. Any other view type looks
        // up its own entry.
        switch (viewType) {
            case "tableview":
            case "report":
            case "analysisview":
                return "chart";
            default:
                return viewType;
        }
    }

    /**
     * static method to check if the previous queryDetails is present.
     *
     * @param previousQueryDetails
     * @return
     */
    public static Boolean hasPreviousQueryDetails(QueryDetails previousQueryDetails) {
        // Presence is judged only by a non-null skill type. previousQueryDetails itself must not
        // be null.
        if (previousQueryDetails.getSkillType() == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Method to check and process additional QDEntityInformation
     *
     * @param skillObjectHolder
     * @param queryDetails
     * @param actionSkillMatchesHandler
     * @param dbDetails
     */
    public void checkAndProcessAdditionalQDEntityInformation(SkillObjectHolder skillObjectHolder, QueryDetails queryDetails, ActionSkillMatchesHandler actionSkillMatchesHandler, DBDetails dbDetails) {
        //Processing additional QDEntityInformation if any
        try {
            // The thread-local holds one entity list per action. The first list is skipped. Each
            // later list gets a fresh clone of queryDetails, whose action and module come from
            // that list's common entity, and only "name" filters are resolved against the clone.
            // The resolved filters are then added to the original queryDetails, and the clone is
            // discarded.
            if (NLPThreadLocal.hasAttribute("ACTION_QDENTITY_INFORMATION")) {
                List<List<QDEntityInfo>> qdEntityInfoList = (List<List<QDEntityInfo>>) NLPThreadLocal.getAttribute("ACTION_QDENTITY_INFORMATION");
                if (qdEntityInfoList != null && qdEntityInfoList.size() > 1) {
                    for (int i = 1; i < qdEntityInfoList.size(); i++) {
                        QueryDetails queryDetails1 = queryDetails.clone();
                        List<QDEntityInfo> qdEntityInfoListForAction = qdEntityInfoList.get(i);
                        for (QDEntityInfo qdEntityInfo : qdEntityInfoListForAction) {
                            if (qdEntityInfo instanceof QDCommonEntity) {
                                QDCommonEntity qdCommonEntity = (QDCommonEntity) qdEntityInfo;
                                JSONObject actionInfo = new JSONObject(qdCommonEntity.getCommonEntityType());
                                queryDetails1.setActionType(actionInfo.getString("action"));
                                queryDetails1.setActionModule(actionInfo.getString("module"));
                                queryDetails1.addEntityInfo(qdCommonEntity);
                            } else if (qdEntityInfo instanceof QDFilter) {
                                QDFilter qdCriteria1 = (QDFilter) qdEntityInfo;
                                // Only the first token is compared with "name". A common entity
                                // must come before the filter in its list for the clone to carry
                                // the right action and module when the filter is resolved.
                                if (qdCriteria1.getTokens() != null && qdCriteria1.getTokens()[0] != null && qdCriteria1.getTokens()[0].equalsIgnoreCase("name")) {
                                    processQDFilter(qdCriteria1, queryDetails1, skillObjectHolder, actionSkillMatchesHandler, dbDetails);
                                    queryDetails.addEntityInfo(qdCriteria1);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unexpected exception occurred while checking and processing additional QD entity information", e);
        }
    }

    private static String getFinalActionBasedOnShareType(QueryDetails queryDetails, String action) {
        try {
            // The first "sharetype" filter whose first standardized group is mail, in any case,
            // decides. Any failure, including a null entity list, is logged, and the action is
            // returned unchanged.
            for (QDEntityInfo qdEntityInfo : queryDetails.getQdEntityInfoList()) {
                if (qdEntityInfo instanceof QDFilter) {
                    QDFilter qdFilter = (QDFilter) qdEntityInfo;
                    if (qdFilter.getTokens() != null) {
                        String tokenKey = DataModelUtil.arrayToString((qdFilter.getTokens()));
                        if (tokenKey.equals("sharetype")) {
                            if (qdFilter.getStandardizedTokens() != null && qdFilter.getStandardizedTokens().length > 0) {
                                String shareType = DataModelUtil.arrayToString(qdFilter.getStandardizedTokens()[0]);
                                if (shareType.equalsIgnoreCase("mail")) {
                                    return "mail";
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Unexpected exception occurred while getting final action based on share type", ex);
        }
        return action;
    }

    private static boolean checkIfUserHasPermissionForAction(Object serviceContext, Long workspaceId, QueryDetails queryDetails) throws Exception {
        // The property defaults to false, so while it is unset every user passes. Otherwise the
        // workspace owner passes at once, and any other user needs the explicit permission check
        // for this action.
        if(!NLPUtil.getBooleanPropertyValue(false,"za.zia.action.permissioncheck.enable.user")) {
            return true;
        }
        ExtractReportsInfoAPIInterface reportsInfoAPI= NLPUtil.getProcessorInstance();
        return reportsInfoAPI.checkIfDBOwner(serviceContext, workspaceId) || reportsInfoAPI.checkIfUserHasPermissionForAction(serviceContext, workspaceId, queryDetails);
    }
}
