/*
 * Decides which insight categories apply to a parent meta and its child metas, and returns them as
 * one array. generateInsightCategories sends the parent first and then each child through
 * addCategories, which inspects that meta's measures and dimensions. addCategories hands each
 * chosen category to addCategory, which files it under its tag in a shared LinkedHashMap. The
 * first category registered for a tag wins, so the result holds each tag at most once, in
 * first-seen order. Every category is built from the generator's whole parent-child meta and DB
 * handles, not from the single meta that caused it to be added.
 */
package com.zoho.nlp.insights.category;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.insights.InsightCategory;
import com.zoho.nlp.insights.category.aggregate.AggregateInsightCategory;
import com.zoho.nlp.insights.category.multinondatecolumn.InsightMultiDimensionCategory;
import com.zoho.nlp.insights.category.singledate.singlenondate.SingleDateSingleDimensionCategory;
import com.zoho.nlp.insights.category.singledatecolumn.SingleDateInsightCategory;
import com.zoho.nlp.insights.category.singlenondatecolumn.SingleNonDateInsightCategory;
import com.zoho.nlp.insights.category.windowfunction.WindowFunctionInsightsCategory;
import com.zoho.nlp.insights.category.windowfunction.WindowFunctionValidator;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.db.meta.InsightPCMeta;
import com.zoho.nlp.insights.finder.InsightFinderUtil;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class DefaultInsightCategoryGenerator extends InsightCategoryGenerator {

	public DefaultInsightCategoryGenerator(InsightPCMeta insightPCMeta,
			InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {

		super(insightPCMeta, insightDBAPIImpl, dbProp);
	}

	@Override
	public InsightCategory[] generateInsightCategories(){

		// Keys are category tags; insertion order puts the parent's categories ahead of any that
		// only a child adds.
		Map<String, InsightCategory> insightCategoryMap = new LinkedHashMap<>();

		InsightMeta insightParentMeta = insightPCMeta.getInsightParentMeta();
		InsightMeta[] insightChildrenMeta = insightPCMeta.getInsightChildrentMeta();

		//Adding Root as separate
		addCategories(insightCategoryMap, insightParentMeta);

		//Adding Children
		for (InsightMeta insightChildMeta : insightChildrenMeta){

			addCategories(insightCategoryMap, insightChildMeta);
		}

		Collection<InsightCategory> categoryCollection = insightCategoryMap.values();

		return categoryCollection.toArray(new InsightCategory[categoryCollection.size()]);
	}

	private void addCategories(Map<String, InsightCategory> insightCategoryMap,
			InsightMeta insightMeta){

		InsightMeasure[] measureCols = insightMeta.getMeasures();
		InsightDimension[] dimensionCols = insightMeta.getDimensions();
		Pair<InsightDimension[], InsightDimension[]> dimIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols);
		InsightDimension[] dateColIndeces = dimIndeces.getFirst();
		InsightDimension[] nonDateColIndeces = dimIndeces.getSecond();

		// Added for every meta regardless of its columns, so the aggregate category is always in
		// the result; later metas only hit its existing tag.
		addCategory(insightCategoryMap, new AggregateInsightCategory(this.insightPCMeta, this.insightDBAPIImpl, this.dbProp));

		// When window functions are allowed for this meta, the window category replaces every
		// dimension-based category from this meta, though other metas can still add those.
		boolean isWindowCategoryPresent = WindowFunctionValidator.isWFCategoryAllowed(measureCols, dimensionCols);
		if (!isWindowCategoryPresent) {

			if (nonDateColIndeces.length > 0){

				addCategory(insightCategoryMap, new SingleNonDateInsightCategory(this.insightPCMeta, this.insightDBAPIImpl, this.dbProp));
				addCategory(insightCategoryMap, new InsightMultiDimensionCategory(this.insightPCMeta, this.insightDBAPIImpl, this.dbProp));
			}

			if (dateColIndeces.length > 0){

				// One date dimension enables the date category. Adding a non-seasonal date
				// function and at least one non-date dimension also enables the combined category.
				// Example: one date dimension with a seasonal function plus two plain dimensions
				// yields single non-date, multi-dimension and single date, but not the combined
				// one. Two date dimensions yield neither date category.
				if (dateColIndeces.length == 1){

					addCategory(insightCategoryMap, new SingleDateInsightCategory(this.insightPCMeta, this.insightDBAPIImpl, this.dbProp));
				}

				if (dateColIndeces.length == 1 && !InsightFinderUtil.isSeasonalDateFunction(dateColIndeces[0].getFunction()) && nonDateColIndeces.length > 0){
					addCategory(insightCategoryMap, new SingleDateSingleDimensionCategory(this.insightPCMeta, this.insightDBAPIImpl, this.dbProp));
				}
			}
		} else {

			addCategory(insightCategoryMap, new WindowFunctionInsightsCategory(this.insightPCMeta, this.insightDBAPIImpl, this.dbProp));
		}
	}

	private void addCategory(Map<String, InsightCategory> insightCategoryMap,
			InsightCategory insightCategory){

		String categoryTag = insightCategory.getCategoryTag();

		// Keeps the first instance seen for a tag and drops later duplicates, so the same category
		// coming from both parent and child is listed once.
		if (!insightCategoryMap.containsKey(categoryTag)){

			insightCategoryMap.put(categoryTag, insightCategory);
		}
	}
}
