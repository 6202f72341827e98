/*
 * Tests EntityValuesFinder.getValuesForEachEntity. For each template token it returns suggestions
 * keyed by that token. Starters are filtered by the typed text, "topbottom" gives fixed top and
 * bottom criteria, and a token with no matching value empties the whole result.
 */
package com.zoho.nlp.raz.autosuggestion.suggester;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.autosuggestion.datastructure.GroupInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class EntityValuesFinderTest {

    /**
     * Everything except the template tokens and the partial query is empty, null or zero, so only
     * these two inputs decide the result.
     */
    private static Map<String, TemplateSuggestions> valuesOf(String[] templateTokens, String partialEnteredQuery) throws Exception {
        return new EntityValuesFinder().getValuesForEachEntity(new MetaDataInfo[0], null, templateTokens, new HashSet<String>(),
                new HashMap<String, List<GroupInfo>>(), new ASSpan[0], null, partialEnteredQuery, null, 0, 0, 1L, null, null);
    }

    @Test
    public void startersFollowWhatWasTyped() throws Exception {
        // "Wh" keeps "what is", so the starter match ignores case.
        Map<String, TemplateSuggestions> values = valuesOf(new String[]{"initialStarters"}, "Wh");

        assertEquals("initialStarters", values.get("initialStarters").getTemplateToken());
        // getSuggestions returns an Object; for starters it holds a String array.
        assertArrayEquals(new String[]{"what is"}, (String[]) values.get("initialStarters").getSuggestions());
    }

    @Test
    public void topBottomGivesTheInitialCriteria() throws Exception {
        Map<String, TemplateSuggestions> values = valuesOf(new String[]{"topbottom", "by"}, null);

        assertArrayEquals(new String[]{"top 10", "top 5", "bottom 10", "bottom 5"}, (String[]) values.get("topbottom").getSuggestions());
        // A plain word token such as "by" gets the word itself as a String, not an array.
        assertEquals("by", values.get("by").getSuggestions());
    }

    @Test
    public void startersThatMatchNothingMakeTheTemplateIllegal() throws Exception {
        // No starter begins with "zz", so the whole map is empty, not just the starters entry.
        assertTrue(valuesOf(new String[]{"initialStarters"}, "zz").isEmpty());
    }
}
