/*
 * Builds the JSON tables that explain a measure's change through diagnostic insights.
 * getKeyDrivers walks an array of insights and turns each supported kind into a potential-driver
 * row, with a formatted change and an impact percentage. It then adds three column headings and a
 * title, each rendered by the narration framework through getCOl1, getCOl2, getCOl3 and
 * getTitleForTable. getMissingKeyDrivers does the same for zero-count filter insights, pairing
 * each driver with a date narration and the insight's own narration array. Every call builds fresh
 * lists, and no state is kept between calls. ImpPctComparator can sort insights before they are
 * passed in.
 */
package com.zoho.nlp.visualization.diagnostics.response;

import com.zoho.nlp.dataholder.format.NumberFormat;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.genericnumber.GenericArithmeticUtil;
import com.zoho.nlp.genericnumber.GenericInt;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.InsightService;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.InsightDateUtil;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtil;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticIOConf;
import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticID;
import com.zoho.nlp.insights.diagnostic.insightdata.KeyInfDevOverAverageInsight;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.group.InsightRootType;
import com.zoho.nlp.insights.group.InsightType;
import com.zoho.nlp.insights.insightdata.ChangeInCountOverPreviousDateInsight;
import com.zoho.nlp.insights.insightdata.KeyIFChangeOverPreviousDateInsight;
import com.zoho.nlp.insights.insightdata.KeyInfCausalValueInsight;
import com.zoho.nlp.insights.insightdata.ZeroCountFilterInsight;
import com.zoho.nlp.insights.narration.DateNarrationUtil;
import com.zoho.nlp.insights.narration.InsNRCol;
import com.zoho.nlp.insights.narration.InsNRFun;
import com.zoho.nlp.insights.narration.InsNRNum;
import com.zoho.nlp.insights.narration.InsNRSingleTxt;
import com.zoho.nlp.insights.narration.InsightNarrationHolder;
import com.zoho.nlp.insights.narration.InsightNarrationType;
import com.zoho.nlp.insights.narration.InsightNarratorBuilder;
import com.zoho.nlp.insights.unit.UnitType;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.visualization.engine.VisualizationEngine;
import com.zoho.nlp.visualization.narration.util.NarrationVizUtil;
import com.zoho.nlp.visualization.pictorialvisualization.finder.PictorialVizUtil;
import com.zoho.nlp.visualization.util.ValueFormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class PercentChangeRecentPeriodResponse {


    /**
     * Always returns null, so this class produces no title object of its own.
     */
    public JSONObject getTitle(){


        return  null;
    }
    /**
     * Ignores its argument and always returns null.
     */
    public JSONObject getPictorialVal(DiagnosticID diagnosticID){
        return  null;
    }
    /**
     * Only ZeroCountFilterInsight elements are used, and any other kind is skipped. Each one adds
     * exactly one entry to each of the three lists, so index i of the drivers, the causal changes
     * and the narration arrays all describe the same insight. An input with no such insight still
     * yields "rowDetails", built from three empty lists.
     */
    public JSONObject getMissingKeyDrivers(DiagnosticID[] Diagnosticid) throws NLPException {

        JSONObject finaljson = new JSONObject();

        ArrayList<PotentialDrivers> potentialDriverList = new ArrayList<PotentialDrivers>();
        ArrayList<CausalChange> CausalChangeList = new ArrayList<CausalChange>();
        ArrayList<JSONArray> jsonArrayList = new ArrayList<JSONArray>();

        List<DiagnosticID> diagnosticIDList = Arrays.asList(Diagnosticid);
        Diagnosticid = diagnosticIDList.toArray(new DiagnosticID[0]);

        for (DiagnosticID diagnosticID : Diagnosticid) {
            if (diagnosticID instanceof ZeroCountFilterInsight) {
                ZeroCountFilterInsight ZeroCountFilterInsightObj2 = (ZeroCountFilterInsight) diagnosticID;


                // The driver row takes its value, column name, table, ids and function from the
                // insight's key-influencer dimension, with the causal effect value as its weight.
                // Table and column ids are turned into strings here.
                PotentialDrivers potentialDriver = new PotentialDrivers(ZeroCountFilterInsightObj2.getKeyInfValue(),
                        ZeroCountFilterInsightObj2.getKeyInfDimension().getDisplayColumnName(),ZeroCountFilterInsightObj2.getKeyInfDimension().getTableName(),
                        String.valueOf(ZeroCountFilterInsightObj2.getKeyInfDimension().getTableID()),ZeroCountFilterInsightObj2.getCausalEffectValue(),
                        String.valueOf(ZeroCountFilterInsightObj2.getKeyInfDimension().getColumnID()),
                        ZeroCountFilterInsightObj2.getKeyInfDimension().getFunction());

                potentialDriverList.add(potentialDriver);

                // Converts the target date to a milliseconds value for the target date dimension's
                // function, then narrates it with the insight's language, fiscal year and week
                // settings. The cast needs the insight's overall configuration to be a
                // DiagnosticIOConf, or a ClassCastException is thrown.
                String dateVal = DateNarrationUtil.getDateNarration(InsightDateUtil.MSDateConversion((DiagnosticIOConf)
                                ZeroCountFilterInsightObj2.getInsightsOverallConfiguration(),ZeroCountFilterInsightObj2.getTargetDate(),
                                ZeroCountFilterInsightObj2.getTargetDateDimension().getFunction()),
                        ZeroCountFilterInsightObj2.getTargetDateDimension().getFunction(),
                        ZeroCountFilterInsightObj2.getInsightsOverallConfiguration().getLanguage(), ZeroCountFilterInsightObj2.
                        getInsightsOverallConfiguration().getFiscalYear(), ZeroCountFilterInsightObj2.getInsightsOverallConfiguration().getWeekConfiguration(), null);

                // The first argument is passed as null. Only the change type, the date dimension
                // and the narrated date describe the change.
                CausalChange causalChange = new CausalChange(null, ZeroCountFilterInsightObj2.getChangeType(), ZeroCountFilterInsightObj2.getTargetDateDimension(), dateVal);
                CausalChangeList.add(causalChange);
                // Each insight is rendered on its own through getNarration, and only its
                // "insightval" array is kept for the row.
                JSONArray NarrationJsonArray = getNarration(diagnosticID).getJSONArray("insightval");
                jsonArrayList.add(NarrationJsonArray);
            }

        }

        MissingKeyDriverRowDetails missingKeyDriverRowDetails = new MissingKeyDriverRowDetails
                (potentialDriverList, CausalChangeList, jsonArrayList);
        finaljson.put("rowDetails", missingKeyDriverRowDetails.toJSON());
        return finaljson;


    }

    /**
     * Creates a new VisualizationEngine for the single insight on every call and returns its
     * narration JSON unchanged.
     */
    public JSONObject getNarration(DiagnosticID diagnosticID) throws NLPException {

        VisualizationEngine visualizationEngine = new VisualizationEngine(diagnosticID);
        return visualizationEngine.getNarrationJSON();

    }

    /**
     * Builds the key-driver table. Rows come from KeyInfCausalValueInsight,
     * KeyIFChangeOverPreviousDateInsight (excluding ChangeInCountOverPreviousDateInsight),
     * KeyInfDevOverAverageInsight and ZeroCountFilterInsight. isPositive and insightColumn are
     * overwritten by each matching insight, so the last one decides the wording of columns 2 and
     * 3. A KeyInfCausalValueInsight adds a driver but no AverageIncDec or ImpactPercentage, so the
     * three row lists may differ in length. jsonObject may be null, and then the overall change
     * comes from the insight itself.
     */
    public JSONObject getKeyDrivers(DiagnosticID[] diagnosticID,JSONObject jsonObject) throws NLPException {

        JSONObject finaljson = new JSONObject();

        ArrayList<PotentialDrivers> potentialDriverList = new ArrayList<PotentialDrivers>();
        ArrayList<AverageIncDec> AvgIncdecList = new ArrayList<AverageIncDec>();
        ArrayList<ImpactPercentage> ImpactPercentageList = new ArrayList<ImpactPercentage>();



        boolean isPositive = false;
        InsightColumn insightColumn = null;
        // overall holds the formatted total change for column 3. It stays empty until the first
        // change or deviation insight sets it, and later insights do not replace it.
        String overall = "";
        List<DiagnosticID> diagnosticIDList = Arrays.asList(diagnosticID);
        diagnosticID = diagnosticIDList.toArray(new DiagnosticID[0]);

        for (DiagnosticID diagnosticIDObj : diagnosticID) {
            if (diagnosticIDObj instanceof KeyInfCausalValueInsight) {
                KeyInfCausalValueInsight KeyInfCausalValueInsightOBj = (KeyInfCausalValueInsight) diagnosticIDObj;


                PotentialDrivers potentialDriver = new PotentialDrivers(KeyInfCausalValueInsightOBj.getKeyInfluencer()
                        .getKeyInfluencerData().getKeyInfluencerDataString(), KeyInfCausalValueInsightOBj.getKeyInfluencer()
                        .getKeyInfluencerColumn().getDisplayColumnName(), KeyInfCausalValueInsightOBj.getKeyInfluencer().getKeyInfluencerColumn().
                        getTableName(),String.valueOf(KeyInfCausalValueInsightOBj.getKeyInfluencer().getKeyInfluencerColumn().getTableID()), KeyInfCausalValueInsightOBj.getCausalValue(),
                        String.valueOf(KeyInfCausalValueInsightOBj.getKeyInfluencer().getKeyInfluencerColumn().getColumnID()), 
                        KeyInfCausalValueInsightOBj.getKeyInfluencer().getKeyInfluencerColumn().getFunction());

                potentialDriverList.add(potentialDriver);

                // A zero causal value counts as not positive, so the columns read "Decrease".
                if (KeyInfCausalValueInsightOBj.getCausalValue() > 0) {
                    isPositive = true;
                } else {
                    isPositive = false;
                }
                insightColumn = KeyInfCausalValueInsightOBj.getKeyInfluencer().getTargetInsightMeasure();
            }
            // A count change (a KeyIF subclass) is a reason of its own, told in the why JSON.
            if (diagnosticIDObj instanceof KeyIFChangeOverPreviousDateInsight && !(diagnosticIDObj instanceof ChangeInCountOverPreviousDateInsight)) {
                PotentialDrivers potentialDriver = null;

                KeyIFChangeOverPreviousDateInsight KeyIFChangeOverPreviousDateInsightObj = (KeyIFChangeOverPreviousDateInsight) diagnosticIDObj;

                // The contribution change between the two dates, parsed from strings. For example,
                // target 40 and previous 25 give 15. A value that does not parse throws
                // NumberFormatException.
                Double diff = Double.parseDouble(KeyIFChangeOverPreviousDateInsightObj.getContForTargetDate()) - Double.parseDouble(KeyIFChangeOverPreviousDateInsightObj.getContForPrevDate());

                // With no key-influencer dimension, the measure itself is the driver, and its
                // label is the function followed by the display name in parentheses.
                if (KeyIFChangeOverPreviousDateInsightObj.getKeyInfDimension() == null) {
                     potentialDriver = new PotentialDrivers(KeyIFChangeOverPreviousDateInsightObj.getTargetKeyInfMeasure()
                            .getFunction() + "(" + KeyIFChangeOverPreviousDateInsightObj.getTargetKeyInfMeasure().getDisplayColumnName() + ")"
                            , KeyIFChangeOverPreviousDateInsightObj.getTargetKeyInfMeasure().getTableName(),KeyIFChangeOverPreviousDateInsightObj.getTargetKeyInfMeasure().getTableName(),
                            String.valueOf(KeyIFChangeOverPreviousDateInsightObj.getTargetKeyInfMeasure().getTableID()), KeyIFChangeOverPreviousDateInsightObj.getCausalVal(),String.valueOf(KeyIFChangeOverPreviousDateInsightObj.getTargetKeyInfMeasure()
                            .getColumnID()),KeyIFChangeOverPreviousDateInsightObj.getTargetKeyInfMeasure().getFunction());
                }else {
                     potentialDriver = new PotentialDrivers(KeyIFChangeOverPreviousDateInsightObj.getKeyInfValue(), KeyIFChangeOverPreviousDateInsightObj.getKeyInfDimension().getDisplayColumnName(),
                            KeyIFChangeOverPreviousDateInsightObj.getKeyInfDimension().getTableName(),String.valueOf(KeyIFChangeOverPreviousDateInsightObj.getKeyInfDimension().getTableID()), KeyIFChangeOverPreviousDateInsightObj.getCausalVal()
                            ,String.valueOf(KeyIFChangeOverPreviousDateInsightObj.getKeyInfDimension().getColumnID()),KeyIFChangeOverPreviousDateInsightObj.getKeyInfDimension().getFunction());
                }

                potentialDriverList.add(potentialDriver);

                // The direction comes from the sign of the overall change, not from the driver's
                // own change.
                isPositive = Double.parseDouble(KeyIFChangeOverPreviousDateInsightObj.getOverallChange()) > 0;
                insightColumn = KeyIFChangeOverPreviousDateInsightObj.getMeasure();
                Double lastDateBeforeMeaValue = null;
                Double difference = null;
                // Without criteria JSON, the overall change is used as the difference and may be
                // negative. Its sign is removed when overall is formatted.
                if (jsonObject == null) {
                    difference = Double.parseDouble(KeyIFChangeOverPreviousDateInsightObj.getOverallChange());
                }else {
                    Double lastDateMeaValue = null;
                    // Reads diagnostic_criteria[0].value.absoulte[1] as the latest value, and the
                    // statement below reads element 0 as the value before it. The array must hold
                    // at least two entries whose "value" strings parse as doubles.
                    lastDateMeaValue = (lastDateMeaValue == null) ? Double.parseDouble(jsonObject.getJSONArray("diagnostic_criteria").getJSONObject(0)
                            .getJSONObject("value").getJSONArray("absoulte").getJSONObject(1).getString("value")) : lastDateMeaValue;
                    lastDateBeforeMeaValue = (lastDateBeforeMeaValue == null) ? Double.parseDouble(jsonObject.getJSONArray("diagnostic_criteria").
                        getJSONObject(0).getJSONObject("value").getJSONArray("absoulte").getJSONObject(0).getString("value")) : lastDateBeforeMeaValue;

                    // Both values are reduced to two-digit precision before the percent change and
                    // the difference are worked out, so rounding is the same in both.
                    lastDateMeaValue = ValueFormatUtil.formatToPrecision(lastDateMeaValue, 2);
                    lastDateBeforeMeaValue = ValueFormatUtil.formatToPrecision(lastDateBeforeMeaValue, 2);

                    // The values are turned into Numeric by the measure's column type, so
                    // changeInPercent works in that type's arithmetic.
                    Numeric start_value = InsightSQLiteUtil.getNumericVal(insightColumn.getColumnType(), String.valueOf(lastDateBeforeMeaValue));
                    Numeric end_value = InsightSQLiteUtil.getNumericVal(insightColumn.getColumnType(), String.valueOf(lastDateMeaValue));
                    Double last_date_change_pct = GenericArithmeticUtil.changeInPercent(start_value, end_value);


                    // Subtracting in the direction of the change keeps the difference
                    // non-negative. Before 120 and last 150 give 30, and before 150 and last 120
                    // also give 30.
                    if (last_date_change_pct > 0) {
                        difference = lastDateMeaValue - lastDateBeforeMeaValue;
                    } else {
                        difference = lastDateBeforeMeaValue - lastDateMeaValue;
                    }
                }
                if (overall.isEmpty()) {
                    overall = getFormattedVal((InsightMeasure) insightColumn, Math.abs(difference), diagnosticIDObj.getInsightsOverallConfiguration().getLanguage(),
                            diagnosticIDObj.getInsightsOverallConfiguration().getCountryCode());
                }

                // The change column shows the absolute contribution change, so 15 and -15 format
                // the same. The sign survives only in the value PictorialVizUtil.chgInPct returns
                // for previous and target contributions, in that order.
                AverageIncDec AvgIncdec = new AverageIncDec(null, getFormattedVal((InsightMeasure) insightColumn, diff, diagnosticIDObj
                        .getInsightsOverallConfiguration().getLanguage(), diagnosticIDObj.getInsightsOverallConfiguration().getCountryCode
                        ())
                        , PictorialVizUtil.chgInPct(Double.valueOf(Double.parseDouble(KeyIFChangeOverPreviousDateInsightObj.getContForPrevDate())), Double.valueOf(Double.parseDouble(
                        KeyIFChangeOverPreviousDateInsightObj.getContForTargetDate()))));

                AvgIncdecList.add(AvgIncdec);
                // The impact percentage string is parsed, kept to two-digit precision and stored
                // again as a string.
                ImpactPercentage ImpactPercentages = new ImpactPercentage(String.valueOf(ValueFormatUtil.formatToPrecision(Double.parseDouble(
                        KeyIFChangeOverPreviousDateInsightObj.getImpactPercentage()),2)));

                ImpactPercentageList.add(ImpactPercentages);

            }
            // Deviation-over-average insights take the driver label, weight and direction from the
            // causal effect value, instead of from an overall change.
            if (diagnosticIDObj instanceof KeyInfDevOverAverageInsight) {
                KeyInfDevOverAverageInsight KeyInfDevOverAverageInsightObj = (KeyInfDevOverAverageInsight) diagnosticIDObj;
                // getDiffVal must parse as a double. It is formatted as an absolute value for the
                // change column.
                Double diff = Double.parseDouble(KeyInfDevOverAverageInsightObj.getDiffVal());
                PotentialDrivers potentialDriver = null;
                if (KeyInfDevOverAverageInsightObj.getKeyInfDimension() == null) {
                     potentialDriver = new PotentialDrivers(KeyInfDevOverAverageInsightObj.getMeasure()
                            .getFunction() + "(" + KeyInfDevOverAverageInsightObj.getMeasure().getDisplayColumnName() + ")",
                             KeyInfDevOverAverageInsightObj.getMeasure().getTableName(),KeyInfDevOverAverageInsightObj.getMeasure().getTableName(),
                             String.valueOf(KeyInfDevOverAverageInsightObj.getMeasure().getTableID()), KeyInfDevOverAverageInsightObj.getCausalEffectValue(),
                             String.valueOf(KeyInfDevOverAverageInsightObj.getMeasure().getColumnID()),KeyInfDevOverAverageInsightObj.getMeasure().getFunction());
                }else {
                    potentialDriver = new PotentialDrivers(KeyInfDevOverAverageInsightObj.getKeyInfValue(), KeyInfDevOverAverageInsightObj.getKeyInfDimension().getDisplayColumnName(),KeyInfDevOverAverageInsightObj.getKeyInfDimension().getTableName(),
                            String.valueOf(KeyInfDevOverAverageInsightObj.getKeyInfDimension().getTableID()), KeyInfDevOverAverageInsightObj.getCausalEffectValue(),
                            String.valueOf(KeyInfDevOverAverageInsightObj.getKeyInfDimension().getColumnID()),KeyInfDevOverAverageInsightObj.getKeyInfDimension().getFunction());
                }
                potentialDriverList.add(potentialDriver);



                isPositive = (KeyInfDevOverAverageInsightObj.getCausalEffectValue()) > 0;
                insightColumn = KeyInfDevOverAverageInsightObj.getMeasure();
                if (overall.isEmpty()) {
                    // The overall deviation is formatted without its sign, because the direction
                    // is carried by isPositive.
                    overall = getFormattedVal((InsightMeasure) insightColumn, Math.abs(Double.parseDouble(KeyInfDevOverAverageInsightObj.getOverallDeviation())), diagnosticIDObj
                            .getInsightsOverallConfiguration().getLanguage(), diagnosticIDObj.getInsightsOverallConfiguration().getCountryCode());
                }
                // The third argument is the key-influencer deviation parsed as a double, in the
                // place where change-over-date rows pass the contribution percent change.
                AverageIncDec AvgIncdec = new AverageIncDec( null,getFormattedVal((InsightMeasure) insightColumn, diff, diagnosticIDObj
                        .getInsightsOverallConfiguration().getLanguage(), diagnosticIDObj.getInsightsOverallConfiguration().getCountryCode()),Double.parseDouble(((KeyInfDevOverAverageInsight) diagnosticIDObj).getKeyInfDeviation()));
                AvgIncdecList.add(AvgIncdec);

                ImpactPercentage ImpactPercentages = new ImpactPercentage(String.valueOf(ValueFormatUtil.formatToPrecision(Double.parseDouble(
                        KeyInfDevOverAverageInsightObj.getImpactPercentage()),2)));

                ImpactPercentageList.add(ImpactPercentages);


            }
            // A zero-count filter insight adds no row and only supplies the measure used for
            // headings and title.
            if (diagnosticIDObj instanceof ZeroCountFilterInsight) {
                insightColumn = ((ZeroCountFilterInsight) diagnosticIDObj).getMeasure();
            }

        }
        ArrayList<Column> columnList = new ArrayList<Column>();

        // The anomaly wording is chosen only when the first element is a deviation-over-average
        // insight. An empty array throws ArrayIndexOutOfBoundsException here.
        boolean isanamolyInsight = diagnosticID[0] instanceof KeyInfDevOverAverageInsight;

        WhatRowDetails whatRowDetails = new WhatRowDetails(potentialDriverList, AvgIncdecList, ImpactPercentageList);
        // Each column keeps only the "insightval" array of its narration. insightColumn must have
        // been set by some element by now, or getCOl2 fails on it.
        Column column1 = new Column("Potential Drivers", null, getCOl1().getJSONArray("insightval"));
        Column column2 = new Column("Avg Inc Dec", null, getCOl2(insightColumn, isPositive,isanamolyInsight).getJSONArray("insightval"));
        Column column3 = new Column("Impact percentage", null, getCOl3(overall, isPositive,isanamolyInsight).getJSONArray("insightval"));
        columnList.add(column1);
        columnList.add(column2);
        columnList.add(column3);
        ColumnDetails columnDetails = new ColumnDetails(columnList);
        finaljson.put("columnDetails", columnDetails.toJSON());
        finaljson.put("rowDetails", whatRowDetails.toJSON());
        // The title narrates the driver count, which includes drivers from causal-value insights.
        finaljson.put("title", getTitleForTable(potentialDriverList.size(), insightColumn));


        return finaljson;
    }


    /**
     * Renders the fixed heading for the drivers column. It uses English, "en", "IN" and the JVM
     * default time zone, whatever the insights' own language is, and the same holds for the other
     * narration methods below.
     */
    public JSONObject getCOl1() throws NLPException {

        String insightCategory = "DIAGNOSTIC_TABLE_DETAILS";
        String insightSubCategory = "DIAGNOSTIC_TABLE_COL1";
        InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCategory, insightSubCategory);
        return NarrationVizUtil.getInsight(new InsightNarratorBuilder(insightNarrationHolder), new InsightGroup("", InsightRootType.INSIGHT_COMMON_GROUP, InsightType.Parent, Language.ENGLISH),
                new DescriptiveIOConf( InsightService.DEFAULT, "en", "IN", TimeZone.getDefault())).getInsight();
    }

    /**
     * Chooses the CASE3 template for anomaly tables and CASE1 otherwise. It fills that template
     * with "Increase" or "Decrease" and the measure's display name.
     */
    public JSONObject getCOl2(InsightColumn insightColumn, boolean isPositive,boolean isAnamoly_insight) throws NLPException {

        String col2response;
        String insightCategory = "DIAGNOSTIC_TABLE_DETAILS";
        String insightSubCategory = isAnamoly_insight ? "DIAGNOSTIC_TABLE_COL2_CASE3": "DIAGNOSTIC_TABLE_COL2_CASE1";
        if (isPositive) {
            col2response = "Increase";
        } else {
            col2response = "Decrease";
        }
        InsNRSingleTxt insNRSingleTxt1 = new InsNRSingleTxt(col2response, InsightNarrationType.KEY_TEXT_VALUE);
        InsNRSingleTxt insNRSingleTxt2 = new InsNRSingleTxt(insightColumn.getDisplayColumnName(), InsightNarrationType.LABEL_HIGHLIGHT);

        InsNRSingleTxt insNRSingleTxt[] = new InsNRSingleTxt[]{insNRSingleTxt1, insNRSingleTxt2};

        // When the axis label has been modified, the function slot is null, but the array still
        // holds that one null element.
        InsNRFun insNRFun = (!InsightColumnUtil.isAxisLabelModified(insightColumn)) ? new InsNRFun(insightColumn.getFunction()) : null;

        InsNRFun insNRFuns[] = new InsNRFun[]{insNRFun};


        InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCategory, insightSubCategory);
        insightNarrationHolder.setInsightTextVals(insNRSingleTxt);
        insightNarrationHolder.setInsightFuns(insNRFuns);

        return NarrationVizUtil.getInsight(new InsightNarratorBuilder(insightNarrationHolder), new InsightGroup("", InsightRootType.INSIGHT_COMMON_GROUP, InsightType.Parent, Language.ENGLISH),
                new DescriptiveIOConf( InsightService.DEFAULT, "en", "IN", TimeZone.getDefault())).getInsight();

    }

    /**
     * Narrates the overall change text, passed in as diff, with a lowercase "increase" or
     * "decrease". It uses the CASE3 template for anomaly tables and CASE1 otherwise.
     */
    public JSONObject getCOl3(String diff, boolean isPositive, boolean isAnamoly_insight) throws NLPException {

        String col3response;
        String insightCategory = "DIAGNOSTIC_TABLE_DETAILS";
        String insightSubCategory = isAnamoly_insight ? "DIAGNOSTIC_TABLE_COL3_CASE3": "DIAGNOSTIC_TABLE_COL3_CASE1";
        if (isPositive) {
            col3response = "increase";
        } else {
            col3response = "decrease";
        }


        InsNRSingleTxt insNRSingleTxt1 = new InsNRSingleTxt(col3response, InsightNarrationType.KEY_TEXT_VALUE);
        InsNRSingleTxt insNRSingleTxt2 = new InsNRSingleTxt(diff, InsightNarrationType.LABEL_HIGHLIGHT);

        InsNRSingleTxt[] insNRSingleTxt = new InsNRSingleTxt[]{insNRSingleTxt1, insNRSingleTxt2};
        InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCategory, insightSubCategory);
        insightNarrationHolder.setInsightTextVals(insNRSingleTxt);


        return NarrationVizUtil.getInsight(new InsightNarratorBuilder(insightNarrationHolder), new InsightGroup("", InsightRootType.INSIGHT_COMMON_GROUP, InsightType.Parent, Language.ENGLISH),
                new DescriptiveIOConf( InsightService.DEFAULT, "en", "IN", TimeZone.getDefault())).getInsight();
    }

    /**
     * Two or more drivers select the CASE1 title, and zero or one select CASE2. insightColumn
     * supplies the column and, unless its axis label is modified, the function slot.
     */
    public JSONObject getTitleForTable(int arraySize, InsightColumn insightColumn) throws NLPException {

        String insightCategory = "DIAGNOSTIC_TABLE_DETAILS";
        String insightSubCategory = null;
        if (arraySize > 1) {
            insightSubCategory = "DIAGNOSTIC_TABLE_TITLE_CASE1";
        } else {
            insightSubCategory = "DIAGNOSTIC_TABLE_TITLE_CASE2";
        }
        List<InsNRCol> insNRColList = new ArrayList<>();

        InsNRCol insNRCol = new InsNRCol(insightColumn);
        insNRColList.add(insNRCol);
        InsNRFun insNRFun = (!InsightColumnUtil.isAxisLabelModified(insightColumn)) ? new InsNRFun(insightColumn.getFunction()) : null;
        InsNRFun insNRFuns[] = new InsNRFun[]{insNRFun};

        InsightNarrationHolder insightNarrationHolder = getInsightNarrationHolder(arraySize, insightCategory, insightSubCategory);

        insightNarrationHolder.setInsightCols(insNRColList.toArray(new InsNRCol[0]));
        insightNarrationHolder.setInsightFuns(insNRFuns);

        return NarrationVizUtil.getInsight(new InsightNarratorBuilder(insightNarrationHolder), new InsightGroup("", InsightRootType.INSIGHT_COMMON_GROUP, InsightType.Parent, Language.ENGLISH),
                new DescriptiveIOConf( InsightService.DEFAULT, "en", "IN", TimeZone.getDefault())).getInsight();

    }

    /**
     * Only the subcategory decides whether a number is attached. For example, three drivers give
     * CASE1 with the number 3, while one driver gives CASE2 with no number.
     */
    private InsightNarrationHolder getInsightNarrationHolder(int arraySize, String insightCategory, String insightSubCategory) {
        InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCategory, insightSubCategory);


        // The plural title variant narrates the number of drivers
        if (insightSubCategory.equals("DIAGNOSTIC_TABLE_TITLE_CASE1")) {
            InsNRNum insNRNum = new InsNRNum(new GenericInt(arraySize), InsightNarrationType.NUMBER);
            InsNRNum insNRNumArray[] = new InsNRNum[]{insNRNum};

            insightNarrationHolder.setInsightNumVals(insNRNumArray);
        }
        return insightNarrationHolder;


    }
    /**
     * Always formats the absolute value, so -1234.5 and 1234.5 give the same text. It uses the
     * measure's own format when one is set. Otherwise it uses a two-digit number format with no
     * unit, which also covers a null measure.
     */
    private String getFormattedVal(InsightMeasure insightMeasure, Double value, Language language, String country_code) {
        if (insightMeasure != null && insightMeasure.getFormat() != null) {
            return ValueFormatUtil.getFormatValue(Math.abs(value), insightMeasure.getFormat(), language, country_code);
        } else {
            NumberFormat numberFormat = new NumberFormat(2, UnitType.NONE);
            return ValueFormatUtil.getNumberFormatValue(Math.abs(value), numberFormat, language, country_code);
        }
    }
    // Orders insights by descending absolute impact percentage
    public class ImpPctComparator implements Comparator<DiagnosticID> {

        /**
         * For example, impact percentages -30 and 20 compare as 30 and 20. Double.compare(20, 30)
         * is negative, so the -30 insight sorts first.
         */
        @Override
        public int compare(DiagnosticID diagnosticID1, DiagnosticID diagnosticID2) {

            // Impact percentages are compared only when both are change-over-previous-date
            // insights. Those insights sort before all others, and other pairs compare as equal.
            if (diagnosticID1 instanceof KeyIFChangeOverPreviousDateInsight && diagnosticID2 instanceof KeyIFChangeOverPreviousDateInsight){
                KeyIFChangeOverPreviousDateInsight keyIFChangeOverPreviousDateInsight1 = (KeyIFChangeOverPreviousDateInsight) diagnosticID1;
                KeyIFChangeOverPreviousDateInsight keyIFChangeOverPreviousDateInsight2 = (KeyIFChangeOverPreviousDateInsight) diagnosticID2;

                double imppct1 = Math.abs(Double.parseDouble(keyIFChangeOverPreviousDateInsight1.getImpactPercentage()));
                double imppct2 = Math.abs(Double.parseDouble(keyIFChangeOverPreviousDateInsight2.getImpactPercentage()));

                return Double.compare(imppct2, imppct1);
            }

            if (diagnosticID1 instanceof KeyIFChangeOverPreviousDateInsight) {
                return -1;
            }
            if (diagnosticID2 instanceof KeyIFChangeOverPreviousDateInsight) {
                return 1;
            }
            return 0;

        }

    }
}
