/*
 * Carries the result of data matching in two views: matches grouped by DBDataMatchSubStage, and a
 * flat array of matches. The constructor stores both references as passed, and the getters return
 * them directly.
 */
package com.zoho.nlp.matchfinder.dbdata;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class DBDataMatchHolder implements Serializable {

    private Map<DBDataMatchSubStage, List<DBDataMatch>> dbDataMatchSubStageVSDBMatchList;
    private DBDataMatch[] dbDataMatches;

    public DBDataMatchHolder(Map<DBDataMatchSubStage, List<DBDataMatch>> dbDataMatchSubStageVSDBMatchList, DBDataMatch[] dbDataMatches) {
        this.dbDataMatchSubStageVSDBMatchList = dbDataMatchSubStageVSDBMatchList;
        this.dbDataMatches = dbDataMatches;
    }

    public Map<DBDataMatchSubStage, List<DBDataMatch>> getStageWiseDataMatches() {
        return this.dbDataMatchSubStageVSDBMatchList;
    }

    public DBDataMatch[] getDataMatches() {
        return this.dbDataMatches;
    }
}
