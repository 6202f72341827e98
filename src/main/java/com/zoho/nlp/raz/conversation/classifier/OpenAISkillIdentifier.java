/*
 * Classifies a user sentence into a skill type by sending the chat history and a data model
 * description to a chat model through the subclass-supplied getChatGPTResponse. A skill type
 * already fixed by the skill configuration skips the model call. The model's "skill" answer is
 * mapped: FOLLOW_UP inherits the previous query's skill, or becomes ZIA when there is none. The
 * follow-up flag is kept in the skillDetails field for getFollowupDetails to read afterwards. The
 * data model prompt is the full model for small databases; otherwise it is a subset of tables
 * drawn from the previous query's entities and their clusters, or from a priority list, within a
 * configured table limit.
 */
package com.zoho.nlp.raz.conversation.classifier;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.conversation.classifier.FollowupDetails;
import com.zoho.nlp.conversation.classifier.SkillDetails;
import com.zoho.nlp.conversation.skills.configurations.ModelDetails;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.datamodel.DataModelAPI;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.querydetails.Sentence;
import com.zoho.nlp.raz.conversation.util.QDToJsonConverter;
import com.zoho.nlp.raz.util.RAZLLMUtil;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class OpenAISkillIdentifier extends com.zoho.nlp.conversation.classifier.SkillIdentifier {
	
    private static final Logger LOGGER = Logger.getLogger(OpenAISkillIdentifier.class.getName());
    /**
     * Set by getSkillType once a reply is parsed, and read by getFollowupDetails. It stays as
     * before if the model call fails.
     */
    private SkillDetails skillDetails;
    
    public OpenAISkillIdentifier() {
    }
    
    @Override
    public String getSkillType(String sentence,SkillConfiguration skillConfigurations) {
        NLPTracer.startMethodAction("OpenAISkillIdentifier.getSkillType", new StringTrace(""),Boolean.TRUE);
        Long startTime = System.currentTimeMillis();
        // A non-null type from the configuration is returned directly, bypassing the model and
        // leaving skillDetails untouched.
        String skillType = RAZUtil.getSkillType(skillConfigurations);
        try {
            if(sentence != null && !sentence.trim().isEmpty() && skillType == null) {
            	JSONArray inputJSONArr = getOpenAIInputArr(sentence,previousQueryDetails);
            	String dataModel = getDataModelPrompt(previousQueryDetails, dbDetails);
                NLPTracer.addMessageAction("OpenAISkillIdentifier.getSkillType", new StringTrace("OpenAI Classifier Input: " + inputJSONArr));
                // Without a configuration, a default ModelDetails is used; the same object is
                // reported in the trace below.
                ModelDetails modelDetails = skillConfigurations != null ? skillConfigurations.getDefaultModelDetails() : new ModelDetails();
                String modelPrompt = NLPUtil.getModelPrompt("classifier"); //$NON-NLS-1$
                // dbDetails, serviceContext and previousQueryDetails are inherited state that must
                // be set beforehand. A null response or a missing "skill" key throws on the next
                // line and is caught below, so the method returns null.
                JSONObject response = getChatGPTResponse(inputJSONArr.toString(),dataModel,(Long)dbDetails.getDbId(),serviceContext,modelPrompt,modelDetails);
                LOGGER.log(Level.INFO, "General Skill Classifier response : {0}", response);
                String convType = response.getString("skill").trim();
                NLPTracer.addMessageAction("OpenAISkillIdentifier.getSkillType", new StringTrace("OpenAI Classifier Output: " + response));
                NLPTracer.addMessageAction("OpenAISkillIdentifier.getSkillType", new StringTrace("Model And Version Used :"+ modelDetails.getModel() +" : "+ modelDetails.getVersion()));
                String previousSkillType = null;
                if(previousQueryDetails != null) {
                	previousSkillType = previousQueryDetails.getSkillType();
                }
                // For example, FOLLOW_UP after a previous skill ACTION yields ACTION, FOLLOW_UP
                // with no previous skill yields ZIA, and any other answer is returned as is.
                skillType = getSkillType(convType,previousSkillType);
                Boolean isFollowup = isFollowup(convType);
                FollowupDetails followupDetails = new FollowupDetails(isFollowup);
                // Replaces whatever details the mapping step stored, so the kept details always
                // carry the follow-up flag.
                skillDetails = new SkillDetails(null,skillType,null,null,followupDetails);
            }
        } 
        catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while finding skill type using OpenAI", e);
        }
        Long endTime = System.currentTimeMillis();
        NLPTracer.endMethodAction("OpenAISkillIdentifier.getSkillType", new StringTrace(""), startTime, endTime, TimeNotation.MILLI_SECOND,Boolean.TRUE);
        return skillType;
    }
    
    public abstract JSONObject getChatGPTResponse(String userInput, String dataModel,Long dbId, Object serviceContext,String modelPrompt,ModelDetails modelDetails);

	/**
	 * Copies the stored follow-up flag into a new object, or reports a non-follow-up when
	 * getSkillType has stored nothing.
	 */
	@Override
	public FollowupDetails getFollowupDetails(String sentence,String skillType) {
		FollowupDetails followupDetails ;
		if (skillDetails != null) {
			followupDetails = new FollowupDetails(skillDetails.isFollowup());
			return followupDetails;
		}
		else {
			followupDetails = new FollowupDetails(Boolean.FALSE);
		}
		return followupDetails;

	}
	
	/**
	 * The comparison is case-sensitive and trims nothing itself, so only an exact FOLLOW_UP counts
	 * as a follow-up.
	 */
	private String getSkillType(String currentSkillType , String prevSkillType) {
		if(prevSkillType == null) {
			if(currentSkillType.equals("FOLLOW_UP")) {
				skillDetails = new SkillDetails(null,"ZIA",null,null,null);
				return "ZIA";
			}
			skillDetails = new SkillDetails(null,currentSkillType,null,null,null);
			return currentSkillType;
		}
		else {
			if(currentSkillType.equals("FOLLOW_UP")) {
				return prevSkillType;
			}
			return currentSkillType;
		}
	}
	
	private Boolean isFollowup(String convType) {
		if(convType.equals("FOLLOW_UP")) {
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}
    
	/**
	 * Builds up to three chat messages. First, the previous user queries joined with ". " as one
	 * user turn. Next, the previous query as JSON in an assistant turn, but only if it has entity
	 * info and its skill is not ACTION (case-insensitive). Last, the current query. For example,
	 * ["sales by region", "top 5"] becomes "sales by region. top 5".
	 */
	private JSONArray getOpenAIInputArr(String userQuery, QueryDetails previousQueryDetails) {
		JSONArray chat = new JSONArray();
		List<String> prevQueries = new ArrayList<>();
		if (previousQueryDetails != null) {
			Sentence sentence = previousQueryDetails.getSentence();
			if (sentence != null) {
				prevQueries = sentence.getUserEnteredQueries();
			}
		}
		// The assistant turn is added only alongside previous queries, so a previous query with
		// entities but no recorded sentences contributes nothing.
		if (!prevQueries.isEmpty()) {
			JSONObject userJSON = new JSONObject();
			userJSON.put("role", "user");
			userJSON.put("content", String.join(". ", prevQueries));
			chat.put(userJSON);

			List<QDEntityInfo> entityInfoList = previousQueryDetails.getQdEntityInfoList();
			if (entityInfoList != null && !entityInfoList.isEmpty() && !previousQueryDetails.getSkillType().equalsIgnoreCase("ACTION")) {
				JSONObject systemJSON = new JSONObject();
				systemJSON.put("role", "assistant");
				systemJSON.put("content", QDToJsonConverter.getJSON(previousQueryDetails));
				chat.put(systemJSON);
			}
		}
		JSONObject userJSON = new JSONObject();
		userJSON.put("role", "user");
		userJSON.put("content", userQuery);
		chat.put(userJSON);
		return chat;
	}
	
	/**
	 * For example, with a limit of 20 tables, a 15-table database returns the whole model string,
	 * while a 40-table database goes through the filtering below.
	 */
	private String getDataModelPrompt(QueryDetails previousQueryDetails, DBDetails dbDetails) {
		int allowedTablesCount = RAZUtil.getOverallTableIdsLimitForOpenAIQA();
		int totalTablesCount = DataModelAPI.getTotalTablesCount(dbDetails);
		if(totalTablesCount <= allowedTablesCount) {
			return DataModelAPI.getDataModelString(dbDetails);
		}
		Set<Long> filteredClusterIds = new HashSet<>();
		Set<Long> filteredTableIds = new HashSet<>();
		Set<IDHolder> prevQdClusterIdHolders = new HashSet<>();
		if(previousQueryDetails != null) {
			Set<IDHolder> previousQdIDHolders = new HashSet<>();
			QDEntityInfo[] entityInfoArr = previousQueryDetails.getQDEntityInfo();
			// Collects each IDHolder referenced by the previous query's entity metadata, skipping
			// entries that have none.
			for(QDEntityInfo entityInfo : entityInfoArr) {
				MetaDataInfo[] metaDataInfoArr = entityInfo.getMetaDataInformation();
				if(metaDataInfoArr != null) {
					for(MetaDataInfo metaDataInfo : metaDataInfoArr) {
						IDHolder idHolder = metaDataInfo.getIDHolder();
						if(idHolder != null) {
							previousQdIDHolders.add(idHolder);
						}
					}
				}
			}
			
			// Fills filteredTableIds and filteredClusterIds from the previous query's IDs. The
			// chosen cluster IDs are then expanded into all their tables.
			RAZLLMUtil.limitTableIdsByCount(previousQdIDHolders, allowedTablesCount, filteredTableIds, filteredClusterIds);
			try {
				// On failure, prevQdClusterIdHolders keeps its empty set, so the next limiting
				// step adds nothing.
				prevQdClusterIdHolders = DataModelAPI.getAllTables(dbDetails,filteredClusterIds);
			} catch(Exception e) {
				LOGGER.log(Level.SEVERE, "Exception occurred while fetching all table ids from the cluster ids", e);
			}
			
		}
		
		// Feeds the expanded cluster tables into the same target sets. With no previous query,
		// this set is empty.
		RAZLLMUtil.limitTableIdsByCount(prevQdClusterIdHolders, allowedTablesCount, filteredTableIds, filteredClusterIds);
		
		// Falls back to priority-ordered tables only when nothing was chosen from the previous
		// query, so the size passed here is always zero.
		if(filteredTableIds.isEmpty()) {
			LinkedHashSet<IDHolder> initialTableIdHolders = RAZLLMUtil.getTablesBasedOnPriority(filteredTableIds.size(), allowedTablesCount, dbDetails);
			RAZLLMUtil.limitTableIdsByCount(initialTableIdHolders, allowedTablesCount, filteredTableIds, filteredClusterIds);
		}

		// The prompt covers only the chosen tables and clusters.
		String dataModelString = DataModelAPI.getDataModelString(dbDetails,filteredTableIds, filteredClusterIds, Boolean.FALSE);
		
		return dataModelString;
	}
}
