/*
 * Immutable pair of a coarse DBDataMatchStage and a numeric score, built by DBDataUtil from
 * TreeUtil's probability calculations for direct and partial matches.
 */
package com.zoho.nlp.matchfinder.dbdata;

public class DBDataMatchRank {

    private final DBDataMatchStage dbDataMatchStage;
    private final double rank;

    public DBDataMatchRank(DBDataMatchStage dbDataMatchStage, double rank) {
        this.dbDataMatchStage = dbDataMatchStage;
        this.rank = rank;
    }

    public DBDataMatchStage getDBDataMatchStage() {
        return this.dbDataMatchStage;
    }

    public double getRank() {
        return this.rank;
    }

}
