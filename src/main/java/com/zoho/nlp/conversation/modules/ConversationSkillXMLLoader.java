/*
 * Reads a conversation configuration XML into action, module, key and key-description objects,
 * then builds a SkillObjectHolder from them. loadConversationModuleConfigurations gets the file
 * path from loader properties. loadModuleConfigurationsXML then parses actions before descriptions
 * and passes the actions to GuidedConversationPopulator. Parsing goes down from action to module
 * to key to enum and attribute. A module's sub-modules and supported-skills run parseActions
 * again, so nesting can repeat at any depth. Module and key ids come from static maps and counters
 * that last across loads, and parse errors are logged rather than thrown, keeping what was already
 * collected.
 */
package com.zoho.nlp.conversation.modules;

import com.zoho.nlp.conversation.skills.SkillObjectHolder;
import com.zoho.nlp.conversation.skills.action.guidedconversation.GuidedConversationPopulator;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.resource.models.FileLoaderProperties;
import com.zoho.nlp.resource.models.LoaderPropertiesUtil;
import com.zoho.nlp.util.XMLUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Every member is static, so all callers share the holder, the two id maps, both counters and
 * moduleDefaultExportTypes, and nothing here ever clears them between loads.
 */
public class ConversationSkillXMLLoader {

    private static final Logger LOGGER = Logger.getLogger(ConversationSkillXMLLoader.class.getName());
    /**
     * Holder from the most recent loadConversationModuleConfigurations call that got past its last
     * step; null until one does, and left as it was when a load throws.
     */
    private static SkillObjectHolder skillHolder = null;

    /**
     * Module name to id, filled in first-seen order across every parse. A name seen again, even
     * under another action or in a later load, reuses its id, and the module named default gets an
     * entry too.
     */
    private static HashMap<String, Long> moduleIdsMap = new HashMap<>();
    /**
     * Id for each (module name, key name) pair, so one key name under two modules gets two
     * separate ids; a pair already present keeps the id stored for it.
     */
    private static HashMap<Pair<String, String>, Long> moduleKeyIdsMap = new HashMap<>();

    /**
     * Lower-cased module name to the enum list of one of its keys, written by parseModuleKeyEnums;
     * when several keys of the same module name carry enums, each later one replaces the entry.
     */
    public static HashMap<String, ArrayList<ModuleKeyEnum>> moduleDefaultExportTypes = new HashMap<>();

    /**
     * Next module id to hand out; starts at 0, only grows, and is incremented right after a new
     * name is stored.
     */
    private static Long moduleId = 0L;
    /**
     * Next key id for moduleKeyIdsMap, handled the same way as moduleId.
     */
    private static Long keyId = 0L;
    
    /**
     * Element names the parsers walk: the root holds actions and descriptions, actions hold
     * action, an action holds modules, modules hold module, and a module holds keys of key.
     */
    private static final String NODE_NAME_ACTIONS = "actions";
    private static final String NODE_NAME_ACTION = "action";
    private static final String NODE_NAME_MODULES = "modules";
    private static final String NODE_NAME_MODULE = "module";
    private static final String NODE_NAME_KEYS = "keys";
    private static final String NODE_NAME_KEY = "key";
    private static final String NODE_NAME_DESCRIPTIONS = "descriptions";
    private static final String NODE_NAME_KEY_DESCRIPTION = "keydescription";
    /**
     * Child element name read for both action text and key-description text.
     */
    private static final String DESCRIPTION = "description";
    private static final String ENUM = "enum";
    private static final String SYNONYMS = "synonyms";
    private static final String COMMA = ",";
    private static final String MATCHES_NEEDED = "matches";
    private static final String IS_MANDATORY = "mandatory";
    /**
     * Used as an attribute on action, module and key, and as a child element inside
     * keydescription.
     */
    private static final String NAME = "name";
    private static final String CLASS_NAME= "class-name";
    /**
     * Attribute read as a boolean whose true value disables guided conversation, on both actions
     * and keys.
     */
    private static final String DISABLE_GUIDED_CONVERSATION = "guidedConversation";
    private static final String IS_DISABLED = "disable";    
    private static final String KEY_LIST_RESPONSE_TYPE = "listResponseType";
    private static final String FORM_TEXT_INPUT = "form_text_input";
    private static final String FORM_LIST_INPUT = "form_list_input";
    private static final String ID = "id";
    private static final String GUIDED_CONVERSATION_ID = "guided_conversation_id";
    private static final String MULTIPLE_MATCHES = "multiple_matches";    
    /**
     * Matched case-insensitively as a module name to mark the shared default module, and also read
     * as a boolean attribute on enum elements.
     */
    private static final String DEFAULT = "default";
    private static final String DEFAULT_VALUE = "default_value";
    private static final String RESOLVE_HELPER = "resolve_helper";
    private static final String RESOLVE_TO = "resolve_to";
    private static final String POPULATE_DETAILS = "populate_details";
    private static final String DEFAULT_KEY = "default_key";
    private static final String ATTRIBUTES = "attributes";
    
    /**
     * Module children that hold nested actions; sub-modules are also searched for descriptions,
     * supported-skills are not.
     */
    private static final String SUB_MODULES = "sub-modules";
    private static final String SUPPORTED_SKILLS = "supported-skills";
    
    /**
     * Boolean module attributes: when absent, individual-skill and default-skill stay false, while
     * extraction-needed and main-skill-enabled stay true.
     */
    private static final String IS_INDIVIDUAL_SKILL = "individual-skill";
    private static final String IS_EXTRACTION_NEEDED = "extraction-needed";
    private static final String IS_MAIN_ENABLED = "main-skill-enabled";
    private static final String IS_DEFAULT_SKILL = "default-skill";
    private static final String SUPPORTED_ACTIONS = "supported-actions";

