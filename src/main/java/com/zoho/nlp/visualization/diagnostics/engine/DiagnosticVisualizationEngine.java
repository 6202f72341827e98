/*
 * Turns an array of diagnostic insights plus a diagnostic-info JSON into JSON payloads for a
 * visualization client. toJSON builds the summary: a title, key drivers, missing drivers and an
 * extreme-values table. toWhyJSONNew builds the "know more" view, with impact details and one
 * entry per explainable insight. getVisualJSON builds a bullet chart, a KPI widget and
 * title/description text through package-private helpers. Each helper rescans the same array and
 * stops at the first KeyIF-change, zero-count-filter or KeyInfDev insight, then falls back on
 * values in diagnosticInfo's "diagnostic_criteria". The three fields are set once in a constructor
 * and only read afterwards, so the public methods can run in any order and each rebuilds its
 * output from scratch.
 */
package com.zoho.nlp.visualization.diagnostics.engine;

import com.zoho.nlp.computationengine.data.ColumnType;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.Function;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.genericnumber.GenericArithmeticUtil;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightService;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.configuration.InsightsOverallConf;
import com.zoho.nlp.insights.configuration.MonthConfiguration;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.InsightDateUtil;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtil;
import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticAverageInsight;
import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticID;
import com.zoho.nlp.insights.diagnostic.insightdata.ExtremeValuesInsight;
import com.zoho.nlp.insights.diagnostic.insightdata.KeyInfDevOverAverageInsight;
import com.zoho.nlp.insights.diagnostic.insightdata.MeasureGrowthAnomalyInsight;
import com.zoho.nlp.insights.diagnostic.insightdata.OutlierDrilledDownInsight;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.group.InsightRootType;
import com.zoho.nlp.insights.group.InsightType;
import com.zoho.nlp.insights.insightdata.AvgChangeOverStdDevInsight;
import com.zoho.nlp.insights.insightdata.ChangeInCountOverPreviousDateInsight;
import com.zoho.nlp.insights.insightdata.KeyIFChangeOverPreviousDateInsight;
import com.zoho.nlp.insights.insightdata.KeyInfCausalValueInsight;
import com.zoho.nlp.insights.insightdata.TopContributorsOfKeyInfInsight;
import com.zoho.nlp.insights.insightdata.ZeroCountFilterInsight;
import com.zoho.nlp.insights.narration.DateNarrationUtil;
import com.zoho.nlp.insights.narration.InsNRCol;
import com.zoho.nlp.insights.narration.InsNRDate;
import com.zoho.nlp.insights.narration.InsNRDateFun;
import com.zoho.nlp.insights.narration.InsNRNum;
import com.zoho.nlp.insights.narration.InsightNarrationHolder;
import com.zoho.nlp.insights.narration.InsightNarrationType;
import com.zoho.nlp.insights.narration.InsightNarratorBuilder;
import com.zoho.nlp.insights.trace.InsightsTracer;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.visualization.diagnostics.response.DiagnosticResponse;
import com.zoho.nlp.visualization.diagnostics.response.DiagnosticResponseFactory;
import com.zoho.nlp.visualization.diagnostics.response.PercentChangeRecentPeriodResponse;
import com.zoho.nlp.visualization.engine.VisualizationEngine;
import com.zoho.nlp.visualization.narration.NarrationInsightData;
import com.zoho.nlp.visualization.narration.util.NarrationVizUtil;
import com.zoho.nlp.visualization.pictorialvisualization.chart.bullet.DefaultBulletVisualization;
import com.zoho.nlp.visualization.pictorialvisualization.chart.chartdata.ChartData;
import com.zoho.nlp.visualization.pictorialvisualization.chart.highlighters.BulletHighlighters;
import com.zoho.nlp.visualization.pictorialvisualization.chart.metadata.MetaData;
import com.zoho.nlp.visualization.pictorialvisualization.finder.PictorialVizUtil;
import com.zoho.nlp.visualization.pictorialvisualization.widget.PrimaryKPIWidgetVisualization;
import com.zoho.nlp.visualization.pictorialvisualization.widget.holder.KPI;
import com.zoho.nlp.visualization.pictorialvisualization.widget.holder.WidgetData;
import com.zoho.nlp.visualization.pictorialvisualization.widget.holder.WidgetLabel;
import com.zoho.nlp.visualization.pictorialvisualization.widget.holder.WidgetValue;
import com.zoho.nlp.visualization.util.ValueFormatUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

// DiagnosticResponse for the visualization client
public class DiagnosticVisualizationEngine {

    /**
     * Insights to render, in caller order. The order matters: the chart, metadata, highlighter,
     * widget, title and description helpers each use whichever of the three handled insight types
     * appears first. A null element fails every instanceof check, so the type-driven branches pass
     * over it.
     */
    private DiagnosticID[] diagnosticIDArray;
    /**
     * Diagnostic description JSON. toJSON tolerates null and only drops the title. The visual
     * helpers read "diagnostic_criteria"[0]."value"."absoulte"[0] and [1] as numeric strings, and
     * getMetaData reads "insightCategory", so those paths need it present with that shape.
     */
    private JSONObject diagnosticInfo;
    /**
     * Tracer handed to every narration builder, so all narration traces from one engine collect in
     * the same object.
     */
    private InsightsTracer diagnosticInsightsTracer;

    /**
     * Uses the caller's tracer, so traces from this engine join whatever that tracer already
     * holds.
     */
    public DiagnosticVisualizationEngine(DiagnosticID[] diagnosticIDArray,
                                         JSONObject diagnosticInfo,
                                         InsightsTracer diagnosticInsightsTracer) {
        this.diagnosticIDArray = diagnosticIDArray;
        this.diagnosticInfo = diagnosticInfo;
        this.diagnosticInsightsTracer = diagnosticInsightsTracer;
    }

    /**
     * Creates a fresh tracer, so traces from this engine stay separate from any other run.
     */
    public DiagnosticVisualizationEngine(DiagnosticID[] diagnosticIDArray,
                                         JSONObject diagnosticInfo) {
        this.diagnosticIDArray = diagnosticIDArray;
        this.diagnosticInfo = diagnosticInfo;
        this.diagnosticInsightsTracer = new InsightsTracer();
    }

