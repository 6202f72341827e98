/*
 * Builds diagnostic JSON for a plain time-series outlier insight, one entry per selected outlier,
 * with no non-date criteria. getDiagnosticInfoJSON prepares the measure and date-column JSON, and
 * selectAnomalies keeps up to two lower and two upper anomalies. processOutliers narrates each
 * point's date, wraps its actual value and direction, and attaches a title that
 * getDiagnosticTitleQuestionForOutlier narrates from the measure and the outlier's date.
 * Lower-side entries come before upper-side ones.
 */
package com.zoho.nlp.visualization.diagnostics.info.finder;

import com.zoho.nlp.computationengine.Outliers;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.configuration.InsightsOverallConf;
import com.zoho.nlp.insights.configuration.MonthConfiguration;
import com.zoho.nlp.insights.configuration.WeekConfiguration;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.InsightDateUtil;
import com.zoho.nlp.insights.insightdata.TimeSeriesOutliersInsight;
import com.zoho.nlp.insights.narration.DateNarrationUtil;
import com.zoho.nlp.insights.narration.DateVal;
import com.zoho.nlp.insights.narration.InsNRCol;
import com.zoho.nlp.insights.narration.InsNRDate;
import com.zoho.nlp.insights.narration.InsNRDatePrep;
import com.zoho.nlp.insights.narration.InsNRFun;
import com.zoho.nlp.insights.narration.InsightNarrationHolder;
import com.zoho.nlp.insights.narration.InsightNarratorBuilder;
import com.zoho.nlp.insights.timeseries.Outlier;
import com.zoho.nlp.insights.timeseries.TimeSeriesUtil;
import com.zoho.nlp.narration.xml.AbsoluteWeekDisplayType;
import com.zoho.nlp.visualization.diagnostics.info.DiagnosticInfo;
import com.zoho.nlp.visualization.diagnostics.info.util.AbsoluteValue;
import com.zoho.nlp.visualization.diagnostics.info.util.DiagnosticInfoUtil;
import com.zoho.nlp.visualization.narration.InsightData;
import com.zoho.nlp.visualization.narration.NarrationInsightData;
import com.zoho.nlp.visualization.narration.util.NarrationVizUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OutlierInfo implements DiagnosticInfo {

    @Override
    public JSONArray getDiagnosticInfoJSON(InsightData insightData) throws NLPException {
        JSONArray finalDiagnosticInfoArray = new JSONArray();
        // Requires a TimeSeriesOutliersInsight; any other InsightData type throws a
        // ClassCastException at this cast.
        TimeSeriesOutliersInsight insightData1 = (TimeSeriesOutliersInsight) insightData;
        InsightMeasure insightMeasure = insightData1.getMeasure();
        InsightDimension dimension = insightData1.getDateDimension();
        dimension.getFunction();

        JSONObject analyseJSON, criteriaDateJSON;
        // Only two shared objects are needed: the measure as the analysed column and the date
        // dimension as the single criteria column, both reused for every entry.
        analyseJSON = DiagnosticInfoUtil.getAnalyseColumnJSON(String.valueOf(insightMeasure.getTableID()),String.valueOf(insightMeasure.getColumnID()), insightMeasure.getFunction());
        criteriaDateJSON = DiagnosticInfoUtil.getDiagnosticCriteriaJSON(String.valueOf(dimension.getTableID()), String.valueOf(dimension.getColumnID()), dimension.getFunction());

        Outliers outliers = insightData1.getOutliers();
        // Both sides are cut to at most two outliers, so between zero and four entries result.
        Outlier[] lowerOutliers = selectAnomalies(outliers.getLowerAnomalies(), insightData1.getInsightsOverallConfiguration());
        Outlier[] upperOutliers = selectAnomalies(outliers.getUpperAnomalies(), insightData1.getInsightsOverallConfiguration());

        // In effect, lower outliers are processed when present, then upper ones when present, and
        // an empty array is returned when neither side has any. Example: one lower and two upper
        // anomalies give three entries typed "decrease", "increase", "increase".
        if (lowerOutliers.length > 0 && upperOutliers.length == 0) {
            processOutliers(finalDiagnosticInfoArray, lowerOutliers, analyseJSON, criteriaDateJSON, "decrease", insightData1, true);
        } else if (upperOutliers.length > 0 && lowerOutliers.length == 0) {
            processOutliers(finalDiagnosticInfoArray, upperOutliers, analyseJSON, criteriaDateJSON, "increase", insightData1, false);
        } else if (lowerOutliers.length > 0 && upperOutliers.length > 0) {
            processOutliers(finalDiagnosticInfoArray, lowerOutliers, analyseJSON, criteriaDateJSON, "decrease", insightData1, true);
            processOutliers(finalDiagnosticInfoArray, upperOutliers, analyseJSON, criteriaDateJSON, "increase", insightData1, false);
        }
        return finalDiagnosticInfoArray;
    }

    /**
     * Adds one object per outlier to finalArray, keeping the order that selectAnomalies produced;
     * isLower chooses the title subcategory.
     */
    private void processOutliers(JSONArray finalArray, Outlier[] outliers, JSONObject analyseJSON, JSONObject criteriaDateJSON, String type, TimeSeriesOutliersInsight insightData1, boolean isLower) throws NLPException {
        for (Outlier datapoint : outliers) {
            String outlierDate = datapoint.getDateTime();
            String actual = InsightDateUtil.MSDateConversion((DescriptiveIOConf) insightData1.getInsightsOverallConfiguration(), outlierDate, insightData1.getDateDimension().getFunction());
            WeekConfiguration weekConfiguration = insightData1.getInsightsOverallConfiguration().getWeekConfiguration();
            // The converted date is narrated with the medium week display and short month names,
            // while the week mode, first weekday, language and fiscal year come from the insight's
            // configuration.
            actual = DateNarrationUtil.getCriteriaDateNarration(actual,
                    insightData1.getDateDimension().getFunction(),
                    insightData1.getInsightsOverallConfiguration().getLanguage(),
                    insightData1.getInsightsOverallConfiguration().getFiscalYear(),
                    new WeekConfiguration(
                            weekConfiguration.getWeekMode(),
                            weekConfiguration.getFirstDayOfWeek(),
                            AbsoluteWeekDisplayType.MEDIUM
                    ),
                    new MonthConfiguration(
                            MonthConfiguration.MonthRepresentation.SHORT
                    )
            );

            datapoint.getOutlierInfo();
            // The actual value is stored as text under the label "OutlierInfo" in a one-element
            // array.
            JSONObject category = new AbsoluteValue("OutlierInfo", String.valueOf(datapoint.getActualValue())).toJSON();
            JSONArray absJSONArray = new JSONArray().put(category);

            // Start and end are the same narrated label, giving a range of one period.
            JSONArray dateRangeJSON = DiagnosticInfoUtil.getOutlierCriteriaJSON(actual, actual);
            JSONObject valueJSON = new JSONObject().put("absoulte", absJSONArray).put("type", type);

            // This entry is assembled with getFullDateRangeJSON and carries no criteria value,
            // since this insight has no non-date dimension.
            JSONObject finalJson = DiagnosticInfoUtil.getFullDateRangeJSON(analyseJSON, criteriaDateJSON, dateRangeJSON, valueJSON);
            // Lower outliers use subcategory DIAGNOSTIC_INSIGHT_TITLE_CASE3 and upper ones CASE4.
            finalJson.put("title", isLower ? this.getDiagnosticTitleQuestionForLowerOutlier(insightData1, datapoint).getInsight() : this.getDiagnosticTitleQuestionForUpperOutlier(insightData1, datapoint).getInsight());
            finalJson.put("insightCategory", DiagnosticInfoUtil.getInsightCategory(insightData1));
            finalArray.put(finalJson);
        }
    }

    /**
     * Returns null; titles are produced per outlier by the lower and upper variants.
     */
    @Override
    public NarrationInsightData getDiagnosticTitleQuestion(InsightData insightData) throws NLPException {
        return null;
    }

    public NarrationInsightData getDiagnosticTitleQuestionForLowerOutlier(InsightData insightData, Outlier outlier) throws NLPException {
        return getDiagnosticTitleQuestionForOutlier(insightData, outlier, "DIAGNOSTIC_INSIGHT_TITLE_CASE3");
    }

    public NarrationInsightData getDiagnosticTitleQuestionForUpperOutlier(InsightData insightData, Outlier outlier) throws NLPException {
        return getDiagnosticTitleQuestionForOutlier(insightData, outlier, "DIAGNOSTIC_INSIGHT_TITLE_CASE4");
    }

    /**
     * Narrates one outlier from a single measure column, its function, and the outlier's date
     * under the date dimension's function; no text values are set.
     */
    private NarrationInsightData getDiagnosticTitleQuestionForOutlier(InsightData insightData, Outlier outlier, String subCategory) throws NLPException {
        TimeSeriesOutliersInsight insightData1 = (TimeSeriesOutliersInsight) insightData;
        InsightMeasure insightMeasure = insightData1.getMeasure();
        InsightDimension dimension = insightData1.getDateDimension();

        List<InsNRCol> insNRCols = Collections.singletonList(new InsNRCol(insightMeasure));
        List<InsNRDatePrep> insNRDatePreps = Collections.singletonList(new InsNRDatePrep(dimension.getFunction()));
        List<InsNRDate> insNRDates = Collections.singletonList(new InsNRDate(insightData1.getInsightsOverallConfiguration(), dimension.getFunction(), new DateVal(outlier.getDateTime())));

        InsightNarrationHolder holder = new InsightNarrationHolder("INSIGHT_OUTLIER_CAT", subCategory);
        holder.setInsightCols(insNRCols.toArray(new InsNRCol[0]));
        holder.setInsightDates(insNRDates.toArray(new InsNRDate[0]));
        holder.setInsNRDatePreps(insNRDatePreps.toArray(new InsNRDatePrep[0]));
        holder.setInsightFuns(new InsNRFun[]{new InsNRFun(insightMeasure.getFunction())});

        InsightNarratorBuilder builder = new InsightNarratorBuilder(holder);
        return NarrationVizUtil.getInsight(builder, insightData1.getInsightGroup(), insightData1.getInsightsOverallConfiguration());
    }

    /**
     * Each map entry becomes an Outlier dated by its key, with its fields read by name from the
     * inner map.
     */
    private Outlier[] selectAnomalies(Map<String, Map<String, Double>> anomalies, InsightsOverallConf insightsOverallConfiguration) {
        List<Outlier> outliers = new ArrayList<>();
        for (Map.Entry<String, Map<String, Double>> entry : anomalies.entrySet()) {
            Map<String, Double> value = entry.getValue();
            outliers.add(new Outlier(entry.getKey(), value.get("Expected"), value.get("Actual"), value.get("Difference"), value.get("DeviationPercentage"), value.get("ContextualSignificance"), (DescriptiveIOConf) insightsOverallConfiguration));
        }
        // The list is ordered by the deviation comparator and cut to its first two elements; an
        // empty map yields an empty array.
        outliers.sort(TimeSeriesUtil.getDeviationComparator());
        return outliers.stream().limit(2).toArray(Outlier[]::new);
    }
}
