/*
 * Carries the category preferences for descriptive insights: three category sets and two column
 * flags. Each field is set once in the constructor and only read after that. The getters return
 * the same HashSet instances the constructor received, so a change made through a getter also
 * changes this object.
 */
package com.zoho.nlp.insights.configuration;

import com.zoho.nlp.insights.category.InsightCategory;

import java.util.HashSet;

public class DescriptivePreferredCategory extends InsightsPreferredCategory {
    private final HashSet<InsightCategory> whiteListedInsights;
    private final HashSet<InsightCategory> blackListedInsights;
    private final HashSet<InsightCategory> mandateInsights;
    private final boolean addDateColumn;
    private final boolean addNonDateColumn;

    /**
     * No argument is checked, so any of the sets may be null and callers of the getters must allow
     * for that.
     */
    public DescriptivePreferredCategory(HashSet<InsightCategory> whiteListedInsights, HashSet<InsightCategory> blackListedInsights, HashSet<InsightCategory> mandateInsights, boolean addDateColumn, boolean addNonDateColumn) {
        this.whiteListedInsights = whiteListedInsights;
        this.blackListedInsights = blackListedInsights;
        this.mandateInsights = mandateInsights;
        this.addDateColumn = addDateColumn;
        this.addNonDateColumn = addNonDateColumn;
    }

    public HashSet<InsightCategory> getWhiteListedInsights() {
        return whiteListedInsights;
    }

    public HashSet<InsightCategory> getBlackListedInsights() {
        return blackListedInsights;
    }

    public HashSet<InsightCategory> getMandateInsights() {
        return mandateInsights;
    }

    public boolean isAddDateColumn() {
        return addDateColumn;
    }

    public boolean isAddNonDateColumn() {
        return addNonDateColumn;
    }
}
