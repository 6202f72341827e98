package com.zoho.nlp.insights.narration;
import com.zoho.nlp.dataholder.format.PercentFormat;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.genericnumber.GenericArithmeticUtil;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.genericnumber.GenericInt;
import com.zoho.nlp.insights.configuration.InsightConfiguration;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.InsightDateUtil;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.threshold.Threshold;
import com.zoho.nlp.insights.threshold.ThresholdResult;
import com.zoho.nlp.insights.timeseries.ForecastData;
import com.zoho.nlp.insights.timeseries.ForecastResult;
import com.zoho.nlp.insights.timeseries.Outlier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Static builders that turn forecast, outlier and threshold results into narrated Insight objects.
 * Each picks a category key and a subcategory key and fills an InsightNarrationHolder for the
 * builder.
 */
public class InsightNarrator {
   /**
    * Builds one forecast insight. A single forecast point gives CASE1 when the forecast is above
    * lastValue and CASE2 otherwise. Any other count gives a CASE3 header followed by one CASE4
    * fragment per point.
    */
   public static Insight getForecastInsight
            (InsightMeasure measure, Function dateFunction,
             Double lastValue, ForecastResult forecastResult,
             boolean convertDate, InsightGroup insightGroup,InsightConfiguration insightConfiguration) throws NLPException {

      Insight forecastInsight = new Insight(insightGroup);

      // Setting up the insight metadata for categorization
      final String INSIGHT_CATEGORY = "INSIGHT_TS_FORECAST_CAT";
      String INSIGHT_SUBCATEGORY = null;

      InsNRCol insNRCol = new InsNRCol(measure, true);
      InsNRCol[] insNRCols = {insNRCol};

      InsNRDatePrep insNRDatePrep = new InsNRDatePrep(dateFunction);
      InsNRDatePrep[] insNRDatePreps = {insNRDatePrep};

      InsNRNum[] insNRNums = null;
      InsNRDate[] insNRDates = null;

      ForecastData[] forecastData = forecastResult.getResultSet();

      // Only multi-point forecasts pass the extra true flag. A single point uses the one-argument
      // constructor.
      InsNRDateFun insNRDateFun =
               (forecastData.length > 1) ? new InsNRDateFun(dateFunction, true) :
                                           new InsNRDateFun(dateFunction);

      InsNRDateFun[] insNRDateFuns = {insNRDateFun};

      if (forecastData.length == 1) {

         ForecastData fd = forecastData[0];
         Double predictedDouble = fd.getPredictedValue();

         // Unboxing both Doubles throws NullPointerException if either is null. A forecast equal
         // to lastValue is not greater, so it takes the CASE2 branch with a NEGATIVE_NUMBER
         // percentage.
         if (predictedDouble > lastValue) {

            INSIGHT_SUBCATEGORY = "INSIGHT_TS_FORECAST_CASE1_SC";

            GenericDouble predictedValue = new GenericDouble(predictedDouble);
            Double pctChange = GenericArithmeticUtil.changeInPercent(new GenericDouble(lastValue), predictedValue);

            InsNRNum pctIncrease = new InsNRNum(new PercentFormat(), new GenericDouble(pctChange.doubleValue()), InsightNarrationType.POSITIVE_NUMBER);
            InsNRNum actVaue = new InsNRNum(measure.getFormat(), predictedValue, InsightNarrationType.NUMBER);
            // The percentage goes first and the predicted value second. The builder receives them
            // in this order.
            insNRNums = new InsNRNum[] {pctIncrease, actVaue};

            // When convertDate is true, the timestamp must be non-null because it is unboxed.
            // Otherwise the stored date string is used as it is.
            String date = (convertDate) ? InsightDateUtil.getConvertedDate(fd.getTimestamp().longValue(), dateFunction, insightConfiguration) : fd.getDate();
            InsNRDate insNRDate = new InsNRDate(dateFunction, date);
            insNRDates = new InsNRDate[] {insNRDate};
         }

         else {

            INSIGHT_SUBCATEGORY = "INSIGHT_TS_FORECAST_CASE2_SC";

            GenericDouble predictedValue = new GenericDouble(predictedDouble);
            Double pctChange = GenericArithmeticUtil.changeInPercent(new GenericDouble(lastValue), predictedValue);

            InsNRNum pctDecrease = new InsNRNum(new PercentFormat(), new GenericDouble(pctChange.doubleValue()), InsightNarrationType.NEGATIVE_NUMBER);
            InsNRNum actVaue = new InsNRNum(measure.getFormat(), predictedValue, InsightNarrationType.NUMBER);
            insNRNums = new InsNRNum[] {pctDecrease, actVaue};

            String date = (convertDate) ? InsightDateUtil.getConvertedDate(fd.getTimestamp().longValue(), dateFunction, insightConfiguration) : fd.getDate();
            InsNRDate insNRDate = new InsNRDate(dateFunction, date);
            insNRDates = new InsNRDate[] {insNRDate};

         }

         InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(INSIGHT_CATEGORY, INSIGHT_SUBCATEGORY);
         insightNarrationHolder.setInsightCols(insNRCols);
         insightNarrationHolder.setInsNRDatePreps(insNRDatePreps);
         insightNarrationHolder.setInsightDateFuns(insNRDateFuns);
         insightNarrationHolder.setInsightNumVals(insNRNums);
         insightNarrationHolder.setInsightDates(insNRDates);

         InsightNarratorBuilder insightNarratorBuilder = new InsightNarratorBuilder(insightNarrationHolder);

         updateInsight(forecastInsight, insightNarratorBuilder, insightConfiguration);

      }

      else {

         // This branch also handles an empty result set. The count narrated is then 0 and the
         // fragment loop appends nothing.
         INSIGHT_SUBCATEGORY = "INSIGHT_TS_FORECAST_CASE3_SC";

         InsNRNum insNRNum = new InsNRNum(new GenericInt(forecastData.length), InsightNarrationType.NUMBER);
         insNRNums = new InsNRNum[] {insNRNum};

         InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(INSIGHT_CATEGORY, INSIGHT_SUBCATEGORY);
         insightNarrationHolder.setInsightCols(insNRCols);
         insightNarrationHolder.setInsightNumVals(insNRNums);
         insightNarrationHolder.setInsightDateFuns(insNRDateFuns);

         InsightNarratorBuilder insightNarratorBuilder = new InsightNarratorBuilder(insightNarrationHolder);

         updateInsight(forecastInsight, insightNarratorBuilder, insightConfiguration);

         // Must run after the header's updateInsight, because the fragments are appended to the
         // same insight in call order.
         updateForecastInsightFragments(measure, INSIGHT_CATEGORY, forecastInsight, forecastData, dateFunction, convertDate, insightConfiguration);
      }

      return forecastInsight;
   }

