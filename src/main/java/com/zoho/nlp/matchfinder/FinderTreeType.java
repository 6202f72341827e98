package com.zoho.nlp.matchfinder;

import java.io.Serializable;

/**
 * Which tree implementation ..
 * Trie, Ternary ...
 * 
 */
public enum FinderTreeType implements Serializable  {
   /**
    * MatchFinderModel treats a null value as TRIE. Constants serialize by name.
    */
   TRIE,
   TERNARY;
}