    /**
     * Makes one pass to learn which sections apply and a second pass to fill the extreme-values
     * table. It then delegates drivers and missing drivers to PercentChangeRecentPeriodResponse
     * only when flagged, and an empty object stands in for any absent section, so all three keys
     * always appear under "diagnostic".
     */
    public JSONObject toJSON() throws NLPException {
        /**
         * returns JSONObject
         * {
         *     title: ,
         *     drivers: {<KeyIF_DiagnosticID>},
         *     missing_drivers: {ZeroCountFilterInsight},
         *     extremeValues: {ExtremeValuesInsight}
         * }
         */
        JSONObject diagnosticResponse = new JSONObject();
        // When diagnosticInfo is given it must hold a "title" object with an "insightval" array;
        // otherwise the org.json getters throw JSONException and no summary is returned.
        if (diagnosticInfo != null) {
            JSONArray titleJSONArray = diagnosticInfo.getJSONObject("title").getJSONArray("insightval");
            diagnosticResponse.put("title", titleJSONArray);
        }
        // Drivers count KeyIF change insights other than count changes, plus KeyInfDev insights.
        // Missing drivers come from zero-count filters, and the anomaly flag from extreme-value
        // insights.
        boolean isDriversPresent = false, isMissingDriversPresent = false, isAnamolyPresent = false;
        for (DiagnosticID response : diagnosticIDArray) {
            if (response instanceof KeyIFChangeOverPreviousDateInsight && !(response instanceof ChangeInCountOverPreviousDateInsight)) isDriversPresent = true;
            if (response instanceof KeyInfDevOverAverageInsight) isDriversPresent = true;
            if (response instanceof ZeroCountFilterInsight) isMissingDriversPresent = true;
            if (response instanceof ExtremeValuesInsight) isAnamolyPresent = true;
            // Flags are only ever set, never cleared, so once all three are true further elements
            // cannot change anything and the scan stops early.
            if (isDriversPresent && isMissingDriversPresent && isAnamolyPresent) break;
        }
        // One table object is shared by every ExtremeValuesInsight. With two such insights, a key
        // written by the second replaces the first's value, while a key only the first produced is
        // kept, so the table can mix parts of both.
        JSONObject tableJSON = new JSONObject();
        for (DiagnosticID diagnosticID : diagnosticIDArray) {
            //anamoly json building
            if (diagnosticID instanceof ExtremeValuesInsight) {
                // The factory may return null for an insight it has no response for; such an
                // insight adds nothing to the table.
                DiagnosticResponse diagnosticResponse1 = DiagnosticResponseFactory.getDiagnosticResponse(diagnosticID);
                if (diagnosticResponse1 == null) continue;
                JSONObject narration = diagnosticResponse1.getNarration(diagnosticID, diagnosticInsightsTracer);
                JSONObject pictorialVal = diagnosticResponse1.getPictorialVal(diagnosticID);
                JSONObject title = diagnosticResponse1.getTitle(diagnosticID);
                JSONObject subTitle = diagnosticResponse1.getSubTitle(diagnosticID);
                // An insight whose four parts are all null has nothing to show, so it leaves the
                // shared table untouched.
                if (title == null && pictorialVal == null && narration == null && subTitle == null) continue;
                if (title != null) {
                    tableJSON.put("title", title.getJSONArray("insightval"));
                }
                if (subTitle != null) {
                    tableJSON.put("subTitle", subTitle.getJSONArray("insightval"));
                }
                if (pictorialVal != null) {
                    tableJSON.put("table", pictorialVal);
                }
                if (narration != null) {
                    JSONObject narrationJSON = new JSONObject();
                    // The narration goes under key "1", the same keyed shape the why view uses
                    // when it adds a second narration under "2".
                    narrationJSON.put("1", narration.getJSONArray("insightval"));
                    tableJSON.put("narration", narrationJSON);
                }
            }
        }

        // The whole array and diagnosticInfo are passed on, so the helper picks out the driver
        // insights itself; a new response object is made per call and holds no state between them.
        diagnosticResponse.put("drivers", isDriversPresent ? new PercentChangeRecentPeriodResponse().getKeyDrivers(diagnosticIDArray, diagnosticInfo) : new JSONObject());
        diagnosticResponse.put("missing_drivers", isMissingDriversPresent ? new PercentChangeRecentPeriodResponse().getMissingKeyDrivers(diagnosticIDArray) : new JSONObject());
        // If the flag is set but every extreme-value insight was skipped, tableJSON is still an
        // empty object, which matches the absent case.
        diagnosticResponse.put("extremeValues", isAnamolyPresent ? tableJSON : new JSONObject());
        JSONObject outputJSON = new JSONObject();
        outputJSON.put("diagnostic", diagnosticResponse);
        return outputJSON;
    }

    /**
     * Delegates to toWhyJSONNew; both return the same structure.
     */
    public JSONObject toWhyJSON() throws NLPException {
        return toWhyJSONNew();
    }

