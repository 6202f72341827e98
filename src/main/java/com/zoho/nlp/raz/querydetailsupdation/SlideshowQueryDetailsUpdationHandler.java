/*
 * Builds slideshow details from the items a user picked in an earlier client form, and writes them
 * into the previous query details. The current query details are not used. View references come
 * from the multiselect components of the previous CLIENT_OUTPUT entity, falling back to a fixed
 * built-in list. They are expanded into slideshow JSON by SlideshowModifyActionSkillEngine. The
 * previous details' entity list is then rebuilt around one presentation filter whose sub-criteria
 * hold one filter per slide. The CLIENT_INPUT_PAYLOAD and CLIENT_OUTPUT entities are carried over
 * with new ids, and the context is stored as a CURRENT_SKILL_VIEW_DETAILS entity.
 */
package com.zoho.nlp.raz.querydetailsupdation;

import com.zoho.nlp.conversation.resources.ConvUtil;
import com.zoho.nlp.conversation.skills.QueryDetailsUpdationHandler;
import com.zoho.nlp.conversation.skills.action.ActionSkillHelper;
import com.zoho.nlp.conversation.skills.action.SlideshowModifyActionSkillEngine;
import com.zoho.nlp.dataholder.core.QDFilter;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.querydetails.QDCommonEntity;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.QueryDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SlideshowQueryDetailsUpdationHandler extends QueryDetailsUpdationHandler {
	
	private static final Logger LOGGER = Logger.getLogger(SlideshowQueryDetailsUpdationHandler.class.getName());

	@Override
	public void updateQD(QueryDetails queryDetails, QueryDetails previousQueryDetails,
			JSONObject contextInformation, Language language, DBDetails dbDetails, Object serviceContext, boolean isCopilotEnabled) {

		try {

			JSONArray slideWiseViewIdArr = getResolvedInformationArr(previousQueryDetails);

			// Two slides per view plus two more, so three views give 3*2+2 = 8 slides.
			int slidesCount = ( (slideWiseViewIdArr.length() *2)) + 2;

			JSONObject populatedInformation = SlideshowModifyActionSkillEngine.getSlideshowJsonUsingDefaults(previousQueryDetails, slideWiseViewIdArr, slidesCount);

			// Removing POPULATE_DETAILS_CLIENT_INPUT_PAYLOAD
			if(populatedInformation != null && populatedInformation.length() > 0) {		
				// Runs only when the engine produced a non-empty result, so a failed population
				// keeps the populate-details entity in place.
				removePopulateDetailsEntityFromQD(previousQueryDetails);
			}

			setPopulatedInformationIntoQueryDetails(previousQueryDetails, populatedInformation, contextInformation);
		} catch (Exception exc) {
			LOGGER.log(Level.SEVERE, "Unexpected exception occurred while updating slideshow context information into query details", exc);
		}

	}
	
	/**
	 * Client context is ignored for slideshows, so callers always get an empty object.
	 */
	@Override
	public JSONObject getContextInfo(Object serviceContext) {
		//returning empty Json as we don't need any Context information sent from the Client
		return new JSONObject();
	}

	protected void removePopulateDetailsEntityFromQD(QueryDetails queryDetails) {
		if(queryDetails != null && queryDetails.getQdEntityInfoList() != null) {
			ConvUtil.removeCommonEntityOfType(queryDetails,"POPULATE_DETAILS_CLIENT_INPUT_PAYLOAD");
		}
	}	

	/**
	 * This method set Slideshow Json into the given Query Details
	 * 
	 * @param queryDetails
	 * 
	 * @param populatedDetails
	 * @param contextInformation 
	 */
	protected void setPopulatedInformationIntoQueryDetails(QueryDetails queryDetails, JSONObject populatedDetails, JSONObject contextInformation) {

		// Any exception inside is caught and dropped without logging. A failure part-way therefore
		// leaves queryDetails holding whichever entities were added by then.
		try {
			if(populatedDetails != null && populatedDetails.length() > 0) {

				// The copy must be taken before the reset. The CLIENT_INPUT_PAYLOAD and
				// CLIENT_OUTPUT lookups further down read from this copy, because the live entity
				// list is cleared next.
				QueryDetails prevQueryDetailsCopy = queryDetails.clone();

				queryDetails.resetEntityInfoList();

				QDFilter presentationInformation = new QDFilter();

				presentationInformation.setId(ActionSkillHelper.getQDEntityId(queryDetails));

				queryDetails.addEntityInfo(presentationInformation);	

				ArrayList<QDFilter> slideInformationFilters = new ArrayList<QDFilter>();

				// Keys are matched without regard to case. Only presentationInformation and
				// slidesInformation are used, and any other key is skipped.
				for(String presentationInfoKey : populatedDetails.keySet()){

					if(presentationInfoKey.equalsIgnoreCase("presentationInformation")) {

						presentationInformation.setTokens(new String[]{populatedDetails.getJSONObject(presentationInfoKey).toString()});

					}

					if(presentationInfoKey.equalsIgnoreCase("slidesInformation")) {

						// Each slide object becomes its own filter whose single token is that
						// object's JSON text, so an array of three slides yields three filters.
						JSONArray slideInfoArr = populatedDetails.getJSONArray(presentationInfoKey);

						for(int i=0;i<slideInfoArr.length();i++) {

							JSONObject slideInfoObj = slideInfoArr.getJSONObject(i);

							QDFilter slideInfoFilter = new QDFilter();

							slideInfoFilter.setId(ActionSkillHelper.getQDEntityId(queryDetails));

							slideInfoFilter.setTokens(new String[]{slideInfoObj.toString()});

							slideInformationFilters.add(slideInfoFilter);	
						}
					}
				}

				if(slideInformationFilters.size() > 0) {
					// Sub-criteria are set only when at least one slide was found. With no slides
					// the presentation filter has none.
					presentationInformation.setSubCriteria(slideInformationFilters.toArray(new QDFilter[slideInformationFilters.size()]));
				}

				List<QDEntityInfo> entityInfoList = new ArrayList<>();

				entityInfoList.add(presentationInformation);

				// Replaces the list with a fresh one holding only the presentation filter, so the
				// carried-over entities below are appended after it.
				queryDetails.setQdEntityInfoList(entityInfoList);

				QDCommonEntity clientInputPayloadEntity = ConvUtil.getCommonEntityByType(prevQueryDetailsCopy,"CLIENT_INPUT_PAYLOAD");

				if(clientInputPayloadEntity != null) {
					// Clones get fresh ids from the rebuilt details, so the copied entities do not
					// keep the ids they had in the snapshot.
					QDCommonEntity clientInputPayloadEntityClone = (QDCommonEntity) clientInputPayloadEntity.clone();
					clientInputPayloadEntityClone.setId(ActionSkillHelper.getQDEntityId(queryDetails));
					queryDetails.addEntityInfo(clientInputPayloadEntityClone);
				}

				QDCommonEntity clientOutputEntity = ConvUtil.getCommonEntityByType(prevQueryDetailsCopy,"CLIENT_OUTPUT");

				if(clientOutputEntity != null) {
					QDCommonEntity clientOutputEntityClone = (QDCommonEntity) clientOutputEntity.clone();
					clientOutputEntityClone.setId(ActionSkillHelper.getQDEntityId(queryDetails));
					queryDetails.addEntityInfo(clientOutputEntityClone);
				}

				if(contextInformation != null){

					QDCommonEntity slideshowContextEntity = ConvUtil.createAndGetQDCommonEntity(queryDetails, "CURRENT_SKILL_VIEW_DETAILS", null);

					String[] tokensArr = new String[1];

					tokensArr[0] = contextInformation.toString();

					slideshowContextEntity.setTokens(tokensArr);

					queryDetails.addEntityInfo(slideshowContextEntity);
				}

				if(queryDetails.getSentence() != null && queryDetails.getSentence().getUserEnteredQueries() != null && queryDetails.getSentence().getUserEnteredQueries().size() > 0) {
				
					List<String> userEnteredQueries = queryDetails.getSentence().getUserEnteredQueries();

					// The last entered query is swapped for a fixed slideshow phrase; earlier
					// entries are kept.
					userEnteredQueries.remove(userEnteredQueries.size()-1);

					userEnteredQueries.add("create a slideshow using sales metric");
					
				}

			}
		}catch(Exception excep) {
			
		}
	}

	private JSONArray getResolvedInformationArr(QueryDetails previousQueryDetails) {
		
		JSONArray resolvedInformationArr = new JSONArray();

		Boolean updatedSuccessfully = Boolean.FALSE;

			if(previousQueryDetails != null && previousQueryDetails.getQdEntityInfoList() != null) {

				for(QDEntityInfo qdEntityInfo : previousQueryDetails.getQdEntityInfoList()) {

					// Only CLIENT_OUTPUT entities with at least one token qualify, and the first
					// token is parsed as a JSON object.
					if(qdEntityInfo instanceof QDCommonEntity commonEntity && (commonEntity.getCommonEntityType().equals("CLIENT_OUTPUT") && commonEntity.getTokens().length > 0)) {

						JSONObject clientOutputJson = new JSONObject(commonEntity.getTokens()[0]);

						if(clientOutputJson.has("componentDetails") ) {

							JSONArray componentDetailsArr = clientOutputJson.getJSONArray("componentDetails");

							for(int j=0;j<componentDetailsArr.length();j++) {

								JSONObject eachComponent = componentDetailsArr.getJSONObject(j);

								// Each value in a multiselect must have string "title", "id" and
								// "type" fields. A missing field throws, and the exception reaches
								// updateQD's handler, so the fallback list below is not used in
								// that case.
								if(eachComponent.has("componentType") && eachComponent.getString("componentType").equals("multiselect")) {
									JSONArray resolvedInfoJsonArr = eachComponent.getJSONArray("values");
									
									for (int i = 0; i < resolvedInfoJsonArr.length(); i++) {
										JSONObject eachClientObj = resolvedInfoJsonArr.getJSONObject(i);
										JSONObject slideViewIdObj = new JSONObject();
										slideViewIdObj.put("title", eachClientObj.getString("title"));
										slideViewIdObj.put("id", eachClientObj.getString("id"));
										String viewType = eachClientObj.getString("type");
										// The client's type string is mapped through the engine
										// before being stored, so stored types follow the engine's
										// naming, not the client's.
										String actualViewType = SlideshowModifyActionSkillEngine.getActualViewType(viewType);
										slideViewIdObj.put("type", actualViewType);
										resolvedInformationArr.put(slideViewIdObj);
										updatedSuccessfully = Boolean.TRUE;
									}
								}
							}

						}
					}					
				}
			} 

			// Taken when no multiselect value was read, including when previousQueryDetails is
			// null or has no CLIENT_OUTPUT entity.
			if(!updatedSuccessfully) {
				LOGGER.log(Level.INFO, "Picking slideshow Dummy Json");

				String dummyJson = "[{\"title\":\"Sales Pie\",\"id\":\"100003000000013455\",\"type\":\"report\"},{\"title\":\"Sales Order\",\"id\":\"100003000000013303\",\"type\":\"report\"}," +
						"{\"title\":\"Sales Dashboard\",\"id\":\"100003000000014248\",\"type\":\"report\"},{\"title\":\"sales by status\",\"id\":\"100003000000013577\",\"type\":\"report\"}," +
						"{\"title\":\"status-wise sales\",\"id\":\"100003000000013567\",\"type\":\"report\"},{\"title\":\"Sales Across Years\",\"id\":\"100003000000014113\",\"type\":\"report\"}," +
						"{\"title\":\"sales Across Years\",\"id\":\"100003000000014043\",\"type\":\"report\"},{\"title\":\"ship mode-wise Sales\",\"id\":\"100003000000013479\",\"type\":\"report\"}," +
						"{\"title\":\"Distribution of Sales\",\"id\":\"100003000000014110\",\"type\":\"report\"},{\"title\":\"total Sales by region\",\"id\":\"100003000000013425\",\"type\":\"report\"}]";

				resolvedInformationArr = new JSONArray(dummyJson);
			}
			
			LOGGER.log(Level.INFO,"Context slideshow Json : {0}",resolvedInformationArr);
			

		return resolvedInformationArr;
	}
}
