/*
 * Loads the action skill modules from the XML under the home folder twice. It checks that the
 * module ids and per-module key ids come out the same each time and that a key maps back to its
 * module. The shared NLPResource base path and properties are swapped in for the test and restored
 * in finally, since other tests read the same resource.
 */
package com.zoho.nlp.viewsmetadata;

import static org.junit.Assert.assertEquals;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.resource.NLPResource;
import com.zoho.nlp.resource.NLPResourceManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ActionSkillModuleHandlerTest {

    @Test
    public void shippedModulesGetStableIdsAndTheirKeysPointBack() throws Exception {
        NLPResource resource = NLPResourceManager.getNLPResource();
        String basePath = resource.getBasePath();
        Pair<Map<String, String>, Map<String, String>> properties = resource.getNlpProperties();
        try {
            // The XML path set below is relative, and the base path is the home folder under the
            // working directory.
            resource.setBasePath(new File("home").getCanonicalPath());
            Map<String, String> nlpProperties = new HashMap<>();
            nlpProperties.put("CONVERSATION_ACTION_SKILL_MODULES_XML", "conf/nlp/conversation/action_skill_modules.xml");
            resource.setNlpProperties(new Pair<>(nlpProperties, new HashMap<>()));

            ActionSkillModuleHandler.loadActionSkillModules("RAZ", Language.ENGLISH);
            Long mailId = ActionSkillModuleHandler.moduleVsId.get("mail");
            // The key id is taken from the first load so the second load can be checked to resolve
            // it to the same name.
            Long scheduleKey = ActionSkillModuleHandler.moduleWiseKeyVsId.get(mailId).getKey("schedulename");
            // Loading again, as for another service, keeps the ids the views trie stored.
            ActionSkillModuleHandler.loadActionSkillModules("RAZ", Language.ENGLISH);
            assertEquals(mailId, ActionSkillModuleHandler.moduleVsId.get("mail"));
            assertEquals("schedulename", ActionSkillModuleHandler.moduleWiseKeyVsId.get(mailId).getVal(scheduleKey));
            assertEquals("chart", ActionSkillModuleHandler.moduleKeysVsModule.get("chartname"));
        } finally {
            resource.setBasePath(basePath);
            resource.setNlpProperties(properties);
        }
    }
}
