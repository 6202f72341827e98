/*
 * Loads follow-up query templates from an XML file into the static skillFollowupInfo map, keyed by
 * skill name. loadFollowupQueriesXML resolves the file for a service and language and parses it
 * only when loading is enabled. The parse walks skill, then module, then followupquery elements,
 * building Skill, Module and FollowupQueryTemplate objects. Each query pattern is split into
 * tokens, and every ${type_n} placeholder is tied to the n-th entry of that query's
 * comma-separated keys. Each skill is stored as soon as it is parsed, so an exception partway
 * through keeps the earlier skills in the map and drops the rest.
 */
package com.zoho.nlp.conversation.FollowupQueries;

import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.resource.models.FileLoaderProperties;
import com.zoho.nlp.resource.models.LoaderPropertiesUtil;
import com.zoho.nlp.util.XMLUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FollowupQueriesXMLParser {

    private static final Logger LOGGER = Logger.getLogger(FollowupQueriesXMLParser.class.getName());

    /**
     * Nothing here clears this map, so loads for different services or languages add to the same
     * map. A later skill with an existing name replaces the earlier one.
     */
    public static Map<String, Skill> skillFollowupInfo = new HashMap<>();

    private static final String SKILL = "skill";

    private static final String NAME = "name";

    private static final String MODULE = "module";

    private static final String FOLLOWUP_QUERY = "followupquery";

    private static final String ID = "id";

    private static final String UNSAVED_VIEW = "unsavedView";

    private static final String PATTERN = "pattern";

    private static final String KEYS = "keys";

    /**
     * Splits on commas and absorbs the whitespace around each one, so "stage , owner" gives stage
     * and owner.
     */
    private static final String SPLITTER = "\\s*,\\s*";

    private static final String ACTION = "action";

    private static final String PLACE_HOLDER_PATTERN_START = "${";

    private static final String PLACE_HOLDER_PATTERN_END = "}";

    private static final String PLACE_HOLDER_ENUM = "enum";

    private static final String UNDERSCORE = "_";

    /**
     * Any exception, including one from resolving the loader properties, is logged at SEVERE and
     * swallowed, so callers get no sign that nothing was loaded.
     */
    public static void loadFollowupQueriesXML (String service, Language language) {
        try{
            FileLoaderProperties loaderProperties = LoaderPropertiesUtil.getFileLoaderProperties("FOLLOWUP_QUERIES_XML_FILE", service, language);
            if (loaderProperties.isLoadingEnabled()) {
                parseFollowupQueriesXML(loaderProperties.getFilePath());
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unexpected exception occurred in FollowupQueriesXMLParser.loadFollowupQueriesXML", e);
        }
    }

    private static void parseFollowupQueriesXML(String filePath) {

        File xmlFile = new File(filePath);

        try {

            Document doc = XMLUtil.getNormalizedDocument(xmlFile);

            Element rootElement = doc.getDocumentElement();

            parseSkills(rootElement);
        }catch (Exception e){
            LOGGER.log(Level.SEVERE, "Unexpected exception occurred while parsing followup queries XML", e);
        }
    }

    private static void parseSkills(Element element) {

        // getElementsByTagName returns skill elements at any depth, not only direct children, in
        // document order.
        NodeList skillList = element.getElementsByTagName(SKILL);

        for(int i=0 ; i < skillList.getLength() ; i++){
            Node skillNode = skillList.item(i);

            if (skillNode.getNodeType() == Node.ELEMENT_NODE) {

                Element skillElement = (Element) skillNode;

                Skill skill = parseSkill(skillElement);
                // process runs before the skill is published, so each template's key set is
                // already filled from its placeholders.
                skill.process();

                skillFollowupInfo.put(skill.getName(), skill);
            }
        }
    }

    private static Skill parseSkill(Element element) {

        String skillName = element.getAttribute(NAME);

        Skill skill = new Skill(skillName);

        NodeList moduleList = element.getElementsByTagName(MODULE);

        for(int i=0 ; i < moduleList.getLength() ; i++){
            Node moduleNode = moduleList.item(i);

            // A followupquery element can hold its own module element as an override, and
            // getElementsByTagName also returns those; the parent check skips them, leaving only
            // the module definitions.
            if (moduleNode.getNodeType() == Node.ELEMENT_NODE
                    && !FOLLOWUP_QUERY.equals(moduleNode.getParentNode().getNodeName())) {

                Element moduleElement = (Element) moduleNode;

                Module module = parseModule(moduleElement);
                skill.addModule(module);
            }
        }
        return skill;
    }

    private static Module parseModule(Element element) {

        String moduleName = element.getAttribute(NAME);

        Module module = new Module(moduleName);

        NodeList followupQueryList = element.getElementsByTagName(FOLLOWUP_QUERY);

        for(int i=0 ; i < followupQueryList.getLength() ; i++){
            Node followupQueryNode = followupQueryList.item(i);

            if (followupQueryNode.getNodeType() == Node.ELEMENT_NODE) {

                Element followupQueryElement = (Element) followupQueryNode;

                FollowupQueryTemplate followupQuery = parseFollowupQuery(followupQueryElement, moduleName);

                module.addFollowupQuery(followupQuery);
            }
        }
        return module;
    }

    private static FollowupQueryTemplate parseFollowupQuery(Element element, String prevModule) {

        // A missing id attribute reads as an empty string and, like any non-numeric id, makes
        // parseInt throw, which ends the parse of the whole file.
        int id = Integer.parseInt(element.getAttribute(ID));

        Boolean isUnsavedView = Boolean.FALSE;

        if (element.hasAttribute(UNSAVED_VIEW)) {
            isUnsavedView=Boolean.parseBoolean(element.getAttribute(UNSAVED_VIEW));
        }

        // Only the first pattern and action elements are used; if either is absent, item(0) is
        // null and the call throws.
        NodeList patternList = element.getElementsByTagName(PATTERN);
        String pattern = patternList.item(0).getTextContent();

        NodeList actionList = element.getElementsByTagName(ACTION);
        String action = actionList.item(0).getTextContent();

        NodeList moduleList = element.getElementsByTagName(MODULE);
        // A module element inside the query overrides the enclosing module, while an absent or
        // empty one falls back to prevModule.
        String module = (moduleList.getLength() > 0)?
                moduleList.item(0).getTextContent() : null;
        if(module == null || module.length() == 0) {
            module = prevModule;
        }

        NodeList keysList = element.getElementsByTagName(KEYS);
        // With no keys element the list stays empty, so any placeholder in the pattern fails its
        // key lookup.
        List<String> keys = new ArrayList<>();
        if(keysList.getLength()>0) {
            String keysText = keysList.item(0).getTextContent();
            keys = Arrays.asList(keysText.split(SPLITTER));
        }

        FollowupQueryTemplate followupQuery = new FollowupQueryTemplate(id, action, module, pattern, isUnsavedView);

        FollowupQueryPlaceholder[] placeholders = parsePlaceholders(pattern, keys);
        if(placeholders.length > 0 ) {
            for (FollowupQueryPlaceholder placeholder : placeholders) {
                followupQuery.addPlaceholder(placeholder);
            }
        }

        return followupQuery;
    }

    private static FollowupQueryPlaceholder[] parsePlaceholders(String pattern, List<String> keys) {

        List<FollowupQueryPlaceholder> placeholders = new ArrayList<>();

        // Positions are token indexes after splitting on whitespace; leading whitespace in the
        // text yields an empty first token and shifts every position by one.
        String[] tokens = pattern.split("\\s+");
        for (int i=0; i<tokens.length; i++) {

            if (tokens[i].contains(PLACE_HOLDER_PATTERN_START)) {

                // Takes the text between ${ and the first } in the token, so trailing punctuation
                // is dropped; a token with no } after ${ makes substring throw.
                String enumValue = tokens[i].substring(tokens[i].indexOf(PLACE_HOLDER_PATTERN_START) + 2,
                        tokens[i].indexOf(PLACE_HOLDER_PATTERN_END));

                // Example: pattern "show ${enum_2} deals" with keys "stage, owner" gives enumValue
                // enum_2, type ENUM and keyIndex 2, so the key is owner and the placeholder covers
                // token 1.
                String[] enumParts = enumValue.split(UNDERSCORE);

                FollowupQueryPlaceholderType type = getPlaceHolderType(enumParts[0]);

                // The key index is 1-based: 0 or a number past the key count throws, and so does a
                // placeholder with no underscore.
                int keyIndex = Integer.parseInt(enumParts[1]);
                String key = keys.get(keyIndex-1);

                // The end is one past the start, so each placeholder covers exactly one token.
                placeholders.add(new FollowupQueryPlaceholder(type, i, i+1, key));
            }
        }
        return placeholders.toArray(new FollowupQueryPlaceholder[placeholders.size()]);
    }

    /**
     * Any prefix other than enum yields null, which is stored unchanged as the placeholder type.
     */
    public static FollowupQueryPlaceholderType getPlaceHolderType(String type) {

        switch (type) {
            case PLACE_HOLDER_ENUM :
                return FollowupQueryPlaceholderType.ENUM;
            default:
                return null;
        }
    }
}
