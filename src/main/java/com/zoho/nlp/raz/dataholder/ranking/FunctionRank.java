/*
 * Holds a list of ranked functions and scores it as the mean of their function ranks. Merging
 * prepends another holder's functions to this list in place. Cloning builds a deep copy by cloning
 * each non-null function.
 */
package com.zoho.nlp.raz.dataholder.ranking;

import com.zoho.nlp.matchfinder.idholder.RankHolder;
import com.zoho.nlp.function.RankedFunction;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FunctionRank extends RankHolder {

    private final List<RankedFunction> rankedFunctionList = new ArrayList<>();
    private static final Logger LOGGER = Logger.getLogger(FunctionRank.class.getName());

    public FunctionRank(RankedFunction rf) {
        if (rf != null) {
            rankedFunctionList.add(rf);
        }
    }

    public FunctionRank(List<RankedFunction> rfList) {
        if (rfList != null) {
            rankedFunctionList.addAll(rfList);
        }
    }

    /**
     * Returns the live list rather than a copy, so changes made through it alter this holder's
     * score.
     */
    public List<RankedFunction> getFunctionRank() {
        return rankedFunctionList;
    }

    @Override
    public RankHolder updateRank(Object obj) {
        FunctionRank existingFunctionRank = (FunctionRank) obj;
        // Mutates and returns this holder, with the argument's functions placed before the
        // existing ones: merging [c] into [a, b] gives [c, a, b].
        this.getFunctionRank().addAll(0, existingFunctionRank.getFunctionRank());
        return this;
    }

    @Override
    public RankHolder clone() {
        List<RankedFunction> rankedFunctionListClone = new ArrayList<>();
        if (rankedFunctionList != null) {
            for (RankedFunction rankedFunction : rankedFunctionList) {
                if (rankedFunction != null) {
                    rankedFunctionListClone.add(rankedFunction.clone());
                }
            }
        }
        return new FunctionRank(rankedFunctionListClone);
    }

    @Override
    public Double getRank() {
        try {
            Double rank = 0D;
            for (RankedFunction rankedFunction : rankedFunctionList) {
                rank += rankedFunction.getFunctionRank();
            }
            // An empty list has no functions to average, so it scores 0.
            if (rankedFunctionList.isEmpty()) {
                return 0D;
            }
            // For ranks 0.2 and 0.6, the sum 0.8 divided by 2 gives 0.4.
            rank = rank / rankedFunctionList.size();
            return rank;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Possible that no explicit function is available. Returning zero score : {0}", e.toString());
            return 0D;
         }
    }

}