    /**
     * Output is wrapped as {"diagnosticknowmore": {"impactDetails", "why"}}. "impactDetails" is
     * absent when no KeyIF (other than a count change) or KeyInfDev insight succeeds.
     */
    public JSONObject toWhyJSONNew() throws NLPException {
        // Outer wrapper; its only key is "diagnosticknowmore".
        JSONObject diagnosticResponse = new JSONObject();

            // Collects "impactDetails", set only by qualifying insights, and "why", which is
            // always set.
            JSONObject output = new JSONObject();
            JSONArray titleJson = new JSONArray();
            JSONArray whyJSONArray = new JSONArray();
            // Holds a correlation insight whose narration is appended to growth-anomaly entries
            // instead of forming an entry of its own.
            AvgChangeOverStdDevInsight avgChangeOverStdDevInsight = null;

            // No break here, so if several correlation insights are present the last one in the
            // array is kept.
            for (DiagnosticID diagnosticID : diagnosticIDArray) {
                if (diagnosticID instanceof AvgChangeOverStdDevInsight) {
                    avgChangeOverStdDevInsight = (AvgChangeOverStdDevInsight) diagnosticID;
                }
            }

            // Each element is handled inside its own try, so an exception from one insight's
            // narration or response drops only that insight's contribution and the loop goes on.
            // If the failure comes after impactDetails was written, that value stays.
            for (DiagnosticID diagnosticID : diagnosticIDArray) {
                //why json building
                try {
                    // Causal-value and correlation insights never get their own why entry;
                    // correlation output only shows up as narration "2" on a growth anomaly.
                    if (!(diagnosticID instanceof KeyInfCausalValueInsight)) {
                        if (!(diagnosticID instanceof AvgChangeOverStdDevInsight)) {
                            // The count change is a reason of its own, not the measure's impact.
                            if (diagnosticID instanceof KeyIFChangeOverPreviousDateInsight && !(diagnosticID instanceof ChangeInCountOverPreviousDateInsight)) {
                                // Narration for the impact block comes from VisualizationEngine,
                                // not from the diagnostic response factory used for why entries.
                                VisualizationEngine visualizationEngine = new VisualizationEngine(diagnosticID, diagnosticInsightsTracer);
                                // The subcategory picks the narration key used for the block
                                // title; see getInsightSubCategory for the order in which types
                                // are tested.
                                String insightSubCategory = getInsightSubCategory(diagnosticID);

                                JSONArray titleJSONArray = getTitleForInsight(insightSubCategory);
                                JSONObject titleValueJSON = new JSONObject();
                                titleValueJSON.put("title", titleJSONArray);
                                JSONArray valueJSONArray = visualizationEngine.getNarrationJSON().getJSONArray("insightval");
                                titleValueJSON.put("value", valueJSONArray);
                                // With several qualifying insights, each success overwrites
                                // "impactDetails", so the last one in array order is shown.
                                output.put("impactDetails", titleValueJSON);
                            } else if (diagnosticID instanceof KeyInfDevOverAverageInsight) {
                                VisualizationEngine visualizationEngine = new VisualizationEngine(diagnosticID, diagnosticInsightsTracer);
                                String insightSubCategory = getInsightSubCategory(diagnosticID);

                                JSONArray titleJSONArray = getTitleForInsight(insightSubCategory);
                                JSONObject titleValueJSON = new JSONObject();
                                titleValueJSON.put("title", titleJSONArray);
                                JSONArray valueJSONArray = visualizationEngine.getNarrationJSON().getJSONArray("insightval");
                                titleValueJSON.put("value", valueJSONArray);
                                output.put("impactDetails", titleValueJSON);
                            }

                            // Insights that set impactDetails still fall through to here, so the
                            // same insight can also appear as an entry in the why array.
                            DiagnosticResponse diagnosticResponse1 = DiagnosticResponseFactory.getDiagnosticResponse(diagnosticID);

                            if (diagnosticResponse1 == null) continue;
                            JSONObject narration = diagnosticResponse1.getNarration(diagnosticID, diagnosticInsightsTracer);

                            JSONObject pictorialVal = diagnosticResponse1.getPictorialVal(diagnosticID);
                            JSONObject title = diagnosticResponse1.getTitle(diagnosticID);
                            JSONObject subTitle = diagnosticResponse1.getSubTitle(diagnosticID);

                            // An insight with no title, table, narration or subtitle adds no
                            // entry, so the why array can be shorter than the insight array.
                            if (title == null && pictorialVal == null && narration == null && subTitle == null) continue;
                            // A fresh object per insight, unlike the single shared table in
                            // toJSON, so entries do not overwrite each other.
                            JSONObject tableJSON = new JSONObject();
                            if (title != null) {
                                tableJSON.put("title", title.getJSONArray("insightval"));
                            }
                            if (subTitle != null) {
                                tableJSON.put("subTitle", subTitle.getJSONArray("insightval"));
                            }
                            if (pictorialVal != null) {
                                tableJSON.put("table", pictorialVal);
                            }
                            if (narration != null) {
                                JSONObject narrationJSON = new JSONObject();
                                narrationJSON.put("1", narration.getJSONArray("insightval"));
                                // A growth anomaly gets the correlation insight's narration as a
                                // second paragraph, but only when its own narration exists and a
                                // correlation insight was found in the first pass.
                                if (diagnosticID instanceof MeasureGrowthAnomalyInsight && avgChangeOverStdDevInsight != null) {
                                    DiagnosticResponse diagnosticResponse2 = DiagnosticResponseFactory.getDiagnosticResponse(avgChangeOverStdDevInsight);
                                    JSONObject narration1 = diagnosticResponse2.getNarration(avgChangeOverStdDevInsight, diagnosticInsightsTracer);
                                    if (narration1 != null) {
                                        narrationJSON.put("2", narration1.getJSONArray("insightval"));
                                    }
                                }

                                tableJSON.put("narration", narrationJSON);
                            }
                            // Entries keep the order of the insight array.
                            whyJSONArray.put(tableJSON);
                        }
                    }
                } catch (Exception e) {
                }
            }

            // "why" is always present and is an empty array when nothing qualified.
            output.put("why", whyJSONArray);
            diagnosticResponse.put("diagnosticknowmore", output);

        return diagnosticResponse;
    }

    /**
     * Maps an insight's type to a narration subcategory key. The checks are independent ifs with
     * no else, so when an insight matches several types the last matching check decides. An
     * insight matching none keeps DIAGNOSTIC_TITLE_DEFAULT.
     */
    private String getInsightSubCategory(DiagnosticID diagnosticID) {
        String insightSubCategory = "DIAGNOSTIC_TITLE_DEFAULT";
        if (diagnosticID instanceof KeyIFChangeOverPreviousDateInsight)
            insightSubCategory = "DIAGNOSTIC_TITLE_IMPACT";
        if (diagnosticID instanceof KeyInfDevOverAverageInsight)
            insightSubCategory = "DIAGNOSTIC_TITLE_IMPACT";
        if (diagnosticID instanceof ChangeInCountOverPreviousDateInsight)
            insightSubCategory = "DIAGNOSTIC_TITLE_COUNT";
        if (diagnosticID instanceof DiagnosticAverageInsight)
            insightSubCategory = "DIAGNOSTIC_TITLE_AVG";
        if (diagnosticID instanceof MeasureGrowthAnomalyInsight)
            insightSubCategory = "DIAGNOSTIC_TITLE_GROWTH";
        if (diagnosticID instanceof AvgChangeOverStdDevInsight)
            insightSubCategory = "DIAGNOSTIC_TITLE_CORRELATION";
        if (diagnosticID instanceof OutlierDrilledDownInsight)
            insightSubCategory = "DIAGNOSTIC_TITLE_OUTLIER";
        if (diagnosticID instanceof TopContributorsOfKeyInfInsight)
            insightSubCategory = "DIAGNOSTIC_TITLE_TOP_CONTRIBUTORS";
        return insightSubCategory;
    }

