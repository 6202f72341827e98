/*
 * Holds the string codes, user-facing replies, JSON keys, form keys, stage names and chat-role
 * values used by the OpenAI conversation flow. Every field is a public static final String
 * literal, and the class has no behaviour.
 */
package com.zoho.nlp.conversation;

/**
 * Every field is a compile-time constant, so the compiler copies the literal into each class that
 * reads it, and a changed value reaches those classes only when they are recompiled as well.
 */
public class AskZiaOpenAIConstants {
    /**
     * Each _BY_ADMIN code is its base code with that suffix added. The values read NOT_CONFIGURED,
     * whatever the field names say.
     */
    public static final String OPENAI_KEY_ERROR_FEATURE_CONTROL_NOT_ENABLED = "OPENAI_KEY_NOT_CONFIGURED";
    public static final String OPENAI_KEY_ERROR_FEATURE_CONTROL_NOT_ENABLED_BY_ADMIN = "OPENAI_KEY_NOT_CONFIGURED_BY_ADMIN";
    public static final String OPENAI_KEY_ERROR_PARTICULAR_FEATURE_NOT_ENABLED = "OPENAI_FEATURE_NOT_CONFIGURED";
    public static final String OPENAI_KEY_ERROR_PARTICULAR_FEATURE_NOT_ENABLED_BY_ADMIN = "OPENAI_FEATURE_NOT_CONFIGURED_BY_ADMIN";
    public static final String OPENAI_SERVER_ERROR = "SERVER_ERROR";

    /**
     * The chitchat value drops the OPENAI_ prefix that its field name carries.
     */
    public static final String OPENAI_KEY_ERROR = "OPENAI_KEY_ERROR";
    public static final String OPENAI_CHITCHAT_ERROR = "CHITCHAT_ERROR";

    /**
     * Some of these values cannot be derived from their field names: GPT_ERROR holds
     * INVALID_RESPONSE_FOR_THE_PROMPT, and the chitchat code has no OPENAI_ prefix.
     */
    public static final String OPENAI_ERROR_CODE_GPT_ERROR = "INVALID_RESPONSE_FOR_THE_PROMPT";
    public static final String OPENAI_ERROR_CODE_TOKEN_LIMIT_EXCEEDED = "OPENAI_TOKEN_LIMIT_EXCEEDED";
    public static final String OPENAI_ERROR_CODE_INVALID_APIKEY = "OPENAI_INVALID_APIKEY";
    public static final String OPENAI_ERROR_CODE_CHITCHAT = "ZIA_CHITCHAT";

    /**
     * Plain-text replies meant to be shown to the user.
     */
    public static final String OPENAI_KEY_ERROR_RESPONSE = "Issue in OpenAI key. Kindly update it";
    public static final String OPENAI_KEY_CHITCHAT_RESPONSE = "Conversation Cleared";
    /**
     * Contains an HTML button element with class za-link-button, so the button appears only if the
     * text is inserted as HTML rather than escaped.
     */
    public static final String OPENAI_SQL_ERROR_RESPONSE = "This query is not supported. If you want to create a visualisation using Zia, please exit the context by clicking<button class='za-link-button'>here</button>.";
    /**
     * Holds the same text as the SQL response, but as a separate literal, so editing one of these
     * three leaves the other two unchanged.
     */
    public static final String OPENAI_FORMULA_ERROR_RESPONSE = "This query is not supported. If you want to create a visualisation using Zia, please exit the context by clicking<button class='za-link-button'>here</button>.";
    public static final String OPENAI_ACTION_EXTRACTION_ERROR_RESPONSE = "This query is not supported. If you want to create a visualisation using Zia, please exit the context by clicking<button class='za-link-button'>here</button>.";
    public static final String OPENAI_TABLE_INPUT_RESPONSE = "Please provide table information to get better results";
    /**
     * JSON keys are case-sensitive, so these camelCase values must be matched exactly. For
     * example, the error-message key is errorMsg, not errorMessage as its field name suggests.
     */
    public static final String OPENAI_JSON_KEY_OPENAI_SKILL_TYPE = "openAISkill";
    public static final String OPENAI_JSON_KEY_OUTPUT = "output";
    public static final String OPENAI_JSON_KEY_TITLE = "title";
    public static final String OPENAI_JSON_KEY_TABLE_OBJ_ID = "tableObjId";
    public static final String OPENAI_JSON_KEY_ERROR_TYPE = "errorType";
    public static final String OPENAI_JSON_KEY_ERROR_MESSAGE = "errorMsg";
    public static final String OPENAI_JSON_KEY_FEATURE_ID = "featureId";
    public static final String OPENAI_JSON_KEY_FEATURE_NAME = "featureName";
    public static final String OPENAI_JSON_KEY_FEATURE_GROUP = "featureGroup";
    public static final String OPENAI_JSON_KEY_FEATURE_GROUP_ID = "featureGroupId";
    public static final String OPENAI_JSON_KEY_IS_SUPER_ADMIN = "isSuperAdmin";

//OpenAI Json keys
    public static final String OPENAI_JSON_KEY_QUERY = "query";
    /**
     * Unlike the camelCase keys above, these use snake_case, for example input_present and
     * involved_tables.
     */
    public static final String OPENAI_JSON_KEY_INPUT_PRESENT = "input_present";
    public static final String OPENAI_JSON_KEY_INVOLVED_TABLES = "involved_tables";
    public static final String OPENAI_JSON_KEY_FORMULA_TYPE = "formula_type";

