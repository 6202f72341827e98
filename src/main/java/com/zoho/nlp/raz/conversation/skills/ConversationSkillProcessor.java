package com.zoho.nlp.raz.conversation.skills;

import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.autosuggestion.interpretation.ASInterpreter;
import com.zoho.nlp.autosuggestion.jsonhanlder.ASJSONHandlerInterface;
import com.zoho.nlp.conversation.ContextType;
import com.zoho.nlp.conversation.NLPConversation;
import com.zoho.nlp.conversation.data.ConversationHistory;
import com.zoho.nlp.conversation.resources.ConvUtil;
import com.zoho.nlp.data.bind.serialization.SerializationUtils;
import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.engine.PreProcessedInfo;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.querydetails.QDCommonEntity;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.raz.conversation.RAZConversation;
import com.zoho.nlp.raz.conversation.data.ConversationThreadLocal;
import com.zoho.nlp.raz.conversation.serializer.ConvSerializer;
import com.zoho.nlp.raz.engine.RAZASEngine;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * To process each skill Class
 * 
 */
public abstract class ConversationSkillProcessor {
	
	public static final String JSON_KEY_SKILL_TYPE = "skillType";
	public static final String JSON_KEY_CONV_RESPONSE = "convResponse";

	protected NLPConversation nlpConversation;
	
	protected QueryDetails queryDetails;
	
	protected QueryDetails previousQueryDetails;
	
	protected PreProcessedInfo preProcessedInfo;
	
	protected String classifierSkillType;
	
	protected ASInterpreter asInterpreter;
	
	protected ASSpan[] tokenizedOrgASSpans;

	protected ASSpan[] refinedASSpans;

	protected ASJSONHandlerInterface aSJSONHandler;
	
	private ArrayList<String> traceArr;

	private static final String FORM_HANDLER_KEYWORD = "FORM_HANDLER";

    private static final Logger LOGGER = Logger.getLogger(ConversationSkillProcessor.class.getName());

	/**
	 * Need to process the skill based on each skill type, in overridden method of each skill class
	 * 
	 * @param sentence
	 * @param language
	 * @param serviceContext
	 * @param dbDetails
	 * @param userPropertiesMap
	 * @param response
	 */
	public abstract void processSkill(String sentence, Language language, Object serviceContext, DBDetails dbDetails, Map<String, Object> userPropertiesMap, Object response);
	
	/**
	 * To get the conversation json based on each skill type, in overridden method of each skill class
	 * 
	 * @param sentence
	 * @param language
	 * @param serviceContext
	 * @param dbDetails
	 * @param userPropertiesMap
	 * @param resp
	 * @return
	 * @throws Exception
	 */
	public abstract JSONObject getConversationResponse(String sentence, Language language, Object serviceContext,  DBDetails dbDetails, Map<String, Object> userPropertiesMap , Object resp) throws Exception;

	/**
	 * To get missing entities for particular task
	 * 
	 * @return
	 */
	public abstract String[] getMissingEntities();

	/**
	 * For validate and process additional data, like  validate if it is a string or long data and process the data if needed by api
	 * 
	 * @param sentence
	 * @param missingEntity
	 * @param language
	 * @param serviceContext
	 * @param dbDetails
	 * @param userPropertiesMap
	 * @param response
	 * @return
	 */
	public abstract Boolean validateandProcessAdditionalData(String sentence, String missingEntity, Language language, Object serviceContext,  DBDetails dbDetails, Map<String, Object> userPropertiesMap, Object response);

