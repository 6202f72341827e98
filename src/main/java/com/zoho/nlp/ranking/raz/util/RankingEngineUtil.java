/*
 * Builds the property-based and history-based rank collectors on a metadata object and reads each
 * one back under its RankStage key. Each method reuses a collector that is already attached and
 * creates one only when none exists. It refreshes the holders inside that collector and then
 * stores the collector on the metadata again. getRequiredDefaultType is separate from this and
 * maps a mapped node's NER type string to a DefaultType.
 */
package com.zoho.nlp.ranking.raz.util;

import com.zoho.nlp.ranking.raz.RankStage;
import com.zoho.nlp.ranking.raz.history.UsageHistoryRankStage;
import com.zoho.nlp.ranking.raz.history.UserHistoryBasedRankCollector;
import com.zoho.nlp.ranking.raz.history.usageFrequency.UsageFrequencyRankHolder;
import com.zoho.nlp.ranking.raz.property.PropertyBasedRankCollector;
import com.zoho.nlp.ranking.raz.property.PropertyBasedRankStage;
import com.zoho.nlp.ranking.raz.property.dataproperty.UniqueDataRankHolder;
import com.zoho.nlp.ranking.raz.property.metaproperty.MetaPropertyBasedRankStage;
import com.zoho.nlp.ranking.raz.property.metaproperty.MetaPropertyRankCollector;
import com.zoho.nlp.ranking.raz.property.metaproperty.dblevel.DBLevelMetaPropertyRankHolder;
import com.zoho.nlp.ranking.raz.property.metaproperty.servicelevel.ServiceLevelMetaPropertyRankHolder;
import com.zoho.nlp.raz.datamodel.data.ColumnDataAPI;
import com.zoho.nlp.datamodel.meta.DefaultType;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.datamodelapi.DataModelAPI;

import javax.servlet.http.HttpServletRequest;

/**
 * RankingEngineUtil - it holds miscellaneous functionalities required by the
 * ranking engine
 *
 */

public class RankingEngineUtil {

    /**
     * to update metadata object propertybased ranks
     */
    public static void updatePropertyRank(MetaDataInfo metaDataInformation, boolean addDataProperty, Long dbID, Long clusterID, HttpServletRequest request) throws Exception {
        // Reuses the attached PROPERTY collector when there is one, so any holders already set
        // under other property stages stay in place.
        PropertyBasedRankCollector propertyBasedRankCollector = (PropertyBasedRankCollector) metaDataInformation.getRankHolder(RankStage.PROPERTY);
        if (propertyBasedRankCollector == null) {
            propertyBasedRankCollector = new PropertyBasedRankCollector();
        }

        // When the metadata has no connector name, no lookup is made and the service-level holder
        // gets a priority of 0.0.
        Double connectorPriority = 0.0;
        String connectorName = metaDataInformation.getConnectorName();

        if (connectorName != null) {
            connectorPriority = DataModelAPI.getConnectorPriority(connectorName, dbID, clusterID, request);
        }

        ServiceLevelMetaPropertyRankHolder serviceLevelMetaPropertyRankHolder = new ServiceLevelMetaPropertyRankHolder(connectorPriority);
        // The META_PROPERTY sub-collector is reused or created in the same way as the outer
        // collector.
        MetaPropertyRankCollector metaPropertyRankCollector = (MetaPropertyRankCollector) propertyBasedRankCollector.getRankHolder(PropertyBasedRankStage.META_PROPERTY);
        if (metaPropertyRankCollector == null) {
            metaPropertyRankCollector = new MetaPropertyRankCollector();
        }

        // Built only from values already on the metadata, so this step makes no external lookup.
        DBLevelMetaPropertyRankHolder dbLevelMetaPropertyRankHolder = new DBLevelMetaPropertyRankHolder(metaDataInformation.getTablePriority(), metaDataInformation.getColumnPriority(), metaDataInformation.getColumnProperty(), metaDataInformation.getColumnType(), metaDataInformation.getScalarType());

        // Both the service-level and DB-level holders are replaced on every call, so repeated
        // calls refresh them instead of piling them up.
        metaPropertyRankCollector.setRankHolder(serviceLevelMetaPropertyRankHolder, MetaPropertyBasedRankStage.SERVICE_LEVEL_PROPERTY);
        metaPropertyRankCollector.setRankHolder(dbLevelMetaPropertyRankHolder, MetaPropertyBasedRankStage.DB_LEVEL_PROPERTY);

        // Stores the sub-collector back under META_PROPERTY; this is needed when it was newly
        // created above.
        propertyBasedRankCollector.setRankHolder(metaPropertyRankCollector, PropertyBasedRankStage.META_PROPERTY);

        if (addDataProperty) {
            // Two ColumnDataAPI lookups run only when addDataProperty is true: the distinct value
            // count of this column and the largest distinct count of any column in the given
            // database and cluster. If either one throws, the exception propagates and the final
            // write-back to the metadata is skipped.
            int actualCount = ColumnDataAPI.getDistinctDataCount(metaDataInformation.getIDHolder(), dbID, clusterID, request);
            int maxCount = ColumnDataAPI.getMaximumDistinctDataCountInAColumn(dbID, clusterID, request);

            UniqueDataRankHolder uniqueDataRankHolder = new UniqueDataRankHolder(actualCount, maxCount);
            propertyBasedRankCollector.setRankHolder(uniqueDataRankHolder, PropertyBasedRankStage.DATA_PROPERTY);
        }

        // Attaches the collector to the metadata under PROPERTY; this is needed when it was
        // created in this call.
        metaDataInformation.setRankHolder(propertyBasedRankCollector, RankStage.PROPERTY);
    }

    /**
     * to update metadata object history ranks
     */
    public static void updateHistoryRank(MetaDataInfo metaDataInformation) {
        // Follows the same reuse-or-create pattern for the HISTORY collector.
        UserHistoryBasedRankCollector userHistoryBasedRankCollector = (UserHistoryBasedRankCollector) metaDataInformation.getRankHolder(RankStage.HISTORY);

        if (userHistoryBasedRankCollector == null) {
            userHistoryBasedRankCollector = new UserHistoryBasedRankCollector();
        }

        Integer usageFrequency = metaDataInformation.getUsageCount();
        // The second argument is fixed at Integer.MAX_VALUE, whereas the data-property path
        // queries a real maximum count.
        UsageFrequencyRankHolder usageFrequencyRankHolder = new UsageFrequencyRankHolder(usageFrequency, Integer.MAX_VALUE);

        userHistoryBasedRankCollector.setRankHolder(usageFrequencyRankHolder, UsageHistoryRankStage.USAGE_FREQUENCY);
        metaDataInformation.setRankHolder(userHistoryBasedRankCollector, RankStage.HISTORY);
    }

    /**
     * to convert the mapped node's nertype to their corresponding default type
     */
    public static DefaultType getRequiredDefaultType(String nerType) {

        // The guard is required because a switch on a null String throws a NullPointerException.
        if (nerType == null) {
            return null;
        }

        // Matching is exact and case-sensitive, so "datecriteria" maps to DATE, while "Measure" or
        // any other string returns null.
        switch (nerType) {
            case "measure":
                return DefaultType.MEASURE;
            case "dimension":
                return DefaultType.DIMENSION;
            case "datecriteria":
                return DefaultType.DATE;
            default:
                return null;
        }
    }
}
