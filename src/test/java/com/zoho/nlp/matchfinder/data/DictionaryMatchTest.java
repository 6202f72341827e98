/*
 * Runs one check against both Trie and Ternary. Each token of a multi-word value is stored as its
 * own leaf, carrying the value's id, its token count, the token's position and a match category
 * byte. The check covers exact lookups of a value token and of a synonym, a prefix lookup, and a
 * word that is absent.
 */
package com.zoho.nlp.matchfinder.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.matchfinder.MatchType;
import com.zoho.nlp.matchfinder.idholder.data.DataIDHolder;
import com.zoho.nlp.treedatastructure.Leaf;
import com.zoho.nlp.treedatastructure.TreeInterface;
import com.zoho.nlp.treedatastructure.ternary.Ternary;
import com.zoho.nlp.treedatastructure.trie.Trie;

import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class DictionaryMatchTest {

    /**
     * The same type bytes go with every leaf here.
     */
    private static final byte[] MEASURE = { 1 };

    /**
     * Inserts the value "net sales" and its synonym "revenue" token by token, as
     * DataMatchFinderModel.updateDataTree does, then searches tokens of a question.
     */
    private static void valuesAreFoundWithTheirCategory(TreeInterface tree) {
        DataIDHolder<Long> netSales = new DataIDHolder<>(7L, (short) 0);
        DataIDHolder<Long> revenue = new DataIDHolder<>(7L, (short) 1);
        String[] tokens = { "net", "sales" };
        for (int k = 0; k < tokens.length; k++) {
            // One leaf per token: the value has 2 tokens, and k is the token's position within it.
            tree.insert(tokens[k], new DataLeaf(netSales, tokens.length, k, DataMatchUtil.getDataMatchCategory(DataMatchCategory.DATA), MEASURE));
        }
        // The synonym shares id 7 but uses index 1, so it is a distinct holder from the value
        // itself.
        tree.insert("revenue", new DataLeaf(revenue, 1, 0, DataMatchUtil.getDataMatchCategory(DataMatchCategory.DATA_SYNONYM), MEASURE));

        Set<Leaf> exact = tree.search("sales").get(MatchType.EXACT);
        // Only the "sales" leaf of "net sales" matches exactly.
        assertEquals(1, exact.size());
        Leaf leaf = exact.iterator().next();
        assertEquals(netSales, leaf.getID());
        // Position 1 means "sales" is the second token of the value.
        assertEquals(1, leaf.getTargetTokenPos());
        // The stored category byte converts back to the DATA category.
        assertEquals(DataMatchCategory.DATA, DataMatchUtil.getDataMatchCategory(leaf.getMatchCategory()));

        Leaf synonym = tree.search("revenue").get(MatchType.EXACT).iterator().next();
        assertEquals(revenue, synonym.getID());
        assertEquals(DataMatchCategory.DATA_SYNONYM, DataMatchUtil.getDataMatchCategory(synonym.getMatchCategory()));

        // A proper prefix yields no EXACT key at all, only STARTS_WITH, which holds the same leaf.
        Map<MatchType, Set<Leaf>> prefix = tree.search("sal");
        assertFalse(prefix.containsKey(MatchType.EXACT));
        assertTrue(prefix.get(MatchType.STARTS_WITH).contains(leaf));
        // A word with no match yields an empty map.
        assertTrue(tree.search("profit").isEmpty());
    }

    @Test
    public void trieMatchesValuesWithTheirCategory() {
        valuesAreFoundWithTheirCategory(new Trie());
    }

    @Test
    public void ternaryMatchesValuesWithTheirCategory() {
        valuesAreFoundWithTheirCategory(new Ternary());
    }
}
