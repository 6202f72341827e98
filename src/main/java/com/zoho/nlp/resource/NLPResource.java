/*
 * Contract for a loader of NLP models from a base path, optionally with default implementations,
 * that also serves property values per file, key and language, the languages each service
 * supports, a pair of property maps, and a set of dynamic properties whose allowed keys are listed
 * and whose values can be updated at runtime.
 */
package com.zoho.nlp.resource;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.machinetranslation.langdetect.Language;

import java.util.HashMap;
import java.util.Map;

public interface NLPResource {
	
	public abstract void loadModels() throws Exception;
	public abstract void loadModels(String basePath) throws Exception;
	public abstract void loadModels(Boolean useDefaultImplementations) throws Exception;
	public abstract void loadModels(String basePath,Boolean useDefaultImplementations) throws Exception;
	public abstract String [] getAllowedDynamicPropertyKeys();
	public abstract Map<String,String> getDynamicPropValueMap();
	public abstract Pair<Map<String,String>,Map<String,String>> getNlpProperties();
	public abstract Boolean getUseDefaultImplementations();
	public abstract String getBasePath(); 
	public abstract String getPropertyValue(String fileName, String key, Language language);
	public abstract Map<String,Language[]> getServiceVsSupportedLanguagesMap();
	public abstract void setBasePath(String basePath);
	public abstract void updateDynamicProp(HashMap<String,String> dynamicPropToBeUpdated);
	public abstract void setNlpProperties(Pair<Map<String,String>,Map<String,String>> nlpProperties);
}
