package com.zoho.nlp.machinetranslation.exception;

import com.zoho.nlp.exception.ErrorCode;

/**
 * Error codes of machine translation, numbered from 200. Give any new entry its own number.
 */
public class MachineTranslationException {

    public static final ErrorCode DICTIONARY_NOT_LOADED = new ErrorCode(200, "DICTIONARY_NOT_LOADED", "Machine translation dictionary not loaded");

    public static final ErrorCode CORE_TRANSLATION = new ErrorCode(201, "CORE_TRANSLATION", "Exception occurred in core translation");
}
