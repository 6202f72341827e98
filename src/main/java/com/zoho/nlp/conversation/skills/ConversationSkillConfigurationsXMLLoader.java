package com.zoho.nlp.conversation.skills;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.nlp.NLPConstants;
import com.zoho.nlp.conversation.skills.configurations.ModelDetails;
import com.zoho.nlp.conversation.skills.configurations.SkillConfigDetails;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.conversation.skills.configurations.SkillConfigurationModes;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.resource.models.FileLoaderProperties;
import com.zoho.nlp.resource.models.LoaderPropertiesUtil;
import com.zoho.nlp.util.NLPUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Loads the skill configuration of a service and language: the skills it allows, their sub-skills
 * and modules, and the model each uses. The files are named by the loader properties
 * BASE_CONVERSATION_SKILL_CONFIGURATION_FILE, SERVICE_CONVERSATION_SKILL_CONFIGURATION_FILE and
 * product.skill.configurations.file; each one set replaces the one before it (product over
 * service over base). The XML:
 * <pre>
 * &lt;skill-configuration mode="NORMALMODE" default-skill="ZIA" others-allowed="false"&gt;
 *   &lt;model name="..." version="..." feature-name="..." feature-id="..." ai-vendor="..."/&gt;
 *   &lt;skill name="ZIA" disabled="false" others-allowed="false"&gt;
 *     &lt;skill name="QDEXTRACTOR"/&gt;
 *   &lt;/skill&gt;
 * &lt;/skill-configuration&gt;
 * </pre>
 * mode, the model elements and the attributes other than name are optional.
 */
public class ConversationSkillConfigurationsXMLLoader {

    private static final Logger LOGGER = Logger.getLogger(ConversationSkillConfigurationsXMLLoader.class.getName());

    private static final String[] CONFIGURATION_FILE_PROPERTIES = {NLPConstants.BASE_CONVERSATION_SKILL_CONFIGURATION_FILE,
        NLPConstants.SERVICE_CONVERSATION_SKILL_CONFIGURATION_FILE, NLPConstants.APP_PROPERTY_PRODUCT_CONV_SKILL_CONFIGURATIONS_FILE};

    /**
     * Model key of the service and language to its skill configuration.
     */
    static final Map<String, SkillConfiguration> MODELKEY_VS_SKILLCONFIGURATION = new HashMap<>();

    /**
     * A file that cannot be read is logged and skipped, keeping the configuration read before it.
     */
    public static synchronized void loadConversationSkillConfigurations(String serviceName, Language language) {
        for (String property : CONFIGURATION_FILE_PROPERTIES) {
            try {
                FileLoaderProperties loaderProperties = LoaderPropertiesUtil.getFileLoaderProperties(property, serviceName, language);
                if (loaderProperties.isLoadingEnabled()) {
                    DocumentBuilder builder = SecurityUtil.getDocumentBuilder();
                    Element root = builder.parse(new File(loaderProperties.getFilePath())).getDocumentElement();
                    String mode = root.getAttribute("mode");
                    SkillConfiguration skillConfiguration = new SkillConfiguration(mode.isEmpty() ? null : SkillConfigurationModes.valueOf(mode),
                            getSkills(root), root.hasAttribute("default-skill") ? root.getAttribute("default-skill") : null, getModelDetails(root), getBoolean(root, "others-allowed"));
                    MODELKEY_VS_SKILLCONFIGURATION.put(NLPUtil.getModelKey(serviceName, language), skillConfiguration);
                    LOGGER.log(Level.INFO, "Skill configuration loaded for {0} from {1}", new Object[]{serviceName, loaderProperties.getFilePath()});
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception occurred while loading the skill configuration of " + property, e);
            }
        }
    }

    private static SkillConfigDetails[] getSkills(Element parent) {
        List<SkillConfigDetails> skills = new ArrayList<>();
        for (Element skillElement : getChildElements(parent, "skill")) {
            skills.add(new SkillConfigDetails(getSkills(skillElement), skillElement.getAttribute("name"), getModelDetails(skillElement),
                    Boolean.TRUE.equals(getBoolean(skillElement, "disabled")), getBoolean(skillElement, "others-allowed")));
        }
        return skills.toArray(new SkillConfigDetails[skills.size()]);
    }

    private static ModelDetails getModelDetails(Element parent) {
        List<Element> models = getChildElements(parent, "model");
        if (models.isEmpty()) {
            return null;
        }
        Element model = models.get(0);
        return new ModelDetails(model.getAttribute("name"), model.getAttribute("version"), model.getAttribute("feature-name"),
                model.getAttribute("feature-id"), model.getAttribute("ai-vendor"));
    }

    /**
     * @return null when the attribute is absent
     */
    private static Boolean getBoolean(Element element, String attribute) {
        return element.hasAttribute(attribute) ? Boolean.valueOf(element.getAttribute(attribute)) : null;
    }

    private static List<Element> getChildElements(Element parent, String tagName) {
        List<Element> children = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE && ((Element) nodes.item(i)).getTagName().equals(tagName)) {
                children.add((Element) nodes.item(i));
            }
        }
        return children;
    }
}
