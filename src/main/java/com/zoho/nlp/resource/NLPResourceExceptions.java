/*
 * Holds constant ErrorCode values for failures while handling NLP resources, each pairing a number
 * with a name equal to its field name and a readable message.
 */
package com.zoho.nlp.resource;

import com.zoho.nlp.exception.ErrorCode;

/**
 * Error codes for loading the engine's resources (paths, files, dictionaries, models), numbered
 * from 100. Give any new entry its own number.
 */
public class NLPResourceExceptions {

    /**
     * Code 100 is the general case, for a resource failure that none of the specific codes 101 to
     * 108 describes.
     */
    public static final ErrorCode NLPRESOURCE_EXCEPTION = new ErrorCode(100, "NLPRESOURCE_EXCEPTION", "Exception occurred while handling NLP resources");

    /**
     * Codes 101 to 104 cover locating paths and reading file and dictionary contents.
     */
    public static final ErrorCode CANONICALPATH_NOT_FOUND = new ErrorCode(101, "CANONICALPATH_NOT_FOUND", "Canonical path not found");

    public static final ErrorCode BASEPATH_NOT_FOUND = new ErrorCode(102, "BASEPATH_NOT_FOUND", "Base path not found");

    public static final ErrorCode FILE_CONTENTS_NOT_READ = new ErrorCode(103, "FILE_CONTENTS_NOT_READ", "File contents could not be read");

    public static final ErrorCode CONSTANTS_DICTIONARY_EXCEPTION = new ErrorCode(104, "CONSTANTS_DICTIONARY_EXCEPTION", "Exception occurred while loading the constants dictionary");

    /**
     * Codes 105 to 108 each stand for one kind of model that failed to load.
     */
    public static final ErrorCode DOCCAT_MODEL_NOT_LOADED = new ErrorCode(105, "DOCCAT_MODEL_NOT_LOADED", "Document categorizer model not loaded");

    public static final ErrorCode NER_MODEL_NOT_LOADED = new ErrorCode(106, "NER_MODEL_NOT_LOADED", "NER model not loaded");

    public static final ErrorCode CHUNKER_MODEL_NOT_LOADED = new ErrorCode(107, "CHUNKER_MODEL_NOT_LOADED", "Chunker model not loaded");

    public static final ErrorCode POS_MODEL_NOT_LOADED = new ErrorCode(108, "POS_MODEL_NOT_LOADED", "POS model not loaded");
}
