/*
 * Builds a views trie holding one title and checks that ActionSkillHelper.getMatchedInfo finds
 * that view's id holder for a word of the title and nothing for a word outside it. The holder that
 * is found is also passed through TrieServiceHandler, to check that its report id reaches the view
 * details JSON as "reportsId".
 */
package com.zoho.nlp.viewsmetadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.conversation.skills.action.ActionSkillHelper;
import com.zoho.nlp.matchfinder.DataMatch;
import com.zoho.nlp.matchfinder.idholder.data.DataIDHolder;

import org.junit.Test;

public class ViewsMetaDataMatchFinderTest {

    /**
     * Each model holds only this one title under the given holder, so any match must come from it.
     */
    private static ViewsMetaDataMatchFinderModel modelWith(String title, ViewDataIDHolder view) {
        ViewsMetaDataMatchFinderModel model = new ViewsMetaDataMatchFinderModel("views");
        model.updateDataTree(title, new byte[] {0}, Boolean.FALSE, Boolean.FALSE, new DataIDHolder<>(view, (short) -1));
        return model;
    }

    @Test
    public void aWordOfATitleFindsItsView() throws Exception {
        ViewDataIDHolder chart = new ViewDataIDHolder(0L, 0L);
        chart.setReportId("11_2");
        ViewsMetaDataMatchFinderModel model = modelWith("sales by region", chart);

        // Only the word, the model, a fresh ViewsMetaDataImpl and the count 1 are given; the other
        // arguments are null or false.
        DataMatch[] matches = ActionSkillHelper.getMatchedInfo("region", Boolean.FALSE, null, null, null, model, null,
                new ViewsMetaDataImpl<>(), 1, null);

        assertEquals(1, matches.length);
        ViewDataIDHolder found = (ViewDataIDHolder) matches[0].getDataID();
        assertEquals("11_2", found.getReportId());
        assertEquals("11_2", TrieServiceHandler.getMatchedViewDetails(found, "chart", new org.json.JSONObject()).getString("reportsId"));
    }

    @Test
    public void aWordInNoTitleFindsNoView() throws Exception {
        ViewsMetaDataMatchFinderModel model = modelWith("sales by region", new ViewDataIDHolder(0L, 0L));

        DataMatch[] matches = ActionSkillHelper.getMatchedInfo("profit", Boolean.FALSE, null, null, null, model, null,
                new ViewsMetaDataImpl<>(), 1, null);

        // Both null and an empty array count as no match, as the test does not fix which one is
        // returned.
        assertTrue(matches == null || matches.length == 0);
    }
}
