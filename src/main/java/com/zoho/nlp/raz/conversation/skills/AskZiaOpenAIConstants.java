/*
 * Shared string constants for the model-backed skills: error codes that a model response carries
 * under errorType, the client-facing error types those codes are mapped to, fixed reply texts,
 * JSON keys for replies and their additional parameters, entity type names kept on the query
 * details, and module and classifier names. Callers such as FormulaSkillEngine compare these
 * values with equals. A changed value must therefore still match what the model response JSON or
 * the client sends or expects on the other side.
 */
package com.zoho.nlp.raz.conversation.skills;

public class AskZiaOpenAIConstants {
    /**
     * Codes naming whether the key or a single feature has not been set up, each in a plain and an
     * admin variant.
     */
    public static final String OPENAI_KEY_ERROR_FEATURE_CONTROL_NOT_ENABLED = "OPENAI_KEY_NOT_CONFIGURED";
    public static final String OPENAI_KEY_ERROR_FEATURE_CONTROL_NOT_ENABLED_BY_ADMIN = "OPENAI_KEY_NOT_CONFIGURED_BY_ADMIN";
    public static final String OPENAI_KEY_ERROR_PARTICULAR_FEATURE_NOT_ENABLED = "OPENAI_FEATURE_NOT_CONFIGURED";
    public static final String OPENAI_KEY_ERROR_PARTICULAR_FEATURE_NOT_ENABLED_BY_ADMIN =  "OPENAI_FEATURE_NOT_CONFIGURED_BY_ADMIN";
    /**
     * Client-facing error types. FormulaSkillEngine maps invalid key, token limit and unparseable
     * prompt errors to SERVER_ERROR, and ZIA_CHITCHAT to CHITCHAT_ERROR.
     */
    public static final String OPENAI_SERVER_ERROR = "SERVER_ERROR";
    public static final String OPENAI_KEY_ERROR = "OPENAI_KEY_ERROR";
    public static final String OPENAI_CHITCHAT_ERROR = "CHITCHAT_ERROR";
    /**
     * Codes read from the errorType field of the model response JSON, compared against it exactly.
     */
    public static final String OPENAI_ERROR_CODE_GPT_ERROR = "INVALID_RESPONSE_FOR_THE_PROMPT";
    public static final String OPENAI_ERROR_CODE_TOKEN_LIMIT_EXCEEDED = "OPENAI_TOKEN_LIMIT_EXCEEDED";
    public static final String OPENAI_ERROR_CODE_INVALID_APIKEY = "OPENAI_INVALID_APIKEY";
    public static final String OPENAI_ERROR_CODE_CHITCHAT = "ZIA_CHITCHAT";
    /**
     * Fixed reply texts. The key error text is used only when the response has no errorMsg of its
     * own, and the chitchat text replaces the output whenever the conversation is cleared.
     */
    public static final String OPENAI_KEY_ERROR_RESPONSE = "Issue in OpenAI key. Kindly update it";
    public static final String OPENAI_KEY_CHITCHAT_RESPONSE = "Conversation Cleared";
    public static final String OPENAI_SQL_ERROR_RESPONSE = "This query is not supported. If you want to create a visualisation using Zia, please exit the context by clicking<button class='za-link-button'>here</button>.";
    public static final String OPENAI_FORMULA_ERROR_RESPONSE = "This query is not supported. If you want to create a visualisation using Zia, please exit the context by clicking<button class='za-link-button'>here</button>.";
    public static final String OPENAI_ACTION_EXTRACTION_ERROR_RESPONSE = "This query is not supported. If you want to create a visualisation using Zia, please exit the context by clicking<button class='za-link-button'>here</button>.";
    public static final String OPENAI_TABLE_INPUT_RESPONSE = "Please provide table information to get better results";

    /**
     * Keys of the JSON exchanged with the client; the two formula_type values select skill type 2
     * or 3 in FormulaSkillEngine.
     */
    public static final String OPENAI_JSON_KEY_OPENAI_SKILL_TYPE = "openAISkill";
    public static final String OPENAI_JSON_KEY_OUTPUT = "output";
    public static final String OPENAI_JSON_KEY_TITLE = "title";
    public static final String OPENAI_JSON_KEY_TABLE_OBJ_ID = "tableObjId";
    public static final String OPENAI_JSON_KEY_ERROR_TYPE = "errorType";
    public static final String OPENAI_JSON_KEY_ERROR_MESSAGE = "errorMsg";
    public static final String OPENAI_JSON_KEY_FEATURE_ID = "featureId";
    public static final String OPENAI_JSON_KEY_QUERY = "query";
    public static final String OPENAI_JSON_KEY_INPUT_PRESENT ="input_present";
    public static final String OPENAI_JSON_KEY_INVOLVED_TABLES ="involved_tables";
    public static final String OPENAI_JSON_KEY_FORMULA_TYPE ="formula_type";
    public static final String OPENAI_JSON_VALUE_CUSTOM_FORMULA ="custom_formula";
    public static final String OPENAI_JSON_VALUE_AGGREGATE_FORMULA ="aggregate_formula";
    
    /**
     * Entity type names on the query details: TABLE_NAME entities give table ids through their
     * metadata, GPT_ITERATION_COUNT holds a per-query counter, and CHATGPT_SYSTEM_OUTPUT collects
     * model outputs as tokens.
     */
    public static final String FORM_TABLE_NAME = "TABLE_NAME";
    public static final String FORM_INPUT = "INPUT";
    public static final String FORM_OPENAI_VALID_INPUT = "OPENAI_VALID_INPUT"; 
    public static final String FORM_HANDLER = "FORM_HANDLER";
    public static final String GPT_ITERATION_COUNT = "GPT_ITERATION_COUNT";
    public static final String CHATGPT_SYSTEM_OUTPUT = "CHATGPT_SYSTEM_OUTPUT";
    public static final String CHATGPT_USER_INPUT = "CHATGPT_USER_INPUT";
    public static final String OPENAI_SKILL_SEARCH_KEYS = "OPENAI_SKILL_SEARCH_KEYS";
    
    public static final String MODULE_TYPE_ASK_ZIA = "askzia";
    public static final String ASK_ZIA_CLASSIFIER = "CLASSIFIER";
    public static final String ASK_ZIA_GENERIC_CLASSIFIER = "GENERIC_CLASSIFIER";
    public static final String ASK_ZIA_ACTION_CLASSIFIER = "ACTIONCLASSIFIER";
    public static final String ASK_ZIA_ACTION_HELPER_CLASSIFIER = "ACTIONHELPERCLASSIFIER";
    public static final String ASK_ZIA_QD_EXTRACTOR = "QDEXTRACTOR";
    
    public static final String CHITCHAT_TYPE_NEW_QUESTION = "NEW_QUESTION";
    public static final String CHITCHAT_TYPE_BYE = "BYE";

    /**
     * Keys and role values in the role/content shape of chat messages.
     */
    public static final String OPENAI_JSON_KEY_ROLE = "role";
    public static final String OPENAI_JSON_KEY_CONTENT = "content";
    public static final String OPENAI_ROLE_USER = "user";
    public static final String OPENAI_ROLE_ASSISTANT = "assistant";
}