    /**
     * Read on both actions and modules; an action without it gets false, while a module without it
     * gets no setter call.
     */
    private static final String IS_EXTRACTION_FOR_FOLLOWUP_ENABLED = "followup-extraction-enable";
    private static final String IS_FUNCTIONCALL_ENABLED = "functioncall-enable";

    
    /** Attribute of the key xml tag which holds the generation logic */
    private static final String GENERATE = "generate";
    
    /**
     * Returns the static holder without loading anything; null before the first load that
     * completes.
     */
    public static SkillObjectHolder getSkillObjectHolder() {
        return skillHolder;
    }
    
    public static void loadConversationModuleConfigurations(String service, Language language) {
        try {
            Pair<ArrayList<ActionDetails>, ArrayList<KeyDescription>> loadedDetails = loadConverstaionModuleConfigurationXML(service, language);
            // A null pair, which comes back when loading is disabled or the lookup failed, makes
            // getFirst throw; the catch logs it and skillHolder is not reassigned.
            ArrayList<ActionDetails> actionDetailsArr = loadedDetails.getFirst();
            ArrayList<KeyDescription> keyDescriptionArr = loadedDetails.getSecond();
            // Lists become arrays sized exactly to their contents, keeping parse order.
            skillHolder = new SkillObjectHolder(actionDetailsArr.toArray(new ActionDetails[actionDetailsArr.size()]), keyDescriptionArr.toArray(new KeyDescription[keyDescriptionArr.size()]));
            // process is called only here in this class, on the top-level holder; holders built
            // for sub-modules and supported skills are not processed by this class.
            skillHolder.process();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred in ConversationModuleConfigurationsXMLLoader.loadConversationModuleConfigurations", e);
        }
    }
    
    /**
     * Loads <code>ActionDetails</code> and, <code>KeyDescription</code> objects from the configurations xml 
     * and returns them as a pair of lists.
     * 
     * <br><br>
     * 
     * <b>Note:</b> 
     * <br>
     * This will load details only when <code>loader configuration</code> is enabled. Else it will return <tt>null</tt>.
     * @param service
     * @param language 
     * @return Pair of <code>ActionDetails</code> and, <code>KeyDescription</code> lists.
     */
    private static Pair<ArrayList<ActionDetails>, ArrayList<KeyDescription>> loadConverstaionModuleConfigurationXML(String service, Language language) {
        try {
            // Base configuration settings for this service and language decide both whether to
            // load and which path to read.
            FileLoaderProperties loaderProperties = LoaderPropertiesUtil.getFileLoaderProperties("BASE_CONVERSATION_MODULE_CONFIGURATION_FILE", service, language);
            // Disabled loading returns null rather than empty lists, unlike a null path in
            // loadModuleConfigurationsXML, which gives a pair of empty lists.
            if(!loaderProperties.isLoadingEnabled()) {
                return null;
            }
            
            // Errors inside the parse are caught there, so this call normally yields a pair; this
            // method's own catch covers failures in the properties lookup.
            Pair<ArrayList<ActionDetails>, ArrayList<KeyDescription>> loadedDetails = loadModuleConfigurationsXML(loaderProperties.getFilePath(), service, language);
            return loadedDetails;
            
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unexpected exception occurred in ConversationModuleConfigurationsXMLLoader.loadConverstaionModuleConfigurationXML", e);
            return null;
        }
    }
     
