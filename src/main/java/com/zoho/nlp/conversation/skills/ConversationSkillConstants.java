/*
 * Holds the string names shared across the conversation skills: skill types, action verbs,
 * query-detail section types, JSON keys for skill payloads and action-skill conversation context,
 * and an empty query-details JSON template.
 */
package com.zoho.nlp.conversation.skills;

public class ConversationSkillConstants {
    
    public static final String FAQ = "FAQ";
    
    public static final String ANALYTICAL = "ANALYTICAL";

    public static final String CHITCHAT = "CHITCHAT";

    public static final String ZIA = "ZIA";

    public static final String GPTSQL = "GPTSQL";

    public static final String GPTFORMULA = "GPTFORMULA";

    /**
     * Hyphenated spelling, so it differs from GPTSQL when compared as a string; GPT-FORMULA below
     * differs from GPTFORMULA the same way.
     */
    public static final String OPENAI_GPTSQL = "GPT-SQL";

    public static final String OPENAI_GPTFORMULA = "GPT-FORMULA";

    public static final String INSIGHTS = "INSIGHTS";

    public static final String SLIDESHOW = "SLIDESHOW";

    public static final String ACTION = "ACTION";

    public static final String OPEN = "OPEN";

    public static final String LIST = "LIST";

    public static final String SHARE = "SHARE";

    public static final String EXPORT = "EXPORT";

    public static final String MOVE = "MOVE";

    public static final String ADD = "ADD";

    public static final String CREATE = "CREATE";

    /**
     * The value is FOLLOW_UP with an underscore, unlike the constant's name.
     */
    public static final String FOLLOWUP = "FOLLOW_UP";

    public static final String OPENAI = "OPENAI";

    public static final String SEARCH = "SEARCH";

    public static final String SAVE = "SAVE";

    public static final String FORM = "FORM";

    /**
     * Equal to MODULE_DASHBOARD, and CREATE_SLIDESHOW below equals SLIDESHOW, so a string compare
     * cannot tell these pairs apart.
     */
    public static final String CREATE_DASHBOARD = "DASHBOARD";

    public static final String CREATE_SLIDESHOW = "SLIDESHOW";

    public static final String UNKNOWN = "UNKNOWN";

    /**
     * Lower case, unlike the skill and action names above.
     */
    public static final String ACTION_DEFAULT = "default";

    public static final String MODULE_DASHBOARD = "DASHBOARD";

    public static final String QD_TYPE_SCOPED_DETAILS = "SCOPED_DETAILS";
    public static final String QD_TYPE_CLIENT_OUTPUT = "CLIENT_OUTPUT";
    public static final String QD_TYPE_CLIENT_INPUT_PAYLOAD = "CLIENT_INPUT_PAYLOAD";
    /**
     * Its value begins with the whole CLIENT_INPUT_PAYLOAD value, so a prefix or contains match on
     * the payload type also matches this one.
     */
    public static final String QD_TYPE_CLIENT_INPUT_FUNCTIONCALL = "CLIENT_INPUT_PAYLOAD_FUNCTIONCALL";
    /**
     * The value is FOLLOW_QUERIES, not FOLLOWUP_QUERIES.
     */
    public static final String QD_TYPE_FOLLOWUP_QUERIES = "FOLLOW_QUERIES";
    public static final String QD_TYPE_SESSION_OVERALL_SENTENCES = "SESSION_OVERALL_SENTENCES";
    public static final String QD_TYPE_CURRENT_SKILL_VIEW_DETAILS = "CURRENT_SKILL_VIEW_DETAILS";
    public static final String QD_TYPE_CURRENT_SKILL_QUESTIONS = "CURRENT_SKILL_QUESTIONS";
    public static final String QD_TYPE_SLIDESHOW_LLM_OUTPUT = "SLIDESHOW_LLM_OUTPUT";
    public static final String QD_TYPE_POPULATE_DETAILS_CLIENT_INPUT_PAYLOAD = "POPULATE_DETAILS_CLIENT_INPUT_PAYLOAD";

    /**
     * A JSON template with every string empty, a one-element eqt array and an empty qd object; its
     * qd key matches JSON_KEY_QD.
     */
    public static final String QD_EMPTY_DUMMY_JSON = "{\"eq\":\"\",\"eqt\":[{\"tv\":\"\"}],\"sugaf\":\"\",\"qd\":{}}";

    // ZIA Skill Input Payload
    public static final String JSON_KEY_SKILL_TYPE = "skillType";

    // JSON META KEYS
    public static final String JSON_KEY_CONV_RESPONSE = "convResponse";
    public static final String JSON_KEY_QD = "qd";
    
    // Action Skill Conversation Context
    public static final String JSON_KEY_CONTEXT_IS_NEW_CONV = "isNewConv";
    public static final String JSON_KEY_CONVERSATION_CONTEXT = "conversationContext";
    public static final String JSON_KEY_USER_QUERY_CONTEXT = "userQuery";
    public static final String JSON_KEY_GENERATED_RESPONSE_CONTEXT = "response";
    public static final String JSON_KEY_REFINED_META_CONTEXT = "meta";
    /**
     * Snake case view_id, unlike the camel case keys around it.
     */
    public static final String JSON_KEY_VIEW_ID_CONTEXT = "view_id";

    public static final String QUERY_GENERATION = "QUERY_GENERATION";
}
