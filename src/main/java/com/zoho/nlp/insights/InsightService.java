package com.zoho.nlp.insights;

/**
 * The service an insights request is made for; it is recorded in the request configuration.
 */
public enum InsightService {
	DEFAULT
}
