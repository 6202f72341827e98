/*
 * Records how one trie leaf matched a user query: paired positions from the leaf's tokens and the
 * user's tokens, the number of distinct user tokens matched, and the query category. addWordPos
 * fills the two lists in step, getWordPosSeq classifies their order against the leaf's token
 * count, and equals, hashCode and clone all work over the same five fields.
 */
package com.zoho.nlp.matchfinder;

import com.zoho.nlp.treedatastructure.AbstractIDHolder;
import com.zoho.nlp.treedatastructure.Leaf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MatchDetails implements Cloneable {

    private static final Logger LOGGER = Logger.getLogger(MatchDetails.class.getName());

    private Leaf trieLeaf;
    /**
     * Positions passed as the first argument of addWordPos, index-aligned with userTokenPosList;
     * getWordPosSeq inspects their order.
     */
    private ArrayList<Integer> orgMetaTokenPosList;
    private ArrayList<Integer> userTokenPosList;
    private Short occurence;
    private QueryCategory queryCategory;

    public MatchDetails(Leaf trieLeaf, QueryCategory queryCategory) {
        this.trieLeaf = trieLeaf;
        orgMetaTokenPosList = new ArrayList<>();
        userTokenPosList = new ArrayList<>();
        occurence = 0;
        this.queryCategory = queryCategory;
    }

    /**
     * A user position already present is ignored with its pair, so each user token counts once:
     * adding (0,2) then (1,2) keeps only (0,2) and a count of 1.
     */
    public void addWordPos(int orgMetaTokenPos, int userTokenPos) {
        if (!userTokenPosList.contains(userTokenPos)) {
            orgMetaTokenPosList.add(orgMetaTokenPos);
            userTokenPosList.add(userTokenPos);
            occurence++;
        }
    }
    
    /**
     * Stores the passed list itself, not a copy, and does not touch the occurrence count, so
     * callers must keep both lists and the count consistent.
     */
    public void setUserTokenPosList(ArrayList<Integer> userTokenPosList) {
        this.userTokenPosList = userTokenPosList;
    }
    
    public void setOrgMetaTokenPosList(ArrayList<Integer> orgMetaTokenPosList){
        this.orgMetaTokenPosList = orgMetaTokenPosList;
    }
    
    public void setOccurencesCount(Short occurence){
        this.occurence = occurence;
    }

    /**
     * Unboxes the stored Short, so a null set through setOccurencesCount makes this throw
     * NullPointerException.
     */
    public short getOccurenceCount() {
        return occurence;
    }

    public ArrayList<Integer> getOrgMetaTokenPosList() {
        return orgMetaTokenPosList;
    }

    public ArrayList<Integer> getUserTokenPosList() {
        return userTokenPosList;
    }

    public Leaf getTrieLeaf() {
        return trieLeaf;
    }

    public byte getMatchCategory() {
        return trieLeaf.getMatchCategory();
    }

    public int getActualTokensCount() {
        return trieLeaf.getActualTokensCount();
    }

    public int getTargetTokenPos() {
        return trieLeaf.getTargetTokenPos();
    }

    public AbstractIDHolder getID() {
        return trieLeaf.getID();
    }

    public byte[] getDictTypes() {
        return trieLeaf.getDictTypes();
    }

    /**
     * Starts from ASCENDING_ORDER and drops to ASCENDING_ORDER_MISSING_FEW when the recorded
     * positions or entitiesCount differ from the leaf's token count; the loop below may refine it.
     */
    public MatchSeq getWordPosSeq(int entitiesCount) {
        int actualTokensCount = trieLeaf.getActualTokensCount();
        MatchSeq wordSeq = MatchSeq.ASCENDING_ORDER;
        if ((orgMetaTokenPosList.size() != actualTokensCount)
                || (entitiesCount != actualTokensCount)) {
            wordSeq = MatchSeq.ASCENDING_ORDER_MISSING_FEW;
        }
        Boolean ascOrderMissingFew = Boolean.FALSE;
        Boolean unordered = Boolean.FALSE;
        // Compares consecutive entries, starting from an imagined -1, so a run is gap-free only if
        // it begins at 0; a decrease stops the scan as unordered and an empty list skips it.
        for (int i = -1; i < orgMetaTokenPosList.size() - 1; i++) {
            int leftNum = -1;
            int rightNum = -1;
            if (i != -1) {
                leftNum = orgMetaTokenPosList.get(i);
            }
            rightNum = orgMetaTokenPosList.get(i + 1);
            if (leftNum > rightNum) {
                unordered = Boolean.TRUE;
                break;
            } else if ((leftNum + 1) != rightNum) {
                ascOrderMissingFew = Boolean.TRUE;
            }
        }
        // Example: a 3-token leaf with positions [0,2,1] and 3 occurrences gives UNORDERED; [1,2]
        // with 2 occurrences has a gap and a short count, giving ASCENDING_ORDER_MISSING_FEW.
        if (actualTokensCount == occurence) {
            if (Objects.equals(unordered, Boolean.TRUE)) {
                wordSeq = MatchSeq.UNORDERED;
            }
        } else {
            if (Objects.equals(unordered, Boolean.TRUE)) {
                wordSeq = MatchSeq.UNORDERED_MISSING_FEW;
            } else if (Objects.equals(ascOrderMissingFew, Boolean.TRUE)) {
                wordSeq = MatchSeq.ASCENDING_ORDER_MISSING_FEW;
            }
        }
        return wordSeq;
    }

    public QueryCategory getQueryCategory() {
        return queryCategory;
    }

    /**
     * Position lists are compared element by element in order, and the category by reference; a
     * non-MatchDetails argument makes the cast throw, which is logged and yields false.
     */
    @Override
    public boolean equals(Object targetObj) {
        try {
            if (targetObj == null) {
                return Boolean.FALSE;
            }
            final MatchDetails targetMatchDetails = (MatchDetails) targetObj;
            if (!trieLeaf.equals(targetMatchDetails.getTrieLeaf())) {
                return Boolean.FALSE;
            }
            if (!occurence.equals(targetMatchDetails.getOccurenceCount())) {
                return Boolean.FALSE;
            }
            if (queryCategory != targetMatchDetails.getQueryCategory()) {
                return Boolean.FALSE;
            }

            if (!Arrays.equals(orgMetaTokenPosList.toArray(
                    new Integer[orgMetaTokenPosList.size()]),
                    targetMatchDetails.getOrgMetaTokenPosList().toArray(
                            new Integer[targetMatchDetails.getOrgMetaTokenPosList().size()]))) {
                return Boolean.FALSE;
            }

            if (!Arrays.equals(userTokenPosList.toArray(
                    new Integer[userTokenPosList.size()]),
                    targetMatchDetails.getUserTokenPosList().toArray(
                            new Integer[targetMatchDetails.getUserTokenPosList().size()]))) {
                return Boolean.FALSE;
            }

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while comparing MatchDetails", e);
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 97 * hash + Objects.hashCode(this.trieLeaf);
        hash = 97 * hash + Objects.hashCode(this.orgMetaTokenPosList);
        hash = 97 * hash + Objects.hashCode(this.userTokenPosList);
        hash = 97 * hash + Objects.hashCode(this.occurence);
        hash = 97 * hash + Objects.hashCode(this.queryCategory);
        return hash;
    }

    @Override
    public String toString() {
        return trieLeaf.getID().toString();
    }

    /**
     * Clones the leaf and gives the copy new ArrayLists of the same Integers, so later additions
     * to one object do not reach the other; on failure it logs and returns null.
     */
    @Override
    public Object clone() {
        try {
            MatchDetails clonedMatchDetails = new MatchDetails(
                    (Leaf) trieLeaf.clone(), queryCategory);
            clonedMatchDetails.setOccurencesCount(occurence);
            clonedMatchDetails.setOrgMetaTokenPosList((ArrayList) orgMetaTokenPosList.clone());
            clonedMatchDetails.setUserTokenPosList((ArrayList) userTokenPosList.clone());
            return clonedMatchDetails;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while cloning matchDetails", e);
        }
        return null;
    }

}
