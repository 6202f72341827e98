/*
 * Turns a list of matched meta-token positions into distinct positions for one AbstractIDHolder,
 * and declares getRefinedMetaTokensList for subclasses. The per-holder map groups, under each
 * token string, the positions where that token occurs, and every position in a group counts as an
 * alias of the others. Repeated positions in the input are spread across unused aliases, so each
 * output slot points to a different occurrence where one is free.
 */
package com.zoho.nlp.matchfinder;

import com.zoho.nlp.treedatastructure.AbstractIDHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public abstract class AbstractMisc {
  private static final Logger LOGGER = Logger.getLogger(AbstractMisc.class.getName());

  public abstract ArrayList<Byte> getRefinedMetaTokensList(byte metaIndex, ArrayList<Byte> metaTokensList, Map<AbstractIDHolder, Map<String, LinkedHashSet<Byte>>> idHolderVSTokenPositions, Long userID, AbstractIDHolder abstractIDHolder, HttpServletRequest request);

  protected ArrayList<Byte> getRefinedMetaIndeces(AbstractIDHolder abstractIDHolder, ArrayList<Byte> metaTokensList, Map<AbstractIDHolder, Map<String, LinkedHashSet<Byte>>> idHolderVSTokenPositions) {
    try {
      ArrayList<Byte> refinedMetaPosList = new ArrayList<>();

      // With no position data at all, or none for this holder, the input list is returned as it
      // is.
      if (idHolderVSTokenPositions == null) {
        return metaTokensList;
      }
      Map<String, LinkedHashSet<Byte>> tokenVSIndeces = idHolderVSTokenPositions.get(abstractIDHolder);
      // Keys every position to its own copy of its whole group; a position listed under two tokens
      // keeps the group seen last.
      Map<Byte, LinkedHashSet<Byte>> indexVSAliaIndeces = new HashMap<>();

      if (tokenVSIndeces == null) {
        return metaTokensList;
      }

      Iterator iterator = tokenVSIndeces.entrySet().iterator();
      while (iterator.hasNext()) {
        Map.Entry<String, LinkedHashSet<Byte>> entry = (Map.Entry) iterator.next();
        LinkedHashSet<Byte> indeces = entry.getValue();
        for (Byte index : indeces) {
          indexVSAliaIndeces.put(index, (LinkedHashSet<Byte>) indeces.clone());
        }
      }

      // Shared across all input slots, so a position claimed by any earlier slot is skipped later.
      Set<Integer> visitedIndeces = new HashSet<>();
      // For example, with group {2,5} and input [2,2], the first 2 takes 2 and the second finds 2
      // used and takes 5, giving [2,5]. A third 2 would find no free alias and stay 2.
      for (Byte actualMetaIndex : metaTokensList) {
        LinkedHashSet<Byte> indeces = indexVSAliaIndeces.get(actualMetaIndex);
        Byte refinedIndex = actualMetaIndex;
        // A position with no group leaves indeces null; the exception that follows is caught below
        // and the unrefined list is returned.
        for (Byte b : indeces) {
          int index = b;
          if (!visitedIndeces.contains(index)) {
            refinedIndex = (byte) index;
            visitedIndeces.add(index);
            break;
          }
        }
        refinedMetaPosList.add(refinedIndex);
      }
      return refinedMetaPosList;
    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, "Exception occured while finding refined match pos", e);
    }
    return metaTokensList;
  }
}
