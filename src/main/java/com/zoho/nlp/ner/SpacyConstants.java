/*
 * Shared string constants for the NER server client: query parameter names and separators for the
 * predict request URL, keys read from its JSON reply, field names of the comparison log line, the
 * pieces that encode dictionary features per token, and the parts of the thread-local cache key.
 */
package com.zoho.nlp.ner;

public class SpacyConstants 
{
	/*-------------------------------------- Spacy URL Params ---------------------------------------------------------------------*/
	
	public static final String SERVER_URL_PATH_PREDICT     ="predict";
	/**
	 * Names and separators are joined with URL-encoded values into a query of the form
	 * predict?model=ner&sentence=…&dictionary=…&iscsignature=….
	 */
	public static final String SERVER_URL_MODEL_TYPE_NER   ="ner";
	public static final String SERVER_URL_MODEL_KEY        ="model";
	public static final String SERVER_URL_SENTENCE_KEY	   ="sentence";
	public static final String SERVER_URL_DICTIONARY_KEY   ="dictionary";
	public static final String SERVER_URL_ISCSIGNATURE_KEY ="iscsignature";   
	public static final String SLASH                       ="/";
	public static final String AMPERSAND 				   ="&";
	public static final String EQUALS				       ="=";
	public static final String QUESTION					   ="?";
	public static final String ENCODING                    ="UTF-8";
	
	/*-------------------------------------- Spacy JSON Response Keys ---------------------------------------------------------------*/
	
	public static final String OUTPUT_JSON_KEY_SENTENCE         ="sentence";
	/**
	 * The reply carries the server's tokenized sentence, an array of span objects each with start,
	 * end, type and prob, and time_taken, which callers multiply by 1000 before reporting.
	 */
	public static final String OUTPUT_JSON_KEY_NER              ="ner";
	public static final String OUTPUT_JSON_KEY_TIME_TAKEN       ="time_taken";
	public static final String OUTPUT_JSON_KEY_LOG              ="log";
	public static final String OUTPUT_JSON_KEY_SPAN_START       ="start";
	public static final String OUTPUT_JSON_KEY_SPAN_END         ="end";
	public static final String OUTPUT_JSON_KEY_SPAN_TYPE        ="type";
	public static final String OUTPUT_JSON_KEY_SPAN_PROBABILITY ="prob";
	
	/*--------------------------------------- Other constants ------------------------------------------------------------------------*/
	
	public static final String SPACE_SPLITTER        = "\\s+";
	/**
	 * Field names of the JSON object written as one line per call to the sentence log file,
	 * putting the OpenNLP and server outputs side by side.
	 */
	public static final String LOGGER_LOG_TIME       = "logTime"; 
	public static final String LOGGER_REQUEST_TYPE   = "requestType"; 
	public static final String LOGGER_OPENNLP_OUTPUT = "opennlpOutput"; 
	public static final String LOGGER_SPACY_OUTPUT   = "spacyOutput"; 
	public static final String LOGGER_OPENNLP_TIME_TAKEN = "opennlpTimeTaken"; 
	public static final String LOGGER_SPACY_TIME_TAKEN   = "spacyTimeTaken"; 
	public static final String LOGGER_DICT_FEATURES      = "dictFeatures"; 
	public static final String LOGGER_DATE_FORMAT        = "yyyy-MM-dd HH:mm:ss";
	
	/*-------------------------------------------ThreadLocal keys---------------------------------------------------------------------*/
	
	public static final String THREADLOCAL_KEY_SPACY_MODEL = "spacy model";
	/**
	 * Concatenated with the sentence and dictionary string to form the key for a cached server
	 * reply.
	 */
	public static final String THREADLOCAL_KEY_SENTENCE    = "sentence";
	public static final String THREADLOCAL_KEY_DICTIONARY  = "dictionary";
	
	/*----------------------------------------Dictionary features constants -----------------------------------------------------------------*/
	
	public static final String DICTIONARY_DICT        = "DICT_";
	/**
	 * A token covered by a dictionary span of type T gets DICT_T_START at the span's first token,
	 * DICT_T_CONTINUE inside it and DICT_T_END at its last token. A span of exactly one token gets
	 * DICT_T_START_END instead.
	 */
	public static final String DICTIONARY_START       = "_START";
	public static final String DICTIONARY_START_END   = "_START_END";
	public static final String DICTIONARY_CONTINUE    = "_CONTINUE";
	public static final String DICTIONARY_END         = "_END";
	/**
	 * Written in place of the features of a token that has none.
	 */
	public static final String DICTIONARY_VALUE_NONE  = "None";	
	
	
	/**
	 * Reported as the server output when no reply JSON could be obtained.
	 */
	public static final String ERROR_STR    = "Error";
	
	
}
