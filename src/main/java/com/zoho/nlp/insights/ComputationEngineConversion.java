/*
 * Converts insight-side column descriptions (dimensions, measures, criteria) and week settings
 * into the objects the computation engine takes. Each array converter calls its single-object
 * overload once per element, so results keep the input's indexes. Column types and functions are
 * mapped through the unqualified lookups inherited from the parent converter class. The measure
 * converter also builds a window function holder. One converter turns an already converted measure
 * back into a range dimension, and the correlation and trend settings pass through unchanged.
 */
package com.zoho.nlp.insights;

import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.data.WindowFunction;
import com.zoho.nlp.computationengine.data.WindowFunctionHolder;
import com.zoho.nlp.insights.configuration.WeekConfiguration;
import com.zoho.nlp.insights.correlation.CorrelationAlgorithm;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.trend.TrendType;

/**
 * Static converters from the insight column holders and settings to the computation engine's. The
 * single-object converters return null for null input; the array converters give an array of the
 * same length (empty for null). The reverse lookups of column types, functions, window functions
 * and criteria types are those of the diagnostic converters.
 */
public class ComputationEngineConversion extends com.zoho.nlp.insights.diagnostic.ComputationEngineConversion {

	/**
	 * Arguments go to the ComputationDimension constructor by position: cluster, table and column
	 * IDs, then table and column names, then the mapped type and function. The measure and
	 * criteria converters below begin with the same order.
	 */
	public static ComputationDimension convertInsightDimToComputationDim(InsightDimension insightDimension) {
		if (insightDimension != null) {
			return new ComputationDimension(insightDimension.getClusterID(), insightDimension.getTableID(), insightDimension.getColumnID(),
					insightDimension.getTableName(), insightDimension.getColumnName(), getComputationColumnType(insightDimension.getColumnType()),
					getComputationColumnFunction(insightDimension.getFunction()));
		}
		return null;
	}

	public static ComputationDimension[] convertInsightDimToComputationDim(InsightDimension[] insightDimensions) {
		if (insightDimensions == null) {
			// A null array gives a zero-length array, not null, so a loop over the result simply
			// runs zero times.
			return new ComputationDimension[0];
		}
		ComputationDimension[] computationDimensions = new ComputationDimension[insightDimensions.length];
		for (int i = 0; i < insightDimensions.length; i++) {
			// A null element stays null at the same index, e.g. {a, null} becomes {A, null}, so
			// the output always matches the input length.
			computationDimensions[i] = convertInsightDimToComputationDim(insightDimensions[i]);
		}
		return computationDimensions;
	}

	/**
	 * The window function goes along only when the measure has one with a type.
	 */
	public static ComputationMeasure convertInsightMeasureToComputatoinMeasure(InsightMeasure insightMeasure) {
		if (insightMeasure != null) {
			WindowFunctionHolder windowFunctionHolder = null;
			// Both checks are needed: a window function without a type is dropped, and the measure
			// then gets a null holder instead of failing in the lookup.
			if (insightMeasure.getWindowFunction() != null && insightMeasure.getWindowFunction().getWindowFunctionType() != null) {
				WindowFunction windowFunction = getComputationColumnWindowFunction(insightMeasure.getWindowFunction().getWindowFunctionType());
				// The holder pairs the mapped engine window function with the measure's base
				// dimension exactly as given.
				windowFunctionHolder = new WindowFunctionHolder(windowFunction, insightMeasure.getWindowFunction().getBaseDimension());
			}
			return new ComputationMeasure(insightMeasure.getClusterID(), insightMeasure.getTableID(), insightMeasure.getColumnID(),
					insightMeasure.getTableName(), insightMeasure.getColumnName(), getComputationColumnType(insightMeasure.getColumnType()),
					getComputationColumnFunction(insightMeasure.getFunction()), windowFunctionHolder);
		}
		return null;
	}

	public static ComputationMeasure[] convertInsightMeasureToComputatoinMeasure(InsightMeasure[] insightMeasures) {
		if (insightMeasures == null) {
			return new ComputationMeasure[0];
		}
		ComputationMeasure[] computationMeasures = new ComputationMeasure[insightMeasures.length];
		for (int i = 0; i < insightMeasures.length; i++) {
			computationMeasures[i] = convertInsightMeasureToComputatoinMeasure(insightMeasures[i]);
		}
		return computationMeasures;
	}

