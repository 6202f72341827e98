package com.zoho.nlp.insights;

import com.zoho.nlp.exception.ErrorCode;

/**
 * Error code of the insights engine (InsightExceptions).
 */
public class InsightErrorCode extends ErrorCode {

    public InsightErrorCode(int errorNumCode, String errorName, String errorMessage) {
        super(errorNumCode, errorName, errorMessage);
    }
}
