/*
 * Tests the vector-source prompt loader. For a query it returns only the actions whose name or
 * description shares a word with the query, ordered by how well they match. If no action shares a
 * word, it returns every action in configuration order, the same as the XML loader. Key
 * descriptions pass through unchanged by key name.
 */
package com.zoho.nlp.modelpromptsDetails;

import static org.junit.Assert.assertEquals;

import com.zoho.nlp.conversation.modules.ActionDetails;
import com.zoho.nlp.conversation.modules.KeyDescription;
import com.zoho.nlp.conversation.modules.KeyDetails;
import com.zoho.nlp.conversation.modules.ModuleDetails;
import com.zoho.nlp.conversation.skills.SkillObjectHolder;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class ModelPromptVectorSourceDataLoaderTest {

    /**
     * Builds three actions over two modules and one key description. process() is called on the
     * holder before either loader reads it.
     */
    private static SkillObjectHolder getSkills() {
        ModuleDetails[] reportModules = {new ModuleDetails("report", new KeyDetails[0])};
        ModuleDetails[] dashboardModules = {new ModuleDetails("dashboard", new KeyDetails[0])};
        ActionDetails[] actions = {
            new ActionDetails("create", "Create a new report or chart", null, reportModules, false),
            new ActionDetails("share", "Share a dashboard with users", null, dashboardModules, false),
            new ActionDetails("export", "Export a view as a file", null, reportModules, false)};
        SkillObjectHolder skills = new SkillObjectHolder(actions, new KeyDescription[]{new KeyDescription("users", "emails to share with")});
        skills.process();
        return skills;
    }

    @Test
    public void actionsSharingWordsWithTheQueryComeFirstAndAloneInTheXMLOrderFallback() {
        SkillObjectHolder skills = getSkills();
        ModelPromptDataExtractor vectorSource = new ModelPromptVectorSourceDataLoader();

        // Only the share action has a word in common with "share the sales dashboard", namely
        // "share" and "dashboard". No action mentions "sales", so only share comes back.
        assertEquals(Arrays.asList("share"), new ArrayList<>(vectorSource.getConversationActionDetails("share the sales dashboard", skills).keySet()));
        // "export" matches the export action's name and description, and "report" matches create's
        // "Create a new report or chart". Both come back, with export first.
        assertEquals(Arrays.asList("export", "create"), new ArrayList<>(vectorSource.getConversationActionDetails("export the report", skills).keySet()));
        // No shared word: every action, in configuration order, as the XML source gives them.
        assertEquals(Arrays.asList("create", "share", "export"), new ArrayList<>(vectorSource.getConversationActionDetails("hello", skills).keySet()));
        // The fallback order and set equal what ModelPromptXMLSourceDataLoader returns for the
        // same query.
        assertEquals(new ModelPromptXMLSourceDataLoader().getConversationActionDetails("hello", skills).keySet(),
                vectorSource.getConversationActionDetails("hello", skills).keySet());

        assertEquals("emails to share with", vectorSource.getKeyVsDescriptionActionDetails(skills).get("users").getDescription());
    }
}
