/*
 * Checks two token helpers of NLPCoreEngine on a RAZCoreImpl: mapping lowercased tokens back to
 * the query's own spelling, and joining tokens into one query string.
 */
package com.zoho.nlp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zoho.nlp.raz.RAZCoreImpl;

import org.junit.Test;

public class NLPCoreEngineTest {

    @Test
    public void userTokensKeepTheSpellingOfTheQuery() {
        NLPCoreEngine engine = new NLPCoreEngine(new RAZCoreImpl());
        // The double space before Sales still gives four tokens, each in the case the query typed.
        String[] userTokens = engine.tokenizeOrgSentence("Total  Sales by REGION", new String[] {"total", "sales", "by", "region"});
        assertArrayEquals(new String[] {"Total", "Sales", "by", "REGION"}, userTokens);
    }

    @Test
    public void queryFromTokensJoinsWithSingleSpaces() {
        NLPCoreEngine engine = new NLPCoreEngine(new RAZCoreImpl());
        assertEquals("top 5 products", engine.getQueryUsingTokens(new String[] {"top", "5", "products"}));
    }
}