    /**
     * Loads service level conversations module configurations
     * 
     * @param service name of the service
     * @param language
     */
    private static void loadConversationServiceModuleConfigurationXML(String service, Language language) {
        
        try {
            FileLoaderProperties loaderProperties = LoaderPropertiesUtil.getFileLoaderProperties("SERVICE_CONVERSATION_MODULE_CONFIGURATION_FILE", service, language);
            if(loaderProperties.isLoadingEnabled()) {
                // Parses the service-level file with the same routine but throws away the returned
                // lists; what remains is the effect on the static maps, counters and
                // moduleDefaultExportTypes, plus whatever GuidedConversationPopulator does.
                loadModuleConfigurationsXML(loaderProperties.getFilePath(), service, language);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unexpected exception occurred in ConversationModuleConfigurationsXMLLoader.loadConversationServiceModuleConfigurationXML", e);
        }
    }

    /**
     * Loads product level conversations module configurations
     * 
     * @param service name of the service
     * @param language
     */
    private static void loadConversationProductModuleConfigurationXML(String service, Language language) {
        
        try {
            FileLoaderProperties loaderProperties = LoaderPropertiesUtil.getFileLoaderProperties("product.module.configurations.file", service, language);
            if(loaderProperties.isLoadingEnabled()) {
                // Same flow as the service-level loader, only keyed by a different property name,
                // and its returned lists are likewise discarded.
                loadModuleConfigurationsXML(loaderProperties.getFilePath(), service, language);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unexpected exception occuured in ConversationModuleConfigurationsXMLLoader.loadConversationProductModuleConfigurationXML", e);
        }
    }

    /**
     * Loads <code>ActionDetails</code> and, <code>KeyDescription</code> objects from the configurations xml
     * and returns them as a pair of lists.
     * @param filePath XML file path
     * @param service service name
     * @param language
     * @return Pair of <code>ActionDetails</code> and, <code>KeyDescription</code> lists.
     */
    private static Pair<ArrayList<ActionDetails>, ArrayList<KeyDescription>> loadModuleConfigurationsXML(String filePath,
                                                                                                         String service,
                                                                                                         Language language) {
        // Both lists exist before any parsing, so a null path or a failed parse still returns a
        // pair of lists, never null.
        ArrayList<ActionDetails> actionDetailsArr = new ArrayList<ActionDetails>();
        ArrayList<KeyDescription> keyDescriptionArr = new ArrayList<KeyDescription>();
        if (filePath != null) {
            File xmlFile = new File(filePath);

            try {
                // XMLUtil loads and normalizes the document; any read or parse error jumps to the
                // catch and skips every step after it.
                Document doc = XMLUtil.getNormalizedDocument(xmlFile);
                Element rootElement = doc.getDocumentElement();
                // Actions are parsed first so the populator below sees the complete action list;
                // descriptions are read from the same root independently.
                parseActions(rootElement, actionDetailsArr);
                parseDescriptions(rootElement, keyDescriptionArr);
                // Runs only if both parse steps finish without throwing, and receives the actions
                // in document order.
                GuidedConversationPopulator.populateGuidedConversation(actionDetailsArr, service, language);
            } catch (Exception e) {
                // The exception is swallowed and the lists keep whatever was added before it. For
                // example, malformed form_list_input JSON on a later action element leaves the
                // ActionDetails of earlier elements, no descriptions, and no populator run.
                LOGGER.log(Level.SEVERE, "Cannot parse conversation module configurations xml", e);
            }
        }
        return new Pair<ArrayList<ActionDetails>, ArrayList<KeyDescription>>(actionDetailsArr, keyDescriptionArr);
    }
    
    /**
     * parse actions and update the parsed info to actionDetailsArr
     * 
     * @param rootElement rootElement of parsed document
     * @param actionDetailsArr ArrayList to aggregate ActionDetails
     */
    private static void parseActions(Element rootElement, ArrayList<ActionDetails> actionDetailsArr) {
        // Scans only direct children of the given element for actions elements. The same routine
        // parses the document root and each sub-modules or supported-skills element, and several
        // actions elements are all read in order.
        NodeList actionsMainNodeArr = rootElement.getChildNodes();
        Integer actionsMainNodeCount = actionsMainNodeArr.getLength();
        for (int actionsCounter = 0; actionsCounter < actionsMainNodeCount; actionsCounter++) {
            Node actionsMainNode = actionsMainNodeArr.item(actionsCounter);
            if (actionsMainNode.getNodeType() == Node.ELEMENT_NODE) {
                Element actionMainNodeElement = (Element) actionsMainNode;
                String actionsMainNodeName = actionMainNodeElement.getNodeName();
                if (actionsMainNodeName.equals(NODE_NAME_ACTIONS)) {
                    NodeList actionElementNodeArr = actionMainNodeElement.getChildNodes();
                    Integer actionElementCount = actionElementNodeArr.getLength();
                    for (int actionElementCounter = 0; actionElementCounter < actionElementCount; actionElementCounter++) {
                        Node actionElementNode = actionElementNodeArr.item(actionElementCounter);
                        if (actionElementNode.getNodeType() == Node.ELEMENT_NODE) {
                            Element actionElement = (Element) actionElementNode;
                            String actionElementNodeName = actionElement.getNodeName();
                            ActionDetails conversationAction = null;
                            String[] actionNames = null;
                            String[] form_list_input = null;
                            String[] synonyms = null;
                            String className = null;
                            String description = null;
                            String form_text_input = null;
                            ModuleDetails[] moduleDetails = null;
                            // Flags stay false unless their attribute is present.
                            boolean disableGuidedConversation = false,
                                    multiple_matches = false,
                                    followup_extraction_enabled = false;
                            String guided_conversation_id=null;
                            if (actionElementNodeName.equals(NODE_NAME_ACTION)) {
                                if (actionElement.hasAttribute(NAME)) {
                                    // Names are split on commas without trimming:
                                    // name="create,add" gives two actions, while "create, add"
                                    // gives "create" and " add".
                                    actionNames = actionElement.getAttribute(NAME).split(COMMA);
                                }
                                if (actionElement.hasAttribute(DISABLE_GUIDED_CONVERSATION)) {
                                    // Boolean.valueOf gives true for "true" in any letter case,
                                    // and false for any other text, including an empty attribute.
                                    disableGuidedConversation = Boolean.valueOf(actionElement.getAttribute(DISABLE_GUIDED_CONVERSATION));
                                }
                                if (actionElement.hasAttribute(GUIDED_CONVERSATION_ID)) {
                                    guided_conversation_id = actionElement.getAttribute(GUIDED_CONVERSATION_ID);
                                }
                                if (actionElement.hasAttribute(FORM_TEXT_INPUT)) {
                                    form_text_input = actionElement.getAttribute(FORM_TEXT_INPUT);
                                }
                                if (actionElement.hasAttribute(IS_EXTRACTION_FOR_FOLLOWUP_ENABLED)) {
                                    followup_extraction_enabled = Boolean.parseBoolean(actionElement.getAttribute(IS_EXTRACTION_FOR_FOLLOWUP_ENABLED));
                                }
                                if (actionElement.hasAttribute(FORM_LIST_INPUT)) {
                                    // The attribute holds JSON array text, e.g. ["Name","Email"]
                                    // becomes {"Name","Email"}; malformed JSON throws out of the
                                    // whole parse to loadModuleConfigurationsXML's catch.
                                    JSONArray form_list_input_json_arr = new JSONArray(actionElement.getAttribute(FORM_LIST_INPUT));
                                    ArrayList<String> form_list_input_arr = new ArrayList<String>();
                                    for (int i = 0; i < form_list_input_json_arr.length(); i++) {
                                        form_list_input_arr.add(form_list_input_json_arr.getString(i));
                                    }
                                    form_list_input = form_list_input_arr.toArray(new String[0]);
                                }
                                if (actionElement.hasAttribute(MULTIPLE_MATCHES)) {
                                    multiple_matches = Boolean.parseBoolean(actionElement.getAttribute(MULTIPLE_MATCHES));
                                }
                                
                                // Only direct child elements are read; a repeated class-name or
                                // description keeps the last one, and each stays null if absent.
                                NodeList actionElementChildNodes = actionElement.getChildNodes();
                                for (int i = 0; i < actionElementChildNodes.getLength(); i++) {
                                    Node childNode = actionElementChildNodes.item(i);
                                    if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                                        Element childElement = (Element) childNode;
                                        String childElementnName = childElement.getTagName();
                                        if (childElementnName.equals(CLASS_NAME)) {
                                            className = childElement.getTextContent().trim();
                                        } else if (childElementnName.equals(DESCRIPTION)) {
                                            description = childElement.getTextContent().trim();
                                        }
                                    }
                                }

                                // Action-level supported actions become the fallback for every
                                // module under this action; null when the attribute is missing or
                                // blank.
                                String[] supportedActionsArr = null;
                                if (actionElement.hasAttribute(SUPPORTED_ACTIONS)) {
                                    String supportedActions = "";
                                    supportedActions = actionElement.getAttribute(SUPPORTED_ACTIONS);
                                    if (supportedActions != null && !supportedActions.trim().equalsIgnoreCase("")) {
                                        // The whole string is trimmed once before splitting, so "
                                        // a,b " gives {"a","b"} but "a, b" gives {"a"," b"}.
                                        supportedActionsArr = supportedActions.trim().split(",");
                                    }
                                }

                                // Modules are parsed once per action element, and the same array
                                // is shared by every ActionDetails built from this element's
                                // names.
                                moduleDetails = parseModules(actionElement, supportedActionsArr);
                                /*Split the actions based on comma to provide same property to all the actions*/
                                for(String actionName : actionNames){
                                  conversationAction = new ActionDetails(actionName, description, className, moduleDetails, disableGuidedConversation );
                                  // Multiple matches and the guided conversation id are set only
                                  // when given, while follow-up extraction is set every time,
                                  // false by default.
                                  if(multiple_matches){
                                      conversationAction.setMultipleMatches(true);
                                  }
                                  if(guided_conversation_id!=null){
                                      conversationAction.setGuidedConversationId(guided_conversation_id);
                                  }
                                  conversationAction.setFollowUpExtractionEnabled(followup_extraction_enabled);
                                  actionDetailsArr.add(conversationAction);
                                }
                            } // end if case of actionElementNodeName fn
                        } // end if case of actionElementNode getNodeType fn
                    } // end for loop for actionElementCounter
                } // end if case of actionsMainNodeName fn
            } // end if case of actionsMainNode getNodeType fn
        } // end for loop for actionsCounter
    }

    /**
     * parse key descriptions and update the parsed info to keyDescriptionArr
     * 
     * @param rootElement rootElement of parsed document
     * @param keyDescriptionArr ArrayList to aggregate KeyDescription
     */
    private static void parseDescriptions(Element rootElement, ArrayList<KeyDescription> keyDescriptionArr) {
        // Same two-level scan as parseActions, but for descriptions elements holding
        // keydescription children; also reused for descriptions inside sub-modules.
        NodeList descriptionsMainNodeArr = rootElement.getChildNodes();
        Integer descriptionsMainNodeCount = descriptionsMainNodeArr.getLength();
        for (int descriptionsCounter = 0; descriptionsCounter < descriptionsMainNodeCount; descriptionsCounter++) {
            Node descriptionsMainNode = descriptionsMainNodeArr.item(descriptionsCounter);
            if (descriptionsMainNode.getNodeType() == Node.ELEMENT_NODE) {
                Element descriptionMainNodeElement = (Element) descriptionsMainNode;
                String descriptionsMainNodeName = descriptionMainNodeElement.getNodeName();
                if (descriptionsMainNodeName.equals(NODE_NAME_DESCRIPTIONS)) {

                    NodeList descriptionElementNodeArr = descriptionMainNodeElement.getChildNodes();
                    Integer descriptionElementCount = descriptionElementNodeArr.getLength();
                    for (int descriptionElementCounter = 0; descriptionElementCounter < descriptionElementCount; descriptionElementCounter++) {
                        Node descriptionElementNode = descriptionElementNodeArr.item(descriptionElementCounter);
                        if (descriptionElementNode.getNodeType() == Node.ELEMENT_NODE) {
                            Element descriptionElement = (Element) descriptionElementNode;
                            String descriptionElementNodeName = descriptionElement.getNodeName();

                            KeyDescription keyDescription = null;
                            String name = null;
                            String description = null;

                            if (descriptionElementNodeName.equals(NODE_NAME_KEY_DESCRIPTION)) {
                                // Name and description come from child elements, not attributes;
                                // absent ones stay null and are still passed to KeyDescription,
                                // and repeats keep the last value.
                                NodeList childNodes = descriptionElement.getChildNodes();
                                for (int i = 0; i < childNodes.getLength(); i++) {
                                    Node childNode = childNodes.item(i);
                                    if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                                        Element childElement = (Element) childNode;
                                        String elementName = childElement.getTagName();
                                        if (elementName.equals(NAME)) {
                                            name = childElement.getTextContent().trim();
                                        } else if (elementName.equals(DESCRIPTION)) {
                                            description = childElement.getTextContent().trim();
                                        }
                                    }
                                }

                                keyDescription = new KeyDescription(name, description);
                                // Every keydescription element adds one entry in document order;
                                // entries with the same name are not merged here.
                                keyDescriptionArr.add(keyDescription);
                            } // end if case of descriptionElementNodeName fn
                        } // end if case of descriptionElementNode getNodeType fn
                    } // end for loop for descriptionElementCounter
                } // end if case of descriptionsMainNodeName fn
            } // end if case of descriptionsMainNode getNodeType fn
        } // end for loop for descriptionsCounter
    }

