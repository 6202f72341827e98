package com.zoho.nlp.translation.plugin.reports;

import com.zoho.nlp.translation.datastructure.IndvCriteria;
import com.zoho.nlp.translation.datastructure.numeric.NumericCriteria;
import com.zoho.nlp.translation.datastructure.numeric.NumericIndvCriteria;
import com.zoho.nlp.translation.datastructure.numeric.NumericRangeCriteria;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Turns parsed numeric criteria into ReportsFilter entries for reports.
 */
public class ReportsNumericPlugin {

    private static final Logger LOGGER = Logger.getLogger(ReportsNumericPlugin.class.getName());

    /**
     * Takes a NumericCriteria as input and returns ReportsFilter for the
     * criteria
     *
     * @param numericCriteriaQueryDetails
     * @return
     */
    public ReportsFilter[] pluginOperation(NumericCriteria numericCriteriaQueryDetails) {
        // Individual filters come first in their given order, then at most one range filter; if
        // both parts are absent the result is an empty array.
        ArrayList<ReportsFilter> reportsFilter = new ArrayList<ReportsFilter>();
        /*=======converting IndvCriteria to ReportsFilter==========*/
        if (numericCriteriaQueryDetails.getNumericIndvCriteria() != null) {
            for (NumericIndvCriteria numericIndvCriteria : numericCriteriaQueryDetails.getNumericIndvCriteria()) {
                reportsFilter.add(transformIndvCriteria(numericIndvCriteria));
            }
        }
        /*=======converting RangeCriteria to ReportsFilter==========*/
        if (numericCriteriaQueryDetails.getNumericRangeCriteria() != null) {
            ReportsFilter tempReportsFilter = transformRangeCriteria(numericCriteriaQueryDetails.getNumericRangeCriteria());
            if (tempReportsFilter != null) {
                reportsFilter.add(tempReportsFilter);
            }
        }
        return reportsFilter.toArray(new ReportsFilter[reportsFilter.size()]);
    }

    /**
     * Takes a NumericRangeCriteria as input and returns ReportsFilter for the
     * NumericRangeCriteria
     *
     * @param numRangeCriteria
     * @return
     */
    private ReportsFilter transformRangeCriteria(NumericRangeCriteria[] numRangeCriteria) {
        // Each criterion that yields a range text replaces the previous result, so only the last
        // one is returned; null when none does.
        ReportsFilter indvFilter = null;
        for (int i = 0; i < numRangeCriteria.length; i++) {
            NumericRangeCriteria numericRangeCriteria = numRangeCriteria[i];
            Double startValue = null;
            Double endValue = null;
            IndvCriteria.Interval startValueType = null;            
            IndvCriteria.Interval endValueType = null;
            Boolean relConditon = getRelCondition(numericRangeCriteria.getRelCondition());
            if (numericRangeCriteria.getStartValue() != null) {
                startValue = numericRangeCriteria.getStartValue().getNumValue();
                startValueType = numericRangeCriteria.getStartValue().getInterval();
            }
            if (numericRangeCriteria.getEndValue() != null) {
                endValue = numericRangeCriteria.getEndValue().getNumValue();
                endValueType = numericRangeCriteria.getEndValue().getInterval();
            }
            NumericRangeCriteria.RangeType rangeType = numericRangeCriteria.getRangeType();
            String rangeValue = null;
            // BETWEEN needs both values and writes the lower one first: start 50 and end 10 give
            // "10.0 to 50.0".
            if (rangeType == NumericRangeCriteria.RangeType.BETWEEN) {
                /*=======we do not know whether end value is included or excluded, so i am keeping this additional check here=========*/
                Boolean isOpenInterval = true;
                // Keeps the original end value for the swap below.
                Double tempValue = endValue;
                /*=======Swapping if start value is greater than endValue======*/
                if (startValue != null && endValue != null && startValue > endValue) {
                    endValue = startValue;
                    startValue = tempValue;
                }
                if (startValue != null && endValue != null) {
                    rangeValue = startValue + " to " + endValue;
                }
            } else if (rangeType == NumericRangeCriteria.RangeType.ABOVE) {
                // ABOVE reads only the start value and BELOW only the end value, e.g. an end of
                // 100 gives "100.0 and below".
                if (startValue != null) {
                    rangeValue = startValue + " and above";
                }
            } else if (rangeType == NumericRangeCriteria.RangeType.BELOW) {
                if (endValue != null) {
                    rangeValue = endValue + " and below";
                }
            }
            // A criterion missing the value its type needs yields no text and leaves the earlier
            // result unchanged.
            if (rangeValue != null) {
                // The filter carries no field name; the include flag comes from the criterion's
                // own relCondition.
                indvFilter = new ReportsFilter(null, "range", rangeValue, relConditon);
            }
        }
        return indvFilter;
    }

    /**
     * Takes a NumericIndvCriteria as input and returns ReportsFilter for the
     * NumericIndvCriteria
     *
     * @param numericCriteira
     * @return
     */
    private ReportsFilter transformIndvCriteria(NumericIndvCriteria numericCriteira) {
        ReportsFilter indvFilter = null;
        /*=====getting value,relationcondition and rangecondition=======*/
        Double value = numericCriteira.getNumValue();
        IndvCriteria.Interval relCondition = numericCriteira.getInterval();
        // Uses the Double.toString form, so 5 becomes "5.0".
        String strValue = String.valueOf(value);
        Boolean relConditon = getRelCondition(numericCriteira.getRelCondition());
        if (relCondition == IndvCriteria.Interval.CLOSED_INTERVAL) { // ==, >=, <= are part of closed interval
            indvFilter = new ReportsFilter(null, "individualvalues", strValue, relConditon);
        } else { // >, < are part of open interval
            indvFilter = new ReportsFilter(null, "individualvalues", strValue, relConditon);
        }
        return indvFilter;
    }

    /**
     * Takes a RelCondition(include/exclude) as input and returns true or false
     * based on the input
     *
     * @param relCondition
     * @return
     */
    private Boolean getRelCondition(IndvCriteria.RelCondition relCondition) {
        // Only INCLUDE maps to true; EXCLUDE and null both map to false.
        if (relCondition == IndvCriteria.RelCondition.INCLUDE) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

}
