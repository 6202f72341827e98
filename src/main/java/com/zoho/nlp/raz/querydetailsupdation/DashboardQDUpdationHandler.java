/*
 * Fills in dashboard context for a follow-up turn, working from the context JSON that the
 * subclass's getContextInfo returns for the service context. The view id in that JSON is looked up
 * in the views metadata to get a title. The id-to-title entry is then wrapped under "viewid" and
 * handed to ActionSkillHelper.setClientInput for the previous query details. An untyped previous
 * query is tagged as a dashboard action. An empty current query is seeded with an "open …
 * dashboard" phrase, or, failing that, the previous query gets a new sentence holding that phrase.
 */
package com.zoho.nlp.raz.querydetailsupdation;

import com.zoho.nlp.conversation.skills.QueryDetailsUpdationHandler;
import com.zoho.nlp.conversation.skills.action.ActionSkillHelper;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.querydetails.Sentence;
import com.zoho.nlp.viewsmetadata.ViewsMetaDataHolder;
import com.zoho.nlp.viewsmetadata.ViewsMetaDataModelAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class DashboardQDUpdationHandler extends QueryDetailsUpdationHandler {
	
	private static final Logger LOGGER = Logger.getLogger(DashboardQDUpdationHandler.class.getName());

	@Override
	public void updateQD(QueryDetails queryDetails, QueryDetails previousQueryDetails,
			JSONObject contextInformation, Language language, DBDetails dbDetails, Object serviceContext,boolean isCopilotEnabled) {
		try {
			JSONObject contextJSON = new JSONObject();
			JSONArray contextArray = new JSONArray();
			JSONObject dashboardContextJSON = getContextInfo(serviceContext);
			//replacing the viewid values as title in the context loop
			Long id = dashboardContextJSON.optLong("id",-1L);
			ViewsMetaDataHolder viewsMetaDataHolder = ViewsMetaDataModelAPI.getViewsMetaDatabase(dbDetails);
			String viewName = viewsMetaDataHolder.getViewIdVsTitle().get(id);
			dashboardContextJSON.put("title", viewName);
			contextArray.put(dashboardContextJSON);
			contextJSON.put("viewid", contextArray);
			if(dashboardContextJSON.has("id")) {
				try {
					// A parse failure is caught and logged right here, so the skill-type tagging
					// and query seeding below still run.
					String currentId = dashboardContextJSON.getString("id");
					Long idIntVal = Long.parseLong(currentId);
					// Only a positive id is pushed as client input, so zero or negative ids leave
					// the previous query details' client input untouched.
					if(idIntVal > 0) {
						ActionSkillHelper.setClientInput(contextJSON,previousQueryDetails);
					}
					
				}catch(Exception e) {
					LOGGER.log(Level.SEVERE,"Exception occured in Converting/Context setting dashboard id",e);
				}
			}
			
			if(previousQueryDetails!=null && previousQueryDetails.getSkillType()==null) {
				previousQueryDetails.setSkillType("ACTION");
				previousQueryDetails.setActionModule("DASHBOARD");
			}
			String contextualUserQuery = "open dashboard";
			if(viewName != null) {
				contextualUserQuery = "open "+viewName+" dashboard";
			}
			// Applies only when the current query text is exactly empty. The list then becomes the
			// contextual phrase followed by that empty query, for example ["open Sales dashboard",
			// ""].
			if(queryDetails!=null && queryDetails.getSentence()!=null && queryDetails.getSentence().getUserQuery()!=null && Objects.equals(queryDetails.getSentence().getUserQuery(),"")) {
				List<String> userQueries = new ArrayList<>();
				userQueries.add(contextualUserQuery);
				if(queryDetails.getSentence().getUserQuery()!=null)userQueries.add(queryDetails.getSentence().getUserQuery());
				queryDetails.getSentence().setUserEnteredQueries(userQueries);
			}
			else if(previousQueryDetails!=null && (previousQueryDetails.getSentence()==null || (previousQueryDetails.getSentence().getUserEnteredQueries()!=null && previousQueryDetails.getSentence().getUserEnteredQueries().isEmpty()))){
				List<String> userQueries = new ArrayList<>();
				userQueries.add(contextualUserQuery);
				Sentence sentence = new Sentence();
				sentence.setUserQuery(contextualUserQuery);
				sentence.setUserEnteredQueries(userQueries);
				previousQueryDetails.setSentence(sentence);
			}
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Unexpected exception occurred while updating slideshow context information into query details", e);
		}
	}
}
