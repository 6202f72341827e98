/*
 * Abstract base for tree leaves, holding an ID holder, a matched token count, a target token
 * position, a match category and dictionary type bytes. equals and hashCode use exactly these five
 * fields, so leaves act as value keys in hash collections. Subclasses supply their memory estimate
 * and clone.
 */
package com.zoho.nlp.treedatastructure;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class Leaf implements Serializable, Cloneable
{
   private static final Logger LOGGER = Logger.getLogger(Leaf.class.getName());
   
   protected final AbstractIDHolder idHolder;
   protected byte matchCategory;
   protected final int actualTokensCount;
   protected final int targetTokenPos;
   protected final byte dictTypes[];
   
   /**
    * Copies field references, so the new leaf shares the same ID holder and dictTypes array with
    * the source.
    */
   public Leaf(Leaf leaf)
   {
      this(leaf.idHolder, leaf.actualTokensCount, leaf.targetTokenPos, leaf.matchCategory, leaf.dictTypes);
   }
   
   public Leaf(AbstractIDHolder idHolder,int colTokensCount, int targetTokenPos,byte matchCategory, byte dictTypes[])
   {
      this.actualTokensCount = colTokensCount;
      this.matchCategory = matchCategory;
      this.dictTypes = dictTypes;
      this.idHolder=idHolder;
      this.targetTokenPos = targetTokenPos;
   }
   
   /**
    * matchCategory is the only mutable field and takes part in hashCode. Changing it on a leaf
    * already held in a hash set or map leaves that leaf stored under its old hash.
    */
   public void setMatchCategory(byte matchCategory)
   {
      this.matchCategory=matchCategory;
   }

   public byte getMatchCategory()
   {
      return this.matchCategory;
   }

   public int getActualTokensCount()
   {
      return this.actualTokensCount;
   }
   
   public int getTargetTokenPos()
   {
      return this.targetTokenPos;
   }

   public AbstractIDHolder getID()
   {
      return this.idHolder;
   }

   public byte[] getDictTypes()
   {
      return this.dictTypes;
   }

   public abstract int getMem();

   @Override
   public String toString()
   {
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("ColTokensCount: ").append(this.actualTokensCount).append(" ");
      stringBuilder.append("metaType: ").append(this.matchCategory).append(" ");
      return stringBuilder.toString();
   }

   @Override
   public boolean equals(Object targetObj)
   {
      try
      {
         if(targetObj !=null)
         {
            // A non-Leaf argument makes this cast throw ClassCastException, which is logged and
            // turns into false.
            Leaf targetLeaf =(Leaf) targetObj;
            if(this.idHolder.equals(targetLeaf.getID())
               && this.actualTokensCount == targetLeaf.getActualTokensCount()
               && this.matchCategory == targetLeaf.getMatchCategory()
               && this.targetTokenPos == targetLeaf.getTargetTokenPos()
               && Arrays.equals(dictTypes,targetLeaf.getDictTypes())
               )
            {
               return Boolean.TRUE;
            }
         }
      }
      catch(Exception e)
      {
         LOGGER.log(Level.SEVERE,"Exception occured while compareing leaf",e);
      }
      return Boolean.FALSE;
   }

   @Override
   public int hashCode()
   {
      // Each step multiplies by 89 and adds one field, so field order matters, and int overflow
      // simply wraps. The first step gives 89 * 5 = 445 plus the ID holder's hash.
      int hash = 5;
      hash = 89 * hash + Objects.hashCode(this.idHolder);
      hash = 89 * hash + this.matchCategory;
      hash = 89 * hash + this.actualTokensCount;
      hash = 89 * hash + this.targetTokenPos;
      hash = 89 * hash + Arrays.hashCode(this.dictTypes);
      return hash;
   }

   @Override
   public abstract Object clone() throws CloneNotSupportedException;
}
