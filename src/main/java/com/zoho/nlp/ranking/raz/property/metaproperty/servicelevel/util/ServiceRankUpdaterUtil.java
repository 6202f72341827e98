package com.zoho.nlp.ranking.raz.property.metaproperty.servicelevel.util;

import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchStage;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.raz.dataholder.mapper.EntityInformation;

import java.util.HashMap;

/**
 * ServiceRankUpdaterUtil - it holds the miscellaneous util methods used by
 * ServiceLevel Priority Update stage
 *
 */
class ServiceRankUpdaterUtil {

    /**
     * to get entity information based on given idholder from the given
     * HashMap<Long, EntityHolderObject> & current stage
     */
    public static EntityInformation getEntityInformation(IDHolder idHolder, DBMetaMatchStage dmStage, HashMap<Long, EntityHolderObject> meoMap) {

        // The map must be keyed by cluster ID and hold an entry for this holder's cluster.
        EntityHolderObject mapperEntityObject = meoMap.get(idHolder.getClusterID());
        return mapperEntityObject.getEntityInformation(dmStage, idHolder);
    }

}
