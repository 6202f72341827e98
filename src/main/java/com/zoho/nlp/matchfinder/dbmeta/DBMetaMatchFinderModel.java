/*
 * Holds one token tree for DB metadata and fills it. updateTree splits a phrase on whitespace and
 * inserts one leaf per token under that token. Every leaf from one call shares the same ID holder
 * and dictTypes array and records the phrase's token count and the token's position.
 */
package com.zoho.nlp.matchfinder.dbmeta;

import com.zoho.nlp.matchfinder.FinderTreeType;
import com.zoho.nlp.matchfinder.MatchFinderModel;
import com.zoho.nlp.treedatastructure.TreeInterface;
import com.zoho.nlp.treedatastructure.TreeUtil;

import java.io.Serializable;

/**
 * Match finder model holding the tree of DB meta tokens.
 *
 */
public class DBMetaMatchFinderModel extends MatchFinderModel implements Serializable{

	public TreeInterface tree;
	
	public DBMetaMatchFinderModel(FinderTreeType finderTreeType, String modelKey, int minCharactersMatchForPartialMatch){
		super(modelKey);
		// The concrete tree comes from the inherited getTreeImpl, chosen by tree type and given
		// the minimum characters for a partial match.
		tree = getTreeImpl(finderTreeType,minCharactersMatchForPartialMatch);
	}

	public DBMetaMatchFinderModel(String modelKey, int minCharactersMatchForPartialMatch) {
		// Without an explicit tree type the model uses a trie.
		this(FinderTreeType.TRIE,modelKey,minCharactersMatchForPartialMatch);
	}


	public TreeInterface getTree() {
		return tree;
	}

	public void updateTree(String data, byte[] dictTypes,DBMetaMatchCategory dbDataMatchCategory,DBMetaIDHolder ddMetaIDHolder) {
		String[] stdDataTokens;
		Byte tokenIndex;
		DBMetaLeaf trieLeaf;
		// Null or empty data inserts nothing.
		if(data != null && data.length() >0){
			stdDataTokens = TreeUtil.splitByWhiteSpace(data);
			for(tokenIndex=0;tokenIndex < stdDataTokens.length;tokenIndex++){
				byte matchCategoryValue = DBMetaMatchUtil.getDBMetaMatchCategory(dbDataMatchCategory);
				// For "sales order" two leaves are inserted, under "sales" with count 2 and
				// position 0, and under "order" with count 2 and position 1.
				trieLeaf = new DBMetaLeaf(ddMetaIDHolder, (byte) stdDataTokens.length, tokenIndex, matchCategoryValue, dictTypes);
				tree.insert(stdDataTokens[tokenIndex], trieLeaf);
			}
		}
	}
	
}
