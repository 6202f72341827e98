/*
 * Defines the computation engine's error codes as shared constants, each pairing a number with a
 * name string and a message, so other code refers to these fields rather than building its own
 * codes.
 */
package com.zoho.nlp.computationengine.exception;

import com.zoho.nlp.exception.ErrorCode;

/**
 * Error codes of the computation engine, numbered from 800. Give any new entry its own number.
 */
public class ComputationEngineExceptions {

    /**
     * ErrorCode takes the number, the name and the message, in that order; each name string
     * matches the name of its field.
     */
    public static final ErrorCode COMPUTATION_EXCEPTION = new ErrorCode(800, "COMPUTATION_EXCEPTION", "Exception occurred in the computation engine");

    public static final ErrorCode COMPUTATION_ENGINE_CALCULATION_FAILED = new ErrorCode(801, "COMPUTATION_ENGINE_CALCULATION_FAILED", "Computation engine calculation failed");

    public static final ErrorCode GET_DATA_EXCEPTION = new ErrorCode(802, "GET_DATA_EXCEPTION", "Exception occurred while getting the data");

    public static final ErrorCode NO_DATA_EXCEPTION = new ErrorCode(803, "NO_DATA_EXCEPTION", "No data available for the computation");

    public static final ErrorCode DATE_PARSE_EXCEPTION = new ErrorCode(804, "DATE_PARSE_EXCEPTION", "Exception occurred while parsing dates");

    /**
     * Codes 805 and 806 keep failures while processing data in SQLite apart from failures while
     * closing the SQLite connection.
     */
    public static final ErrorCode SQLITE_DATA_PROCESSING_EXCEPTION = new ErrorCode(805, "SQLITE_DATA_PROCESSING_EXCEPTION", "Exception occurred while processing data in SQLite");

    public static final ErrorCode SQLITE_CONNECTION_CLOSE_EXCEPTION = new ErrorCode(806, "SQLITE_CONNECTION_CLOSE_EXCEPTION", "Exception occurred while closing the SQLite connection");
}
