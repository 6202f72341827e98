/*
 * Holds two values of independent types and compares and hashes pairs by both components, so equal
 * pairs can serve as map or set keys.
 */
package com.zoho.nlp.dataholder;

import java.io.Serializable;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Pair<T, E> implements Serializable{

  private static final Logger LOGGER = Logger.getLogger(Pair.class.getName());   
  
  public Pair(T first, E second) {
    this.first = first;
    this.second = second;
  }


  public T getFirst() {
    return first;
  }

  public E getSecond() {
    return second;
  }

  T first;
  E second;

  @Override
  public boolean equals(Object pair) 
  {
    try {
      // A null or non-Pair argument throws here or on the next line, and the catch turns that into
      // false after logging.
      Pair targetPair = (Pair)pair;
      if(Objects.equals(this.first, targetPair.getFirst()) && Objects.equals(this.second, targetPair.getSecond())) {
        return Boolean.TRUE;
      }
    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, "Some Exception occured while comparing pair");
    }
    return Boolean.FALSE;
  }

  @Override
  public int hashCode() {
    // Accepts null components, like equals. Equal pairs of non-null values always hash alike.
    int hash = 5;
    // Example: with both components null, Objects.hashCode gives 0 for each, so the hash is 97 *
    // (97 * 5) = 47045.
    hash = 97 * hash + Objects.hashCode(this.first);
    hash = 97 * hash + Objects.hashCode(this.second);
    return hash;
  }
}