   /**
    * Appends one CASE4 narration per forecast point, in array order, to an insight that already
    * holds the CASE3 header.
    */
   private static void updateForecastInsightFragments(InsightMeasure measure,
                                                      String insightCategory, Insight forecastInsight,
                                                      ForecastData[] forecastDataArr, Function dateFunction,
                                                      boolean convertDate, InsightConfiguration insightConfiguration) throws NLPException {

      String insightSubCategory = "INSIGHT_TS_FORECAST_CASE4_SC";

      InsNRDatePrep insNRDatePrep = new InsNRDatePrep(dateFunction);
      InsNRDatePrep[] insNRDatePreps = {insNRDatePrep};

      // One signed PercentFormat is shared by every fragment, so each change prints with an
      // explicit + or -.
      PercentFormat pcf = new PercentFormat();
      pcf.setShowSign(true);

      for (int i = 0; i < forecastDataArr.length; i++) {

         ForecastData forecastData = forecastDataArr[i];

         InsNRNum predictedValue = new InsNRNum(measure.getFormat(), new GenericDouble(forecastData.getPredictedValue().doubleValue()), InsightNarrationType.NUMBER);
         GenericDouble changePctDouble = new GenericDouble(forecastData.getAbsouluteChangePct());

         // A change of exactly zero stays NUMBER. Only a strictly negative or positive sign picks
         // the signed type.
         InsightNarrationType insightNarrationType = InsightNarrationType.NUMBER;
         if (changePctDouble.signum() == -1) {
            insightNarrationType = InsightNarrationType.NEGATIVE_NUMBER;
         }

         else if (changePctDouble.signum() == 1) {
          insightNarrationType = InsightNarrationType.POSITIVE_NUMBER;
         }

         InsNRNum changePct = new InsNRNum(pcf, changePctDouble, insightNarrationType);

         InsNRNum[] insNRNums = {predictedValue, changePct};

         String date = (convertDate) ? InsightDateUtil.getConvertedDate(forecastData.getTimestamp().longValue(), dateFunction, insightConfiguration) : forecastData.getDate();
         InsNRDate insNRDate = new InsNRDate(dateFunction, date);
         InsNRDate[] insNRDates = {insNRDate};

         InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCategory, insightSubCategory);
         insightNarrationHolder.setInsightNumVals(insNRNums);
         insightNarrationHolder.setInsNRDatePreps(insNRDatePreps);
         insightNarrationHolder.setInsightDates(insNRDates);

         // A space comes before every fragment, including the first, so it never runs into the
         // text before it.
         forecastInsight.updateWhiteSpace(InsightContentType.INSIGHT_NARRATION);
         updateInsight(forecastInsight, new InsightNarratorBuilder(insightNarrationHolder), insightConfiguration);

         // The comma goes only between fragments, so three points give "a, b, c" with no trailing
         // comma.
         if (i != forecastDataArr.length -1) {
            forecastInsight.updateInsight(",", InsightContentType.INSIGHT_NARRATION);
         }

      }
   }

   /**
    * Both anomaly arrays must be non-null, since their lengths are read directly. The lower and
    * upper lists decide the subcategory. Returns null when both are empty.
    */
   public static Insight getOutlierInsight (InsightMeasure measure, Function dateFunction,
                                                  Outlier[] lowerAnomalies, Outlier[] uppperAnomalies,
                                                  InsightGroup insightGroup,InsightConfiguration insightConfiguration) throws NLPException {

      final String INSIGHT_CATEGORY = "INSIGHT_OUTLIER_CAT";
      String INSIGHT_SUBCATEGORY = null;

      List<InsNRCol> insNRCols = new ArrayList<>();
      InsNRCol insNRMeasure = new InsNRCol(measure, true);
      insNRCols.add(insNRMeasure);

      List<InsNRFun> insNRFuns = new ArrayList<>();
      InsNRFun insNRFun = new InsNRFun(measure.getFunction(), true);
      insNRFuns.add(insNRFun);

      List<InsNRDate> insNRDates = null;

      // lower outliers only
      if ((lowerAnomalies.length > 0) && (uppperAnomalies.length == 0)) {

         // set sub-category
         INSIGHT_SUBCATEGORY = "INSIGHT_OUTLIER_CASE1_SC";

         // prepare the date val
         List<DateVal> dates = new ArrayList<>();
         // Each outlier becomes one DateVal carrying its date-time and outlier info, kept in the
         // array's order.
         Arrays.stream(lowerAnomalies).forEach(outlier -> dates.add(new DateVal(outlier.getDateTime(), outlier.getOutlierInfo())));

         InsNRDate insNRDate = new InsNRDate(dateFunction, dates.toArray(new DateVal[dates.size()]));

         insNRDates = new ArrayList<>();
         insNRDates.add(insNRDate);


      } // upper outliers only
      else if ((uppperAnomalies.length > 0) && (lowerAnomalies.length == 0)) {

         // set sub-category
         INSIGHT_SUBCATEGORY = "INSIGHT_OUTLIER_CASE2_SC";

         // prepare the date val
         List<DateVal> dates = new ArrayList<>();
         Arrays.stream(uppperAnomalies).forEach(outlier -> dates.add(new DateVal(outlier.getDateTime(), outlier.getOutlierInfo())));

         InsNRDate insNRDate = new InsNRDate(dateFunction, dates.toArray(new DateVal[dates.size()]));

         insNRDates = new ArrayList<>();
         insNRDates.add(insNRDate);

      } // both upper and lower outliers
      else if ((lowerAnomalies.length > 0) && (uppperAnomalies.length > 0)) {

         insNRDates = new ArrayList<>();

         // set sub-category
         INSIGHT_SUBCATEGORY = "INSIGHT_OUTLIER_CASE3_SC";

         // prepare the date val
         List<DateVal> datesLow = new ArrayList<>();
         Arrays.stream(lowerAnomalies).forEach(outlier -> datesLow.add(new DateVal(outlier.getDateTime(), outlier.getOutlierInfo())));

         InsNRDate insNRDateLow = new InsNRDate(dateFunction, datesLow.toArray(new DateVal[datesLow.size()]));

         // The lower-outlier dates are added before the upper ones. The builder receives the two
         // date groups in that order.
         insNRDates.add(insNRDateLow);

         List<DateVal> datesHigh = new ArrayList<>();
         Arrays.stream(uppperAnomalies).forEach(outlier -> datesHigh.add(new DateVal(outlier.getDateTime(), outlier.getOutlierInfo())));

         InsNRDate insNRDateHigh = new InsNRDate(dateFunction, datesHigh.toArray(new DateVal[datesHigh.size()]));

         insNRDates.add(insNRDateHigh);

      } // no output for the insight
      else {
         // Callers must handle a null result when there are no outliers of either kind.
         return null;
      }

      InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(INSIGHT_CATEGORY, INSIGHT_SUBCATEGORY);

      insightNarrationHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));
      insightNarrationHolder.setInsightFuns(insNRFuns.toArray(new InsNRFun[insNRFuns.size()]));
      insightNarrationHolder.setInsightDates(insNRDates.toArray(new InsNRDate[insNRDates.size()]));

      return getInsight(new InsightNarratorBuilder(insightNarrationHolder), insightGroup, insightConfiguration);
   }

   /**
    * The subcategory depends on how many values exceed or equal the threshold. Case 4 covers empty
    * exceeded and equal lists. The threshold name is narrated in every case.
    */
   public static Insight getThresholdForXAxisDimInsight(Function measureFunction, InsightMeasure insightMeasure,
                                                        InsightDimension textDimension,
                                                        ArrayList<ThresholdResult> exceededValues,
                                                        ArrayList<ThresholdResult> equalValues, Threshold threshold,
                                                        Double thresholdValue, InsightGroup insightGroup,
                                                        InsightConfiguration insightConfiguration) throws NLPException {

      String insightsCategory = "INSIGHT_THRESHOLD_FOR_DIM_CAT";
      String insightSubCategory;

      InsNRFun[] insNRFuns = {new InsNRFun(measureFunction, true)};
      InsNRCol[] insNRCols = {new InsNRCol(insightMeasure), new InsNRCol(textDimension, false, true)};

      ArrayList<InsNRTxt> insNRTxts = new ArrayList<>();
      ArrayList<InsNRNum> insNRNums = new ArrayList<>();

      //case 1 : only one ex
      if (exceededValues.size() == 1 && equalValues.isEmpty()) {

         insightSubCategory = "INSIGHT_THRESHOLD_FOR_DIM_CASE1_SC";
         ThresholdResult value = exceededValues.get(0);

         InsNRSingleTxt valueString = new InsNRSingleTxt(value.getPassedValue(), InsightNarrationType.KEY_TEXT_VALUE, false, true);
         valueString.setAltToken(textDimension.getMetaAsAltToken());
         insNRTxts.add(valueString);

         PercentFormat pct = new PercentFormat();
         pct.setShowSign(true);
         InsNRNum increase = new InsNRNum(pct, value.getPctIncrease(), InsightNarrationType.POSITIVE_NUMBER);
         insNRNums.add(increase);

      }

      //case 3:  Has only values equal to threshold
      else if (exceededValues.isEmpty() && (equalValues.size() > 0)) {

         insightSubCategory = "INSIGHT_THRESHOLD_FOR_DIM_CASE3_SC";

         // These entries equal the threshold, so no percentage is appended to them.
         String[] content = getContentForThreshold(equalValues, false, insightConfiguration);

         InsNRMultiTxt insNRMultiTxt = new InsNRMultiTxt(content, textDimension.getDisplayColumnName(),
                                                         InsightNarrationType.KEY_TEXT_VALUE, false, true);

         insNRMultiTxt.setAltToken(textDimension.getMetaAsAltToken());
         insNRMultiTxt.setMaxExpansion(1);

         insNRTxts.add(insNRMultiTxt);

      }

      // case 2: several values exceed or equal the threshold
      else if (((exceededValues.size()) + (equalValues.size()) > 1)) {

         insightSubCategory = "INSIGHT_THRESHOLD_FOR_DIM_CASE2_SC";
         ArrayList<ThresholdResult> allValues = new ArrayList<>();
         // Exceeded values come before equal ones, and the narrated list keeps that order.
         allValues.addAll(exceededValues);
         allValues.addAll(equalValues);

         String[] content = getContentForThreshold(allValues, true, insightConfiguration);

         InsNRMultiTxt insNRMultiTxt = new InsNRMultiTxt(content, textDimension.getDisplayColumnName(),
                                                         InsightNarrationType.KEY_TEXT_VALUE, false, true);
         insNRMultiTxt.setAltToken(textDimension.getMetaAsAltToken());
         insNRMultiTxt.setMaxExpansion(1);

         insNRTxts.add(insNRMultiTxt);

      }

      // case 4: Nothing matched
      else {

         insightSubCategory = "INSIGHT_THRESHOLD_FOR_DIM_CASE4_SC";
      }

      // This is added after any value text in every case, so it is always the last text value.
      // With thresholdValue 1500.0, the alt token text is "1500.0".
      InsNRSingleTxt thresholdString = new InsNRSingleTxt(threshold.getThresholdName(), InsightNarrationType.KEY_TEXT_VALUE);
      if (thresholdValue != null) {
         thresholdString.setAltToken(new AltToken(AltToken.Style.TEXT, String.valueOf(thresholdValue)));
      }
      insNRTxts.add(thresholdString);

      InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightsCategory, insightSubCategory);

      insightNarrationHolder.setInsightFuns(insNRFuns);
      insightNarrationHolder.setInsightFuns(insNRFuns);
      insightNarrationHolder.setInsightCols(insNRCols);
      insightNarrationHolder.setInsightTextVals(insNRTxts.toArray(new InsNRTxt[insNRTxts.size()]));
      // Only case 1 adds a number. The other cases pass an empty array, not null.
      insightNarrationHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));

      return getInsight(new InsightNarratorBuilder(insightNarrationHolder), insightGroup, insightConfiguration);
   }

   /**
    * Each entry is the passed value followed by a space, then "(signed percent)" when showPct is
    * set. For example, "East " becomes "East (" + formatted percent + ")". Without showPct the
    * trailing space stays.
    */
   private static String[] getContentForThreshold(ArrayList<ThresholdResult> values, boolean showPct, InsightConfiguration insightConfiguration) {

      ArrayList<String> content = new ArrayList<>();

      PercentFormat pc = new PercentFormat();
      pc.setShowSign(true);

      values.forEach(value -> {
         StringBuilder sb = new StringBuilder();
         sb.append(value.getPassedValue()).append(" ");

         if (showPct) {

            sb.append("(").
               append(getNumValNarration(value.getPctIncrease(), pc, insightConfiguration.getLanguage(), insightConfiguration.getCountryCode())).
               append(")");
         }

         content.add(sb.toString());
      });

      return content.toArray(new String[content.size()]);
   }

   /**
    * Mirrors the dimension variant, but matching values are narrated as dates of the date
    * dimension's function instead of as text.
    */
   public static Insight getThresholdForXAxisDateInsight(Function measureFunction, InsightMeasure insightMeasure,
                                                         InsightDimension dateDimension,
                                                         ArrayList<ThresholdResult> exceededValues,
                                                         ArrayList<ThresholdResult> equalValues, Threshold threshold,
                                                         Double thresholdValue, InsightGroup insightGroup,
                                                         InsightConfiguration insightConfiguration) throws NLPException {

      String insightsCategory = "INSIGHT_THRESHOLD_FOR_DATE_CAT";
      String insightSubCategory;

      InsNRFun[] insNRFuns = {new InsNRFun(measureFunction, true)};
      InsNRCol[] insNRCols = {new InsNRCol(insightMeasure)};
      InsNRDatePrep[] insNRDatePreps = {new InsNRDatePrep(dateDimension.getFunction())};
      InsNRDateFun[] insNRDateFuns = {new InsNRDateFun(dateDimension.getFunction(),true)};


      // narration components
      ArrayList<InsNRTxt> insNRTxts = new ArrayList<>();
      ArrayList<InsNRDate> insNRDates = new ArrayList<>();
      ArrayList<InsNRNum> insNRNums = new ArrayList<>();

      //case 1 : only one ex
      if (exceededValues.size() == 1 && equalValues.isEmpty()) {

         insightSubCategory = "INSIGHT_THRESHOLD_FOR_DATE_CASE1_SC";
         ThresholdResult thresholdResult = exceededValues.get(0);

         // The passed value is used as the date text.
         DateVal dateVal = new DateVal(thresholdResult.getPassedValue());
         InsNRDate insNRDate = new InsNRDate(dateDimension.getFunction(), dateVal);
         insNRDates.add(insNRDate);

         PercentFormat pct = new PercentFormat();
         pct.setShowSign(true);
         InsNRNum increase = new InsNRNum(pct, thresholdResult.getPctIncrease(), InsightNarrationType.POSITIVE_NUMBER);
         insNRNums.add(increase);

      }

      //case 3: Has only values equal to threshold
      else if (exceededValues.isEmpty() && (equalValues.size() > 0)) {

         insightSubCategory = "INSIGHT_THRESHOLD_FOR_DATE_CASE3_SC";

         DateVal[] dateVals = getContentForDateThreshold(equalValues, false, insightConfiguration);
         InsNRDate insNRDate = new InsNRDate(dateDimension.getFunction(), dateVals);
         insNRDates.add(insNRDate);

      }

      // case 2: several values exceed or equal the threshold
      else if (((exceededValues.size()) + (equalValues.size()) > 1)) {

         insightSubCategory = "INSIGHT_THRESHOLD_FOR_DATE_CASE2_SC";

         ArrayList<ThresholdResult> allValues = new ArrayList<>();
         allValues.addAll(exceededValues);
         allValues.addAll(equalValues);

         DateVal[] dateVals = getContentForDateThreshold(allValues, true, insightConfiguration);

         InsNRDate insNRDate = new InsNRDate(dateDimension.getFunction(), dateVals);
         insNRDates.add(insNRDate);

      }

      // case 4: Nothing matched
      else {

         insightSubCategory = "INSIGHT_THRESHOLD_FOR_DATE_CASE4_SC";
      }
      
      InsNRSingleTxt thresholdString = new InsNRSingleTxt(threshold.getThresholdName(), InsightNarrationType.KEY_TEXT_VALUE);
      if (thresholdValue != null) {
         thresholdString.setAltToken(new AltToken(AltToken.Style.TEXT, String.valueOf(thresholdValue)));
      }
      insNRTxts.add(thresholdString);

      InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightsCategory, insightSubCategory);

      insightNarrationHolder.setInsightFuns(insNRFuns);
      insightNarrationHolder.setInsightDateFuns(insNRDateFuns);
      insightNarrationHolder.setInsightCols(insNRCols);
      insightNarrationHolder.setInsNRDatePreps(insNRDatePreps);

      insightNarrationHolder.setInsightTextVals(insNRTxts.toArray(new InsNRTxt[insNRTxts.size()]));
      insightNarrationHolder.setInsightDates(insNRDates.toArray(new InsNRDate[insNRDates.size()]));
      insightNarrationHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));
      
      return getInsight(new InsightNarratorBuilder(insightNarrationHolder), insightGroup, insightConfiguration);
   }

}
