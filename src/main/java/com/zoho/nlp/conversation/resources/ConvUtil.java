/*
 * Static helpers for the conversation layer that read, build and edit the entity lists held by
 * QueryDetails. Most of them scan the QDEntityInfo array for QDCommonEntity objects whose common
 * entity type matches a given string, then return the first match, every match, their table IDs,
 * or groupings by modified time. Others create new common entities, pull text out of the
 * PREVIOUS_OUTPUT and CLIENT_OUTPUT entities, turn error messages into UI component JSON, write a
 * tab-separated conversation log line, and walk entity spans with a Consumer or BiConsumer. The
 * methods share no state beyond the logger.
 */
package com.zoho.nlp.conversation.resources;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.conversation.ContextType;
import com.zoho.nlp.conversation.NLPConversation;
import com.zoho.nlp.conversation.chitchat.OngoingChat;
import com.zoho.nlp.raz.conversation.chitchat.ZiaDetails;
import com.zoho.nlp.conversation.skills.ExtractionImplType;
import com.zoho.nlp.conversation.skills.action.ActionSkillHelper;
import com.zoho.nlp.conversation.skills.action.UIComponents.UIComponentsUtil;
import com.zoho.nlp.conversation.skills.configurations.ModelDetails;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.engine.PreProcessedInfo;
import com.zoho.nlp.querydetails.QDCommonEntity;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.util.Entity;
import com.zoho.nlp.util.EntityCollection;
import com.zoho.nlp.util.NLPUtil;
import com.zoho.nlp.util.SpanUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only static methods live here, so callers never create an instance.
 */
public class ConvUtil {
	private static final Logger LOGGER = Logger.getLogger(ConvUtil.class.getName());

	/**
	 * Copies the array into a new, resizable ArrayList, unlike the fixed-size view from
	 * Arrays.asList. A null array makes Arrays.asList throw, and the catch turns that into an
	 * empty list.
	 */
	public static <T> List<T> toList(T[] entries) {
		try {
			List<T> listEntries = new ArrayList<>();
			listEntries.addAll(Arrays.asList(entries));
			return listEntries;
		}
		catch (Exception e) {
			return new ArrayList<>();
		}
	}

