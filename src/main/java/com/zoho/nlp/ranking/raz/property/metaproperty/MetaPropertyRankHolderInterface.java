/*
 * Marks rank holders that the meta-property collector can store per stage, adding nothing to the
 * property-based holder contract.
 */
package com.zoho.nlp.ranking.raz.property.metaproperty;

import com.zoho.nlp.ranking.raz.property.PropertyBasedRankHolderInterface;

public interface MetaPropertyRankHolderInterface<RH extends PropertyBasedRankHolderInterface> extends PropertyBasedRankHolderInterface<RH> {

}
