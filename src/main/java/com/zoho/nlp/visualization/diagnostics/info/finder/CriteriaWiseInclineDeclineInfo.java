/*
 * Turns a criteria-wise incline/decline insight into diagnostic JSON for one category's largest
 * percentage fall and/or rise between a date and the date before it. getDiagnosticInfoJSON reads
 * the largest-change maps for the criteria value and compares both changes against ±10 to decide
 * which entries to emit. For each entry it finds the preceding date with getPreviousDate and takes
 * both dates' absolute values from the map built by extractDataPoints. A fall entry is titled by
 * getDiagnosticTitleQuestionForLow and a rise entry by getDiagnosticTitleQuestion. Dates are
 * narrated with medium week and short month labels throughout, so the keys built in
 * extractDataPoints match the lookups made while building entries.
 */
package com.zoho.nlp.visualization.diagnostics.info.finder;

import com.zoho.nlp.computationengine.CategoryGrowth;
import com.zoho.nlp.computationengine.data.ComputationColumn;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.dataholder.format.PercentFormat;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.configuration.InsightsOverallConf;
import com.zoho.nlp.insights.configuration.MonthConfiguration;
import com.zoho.nlp.insights.configuration.WeekConfiguration;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.InsightDateUtil;
import com.zoho.nlp.insights.insightdata.CriteriaWiseInclineDeclineInsight;
import com.zoho.nlp.insights.narration.DateNarrationUtil;
import com.zoho.nlp.insights.narration.InsNRCol;
import com.zoho.nlp.insights.narration.InsNRDate;
import com.zoho.nlp.insights.narration.InsNRDatePrep;
import com.zoho.nlp.insights.narration.InsNRNum;
import com.zoho.nlp.insights.narration.InsNRSingleTxt;
import com.zoho.nlp.insights.narration.InsightNarrationHolder;
import com.zoho.nlp.insights.narration.InsightNarrationType;
import com.zoho.nlp.insights.narration.InsightNarratorBuilder;
import com.zoho.nlp.narration.xml.AbsoluteWeekDisplayType;
import com.zoho.nlp.visualization.diagnostics.info.DiagnosticInfo;
import com.zoho.nlp.visualization.diagnostics.info.util.AbsoluteValue;
import com.zoho.nlp.visualization.diagnostics.info.util.DiagnosticInfoUtil;
import com.zoho.nlp.visualization.diagnostics.info.util.PercentageValue;
import com.zoho.nlp.visualization.narration.InsightData;
import com.zoho.nlp.visualization.narration.NarrationInsightData;
import com.zoho.nlp.visualization.narration.util.NarrationVizUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Declares no fields: every method recomputes from the InsightData it is given, so one instance
 * can serve any number of insights.
 */
public class CriteriaWiseInclineDeclineInfo implements DiagnosticInfo {

