/*
 * Turns a criteria-filtered time-series outlier insight into a JSON array of diagnostic entries,
 * one per selected outlier point. getDiagnosticInfoJSON builds the shared column and criteria JSON
 * once, and selectAnomalies keeps at most two lower and two upper anomalies. processOutliers turns
 * each kept point into an entry holding a narrated single-date range, the point's actual value, a
 * direction tag and a narrated title. Titles come from getDiagnosticTitleQuestionForOutlier, which
 * fills a narration holder with the measure, the non-date dimension, the criteria value and the
 * outlier's date. All lower entries are appended before the upper ones.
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
import com.zoho.nlp.insights.insightdata.CriteriaTSOutlierInsight;
import com.zoho.nlp.insights.narration.DateNarrationUtil;
import com.zoho.nlp.insights.narration.DateVal;
import com.zoho.nlp.insights.narration.InsNRCol;
import com.zoho.nlp.insights.narration.InsNRDate;
import com.zoho.nlp.insights.narration.InsNRDatePrep;
import com.zoho.nlp.insights.narration.InsNRFun;
import com.zoho.nlp.insights.narration.InsNRSingleTxt;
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

public class CriteriaTSOutlierInfo implements DiagnosticInfo {

    @Override
    public JSONArray getDiagnosticInfoJSON(InsightData insightData) throws NLPException {
        // The cast requires a CriteriaTSOutlierInsight; any other InsightData type fails here with
        // a ClassCastException.
        CriteriaTSOutlierInsight insightCrit = (CriteriaTSOutlierInsight) insightData;
        InsightMeasure insightMeasure = insightCrit.getMeasure();
        InsightDimension dimension = insightCrit.getNonDateDimension();
        InsightDimension dateDimension = insightCrit.getDateDimension();
        Outliers outliers = insightCrit.getOutliers();
        String criteriaVal = insightCrit.getCriteriaValue();

        JSONArray finalDiagnosticInfoArray = new JSONArray();
        // These three objects are built once and reused by every entry: the measure as the
        // analysed column, and the date and non-date dimensions as two criteria columns.
        JSONObject analyseJSON = DiagnosticInfoUtil.getAnalyseColumnJSON(String.valueOf(insightMeasure.getTableID()), String.valueOf(insightMeasure.getColumnID()), insightMeasure.getFunction());
        JSONObject criteriaDateJSON = DiagnosticInfoUtil.getDiagnosticCriteriaJSON("" + dateDimension.getTableID(), "" + dateDimension.getColumnID(), dateDimension.getFunction());
        JSONObject criteriaJSONCrit = DiagnosticInfoUtil.getDiagnosticCriteriaJSON("" + dimension.getTableID(), "" + dimension.getColumnID(), dimension.getFunction());

        // Each side keeps at most two outliers, so the result holds between zero and four entries.
        Outlier[] lowerOutliers = selectAnomalies(outliers.getLowerAnomalies(), insightCrit.getInsightsOverallConfiguration());
        Outlier[] upperOutliers = selectAnomalies(outliers.getUpperAnomalies(), insightCrit.getInsightsOverallConfiguration());

        // Together the three branches process the lower side if it is non-empty, then the upper
        // side if it is non-empty; with both empty the array comes back empty. Example: three
        // lower anomalies and no upper ones give two entries, both typed "decrease".
        if (lowerOutliers.length > 0 && upperOutliers.length == 0) {
            processOutliers(finalDiagnosticInfoArray, lowerOutliers, criteriaVal, analyseJSON, criteriaDateJSON, criteriaJSONCrit, "decrease", insightCrit, true);
        } else if (upperOutliers.length > 0 && lowerOutliers.length == 0) {
            processOutliers(finalDiagnosticInfoArray, upperOutliers, criteriaVal, analyseJSON, criteriaDateJSON, criteriaJSONCrit, "increase", insightCrit, false);
        } else if (lowerOutliers.length > 0 && upperOutliers.length > 0) {
            processOutliers(finalDiagnosticInfoArray, lowerOutliers, criteriaVal, analyseJSON, criteriaDateJSON, criteriaJSONCrit, "decrease", insightCrit, true);
            processOutliers(finalDiagnosticInfoArray, upperOutliers, criteriaVal, analyseJSON, criteriaDateJSON, criteriaJSONCrit, "increase", insightCrit, false);
        }
        return finalDiagnosticInfoArray;
    }

    /**
     * Appends one JSON object per outlier to finalArray, in the array's order; type becomes the
     * entry's "type" value and isLower picks the title subcategory.
     */
    private void processOutliers(JSONArray finalArray, Outlier[] outliers, String criteriaVal,
                                 JSONObject analyseJSON, JSONObject criteriaDateJSON,
                                 JSONObject criteriaJSONCrit, String type, CriteriaTSOutlierInsight insightCrit, boolean isLower) throws NLPException {
        for (Outlier datapoint : outliers) {
            String outlierDate = datapoint.getDateTime();
            // The raw outlier date is first converted with the date dimension's function, then
            // narrated below as a criteria date label.
            String actual = InsightDateUtil.MSDateConversion((DescriptiveIOConf) insightCrit.getInsightsOverallConfiguration(),
                    outlierDate, insightCrit.getDateDimension().getFunction());
            WeekConfiguration weekConfiguration = insightCrit.getInsightsOverallConfiguration().getWeekConfiguration();
            // A new week configuration keeps the configured week mode and first weekday but forces
            // the medium absolute week display, and months use the short form, so labels take this
            // format whatever the overall display settings are.
            actual = DateNarrationUtil.getCriteriaDateNarration(actual,
                    insightCrit.getDateDimension().getFunction(),
                    insightCrit.getInsightsOverallConfiguration().getLanguage(),
                    insightCrit.getInsightsOverallConfiguration().getFiscalYear(),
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
            // The value block is a one-element array holding an AbsoluteValue labelled
            // "OutlierInfo" whose value is the outlier's actual value as text.
            JSONObject category = new AbsoluteValue("OutlierInfo", String.valueOf(datapoint.getActualValue())).toJSON();
            JSONArray absJSONArray = new JSONArray().put(category);

            // The same label is passed as both start and end, so the range covers only the
            // outlier's own period.
            JSONArray dateRangeJSON = DiagnosticInfoUtil.getOutlierCriteriaJSON(actual, actual);
            JSONObject valueJSON = new JSONObject().put("absoulte", absJSONArray).put("type", type);

            JSONObject finalJson = DiagnosticInfoUtil.getDateAndCriteriaValueJSON(analyseJSON, criteriaDateJSON, criteriaJSONCrit, dateRangeJSON, valueJSON, criteriaVal);

            // Lower outliers use subcategory DIAGNOSTIC_INSIGHT_TITLE_CASE1 and upper ones CASE2;
            // only the narrated insight text is stored under "title".
            finalJson.put("title", isLower ? this.getDiagnosticTitleQuestionForLowerOutlier(insightCrit, datapoint).getInsight() : this.getDiagnosticTitleQuestionForUpperOutlier(insightCrit, datapoint).getInsight());
            finalJson.put("insightCategory", DiagnosticInfoUtil.getInsightCategory(insightCrit));
            finalArray.put(finalJson);
        }
    }

    /**
     * Returns null, because a title here depends on one specific outlier and is built per point
     * through the two outlier-specific methods.
     */
    @Override
    public NarrationInsightData getDiagnosticTitleQuestion(InsightData insightData) throws NLPException {
        return null;
    }

    public NarrationInsightData getDiagnosticTitleQuestionForLowerOutlier(InsightData insightData, Outlier outlier) throws NLPException {
        return getDiagnosticTitleQuestionForOutlier(insightData, outlier, "DIAGNOSTIC_INSIGHT_TITLE_CASE1");
    }

    public NarrationInsightData getDiagnosticTitleQuestionForUpperOutlier(InsightData insightData, Outlier outlier) throws NLPException {
        return getDiagnosticTitleQuestionForOutlier(insightData, outlier, "DIAGNOSTIC_INSIGHT_TITLE_CASE2");
    }

    /**
     * Builds the title for one outlier under category INSIGHT_OUTLIER_CAT and the given
     * subcategory, then renders it with the insight group and overall configuration.
     */
    private NarrationInsightData getDiagnosticTitleQuestionForOutlier(InsightData insightData, Outlier outlier, String subCategory) throws NLPException {
        CriteriaTSOutlierInsight insightCrit = (CriteriaTSOutlierInsight) insightData;
        InsightMeasure insightMeasure = insightCrit.getMeasure();
        InsightDimension dimension = insightCrit.getDateDimension();
        String criteriaVal = insightCrit.getCriteriaValue();
        InsightDimension nameCol = insightCrit.getNonDateDimension();

        // The column order is the measure first, then the non-date dimension.
        List<InsNRCol> insNRCols = new ArrayList<>();
        InsNRCol insNRMeasure = new InsNRCol(insightMeasure);
        insNRCols.add(insNRMeasure);
        InsNRCol insNRDimension = new InsNRCol(nameCol);
        insNRCols.add(insNRDimension);

        // The criteria value fills the single text slot, and the date slot uses the outlier's own
        // date with the date dimension's function, so each outlier gets its own title.
        InsNRSingleTxt insNRSingleTxt = new InsNRSingleTxt(criteriaVal);
        List<InsNRDatePrep> insNRDatePreps = Collections.singletonList(new InsNRDatePrep(dimension.getFunction()));
        List<InsNRDate> insNRDates = Collections.singletonList(new InsNRDate(insightCrit.getInsightsOverallConfiguration(), dimension.getFunction(), new DateVal(outlier.getDateTime())));

        InsightNarrationHolder holder = new InsightNarrationHolder("INSIGHT_OUTLIER_CAT", subCategory);
        holder.setInsightCols(insNRCols.toArray(new InsNRCol[0]));
        holder.setInsightDates(insNRDates.toArray(new InsNRDate[0]));
        holder.setInsNRDatePreps(insNRDatePreps.toArray(new InsNRDatePrep[0]));
        holder.setInsightFuns(new InsNRFun[] { new InsNRFun(insightMeasure.getFunction()) });
        holder.setInsightTextVals(new InsNRSingleTxt[] { insNRSingleTxt });

        InsightNarratorBuilder builder = new InsightNarratorBuilder(holder);
        return NarrationVizUtil.getInsight(builder, insightCrit.getInsightGroup(), insightCrit.getInsightsOverallConfiguration());
    }

    /**
     * Each map entry becomes an Outlier dated by its key, with fields read from the inner map by
     * the names "Expected", "Actual", "Difference", "DeviationPercentage" and
     * "ContextualSignificance".
     */
    private Outlier[] selectAnomalies(Map<String, Map<String, Double>> anomalies, InsightsOverallConf insightsOverallConfiguration){
        List<Outlier> outliers = new ArrayList<>();
        for(Map.Entry<String,Map<String, Double>> entry :anomalies.entrySet()){
            Map<String, Double> value = entry.getValue();
            outliers.add(new Outlier(entry.getKey(), value.get("Expected"), value.get("Actual"), value.get("Difference"), value.get("DeviationPercentage"), value.get("ContextualSignificance"), (DescriptiveIOConf) insightsOverallConfiguration));
        }
        // After sorting with the deviation comparator only the first two are kept; an empty map
        // yields an empty array and a single entry a one-element array.
        outliers.sort(TimeSeriesUtil.getDeviationComparator());
        return outliers.stream().limit(2).toArray(Outlier[]::new);
    }
}
