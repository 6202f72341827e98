/*
 * Accumulates one measure over a primary dimension: a running total, each dimension value's latest
 * measure, and the highest and lowest measures with every dimension value that reached them.
 * updateInsightSubGrp adds sub groups for each primary value over a second dimension, made only
 * when one of the two columns is a date. Callers feed rows through the update methods and read
 * results afterwards; before the first update the getters give null or empty arrays.
 */
package com.zoho.nlp.raz.insights;

import com.zoho.nlp.genericnumber.GenericArithmeticUtil;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InsightData2 {

    protected Numeric totVal;
    /**
     * Holds the same keys as dimDataVSMeaData, since both are updated together; its size is the
     * divisor for the average.
     */
    protected Set<String> dimValSet;

    protected Numeric peakVal = null;
    protected Numeric dipVal = null;

    /**
     * Insertion-ordered, so ties are reported in the order they arrived.
     */
    protected Set<String> peakValDimVals;
    protected Set<String> dipValDimVals;

    protected Map<String, Numeric> dimDataVSMeaData;
    protected Map<String, InsightSubGrp> insightSubGrp = new HashMap<String, InsightSubGrp>();
    
    protected InsightColumn primaryDimCol;
    protected InsightColumn subDimCol;
    protected InsightColumn measureColumn;

    public InsightData2(InsightColumn primaryDimCol, InsightColumn subDimCol, InsightColumn measureColumn) {
        dimDataVSMeaData = new HashMap<String, Numeric>();
        dimValSet = new HashSet<String>();
        peakValDimVals = null;
        dipValDimVals = null;
        this.primaryDimCol = primaryDimCol;
        this.subDimCol = subDimCol;
        this.measureColumn = measureColumn;
    }

    public Numeric getTotalVal() {
        return totVal;
    }

    public Numeric getTotalAvgVal() {
        // Divides the total by the number of distinct dimension values recorded through
        // updateDimMeaValMap, not by the number of updateAggTotVal calls.
        return GenericArithmeticUtil.divide(totVal, dimValSet.size());
    }

    public String[] getAllDimVal() {
        Set<String> allDimValSet = dimDataVSMeaData.keySet();
        // Order follows the HashMap and is not sorted.
        return allDimValSet.toArray(new String[allDimValSet.size()]);
    }

    public void updateAggTotVal(Numeric meaVal) {
        if (totVal == null) {
            totVal = meaVal;
        } else {
            totVal = GenericArithmeticUtil.add(totVal, meaVal);
        }
    }

    public void updateDimMeaValMap(String dimVal, Numeric meaVal) {
        // A repeated dimension value replaces its earlier measure and is counted once.
        dimDataVSMeaData.put(dimVal, meaVal);
        dimValSet.add(dimVal);
    }

    public void udpatePeakDipVal(String dimVal, Numeric measureValue) {
        // Both extremes are checked for every value, so the first value becomes both peak and dip.
        updatePeakVal(dimVal, measureValue);
        updateDipVal(dimVal, measureValue);
    }

    /**
     * Example: feeding A=5, B=7, C=7, D=3 gives peak 7 with {B, C}; the tie at C is appended,
     * while a larger value would start a new set.
     */
    public void updatePeakVal(String dimVal, Numeric meaVal) {
        if (peakVal == null) {
            peakValDimVals = new LinkedHashSet<String>();
            peakValDimVals.add(dimVal);
            peakVal = meaVal;
        } else {
            // meaVal must not be null here, and compareTo needs both values to be the same Numeric
            // type.
            int compVal = meaVal.compareTo(peakVal);
            if (compVal == 0) {
                peakValDimVals.add(dimVal);
            } else if (compVal > 0) {
                peakValDimVals = new LinkedHashSet<String>();
                peakValDimVals.add(dimVal);
                peakVal = meaVal;
            }
        }
    }

    public void updateDipVal(String dimVal, Numeric meaVal) {
        if (dipVal == null) {
            dipValDimVals = new LinkedHashSet<String>();
            dipValDimVals.add(dimVal);
            dipVal = meaVal;
        } else {
            // A smaller value starts a fresh set and equal values join it, so the same example
            // gives dip 3 with {D}.
            int compVal = meaVal.compareTo(dipVal);
            if (compVal == 0) {
                dipValDimVals.add(dimVal);
            } else if (compVal < 0) {
                dipValDimVals = new LinkedHashSet<String>();
                dipValDimVals.add(dimVal);
                dipVal = meaVal;
            }
        }
    }
    
    public void updateInsightSubGrp(String primaryDimVal, String subDimVal, Numeric measureValue, Integer dimLevelIndex) {
        if (primaryDimCol != null && subDimCol != null) {
            ColumnType primaryColType = primaryDimCol.getColumnType();
            ColumnType subDimColType = subDimCol.getColumnType();
            InsightSubGrp insightSubGrp = null;
            
            if (this.insightSubGrp.containsKey(primaryDimVal)) {
                insightSubGrp = this.insightSubGrp.get(primaryDimVal);
            } else {
                // A date primary column takes precedence and yields a plain InsightSubGrp; only a
                // non-date primary with a date sub column yields a DateInsightHolder.
                if (primaryColType != null && primaryColType == ColumnType.DATE) {
                    insightSubGrp = new InsightSubGrp(measureColumn, primaryDimCol, subDimCol, primaryDimVal);
                } else if (subDimColType != null && subDimColType == ColumnType.DATE) {
                    insightSubGrp = new DateInsightHolder(measureColumn, primaryDimCol, subDimCol, primaryDimVal);
                }
                // Neither column is a date, so no sub group is kept and the row is skipped for sub
                // grouping.
                if (insightSubGrp == null) {
                    return;
                }
                this.insightSubGrp.put(primaryDimVal, insightSubGrp);
            }
            // InsightSubGrp takes the measure first and the dimension value second, the reverse of
            // this class's update methods.
            insightSubGrp.updatePeakVal(measureValue, subDimVal);
            insightSubGrp.updateDipVal(measureValue, subDimVal);
        }
    }

    public Numeric getPeakVal() {
        return peakVal;
    }
    
    public Numeric getDipVal() {
        return dipVal;
    }
    
    public String[] getPeakValDimVals() {
        if(peakValDimVals != null) {
            return peakValDimVals.toArray(new String[peakValDimVals.size()]);
        }
        // Empty before any value has been seen.
        return new String[0];
    }
    
    public String[] getDipValDimVals() {
        if(dipValDimVals != null) {
            return dipValDimVals.toArray(new String[dipValDimVals.size()]);
        }
        return new String[0];
    }
    
    public Map<String, InsightSubGrp> getInsightSubGrp(){
        return insightSubGrp;
    }
    
    private Pair<String, Numeric> getFirstIndexVal(List<Pair<String, Numeric>> peakVal) {
        if (peakVal != null && peakVal.size() > 0) {
            return peakVal.get(0);
        }
        return null;
    }

}
