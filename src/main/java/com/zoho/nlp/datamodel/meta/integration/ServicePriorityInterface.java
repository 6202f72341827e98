/*
 * Contract for storing connector priority lists at a level and finding the list that contains a
 * holder, either at any level or at one named level.
 */
package com.zoho.nlp.datamodel.meta.integration;

import com.zoho.nlp.dataholder.Pair;

import java.util.List;

public interface ServicePriorityInterface {

    public void addPriority(ServicePriorityLevel servicePriorityLevel, List<ConnectorIDHolder> idHolders);

    public Pair<ServicePriorityLevel, List<ConnectorIDHolder>> getPriority(
            ConnectorIDHolder servicePriorityLevelIDHolder);

    List<ConnectorIDHolder> getPriority(ConnectorIDHolder iDHolder, ServicePriorityLevel servicePriorityLevel);

}
