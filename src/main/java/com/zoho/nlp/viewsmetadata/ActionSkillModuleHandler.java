package com.zoho.nlp.viewsmetadata;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.nlp.NLPConstants;
import com.zoho.nlp.datastructure.BidirectionalMap;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.resource.models.FileLoaderProperties;
import com.zoho.nlp.resource.models.LoaderPropertiesUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The modules of the action skills (chart, pivot, dashboard, folder, mail, ...) and the keys each
 * one holds (such as "chartname"), with the ids the views metadata trie stores them under.
 * <p>
 * They are read from the XML named by the loader property CONVERSATION_ACTION_SKILL_MODULES_XML:
 * <pre>
 * &lt;modules&gt;
 *   &lt;module name="chart"&gt;&lt;key name="chartname"/&gt;&lt;/module&gt;
 * &lt;/modules&gt;
 * </pre>
 * Ids are given in the order modules and keys are first seen, starting at 0 (keys per module);
 * a module or key loaded again keeps its id, so loading the file for several services or
 * languages gives the same ids.
 */
public class ActionSkillModuleHandler {

    private static final Logger LOGGER = Logger.getLogger(ActionSkillModuleHandler.class.getName());

    /** Module name to module id. */
    public static Map<String, Long> moduleVsId = new HashMap<>();
    /** Module id to its keys: key id to key name. */
    public static Map<Long, BidirectionalMap<Long, String>> moduleWiseKeyVsId = new HashMap<>();
    /** Key name to the name of the module holding it; a key in several modules keeps the last. */
    public static Map<String, String> moduleKeysVsModule = new HashMap<>();

    /**
     * Loads the modules of the service and language. Nothing is loaded when the property is not
     * set; a file that cannot be read is logged and leaves the modules loaded so far.
     */
    public static synchronized void loadActionSkillModules(String serviceName, Language language) {
        try {
            FileLoaderProperties loaderProperties = LoaderPropertiesUtil.getFileLoaderProperties(NLPConstants.CONVERSATION_ACTION_SKILL_MODULES_XML, serviceName, language);
            if (!loaderProperties.isLoadingEnabled()) {
                return;
            }
            DocumentBuilder builder = SecurityUtil.getDocumentBuilder();
            Document document = builder.parse(new File(loaderProperties.getFilePath()));
            NodeList moduleNodes = document.getDocumentElement().getElementsByTagName("module");
            for (int i = 0; i < moduleNodes.getLength(); i++) {
                Element moduleElement = (Element) moduleNodes.item(i);
                String moduleName = moduleElement.getAttribute("name");
                Long moduleId = moduleVsId.computeIfAbsent(moduleName, name -> (long) moduleVsId.size());
                BidirectionalMap<Long, String> keyVsId = moduleWiseKeyVsId.computeIfAbsent(moduleId, id -> new BidirectionalMap<>());
                NodeList keyNodes = moduleElement.getElementsByTagName("key");
                for (int j = 0; j < keyNodes.getLength(); j++) {
                    String keyName = ((Element) keyNodes.item(j)).getAttribute("name");
                    if (!keyVsId.containsValue(keyName)) {
                        keyVsId.put((long) keyVsId.size(), keyName);
                    }
                    moduleKeysVsModule.put(keyName, moduleName);
                }
            }
            LOGGER.log(Level.INFO, "Action skill modules loaded for {0}: {1}", new Object[]{serviceName, moduleVsId.keySet()});
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while loading the action skill modules", e);
        }
    }
}
