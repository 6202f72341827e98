/*
 * Loads the suggested-query template configuration from an XML file into two static collections:
 * template categories keyed by category type, and a set of lowercased exclude tokens.
 * loadSuggestedQueriesXML resolves the file path and calls parseSuggestedQueriesXML. That method
 * walks the categories, then each category's child sub-categories, then each sub-category's
 * template elements, then splits each template into whitespace tokens to find placeholders.
 * Sub-categories take the limit, skill name and default-skill setting of their category where they
 * leave them unset. getTemplateCategories returns new category and sub-category objects, so
 * changes to the returned lists do not reach the loaded map.
 */
package com.zoho.nlp.conversation.SuggestedQueries;

import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.resource.models.FileLoaderProperties;
import com.zoho.nlp.resource.models.LoaderPropertiesUtil;
import com.zoho.nlp.util.XMLUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SuggestedQueriesXMLParser {

    private static final Logger LOGGER = Logger.getLogger(SuggestedQueriesXMLParser.class.getName());
    /**
     * Shared by every caller and filled in document order by parseTemplateCategories. Nothing here
     * clears it, so a second load replaces entries of the same type and keeps the others. A
     * category name that matches no known type is stored under a null key.
     */
    public static LinkedHashMap<TemplateCategoryType, TemplateCategory> templateCategories = new LinkedHashMap<>();
    /**
     * Holds lowercased, trimmed tokens from every excludetokens element; a later load adds to the
     * set rather than replacing it.
     */
    public static Set<String> excludeTokensSet = new HashSet<>();

    private static final String NAME = "name";
    private static final String ID = "id";
    private static final String PLACE_HOLDER_PATTERN = "\\$\\{(.+?)\\}";
    private static final String TEMPLATE = "template";
    private static final String PLACE_HOLDER_PATTERN_START = "${";
    private static final String PLACE_HOLDER_PATTERN_END = "}";
    private static final String PLACE_HOLDER_MEASURE ="measure";
    private static final String PLACE_HOLDER_TABLE_NAME ="tablename";
    private static final String PLACE_HOLDER_VIEW_NAME ="viewname";
    private static final String TEMPLATE_CATEGORY_CREATE_VISUALISATION ="CREATEVISUALISATION";
    private static final String TEMPLATE_CATEGORY_SLIDESHOW ="SLIDESHOW";
    private static final String TEMPLATE_CATEGORY_ACTION ="ACTION";
    private static final String TEMPLATE_CATEGORY_HELP ="HELP";
    private static final String LIMIT = "limit";
    private static final String TEMPLATE_CATEGORIES = "templatecategory";
    private static final String EXCLUDE_TOKENS = "excludetokens";
    private static final String COMMA = ",";
    private static final String DISABLE_WITHOUT_VIEWS = "disable_without_views";
    private static final String DISABLE_TWO_COLUMNS = "disable_two_columns";
    private static final String SKILL_NAME = "skill_name";
    private static final String DEFAULT_SKILL = "default_skill";


    /**
     * Resolves the file for this service and language under the INITIAL_SUGGESTED_QUERIES_XML_FILE
     * key and parses it only when loading is enabled. Any failure, including one from the property
     * lookup, is logged and not rethrown.
     */
    public static void loadSuggestedQueriesXML(String service, Language language) {
        try {
            FileLoaderProperties loaderProperties = LoaderPropertiesUtil.getFileLoaderProperties("INITIAL_SUGGESTED_QUERIES_XML_FILE", service, language);
            if (loaderProperties.isLoadingEnabled()) {
                parseSuggestedQueriesXML(loaderProperties.getFilePath());
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unexpected exception occurred in ConversationSkillXMLLoader.loadConversationSkillConfigurationXML", e);
        }
    }

    /**
     * Categories are parsed before exclude tokens inside one try block, so a malformed category
     * also stops the exclude tokens from loading, while categories stored before the failure stay
     * in the map. Exceptions are logged here rather than passed to the caller.
     */
    public static void parseSuggestedQueriesXML(String filePath) throws Exception {
        File xmlFile = new File(filePath);
        try {
            Document doc = XMLUtil.getNormalizedDocument(xmlFile);
            Element rootElement = doc.getDocumentElement();

            parseTemplateCategories(rootElement);
            parseExcludeTokens(rootElement);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unexpected exception occurred while parsing suggested queries XML", e);
        }
    }

    private static void parseTemplateCategories(Element root) {
        // getElementsByTagName matches templatecategory elements at any depth and in document
        // order, not just direct children of the root.
        NodeList categories = root.getElementsByTagName(TEMPLATE_CATEGORIES);

        for (int i = 0; i < categories.getLength(); i++) {
            Node node = categories.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element categoryElem = (Element) node;
                String name = categoryElem.getAttribute(NAME);
                // A missing or non-numeric id or limit makes parseInt throw, which ends the whole
                // parse.
                int id = Integer.parseInt(categoryElem.getAttribute(ID));
                int limit = Integer.parseInt(categoryElem.getAttribute(LIMIT));
                // Optional boolean attributes default to false when absent, and
                // Boolean.parseBoolean treats any value other than a case-insensitive "true" as
                // false.
                boolean isDisabledWithoutViews = false;
                if(categoryElem.hasAttribute(DISABLE_WITHOUT_VIEWS)) {
                    isDisabledWithoutViews = Boolean.parseBoolean(categoryElem.getAttribute(DISABLE_WITHOUT_VIEWS));
                }
                boolean isDisabledTwoColumns = false;
                if(categoryElem.hasAttribute(DISABLE_TWO_COLUMNS)) {
                    isDisabledTwoColumns = Boolean.parseBoolean(categoryElem.getAttribute(DISABLE_TWO_COLUMNS));
                }
                boolean isDefaultSkill = false;
                if(categoryElem.hasAttribute(DEFAULT_SKILL)) {
                    isDefaultSkill = Boolean.parseBoolean(categoryElem.getAttribute(DEFAULT_SKILL));
                }
                String skillName = null;
                if(categoryElem.hasAttribute(SKILL_NAME)) {
                    skillName = categoryElem.getAttribute(SKILL_NAME);
                }
                // An unrecognised name gives a null type, but the category is still built and
                // stored.
                TemplateCategoryType type = getTemplateCategoryType(name);
                TemplateCategory category = new TemplateCategory(type,id,limit);
                category.setDisableWithoutViews(isDisabledWithoutViews);
                category.setDisableTwoColumns(isDisabledTwoColumns);
                category.setSkillName(skillName);

                TemplateSubCategory[] subCategories = parseTemplateSubCategories(categoryElem);
                // A sub-category takes the category's skill name only when it has none of its own.
                // It ends up as the default skill if either it or its category sets default_skill
                // to true.
                for(TemplateSubCategory templateSubCategory : subCategories){
                    if(templateSubCategory.getSkillName() == null) {
                        templateSubCategory.setSkillName(skillName);
                    }
                    if(!templateSubCategory.isDefaultSkill()) {
                        templateSubCategory.setDefaultSkill(isDefaultSkill);
                    }
                    category.addSubCategory(templateSubCategory);
                }
                // Putting a type that is already present replaces the earlier category but keeps
                // that key's original position in the LinkedHashMap order.
                templateCategories.put(category.getTemplateCategoryType(),category);
            }
        }
    }

    /**
     * Each excludetokens element holds a comma-separated list: "Sales, Total ,ID" becomes "sales",
     * "total" and "id", and duplicates collapse in the set.
     */
    private static void parseExcludeTokens(Element root) {
        NodeList excludeTokens = root.getElementsByTagName(EXCLUDE_TOKENS);
        for (int i = 0; i < excludeTokens.getLength(); i++) {
            Node node = excludeTokens.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) node;
                String[] excludeTokensArr = element.getTextContent().trim().split(COMMA);
                for (String token : excludeTokensArr) {
                    excludeTokensSet.add(token.toLowerCase().trim());
                }
            }
        }
    }

    private static TemplateSubCategory[] parseTemplateSubCategories(Element categoryElem) {
        List<TemplateSubCategory> subCategoriesList = new ArrayList<>();
        // getChildNodes returns only direct children, and every element child is taken as a
        // sub-category whatever its tag name; the node-type check skips text and comment nodes.
        NodeList subCategories = categoryElem.getChildNodes();

        for (int i = 0; i < subCategories.getLength(); i++) {
            Node node = subCategories.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element subCategoryElem = (Element) node;
                String name = subCategoryElem.getAttribute(NAME);
                int id = Integer.parseInt(subCategoryElem.getAttribute(ID));
                // A sub-category without its own limit takes the category's: with limit="5" on the
                // category and none on the sub-category, the limit is 5.
                int limit = Integer.parseInt(subCategoryElem.hasAttribute(LIMIT) ? subCategoryElem.getAttribute(LIMIT) : categoryElem.getAttribute(LIMIT));
                boolean isDisabledWithoutViews = false;
                if(subCategoryElem.hasAttribute(DISABLE_WITHOUT_VIEWS)) {
                    isDisabledWithoutViews = Boolean.parseBoolean(subCategoryElem.getAttribute(DISABLE_WITHOUT_VIEWS));
                }
                boolean isDisabledTwoColumns = false;
                if(subCategoryElem.hasAttribute(DISABLE_TWO_COLUMNS)) {
                    isDisabledTwoColumns = Boolean.parseBoolean(subCategoryElem.getAttribute(DISABLE_TWO_COLUMNS));
                }
                // Skill name stays null when absent, so the caller can tell an unset name apart
                // and substitute the category's.
                String skillName = null;
                if(subCategoryElem.hasAttribute(SKILL_NAME)) {
                    skillName = subCategoryElem.getAttribute(SKILL_NAME);
                }
                boolean isDefaultSkill = false;
                if(subCategoryElem.hasAttribute(DEFAULT_SKILL)) {
                    isDefaultSkill = Boolean.parseBoolean(subCategoryElem.getAttribute(DEFAULT_SKILL));
                }
                TemplateSubCategory subCategory = new TemplateSubCategory(name,id,limit);
                subCategory.setDisableWithoutViews(isDisabledWithoutViews);
                subCategory.setDisableTwoColumns(isDisabledTwoColumns);
                subCategory.setSkillName(skillName);
                subCategory.setDefaultSkill(isDefaultSkill);

                Template[] templates = parseTemplates(subCategoryElem);

                for (Template template : templates) {
                    subCategory.addTemplate(template);
                }
                subCategoriesList.add(subCategory);
            }
        }
        return subCategoriesList.toArray(new TemplateSubCategory[subCategoriesList.size()]);
    }

    private static Template[] parseTemplates(Element subCategoryElem) {

        List<Template> templatesList = new ArrayList<>();
        // Unlike the sub-category scan, this finds template elements at any depth under the
        // sub-category.
        NodeList templateNodes = subCategoryElem.getElementsByTagName(TEMPLATE);

        for (int i = 0; i < templateNodes.getLength(); i++) {
            Node node = templateNodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                // Trimming means the token positions computed by parsePlaceholders start at the
                // first word.
                String pattern = node.getTextContent().trim();
                Placeholder[] placeholders = parsePlaceholders(pattern);

                Template template = new Template(pattern);
                for (Placeholder placeholder : placeholders) {
                    template.addPlaceHolder(placeholder);
                }
                templatesList.add(template);
            }
        }
        return templatesList.toArray(new Template[templatesList.size()]);
    }

    /**
     * Splits the template on runs of whitespace and records each token containing "${" as a
     * placeholder spanning only that token, from index i to i + 1. For "show ${measure} by
     * ${tablename}" the result is MEASURE at 1..2 and TABLE_NAME at 3..4. Names unknown to
     * getPlaceHolderType get no Placeholder.
     */
    private static Placeholder[] parsePlaceholders(String pattern) {
        List<Placeholder> placeholders = new ArrayList<>();
        String[] tokens = pattern.split("\\s+");

        for (int i = 0; i < tokens.length; i++) {
            if (tokens[i].contains(PLACE_HOLDER_PATTERN_START)) {
                // The name is the text between the first "${" and the first "}" in the token, so
                // "${measure}," still yields "measure". A token with "${" but no "}" makes
                // substring throw and aborts the parse.
                String type = tokens[i].substring(tokens[i].indexOf(PLACE_HOLDER_PATTERN_START) + 2, tokens[i].indexOf(PLACE_HOLDER_PATTERN_END));
                PlaceHolderType placeHolderType = getPlaceHolderType(type);
                if(placeHolderType != null){
                    placeholders.add(new Placeholder(placeHolderType, i, i + 1));
                }
            }
        }
        return placeholders.toArray(new Placeholder[placeholders.size()]);
    }

    /**
     * Matching is exact and case-sensitive: "measure", "tablename" and "viewname" map to their
     * types, and anything else, such as "Measure", returns null.
     */
    private static PlaceHolderType getPlaceHolderType(String type) {
        PlaceHolderType placeHolderType = null;
        switch (type) {
            case PLACE_HOLDER_MEASURE:
                placeHolderType = PlaceHolderType.MEASURE;
                break;
            case PLACE_HOLDER_TABLE_NAME:
                placeHolderType = PlaceHolderType.TABLE_NAME;
                break;
            case PLACE_HOLDER_VIEW_NAME:
                placeHolderType = PlaceHolderType.VIEW_NAME;
                break;
        }
        return placeHolderType;
    }

    /**
     * Maps the category name attribute exactly and case-sensitively; any other name returns null.
     */
    private static TemplateCategoryType getTemplateCategoryType(String type) {
        TemplateCategoryType templateCategoryType = null;
        switch (type) {
            case TEMPLATE_CATEGORY_CREATE_VISUALISATION:
                templateCategoryType = TemplateCategoryType.CREATE_VISUALISATION;
                break;
            case TEMPLATE_CATEGORY_SLIDESHOW:
                templateCategoryType = TemplateCategoryType.SLIDESHOW;
                break;
            case TEMPLATE_CATEGORY_ACTION:
                templateCategoryType = TemplateCategoryType.ACTION;
                break;
            case TEMPLATE_CATEGORY_HELP:
                templateCategoryType = TemplateCategoryType.HELP;
                break;
        }
        return templateCategoryType;
    }

    /**
     * Builds a fresh map, in the same order, with new TemplateCategory and TemplateSubCategory
     * objects and new lists. Callers can therefore add or remove sub-categories and templates in
     * the result without changing templateCategories. The Template objects themselves are shared
     * with the loaded data, so changing one Template changes it in both.
     */
    public static LinkedHashMap<TemplateCategoryType, TemplateCategory> getTemplateCategories() {
        LinkedHashMap<TemplateCategoryType, TemplateCategory> clonedTemplateCategories = new LinkedHashMap<>();
        for (Map.Entry<TemplateCategoryType, TemplateCategory> entry : templateCategories.entrySet()) {
            TemplateCategoryType categoryType = entry.getKey();
            TemplateCategory originalCategory = entry.getValue();

            // Clone the TemplateCategory object
            TemplateCategory clonedCategory = new TemplateCategory(originalCategory.getTemplateCategoryType(), originalCategory.getId(), originalCategory.getLimit());
            List<TemplateSubCategory> clonedSubCategories = new ArrayList<>();

            for(TemplateSubCategory subCategory : originalCategory.getSubCategories()){
                TemplateSubCategory clonedTemplateSubCategory = new TemplateSubCategory(subCategory.getName(), subCategory.getId(), subCategory.getLimit());
                clonedTemplateSubCategory.setDisableTwoColumns(subCategory.isDisableTwoColumns());
                clonedTemplateSubCategory.setDisableWithoutViews(subCategory.isDisableWithoutViews());
                clonedTemplateSubCategory.setSkillName(subCategory.getSkillName());
                clonedTemplateSubCategory.setDefaultSkill(subCategory.isDefaultSkill());
                clonedTemplateSubCategory.getTemplates().addAll(subCategory.getTemplates());
                clonedSubCategories.add(clonedTemplateSubCategory);
            }

            clonedCategory.getSubCategories().addAll(clonedSubCategories);
            clonedCategory.setDisableWithoutViews(originalCategory.isDisableWithoutViews());
            clonedCategory.setDisableTwoColumns(originalCategory.isDisableTwoColumns());
            clonedTemplateCategories.put(categoryType, clonedCategory);
        }
        return clonedTemplateCategories;
    }
}
