/*
 * Indexes a database data value into a search tree, one DBDataLeaf per whitespace token. Each leaf
 * records the caller's ID holder, category and types, along with the token count and position. No
 * preprocessing or stemming happens here, and null or empty data inserts nothing.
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

    /**
     * minCharactersMatchForPartialMatch is passed to getTreeImpl along with the tree type; the
     * one-argument constructor uses TRIE.
     */
    public DBDataMatchFinderModel(FinderTreeType finderTreeType, int minCharactersMatchForPartialMatch) {
        this.tree = getTreeImpl(finderTreeType, minCharactersMatchForPartialMatch);
    }

    public DBDataMatchFinderModel(int minCharactersMatchForPartialMatch) {
        this(FinderTreeType.TRIE, minCharactersMatchForPartialMatch);
    }

    public TreeInterface getTree() {
        return this.tree;
    }

    public void updateDataTree(String data, byte[] dictTypes, DBDataMatchCategory dbDataMatchCategory, DBDataIDHolder dbDataIDHolder) {
        if (data != null && data.length() > 0) {
            String[] stdDataTokens = TreeUtil.splitByWhiteSpace(data);
            for (int k = 0; k < stdDataTokens.length; k++) {
                byte matchCategoryValue = DBDataMatchUtil.getDBDataMatchCategory(dbDataMatchCategory);
                Leaf trieLeaf = new DBDataLeaf(dbDataIDHolder, (byte) stdDataTokens.length, (byte) k, matchCategoryValue, dictTypes);
                this.tree.insert(stdDataTokens[k], trieLeaf);
            }
        }
    }
}
