package com.zoho.nlp.ranking.util;

/**
 * Helpers shared by the rank holders.
 */
public class RankingUtil {

    /**
     * Scales obtainedScore to its distance from minScore over the max-min range, as the match
     * finders' normalizer does: max 10, min 0, obtained 4 gives 0.4; max 0, min 5, obtained 1
     * gives 0.8 (so a lower stage ranks higher). Equal max and min give NaN or Infinity.
     */
    public static Double normalizer(double maxScore, double minScore, double obtainedScore) {
        return Math.abs(obtainedScore - minScore) / Math.abs(maxScore - minScore);
    }
}
