/*
 * Classifies a user's chat message into a skill by asking a language model, then hands the parsed
 * result to the conversation pipeline. getSkillType builds a chat history from the inherited
 * previousQueryDetails, using getLLMInputArr or, after SQL or formula turns,
 * getLLMInputArrForSQLAndFormulaSuggestion. It builds the system prompt from configured properties
 * plus follow-up, dashboard and date-time sections and sends both to the subclass's
 * getChatGPTResponse. populateSkillDetails turns the JSON reply into the skillDetails field and
 * the returned skill type, remapping ANALYTICAL, SLIDESHOW and DASHBOARD cases.
 * getFollowupDetails, clearQueryDetailsForNonFollowup and the getDefaultResponse, getSubSkill and
 * getAction getters read that field, so they reflect the latest getSkillType call; some of them
 * also change previousQueryDetails, which is shared with the superclass.
 */
package com.zoho.nlp.raz.conversation.classifier;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.nlp.conversation.ContextType;
import com.zoho.nlp.conversation.classifier.FollowupDetails;
import com.zoho.nlp.conversation.classifier.FollowupLevel;
import com.zoho.nlp.conversation.classifier.SkillDetails;
import com.zoho.nlp.conversation.classifier.SkillIdentifier;
import com.zoho.nlp.conversation.modules.ConversationSkillXMLLoader;
import com.zoho.nlp.conversation.modules.KeyDetails;
import com.zoho.nlp.conversation.modules.ModuleDetails;
import com.zoho.nlp.conversation.modules.ModuleKeyEnum;
import com.zoho.nlp.conversation.resources.ConvUtil;
import com.zoho.nlp.conversation.skills.ActionSkillPromptsUtil;
import com.zoho.nlp.conversation.skills.SkillAPI;
import com.zoho.nlp.conversation.skills.configurations.ModelDetails;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.raz.dataholder.core.QDCriteriaSubHolder;
import com.zoho.nlp.dataholder.core.QDFilter;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.querydetails.QDCommonEntity;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.querydetails.Sentence;
import com.zoho.nlp.raz.conversation.RAZConversation;
import com.zoho.nlp.raz.conversation.util.QDToJsonConverter;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.raz.util.RAZLLMUtil;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.stats.StringStats;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.Util.NLPTracerUtil;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.util.NLPUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class LLMSkillIdentifier extends SkillIdentifier
{
	private static final Logger LOGGER = Logger.getLogger(LLMSkillIdentifier.class.getName());
	
	/**
	 * Result of the latest classification, replaced on each successful populateSkillDetails call
	 * and read by the follow-up and getter methods, so it is state carried between calls on the
	 * same instance.
	 */
	private SkillDetails skillDetails;

	/**
	 * Keys read from the model's JSON reply by populateSkillDetails and
	 * populateAndGetFollowUpDetails.
	 */
	private static final String KEY_SKILL = "skill";
	
	private static final String KEY_SUB_SKILL = "sub_skill";
	
	private static final String KEY_ACTION = "action";
	
	private static final String KEY_IS_FOLLOWUP = "is_follow_up";
	
	private static final String KEY_FOLLOWUP_TYPE = "followup_type";
	
	private static final String KEY_SELECTED_VALUES = "selected_values";
	
	private static final String KEY_RESPONSE = "response";
	
	/**
	 * Markers searched for inside followup_type: a value containing "1" maps to
	 * FollowupLevel.QUERY, otherwise one containing "2" maps to OUTPUT.
	 */
	private static final String STR_ONE = "1";
	
	private static final String STR_TWO = "2";

	/**
	 * Heading placed before each follow-up rule block that getPrompt appends.
	 */
	private static final String FOLLOW_UP_PROMPT_HEADER = "Follow-Up Analysis Prompt - Rules and Validation";

	/**
	 * Instruction inserted ahead of the sample dashboard JSON when the query comes from the
	 * dashboard-level assistant; getPrompt and getFollowUpPromptBySkill both use it.
	 */
	private static final String DASHBOARD_ASK_ZIA_PROMPT_HEADER = "The current query is triggered from the Dashboard-level assistant; any action involving adding, removing, modifying views, charts, widgets, or suggesting/changing themes must be strictly tagged as a DASHBOARD skill, even if the term \"dashboard\" is not explicitly mentioned. Switch to another skill only if the user clearly intends to move out of the dashboard context (e.g., to presentations listing or sharing views). Strict Rule: Decide the follow-up based on previous context (or) if it can be acted upon the dashboard, classify the skill/sub-skill accordingly, with is_follow_up as \"true\"";

	private static final String OUTPUT_JSON_FORMAT = "Output JSON Format";

	/**
	 * Used by getExtractionTemplate for the DASHBOARD module when the dashboard prompt
	 * configuration has no extractionTemplate entry.
	 */
	private static String dashboardExtractionTemplate = "{\"dashboardoperation\":\"\"}";

	/**
	 * Sample dashboard description used by getExtractedOutput when no extractionOutput is
	 * configured, and also embedded verbatim in dashboard prompt sections as an example for the
	 * model.
	 */
	private static String dashboardExtractionOutput = "{\"dashboardDefaultInformation\":{\"title\":\"Sales Overview Dashboard\",\"layout\":\"grid\",\"theme\":\"light\",\"background\":\"white\",\"showFilters\":true,\"autoRefreshInterval\":\"15min\",\"sharing\":{\"public\":false,\"embed\":true,\"sharedUsers\":[\"user.one@mail.example\",\"user.two@mail.example\"]},\"cards\":[{\"type\":\"chart\",\"title\":\"Monthly Revenue\",\"position\":\"top-left\",\"size\":\"medium\",\"dataSource\":\"Sales_Data\",\"chartType\":\"bar\",\"theme\":\"default\",\"refreshOnLoad\":true},{\"type\":\"widget\",\"title\":\"Total Orders\",\"position\":\"top-right\",\"size\":\"small\",\"dataSource\":\"Orders_Data\",\"aggregation\":\"count\",\"theme\":\"default\"},{\"type\":\"table\",\"title\":\"Top Products\",\"position\":\"bottom\",\"size\":\"large\",\"dataSource\":\"Product_Sales\",\"columns\":[\"Product Name\",\"Units Sold\",\"Revenue\"],\"sortBy\":\"Revenue\",\"sortOrder\":\"desc\"}]}}";

	private String outputJsonFormat = "{\"skill\":\"\",\"sub_skill\":\"\",\"action\":\"\",\"selected_values\":\"\",\"is_follow_up\":boolean,\"follow_up_type\":\"\",\"response\":\"\"}";

	public abstract JSONObject getChatGPTResponse(String userInput, String appname, Long dbid, Object serviceContext);
	/**
	 * getSkillType calls this overload with the chat array, data-model text, system prompt and
	 * model choice, and reads skill, sub_skill, action, is_follow_up, followup_type,
	 * selected_values and response from the returned object.
	 */
	public abstract JSONObject getChatGPTResponse(String userQuery, String dataModelStr, Long dbId, Object serviceContext, String prompt, ModelDetails modelDetails);

	@Override
	public String getSkillType(String sentence, SkillConfiguration skillConfigurations)
	{
		// The tracer start and end calls bracket the whole classification, so elapsed milliseconds
		// are recorded even when an exception is caught below.
		NLPTracer.startMethodAction("LLMSkillIdentifier.getSkillType", new StringTrace(""), true);
		Long startTime = System.currentTimeMillis();
		String skillType = null;
		try
		{
			// A null or blank sentence skips the model call and returns null.
			if(sentence != null && !sentence.trim().isEmpty())
			{
				// The chat array is built before the prompt because getPrompt adds a first-message
				// note when the array holds exactly one entry, the current query.
				JSONArray inputJSONArr = getLLMInputArr(sentence);
				String dataModel = getDataModelPrompt(sentence);
				// Without a skill configuration a default ModelDetails is used; otherwise the
				// CLASSIFIER sub-skill's model settings are looked up, and the model name later
				// selects the base prompt variant.
				ModelDetails modelDetails = skillConfigurations !=null ? NLPUtil.getSubSkillModelDetails(skillConfigurations, skillConfigurations.getAllowedSkillsWithSubSkill("CLASSIFIER"), "CLASSIFIER") : new ModelDetails();
				String prompt = getPrompt(inputJSONArr, modelDetails, dbDetails);
				NLPTracer.addMessageAction("LLMSkillIdentifier.getSkillType", new StringTrace("LLM Classifier Input: " + inputJSONArr));
				NLPTracer.updateStats("CLASSIFIER_ENGINE", new StringStats(NLPTracerUtil.getLLMEngineName(modelDetails)));
				// The database id comes from the inherited dbDetails; any exception here or while
				// parsing the reply is logged below and null is returned.
				JSONObject response = getChatGPTResponse(inputJSONArr.toString(), dataModel, (Long)dbDetails.getDbId(), serviceContext, prompt, modelDetails);
				NLPTracer.addMessageAction("LLMSkillIdentifier.getSkillType", new StringTrace("LLM Classifier Output: " + response));
				// Stores the parsed reply in skillDetails and returns the possibly remapped skill
				// type, for example the sub_skill in place of ANALYTICAL.
				skillType = populateSkillDetails(response);
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception occurred while finding skill type using LLM", e);
		}
		
		Long endTime = System.currentTimeMillis();
		NLPTracer.endMethodAction("LLMSkillIdentifier.getSkillType", new StringTrace(""), startTime, endTime, TimeNotation.MILLI_SECOND, true);
		return skillType;
	}
	
	@Override
	public FollowupDetails getFollowupDetails(String sentence, String skillType)
	{
		// Before any classification has been stored, a plain non-follow-up result is returned.
		if(skillDetails != null)
		{
			FollowupDetails followupDetails = skillDetails.getFollowupDetails();
			if(followupDetails != null)
			{
				// A confirmed ACTION follow-up moves the previous query to FOLLOWUP context unless
				// it is in FORM context, which is left as it is.
				if(followupDetails.getIsFollowup() && "ACTION".equalsIgnoreCase(skillType) && previousQueryDetails != null)
				{
					if(previousQueryDetails.getContextType() != null && previousQueryDetails.getContextType().equals(ContextType.FORM))
					{
						//if user initiates new query which is not follow up, change the context type as Normal.
						if(!followupDetails.getIsFollowup())
						{
							previousQueryDetails.setContextType(ContextType.NORMAL);
						}
					}
					//confirm follow up and set the context type as Followup
					else if(followupDetails.getIsFollowup())
					{
						previousQueryDetails.setContextType(ContextType.FOLLOWUP);
					}
				}
				else if(skillType != null && skillType.equalsIgnoreCase("ZIA"))
				{
					return new FollowupDetails(skillDetails.isFollowup());
				}
			}
			
			// Every other case, including ACTION follow-ups after the context update, returns the
			// stored details unchanged.
			return skillDetails.getFollowupDetails();
		}
		FollowupDetails followupDetails = new FollowupDetails(Boolean.FALSE);
		return followupDetails;
	}
	
	@Override
	public JSONObject getClientInformation(SkillDetails skillDetails, JSONObject clientInformation)
	{
		// The parameter shadows the field, so the passed details are checked, not the last
		// classification; the client information is passed through only for a follow-up that names
		// a supported action, otherwise null is returned.
		if(skillDetails != null)
		{
			FollowupDetails followupDetails = skillDetails.getFollowupDetails();
			if(followupDetails != null && followupDetails.getIsFollowup())
			{
				if(followupDetails.getSupportedAction() != null)
				{
					return clientInformation;
				}
			}
		}
		return null;
	}
	
	@Override
	public QueryDetails getUpdatedPreviousQueryDetails(String skillType, FollowupDetails followupDetails)
	{
		// This classifier produces no updated previous query; callers always get null.
		return null;
	}
	
	@Override
	public void clearQueryDetailsForNonFollowup()
	{
		// An ACTION result that is not a follow-up drops the conversation history by replacing
		// previousQueryDetails with one built from an empty JSON object, so the next turn starts
		// without earlier context.
		if(skillDetails != null)
		{
			FollowupDetails followupDetails = skillDetails.getFollowupDetails();
			String skillType = skillDetails.getSkillType();
			if(followupDetails != null && skillType != null && skillType.equalsIgnoreCase("ACTION"))
			{
				if(!followupDetails.getIsFollowup())
				{
					previousQueryDetails = RAZConversation.toQueryDetails((new JSONObject()).toString());
				}
			}
		}
	}

	@Override
	public Boolean isExtractionNeeded(String sentence, String skillType, FollowupDetails followupDetails)
	{
		// A scoped skill that asks for extraction wins; otherwise the skill definitions under the
		// "default" holder decide for the given skill type.
		if(scopedSkillDetails!=null && scopedSkillDetails.getIsExtactionNeeded())
		{
			return true;
		}
		return SkillAPI.isExtractionNeeded(ConversationSkillXMLLoader.getSkillObjectHolder(), "default", skillType);
	}
	
	/**
	 * Traced outcomes: ANALYTICAL with sub_skill X returns X; ACTION with DASHBOARD and action
	 * "share" stays ACTION with action share; ACTION with DASHBOARD and action "add chart" becomes
	 * skill DASHBOARD with action CREATE and returns DASHBOARD; a reply with no skill returns
	 * null.
	 */
	private String populateSkillDetails(JSONObject response)
	{
		String skillType = null;
		String skill = response.optString(KEY_SKILL, null);
		String subSkill = response.optString(KEY_SUB_SKILL, null);
		skillType = skill;
		// Follow-up details are built from the raw skill before any remapping, so only replies
		// whose skill is ACTION carry level, selected values and action.
		FollowupDetails followupDetails = populateAndGetFollowUpDetails(skill, response);
		String defaultResponse = response.optString(KEY_RESPONSE, null);
		String action = response.optString(KEY_ACTION, null);
		
		if(skillType != null)
		{
			if(skillType.equalsIgnoreCase("ANALYTICAL"))
			{
				skillDetails = new SkillDetails(null, subSkill, null, null, followupDetails, defaultResponse);
				skillType = subSkill; // analytical sub_skill is set as skillType
			}
			else if(skillType.equals("FAQ") || skillType.equals("CHITCHAT"))
			{
				skillDetails = new SkillDetails(null, skillType, null, null, followupDetails, defaultResponse);
			}
			else if(skillType.equalsIgnoreCase("ACTION"))
			{
				if(subSkill != null && subSkill.equalsIgnoreCase("SLIDESHOW"))
				{
					// getModuleAction reduces the action to CREATE or MODIFY, giving MODIFY for
					// anything else, null included.
					String identifiedAction = getModuleAction("SLIDESHOW", action);
					// Stays ACTION when creating, when modifying outside a follow-up, or when the
					// previous ACTION query still has missing entities; e.g. "modify" as a
					// follow-up to a ZIA query takes the else branch and returns SLIDESHOW.
					if(identifiedAction != null && (identifiedAction.equalsIgnoreCase("CREATE") || (identifiedAction.equalsIgnoreCase("MODIFY") && (!followupDetails.getIsFollowup() || previousQueryDetails != null && previousQueryDetails.getSkillType() != null && previousQueryDetails.getSkillType().equals("ACTION") && previousQueryDetails.getMissingEntities() != null && previousQueryDetails.getMissingEntities().length > 0))))
					{
						skillDetails = new SkillDetails(null, skill, null, subSkill, followupDetails, defaultResponse);
					}
					else
					{
						skillDetails = new SkillDetails(null, subSkill, null, null, followupDetails, defaultResponse);
						skillType = subSkill;
					}
				}
				
				else if(subSkill != null && subSkill.equalsIgnoreCase("DASHBOARD"))
				{
					// getModuleAction returns the action only for share, export, list or open in
					// any case and CREATE otherwise, so identifiedAction is never null here.
					String identifiedAction = getModuleAction("DASHBOARD", action);
					// Non-create dashboard operations stay under ACTION with their action kept;
					// creation is handed to the DASHBOARD skill itself with action CREATE.
					if(identifiedAction != null && !identifiedAction.equalsIgnoreCase("CREATE"))
					{
						skillDetails = new SkillDetails(null, skill, identifiedAction, subSkill, followupDetails, defaultResponse);
					}
					else
					{
						skillDetails = new SkillDetails(null, subSkill, "CREATE", null, followupDetails, defaultResponse);
						skillType = subSkill;
					}
				}
				else
				{
					// Other ACTION sub-skills keep ACTION as the skill type and pass the sub_skill
					// along.
					skillDetails = new SkillDetails(null, skill, null, subSkill, followupDetails, defaultResponse);
				}
			}
		}
		else
		{
			// A reply without a skill still stores its action, sub_skill and response so the
			// getters see them, while the method returns null.
			skillDetails = new SkillDetails(null, skill, action, subSkill, followupDetails, defaultResponse);
		}
		
		return skillType;
	}

	/**
	 * Only ACTION replies get level, selected values and supported action; all others carry just
	 * the is_follow_up flag.
	 */
	private FollowupDetails populateAndGetFollowUpDetails(String querySkill, JSONObject response)
	{
		String action = response.optString(KEY_ACTION, null);
		boolean isFollowup = isFollowup(response);
		if("ACTION".equalsIgnoreCase(querySkill))
		{
			FollowupLevel followupLevel = FollowupLevel.DEFAULT;

			// The "1" check runs first, so a value containing both digits, such as "1,2", yields
			// QUERY; a value with neither stays DEFAULT.
			if(response.has(KEY_FOLLOWUP_TYPE))
			{
				String followupType = response.getString(KEY_FOLLOWUP_TYPE);
				if(followupType.contains(STR_ONE))
				{
					followupLevel = FollowupLevel.QUERY;
				}
				else if(followupType.contains(STR_TWO))
				{
					followupLevel = FollowupLevel.OUTPUT;
				}
			}

			JSONObject selectedValues = null;
			// An array of ids becomes an object mapping each id to an empty string, e.g. ["a","b"]
			// gives {"a":"","b":""}; an empty array leaves selectedValues null.
			if(response.has(KEY_SELECTED_VALUES))
			{
				try
				{
					JSONArray currJsonArr = response.getJSONArray(KEY_SELECTED_VALUES);
					if(currJsonArr.length() > 0)
					{
						selectedValues = new JSONObject();
						for(int i = 0; i < currJsonArr.length(); i++)
						{
							String currId = currJsonArr.getString(i);
							selectedValues.put(currId, "");
						}
					}
				}
				catch(Exception e)
				{
					// When the value is not an array it is taken as an object as it stands; any
					// other form leaves selectedValues null.
					try
					{
						selectedValues = response.getJSONObject(KEY_SELECTED_VALUES);
					}
					catch(Exception e1)
					{
					}
				}
			}

			String supportedAction = null;
			// supportedAction stays null without an action key, which makes getClientInformation
			// return null for these details.
			if(response.has(KEY_ACTION))
			{
				supportedAction = action;
			}

			FollowupDetails followupDetails = new FollowupDetails(isFollowup, followupLevel, selectedValues, supportedAction);
			return followupDetails;
		}
		return new FollowupDetails(isFollowup);
	}
	
	/**
	 * Identifies the action for the given module, falling back to the module's default action.
	 */
	private String getModuleAction(String module, String identifiedAction)
	{
		// Matching is case-insensitive but the model's own casing is returned, e.g. "Export" stays
		// "Export" for DASHBOARD while "delete" becomes CREATE; SLIDESHOW maps anything but create
		// or modify to MODIFY, and other or null modules pass the action through.
		if(module != null)
		{
			// Add new SuppoertedActions for dashboard with below list whenever new integrations are supported
			if(module.equalsIgnoreCase("DASHBOARD"))
			{
				Set<String> allowedActions = new HashSet<>();
				allowedActions.add("SHARE".toLowerCase());
				allowedActions.add("EXPORT".toLowerCase());
				allowedActions.add("LIST".toLowerCase());
				allowedActions.add("OPEN".toLowerCase());
				if(identifiedAction != null && allowedActions.contains(identifiedAction.toLowerCase()))
				{
					return identifiedAction;
				}
				else
				{
					return "CREATE";
				}
			}
			else if(module.equalsIgnoreCase("SLIDESHOW"))
			{
				Set<String> allowedActions = new HashSet<>();
				allowedActions.add("CREATE".toLowerCase());
				allowedActions.add("MODIFY".toLowerCase());
				if(identifiedAction != null && allowedActions.contains(identifiedAction.toLowerCase()))
				{
					return identifiedAction;
				}
				else
				{
					return "MODIFY";
				}
			}
		}
		return identifiedAction;
	}
	
	@Override
	public String getDefaultResponse()
	{
		// These getters return null until getSkillType has stored a classification.
		return skillDetails != null ? skillDetails.getDefaultResponse() : null;
	}
	
	@Override
	public String getSubSkill()
	{
		return skillDetails != null ? skillDetails.getModule() : null;
	}
	
	@Override
	public String getAction()
	{
		return skillDetails != null ? skillDetails.getAction() : null;
	}
	
	private Boolean isFollowup(JSONObject responseJSON)
	{
		// An absent is_follow_up counts as not a follow-up.
		return responseJSON.optBoolean(KEY_IS_FOLLOWUP, false);
	}
	
	/**
	 * Renders the previous client output as text: the first CLIENT_OUTPUT token is parsed as JSON
	 * and each component with values adds its optional text and a numbered map of value titles,
	 * e.g. text "Pick one" with titles A and B gives "Pick one . {"1":"A","2":"B"}". Components
	 * are joined with no separator, and without the entity the result is empty.
	 */
	public String getOutputStr(QueryDetails queryDetails)
	{
		QDCommonEntity clientOutputEntity = ConvUtil.getCommonEntityByType(queryDetails, "CLIENT_OUTPUT");
		String outputStr = "";
		if(clientOutputEntity != null)
		{
			String[] clientOutputTokensArr = clientOutputEntity.getTokens();
			if(clientOutputTokensArr != null && clientOutputTokensArr.length > 0)
			{
				String clientOutputStr = clientOutputTokensArr[0];
				// A parse error or a value without a title is logged and the text built so far is
				// returned.
				try
				{
					JSONObject clientJson = new JSONObject(clientOutputStr);
					if(clientJson.has("componentDetails"))
					{
						JSONArray compnentsArr = clientJson.getJSONArray("componentDetails");
						for(int i = 0; i < compnentsArr.length(); i++)
						{
							JSONObject compJson = compnentsArr.getJSONObject(i);
							if(compJson.has("values"))
							{
								JSONArray valuesJsonArr  = compJson.getJSONArray("values");
								JSONObject outputJson = new JSONObject();
								for(int j = 0; j < valuesJsonArr.length(); j++)
								{
									JSONObject currJson = valuesJsonArr.getJSONObject(j);
									outputJson.put(""+(j+1), currJson.get("title"));
								}
								if(compJson.has("text"))
								{
									outputStr += compJson.getString("text") + " . ";
								}
								outputStr += outputJson.toString();
							}
						}
					}
				}
				catch(Exception e)
				{
					LOGGER.log(Level.SEVERE, "Exception occured in Client Json retrival", e);
				}
			}
		}
		return outputStr;
	}
	
	/**
	 * Builds the role and content messages sent with the prompt: optionally the earlier user
	 * queries, optionally an assistant summary of the previous result, and always the current
	 * query last, so with no earlier queries the array holds one entry.
	 */
	private JSONArray getLLMInputArr(String userQuery)
	{
		JSONArray chat = new JSONArray();
		List<String> prevQueries = new ArrayList<>();
		if(previousQueryDetails != null)
		{
			Sentence sentence = previousQueryDetails.getSentence();
			if(sentence != null)
			{
				prevQueries = sentence.getUserEnteredQueries();
			}
		}
		if (!prevQueries.isEmpty()) 
		{
			// Earlier queries are replayed as one numbered user message only after ZIA or ACTION
			// turns.
			if (previousQueryDetails != null 
			    && previousQueryDetails.getSkillType() != null 
			    && (previousQueryDetails.getSkillType().equalsIgnoreCase("ZIA") 
			        || previousQueryDetails.getSkillType().equalsIgnoreCase("ACTION"))) 
			{
			    JSONObject userJSON = new JSONObject();
			    userJSON.put("role", "user");
			    userJSON.put("content", formatQueries(prevQueries));
			    chat.put(userJSON);
			}
			// prevQueries is non-empty only when previousQueryDetails is non-null, so the
			// dereferences below always have a previous query.
			List<QDEntityInfo> entityInfoList = previousQueryDetails.getQdEntityInfoList();
			// A previous result is summarised only when it has entities or the query comes from
			// the dashboard assistant.
			if (entityInfoList != null && !entityInfoList.isEmpty() || isDashboardAskZia()) 
			{
				// ACTION, SLIDESHOW and DASHBOARD turns are summarised by
				// getAssistantOutputContent as template, extracted values and rendered output.
				if(previousQueryDetails.getSkillType() != null && !previousQueryDetails.getSkillType().equalsIgnoreCase("ZIA") && ((previousQueryDetails.getSkillType().equalsIgnoreCase("ACTION") || (previousQueryDetails.getSkillType().equalsIgnoreCase("SLIDESHOW")) || previousQueryDetails.getSkillType().equalsIgnoreCase("DASHBOARD"))))
				{
					JSONObject systemJSON = new JSONObject();
					systemJSON.put("role", "assistant");
					systemJSON.put("content", getAssistantOutputContent(previousQueryDetails));
					chat.put(systemJSON);
				}
				else
				{
			        // After a GPT-SQL or GPT-FORMULA turn the messages built so far are dropped
			        // and the earlier model exchange transcript is returned instead.
			        if(previousQueryDetails.getSkillType() != null && (previousQueryDetails.getSkillType().equalsIgnoreCase("GPT-SQL") || previousQueryDetails.getSkillType().equalsIgnoreCase("GPT-FORMULA")))
			        {
			        	return getLLMInputArrForSQLAndFormulaSuggestion(userQuery);
			        }
					JSONObject systemJSON = new JSONObject();
				    systemJSON.put("role", "assistant");
					try 
					{
						// Other previous results go in as the query-details JSON wrapped in quotes
						// with its inner quotes escaped; if that throws, the JSON object itself is
						// used.
						String assistantContent = "\"" + QDToJsonConverter.getJSON(previousQueryDetails).toString().replace("\"", "\\\"") + "\"";
						systemJSON.put("content", assistantContent);
					} 
					catch (Exception e) 
					{
						systemJSON.put("content", QDToJsonConverter.getJSON(previousQueryDetails));
						LOGGER.log(Level.SEVERE, "Exception occurred in previous query details retrival", e);
					}
					chat.put(systemJSON);
				}
			}
		}
		JSONObject userJSON = new JSONObject();
		userJSON.put("role", "user");
		userJSON.put("content", userQuery);
		chat.put(userJSON);
		return chat;
	}
	
	/**
	 * e.g. ["sales by region", "only 2023"] gives "Q1. sales by region Q2. only 2023"; an empty
	 * list gives an empty string.
	 */
	public static String formatQueries(List<String> prevQueries) 
	{
	    return IntStream.range(0, prevQueries.size())
	            .mapToObj(i -> "Q" + (i + 1) + ". " + prevQueries.get(i))
	            .collect(Collectors.joining(" "));
	}
	
	/**
	 * Summarises a previous action turn as labelled lines: the extraction template for its action
	 * and module, the extracted values, the rendered client output and, only when non-blank, the
	 * client output text.
	 */
	private String getAssistantOutputContent(QueryDetails queryDetails)
	{
		String action = queryDetails.getActionType();
		String module = queryDetails.getActionModule();
		String extractionTemplate = getExtractionTemplate(action, module);
		String extractedOutput = getExtractedOutput(queryDetails);
		String outputStr = getOutputStr(queryDetails);
		String clientOutputStr = ConvUtil.getClientOutputText(queryDetails);
		String assistantOutputContent = "";
		assistantOutputContent += "- **Json Template**: " + extractionTemplate + "\n";
		assistantOutputContent += "- **Actual Json**: " + extractedOutput + "\n";
		assistantOutputContent += "- **Output**: " + outputStr + "\n";
		if(clientOutputStr != null && !clientOutputStr.trim().isEmpty())
		{
			assistantOutputContent += "- **Client Output**: " + clientOutputStr + "\n";
		}
		
		return assistantOutputContent;
	}
	

	/**
	 * Returns null after any non-ZIA previous turn, so no data model is sent then; otherwise the
	 * query is split on whitespace, a blank query giving no tokens, and RAZLLMUtil builds the text
	 * from the tokens and the previous, as-query and database details; "{}" is returned only when
	 * that throws.
	 */
	private String getDataModelPrompt(String userQuery)
	{
		String dataModelString = "{}";
		try 
		{
			
			if (previousQueryDetails != null && previousQueryDetails.getSkillType() != null && !previousQueryDetails.getSkillType().equalsIgnoreCase("ZIA")) 
			{
				return null;
			}
			String[] userTokens = new String[0];
            if (userQuery != null && !userQuery.trim().isEmpty())
            {
                userTokens = userQuery.split("\\s+");
            }
			return RAZLLMUtil.getDataModelPrompt(userTokens, previousQueryDetails, asQueryDetails, dbDetails);
		} 
		catch (Exception e) 
		{
			LOGGER.log(Level.SEVERE, "Exception occurred while getting data model prompt", e);
		}
		return dataModelString;
	}
	
	public String getExtractedOutput(QueryDetails queryDetails)
	{
		// DASHBOARD modules use the configured extractionOutput or the built-in sample; other
		// modules get a JSON object keyed by the first token of each criteria or filter entity.
		if(queryDetails.getActionModule() != null && queryDetails.getActionModule().equalsIgnoreCase("DASHBOARD"))
		{
			JSONObject actionQueryDetailsPrompt = ActionSkillPromptsUtil.getDashboardActionSkillIdentifierPrompt();
			String currVal = dashboardExtractionOutput;
			if(actionQueryDetailsPrompt != null && actionQueryDetailsPrompt.has("extractionOutput"))
			{
				currVal = actionQueryDetailsPrompt.getString("extractionOutput");
			}
			return currVal;
		}
		else
		{
			JSONObject criteriasInfo = new JSONObject();
			List<QDEntityInfo> entityInfoList = queryDetails.getQdEntityInfoList();
			for(QDEntityInfo entityInfo : entityInfoList)
			{
				// The QDCriteria test runs first, so an entity of both types takes this branch;
				// the value is the first sub-holder's standardized tokens joined by spaces, e.g.
				// ["2023","Q1"] gives "2023 Q1", and entities sharing a first token overwrite each
				// other.
				if(entityInfo instanceof QDCriteria)
				{
		            QDCriteria criteria = (QDCriteria)entityInfo;
		            String[] entityTokens = entityInfo.getTokens();
		            String entityToken = entityTokens[0];
		            String[][] stdTokens = new String[][]{criteria.getQDCriteriaSubHolderList().get(0).getStandardizedTokens()};
		            StringBuilder extractedToken = new StringBuilder();
		            for(String[] stdToken : stdTokens)
		            {
		                for(String token : stdToken)
		                {
		                    extractedToken.append(token).append(" ");
		                }
		            }
		            criteriasInfo.put(entityToken, extractedToken.toString().trim());
		        }
		        else if(entityInfo instanceof QDFilter)
		        {
		            // A filter's value is the list text of all sub-holder standardized tokens
		            // followed by each sub-criterion's first token, e.g. "[east, west, north]".
		            List<String> subCriteriaList = new ArrayList<>();
		            QDFilter criteria = (QDFilter) entityInfo;
		            String[] entityTokens = entityInfo.getTokens();
		            String entityToken =  entityTokens[0];
		            if(criteria.getQDCriteriaSubHolderList() != null)
		            {
			            for(QDCriteriaSubHolder subHolder: criteria.getQDCriteriaSubHolderList())
			            {
			            	String[] stdTokens = subHolder.getStandardizedTokens();
			            	if(stdTokens != null)
			            	{
			            		subCriteriaList.addAll(Arrays.asList(stdTokens));
			            	}
			            }
		            }
		            QDFilter[] subCriteriaArr = criteria.getSubCriteria();
		            if(subCriteriaArr != null)
		            {
			            for(QDFilter subCriteria :  subCriteriaArr)
			            {
			            	String[] subEntityTokens = subCriteria.getTokens();
			            	if(subEntityTokens != null && subEntityTokens.length > 0)
			            	{
			            		String subEntityToken = subEntityTokens[0];
			            		subCriteriaList.add(subEntityToken);
			            	}
			            }
		            }
		            criteriasInfo.put(entityToken, subCriteriaList.toString());
		        }
			}
			return criteriasInfo.toString();
		}
	}
	
	/**
	 * The classifier is skipped (false) after an ACTION turn in CONTINUE context, or after a
	 * non-ACTION turn in FORM or CONTINUE context; every other case, including no previous query
	 * or no context type, returns true.
	 */
	@Override
	public Boolean isClassifierNeeded()
	{
		if(previousQueryDetails != null && previousQueryDetails.getContextType() != null)
		{
			if(previousQueryDetails.getSkillType() !=null && previousQueryDetails.getSkillType().equals("ACTION"))
			{
				String scopedModule = RAZUtil.getScopedModule(previousQueryDetails);
				String actionModule = previousQueryDetails.getActionModule();
				// Slideshow or dashboard is recognised from either the stored action module or the
				// scoped module, both case-insensitively, though either way only CONTINUE gives
				// false.
				if(actionModule != null && (actionModule.equalsIgnoreCase("slideshow") || actionModule.equalsIgnoreCase("DASHBOARD")) || (scopedModule != null && (scopedModule.equalsIgnoreCase("slideshow") || scopedModule.equalsIgnoreCase("DASHBOARD"))))
				{
					if(previousQueryDetails.getContextType() == ContextType.CONTINUE)
					{
						return false;
					}
				}
				else
				{
					if(previousQueryDetails.getContextType() == ContextType.CONTINUE)
					{
						return false;
					}
					else if(previousQueryDetails.getContextType() == ContextType.FORM || ConvUtil.isClientOutputTextBased(previousQueryDetails))
					{
						return true;
					}
				}
			}
			else if(previousQueryDetails.getContextType() == ContextType.FORM || previousQueryDetails.getContextType() == ContextType.CONTINUE)
			{
				return false;
			}
		
			return true;
		}
		return true;
	}
	
	
	//Prompt related functions
	
	
	public String getPrompt(JSONArray inputJSONArr, ModelDetails modelDetails, DBDetails dbDetails)
	{
		// Assembles the base prompt, then either the previous skill's follow-up rules or, when
		// there are none, the dashboard-assistant section, then a first-message note, the output
		// format and the user's current date and time; with a follow-up or dashboard section the
		// output-format block appears twice, before it and at the end.
		String finalPrompt = "";
		String modelName = modelDetails != null ? (modelDetails.getModel() != null ? modelDetails.getModel() : null) : null;
		String basePrompt = getBasePrompt(modelName, dbDetails);
		String followUpPrompt = null;
		// Follow-up rules depend on the previous turn's skill type and action module; a blank
		// result counts as none.
		if(previousQueryDetails != null && previousQueryDetails.getSkillType() != null)
		{
			followUpPrompt = getFollowUpPromptBySkill(previousQueryDetails.getSkillType(), previousQueryDetails.getActionModule());
		}

		finalPrompt = basePrompt;
		String outputFormat = "\n\n" + OUTPUT_JSON_FORMAT + "\n" + NLPUtil.getPropertyValue("za.askzia.generic_classifier.output.format") + "\n";
		if (followUpPrompt != null && followUpPrompt.trim().length() > 0)
		{
			followUpPrompt = "\n\n" + FOLLOW_UP_PROMPT_HEADER + "\n\n" + followUpPrompt;
			finalPrompt = basePrompt + outputFormat + followUpPrompt;
		}
		else if(isDashboardAskZia())
		{
			// This section includes the sample dashboard JSON ahead of the dashboard follow-up
			// property.
			String dashboardPrompt = "";
			dashboardPrompt += "\n\n" + DASHBOARD_ASK_ZIA_PROMPT_HEADER + "\n\n";
			dashboardPrompt += dashboardExtractionOutput + "\n\n";
			followUpPrompt = NLPUtil.getPropertyValue("za.askzia.generic_classifier.dashboard.followup.prompt");
			followUpPrompt = "\n\n" + FOLLOW_UP_PROMPT_HEADER + "\n\n" + followUpPrompt;
			finalPrompt = basePrompt + outputFormat + dashboardPrompt + followUpPrompt;
		}
		if(inputJSONArr != null && inputJSONArr.length() == 1)
		{
			finalPrompt += "\n\nThere is no previous user or assistant message. This is the **first message** in the conversation. Do not classify it as a follow-up.";
		}

		finalPrompt += "\n\n" + OUTPUT_JSON_FORMAT + "\n" + NLPUtil.getPropertyValue("za.askzia.generic_classifier.output.format");


		// The date line is left out when no current user is available.
		String formattedDateTime = getCurrentDateTime();
		if (formattedDateTime != null)
		{
			finalPrompt += "\n\nCurrent Date and Time: " + formattedDateTime + "\n\nUse the above date, time and time zone information to answer user queries related to date/time.";
		}

		return finalPrompt;
	}
	
	public String getBasePrompt(String modelName, DBDetails dbDetails)
	{
		// Prefers a workspace-level prompt override, then a user-level one, then the model
		// default; a model name containing "qwen" (case-sensitive) switches to the
		// za.askzia.generic_classifier.qwen.prompt property.
		String module = "generic_classifier";
		if(modelName != null)
		{
			module = module+(modelName.contains("qwen")? ".qwen" : "" );
		}
		String propName = "za.askzia."+ module +".prompt";
		String modelPrompt = NLPUtil.getPropertyValue(propName);
		try
		{
			if(dbDetails == null)
			{
				return modelPrompt;
			}
			Long zuid = NLPUtil.getZUID();
			Long dbId = (Long)dbDetails.getDbId();
			// Overrides are looked up by suffixing the property name with the database id, then
			// the user id, e.g. id 42 gives za.askzia.generic_classifier.prompt_42; any lookup
			// error returns the default prompt.
			if(dbId != null)
			{
				String propNameWithDbId = propName + "_" + dbId;
				String workspaceLvlPrompt = NLPUtil.getAppPropertyValue(propNameWithDbId, dbDetails);
				if(workspaceLvlPrompt != null)
				{
					return workspaceLvlPrompt;
				}
			}
			if(zuid == null)
			{
				return modelPrompt;
			}
			String propNameWithZuid = propName + "_" + zuid;
			String userLvlPrompt = NLPUtil.getAppPropertyValue(propNameWithZuid, dbDetails);
			if(userLvlPrompt != null)
			{
				return userLvlPrompt;
			}
			else
			{
				return modelPrompt;
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception occurred while fetching model prompt", e);
		}
		return modelPrompt;
	}
	
	public String getFollowUpPromptBySkill(String skillType, String actionModule)
	{
		// Previous skill types are matched case-sensitively; unlisted types and null give null,
		// which getPrompt treats as no follow-up section. ACTION picks slideshow or dashboard
		// rules by action module, the dashboard path also adding the dashboard-assistant header
		// and sample JSON, while the DASHBOARD case adds only the header and only for
		// dashboard-assistant queries.
		if(skillType != null)
		{
			switch (skillType) 
			{
				case "ZIA":
				{
					return NLPUtil.getPropertyValue("za.askzia.generic_classifier.followup.prompt");
				}
				case "ACTION":
				{
					if(actionModule != null && actionModule.equalsIgnoreCase("slideshow"))
					{
						return NLPUtil.getPropertyValue("za.askzia.generic_classifier.slideshow.followup.prompt");
					}
					else if(actionModule != null && actionModule.equalsIgnoreCase("DASHBOARD"))
					{
						String dashboardPrompt = "";
						dashboardPrompt += "\n\n" + DASHBOARD_ASK_ZIA_PROMPT_HEADER + "\n\n";
						dashboardPrompt += dashboardExtractionOutput + "\n\n";
						return dashboardPrompt + NLPUtil.getPropertyValue("za.askzia.generic_classifier.dashboard.followup.prompt");
					}
					return NLPUtil.getPropertyValue("za.askzia.generic_classifier.action.followup.prompt");
				}
				case "GPT-SQL":
				case "GPTSQL":
				{
					return NLPUtil.getPropertyValue("za.askzia.generic_classifier.gptsql.followup.prompt");
				}
				case "GPT-FORMULA":
				case "GPTFORMULA":
				{
					return NLPUtil.getPropertyValue("za.askzia.generic_classifier.gptformula.followup.prompt");
				}
				case "SLIDESHOW":
				{
					return NLPUtil.getPropertyValue("za.askzia.generic_classifier.slideshow.followup.prompt");
				}
				case "DASHBOARD":
				{
					if(isDashboardAskZia())
					{
						String dashboardPrompt = "";
						dashboardPrompt += "\n\n" + DASHBOARD_ASK_ZIA_PROMPT_HEADER + "\n\n";
						return dashboardPrompt + NLPUtil.getPropertyValue("za.askzia.generic_classifier.dashboard.followup.prompt");
					}
					return NLPUtil.getPropertyValue("za.askzia.generic_classifier.dashboard.followup.prompt");
				}
				// FAQ returns an inline instruction instead of a property, telling the model to
				// treat the query as a first message.
				case "FAQ":
				{
					return "Do not classify it as a follow-up. Consider the current query as the first message in the conversation classify the skill accordingly";
				}
			}
		}
		return null;
	}
	
	public String getSupportedActions(String action, String module)
	{
		// Lists the action in lower case followed by the module's supported actions, e.g. CREATE
		// with [add, new] gives "create, add, new"; without module details or supported actions
		// the result is an empty string.
		ModuleDetails moduleDetails = SkillAPI.getModuleDetails(ConversationSkillXMLLoader.getSkillObjectHolder(),action, module);
		String supportedActionStr = "";
		if(moduleDetails != null)
		{
			String[] supportedActionsArr = moduleDetails.getSupportedActions();
			if(supportedActionsArr != null)
			{
				supportedActionStr += action.toLowerCase() + ", ";
				for(int i = 0; i < supportedActionsArr.length; i++)
				{
					String synonym = supportedActionsArr[i];
					supportedActionStr += synonym;
					if(i < supportedActionsArr.length-1)
					{
						supportedActionStr += ", ";
					}
				}
			}
		}
		return supportedActionStr;
	}
	
	public String getExtractionTemplate(String action, String module)
	{
		// DASHBOARD uses the configured extractionTemplate or the built-in one; other modules map
		// each key to its enum names joined by "|", e.g. BAR and PIE give "BAR|PIE", or to an
		// empty string without enums, and a module with no details gives "{}".
		if(module!= null && module.equalsIgnoreCase("DASHBOARD"))
		{
			JSONObject actionQueryDetailsPrompt = ActionSkillPromptsUtil.getDashboardActionSkillIdentifierPrompt();
			String currVal = dashboardExtractionTemplate;
			if(actionQueryDetailsPrompt != null && actionQueryDetailsPrompt.has("extractionTemplate"))
			{
				currVal = actionQueryDetailsPrompt.getString("extractionTemplate");
			}
			return currVal;
		}
		else
		{
			ModuleDetails moduleDetails = SkillAPI.getModuleDetails(ConversationSkillXMLLoader.getSkillObjectHolder(),action, module);
			JSONObject jsonObj = new JSONObject();
			if(moduleDetails != null)
			{
				for(KeyDetails keyDetails : moduleDetails.getModuleKeys())
				{
					String jsonKey = keyDetails.getKeyName();
					String jsonVal = "";
					ModuleKeyEnum[] enumsArr = keyDetails.getEnums();
					if(enumsArr != null)
					{
						for(int i = 0; i < enumsArr.length; i++)
						{
							ModuleKeyEnum valEnum = enumsArr[i];
							jsonVal += valEnum.getName();
							if(i < enumsArr.length-1)
							{
								jsonVal += "|";
							}
						}
					}
					jsonObj.put(jsonKey, jsonVal);
				}
			}
			
			return jsonObj.toString();
		}
	}
	
	  	private JSONArray getLLMInputArrForSQLAndFormulaSuggestion(String userInputSentence)
	    {
	        // Rebuilds the earlier SQL or formula exchange from the CHATGPT_USER_INPUT and
	        // CHATGPT_SYSTEM_OUTPUT entities as user and assistant messages, leaving out outputs
	        // containing errorType, then appends the current sentence.
	        JSONArray systemVsUserChat = new JSONArray(); 
	        String[] userInputTokensArr = new String[] {};
	        String[] gptOutputTokensArr = new String[] {};
	        ArrayList<String> userInputTokensList = new ArrayList<>();
	        ArrayList<String> gptOutputTokensList = new ArrayList<>();
	        
	        int openAIConversationLimit = NLPUtil.getOpenAIConversationLimit();
	        
	        QDCommonEntity userInputEntity = ConvUtil.getCommonEntityByType(previousQueryDetails, "CHATGPT_USER_INPUT");
	        if(userInputEntity != null)
	        {
	            userInputTokensArr = userInputEntity.getTokens();
	            userInputTokensList =  new ArrayList<>(Arrays.asList(userInputTokensArr));
	        }
	        
	        QDCommonEntity gptOutputEntity =  ConvUtil.getCommonEntityByType(previousQueryDetails, "CHATGPT_SYSTEM_OUTPUT");
	        if(gptOutputEntity != null)
	        {
	            gptOutputTokensArr = gptOutputEntity.getTokens();
	            gptOutputTokensList =  new ArrayList<>(Arrays.asList(gptOutputTokensArr));
	        }
	        // Below the conversation limit inputs are replayed with the output at the same index,
	        // e.g. limit 5, inputs u1 to u3 and outputs a1 and a2 give u1, a1, u2, a2, u3 and then
	        // the current sentence.
	        if(userInputTokensArr.length < openAIConversationLimit)
	        {
	            populateSystemVsUserChat(systemVsUserChat, userInputTokensArr, gptOutputTokensArr);
	        }
	        else
	        {
	            // At or above the limit the last input is left out, and the last output too when
	            // the counts match, before both lists are split into batches by ConvUtil.splitList
	            // with the limit.
	            List<List<String>> userInputBatches = new ArrayList<>();
	            List<List<String>> gptOutputBatches = new ArrayList<>();
	            int userInputLastIndex = 0;
	            int gptOutputLastIndex = 0;
	            if(userInputTokensList.size() > 0)
	            {
	                userInputLastIndex = userInputTokensList.size() - 1;
	            }
	            if(userInputLastIndex > 0)
	            {
	                userInputBatches = ConvUtil.splitList(userInputTokensList.subList(0, userInputLastIndex), openAIConversationLimit);
	            }
	            if(userInputTokensList.size() == gptOutputTokensList.size())
	            {
	                gptOutputLastIndex = gptOutputTokensList.size() - 1;
	            }
	            else
	            {
	                gptOutputLastIndex = gptOutputTokensList.size();
	            }
	            if(gptOutputLastIndex > 0)
	            {
	                gptOutputBatches = ConvUtil.splitList(gptOutputTokensList.subList(0, gptOutputLastIndex), openAIConversationLimit);
	            }
	            for(int i = 0; i < userInputBatches.size(); i++)
	            {
	                List<String> currUserInputBatch = userInputBatches.get(i);
	                List<String> currGPTOutputBatch = new ArrayList<>();
	                if( i < gptOutputBatches.size())
	                {
	                    currGPTOutputBatch = gptOutputBatches.get(i);
	                }
	                // Every batch except the last becomes one user message of its inputs each
	                // followed by ". ", plus the newest non-error output of the matching output
	                // batch; the last batch is replayed turn by turn.
	                if(i < userInputBatches.size()-1)
	                {
	                    String combinedUserInput = getInputForChatGPT(currUserInputBatch);
	                    JSONObject userInput = new JSONObject();
	                    userInput.put("role", "user");
	                    userInput.put("content", combinedUserInput);
	                    systemVsUserChat.put(userInput);
	                    if(!currGPTOutputBatch.isEmpty())
	                    {
	                        JSONObject systemOutput = new JSONObject();
	                        JSONObject lastGPTOutput = null;
	                        for(int k = currGPTOutputBatch.size()-1; k >= 0; k--)
	                        {
	                            JSONObject gptOutput = new JSONObject(currGPTOutputBatch.get(k));
	                            if(!gptOutput.has("errorType"))
	                            {
	                                lastGPTOutput = gptOutput;
	                                break;
	                            }
	                        }
	                        if(lastGPTOutput != null)
	                        {
	                            systemOutput.put("role", "assistant");
	                            systemOutput.put("content", lastGPTOutput);
	                            systemVsUserChat.put(systemOutput);
	                        }
	                    }
	                }
	                else
	                {
	                    populateSystemVsUserChat(systemVsUserChat, currUserInputBatch.toArray(new String[0]), currGPTOutputBatch.toArray(new String[0]));
	                }
	            }
	        }
	        JSONObject userInput = new JSONObject();
	        userInput.put("role", "user");
	        userInput.put("content", userInputSentence);
	        systemVsUserChat.put(userInput);
	        validateLastEntryInConversation(systemVsUserChat);
	        
	        return systemVsUserChat;
	    }
		
	    private void validateLastEntryInConversation(JSONArray systemVsUserChat)
	    {
	    	// Drops the final message when it comes from the assistant, so the transcript ends on
	    	// a user turn; errors are only logged.
	    	try
	    	{
		        if (systemVsUserChat.length() > 0)
		        {
		            int lastIndex = systemVsUserChat.length() - 1;
		            JSONObject lastEntry = systemVsUserChat.getJSONObject(lastIndex);
		            if (lastEntry.get("role").equals("assistant"))
		            {
		                systemVsUserChat.remove(lastIndex);
		            }
		        }			 
	    	}
	    	catch(Exception e)
	    	{
	    		LOGGER.log(Level.SEVERE, "Some exception occurred while validating last entry in userVsSystem chat", e);
	    	}
	    }
	    
	    private String getInputForChatGPT(List<String> userInputTokens)
	    {
	        // e.g. ["a", "b"] gives "a. b. ", trailing space included.
	        String chatGPTInput = "";
	        for(String eachInput : userInputTokens)
	        {
	            chatGPTInput += eachInput + ". ";
	        }
	        return chatGPTInput;
	    }
	    
	    private void populateSystemVsUserChat(JSONArray systemVsUserChat, String[] userInputTokensArr, String[] gptOutputTokensArr)
	    {
	        // Inputs and outputs are paired by index; outputs beyond the number of inputs are
	        // ignored, and an input without an output stands alone.
	        for(int i = 0; i < userInputTokensArr.length; i++)
	        {
	            JSONObject userInput = new JSONObject();
	            userInput.put("role", "user");
	            userInput.put("content", userInputTokensArr[i]);
	            systemVsUserChat.put(userInput);
	            if(i < gptOutputTokensArr.length)
	            {
	                JSONObject systemOutput = new JSONObject();
	                JSONObject gptOutput = new JSONObject(gptOutputTokensArr[i]);
	                if(!gptOutput.has("errorType"))
	                {
	                    systemOutput.put("role", "assistant");
	                    systemOutput.put("content", gptOutput);
	                    systemVsUserChat.put(systemOutput);
	                }
	            }
	        }
	    }
	    
	    private String getCurrentDateTime()
	    {
	    	// Formats the current instant in the signed-in user's time zone as yyyy-MM-dd HH:mm:ss
	    	// with the zone name, an unrecognised zone id giving GMT per TimeZone.getTimeZone;
	    	// null comes back when there is no current user or formatting throws.
	    	String formattedDate = null;
			try 
			{
				User user = IAMUtil.getCurrentUser();
				if(user != null)
				{
					String userTimeZone = user.getTimezone();
					TimeZone timeZone = TimeZone.getTimeZone(userTimeZone);
					Calendar calendar = Calendar.getInstance(timeZone);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
					sdf.setTimeZone(timeZone);
					formattedDate = sdf.format(calendar.getTime());
				}				
			} 
			catch (Exception e) 
			{
				LOGGER.log(Level.SEVERE, "Exception occurred while getting current time", e);
			}
			return formattedDate;
	    }
}
