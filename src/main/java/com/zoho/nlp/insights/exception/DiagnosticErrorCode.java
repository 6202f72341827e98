package com.zoho.nlp.insights.exception;

import com.zoho.nlp.exception.ErrorCode;

/**
 * Error code of the diagnostic insights (DiagnosticExceptions).
 */
public class DiagnosticErrorCode extends ErrorCode {

    public DiagnosticErrorCode(int errorNumCode, String errorName, String errorMessage) {
        super(errorNumCode, errorName, errorMessage);
    }
}
