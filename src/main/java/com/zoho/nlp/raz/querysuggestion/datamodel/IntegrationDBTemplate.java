package com.zoho.nlp.raz.querysuggestion.datamodel;

import java.util.List;
import java.util.Map;

/**
 * A template of an integration: besides the template tokens it knows the positions of the tokens
 * that name a column (or table) of the integration's data, written in single quotes in the
 * template file, e.g. {@code 'deals.amount' by dimension}.
 */
public class IntegrationDBTemplate extends Template {

    private final List<Integer> templateColumnSpans;

    public IntegrationDBTemplate(Map<Integer, TokenMetaHolder> templateTokens, List<Integer> templateColumnSpans) {
        super(templateTokens);
        this.templateColumnSpans = templateColumnSpans;
    }

    public List<Integer> getTemplateColumnSpans() {
        return templateColumnSpans;
    }

    /**
     * The column spans are quoted again, so that a name of several words splits back into one
     * token.
     */
    @Override
    public String getTemplate() {
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<Integer, TokenMetaHolder> token : getTemplateTokens().entrySet()) {
            String tok = token.getValue().getToken();
            stringBuilder.append(templateColumnSpans.contains(token.getKey()) ? "'" + tok + "'" : tok).append(" ");
        }
        return stringBuilder.toString().trim();
    }
}
