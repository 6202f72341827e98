package com.zoho.nlp.matchfinder.dbmeta;

import com.zoho.nlp.matchfinder.DBMetaDictSpanCategory;
import com.zoho.nlp.matchfinder.DictSpan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import opennlp.tools.util.Span;

/**
 * The data model names (tables, columns) found in a question: for each span of the question, the
 * ways it matched a name (the meta dictionary categories).
 */
public class DBMetaDictSpan extends DictSpan implements Serializable {

    private final Map<Span, List<DBMetaDictSpanCategory>> dictSpanCategoryMap;

    public DBMetaDictSpan() {
        dictSpanCategoryMap = new HashMap<>();
    }

    /**
     * A category equal to one already held for the span is not added again; the held one keeps
     * the higher of the two probabilities.
     */
    public void addDictSpanCategory(Span span, DBMetaDictSpanCategory dictSpanCategory) {
        List<DBMetaDictSpanCategory> dictSpanCategories = dictSpanCategoryMap.computeIfAbsent(span, key -> new ArrayList<>());
        for (DBMetaDictSpanCategory existingDictSpanCategory : dictSpanCategories) {
            if (existingDictSpanCategory.equals(dictSpanCategory)) {
                if (dictSpanCategory.getProbability() > existingDictSpanCategory.getProbability()) {
                    existingDictSpanCategory.setProbability(dictSpanCategory.getProbability());
                }
                return;
            }
        }
        dictSpanCategories.add(dictSpanCategory);
    }

    public Map<Span, List<DBMetaDictSpanCategory>> getSpanMetaDictSpanCategoryMap() {
        return dictSpanCategoryMap;
    }

    public DBMetaDictSpanCategory[] getDictSpanCategories() {
        List<DBMetaDictSpanCategory> allDictSpanCategories = new ArrayList<>();
        for (List<DBMetaDictSpanCategory> dictSpanCategories : dictSpanCategoryMap.values()) {
            allDictSpanCategories.addAll(dictSpanCategories);
        }
        return allDictSpanCategories.toArray(new DBMetaDictSpanCategory[allDictSpanCategories.size()]);
    }
}
