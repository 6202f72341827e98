package com.zoho.nlp.util;

/**
 * The host's reader of workspace, user, org and app level settings, named by the property
 * NLP_SERVICE_PROPERTY_FETCHER_CLASS. NLPUtil builds it through a public constructor taking
 * the request's DBDetails. Each method returns null when the setting is absent; NLPUtil then
 * falls back to its default.
 */
public interface NLPPropertyFetcher {

	public String getWorkspacePropertyValue(String propertyName);

	public String getUserPropertyValue(String propertyName);

	public String getOrgPropertyValue(String propertyName);

	public String getAppPropertyValue(String propertyName);
}
