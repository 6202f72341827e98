/*
 * Abstract holder for one group's running total plus its peak and dip measure values and the
 * primary dimension value it belongs to. Subclasses decide how keys, peak and dip are tracked
 * through the two abstract update methods, while the total is summed here.
 */
package com.zoho.nlp.raz.insights;

import com.zoho.nlp.genericnumber.GenericArithmeticUtil;
import com.zoho.nlp.genericnumber.Numeric;

public abstract class Insight {
    
    protected Numeric totVal;
    protected Numeric peakVal;
    protected Numeric dipVal;
    protected String primaryDimVal;
    
    public void setPeakVal(Numeric peakVal) {
        this.peakVal = peakVal;
    }
    
    public void setDipVal(Numeric dipVal) {
        this.dipVal = dipVal;
    }
    
    public void setTotalVal(Numeric totVal) {
        this.totVal = totVal;
    }
    
    /**
     * The total stays null until the first call, which stores that measure as given; later calls
     * sum through GenericArithmeticUtil.add.
     */
    public void updateAggTotVal(Numeric meaVal) {
        if(totVal == null) {
            totVal = meaVal; 
        } else {
            totVal = GenericArithmeticUtil.add(totVal, meaVal);
        }
    }
    
    public abstract void updateKeyVal(String key, Numeric value);
    
    public abstract void udpatePeakDipVal(String dimVal, Numeric measureValue);
    
    public Numeric getPeakVal() {
        return peakVal;
    }
    
    public Numeric getDipVal() {
        return dipVal;
    }
    
    public Numeric getTotVal() {
        return totVal;
    }

    public void setPrimaryDimVal(String primaryDimVal) {
        this.primaryDimVal = primaryDimVal;
    }
    
}
