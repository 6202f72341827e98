/*
 * Middle tier of the priority chain: it keeps table-level lists in a per-instance set and passes
 * every other level to a ColumnLevelServicePriority, whose set is static and shared. Lookups check
 * the column tier first and fall back to the table lists, probing with the holder reduced to its
 * cluster and table IDs. A table-level list is refused when any of its holders is already found at
 * column or table level.
 */
package com.zoho.nlp.datamodel.meta.integration;

import com.zoho.nlp.dataholder.Pair;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

public class TableLevelServicePriority implements ServicePriorityInterface, Serializable {

    private static ServicePriorityLevel level = ServicePriorityLevel.TABLE;
    private Set<List<ConnectorIDHolder>> tableLevelServicePrioritiesSet;
    private ColumnLevelServicePriority columnLevelServicePriority;
    private static final Logger LOGGER = Logger.getLogger(TableLevelServicePriority.class.getName());

    public TableLevelServicePriority() {
        tableLevelServicePrioritiesSet = new HashSet<>();
        // The column-level set is shared, so priorities added through other instances stay.
        this.columnLevelServicePriority = new ColumnLevelServicePriority();
    }

    @Override
    public void addPriority(ServicePriorityLevel servicePriorityLevel, List<ConnectorIDHolder> idHolders) {
        if (servicePriorityLevel.equals(TableLevelServicePriority.level)) {
            boolean isAlreadyPrioritySet = false;
            for (ConnectorIDHolder iDHolder : idHolders) {
                // Uses the one-argument lookup, so a holder already in a column-level list also
                // blocks the new table list.
                if (getPriority(iDHolder) != null) {
                    isAlreadyPrioritySet = true;
                }
            }
            if (!isAlreadyPrioritySet) {
                tableLevelServicePrioritiesSet.add(idHolders);
            }
        } else {
            // Any level but TABLE goes down; the column tier logs and ignores anything that is not
            // COLUMN.
            columnLevelServicePriority.addPriority(servicePriorityLevel, idHolders);
        }
    }

    @Override
    public Pair<ServicePriorityLevel, List<ConnectorIDHolder>> getPriority(ConnectorIDHolder idHolder) {
        Pair<ServicePriorityLevel, List<ConnectorIDHolder>> idHolders = this.columnLevelServicePriority
                .getPriority(idHolder);

        if (idHolders == null) {
            // The loop has no break, so when several lists match, the one iterated last wins, and
            // HashSet iteration order is unspecified.
            for (List<ConnectorIDHolder> iDHolders : tableLevelServicePrioritiesSet) {

                if (iDHolders
                        .contains(ServicePriorityUtil.getPriorityLevelIDHolder(idHolder, TableLevelServicePriority.level))) {
                    idHolders = new Pair<>(TableLevelServicePriority.level, iDHolders);
                }
            }
        } else {
            return idHolders;
        }
        return idHolders;
    }

    @Override
    public List<ConnectorIDHolder> getPriority(ConnectorIDHolder iDHolder,
            ServicePriorityLevel servicePriorityLevel) {
        // Looks only at this tier's lists; column-level lists are not consulted here.
        if (TableLevelServicePriority.level == servicePriorityLevel) {
            for (List<ConnectorIDHolder> iDHolders : tableLevelServicePrioritiesSet) {
                if (iDHolders
                        .contains(ServicePriorityUtil.getPriorityLevelIDHolder(iDHolder, servicePriorityLevel))) {
                    return iDHolders;
                }
            }

        }
        return null;
    }

}
