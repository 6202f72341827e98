/*
 * Builds a date filter criterion that focuses a diagnostic insight on the latest period of a
 * percent-change result. getDiagnosticFocussedCriteria takes the last two entries of the insight's
 * category growth map as the latest and previous periods. It computes the percent change between
 * their measure values, records whether that is an increase or a decrease, and converts the latest
 * date key to a display time. It returns a criterion on the insight's date dimension carrying both
 * the raw key and the converted time. getKpiIndicator reads the direction stored by that call, so
 * it must run afterwards on the same instance.
 */
package com.zoho.nlp.insights.diagnostic.focussedcriteria;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.criteria.CriteriaType;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.genericnumber.GenericArithmeticUtil;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.InsightDateUtil;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtil;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.PercentChangeRecentPeriodInsight;
import com.zoho.nlp.visualization.pictorialvisualization.widget.holder.KPI;

import java.util.Map;

public class PercentChangeCriteria extends DiagnosticFocussedInsightCriteria {
    /**
     * Direction word set by the most recent getDiagnosticFocussedCriteria call; it stays null
     * until that method has run once.
     */
    private String kpi_indicator;

    @Override
    public InsightCriteria getDiagnosticFocussedCriteria(DescriptiveID di) {
        PercentChangeRecentPeriodInsight percentChangeRC = (PercentChangeRecentPeriodInsight) di;
        InsightMeasure measure = percentChangeRC.getMeasure();
        Map<String, Pair<String, String>> ccmap = percentChangeRC.getTimeOverTimeGrowth().getCategoryGrowthMap();
        // Key order comes from the map's iteration order, and the last two keys are taken as the
        // latest and preceding periods, so the map needs at least two entries or the array index
        // fails.
        String[] ccKeys = ccmap.keySet().toArray(new String[0]);
        String lastDate = ccKeys[ccmap.size() - 1];
        String lastBeforeDate = ccKeys[ccmap.size() - 2];
        // The first element of each pair is parsed as the measure value; a non-numeric string
        // throws NumberFormatException.
        Double lastDateMeaValue = Double.parseDouble(ccmap.get(lastDate).getFirst());
        Double lastBeforeDateMeaValue = Double.parseDouble(ccmap.get(lastBeforeDate).getFirst());
        // Values are rebuilt as Numeric of the measure's column type, so the change is computed
        // with that type's arithmetic.
        Numeric start = InsightSQLiteUtil.getNumericVal(measure.getColumnType(), String.valueOf(lastBeforeDateMeaValue));
        Numeric end = InsightSQLiteUtil.getNumericVal(measure.getColumnType(), String.valueOf(lastDateMeaValue));
        Double lastDateChangePct = GenericArithmeticUtil.changeInPercent(start, end);
        KPI kpi = null;
        String pct = null;
        // Only a strictly positive change counts as an increase; a change of zero falls into the
        // else branch and is labelled decrease.
        if (lastDateChangePct > 0) {
            kpi = new KPI("POSITIVE");
            pct = "+";
            kpi_indicator = "increase";
        } else {
            // The sign is dropped so the stored magnitude is positive, e.g. -12.5 becomes 12.5
            // with indicator decrease.
            lastDateChangePct = (lastDateChangePct * -1);
            kpi = new KPI("NEGATIVE");
            pct = "-";
            kpi_indicator = "decrease";
        }

        String currentTime = null;
        // A conversion failure is rethrown unchecked, so callers see a RuntimeException wrapping
        // the NLPException.
        try {
            InsightDateUtil.MSDateConversion((DescriptiveIOConf) di.getInsightsOverallConfiguration(),
                    lastBeforeDate, percentChangeRC.getDateFunction());
            currentTime = InsightDateUtil.MSDateConversion((DescriptiveIOConf) di.getInsightsOverallConfiguration(),
                    lastDate, percentChangeRC.getDateFunction());
        } catch (NLPException e) {
            throw new RuntimeException(e);
        }

        InsightDimension dim = percentChangeRC.getDateDimension();
        InsightCriteria diagnosticInsightCriteria = new InsightCriteria(
                dim.getClusterID(),
                dim.getTableID(),
                dim.getColumnID(),
                dim.getTableName(),
                dim.getColumnName(),
                dim.getColumnType(),
                Function.ACTUAL,
                CriteriaType.YEAR,
                null,
                true);
        // The raw map key goes into the date criteria values, while the converted time goes into
        // the plain criteria values.
        String[] dateCriteriaValues = {lastDate};
        String[] criVal = {currentTime};
        diagnosticInsightCriteria.setDateCriteriaValues(dateCriteriaValues);
        diagnosticInsightCriteria.setZiaCriteria(true);
        diagnosticInsightCriteria.setCriteriaValues(criVal);
        return diagnosticInsightCriteria;
    }

    /**
     * Ignores its argument and returns the field set by the last criteria build.
     */
    @Override
    public String getKpiIndicator(DescriptiveID di) {
        return kpi_indicator;
    }
}
