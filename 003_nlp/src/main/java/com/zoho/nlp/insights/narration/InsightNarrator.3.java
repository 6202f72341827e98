package com.zoho.nlp.insights.narration;

import com.zoho.nlp.criteria.CriteriaType;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.dataholder.format.PercentFormat;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.genericnumber.GenericArithmeticUtil;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.concentration.ConcentrationValue;
import com.zoho.nlp.insights.configuration.InsightConfiguration;
import com.zoho.nlp.insights.correlation.CorrelatedEntity;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.visualization.InsightChart;
import com.zoho.nlp.insights.visualization.InsightChartDimensionColumn;
import com.zoho.nlp.insights.visualization.InsightChartMeasureColumn;
import com.zoho.nlp.insights.visualization.InsightWidgetType2;
import com.zoho.nlp.insights.visualization.WidgetFunction;
import com.zoho.nlp.insights.visualization.WidgetValue;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.narration.xml.TopBottomType;
import com.zoho.nlp.translation.datastructure.topbot.TopBottomCriteria;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds narrated Insight objects for concentration, mode, single-dimension aggregate and
 * correlation findings. Each method fills an InsightNarrationHolder keyed by a category and
 * sub-category string and passes it to an InsightNarratorBuilder.
 */
public class InsightNarrator {
    
