/*
 * Fixed ErrorCode constants that the engine attaches to an NLPException; each pairs a numeric code
 * with a name string equal to its field name and a default message. Being static finals, they are
 * built once when the class loads and shared by every request.
 */
package com.zoho.nlp;

import com.zoho.nlp.exception.ErrorCode;

/**
 * Error codes of the engine's requests, numbered from 300. Code 302 is read by the chit-chat
 * reply (ExceptionResBuilder), so it must keep its number. Give any new entry its own number.
 */
public class NLPExceptions {

    /**
     * NLPCoreEngine.processSentence throws this when the raw sentence has at least
     * getMaxCharectersAllowedInQuery characters. A query of exactly the limit is rejected, because
     * the check is >=. The engine passes its own message, which names the limit.
     */
    public static final ErrorCode CHARACTER_COUNT_EXCEEDED = new ErrorCode(302, "CHARACTER_COUNT_EXCEEDED", "Character count in query exceeds the limit");

    public static final ErrorCode SKILL_NOT_ENABLED = new ErrorCode(304, "SKILL_NOT_ENABLED", "Skill is not enabled");

    public static final ErrorCode UNDEFINED_CONV_SKILL_TYPE_FOUND = new ErrorCode(305, "UNDEFINED_CONV_SKILL_TYPE_FOUND", "Undefined conversation skill type found");

    public static final ErrorCode CANNOT_INIT_CONV_SKILL_TYPE = new ErrorCode(306, "CANNOT_INIT_CONV_SKILL_TYPE", "Cannot initialize the conversation skill type");

    public static final ErrorCode UNDEFINED_CONV_ACTION_SKILL_TYPE_FOUND = new ErrorCode(307, "UNDEFINED_CONV_ACTION_SKILL_TYPE_FOUND", "Undefined conversation action skill type found");

    public static final ErrorCode CANNOT_INIT_CONV_ACTION_SKILL_TYPE = new ErrorCode(308, "CANNOT_INIT_CONV_ACTION_SKILL_TYPE", "Cannot initialize the conversation action skill type");

    public static final ErrorCode INSIGHTS_AS_SKILL_COMPUTATION_ERROR = new ErrorCode(309, "INSIGHTS_AS_SKILL_COMPUTATION_ERROR", "Exception occurred while computing insights for the skill");

    public static final ErrorCode INSIGHTS_AS_SKILL_COLUMN_PERMISSION_ERROR = new ErrorCode(310, "INSIGHTS_AS_SKILL_COLUMN_PERMISSION_ERROR", "Permission not available for the columns of the insight");
}
