/*
 * Holds the tree that metadata text is indexed into, built by getTreeImpl for the chosen tree type
 * (a trie by default) and the partial-match minimum. updateTree adds each token of a name or
 * synonym as its own leaf, tagged with the category's byte code, the dictionary types, the ID
 * holder, the token count and the token's position.
 */
package com.zoho.nlp.matchfinder.dbmeta;

import com.zoho.nlp.matchfinder.FinderTreeType;
import com.zoho.nlp.matchfinder.MatchFinderModel;
import com.zoho.nlp.treedatastructure.Leaf;
import com.zoho.nlp.treedatastructure.TreeInterface;
import com.zoho.nlp.treedatastructure.TreeUtil;

import java.io.Serializable;

public class DBMetaMatchFinderModel extends MatchFinderModel implements Serializable
{
	public TreeInterface tree;
	
	public DBMetaMatchFinderModel(FinderTreeType finderTreeType,int minCharactersMatchForPartialMatch){
		tree = (TreeInterface)getTreeImpl(finderTreeType,minCharactersMatchForPartialMatch);
	}
	public DBMetaMatchFinderModel(int minCharactersMatchForPartialMatch){
		this(FinderTreeType.TRIE,minCharactersMatchForPartialMatch);
	}
	
	public TreeInterface getTree() {
		return tree;
	}
	
	
	public void updateTree(String data,byte[] dictTypes,DBMetaMatchCategory dbDataMatchCategory,DBMetaIDHolder ddMetaIDHolder)
	{	
		// Null or empty data adds nothing to the tree.
		if(data == null || data.length() <= 0)
		{
			return;		
		}
		
		// one leaf per whitespace-separated token, recording its position in the data
		String[] stdDataTokens = TreeUtil.splitByWhiteSpace(data);
		for(Byte k=0;k<stdDataTokens.length;k++)
		{
			// The enum is stored as its byte code, e.g. TABLE_NAME becomes 4 via DBMetaMatchUtil.
			byte matchCategoryValue=DBMetaMatchUtil.getDBMetaMatchCategory(dbDataMatchCategory);
			Leaf trieLeaf = new DBMetaLeaf(ddMetaIDHolder,(byte)stdDataTokens.length,k,matchCategoryValue,dictTypes);
			tree.insert(stdDataTokens[k],trieLeaf);
		}
	}
}
