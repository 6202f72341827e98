/*
 * Pairs a Measure with the sort type applied to it, starting at NO_SORT unless the two-argument
 * constructor supplies one; equality, hash and toString all take that sort type into account.
 */
package com.zoho.nlp.raz.narrationEngine.dataHolder;

import com.zoho.nlp.dataholder.Measure;
import com.zoho.nlp.dataholder.SortType;

import java.util.Objects;

public class MeasureChartInfoHolder extends Measure implements ColumnChartInfoHolder{

    private SortType sortTypeApplied;

    public MeasureChartInfoHolder(Measure measure) {
        super(measure);
        sortTypeApplied = SortType.NO_SORT;
    }

    public MeasureChartInfoHolder(Measure measure, SortType appliedSortType) {
        super(measure);
        // A null sort type here makes equals throw NullPointerException, because it calls equals
        // on the field without a null check.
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
        
        if(object instanceof MeasureChartInfoHolder){
            MeasureChartInfoHolder measureChartInfo = (MeasureChartInfoHolder) object;
            return super.equals(measureChartInfo) && sortTypeApplied.equals(measureChartInfo.sortTypeApplied);
        }
            
        return false;
    }
    
    @Override
    public int hashCode(){
        // Starts from 7, multiplies by 83 and adds Objects.hashCode of the sort type, so the
        // result is 581 plus that hash whatever the Measure fields are; changing the sort type
        // while the holder is in a hash-based set breaks lookups for it.
        int measureChartInfoHashCode = 7;
        measureChartInfoHashCode = 83 * measureChartInfoHashCode + Objects.hashCode(this.sortTypeApplied);
        
        return measureChartInfoHashCode;
    }
    
    @Override
    public String toString(){
        String newLine = System.getProperty("line.separator");
        StringBuilder measureChartInfoStringBuilder = new StringBuilder();
        
        measureChartInfoStringBuilder.append(super.toString());
        measureChartInfoStringBuilder.append("sortTypeApplied: ");
        measureChartInfoStringBuilder.append(sortTypeApplied);
        measureChartInfoStringBuilder.append(newLine);
        
        return measureChartInfoStringBuilder.toString();
    }
}
