/*
 * Fixed weights and probabilities for the ranking engine, given as public static doubles so other
 * classes can read them directly.
 */
package com.zoho.nlp.ranking.raz.util;

/**
 * RankingEngineConstants - this class contains the list of constants to be used
 * in the ranking engine
 *
 */
public class RankingEngineConstants {

    /**
     * The only negative value here, so adding it lowers a score.
     */
    public static final double ILLEGAL_ENTITIES_PENALTY = -0.2;
    public static final double COLUMNDETAILS_FUNCTION_RANKING_PROBABILITY = 0.1;
    public static final double COLUMNDETAILS_ENTITY_RANKING_PROBABILITY = 0.2;
    public static final double CREAED_ENTITIES_PROBABILITY = 0.2;
    /**
     * Declared as a double even though its value, 2, is a whole number.
     */
    public static final double NO_OF_ENTITIES = 2;

    public static final double COLUMNDETAILS_DATAMATCH_RANKING_PROBABILITY = 0.2;
    public static final double RELATIONAL_DISTANCE_RANKING_PROBABILITY = 0.3;
    /**
     * These five contribution weights add up to 0.3 + 0.1 + 0.1 + 0.2 + 0.3 = 1.0.
     */
    public static final double FINDER_RANK_CONTRIBUTION = 0.3;
    public static final double HISTORY_RANK_CONTRIBUTION = 0.1;
    public static final double FUNCTION_RANK_CONTRIBUTION = 0.1;
    public static final double PROPERTY_RANK_CONTRIBUTION = 0.2;
    public static final double RELATIONAL_DISTANCE_RANK_CONTRIBUTION = 0.3;

}
