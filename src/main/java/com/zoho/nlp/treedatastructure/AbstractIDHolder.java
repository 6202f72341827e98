package com.zoho.nlp.treedatastructure;

import java.io.Serializable;

/**
 * Base of the id holders that tree leaves carry. Leaves compare and hash by their holder, so
 * subclasses supply equals and hashCode; they also give a memory estimate and a clone.
 */
public abstract class AbstractIDHolder implements Serializable, Cloneable
{
   /**
    * @return approximate memory of this holder in bytes
    */
   public abstract int getMem();

   @Override
   public abstract Object clone() throws CloneNotSupportedException;
}
