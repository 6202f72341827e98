/*
 * Represents a second-level group of templates inside a TemplateCategory, built from a direct
 * child element of a templatecategory element. It holds a name, id, limit, disable flags, skill
 * settings and its Template list in document order. SuggestedQueriesXMLParser fills in the skill
 * name and default-skill setting from the category when the sub-category leaves them unset.
 */
package com.zoho.nlp.conversation.SuggestedQueries;

import java.util.ArrayList;
import java.util.List;

public class TemplateSubCategory {
    private String name;
    private int id;
    /**
     * Holds the element's own limit or, if it has none, the parent category's, resolved at parse
     * time.
     */
    private int limit;
    private boolean disableWithoutViews;
    private boolean disableTwoColumns;
    private List<Template> templates;
    /**
     * Stays null until set; the parser replaces null with the category's skill name.
     */
    private String skillName;
    private boolean isDefaultSkill;

    public TemplateSubCategory(String name, int id,int limit){
        this.name = name;
        this.id = id;
        this.templates = new ArrayList<>();
        this.limit = limit;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void addTemplate(Template template){
        templates.add(template);
    }

    /**
     * Returns the live list; getTemplateCategories adds to it directly when making copies.
     */
    public List<Template> getTemplates() {
        return templates;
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
