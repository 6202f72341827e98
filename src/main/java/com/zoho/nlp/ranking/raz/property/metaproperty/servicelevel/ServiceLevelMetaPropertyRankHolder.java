/*
 * Scores connector priorities as the service-level meta-property rank, a weighted sum of three
 * values each passed through RankingUtil.normalizer. With the present weights of 1, 0 and 0, only
 * connectorPriority affects the result.
 */
package com.zoho.nlp.ranking.raz.property.metaproperty.servicelevel;

import com.zoho.nlp.ranking.raz.property.metaproperty.MetaPropertyRankHolderInterface;
import com.zoho.nlp.ranking.util.RankingUtil;

public class ServiceLevelMetaPropertyRankHolder implements MetaPropertyRankHolderInterface<ServiceLevelMetaPropertyRankHolder>{
	double connectorPriority;
	double tableConnectorPriority;
	double columnConnectorPriority;
	
	/**
	 * The table and column priorities stay at 0 here, which leaves the rank unchanged because
	 * their weights are 0.
	 */
	public ServiceLevelMetaPropertyRankHolder(double connectorPriority) {
		this.connectorPriority = connectorPriority;
	}
	
	public ServiceLevelMetaPropertyRankHolder(double connectorPriority, double tableConnectorPriority, double columnConnectorPriority) {
		this.connectorPriority = connectorPriority;
		this.tableConnectorPriority = tableConnectorPriority;
		this.columnConnectorPriority = columnConnectorPriority;
	}
	
	/**
	 * Keeps the argument when one is given, so the most recently set holder for a stage replaces the earlier one.
	 */
	@Override
	public ServiceLevelMetaPropertyRankHolder updateRank(Object obj) {
		return obj == null ? this : (ServiceLevelMetaPropertyRankHolder)obj;
	}

	@Override
	public Double getRank() {
		// connectorPriority is normalized with bound arguments 1 and 0, while the table and column
		// priorities use 10 and 0.
		return ((ServiceLevelMetaPropertyRankConstants.CONNECTORPRIORITY_RANK_CONTRIBUTION
					*RankingUtil.normalizer(1, 0, connectorPriority))
				+ (ServiceLevelMetaPropertyRankConstants.TABLE_CONNECTORPRIORITY_RANK_CONTRIBUTION
							*RankingUtil.normalizer(10, 0, tableConnectorPriority))
				+ (ServiceLevelMetaPropertyRankConstants.COLUMN_CONNECTORPRIORITY_RANK_CONTRIBUTION
							*RankingUtil.normalizer(10, 0, columnConnectorPriority)));
	}
	
}
