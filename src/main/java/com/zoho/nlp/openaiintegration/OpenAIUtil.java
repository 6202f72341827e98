/*
 * Sends synonym-generation requests to a configured language-model server and supplies the
 * settings those requests use. The two call methods build the endpoint from NLPUtil's server and
 * path settings, append the SecurityUtil signature as a query parameter, POST the caller's JSON,
 * and return the parsed reply only on HTTP 200, or null on a missing setting, any failure or any
 * other status. The getters read properties in the "RAZ" group for the current query language and
 * fall back to fixed defaults or OpenAIConstants values when a property is null, cannot be parsed,
 * or the lookup throws. getZAOpenAIAPIParams packs model, temperature and max tokens into a map,
 * and formatSynonyms splits a comma-separated reply into a set of cleaned words.
 */
package com.zoho.nlp.openaiintegration;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.util.NLPUtil;
import com.zoho.nlp.util.PythonUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Every method is static and the class keeps no state besides its logger, so calls from different
 * threads share nothing here.
 */
public class OpenAIUtil {
    private static final Logger LOGGER = Logger.getLogger(OpenAIUtil.class.getName());

    /**
     * Posts apiParams as a UTF-8 JSON body to the text endpoint and returns the parsed JSON reply
     * or null; every exception is caught and logged, so callers only ever need a null check.
     */
    public static JSONObject callOpenAITextAPI(JSONObject apiParams) {
        try {
            String openaiServerURL = NLPUtil.getOpenAIServerURL();
            String apiURL = NLPUtil.getOpenAISynonymsTextAPIURL();
            
            // Both settings are required because an empty server or path would give a malformed
            // endpoint, so the call stops before opening any connection.
            if(openaiServerURL == null || openaiServerURL.isEmpty() || apiURL == null || apiURL.isEmpty()) {
                LOGGER.log(Level.SEVERE,"OPENAI API URL is Empty");
                return null;
            }
            
            // The trailing "?" lets the signature be appended directly as the only query
            // parameter: server S and path P give S/P?iscsignature=<sig>.
            String apiEndPointURL = openaiServerURL + "/" + apiURL + "?";
            String iscSignature = SecurityUtil.sign();
            
            if(iscSignature == null || iscSignature.isEmpty()) {
                LOGGER.log(Level.SEVERE,"ISC signature is empty");
                return null;
            }
            
            // Every double-quote character is removed from the signature before it goes into the
            // URL; the value is not URL-encoded here.
            String query = "iscsignature=" + iscSignature.replace("\"", "");
            URL url = new URL(apiEndPointURL + query);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            // setDoOutput must be true before getOutputStream, otherwise HttpURLConnection refuses
            // to open the request body stream.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            
            // Try-with-resources closes the stream, so the whole body has been written before the
            // response code is requested below.
            try(OutputStream os = conn.getOutputStream()) {
                byte[] input = apiParams.toString().getBytes(StandardCharsets.UTF_8);
                os.write(input);
                os.flush();
            }
            
            // The timer wraps only getResponseCode, which waits for the server's status line;
            // writing the body and reading the response text fall outside the measured time.
            long startOPENAITime = System.currentTimeMillis();
            int statusCode = conn.getResponseCode();
            long totalOPENAITimeTaken = System.currentTimeMillis() - startOPENAITime;
            
            String resp = PythonUtil.getResponseString(conn);
            // The body is parsed before the status is checked, so a reply that is not JSON, such
            // as an HTML error page, throws into the catch and returns null whatever the status
            // was.
            JSONObject responseBody = new JSONObject(resp);
            
            // Only exactly 200 counts as success; any other code, including other 2xx codes, is
            // logged as SEVERE with the parsed body and yields null.
            if(statusCode == 200) {
                LOGGER.log(Level.INFO,"Status Code: {0}, Response: {1}, Time Taken: {2}", new Object[] { statusCode, responseBody, totalOPENAITimeTaken});
                return responseBody;
            } else {
                LOGGER.log(Level.SEVERE,"Status Code: {0}, Response: {1}, Time Taken: {2}", new Object[] { statusCode, responseBody, totalOPENAITimeTaken});
                return null;
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while calling OPENAI API.", e);
            return null;
        }
    }
    
    /**
     * Follows the same request flow as callOpenAITextAPI and differs only in taking its path from
     * getOpenAISynonymsChatAPIURL, so keep the two in step when changing either.
     */
    public static JSONObject callOpenAIChatAPI(JSONObject apiParams) {
        try {
            String openaiServerURL = NLPUtil.getOpenAIServerURL();
            String apiURL = NLPUtil.getOpenAISynonymsChatAPIURL();
            
            if(openaiServerURL == null || openaiServerURL.isEmpty() || apiURL == null || apiURL.isEmpty()) {
                LOGGER.log(Level.SEVERE,"OPENAI API URL is Empty");
                return null;
            }
            
            String apiEndPointURL = openaiServerURL + "/" + apiURL + "?";
            String iscSignature = SecurityUtil.sign();
            
            if(iscSignature == null || iscSignature.isEmpty()) {
                LOGGER.log(Level.SEVERE,"ISC signature is empty");
                return null;
            }
            
            String query = "iscsignature=" + iscSignature.replace("\"", "");
            URL url = new URL(apiEndPointURL + query);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            
            try(OutputStream os = conn.getOutputStream()) {
                byte[] input = apiParams.toString().getBytes(StandardCharsets.UTF_8);
                os.write(input);
                os.flush();
            }
            
            long startOPENAITime = System.currentTimeMillis();
            int statusCode = conn.getResponseCode();
            long totalOPENAITimeTaken = System.currentTimeMillis() - startOPENAITime;
            
            String resp = PythonUtil.getResponseString(conn);
            JSONObject responseBody = new JSONObject(resp);
            
            if(statusCode == 200) {
                LOGGER.log(Level.INFO,"Status Code: {0}, Response: {1}, Time Taken: {2}", new Object[] { statusCode, responseBody, totalOPENAITimeTaken});
                return responseBody;
            } else {
                LOGGER.log(Level.SEVERE,"Status Code: {0}, Response: {1}, Time Taken: {2}", new Object[] { statusCode, responseBody, totalOPENAITimeTaken});
                return null;
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while calling OPENAI API.", e);
            return null;
        }
    }
    
    /**
     * Returns how many synonyms to request for the current query language; a null property, or a
     * value Integer.valueOf rejects such as "ten" or "", yields
     * OpenAIConstants.OPENAI_SYNONYMS_COUNT.
     */
    public static Integer getOpenAISynonymsGenerateCount(){
        try {
           Language language = NLPUtil.getQueryLanguage();
           String value = NLPUtil.getPropertyValue("RAZ_PROPERTY_OPENAI_SYNONYMS_COUNT","RAZ",language);
           if(value!=null){
             return Integer.valueOf(value);
             }
             return OpenAIConstants.OPENAI_SYNONYMS_COUNT;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Exception occurred while fetching the generate synonyms count",e);
        }
        return OpenAIConstants.OPENAI_SYNONYMS_COUNT;
    }
    
    /**
     * Only ENGLISH enables the API and every other constant returns FALSE. A null language makes
     * the switch throw NullPointerException, which is caught, so null also yields FALSE.
     */
    public static Boolean isOpenAIAPIEnabled(Language language){
        try{
            switch(language){
                case ENGLISH:
                    return Boolean.TRUE;
                default:
                    return Boolean.FALSE;
            }
        }catch(Exception e){
            LOGGER.log(Level.SEVERE,"Exception occurred while finding the isOpenAI Api Enabled",e);
        }
        return Boolean.FALSE;
    }
    
    /**
     * The template uses {0} for the count and {1} for the column name, filled in by the caller. A
     * property that is blank after trimming, such as "   ", is ignored in favour of the built-in
     * text; a non-blank one is returned trimmed.
     */
    public static String getOpenAISynonymsPrompt(){
        try{
            Language language = NLPUtil.getQueryLanguage();
            String propValue = NLPUtil.getPropertyValue("RAZ_PROPERTY_OPENAI_SYNONYMS_PROMPT","RAZ", language);
            if(propValue!=null && !propValue.trim().equals("")){
                return propValue.trim();
            }
            return "generate {0} contextual synonyms for the column \"{1}\" as comma-separated values";
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Exception occurred while fetching OPENAI synonyms prompt",e);
        }
        return "generate {0} contextual synonyms for the column \"{1}\" as comma-separated values";
    }
    
    /**
     * Adds {2} for the table name to the column template and keeps the same blank and trim rules
     * as getOpenAISynonymsPrompt.
     */
    public static String getOpenAISynonymsPromptWithTable(){
        try{
            Language language = NLPUtil.getQueryLanguage();
            String propValue = NLPUtil.getPropertyValue("RAZ_PROPERTY_OPENAI_SYNONYMS_PROMPT_WITH_TABLE","RAZ", language);
            if(propValue!=null && !propValue.trim().equals("")){
                return propValue.trim();
            }
            return "generate {0} contextual synonyms for the column \"{1}\" in \"{2}\" table as comma-separated values";
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Exception occurred while fetching OPENAI synonyms prompt with table name",e);
        }
        return "generate {0} contextual synonyms for the column \"{1}\" in \"{2}\" table as comma-separated values";
    }
    
    /**
     * Here {1} is the table name rather than a column, and only two placeholders are used.
     */
    public static String getOpenAISynonymsPromptForTable(){
        try{
            Language language = NLPUtil.getQueryLanguage();
            String propValue = NLPUtil.getPropertyValue("RAZ_PROPERTY_OPENAI_SYNONYMS_PROMPT_FOR_TABLE","RAZ", language);
            if(propValue!=null && !propValue.trim().equals("")){
                return propValue.trim();
            }
            return "generate {0} contextual synonyms for the table \"{1}\" as comma-separated values";
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Exception occurred while fetching OpenAI synonyms prompt for table name",e);
        }
        return "generate {0} contextual synonyms for the table \"{1}\" as comma-separated values";
    }
    
    /**
     * Here {1} is the term and {2} the domain.
     */
    public static String getOpenAISynonymsPromptWithDomain(){
        try{
            Language language = NLPUtil.getQueryLanguage();
            String propValue = NLPUtil.getPropertyValue("RAZ_PROPERTY_OPENAI_SYNONYMS_PROMPT_WITH_DOMAIN","RAZ", language);
            if(propValue!=null && !propValue.trim().equals("")){
                return propValue.trim();
            }
            return "generate {0} contextual synonyms for \"{1}\" in \"{2}\" domain as comma-separated values";
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Exception occurred while fetching OPENAI synonyms prompt with domain",e);
        }
        return "generate {0} contextual synonyms for \"{1}\" in \"{2}\" domain as comma-separated values";
    }
    
    /**
     * The placeholder order differs from the text order: {2} is the language and {1} the term, so
     * callers must pass arguments by index, not by where they appear in the sentence.
     */
    public static String getOpenAISynonymsPromptWithLanguage(){
        try{
            Language language = NLPUtil.getQueryLanguage();
            String propValue = NLPUtil.getPropertyValue("RAZ_PROPERTY_OPENAI_SYNONYMS_PROMPT_WITH_LANG","RAZ", language);
            if(propValue!=null && !propValue.trim().equals("")){
                return propValue.trim();
            }
            return "generate {0} {2} language contextual synonyms for \"{1}\" as comma-separated values";
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Exception occurred while fetching OPENAI synonyms prompt with language",e);
        }
        return "generate {0} {2} language contextual synonyms for \"{1}\" as comma-separated values";
    }
    
    /**
     * Here {2} is the domain and {3} the language; passing the language as {2}, as
     * getOpenAISynonymsPromptWithLanguage expects, would swap the two in the text.
     */
    public static String getOpenAISynonymsPromptWithLanguageDomain(){
        try{
            Language language = NLPUtil.getQueryLanguage();
            String propValue = NLPUtil.getPropertyValue("RAZ_PROPERTY_OPENAI_SYNONYMS_PROMPT_WITH_LANG_DOMAIN","RAZ", language);
            if(propValue!=null && !propValue.trim().equals("")){
                return propValue.trim();
            }
            return "generate {0} {3} language contextual synonyms for \"{1}\" in \"{2}\" domain as comma-separated values";
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Exception occurred while fetching OPENAI synonyms prompt with language and domain",e);
        }
        return "generate {0} {3} language contextual synonyms for \"{1}\" in \"{2}\" domain as comma-separated values";
    }
    
    /**
     * Unlike the prompt getters, only null falls back to the default model name; an empty or
     * space-padded property value is returned unchanged.
     */
    public static String getOpenAISynonymsTextAPIParamModel(){
        try{
            Language language = NLPUtil.getQueryLanguage();
            String value = NLPUtil.getPropertyValue("RAZ_PROPERTY_OPENAI_SYNONYMS_TEXT_API_PARAM_MODEL","RAZ",language);
            if(value!=null){
              return value;
            }
            return "text-davinci-003";
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Exception occurred while fetching Model param value",e);
        }
        return "text-davinci-003";
    }
    
    /**
     * Uses the same null-only fallback as getOpenAISynonymsTextAPIParamModel, with its own default
     * model name.
     */
    public static String getOpenAISynonymsChatAPIParamModel(){
        try{
            Language language = NLPUtil.getQueryLanguage();
            String value = NLPUtil.getPropertyValue("RAZ_PROPERTY_OPENAI_SYNONYMS_CHAT_API_PARAM_MODEL","RAZ",language);
            if(value!=null){
              return value;
            }
            return "gpt-3.5-turbo-1106";
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Exception occurred while fetching Model param value",e);
        }
        return "gpt-3.5-turbo-1106";
    }
    
    /**
     * Double.valueOf accepts values such as "0.7" or " 0.7 " because it ignores surrounding
     * whitespace, and throws on text like "warm", which lands in the catch and returns the
     * constant.
     */
    public static Double getOpenAISynonymsTextAPIParamTemperature(){
        try {
           Language language = NLPUtil.getQueryLanguage();
           String value = NLPUtil.getPropertyValue("RAZ_PROPERTY_OPENAI_SYNONYMS_TEXT_API_PARAM_TEMPERATURE","RAZ",language);
           if(value!=null){
             return Double.valueOf(value);
           }
           return OpenAIConstants.OPENAI_TEXT_API_PARAM_TEMPERATURE;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Exception occurred while fetching temperature param value",e);
        }
        return OpenAIConstants.OPENAI_TEXT_API_PARAM_TEMPERATURE;
    }
    
    /**
     * Chat counterpart of the text temperature getter, with the same parsing rules, falling back
     * to OPENAI_CHAT_API_PARAM_TEMPERATURE.
     */
    public static Double getOpenAISynonymsChatAPIParamTemperature(){
        try {
           Language language = NLPUtil.getQueryLanguage();
           String value = NLPUtil.getPropertyValue("RAZ_PROPERTY_OPENAI_SYNONYMS_CHAT_API_PARAM_TEMPERATURE","RAZ",language);
           if(value!=null){
             return Double.valueOf(value);
           }
           return OpenAIConstants.OPENAI_CHAT_API_PARAM_TEMPERATURE;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Exception occurred while fetching temperature param value",e);
        }
        return OpenAIConstants.OPENAI_CHAT_API_PARAM_TEMPERATURE;
    }
    
    /**
     * Integer.valueOf does not trim, so a value like " 256" throws NumberFormatException and the
     * constant is returned instead.
     */
    public static Integer getOpenAISynonymsTextAPIParamMaxTokens(){
        try {
           Language language = NLPUtil.getQueryLanguage();
           String value = NLPUtil.getPropertyValue("RAZ_PROPERTY_OPENAI_SYNONYMS_TEXT_API_PARAM_MAX_TOKENS","RAZ",language);
           if(value != null){
             return Integer.valueOf(value);
           }
           return OpenAIConstants.OPENAI_TEXT_API_PARAM_MAX_TOKENS;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Exception occurred while fetching maxTokens param value",e);
        }
        return OpenAIConstants.OPENAI_TEXT_API_PARAM_MAX_TOKENS;
    }
    
    /**
     * Chat counterpart of the text max-tokens getter, with the same parsing rules, falling back to
     * OPENAI_CHAT_API_PARAM_MAX_TOKENS.
     */
    public static Integer getOpenAISynonymsChatAPIParamMaxTokens(){
        try {
           Language language = NLPUtil.getQueryLanguage();
           String value = NLPUtil.getPropertyValue("RAZ_PROPERTY_OPENAI_SYNONYMS_CHAT_API_PARAM_MAX_TOKENS","RAZ",language);
           if(value != null){
             return Integer.valueOf(value);
           }
           return OpenAIConstants.OPENAI_CHAT_API_PARAM_MAX_TOKENS;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Exception occurred while fetching maxTokens param value",e);
        }
        return OpenAIConstants.OPENAI_CHAT_API_PARAM_MAX_TOKENS;
    }
    
    /**
     * Builds the request fields shared by both calls. org.json removes a key when put is given a
     * null value, so a null model, temperature or maxTokens is simply absent from the map. The
     * cast requires the map returned by toMap to be a HashMap, otherwise it throws
     * ClassCastException.
     */
    public static HashMap<String, Object> getZAOpenAIAPIParams(String model, Integer maxTokens, Double temperature) {
        JSONObject jsonAPIBody = new JSONObject();
        jsonAPIBody.put("model", model);
        jsonAPIBody.put("temperature", temperature);
        jsonAPIBody.put("max_tokens", maxTokens);
        return (HashMap<String, Object>) jsonAPIBody.toMap();
    }
    
    /**
     * Splits the reply on commas and cleans each piece. A HashSet collects the results, so pieces
     * that are equal after cleaning collapse to one and the array order need not match the reply.
     * A null responseData throws in trim, is caught, and yields an empty array.
     */
    public static String[] formatSynonyms(String responseData) {
        Set<String> formattedSynonyms = new HashSet<>();
        String[] respValues;
        try {
            respValues = responseData.trim().split(",");
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Some exception while fetching the response data. Response: {0}, Exception:{1}", new Object[] {responseData,e});
            return formattedSynonyms.toArray(new String[formattedSynonyms.size()]);
        }
        for (String respValue : respValues) {
            try {
                // Strip list numbering, leading symbols, trailing line breaks and surrounding quotes
                String formattedString = respValue.trim().replaceAll("^\\d+(\\.)+|^[\\W\\n\\t]+\\.?\\s*|\\s*[\\n\\t]+$|\\d+(\\.)$|^['\"]+|(['\"])+$","");
                // For example, "\"Sales\"" loses both quotes and becomes Sales, and "- Income"
                // loses its leading "- " and becomes Income; an empty piece, like the one between
                // ",,", is kept as "".
                formattedSynonyms.add(formattedString);
            } catch (Exception e) {
                // A failure on one piece is logged and that piece is skipped, so the remaining
                // pieces are still added.
                LOGGER.log(Level.SEVERE,"Some Exception occurred while formatting using Regex for Word: {0}",respValue);
            }
        }
        String[] resultSet = formattedSynonyms.toArray(new String[formattedSynonyms.size()]);
        return resultSet;
    }
    
    /**
     * Returns a primitive int, so the OpenAIConstants value is unboxed on return; property text
     * that parseInt rejects throws into the catch and also yields the constant.
     */
    public static int getOpenAIFeatureIdForSynonyms(){
        try {
           Language language = NLPUtil.getQueryLanguage();
           String value = NLPUtil.getPropertyValue("RAZ_PROPERTY_OPENAI_SYNONYMS_FEATURE_ID","RAZ",language);
           if(value==null){
             return OpenAIConstants.OPENAI_SYNONYMS_FEATURE_ID;
           }
           return Integer.parseInt(value);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Exception occurred while fetching OpenAI featureId for synonyms",e);
        }
        return OpenAIConstants.OPENAI_SYNONYMS_FEATURE_ID;
    }
}
