/*
 * Tracks, for one primary dimension value, the highest and lowest measure values seen across
 * secondary dimension values. It keeps every secondary value that ties at the extreme, in
 * first-seen order. Callers feed pairs through updatePeakVal and updateDipVal and then read the
 * extremes and their dimension values.
 */
package com.zoho.nlp.raz.insights;

import com.zoho.nlp.genericnumber.GenericArithmeticUtil;
import com.zoho.nlp.genericnumber.Numeric;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * This class handles the grouping of various Insights
 *	for multiple dimension columns
 *
 */
public class InsightSubGrp {

	/**
	 * The primary dimension value this group covers, fixed at construction.
	 */
	protected String primaryDimVal;

	protected Numeric peakVal;
	protected Numeric dipVal;
	
	/**
	 * Null until the first update, then a LinkedHashSet, so ties keep insertion order and a
	 * repeated dimension value is stored once.
	 */
	protected Set<String> peakValDimVals;
	protected Set<String> dipValDimVals;
	
	protected InsightColumn primaryMeaCol;
	protected InsightColumn primaryDimCol;
	protected InsightColumn secondaryDimCol;
	
	public InsightSubGrp(InsightColumn primaryMeaCol, InsightColumn primaryDimCol, InsightColumn secondaryDimCol, String primaryDimVal) {
		this.primaryMeaCol = primaryMeaCol;
		this.primaryDimCol = primaryDimCol;
		this.secondaryDimCol = secondaryDimCol;
		this.primaryDimVal = primaryDimVal;
	}
	
	/**
	 * A first value seeds the peak. A strictly larger value replaces both the peak and the set. An
	 * equal value adds a tie, and a smaller value is ignored. For example, 5 for A, 7 for B, then
	 * 7 for C leave peak 7 with {B, C}.
	 */
	public void updatePeakVal(Numeric meaVal, String dimVal) {
		if(peakVal == null) {
			peakValDimVals = new LinkedHashSet<String>();
			peakValDimVals.add(dimVal);
			peakVal = meaVal;
		} else {
			int compareVal = GenericArithmeticUtil.compareTo(meaVal, peakVal);
			if(compareVal > 0) {
				peakValDimVals = new LinkedHashSet<String>();
				peakValDimVals.add(dimVal);
				peakVal = meaVal;
			} else if(compareVal == 0) {
				peakValDimVals.add(dimVal);
				peakVal = meaVal;
			}
		}
	}
	
	/**
	 * Mirrors updatePeakVal with the comparison reversed. For example, 5 for A, 3 for B, then 3
	 * for C leave dip 3 with {B, C}.
	 */
	public void updateDipVal(Numeric meaVal, String dimVal) {
		if(dipVal == null) {
			dipValDimVals = new LinkedHashSet<String>();
			dipValDimVals.add(dimVal);
			dipVal = meaVal;
		} else {
			int compareVal = GenericArithmeticUtil.compareTo(meaVal, dipVal);
			if(compareVal < 0) {
				dipValDimVals = new LinkedHashSet<String>();
				dipValDimVals.add(dimVal);
				dipVal = meaVal;
			} else if(compareVal == 0) {
				dipValDimVals.add(dimVal);
				dipVal = meaVal;
			}
		}
	}
	
	public Numeric getPeakVal() {
		return peakVal;
	}

	public Numeric getDipVal() {
		return dipVal;
	}
	
	/**
	 * Returns a new array each call, and an empty one before any update, so callers need no null
	 * check.
	 */
	public String[] getPeakValDimVals() {
		if(peakValDimVals != null) {
			return peakValDimVals.toArray(new String[peakValDimVals.size()]);
		} else {
			return new String[0];
		}
	}

	public String[] getDipValDimVals() {
		if(dipValDimVals != null) {
			return dipValDimVals.toArray(new String[dipValDimVals.size()]);
		} else {
			return new String[0];
		}
	}

	public InsightColumn getPrimaryMeaCol() {
		return primaryMeaCol;
	}

	public InsightColumn getPrimaryDimCol() {
		return primaryDimCol;
	}

	public InsightColumn getSecondaryDimCol() {
		return secondaryDimCol;
	}
	
	public String getPrimaryDimVal() {
		return primaryDimVal;
	}
}
