/*
 * Marker type for property-based rank holders; it adds no methods.
 */
package com.zoho.nlp.ranking.raz.property;

import com.zoho.nlp.ranking.datamodel.RankHolderInterface;

public interface PropertyBasedRankHolderInterface<RH extends RankHolderInterface> extends RankHolderInterface<RH> {
}
