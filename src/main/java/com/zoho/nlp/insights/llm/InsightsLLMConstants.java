/*
 * Shared JSON key names and fixed values for LLM requests and responses.
 */
package com.zoho.nlp.insights.llm;

public class InsightsLLMConstants {

        /**
         * Key under which a response's output is stored.
         */
        public static final String OPENAI_JSON_KEY_OUTPUT = "output";
        public static final String  OPENAI_JSON_KEY_ROLE = "role";
        public static final String OPENAI_JSON_KEY_CONTENT = "content";
        public static final String OPENAI_ROLE_USER = "user";
        public static final String OPENAI_ROLE_ASSISTANT = "assistant";
        public static final String OPENAI_JSON_KEY_OPENAI_SKILL_TYPE = "openAISkill";
        public static final String OPENAI_JSON_KEY_TITLE = "title";
        public static final String OPENAI_JSON_KEY_TABLE_OBJ_ID = "tableObjId";

        public static final String OPENAI_JSON_KEY_ERROR_TYPE = "errorType";
        /**
         * Key used by both getLLMResponse methods to report the configured error when the LLM is
         * disabled.
         */
        public static final String OPENAI_JSON_KEY_ERROR_MESSAGE = "errorMsg";
        public static final String OPENAI_JSON_KEY_FEATURE_ID = "featureId";
        public static final String DATA = "data";
        public static final String COLUMN_TYPES = "column_types";
        public static final String COLUMN_FORMATTING = "column_formatting";
        /**
         * The key text is objId, although the constant is named VIEW_ID.
         */
        public static final String VIEW_ID = "objId";
        /**
         * Model provider identifiers.
         */
        public static final String QWEN_MODEL= "qwen";
        public static final String OPEN_AI = "openai";

}
