/*
 * Turns a structured query and a plain narration into an LLM-written chart narration.
 * generateChartNarration checks per-database flags, builds a query interpretation (a numbered
 * measure and criteria listing in simple mode, the query's own string otherwise), strips tags from
 * the narration, wraps the instruction text as one user message and passes it with a config map to
 * getLLMResponseRaw. Subclasses make the model call, and the reply must carry a "narration"
 * string. A disabled flag returns the input narration unchanged, and incomplete model details
 * return null.
 */
package com.zoho.nlp.raz.querysuggestion.llm.querygeneration;

import com.zoho.nlp.conversation.skills.configurations.ModelDetails;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.dataholder.Criteria;
import com.zoho.nlp.dataholder.Measure;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.raz.dataholder.RAZQuery;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class LLMQueryGeneratorEngine {
    protected final Logger logger = Logger.getLogger(LLMQueryGeneratorEngine.class.getName());
    /**
     * Implementations get the one-message JSON array string, the service context, feature id,
     * config and database id. The caller reads "narration" straight off the returned object, so
     * the object must not be null and must hold that key.
     */
    public abstract JSONObject getLLMResponseRaw(String inputQueryJson, Object serviceContext, int featureId, HashMap<String, Object> config,long dbId);


    public String generateChartNarration(RAZQuery razQuery, String narationString, String userQuery, SkillConfiguration skillConfiguration, DBDetails dBDetails) {
        // Takes the full, non-simple path.
        return generateChartNarration(razQuery, narationString, userQuery, skillConfiguration, dBDetails, false);
    }

    public String generateChartNarration(RAZQuery razQuery, String narationString, String userQuery,
            SkillConfiguration skillConfiguration, DBDetails dBDetails,
            boolean isSimpleResponse) {

        // Each flag is checked only for its own mode; a disabled mode returns the narration as
        // given, tags included.
        if(isSimpleResponse && !RAZUtil.isLLMNarrationEnabledForSimpleResponse(dBDetails)) {
            return narationString;
        }
        if(!isSimpleResponse && !RAZUtil.isLLMNarrationEnabled(dBDetails)) {
            return narationString;
        }

        String razQueryString = isSimpleResponse ? getProcessedRAZString(razQuery) : razQuery.toString();
        // Drops anything between angle brackets, so "<b>Sales</b> rose" becomes "Sales rose"
        // before it is quoted into the prompt.
        narationString = narationString.replaceAll("<[^>]+>", "");
        String module = isSimpleResponse ? "chart_narration_simple" : "chart_narration";
        String moduleType = "askzia";
        ModelDetails modelDetails = NLPUtil.getSubSkillModelDetails(skillConfiguration, "ZIA", "QDEXTRACTOR");
        // All four fields are required. A missing one yields null rather than the original
        // narration, so callers must handle null.
        if(modelDetails == null || modelDetails.getFeatureId() == null || modelDetails.getModel() == null || modelDetails.getVersion() == null) {
            logger.log(Level.SEVERE, "Chart narration Model details not found");
            return null;
        }

        // The feature id is stored as text; a non-numeric value throws NumberFormatException here.
        int featureId = Integer.parseInt(modelDetails.getFeatureId());
        String model = modelDetails.getModel();
        String modelPrompt = getPromptSystemPrompt(module, model, dBDetails);
        String llmUserQuery = getLLMUserQuery(isSimpleResponse, razQueryString, narationString, userQuery);
        String inputQueryJson = getInputPrompt(llmUserQuery);
        Object serviceContext = dBDetails.getServiceContext();
        HashMap<String, Object> config = getConfig(model, module, moduleType, inputQueryJson, modelPrompt, featureId);
        long start = System.currentTimeMillis();
        String narration = getLLMResponseRaw(inputQueryJson, serviceContext, featureId, config, (Long) dBDetails.getDbId())
                .getString("narration");
        // Logs only the model call's duration, not the prompt building.
        logger.log(Level.INFO, "Time taken for LLM call in LLMQueryGenerationEngine.getJSONLLMResponse : {0} ms",
                (System.currentTimeMillis() - start));
        // Only the simple mode wraps the result in a paragraph element.
        return isSimpleResponse ? "<p>" + narration + "</p>" : narration;
    }

    /**
     * Numbering starts at 1. With two measures and one criteria the result is "Measure 1:…" and
     * "Measure 2:…" joined by a newline, a blank line, then "Criteria 1:…". The arrays, each
     * item's metadata and its synonyms are read without null checks.
     */
    public String getProcessedRAZString(RAZQuery razQuery) {
        ArrayList<String> measures = new ArrayList<>();
        ArrayList<String> criterias = new ArrayList<>();
        Measure[] measuresArray = razQuery.getMeasures();
        Criteria[] criteriaArray = razQuery.getCriteria();

        for (int i = 0; i < measuresArray.length; i++) {
            Measure measure = measuresArray[i];
            String data = "Measure " + (i + 1) + ":\n"
                + "Column Name : " + measure.getColumnName() + "\n"
                + "Function : " + measure.getFunction() + "\n"
                + "Column Synonyms : " + Arrays.toString(measure.getMetaDataInformation().getSynonyms()) + "\n";
            measures.add(data);
        }
        for (int i = 0; i < criteriaArray.length; i++) {
            Criteria criteria = criteriaArray[i];
            String data = "Criteria " + (i + 1) + ":\n"
                + "Column Name : " + criteria.getColumnName() + "\n"
                + "Function : " + criteria.getFunction() + "\n"
                + "Criteria Type: " + criteria.getCriteriaType() + "\n"
                + "Column Synonyms : " + Arrays.toString(criteria.getMetaDataInformation().getSynonyms()) + "\n"
                + "Criteria Values : " + Arrays.toString(criteria.getCriteriaValues()) + "\n";
            criterias.add(data);
        }
        // With no criteria the measures are followed by three newlines; with neither, the result
        // is "\n\n\n".
        return String.join("\n", measures) + "\n\n" + String.join("\n", criterias) + "\n";
    }

    /**
     * Only the simple variant quotes the original user query; both wrap each part in double quotes
     * with no separator between parts.
     */
    private String getLLMUserQuery(boolean isSimpleResponse, String razQueryString, String narationString, String userQuery) {
        if (isSimpleResponse) {
            return "Query interpretation: \"" + razQueryString + "\""
            + "Query Initial narration: \"" + narationString + "\""
            + "User Original Query: \"" + userQuery + "\""
            + "Create a simple narration using the Query Initial narration, query interpretation and user query, covering all columns. Never miss or change any data values found in Query Initial narration. The output must not be a closely similar version of the initial narration.";
        }

        return "Query interpretation: \"" + razQueryString + "\""
            + "Query Initial narration: \"" + narationString + "\""
            + "Create a narration using the query interpretation and initial narration and user query, covering all columns. Use column synonyms when they offer clearer or more meaningful context for the chart results. The output must not be a closely similar version of the initial narration.";
    }

    private static HashMap<String, Object> getConfig(String model, String module, String moduleType, String inputQueryJson,
            String modelPrompt,
            int featureId) {
        // inputQueryJson and featureId are also passed to getLLMResponseRaw directly, so they
        // appear twice in each request. isV2API is always true here.
        HashMap<String, Object> config = new HashMap<>();
        config.put("isV2API", true);
        config.put("model", model);
        config.put("module", module);
        config.put("moduleType", moduleType);
        config.put("inputQueryJson", inputQueryJson);
        config.put("modelPrompt", modelPrompt);
        config.put("featureId", featureId);
        return config;
    }
    private static String getInputPrompt(String currentPrompt) {
        // Produces a one-element array such as [{"role":"user","content":"…"}].
        JSONArray inputData = new JSONArray();
        JSONObject userInput = new JSONObject();
        userInput.put("role", "user");
        userInput.put("content", currentPrompt);
        inputData.put(userInput);
        return inputData.toString();
    }
    private static String getPromptSystemPrompt(String module, String model, DBDetails dbDetails) {
        // The prompt is looked up by module name, so the simple and full modes use different
        // system prompts for the same model.
        return NLPUtil.getModelPrompt(module, model, dbDetails);
    }
    
}
