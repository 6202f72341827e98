/*
 * Holds the tree that DB-data values are indexed into, and fills it one value at a time.
 * updateDataTree splits a value on whitespace and inserts each token with a DBDataLeaf. Each leaf
 * records the value's total token count, the token's position, the match category as a byte, and
 * the given ID holder and dict types.
 */
package com.zoho.nlp.matchfinder.dbdata;

import com.zoho.nlp.matchfinder.FinderTreeType;
import com.zoho.nlp.matchfinder.MatchFinderModel;
import com.zoho.nlp.matchfinder.idholder.dbdata.DBDataIDHolder;
import com.zoho.nlp.treedatastructure.Leaf;
import com.zoho.nlp.treedatastructure.TreeInterface;
import com.zoho.nlp.treedatastructure.TreeUtil;

import java.io.Serializable;

public class DBDataMatchFinderModel extends MatchFinderModel implements Serializable {

	public TreeInterface tree;

	public DBDataMatchFinderModel(FinderTreeType finderTreeType, String modelKey, int minCharactersMatchForPartialMatch) {
		super(modelKey);
		this.tree = getTreeImpl(finderTreeType, minCharactersMatchForPartialMatch);
	}

	/**
	 * Defaults the tree type to a trie.
	 */
	public DBDataMatchFinderModel(String modelKey, int minCharactersMatchForPartialMatch) {
		this(FinderTreeType.TRIE, modelKey, minCharactersMatchForPartialMatch);
	}

	public TreeInterface getTree() {
		return tree;
	}

	public void updateDataTree(String data, byte[] dictTypes, DBDataMatchCategory dbDataMatchCategory, DBDataIDHolder dbDataIDHolder) {
		// Null or empty data inserts nothing. For "new york city", three leaves are inserted under
		// "new", "york" and "city", with positions 0, 1 and 2 and a token count of 3, all sharing
		// one ID holder.
		if (data != null && data.length() > 0) {
			String[] stdDataTokens = TreeUtil.splitByWhiteSpace(data);
			for (int k = 0; k < stdDataTokens.length; k++) {
				byte matchCategoryValue = DBDataMatchUtil.getDBDataMatchCategory(dbDataMatchCategory);
				Leaf trieLeaf = new DBDataLeaf(dbDataIDHolder, stdDataTokens.length, k, matchCategoryValue, dictTypes);
				tree.insert(stdDataTokens[k], trieLeaf);
			}
		}
	}

}
