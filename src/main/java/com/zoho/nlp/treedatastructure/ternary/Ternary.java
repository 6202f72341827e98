package com.zoho.nlp.treedatastructure.ternary;

import com.zoho.nlp.matchfinder.MatchType;
import com.zoho.nlp.treedatastructure.Leaf;
import com.zoho.nlp.treedatastructure.TreeInterface;
import com.zoho.nlp.treedatastructure.trie.Trie;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Ternary search tree of tokens. Each node holds one character with lower, equal and higher
 * branches, and the leaves of a token sit on the node of its last character.
 */
public class Ternary implements TreeInterface
{
   /**
    * A ternary tree takes no partial-match minimum: a partial match needs the two initial
    * characters that spelling correction asks for by default.
    */
   private static final int MIN_CHARACTERS_MATCH_FOR_PARTIAL_MATCH = 2;

   /**
    * Rough size of a node: a character and four references.
    */
   private static final int NODE_MEM = 40;

   private TernaryNode root;

   private long totalNodes = 0;

   private long totalLeaves = 0;

   private long leavesMem = 0;

   @Override
   public void insert(String token, Leaf leaf)
   {
      if(token == null || token.isEmpty() || leaf == null)
      {
         return;
      }
      if(root == null)
      {
         root = newNode(token.charAt(0));
      }
      TernaryNode node = root;
      int index = 0;
      while(true)
      {
         char character = token.charAt(index);
         if(character < node.character)
         {
            if(node.lower == null)
            {
               node.lower = newNode(character);
            }
            node = node.lower;
         }
         else if(character > node.character)
         {
            if(node.higher == null)
            {
               node.higher = newNode(character);
            }
            node = node.higher;
         }
         else if(index == token.length() - 1)
         {
            break;
         }
         else
         {
            index++;
            if(node.equal == null)
            {
               node.equal = newNode(token.charAt(index));
            }
            node = node.equal;
         }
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

      // lastMatched is the node of the longest prefix of the token on the tree, depth its length.
      TernaryNode node = root;
      TernaryNode lastMatched = null;
      int depth = 0;
      while(node != null)
      {
         char character = token.charAt(depth);
         if(character < node.character)
         {
            node = node.lower;
         }
         else if(character > node.character)
         {
            node = node.higher;
         }
         else
         {
            lastMatched = node;
            depth++;
            if(depth == token.length())
            {
               break;
            }
            node = node.equal;
         }
      }

      if(depth == token.length())
      {
         if(lastMatched.leaves != null && !lastMatched.leaves.isEmpty())
         {
            matchTypeVSLeaves.put(MatchType.EXACT, new LinkedHashSet<Leaf>(lastMatched.leaves));
         }
         if(!onlyExact)
         {
            Set<Leaf> startsWithLeaves = new LinkedHashSet<Leaf>();
            collectLeaves(lastMatched.equal, startsWithLeaves);
            if(!startsWithLeaves.isEmpty())
            {
               matchTypeVSLeaves.put(MatchType.STARTS_WITH, startsWithLeaves);
            }
         }
      }
      else if(!onlyExact && depth >= MIN_CHARACTERS_MATCH_FOR_PARTIAL_MATCH)
      {
         // The token leaves the tree after depth characters: every token under the matched prefix
         // is a candidate, e.g. for a typo.
         Set<Leaf> partialLeaves = new LinkedHashSet<Leaf>();
         if(lastMatched.leaves != null)
         {
            partialLeaves.addAll(lastMatched.leaves);
         }
         collectLeaves(lastMatched.equal, partialLeaves);
         if(!partialLeaves.isEmpty())
         {
            matchTypeVSLeaves.put(MatchType.PARTIAL, partialLeaves);
         }
      }
      return Trie.copyLeaves(matchTypeVSLeaves);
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

   private TernaryNode newNode(char character)
   {
      totalNodes++;
      return new TernaryNode(character);
   }

   /**
    * Adds the leaves of every token in the subtree, in character order with shorter tokens before
    * their extensions.
    */
   private void collectLeaves(TernaryNode node, Set<Leaf> leaves)
   {
      if(node == null)
      {
         return;
      }
      collectLeaves(node.lower, leaves);
      if(node.leaves != null)
      {
         leaves.addAll(node.leaves);
      }
      collectLeaves(node.equal, leaves);
      collectLeaves(node.higher, leaves);
   }

   private static class TernaryNode implements Serializable
   {
      private final char character;

      private TernaryNode lower;

      private TernaryNode equal;

      private TernaryNode higher;

      private Set<Leaf> leaves;

      private TernaryNode(char character)
      {
         this.character = character;
      }
   }
}
