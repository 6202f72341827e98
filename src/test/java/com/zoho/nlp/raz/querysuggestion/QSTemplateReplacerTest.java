/*
 * Tests the template replacer that turns suggestion templates into position-keyed token holders
 * and fills in replaceable tokens. A helper builds the holders in order, each marked NOREPLACE,
 * with the given rule set attached only to the first holder. The tests check that types and NER
 * tags come from the template words, that a multi-word integration column stays one token, that a
 * topbottom token gets a stock criterion, and that column picks read back through
 * updateSelectedColumns belong to the calling thread.
 */
package com.zoho.nlp.raz.querysuggestion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.raz.querysuggestion.datamodel.IntegrationDBTemplate;
import com.zoho.nlp.raz.querysuggestion.datamodel.Template;
import com.zoho.nlp.raz.querysuggestion.datamodel.TokenMetaHolder;
import com.zoho.nlp.raz.querysuggestion.datamodel.TokenType;
import com.zoho.nlp.raz.util.RAZConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class QSTemplateReplacerTest {

    /**
     * The LinkedHashMap keeps insertion order, so key i is token i; nerTokens must be at least as
     * long as tokens, and every holder except the first gets its own empty rule set.
     */
    private static Map<Integer, TokenMetaHolder> tokens(String[] tokens, String[] nerTokens, Set<String> rules) {
        Map<Integer, TokenMetaHolder> holders = new LinkedHashMap<>();
        for (int i = 0; i < tokens.length; i++) {
            holders.put(i, new TokenMetaHolder(tokens[i], null, TokenType.NOREPLACE, nerTokens[i], i == 0 ? rules : new HashSet<String>()));
        }
        return holders;
    }

    @Test
    public void templateTokensGetTheirTypeNerTagAndRules() throws Exception {
        Set<String> rules = new HashSet<>(Collections.singleton("currency"));
        Template template = new Template(tokens(new String[]{"measurefunction", "measure", "by", "dimension"},
                new String[]{"function", "measure", "O", "dimension"}, rules));

        // Database id 1 is used, and the remaining three arguments are left null.
        Map<Integer, TokenMetaHolder> holders = QSTemplateReplacer.convertTemplateToTokenHolders(template, 1L, null, null, null);

        assertEquals(4, holders.size());
        // "measurefunction" becomes REPLACEWITHFUNCTIONORCRITERIA, "measure" becomes
        // REPLACEWITHCOLUMN, and "by" stays NOREPLACE with itself as the query token.
        assertEquals(TokenType.REPLACEWITHFUNCTIONORCRITERIA, holders.get(0).getTokenType());
        assertEquals(TokenType.REPLACEWITHCOLUMN, holders.get(1).getTokenType());
        assertEquals(TokenType.NOREPLACE, holders.get(2).getTokenType());
        assertEquals("by", holders.get(2).getQueryToken());
        assertEquals("dimension", holders.get(3).getNerToken());
        // The rules given to the first template token come back as that holder's preferred column
        // types.
        assertEquals(rules, holders.get(0).getPreferedColumnTypes());
    }

    @Test
    public void anIntegrationColumnOfSeveralWordsStaysOneToken() throws Exception {
        // Position 0 is marked as a column span, so "deal owner" is one column name and not two
        // words.
        List<Integer> columnSpans = Arrays.asList(0);
        Template template = new IntegrationDBTemplate(tokens(new String[]{"deal owner", "by", "measure"},
                new String[]{"dimension", "O", "measure"}, new HashSet<String>()), columnSpans);

        Map<Integer, TokenMetaHolder> holders = QSTemplateReplacer.convertTemplateToTokenHolders(template, 1L, null, null, null);

        assertEquals(3, holders.size());
        // The count of 3 and the intact token show that the two-word column was not split.
        assertEquals("deal owner", holders.get(0).getToken());
        assertEquals("dimension", holders.get(0).getNerToken());
        assertEquals("measure", holders.get(2).getNerToken());
    }

    @Test
    public void topBottomTokenIsReplacedWithAnInitialCriterion() {
        // The holder is already typed REPLACEWITHFUNCTIONORCRITERIA and tagged "topbottom"; every
        // other argument of the call below is null.
        TokenMetaHolder holder = new TokenMetaHolder("topbottom", null, TokenType.REPLACEWITHFUNCTIONORCRITERIA, "topbottom", new HashSet<String>());

        QSTemplateReplacer.findReplaceableValue(null, holder, 1L, null, null, null, null);

        assertTrue(holder.isReplaced());
        // The replacement must be one of QSConstants.BEST_TOPBOTTOM_CRITERIA, and the holder must
        // be flagged as replaced.
        assertTrue(Arrays.asList(QSConstants.BEST_TOPBOTTOM_CRITERIA).contains(holder.getQueryToken()));
    }

    @Test
    public void aColumnPickedInAnotherThreadIsNotAmongThisThreadsPicks() throws Exception {
        // Loads the demo models through the engine test, since getBestColumns needs them.
        QueryGeneratorEngineTest.loadModels();
        // Called once with a throwaway set before anything else, so that only picks made after
        // this point could reach the set checked below.
        QSTemplateReplacer.updateSelectedColumns(new HashSet<IDHolder>());
        // The other thread asks for the best "measure" column of the default database, which
        // records a pick in that thread.
        Thread other = new Thread(() -> QSTemplateReplacer.getBestColumns("measure", RAZConstants.DEFAULT_DB_ID, null, new HashSet<String>(),
                new ArrayList<ColumnType>(), new HashSet<IDHolder>(), null));
        other.start();
        // join makes sure the other thread's pick has finished before this thread reads its own
        // picks.
        other.join();

        Set<IDHolder> picked = new HashSet<>();
        QSTemplateReplacer.updateSelectedColumns(picked);

        // An empty set shows that the other thread's pick is not visible from this thread.
        assertTrue(picked.isEmpty());
    }
}
