package com.zoho.nlp.ranking.raz.property.metaproperty.servicelevel.util;

import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchStage;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.raz.dataholder.mapper.EntityInformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * EntityHolderObject - a holder object to group the list of mapped
 * metadata objects across the stages & details of what kind of entity hierarchy
 * is being held in
 *
 */
class EntityHolderObject {

    /**
     * Keyed stage, then table ID, then the entities mapped for that table. The caller's map is
     * stored as given, so the caller's later edits show here.
     */
    private final EntityType meType;
    private final HashMap<DBMetaMatchStage, HashMap<Long, List<EntityInformation>>> batchedTableEIMap;

    /**
     * Constructor of EntityHolderObject
     *
     * @param meType      - entity hierarchy type
     * @param mappedTable - Mapped metadata objects across the stages
     */
    public EntityHolderObject(EntityType meType, HashMap<DBMetaMatchStage, HashMap<Long, List<EntityInformation>>> mappedTable) {
        this.meType = meType;
        this.batchedTableEIMap = mappedTable;
    }

    /**
     * to get all table present in the specified stage
     */
    public Set<Long> getAllTables(DBMetaMatchStage dmStage) {
        // For a held stage this returns the map's live key view, so removing from it drops tables
        // from this holder. Otherwise it returns a fresh empty set.
        if (dmStage != null && batchedTableEIMap.containsKey(dmStage)) {
            return batchedTableEIMap.get(dmStage).keySet();
        }
        return new HashSet<>(0);
    }

    /**
     * to get possible entities of the specified stage & tableID
     */
    public List<EntityInformation> getPossibleEntities(DBMetaMatchStage dmStage, Long tableID) {
        // Returns null when the stage is held but the table ID is not. An empty list comes back
        // only for a null or absent stage.
        if (dmStage != null && batchedTableEIMap.containsKey(dmStage)) {
            return batchedTableEIMap.get(dmStage).get(tableID);
        }
        return new ArrayList<>(0);
    }

    /**
     * to get all possible entities across all tables of the specified stage
     */
    public List<EntityInformation> getPossibleEntities(DBMetaMatchStage dmStage) {
        List<EntityInformation> entityInformationList = new ArrayList<>();
        if (dmStage != null && batchedTableEIMap.containsKey(dmStage)) {
            HashMap<Long, List<EntityInformation>> tableEIMap = batchedTableEIMap.get(dmStage);
            // Lists are joined in HashMap key order, so the order of tables in the result is not
            // fixed.
            for (Long tableID : tableEIMap.keySet()) {
                entityInformationList.addAll(tableEIMap.get(tableID));
            }
        }
        return entityInformationList;
    }

    /**
     * to get next best fetched stage after the given prev stage If prev stage is
     * null, then it gets first available stage
     */
    public DBMetaMatchStage getNextBestStage(DBMetaMatchStage prevStage) {
        // Scans stages in enum declaration order, starting after prevStage. For example, a
        // previous stage at ordinal 2 starts the scan at 3. Returns null once no later stage is
        // held.
        for (int i = prevStage == null ? 0 : (prevStage.ordinal() + 1); i < DBMetaMatchStage.values().length; i++) {
            DBMetaMatchStage dmStage = DBMetaMatchStage.values()[i];
            if (batchedTableEIMap.containsKey(dmStage))
                return dmStage;
        }
        return null;
    }

    /**
     * to get entity information of the specified idholder
     */
    public EntityInformation getEntityInformation(DBMetaMatchStage dmStage, IDHolder idHolder) {
        if (dmStage != null && batchedTableEIMap.containsKey(dmStage)) {
            HashMap<Long, List<EntityInformation>> tableEIMap = batchedTableEIMap.get(dmStage);
            if (tableEIMap != null && idHolder != null && tableEIMap.containsKey(idHolder.getTableID())) {
                List<EntityInformation> entityInformations = tableEIMap.get(idHolder.getTableID());
                // The first entity whose IDHolder equals the given one wins. Returns null if the
                // stage, table or match is absent.
                for (EntityInformation entityInformation : entityInformations) {
                    if (entityInformation.getMetaDataInformation().getIDHolder().equals(idHolder)) {
                        return entityInformation;
                    }
                }
            }
        }
        return null;
    }

    /**
     * to get entity hierarchy type
     */
    public EntityType getMapperEntityType() {
        return meType;
    }

}
