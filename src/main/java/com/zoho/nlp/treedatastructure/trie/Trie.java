package com.zoho.nlp.treedatastructure.trie;

import com.zoho.nlp.matchfinder.LookupStatus;
import com.zoho.nlp.matchfinder.MatchType;
import com.zoho.nlp.treedatastructure.Leaf;
import com.zoho.nlp.treedatastructure.TreeInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Character trie of tokens. A node per character, and the leaves of a token sit on the node of its
 * last character.
 */
public class Trie implements TreeInterface
{
   /**
    * Used when no minimum is given: the two initial characters that spelling correction asks for
    * by default.
    */
   private static final int DEFAULT_MIN_CHARACTERS_MATCH_FOR_PARTIAL_MATCH = 2;

   /**
    * Rough size of a node with its entry in the parent's map.
    */
   private static final int NODE_MEM = 56;

   private final TrieNode root = new TrieNode();

   /**
    * A partial match needs at least this many leading characters of the token on the tree.
    */
   private final int minCharactersMatchForPartialMatch;

   private long totalNodes = 1;

   private long totalLeaves = 0;

   private long leavesMem = 0;

   public Trie()
   {
      this(DEFAULT_MIN_CHARACTERS_MATCH_FOR_PARTIAL_MATCH);
   }

   public Trie(int minCharactersMatchForPartialMatch)
   {
      this.minCharactersMatchForPartialMatch = minCharactersMatchForPartialMatch;
   }

   @Override
   public void insert(String token, Leaf leaf)
   {
      if(token == null || token.isEmpty() || leaf == null)
      {
         return;
      }
      TrieNode node = root;
      for(int i = 0; i < token.length(); i++)
      {
         char character = token.charAt(i);
         TrieNode child = node.getChild(character);
         if(child == null)
         {
            child = node.addChild(character);
            totalNodes++;
         }
         node = child;
      }
      if(node.leaves == null)
      {
         node.leaves = new LinkedHashSet<Leaf>();
      }
      if(node.leaves.add(leaf))
      {
         totalLeaves++;
         leavesMem += leaf.getMem();
      }
   }

   @Override
   public Map<MatchType, Set<Leaf>> search(String token)
   {
      return search(token, Boolean.FALSE);
   }

   @Override
   public Map<MatchType, Set<Leaf>> search(String token, Boolean doOnlyExactMatch)
   {
      Map<MatchType, Set<Leaf>> matchTypeVSLeaves = new LinkedHashMap<MatchType, Set<Leaf>>();
      if(token == null || token.isEmpty())
      {
         return matchTypeVSLeaves;
      }
      boolean onlyExact = doOnlyExactMatch != null && doOnlyExactMatch;

      // Walks down as far as the token goes; depth is the number of its characters on the tree.
      TrieNode node = root;
      int depth = 0;
      while(depth < token.length())
      {
         TrieNode child = node.getChild(token.charAt(depth));
         if(child == null)
         {
            break;
         }
         node = child;
         depth++;
      }

      if(depth == token.length())
      {
         if(node.leaves != null && !node.leaves.isEmpty())
         {
            matchTypeVSLeaves.put(MatchType.EXACT, new LinkedHashSet<Leaf>(node.leaves));
         }
         if(!onlyExact)
         {
            Set<Leaf> startsWithLeaves = new LinkedHashSet<Leaf>();
            for(TrieNode child : node.getSortedChildren())
            {
               collectLeaves(child, startsWithLeaves);
            }
            if(!startsWithLeaves.isEmpty())
            {
               matchTypeVSLeaves.put(MatchType.STARTS_WITH, startsWithLeaves);
            }
         }
      }
      else if(!onlyExact && depth > 0 && depth >= minCharactersMatchForPartialMatch)
      {
         // The token leaves the tree after depth characters: every token under the matched prefix
         // is a candidate, e.g. for a typo.
         Set<Leaf> partialLeaves = new LinkedHashSet<Leaf>();
         collectLeaves(node, partialLeaves);
         if(!partialLeaves.isEmpty())
         {
            matchTypeVSLeaves.put(MatchType.PARTIAL, partialLeaves);
         }
      }
      return copyLeaves(matchTypeVSLeaves);
   }

   /**
    * The leaves found, as copies: a caller may relabel a leaf it is given (the stemmed search
    * marks its leaves as stemmed matches) without changing the tree.
    */
   public static Map<MatchType, Set<Leaf>> copyLeaves(Map<MatchType, Set<Leaf>> matchTypeVSLeaves)
   {
      Map<MatchType, Set<Leaf>> copies = new LinkedHashMap<MatchType, Set<Leaf>>();
      for(Map.Entry<MatchType, Set<Leaf>> entry : matchTypeVSLeaves.entrySet())
      {
         Set<Leaf> leaves = new LinkedHashSet<Leaf>();
         for(Leaf leaf : entry.getValue())
         {
            try
            {
               leaves.add((Leaf) leaf.clone());
            }
            catch(CloneNotSupportedException e)
            {
               throw new IllegalStateException(e);
            }
         }
         copies.put(entry.getKey(), leaves);
      }
      return copies;
   }

   /**
    * MATCH when the word was inserted, STARTS_WITH when it is only the start of inserted words,
    * MIS_MATCH otherwise.
    */
   public LookupStatus contains(String word)
   {
      if(word == null || word.isEmpty())
      {
         return LookupStatus.MIS_MATCH;
      }
      TrieNode node = root;
      for(int i = 0; i < word.length() && node != null; i++)
      {
         node = node.getChild(word.charAt(i));
      }
      if(node == null)
      {
         return LookupStatus.MIS_MATCH;
      }
      if(node.leaves != null && !node.leaves.isEmpty())
      {
         return LookupStatus.MATCH;
      }
      if(node.children != null && !node.children.isEmpty())
      {
         return LookupStatus.STARTS_WITH;
      }
      return LookupStatus.MIS_MATCH;
   }

   @Override
   public long getTotalNodes()
   {
      return totalNodes;
   }

   @Override
   public long getTotalLeaves()
   {
      return totalLeaves;
   }

   @Override
   public long getApproxMemBytes()
   {
      return (totalNodes * NODE_MEM) + leavesMem;
   }

   /**
    * Adds the leaves of the node and of all nodes below it, shorter tokens before their
    * extensions and siblings in character order.
    */
   private void collectLeaves(TrieNode node, Set<Leaf> leaves)
   {
      if(node.leaves != null)
      {
         leaves.addAll(node.leaves);
      }
      for(TrieNode child : node.getSortedChildren())
      {
         collectLeaves(child, leaves);
      }
   }

   private static class TrieNode implements Serializable
   {
      private Map<Character, TrieNode> children;

      private Set<Leaf> leaves;

      private TrieNode getChild(char character)
      {
         return children == null ? null : children.get(character);
      }

      private TrieNode addChild(char character)
      {
         if(children == null)
         {
            children = new HashMap<Character, TrieNode>(4);
         }
         TrieNode child = new TrieNode();
         children.put(character, child);
         return child;
      }

      private List<TrieNode> getSortedChildren()
      {
         if(children == null)
         {
            return Collections.emptyList();
         }
         List<Character> characters = new ArrayList<Character>(children.keySet());
         Collections.sort(characters);
         List<TrieNode> sortedChildren = new ArrayList<TrieNode>(characters.size());
         for(Character character : characters)
         {
            sortedChildren.add(children.get(character));
         }
         return sortedChildren;
      }
   }
}
