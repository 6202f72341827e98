/*
 * Holds fixed values for asking the OpenAI text and chat completion APIs for synonyms of columns,
 * tables and terms. The values fall into a few groups: property keys, default model and tuning
 * values, prompt templates with numbered placeholders, request and response JSON keys, and
 * separators for building URLs and splitting replies. Every member is public static final, and
 * nothing here is computed or changed at run time.
 */
package com.zoho.nlp.openaiintegration;

public class OpenAIConstants {

    // OpenAI Synonyms parameter and property keys.
    public static final String RAZ_PROPERTY_OPENAI_SYNONYMS_PROMPT = "RAZ_PROPERTY_OPENAI_SYNONYMS_PROMPT";
    /**
     * Each property key's string value is identical to its own constant name, so looking it up by
     * name or by value gives the same text.
     */
    public static final String RAZ_PROPERTY_OPENAI_SYNONYMS_PROMPT_WITH_TABLE = "RAZ_PROPERTY_OPENAI_SYNONYMS_PROMPT_WITH_TABLE";
    public static final String RAZ_PROPERTY_OPENAI_SYNONYMS_PROMPT_WITH_DOMAIN = "RAZ_PROPERTY_OPENAI_SYNONYMS_PROMPT_WITH_DOMAIN";
    public static final String RAZ_PROPERTY_OPENAI_SYNONYMS_PROMPT_WITH_LANG = "RAZ_PROPERTY_OPENAI_SYNONYMS_PROMPT_WITH_LANG";
    public static final String RAZ_PROPERTY_OPENAI_SYNONYMS_PROMPT_WITH_LANG_DOMAIN = "RAZ_PROPERTY_OPENAI_SYNONYMS_PROMPT_WITH_LANG_DOMAIN";
    public static final String RAZ_PROPERTY_OPENAI_SYNONYMS_PROMPT_FOR_TABLE = "RAZ_PROPERTY_OPENAI_SYNONYMS_PROMPT_FOR_TABLE";
    public static final String RAZ_PROPERTY_OPENAI_SYNONYMS_TEXT_API_PARAM_MODEL = "RAZ_PROPERTY_OPENAI_SYNONYMS_TEXT_API_PARAM_MODEL";
    public static final String RAZ_PROPERTY_OPENAI_SYNONYMS_TEXT_API_PARAM_TEMPERATURE = "RAZ_PROPERTY_OPENAI_SYNONYMS_TEXT_API_PARAM_TEMPERATURE";
    public static final String RAZ_PROPERTY_OPENAI_SYNONYMS_TEXT_API_PARAM_MAX_TOKENS = "RAZ_PROPERTY_OPENAI_SYNONYMS_TEXT_API_PARAM_MAX_TOKENS";
    public static final String RAZ_PROPERTY_OPENAI_SYNONYMS_CHAT_API_PARAM_MODEL = "RAZ_PROPERTY_OPENAI_SYNONYMS_CHAT_API_PARAM_MODEL";
    public static final String RAZ_PROPERTY_OPENAI_SYNONYMS_CHAT_API_PARAM_TEMPERATURE = "RAZ_PROPERTY_OPENAI_SYNONYMS_CHAT_API_PARAM_TEMPERATURE";
    public static final String RAZ_PROPERTY_OPENAI_SYNONYMS_CHAT_API_PARAM_MAX_TOKENS = "RAZ_PROPERTY_OPENAI_SYNONYMS_CHAT_API_PARAM_MAX_TOKENS";
    public static final String RAZ_PROPERTY_OPENAI_SYNONYMS_COUNT = "RAZ_PROPERTY_OPENAI_SYNONYMS_COUNT";
    public static final String RAZ_PROPERTY_OPENAI_SYNONYMS_FEATURE_ID = "RAZ_PROPERTY_OPENAI_SYNONYMS_FEATURE_ID";

