/*
 * Builds the search tree used for views-metadata matching, a trie unless another tree type is
 * given. For each token of a value or synonym, it inserts a leaf holding the ID holder, the
 * value's token count, the token's position and a match category. When stemming is requested, it
 * also inserts a stemmed leaf. ViewsMetaDataDictionary later reads these leaves back to score
 * query matches.
 */
package com.zoho.nlp.viewsmetadata;

import com.zoho.nlp.matchfinder.FinderTreeType;
import com.zoho.nlp.matchfinder.MatchFinderModel;
import com.zoho.nlp.matchfinder.data.DataLeaf;
import com.zoho.nlp.matchfinder.data.DataMatchCategory;
import com.zoho.nlp.matchfinder.data.DataMatchUtil;
import com.zoho.nlp.matchfinder.idholder.data.DataIDHolder;
import com.zoho.nlp.treedatastructure.AbstractIDHolder;
import com.zoho.nlp.treedatastructure.Leaf;
import com.zoho.nlp.treedatastructure.TreeInterface;
import com.zoho.nlp.treedatastructure.TreeUtil;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

public class ViewsMetaDataMatchFinderModel extends MatchFinderModel implements Serializable {

	/**
	 * Built once in the constructor by the inherited getTreeImpl, and filled only through the
	 * update methods.
	 */
	public TreeInterface tree;
	
	public ViewsMetaDataMatchFinderModel(FinderTreeType finderTreeType, String modelKey, int minCharactersMatchForPartialMatch) {
		super(modelKey);
		tree = getTreeImpl(finderTreeType, minCharactersMatchForPartialMatch);
	}
	
	public ViewsMetaDataMatchFinderModel(String modelKey) {
		// Defaults to a trie that needs at least 2 matching characters for a partial match.
		this(FinderTreeType.TRIE, modelKey, 2);
	}
	
	public ViewsMetaDataMatchFinderModel(String modelKey, int minCharactersMatchForPartialMatch) {
		this(FinderTreeType.TRIE, modelKey, minCharactersMatchForPartialMatch);
	}


	public TreeInterface getTree() {
		return tree;
	}

	/**
	 * Indexes one value under idHolder. Token count and position are stored as bytes, and
	 * preProcessing treats null as false, while doStemming is unboxed and so must be non-null.
	 */
	public void updateDataTree(String orgData, byte[] types, Boolean preProcessing, Boolean doStemming, AbstractIDHolder idHolder) {
		String stdData = orgData;
		if(preProcessing != null && preProcessing) {
			stdData = TreeUtil.preProcessValue(stdData);
		}
		String[] stdDataTokens = TreeUtil.splitByWhiteSpace(stdData);
		// An empty value inserts nothing.
		if (stdData.length() > 0) {
			String[] stemmedStdDataTokens = TreeUtil.getStemmedTokens(stdData);
			for (Byte k = 0; k < stdDataTokens.length; k++) {
				byte matchCategory = DataMatchUtil.getDataMatchCategory(DataMatchCategory.DATA);
				Leaf trieLeaf = new DataLeaf(idHolder, (byte) stdDataTokens.length, k,
						matchCategory, types);
				tree.insert(stdDataTokens[k], trieLeaf);
				// The stemmed leaf at position k takes the stemmed token at the same index, so the
				// stemmed tokens are expected to line up one-to-one with the whitespace split.
				if(doStemming) {
					byte tempMatchCategory = DataMatchUtil.getDataMatchCategory(DataMatchCategory.DATA_STEMMED);
					Leaf trieStemmedLeaf = new DataLeaf(idHolder,
							(byte) stemmedStdDataTokens.length, k, tempMatchCategory,  types);
					tree.insert(stemmedStdDataTokens[k], trieStemmedLeaf);
				}
			}
		}
	}
	
	/**
	 * Indexes each synonym as its own entry of the same id. Synonym leaves carry the synonym
	 * categories, so they can be told apart from direct data leaves.
	 */
	public <T> void updateDataSynonymsTree(Map<String, byte[]> synonymVSTypes, Boolean preProcessing, Boolean doStemming, T id) {
		Iterator iterator = synonymVSTypes.entrySet().iterator();
		// Only non-empty synonyms use up an index, so synonyms "a", "" and "b" get indices 1 and
		// 2.
		int counter = 1;
		while (iterator.hasNext()) {
			Map.Entry<String, byte[]> entry = (Map.Entry<String, byte[]>) iterator.next();
			String value = entry.getKey();
			// Boxed once per synonym and unboxed again for each leaf, so every leaf gets its own
			// primitive array.
			Byte[] types = getObjectByteArr(entry.getValue());
			String stdData = value;
			if(preProcessing != null && preProcessing) {
				stdData = TreeUtil.preProcessValue(stdData);
			}
			if (stdData.length() > 0) {
				String[] stdDataTokens = TreeUtil.splitByWhiteSpace(stdData);
				String[] stemmedStdDataTokens = TreeUtil.getStemmedTokens(stdData);
				// Each synonym gets its own index, starting at 1
				AbstractIDHolder idHolder = new DataIDHolder(id, (short) (counter++));
				for (Byte k = 0; k < stdDataTokens.length; k++) {
					byte matchCategory = DataMatchUtil.getDataMatchCategory(DataMatchCategory.DATA_SYNONYM);
					Leaf trieLeaf = new DataLeaf(idHolder, (byte) stdDataTokens.length, k,
							matchCategory, getPrimitiveByteArr(types));
					tree.insert(stdDataTokens[k], trieLeaf);
					if(doStemming) {
						byte tempMatchCategory = DataMatchUtil
								.getDataMatchCategory(DataMatchCategory.DATA_SYNONYM_STEMMED);
						Leaf trieStemmedLeaf = new DataLeaf(idHolder,
								(byte) stemmedStdDataTokens.length, k, tempMatchCategory,
								getPrimitiveByteArr(types));
						tree.insert(stemmedStdDataTokens[k], trieStemmedLeaf);
					}
				}
			}
		}
	}
	
	/**
	 * Each element is unboxed, so a null element throws a NullPointerException.
	 */
	private byte[] getPrimitiveByteArr(Byte[] bytes) {
		byte[] primitiveBytes = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			primitiveBytes[i] = bytes[i].byteValue();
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
