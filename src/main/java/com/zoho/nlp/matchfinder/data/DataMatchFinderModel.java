/*
 * Indexes a data item's original text and its synonyms into a single search tree, one leaf per
 * whitespace token. Each leaf records which item and variant it belongs to, the variant's token
 * count, the token's position, a match category and the item's type bytes. The original text is
 * tagged with variant index 0 and synonyms with 1, 2 and so on. When stemming is requested, each
 * variant is also indexed under its stemmed tokens with a stemmed category. All inserts go into
 * the shared `tree` field, so items added one after another build up a single index.
 */
package com.zoho.nlp.matchfinder.data;

import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.matchfinder.DataHolder;
import com.zoho.nlp.matchfinder.FinderTreeType;
import com.zoho.nlp.matchfinder.MatchFinderModel;
import com.zoho.nlp.matchfinder.idholder.data.DataIDHolder;
import com.zoho.nlp.treedatastructure.AbstractIDHolder;
import com.zoho.nlp.treedatastructure.Leaf;
import com.zoho.nlp.treedatastructure.TreeInterface;
import com.zoho.nlp.treedatastructure.TreeUtil;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

public class DataMatchFinderModel extends MatchFinderModel implements Serializable {

  /**
   * Receives every leaf inserted by the update methods, so it holds the whole index. Its
   * implementation is fixed at construction.
   */
  public TreeInterface tree;

  /**
   * `getTreeImpl`, inherited from the parent class, picks the tree implementation from
   * `finderTreeType` and gets the minimum character count used for partial matches.
   */
  public DataMatchFinderModel(FinderTreeType finderTreeType, String modelKey, int minCharactersMatchForPartialMatch) {
    super(modelKey);
    tree = getTreeImpl(finderTreeType, minCharactersMatchForPartialMatch);
  }

  /**
   * Defaults to a TRIE with a two-character minimum for partial matches.
   */
  public DataMatchFinderModel(String modelKey) {
    this(FinderTreeType.TRIE, modelKey, 2);
  }

  public DataMatchFinderModel(String modelKey, int minCharactersMatchForPartialMatch) {
    this(FinderTreeType.TRIE, modelKey, minCharactersMatchForPartialMatch);
  }

  public TreeInterface getTree() {
    return tree;
  }

  /**
   * The original text goes in under variant index 0 before the synonyms are indexed, because the
   * synonym numbering starts at 1.
   */
  public void updateData(DataHolder dataHolder, Boolean preProcessing, Boolean stemming, Language language,
      String serviceName) {
    String orgData = dataHolder.getOrgData();
    byte[] orgDataTypes = dataHolder.getOrgDataTypes();
    Map<String, byte[]> synonymTypesMap = dataHolder.getSynonymTypesMap();
    AbstractIDHolder dataIDHolder = new DataIDHolder<>(dataHolder.getDataID(), (short) 0);
    updateDataTree(orgData, orgDataTypes, preProcessing, stemming, dataIDHolder, language, serviceName);
    updateDataSynonymsTree(synonymTypesMap, preProcessing, stemming, dataHolder.getDataID(), language, serviceName);
  }

