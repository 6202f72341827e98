/*
 * Collects string constants whose names mark them as keys for per-thread request state in the NLP
 * flow, covering dictionaries, timing, conversation context, diagnostics and error messages. The
 * class holds no logic, and none of its members needs an instance. Each field is public static
 * final with a literal value, so the Java compiler copies the value into every class that reads
 * it. A changed value therefore only reaches those classes once they are recompiled too.
 */
package com.zoho.nlp.threadlocal;

/**
 * Each of the 40 values here is distinct, and a new constant must keep that. Two names with one
 * value would stand for the same entry wherever the value is what gets looked up.
 */
public class NLPThreadLocalConstants {

	/**
	 * Most values repeat the constant name under an NLP_THREADLOCAL_ prefix. From the
	 * dashboard-skill constant onward, several values instead start with THREADLOCAL_KEY_ or carry
	 * no prefix at all, so the name alone does not give the value.
	 */
	public static final String THREADLOCAL_KEY_DICTIONARYHOLDER=  "NLP_THREADLOCAL_DICTIONARY_HOLDER";
	public static final String THREADLOCAL_KEY_STARTTIME="NLP_THREADLOCAL_START_TIME";
	public static final String THREADLOCAL_KEY_DBMETADICT=  "NLP_THREADLOCAL_DBMETADICT";
	public static final String THREADLOCAL_KEY_DBDATADICT = "NLP_THREADLOCAL_DBDATADICT";
	public static final String THREADLOCAL_KEY_USERSELECTEDSPANS = "NLP_THREADLOCAL_USER_SELECTED_SPANS";
	public static final String THREADLOCAL_KEY_UNIQUEID = "NLP_THREADLOCAL_UNIQUEID";
	public static final String THREADLOCAL_KEY_DBACCESSED = "NLP_THREADLOCAL_DBACCESSED";
	public static final String THREADLOCAL_KEY_NLPDATAMODEL = "NLP_THREADLOCAL_NLPDATAMODEL";
	public static final String THREADLOCAL_KEY_CHART_ARCHIVE ="NLP_THREADLOCAL_CHART_ARCHIVE";
	public static final String THREADLOCAL_KEY_REQUEST_CONTEXT="NLP_THREADLOCAL_REQUEST_CONTEXT";
	public static final String THREADLOCAL_KEY_REQUEST_TYPE="NLP_THREADLOCAL_REQUEST_TYPE";
	public static final String THREADLOCAL_KEY_NLPEXCEPTIONS="NLP_THREADLOCAL_NLPEXCEPTIONS";
	public static final String THREADLOCAL_KEY_QUERY_LANGUAGE="NLP_THREADLOCAL_QUERY_LANGUAGE";
        public static final String THREADLOCAL_KEY_ISCONVERSATION="NLP_THREADLOCAL_ISCONVERSATION";
        public static final String THREADLOCAL_KEY_SERVICE_NAME="NLP_THREADLOCAL_SERVICE_NAME";
        public static final String THREADLOCAL_KEY_NLP_DATABASE_SEAL_MODE="NLP_THREADLOCAL_NLP_DATABASE_SEAL_MODE";
        public static final String THREADLOCAL_KEY_DB_ID="NLP_THREADLOCAL_DB_ID";
        public static final String THREADLOCAL_KEY_IS_TEST_MODE="NLP_THREADLOCAL_IS_TEST_MODE";
        public static final String THREADLOCAL_KEY_USER_PROPERTY_MAP="NLP_THREADLOCAL_USER_PROPERTY_MAP";
        public static final String THREADLOCAL_KEY_IS_NEW_CONVERSATION_FLOW="NLP_THREADLOCAL_IS_NEW_CONVERSATION_FLOW";
        /**
         * This value is a leading part of the function-call payload value further down, so the two
         * differ only as whole strings.
         */
        public static final String THREADLOCAL_KEY_CLIENT_INPUT_PAYLOAD="NLP_THREADLOCAL_CLIENT_INPUT_PAYLOAD";
        public static final String THREADLOCAL_KEY_OVERALL_PREVIOUS_SENTENCES_IN_SESSION="NLP_THREADLOCAL_OVERALL_PREVIOUS_SENTENCES_IN_SESSION";
        public static final String THREADLOCAL_KEY_CURRENT_SENTENCE="NLP_THREADLOCAL_CURRENT_SENTENCE";
        public static final String THREADLOCAL_KEY_CLIENT_INPUT_PAYLOAD_FUNCTIONCALL="NLP_THREADLOCAL_CLIENT_INPUT_PAYLOAD_FUNCTIONCALL";
        public static final String THREADLOCAL_KEY_ACTION_NOT_SUPPORTED="NLP_THREADLOCAL_ACTION_NOT_SUPPORTED";
        public static final String THREADLOCAL_KEY_DASHBOARD_SKILL_DISABLED="THREADLOCAL_KEY_DASHBOARD_SKILL_DISBALED";
        public static final String THREADLOCAL_KEY_IS_COMPLEX_QUERIES_FLOW="THREADLOCAL_KEY_IS_COMPLEX_QUERIES_FLOW";
        public static final String THREADLOCAL_KEY_CONVERSATION_CURRENT_CONTEXT_DATA="THREADLOCAL_KEY_CONVERSATION_CURRENT_CONTEXT_DATA";
        public static final String THREADLOCAL_KEY_CONVERSATION_CONTEXT_KEY="THREADLOCAL_KEY_CONVERSATION_CONTEXT_KEY";
        public static final String THREADLOCAL_KEY_CONVERSATION_OVERALL_CONTEXT_DATA="THREADLOCAL_KEY_CONVERSATION_OVERALL_CONTEXT_DATA";
        /**
         * The value here is the bare DIAGNOSTIC_DATA, unlike its companion below, which keeps the
         * THREADLOCAL_KEY_ prefix.
         */
        public static final String THREADLOCAL_KEY_DIAGNOSTIC_DATA="DIAGNOSTIC_DATA";
        public static final String THREADLOCAL_KEY_DIAGNOSTIC_DATA_META="THREADLOCAL_KEY_DIAGNOSTIC_DATA_META";
        /**
         * The value uses the shortened CONV form rather than the full word in the constant name.
         */
        public static final String THREADLOCAL_KEY_CONVERSATION_ACTION_SKILL="THREADLOCAL_KEY_CONV_ACTION_SKILL";
        public static final String THREADLOCAL_KEY_ACTION_DATA_TRIE_KEY="ACTION_DATA_TRIE_KEY";
        public static final String THREADLOCAL_KEY_ACTION_QDENTITY_INFORMATION="ACTION_QDENTITY_INFORMATION";
        public static final String THREADLOCAL_KEY_SEARCH_TOKEN_STORED="NLP_THREADLOCAL_SEARCH_TOKEN_STORED";
        public static final String THREADLOCAL_KEY_SKILL_ERROR_MSG="SKILL_ERROR_MSG";
        public static final String THREADLOCAL_KEY_LLM_API_INVOKE_ERROR_MSG="LLM_API_INVOKE_ERROR_MSG";
        public static final String THREADLOCAL_KEY_INSIGHTS_AS_SKILL_ERROR_MSG="INSIGHTS_AS_SKILL_ERROR_MSG";
        public static final String THREADLOCAL_KEY_DEFAULT_RESPONSE_KEY="NLP_THREADLOCAL_DEFAULT_RESPONSE_KEY";

}