    /**
     * Narrates how few dimension values make up a share of the measure. Only the first non-null
     * bucket among 25%, 50% and 75% becomes the main line. The 25% case may add a 50% follow-up
     * and the 50% case a 75% follow-up, so 75% is never narrated when 25% is present. If all three
     * are null, the returned Insight carries no narration, but it is never null.
     */
    public static Insight getBestBucketConcentrationInsightNarration(InsightColumn meaCol,
            InsightColumn nonDateCol, Pair<Double, TreeMap<Double, ConcentrationValue>> firstTwentyFivePctContributors,
            Pair<Double, TreeMap<Double, ConcentrationValue>> firstFiftyPctContributors,
            Pair<Double, TreeMap<Double, ConcentrationValue>> firstSeventyFivePctContributors, Long totalCatVals,
            Integer totalcontributingVals, InsightGroup insightGroup, InsightConfiguration insightConfiguration)
            throws NLPException {
        
        Language lang = insightConfiguration.getLanguage();
        String countryCode = insightConfiguration.getCountryCode();
        // This is compared with the percent change from the reference share (25 or 75) to the
        // actual share. Only a change strictly above it falls back to the default sub category, so
        // a change of exactly 10 keeps the specific one.
        Double allowedVariation = 10.00;
        String insightNarrationCategory = "INSIGHT_BEST_BUCKET_CONCENTRATION_CAT";
        String insghtNarrationSubCategory = null;
        Insight paretoInsight = new Insight(insightGroup);
        PercentFormat pc = new PercentFormat();
        // Shares are printed with two decimal places.
        pc.setDecimalPoints(2);
        if (firstTwentyFivePctContributors != null) {
            TreeMap<Double, ConcentrationValue> firstTwentyFivePctContributorsMap = firstTwentyFivePctContributors.getSecond();
            // The contributor count is the number of map entries. It goes with
            // totalcontributingVals into the top-bottom token.
            Integer twentyFivePctContributorsCount = firstTwentyFivePctContributorsMap.size();
            String firstTwentyFiveVals[] = InsightNarratorUtil.getDescOrderedConcentrationValues(
                    firstTwentyFivePctContributorsMap, lang, countryCode);
            InsNRTopBot insNRTopBot1 = new InsNRTopBot(TopBottomType.TOP, twentyFivePctContributorsCount,
                    totalcontributingVals, firstTwentyFiveVals);
            GenericDouble num1 = new GenericDouble(firstTwentyFivePctContributors.getFirst());
            InsNRNum insightPct1 = new InsNRNum(pc, num1, InsightNarrationType.NUMBER);
            InsNRCol insNRCol1 = new InsNRCol(nonDateCol, true, true);
            InsNRCol insNRCol2 = new InsNRCol(meaCol);
            // The dimension comes first and the measure second here;
            // getHighestConcentrationInsightNarration puts the measure first.
            InsNRCol insightCols[] = new InsNRCol[] { insNRCol1, insNRCol2 };
            InsNRTopBot[] insNRTopBots = { insNRTopBot1 };
            InsNRNum[] insightPctVals = { insightPct1 };
            // Fall back to the default sub category when the actual share strays too far from 25%
            Double variation = GenericArithmeticUtil.changeInPercent(new GenericDouble(25.00), num1);
            insghtNarrationSubCategory = variation > allowedVariation
                    ? "INSIGHT_SUB_CATEGORY_DEFAULT" : "INSIGHT_BEST_BUCKET_CONC_25_SC";
            // In this branch both strings are set just above, so the holder is always built.
            if (insightNarrationCategory != null && insghtNarrationSubCategory != null) {
                InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(
                        insightNarrationCategory, insghtNarrationSubCategory);
                insightNarrationHolder.setInsightCols(insightCols);
                insightNarrationHolder.setInsightNumVals(insightPctVals);
                insightNarrationHolder.setInsNRTopBots(insNRTopBots);
                updateInsight(paretoInsight, new InsightNarratorBuilder(insightNarrationHolder), insightConfiguration);
            }
            // The follow-up narration goes onto the same Insight and reuses the column tokens
            // built for the 25% line.
            if (firstFiftyPctContributors != null) {
                addNextConcentrationNarration(paretoInsight, firstFiftyPctContributors, 50.0, totalcontributingVals,
                        "INSIGHT_BEST_BUCKET_CONC_50_SC", insightCols, insightConfiguration);
            }
        } else if (firstFiftyPctContributors != null) {
            TreeMap<Double, ConcentrationValue> firstFiftyPctContributorsMap = firstFiftyPctContributors.getSecond();
            Integer fiftyPctContributorsCount = firstFiftyPctContributorsMap.size();
            String firtstFiftyVals[] = InsightNarratorUtil.getDescOrderedConcentrationValues(firstFiftyPctContributorsMap,
                    lang, countryCode);
            InsNRTopBot insNRTopBot1 = new InsNRTopBot(TopBottomType.TOP, fiftyPctContributorsCount,
                    totalcontributingVals, firtstFiftyVals);
            GenericDouble num1 = new GenericDouble(firstFiftyPctContributors.getFirst());
            InsNRNum insightPct1 = new InsNRNum(pc, num1, InsightNarrationType.NUMBER);
            InsNRCol insNRCol1 = new InsNRCol(nonDateCol, true, true);
            InsNRCol insNRCol2 = new InsNRCol(meaCol);
            InsNRCol[] insightCols = { insNRCol1, insNRCol2 };
            InsNRTopBot[] insNRTopBots = { insNRTopBot1 };
            InsNRNum[] insightPctVals = { insightPct1 };
            if (insightNarrationCategory != null && insghtNarrationSubCategory != null) {
                InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(
                        insightNarrationCategory, insghtNarrationSubCategory);
                insightNarrationHolder.setInsightCols(insightCols);
                insightNarrationHolder.setInsightNumVals(insightPctVals);
                insightNarrationHolder.setInsNRTopBots(insNRTopBots);
                updateInsight(paretoInsight, new InsightNarratorBuilder(insightNarrationHolder), insightConfiguration);
            }
            
            // The 75% follow-up belongs to this branch only.
            if (firstSeventyFivePctContributors != null) {
                addNextConcentrationNarration(paretoInsight, firstSeventyFivePctContributors, 75.0, totalcontributingVals,
                        "INSIGHT_BEST_BUCKET_CONC_75_SC", insightCols, insightConfiguration);
            }
        } else if (firstSeventyFivePctContributors != null) {
            // Here the 75% bucket is the only one present, so it gets the same variation test as
            // the 25% case, measured against 75.
            TreeMap<Double, ConcentrationValue> firstseventyFivePctContributorsMap = firstSeventyFivePctContributors
                    .getSecond();
            Integer seventyFivePctContributorsCount = firstseventyFivePctContributorsMap.size();
            String firstseventyFiveVals[] = InsightNarratorUtil.getDescOrderedConcentrationValues(
                    firstseventyFivePctContributorsMap, lang, countryCode);
            InsNRTopBot insNRTopBot2 = new InsNRTopBot(TopBottomType.TOP, seventyFivePctContributorsCount,
                    totalcontributingVals, firstseventyFiveVals);
            InsNRTopBot[] insNRTopBots = { insNRTopBot2 };
            GenericDouble num2 = new GenericDouble(firstSeventyFivePctContributors.getFirst());
            InsNRNum insightPct2 = new InsNRNum(pc, num2, InsightNarrationType.NUMBER);
            InsNRNum[] insightPctVals = { insightPct2 };
            InsNRCol insNRCol1 = new InsNRCol(nonDateCol, true, true);
            InsNRCol insNRCol2 = new InsNRCol(meaCol);
            InsNRCol[] insightCols = { insNRCol1, insNRCol2 };
            Double variation = GenericArithmeticUtil.changeInPercent(new GenericDouble(75.00), num2);
            insghtNarrationSubCategory = variation > allowedVariation
                    ? "INSIGHT_SUB_CATEGORY_DEFAULT" : "INSIGHT_BEST_BUCKET_CONC_75_SC";
            if (insightNarrationCategory != null && insghtNarrationSubCategory != null) {
                InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(
                        insightNarrationCategory, insghtNarrationSubCategory);
                insightNarrationHolder.setInsightCols(insightCols);
                insightNarrationHolder.setInsightNumVals(insightPctVals);
                insightNarrationHolder.setInsNRTopBots(insNRTopBots);
                updateInsight(paretoInsight, new InsightNarratorBuilder(insightNarrationHolder), insightConfiguration);
            }
        }
        return paretoInsight;
    }
    
