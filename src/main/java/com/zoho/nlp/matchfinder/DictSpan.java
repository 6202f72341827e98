package com.zoho.nlp.matchfinder;

/**
 * DictSpan holds phrase related informations
 * note - DictSpan subclass need to implements Serializable
 * 
 */
public abstract class DictSpan {
}
