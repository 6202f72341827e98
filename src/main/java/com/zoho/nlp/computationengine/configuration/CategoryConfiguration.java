/*
 * Holds the grouping settings for a category computation: the dimension, the chosen values, a
 * limit, and flags for null handling and for excluding the listed values. Every field except
 * focusedCriteria is fixed at construction. equals and hashCode use all six fields, with the
 * values array compared by content, so two configurations built from separate arrays holding the
 * same strings match.
 */
package com.zoho.nlp.computationengine.configuration;

import com.zoho.nlp.computationengine.data.ComputationDimension;

import java.util.Arrays;
import java.util.Objects;

/**
 * Configuration class for an computation group.
 */
public class CategoryConfiguration {

    private final ComputationDimension categoryDimension;
    /**
     * The array is stored as passed in, so changing its contents later changes equals and
     * hashCode.
     */
    private String[] categoryValues;
    private final Integer limit;
    private final Boolean includeNull;
    private final Boolean excludeCategoryValues;
    /**
     * This is the only field that can change after construction, and it takes part in equality, so
     * changing it on an object used as a hash key alters its hash.
     */
    private String focusedCriteria;

    public CategoryConfiguration(ComputationDimension categoryDimension, String[] categoryValues, Integer limit, Boolean includeNull) {
	this.categoryDimension = categoryDimension;
	this.categoryValues = categoryValues;
	this.limit = limit;
	this.includeNull = includeNull;
	// This constructor always sets the exclude flag to false, so the listed values are not marked
	// for exclusion.
	this.excludeCategoryValues = false;
    }

    /**
     * Only the limit and null handling: the category dimension comes from the params and every
     * category value is taken.
     */
    public CategoryConfiguration(Integer limit, Boolean includeNull) {
	// Null dimension and values also compare equal across instances, since Objects.equals and
	// Arrays.equals accept nulls.
	this(null, null, limit, includeNull);
    }

    public CategoryConfiguration(ComputationDimension categoryDimension, String[] categoryValues, Integer limit, Boolean includeNull, Boolean excludeCategoryValues) {
	this.categoryDimension = categoryDimension;
	this.categoryValues = categoryValues;
	this.limit = limit;
	this.includeNull = includeNull;
	this.excludeCategoryValues = excludeCategoryValues;
    }        

    public Integer getLimit() {
	return limit;
    }

    public Boolean isIncludeNull() {
	return includeNull;
    }

    public ComputationDimension getCategoryDimension() {
	return categoryDimension;
    }

    public String[] getCategoryValues() {
	return categoryValues;
    }

    public String getFocusedCriteria() {
	return focusedCriteria;
    }

    public void setFocusedCriteria(String focusedCriteria) {
	this.focusedCriteria = focusedCriteria;
    }

    public Boolean isExcludeCategoryValues() {
	return excludeCategoryValues;
    }
    
    @Override
    public int hashCode() {
        // Each field is folded in with multiplier 13 in the same order that equals checks them; a
        // null array hashes to 0 through Arrays.hashCode.
        int hash = 7;
        hash = 13 * hash + Objects.hashCode(this.getCategoryDimension());
        hash = 13 * hash + Arrays.hashCode(this.getCategoryValues());
        hash = 13 * hash + Objects.hashCode(this.getLimit());
        hash = 13 * hash + Objects.hashCode(this.isExcludeCategoryValues());
        hash = 13 * hash + Objects.hashCode(this.isIncludeNull());
        hash = 13 * hash + Objects.hashCode(this.getFocusedCriteria());
        return hash;
    }
    
    @Override
    public boolean equals(Object other) {
        if(this == other) {
            return true;
        }
        // The instanceof check also makes a null argument return false.
        if(other instanceof CategoryConfiguration) {
            CategoryConfiguration otherCategoryConfig = (CategoryConfiguration) other;
            return Objects.equals(this.getCategoryDimension(),otherCategoryConfig.getCategoryDimension()) &&
                   Arrays.equals(this.getCategoryValues(),otherCategoryConfig.getCategoryValues()) &&
                   Objects.equals(this.getLimit(),otherCategoryConfig.getLimit()) &&
                   Objects.equals(this.isExcludeCategoryValues(),otherCategoryConfig.isExcludeCategoryValues()) &&
                   Objects.equals(this.isIncludeNull(),otherCategoryConfig.isIncludeNull()) &&
                   Objects.equals(this.getFocusedCriteria(),otherCategoryConfig.getFocusedCriteria());
        }
        return false;
    }
}