    /**
     * Narrates the single largest contributor and its share, with a chart ranked on the dimension.
     * bestContributor must be non-null. A null category value or totalCatVals is rendered as the
     * text "null" by the string concatenation.
     */
    public static Insight getHighestConcentrationInsightNarration(InsightColumn meaCol,
            InsightColumn nonDateCol, ConcentrationValue bestContributor, Long totalCatVals,
            InsightGroup insightGroup, InsightConfiguration insightConfiguration) throws NLPException {
        
        InsightChart insightVisualization = null;
        String insightNarrationCategory = "INSIGHT_HIGHEST_CONC_CAT";
        String insightNarrationSubCategory = "INSIGHT_SUB_CATEGORY_DEFAULT";
        String highestContributor = bestContributor.getCatVal();
        Double highestContributorPct = bestContributor.getConcentrationPct();
        InsNRSingleTxt insightTextVal1 = new InsNRSingleTxt(highestContributor + "",
                InsightNarrationType.KEY_TEXT_VALUE, false);
        insightTextVal1.setAltToken(nonDateCol.getMetaAsAltToken());
        InsNRSingleTxt insightTextVal2 = new InsNRSingleTxt(totalCatVals + "");
        GenericDouble num1 = new GenericDouble(highestContributorPct);
        PercentFormat pc = new PercentFormat();
        pc.setDecimalPoints(2);
        InsNRNum insightPct1 = new InsNRNum(pc, num1, InsightNarrationType.NUMBER);
        InsNRCol insightCol1 = new InsNRCol(meaCol);
        InsNRCol insightCol2 = new InsNRCol(nonDateCol, true);
        InsNRCol[] insightCols = { insightCol1, insightCol2 };
        InsNRSingleTxt[] insightTextVals = { insightTextVal1, insightTextVal2 };
        InsNRNum[] insightPctVals = { insightPct1 };
        InsightChartDimensionColumn insightChartDimensionColumn = null;
        InsightChartMeasureColumn insightChartMeasureColumn = null;
        InsightCriteria insightCriteria = null;
        TopBottomCriteria topBotCriteria = null;
        try {
            // The chart pairs the dimension column with the measure column, each copied field by
            // field from its InsightColumn.
            insightVisualization = new InsightChart();
            insightChartDimensionColumn = new InsightChartDimensionColumn(nonDateCol.getClusterID(),
                    nonDateCol.getTableID(), nonDateCol.getColumnID(), nonDateCol.getTableName(),
                    nonDateCol.getColumnName(), nonDateCol.getColumnType(), nonDateCol.getFunction());
            insightVisualization.addInsightChartDimensionColumn(insightChartDimensionColumn);
            insightChartMeasureColumn = new InsightChartMeasureColumn(meaCol.getClusterID(), meaCol.getTableID(),
                    meaCol.getColumnID(), meaCol.getTableName(), meaCol.getColumnName(), meaCol.getColumnType(),
                    meaCol.getFunction());
            insightVisualization.addInsightChartMeasureColumn(insightChartMeasureColumn);
            // Rank the dimension values and keep only the top one
            topBotCriteria = new TopBottomCriteria();
            topBotCriteria.setTypeOfValue(TopBottomCriteria.TopBottomValueType.VALUE);
            topBotCriteria.setNumericValue(1);
            insightCriteria = new InsightCriteria(nonDateCol.getClusterID(),
                    nonDateCol.getTableID(), nonDateCol.getColumnID(), nonDateCol.getTableName(),
                    nonDateCol.getColumnName(), nonDateCol.getColumnType(), nonDateCol.getFunction(),
                    CriteriaType.RANKING, topBotCriteria, true);
            insightVisualization.addInsightCriteria(insightCriteria);
        } catch (Exception e) {
            throw new NLPException(InsightExceptions.INSIGHT_VISUALIZATION_EXCEPTION);
        }
        InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightNarrationCategory,
                insightNarrationSubCategory);
        insightNarrationHolder.setInsightCols(insightCols);
        insightNarrationHolder.setInsightNumVals(insightPctVals);
        insightNarrationHolder.setInsightTextVals(insightTextVals);
        return getInsight(new InsightNarratorBuilder(insightNarrationHolder), insightGroup,
                insightVisualization, insightConfiguration);
    }
    
    /**
     * Narrates the most frequent value of the measure and how often it occurs. The value uses the
     * measure's own format. The count is passed as plain text, so a null count appears as "null".
     */
    public static Insight getModeInsightNarration(Numeric targetVal, Long occurences,
            InsightColumn meaCol, InsightGroup insightGroup, InsightConfiguration insightConfiguration)
            throws NLPException {
        
        String insightNarrationCategory = "INSIGHT_MODE_CAT";
        String insightNarrationSubCategory = "INSIGHT_SUB_CATEGORY_DEFAULT";
        InsNRNum insNRNum1 = new InsNRNum(meaCol.getFormat(), targetVal, InsightNarrationType.NUMBER);
        InsNRSingleTxt insNRTxt1 = new InsNRSingleTxt(occurences + "", InsightNarrationType.NUMBER);
        InsNRCol insNRCol = new InsNRCol(meaCol);
        InsNRCol[] insNRCols = { insNRCol };
        InsNRNum[] insNRNum = { insNRNum1 };
        InsNRSingleTxt[] insNRTxt = { insNRTxt1 };
        InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightNarrationCategory,
                insightNarrationSubCategory);
        insightNarrationHolder.setInsightCols(insNRCols);
        insightNarrationHolder.setInsightNumVals(insNRNum);
        insightNarrationHolder.setInsightTextVals(insNRTxt);
        return getInsight(new InsightNarratorBuilder(insightNarrationHolder), insightGroup,
                insightConfiguration);
    }

    /**
     * Narrates the lowest and highest category of one dimension and the percent difference between
     * them. The number array order is min, max, difference, and the text array order is min
     * category, then max category.
     */
    public static Insight getOnlyOneNonDateColAggInsightNarration1(String minCat, Numeric minCatVal, String maxCat,
            Numeric maxCatVal, Numeric diffValPct, InsightColumn meaCol, InsightColumn dimColumn, InsightGroup insightGroup,
            List<InsightNarrationHolder> infoHolders,InsightConfiguration insightConfiguration) throws NLPException {
        
        InsightChart insightVisualization = null;
        String insightNarrationCategory = "INSIGHT_ONLY_ONE_NONDATE_CAT";
        String insightNarrationSubCategory = "INSIGHT_SUB_CATEGORY_DEFAULT";
        InsNRFun insNRFun = new InsNRFun(meaCol.getFunction(), false);
        InsNRCol insNRCol = new InsNRCol(meaCol, true);
        InsNRCol insNRCol2 = new InsNRCol(dimColumn);
        // Min is tagged as a negative number and max as a positive one, whatever their actual
        // sign.
        InsNRNum insNRNum1 = new InsNRNum(meaCol.getFormat(), minCatVal, InsightNarrationType.NEGATIVE_NUMBER);
        InsNRNum insNRNum2 = new InsNRNum(meaCol.getFormat(), maxCatVal, InsightNarrationType.POSITIVE_NUMBER);
        PercentFormat pc = new PercentFormat();
        pc.setDecimalPoints(2);
        InsNRNum insNRNum3 = new InsNRNum(pc, diffValPct, InsightNarrationType.NUMBER);
        // A null category name becomes the text "null" through the concatenation.
        InsNRSingleTxt insNRTxt1 = new InsNRSingleTxt(minCat + "", InsightNarrationType.KEY_TEXT_VALUE, false, true);
        insNRTxt1.setAltToken(dimColumn.getMetaAsAltToken());
        InsNRSingleTxt insNRTxt2 = new InsNRSingleTxt(maxCat + "", InsightNarrationType.KEY_TEXT_VALUE, false, true);
        insNRTxt2.setAltToken(dimColumn.getMetaAsAltToken());
        InsNRFun[] insFuns = { insNRFun };
        InsNRCol[] insNRCols = { insNRCol, insNRCol2 };
        InsNRNum[] insNRNum = { insNRNum1, insNRNum2, insNRNum3 };
        InsNRSingleTxt[] insNRTxt = { insNRTxt1, insNRTxt2 };
        InsightWidgetType2 insightWidget = null;
        WidgetValue widgetValue1 = null;
        WidgetValue widgetValue2 = null;
        try {
            insightWidget = new InsightWidgetType2();
            insightWidget.setDataColumn(meaCol);
            widgetValue1 = new WidgetValue();
            // The widget shows the maximum as its primary value and the minimum as secondary, the
            // reverse of the narration order.
            widgetValue1.setWidgetFunction(WidgetFunction.MAXIMUM);
            widgetValue2 = new WidgetValue();
            widgetValue2.setWidgetFunction(WidgetFunction.MINIMUM);
            insightWidget.setPrimaryValue(widgetValue1);
            insightWidget.setSecondaryValue(widgetValue2);
        } catch (Exception e) {
            throw new NLPException(InsightExceptions.INSIGHT_VISUALIZATION_EXCEPTION);
        }
        InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightNarrationCategory,
                insightNarrationSubCategory);
        insightNarrationHolder.setInsightCols(insNRCols);
        insightNarrationHolder.setInsightFuns(insFuns);
        insightNarrationHolder.setInsightNumVals(insNRNum);
        insightNarrationHolder.setInsightTextVals(insNRTxt);
        InsightNarratorBuilder insightNarratorBuilder=new InsightNarratorBuilder(insightNarrationHolder);
        // Extra holders in infoHolders are attached to the same builder, after the main holder.
        insightNarratorBuilder.addAllInfoHolders(infoHolders);
        return getInsight(insightNarratorBuilder, insightGroup,insightConfiguration);    
    }

    /**
     * Produces one correlation insight per measure, first for every strong positive entry and then
     * for every strong negative one, in each map's iteration order. Both maps must be non-null,
     * and empty maps yield an empty list. Entries for which getCriteriaCorrelationInsight returns
     * null are dropped.
     */
    public static List<Insight> getOnlyOneNonDateColCorrelationInsightNarration(
            Map<InsightMeasure, CorrelatedEntity> meaVSStrongPosCorrCatVals,
            Map<InsightMeasure, CorrelatedEntity> meaVSStrongNegCorrCatVals, InsightDimension nonDateDimension,
            InsightMeta insightMeta, String insightCategoryLabel, String insightSubCategoryLabel,
            DBProp dbProp) throws NLPException {
        List<Insight> insightList = new ArrayList<Insight>();

        for (Map.Entry<InsightMeasure, CorrelatedEntity> entry : meaVSStrongPosCorrCatVals.entrySet()) {
            InsightMeasure key = entry.getKey();
            // A new InsightGroup is built per measure from the shared meta criteria and labels, so
            // insights from different measures do not share a group.
            InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(key, insightMeta.getCriteria(),insightMeta, insightCategoryLabel, insightSubCategoryLabel, dbProp);
            CorrelatedEntity value = entry.getValue();
            Insight correlationInsight = getCriteriaCorrelationInsight(value, nonDateDimension, insightGroup, dbProp.getInsightConfiguration());
            if (correlationInsight != null) {
                insightList.add(correlationInsight);                
            }
        }

        for (Map.Entry<InsightMeasure, CorrelatedEntity> entry : meaVSStrongNegCorrCatVals.entrySet()) {
            InsightMeasure key = entry.getKey();
            CorrelatedEntity value = entry.getValue();
            // Same per-measure grouping as the positive loop, so positive and negative insights
            // for one measure get separate group instances.
            InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(key, insightMeta.getCriteria(),insightMeta, insightCategoryLabel, insightSubCategoryLabel, dbProp);
            Insight correlationInsight = getCriteriaCorrelationInsight(value, nonDateDimension, insightGroup, dbProp.getInsightConfiguration());
            if (correlationInsight != null) {
                insightList.add(correlationInsight);                
            }
        }
        return insightList;
    }    
}