  /**
   * For text of n tokens, token k becomes a leaf carrying n and k under the same `idHolder`. For
   * example, "new york city" inserts three leaves at positions 0, 1 and 2, each with count 3.
   * Preprocessing runs only when `preProcessing` is TRUE; null is treated as false.
   */
  public void updateDataTree(String orgData, byte[] types, Boolean preProcessing, Boolean doStemming,
      AbstractIDHolder idHolder, Language language, String serviceName) {
    String stdData = orgData;
    if (preProcessing != null && preProcessing == true) {
      stdData = TreeUtil.preProcessValue(stdData, language, serviceName);
    }
    String[] stdDataTokens = TreeUtil.splitByWhiteSpace(stdData);
    // Text that is empty after preprocessing inserts nothing.
    if (stdData.length() > 0) {
      String[] stemmedStdDataTokens = TreeUtil.getStemmedTokens(stdData);
      for (int k = 0; k < stdDataTokens.length; k++) {
        byte matchCategory = DataMatchUtil.getDataMatchCategory(DataMatchCategory.DATA);
        Leaf trieLeaf = new DataLeaf(idHolder, stdDataTokens.length, k, matchCategory, types);
        tree.insert(stdDataTokens[k], trieLeaf);
        // The stemmed leaf keeps the same holder and position k, so a hit on a stemmed form maps
        // back to the same item and token slot. Its count comes from the stemmed token array.
        if (doStemming) {
          byte tempMatchCategory = DataMatchUtil.getDataMatchCategory(DataMatchCategory.DATA_STEMMED);
          Leaf trieStemmedLeaf = new DataLeaf(idHolder, stemmedStdDataTokens.length, k, tempMatchCategory, types);
          tree.insert(stemmedStdDataTokens[k], trieStemmedLeaf);
        }
      }
    }
  }

  /**
   * Gives each non-empty synonym its own `DataIDHolder` under the shared `id`. The synonyms are
   * numbered in the order the map iterates, and each is tokenized and inserted the same way as the
   * original text but with synonym categories.
   */
  public <T> void updateDataSynonymsTree(Map<String, byte[]> synonymVSTypes, Boolean preProcessing, Boolean doStemming,
      T id, Language language, String serviceName) {
    Iterator<Map.Entry<String, byte[]>> iterator = synonymVSTypes.entrySet().iterator();
    // Synonym index 0 is reserved for the original data, so synonyms start at 1
    for (int counter = 1; iterator.hasNext();) {
      Map.Entry<String, byte[]> entry = iterator.next();
      String value = entry.getKey();
      Byte[] types = getObjectByteArr(entry.getValue());
      String stdData = value;
      if (preProcessing != null && preProcessing == true) {
        stdData = TreeUtil.preProcessValue(stdData, language, serviceName);
      }
      // `counter` advances only for synonyms that are non-empty after preprocessing, which keeps
      // the indices contiguous. With the synonyms "" and "nyc", "nyc" gets index 1.
      if (stdData.length() > 0) {
        String[] stdDataTokens = TreeUtil.splitByWhiteSpace(stdData);
        String[] stemmedStdDataTokens = TreeUtil.getStemmedTokens(stdData);
        AbstractIDHolder idHolder = new DataIDHolder<>(id, (short) (counter++));
        for (int k = 0; k < stdDataTokens.length; k++) {
          byte matchCategory = DataMatchUtil.getDataMatchCategory(DataMatchCategory.DATA_SYNONYM);
          // Each leaf gets a freshly built primitive array from `getPrimitiveByteArr`, so no two
          // leaves share one array instance.
          Leaf trieLeaf = new DataLeaf(idHolder, stdDataTokens.length, k, matchCategory, getPrimitiveByteArr(types));
          tree.insert(stdDataTokens[k], trieLeaf);
          if (doStemming) {
            byte tempMatchCategory = DataMatchUtil.getDataMatchCategory(DataMatchCategory.DATA_SYNONYM_STEMMED);
            Leaf trieStemmedLeaf = new DataLeaf(idHolder, stemmedStdDataTokens.length, k, tempMatchCategory,
                getPrimitiveByteArr(types));
            tree.insert(stemmedStdDataTokens[k], trieStemmedLeaf);
          }
        }
      }
    }
  }

  /**
   * Unboxes each element into a new array of the same length.
   */
  private byte[] getPrimitiveByteArr(Byte[] bytes) {
    byte[] primitiveBytes = new byte[bytes.length];
    for (int i = 0; i < bytes.length; i++) {
      primitiveBytes[i] = bytes[i];
    }
    return primitiveBytes;
  }

  private Byte[] getObjectByteArr(byte[] bytes) {
    Byte[] objectBytes = new Byte[bytes.length];
    for (int i = 0; i < bytes.length; i++) {
      objectBytes[i] = new Byte(bytes[i]);
    }
    return objectBytes;
  }
}
