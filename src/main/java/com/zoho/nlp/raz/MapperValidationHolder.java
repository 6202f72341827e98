/*
 * Value object for one combination of table IDs, split into view and filter dimensions and
 * measures. It also carries an optional pair, relDistanceAndNoOftables, set after construction.
 * Equality and hashing use only the four sets, so holders with the same tables collapse in
 * hash-based collections whatever that pair holds.
 */
package com.zoho.nlp.raz;

import com.zoho.nlp.dataholder.Pair;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

class MapperValidationHolder {

    private final Set<Long> viewDimensionIDs, filterDimensionIDs, viewMeasureIDs, filterMeasureIDs;
    /**
     * Null until setRelInfo is called, and not part of equals or hashCode.
     */
    Pair<Double,Integer> relDistanceAndNoOftables;

    /**
     * The given sets are stored as they are, so later changes to them change this holder's
     * equality and hash.
     */
    public MapperValidationHolder(Set<Long> viewDimensionIDs, Set<Long> filterDimensionIDs, Set<Long> viewMeasureIDs, Set<Long> filterMeasureIDs) {
        this.viewDimensionIDs = viewDimensionIDs;
        this.filterDimensionIDs = filterDimensionIDs;
        this.viewMeasureIDs = viewMeasureIDs;
        this.filterMeasureIDs = filterMeasureIDs;
        this.relDistanceAndNoOftables = null;
    }
    /**
     * Copies each array into a new set, dropping duplicate IDs: {3,3,4} becomes {3,4}.
     */
    public MapperValidationHolder(Long[] viewDimensionIDs, Long[] filterDimensionIDs, Long[] viewMeasureIDs, Long[] filterMeasureIDs) {
        this(new HashSet(Arrays.asList(viewDimensionIDs)),new HashSet(Arrays.asList(filterDimensionIDs)),new HashSet(Arrays.asList(viewMeasureIDs)),new HashSet(Arrays.asList(filterMeasureIDs)));
    }

    public Set<Long> getViewDimension() {
        return viewDimensionIDs;
    }
    public Set<Long> getFilterDimension() {
        return filterDimensionIDs;
    }
    public Set<Long> getViewMeasures() {
        return viewMeasureIDs;
    }
    public Set<Long> getFilterMeasures() {
        return filterMeasureIDs;
    }
    public void setRelInfo(Pair<Double,Integer> relInfo){
        relDistanceAndNoOftables = relInfo;
    }
    public Pair<Double,Integer> getRelInfo(){
        return relDistanceAndNoOftables;
    } 
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof MapperValidationHolder) {
            MapperValidationHolder mvHolder = (MapperValidationHolder) obj;
            // Equal sizes plus containsAll compare each pair of sets regardless of element order.
            return (this.viewDimensionIDs.size() == mvHolder.viewDimensionIDs.size() && this.viewMeasureIDs.size() == mvHolder.viewMeasureIDs.size() && this.filterDimensionIDs.size() == mvHolder.filterDimensionIDs.size() && this.filterMeasureIDs.size() == mvHolder.filterMeasureIDs.size() && this.viewDimensionIDs.containsAll(mvHolder.viewDimensionIDs) && this.viewMeasureIDs.containsAll(mvHolder.viewMeasureIDs) && this.filterDimensionIDs.containsAll(mvHolder.filterDimensionIDs) && this.filterMeasureIDs.containsAll(mvHolder.filterMeasureIDs));
        }
        return false;
    }
    @Override
    public int hashCode() {
        int hash = 7;
        // Set.hashCode sums element hashes, so equal sets hash equally and this stays consistent
        // with equals.
        hash = 11 * hash + Objects.hashCode(this.viewDimensionIDs);
        hash = 11 * hash + Objects.hashCode(this.filterDimensionIDs);
        hash = 11 * hash + Objects.hashCode(this.viewMeasureIDs);
        hash = 11 * hash + Objects.hashCode(this.filterMeasureIDs);
        return hash;
    }
}