    /**
     * Unlike the key at 15, this name carries no SYNONYMS part, so it is a separate property from
     * the synonyms text max-tokens key.
     */
    public static final String RAZ_PROPERTY_OPENAI_TEXT_API_PARAM_MAX_TOKENS = "RAZ_PROPERTY_OPENAI_TEXT_API_PARAM_MAX_TOKENS";

    /**
     * This default is the same string as the first entry of OPENAI_API_TEXT_MODELS.
     */
    public static final String OPENAI_SYNONYMS_TEXT_API_PARAM_MODEL = "text-davinci-003";
    /**
     * The temperature and max-token defaults are boxed Double and Integer, while the feature id at
     * 33 is a primitive int.
     */
    public static final  Double OPENAI_TEXT_API_PARAM_TEMPERATURE = 0.3;
    public static final Integer OPENAI_TEXT_API_PARAM_MAX_TOKENS = 600;


    /**
     * This default equals the second entry of OPENAI_API_CHAT_MODELS, not the first.
     */
    public static final String OPENAI_SYNONYMS_CHAT_API_PARAM_MODEL = "gpt-3.5-turbo-1106";
    public static final  Double OPENAI_CHAT_API_PARAM_TEMPERATURE = 0.3;
    public static final Integer OPENAI_CHAT_API_PARAM_MAX_TOKENS = 1500;

    public static final int OPENAI_SYNONYMS_FEATURE_ID = 4;
    /**
     * A count of 20 is the value meant for the {0} slot of the prompts below.
     */
    public static final Integer OPENAI_SYNONYMS_COUNT = 20;



    /**
     * {0} is the synonym count and {1} the column name. With 20 and revenue this reads: generate
     * 20 contextual synonyms for the column "revenue" as comma-separated values.
     */
    public static final String OPENAI_SYNONYMS_PROMPT = "generate {0} contextual synonyms for the column \"{1}\" as comma-separated values";
    public static final String OPENAI_SYNONYMS_PROMPT_WITH_TABLE = "generate {0} contextual synonyms for the column \"{1}\" in \"{2}\" table as comma-separated values";
    public static final String OPENAI_SYNONYMS_PROMPT_WITH_DOMAIN = "generate {0} contextual synonyms for \"{1}\" in \"{2}\" domain as comma-separated values";
    /**
     * The argument order differs from the text order here: {2} is the language and {1} the term,
     * so the language must be passed third even though it appears first in the sentence.
     */
    public static final String OPENAI_SYNONYMS_PROMPT_WITH_LANG = "generate {0} {2} language contextual synonyms for \"{1}\" as comma-separated values";
    /**
     * Four arguments are taken: {1} the term, {2} the domain and {3} the language.
     */
    public static final String OPENAI_SYNONYMS_PROMPT_WITH_LANG_DOMAIN = "generate {0} {3} language contextual synonyms for \"{1}\" in \"{2}\" domain as comma-separated values";
    public static final String OPENAI_SYNONYMS_PROMPT_FOR_TABLE = "generate {0} contextual synonyms for the table \"{1}\" as comma-separated values";
    // OpenAI URL parameter keys.
    public static final String OPENAI_SERVER_URL_ISCSIGNATURE_KEY = "iscsignature";


    // OpenAI API header keys and values.
    public static final String OPENAI_API_CONTENT_TYPE_KEY = "Content-Type";
    public static final String OPENAI_API_CONTENT_TYPE_VALUE = "application/json";

    // OpenAI API text completion request models.
    public static final String OPENAI_TEXT_API_MODEL_DAVINCI_3 = "text-davinci-003";
    public static final String OPENAI_TEXT_API_MODEL_DAVINCI_2 = "text-davinci-002";
    public static final String OPENAI_TEXT_API_MODEL_CURIE_1 = "text-curie-001";
    public static final String OPENAI_TEXT_API_MODEL_BABBAGE_1 = "text-babbage-001";
    public static final String OPENAI_TEXT_API_MODEL_ADA_1 = "text-ada-001";

