/*
 * Holds the candidate entities for one mapper entity type, grouped first by match stage and then
 * by table ID. Callers walk the stages in enum order through getNextBestStage, passing each
 * returned stage back in. For each stage they read the tables and entities.
 */
package com.zoho.nlp.raz;

import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchStage;
import com.zoho.nlp.raz.dataholder.mapper.EntityInformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class MapperEntityObject {

    /**
     * Outer keys are only the stages that have candidates; a stage absent here is skipped by
     * getNextBestStage.
     */
    private final HashMap<DBMetaMatchStage,HashMap<Long,List<EntityInformation>>> batchedTableEIMap;
    private final MapperEntityType meType;

    public MapperEntityObject(MapperEntityType meType,HashMap<DBMetaMatchStage,HashMap<Long,List<EntityInformation>>> batchedTableEIMap){
        this.meType = meType;
        this.batchedTableEIMap = batchedTableEIMap;
    }
    public Set<Long> getAllTables(DBMetaMatchStage dmStage){
        if(dmStage != null && batchedTableEIMap.containsKey(dmStage)){
            return batchedTableEIMap.get(dmStage).keySet();
        }
        return new HashSet<>(0);
    }
    public List<EntityInformation> getPossibleEntities(DBMetaMatchStage dmStage,Long tableID){
        if(dmStage != null && batchedTableEIMap.containsKey(dmStage)){
            // A stage that is present but lacks this table returns null, not an empty list.
            return batchedTableEIMap.get(dmStage).get(tableID);
        }
        return new ArrayList<>(0);
    }
    public DBMetaMatchStage getNextBestStage(DBMetaMatchStage prevStage){
        // Starts just after prevStage, or at the first stage when it is null, and returns null
        // once no later stage is present.
        for (int i = (prevStage == null) ? 0 : prevStage.ordinal() + 1; i < DBMetaMatchStage.values().length; i++) {
        	DBMetaMatchStage dmStage = DBMetaMatchStage.values()[i];
            if(batchedTableEIMap.containsKey(dmStage)){
                return dmStage;
            }
        }
        return null;
    }
    public MapperEntityType getMapperEntityType() {
        return meType;
    }
}
