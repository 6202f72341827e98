/*
 * Attaches to a Dimension the sort type applied to it, NO_SORT by default, and counts that sort
 * type in equality, hashing and the text form.
 */
package com.zoho.nlp.raz.narrationEngine.dataHolder;

import com.zoho.nlp.dataholder.Dimension;
import com.zoho.nlp.dataholder.SortType;

import java.util.Objects;

public class DimensionChartInfoHolder extends Dimension implements ColumnChartInfoHolder {

    private SortType sortTypeApplied;

    public DimensionChartInfoHolder(Dimension dimension) {
        super(dimension);
        sortTypeApplied = SortType.NO_SORT;

    }

    public DimensionChartInfoHolder(Dimension dimension, SortType appliedSortType) {
        super(dimension);
        // Keep this non-null: equals calls equals on this field directly.
        sortTypeApplied = appliedSortType;
    }

    public SortType getSortTypeApplied() {
        return sortTypeApplied;
    }

    public void setSortTypeApplied(SortType sortTypeApplied) {
        this.sortTypeApplied = sortTypeApplied;
    }
    
    @Override
    public boolean equals(Object object) {
        
        if(object instanceof DimensionChartInfoHolder){
            DimensionChartInfoHolder dimChartInfo = (DimensionChartInfoHolder) object;
            return super.equals(dimChartInfo) && sortTypeApplied.equals(dimChartInfo.sortTypeApplied);
        }
        
        return false;
    }
    
    @Override
    public int hashCode(){
        // The hash is 83 * 7 = 581 plus Objects.hashCode of the sort type and ignores the
        // Dimension fields, which still matches equals; changing the sort type through the setter
        // changes it, so do that before the holder enters a hash-based set.
        int dimChartInfoHashCode = 7;
        dimChartInfoHashCode = 83 * dimChartInfoHashCode + Objects.hashCode(this.sortTypeApplied);
        
        return dimChartInfoHashCode;
    }
    
    @Override
    public String toString(){
        // Appends one line after the inherited text, using the platform line separator.
        String newLine = System.getProperty("line.separator");
        StringBuilder dimChartInfoStringBuilder = new StringBuilder();
        
        dimChartInfoStringBuilder.append(super.toString());
        dimChartInfoStringBuilder.append("sortTypeApplied: ");
        dimChartInfoStringBuilder.append(sortTypeApplied);
        dimChartInfoStringBuilder.append(newLine);
        
        return dimChartInfoStringBuilder.toString();
    }
}
