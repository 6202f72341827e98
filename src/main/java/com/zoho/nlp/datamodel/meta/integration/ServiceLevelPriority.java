/*
 * Top of a three-tier priority chain: it keeps one service-level list per instance and hands table
 * and column lists to a TableLevelServicePriority, which passes column lists on again. Lookups try
 * the lower tiers first, so a column match beats a table match and both beat the service list. A
 * service-level match needs only the connector name, because the probe carries a null IDHolder.
 */
package com.zoho.nlp.datamodel.meta.integration;

import com.zoho.nlp.dataholder.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class ServiceLevelPriority implements ServicePriorityInterface, Serializable {

    private static ServicePriorityLevel level = ServicePriorityLevel.SERVICE;

    List<ConnectorIDHolder> serviceLevelPriorities;

    /**
     * Table- and column-level priorities are delegated down this chain. The column-level set is
     * shared by all instances.
     */
    private TableLevelServicePriority tableLevelServicePriority = new TableLevelServicePriority();
    private static final Logger LOGGER = Logger.getLogger(ServiceLevelPriority.class.getName());

    public ServiceLevelPriority() {
        this.serviceLevelPriorities = new ArrayList<>(0);
    }

    @Override
    public void addPriority(ServicePriorityLevel servicePriorityLevel, List<ConnectorIDHolder> idHolders) {
        if (servicePriorityLevel.equals(ServiceLevelPriority.level)) {
            // Replaces the current list rather than merging into it, with no check for holders
            // already present at other levels.
            this.serviceLevelPriorities = idHolders;
        } else {
            this.tableLevelServicePriority.addPriority(servicePriorityLevel, idHolders);
        }
    }

    @Override
    public Pair<ServicePriorityLevel, List<ConnectorIDHolder>> getPriority(ConnectorIDHolder idHolder) {
        Pair<ServicePriorityLevel, List<ConnectorIDHolder>> idHolders = this.tableLevelServicePriority
                .getPriority(idHolder);

        if (idHolders == null) {
            // Reached only when no column or table list matched. For example, a holder for
            // connector "sales" with table 5 matches here if the service list holds any "Sales"
            // entry.
            if (this.serviceLevelPriorities
                    .contains(ServicePriorityUtil.getPriorityLevelIDHolder(idHolder, ServiceLevelPriority.level))) {
                idHolders = new Pair<>(ServiceLevelPriority.level, this.serviceLevelPriorities);
            }
        }
        return idHolders;

    }

    @Override
    public List<ConnectorIDHolder> getPriority(ConnectorIDHolder iDHolder,
            ServicePriorityLevel servicePriorityLevel) {
        if (ServiceLevelPriority.level == servicePriorityLevel) {

            if (this.serviceLevelPriorities
                    .contains(
                            ServicePriorityUtil.getPriorityLevelIDHolder(iDHolder, servicePriorityLevel))) {
                return this.serviceLevelPriorities;
            }

        }
        return null;
    }

}
