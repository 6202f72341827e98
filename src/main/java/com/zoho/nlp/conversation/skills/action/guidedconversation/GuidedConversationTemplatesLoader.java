package com.zoho.nlp.conversation.skills.action.guidedconversation;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.nlp.NLPConstants;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.resource.models.FileLoaderProperties;
import com.zoho.nlp.resource.models.LoaderPropertiesUtil;
import com.zoho.nlp.util.NLPUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Loads the guided conversation templates, which the actions and keys of the conversation module
 * configurations name by their guided_conversation_id. They are read from the XML named by the
 * loader property BASE_GUIDED_CONVERSATION_TEMPLATES_FILE:
 * <pre>
 * &lt;guided-conversations&gt;
 *   &lt;guided-conversation id="chart_name"&gt;
 *     &lt;text&gt;Which chart do you mean?&lt;/text&gt;
 *     &lt;list&gt;&lt;item&gt;Sales by Region&lt;/item&gt;&lt;/list&gt;
 *   &lt;/guided-conversation&gt;
 * &lt;/guided-conversations&gt;
 * </pre>
 */
public class GuidedConversationTemplatesLoader {

	private static final Logger LOGGER = Logger.getLogger(GuidedConversationTemplatesLoader.class.getName());

	/**
	 * Model key of the service and language to the templates by id; read by the populator of this
	 * package.
	 */
	static final Map<String, Map<String, GuidedConversation>> MODELKEY_VS_TEMPLATES = new ConcurrentHashMap<>();

	/**
	 * Replaces the templates of the service and language. Nothing is loaded when the property is
	 * not set; a file that cannot be read is logged and keeps the templates loaded before.
	 */
	public static synchronized void loadGuidedConversationTemplates(String serviceName, Language language) {
		try {
			FileLoaderProperties loaderProperties = LoaderPropertiesUtil.getFileLoaderProperties(NLPConstants.BASE_GUIDED_CONVERSATION_TEMPLATES_FILE, serviceName, language);
			if (!loaderProperties.isLoadingEnabled()) {
				return;
			}
			DocumentBuilder builder = SecurityUtil.getDocumentBuilder();
			Document document = builder.parse(new File(loaderProperties.getFilePath()));
			NodeList templateNodes = document.getDocumentElement().getElementsByTagName("guided-conversation");
			Map<String, GuidedConversation> templates = new HashMap<>();
			for (int i = 0; i < templateNodes.getLength(); i++) {
				Element templateElement = (Element) templateNodes.item(i);
				NodeList textNodes = templateElement.getElementsByTagName("text");
				String textResponse = textNodes.getLength() > 0 ? textNodes.item(0).getTextContent().trim() : null;
				NodeList itemNodes = templateElement.getElementsByTagName("item");
				String[] listResponse = new String[itemNodes.getLength()];
				for (int j = 0; j < itemNodes.getLength(); j++) {
					listResponse[j] = itemNodes.item(j).getTextContent().trim();
				}
				templates.put(templateElement.getAttribute("id"), new GuidedConversation(textResponse, listResponse));
			}
			MODELKEY_VS_TEMPLATES.put(NLPUtil.getModelKey(serviceName, language), templates);
			LOGGER.log(Level.INFO, "Guided conversation templates loaded for {0}: {1}", new Object[]{serviceName, templates.keySet()});
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred while loading the guided conversation templates", e);
		}
	}
}
