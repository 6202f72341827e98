/*
 * Holds a list of ranked functions and scores them by the mean of their function ranks. Holders
 * merge through updateRank, which copies the other holder's functions in front of this holder's
 * own, so the merged score is the mean over every collected function.
 */
package com.zoho.nlp.ranking.raz.function;

import com.zoho.nlp.ranking.datamodel.RankHolderInterface;
import com.zoho.nlp.function.RankedFunction;
import com.zoho.nlp.raz.dataholder.ranking.FunctionRank;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FunctionRankHolder implements RankHolderInterface<FunctionRankHolder> {

    private final List<RankedFunction> rankedFunctionList = new ArrayList<>();

    /**
     * The logger is named after the FunctionRank class, not this holder.
     */
    private final static Logger LOGGER = Logger.getLogger(FunctionRank.class.getName());

    public FunctionRankHolder(RankedFunction rf) {
        // A null argument leaves the list empty, so getRank returns 0.0.
        if (rf != null) {
            rankedFunctionList.add(rf);
        }
    }

    public FunctionRankHolder(List<RankedFunction> rfList) {
        if (rfList != null) {
            rankedFunctionList.addAll(rfList);
        }
    }

    /**
     * Returns the live list, so changes made by the caller affect getRank.
     */
    public List<RankedFunction> getFunctionRank() {
        return rankedFunctionList;
    }

    @Override
    public FunctionRankHolder updateRank(Object rankObj) {
        FunctionRankHolder existingFunctionRank = (FunctionRankHolder) rankObj;
        // Mutates this holder by putting the other holder's functions in front of its own. A null
        // argument throws here.
        this.getFunctionRank().addAll(0, existingFunctionRank.getFunctionRank());
        return this;
    }

    @Override
    public Double getRank() {
        try {
            Double rank = 0.0;
            // Returning early keeps the division below from dividing by zero.
            if (rankedFunctionList.size() == 0) {
                return 0.0;
            }
            for (RankedFunction rankedFunction : rankedFunctionList) {
                rank += rankedFunction.getFunctionRank();
            }
            // Example: ranks 0.4 and 0.8 give a sum of 1.2 and a mean of 0.6.
            rank = rank/rankedFunctionList.size();
            return rank;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING,"Possible that no explicit function is available. Returning zero score : {0}", e.toString());
            return 0.0;
        }
    }
}
