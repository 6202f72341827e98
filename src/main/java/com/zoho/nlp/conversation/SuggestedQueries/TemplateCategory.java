/*
 * Represents a top-level group of suggested-query templates built by SuggestedQueriesXMLParser
 * from a templatecategory element. It holds a type, id, limit, two disable flags, skill settings
 * and an ordered list of sub-categories. The parser adds sub-categories in document order through
 * addSubCategory. getTemplateCategories fills a copy's list directly through getSubCategories.
 */
package com.zoho.nlp.conversation.SuggestedQueries;

import java.util.ArrayList;
import java.util.List;

public class TemplateCategory {
    private TemplateCategoryType type;
    private int id;
    /**
     * Parsed from the limit attribute; sub-categories without their own limit copy this value at
     * parse time.
     */
    private int limit;
    private boolean disableWithoutViews;
    private boolean disableTwoColumns;
    private List<TemplateSubCategory> subCategories = new ArrayList<>();
    /**
     * Stays null unless the element has a skill_name attribute.
     */
    private String skillName;
    private boolean isDefaultSkill;

    public TemplateCategory(TemplateCategoryType type,int id,int limit){
        this.type = type;
        this.id = id;
        this.subCategories = new ArrayList<>();
        this.limit = limit;
        this.disableWithoutViews = false;
    }

    public void addSubCategory(TemplateSubCategory subCategory){
        subCategories.add(subCategory);
    }

    public TemplateCategoryType getTemplateCategoryType() {
        return type;
    }

    public void setTemplateCategoryType(TemplateCategoryType type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the internal list itself, so additions and removals by callers change this category.
     */
    public List<TemplateSubCategory> getSubCategories() {
        return subCategories;
    }

    public int getLimit(){
        return limit;
    }

    public boolean isDisableWithoutViews() {
        return disableWithoutViews;
    }

    public void setDisableWithoutViews(boolean disableWithoutViews) {
        this.disableWithoutViews = disableWithoutViews;
    }

    public boolean isDisableTwoColumns() {
        return disableTwoColumns;
    }

    public void setDisableTwoColumns(boolean disableTwoColumns) {
        this.disableTwoColumns = disableTwoColumns;
    }

    public String getSkillName() {
        return skillName;
    }

    public void setSkillName(String skillName) {
        this.skillName = skillName;
    }

    public boolean isDefaultSkill() {
        return isDefaultSkill;
    }

    public void setDefaultSkill(boolean defaultSkill) {
        isDefaultSkill = defaultSkill;
    }
}