    /**
     * Returns zero, one or two entries. A fall below -10% together with a rise above 10% gives two
     * entries, fall first. A fall below -10% with no such rise gives only the fall. Anything else
     * gives only the rise. The array is empty when the criteria value is missing from either
     * largest-change map or any part of those pairs is null.
     */
    @Override
    public JSONArray getDiagnosticInfoJSON(InsightData insightData) throws NLPException {

        // insightData must be a CriteriaWiseInclineDeclineInsight; any other InsightData subtype
        // throws ClassCastException here.
        CriteriaWiseInclineDeclineInsight criteriaWiseInclineDeclineInsight = (CriteriaWiseInclineDeclineInsight) insightData;

        InsightMeasure insightMeasure = criteriaWiseInclineDeclineInsight.getMeasure();

        InsightDimension dimension = criteriaWiseInclineDeclineInsight.getNonDateDimension();

        InsightDimension dateDimension = criteriaWiseInclineDeclineInsight.getDateDimension();

        // Supplies the largest-change maps read below, the date-to-category growth map walked by
        // getPreviousDate and the raw data points read by extractDataPoints.
        CategoryGrowth categoryGrowth = criteriaWiseInclineDeclineInsight.getGrowthByCategoryDate();

        // Keyed by category value; each pair holds the largest percentage change first and the raw
        // date label at which it happened second.
        Map<String, Pair<Double, String>> largetstPositiveChangePctCatMap = categoryGrowth.getLargestPostiveChangePctCatMap();
        Map<String, Pair<Double, String>> largetstNegativeChangePctCatMap = categoryGrowth.getLargestNegativeChangePctCatMap();

        // Selects the category: it keys both largest-change maps, the growth lookups and the data
        // points.
        String criteriaValue = criteriaWiseInclineDeclineInsight.getCriteriaValue();
        InsightsOverallConf descriptiveIO = criteriaWiseInclineDeclineInsight.getInsightsOverallConfiguration();

        WeekConfiguration weekConfiguration = insightData.getInsightsOverallConfiguration().getWeekConfiguration();

        // Built once and shared by every branch below; keys are narrated date labels, so every
        // lookup must use a label narrated in the same format.
        Map<String, Double> modifiedDataPoints = extractDataPoints(categoryGrowth, criteriaValue, descriptiveIO, dateDimension, weekConfiguration);

        // If either pair is missing, the result stays empty, even when only one direction would be
        // reported.
        Pair<Double, String> postiveLargestPctChg = largetstPositiveChangePctCatMap.get(criteriaValue);
        Pair<Double, String> negativeLargestPctChg = largetstNegativeChangePctCatMap.get(criteriaValue);

        String changeType = null;
        Double lastChangePct = null;
        JSONObject absValueFrom = null;
        JSONObject absValueTo = null;

        // The fall and rise entries get separate arrays so that, when both are emitted, the rise
        // entry does not receive the fall's pair as well and end up with four values.
        JSONArray absJSONArray = new JSONArray();
        JSONArray absJSONArrayInc = new JSONArray();

        JSONObject decreaseChangeTypeJson = null;
        JSONObject increaseChangeTypeJson = null;

        String date = null;
        String prevDate = null;

        JSONArray finalDiagnosticInfoArray = new JSONArray();

        // Both pairs are required because the branch choice below compares the fall and the rise
        // against each other's thresholds.
        if (postiveLargestPctChg != null && negativeLargestPctChg != null) {

            Double posLargestPctChg = postiveLargestPctChg.getFirst();  /*getting First value of positive pct*/
            String posLargestPctChgDate = postiveLargestPctChg.getSecond(); /*getting Second value of positive pct*/

            Double negLargestPctChg = negativeLargestPctChg.getFirst(); /*getting First value of negative pct*/
            String negLargestPctChgDate = negativeLargestPctChg.getSecond();  /*getting Second value of negative pct*/

            String insightSubCategory = null;

            // Converted only to read the date column's table and column IDs for the date criteria
            // JSON.
            ComputationDimension insightDimension = ComputationEngineConversion.convertInsightDimToComputationDim(criteriaWiseInclineDeclineInsight.getDateDimension());
            if (posLargestPctChg != null && posLargestPctChgDate != null && negLargestPctChg != null && negLargestPctChgDate != null) {

                // Both thresholds are strict. For example, -15 with a rise of 12 emits both
                // entries, -15 with 8 emits only the fall, and exactly -10 counts as no fall, so
                // only the rise entry is emitted.
                if (negLargestPctChg < -10) {/*when less than -10*/
                    if (posLargestPctChg > 10) {/*and posPct greater than 10*/
                        changeType = "decrease";
                        date = negLargestPctChgDate; /*assigning decrease value from date value*/

                        // Looked up with the raw label, before narration, because getPreviousDate
                        // compares it against the raw keys of the growth map.
                        prevDate = getPreviousDate(categoryGrowth, date, criteriaValue);
                        
                        // Medium week display and short month labels match the format used in
                        // extractDataPoints; changing either side alone makes the value lookups
                        // below miss.
                        date = DateNarrationUtil.getDateNarration(date, dateDimension.getFunction(), descriptiveIO.getLanguage(), descriptiveIO.getFiscalYear(), new WeekConfiguration(weekConfiguration.getWeekMode(), weekConfiguration.getFirstDayOfWeek(), AbsoluteWeekDisplayType.MEDIUM), new MonthConfiguration(MonthConfiguration.MonthRepresentation.SHORT));
                        prevDate = DateNarrationUtil.getDateNarration(prevDate, criteriaWiseInclineDeclineInsight.getDateDimension().getFunction(), insightData.getInsightsOverallConfiguration().getLanguage(), insightData.getInsightsOverallConfiguration().getFiscalYear(), new WeekConfiguration(weekConfiguration.getWeekMode(), weekConfiguration.getFirstDayOfWeek(), AbsoluteWeekDisplayType.MEDIUM), new MonthConfiguration(MonthConfiguration.MonthRepresentation.SHORT));

                       
                        // A label absent from the value map makes String.valueOf produce the text
                        // null in place of a number.
                        absValueFrom = new AbsoluteValue(prevDate, String.valueOf(modifiedDataPoints.get(prevDate))).toJSON();/*absolute value of corresponding date*/
                       
                        absValueTo = new AbsoluteValue(date,String.valueOf(modifiedDataPoints.get(date))).toJSON();                       
                        
                        // The from-value goes in before the to-value, so the pair reads in time
                        // order.
                        absJSONArray.put(absValueFrom);
                        absJSONArray.put(absValueTo);
                        
                        JSONObject analyseJSON = DiagnosticInfoUtil.getAnalyseColumnJSON(String.valueOf(insightMeasure.getTableID()), String.valueOf(insightMeasure.getColumnID()), insightMeasure.getFunction());
                        // The date criteria pairs the converted dimension's IDs with the insight
                        // date dimension's function; the value criteria on the next line uses the
                        // non-date dimension.
                        JSONObject criteriaDateJSON = DiagnosticInfoUtil.getDiagnosticCriteriaJSON(String.valueOf(insightDimension.getTableID()), String.valueOf(insightDimension.getColumnID()), criteriaWiseInclineDeclineInsight.getDateDimension().getFunction());
                        JSONObject criteriaValueJSON = DiagnosticInfoUtil.getDiagnosticCriteriaJSON(String.valueOf(dimension.getTableID()), String.valueOf(dimension.getColumnID()), dimension.getFunction());
                        // The range runs from the preceding date to the change date, both as
                        // narrated labels.
                        JSONArray dateRangeJSON = DiagnosticInfoUtil.getDateRangeJSON(prevDate, date);
                        // The stored negative percentage is passed as is, with changeType marking
                        // it as a decrease.
                        JSONObject percentageJSON = new PercentageValue(String.valueOf(negLargestPctChg), changeType).toJSON();
                        JSONObject valueJSON = new JSONObject();
                        valueJSON.put("percentage", percentageJSON);
                        valueJSON.put("absoulte", absJSONArray);
                        
                        // Merges the measure, date criteria, category criteria, range and values
                        // for this criteria value into one entry; title and category are added
                        // afterwards.
                        decreaseChangeTypeJson = DiagnosticInfoUtil.getDateAndCriteriaValueJSON(analyseJSON, criteriaDateJSON, criteriaValueJSON, dateRangeJSON, valueJSON, criteriaValue);
                        // The fall entry takes its title from the negative-change narration.
                        decreaseChangeTypeJson.put("title", getDiagnosticTitleQuestionForLow(insightData).getInsight());
                        decreaseChangeTypeJson.put("insightCategory", DiagnosticInfoUtil.getInsightCategory(insightData));                       
                        finalDiagnosticInfoArray.put(decreaseChangeTypeJson);
                       
                        // These locals are reused for the rise; reassigning them does not alter
                        // the entry already added to the result.
                        changeType = "increase";
                        date = posLargestPctChgDate;/*assigning increase value from date val*/

                        prevDate = getPreviousDate(categoryGrowth, date, criteriaValue);
                                              
                        // The same narration settings as the fall, so both labels still match the
                        // keys of the value map.
                        date = DateNarrationUtil.getDateNarration(date, dateDimension.getFunction(), descriptiveIO.getLanguage(), descriptiveIO.getFiscalYear(), new WeekConfiguration(weekConfiguration.getWeekMode(), weekConfiguration.getFirstDayOfWeek(), AbsoluteWeekDisplayType.MEDIUM), new MonthConfiguration(MonthConfiguration.MonthRepresentation.SHORT));
                        prevDate = DateNarrationUtil.getDateNarration(prevDate, dateDimension.getFunction(), descriptiveIO.getLanguage(), descriptiveIO.getFiscalYear(), new WeekConfiguration(weekConfiguration.getWeekMode(), weekConfiguration.getFirstDayOfWeek(), AbsoluteWeekDisplayType.MEDIUM), new MonthConfiguration(MonthConfiguration.MonthRepresentation.SHORT));
                                                
                        absValueFrom = new AbsoluteValue(prevDate, String.valueOf(modifiedDataPoints.get(prevDate))).toJSON();/*absolute value of corresponding date*/
                       
                        absValueTo = new AbsoluteValue(date,String.valueOf(modifiedDataPoints.get(date))).toJSON();
                                             
                        // The rise uses its own array, so its pair is not appended after the
                        // fall's pair.
                        absJSONArrayInc.put(absValueFrom);
                        absJSONArrayInc.put(absValueTo);
                        
                        JSONObject analyseJSONInc = DiagnosticInfoUtil.getAnalyseColumnJSON(String.valueOf(insightMeasure.getTableID()), String.valueOf(insightMeasure.getColumnID()), insightMeasure.getFunction());
                        JSONObject criteriaDateJSONInc = DiagnosticInfoUtil.getDiagnosticCriteriaJSON(String.valueOf(insightDimension.getTableID()), String.valueOf(insightDimension.getColumnID()), criteriaWiseInclineDeclineInsight.getDateDimension().getFunction());
                        JSONObject criteriaValueJSONInc = DiagnosticInfoUtil.getDiagnosticCriteriaJSON(String.valueOf(dimension.getTableID()), String.valueOf(dimension.getColumnID()), dimension.getFunction());
                        JSONArray dateRangeJSONInc = DiagnosticInfoUtil.getDateRangeJSON(prevDate, date);
                        JSONObject percentageJSONInc = new PercentageValue(String.valueOf(posLargestPctChg), changeType).toJSON();
                        JSONObject valueJSONInc = new JSONObject();
                        valueJSONInc.put("percentage", percentageJSONInc);
                        valueJSONInc.put("absoulte", absJSONArrayInc);

                        increaseChangeTypeJson = DiagnosticInfoUtil.getDateAndCriteriaValueJSON(analyseJSONInc, criteriaDateJSONInc, criteriaValueJSONInc, dateRangeJSONInc, valueJSONInc, criteriaValue);
                        
                        // The rise entry's title comes from the positive-change narration.
                        increaseChangeTypeJson.put("title", getDiagnosticTitleQuestion(insightData).getInsight());
                        increaseChangeTypeJson.put("insightCategory", DiagnosticInfoUtil.getInsightCategory(insightData));
                       
                        finalDiagnosticInfoArray.put(increaseChangeTypeJson);                        
                    } else {
                       // decreaseChange stuff           
                        changeType = "decrease";
                        date = negLargestPctChgDate; /*assigning decrease value from date value*/

                        prevDate = getPreviousDate(categoryGrowth, date, criteriaValue);

                        date = DateNarrationUtil.getDateNarration(date, dateDimension.getFunction(), descriptiveIO.getLanguage(), descriptiveIO.getFiscalYear(), new WeekConfiguration(weekConfiguration.getWeekMode(), weekConfiguration.getFirstDayOfWeek(), AbsoluteWeekDisplayType.MEDIUM), new MonthConfiguration(MonthConfiguration.MonthRepresentation.SHORT));
                        prevDate = DateNarrationUtil.getDateNarration(prevDate, criteriaWiseInclineDeclineInsight.getDateDimension().getFunction(), insightData.getInsightsOverallConfiguration().getLanguage(), insightData.getInsightsOverallConfiguration().getFiscalYear(), new WeekConfiguration(weekConfiguration.getWeekMode(), weekConfiguration.getFirstDayOfWeek(), AbsoluteWeekDisplayType.MEDIUM), new MonthConfiguration(MonthConfiguration.MonthRepresentation.SHORT));

                       
                        absValueFrom = new AbsoluteValue(prevDate, String.valueOf(modifiedDataPoints.get(prevDate))).toJSON();/*absolute value of corresponding date*/
                       
                        absValueTo = new AbsoluteValue(date,String.valueOf(modifiedDataPoints.get(date))).toJSON();                       
                        
                        // This branch emits only one entry, so the shared absJSONArray is safe to
                        // use.
                        absJSONArray.put(absValueFrom);
                        absJSONArray.put(absValueTo);
                        
                        JSONObject analyseJSON = DiagnosticInfoUtil.getAnalyseColumnJSON(String.valueOf(insightMeasure.getTableID()), String.valueOf(insightMeasure.getColumnID()), insightMeasure.getFunction());
                        JSONObject criteriaDateJSON = DiagnosticInfoUtil.getDiagnosticCriteriaJSON(String.valueOf(insightDimension.getTableID()), String.valueOf(insightDimension.getColumnID()), criteriaWiseInclineDeclineInsight.getDateDimension().getFunction());
                        JSONObject criteriaValueJSON = DiagnosticInfoUtil.getDiagnosticCriteriaJSON(String.valueOf(dimension.getTableID()), String.valueOf(dimension.getColumnID()), dimension.getFunction());
                        JSONArray dateRangeJSON = DiagnosticInfoUtil.getDateRangeJSON(prevDate, date);
                        JSONObject percentageJSON = new PercentageValue(String.valueOf(negLargestPctChg), changeType).toJSON();
                        JSONObject valueJSON = new JSONObject();
                        valueJSON.put("percentage", percentageJSON);
                        valueJSON.put("absoulte", absJSONArray);
                        
                        decreaseChangeTypeJson = DiagnosticInfoUtil.getDateAndCriteriaValueJSON(analyseJSON, criteriaDateJSON, criteriaValueJSON, dateRangeJSON, valueJSON, criteriaValue);
                       
                        decreaseChangeTypeJson.put("title", getDiagnosticTitleQuestionForLow(insightData).getInsight());
                        decreaseChangeTypeJson.put("insightCategory", DiagnosticInfoUtil.getInsightCategory(insightData));
                       
                        // A rise of 10% or less is not reported together with this fall.
                        finalDiagnosticInfoArray.put(decreaseChangeTypeJson);
                    }
                } else {
                	// Reached when the largest fall is -10% or milder; the rise is reported
                	// whatever its size.
                	changeType = "increase";
                    date = posLargestPctChgDate;/*assigning increase value from date val*/

                    // As in the other branches, the preceding date comes from the raw label before
                    // narration.
                    prevDate = getPreviousDate(categoryGrowth, date, criteriaValue);
                    
                    date = DateNarrationUtil.getDateNarration(date, dateDimension.getFunction(), descriptiveIO.getLanguage(), descriptiveIO.getFiscalYear(), new WeekConfiguration(weekConfiguration.getWeekMode(), weekConfiguration.getFirstDayOfWeek(), AbsoluteWeekDisplayType.MEDIUM), new MonthConfiguration(MonthConfiguration.MonthRepresentation.SHORT));
                    prevDate = DateNarrationUtil.getDateNarration(prevDate, dateDimension.getFunction(), descriptiveIO.getLanguage(), descriptiveIO.getFiscalYear(), new WeekConfiguration(weekConfiguration.getWeekMode(), weekConfiguration.getFirstDayOfWeek(), AbsoluteWeekDisplayType.MEDIUM), new MonthConfiguration(MonthConfiguration.MonthRepresentation.SHORT));

                   
                    absValueFrom = new AbsoluteValue(prevDate, String.valueOf(modifiedDataPoints.get(prevDate))).toJSON();/*absolute value of corresponding date*/
                   
                    absValueTo = new AbsoluteValue(date,String.valueOf(modifiedDataPoints.get(date))).toJSON();                       
                    
                    // No fall entry exists in this branch, so absJSONArray holds only this rise's
                    // pair.
                    absJSONArray.put(absValueFrom);
                    absJSONArray.put(absValueTo);
                    
                    JSONObject analyseJSONInc = DiagnosticInfoUtil.getAnalyseColumnJSON(String.valueOf(insightMeasure.getTableID()), String.valueOf(insightMeasure.getColumnID()), insightMeasure.getFunction());
                    JSONObject criteriaDateJSONInc = DiagnosticInfoUtil.getDiagnosticCriteriaJSON(String.valueOf(insightDimension.getTableID()), String.valueOf(insightDimension.getColumnID()), criteriaWiseInclineDeclineInsight.getDateDimension().getFunction());
                    JSONObject criteriaValueJSONInc = DiagnosticInfoUtil.getDiagnosticCriteriaJSON(String.valueOf(dimension.getTableID()), String.valueOf(dimension.getColumnID()), dimension.getFunction());
                    JSONArray dateRangeJSONInc = DiagnosticInfoUtil.getDateRangeJSON(prevDate, date);
                    JSONObject percentageJSONInc = new PercentageValue(String.valueOf(posLargestPctChg), changeType).toJSON();
                    JSONObject valueJSONInc = new JSONObject();
                    valueJSONInc.put("percentage", percentageJSONInc);
                    valueJSONInc.put("absoulte", absJSONArray);

                    increaseChangeTypeJson = DiagnosticInfoUtil.getDateAndCriteriaValueJSON(analyseJSONInc, criteriaDateJSONInc, criteriaValueJSONInc, dateRangeJSONInc, valueJSONInc, criteriaValue);
                    
                    increaseChangeTypeJson.put("title", getDiagnosticTitleQuestion(insightData).getInsight());
                    increaseChangeTypeJson.put("insightCategory", DiagnosticInfoUtil.getInsightCategory(insightData));
                    
                    finalDiagnosticInfoArray.put(increaseChangeTypeJson);
                }
            }
        }

        // Entries are in insertion order: fall first when both were emitted.
        return finalDiagnosticInfoArray;
    }

