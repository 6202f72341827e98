/*
 * Tracks a value per dimension key and keeps running peak and dip values, with every key that ties
 * for each. Each update call compares the new value against the inherited peakVal or dipVal. The
 * peak, dip and key sets are replaced or extended on each update, and their getters read them
 * afterwards.
 */
package com.zoho.nlp.insights;

import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.dataholder.Insight4;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class NonDateInsight extends Insight4{
	
	private Set<String> peakValKeys;
	private Set<String> dipValKeys;
	private Map<String, Numeric> keyVSVal = new HashMap<String, Numeric>();

	@Override
	public void updateKeyVal(String dimVal, Numeric meaVal) {
		// A repeated dimVal overwrites its earlier value, so getDimKeys returns each key once.
		keyVSVal.put(dimVal, meaVal);
	}
	
	@Override
	public void udpatePeakDipVal(String dimKey, Numeric measureValue) {
		updatePeakVal(dimKey, measureValue);
		updateDipVal(dimKey, measureValue);
	}
	
	/**
	 * The first call sets the peak. A later equal value adds its key to the tie set, and a larger
	 * one starts a fresh set. For example, updating with 5, 5 and then 7 ends with peakVal 7 and
	 * keys of the third call only; a smaller value changes nothing.
	 */
	public void updatePeakVal(String dimKey, Numeric meaVal) {
		
		if(peakVal == null) {
			peakValKeys = new LinkedHashSet<String>();
			peakValKeys.add(dimKey);
			peakVal = meaVal;
		}
		else {
			int compVal = meaVal.compareTo(peakVal);
			if(compVal == 0) {
				peakValKeys.add(dimKey);
			}
			else if(compVal > 0){
				peakValKeys = new LinkedHashSet<String>();
				peakValKeys.add(dimKey);
				peakVal = meaVal;
			}
		}
	}
	
	/**
	 * Mirrors updatePeakVal with the comparison reversed, so a strictly smaller value resets the
	 * set and an equal one joins it.
	 */
	public void updateDipVal(String dimVal, Numeric meaVal) {
		
		if(dipVal == null) {
			dipValKeys = new LinkedHashSet<String>();
			dipValKeys.add(dimVal);
			dipVal = meaVal;
		}
		else {
			int compVal = meaVal.compareTo(dipVal);
			if(compVal == 0) {
				dipValKeys.add(dimVal);
			}
			else if(compVal < 0){
				dipValKeys = new LinkedHashSet<String>();
				dipValKeys.add(dimVal);
				dipVal = meaVal;
			}
		}
	}
	
	public String[] getDimKeys() {
		Set<String> dimKeys = keyVSVal.keySet();
		return dimKeys.toArray(new String[dimKeys.size()]);
	}
	
	/**
	 * The key sets are created only by the first update call, so these getters need at least one
	 * prior update. Keys come back in the order they were added.
	 */
	public String[] getPeakValKeys() {
		return peakValKeys.toArray(new String[peakValKeys.size()]);
	}
	
	public String[] getDipValKeys() {
		return dipValKeys.toArray(new String[dipValKeys.size()]);
	}

}
