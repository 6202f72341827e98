package com.zoho.nlp.treedatastructure;

import com.zoho.nlp.matchfinder.MatchType;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * A tree of tokens holding leaves at the token ends. Each token of a value is inserted on its own,
 * and its leaf tells which value it came from and at which position.
 */
public interface TreeInterface extends Serializable
{
   /**
    * Adds the leaf under the token. An equal leaf already under the token is not added again. A
    * null or empty token or a null leaf adds nothing.
    */
   public void insert(String token, Leaf leaf);

   /**
    * Same as search(token, false).
    */
   public Map<MatchType, Set<Leaf>> search(String token);

   /**
    * Looks the token up as given, without case folding. EXACT holds the leaves of the token
    * itself, STARTS_WITH the leaves of longer tokens that start with it, and PARTIAL, when the
    * token is not on the tree, the leaves of tokens sharing a long enough prefix with it. Only
    * non-empty categories are put in the map, and the sets are copies. With doOnlyExactMatch
    * only EXACT is looked up.
    */
   public Map<MatchType, Set<Leaf>> search(String token, Boolean doOnlyExactMatch);

   public long getTotalNodes();

   public long getTotalLeaves();

   /**
    * Approximate memory of the nodes and leaves in bytes.
    */
   public long getApproxMemBytes();
}
