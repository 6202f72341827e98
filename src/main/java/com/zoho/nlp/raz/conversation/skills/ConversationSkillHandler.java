/*
 * Keeps one shared map from conversation skill type to its configuration and uses it to create
 * skill processors and to look up form prompts and retry limits. loadConfigurations finds the XML
 * file through the loader properties for a service and language. It passes the file to
 * loadXMLFile, which parses every skill and then stores the finished map in the static field with
 * a single assignment. getSkillInstance, getFormBotMessage and getFormBotLimit all read that map,
 * so a load must have succeeded before they are called.
 */
package com.zoho.nlp.raz.conversation.skills;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.nlp.NLPExceptions;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.raz.conversation.RAZConversation;
import com.zoho.nlp.raz.conversation.classifier.SpacyClassifier;
import com.zoho.nlp.resource.models.FileLoaderProperties;
import com.zoho.nlp.resource.models.LoaderPropertiesUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ConversationSkillHandler {
	
	/**
	 * Null until a load has parsed the whole file, so a parse error leaves it null. Keys are the
	 * values SpacyClassifier.getConvType returns for each skill's name attribute.
	 */
	private static HashMap<String, ConversationSkillConfig> convSkillConfigMap = null;

	private static final Logger LOGGER = Logger.getLogger(ConversationSkillHandler.class.getName());

	/**
	 * To get the skill Instance class based on the configurations
	 * 
	 * @param inputQuery
	 * @param skillType
	 * @return
	 * @throws Exception
	 */
	public static ConversationSkillProcessor getSkillInstance(String inputQuery, String skillType) throws Exception {
		// A null skill type yields a chit-chat engine only when the query carries the "initConv"
		// key; otherwise null is returned, and callers must handle that.
		if (skillType == null) {
			return RAZConversation.hasKey(inputQuery, "initConv") ? new ChitChatSkillEngine() : null;
		}
		// An unloaded map and an unknown skill type are both reported as an undefined skill type.
		// This exception is thrown outside the try below, so it is not rewrapped.
		if (convSkillConfigMap == null || !convSkillConfigMap.containsKey(skillType)) {
			LOGGER.log(Level.SEVERE, "Undefined skill type: {0} ", skillType);
			throw new NLPException(NLPExceptions.UNDEFINED_CONV_SKILL_TYPE_FOUND);
		}
		try {
			String className = convSkillConfigMap.get(skillType).getClassName();
			// The configured class is loaded by name and built with its no-argument constructor.
			// Any failure becomes CANNOT_INIT_CONV_SKILL_TYPE, including a missing class or one
			// that is not a ConversationSkillProcessor.
			return (ConversationSkillProcessor) Class.forName(className).newInstance();
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Error instantiating skill ", ex);
			throw new NLPException(NLPExceptions.CANNOT_INIT_CONV_SKILL_TYPE);
		}
	}

	/**
	 * To get the formbot message, based on the config file
	 * 
	 * @param skillType
	 * @param formBotKey
	 * @return
	 */
	public static String getFormBotMessage(String skillType, String formBotKey) {
		// Has no fallback: both the skill type and the form key must be configured, because the
		// config and the holder are used directly.
		ConversationSkillConfig config = convSkillConfigMap.get(skillType);
		FormHolder formHolder = config.getFormHolder(formBotKey);
		return formHolder.getResponse();
	}

	/**
	 * To get the formbot limit value, based on the config file
	 * 
	 * @param skillType
	 * @param formBotKey
	 * @return
	 */
	public static int getFormBotLimit(String skillType, String formBotKey) {
		// Uses the same lookup as getFormBotMessage; the limit comes from the form entry's limit
		// element and is 1 when that element is absent.
		ConversationSkillConfig config = convSkillConfigMap.get(skillType);
		FormHolder formHolder = config.getFormHolder(formBotKey);
		return formHolder.getLimit();
	}

	/**
	 * Loads the skill configurations, if they are not loaded already
	 * 
	 * @param serviceName
	 * @param language
	 */
	public static void loadConfigurations(String serviceName, Language language) {
		// Only the first successful load has any effect. If loading is disabled or fails, the map
		// stays null and the next call tries again.
		if (convSkillConfigMap == null) {
			try {
				FileLoaderProperties loaderProperties = LoaderPropertiesUtil
						.getFileLoaderProperties("CONVERSATION_SKILL_CONFIG_FILE_PATH", serviceName, language);
				if (loaderProperties.isLoadingEnabled()) {
					// try-with-resources closes the file stream whether parsing succeeds or
					// throws.
					try (InputStream inputStream = new FileInputStream(new File(loaderProperties.getFilePath()))) {
						ConversationSkillHandler.loadXMLFile(inputStream);
					}
				}
			} catch (Exception ex) {
				// Errors are logged and swallowed and the map keeps its old value, so a failed
				// load surfaces later as an undefined skill type in getSkillInstance.
				LOGGER.log(Level.SEVERE, null, ex);
			}
		}
	}

	/**
	 * To traverse each node in skillType xml file and store the configuration to
	 * convSkillConfigMap
	 * 
	 * @param inputStream
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	private static void loadXMLFile(InputStream inputStream) throws ParserConfigurationException, SAXException, IOException {
		// Filled locally and stored in the static field only at the end, so a parse that throws
		// midway leaves the existing map untouched.
		HashMap<String, ConversationSkillConfig> convSkillMap = new HashMap<>();
		DocumentBuilder builder = SecurityUtil.getDocumentBuilder();
		Document document = builder.parse(inputStream);
		Element element = document.getDocumentElement();
		if (element != null) {
			// Each element child of the root is one skill; text and comment nodes between them
			// fail the element check and are skipped.
			NodeList entityNodeList = element.getChildNodes();
			for (int i = 0; i < entityNodeList.getLength(); i++) {
				Node entityNode = entityNodeList.item(i);
				if (entityNode.getNodeType() == Node.ELEMENT_NODE) {
					Element skillElement = (Element) entityNode;
					String skillName = skillElement.getAttribute("name");
					// If two skills in the file resolve to the same skill type, the later one
					// replaces the earlier one.
					String convType = SpacyClassifier.getConvType(skillName);
					String className = null;
					HashMap<String, Object> paramsMap = new HashMap<>();
					ArrayList<FormHolder> formHolderList = new ArrayList<>();
					NodeList skillNodeList = skillElement.getChildNodes();
					for (int j = 0; j < skillNodeList.getLength(); j++) {
						Node skillNode = skillNodeList.item(j);
						if (skillNode.getNodeType() == Node.ELEMENT_NODE) {
							Element eachSkillElement = (Element) skillNode;
							String skillElementName = eachSkillElement.getTagName();
							// A skill element may hold class-name, param-map and form-handler
							// children, and other tag names are ignored. If a tag repeats, the
							// last class-name wins, and params and form entries accumulate.
							if (skillElementName.equals("class-name")) {
								className = eachSkillElement.getTextContent();
							} else if (skillElementName.equals("param-map")) {
								NodeList paramsMapNodeList = eachSkillElement.getChildNodes();
								for (int k = 0; k < paramsMapNodeList.getLength(); k++) {
									Node paramsMapNode = paramsMapNodeList.item(k);
									if (paramsMapNode.getNodeType() == Node.ELEMENT_NODE) {
										Element paramMapElement = (Element) paramsMapNode;
										String key = paramMapElement.getAttribute("key");
										String value = paramMapElement.getTextContent();
										// Params are keyed by their key attribute, so a duplicate
										// key keeps the last value; values are stored as text even
										// though the map is typed Object.
										paramsMap.put(key, value);
									}
								}
							} else if (skillElementName.equals("form-handler")) {
								NodeList formHandlerNodeList = eachSkillElement.getChildNodes();
								for (int k = 0; k < formHandlerNodeList.getLength(); k++) {
									Node formHandlerNode = formHandlerNodeList.item(k);
									if (formHandlerNode.getNodeType() == Node.ELEMENT_NODE) {
										Element formHandlerElement = (Element) formHandlerNode;
										String formEntityName = null;
										String response = null;
										// The limit defaults to 1. A limit element of
										// <limit>3</limit> sets it to 3, while non-numeric text
										// makes Integer.parseInt throw, which aborts the whole
										// load.
										int limit = 1;
										NodeList formElementNodeList = formHandlerElement.getChildNodes();
										for (int l = 0; l < formElementNodeList.getLength(); l++) {
											Node formElementNode = formElementNodeList.item(l);
											if (formElementNode.getNodeType() == Node.ELEMENT_NODE) {
												Element formElement = (Element) formElementNode;
												String formElementName = formElement.getTagName();
												if (formElementName.equals("entity-name")) {
													formEntityName = formElement.getTextContent();
												} else if (formElementName.equals("response")) {
													response = formElement.getTextContent();
												} else if (formElementName.equals("limit")) {
													limit = Integer.parseInt(formElement.getTextContent());
												}
											}
										}
										// A form entry without entity-name or response still
										// produces a holder, with null in that field.
										FormHolder formHolder = new FormHolder(formEntityName, response, limit);
										formHolderList.add(formHolder);
									}
								}
							}
						}
					}
					// Form holders keep document order in the array.
					ConversationSkillConfig conversationSkillConfiguration = new ConversationSkillConfig(skillName, className, paramsMap, formHolderList.toArray(new FormHolder[formHolderList.size()]));
					convSkillMap.put(convType, conversationSkillConfiguration);
				}
			}
		}
		// The only assignment to the field, reached only after every skill element has been
		// parsed.
		convSkillConfigMap = convSkillMap;
	}
}
