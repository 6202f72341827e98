package com.zoho.nlp.exception;

/**
 * One error: a number, a name and a message. The catalogues (NLPExceptions,
 * InsightExceptions, ...) hold one shared instance per error, so codes can be compared by
 * identity.
 */
public class ErrorCode {

    private final int errorNumCode;
    private final String errorName;
    private final String errorMessage;

    public ErrorCode(int errorNumCode, String errorName, String errorMessage) {
        this.errorNumCode = errorNumCode;
        this.errorName = errorName;
        this.errorMessage = errorMessage;
    }

    public int getErrorNumCode() {
        return errorNumCode;
    }

    public String getErrorName() {
        return errorName;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * For logs: "NAME (number): message".
     */
    public String getLogMessage() {
        return errorName + " (" + errorNumCode + "): " + errorMessage;
    }

    @Override
    public String toString() {
        return getLogMessage();
    }
}
