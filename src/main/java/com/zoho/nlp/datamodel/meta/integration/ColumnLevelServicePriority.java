/*
 * Stores column-level connector priority lists in one static set shared by every instance, and
 * finds the list that holds a given connector holder. addPriority only accepts lists tagged
 * COLUMN. It drops a list outright when any of its holders already sits in a stored list. Lookups
 * probe each stored list with the holder itself, since the column-level form of a holder is the
 * holder unchanged.
 */
package com.zoho.nlp.datamodel.meta.integration;

import com.zoho.nlp.dataholder.Pair;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ColumnLevelServicePriority implements ServicePriorityInterface, Serializable {

    private static ServicePriorityLevel level = ServicePriorityLevel.COLUMN;

    /**
     * Static, so every instance shares one set. It is created by the first constructor call and
     * kept by later ones, so priorities added through earlier instances remain.
     */
    private static Set<List<ConnectorIDHolder>> columnLevelServicePrioritiesSet;

    private final static Logger LOGGER = Logger.getLogger(ColumnLevelServicePriority.class.getName());

    public ColumnLevelServicePriority() {
        if (ColumnLevelServicePriority.columnLevelServicePrioritiesSet == null) {
            ColumnLevelServicePriority.columnLevelServicePrioritiesSet = new HashSet<>();
        }
    }

    @Override
    public void addPriority(ServicePriorityLevel servicePriorityLevel, List<ConnectorIDHolder> idHolders) {
        if (servicePriorityLevel.equals(ColumnLevelServicePriority.level)) {
            // Rejection is all-or-nothing: one holder already present, found through this class's
            // own lookup, keeps the whole list out, and nothing is logged.
            boolean isAlreadyPrioritySet = false;
            for (ConnectorIDHolder iDHolder : idHolders) {
                if (getPriority(iDHolder) != null) {
                    isAlreadyPrioritySet = true;
                }
            }
            if (!isAlreadyPrioritySet) {
                // The set hashes each list by its contents, so a list should not be changed after
                // it is added, and a list equal to a stored one adds nothing.
                ColumnLevelServicePriority.columnLevelServicePrioritiesSet.add(idHolders);
            }
        } else {
            ColumnLevelServicePriority.LOGGER.log(Level.INFO, "PriorityLevel is not set");
        }
    }

    @Override
    public Pair<ServicePriorityLevel, List<ConnectorIDHolder>> getPriority(ConnectorIDHolder idHolder) {
        for (List<ConnectorIDHolder> iDHolders : ColumnLevelServicePriority.columnLevelServicePrioritiesSet) {
            if (iDHolders.contains(ServicePriorityUtil.getPriorityLevelIDHolder(idHolder,
                    ColumnLevelServicePriority.level))) {
                return new Pair<>(ColumnLevelServicePriority.level, iDHolders);
            }
        }
        return null;
    }

    @Override
    public List<ConnectorIDHolder> getPriority(ConnectorIDHolder iDHolder,
            ServicePriorityLevel servicePriorityLevel) {
        // Answers only for COLUMN; any other level returns null without searching.
        if (ColumnLevelServicePriority.level == servicePriorityLevel) {
            for (List<ConnectorIDHolder> iDHolders : ColumnLevelServicePriority.columnLevelServicePrioritiesSet) {
                if (iDHolders.contains(ServicePriorityUtil.getPriorityLevelIDHolder(iDHolder, servicePriorityLevel))) {
                    return iDHolders;
                }
            }
        }
        return null;
    }

}
