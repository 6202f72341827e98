package com.zoho.nlp.matchfinder;

import com.zoho.nlp.treedatastructure.TreeInterface;
import com.zoho.nlp.treedatastructure.ternary.Ternary;
import com.zoho.nlp.treedatastructure.trie.Trie;

import java.io.Serializable;

/**
 * Helper class which has some common operation classes of Finders that could
 * come in hand with implementation.
 * 
 *
 */
public abstract class MatchFinderModel implements Serializable{
    
    /**
     * Key of this model; AbstractTreeDictionary caches tree searches per request under it.
     */
    private final String modelKey;
    
    protected MatchFinderModel(String modelKey)
    {
        this.modelKey = modelKey;
    }
    
    public String getModelKey()
    {
        return modelKey;
    }
    
    /**
     * Returns a new tree on every call. A null type means TRIE, and a type with no branch here
     * yields null.
     */
    protected TreeInterface getTreeImpl(FinderTreeType finderTreeType)
    {
        if(finderTreeType == null)
        {
            finderTreeType = FinderTreeType.TRIE; //by default trie tree
        }
        
        if(finderTreeType ==  FinderTreeType.TRIE)
        {
            return new Trie();
        }
        else if(finderTreeType == FinderTreeType.TERNARY)
        {
            return new Ternary();
        }
        else 
        {
            return null;
        }
    }
    
    protected TreeInterface getTreeImpl(FinderTreeType finderTreeType,int minCharactersMatchForPartialMatch)
    {
        if(finderTreeType == null)
        {
            finderTreeType = FinderTreeType.TRIE; //by default trie tree
        }
        
        if(finderTreeType ==  FinderTreeType.TRIE)
        {
            return new Trie(minCharactersMatchForPartialMatch);
        }
        else if(finderTreeType == FinderTreeType.TERNARY)
        {
            // The partial-match minimum applies only to Trie. Ternary is built without it.
            return new Ternary();
        }
        else 
        {
            return null;
        }
    }
}
