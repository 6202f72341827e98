/*
 * Wraps a map from a String key to ImpactPctComponents. The map is set once in the constructor and
 * returned as the same instance by its getter; this class has no JSON form.
 */
package com.zoho.nlp.computationengine;

import com.zoho.nlp.computationengine.params.ImpactPctComponents;

import java.util.Map;

public class CategoryImpactPctComponents {

    private final Map<String, ImpactPctComponents> categoryImpactMap;

    public CategoryImpactPctComponents(Map<String, ImpactPctComponents> categoryImpactMap) {
        this.categoryImpactMap = categoryImpactMap;
    }

    public Map<String, ImpactPctComponents> getCategoryImpactMap() {
        return categoryImpactMap;
    }
}
