package com.zoho.nlp.raz.dataholder;

import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchStage;
import com.zoho.nlp.raz.dataholder.mapper.EntityInformation;

import java.util.HashMap;
import java.util.List;

/**
 * Holds entity information and match stage.
 *
 */
public class EntityMatchBatch {

    /**
     * Keyed by match stage. The declaration order of DBMetaMatchStage decides which batch is
     * handed out first.
     */
    private final HashMap<DBMetaMatchStage, List<EntityInformation>> batchedEntityInfo;

    public EntityMatchBatch(HashMap<DBMetaMatchStage, List<EntityInformation>> batchedEntityInfo) {
        this.batchedEntityInfo = batchedEntityInfo;
    }

    /**
     * Get's the next all the words which has been matched for next DBMatchStage..
     *
     * @param prevBestStage - The DBMetaMatchStage prior to which, entities has
     * to be found..
     * @return - All the entity details which has been matched for current
     * DBMetaMatchStage.. An empty array will be returned only if there are no
     * further matches..
     *
     */
    public EntityInformation[] getNextBestBatch(DBMetaMatchStage prevBestStage) {
        // With no previous stage the search starts at the first DBMetaMatchStage constant. Stages
        // with no entry in the map are skipped.
        if (null == prevBestStage) {
            for (DBMetaMatchStage dmStage : DBMetaMatchStage.values()) {
                if (batchedEntityInfo.containsKey(dmStage)) {
                    List<EntityInformation> allBatchEI = batchedEntityInfo.get(dmStage);
                    return allBatchEI.toArray(new EntityInformation[allBatchEI.size()]);
                }
            }
        } else {
            // Starts just after prevBestStage, so that stage and every earlier one are never
            // returned again.
            for (int i = prevBestStage.ordinal() + 1; i < DBMetaMatchStage.values().length; i++) {
                DBMetaMatchStage dmStage = DBMetaMatchStage.values()[i];
                if (batchedEntityInfo.containsKey(dmStage)) {
                    List<EntityInformation> nextBatch = batchedEntityInfo.get(dmStage);
                    return nextBatch.toArray(new EntityInformation[nextBatch.size()]);
                }
            }
        }
        // Reached when no remaining stage has an entry. A stage mapped to an empty list also gives
        // an empty array.
        return new EntityInformation[0];
    }
}
