/*
 * Builds a data dictionary model for each FinderTreeType from two short values and one of 130
 * words. It then checks that DataMatchFinder finds "net sales" and "region" in a tokenized
 * question as direct matches with the right dictionary type and id. DICT_IMPL turns the type bytes
 * stored with each value back into the type names that the found spans carry, and hasMatch
 * searches the result for one expected match.
 */
package com.zoho.nlp.matchfinder.data;

import static org.junit.Assert.assertTrue;

import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.matchfinder.DataDictSpanCategory;
import com.zoho.nlp.matchfinder.DataMatchStage;
import com.zoho.nlp.matchfinder.FinderTreeType;
import com.zoho.nlp.matchfinder.idholder.data.DataIDHolder;

import java.util.List;
import java.util.Map;

import opennlp.tools.util.Span;

import org.junit.Test;

public class DataMatchFinderTest {

    /**
     * Type bytes stored with each dictionary value; DICT_IMPL turns them back into names.
     */
    private static final byte MEASURE = 1;
    private static final byte DIMENSION = 2;

    /**
     * Names the dictionary types as the program's dictionary implementations do.
     */
    private static final TreeDataInterface<Long> DICT_IMPL = new TreeDataInterface<Long>() {
        @Override
        public String getDictType(byte dictType) {
            // Any byte other than MEASURE is named "dimension".
            return dictType == MEASURE ? "measure" : "dimension";
        }

        @Override
        public byte getStemmedMatchCategory(byte matchCategory) {
            return -1;
        }

        @Override
        public String getData(Long id, short index) {
            return null;
        }
    };

    @Test
    public void queryTokensMatchDictionaryValuesWithTheirCategory() {
        // Every tree type must give the same matches; the loop builds a fresh model for each.
        for (FinderTreeType treeType : FinderTreeType.values()) {
            // Built as the constant dictionaries are: one id holder per value, its types, preprocessing on.
            DataMatchFinderModel model = new DataMatchFinderModel(treeType, "test_dict", 2);
            // "Net_Sales" is expected to match the tokens "net sales", so with preprocessing on,
            // the stored value is split at the underscore and compared without case.
            model.updateDataTree("Net_Sales", new byte[] {MEASURE}, Boolean.TRUE, Boolean.FALSE, new DataIDHolder<Long>(7L, (short) 0), Language.ENGLISH, "RAZ");
            model.updateDataTree("Region", new byte[] {DIMENSION}, Boolean.TRUE, Boolean.FALSE, new DataIDHolder<Long>(8L, (short) 0), Language.ENGLISH, "RAZ");
            // A long text value (more than 127 words) is indexed too.
            model.updateDataTree(String.join(" ", java.util.Collections.nCopies(130, "note")), new byte[] {DIMENSION}, Boolean.TRUE, Boolean.FALSE, new DataIDHolder<Long>(9L, (short) 0), Language.ENGLISH, "RAZ");

            // Expected spans use exclusive ends: "net sales" is (1,3) and "region" is (4,5).
            DataDictSpan dictSpan = new DataMatchFinder(model, DICT_IMPL).findDict(new String[] {"show", "net", "sales", "by", "region"}, Boolean.FALSE, 0);

            Map<Span, List<DataDictSpanCategory>> spans = dictSpan.getSpanVSDataDictSpanCategoryMap();
            // The message holds the tree type and the whole span map, so a failure shows which
            // tree went wrong and what it found.
            assertTrue(treeType + " " + spans, hasMatch(spans, 1, 3, "measure", 7L));
            assertTrue(treeType + " " + spans, hasMatch(spans, 4, 5, "dimension", 8L));
        }
    }

    /**
     * Looks for a span with exactly these bounds and type whose categories include a direct
     * actual-value match holding the id. A new holder is used for the lookup, so DataIDHolder
     * equality must compare the id and index.
     */
    private static boolean hasMatch(Map<Span, List<DataDictSpanCategory>> spans, int start, int end, String type, Long id) {
        for (Map.Entry<Span, List<DataDictSpanCategory>> entry : spans.entrySet()) {
            Span span = entry.getKey();
            if (span.getStart() == start && span.getEnd() == end && type.equals(span.getType())) {
                for (DataDictSpanCategory category : entry.getValue()) {
                    if (category.getDataMatchStage() == DataMatchStage.DATA_ACTUAL_DIRECT && category.getIDs().contains(new DataIDHolder<Long>(id, (short) 0))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
