/*
 * Turns a model's proposed edits of an existing slideshow into action-skill responses across
 * conversation turns. processSubskill seeds the previous query details with the slideshow's
 * current state, fetched through ModifyActionSkillHelper and filled with configured defaults.
 * setPopulatedInformationIntoQueryDetails then stores either a growing question history or the
 * model's edited JSON, with the views of added slides resolved to ids. getClientOutput diffs the
 * edited JSON against the previous state into ADD, DELETE and MODIFY operations, builds the client
 * response and writes the updated state back. Slideshow state lives in QueryDetails as one parent
 * QDFilter whose first token is the presentationInformation JSON and whose sub-criteria hold one
 * slide JSON each, next to the CURRENT_SKILL_QUESTIONS and CURRENT_SKILL_VIEW_DETAILS common
 * entities; the inherited previousQueryDetails, queryDetails, skillObjectHolder and
 * actionSkillMatchesHandler fields are read by several methods.
 */
package com.zoho.nlp.conversation.skills.action;

import com.zoho.nlp.conversation.resources.ConvUtil;
import com.zoho.nlp.conversation.skills.SkillObjectHolder;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.raz.dataholder.core.QDCriteriaSubHolder;
import com.zoho.nlp.dataholder.core.QDFilter;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.querydetails.QDCommonEntity;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.util.NLPUtil;
import com.zoho.nlp.viewsmetadata.ViewsMetaDataHolder;
import com.zoho.nlp.viewsmetadata.ViewsMetaDataModelAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SlideshowModifyActionSkillEngine extends ModifyActionSkillEngine{

	private static final Logger LOGGER = Logger.getLogger(SlideshowModifyActionSkillEngine.class.getName());
	
	
	@Override
	protected void processSubskill(QueryDetails queryDetails, DBDetails dbDetails) {
		NLPTracer.startMethodAction("SlideshowModifyActionSkillEngine.processSubskill", new StringTrace(""), Boolean.TRUE);
		// The live slideshow is fetched only when the current query details carry no
		// question-history entity, the entity setPopulatedInformationIntoQueryDetails writes when
		// the model asked a question.
		QDCommonEntity slideshowContextEntity = ConvUtil.getCommonEntityByType(queryDetails, "CURRENT_SKILL_QUESTIONS");
		if(slideshowContextEntity == null) {
			try {
				if(NLPUtil.isSlideshowDetailsFetchEnabled()) {
					// The first token of this entity is a JSON object with a string id, and
					// getClientOutput also reads a string title from it.
					QDCommonEntity slideshowViewEntity = ConvUtil.getCommonEntityByType(previousQueryDetails, "CURRENT_SKILL_VIEW_DETAILS");
					if(slideshowViewEntity != null) {
						String[] tokensArr = slideshowViewEntity.getTokens();
						JSONObject slideshowJson = new JSONObject(tokensArr[0]);
						String id = slideshowJson.getString("id");
						// Long.parseLong throws NumberFormatException for a non-numeric id, which
						// is caught and logged by the catch below.
						Long slideshowId = Long.parseLong(id);
						
						NLPTracer.addMessageAction("SlideshowModifyActionSkillEngine.processSubskill", new StringTrace("Slideshow Object Details: "+slideshowJson.toString()));
						
						// Null when the id is null, the fetch yields nothing or it fails;
						// otherwise the pair holds one {title, id, type} object per embedded view
						// and the slideshow's total slide count.
						Pair<JSONArray, Integer> slideshowMetaDataObj= getSlideshowMetaFromAPI(slideshowId, dbDetails);
						
						if(slideshowMetaDataObj != null) {
							
							JSONArray slideshowMetaDataObjArr = slideshowMetaDataObj.getFirst();
							Integer slidesCount = slideshowMetaDataObj.getSecond();
							if(slideshowMetaDataObjArr != null) {
								// Fill all the missing information using default values 
								JSONObject slideshowObj = getSlideshowJsonUsingDefaults(previousQueryDetails, slideshowMetaDataObjArr, slidesCount);
								// getSlideshowJsonUsingDefaults returns an empty object when no
								// slide defaults are configured; that empty object still reaches
								// setUpdatedSlideshowJson, which removes the previous turn's first
								// QDFilter and adds none in its place.
								if(slideshowObj != null) {
									
									NLPTracer.addMessageAction("SlideshowModifyActionSkillEngine.processSubskill", new StringTrace("Slideshow Obj after applying defaults: "+slideshowObj.toString()));
									
									// set the slideshow information as a QDFilter to previous QD
									setUpdatedSlideshowJson(previousQueryDetails, slideshowObj);
									
								}
							}
						}
					}
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE,"Exception occured while fetching the Slideshow Details from API", e);
			}
		}
		NLPTracer.endMethodAction("SlideshowModifyActionSkillEngine.processSubskill", new StringTrace(""));
	}
	
	
	/**
	 * A model result with a question key extends the question history and carries the previous
	 * turn's slideshow QDFilters forward as clones; any other result is taken as the edited
	 * slideshow JSON, its added slides are resolved to view ids and it is stored as the new
	 * slideshow QDFilter. In both cases the view-details tokens, which hold the slideshow id and
	 * title, are copied from the previous query details so they travel with the current ones.
	 */
	@Override
	protected void setPopulatedInformationIntoQueryDetails(QueryDetails queryDetails, JSONObject modifiedDetails, DBDetails dbDetails) {
		if(modifiedDetails.has("question")) {
			// If Zia asked a question, the response will come under this key
			// Set the questions to QD
			
			QDCommonEntity prevSlideshowContextEntity = ConvUtil.getCommonEntityByType(previousQueryDetails, "CURRENT_SKILL_QUESTIONS");
			String[] prevTokens = null;
			if(prevSlideshowContextEntity != null) {
				prevTokens = prevSlideshowContextEntity.getTokens();
			}
			
			// History entries are JSON strings of the form {question, answer} and the newest one
			// is still unanswered, so this turn's standardized query becomes its answer. Example:
			// [{q1,a1},{q2}] becomes [{q1,a1},{q2,answer:<this query>}]. The change is written
			// into the token array obtained from the previous entity.
			if(prevTokens != null && prevTokens.length > 0) {
				
				// Add current answer to the previous question
				String prevQuestion = prevTokens[prevTokens.length-1];
				JSONObject prevQuestionJson = new JSONObject(prevQuestion);
				prevQuestionJson.put("answer", queryDetails.getSentence().getStandardizedQuery());
				prevTokens[prevTokens.length-1] = prevQuestionJson.toString();
				
				
			}
			else if(prevTokens == null) {
				// First question
				// Set the slideshow information of previous QD as the question
				String actualQuestion = constructSlideInformationFromQD(previousQueryDetails).toString();
				// With no history yet, the pending question is the previous slideshow state
				// itself, stored as its JSON text, and this turn's query is recorded as its
				// answer.
				JSONObject prevQuestionJson = new JSONObject();
				prevQuestionJson.put("question", actualQuestion);
				prevQuestionJson.put("answer", queryDetails.getSentence().getStandardizedQuery());
				
				// Add this into token
				prevTokens = new String[1];
				prevTokens[0] = prevQuestionJson.toString();
			}
			
			// Add the current question jsonObj to the previous questions
			ArrayList<String> questionsArr = new ArrayList<String>();
			// A token array that is present but empty matched neither branch above, so the history
			// then starts with the new entry alone.
			questionsArr.addAll(Arrays.asList(prevTokens));
			JSONObject prevQuestionJson = new JSONObject();
			// The model's whole result, including its own question key, becomes the question of a
			// new unanswered entry; getClientOutput unwraps it twice to reach the inner question
			// text.
			prevQuestionJson.put("question", modifiedDetails.toString());
			questionsArr.add(prevQuestionJson.toString());
			
			
			// Get the new tokens
			prevTokens = questionsArr.toArray(new String[questionsArr.size()]);
			
			// Writing the history to the current query details makes getClientOutput return the
			// question, and makes processSubskill skip its fetch for these query details.
			QDCommonEntity slideshowContextEntity = ConvUtil.createAndGetQDCommonEntity(queryDetails, "CURRENT_SKILL_QUESTIONS", null);
			slideshowContextEntity.setTokens(prevTokens, Boolean.TRUE);
			queryDetails.addEntityInfo(slideshowContextEntity);
			
			// Add previous QDFilters to current QD as we have a question.
			for(QDEntityInfo entityInfo : previousQueryDetails.getQdEntityInfoList()) {
				if(entityInfo instanceof QDFilter) {
					QDFilter currQDFilter = (QDFilter) entityInfo;
					try {
						// Each clone gets a fresh id from ActionSkillHelper.getQDEntityId so the
						// current query details hold the same slideshow state as the previous
						// turn; a clone failure only logs and skips that filter.
						QDFilter clonedQDFilter = (QDFilter) currQDFilter.clone();
						clonedQDFilter.setId(ActionSkillHelper.getQDEntityId(queryDetails));
						queryDetails.addEntityInfo(clonedQDFilter);
					} catch (CloneNotSupportedException ex) {
						LOGGER.log(Level.SEVERE,"Unexpected Error occured while cloning QDFilter of slideshow", ex);
					}
				}
			}
			
		}
		else {
			// Slideshow JSON across the QDEntityInfo list in previous QD
			JSONObject previousSlideshowJson = constructSlideInformationFromQD(previousQueryDetails);
			
			
			// If there is any new information in views represented using ids, get the new list with ids and names(title)
			JSONObject modifiedOutputWithResolvedInformation = getResolvedInformationForModifiedOutput(modifiedDetails, previousSlideshowJson, dbDetails);
			
			
			// add the modified Details to QD as QDFilter
			setJsonAsQDFilterToQueryDetails(queryDetails, modifiedOutputWithResolvedInformation);
			
		}
		
		
		// Add the slideshowDetails common entity to the current QD also as same as previous QD
		QDCommonEntity slideshowContextEntity = ConvUtil.getCommonEntityByType(previousQueryDetails, "CURRENT_SKILL_VIEW_DETAILS");
		// Runs after either branch, so the current query details keep the slideshow id and title
		// whether the model asked a question or returned edits.
		if(slideshowContextEntity != null) {
			QDCommonEntity currSlideshowContextEntity = ConvUtil.createAndGetQDCommonEntity(queryDetails, "CURRENT_SKILL_VIEW_DETAILS", null);
			String[] tokensArr = slideshowContextEntity.getTokens();
			currSlideshowContextEntity.setTokens(tokensArr);
			queryDetails.addEntityInfo(currSlideshowContextEntity);
		}
		
		
	}
	
	
	
	
	@Override
	protected String getOpenAIPromptForModifyingInformation() {
		// Returns the configured prompt property as it is, or null when the property is unset.
		String propValue = NLPUtil.getPropertyValue("za.slideshow.modify.askzia.prompt.for.zia.turbo");
		if(propValue != null) {
			return propValue;
		}
		return null;
	}
	
	
	
	
	@Override
	public Boolean isQDCopyNeeded() {
		// Already previous QDEntityInfo list is copied to current QD.
		// So no need to get it from Context and add it again to the current QD
		return Boolean.FALSE;
	}
	
	
	
	
	
	/**
	 * Rewrites the model's slidesInformation into one entry per previous slide, in the previous
	 * order, followed by the added slides with their view names resolved to ids. The alignment
	 * matters because identifyOperationsOfSlideshow pairs slides by array position: index i must
	 * describe previous slide i, and anything past the previous length is treated as an added
	 * slide. modifiedDetails is changed in place and returned; input without slidesInformation
	 * comes back untouched.
	 */
	private JSONObject getResolvedInformationForModifiedOutput(JSONObject modifiedDetails, JSONObject previousSlideshowJson, DBDetails dbDetails) {
		
		if(modifiedDetails != null && modifiedDetails.length()>0) {
			// modified details might be only slidesInformation
			if(modifiedDetails.has("slidesInformation")) {
				
				JSONArray addedSlidesArr = new JSONArray();
				JSONArray updatedSlidesArr = new JSONArray();	// Modified slides Array. This may or may not have all slides
				HashMap<Integer, JSONObject> slideIdVsJson = new HashMap<Integer, JSONObject>();
				
				// Previous slidesInformation
				JSONArray prevSlidesArr = previousSlideshowJson.getJSONArray("slidesInformation");
				// After modification slidesInformation
				JSONArray currentSlidesArr = modifiedDetails.getJSONArray("slidesInformation");
				
				// Ids of views already in the slideshow; resolution skips them so an added slide
				// never repeats an existing view.
				HashSet<String> existingViewsArr = new HashSet<String>();
				
				
				
				// Get the new slides added in current Turn.
				for(int i=0;i<currentSlidesArr.length();i++) {
					
					JSONObject currSlide = currentSlidesArr.getJSONObject(i);
					
					// Slides the model flags with an added key are new; every other slide must
					// carry an integer slideId and is indexed by it, a later duplicate id
					// overwriting an earlier one.
					if(currSlide.has("added")) {
						addedSlidesArr.put(currSlide);
					}
					else {
						Integer slideId = currSlide.getInt("slideId");
						slideIdVsJson.put(slideId, currSlide);
					}
					
					
				}
				
				
				// Iterate in order and replace the modified information to updated slides creation
				for(int i=0;i < prevSlidesArr.length();i++) {
					JSONObject currSlide = prevSlidesArr.getJSONObject(i);
					Integer slideId = currSlide.getInt("slideId");
					if(slideIdVsJson.containsKey(slideId)) {
						updatedSlidesArr.put(slideIdVsJson.get(slideId));
					}
					else {
						// An empty object keeps position i aligned with previous slide i and,
						// having no keys, yields no operation in compareJsonObjects. Example:
						// previous ids 1,2,3 with only slide 2 returned by the model gives [{},
						// slide2, {}].
						updatedSlidesArr.put(new JSONObject());
					}
					
					
					// also get the views added in the existing Slideshow
					if(currSlide.has("viewId")) {
						// Previous slides hold their views under viewId with a capital I, the key
						// getSlideshowJsonUsingDefaults and addSlide write; resolved views on
						// added slides use viewid instead.
						JSONArray viewsArr = currSlide.getJSONArray("viewId");
						for(int j=0;j<viewsArr.length();j++) {
							JSONObject viewObj = viewsArr.getJSONObject(j);
							if(viewObj.has("id")) {
								String viewId = viewObj.getString("id");
								existingViewsArr.add(viewId);
							}
						}
					}
				}
				
				
				// Add the new information of added slides
				for(int k=0;k<addedSlidesArr.length();k++) {
					JSONObject currSlide = addedSlidesArr.getJSONObject(k);
					JSONObject updatedSlideJson = new JSONObject();
					
					
					// An added slide must carry an integer slideId; this read is outside the try
					// below, so a missing one propagates out of the method.
					Integer slideId = currSlide.getInt("slideId");
					String name = currSlide.optString("viewName", null);
					String type = currSlide.optString("viewType", null);
					
					
					updatedSlideJson.put("slideId", slideId);
					// A null viewName leaves title unset, because org.json's put removes the key
					// when given a null value.
					updatedSlideJson.put("title", name);
					
					if(currSlide.has("includeinsights")) {
						updatedSlideJson.put("includeinsights", currSlide.get("includeinsights"));
					}
					
					try {
						if(name != null && type != null) {
							// The thread-local flag is set only around the lookup and removed in
							// the finally block, including when resolution throws.
							NLPThreadLocal.setAttribute("THREADLOCAL_KEY_CONV_ACTION_SKILL", "true");
							
							// Builds a single-criterion filter on the viewname token whose
							// standardized value is the requested view name, which
							// resolveQdCriteria hands to the matches handler.
							QDFilter qdFilter = new QDFilter();
							qdFilter.setTokens(new String[] {"viewname"});
							qdFilter.setId(0);
							QDCriteriaSubHolder qdCriteriaSubHolder = new QDCriteriaSubHolder();
							qdCriteriaSubHolder.setStandardizedTokens(new String[] {name});
							List<QDCriteriaSubHolder> qdCriteriaSubHolderList = new ArrayList<QDCriteriaSubHolder>();
							qdCriteriaSubHolderList.add(qdCriteriaSubHolder);
							qdFilter.setQDCriteriaSubHolderList(qdCriteriaSubHolderList);
							
							// queryDetails, skillObjectHolder and actionSkillMatchesHandler here
							// are the inherited fields, not the query details passed to
							// setPopulatedInformationIntoQueryDetails.
							EntityResolvedInformation[] resolvedInformation = resolveQdCriteria(qdFilter, queryDetails, existingViewsArr, skillObjectHolder, actionSkillMatchesHandler, dbDetails);
							
							JSONArray resolveInfoJsonArr = new JSONArray();
							if(resolvedInformation != null && resolvedInformation.length > 0) {
								for(EntityResolvedInformation entityResolvedInformation : resolvedInformation) {
									JSONObject resolveInfoObj = new JSONObject();
									String viewId = entityResolvedInformation.getId();
									
									// If the view is already existing in slideshow, ignore it
									if(!existingViewsArr.contains(viewId)) {
										resolveInfoObj.put("name", entityResolvedInformation.getName());
										resolveInfoObj.put("type", entityResolvedInformation.getType());
										resolveInfoObj.put("id", viewId);
										resolveInfoJsonArr.put(resolveInfoObj);
									}
								}
							}
							// Only matches not already in the slideshow are stored under viewid;
							// getClientOutputFromIdentifiedOperations needs that key to add the
							// slide and otherwise answers with a no-match text.
							if(resolveInfoJsonArr != null && resolveInfoJsonArr.length() > 0) {
								updatedSlideJson.put("viewid", resolveInfoJsonArr);
							}
						}
						// Appended only when the try body completes, so a slide whose lookup
						// throws is logged and left out of the result.
						updatedSlidesArr.put(updatedSlideJson);
					}
					catch(Exception e) {
						LOGGER.log(Level.SEVERE, "Unexpected exception occurred while fetching resolved information for modify action skill openAI output", e);
					}
					finally {
						NLPThreadLocal.removeAttribute("THREADLOCAL_KEY_CONV_ACTION_SKILL");
					}
					
				}
				
				
				// Final order: one entry per previous slide, then each added slide. Example: 3
				// previous slides and 1 added slide give 4 entries with the added one at index 3.
				setSlidesArr(modifiedDetails, updatedSlidesArr);
				
			}
		}
		
		
		return modifiedDetails;
	}
	
	
	
	
	
	
	
	/**
	 * Resolves a view-name filter to candidate views, skipping ids already in the slideshow and
	 * capping the list. The matches handler runs with the query details set to action CREATE and
	 * module SLIDESHOW, and the original action type and module are restored right after. The cap
	 * is the configured slideshow view list limit, raised to 20 while the add-slide component is
	 * enabled: with a limit of 5 and the component on, collection stops at the 20th new view; with
	 * it off, at the 5th.
	 */
	private EntityResolvedInformation[] resolveQdCriteria(
			QDFilter qdCriteria,
			QueryDetails queryDetails,
			HashSet<String> existingViewsArr,
			SkillObjectHolder skillObjectHolder,
			ActionSkillMatchesHandler actionSkillMatchesHandler, DBDetails dbDetails) {
		
		String action = queryDetails.getActionType();
		String module = queryDetails.getActionModule();
		
		queryDetails.setActionType("CREATE");
		queryDetails.setActionModule("SLIDESHOW");
		
		// Returns an ordered map of view id to title; its order decides which views survive the
		// cap.
		LinkedHashMap<String, String> actionSkillMatches = actionSkillMatchesHandler.populateMatchesForEntities(skillObjectHolder, actionSkillMatchesHandler, queryDetails, qdCriteria, dbDetails);
		
		queryDetails.setActionType(action);
		queryDetails.setActionModule(module);
		
		
		ArrayList<EntityResolvedInformation> resolvedInfoArr = new ArrayList<EntityResolvedInformation>();
		ArrayList<EntityResolvedInformation> ignoredResolvedInfoArr = new ArrayList<EntityResolvedInformation>();
		
		Boolean gotEnoughViews = Boolean.FALSE;
		
		int count = 0;
		if(actionSkillMatches != null) {
			
			ViewsMetaDataHolder viewsMetaDataHolder = ViewsMetaDataModelAPI.getViewsMetaDatabase(dbDetails);
				
			for(Map.Entry<String, String> entry : actionSkillMatches.entrySet()) {
				
				String id = entry.getKey();
				String title = entry.getValue();
				// Keys must be numeric view ids, or Long.parseLong throws; a type the views
				// metadata does not know becomes chart.
				String type = viewsMetaDataHolder.getViewTypeForId(Long.parseLong(entry.getKey()));
				if(type == null) {
					type = "chart";
				}
				
				
				// Views already in the slideshow are skipped and do not count toward the cap.
				if(!existingViewsArr.contains(id)) {
					EntityResolvedInformation entityResolvedInformation = new EntityResolvedInformation(title, id, type);
					
					resolvedInfoArr.add(entityResolvedInformation);
					count += 1;
					
				}
				
				
				if(count >= NLPUtil.getSlideshowViewListLimit()) {
					// If it is AddView in slideshow, show up to 20 views in list
					if(NLPUtil.isSlideshowAddSlideComponentEnabled() && (count < 20)) {
						continue;
					}
					else {
						gotEnoughViews = Boolean.TRUE;
						break;
					}
				}
				
				
			}
		}
		
		
		if(!gotEnoughViews) {
			// If we don't have enough number of views after iterating all views, add the ignoredViews
			for(EntityResolvedInformation resolvedInformation : ignoredResolvedInfoArr) {
				resolvedInfoArr.add(resolvedInformation);
				count += 1;
				if(count >= NLPUtil.getSlideshowViewListLimit()) {
					// If Add View in slideshow feature is enabled, show up to 20 views
					if(NLPUtil.isSlideshowAddSlideComponentEnabled() && (count < 20)){
						continue;
					}
					else {
						break;
					}
				}
			}
			
		}
		
		
		
		// An empty array, not null, comes back when nothing matched.
		return resolvedInfoArr.toArray(new EntityResolvedInformation[resolvedInfoArr.size()]);
	}
	
	
	
	
	
	
	/**
	 * An open question from the model takes priority and is returned as plain text. Otherwise the
	 * edited JSON stored on the current query details is diffed against the previous turn's
	 * slideshow state; when operations are found they produce the client action, and the previous
	 * state with those operations applied replaces the stored JSON. With no operations, a
	 * no-modifications text is returned and the previous state is stored unchanged.
	 */
	@Override
	public JSONObject getClientOutput(
			SkillObjectHolder skillObjectHolder,
			ActionSkillMatchesHandler actionSkillMatchesHandler,
			QueryDetails queryDetails, String[] missingEntitiesArr,
			Object serviceContext, DBDetails dbDetails) {
		
		// If ZiaTurbo asked us for questions, show questions first
		QDCommonEntity questionsContext = ConvUtil.getCommonEntityByType(queryDetails, "CURRENT_SKILL_QUESTIONS");
		
		if(questionsContext != null) {
			
			// Get ActualQuestions
			
			String[] prevTokens = questionsContext.getTokens();	// Assumes at least one token in questionsContext
			
			// The last token is the newest entry, written as {question: <model result JSON text>},
			// and the inner result has its own question key, hence the two getString calls.
			// Example: {"question":"{\"question\":\"Which theme?\"}"} yields Which theme?.
			String prevQuestion = prevTokens[prevTokens.length-1];
			
			JSONObject prevQuestionJson = new JSONObject(prevQuestion);
			
			String question = new JSONObject(prevQuestionJson.getString("question")).getString("question");
			
			return getSlideshowTextComponent(question);
		}
		
		
		// If Slideshow Modify completion, then JSON can be found as QDFilter in QueryDetails
		JSONObject llmOutputJson = getJsonObjectFromQDFilter(queryDetails);
		
		// Without a view-details entity on the previous query details the id stays null and the
		// title empty, and both are passed into the client params as they are.
		String slideshowId = null;
		String slideshowTitle = "";
		QDCommonEntity slideshowContextEntity = ConvUtil.getCommonEntityByType(previousQueryDetails, "CURRENT_SKILL_VIEW_DETAILS");
		if(slideshowContextEntity != null) {
			JSONObject contextObj = new JSONObject(slideshowContextEntity.getTokens()[0]);
			slideshowId = contextObj.getString("id");
			slideshowTitle = contextObj.getString("title");
		}
		
		
		// The previous turn's QDFilter holds the state before this turn's edits; the current one
		// holds the model's edited JSON with its resolved views.
		JSONObject previousSlideshowJson = constructSlideInformationFromQD(previousQueryDetails);
		JSONObject currentSlideshowJson = constructSlideInformationFromQD(queryDetails);
		
		NLPTracer.startMethodAction("SlideshowModifyActionSkillEngine.getClientOutput", new StringTrace("Previous Slideshow Json : "+previousSlideshowJson), Boolean.TRUE);
		NLPTracer.endMethodAction("SlideshowModifyActionSkillEngine.getClientOutput", new StringTrace("Current Slideshow Json : "+currentSlideshowJson));
		
		
		JSONObject identifiedOperations = identifyOperationsOfSlideshow(llmOutputJson, previousSlideshowJson, slideshowId, dbDetails);
		
		JSONObject clientOutput = null;
		
		
		// identifyOperationsOfSlideshow returns an empty object when it records nothing, which
		// happens when no tracked field changed and no withlogin key is present.
		if(identifiedOperations.length() > 0) {
			
			// Get the action skill response from the identified operations
			clientOutput = getClientOutputFromIdentifiedOperations(identifiedOperations, slideshowId, slideshowTitle, dbDetails, previousSlideshowJson, currentSlideshowJson);

			// Set the updated Slideshow JSON
			// Strategy would be remove prev QDFilters and add a new QDFilter
			JSONObject updatedSlideshowJson = getUpdatedSlideshowJson(previousSlideshowJson, identifiedOperations);
			
			// Replaces the first QDFilter of the current query details, which held the model's
			// JSON, with the previous state plus the applied operations, so the stored state
			// follows the renumbering done by removeSlide and addSlide rather than the raw model
			// output.
			setUpdatedSlideshowJson(queryDetails, updatedSlideshowJson);
		}
		else {
			clientOutput = getSlideshowTextComponent("Looks like there is no modifications happened. Try another query");
			
			// No modifications, so set the modified JSON as same as previous one
			setUpdatedSlideshowJson(queryDetails, previousSlideshowJson);
		}
		
		
		return clientOutput;
	}
	
	
	
	
	
	
	
	// Action skill response that displays only a text
	private static JSONObject getSlideshowTextComponent(String text) {
		// Every text reply is an intermediate EXPORT response with REPORT as its only subskill, a
		// single text component and empty extractedParams.
		JSONObject actionSkillResponse = new JSONObject();
		actionSkillResponse.put("action", "EXPORT");
		JSONArray modulesArr = new JSONArray();
		modulesArr.put("REPORT");
		
		actionSkillResponse.put("subSkills", modulesArr);
		
		JSONArray componentDetails = new JSONArray();
		componentDetails.put(ActionSkillHelper.createTextComponent(text, null));
		actionSkillResponse.put("componentDetails", componentDetails);
		actionSkillResponse.put("state", ActionSkillResponseState.INTERMEDIATE);
		actionSkillResponse.put("extractedParams", new JSONObject());
		
		return actionSkillResponse;
	}
	
	
	
	
	
	
	
	/**
	 * Only the first QDFilter in the list is removed; the loop breaks right after, which also
	 * keeps the list from changing while it is being iterated. A non-empty list without any
	 * QDFilter still receives the new filter.
	 */
	private static void setUpdatedSlideshowJson(QueryDetails queryDetails, JSONObject updatedSlideshowJson) {
		// We need to remove the old QDFilter from current QD (we already had it from previous QD)
		// Add the new QDFilter
		
		
		if(queryDetails.getQdEntityInfoList() != null && !queryDetails.getQdEntityInfoList().isEmpty()) {
			for(QDEntityInfo entityInfo : queryDetails.getQdEntityInfoList()) {
				if(entityInfo instanceof QDFilter) {
					int entityInfoId = entityInfo.getId();
					queryDetails.removeEntityInfo(Integer.valueOf(entityInfoId));
					break;
				}
			}
		}
		else {	// If there are no QDEntityInfo in current QD then nothing is updated
			return;
		}
		
		// Now we have removed the previous QDFilter, so add a new QDFilter with new information
		setJsonAsQDFilterToQueryDetails(queryDetails, updatedSlideshowJson);
		
	}
	
	
	
	
	/**
	 * Stores a slideshow JSON as one parent QDFilter: its single token is the
	 * presentationInformation JSON text and its sub-criteria hold one QDFilter per slide, each
	 * with the slide JSON as its only token. Keys are matched ignoring case and any other
	 * top-level key is dropped. Nothing is added for a null or empty JSON; without
	 * presentationInformation the parent has no tokens. Example: 2 slides give a parent with 2
	 * sub-filters, every filter taking its own id from ActionSkillHelper.getQDEntityId.
	 */
	private static void setJsonAsQDFilterToQueryDetails(QueryDetails queryDetails, JSONObject slideshowJson) {
		if(slideshowJson != null && slideshowJson.length()>0) {
			
			QDFilter presentationInformation = new QDFilter();
			presentationInformation.setId(ActionSkillHelper.getQDEntityId(queryDetails));
			
			ArrayList<QDFilter> slideInformationFilters = new ArrayList<QDFilter>();
			
			
			for(String presentationInfoKey : slideshowJson.keySet()) {
				
				if(presentationInfoKey.equalsIgnoreCase("presentationInformation")) {
					presentationInformation.setTokens(new String[] {(slideshowJson.getJSONObject(presentationInfoKey).toString())});
				}
				
				if(presentationInfoKey.equalsIgnoreCase("slidesInformation")) {
					JSONArray slideInfoArr = slideshowJson.getJSONArray(presentationInfoKey);
					
					// For every slide information create a new QDFilter 
					// Actual Information is present in the tokens field of QDFilter
					for(int i=0; i<slideInfoArr.length(); i++) {
						JSONObject slideInfoObj = slideInfoArr.getJSONObject(i);
						
						QDFilter slideInfoFilter = new QDFilter();
						slideInfoFilter.setId(ActionSkillHelper.getQDEntityId(queryDetails));
						slideInfoFilter.setTokens(new String[] {(slideInfoObj.toString())});
						slideInformationFilters.add(slideInfoFilter);
					}
					
				}
			}
			
			if(slideInformationFilters.size() > 0) {
				presentationInformation.setSubCriteria(slideInformationFilters.toArray(new QDFilter[slideInformationFilters.size()]));
			}
			
			queryDetails.addEntityInfo(presentationInformation);
		}
	}
	
	
	
	
	
	
	
	// The QDFilter consists of Slideshow information and each slide information(with viewId and names).
	// Construct all these using QDEntityInfo list of the QD
	private static JSONObject getJsonObjectFromQDFilter(QueryDetails queryDetails) {
		
		JSONObject llmOutputJson = new JSONObject();
		
		if(queryDetails.getQdEntityInfoList() != null && !queryDetails.getQdEntityInfoList().isEmpty()) {
			// Every QDFilter in the list is read and only its first token is parsed; a later
			// filter overwrites the presentationInformation or slidesInformation taken from an
			// earlier one.
			for(QDEntityInfo entityInfo : queryDetails.getQdEntityInfoList()) {
				
				if(entityInfo instanceof QDFilter) {
					QDFilter presentationInformation = (QDFilter) entityInfo;
					
					if(presentationInformation.getTokens() != null) {
						
						String presentationInfoKey = "presentationInformation";
						JSONObject presentationInfoObj = new JSONObject(presentationInformation.getTokens()[0]);
						
						llmOutputJson.put(presentationInfoKey, presentationInfoObj);
						
					}
					
					if(presentationInformation.getSubCriteria() != null) {
						
						String slidesInfoKey = "slidesInformation";
						JSONArray slidesInfoArr = new JSONArray();
						
						
						for(QDFilter slideInfoFilter : presentationInformation.getSubCriteria()) {
							
							String slideInfoStr = slideInfoFilter.getTokens()[0];
							JSONObject slideInfoObj = new JSONObject(slideInfoStr);
							
							slidesInfoArr.put(slideInfoObj);
						}
						
						
						llmOutputJson.put(slidesInfoKey, slidesInfoArr);
						
					}
					
				}
				
			}
		}
		
		return llmOutputJson;
	}
	
	
	
	
	
	
	
	
	// Generates the action skill response for the identified operations
	// Actions are Add, Delete, Modify
	// componentDetails are generated by us
	// Only the first generated client output is returned
	
	private static JSONObject getClientOutputFromIdentifiedOperations(JSONObject identifiedOperations, String slideshowId, String slideshowTitle, DBDetails dbDetails, JSONObject previousSlideshowJson, JSONObject currentSlideshowJson) {
		
		// identifiedOperations has the shape addOperationsToJson builds: action, then module, then
		// a list of {actual, output, key} entries; outputs are collected while walking those keys.
		JSONArray clientOutputArr = new JSONArray();
		
		ViewsMetaDataHolder viewsMetaDataHolder = ViewsMetaDataModelAPI.getViewsMetaDatabase(dbDetails);
		
		for(String action : identifiedOperations.keySet()) {
			
			JSONObject moduleJson = identifiedOperations.getJSONObject(action);
			
			for(String module : moduleJson.keySet()) {
				
				JSONArray valuesArr = moduleJson.getJSONArray(module);
				
				// Collate all delete slides in a single client output
				if(action.equals("DELETE") && module.equals("slide")) {
					
					// All DELETE slide entries are collated into one client output: the slide
					// indexes go into slideIndex or, when the deletes are view based, the views to
					// drop go into finalValues.
					JSONObject params = new JSONObject();
					params.put("slideshowId", slideshowId);
					JSONArray slideIndexesArr = new JSONArray();
					
					// Views of slides that are not deleted by position
					JSONArray viewInfoArr = new JSONArray();
					
					JSONArray ignoredViewsSlideIndexesArr = new JSONArray();
					
					for(int i=0;i<valuesArr.length();i++) {
						
						JSONObject currentValueObj = valuesArr.getJSONObject(i);
						
						JSONObject llmOutputSlide = currentValueObj.getJSONObject("output");
						
						currentValueObj.getJSONObject("actual");
						
						getSlideCount(previousSlideshowJson);
						
						
						// The slide id is shifted by one before it is sent, e.g. slideId 2 becomes
						// slideIndex "3"; a non-numeric id is logged and kept unchanged.
						String slideIndex = getSlideId(llmOutputSlide);
						try {
							int currentSlideIndex = Integer.parseInt(slideIndex);
							currentSlideIndex += 1;
							slideIndex = ""+currentSlideIndex;
						}
						catch(Exception e) {
							LOGGER.log(Level.SEVERE, "Exception occured when converting slide index string to int");
						}
						
						
						
						// Slides without an ispositionbased flag are deleted by index.
						Boolean isPositionBased = Boolean.TRUE;
						
						if(llmOutputSlide.has("ispositionbased")) {
							isPositionBased = llmOutputSlide.getBoolean("ispositionbased");
						}
						
						if(isPositionBased) {
							slideIndexesArr.put(slideIndex);
						}
						else {
							// slideIndex = slideId+1
							JSONObject viewInfo = getViewInfoFromJsonUsingSlideId(previousSlideshowJson, getSlideId(llmOutputSlide));
							// The view is looked up by the slide's unshifted id in the previous
							// state and is used only when it has an id and the views metadata
							// still returns a title for it; otherwise the slide falls back to
							// deletion by its shifted index.
							Boolean viewConsidered = Boolean.FALSE;
							if(viewInfo != null && viewInfo.has("id")) {
								
								String currentViewId = viewInfo.getString("id");
								String currentViewType = viewInfo.getString("type");
								String currentViewTitle = viewInfo.getString("title");
								
								String viewTitle = viewsMetaDataHolder.getViewTitleForId(Long.parseLong(currentViewId));
								
								if(viewTitle != null) {
									
									// Slide view types are lower-case forms such as report, and
									// they are sent in reports-format names, e.g. report becomes
									// AnalysisView.
									String currentReportsViewType = getReportsFormatViewType(currentViewType);
									
									JSONObject updatedViewInfo = new JSONObject();
									updatedViewInfo.put("id", currentViewId);
									updatedViewInfo.put("type", currentReportsViewType);
									updatedViewInfo.put("title", currentViewTitle);
									viewInfoArr.put(updatedViewInfo);
									viewConsidered = Boolean.TRUE;
								}
								
							}
							if(!viewConsidered) {
								ignoredViewsSlideIndexesArr.put(slideIndex);
							}
						}
					}
					JSONObject viewObj = null;
					// Only one form is sent, in this priority: position-based indexes, then views,
					// then fallback indexes; with both position-based and view-based deletes
					// present, only the indexes go out.
					if(slideIndexesArr.length() > 0) {
						params.put("slideIndex", slideIndexesArr);
					}
					else if(viewInfoArr.length() > 0) {
						viewObj = new JSONObject();
						viewObj.put("viewid",viewInfoArr);
					}
					else if(ignoredViewsSlideIndexesArr.length() > 0) {
						params.put("slideIndex", ignoredViewsSlideIndexesArr);
						
					}
					
					// Sent as a final response with no components; viewObj stays null unless
					// view-based deletes were collected.
					clientOutputArr.put(getClientOutputJson(action, module, params, viewObj, new JSONArray(), "final", dbDetails));
					
				}
				else {
					
					// One client output for every operation
					for(int i=0;i<valuesArr.length();i++) {
						
						JSONObject currentValueObj = valuesArr.getJSONObject(i);
						
						JSONObject llmOutputSlide = currentValueObj.getJSONObject("output");
						
						currentValueObj.getJSONObject("actual");
						
						JSONObject params = new JSONObject();
						
						JSONObject viewObj = null;
						
						// Key val along with module and action
						Integer prevSlideCount = getSlideCount(previousSlideshowJson);
						// key is set on MODIFY entries and names the changed field, e.g. theme or
						// withlogin.
						String key = currentValueObj.optString("key", null);
						params.put("slideshowId", slideshowId);
						
						
						if(action.equals("ADD")) {
							
							if(module.equals("slide")) {
								
								// The raw slide id is used here, without the +1 shift applied for
								// deletes; a non-numeric id leaves slideIndexVal null and so no
								// slideIndex param is sent.
								String slideIndex = getSlideId(llmOutputSlide);
								Integer slideIndexVal = null;
								try {
									slideIndexVal = Integer.parseInt(slideIndex);
								}
								catch(Exception e) {}
								
								
								// The presence of includeinsights, not its value, decides whether
								// insights "1" is sent.
								String insightsVal = llmOutputSlide.has("includeinsights") ? "1":null;
								
								if(insightsVal != null) {
									params.put("insights", insightsVal);
								}
								
								// A slide with no resolved views ends the whole method with a text
								// reply, dropping any outputs gathered for other operations.
								// Example: title Sales gives No matches found for "Sales".
								if(!llmOutputSlide.has("viewid")) {
									
									String title = null;
									if(llmOutputSlide.has("title")) {
										title = llmOutputSlide.getString("title");
									}
									
									String message = "No matches found";
									if(title != null) {
										message += " for \""+title+"\"";
									}
									return getSlideshowTextComponent(message);
								}
								
								JSONArray viewObjArr = null;
								
								JSONArray resolvedInfoArr = llmOutputSlide.getJSONArray("viewid");
								
								// The index is sent only when it lies within the existing slides.
								// Example: with a slidecount of 4, slideId 3 sends slideIndex "3"
								// while slideId 5 sends none.
								if((slideIndexVal != null && prevSlideCount != null) && (slideIndexVal.intValue() <= prevSlideCount.intValue())) {
									params.put("slideIndex", slideIndex);
								}
								
								// More matches than the limit, with the add-slide component on,
								// become an intermediate response holding a multiselect of all
								// matches and a confirmation button; this returns at once, like
								// the no-match case. Each match is copied with its name key
								// renamed to title.
								if((resolvedInfoArr.length() > NLPUtil.getSlideshowViewListLimit()) && NLPUtil.isSlideshowAddSlideComponentEnabled()) {
									
									String comp1Str = "{\"text\":\"There are multiple matches present, choose the views that needs to be added in the slideshow.\",\"componentType\":\"multiselect\",\"key\":\"name\",\"componentGroup\":\"0\"}";
									String comp2Str = "{\"componentGroup\":\"0\",\"componentType\":\"confirmation\",\"text\":\"Please confirm adding the slides.\",\"buttons\":[{\"text\":\"Add Slide\",\"execute\":\"ADD\"}]}";
									
									JSONArray outputCompJson = new JSONArray();
									
									// component 1
									
									JSONObject comp1Json = new JSONObject(comp1Str);
									JSONArray updatedResolvedInfoArr = new JSONArray();
									for(int k=0;k<resolvedInfoArr.length();k++) {
										JSONObject currentResolvedInfo = resolvedInfoArr.getJSONObject(k);
										JSONObject updatedCurrResolvedInfo = new JSONObject(currentResolvedInfo.toString());
										String title = updatedCurrResolvedInfo.getString("name");
										
										updatedCurrResolvedInfo.remove("name");
										updatedCurrResolvedInfo.put("title", title);
										
										updatedResolvedInfoArr.put(updatedCurrResolvedInfo);
									}
									
									comp1Json.put("values", updatedResolvedInfoArr);
									
									outputCompJson.put(comp1Json);
									
									
									// component 2
									JSONObject comp2Json = new JSONObject(comp2Str);
									
									outputCompJson.put(comp2Json);
									
									// Response as multiselect component
									return getClientOutputJson(action, module, params, null, outputCompJson, "intermediate", dbDetails);
									
									
								}
								else {
									
									// Otherwise only the first resolved view is added, even when
									// several matched within the limit.
									if(resolvedInfoArr.length() > 0) {
										viewObjArr = new JSONArray();
										viewObjArr.put(resolvedInfoArr.getJSONObject(0));
									}
								}
								
								if(viewObjArr != null) {
									viewObj = new JSONObject();
									viewObj.put("viewid", viewObjArr);
								}
							}
						}
						else if(action.equals("MODIFY")) {
							
							// MODIFY values are read from the model output at the entry's key, so
							// theme takes the theme value and title the title value.
							if(module.equals("theme")) {
								Object expectedValue = llmOutputSlide.get(key);
								
								params.put("themeName", expectedValue);
							}
							else if(module.equals("permission")) {
								// withlogin false => private link, true => public link
								Object expectedValue = llmOutputSlide.get(key);
								
								// A Boolean, or a string other than true ignoring case, decides
								// the link; any other value type counts as with login. Example:
								// "False" gives privateLink "true", and a number gives privateLink
								// "false".
								Boolean isWithLogin = Boolean.TRUE;
								if(expectedValue instanceof String) {
									isWithLogin = ((String)expectedValue).equalsIgnoreCase("true");
								}
								if(expectedValue instanceof Boolean) {
									isWithLogin = (Boolean)expectedValue;
								}
								
								if(!isWithLogin) {
									// go private
									params.put("privateLink", "true");
								}
								else {
									// go public
									params.put("privateLink", "false");
								}
								
								
							}
							else if(module.equals("title")) {
								Object expectedValue = llmOutputSlide.get(key);
								params.put("title", expectedValue);
							}
						}
						
						// Deleting the slideshow names the slideshow itself, built from the
						// view-details id and title, in finalValues and drops slideshowId from the
						// params.
						if(action.equals("DELETE") && module.equals("slideshow")) {
							
							JSONArray viewObjArr = new JSONArray();
							
							JSONObject currentObj = new JSONObject();
							currentObj.put("title", slideshowTitle);
							currentObj.put("id", slideshowId);
							currentObj.put("type", "slideshow");
							
							viewObjArr.put(currentObj);
							
							viewObj = new JSONObject();
							viewObj.put("viewid", viewObjArr);
							
							
							params.remove("slideshowId");
						}
						
						// Each of these operations adds its own final output, but only the first
						// collected output is returned below.
						clientOutputArr.put(getClientOutputJson(action, module, params, viewObj, new JSONArray(), "final", dbDetails));
					}
				}
			}
		}
		
		
		// Null only when no output was built.
		if(clientOutputArr.length() > 0) {
			return clientOutputArr.getJSONObject(0);
		}
		
		return null;
	}
	
	
	
	
	
	
	
	
	
	/**
	 * Diffs the model's slideshow JSON against the actual one into the {action: {module:
	 * [entries]}} shape of addOperationsToJson; both inputs must hold presentationInformation and
	 * slidesInformation or getJSONObject and getJSONArray throw. A deleted flag on the
	 * presentation records one DELETE slideshow; otherwise changed presentation fields become
	 * MODIFY entries. Slides are paired by array position: a deleted flag records DELETE slide,
	 * other pairs are compared field by field, and model slides past the actual count that have a
	 * slide id record ADD slide. Actual slides beyond the model's array are left alone.
	 */
	private static JSONObject identifyOperationsOfSlideshow(JSONObject llmOutput, JSONObject actualJson, String slideshowId, DBDetails dbDetails) {
        
		JSONObject identifiedOperations = new JSONObject();
		
        // Extract and compare presentation information
        JSONObject existingPresentationInfo = actualJson.getJSONObject("presentationInformation");
        JSONObject llmPresentationInfo = llmOutput.getJSONObject("presentationInformation");
        
        if(llmPresentationInfo.has("deleted") && llmPresentationInfo.getBoolean("deleted")) {
			
			addOperationsToJson(identifiedOperations, "DELETE", "slideshow", existingPresentationInfo, llmPresentationInfo, null, null);
			
		}
		else {
			compareJsonObjects(existingPresentationInfo, llmPresentationInfo,  "presentationInformation", slideshowId, dbDetails, identifiedOperations);
		}
        
        
        // Extract and compare slides information
        JSONArray actualSlides = actualJson.getJSONArray("slidesInformation");
        JSONArray llmOutputSlides = llmOutput.getJSONArray("slidesInformation");
        
        for (int i = 0; i < llmOutputSlides.length(); i++) {
        	JSONObject llmOutputSlide = llmOutputSlides.getJSONObject(i);
        	String slideIndex = getSlideId(llmOutputSlide);
        	
            if (i < actualSlides.length()) {
                JSONObject actualSlide = actualSlides.getJSONObject(i);
                
                if(llmOutputSlide.has("deleted") && llmOutputSlide.getBoolean("deleted")) {
					
                	// The entry stores the whole actual slideshow JSON, not the single slide, as
                	// its actual value; the methods here read only its output.
                	addOperationsToJson(identifiedOperations, "DELETE", "slide", actualJson, llmOutputSlide, null, null);
					
				}
				else {
					// The path passed here, e.g. slidesInformation[2], makes compareJsonObjects
					// record nothing for changed slide fields.
					compareJsonObjects(actualSlide, llmOutputSlide, "slidesInformation"+"["+i+"]", slideshowId, dbDetails, identifiedOperations);
				}
                
            } else if(slideIndex != null) {
                // Slide is missing in actual JSON, so it is added
                addOperationsToJson(identifiedOperations, "ADD", "slide", actualJson, llmOutputSlide, null, null);
                
            }
            
        }
        
        return identifiedOperations;
    }
	
	
	
	
	
	
	
	
	/**
	 * Appends one entry to jsonObj under action, then module, creating either level when absent;
	 * key and isInnerCall are stored only when non-null. Example: MODIFY/theme added to {} gives
	 * {MODIFY:{theme:[{actual, output, key:"theme"}]}}, and a second MODIFY/theme call makes that
	 * list two entries long.
	 */
	private static void addOperationsToJson(JSONObject jsonObj, String action, String module, JSONObject actualInfo, JSONObject outptutInfo, String key, Boolean isInnerCall) {
		
		JSONObject moduleJson = new JSONObject();
		
		if(jsonObj.has(action)) {
			moduleJson = jsonObj.getJSONObject(action);
		}
		
		JSONArray valuesArr = new JSONArray();
		if(moduleJson.has(module)) {
			valuesArr = moduleJson.getJSONArray(module);
		}
		
		JSONObject valuesObj = new JSONObject();
		valuesObj.put("actual", actualInfo);
		valuesObj.put("output", outptutInfo);
		
		if(isInnerCall != null) {
			valuesObj.put("isInnerCall", isInnerCall);
		}
		
		if(key != null) {
			valuesObj.put("key", key);
		}
		
		valuesArr.put(valuesObj);
		
		moduleJson.put(module, valuesArr);
		
		jsonObj.put(action, moduleJson);
		
	}
	
	
	
	
	
	
	
	/**
	 * Walks only the model's keys, so a key the actual JSON lacks never records an operation and
	 * an actual key the model omitted is ignored. A changed value at the presentationInformation
	 * path becomes a MODIFY entry whose module is theme for theme, permission for withlogin and
	 * the key itself otherwise, e.g. a new title gives MODIFY/title with key title. Changes to
	 * slideId, and any change on a slide path, record nothing.
	 */
	private static void compareJsonObjects(JSONObject actualSlide, JSONObject llmOutputSlide, String path, String slideshowId, DBDetails dbDetails, JSONObject identifiedOperations) {
		for(String key : llmOutputSlide.keySet()) {
			
			// slidecount key is added internally. So ignore this key while comparing
			if("slidecount".equals(key)) {
				continue;
			}
			
            Object expectedValue = llmOutputSlide.get(key);
            Object inputValue = actualSlide.opt(key);
            
            
            if(inputValue == null) {
                continue;
            }
            else if (!inputValue.equals(expectedValue)) {
            	
            	if(!"slideId".equals(key)) {
	            	if(path.equals("presentationInformation")) {
	            		
	            		String action ="MODIFY";
	            		String module = key;
	            		// TODO: add each key based on valid action and module
	            		if(key.equals("theme")) {
	            			module = "theme";
	            		}
	            		else if(key.equals("withlogin")) {
	            			module = "permission";
	            		}
	            		
	            		addOperationsToJson(identifiedOperations, action, module, actualSlide, llmOutputSlide, key, null);
	            		
	            		
	            	}
            	}
                
            }
            else if (inputValue.equals(expectedValue)) {
            	if(key.equals("withlogin")) {
            		// Permission is always sent, even when the value is unchanged
            		
            		String action ="MODIFY";
            		String module = "permission";
            		addOperationsToJson(identifiedOperations, action, module, actualSlide, llmOutputSlide, key, null);
            		
            		
            	}
            }
        }
		
	}
	
	
	
	
	
	
	
	// Update the slideshow JSON based on the identified operations
	private static JSONObject getUpdatedSlideshowJson(JSONObject actualSlideshowJson, JSONObject operationsJson) {
		// Works on a copy made by reparsing the JSON text, so the previous state passed in is not
		// changed. Deletes run first, each list from its last entry back, then adds in list order,
		// then modifies; add slide ids therefore apply to the numbering left after the deletes.
		JSONObject updatedJson = new JSONObject(actualSlideshowJson.toString());
		
		if(operationsJson.has("DELETE")) {
			
			for(String eachJsonKey : operationsJson.getJSONObject("DELETE").keySet()) {
				
				JSONArray eachKeyValueArr = operationsJson.getJSONObject("DELETE").getJSONArray(eachJsonKey);
				
				for(int i=eachKeyValueArr.length()-1;i>=0;i--) {
					
					JSONObject currentOperationJson = eachKeyValueArr.getJSONObject(i);
					
					JSONObject llmOutput = getOutputJson(currentOperationJson);
					
					updatedJson = removeSlide(eachJsonKey, llmOutput, updatedJson);
				}
				
			}
			
		}
		
		if(operationsJson.has("ADD")) {
			
			for(String eachJsonKey : operationsJson.getJSONObject("ADD").keySet()) {
				
				JSONArray eachKeyValueArr = operationsJson.getJSONObject("ADD").getJSONArray(eachJsonKey);
				
				for(int i=0;i<eachKeyValueArr.length();i++) {
					
					JSONObject currentOperationJson = eachKeyValueArr.getJSONObject(i);
					
					JSONObject llmOutput = getOutputJson(currentOperationJson);
					
					updatedJson = addSlide(eachJsonKey, llmOutput, updatedJson);
				}
				
			}
			
		}
		
		if(operationsJson.has("MODIFY")) {
			
			for(String eachJsonKey : operationsJson.getJSONObject("MODIFY").keySet()) {
				
				JSONArray eachKeyValueArr = operationsJson.getJSONObject("MODIFY").getJSONArray(eachJsonKey);
				
				for(int i=0;i<eachKeyValueArr.length();i++) {
					
					JSONObject currentOperationJson = eachKeyValueArr.getJSONObject(i);
					
					JSONObject llmOutput = getOutputJson(currentOperationJson);
					
					updatedJson = modify(eachJsonKey, llmOutput, updatedJson, currentOperationJson);
				}
				
			}
			
		}
		
		return updatedJson;
	}
	
	
	
	
	
	
	
	/**
	 * Copies the value at the entry's key from the model output into presentationInformation, e.g.
	 * key theme sets presentationInformation.theme to the model's theme. Entries built by
	 * addOperationsToJson carry no slideId or slideid key, so for them the presentation branch
	 * always runs; an entry that has a slide id changes nothing.
	 */
	private static JSONObject modify(String key, JSONObject llmOutput, JSONObject actualJson, JSONObject currentOperationJson) {
		
		// add only key values inside original key for the actual JSON
		// ex: theme name is added for theme key
		
		String actualKey = currentOperationJson.getString("key");
		
		String slideId = getSlideId(currentOperationJson);
		
		if(slideId == null) {
			JSONObject presentationInfo = getPresentationInfoJson(actualJson);
			presentationInfo.put(actualKey, llmOutput.get(actualKey));
			setPresentationInfoJson(actualJson, presentationInfo);
		}
		
		return actualJson;
	}
	
	
	
	
	
	
	
	/**
	 * Removes the slide with the given id and moves each later slide down by one. For example ids
	 * 1,2,3,4 with 2 deleted become 1,2,3. Deletes are applied from the last slide back, so each
	 * id still matches its original slide: deleting 2 and 3 from 1..4 removes the old slides 2
	 * and 3. An id that matches no slide changes nothing but
	 * slidecount.
	 */
	private static JSONObject removeSlide(String key, JSONObject llmOutput, JSONObject actualJson) {
		
		// Only the slide module changes anything; for other keys the JSON is returned as given.
		// The slide id must be numeric, or Integer.parseInt throws.
		if(key.equals("slide")) {
			// remove the slide and shift the ids of the following slides
			
			int slideId = Integer.parseInt(getSlideId(llmOutput));
			JSONArray slidesArr = getSlidesArr(actualJson);
			
			JSONArray updatedSlidesArr = new JSONArray();
			
			Boolean foundSlideId = Boolean.FALSE;
			
			for(int i=0;i<slidesArr.length();i++) {
				
				JSONObject currentSlide = slidesArr.getJSONObject(i);
				int currSlideId = currentSlide.getInt("slideId");
				
				if(currSlideId == slideId) {
					foundSlideId = Boolean.TRUE;
				}
				else {
					
					if(foundSlideId) {
						// Slides are renumbered in place inside the working copy made by
						// getUpdatedSlideshowJson.
						currentSlide.put("slideId", currSlideId-1);
					}
					updatedSlidesArr.put(currentSlide);
				}
			}
			
			
			setSlidesArr(actualJson, updatedSlidesArr);
			
			JSONObject presentationInfo = getPresentationInfoJson(actualJson);
			int slidesCount = updatedSlidesArr.length();
			// slidecount is recomputed from the slides kept, not decremented.
			presentationInfo.put("slidecount", slidesCount);
			setPresentationInfoJson(actualJson, presentationInfo);
		}
		
		return actualJson;
	}
	
	
	
	
	
	
	
	
	
	/**
	 * Inserts one new slide per view of the model slide at the slide whose slideId matches,
	 * shifting that slide and every later one up by the number of views; when no slide matches,
	 * the new slides are appended after the last. Example: slides 1,2,3 with views A,B added at id
	 * 2 give A=2, B=3, old 2 = 4, old 3 = 5; the same views at id 9 give A=4, B=5. A model slide
	 * with neither viewid nor viewId changes nothing, not even slidecount.
	 */
	private static JSONObject addSlide(String key, JSONObject llmOutput, JSONObject actualJson) {
		
		if(key.equals("slide")) {
			// insert a slide for every view and shift the ids of the following slides
			
			int slideId = Integer.parseInt(getSlideId(llmOutput));
			JSONArray viewArr = getViewsArr(llmOutput);
			JSONArray slidesArr = getSlidesArr(actualJson);
			
			JSONArray updatedSlidesArr = new JSONArray();
			
			Boolean foundSlideId = Boolean.FALSE;
			
			int updatedIndex = 0;
			
			if(viewArr != null) {
				
				for(int i=0;i<slidesArr.length();i++) {
					
					JSONObject currentSlide = slidesArr.getJSONObject(i);
					int currSlideId = currentSlide.getInt("slideId");
					
					if(currSlideId == slideId) {
						foundSlideId = Boolean.TRUE;
						
						// add all slides as we add all views
						for(int j=0;j<viewArr.length();j++) {
							// Each view needs name, id and type, the keys resolveInfoObj receives
							// in getResolvedInformationForModifiedOutput; the name becomes both
							// the view title and the slide title.
							JSONObject viewJson = viewArr.getJSONObject(j);
							JSONObject updatedViewJson = new JSONObject();
							String viewTitle = viewJson.getString("name");
							updatedViewJson.put("id", viewJson.get("id"));
							updatedViewJson.put("title", viewTitle);
							
							String viewType = viewJson.getString("type");
							
							// Only AnalysisView is mapped to the slide type report; any other type
							// is kept as given.
							if(viewType.equals("AnalysisView")) {
								viewType = "report";
							}
							
							updatedViewJson.put("type", viewType);
							
							JSONArray updatedViewJsonArr = new JSONArray();
							updatedViewJsonArr.put(updatedViewJson);
							
							JSONObject newSlide = new JSONObject();
							newSlide.put("slideId", currSlideId+j);
							newSlide.put("viewId", updatedViewJsonArr);
							// New slides are stored with insights off regardless of what the model
							// asked for.
							newSlide.put("includeinsights", false);
							newSlide.put("title", viewTitle);
							
							updatedSlidesArr.put(newSlide);
						}
						
						// From this slide on, each existing slide is shifted by updatedIndex, the
						// count of views inserted so far.
						updatedIndex += viewArr.length();
						
					}
					
					if(foundSlideId) {
						currentSlide.put("slideId", currSlideId+updatedIndex);
					}
					updatedSlidesArr.put(currentSlide);
				}
				
				
				int slidesCount = updatedSlidesArr.length();
				
				
				// if slideId is not found - insert the slides at the end
				if(!foundSlideId) {
					
					// add all slides as we add all views
					for(int j=0;j<viewArr.length();j++) {
						
						JSONObject viewJson = viewArr.getJSONObject(j);
						JSONObject updatedViewJson = new JSONObject();
						String viewTitle = viewJson.getString("name");
						updatedViewJson.put("id", viewJson.get("id"));
						updatedViewJson.put("title", viewTitle);
						
						String viewType = viewJson.getString("type");
						
						if(viewType.equals("AnalysisView")) {
							viewType = "report";
						}
						
						updatedViewJson.put("type", viewType);
						
						JSONArray updatedViewJsonArr = new JSONArray();
						updatedViewJsonArr.put(updatedViewJson);
						
						JSONObject newSlide = new JSONObject();
						// slidesCount was taken before appending, so the ids continue after the
						// slide total, e.g. 3 slides plus two views give ids 4 and 5.
						newSlide.put("slideId", slidesCount+1+j);
						newSlide.put("viewId", updatedViewJsonArr);
						newSlide.put("includeinsights", false);
						newSlide.put("title", viewTitle);
						
						updatedSlidesArr.put(newSlide);
					}
					
					
					
				}
				
				
				setSlidesArr(actualJson, updatedSlidesArr);
				
				
				
				
				
				JSONObject presentationInfo = getPresentationInfoJson(actualJson);
				slidesCount = updatedSlidesArr.length();
				presentationInfo.put("slidecount", slidesCount);
				setPresentationInfoJson(actualJson, presentationInfo);
			}
		}
		
		return actualJson;
	}
	
	
	
	
	
	
	
	
	private static JSONObject getOutputJson(JSONObject currentOperationJson) {
		return currentOperationJson.getJSONObject("output");
	}

	
	
	
	
	
	
	
	private static JSONArray getSlidesArr(JSONObject actualJson) {
		return actualJson.getJSONArray("slidesInformation");
	}
	
	
	
	private static void setSlidesArr(JSONObject actualJson, JSONArray updatedSlidesArr) {
		actualJson.put("slidesInformation", updatedSlidesArr);
	}
	
	
	
	private static JSONObject getPresentationInfoJson(JSONObject actualJson) {
		return actualJson.getJSONObject("presentationInformation");
	}
	
	
	
	private static void setPresentationInfoJson(JSONObject actualJson, JSONObject presentationInfo) {
		actualJson.put("presentationInformation", presentationInfo);
	}
	
	
	
	/**
	 * Null when presentationInformation has no slidecount; presentationInformation itself must be
	 * present, since getJSONObject throws otherwise.
	 */
	private static Integer getSlideCount(JSONObject actualJson) {
		JSONObject presentationInfo = getPresentationInfoJson(actualJson);
		
		if(presentationInfo != null && presentationInfo.has("slidecount")) {
			int slideCount = presentationInfo.getInt("slidecount");
			return slideCount;
		}
		return null; 
	}
	
	
	
	/**
	 * Views resolved in this turn sit under viewid, while slides built from defaults or by
	 * addSlide use viewId; the lowercase key wins when both exist.
	 */
	private static JSONArray getViewsArr(JSONObject llmOutput) {
		
		if(llmOutput.has("viewid")) {
			return llmOutput.getJSONArray("viewid");
		}
		else if(llmOutput.has("viewId")) {
			return llmOutput.getJSONArray("viewId");
		}
		return null;
	}
	
	
	
	
	
	
	
	
	
	
	/**
	 * The module becomes the only subskill, each scalar param is wrapped in a one-element array
	 * inside extractedParams, finalValues sits beside the params, and workspaceId is the database
	 * id as text. Example: {slideshowId:"12", slideIndex:["2","3"]} becomes {slideshowId:["12"],
	 * slideIndex:["2","3"]}.
	 */
	private static JSONObject getClientOutputJson(String action, String module, JSONObject params, JSONObject finalValues, JSONArray componentDetailsArr, String state, DBDetails dbDetails) {
		JSONObject clientOutput = new JSONObject();
		
		clientOutput.put("action", action);
		
		JSONArray subSkills = new JSONArray();
		subSkills.put(module);
		
		clientOutput.put("subSkills", subSkills);
		
		clientOutput.put("componentDetails", componentDetailsArr);
		
		// every param value is sent as a JSONArray, even for single values
		
		JSONObject updatedJson = new JSONObject();
		for(String key : params.keySet()) {
			Object value = params.get(key);
			
			if(value instanceof JSONArray) {
				
				updatedJson.put(key, value);
				
			}
			else {
				JSONArray valueArr = new JSONArray();
				valueArr.put(value);
				updatedJson.put(key, valueArr);
			}
			
		}
		
		if(finalValues != null) {
			updatedJson.put("finalValues", finalValues);
		}
		
		clientOutput.put("extractedParams", updatedJson);
		
		clientOutput.put("state", state);
		
		clientOutput.put("workspaceId", dbDetails.getDbId().toString());
		
		return clientOutput;
	}
	
	
	
	
	/**
	 * Reads slideId, or slideid when the first key is absent, and returns it as text; a value that
	 * is neither Integer nor String, such as a Long or Double, gives null. Example: 3 gives "3".
	 */
	private static String getSlideId(JSONObject jsonObj) {
		Object slideId = null;	// it might be an integer or a string
		if(jsonObj.has("slideId")) {
			slideId = jsonObj.get("slideId");
		}
		else if(jsonObj.has("slideid")) {
			slideId = jsonObj.get("slideid");
		}
		
		if(slideId != null && (slideId instanceof Integer || slideId instanceof String)) {
			return ""+slideId;
		}
		return null;
	}
	
	
	
	
	
	/**
	 * Finds the slide whose id, compared as text, equals slideId and returns its first view,
	 * preferring the viewid array over viewId; null when no slide matches or the matching slide
	 * has no views. slideId must be non-null, as equals is called on it.
	 */
	private static JSONObject getViewInfoFromJsonUsingSlideId(JSONObject jSONObject, String slideId) {
		if(jSONObject.has("slidesInformation")) {
			JSONArray slidesInfo = jSONObject.getJSONArray("slidesInformation");
			
			for(int i=0;i<slidesInfo.length();i++) {
				JSONObject slideJsonObj = slidesInfo.getJSONObject(i);
				String currSlideId = getSlideId(slideJsonObj);
				
				if(currSlideId != null) {
					if(slideId.equals(currSlideId)) {
						if(slideJsonObj.has("viewid")) {
							JSONArray viewInfoArr = slideJsonObj.getJSONArray("viewid");
							if(viewInfoArr.length() > 0) {
								return viewInfoArr.getJSONObject(0);
							}
						}
						else if(slideJsonObj.has("viewId")) {
							JSONArray viewInfoArr = slideJsonObj.getJSONArray("viewId");
							if(viewInfoArr.length() > 0) {
								return viewInfoArr.getJSONObject(0);
							}
						}
					}
				}
				
			}
			
		}
		
		return null;
	}
	
	
	
	
	
	
	
	/**
	 * Reads the slideshow QDFilters the same way as getJsonObjectFromQDFilter and returns an empty
	 * object when the query details hold no QDFilter.
	 */
	public static JSONObject constructSlideInformationFromQD(QueryDetails queryDetails) {
		JSONObject populatedDetails = new JSONObject();
		
		if(queryDetails.getQdEntityInfoList() != null && !queryDetails.getQdEntityInfoList().isEmpty()) {
			for(QDEntityInfo entityInfo : queryDetails.getQdEntityInfoList()) {
				
				if(entityInfo instanceof QDFilter) {
					QDFilter presentationInformation = (QDFilter) entityInfo;
					
					if(presentationInformation.getTokens() != null) {
						
						String presentationInfoKey = "presentationInformation";
						JSONObject presentationInfoObj = new JSONObject(presentationInformation.getTokens()[0]);
						
						populatedDetails.put(presentationInfoKey, presentationInfoObj);
						
					}
					
					if(presentationInformation.getSubCriteria() != null) {
						
						String slidesInfoKey = "slidesInformation";
						JSONArray slidesInfoArr = new JSONArray();
						
						
						for(QDFilter slideInfoFilter : presentationInformation.getSubCriteria()) {
							
							String slideInfoStr = slideInfoFilter.getTokens()[0];
							JSONObject slideInfoObj = new JSONObject(slideInfoStr);
							
							slidesInfoArr.put(slideInfoObj);
						}
						
						
						populatedDetails.put(slidesInfoKey, slidesInfoArr);
						
					}
					
				}
				
			}
		}
		
		
		return populatedDetails;
	}
	
	
	
	
	
	
	/**
	 * Builds a full slideshow JSON from the fetched views and the configured defaults: the
	 * presentation defaults fill presentationInformation, and each view becomes slide i+1 carrying
	 * the slide defaults, the view's title over any default title, and the view as the single
	 * entry of viewId. Slides missing against slidesCount are added with only a slideId, and
	 * slidecount records the total. Example: 3 views and a count of 5 give slides 1 to 3 with
	 * views and bare slides 4 and 5. With no defaults, or defaults lacking
	 * slideDefaultInformation, the result is empty.
	 */
	public static JSONObject getSlideshowJsonUsingDefaults(QueryDetails queryDetails, JSONArray slideWiseViewIdArr, Integer slidesCount) {
		
		JSONObject populatedDetailsObj = new JSONObject();
		
		JSONObject slideshowDefaultsObj = NLPUtil.getSlideshowDefaultInformationObj();
		
		JSONObject presentationInfoObj = new JSONObject();
		
		if(slideshowDefaultsObj != null && slideshowDefaultsObj.length() > 0) {
			 
			if(slideshowDefaultsObj.has("presentationDefaultInformation")) {
				JSONObject presentationDefaultObj = slideshowDefaultsObj.getJSONObject("presentationDefaultInformation");
				for(String presentationInfoKey : presentationDefaultObj.keySet()) {
					presentationInfoObj.put(presentationInfoKey, presentationDefaultObj.get(presentationInfoKey));
				}
			}
			
			
			if(slideshowDefaultsObj.has("slideDefaultInformation")) {
				JSONArray slideInfoArr = new JSONArray();
				JSONObject slideDefaultObj = slideshowDefaultsObj.getJSONObject("slideDefaultInformation");
				
				if(slideWiseViewIdArr != null && slideWiseViewIdArr.length() > 0) {
					for(int i=0;i<slideWiseViewIdArr.length();i++) {
						JSONObject slideInfoObj = new JSONObject();
						slideInfoObj.put("slideId", i+1);
						
						
						JSONObject slideViewIdObj = slideWiseViewIdArr.getJSONObject(i);
						
						for(String slideInfoKey : slideDefaultObj.keySet()) {
							slideInfoObj.put(slideInfoKey, slideDefaultObj.get(slideInfoKey));
						}
						
						if(slideViewIdObj.has("title")) {
							slideInfoObj.put("title", slideViewIdObj.get("title"));
						}
						
						slideInfoObj.put("viewId", new JSONArray().put(slideViewIdObj));
						
						slideInfoArr.put(slideInfoObj);
						
					}
				}
				
				
				if(slideInfoArr.length() < slidesCount) {
					
					int currSlideCount = slideInfoArr.length();
					int missingCount = slidesCount - currSlideCount;
					
					for(int i=0;i<missingCount;i++) {
						JSONObject slideInfoObj = new JSONObject();
						slideInfoObj.put("slideId", currSlideCount+i+1);
						slideInfoArr.put(slideInfoObj);
					}
					
				}
				
				presentationInfoObj.put("slidecount", slideInfoArr.length());
				populatedDetailsObj.put("presentationInformation", presentationInfoObj);
				populatedDetailsObj.put("slidesInformation", slideInfoArr);
				
			}
		}
		
		return populatedDetailsObj;
	}
	
	
	
	
	
	
	/**
	 * Fetches the slideshow JSON through the helper from
	 * NLPUtil.getOpenAIModifyActionImplementation and reduces it to one {title, id, type} object
	 * per entry of embedInfo, read as an array of view id strings, plus the totalSlides count.
	 * Titles and types come from the views metadata; when no title is found the placeholder "Title
	 * i" is used, with i counted from 0, and the type falls back through getActualViewType to
	 * report. Null comes back for a null id or output, and any exception, such as a missing
	 * totalSlides, is logged and also gives null.
	 */
	private static Pair<JSONArray,Integer> getSlideshowMetaFromAPI(Long slideshowId, DBDetails dbDetails){
		
		try {
			if(slideshowId == null) {
				return null;
			}
			
			ModifyActionSkillHelper openAIModifyActionSkillHelper = NLPUtil.getOpenAIModifyActionImplementation();
			String output = openAIModifyActionSkillHelper.getExtractedJson(slideshowId, (Long)dbDetails.getDbId());
			
			if(output == null) {
				return null;
			}
			
			// The trace label reuses processSubskill's name, so this message is recorded under
			// that method's trace.
			NLPTracer.addMessageAction("SlideshowModifyActionSkillEngine.processSubskill", new StringTrace("Slideshow Json from Show API : "+output));
			
			ViewsMetaDataHolder viewsMetaDataHolder = ViewsMetaDataModelAPI.getViewsMetaDatabase(dbDetails);
			
			JSONArray slideWiseViewIdArr = new JSONArray();
			JSONObject showMetaJson = new JSONObject(output);
			int slidesCount = showMetaJson.getInt("totalSlides");
			JSONArray viewsArr = showMetaJson.getJSONArray("embedInfo");
			
			
			for(int i=0;i<viewsArr.length();i++) {
				
				JSONObject currentViewObj = new JSONObject();
				String currViewIdStr = viewsArr.getString(i);
				Long currViewId = null;
				try {
					currViewId = Long.parseLong(currViewIdStr);
				}
				catch(Exception e) {
					// non-numeric view ids are kept without title and type
				}
				
				String viewName = null;
				String viewType = null;
				
				if(currViewId != null) {
					if(viewsMetaDataHolder != null) {
						viewName = viewsMetaDataHolder.getViewTitleForId(currViewId);
						viewType = viewsMetaDataHolder.getViewTypeForId(currViewId);
					}
				}
				
				
				if(viewName == null) {
					viewName = "Title "+i;
				}
				
				String actualViewType = getActualViewType(viewType);
				
				currentViewObj.put("title", viewName);
				currentViewObj.put("id", currViewIdStr);
				currentViewObj.put("type", actualViewType);
				
				
				slideWiseViewIdArr.put(currentViewObj);
				
			}
			
			Pair<JSONArray, Integer> outputPair = new Pair<JSONArray, Integer>(slideWiseViewIdArr, slidesCount);
			return outputPair;
			
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while fetching Slideshow Details from API", e);
		}
		
		return null;
	}
	
	
	
	
	
	
	
	
	
	
	/**
	 * Maps a views-metadata type to the lower-case slide type, e.g. TableView and Table both give
	 * table, and Report and AnalysisView both give report.
	 */
	public static String getActualViewType(String viewType) {
		if(viewType != null) {
			
			switch (viewType) {
			case "AnalysisView":
			case "Report":
				return "report";
			case "SummaryView":
				return "summary";
			case "Pivot":
				return "pivot";
				
			case "TableView":
			case "Table":
				return "table";
			case "Dashboard":
				return "dashboard";
			case "QueryTable":
				return "querytable";
			}
			
		}
		

		// unknown types default to report
		return "report";
		
		
	}
	
	
	
	
	
	
	
	
	// Maps the slideshow view type to the view type of the reports format
	public static String getReportsFormatViewType(String viewType) {
		// Matching is by substring in this order, so querytable is tested before table, which it
		// contains: querytable gives QueryTable. Round trip example:
		// getActualViewType("TableView") gives table, which maps back to Table, not TableView;
		// null and unmatched types give AnalysisView.
		if(viewType != null) {
			
			if(viewType.contains("report")) {
				return "AnalysisView";
			}
			else if(viewType.contains("summary")) {
				return "SummaryView";
			}
			else if(viewType.contains("dashboard")) {
				return "Dashboard";
			}
			else if(viewType.contains("pivot")) {
				return "Pivot";
			}
			else if(viewType.contains("querytable")) {
				return "QueryTable";
			}
			else if(viewType.contains("table")) {
				return "Table";
			}
			
		}
		
		return "AnalysisView";
		
	}
	
	
	
	
}
