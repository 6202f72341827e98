package com.zoho.nlp.querydetails;

/**
 * A part-of-speech entity of a question that the engine counts as important. The engines return
 * them from NLPCoreAPI.getImportantPOSEntites; no caller reads their contents yet.
 */
public class POSDataHolder {
}