	public static ComputationCriteria convertInsightCriteriaToComputationCriteria(InsightCriteria insightCriteria) {
		if (insightCriteria != null) {
			// The flag is a boxed Boolean; null counts as included, so only an explicit FALSE
			// marks the criteria as excluded.
			Boolean criteriaIncluded = insightCriteria.isCriteriaIncluded();
			// The criteria type goes through the same column-type lookup as the column's own type.
			return new ComputationCriteria(insightCriteria.getClusterID(), insightCriteria.getTableID(), insightCriteria.getColumnID(),
					insightCriteria.getTableName(), insightCriteria.getColumnName(), getComputationColumnType(insightCriteria.getColumnType()),
					getComputationColumnFunction(insightCriteria.getFunction()), getComputationColumnType(insightCriteria.getCriteriaType()),
					insightCriteria.getStandardCriteria(), criteriaIncluded == null || criteriaIncluded, insightCriteria.getCriteriaValues());
		}
		return null;
	}

	public static ComputationCriteria[] convertInsightCriteriaToComputationCriteria(InsightCriteria[] insightCriteria) {
		if (insightCriteria == null) {
			return new ComputationCriteria[0];
		}
		ComputationCriteria[] computationCriteria = new ComputationCriteria[insightCriteria.length];
		for (int i = 0; i < insightCriteria.length; i++) {
			computationCriteria[i] = convertInsightCriteriaToComputationCriteria(insightCriteria[i]);
		}
		return computationCriteria;
	}

	/**
	 * The same column read as a dimension bucketed into value ranges (function RANGE).
	 */
	public static ComputationDimension convertComputationMeasureToComputationDimensionRange(ComputationMeasure computationMeasure) {
		if (computationMeasure != null) {
			// The column type is copied as is, because the measure already holds an engine type.
			// The measure's function is replaced by RANGE, and any window function is not carried
			// over.
			return new ComputationDimension(computationMeasure.getClusterID(), computationMeasure.getTableID(), computationMeasure.getColumnID(),
					computationMeasure.getTableName(), computationMeasure.getColumnName(), computationMeasure.getColumnType(),
					com.zoho.nlp.computationengine.data.Function.RANGE);
		}
		return null;
	}

	/**
	 * The engine's week settings with the same mode, first day and display format. Null gives null.
	 */
	public static com.zoho.nlp.computationengine.configuration.WeekConfiguration getCEWeekConfiguration(WeekConfiguration weekConfiguration) {
		if (weekConfiguration == null) {
			return null;
		}
		// Each enum is mapped by constant name, so the insight and engine enums must share names,
		// or valueOf throws IllegalArgumentException. A null field stays null instead of reaching
		// valueOf.
		com.zoho.nlp.computationengine.configuration.WeekConfiguration.WeekMode weekMode = weekConfiguration.getWeekMode() != null
				? com.zoho.nlp.computationengine.configuration.WeekConfiguration.WeekMode.valueOf(weekConfiguration.getWeekMode().name()) : null;
		com.zoho.nlp.computationengine.configuration.WeekConfiguration.FirstDayOfWeek firstDayOfWeek = weekConfiguration.getFirstDayOfWeek() != null
				? com.zoho.nlp.computationengine.configuration.WeekConfiguration.FirstDayOfWeek.valueOf(weekConfiguration.getFirstDayOfWeek().name()) : null;
		com.zoho.nlp.computationengine.configuration.AbsoluteWeekDisplayType displayFormat = weekConfiguration.getDisplayFormat() != null
				? com.zoho.nlp.computationengine.configuration.AbsoluteWeekDisplayType.valueOf(weekConfiguration.getDisplayFormat().name()) : null;
		return new com.zoho.nlp.computationengine.configuration.WeekConfiguration(weekMode, firstDayOfWeek, displayFormat);
	}

	/**
	 * The engine computes correlations with the insights' own algorithm type, so it passes
	 * through.
	 */
	public static CorrelationAlgorithm getCorrelationConfiguration(CorrelationAlgorithm correlationAlgorithm) {
		return correlationAlgorithm;
	}

	/**
	 * The engine reports trends with the insights' own trend type, so it passes through.
	 */
	public static TrendType getTrendType(TrendType trendType) {
		return trendType;
	}

}
