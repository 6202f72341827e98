/*
 * Holds the running figures for one insight: a total, a peak, a dip and the primary dimension
 * value. Subclasses decide how each keyed value updates the peak, dip and other state, while the
 * total can be set outright or accumulated here. All figures are null until first set.
 */
package com.zoho.nlp.insights.dataholder;

import com.zoho.nlp.genericnumber.GenericArithmeticUtil;
import com.zoho.nlp.genericnumber.Numeric;

public abstract class Insight4 {

    protected Numeric totVal;
    protected Numeric peakVal;
    protected Numeric dipVal;
    protected String primaryDimVal;

    public void setPeakVal(Numeric newPeakVal) {
        peakVal = newPeakVal;

    }

    public void setDipVal(Numeric newDipVal) {
        dipVal = newDipVal;
    }

    public void setTotalVal(Numeric newTotVal) {
        totVal = newTotVal;
    }

    /**
     * The first value becomes the total and later ones are added to it, so adding 5 and then 3 to
     * a null total leaves 8.
     */
    public void updateAggTotVal(Numeric meaVal) {
        if (totVal == null) {
            totVal = meaVal;
        } else {
            totVal = GenericArithmeticUtil.add(totVal, meaVal);
        }
    }

    public abstract void updateKeyVal(String primaryDimKey, Numeric val);

    public abstract void udpatePeakDipVal(String primaryDimKey, Numeric val);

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
