/*
 * Holds one template string together with lists of GroupInfo keyed by string. The constructor
 * stores both references as passed, without copying, so later changes to the caller's map show
 * through getTemplateWiseGroupedData.
 */
package com.zoho.nlp.raz;

import com.zoho.nlp.autosuggestion.datastructure.GroupInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntitiesGroupResult {
	
	private final String template;
	private final Map<String, List<GroupInfo>> templateWiseGroupedData;
	
	public EntitiesGroupResult(final String template, final HashMap<String, List<GroupInfo>> templateWiseGroupedData) {
		this.template = template;
		this.templateWiseGroupedData = templateWiseGroupedData;
	}
	
	public String getTemplate() {
		return template;
	}
	
	public Map<String, List<GroupInfo>> getTemplateWiseGroupedData() {
		return templateWiseGroupedData;
	}
	
}
