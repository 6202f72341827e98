/*
 * Marker type for rank holders built from usage history; it adds no methods.
 */
package com.zoho.nlp.ranking.raz.history;

import com.zoho.nlp.ranking.datamodel.RankHolderInterface;

public interface UsageHistoryRankHolderInterface<RH extends RankHolderInterface> extends RankHolderInterface<RH> {
}
