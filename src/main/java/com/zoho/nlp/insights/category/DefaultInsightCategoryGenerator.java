/*
 * Chooses which insight categories to run for the current meta and returns them in the order they
 * were added. With the explain-data user property on and a focused criteria present, only the
 * explain-data category is produced; otherwise the date and non-date split of dimensions and the
 * window-function check decide the set. Every category goes through addCategory into a map keyed
 * by tag, so each tag appears once and the first instance added wins.
 */
package com.zoho.nlp.insights.category;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.insights.InsightCategory;
import com.zoho.nlp.insights.category.aggregate.AggregateInsightCategory;
import com.zoho.nlp.insights.category.explainData.ExplainDataInsightCategory;
import com.zoho.nlp.insights.category.multinondatecolumn.InsightMultiDimensionCategory;
import com.zoho.nlp.insights.category.singledate.singlenondate.SingleDateSingleDimensionCategory;
import com.zoho.nlp.insights.category.singledatecolumn.SingleDateInsightCategory;
import com.zoho.nlp.insights.category.singlenondatecolumn.SingleNonDateInsightCategory;
import com.zoho.nlp.insights.category.windowfunction.WindowFunctionInsightsCategory;
import com.zoho.nlp.insights.category.windowfunction.WindowFunctionValidator;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.util.NLPUtil;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class DefaultInsightCategoryGenerator extends InsightCategoryGenerator {

    public DefaultInsightCategoryGenerator(InsightMeta insightPCMeta, DBProp dbProp) {
        super(insightPCMeta, dbProp);
    }

    @Override
    public InsightCategory[] generateInsightCategories() {
        // A LinkedHashMap keeps categories in the order they are added, so in the existing flow
        // the returned array always starts with the aggregate category.
        Map<String, InsightCategory> insightCategoryMap = new LinkedHashMap<>();
        InsightMeta insightParentMeta = insightPCMeta;
        // If the new explain-data flow is enabled and a focused criteria exists, generate ExplainData Insights
        if (NLPUtil.getUserPropertyBooleanValue("EXPLAIN_DATA_NEW_FLOW", false) && insightPCMeta.getFocusedCriteria() != null) {
            addExplainDataCategories(insightCategoryMap, insightParentMeta);
        }else {
            addCategories(insightCategoryMap, insightParentMeta); // existing flow
        }
        // The array length equals the number of distinct tags added.
        Collection<InsightCategory> categoryCollection = insightCategoryMap.values();
        return categoryCollection.toArray(new InsightCategory[categoryCollection.size()]);
    }

    private void addCategories(Map<String, InsightCategory> insightCategoryMap, InsightMeta insightMeta) {
        InsightMeasure[] measureCols = insightMeta.getMeasures();
        InsightDimension[] dimensionCols = insightMeta.getDimensions();
        // The first array of the pair holds date dimensions and the second the non-date ones;
        // below, only their lengths are read and the date array is split again.
        Pair<InsightDimension[], InsightDimension[]> dimIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols);
        InsightDimension[] dateColIndeces = dimIndeces.getFirst();
        InsightDimension[] nonDateColIndeces = dimIndeces.getSecond();
        
        addCategory(insightCategoryMap, new AggregateInsightCategory(insightPCMeta,dbProp)); // measure without any dimension

        // When the window-function check passes, every dimension-based category is skipped and the
        // result is just aggregate plus window-function.
        boolean isWindowCategoryPresent = WindowFunctionValidator.isWFCategoryAllowed(measureCols, dimensionCols);
        if (!isWindowCategoryPresent) {
          if (nonDateColIndeces.length > 0) {
              addCategory(insightCategoryMap, new SingleNonDateInsightCategory(insightPCMeta,dbProp)); // single non date
              addCategory(insightCategoryMap, new InsightMultiDimensionCategory(insightPCMeta,dbProp));
          }
          
          if (dateColIndeces.length > 0) {
              addCategory(insightCategoryMap, new SingleDateInsightCategory(insightPCMeta,dbProp)); // single date
            
              Pair<InsightDimension[], InsightDimension[]> seasonalDateIds = InsightFinderUtil.getSeasonalAndNonSeasonalDateDims(dateColIndeces);
              InsightDimension[] nonSeasonalDateDims = seasonalDateIds.getSecond();
              // Example: one non-seasonal date dimension and one non-date dimension give five
              // categories (aggregate, single non-date, multi-dimension, single date and this
              // combined one); if the only date dimension lands in the seasonal array, the
              // combined category is left out.
              if (nonSeasonalDateDims.length > 0 && nonDateColIndeces.length > 0) {
                  addCategory(insightCategoryMap, new SingleDateSingleDimensionCategory(insightPCMeta,dbProp));
              }
          }
        } else {
          addCategory(insightCategoryMap, new WindowFunctionInsightsCategory(insightPCMeta,dbProp));
        }
    }

    private void addExplainDataCategories(Map<String, InsightCategory> insightCategoryMap, InsightMeta insightMeta) {
        addCategory(insightCategoryMap, new ExplainDataInsightCategory(insightPCMeta,dbProp));
    }

    /**
     * Keeps the first category seen for a tag and ignores later ones with the same tag, so the
     * call order in addCategories decides which instance survives.
     */
    private void addCategory(Map<String, InsightCategory> insightCategoryMap, InsightCategory insightCategory) {
        String categoryTag = insightCategory.getCategoryTag();
        if (!insightCategoryMap.containsKey(categoryTag)) {
            insightCategoryMap.put(categoryTag, insightCategory);
        }
    }
}
