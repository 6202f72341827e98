/*
 * Narrows a candidate's matched token indices during match resolution. It decodes the leaf's
 * category byte and, for the data categories, delegates to the inherited index refinement.
 */
package com.zoho.nlp.matchfinder.data;

import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.matchfinder.AbstractMisc;
import com.zoho.nlp.treedatastructure.AbstractIDHolder;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DataMiscImpl extends AbstractMisc {
  private static final Logger LOGGER = Logger.getLogger(DataMiscImpl.class.getName());

  /**
   * All four data categories, plain, stemmed, synonym and stemmed synonym, are refined by
   * `getRefinedMetaIndeces` using the holder's recorded token positions. Any other category
   * returns `metaTokensList` unchanged.
   */
  @Override
  public ArrayList<Integer> getRefinedMetaTokensList(byte matchCategory, ArrayList<Integer> metaTokensList,
      Map<AbstractIDHolder, Map<String, LinkedHashSet<Integer>>> idHolderVSTokenPositions, DBDetails dbDetails,
      AbstractIDHolder abstractIDHolder) {
    try {
      DataMatchCategory dbMetaMatchCategory = DataMatchUtil.getDataMatchCategory(matchCategory);
      switch (dbMetaMatchCategory) {
      case DATA:
      case DATA_STEMMED:
        return getRefinedMetaIndeces(abstractIDHolder, metaTokensList, idHolderVSTokenPositions);
      case DATA_SYNONYM:
      case DATA_SYNONYM_STEMMED:
        ArrayList<Integer> refinedMetaIndeces = getRefinedMetaIndeces(abstractIDHolder, metaTokensList,
            idHolderVSTokenPositions);
        return refinedMetaIndeces;
      default:
        return metaTokensList;
      }
    } catch (Exception e) {
      // On failure the unrefined input list is returned, so matching continues without refinement.
      LOGGER.log(Level.SEVERE, "Exception occured in Trie dictionary", e);
    }
    return metaTokensList;
  }
}
