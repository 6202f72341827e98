/*
 * Handles a structured JSON payload instead of free text. processSkill parses the sentence as
 * JSON, copies its output values and client input into queryDetails through ActionSkillHelper, and
 * then runs processAction with the shared skill state. getConversationResponse returns a fixed
 * chitchat-marked response. The remaining hooks report no missing entities, accept any follow-up
 * and ask for no QueryDetails copy.
 */
package com.zoho.nlp.conversation.skills;

import com.zoho.nlp.raz.conversation.response.ConvInterpretation;
import com.zoho.nlp.raz.conversation.response.ConvResponse;
import com.zoho.nlp.conversation.serializer.ConvSerializer;
import com.zoho.nlp.conversation.skills.action.ActionSkillEngine;
import com.zoho.nlp.conversation.skills.action.ActionSkillHelper;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.data.bind.serialization.SerializationUtils;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.machinetranslation.langdetect.Language;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class PayloadProcessor extends ActionSkillEngine
{
    private static final Logger LOGGER = Logger.getLogger(PayloadProcessor.class.getName());
    
    @Override
    public void processSkill(String sentence, Language language, Object serviceContext, DBDetails dbDetails,
            Map<String, Object> userPropertiesMap, Object response, SkillConfiguration skillConfigurations)
    {
        // The sentence must be a JSON object holding an "output" object. Otherwise getJSONObject
        // throws a JSONException, and with no catch here it propagates to the caller.
        JSONObject queryObj = new JSONObject(sentence);
        JSONObject outputObj = queryObj.getJSONObject("output");

        // Both keys are optional and independent. {"output":{"values":{}}} runs only the values
        // update, and a payload holding both keys runs values first and then clientInput.
        if (outputObj.has("values"))
        {
            ActionSkillHelper.updatePayloadValuesIntoQueryDetails(queryDetails, actionSkillMatchesHandler, outputObj, dbDetails);
        }
        
        if (outputObj.has("clientInput"))
        {
            ActionSkillHelper.updatePayloadClientInputIntoQueryDetails(skillObjectHolder, queryDetails, actionSkillMatchesHandler, outputObj, dbDetails);
        }
        // processAction runs even when neither key is present, using whatever queryDetails and
        // previousQueryDetails already hold.
        processAction(queryDetails, previousQueryDetails, skillObjectHolder, actionSkillMatchesHandler, serviceContext, dbDetails, skillConfigurations);
    }

    @Override
    public JSONObject getConversationResponse(String sentence, Language language, Object serviceContext, DBDetails dbDetails,
            Map<String, Object> userPropertiesMap, Object response) throws Exception
    {
        // This starts as an empty object, so a serialization failure is only logged and the method
        // still returns a non-null JSONObject.
        JSONObject convResponseJson = new JSONObject();
        try
        {
            ConvResponse convResponse = new ConvResponse();
            convResponse.setInput("");
            List<ConvInterpretation> interpretations = new ArrayList<>();
            ConvInterpretation interpretation = new ConvInterpretation();
            // The single interpretation is marked as chitchat and the input is blank, so the
            // response does not echo the payload text.
            interpretation.setIsChitchat(Boolean.TRUE);
            interpretations.add(interpretation);
            convResponse.setConvInterpretations(interpretations);
            convResponseJson = (JSONObject) SerializationUtils.toJSON(convResponse, ConvSerializer.getMapper());
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Unexpected exception occurred in processing payload request.", e);
        }
        return convResponseJson;
    }

    @Override
    public String[] getMissingEntities()
    {
        return new String[0];
    }

    @Override
    public Boolean validateandProcessAdditionalData(String sentence, String missingEntity, Language language,
            Object serviceContext, DBDetails dbDetails, Map<String, Object> userPropertiesMap,
            SkillConfiguration skillConfigurations, Object response)
    {
        return true;
    }

    @Override
    public Boolean processFollowupEntity(String sentence, String missingEntity, Language language,
            Object serviceContext, DBDetails dbDetails, Map<String, Object> userPropertiesMap,
            SkillConfiguration skillConfigurations, Object response)
    {
        return true;
    }

    @Override
    public Boolean isQDCopyNeeded()
    {
        return Boolean.FALSE;
    }

}