    /**
     * Builds the rise title as a narration in category INSIGHT_ONLY_ONE_DATE_COL_TREND_CAT,
     * subcategory DIAGNOSTIC_INSIGHT_TITLE_CASE1. It uses the measure and category columns, the
     * largest positive percentage at two decimals, its date, a date preposition for the date
     * function and the criteria value as text. The map entry is not checked here, so a criteria
     * value with no positive-change entry throws NullPointerException at getFirst.
     */
    @Override
    public NarrationInsightData getDiagnosticTitleQuestion(InsightData insightData) throws NLPException {

        CriteriaWiseInclineDeclineInsight criteriaWiseInclineDeclineInsight = (CriteriaWiseInclineDeclineInsight) insightData;

        InsightMeasure insightMeasure = criteriaWiseInclineDeclineInsight.getMeasure();

        InsightDimension dimension = criteriaWiseInclineDeclineInsight.getNonDateDimension();

        InsightDimension dateDimension = criteriaWiseInclineDeclineInsight.getDateDimension();

        CategoryGrowth categoryGrowth = criteriaWiseInclineDeclineInsight.getGrowthByCategoryDate();

        Map<String, Pair<Double, String>> largetstPositiveChangePctCatMap = categoryGrowth.getLargestPostiveChangePctCatMap();
        Map<String, Pair<Double, String>> largetstNegativeChangePctCatMap = categoryGrowth.getLargestNegativeChangePctCatMap();

        String criteriaValue = criteriaWiseInclineDeclineInsight.getCriteriaValue();

        Pair<Double, String> postiveLargestPctChg = largetstPositiveChangePctCatMap.get(criteriaValue);

        String date = null;
        String prevDate = null ;

        // The percentage is narrated as stored; the date stays a raw label and is handed to
        // InsNRDate as is.
        Double lastChangePct = postiveLargestPctChg.getFirst();
        date = postiveLargestPctChg.getSecond();
        String insightSubCategory = null;
       
        String insightCategory = "INSIGHT_ONLY_ONE_DATE_COL_TREND_CAT";       

        GenericDouble numVal = new GenericDouble(lastChangePct);
        List<InsNRCol> insNRCols = new ArrayList<>();
        List<InsNRDatePrep> insNRDatePreps = new ArrayList<>();
        List<InsNRNum> insNRNums = new ArrayList<>();
        List<InsNRDate> insNRDates = new ArrayList<>();

        // Columns are added measure first, then the category column.
        InsNRCol insNRCol1 = new InsNRCol(insightMeasure);
        insNRCols.add(insNRCol1);

        InsNRCol insNRCol2 = new InsNRCol(dimension);
        insNRCols.add(insNRCol2);

        // Percentages in both titles are formatted to two decimal places.
        PercentFormat pc = new PercentFormat();
        pc.setDecimalPoints(2);

        // Tagged POSITIVE_NUMBER here, whereas the fall title tags its value NEGATIVE_NUMBER.
        InsNRNum insNRNum1 = new InsNRNum(pc, numVal, InsightNarrationType.POSITIVE_NUMBER);
        insNRNums.add(insNRNum1);
        
        // The criteria value goes into the narration as a single text value.
        InsNRSingleTxt insNRSingleTxt = new InsNRSingleTxt(criteriaValue);

        insightSubCategory = "DIAGNOSTIC_INSIGHT_TITLE_CASE1";

        // Requires the overall configuration to be a DescriptiveIOConf, otherwise the cast throws
        // ClassCastException.
        InsNRDate insNRDate1 = new InsNRDate(false, (DescriptiveIOConf) insightData.getInsightsOverallConfiguration(), dateDimension.getFunction(), date);
        insNRDates.add(insNRDate1);
        InsNRDatePrep insNRDatePrep = new InsNRDatePrep(dateDimension.getFunction());
        insNRDatePreps.add(insNRDatePrep);
        // Every part is set on the holder before the builder is created from it.
        InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCategory, insightSubCategory);
        insightNarrationHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));
        insightNarrationHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));
        insightNarrationHolder.setInsightDates(insNRDates.toArray(new InsNRDate[insNRDates.size()]));
        insightNarrationHolder.setInsNRDatePreps(insNRDatePreps.toArray(new InsNRDatePrep[insNRDatePreps.size()]));
        insightNarrationHolder.setInsightTextVals(new InsNRSingleTxt[]{insNRSingleTxt});
        InsightNarratorBuilder insightNarratorBuilder = new InsightNarratorBuilder(insightNarrationHolder);

        // Renders the narration within the insight's group and overall configuration.
        return NarrationVizUtil.getInsight(insightNarratorBuilder, insightData.getInsightGroup(), insightData.getInsightsOverallConfiguration());
    }

    /**
     * Fall counterpart of getDiagnosticTitleQuestion, with the same category and inputs. It uses
     * subcategory DIAGNOSTIC_INSIGHT_TITLE_CASE2, the largest negative percentage and its date,
     * and tags the number NEGATIVE_NUMBER. getDiagnosticInfoJSON calls it only after confirming
     * that the negative entry exists. Any other caller must ensure that too, or getFirst throws
     * NullPointerException.
     */
    public NarrationInsightData getDiagnosticTitleQuestionForLow(InsightData insightData) throws NLPException {

        CriteriaWiseInclineDeclineInsight criteriaWiseInclineDeclineInsight = (CriteriaWiseInclineDeclineInsight) insightData;

        InsightMeasure insightMeasure = criteriaWiseInclineDeclineInsight.getMeasure();

        InsightDimension dimension = criteriaWiseInclineDeclineInsight.getNonDateDimension();

        InsightDimension dateDimension = criteriaWiseInclineDeclineInsight.getDateDimension();

        CategoryGrowth categoryGrowth = criteriaWiseInclineDeclineInsight.getGrowthByCategoryDate();

        Map<String, Pair<Double, String>> largetstNegativeChangePctCatMap = categoryGrowth.getLargestNegativeChangePctCatMap();

        String criteriaValue = criteriaWiseInclineDeclineInsight.getCriteriaValue();

        Pair<Double, String> negativeLargestPctChg = largetstNegativeChangePctCatMap.get(criteriaValue);

        String date = null;
        String prevDate = null ;

        // The percentage keeps its negative sign; NEGATIVE_NUMBER below tells the narration how to
        // treat it.
        Double lastChangePct = negativeLargestPctChg.getFirst();
        date = negativeLargestPctChg.getSecond();
        String insightSubCategory = null;
       
        String insightCategory = "INSIGHT_ONLY_ONE_DATE_COL_TREND_CAT";

        insightSubCategory = "DIAGNOSTIC_INSIGHT_TITLE_CASE2";

        GenericDouble numVal = new GenericDouble(lastChangePct);
        List<InsNRCol> insNRCols = new ArrayList<>();
        List<InsNRDatePrep> insNRDatePreps = new ArrayList<>();
        List<InsNRNum> insNRNums = new ArrayList<>();
        List<InsNRDate> insNRDates = new ArrayList<>();

        InsNRCol insNRCol1 = new InsNRCol(insightMeasure);
        insNRCols.add(insNRCol1);

        InsNRCol insNRCol2 = new InsNRCol(dimension);
        insNRCols.add(insNRCol2);

        PercentFormat pc = new PercentFormat();
        pc.setDecimalPoints(2);

        InsNRNum insNRNum1 = new InsNRNum(pc, numVal, InsightNarrationType.NEGATIVE_NUMBER);
        insNRNums.add(insNRNum1);

        InsNRDate insNRDate1 = new InsNRDate(false, (DescriptiveIOConf) insightData.getInsightsOverallConfiguration(), dateDimension.getFunction(), date);
        insNRDates.add(insNRDate1);
        InsNRDatePrep insNRDatePrep = new InsNRDatePrep(dateDimension.getFunction());
        insNRDatePreps.add(insNRDatePrep);
        
        // The text value is the criteria value, as in the rise title.
        InsNRSingleTxt insNRSingleTxt = new InsNRSingleTxt(criteriaValue);

        InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCategory, insightSubCategory);
        insightNarrationHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));
        insightNarrationHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));
        insightNarrationHolder.setInsightDates(insNRDates.toArray(new InsNRDate[insNRDates.size()]));
        insightNarrationHolder.setInsNRDatePreps(insNRDatePreps.toArray(new InsNRDatePrep[insNRDatePreps.size()]));
        insightNarrationHolder.setInsightTextVals(new InsNRSingleTxt[]{insNRSingleTxt});
        InsightNarratorBuilder insightNarratorBuilder = new InsightNarratorBuilder(insightNarrationHolder);

        // Rendered the same way as the rise title, so only the subcategory, the number, its tag
        // and the date differ.
        return NarrationVizUtil.getInsight(insightNarratorBuilder, insightData.getInsightGroup(), insightData.getInsightsOverallConfiguration());
    }

    /**
     * Returns the key just before currentDate in the iteration order of the date-to-category
     * growth map; only key order matters, not the values. For keys iterated d1, d2, d3, asking for
     * d2 gives d1, asking for d1 gives null, and a date not found at all gives the last key, d3.
     */
    private String getPreviousDate(CategoryGrowth categoryGrowth,String currentDate,String criteriaValue) {
	    Map<String, Map<String, Pair<Numeric, Double>>> dateVsCat = categoryGrowth.getDateVSCatVSGrowth();
	    String previousKey = null;

	    Iterator<String> iterator = dateVsCat.keySet().iterator();
	    while(iterator.hasNext()) {
	    	String key = iterator.next();
	    	
	       // Exact string match, so the caller must pass the raw label in the same form as the map
	       // keys, not a narrated one.
	       if(key.equals(currentDate)) {
	    	   return previousKey;
	       }
	       previousKey = key;
	    }
	    return previousKey;
	}
    
    /**
     * Builds the lookup from narrated date label to measure value for one category. It flattens
     * every row list in the category's data-point pairs and converts each row's first cell with
     * InsightDateUtil.MSDateConversion for the date function. It then narrates that date in the
     * medium-week, short-month format used by getDiagnosticInfoJSON and reads the second cell as a
     * double.
     */
    private Map<String,Double> extractDataPoints(CategoryGrowth categoryGrowth,String criteriaValue, InsightsOverallConf descriptiveIOConf, InsightDimension dateDimension, WeekConfiguration weekConfiguration) throws NLPException{
        // The double cast is unchecked, so elements are only assumed to be pairs of column arrays
        // and row lists; a different element type fails with ClassCastException when the loop
        // reads it.
        List<Pair<ComputationColumn[],List<List<Object[]>>>> categoryDataPointsList = (List<Pair<ComputationColumn[],List<List<Object[]>>>>) (List) categoryGrowth.getCategoryDataPoints().get(criteriaValue);
        List<List<Object[]>> allDataPointsLIst = new ArrayList<>();
        // Only the row lists are gathered; the column arrays in each pair are not read.
        for(Pair<ComputationColumn[],List<List<Object[]>>> categoryDataPoints:categoryDataPointsList) {
            allDataPointsLIst.addAll((Collection<? extends List<Object[]>>) categoryDataPoints.getSecond());
        }
        Map<String,Double> dataPoints = new HashMap<String,Double>();
        for(List<Object[]> dataPointsArray:allDataPointsLIst) {
            for(Object[] obj:dataPointsArray) {
                 // Rows with fewer than two cells hold no date-value pair and are skipped.
                 if (obj.length < 2) {
                     continue;
                 }
                String functionMSFormatDate = obj[0].toString();
               // The raw cell text is converted to a date string for the dimension's function
               // before narration, so keys line up with the narrated labels used in lookups.
               String date = InsightDateUtil.MSDateConversion(descriptiveIOConf, functionMSFormatDate, dateDimension.getFunction());
               	 String dateNarration = DateNarrationUtil.getDateNarration(date, dateDimension.getFunction(), descriptiveIOConf.getLanguage(), descriptiveIOConf.getFiscalYear(), new WeekConfiguration(weekConfiguration.getWeekMode(), weekConfiguration.getFirstDayOfWeek(), AbsoluteWeekDisplayType.MEDIUM), new MonthConfiguration(MonthConfiguration.MonthRepresentation.SHORT));
                 // BigDecimal values are converted directly. Anything else goes through its string
                 // form, so an Integer 42 becomes 42.0 and a non-numeric string throws
                 // NumberFormatException.
                 Double value = obj[1] instanceof BigDecimal ? ((BigDecimal) obj[1]).doubleValue() : Double.parseDouble(obj[1].toString());
                 // Two rows that narrate to the same label keep only the later row's value, since
                 // the map holds one value per label.
                 dataPoints.put(dateNarration,value);
             }
        }
        // A HashMap, so key order carries no meaning; callers only look values up by label.
        return dataPoints;
    }
}