	/**
	 * To validate and fill a followup response to a missing Entity
	 * 
	 * @param sentence
	 * @param missingEntity
	 * @param language
	 * @param serviceContext
	 * @param dbDetails
	 * @param userPropertiesMap
	 * @param response
	 * @return
	 */
	public Boolean processFollowupEntity(String sentence, String missingEntity, Language language, Object serviceContext, DBDetails dbDetails, Map<String, Object> userPropertiesMap, Object response) {
		// The counter is raised whether or not validation succeeded, so every follow-up attempt
		// counts toward the form limit.
		Boolean status = validateandProcessAdditionalData(sentence, missingEntity, language, serviceContext, dbDetails, userPropertiesMap, response);
		// The key joins the keyword and the entity name with no separator, e.g. "date" gives
		// "FORM_HANDLERdate".
		String formBotMissingEntityKey = FORM_HANDLER_KEYWORD + missingEntity;
		QDCommonEntity formBotEntity = ConvUtil.getCommonEntityByType(queryDetails, formBotMissingEntityKey);
		if (formBotEntity != null) {
			formBotEntity.setValue(formBotEntity.getValue() + 1);
		} else {
			formBotEntity = ConvUtil.createAndGetQDCommonEntity(queryDetails, formBotMissingEntityKey, null);
			// The first attempt starts the counter at 1.
			formBotEntity.setValue(1);
			queryDetails.addEntityInfo(formBotEntity);
		}
		return status;
	}

	/**
	 * To get missing formbot entities
	 * 
	 * @return
	 */
	private String[] getFormBotMissingEntities() {
		// An entity stays missing until its attempt counter reaches the configured limit. With
		// limit 2, the entity is asked again after one follow-up (counter 1) and dropped after the
		// second (counter 2). Entities never attempted are always kept, in the order
		// getMissingEntities gives.
		String[] missingEntities = getMissingEntities();
		ArrayList<String> consideredMissingEntitiesArr = new ArrayList<>();
		for (String missingEntity : missingEntities) {
			String formBotMissingEntityKey = FORM_HANDLER_KEYWORD + missingEntity;
			QDCommonEntity formBotEntity = ConvUtil.getCommonEntityByType(queryDetails, formBotMissingEntityKey);
			if (formBotEntity != null) {
				// Needs a form-handler entry for this entity under the query's skill type.
				int limit = ConversationSkillHandler.getFormBotLimit(queryDetails.getSkillType(), missingEntity);
				if (formBotEntity.getValue() >= limit) {
					continue;
				}
			}
			consideredMissingEntitiesArr.add(missingEntity);
		}
		return consideredMissingEntitiesArr.toArray(new String[consideredMissingEntitiesArr.size()]);
	}
	
