package com.zoho.nlp.computationengine.configuration;

/**
 * How many categories a growth between two dates reports, taken from the top or the bottom of
 * the growth order.
 */
public class CategoryWiseTargetDateGrowthConfiguration {

    public static enum ORDER {
        TOP, BOTTOM
    }

    private final int limit;
    private final ORDER order;

    public CategoryWiseTargetDateGrowthConfiguration(int limit, ORDER order) {
        this.limit = limit;
        this.order = order;
    }

    public int getLimit() {
        return limit;
    }

    public ORDER getOrder() {
        return order;
    }
}
