package com.zoho.nlp.insights.narration;
import com.zoho.nlp.dataholder.format.ColumnFormatUtil;
import com.zoho.nlp.dataholder.format.CurrencyFormat;
import com.zoho.nlp.dataholder.format.Format;
import com.zoho.nlp.dataholder.format.NumberFormat;
import com.zoho.nlp.dataholder.format.PercentFormat;
import com.zoho.nlp.dataholder.format.SeparatorUtil;
import com.zoho.nlp.datastructure.BidirectionalMap;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.configuration.InsightConfiguration;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.threshold.ThresholdResult;
import com.zoho.nlp.machinetranslation.langdetect.Language;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InsightNarrator {

  /**
   * The output keeps the order of values. With showPct, each entry also carries the threshold info
   * resolved against config; otherwise only the passed value is kept.
   */
  private static DateVal[] getContentForDateThreshold(ArrayList<ThresholdResult> values, boolean showPct, InsightConfiguration config) {
    ArrayList<DateVal> dateVals = new ArrayList<DateVal>();
    PercentFormat pc = new PercentFormat();
    pc.setShowSign(true);
    values.forEach(value -> {
      if (showPct) {
        DateVal dateVal = new DateVal(value.getPassedValue(), value.getThresholdInfo(config));
        dateVals.add(dateVal);
      } else {
        DateVal dateVal = new DateVal(value.getPassedValue());
        dateVals.add(dateVal);
      }
    });
    return dateVals.toArray(new DateVal[dateVals.size()]);
  }

  public static Boolean areStringsEqual(String[] firstStringArr, String[] secondStringArr) {
    Set<String> firstStr = new HashSet();
    Set<String> secondStr = new HashSet();
    if (firstStringArr != null && secondStringArr != null) {
      firstStr = new HashSet<String>(Arrays.asList(firstStringArr));
      secondStr = new HashSet<String>(Arrays.asList(secondStringArr));
      // This only tests that every element of the second array is in the first, ignoring order and
      // duplicates. {"a","b"} against {"a"} gives true, and {"a"} against {"a","b"} gives false.
      // Either array null gives false.
      Boolean equal = firstStr.containsAll(secondStr);
      return equal;
    } else
      return false;
  }

  public static Insight getLowVarianceInsight(InsightMeasure measureCol, InsightDimension dimensionCol,
                                              Numeric coefficeintOfVariation, InsightGroup insightGroupName, InsightConfiguration insightConfiguration)
      throws NLPException {

    final String insightCat = "INSIGHT_LOW_VARIANCE_CAT";
    final String insightSubCat = "INSIGHT_LOW_VARIANCE_CASE1_SC";

    List<InsNRFun> insNRFuns = new ArrayList<>();
    InsNRFun fun = new InsNRFun(measureCol.getFunction());
    insNRFuns.add(fun);

    List<InsNRCol> insNRCols = new ArrayList<>();
    InsNRCol measureNRCol = new InsNRCol(measureCol);
    insNRCols.add(measureNRCol);
    InsNRCol dimensionNRCol = new InsNRCol(dimensionCol);
    insNRCols.add(dimensionNRCol);

    List<InsNRNum> insNRNums = new ArrayList<>();
    PercentFormat pc = new PercentFormat();
    pc.setDecimalPoints(2);
    // The coefficient of variation is rendered as a percent with two decimal places.
    InsNRNum numNR = new InsNRNum(pc, coefficeintOfVariation, InsightNarrationType.NUMBER);
    insNRNums.add(numNR);

    InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCat, insightSubCat);
    insightNarrationHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));
    insightNarrationHolder.setInsightFuns(insNRFuns.toArray(new InsNRFun[insNRFuns.size()]));
    insightNarrationHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));
    return getInsight(new InsightNarratorBuilder(insightNarrationHolder), insightGroupName, insightConfiguration);

  }

  public static Insight getSteadyStateInsight(String[] steadyValue, Double steadyPercent, InsightMeasure measureCol,
                                              InsightDimension insightDimension, InsightGroup insightGroup, InsightConfiguration insightConfiguration)
      throws NLPException {

    final String insightCat = "INSIGHT_LOW_VARIANCE_CAT";
    final String insightSubCat = "INSIGHT_LOW_VARIANCE_STEADY_SHARE_SC";

    List<InsNRMultiTxt> insNRMultiTxts = new ArrayList<>();
    // The steady values are narrated as a key/text list under the dimension's display name. The
    // dimension's meta is set as the alternate token.
    InsNRMultiTxt catNRMultiTxt = new InsNRMultiTxt(steadyValue, insightDimension.getDisplayColumnName(), InsightNarrationType.KEY_TEXT_VALUE, Boolean.TRUE, Boolean.TRUE);
    catNRMultiTxt.setAltToken(insightDimension.getMetaAsAltToken());
    insNRMultiTxts.add(catNRMultiTxt);

    List<InsNRCol> insNRCols = new ArrayList<>();
    InsNRCol measureNRCol = new InsNRCol(measureCol);
    insNRCols.add(measureNRCol);

    List<InsNRFun> insNRFuns = new ArrayList<>();
    InsNRFun fun = new InsNRFun(measureCol.getFunction());
    insNRFuns.add(fun);

    PercentFormat pc = new PercentFormat();
    pc.setDecimalPoints(2);

    // steadyPercent is unboxed here, so a null value throws NullPointerException before any
    // narration is built.
    InsNRNum insNRNum = new InsNRNum(pc, new GenericDouble(steadyPercent.doubleValue()), InsightNarrationType.NUMBER);
    InsNRNum[] insNRNums = {insNRNum};
    InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCat, insightSubCat);
    insightNarrationHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));
    insightNarrationHolder.setInsightFuns(insNRFuns.toArray(new InsNRFun[insNRFuns.size()]));
    insightNarrationHolder.setInsightNumVals(insNRNums);
    insightNarrationHolder.setInsightTextVals(insNRMultiTxts.toArray(new InsNRMultiTxt[insNRMultiTxts.size()]));
    return getInsight(new InsightNarratorBuilder(insightNarrationHolder), insightGroup, insightConfiguration);

  }

  public static Insight getLowVarianceInsightMultiDimension(InsightMeasure measureCol, InsightDimension colurDimension,
                                                            InsightDimension primaryDimension, String[] criteria, Numeric variationPercentage, InsightGroup insightGroup, InsightConfiguration insightConfiguration)
      throws NLPException {
    final String insightCat = "INSIGHT_LOW_VARIANCE_CAT";
    final String insightSubCat = "INSIGHT_LOW_VARIANCE_CASE2_SC";

    List<InsNRFun> insNRFuns = new ArrayList<>();
    InsNRFun fun = new InsNRFun(measureCol.getFunction());
    insNRFuns.add(fun);

    List<InsNRCol> insNRCols = new ArrayList<>();
    InsNRCol measureNRCol = new InsNRCol(measureCol);
    insNRCols.add(measureNRCol);
    InsNRCol dimensionNRCol = new InsNRCol(colurDimension);
    insNRCols.add(dimensionNRCol);

    List<InsNRMultiTxt> insNRMultiTxts = new ArrayList<>();
    // The criteria are narrated under the primary dimension's name, while colurDimension is added
    // as a column above.
    InsNRMultiTxt catNRMultiTxt = new InsNRMultiTxt(criteria, primaryDimension.getDisplayColumnName(), InsightNarrationType.KEY_TEXT_VALUE, Boolean.TRUE, Boolean.TRUE);
    catNRMultiTxt.setAltToken(primaryDimension.getMetaAsAltToken());
    insNRMultiTxts.add(catNRMultiTxt);

    List<InsNRNum> insNRNums = new ArrayList<>();
    PercentFormat pc = new PercentFormat();
    pc.setDecimalPoints(2);
    InsNRNum numNR = new InsNRNum(pc, variationPercentage, InsightNarrationType.NUMBER);
    insNRNums.add(numNR);

    InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCat, insightSubCat);
    insightNarrationHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));
    insightNarrationHolder.setInsightFuns(insNRFuns.toArray(new InsNRFun[insNRFuns.size()]));
    insightNarrationHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));
    insightNarrationHolder.setInsightTextVals(insNRMultiTxts.toArray(new InsNRMultiTxt[insNRMultiTxts.size()]));

    return getInsight(new InsightNarratorBuilder(insightNarrationHolder), insightGroup, insightConfiguration);

  }

  public static Insight getTimeOverTimeInsight(InsightMeasure measureColumn, InsightDimension dateColumn,
                                               Numeric maxGrowth, Numeric minGrowth, String highGrowthDate, String lowGrowthDate, Function measureFunction,
                                               Function dateFunction, InsightGroup insightGroup, List<InsightNarrationHolder> infoHolders, InsightConfiguration insightConfiguration) throws NLPException {
    String insightCat = null;
    String insightSubCat = null;
    Double minGrowthDouble = minGrowth.toDouble();
    if (dateColumn.getFunction().equals(Function.YEAR)) {
      insightCat = "INSIGHT_MINMAX_YOY_CAT";
      // A strictly positive minimum picks CASE1. A minimum of exactly zero or below falls to
      // CASE2.
      if (minGrowthDouble > 0.0) {
        insightSubCat = "INSIGHT_MINMAX_YOY_CASE1_SC";
      } else {
        insightSubCat = "INSIGHT_MINMAX_YOY_CASE2_SC";
      }
    } else if (dateColumn.getFunction().equals(Function.ABS_MONTH)) {
      insightCat = "INSIGHT_MINMAX_MOM_CAT";
      if (minGrowthDouble > 0.0) {
        insightSubCat = "INSIGHT_MINMAX_MOM_CASE1_SC";
      } else {
        insightSubCat = "INSIGHT_MINMAX_MOM_CASE2_SC";
      }
    } else if (dateColumn.getFunction().equals(Function.ABS_QUARTER)) {
      insightCat = "INSIGHT_MINMAX_QOQ_CAT";
      if (minGrowthDouble > 0.0) {
        insightSubCat = "INSIGHT_MINMAX_QOQ_CASE1_SC";
      } else {
        insightSubCat = "INSIGHT_MINMAX_QOQ_CASE2_SC";
      }
    } else if (dateColumn.getFunction().equals(Function.ABS_WEEK)) {
      insightCat = "INSIGHT_MINMAX_WOW_CAT";
      if (minGrowthDouble > 0.0) {
        insightSubCat = "INSIGHT_MINMAX_WOW_CASE1_SC";
      } else {
        insightSubCat = "INSIGHT_MINMAX_WOW_CASE2_SC";
      }
    } else if (dateColumn.getFunction().equals(Function.FULLDATE)) {
      insightCat = "INSIGHT_MINMAX_DOD_CAT";
      if (minGrowthDouble > 0.0) {
        insightSubCat = "INSIGHT_MINMAX_DOD_CASE1_SC";
      } else {
        insightSubCat = "INSIGHT_MINMAX_DOD_CASE2_SC";
      }
    }

    List<InsNRFun> insNRFuns = new ArrayList<>();
    // The measure function is wrapped with the flag FALSE, unlike the single-argument form used by
    // the low-variance insights.
    InsNRFun insMeasureFunSmall = new InsNRFun(measureFunction, Boolean.FALSE);
    insNRFuns.add(insMeasureFunSmall);

    List<InsNRCol> insNRCols = new ArrayList<>();
    InsNRCol measureNRCol = new InsNRCol(measureColumn);
    insNRCols.add(measureNRCol);
    InsNRCol dateNRCol = new InsNRCol(dateColumn);
    insNRCols.add(dateNRCol);

    List<InsNRNum> insNRNums = new ArrayList<>();
    List<InsNRDate> insNRDates = new ArrayList<>();

    PercentFormat pc = new PercentFormat();
    pc.setDecimalPoints(2);
    InsNRNum maxNRNum = new InsNRNum(pc, maxGrowth, InsightNarrationType.NUMBER);
    InsNRDate maxNRDate = new InsNRDate(dateFunction, highGrowthDate);
    insNRNums.add(maxNRNum);
    insNRDates.add(maxNRDate);

    // The one format instance is passed to both the max and min entries. Sign display is switched
    // on only after the max-growth entry is built, so moving this line changes the format state
    // that entry sees.
    pc.setShowSign(true);
    InsNRNum minNRNum = new InsNRNum(pc, minGrowth, InsightNarrationType.NUMBER);
    InsNRDate minNRDate = new InsNRDate(dateFunction, lowGrowthDate);
    insNRNums.add(minNRNum);
    insNRDates.add(minNRDate);

    InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCat, insightSubCat);
    insightNarrationHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));
    insightNarrationHolder.setInsightFuns(insNRFuns.toArray(new InsNRFun[insNRFuns.size()]));
    insightNarrationHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));
    insightNarrationHolder.setInsightDates(insNRDates.toArray(new InsNRDate[insNRDates.size()]));

    InsightNarratorBuilder insightNarratorBuilder = new InsightNarratorBuilder(insightNarrationHolder);
    return getInsight(insightNarratorBuilder, insightGroup, insightConfiguration);
  }

  public static Insight getYearOverYearInsight(InsightMeasure measureColumn, InsightDimension dateColumn,
                                               Numeric maxYoYGrowth, Numeric minYoYGrowth, String highYearOverYearGrowth,
                                               String lowYearOverYearGrowth, Function measureFunction, Function dateFunction, InsightGroup insightGroup, List<InsightNarrationHolder> infoHolders, InsightConfiguration insightConfiguration) throws NLPException {
    // The category is always year-over-year here, whatever function the date column has. The
    // subcategory depends only on the sign of the minimum growth.
    String insightCat = "INSIGHT_MINMAX_YOY_CAT";
    String insightSubCat = null;
    Double minYoYGrowthDouble = minYoYGrowth.toDouble();
    if (minYoYGrowthDouble > 0.0) {
      insightSubCat = "INSIGHT_MINMAX_YOY_CASE1_SC";
    } else {
      insightSubCat = "INSIGHT_MINMAX_YOY_CASE2_SC";
    }

    List<InsNRFun> insNRFuns = new ArrayList<>();
    InsNRFun insMeasureFunSmall = new InsNRFun(measureFunction, Boolean.FALSE);
    insNRFuns.add(insMeasureFunSmall);

    List<InsNRCol> insNRCols = new ArrayList<>();
    InsNRCol measureNRCol = new InsNRCol(measureColumn);
    insNRCols.add(measureNRCol);
    InsNRCol dateNRCol = new InsNRCol(dateColumn);
    insNRCols.add(dateNRCol);

    List<InsNRNum> insNRNums = new ArrayList<>();
    List<InsNRDate> insNRDates = new ArrayList<>();

    PercentFormat pc = new PercentFormat();
    pc.setDecimalPoints(2);
    InsNRNum maxNRNum = new InsNRNum(pc, maxYoYGrowth, InsightNarrationType.NUMBER);
    InsNRDate maxNRDate = new InsNRDate(dateFunction, highYearOverYearGrowth);
    insNRNums.add(maxNRNum);
    insNRDates.add(maxNRDate);

    // Same ordering rule as in getTimeOverTimeInsight: sign display is enabled after the max entry
    // is built and before the min entry.
    pc.setShowSign(true);
    InsNRNum minNRNum = new InsNRNum(pc, minYoYGrowth, InsightNarrationType.NUMBER);
    InsNRDate minNRDate = new InsNRDate(dateFunction, lowYearOverYearGrowth);
    insNRNums.add(minNRNum);
    insNRDates.add(minNRDate);

    InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCat, insightSubCat);
    insightNarrationHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));
    insightNarrationHolder.setInsightFuns(insNRFuns.toArray(new InsNRFun[insNRFuns.size()]));
    insightNarrationHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));
    insightNarrationHolder.setInsightDates(insNRDates.toArray(new InsNRDate[insNRDates.size()]));

    InsightNarratorBuilder insightNarratorBuilder = new InsightNarratorBuilder(insightNarrationHolder);
    // Extra info holders are attached to the builder before the insight is produced.
    insightNarratorBuilder.addAllInfoHolders(infoHolders);
    return getInsight(insightNarratorBuilder, insightGroup, insightConfiguration);
  }

  public static String doubleToString(Double value)

  {
    // Null gives an empty string. A magnitude below 100 keeps two decimals, e.g. -12.3456 gives
    // "-12.35". Anything larger is rounded to a whole number, e.g. 1234.6 gives "1235".
    if (value != null) {
      final Double modValue = Math.abs(value);
      if (modValue < 0.0) {
        return String.format("%.4f", value);
      } else if (modValue < 100.0) {
        return String.format("%.2f", value);
      } else {
        return String.format("%.0f", value);
      }
    }
    return "";
  }

  public static String getFunctionDisplayName(Function function) {
    // This is a reverse lookup: it finds the string key mapped to this function. A function with
    // no key gives null.
    String functionString = getFunctionTypeInString(function);
    if (functionString != null)
      return getFunctionDisplayName(functionString);

    return null;
  }

  private static String getFunctionDisplayName(String function) {
    // When a key has no display string, the key itself is returned as the display name.
    if (FUNCTION_VS_DISPLAYSTRING.containsKey(function)) {
      return FUNCTION_VS_DISPLAYSTRING.get(function);
    }
    return function;
  }

  private static String getFunctionTypeInString(Function function) {
    return FUNCTION_TYPE_MAP.getKey(function);
  }


  public static String getNumValNarration(Numeric numVal, Language lang, String countryCode) {

    // A null number gives null rather than an empty string.
    if (numVal != null) {
      return numVal.toString();
    }
    return null;
  }

  private static Boolean isNegativeNumber(String value) {
    // Any '-' anywhere in the text counts, so "-5" and "-0.25" are both negative.
    if (value != null && value.contains("-"))
      return true;
    return false;
  }

  public static String getNumValNarration(Numeric numVal, Format format, Language lang, String countryCode) {
    // The checks run currency, then percent, then number, and the first match wins. A null format
    // or any other subtype falls through to numVal.toString().
    if (format != null) {
      if (format instanceof CurrencyFormat) {
        CurrencyFormat currencyFormat = (CurrencyFormat) format;
        // new BigDecimal(double) keeps the exact binary value, so 0.1 becomes
        // 0.1000000000000000055511151231257827... Rounding to the decimal places is left to the
        // formatter.
        Number value = new BigDecimal(numVal.toDouble().doubleValue());
        char thouSep = SeparatorUtil.getSeparatorChar(currencyFormat.getThousandSeparator());
        char deciSep = SeparatorUtil.getSeparatorChar(currencyFormat.getDecimalSeparator());
        Integer deciPlaces = currencyFormat.getDecimalPoints();
        String currencySymbol = currencyFormat.getCurrentySymbol();
        String currencyRep = currencyFormat.getCurrencyRep();
        // The sign is read from the string form of numVal: any '-' character marks it negative. It
        // is passed to the currency formatter on its own, separate from the numeric value.
        final Boolean negativeValue = isNegativeNumber(numVal.toString());
        return ColumnFormatUtil.getFormattedCurrencyVal(currencySymbol, value, thouSep, deciSep, Boolean.FALSE, deciPlaces, Boolean.TRUE, negativeValue, lang, countryCode, currencyRep);

      } else if (format instanceof PercentFormat) {
        PercentFormat percentFormat = (PercentFormat) format;
        Number value = new BigDecimal(numVal.toDouble().doubleValue());
        char thouSep = SeparatorUtil.getSeparatorChar(percentFormat.getThousandSeparator());
        char deciSep = SeparatorUtil.getSeparatorChar(percentFormat.getDecimalSeparator());
        Integer deciPlaces = percentFormat.getDecimalPoints();

        // Only the percent path passes the format's own showSign setting on, so callers control
        // the "+" prefix by calling setShowSign.
        return ColumnFormatUtil.getFormattedPercentVal(value, thouSep, deciSep, percentFormat.isShowSign(), Boolean.FALSE, deciPlaces, lang, countryCode);

      } else if (format instanceof NumberFormat) {
        NumberFormat numberFormat = (NumberFormat) format;
        Number numValue = new BigDecimal(numVal.toDouble().doubleValue());
        char numThouSep = SeparatorUtil.getSeparatorChar(numberFormat.getThousandSeparator());
        char numDeciSep = SeparatorUtil.getSeparatorChar(numberFormat.getDecimalSeparator());
        Integer numDeciPlaces = numberFormat.getDecimalPoints();

        // Only the number path passes the format's rounding mode on.
        return ColumnFormatUtil.getFormattedDecmialVal(numValue, numberFormat.getRoundingMode(), numThouSep, numDeciSep, Boolean.FALSE, numDeciPlaces, lang, countryCode);

      }
    }

    return numVal.toString();
  }

  private static final BidirectionalMap<String, Function> FUNCTION_TYPE_MAP = new BidirectionalMap<String, Function>();
  private static final Map<String, String> FUNCTION_VS_DISPLAYSTRING = new HashMap<>();
}
