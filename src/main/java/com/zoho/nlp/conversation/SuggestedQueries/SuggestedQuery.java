/*
 * Holds one generated suggested query together with the category type and sub-category name it
 * came from. The HTML and JSON forms are not set by the constructor and stay null until their
 * setters are called.
 */
package com.zoho.nlp.conversation.SuggestedQueries;

public class SuggestedQuery{

    TemplateCategoryType categoryType;
    /**
     * Holds the sub-category name, as given by TemplateSubCategory.getName.
     */
    String subCategoryType;
    String query;
    String queryInHtml;
    String queryJson;

    public SuggestedQuery(TemplateCategoryType templateCategoryType, String subCategoryType, String query){
        this.categoryType = templateCategoryType;
        this.subCategoryType = subCategoryType;
        this.query = query;
    }

    public TemplateCategoryType getTemplateCategoryType() {
        return categoryType;
    }

    public String getTemplateSubCategory() {
        return subCategoryType;
    }

    public String getQuery() {
        return query;
    }

    public String getQueryInHtml() {
        return queryInHtml;
    }

    public String getQueryJson() {
        return queryJson;
    }

    public void setQueryInHtml(String queryInHtml) {
        this.queryInHtml = queryInHtml;
    }

    public void setQueryJson(String queryJson) {
        this.queryJson = queryJson;
    }
}
