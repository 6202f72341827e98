/*
 * Pairs a connector name with an optional IDHolder and defines the equality the priority classes
 * rely on when they call contains on stored lists. Connector names compare ignoring case.
 */
package com.zoho.nlp.datamodel.meta.integration;

import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;

import java.util.Objects;

public class ConnectorIDHolder {

    private final IDHolder idHolder;
    private final String connectorName;

    public ConnectorIDHolder(String connectorName, IDHolder idHolder) {
        this.idHolder = idHolder;
        this.connectorName = connectorName;
    }

    public IDHolder getIDHolder() {
        return idHolder;
    }

    public String getConnectorName() {
        return connectorName;
    }

    // A null idHolder matches any holder of the same connector.
    @Override
    public boolean equals(Object integratedIDHolder) {
        // The cast assumes the argument is a ConnectorIDHolder. Because the null check looks only
        // at this side, a probe with a null IDHolder matches a stored holder for its connector
        // even when the stored holder has an IDHolder.
        ConnectorIDHolder connectorIDHolder = (ConnectorIDHolder) integratedIDHolder;
        if (connectorName.toLowerCase().equals(connectorIDHolder.connectorName.toLowerCase())) {
            if (this.idHolder != null && !this.idHolder.equals(connectorIDHolder.idHolder)) {
                return false;
            }
            return true;
        } else {
            return false;
        }

    }

    @Override
    public int hashCode() {
        int hash = 7;
        // The idHolder is left out: a null idHolder equals any holder of the same connector.
        hash = 67 * hash + Objects.hashCode(this.connectorName == null ? null : this.connectorName.toLowerCase());
        return hash;
    }
}