	/**
	 * To create the final response with convResponse, qd and autosuggestion
	 * 
	 * @param sentence
	 * @param language
	 * @param serviceContext
	 * @param dbDetails
	 * @param userPropertiesMap
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public JSONObject getOutputResponse(String sentence, Language language, Object serviceContext,  DBDetails dbDetails, Map<String, Object> userPropertiesMap , Object response) throws Exception {
		Long startTime = System.currentTimeMillis();
		NLPTracer.startMethodAction("ConversationSkillProcessor.getOutputResponse", new StringTrace("Input sentence : " + sentence), Boolean.TRUE);
		JSONObject outputData = new JSONObject();
		String[] userQueryTokens = queryDetails.getSentence().getTokensAfterTokenization();
		// Missing entities come first. While any remain, the skill's own getConversationResponse
		// is not called, and the context becomes FORM so the next query is read as a follow-up.
		String[] missingEntitiesArr = getFormBotMissingEntities();
		JSONObject convRes = null;
		if (missingEntitiesArr.length > 0) {
			NLPTracer.startMethodAction("getFormBotResponse", new StringTrace("Missing entities : " + Arrays.toString(missingEntitiesArr)), Boolean.TRUE);
			convRes = getFormBotResponse(missingEntitiesArr);
			queryDetails.setContextType(ContextType.FORM);
			queryDetails.setMissingEntities(missingEntitiesArr);
			NLPTracer.endMethodAction("getFormBotResponse", new StringTrace("Process ended"));
		} else {
			convRes = getConversationResponse(sentence, language, serviceContext, dbDetails, userPropertiesMap, response);
			if(convRes.has(JSON_KEY_CONV_RESPONSE)) {
				JSONObject currentConvResp = convRes.getJSONObject(JSON_KEY_CONV_RESPONSE);
				if(currentConvResp.has(JSON_KEY_SKILL_TYPE)) {
					String currentConvTypeStr = currentConvResp.getString(JSON_KEY_SKILL_TYPE);
					// A response whose nested skill type equals the ZIA skill type is returned at
					// once, without context changes, qd, tokens or suggestions.
					if(currentConvTypeStr!=null && currentConvTypeStr.equals("ZIA")) {
						NLPTracer.endMethodAction("ConversationSkillProcessor.getOutputResponse", new StringTrace("Process ended"), startTime, System.currentTimeMillis(), TimeNotation.MILLI_SECOND, Boolean.TRUE);
						return convRes;
					}
				}
			}
			// This only affects the context after a non-form response: CONTINUE when follow-up is
			// disabled, NORMAL otherwise.
			if (!isFollowUpEnabled()) {
				queryDetails.setContextType(ContextType.CONTINUE);
			} else {
				queryDetails.setContextType(ContextType.NORMAL);
			}
			// The array is empty here, which clears missing entities left over from a finished
			// form.
			queryDetails.setMissingEntities(missingEntitiesArr);
		}
		String convType = queryDetails.getSkillType();
		if(convType != null) {
			// Written at the top level of convRes. The nested convResponse skillType read above is
			// left as is.
			convRes.put(JSON_KEY_SKILL_TYPE, convType);
		}
		JSONObject qd = null;
		try {
			// The thread local must hold the history while queryDetails is serialized. The finally
			// block clears it even when serialization throws, so no history carries over to the
			// next request on the same thread.
			ConversationHistory history = new ConversationHistory(queryDetails, dbDetails, sentence);
			ConversationThreadLocal.init(history);
			qd = (JSONObject) SerializationUtils.toJSON(queryDetails, ConvSerializer.getMapper());
		} finally {
			ConversationThreadLocal.cleanAll();
		}
		convRes.put("qd", qd);
		outputData.put("convResponse", convRes);
		outputData.put("tokens", DataModelUtil.arrayToString(userQueryTokens).trim());
		outputData.accumulate("reports", new JSONArray());
		outputData.accumulate("apiInput", new JSONArray());
		JSONArray eqtJSONArray = queryDetails.getEnteredQueryJSONArr();
		// Suggestion keys are copied in last and overwrite same-named keys set above, such as
		// "tokens". The "eqt" array is added only when suggestions are not fetched.
		if(RAZUtil.doAutoSuggestCallAfterCreateReport()) {
			Long suggestionsStartTime = System.currentTimeMillis();
			NLPTracer.startMethodAction("getSuggestions", new StringTrace("Input sentence : " + sentence), Boolean.TRUE);
			RAZASEngine nps =  new RAZASEngine(dbDetails);
			nps.setUserPropertiesMap(userPropertiesMap);
			String suggestionJSON = nps.getSuggestions(sentence, serviceContext, Boolean.TRUE, language, classifierSkillType);
			JSONObject suggJSON = new JSONObject(suggestionJSON);
			Iterator<String> keys = suggJSON.keys();
			while(keys.hasNext()){
				String key = keys.next();
				outputData.put(key, suggJSON.get(key));
			}
			Long suggestionsEndTime = System.currentTimeMillis();
        	NLPTracer.endMethodAction("getSuggestions", new StringTrace("getSuggestions output length : " + suggJSON.length()), suggestionsStartTime, suggestionsEndTime, TimeNotation.MILLI_SECOND, Boolean.TRUE);
		} else if (eqtJSONArray != null) {
			outputData.put("eqt", eqtJSONArray);
		}
		outputData.put("timelog", new String[0]);
		Long endTime = System.currentTimeMillis();
       	NLPTracer.endMethodAction("ConversationSkillProcessor.getOutputResponse", new StringTrace("Process ended"), startTime, endTime, TimeNotation.MILLI_SECOND, Boolean.TRUE);
		return outputData;
	}
	
	/**
	 * To validate whether skill is enabled for each service context
	 * By default it is enabled, unless this method is overridden by the skill for particular service context
	 * 
	 * @param serviceContext
	 * @param dBDetails
	 * @return
	 */
	public Boolean isSkillEnabled(Object serviceContext,  DBDetails dBDetails) {
		return Boolean.TRUE;
	}
	
