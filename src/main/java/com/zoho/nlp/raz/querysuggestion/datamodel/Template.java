package com.zoho.nlp.raz.querysuggestion.datamodel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Holds template tokens keyed by their position.
 */
public class Template {
    
    private final Map<Integer, TokenMetaHolder> templateTokens;

    
    public Template(Map<Integer, TokenMetaHolder> templateTokens) {

        this.templateTokens = templateTokens;
    }

    
    public Map<Integer, TokenMetaHolder> getTemplateTokens() {
        
        // Returns a new TreeMap sorted by position, with each value in a new TokenMetaHolder.
        Map<Integer, TokenMetaHolder> tokens = new TreeMap<>();
        
        templateTokens.entrySet().stream().forEach((x)-> {
            tokens.put(x.getKey(), new TokenMetaHolder(x.getValue()));
        });
        
        return tokens;
    }
    
    /**
     * The groups of related token positions, each once, in the order of their first token.
     */
    public List<Set<Integer>> getGroups() {
        List<Set<Integer>> groups = new ArrayList<>();
        for (TokenMetaHolder token : templateTokens.values()) {
            Set<Integer> group = token.getRelatedTokens();
            if (group != null && !groups.contains(group)) {
                groups.add(group);
            }
        }
        return groups;
    }

    public String getTemplate() {
      
        StringBuilder stringBuilder = new StringBuilder();
        // Tokens are joined by single spaces in the stored map's key order, and trim drops the
        // trailing space.
        for (Integer position : templateTokens.keySet()) {
            stringBuilder.append(templateTokens.get(position).getToken()).append(" ");
        }
        return stringBuilder.toString().trim();
    }

    /**
     * The NER tags of the tokens, joined as getTemplate joins the tokens.
     */
    public String getNerTemplate() {
        StringBuilder stringBuilder = new StringBuilder();
        for (TokenMetaHolder token : templateTokens.values()) {
            stringBuilder.append(token.getNerToken()).append(" ");
        }
        return stringBuilder.toString().trim();
    }

    /**
     * The preferred column types of the token at the position; null for a position the template
     * lacks.
     */
    public Set<String> getRulesMap(int position) {
        TokenMetaHolder token = templateTokens.get(position);
        return token == null ? null : token.getPreferedColumnTypes();
    }
}
