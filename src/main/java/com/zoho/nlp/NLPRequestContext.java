package com.zoho.nlp;

/**
 * The base of the host plug-ins that act for one request, such as the NLPInterpreter that
 * NLP_INTERPRETER_CLASS names. Nothing here calls a member of it.
 */
public abstract class NLPRequestContext {
}
