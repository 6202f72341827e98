/*
 * Accumulates per-measure insight state from rows of dimension values paired with measure values,
 * storing it in an Insight2 object built from the given column definitions. The update methods
 * check each row's length against the dimension columns, then route the row by how many dimension
 * values are filled. A row with exactly one filled value updates the primary-level insight for
 * that dimension. Any other row updates sub-group insights between each adjacent pair of
 * dimensions. InsightData objects are created lazily in a two-level map, keyed by measure index
 * and then dimension level, that Insight2 exposes.
 */
package com.zoho.nlp.raz.insights;

import com.zoho.nlp.genericnumber.Numeric;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class InsightFinder {
	
	/**
	 * Holds the column definitions and the measure-to-level-to-InsightData map that every update
	 * reads and fills.
	 */
	private Insight2 insight;
	
	public InsightFinder(InsightColumn[] dimensionCols, InsightColumn[] measureCols) {
		insight = new Insight2(dimensionCols, measureCols);
	}
	
	/**
	 * Each measure value is applied with its position as the measure index, so measureColsData[j]
	 * must line up with the j-th measure column passed to the constructor.
	 */
	public void updateInsight(String[] dimensionColsData, Numeric... measureColsData) throws Exception {
		if(dimensionColsData.length != insight.getDimensionCols().length) {
			throw new Exception("Data Headers and data are not of same length");
		}
		// An empty varargs call passes the length check and then updates nothing.
		for(int j=0; j<measureColsData.length; j++) {
			updateInsight(dimensionColsData, measureColsData[j], j);
		}
	}
	
	/**
	 * measureIndex must be a valid index into the measure columns, because getInsight indexes that
	 * array when it first creates an entry.
	 */
	public void updateInsight(String[] dimensionColsData, Numeric measureColsData, int measureIndex) throws Exception {
		if(dimensionColsData.length != insight.getDimensionCols().length) {
			throw new Exception("Data Headers and data are not of same length");
		}
		// For example, ["East", "", null] yields 0 and takes the primary branch, while ["East",
		// "Books"] yields null and takes the sub-level branch.
		Integer aggDimIndex = getAggDimIndex(dimensionColsData);
		if(aggDimIndex == null) {
			// The inner bound makes i run from 0 to length-2, so each adjacent pair (i, i+1) is
			// passed once, and a single-column row does nothing here.
			for(int i=0; i<dimensionColsData.length; i++) {
				if(i < dimensionColsData.length - 1) {
					updateSubLevelsInsight(dimensionColsData, i + 1, measureColsData, measureIndex);
				}
			}
		} else {
			// The level used is the index of the one filled dimension, so the value updates the
			// insight built for that dimension column.
			InsightData insightData = getInsight(insight.getMeasureIndexVSLevelVSInsight(), measureIndex, aggDimIndex);
			updatePrimaryLevelInsight(dimensionColsData, measureColsData, aggDimIndex, insightData);
		}
	}
	
	/**
	 * Feeds one measure value into the primary insight's aggregate total, its per-key value and
	 * its peak/dip tracking, all keyed by the dimension value at dimensionIndex.
	 */
	private void updatePrimaryLevelInsight(String[] dimensionColsData, Numeric measureColsData, int dimensionIndex, InsightData insightData) {
        String dimensionData = dimensionColsData[dimensionIndex];
        if(insightData != null) {
            Insight primaryInsight = insightData.getPrimaryInsight();
            primaryInsight.updateAggTotVal(measureColsData);
            primaryInsight.updateKeyVal(dimensionData, measureColsData);
            primaryInsight.udpatePeakDipVal(dimensionData, measureColsData);
        }
    }
	
	/**
	 * j is the sub-dimension index, so the insight is stored at level j-1 and receives the pair
	 * (dims[j-1], dims[j]) as primary and sub value.
	 */
	private void updateSubLevelsInsight(String[] dimensionColsData, int j, Numeric measureColsData, int measureIndex) {
		InsightData insightData = getInsight(insight.getMeasureIndexVSLevelVSInsight(), measureIndex, j - 1);
        String primaryDimVal = dimensionColsData[j - 1];
        String subDimVal = dimensionColsData[j];
        insightData.updateInsightSubGrp(primaryDimVal, subDimVal, measureColsData, measureIndex);
	}

	/**
	 * Returns the cached InsightData for (measureIndex, dimensionLevel), or builds it, stores it
	 * in the shared map and returns it, so later rows for the same pair reuse one object.
	 */
	private InsightData getInsight(Map<Integer, Map<Integer, InsightData>> measureIndexVSLevelVSInsights,  Integer measureIndex, Integer dimensionLevel) {
		if(measureIndexVSLevelVSInsights.containsKey(measureIndex)) {
			Map<Integer, InsightData> dimLevelVSInsight = measureIndexVSLevelVSInsights.get(measureIndex);
			if(dimLevelVSInsight.containsKey(dimensionLevel)) {
				return dimLevelVSInsight.get(dimensionLevel);
			}
			InsightColumn[] dimCol = insight.getDimensionCols();
			InsightColumn subDimCol = null;
			// The sub-dimension is the next dimension column; at the last level it stays null, so
			// with 3 dimension columns level 2 gets no sub column.
			if(dimCol != null && dimensionLevel + 1 < dimCol.length) {
				subDimCol = dimCol[dimensionLevel + 1];
			}
			// The local variable shadows the field, so the column lookups here go through
			// this.insight.
			InsightData insight = new InsightData(this.insight.getMeasureCols()[measureIndex], this.insight.getDimensionCols()[dimensionLevel], subDimCol);
			dimLevelVSInsight.put(dimensionLevel, insight);
			return insight;
		} else {
			Map<Integer, InsightData> tempLevelVSInsight = new HashMap<>();
			InsightColumn[] dimCol = insight.getDimensionCols();
			InsightColumn subDimCol = null;
			if(dimCol != null && dimensionLevel + 1 < dimCol.length) {
				subDimCol = dimCol[dimensionLevel + 1];
			}
			InsightData insight = new InsightData(this.insight.getMeasureCols()[measureIndex], this.insight.getDimensionCols()[dimensionLevel], subDimCol);
			tempLevelVSInsight.put(dimensionLevel, insight);
			measureIndexVSLevelVSInsights.put(measureIndex, tempLevelVSInsight);
			return insight;
		}
	}
	
	public Insight2 getInsight() {
		return insight;
	}
	
	/**
	 * Returns the index only when exactly one entry is non-null and non-empty; zero or several
	 * filled entries give null.
	 */
	private Integer getAggDimIndex(String[] dimValues) {
		Set<Integer> targetIndeces = new HashSet<Integer>();
		for(int i=0; i<dimValues.length; i++) {
			if(dimValues[i] != null && !dimValues[i].isEmpty()) {
				targetIndeces.add(i);
			}
		}
		if(targetIndeces.size() == 1) {
			return targetIndeces.toArray(new Integer[targetIndeces.size()])[0];
		}
		return null;
	}
}
