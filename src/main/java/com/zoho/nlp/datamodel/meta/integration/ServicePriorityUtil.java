/*
 * Helpers that classify a holder list by granularity and reduce a holder to the form stored at a
 * given level. The priority classes use that reduced form as their contains probe.
 */
package com.zoho.nlp.datamodel.meta.integration;

import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;

import java.util.List;

public class ServicePriorityUtil {

    public static ServicePriorityLevel getPriorityLevel(List<ConnectorIDHolder> integratedIDHolderList) {
        // The result is the coarsest level any holder needs, starting from COLUMN, so an empty
        // list yields COLUMN, and once SERVICE is reached no later holder changes it. For example,
        // a holder with table and column IDs followed by one with only a table ID gives COLUMN,
        // then TABLE.
        ServicePriorityLevel servicePriorityLevel = ServicePriorityLevel.COLUMN;
        for (ConnectorIDHolder integratedIDHolder : integratedIDHolderList) {
            if (integratedIDHolder.getIDHolder() != null && integratedIDHolder.getIDHolder().getColumnID() != null
                    && !servicePriorityLevel.equals(ServicePriorityLevel.SERVICE)
                    && !servicePriorityLevel.equals(ServicePriorityLevel.TABLE)) {
                servicePriorityLevel = ServicePriorityLevel.COLUMN;
            } else if (integratedIDHolder.getIDHolder() != null && integratedIDHolder.getIDHolder().getTableID() != null
                    && !servicePriorityLevel.equals(ServicePriorityLevel.SERVICE)) {
                servicePriorityLevel = ServicePriorityLevel.TABLE;
            } else {
                servicePriorityLevel = ServicePriorityLevel.SERVICE;
            }
        }
        return servicePriorityLevel;
    }

    public static ConnectorIDHolder getPriorityLevelIDHolder(ConnectorIDHolder connectorIDHolder,
            ServicePriorityLevel servicePriorityLevel) {
        // SERVICE drops the IDHolder, so the probe matches any holder for the connector. TABLE
        // rebuilds the IDHolder from the cluster and table IDs with null as the third argument, so
        // it needs a non-null IDHolder.
        switch (servicePriorityLevel) {
            case SERVICE:
                return new ConnectorIDHolder(connectorIDHolder.getConnectorName(), null);
            case TABLE:
                return new ConnectorIDHolder(connectorIDHolder.getConnectorName(),
                        new IDHolder(connectorIDHolder.getIDHolder().getClusterID(),
                                connectorIDHolder.getIDHolder().getTableID(),
                                null));
            case COLUMN:
                return connectorIDHolder;
            default:
                return connectorIDHolder;
        }
    }
}
