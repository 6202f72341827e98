/*
 * Carries the result of grouping one template: the template string, and a map from each template
 * token to the GroupInfo list of the chunker group that token landed in.
 */
package com.zoho.nlp.raz;

import com.zoho.nlp.autosuggestion.datastructure.GroupInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntitiesGroupResult {

    private final String template;
    private final Map<String, List<GroupInfo>> templateWiseGroupedData;

    /**
     * The map is stored as given, not copied, so later changes by the caller show through the
     * getter.
     */
    public EntitiesGroupResult(String template, HashMap<String, List<GroupInfo>> templateWiseGroupedData) {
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
