/*
 * Builds a default model, a TRIE with a two-character partial-match minimum, from an array of data
 * holders. Preprocessing is always on. Each holder's original text is indexed under variant index
 * 0 and its synonyms from index 1, all into one shared tree.
 */
package com.zoho.nlp.matchfinder.data;

import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.matchfinder.DataHolder;
import com.zoho.nlp.matchfinder.idholder.data.DataIDHolder;
import com.zoho.nlp.treedatastructure.AbstractIDHolder;

import java.util.Map;

public class DataMatcherUtil {

  /**
   * Holders are indexed in array order into the same model. An empty array returns a model with an
   * empty tree.
   */
  public static DataMatchFinderModel getDataMatchFinderModel(DataHolder[] dataHolderArr, String modelKey,
      Boolean doStemming, Language language, String serviceName) {
    DataMatchFinderModel advDataStructure = new DataMatchFinderModel(modelKey);
    for (DataHolder dataHolder : dataHolderArr) {
      String orgData = dataHolder.getOrgData();
      byte[] orgDataTypes = dataHolder.getOrgDataTypes();
      Map<String, byte[]> synonymTypesMap = dataHolder.getSynonymTypesMap();
      updateOrgDataTrie(advDataStructure, orgData, orgDataTypes, doStemming, dataHolder.getDataID(), language,
          serviceName);
      updateDataSynonymsTrie(advDataStructure, synonymTypesMap, doStemming, dataHolder.getDataID(), language,
          serviceName);
    }
    return advDataStructure;
  }

  /**
   * Index 0 marks the original text, matching the numbering in `DataMatchFinderModel.updateData`.
   */
  private static <T> void updateOrgDataTrie(DataMatchFinderModel advDataStructure, String orgData, byte[] types,
      Boolean doStemming, T id, Language language, String serviceName) {
    AbstractIDHolder idHolder = new DataIDHolder<>(id, (short) 0);
    advDataStructure.updateDataTree(orgData, types, Boolean.TRUE, doStemming, idHolder, language, serviceName);
  }

  /**
   * Delegates with preprocessing forced to TRUE, so synonyms are normalized the same way as the
   * original text.
   */
  private static <T> void updateDataSynonymsTrie(DataMatchFinderModel advDataStructure,
      Map<String, byte[]> synonymVSTypes, Boolean doStemming, T id, Language language, String serviceName) {
    advDataStructure.updateDataSynonymsTree(synonymVSTypes, Boolean.TRUE, doStemming, id, language, serviceName);
  }

  private static byte[] getPrimitiveByteArr(Byte[] bytes) {
    byte[] primitiveBytes = new byte[bytes.length];
    for (int i = 0; i < bytes.length; i++) {
      primitiveBytes[i] = bytes[i].byteValue();
    }
    return primitiveBytes;
  }
}
