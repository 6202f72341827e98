package com.zoho.nlp.exception;

import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.threadlocal.NLPThreadLocalConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

/**
 * An error of the engine, named by an ErrorCode, with the cause and any additional messages that
 * tell where it arose. Every exception made while a request keeps an exceptions queue in the
 * thread local is added to that queue, so the request can report its exceptions by code.
 */
public class NLPException extends Exception {

    private final ErrorCode errorCode;

    private final List<String> additionalMessages = new ArrayList<>();

    public NLPException(ErrorCode errorCode) {
        this(errorCode, null);
    }

    public NLPException(ErrorCode errorCode, Throwable cause, String... additionalMessages) {
        super(errorCode.getErrorMessage(), cause);
        this.errorCode = errorCode;
        for (String additionalMessage : additionalMessages) {
            AddAdditionalMessage(additionalMessage);
        }
        addToRequestExceptions();
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public int getErrorNumCode() {
        return errorCode.getErrorNumCode();
    }

    /**
     * The code's message followed by the additional messages, e.g. "Meta not found: sales_table".
     */
    public String getErrorMessage() {
        if (additionalMessages.isEmpty()) {
            return errorCode.getErrorMessage();
        }
        return errorCode.getErrorMessage() + ": " + String.join(", ", additionalMessages);
    }

    /**
     * A null message is not added.
     */
    public void AddAdditionalMessage(String additionalMessage) {
        if (additionalMessage != null) {
            additionalMessages.add(additionalMessage);
        }
    }

    /**
     * "NAME (number): message" with the additional messages.
     */
    @Override
    public String getMessage() {
        return errorCode.getErrorName() + " (" + errorCode.getErrorNumCode() + "): " + getErrorMessage();
    }

    private void addToRequestExceptions() {
        if (NLPThreadLocal.hasAttribute(NLPThreadLocalConstants.THREADLOCAL_KEY_NLPEXCEPTIONS)) {
            Object exceptions = NLPThreadLocal.getAttribute(NLPThreadLocalConstants.THREADLOCAL_KEY_NLPEXCEPTIONS);
            if (exceptions instanceof Queue) {
                ((Queue<NLPException>) exceptions).add(this);
            }
        }
    }
}
