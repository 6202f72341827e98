/*
 * Declares short string keys for query details as interface constants, which Java makes public,
 * static and final. Prefixes group them: QD_ for the query as a whole, QDENTITYINFO_ for entity
 * entries, then QDWHTYPE_, QDFORECAST_ and QDTREND_. QueryConstants implements this interface and
 * so inherits every key.
 */
package com.zoho.nlp.dataholder;

public interface NLPQueryConstants
{
	String QD_FILTER					= "querydetailsfilter";
	String QD_FUNCTIONCALL				= "qdFunctionCall";
	String QD_WHTYPE					= "wt";

	/**
	 * Most keys are two to five letter codes, so the stored value, not the constant name, is what
	 * must stay stable between writer and reader.
	 */
	String	QD_SENTENCE					= "qs";
	String QD_CHUNKSPAN					= "csp";
	String QD_AUTOSUGGESTSPANS			= "asp";
	String QD_NERTYPE					= "nt";
	String QD_CHUNKTYPE					= "ct";
	String QD_ENTEREDQUERYJSON			= "qj";
	
	/**
	 * QD_ENTITYINFOS and QD_PREFERREDMETADATA are declared again with the same values in
	 * QueryConstants, so a changed value here must be matched there.
	 */
	String QD_ENTITYINFOS               = "el";
	String QD_PREFERREDMETADATA         = "pmd";

	String QD_DATAMETAINFO              = "dm";
	String QD_NERSPAN                   = "nsp";

	String QD_USERQUERY					= "uq";
	String QD_USERQUERIES				= "uqs";
	String QD_STANDARDQUERY             = "sq";
	String QD_QRYFROMSTDTOKENS          = "qfsdt";
	String QD_QRYFROMSTEMMEDTOKENS      = "qfsmt";
	String QD_STANDARDTOKENS            = "sdt";
	String QD_TOKENSAFTERTOKENIZATION   = "tat";
	String QD_STEMMEDTOKENS             = "smt";	
	/**
	 * From this key onward several values are full camelCase words rather than short codes.
	 */
	String QD_ORIGINAL_QUERY_DETAILS	= "oqd";
	String QD_EXTRACTIONENGINE_IMPL		= "extractionEngineImpl";
	String QD_CONTEXT					= "cxt";
	String QD_SKILL_TYPE				= "skill";
	String QD_MISSING_ENTITIES			= "msgEnt";
	String QD_ACTION_TYPE				= "actionType";
	String QD_ACTION_SKILL_MODULE		= "actionSkillModule";
	String QD_ACTION_SKILL_MATCHES		= "actionSkillMatches";
	String QD_ACTION_SKILL_MULTIPLE_MATCHES		= "actionSkillMultipleMatches";
	String QD_PAYLOAD_TYPE				= "payloadType";
	String QD_COMPLEXQUERY				= "cmpb";
	String QD_CONTEXT_KEY				= "contextKey";
	String QD_FOLLOWUP_QUERIES			= "followupQueries";
	String QD_FOLLOWUP_QUERY_ACTION		= "followupQueryAction";
	String QD_FOLLOWUP_QUERY_MODULE		= "followupQueryModule";
	String QD_FOLLOWUP_QUERY_PATTERN	= "followupQueryPattern";
	String QD_FOLLOWUP_QUERY_KEYS		= "followupQueryKeys";
	String QD_FOLLOWUP_QUERY_KEY_WISE_ENUMS	= "followupQueryEnums";
	String QD_SENTENCE_FILTER			= "qdSentenceFilter";
	
	/**
	 * These keys name fields of a single entity entry, and some values repeat keys used elsewhere,
	 * such as "sp" and "id".
	 */
	String QDENTITYINFO_FILTER          = "qdEntityInfoFilter";
	String QDENTITYINFO_TOKENS          = "tk";
	String QDENTITYINFO_META            = "mt";
	String QDENTITYINFO_SPAN            = "sp";
	String QDENTITYINFO_ISSELECTED      = "sd";
	String QDENTITYINFO_ENABLETHRASHCHECK   = "tc";
	String QDENTITYINFO_CONVACTION          = "ca";
	String QDENTITYINFO_ID                  = "id";
	/**
	 * The value keeps its leading at sign as part of the key text.
	 */
	String QDENTITYINFO_TYPE                = "@type";
	String QDENTITYINFO_IMPLICIT            = "im";
	
	/**
	 * Holds the same value, "wt", as QD_WHTYPE above.
	 */
	String QDWHTYPE_WHTYPE				= "wt";
	String QDWHTYPE_RELATED_NER_SPANS	= "rs";
	String QDFORECAST_ENTITIES			= "fe";	
	String QDFORECAST_DATE_ENTITIES = "fde";	
	String QDFORECAST_DATE_FUCTION_ENTITIES = "ffe";	
	String QDTREND_ENTITIES = "tre";	
	String QDTREND_FILTER = "tref";

	/**
	 * JSON_TOKENVALUE uses none of the group prefixes above.
	 */
	String JSON_TOKENVALUE 				= "tv";
}