	/**
	 * To check whether to switch the skill, if you want to switch it will return Boolean.TRUE, otherwise use the old skill
	 * By default it does not switch, unless this method is overridden by the skill
	 * 
	 * @param currentSkillType
	 * @param previousSkillType
	 * @return
	 */
	public Boolean switchSkill(String currentSkillType, String previousSkillType) {
		return Boolean.FALSE;
	}

	/**
	 * If skill is not enabled, then this function will tell us which skill should be defaulted, Example: K base
	 * By default it is null, unless this method is overridden by the skill
	 * 
	 * @return
	 */
	public String getDefaultSkillIfNotEnabled() {
		return null;
	}

	/**
	 * If follow up is enabled then only we can maintain the context as Normal or else continue
	 * By default it is always enabled
	 * 
	 * @return
	 */
	public Boolean isFollowUpEnabled() {
		return Boolean.TRUE;
	}

	/**
	 * To get Form bot json response
	 * 
	 * @param missingEntitiesArr
	 * @return
	 */
	private JSONObject getFormBotResponse(String[] missingEntitiesArr) {
		// Only the first missing entity's message is used, so one entity is asked for per turn.
		String output = ConversationSkillHandler.getFormBotMessage(queryDetails.getSkillType(), missingEntitiesArr[0]);
		JSONObject convResp = getCommonConversationResponse(output);
		return convResp;
	}
	
	/** 
	 * To create the convResponse json based on the given string
	 * 
	 * @param output
	 * @return
	 */
	public JSONObject getCommonConversationResponse(String output) {
		RAZConversation conversation = (RAZConversation) nlpConversation;
		HashMap<String, Object> outputAdditionalParams = new HashMap<>();
		outputAdditionalParams.put("openAISkill", 0);
		return conversation.getConversationResponse(output, null, Boolean.FALSE, outputAdditionalParams);
	}
	
	/**
	 * Must run before getOutputResponse or processFollowupEntity, which read queryDetails and
	 * nlpConversation.
	 */
	public void setParams(NLPConversation nlpConversation, QueryDetails queryDetails, QueryDetails previousQueryDetails, 
			DBDetails dbDetails, PreProcessedInfo preProcessedInfo, String classifierSkillType, 
			ASInterpreter asInterpreter, ASSpan[] tokenizedOrgASSpans, ASSpan[] refinedASSpans, ASJSONHandlerInterface aSJSONHandler) {
		this.nlpConversation = nlpConversation;
		this.queryDetails = queryDetails;
		this.previousQueryDetails = previousQueryDetails;
		this.preProcessedInfo = preProcessedInfo;
		this.classifierSkillType = classifierSkillType;
		this.asInterpreter = asInterpreter;
		this.aSJSONHandler = aSJSONHandler;
		this.tokenizedOrgASSpans = tokenizedOrgASSpans;
		this.refinedASSpans = refinedASSpans;
	}
	
	public void addToTrace(String traceStr) {
		addToTrace(traceStr, "");
	}
	
	/**
	 * A null obj is recorded as "null" instead of throwing. Non-null entries end with ", ", e.g.
	 * ("id", 5) stores "id : 5, ".
	 */
	public void addToTrace(String traceStr, Object obj) {
		try {
			if(traceArr == null) {
				traceArr = new ArrayList<>();
			}
			String overallTraceStr = "";
			if(obj != null) {
				overallTraceStr += traceStr + " : " + obj.toString() + ", ";
			} else {
				overallTraceStr += traceStr + " : null";
			}
			traceArr.add(overallTraceStr);
		}  catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred for tracer String : {0}", traceStr);
            LOGGER.log(Level.SEVERE, "Exception occurred while adding to tracer", e);
        }
	}
	
	/**
	 * Each entry is HTML-encoded because it can hold arbitrary object text. Returns an empty
	 * string if building fails.
	 */
	private String getTraceHTML() {
		try {
			String htmlOutput = "<div>";
			if(traceArr != null) {
				for (String eachTrace : traceArr) {
					htmlOutput += IAMEncoder.encodeHTML(eachTrace);
					htmlOutput += "<br><br>";
				}
			}
			htmlOutput += "</div>";
			return htmlOutput;
		} catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while generating html tracer", e);
            return "";
        }
		
	}
	
}
