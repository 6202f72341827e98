// Stands in for the outside library com.zlabs.ml, which no registry serves.
package com.zlabs.ml.wrapper.exception;

/**
 * Failure of a machine-learning routine (too little data, a fit that cannot be made).
 */
public class MLException extends Exception {

    public MLException(String message) {
        super(message);
    }

    public MLException(String message, Throwable cause) {
        super(message, cause);
    }
}