    //OpenAI API chat completion request models.
    public static final String OPENAI_CHAT_API_MODEL_OPENAI_TURBO_35 = "gpt-3.5-turbo";
    public static final String OPENAI_CHAT_API_MODEL_OPENAI_TURBO_35_1106 = "gpt-3.5-turbo-1106";

    /**
     * The text list holds five models and the chat list holds two. Both arrays are built from the
     * single-model constants above, so a changed model name flows into them.
     */
    public static final String[] OPENAI_API_TEXT_MODELS = {OPENAI_TEXT_API_MODEL_DAVINCI_3, OPENAI_TEXT_API_MODEL_DAVINCI_2, OPENAI_TEXT_API_MODEL_CURIE_1, OPENAI_TEXT_API_MODEL_BABBAGE_1, OPENAI_TEXT_API_MODEL_ADA_1};
    public static final String[] OPENAI_API_CHAT_MODELS = {OPENAI_CHAT_API_MODEL_OPENAI_TURBO_35, OPENAI_CHAT_API_MODEL_OPENAI_TURBO_35_1106};

    // OpenAI API parameter keys.
    public static final String OPENAI_API_PARAM_KEY_API_KEY = "apiKey";
    public static final String OPENAI_API_PARAM_KEY_TEXT = "text";
    public static final String OPENAI_API_PARAM_KEY_MODEL = "model";
    public static final String OPENAI_API_PARAM_KEY_TEMPERATURE = "temperature";
    /**
     * The camelCase "maxTokens" here and the snake_case "max_tokens" below are separate keys.
     */
    public static final String OPENAI_API_PARAM_KEY_MAX_TOKENS = "maxTokens";
    public static final String ZA_OPENAI_API_PARAM_KEY_MAX_TOKENS = "max_tokens";
    public static final String OPENAI_API_RESPONSE_KEY = "response";
    public static final String OPENAI_API_PARAM_KEY_ROLE = "role";
    /**
     * "user" is the value paired with the role key, and content is the key that sits beside it in
     * the same message object.
     */
    public static final String OPENAI_API_PARAM_VALUE_ROLE = "user";
    public static final String OPENAI_API_PARAM_KEY_CONTENT = "content";
    public static final String OPENAI_API_RESPONSE_KEY_SYNONYMS = "synonyms";
    public static final String OPENAI_API_SUCCESS_RESPONSE_SUMMARY_MSG_SYNONYMS = "OpenAI generated synonyms";

    // Miscellaneous
    public static final String FORMAT_SYNONYMS_REGEX = "^\\d+(\\.)+|^[\\W\\n\\t]+\\.?\\s*|\\s*[\\n\\t]+$|\\d+(\\.)$|^['\"]+|(['\"])+$";
    /**
     * The comma matches the comma-separated format that every prompt asks for. The slash,
     * ampersand, equals and question mark are the pieces of a URL path and query string.
     */
    public static final String COMMA = ",";
    public static final String SLASH = "/";
    public static final String AMPERSAND = "&";
    public static final String EQUALS = "=";
    public static final String QUESTION = "?";
    
    public static final String FILTER = "filter";

    public static final String USER_QUERY = "userQuery";
    public static final String SERVICE_CONTEXT = "serviceContext";
    public static final String SKILL_CONFIGURATIONS = "skillConfigurations";
    /**
     * This text ends with a space, so whatever is appended to it stays separated from the colon.
     */
    public static final String CRITERIA_REPLACEMENT = "The criteria replacement we are looking for is: ";

    public static final String DATA = "data";
    public static final String EXCLUDE_FILTER = "excludeFilter";
    public static final String AGGREGATE = "aggregate";
    public static final String VALUE = "value";
    public static final String TYPE = "type";
    public static final String COLUMN = "column";
    public static final String TABLE = "table";
}