    //OpenAI Formula Types
    public static final String OPENAI_JSON_VALUE_CUSTOM_FORMULA = "custom_formula";
    /**
     * Formula-type values are lowercase snake_case, in the same style as the keys just above.
     */
    public static final String OPENAI_JSON_VALUE_AGGREGATE_FORMULA = "aggregate_formula";

    //ASK_ZIA_CONSTANTS
    public static final String FORM_TABLE_NAME = "TABLE_NAME";
    /**
     * Values are the field names without the FORM_ prefix, so FORM_INPUT holds INPUT. FORM_HANDLER
     * is the exception and keeps its whole name as its value.
     */
    public static final String FORM_INPUT = "INPUT";
    public static final String FORM_OPENAI_VALID_INPUT = "OPENAI_VALID_INPUT";
    public static final String FORM_HANDLER = "FORM_HANDLER";
    public static final String GPT_ITERATION_COUNT = "GPT_ITERATION_COUNT";

    //Question_Context_Constants
    public static final String CHATGPT_SYSTEM_OUTPUT = "CHATGPT_SYSTEM_OUTPUT";
    /**
     * Each value here is identical to its field name.
     */
    public static final String CHATGPT_USER_INPUT = "CHATGPT_USER_INPUT";
    public static final String OPENAI_SKILL_SEARCH_KEYS = "OPENAI_SKILL_SEARCH_KEYS";

    //Module Types
    public static final String MODULE_TYPE_ASK_ZIA = "askzia";
    /**
     * Stage values are uppercase, while the module type above and the qwen model name are
     * lowercase, so case-sensitive comparisons must keep that case.
     */
    public static final String ASK_ZIA_CLASSIFIER = "CLASSIFIER";
    public static final String ASK_ZIA_QD_EXTRACTOR = "QDEXTRACTOR";
    public static final String ASK_ZIA_COMPLEX_QUERY = "COMPLEX_QUERY";
    public static final String ASK_ZIA_COMPLEX_QUERY_EXTRACTION = "COMPLEX_QUERY_EXTRACTION";
    public static final String ASK_ZIA_COMPLEX_QUERY_SUMMARIZATION = "COMPLEX_QUERY_SUMMARIZATION";
    public static final String ASK_ZIA_QWEN_MODEL_NAME = "qwen";
    public static final String ASK_ZIA_DIAGNOSTIC_INSIGHTS = "DIAGNOSTIC_INSIGHTS";
    public static final String ASK_ZIA_PRESCRIPTIVE_INSIGHTS = "PRESCRIPTIVE_INSIGHTS";

    public static final String ASK_ZIA_DYNAMIC_FORMULA = "DYNAMIC_FORMULA";

    //CHITCHAT_TYPE
    public static final String CHITCHAT_TYPE_NEW_QUESTION = "NEW_QUESTION";
    /**
     * Values are the field names minus the CHITCHAT_TYPE_ prefix, for example BYE.
     */
    public static final String CHITCHAT_TYPE_BYE = "BYE";

    //JSON_KEY_PROMPT
    public static final String OPENAI_JSON_KEY_ROLE = "role";
    /**
     * These match the role and content fields of an OpenAI chat message object.
     */
    public static final String OPENAI_JSON_KEY_CONTENT = "content";

    //ROLES
    public static final String OPENAI_ROLE_USER = "user";
    /**
     * Lowercase, which is the form the OpenAI chat format uses for role values.
     */
    public static final String OPENAI_ROLE_ASSISTANT = "assistant";

}
