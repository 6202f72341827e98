/*
 * Narrows a meta-token list for data matches. The byte match category is decoded first. For the
 * four categories without split (plain, stemmed, synonym and synonym stemmed), the inherited
 * getRefinedMetaIndeces computes the refined list from the ID holder and its token positions.
 */
package com.zoho.nlp.matchfinder.dbdata;

import com.zoho.nlp.matchfinder.AbstractMisc;
import com.zoho.nlp.treedatastructure.AbstractIDHolder;
import com.zoho.nlp.treedatastructure.TreeUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class DBDataMiscImpl extends AbstractMisc {

    private static final Logger LOGGER = Logger.getLogger(TreeUtil.class.getName());

    /**
     * Optimized MetaTokenList using the data matchcategory type.
     */
    @Override
    public ArrayList<Byte> getRefinedMetaTokensList(byte matchCategory, ArrayList<Byte> metaTokensList,
            Map<AbstractIDHolder, Map<String, LinkedHashSet<Byte>>> idHolderVSTokenPositions, Long dbID,
            AbstractIDHolder abstractIDHolder, HttpServletRequest request) {
        // Any exception during decoding or refinement is logged and the unchanged input list is
        // returned, as it is for the four split categories.
        try {
            DBDataMatchCategory dbMetaMatchCategory = DBDataMatchUtil.getDBDataMatchCategory(matchCategory);
            switch (dbMetaMatchCategory) {
                case DATA:
                case DATA_STEMMED:
                    return getRefinedMetaIndeces(abstractIDHolder, metaTokensList, idHolderVSTokenPositions);
                case DATA_SYNONYM:
                case DATA_SYNONYM_STEMMED:
                    return getRefinedMetaIndeces(abstractIDHolder, metaTokensList, idHolderVSTokenPositions);
                default:
                    break;
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured in Trie dictionary", e);
        }
        return metaTokensList;
    }
}