	/**
	 * Returns the first matching entity in array order, or null when the array is null or nothing
	 * matches. The match uses equals, so it is case-sensitive, unlike removeCommonEntityOfType.
	 */
	public static QDCommonEntity getCommonEntityByType(QueryDetails queryDetails, String type)
	{
		QDEntityInfo[] qDEntityInfoArr = queryDetails.getQDEntityInfo();
		if(qDEntityInfoArr != null) {
			for(QDEntityInfo entityInfo : qDEntityInfoArr)
			{
				if(entityInfo instanceof QDCommonEntity commonEntity)
				{
					String commonEntityType = commonEntity.getCommonEntityType();
					if(commonEntityType.equals(type))
					{
						return commonEntity;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Drops one of the last two tokens of the matching entity. For ["a","b","c"], useSecondOutput
	 * true removes index 1 to give ["a","c"], and false removes the last token to give ["a","b"].
	 * With fewer than two tokens the list is left as is but still written back. useSecondOutput is
	 * unboxed, so it must be non-null.
	 */
	public static void updateChatGPTOutputInQueryDetails(QueryDetails queryDetails, String type, Boolean useSecondOutput) {
		QDCommonEntity entityInfo = getCommonEntityByType(queryDetails, type);
		if(entityInfo != null) {
			String[] prevOutputEntityTokensArr = entityInfo.getTokens();
			ArrayList<String> prevOutputEntityTokensList = new ArrayList<String>(Arrays.asList(prevOutputEntityTokensArr));
			if(useSecondOutput) {
				if(prevOutputEntityTokensList.size() >= 2) {
					prevOutputEntityTokensList.remove(prevOutputEntityTokensList.size() - 2);
				}
			}
			else {
				if(prevOutputEntityTokensList.size() >= 2) {
					prevOutputEntityTokensList.remove(prevOutputEntityTokensList.size() - 1);
				}
			}
			entityInfo.setTokens(prevOutputEntityTokensList.toArray(new String[prevOutputEntityTokensList.size()]), Boolean.TRUE);
		}
	}
	
	/**
	 * Splits the list so that the final batch is always the last batchSize elements. Any short
	 * batch therefore comes just before it, not at the end.
	 */
	public static <T> List<List<T>> splitList(List<T> list, int batchSize) {
        List<List<T>> batches = new ArrayList<>();

        // startLastBatch marks where the final batch begins. It stays 0 when the list is shorter
        // than one batch, so the whole list becomes a single batch.
        int startLastBatch = 0;
        int totalSize = list.size();
        if(totalSize >= batchSize){
        	startLastBatch = totalSize - batchSize;
        }
        
        // These batches cover [0, startLastBatch). For 7 elements and batchSize 3, startLastBatch
        // is 4, giving [0..2] and then [3] (end clipped by Math.min), followed by [4..6] below.
        for (int i = 0; i < startLastBatch; i += batchSize) {
            int end = Math.min(i + batchSize, startLastBatch);
            batches.add(new ArrayList<>(list.subList(i, end)));
        }

        // An empty list yields no batches at all. Each batch is copied, so it does not depend on
        // the source list.
        if (totalSize > 0) {
        	batches.add(new ArrayList<>(list.subList(startLastBatch, totalSize)));
        }
        return batches;
    }
	
	/**
	 * Gathers the table IDs from the metadata of every entity of the given type. The set collapses
	 * repeated IDs, and null metadata entries or null IDs are skipped. The result is empty when
	 * nothing qualifies.
	 */
	public static Set<Long> getTableIdsByEntityType(QueryDetails queryDetails, String type) {
		Set<Long> tableIds = new HashSet<Long>();
		QDEntityInfo[] qDEntityInfoArr = queryDetails.getQDEntityInfo();
		if(qDEntityInfoArr != null) {
			for(QDEntityInfo entityInfo : qDEntityInfoArr)
			{
				if(entityInfo instanceof QDCommonEntity commonEntity)
				{
					String commonEntityType = commonEntity.getCommonEntityType();
					if(commonEntityType.equals(type))
					{
						MetaDataInfo[] metaDataInfoArr = commonEntity.getMetaDataInformation();
						if(metaDataInfoArr != null && metaDataInfoArr.length > 0) {
							for(MetaDataInfo metaDataInfo : metaDataInfoArr) {
								if(metaDataInfo != null && metaDataInfo.getTableID() != null) {
									tableIds.add(metaDataInfo.getTableID());
								}
							}
						}
					}
				}
			}
		}
		return tableIds;
	}
	
	/**
	 * Maps each table ID to the first entity of the given type that lists it. A later entity with
	 * the same ID, or the same entity listing the ID twice, is logged as SEVERE and ignored, so
	 * the map keeps the first entity found in array order.
	 */
	public static HashMap<Long, QDCommonEntity> getTableIdVsQDEntityInfoForEntityType(QueryDetails queryDetails, String type) {
		HashMap<Long, QDCommonEntity> tableIdVsQDEntityInfo = new HashMap<Long, QDCommonEntity>();
		QDEntityInfo[] qDEntityInfoArr = queryDetails.getQDEntityInfo();
		if(qDEntityInfoArr != null) {
			for(QDEntityInfo entityInfo : qDEntityInfoArr)
			{
				if(entityInfo instanceof QDCommonEntity commonEntity)
				{
					String commonEntityType = commonEntity.getCommonEntityType();
					if(commonEntityType.equals(type))
					{
						MetaDataInfo[] metaDataInfoArr = commonEntity.getMetaDataInformation();
						if(metaDataInfoArr != null && metaDataInfoArr.length > 0) {
							for(MetaDataInfo metaDataInfo : metaDataInfoArr) {
								if(metaDataInfo != null && metaDataInfo.getTableID() != null) {
									if(!tableIdVsQDEntityInfo.containsKey(metaDataInfo.getTableID())) {
										tableIdVsQDEntityInfo.put(metaDataInfo.getTableID(), commonEntity);
									}
									else {
										LOGGER.log(Level.SEVERE, "Duplicate Table Ids exist in QDEntityInfo - OpenAI");
									}
								}
							}
						}
					}
				}
			}
		}
		return tableIdVsQDEntityInfo;
	}
	
	/**
	 * Groups entity IDs by the entity's modified time. An entity counts only if it has at least
	 * one metadata entry with a non-null table ID. The check runs once per such entry, so its ID
	 * is added several times, but the HashSet keeps one copy. A null modified time is logged once
	 * per qualifying entry.
	 */
	public static HashMap<Long, HashSet<Integer>> getModifiedTimeVsQDIdsForEntityType(QueryDetails queryDetails, String type) {
		HashMap<Long, HashSet<Integer>> timeVsQDIdsMap = new HashMap<Long, HashSet<Integer>>();
		QDEntityInfo[] qDEntityInfoArr = queryDetails.getQDEntityInfo();
		if(qDEntityInfoArr != null) {
			for(QDEntityInfo entityInfo : qDEntityInfoArr)
			{
				if(entityInfo instanceof QDCommonEntity commonEntity)
				{
					String commonEntityType = commonEntity.getCommonEntityType();
					if(commonEntityType.equals(type))
					{
						MetaDataInfo[] metaDataInfoArr = commonEntity.getMetaDataInformation();
						if(metaDataInfoArr != null && metaDataInfoArr.length > 0) {
							for(MetaDataInfo metaDataInfo : metaDataInfoArr) {
								if(metaDataInfo != null && metaDataInfo.getTableID() != null) {
									if(commonEntity.getModifiedTimeInMilliseconds() != null) {
										if(timeVsQDIdsMap.containsKey(commonEntity.getModifiedTimeInMilliseconds())) {
											HashSet<Integer> qdIdsArr = timeVsQDIdsMap.get(commonEntity.getModifiedTimeInMilliseconds());
											qdIdsArr.add(commonEntity.getId());
											timeVsQDIdsMap.put(commonEntity.getModifiedTimeInMilliseconds(), qdIdsArr);
										}
										else {
											HashSet<Integer> qdIdsArr = new HashSet<Integer>();
											qdIdsArr.add(commonEntity.getId());
											timeVsQDIdsMap.put(commonEntity.getModifiedTimeInMilliseconds(), qdIdsArr);
										}
									}
									else {
										LOGGER.log(Level.SEVERE, "Modified Time is empty in QDEntityInfo - OpenAI");
									}
								}
							}
						}
					}
				}
			}
		}
		return timeVsQDIdsMap;
	}
	
	/**
	 * Same grouping as the ID variant, but the value is a list. An entity with two metadata
	 * entries carrying table IDs therefore appears twice in its time bucket.
	 */
	public static HashMap<Long, ArrayList<QDCommonEntity>> getModifiedTimeVsQDInfoForEntityType(QueryDetails queryDetails, String type) {
		HashMap<Long, ArrayList<QDCommonEntity>> timeVsQDInfoMap = new HashMap<Long, ArrayList<QDCommonEntity>>();
		QDEntityInfo[] qDEntityInfoArr = queryDetails.getQDEntityInfo();
		if(qDEntityInfoArr != null) {
			for(QDEntityInfo entityInfo : qDEntityInfoArr)
			{
				if(entityInfo instanceof QDCommonEntity commonEntity)
				{
					String commonEntityType = commonEntity.getCommonEntityType();
					if(commonEntityType.equals(type))
					{
						MetaDataInfo[] metaDataInfoArr = commonEntity.getMetaDataInformation();
						if(metaDataInfoArr != null && metaDataInfoArr.length > 0) {
							for(MetaDataInfo metaDataInfo : metaDataInfoArr) {
								if(metaDataInfo != null && metaDataInfo.getTableID() != null) {
									if(commonEntity.getModifiedTimeInMilliseconds() != null) {
										if(timeVsQDInfoMap.containsKey(commonEntity.getModifiedTimeInMilliseconds())) {
											ArrayList<QDCommonEntity> qdIdsArr = timeVsQDInfoMap.get(commonEntity.getModifiedTimeInMilliseconds());
											qdIdsArr.add(commonEntity);
											timeVsQDInfoMap.put(commonEntity.getModifiedTimeInMilliseconds(), qdIdsArr);
										}
										else {
											ArrayList<QDCommonEntity> qdIdsArr = new ArrayList<QDCommonEntity>();
											qdIdsArr.add(commonEntity);
											timeVsQDInfoMap.put(commonEntity.getModifiedTimeInMilliseconds(), qdIdsArr);
										}
									}
									else {
										LOGGER.log(Level.SEVERE, "Modified Time is empty in QDEntityInfo - OpenAI");
									}
								}
							}
						}
					}
				}
			}
		}
		return timeVsQDInfoMap;
	}

	/**
	 * Builds an entity with no metadata and a single token holding value, then adds it to
	 * queryDetails. Its ID and modified time come from createAndGetQDCommonEntity.
	 */
	public static void addCommonEntityToQD(QueryDetails queryDetails, String key, String value) {
		QDCommonEntity currQdScopedDetails = ConvUtil.createAndGetQDCommonEntity(queryDetails, key, null);
		String[] currTokens = new String[1];
		currTokens[0] = value;
		currQdScopedDetails.setTokens(currTokens);
		queryDetails.addEntityInfo(currQdScopedDetails);
	}


	/**
	 * Returns every matching entity in array order. The array is empty, never null, when nothing
	 * matches or the entity array is null.
	 */
	public static QDCommonEntity[] getCommonEntityArrByType(QueryDetails queryDetails, String type)
	{
		ArrayList<QDCommonEntity> commonEntityArr = new ArrayList<QDCommonEntity>();
		QDEntityInfo[] qDEntityInfoArr = queryDetails.getQDEntityInfo();
		if(qDEntityInfoArr != null) {
			for(QDEntityInfo entityInfo : qDEntityInfoArr)
			{
				if(entityInfo instanceof QDCommonEntity commonEntity)
				{
					String commonEntityType = commonEntity.getCommonEntityType();
					if(commonEntityType.equals(type))
					{
						commonEntityArr.add(commonEntity);
					}
				}
			}
		}
		return commonEntityArr.toArray(new QDCommonEntity[commonEntityArr.size()]);
	}




	/**
	 * Same as the four-argument form with no offset added to the ID.
	 */
	public static QDCommonEntity createAndGetQDCommonEntity(QueryDetails currentQueryDetails, String type, MetaDataInfo[] metaDataInfoArr) {
		return createAndGetQDCommonEntity(currentQueryDetails, type, metaDataInfoArr, 0);
	}

	/**
	 * The ID is whatever ActionSkillHelper.getQDEntityId returns plus bufferVal; a base of 4 with
	 * bufferVal 2 gives ID 6. The entity is not added to currentQueryDetails, so the caller must
	 * add it. A null metadata array is replaced by an empty one, and the time stamp set here is
	 * the key the modified-time groupings use.
	 */
	public static QDCommonEntity createAndGetQDCommonEntity(QueryDetails currentQueryDetails, String type, MetaDataInfo[] metaDataInfoArr, int bufferVal) {
		int qdId = ActionSkillHelper.getQDEntityId(currentQueryDetails) + bufferVal;
		QDCommonEntity entityInfo = new QDCommonEntity(qdId);
		entityInfo.setCommonEntityType(type);
		if(metaDataInfoArr == null){
			metaDataInfoArr = new MetaDataInfo[0];
		}
		entityInfo.setMetaDataInformation(metaDataInfoArr);
		entityInfo.setModifiedTimeInMilliseconds(System.currentTimeMillis());
		return entityInfo;
	}

	/**
	 * Counts the existing entity infos and adds one. The array must be non-null here.
	 */
	private static int getQDId(QueryDetails currentQueryDetails) {
		return currentQueryDetails.getQDEntityInfo().length + 1;
	}

	/**
	 * Joins the PREVIOUS_OUTPUT tokens with SpanUtil.array2String. Returns an empty string when no
	 * such entity exists.
	 */
	public static String getQueryDetailsOutput(QueryDetails queryDetails)
	{
		QDCommonEntity outputEntityInfo = ConvUtil.getCommonEntityByType(queryDetails, "PREVIOUS_OUTPUT");
		String output = "";
		if(outputEntityInfo != null)
		{
			String[] outputTokensArr = outputEntityInfo.getTokens();
			output = SpanUtil.array2String(outputTokensArr);
		}

		return output;
	}

	/**
	 * Gathers the distinct metadata entries with a table ID across all preferred spans. Set order
	 * is not kept. If an exception occurs (for example the map is null), it is logged and whatever
	 * was gathered so far is returned.
	 */
	public static MetaDataInfo[] getAutoSuggestSpansMetaDataInfo(QueryDetails queryDetails) {
		Set<MetaDataInfo> metaDataInfoSet = new HashSet<MetaDataInfo>();
		try {
			Map<Span, MetaDataInfo[]> spanVsMetaDataInfoMap = queryDetails.getPreferredSpanMetaData();
			for(Map.Entry<Span, MetaDataInfo[]> entry: spanVsMetaDataInfoMap.entrySet()) {
				MetaDataInfo[] selectedMetaDataInfoArr = entry.getValue();
				if(selectedMetaDataInfoArr != null && selectedMetaDataInfoArr.length > 0) {
					for(MetaDataInfo metaDataInfo : selectedMetaDataInfoArr) {
						if(metaDataInfo != null && metaDataInfo.getTableID() != null) {
							metaDataInfoSet.add(metaDataInfo);
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Some exception occurred while fetching the auto suggest select entity metadata info", e);
		}
		return metaDataInfoSet.toArray(new MetaDataInfo[metaDataInfoSet.size()]);
	}

	/**
	 * Removes every missing-entity name that equals missingEntityType, ignoring case. Does nothing
	 * when queryDetails or its missing list is null or empty.
	 */
	public static void removeMissingInfoEntity(QueryDetails queryDetails, String missingEntityType)	{
		if(queryDetails != null && queryDetails.getMissingEntities() != null && queryDetails.getMissingEntities().length > 0) {

			ArrayList<String> updatedMissingEntities = new ArrayList<String>();
			for(String missingEntity : queryDetails.getMissingEntities()) {
				if(!missingEntity.equalsIgnoreCase(missingEntityType)) {
					updatedMissingEntities.add(missingEntity);
				}
			}
			queryDetails.setMissingEntities(updatedMissingEntities.toArray(new String[0]));
		}
	}

	/**
	 * The comparison ignores case, and the break stops after the first removal, so further
	 * entities of the same type stay in place.
	 */
	public static void removeCommonEntityOfType(QueryDetails queryDetails, String type) {
		for (QDEntityInfo qdEntityInfo : queryDetails.getQdEntityInfoList()) {
			if (qdEntityInfo instanceof QDCommonEntity qdCommonEntity) {
				if (qdCommonEntity.getCommonEntityType().equalsIgnoreCase(type)) {
					queryDetails.removeEntityInfo(qdCommonEntity.getId());
					break;
				}
			}
		}
	}

	/**
	 * Returns an empty object when there is no conversation or ongoing chat.
	 */
	public static JSONObject getPreviousConvDetails(NLPConversation conversation, String sentence) {
		JSONObject prevConvDetails = new JSONObject();

		if(conversation!= null && conversation.getOngoingChat() != null){
			OngoingChat chat = conversation.getOngoingChat();
			// if it a new query, ignore previous details.
			boolean isNewQuery = chat != null && chat.getResetHistory() != null && chat.getResetHistory();
			// The "qd" object is read only when history was not reset and the sentence parses as
			// JSON; getJSONObject throws if the key is absent. The else branch therefore marks
			// history cleared both for a reset chat and for a non-JSON sentence.
			if(!isNewQuery && NLPUtil.isJSONObject(sentence)) {
				JSONObject obj = new JSONObject(sentence);
				prevConvDetails = obj.getJSONObject("qd");
			}
			else if(conversation.getConversationHistory() != null){
				conversation.getConversationHistory().setIsConvHistoryCleared(Boolean.TRUE);
			}
		}
		return prevConvDetails;
	}

	/**
	 * Joins the "tv" text of each element with no separator: [{"tv":"sales "},{"tv":"by region"}]
	 * gives "sales by region". That text is stored under both "eq" and "sugaf". jObj is changed in
	 * place and returned.
	 */
	public static JSONObject updateEqt(JSONObject jObj, JSONArray eqt) {
		String convStr = "";
		for(Object obj : eqt)
		{
			convStr += ((JSONObject) obj).getString("tv");
		}

		jObj.put("eq",convStr);
		jObj.put("eqt",eqt);
		jObj.put("sugaf",convStr);

		return jObj;
	}

	/**
	 * serviceContext must be a Map or null; anything else fails the cast with ClassCastException.
	 * Returns null when the context or the ziaCustomName key is missing.
	 */
	public static ZiaDetails getZiaDetails(Object serviceContext){
		Map<String, Object> context = (Map<String,Object>)serviceContext;
		String name = (context != null && context.containsKey("ziaCustomName")) ? (String)context.get("ziaCustomName"): null;

		if(name != null) {
			return new ZiaDetails(name);
		}

		return null;
	}

	/**
	 * The Consumer overload receives only each span.
	 */
	public static void applyForAllEntities(EntityCollection<? extends Entity> es, Consumer<Span> c) {
		applyForAllSpansOfEntity(es, c);
	}

	/**
	 * The BiConsumer overload receives each span together with the entity that owns it.
	 */
	public static void applyForAllEntities(EntityCollection<? extends Entity> es, BiConsumer<Span, Entity> c) {
		applyForAllSpansOfEntity(es, c);
	}

	/**
	 * The TreeMap orders keys by Span's compareTo. Spans that compare equal keep only the metas of
	 * the entity visited last.
	 */
	public static Map<Span, MetaDataInfo[]> getSpanVsMetas(EntityCollection<? extends Entity> ec) {
		Map<Span, MetaDataInfo[]> spVsColumnMetaMap = new TreeMap<>();

		applyForAllEntities(ec,  (span, column) -> spVsColumnMetaMap.put(span, column.getMetas()));
		return spVsColumnMetaMap;
	}

	/**
	 * Skips null entities and null spans, and hands every remaining span-entity pair to
	 * applySpanAndEntity.
	 */
	private static <T> void applyForAllSpansOfEntity(EntityCollection<? extends Entity> entities, T c) {
		entities.stream().forEach(entity -> {
			if(entity != null) {
				entity.getSpans().forEach(span -> {
					if(span != null) {
						applySpanAndEntity(c, span, entity);
					}
				});
			}
		});
	}

	/**
	 * Anything that is not a Consumer is cast to BiConsumer. The public overloads only ever pass
	 * one of these two types.
	 */
	private static <T> void  applySpanAndEntity(T c, Span span, Entity entity) {
		if(c instanceof Consumer) {
			((Consumer<Span>)c).accept(span);
		} else {
			((BiConsumer<Span, Entity>)c).accept(span, entity);
		}
	}


	/**
	 * Builds one tab-separated line of sentence, dictionary features, previous skill and current
	 * skill. It then appends the extraction JSON and the user's display name, and hands the line
	 * to NLPUtil.logConversationSentence. currQueryDetails must be non-null.
	 */
	public static void logSentence(String currentSkillType, String prevSkillType, QueryDetails prevQueryDetails, QueryDetails currQueryDetails, HashMap<ExtractionImplType, QueryDetails> extractedQueryDetailsMap, PreProcessedInfo preProcessedInfo, ContextType contextType, String error) {
		String prevSkillTypeStr = null;
		String currentSkillTypeStr = null;
		if (currentSkillType != null) {
			currentSkillTypeStr = currentSkillType.toString();
		}
		if (prevSkillType != null) {
			prevSkillTypeStr = prevSkillType.toString();
		}

		// A null skill type is logged as the text NULL, so the column count stays fixed.
		if (prevSkillTypeStr == null) {
			prevSkillTypeStr = "NULL";
		}

		if (currentSkillTypeStr == null) {
			currentSkillTypeStr = "NULL";
		}

		String[] tokens = null;
		String sentence = null;
		// tokens and sentence stay null when there is no sentence. convertDictSpansToString then
		// fails on the null tokens and returns null.
		if(currQueryDetails.getSentence() != null)
		{
			tokens = currQueryDetails.getSentence().getTokensAfterTokenization();
			sentence = SpanUtil.array2String(currQueryDetails.getSentence().getTokensAfterTokenization());
		}

		String output = null;
		// Without preProcessedInfo, output stays null, and the later string appends start from the
		// text null.
		if (preProcessedInfo != null) {
			output = sentence + "\t" + convertDictSpansToString(tokens
					,preProcessedInfo.getPreProcessedDictSpans()) +
					"\t" + prevSkillTypeStr + "\t" + currentSkillTypeStr + "\t";
		}

		if(extractedQueryDetailsMap != null && extractedQueryDetailsMap.size() > 0){
			String entitiesStr = logActionSkillExtractionInfo(extractedQueryDetailsMap);
			output += ("\t" + entitiesStr != null ? entitiesStr : null);
		}

		// The current user comes from IAMUtil and is appended only when both the user and the
		// display name are non-null.
		User user = IAMUtil.getCurrentUser();
		if(user != null){
			String displayName = user.getDisplayName();
			if(displayName != null){
				output += "\t" + displayName;
			}
		}
		NLPUtil.logConversationSentence(output);
	}

	/**
	 * Tags each token with a dictionary feature and returns the list's toString, for example
	 * [None, DICT_CITY_START, DICT_CITY_END]. Tokens outside every span stay "None".
	 */
	public static String convertDictSpansToString(String[] tokens, Span[] dictSpans)
	{
		try
		{
			ArrayList<String> dictFeaturesArr = new ArrayList<String>();
			for (int i = 0; i < tokens.length; i++) {
				dictFeaturesArr.add("None");
			}

			// A later span overwrites the tags of an earlier, overlapping one. A span reaching
			// past the token count throws, and the catch then returns null.
			for (Span dictSpan : dictSpans) {
				int start = dictSpan.getStart();
				int end = dictSpan.getEnd();
				String type = dictSpan.getType();

				String dictSpanStr = "";
				for (int i = start; i < end; i++) {
					// Reset for each token, so every position gets exactly one tag.
					dictSpanStr = "";
					// For span [1,4) of type X the tags are START, CONTINUE, END; a one-token span
					// [2,3) gets DICT_X_START_END.
					if (i == start) {
						if (i == end - 1) {
							dictSpanStr = dictSpanStr + "DICT_" + type + "_START_END";
						} else {
							dictSpanStr = dictSpanStr + "DICT_" + type + "_START";
						}
					} else if (i > start && i < end - 1) {
						dictSpanStr = dictSpanStr + "DICT_" + type + "_CONTINUE";
					} else if (i == end - 1) {
						dictSpanStr = dictSpanStr + "DICT_" + type + "_END";
					}
					dictFeaturesArr.set(i, dictSpanStr);
				}
			}
			return dictFeaturesArr.toString();
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Unexpected exception occuurred in converting dict spans to string", e);
		}
		return null;
	}


	/**
	 * Returns a JSON object keyed by extraction type. Each value is the JSON text from
	 * logActionSkillEntities, stored as a string. The same text is also recorded as a trace under
	 * ConversationSkillEngine.process. Returns null if anything throws.
	 */
	public static String logActionSkillExtractionInfo(HashMap<ExtractionImplType, QueryDetails> queryDetailsMap) {
		try{
			JSONObject logInformation = new JSONObject();
			for (Map.Entry<ExtractionImplType, QueryDetails> entry : queryDetailsMap.entrySet()) {
				logInformation.put(entry.getKey().toString(),logActionSkillEntities(entry.getValue().getQdEntityInfoList()));
			}
			NLPTracer.addMessageAction("ConversationSkillEngine.process", new StringTrace(logInformation.toString()));
			return logInformation.toString();
		}catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception occurred in logging action skill entities",e);
		}
		return null;
	}

	/**
	 * Each common entity's type string is parsed as a JSON object and its keys are merged into one
	 * object. A later entity overwrites an earlier one's value for the same key. A type that is
	 * not JSON throws, which logActionSkillExtractionInfo catches.
	 */
	public static String logActionSkillEntities(List<QDEntityInfo> qdEntityInfoList){
		JSONObject extractedInformation = new JSONObject();
		if (qdEntityInfoList != null && qdEntityInfoList.size() > 0) {
			for (QDEntityInfo qdEntityInfo : qdEntityInfoList) {
				if (qdEntityInfo instanceof QDCommonEntity qdCommonEntity
						&& qdCommonEntity.getCommonEntityType() != null) {

					JSONObject entityInfo = new JSONObject(qdCommonEntity.getCommonEntityType());
					for (String key : entityInfo.keySet()) {
						extractedInformation.put(key, entityInfo.get(key));
					}
				}
			}
		}
		return extractedInformation.toString();
	}

	/**
	 * The loop keeps the last common entity in the list. Its type string is read as JSON with
	 * "action" and "module" keys. A missing key or invalid JSON throws, is logged, and yields
	 * null.
	 */
	public static Pair<String, String> getActionAndModuleFromQueryDetails(QueryDetails queryDetails){
		QDCommonEntity qdCommonEntity=null;
		try {
			for(QDEntityInfo qdEntityInfo : queryDetails.getQdEntityInfoList())
			{
				if(qdEntityInfo instanceof QDCommonEntity)
				{
					qdCommonEntity = (QDCommonEntity) qdEntityInfo;
				}
			}

			if(qdCommonEntity == null || qdCommonEntity.getCommonEntityType() == null){
				return null;
			}
			JSONObject entityInformation = new JSONObject(qdCommonEntity.getCommonEntityType());
			String action = entityInformation.getString("action");
			String moduleName = entityInformation.getString("module");
			return new Pair<>(action, moduleName);
		}catch (Exception e){
			LOGGER.log(Level.SEVERE, "Exception occurred in getting action and module from query details", e);
		}
		return null;
	}

	
	/**
	 * True only when the first CLIENT_OUTPUT token parses as JSON whose componentDetails holds
	 * exactly one component without "values". Every other case, including parse errors, gives
	 * FALSE.
	 */
	public static Boolean isClientOutputTextBased(QueryDetails queryDetails) {
		QDCommonEntity clientOutputEntity = getCommonEntityByType(queryDetails, "CLIENT_OUTPUT");
		if(clientOutputEntity != null)
		{
			String[] clientOutputTokensArr = clientOutputEntity.getTokens();
			if(clientOutputTokensArr != null &&  clientOutputTokensArr.length > 0)
			{
				String clientOutputStr = clientOutputTokensArr[0];
				try
				{
					JSONObject clientJson = new JSONObject(clientOutputStr);
					if(clientJson.has("componentDetails"))
					{
						JSONArray compnentsArr = clientJson.getJSONArray("componentDetails");
						if(compnentsArr.length() == 1)
						{
							JSONObject componentObj = compnentsArr.getJSONObject(0);
							if(!componentObj.has("values"))
							{
								return Boolean.TRUE;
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
		return Boolean.FALSE;
	}
	
	/**
	 * With exactly one component, returns its "text", or an empty string if it has none. With zero
	 * or several components, returns the whole JSON text. Without componentDetails, or on a parse
	 * error, returns an empty string.
	 */
	public static String getClientOutputText(QueryDetails queryDetails) {
		String clientOutput = "";
		QDCommonEntity clientOutputEntity = getCommonEntityByType(queryDetails, "CLIENT_OUTPUT");
		if(clientOutputEntity != null)
		{
			String[] clientOutputTokensArr = clientOutputEntity.getTokens();
			if(clientOutputTokensArr != null &&  clientOutputTokensArr.length > 0)
			{
				String clientOutputStr = clientOutputTokensArr[0];
				try
				{
					JSONObject clientJson = new JSONObject(clientOutputStr);
					if(clientJson.has("componentDetails"))
					{
						JSONArray compnentsArr = clientJson.getJSONArray("componentDetails");
						if(compnentsArr.length() == 1)
						{
							JSONObject componentObj = compnentsArr.getJSONObject(0);
							if(componentObj.has("text"))
							{
								clientOutput = componentObj.getString("text");
							}
						}
						else
						{
							return clientJson.toString();
						}
					}
				}
				catch(Exception e)
				{
					LOGGER.log(Level.SEVERE, "Exception occured in Client Json retrival", e);
				}
			}
		}
		return clientOutput;
	}

	/**
	 * Generates a JSON array containing an HTML component for the error message,
	 * plus a confirmation component for super admins on skill errors.
	 */

	public static JSONArray getComponentDetailsOutput(JSONObject skillErrorInfoJSON, Boolean isSkillErrorMessage){
		JSONArray componentDetailsArr = new JSONArray();
		try{
			// A missing or JSON-null errorMsg falls back to the default sentence. An explicitly
			// empty one yields an empty array with no components.
			String errorMsg = skillErrorInfoJSON.optString("errorMsg","Sorry, could not understand your question. Can you please provide more details or try rephrasing the question?");
			if(errorMsg == null || errorMsg.isEmpty()){
				return componentDetailsArr;
			}

			JSONObject htmlComponent = new JSONObject();

			String outputHTML = "<div style=\"line-height: 20px;margin: 0;\">";
			outputHTML += errorMsg;
			outputHTML += "</div>";

			htmlComponent = UIComponentsUtil.getHTMLComponent(outputHTML);
			componentDetailsArr.put(htmlComponent);

			// The confirmation component is added only for skill errors whose JSON carries
			// isSuperAdmin true. isSkillErrorMessage is unboxed, so it must be non-null.
			if (isSkillErrorMessage && skillErrorInfoJSON.optBoolean("isSuperAdmin", false)) {
				JSONObject buttonComponent = UIComponentsUtil.getConfirmationComponentForGenAIErrors(skillErrorInfoJSON);
				componentDetailsArr.put(buttonComponent);
			}

			return componentDetailsArr;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception occurred while creating component details for error message",e);
		}
		return componentDetailsArr;
	}

	/**
	 * Checks skillType before subSkill, ignoring case, and returns the matching argument in its
	 * original case. ("dashboard", "x") returns "dashboard"; any other pair falls back to "ZIA".
	 */
	public static String getSupportedSkillName(String skillType, String subSkill) {
		Set<String> actionSupportedSkills = new HashSet<>();
		actionSupportedSkills.add("DASHBOARD");
		actionSupportedSkills.add("SLIDESHOW");

		if (skillType != null && actionSupportedSkills.contains(skillType.toUpperCase())) {
			return skillType;
		} else if (subSkill != null && actionSupportedSkills.contains(subSkill.toUpperCase())) {
			return subSkill;
		}

		return "ZIA";
	}

	/**
	 * Unlike getSupportedSkillName, the module is checked case-sensitively against DASHBOARD and
	 * SLIDESHOW. A supported module returns that skill's model details, or an empty ModelDetails
	 * when no configuration is given.
	 */
	public static ModelDetails getActionModelDetails(SkillConfiguration skillConfigurations, QueryDetails queryDetails, QueryDetails previousQueryDetails) {
		Set<String> actionSupportedSkills = new HashSet<>();
		actionSupportedSkills.add("DASHBOARD");
		actionSupportedSkills.add("SLIDESHOW");
		try {
			String actionModule = getActionModule(queryDetails, previousQueryDetails);

			if (queryDetails != null && actionSupportedSkills.contains(actionModule)) {
				return (skillConfigurations != null ? NLPUtil.getSkillModelDetails(skillConfigurations, actionModule) : new ModelDetails());
			}
		}
		catch(Exception e){
			LOGGER.log(Level.SEVERE,"Exception occurred while getting model details",e);
		}
		// Reached for unsupported or null modules and after an exception: it uses the ACTION
		// sub-skill details, or an empty ModelDetails without a configuration.
		return (skillConfigurations != null ? NLPUtil.getSubSkillModelDetails(skillConfigurations, skillConfigurations.getAllowedSkillsWithSubSkill("ACTION"), "ACTION") : new ModelDetails());
	}

	/**
	 * The module is read only from queryDetails; null when it or its module is null.
	 */
	public static String getActionModule(QueryDetails queryDetails, QueryDetails previousQueryDetails) {
		if (queryDetails != null && queryDetails.getActionModule() != null) {
			return queryDetails.getActionModule();
		}
		return null;
	}
}