    /**
     * Looks up a fixed narration under category DIAGNOSTIC_TABLE_DETAILS and returns its
     * "insightval" array. It uses a generic English parent group, the default service, locale
     * "en"/"IN" and the JVM default time zone, never the insight's own configuration.
     */
    public JSONArray getTitleForInsight(String insightSubCategory) throws NLPException {
        String insightCategory = "DIAGNOSTIC_TABLE_DETAILS";
        InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCategory, insightSubCategory);
        return NarrationVizUtil.getInsight(new InsightNarratorBuilder(insightNarrationHolder),
                new InsightGroup("",
                        InsightRootType.INSIGHT_COMMON_GROUP,
                        InsightType.Parent,
                        Language.ENGLISH),
                new DescriptiveIOConf(InsightService.DEFAULT, "en", "IN", TimeZone.getDefault())
        ).getInsight().getJSONArray("insightval");
    }

    //for diagnosticPictorialVal,diagnosticTitleVal,diagnosticDescriptionVal JSONObjects
    public JSONObject getVisualJSON() throws NLPException {
        // Builds the "pictorialval" payload with three keys: "widget" (KPI widgets), "chart"
        // (bullet chart) and "text" (title and description narrations). Each part is computed by
        // its own helper from the same fields.
        JSONObject jsonObject = new JSONObject();

        //diagnosticPictorialVal Visualization
        ChartData[] chartData = getChartData();
        MetaData metaData = getMetaData();
        BulletHighlighters highlighters = getHighlighters();
        DefaultBulletVisualization defaultBulletVisualization = new DefaultBulletVisualization(chartData, metaData, highlighters);

        PrimaryKPIWidgetVisualization[] primaryKPIWidgetVisualization = getPrimaryKPIWidgetValue();

        List<JSONObject> widgetJSONObjectList = new ArrayList<>();
        // The widget helper returns null when the baseline value is zero at two-decimal precision;
        // then the widget list stays empty and an empty array is emitted.
        if (primaryKPIWidgetVisualization != null) {
            for (PrimaryKPIWidgetVisualization primaryWidgetVisualization : primaryKPIWidgetVisualization) {
                widgetJSONObjectList.add(primaryWidgetVisualization.toPictorialJSON());
            }
        }
        // The list is turned into an array only to fit PictorialVizUtil.getJSONArray's parameter
        // type.
        jsonObject.put("widget", PictorialVizUtil.getJSONArray(widgetJSONObjectList.toArray(new JSONObject[0])));
        jsonObject.put("chart", defaultBulletVisualization.toPictorialJSON());

        //diagnosticTitleVal Visualization
        //diagnosticDescriptionVal Visualization
        JSONObject jsonObject1 = new JSONObject();
        // Title and description are narrated separately, and each rescans the insight array on its
        // own.
        jsonObject1.put("title", getInsightDataTitle().getInsight().getJSONArray("insightval"));
        jsonObject1.put("description", getInsightDataDescription().getInsight().getJSONArray("insightval"));
        jsonObject.put("text",jsonObject1);

        //return final JSON
        JSONObject output = new JSONObject();
        output.put("pictorialval",jsonObject);
        return output;
    }

    /**
     * Builds one bullet series of two points, each [label, value at precision 2, short-hand text]:
     * the baseline first, then the current value. For KeyIF and zero-count insights the labels are
     * the previous and target dates, the current value is "absoulte"[1] and the baseline is
     * "absoulte"[0]. For a KeyInfDev insight with target date D and measure display name Sales,
     * the labels are "D [Sales]" and "Excluded D [Avg Sales]", the current value is "absoulte"[0],
     * and the baseline is the insight's overall average excluding D.
     */
    ChartData[] getChartData() {
        KeyIFChangeOverPreviousDateInsight keyIFChangeOverPreviousDateInsight = null;
        ZeroCountFilterInsight zeroCountFilterInsight = null;
        KeyInfDevOverAverageInsight keyInfDevOverAverageInsight = null;
        String targetDate = null, lastDate = null, lastBeforeDate = null;
        Double lastDateMeaValue = null, lastDateBeforeMeaValue = null;
        // Only the first element of any of the three types counts, and the if chain is tested per
        // element, so array order decides which type wins, not the order of these checks.
        for (DiagnosticID diagnosticID : diagnosticIDArray) {
            if (diagnosticID instanceof KeyIFChangeOverPreviousDateInsight) {
                keyIFChangeOverPreviousDateInsight = (KeyIFChangeOverPreviousDateInsight) diagnosticID;
                lastDate = keyIFChangeOverPreviousDateInsight.getTargetDate();
                lastBeforeDate = keyIFChangeOverPreviousDateInsight.getPrevDate();
                break;
            } else if (diagnosticID instanceof ZeroCountFilterInsight) {
                zeroCountFilterInsight = (ZeroCountFilterInsight) diagnosticID;
                lastDate = zeroCountFilterInsight.getTargetDate();
                lastBeforeDate = zeroCountFilterInsight.getPrevDate();
                break;
            } else if (diagnosticID instanceof KeyInfDevOverAverageInsight) {
                keyInfDevOverAverageInsight = (KeyInfDevOverAverageInsight) diagnosticID;
                // The target date for this type is read from
                // diagnostic_criteria[0].diagnostic_criteria_value[0].individual.date, not from
                // the insight, so diagnosticInfo must carry that path.
                targetDate = diagnosticInfo.getJSONArray("diagnostic_criteria").getJSONObject(0)
                        .getJSONArray("diagnostic_criteria_value").getJSONObject(0)
                        .getJSONObject("individual").getString("date");
                lastDate = targetDate + " [" + keyInfDevOverAverageInsight.getMeasure().getDisplayColumnName() + "]";
                lastBeforeDate = "Excluded " + targetDate + " [Avg " + keyInfDevOverAverageInsight.getMeasure().getDisplayColumnName() + "]";
                lastDateBeforeMeaValue = keyInfDevOverAverageInsight.getOverallAverageExcludingTargetDate();
                // For this insight type the current value is index 0 of "absoulte"; for the other
                // types index 0 is the baseline.
                lastDateMeaValue = Double.parseDouble(diagnosticInfo.getJSONArray("diagnostic_criteria").getJSONObject(0)
                        .getJSONObject("value").getJSONArray("absoulte").getJSONObject(0)
                        .getString("value"));
                break;
            }
        }

        List<ChartData> chartDataList = new ArrayList<>();

        // Bullet Data
        List<List<Object[]>> dataPointsArrayListOfList = new ArrayList<>();
        List<Object[]> dataPointsArrayList = new ArrayList<>();
        // The fallbacks only run when no KeyInfDev insight came first. Then "absoulte"[1] is the
        // current value and "absoulte"[0] the baseline, and both must parse as doubles or a
        // NumberFormatException is thrown.
        lastDateMeaValue = (lastDateMeaValue == null ? Double.parseDouble(diagnosticInfo.getJSONArray("diagnostic_criteria").getJSONObject(0).getJSONObject("value").getJSONArray("absoulte").getJSONObject(1).getString("value")) : lastDateMeaValue.doubleValue());
        lastDateBeforeMeaValue = (lastDateBeforeMeaValue == null ? Double.parseDouble(diagnosticInfo.getJSONArray("diagnostic_criteria").getJSONObject(0).getJSONObject("value").getJSONArray("absoulte").getJSONObject(0).getString("value")) : lastDateBeforeMeaValue.doubleValue());
        // Rounding comes before the short-hand form is built, so the plain and short-hand values
        // shown on each point come from the same rounded number.
        lastDateMeaValue = ValueFormatUtil.formatToPrecision(lastDateMeaValue,2);
        lastDateBeforeMeaValue = ValueFormatUtil.formatToPrecision(lastDateBeforeMeaValue,2);
        // The baseline point is added first, so the bullet reads baseline then current.
        Object[] objects1 = {lastBeforeDate, lastDateBeforeMeaValue,ValueFormatUtil.formatToShortHandNotation(lastDateBeforeMeaValue,2)};
        Object[] objects2 = {lastDate, lastDateMeaValue,ValueFormatUtil.formatToShortHandNotation(lastDateMeaValue,2)};
        dataPointsArrayList.add(objects1);
        dataPointsArrayList.add(objects2);
        dataPointsArrayListOfList.add(dataPointsArrayList);
        // Chart type "bullet", series index 0, holding the single two-point list.
        ChartData chartData = new ChartData("bullet", 0, dataPointsArrayListOfList);
        chartDataList.add(chartData);

        // toArray with an array already sized to the list returns that array filled, here a
        // one-element ChartData array.
        return chartDataList.toArray(chartDataList.toArray(new ChartData[0]));

    }

    /**
     * Builds chart metadata from the measure and target-date dimension of the first handled
     * insight. The dimension is converted to a computation dimension and put ahead of the
     * converted measure in an insertion-ordered set.
     */
    MetaData getMetaData() {
        KeyIFChangeOverPreviousDateInsight keyIFChangeOverPreviousDateInsight = null;
        ZeroCountFilterInsight zeroCountFilterInsight = null;
        KeyInfDevOverAverageInsight keyInfDevOverAverageInsight = null;
        InsightMeasure measure = null;
        InsightDimension targetDateDimension = null;
        for (DiagnosticID diagnosticID : diagnosticIDArray) {
            if (diagnosticID instanceof KeyIFChangeOverPreviousDateInsight) {
                keyIFChangeOverPreviousDateInsight = (KeyIFChangeOverPreviousDateInsight) diagnosticID;
                measure = keyIFChangeOverPreviousDateInsight.getMeasure();
                targetDateDimension = keyIFChangeOverPreviousDateInsight.getTargetDateDimension();
                break;
            } else if (diagnosticID instanceof ZeroCountFilterInsight) {
                zeroCountFilterInsight = (ZeroCountFilterInsight) diagnosticID;
                measure = zeroCountFilterInsight.getMeasure();
                targetDateDimension = zeroCountFilterInsight.getTargetDateDimension();
                break;
            } else if (diagnosticID instanceof KeyInfDevOverAverageInsight) {
                keyInfDevOverAverageInsight = (KeyInfDevOverAverageInsight) diagnosticID;
                measure = keyInfDevOverAverageInsight.getMeasure();
                targetDateDimension = keyInfDevOverAverageInsight.getTargetDateDimension();
                break;
            }
        }
        ComputationDimension dimension = ComputationEngineConversion.convertInsightDimToComputationDim(targetDateDimension);
        // For the OUTLIER and CRITERIA_OUTLIER categories the dimension's column type and function
        // are switched to PLAIN and ACTUAL. diagnosticInfo must contain "insightCategory" or
        // getString throws.
        if (diagnosticInfo.getString("insightCategory").equals("OUTLIER") || diagnosticInfo.getString("insightCategory").equals("CRITERIA_OUTLIER")) {
            dimension.setColumnType(ColumnType.PLAIN);
            dimension.setFunction(Function.ACTUAL);
        }
        // LinkedHashSet keeps insertion order, so the dimension always comes before the measure in
        // the metadata.
        LinkedHashSet dimensionSet = new LinkedHashSet<>();
        dimensionSet.add(dimension);
        dimensionSet.add(ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measure));
        return PictorialVizUtil.getDefaultMetaData(measure, dimensionSet);
    }

    /**
     * Computes the bullet highlight: the target date, a direction and a magnitude. The change is
     * taken from baseline to current using the same value sources and index rules as getChartData.
     * Here the label is the plain target date for every type, without the measure suffix the chart
     * uses.
     */
    BulletHighlighters getHighlighters() {
        KeyIFChangeOverPreviousDateInsight keyIFChangeOverPreviousDateInsight = null;
        ZeroCountFilterInsight zeroCountFilterInsight = null;
        KeyInfDevOverAverageInsight keyInfDevOverAverageInsight = null;
        InsightMeasure measure = null;
        InsightDimension targetDateDimension = null;
        String lastDate = null;
        Double lastDateMeaValue = null, lastDateBeforeMeaValue = null;
        for (DiagnosticID diagnosticID : diagnosticIDArray) {
            if (diagnosticID instanceof KeyIFChangeOverPreviousDateInsight) {
                keyIFChangeOverPreviousDateInsight = (KeyIFChangeOverPreviousDateInsight) diagnosticID;
                measure = keyIFChangeOverPreviousDateInsight.getMeasure();
                lastDate = keyIFChangeOverPreviousDateInsight.getTargetDate();
                break;
            } else if (diagnosticID instanceof ZeroCountFilterInsight) {
                zeroCountFilterInsight = (ZeroCountFilterInsight) diagnosticID;
                measure = zeroCountFilterInsight.getMeasure();
                lastDate = zeroCountFilterInsight.getTargetDate();
                break;
            } else if (diagnosticID instanceof KeyInfDevOverAverageInsight) {
                keyInfDevOverAverageInsight = (KeyInfDevOverAverageInsight) diagnosticID;
                measure = keyInfDevOverAverageInsight.getMeasure();
                lastDate = keyInfDevOverAverageInsight.getTargetDate();
                lastDateBeforeMeaValue = keyInfDevOverAverageInsight.getOverallAverageExcludingTargetDate();
                lastDateMeaValue = Double.parseDouble(diagnosticInfo.getJSONArray("diagnostic_criteria").getJSONObject(0)
                        .getJSONObject("value").getJSONArray("absoulte").getJSONObject(0)
                        .getString("value"));
                break;
            }
        }
        lastDateMeaValue = (lastDateMeaValue == null ? Double.parseDouble(diagnosticInfo.getJSONArray("diagnostic_criteria").getJSONObject(0).getJSONObject("value").getJSONArray("absoulte").getJSONObject(1).getString("value")) : lastDateMeaValue.doubleValue());
        lastDateBeforeMeaValue = (lastDateBeforeMeaValue == null ? Double.parseDouble(diagnosticInfo.getJSONArray("diagnostic_criteria").getJSONObject(0).getJSONObject("value").getJSONArray("absoulte").getJSONObject(0).getString("value")) : lastDateBeforeMeaValue.doubleValue());
        Numeric startValue = null, endValue = null;

        // Values go through their string form into Numeric typed by the measure's column type, so
        // the percent change uses the measure's own arithmetic. If no handled insight was found,
        // measure is null and this line throws.
        startValue = InsightSQLiteUtil.getNumericVal(measure.getColumnType(), String.valueOf(lastDateBeforeMeaValue));
        endValue = InsightSQLiteUtil.getNumericVal(measure.getColumnType(), String.valueOf(lastDateMeaValue));
        Double lastDateChangePct = GenericArithmeticUtil.changeInPercent(startValue, endValue);
        String type = null, date = lastDate;
        // An infinite change is reported as the rounded current value, not as a percentage, with
        // direction taken from the current value's sign: current 5 gives increasing 5.0 and
        // current -5 gives decreasing -5.0.
        if (lastDateChangePct.isInfinite()) {
            if(endValue.toDouble() > 0){
                return new BulletHighlighters(date, "increasing", ValueFormatUtil.formatToPrecision(endValue.toDouble(),2));
            }else{
                return new BulletHighlighters(date, "decreasing", ValueFormatUtil.formatToPrecision(endValue.toDouble(),2));
            }
        }
        // Anything not above zero is labelled "decreasing". That covers a change of exactly 0, and
        // also NaN, since NaN is not infinite and NaN > 0 is false.
        if (lastDateChangePct > 0) {
            type = "increasing";
        } else {
            type = "decreasing";
        }
        // The magnitude keeps its sign here: a change of -12.5 becomes "decreasing" with -12.5.
        return new BulletHighlighters(date, type, ValueFormatUtil.formatToPrecision(lastDateChangePct,2));
    }

    /**
     * Builds one KPI widget. Its label is "previous vs current", with the dates narrated using
     * short month names. Its value is the size of the percent change, and its narration carries
     * the absolute difference. Returns null when the baseline is zero at two-decimal precision.
     * For a KeyInfDev insight both label dates are the target date, so the label repeats it on
     * both sides.
     */
    PrimaryKPIWidgetVisualization[] getPrimaryKPIWidgetValue() throws NLPException {
        KeyIFChangeOverPreviousDateInsight keyIFChangeOverPreviousDateInsight = null;
        ZeroCountFilterInsight zeroCountFilterInsight = null;
        KeyInfDevOverAverageInsight keyInfDevOverAverageInsight = null;
        InsightMeasure measure = null;
        InsightDimension targetDateDimension = null;
        String lastDate = null, lastBeforeDate = null;
        InsightsOverallConf insightsOverallConf = null;
        InsightGroup insightGroup = null;
        Double lastDateMeaValue = null, lastDateBeforeMeaValue = null;
        for (DiagnosticID diagnosticID : diagnosticIDArray) {
            if (diagnosticID instanceof KeyIFChangeOverPreviousDateInsight) {
                keyIFChangeOverPreviousDateInsight = (KeyIFChangeOverPreviousDateInsight) diagnosticID;
                measure = keyIFChangeOverPreviousDateInsight.getMeasure();
                lastDate = keyIFChangeOverPreviousDateInsight.getTargetDate();
                lastBeforeDate = keyIFChangeOverPreviousDateInsight.getPrevDate();
                targetDateDimension = keyIFChangeOverPreviousDateInsight.getTargetDateDimension();
                insightsOverallConf = keyIFChangeOverPreviousDateInsight.getInsightsOverallConfiguration();
                insightGroup = keyIFChangeOverPreviousDateInsight.getInsightGroup();
                break;
            } else if (diagnosticID instanceof ZeroCountFilterInsight) {
                zeroCountFilterInsight = (ZeroCountFilterInsight) diagnosticID;
                measure = zeroCountFilterInsight.getMeasure();
                lastDate = zeroCountFilterInsight.getTargetDate();
                lastBeforeDate = zeroCountFilterInsight.getPrevDate();
                targetDateDimension = zeroCountFilterInsight.getTargetDateDimension();
                insightsOverallConf = zeroCountFilterInsight.getInsightsOverallConfiguration();
                insightGroup = zeroCountFilterInsight.getInsightGroup();
                break;
            } else if (diagnosticID instanceof KeyInfDevOverAverageInsight) {
                keyInfDevOverAverageInsight = (KeyInfDevOverAverageInsight) diagnosticID;
                measure = keyInfDevOverAverageInsight.getMeasure();
                lastDate = keyInfDevOverAverageInsight.getTargetDate();
                targetDateDimension = keyInfDevOverAverageInsight.getTargetDateDimension();
                insightsOverallConf = keyInfDevOverAverageInsight.getInsightsOverallConfiguration();
                insightGroup = keyInfDevOverAverageInsight.getInsightGroup();
                lastBeforeDate = keyInfDevOverAverageInsight.getTargetDate();
                lastDateBeforeMeaValue = keyInfDevOverAverageInsight.getOverallAverageExcludingTargetDate();
                lastDateMeaValue = Double.parseDouble(diagnosticInfo.getJSONArray("diagnostic_criteria").getJSONObject(0)
                        .getJSONObject("value").getJSONArray("absoulte").getJSONObject(0)
                        .getString("value"));
                break;
            }
        }
        JSONObject valueJSON = diagnosticInfo.getJSONArray("diagnostic_criteria").getJSONObject(0).getJSONObject("value");

        lastDateMeaValue = (lastDateMeaValue == null ? Double.parseDouble(diagnosticInfo.getJSONArray("diagnostic_criteria").getJSONObject(0).getJSONObject("value").getJSONArray("absoulte").getJSONObject(1).getString("value")) : lastDateMeaValue.doubleValue());
        lastDateBeforeMeaValue = (lastDateBeforeMeaValue == null ? Double.parseDouble(diagnosticInfo.getJSONArray("diagnostic_criteria").getJSONObject(0).getJSONObject("value").getJSONArray("absoulte").getJSONObject(0).getString("value")) : lastDateBeforeMeaValue.doubleValue());

        Numeric startValue = null, endValue = null;
        startValue = InsightSQLiteUtil.getNumericVal(measure.getColumnType(), String.valueOf(lastDateBeforeMeaValue));
        endValue = InsightSQLiteUtil.getNumericVal(measure.getColumnType(), String.valueOf(lastDateMeaValue));
        // The percent change uses the unrounded values, because rounding only happens on the next
        // lines.
        Double lastDateChangePct = GenericArithmeticUtil.changeInPercent(startValue, endValue);

        lastDateMeaValue = ValueFormatUtil.formatToPrecision(lastDateMeaValue,2);
        lastDateBeforeMeaValue = ValueFormatUtil.formatToPrecision(lastDateBeforeMeaValue,2);
        // This check runs after rounding, so a baseline that only becomes zero once formatted to
        // precision 2 also suppresses the widget; getVisualJSON then emits an empty widget array.
        if(lastDateBeforeMeaValue == 0){
            return null;
        }

        String insightCategory = "INSIGHT_FINAL_DATE_CAT";
        String insightSubCategory = null;
        KPI kpi = null;
        String prefix = null;
        Double difference;
        InsightNarrationType insightNarrationType;
        // A change of exactly 0, and NaN, fall into the NEGATIVE branch. Example with a change
        // reported as positive: baseline 80, current 100 gives CASE1, POSITIVE, difference 20.
        // Baseline 100, current 80 gives CASE2, NEGATIVE, difference 20, with the percent sign
        // flipped below.
        if (lastDateChangePct > 0) {
            kpi = new KPI("POSITIVE");
            prefix = "+";
            insightSubCategory = "INSIGHT_WIDGET_NARRATION_CASE1";
            difference = (lastDateMeaValue - lastDateBeforeMeaValue);
            insightNarrationType = InsightNarrationType.POSITIVE_NUMBER;
        } else{
            // The percent is negated so the widget shows a magnitude; direction is carried by the
            // KPI and the subcategory.
            lastDateChangePct = lastDateChangePct * -1;
            kpi = new KPI("NEGATIVE");
            prefix = "-";
            insightSubCategory = "INSIGHT_WIDGET_NARRATION_CASE2";
            difference = (lastDateBeforeMeaValue - lastDateMeaValue);
            insightNarrationType = InsightNarrationType.NEGATIVE_NUMBER;
        }

        // Both dates first pass through MSDateConversion under the target dimension's date
        // function and are then narrated in the configuration's language, fiscal year and week
        // setup. insightsOverallConf and targetDateDimension must be non-null here.
        String prev = InsightDateUtil.MSDateConversion(insightsOverallConf, lastBeforeDate, targetDateDimension.getFunction());
        String actual = InsightDateUtil.MSDateConversion(insightsOverallConf, lastDate, targetDateDimension.getFunction());
        prev = DateNarrationUtil.getDateNarration(prev, targetDateDimension.getFunction(), insightsOverallConf.getLanguage(),
                insightsOverallConf.getFiscalYear(), insightsOverallConf.getWeekConfiguration(),
                new MonthConfiguration(MonthConfiguration.MonthRepresentation.SHORT));
        actual = DateNarrationUtil.getDateNarration(actual, targetDateDimension.getFunction(), insightsOverallConf.getLanguage(),
                insightsOverallConf.getFiscalYear(), insightsOverallConf.getWeekConfiguration(),
                new MonthConfiguration(MonthConfiguration.MonthRepresentation.SHORT));

        // The difference is wrapped as a generic double and formatted with the measure's own
        // format in the narration.
        InsNRNum insNRNum = new InsNRNum(measure.getFormat(), new GenericDouble(difference.doubleValue()),
                insightNarrationType);
        InsNRNum[] insNRNums = {insNRNum};

        InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCategory, insightSubCategory);
        insightNarrationHolder.setInsightNumVals(insNRNums);
        NarrationInsightData narrationInsightData = NarrationVizUtil.getInsight(new InsightNarratorBuilder(insightNarrationHolder),
                insightGroup,
                insightsOverallConf);

        // Commas are stripped from both narrated dates before joining, so a date narration
        // containing a comma is shown without it.
        WidgetLabel widgetLabel = new WidgetLabel(prev.replace(",","") + " vs " + actual.replace(",",""));
        widgetLabel.setWidgetNarration(narrationInsightData.getInsight().getJSONArray("insightval"));
        // "#.##" prints at most two fraction digits and no trailing zeros: 12.5 prints "12.5" and
        // 7.0 prints "7".
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        String formattedVal = decimalFormat.format(lastDateChangePct);
        WidgetData widgetData = new WidgetData("NONE", formattedVal, "%");
        WidgetValue widgetValue = new WidgetValue(widgetLabel, widgetData);
        PrimaryKPIWidgetVisualization primaryKPIWidgetVisualization = new PrimaryKPIWidgetVisualization(widgetValue, kpi, true);
        return new PrimaryKPIWidgetVisualization[]{primaryKPIWidgetVisualization};
    }

    /**
     * Chooses a title narration from the sign of the baseline-to-current change, using the same
     * value sources as the chart. The narration receives only the measure column and the date
     * function; the values decide only which case is used. A KeyInfDev insight switches the
     * category to INSIGHT_OUTLIER_CAT; the other types keep INSIGHT_FINAL_DATE_CAT.
     */
    NarrationInsightData getInsightDataTitle() throws NLPException {
        KeyIFChangeOverPreviousDateInsight keyIFChangeOverPreviousDateInsight = null;
        ZeroCountFilterInsight zeroCountFilterInsight = null;
        KeyInfDevOverAverageInsight keyInfDevOverAverageInsight = null;
        InsightMeasure measure = null;
        InsightDimension targetDateDimension = null;
        String lastDate = null, lastBeforeDate = null;
        InsightsOverallConf insightsOverallConf = null;
        InsightGroup insightGroup = null;

        Double lastDateMeaValue = null, lastDateBeforeMeaValue = null;

        String insightCategory = "INSIGHT_FINAL_DATE_CAT";
        String insightSubCategory = null;

        // As in the other helpers, the first element of any handled type wins, so array order
        // decides between KeyIF, zero-count and KeyInfDev.
        for (DiagnosticID diagnosticID : diagnosticIDArray) {
            if (diagnosticID instanceof KeyIFChangeOverPreviousDateInsight) {
                keyIFChangeOverPreviousDateInsight = (KeyIFChangeOverPreviousDateInsight) diagnosticID;
                measure = keyIFChangeOverPreviousDateInsight.getMeasure();
                lastDate = keyIFChangeOverPreviousDateInsight.getTargetDate();
                lastBeforeDate = keyIFChangeOverPreviousDateInsight.getPrevDate();
                targetDateDimension = keyIFChangeOverPreviousDateInsight.getTargetDateDimension();
                insightsOverallConf = keyIFChangeOverPreviousDateInsight.getInsightsOverallConfiguration();
                insightGroup = keyIFChangeOverPreviousDateInsight.getInsightGroup();
                break;
            } else if (diagnosticID instanceof ZeroCountFilterInsight) {
                zeroCountFilterInsight = (ZeroCountFilterInsight) diagnosticID;
                measure = zeroCountFilterInsight.getMeasure();
                lastDate = zeroCountFilterInsight.getTargetDate();
                lastBeforeDate = zeroCountFilterInsight.getPrevDate();
                targetDateDimension = zeroCountFilterInsight.getTargetDateDimension();
                insightsOverallConf = zeroCountFilterInsight.getInsightsOverallConfiguration();
                insightGroup = zeroCountFilterInsight.getInsightGroup();
                break;
            } else if (diagnosticID instanceof KeyInfDevOverAverageInsight) {
                keyInfDevOverAverageInsight = (KeyInfDevOverAverageInsight) diagnosticID;
                measure = keyInfDevOverAverageInsight.getMeasure();
                lastDate = keyInfDevOverAverageInsight.getTargetDate();
                lastBeforeDate = keyInfDevOverAverageInsight.getTargetDate();
                targetDateDimension = keyInfDevOverAverageInsight.getTargetDateDimension();
                insightsOverallConf = keyInfDevOverAverageInsight.getInsightsOverallConfiguration();
                insightGroup = keyInfDevOverAverageInsight.getInsightGroup();
                lastDateBeforeMeaValue = keyInfDevOverAverageInsight.getOverallAverageExcludingTargetDate();
                lastDateMeaValue = Double.parseDouble(diagnosticInfo.getJSONArray("diagnostic_criteria").getJSONObject(0)
                        .getJSONObject("value").getJSONArray("absoulte").getJSONObject(0)
                        .getString("value"));
                insightCategory = "INSIGHT_OUTLIER_CAT";
                break;
            }
        }

        lastDateMeaValue = (lastDateMeaValue == null ? Double.parseDouble(diagnosticInfo.getJSONArray("diagnostic_criteria").getJSONObject(0).getJSONObject("value").getJSONArray("absoulte").getJSONObject(1).getString("value")) : lastDateMeaValue.doubleValue());
        lastDateBeforeMeaValue = (lastDateBeforeMeaValue == null ? Double.parseDouble(diagnosticInfo.getJSONArray("diagnostic_criteria").getJSONObject(0).getJSONObject("value").getJSONArray("absoulte").getJSONObject(0).getString("value")) : lastDateBeforeMeaValue.doubleValue());

        // Here the values are rounded to precision 2 before the change is computed, whereas the
        // widget computes from unrounded values. A difference smaller than the rounding step can
        // therefore produce the unchanged title while the widget still shows a small percentage.
        lastDateMeaValue = ValueFormatUtil.formatToPrecision(lastDateMeaValue,2);
        lastDateBeforeMeaValue = ValueFormatUtil.formatToPrecision(lastDateBeforeMeaValue,2);

        Numeric startValue = null, endValue = null;
        String type = null, date = lastBeforeDate;
        startValue = InsightSQLiteUtil.getNumericVal(measure.getColumnType(), String.valueOf(lastDateBeforeMeaValue));
        endValue = InsightSQLiteUtil.getNumericVal(measure.getColumnType(), String.valueOf(lastDateMeaValue));
        Double lastDateChangePct = GenericArithmeticUtil.changeInPercent(startValue, endValue);

        // Unlike the highlighter and widget, this choice has three cases. A change of exactly 0
        // and NaN, which is neither above nor below zero, both select
        // INSIGHT_TITLE_UNCHANGED_CASE.
        if (lastDateChangePct > 0) {
            insightSubCategory = "INSIGHT_TITLE_INCREASE_CASE";
        } else if (lastDateChangePct < 0) {
            insightSubCategory = "INSIGHT_TITLE_DECREASE_CASE";
        } else {
            insightSubCategory = "INSIGHT_TITLE_UNCHANGED_CASE";
        }
        List<InsNRCol> insNRCols = new ArrayList<>();
        InsNRCol insNRCol1 = new InsNRCol(measure);

        insNRCols.add(insNRCol1);
        List<InsNRDateFun> insNRDateFuns = new ArrayList<>();
        InsNRDateFun insNRDateFun = new InsNRDateFun(targetDateDimension.getFunction());
        insNRDateFuns.add(insNRDateFun);
        InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCategory, insightSubCategory);
        // The single-element lists are turned into arrays because the holder's setters take
        // arrays.
        insightNarrationHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));
        insightNarrationHolder.setInsightDateFuns(insNRDateFuns.toArray(new InsNRDateFun[insNRDateFuns.size()]));
        InsightNarratorBuilder insightNarratorBuilder = new InsightNarratorBuilder(insightNarrationHolder);
        return NarrationVizUtil.getInsight(insightNarratorBuilder, insightGroup, insightsOverallConf);
    }

    /**
     * Builds the description narration from dates only. KeyIF and zero-count insights pass
     * [previous date, target date] under INSIGHT_FINAL_DATE_CAT / INSIGHT_DESCRIPTION. A KeyInfDev
     * insight switches to INSIGHT_OUTLIER_CAT / INSIGHT_DESCRIPTION_CASE6 and passes [target date,
     * start date, end date]. Every date is built with the insight's own configuration and the
     * target dimension's function.
     */
    public NarrationInsightData getInsightDataDescription() throws NLPException {
        KeyIFChangeOverPreviousDateInsight keyIFChangeOverPreviousDateInsight = null;
        ZeroCountFilterInsight zeroCountFilterInsight = null;
        KeyInfDevOverAverageInsight keyInfDevOverAverageInsight = null;
        InsightMeasure measure = null;
        InsightDimension targetDateDimension = null;
        String lastDate = null, lastBeforeDate = null, firstDate = null;
        InsightsOverallConf insightsOverallConf = null;
        InsightGroup insightGroup = null;

        String insightCategory = "INSIGHT_FINAL_DATE_CAT";
        String insightSubCategory = "INSIGHT_DESCRIPTION";

        InsNRDate[] insNRDates = null;

        // The first element of a handled type decides the narration case. If none is present, the
        // dates, group and configuration all stay null and are passed on unchanged.
        for (DiagnosticID diagnosticID : diagnosticIDArray) {
            if (diagnosticID instanceof KeyIFChangeOverPreviousDateInsight) {
                keyIFChangeOverPreviousDateInsight = (KeyIFChangeOverPreviousDateInsight) diagnosticID;
                measure = keyIFChangeOverPreviousDateInsight.getMeasure();
                lastDate = keyIFChangeOverPreviousDateInsight.getTargetDate();
                lastBeforeDate = keyIFChangeOverPreviousDateInsight.getPrevDate();
                targetDateDimension = keyIFChangeOverPreviousDateInsight.getTargetDateDimension();
                insightsOverallConf = keyIFChangeOverPreviousDateInsight.getInsightsOverallConfiguration();
                insightGroup = keyIFChangeOverPreviousDateInsight.getInsightGroup();

                InsNRDate prevLastInsNRDate = new InsNRDate(insightsOverallConf, targetDateDimension.getFunction(), lastBeforeDate);
                InsNRDate lastInsNRDate = new InsNRDate(insightsOverallConf, targetDateDimension.getFunction(), lastDate);
                insNRDates = new InsNRDate[]{prevLastInsNRDate, lastInsNRDate};
                break;
            } else if (diagnosticID instanceof ZeroCountFilterInsight) {
                zeroCountFilterInsight = (ZeroCountFilterInsight) diagnosticID;
                measure = zeroCountFilterInsight.getMeasure();
                lastDate = zeroCountFilterInsight.getTargetDate();
                lastBeforeDate = zeroCountFilterInsight.getPrevDate();
                targetDateDimension = zeroCountFilterInsight.getTargetDateDimension();
                insightsOverallConf = zeroCountFilterInsight.getInsightsOverallConfiguration();
                insightGroup = zeroCountFilterInsight.getInsightGroup();

                InsNRDate prevLastInsNRDate = new InsNRDate(insightsOverallConf, targetDateDimension.getFunction(), lastBeforeDate);
                InsNRDate lastInsNRDate = new InsNRDate(insightsOverallConf, targetDateDimension.getFunction(), lastDate);
                insNRDates = new InsNRDate[]{prevLastInsNRDate, lastInsNRDate};
                break;
            } else if (diagnosticID instanceof KeyInfDevOverAverageInsight) {
                keyInfDevOverAverageInsight = (KeyInfDevOverAverageInsight) diagnosticID;
                measure = keyInfDevOverAverageInsight.getMeasure();
                firstDate = keyInfDevOverAverageInsight.getStartDate();
                lastDate = keyInfDevOverAverageInsight.getEndDate();
                targetDateDimension = keyInfDevOverAverageInsight.getTargetDateDimension();
                insightsOverallConf = keyInfDevOverAverageInsight.getInsightsOverallConfiguration();
                insightGroup = keyInfDevOverAverageInsight.getInsightGroup();
                insightCategory = "INSIGHT_OUTLIER_CAT";
                insightSubCategory = "INSIGHT_DESCRIPTION_CASE6";
                // The order target, first, last sets how the date placeholders fill in the CASE6
                // narration, so reordering this array changes the sentence.
                InsNRDate targetInsNRDate = new InsNRDate(insightsOverallConf, targetDateDimension.getFunction(), keyInfDevOverAverageInsight.getTargetDate());
                InsNRDate firstInsNRDate = new InsNRDate(insightsOverallConf, targetDateDimension.getFunction(), firstDate);
                InsNRDate lastInsNRDate = new InsNRDate(insightsOverallConf, targetDateDimension.getFunction(), lastDate);
                insNRDates = new InsNRDate[]{targetInsNRDate, firstInsNRDate, lastInsNRDate};
                break;
            }
        }
        InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCategory, insightSubCategory);
        // The date array is the only variable input; no measure or number is attached to this
        // narration.
        insightNarrationHolder.setInsightDates(insNRDates);
        InsightNarratorBuilder insightNarratorBuilder = new InsightNarratorBuilder(insightNarrationHolder);
        return NarrationVizUtil.getInsight(insightNarratorBuilder, insightGroup, insightsOverallConf);

    }

}