    /**
     * parse modules and add the parsed info to moduleDetails
     * 
     * @param rootElement rootElement of parsed document
     * @param supportedActionsArr List of supported actions by the modules
     * @return parsed module details
     */
    private static ModuleDetails[] parseModules(Element rootElement, String[] supportedActionsArr) {
        // Builds the module list for one action from its direct modules children, each holding
        // module elements.
        ArrayList<ModuleDetails> moduleDetails = new ArrayList<>();
        NodeList modulesMainNodeArr = rootElement.getChildNodes();
        Integer modulesMainNodeCount = modulesMainNodeArr.getLength();
        // Set when a module named default is met, and stays set for the rest of this call, across
        // later modules elements too.
        ModuleDetails defaultModuleDetails = null;
        for (int modulesCounter = 0; modulesCounter < modulesMainNodeCount; modulesCounter++) {
            Node modulesMainNode = modulesMainNodeArr.item(modulesCounter);
            if (modulesMainNode.getNodeType() == Node.ELEMENT_NODE) {
                Element moduleMainNodeElement = (Element) modulesMainNode;
                String modulesMainNodeName = moduleMainNodeElement.getNodeName();
                if (modulesMainNodeName.equals(NODE_NAME_MODULES)) {
                    NodeList moduleElementNodeArr = moduleMainNodeElement.getChildNodes();
                    Integer moduleElementCount = moduleElementNodeArr.getLength();
                    for (int moduleElementCounter = 0; moduleElementCounter < moduleElementCount; moduleElementCounter++) {
                        boolean isDefaultModule = false;
                        Node moduleElementNode = moduleElementNodeArr.item(moduleElementCounter);
                        if (moduleElementNode.getNodeType() == Node.ELEMENT_NODE) {
                            Element moduleElement = (Element) moduleElementNode;
                            String moduleElementNodeName = moduleElement.getNodeName();
                            if (moduleElementNodeName.equals(NODE_NAME_MODULE)) {
                                // Starts from the action-level supported actions; a non-blank
                                // module attribute replaces them for this module only.
                                String[] currSupportedActionsArr = supportedActionsArr;
                                ModuleDetails module = null;
                                KeyDetails[] moduleKeys = null;
                                String moduleName = null;
                                String className = null;
                                String[] synonyms = null;
                                if (moduleElement.hasAttribute(NAME)) {
                                    moduleName = moduleElement.getAttribute(NAME);
                                }
                                // Case-insensitive, so "Default" or "DEFAULT" also marks the
                                // shared default module.
                                if (moduleName != null && moduleName.equalsIgnoreCase(DEFAULT)) {
                                    isDefaultModule = true;
                                }
                                NodeList actionElementChildNodes = moduleElement.getChildNodes();
                                for (int i = 0; i < actionElementChildNodes.getLength(); i++) {
                                    Node childNode = actionElementChildNodes.item(i);
                                    if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                                        Element childElement = (Element) childNode;
                                        String childElementnName = childElement.getTagName();
                                        if (childElementnName.equals(CLASS_NAME)) {
                                            className = childElement.getTextContent().trim();
                                        }
                                        if (childElementnName.equals(SYNONYMS)) {
                                            // Module synonyms are split on commas without
                                            // trimming, so "deal, lead" gives "deal" and " lead";
                                            // a second synonyms child replaces the first.
                                            synonyms = childElement.getTextContent().split(COMMA);
                                        }
                                    }
                                }
                                /* Skill flags and supported actions of the module */
                                Boolean isIndividualSkill = false;
                                if(moduleElement.hasAttribute(IS_INDIVIDUAL_SKILL)) {
                                	isIndividualSkill = Boolean.valueOf(moduleElement.getAttribute(IS_INDIVIDUAL_SKILL));
                                }
                                
                                Boolean isExtractionNeeded = true;
                                if(moduleElement.hasAttribute(IS_EXTRACTION_NEEDED)) {
                                	isExtractionNeeded = Boolean.valueOf(moduleElement.getAttribute(IS_EXTRACTION_NEEDED));
                                }
                                                               
                                
                                Boolean isMainSkillEnabled = true;
                                if(moduleElement.hasAttribute(IS_MAIN_ENABLED)) {
                                	isMainSkillEnabled = Boolean.valueOf(moduleElement.getAttribute(IS_MAIN_ENABLED));
                                }
                                
                                Boolean isDefaultSkill = false;
                                if(moduleElement.hasAttribute(IS_DEFAULT_SKILL)) {
                                	isDefaultSkill = Boolean.valueOf(moduleElement.getAttribute(IS_DEFAULT_SKILL));
                                }
                                
                                if (moduleElement.hasAttribute(SUPPORTED_ACTIONS)) {
                                    String supportedActions = "";
                                    supportedActions = moduleElement.getAttribute(SUPPORTED_ACTIONS);
                                    if (supportedActions != null && !supportedActions.trim().equalsIgnoreCase("")) {
                                        currSupportedActionsArr = supportedActions.trim().split(",");
                                    }
                                }
                                
                                // A key without a name makes parseModuleKeys return null, and the
                                // module is skipped before it gets an id; a module with no keys
                                // element gets an empty array and is kept.
                                moduleKeys = parseModuleKeys(moduleName, moduleElement);
                                if (moduleKeys == null) {
                                    continue;
                                }
                                String keyStr = "";
                                for (KeyDetails moduleKey : moduleKeys) {
                                    keyStr += moduleKey.getKeyName() + COMMA;
                                }
                                
                                /* Sub skills of the module */
                                Element[] subModuleElements = XMLUtil.getElementsFromTagName(moduleElement, SUB_MODULES);
                                SkillObjectHolder subSkillObj = null;
                                if(subModuleElements.length > 0) {
                                    ArrayList<ActionDetails> subModuleActionDetailsArr = new ArrayList<ActionDetails>();
                                    parseSubSkills(moduleElement, SUB_MODULES, subModuleActionDetailsArr);

                                    ArrayList<KeyDescription> subModuleKeyDescriptionArr = new ArrayList<KeyDescription>();
                                    parseSubSkillDescriptions(moduleElement, SUB_MODULES, subModuleKeyDescriptionArr);

                                    // Holder for nested actions and their descriptions, kept on
                                    // the module.
                                    subSkillObj = new SkillObjectHolder(subModuleActionDetailsArr.toArray(new ActionDetails[subModuleActionDetailsArr.size()]), subModuleKeyDescriptionArr.toArray(new KeyDescription[subModuleKeyDescriptionArr.size()]));
                                }
                                
                                /* Supported skills of the module, without key descriptions */
                                Element[] supportedSkills = XMLUtil.getElementsFromTagName(moduleElement, SUPPORTED_SKILLS);
                                SkillObjectHolder supportedSkillsObj = null;
                                if(supportedSkills.length > 0) {
                                    ArrayList<ActionDetails> subModuleActionDetailsArr = new ArrayList<ActionDetails>();
                                    parseSubSkills(moduleElement, SUPPORTED_SKILLS, subModuleActionDetailsArr);

                                    // Supported skills get their actions only, with an empty
                                    // description array.
                                    supportedSkillsObj = new SkillObjectHolder(subModuleActionDetailsArr.toArray(new ActionDetails[subModuleActionDetailsArr.size()]), new KeyDescription[0]);                                                             
                                }
                                
                                // A first sighting takes the next counter value; e.g. modules crm,
                                // mail, crm met in that order get ids 0, 1, 0.
                                if(!moduleIdsMap.containsKey(moduleName)){
                                    moduleIdsMap.put(moduleName, moduleId);
                                    moduleId++;
                                }
                                
                                module = new ModuleDetails(moduleIdsMap.get(moduleName), moduleName, moduleKeys, className, subSkillObj, supportedSkillsObj, isIndividualSkill, isMainSkillEnabled, isExtractionNeeded);
                                module.setIsDefaultSkill(isDefaultSkill);
                                if (synonyms != null) {
                                    module.setSynonyms(synonyms);
                                }
                                
                                // Always set, and null when neither the action nor the module
                                // gives non-blank supported actions.
                                module.setSupportedActions(currSupportedActionsArr);
                                //NOTE: followup-extraction-enable property is not mandatory for module.
                                if(moduleElement.hasAttribute("followup-extraction-enable")) {
                                    module.setFollowUpExtractionEnabled(Boolean.parseBoolean(moduleElement.getAttribute("followup-extraction-enable")));
                                }
                                
                                // The default module is never returned and only lends its keys to
                                // modules after it. With modules A, default, B, the result is [A,
                                // B], and only B's keys are replaced by what addKeyDetails
                                // returns.
                                if (isDefaultModule) {
                                    defaultModuleDetails = module;
                                } else {
                                    if (defaultModuleDetails != null) {
                                        KeyDetails[] updatedKeyDetails = module.addKeyDetails(defaultModuleDetails.getModuleKeys());
                                        module.setModuleKeys(updatedKeyDetails);
                                    }
                                    moduleDetails.add(module);
                                }
                            } // end if case of moduleElementNodeName fn
                        } // end if case of moduleElementNode getNodeType fn
                    } // end for loop for moduleElementCounter
                } // end if case of modulesMainNodeName fn
            } // end if case of modulesMainNode getNodeType fn
        } // end for loop for modulesCounter
        // An empty array, not null, when the action has no modules.
        return moduleDetails.toArray(new ModuleDetails[0]);
    }
    
    /**
     * Parse the actions under the child elements named key and add them to actionDetailsArr
     * 
     * */
    private static void parseSubSkills(Element rootElement, String key, ArrayList<ActionDetails> actionDetailsArr) {
        // Reads only direct children whose name equals key (sub-modules or supported-skills) and
        // runs the full action parse on each, so those elements must themselves hold actions
        // elements.
        NodeList subSkillsMainNodeArr = rootElement.getChildNodes();
        Integer subSkillsMainNodeCount = subSkillsMainNodeArr.getLength();
        for (int subSkillsCounter = 0; subSkillsCounter < subSkillsMainNodeCount; subSkillsCounter++) {
            Node subSkillsMainNode = subSkillsMainNodeArr.item(subSkillsCounter);
            if (subSkillsMainNode.getNodeType() == Node.ELEMENT_NODE) {
                Element subSkillMainNodeElement = (Element) subSkillsMainNode;
                String subSkillsMainNodeName = subSkillMainNodeElement.getNodeName();
                if (subSkillsMainNodeName.equals(key)) {
                    parseActions(subSkillMainNodeElement, actionDetailsArr);
                } // end if case of subSkillsMainNodeName fn
            } // end if case of subSkillsMainNode getNodeType fn
        } // end for loop for subSkillsCounter
    }    
    
    /**
     * Parse the key descriptions under the child elements named key and add them to keyDescriptionsArr
     * 
     * */
    private static void parseSubSkillDescriptions(Element rootElement, String key, ArrayList<KeyDescription> keyDescriptionsArr) {
        // Counterpart for descriptions: each direct child named key is searched for descriptions
        // elements, and results go into the given list.
        NodeList subSkillsMainNodeArr = rootElement.getChildNodes();
        Integer subSkillsMainNodeCount = subSkillsMainNodeArr.getLength();
        for (int subSkillsCounter = 0; subSkillsCounter < subSkillsMainNodeCount; subSkillsCounter++) {
            Node subSkillsMainNode = subSkillsMainNodeArr.item(subSkillsCounter);
            if (subSkillsMainNode.getNodeType() == Node.ELEMENT_NODE) {
                Element subSkillMainNodeElement = (Element) subSkillsMainNode;
                String subSkillsMainNodeName = subSkillMainNodeElement.getNodeName();
                if (subSkillsMainNodeName.equals(key)) {
                    parseDescriptions(subSkillMainNodeElement, keyDescriptionsArr);
                } // end if case of subSkillsMainNodeName fn
            } // end if case of subSkillsMainNode getNodeType fn
        } // end for loop for subSkillsCounter
    }
    
    /**
     * parse keys and add the parsed info to keyDetails
     * 
     * @param rootElement rootElement of parsed document
     * @return parsed key details, or null if a key has no name
     */
    private static KeyDetails[] parseModuleKeys(String moduleName, Element rootElement) {
        // Collects keys from the module's direct keys children; keys from several keys elements
        // are merged in document order.
        ArrayList<KeyDetails> moduleKeys = new ArrayList<>();
        NodeList keysMainNodeArr = rootElement.getChildNodes();
        Integer keysMainNodeCount = keysMainNodeArr.getLength();
        for (int keysCounter = 0; keysCounter < keysMainNodeCount; keysCounter++) {
            Node keysMainNode = keysMainNodeArr.item(keysCounter);
            if (keysMainNode.getNodeType() == Node.ELEMENT_NODE) {
                Element keyMainNodeElement = (Element) keysMainNode;
                String keysMainNodeName = keyMainNodeElement.getNodeName();
                if (keysMainNodeName.equals(NODE_NAME_KEYS)) {
                    NodeList keyElementNodeArr = keyMainNodeElement.getChildNodes();
                    Integer keyElementCount = keyElementNodeArr.getLength();
                    for (int keyElementCounter = 0; keyElementCounter < keyElementCount; keyElementCounter++) {
                        Node keyElementNode = keyElementNodeArr.item(keyElementCounter);
                        if (keyElementNode.getNodeType() == Node.ELEMENT_NODE) {
                            Element keyElement = (Element) keyElementNode;
                            String keyElementNodeName = keyElement.getNodeName();
                            if (keyElementNodeName.equals(NODE_NAME_KEY)) {
                                KeyDetails key = null;
                                String key_name = null;
                                ModuleKeyEnum[] enumElements = null;
                                int id = -1;
                                // The name attribute alone creates the KeyDetails; without it the
                                // return below drops the whole module, including keys already
                                // gathered.
                                if (keyElement.hasAttribute(NAME)) {
                                    key_name = keyElement.getAttribute(NAME);
                                    if (key == null) {
                                        key = new KeyDetails(key_name);
                                    } else {
                                        key.setKeyName(key_name);
                                    }
                                }
                                
                                if (key == null) {
                                    return null;
                                }
                                
                                // Id lookup by module and key name; a pair not yet stored takes
                                // the next keyId, so ("crm","name"), ("crm","email") and
                                // ("mail","name") seen in that order get 0, 1 and 2.
                                Pair<String, String> moduleKeyPair = new Pair<>(moduleName, key_name);
                                if(!moduleKeyIdsMap.containsKey(moduleKeyPair)){
                                    moduleKeyIdsMap.put(moduleKeyPair, keyId);
                                    key.setId(keyId);
                                    keyId++;
                                } else {
                                    key.setId(moduleKeyIdsMap.get(moduleKeyPair));
                                }
                                    
                                // Each optional attribute calls its setter only when present;
                                // otherwise KeyDetails keeps its own value.
                                if (keyElement.hasAttribute(MATCHES_NEEDED)) {
                                    key.setIsMatchesNeeded(Boolean.valueOf(keyElement.getAttribute(MATCHES_NEEDED)));
                                }
                                if (keyElement.hasAttribute(IS_MANDATORY)) {
                                    key.setIsMandatory(Boolean.valueOf(keyElement.getAttribute(IS_MANDATORY)));
                                }
                                if (keyElement.hasAttribute(DISABLE_GUIDED_CONVERSATION)) {
                                    key.setDisableGuidedConversation(Boolean.valueOf(keyElement.getAttribute(DISABLE_GUIDED_CONVERSATION)));
                                }
                                if (keyElement.hasAttribute(GUIDED_CONVERSATION_ID)) {
                                    key.setGuidedConversationId(keyElement.getAttribute(GUIDED_CONVERSATION_ID));
                                }                                
                                if (keyElement.hasAttribute(KEY_LIST_RESPONSE_TYPE)) {
                                    key.setListResponseType(keyElement.getAttribute(KEY_LIST_RESPONSE_TYPE));
                                }
                                if (keyElement.hasAttribute(FORM_TEXT_INPUT)) {
                                    key.setFormTextInput(keyElement.getAttribute(FORM_TEXT_INPUT));
                                }
                                if (keyElement.hasAttribute(FORM_LIST_INPUT)) {
                                    // Same JSON array format as on actions; malformed text throws
                                    // out of the whole file parse.
                                    JSONArray form_list_input_json_arr = new JSONArray(keyElement.getAttribute(FORM_LIST_INPUT));
                                    ArrayList<String> form_list_input_arr = new ArrayList<String>();
                                    for (int i = 0; i < form_list_input_json_arr.length(); i++) {
                                        form_list_input_arr.add(form_list_input_json_arr.getString(i));
                                    }
                                    key.setFormListInput(form_list_input_arr.toArray(new String[0]));
                                }
                                if (keyElement.hasAttribute(GENERATE)) {
                                    key.setGenerateValueImpl(keyElement.getAttribute(GENERATE));
                                }
                                if (keyElement.hasAttribute(DEFAULT_VALUE)) {
                                    // parseBoolean gives true only for "true" in any letter case;
                                    // any other value gives false.
                                    key.setDefaultValue(Boolean.parseBoolean(keyElement.getAttribute(DEFAULT_VALUE)));
                                }
                                if (keyElement.hasAttribute(RESOLVE_TO)) {
                                    key.setResolveToKey(keyElement.getAttribute(RESOLVE_TO));
                                }
                                if (keyElement.hasAttribute(POPULATE_DETAILS)) {
                                    key.setPopulateDetails(Boolean.parseBoolean(keyElement.getAttribute(POPULATE_DETAILS)));
                                }
                                if (keyElement.hasAttribute(DEFAULT_KEY)) {
                                    key.setDefaultKey(Boolean.parseBoolean(keyElement.getAttribute(DEFAULT_KEY)));
                                }
                                if (keyElement.hasAttribute(POPULATE_DETAILS)) {
                                    key.setPopulateDetails(Boolean.parseBoolean(keyElement.getAttribute(POPULATE_DETAILS)));
                                }
                                // Null when the key has no enum elements; the call also records
                                // the enum list in moduleDefaultExportTypes.
                                enumElements = parseModuleKeyEnums(moduleName, keyElement);
                                key.setEnums(enumElements);

                                // setSynonyms runs once for each synonyms element found, each
                                // value split on commas without trimming.
                                Element[] synonymsElements = XMLUtil.getElementsFromTagName(keyElement, SYNONYMS);
                                for (Element synonymElement : synonymsElements) {
                                    key.setSynonyms(synonymElement.getTextContent().split(","));
                                }
                                // Stored only when at least one attribute key is found.
                                AttributeKey[] attributeKeysArr = parseKeyAttributes(keyElement);
                                if(attributeKeysArr != null && attributeKeysArr.length > 0) {
                                    key.setAttributeKeys(attributeKeysArr);
                                }
                                moduleKeys.add(key);
                            } // end if case of keyElementNodeName fn
                        } // end if case of keyElementNode getNodeType fn
                    } // end for loop for keyElementCounter
                } // end if case of keysMainNodeName fn
            } // end if case of keysMainNode getNodeType fn
        } // end for loop for keysCounter
        return moduleKeys.toArray(new KeyDetails[0]);
    }
    
    /**
     * Copies class names from current modules onto previous ones with the same name. With prev
     * [crm→A, mail→B] and curr [crm→C], crm becomes C and mail keeps B; if curr repeats a name the
     * last wins, and current modules with new names are ignored.
     */
    private static void updatePreviousModules(ModuleDetails[] prevModules, ModuleDetails[] currModules) {
        
        // Does nothing when either array is null.
        if(prevModules != null && currModules != null) {
            
            // Seeded with each previous module's own class name, so a module with no match is set
            // back to the value it already has.
            HashMap<String, String> prevModulesImpls = new HashMap<>();
            for(ModuleDetails prevModule : prevModules) {
                prevModulesImpls.put(prevModule.getModuleName(), prevModule.getClassName());
            }
            
            for(ModuleDetails currModule : currModules) {
                if(prevModulesImpls.containsKey(currModule.getModuleName())) {
                    prevModulesImpls.put(currModule.getModuleName(), currModule.getClassName());
                }
            }
            
            for(ModuleDetails prevModule : prevModules) {
                if(prevModulesImpls.containsKey(prevModule.getModuleName())) {
                    prevModule.setClassName(prevModulesImpls.get(prevModule.getModuleName()));
                }
            }
        }
    }
    
    /**
     * Parse the enum tag for a module key tag 
     * 
     * @param moduleName name of the module the key belongs to
     * @param keyElement key element holding the enum tags
     * @return parsed enums, or null if the key has no enum tag
     */
    private static ModuleKeyEnum[] parseModuleKeyEnums( String moduleName, Element keyElement ){
        // Enum elements come from XMLUtil's tag lookup on the key element; each text is trimmed,
        // and the disable and default flags are set only when their attribute exists.
        Element[] enumElements = XMLUtil.getElementsFromTagName(keyElement, ENUM);
        if(enumElements.length > 0){
            ArrayList<ModuleKeyEnum> enumsList = new ArrayList<>();
            for( Element enumElement : enumElements ) {
                String enumValue = enumElement.getTextContent().trim();
                ModuleKeyEnum keyEnum = new ModuleKeyEnum(enumValue);
                if(enumElement.hasAttribute(IS_DISABLED)) {
                    keyEnum.setIsDisabled(Boolean.parseBoolean(enumElement.getAttribute(IS_DISABLED)));
                }  
                if(enumElement.hasAttribute(DEFAULT)) {
                    keyEnum.setIsDefault(Boolean.parseBoolean(enumElement.getAttribute(DEFAULT)));
                }
                enumsList.add(keyEnum);
            }
            // Keyed by lower-cased name, so "CRM" and "crm" share one entry, and a later key with
            // enums replaces it; a null module name is not recorded.
            if (moduleName != null) {
                moduleDefaultExportTypes.put(moduleName.toLowerCase(), enumsList);
            }
            return enumsList.toArray(new ModuleKeyEnum[0]);
        }
        // null, not an empty array, when no enum element is found.
        return null;
    }
    
    /**
     * Parse the attribute key and its resolve helper
     * 
     * @param keyElement
     * @return AttributeKeys
     */
    public static AttributeKey[] parseKeyAttributes( Element keyElement ){
        // The lookup runs once for each direct attributes child; with no such child the result is
        // an empty array.
        ArrayList<AttributeKey> attributeKeyList = new ArrayList<>();
        NodeList childNodes = keyElement.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node childNode = childNodes.item(i);
            if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                Element childElement = (Element) childNode;
                if (childElement.getTagName().equalsIgnoreCase(ATTRIBUTES)) {
                    // Attribute keys are looked up by the tag name key through XMLUtil, starting
                    // from keyElement.
                    Element[] attributeKeyElements = XMLUtil.getElementsFromTagName(keyElement, NODE_NAME_KEY);                    
                    
                    for( Element attributeKeyElement : attributeKeyElements ) {
                        // Each attribute key's name is its trimmed text; resolve_helper stays
                        // false unless the attribute reads "true".
                        String name = attributeKeyElement.getTextContent().trim(); 
                        boolean isResolveHelper = false;
                        if(attributeKeyElement.hasAttribute(RESOLVE_HELPER)) {
                            isResolveHelper = Boolean.parseBoolean(attributeKeyElement.getAttribute(RESOLVE_HELPER));
                        }  
                        AttributeKey attributeKey = new AttributeKey();
                        attributeKey.setKeyName(name);
                        attributeKey.setResolveHelper(isResolveHelper);
                        attributeKeyList.add(attributeKey);
                    }
                    
                }
            }
        }
        return attributeKeyList.toArray(new AttributeKey[attributeKeyList.size()]);
    }
}
