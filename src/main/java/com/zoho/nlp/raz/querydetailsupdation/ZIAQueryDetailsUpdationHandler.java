package com.zoho.nlp.raz.querydetailsupdation;

import com.zoho.nlp.conversation.resources.ConvUtil;
import com.zoho.nlp.conversation.skills.QueryDetailsUpdationHandler;
import com.zoho.nlp.conversation.skills.action.ActionSkillHelper;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.querydetails.QDCommonEntity;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.raz.querydetails.RAZQueryDetails;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * This abstract class implementation is to provide Query Details updation for populating information related to interaction from server.
 * Subclasses construct the populated Query Details, which are then copied into the previous query details
 * together with its client input payload, client output and sentence, and the skill type is set to "ZIA".
 */
public abstract class ZIAQueryDetailsUpdationHandler extends QueryDetailsUpdationHandler {
	
	private static final Logger LOGGER = Logger.getLogger(ZIAQueryDetailsUpdationHandler.class.getName());

	/**
	 * This method is being called to construct the query details for the incoming conversation information.
	 * 
	 * @param contextInformation conversation context information
	 * @param language user language
	 * @param dbDetails database details
	 * @param serviceContext service based request context
	 * @param isCopilotEnabled indicates whether the request needs to be handled in copilot context.
	 * 
	 * @return the return object is expected to have the information required for further processing.
	 */
	public abstract QueryDetails populateDetailsForModification(JSONObject contextInformation, Language language, DBDetails dbDetails, Object serviceContext, boolean isCopilotEnabled);

	/**
	 * Never throws. Any failure is logged and leaves the query details as they were at that
	 * moment. The main changes land on previousQueryDetails; queryDetails only loses its
	 * populate-details entity.
	 */
	@Override
	public void updateQD(QueryDetails queryDetails, QueryDetails previousQueryDetails, JSONObject contextInformation, Language language, DBDetails dbDetails, Object serviceContext, boolean isCopilotEnabled) {
		try {
			
			QueryDetails populatedQDForChartContext = populateDetailsForModification(contextInformation, language, dbDetails, serviceContext, isCopilotEnabled);
			// A null result means the subclass had nothing to populate, so neither query details
			// is touched.
			if (populatedQDForChartContext != null) {
				
				// Remove any populate-details entity already present in the query details
				removePopulateDetailsEntityFromQD(queryDetails);
				
				// the sentence is taken from the previous query details
				setPopulatedInformationIntoQueryDetails(queryDetails, previousQueryDetails, populatedQDForChartContext);
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unexpected exception occurred while updating slideshow context information into query details", e);
		}
	}
	
	/**
	 * Does nothing when queryDetails or its entity list is null.
	 */
	protected void removePopulateDetailsEntityFromQD(QueryDetails queryDetails) {
		if (queryDetails != null && queryDetails.getQdEntityInfoList() != null) {
			ConvUtil.removeCommonEntityOfType(queryDetails, "POPULATE_DETAILS_CLIENT_INPUT_PAYLOAD");
		}
	}
	
	/**
	 * Replaces the entities of the previous query details with the populated entities,
	 * and retains the client input payload, client output and sentence of the previous query details.
	 * @param queryDetails query details for modifications
	 * @param previousQueryDetails query details of previous convo
	 * @param populatedDetails populated details
	 */
	protected void setPopulatedInformationIntoQueryDetails(QueryDetails queryDetails, QueryDetails previousQueryDetails, QueryDetails populatedDetails) {
		// An exception after the entity list is reset is only logged, so previousQueryDetails
		// keeps just the entities added up to that point.
		try {
			
			// keeping the copy of old query details for further usage.
			QueryDetails prevQueryDetailsCopy = previousQueryDetails.clone();
			 
			// only the populated entities and the client information are kept.
			previousQueryDetails.resetEntityInfoList();

			// Clones are added, not the originals, so populatedDetails keeps its own entities.
			// Each clone gets a fresh id from previousQueryDetails after the reset.
			for(QDEntityInfo entityInfo : populatedDetails.getQDEntityInfo()) {
				QDEntityInfo clonedEntityInfo = entityInfo.clone();
				clonedEntityInfo.setId(ActionSkillHelper.getQDEntityId(previousQueryDetails));
				previousQueryDetails.addEntityInfo(clonedEntityInfo);
			}
			
			// setting report type
			try {
				// Both objects are cast to RAZQueryDetails. This has its own catch so that a
				// failed cast or setter is logged while the payload, output, sentence and skill
				// type are still copied. An empty or null token array leaves the report type
				// unchanged.
				String[] reportTokens = ((RAZQueryDetails) populatedDetails).getReportTypeTokens();
				if (reportTokens != null && reportTokens.length > 0) {
					((RAZQueryDetails) previousQueryDetails).setReportType(reportTokens);
				}  
			}
			catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Error while setting report type tokens", e);
			}
			
			// adding input payload
			QDCommonEntity clientInputPayloadEntity = ConvUtil.getCommonEntityByType(prevQueryDetailsCopy, "CLIENT_INPUT_PAYLOAD");
			// Read from the copy taken before the reset, because the live list no longer holds it.
			// The entity is carried over only when the previous turn had one.
			if (clientInputPayloadEntity != null) {
				QDCommonEntity clientInputPayloadEntityClone = (QDCommonEntity) clientInputPayloadEntity.clone();
				clientInputPayloadEntityClone.setId(ActionSkillHelper.getQDEntityId(previousQueryDetails));
				previousQueryDetails.addEntityInfo(clientInputPayloadEntityClone);
			}
			
			// adding client output
			QDCommonEntity clientOutputEntity = ConvUtil.getCommonEntityByType(prevQueryDetailsCopy, "CLIENT_OUTPUT");
			if (clientOutputEntity != null) {
				QDCommonEntity clientOutputEntityClone = (QDCommonEntity) clientOutputEntity.clone();
				clientOutputEntityClone.setId(ActionSkillHelper.getQDEntityId(previousQueryDetails));
				previousQueryDetails.addEntityInfo(clientOutputEntityClone);
			}
			
			// retain the sentence of the previous query details
			previousQueryDetails.setSentence(prevQueryDetailsCopy.getSentence());
			
			// the skill type is set explicitly
			previousQueryDetails.setSkillType("ZIA");
		}
		catch (Exception ex) {
			// Only logged, so the caller cannot tell a partial copy from a full one.
			LOGGER.log(Level.SEVERE, "Unexpected exception occurred while copying query details in ZIAQueryDetailsUpdationHandler", ex);
		}
	}
}
