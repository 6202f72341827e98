/*
 * Filters a mapper combination's entities down to the analytics entities of one kind, keeping the
 * order they have in the combination.
 */
package com.zoho.nlp.mapper;

import com.zoho.nlp.analytics.mapper.AnalyticsEntityInfo;
import com.zoho.nlp.querydetails.QDEntityType;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers over mapper combinations.
 */
public class MapperUtil {

    private MapperUtil() {
    }

    /**
     * The combination's analytics entities of the given kind, in order.
     */
    public static AnalyticsEntityInfo[] getTargetEntityInfo(MapperCombination mapperCombination, QDEntityType entityType) {
        List<AnalyticsEntityInfo> targetEntityInfos = new ArrayList<>();
        for (EntityInfo entityInfo : mapperCombination.getEntityInfoArr()) {
            // Entities of any other EntityInfo subclass are skipped, and entityType must not be
            // null because equals is called on it.
            if (entityInfo instanceof AnalyticsEntityInfo && entityType.equals(entityInfo.getEntityType())) {
                targetEntityInfos.add((AnalyticsEntityInfo) entityInfo);
            }
        }
        // When nothing matches, the result is an empty array, not null.
        return targetEntityInfos.toArray(new AnalyticsEntityInfo[targetEntityInfos.size()]);
    }
}
