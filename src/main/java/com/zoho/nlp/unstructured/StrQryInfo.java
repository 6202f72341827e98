package com.zoho.nlp.unstructured;

/**
 * What an NLPInterpreter makes of a free-text question for the unstructured flow
 * (NLPInterpreter.getStrQryInfo). Nothing here reads a member of it.
 */
public class StrQryInfo {
}
