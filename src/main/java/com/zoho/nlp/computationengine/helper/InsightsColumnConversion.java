/*
 * Converts computation-engine columns, functions, column types and week settings into their
 * insight-side counterparts. Measures and dimensions are copied field by field, with cluster,
 * table and column IDs and names passed through unchanged. Their column type and function are
 * looked up in the ComputationColumnUtil maps and become null when unmapped.
 * constructInsightCriteria builds a single-value equality filter on an existing insight dimension.
 * Week settings are mapped enum to enum through three switches, and each switch returns null for a
 * constant it does not list.
 */
package com.zoho.nlp.computationengine.helper;

import com.zoho.nlp.computationengine.data.ColumnType;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.data.Function;
import com.zoho.nlp.criteria.CriteriaType;
import com.zoho.nlp.insights.configuration.WeekConfiguration;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.narration.xml.AbsoluteWeekDisplayType;
import com.zoho.nlp.translation.datastructure.string.StringCriteria;
import com.zoho.nlp.translation.datastructure.string.StringIndvCriteria;

import java.util.ArrayList;

public class InsightsColumnConversion
{

	/**
	 * A null measure gives null. Otherwise the new InsightMeasure gets the same IDs and names, and
	 * its type or function may be null if the lookup maps have no entry.
	 */
	public static InsightMeasure convertComputationMeasureToInsightMeasure(ComputationMeasure computationMeasure) {

		InsightMeasure insightMeasure = null;

		if (computationMeasure != null) {

			Long clusterId = computationMeasure.getClusterID();
			Long tableID = computationMeasure.getTableID();
			Long columnId = computationMeasure.getColumnID();
			String tableName = computationMeasure.getTableName();
			String columnName = computationMeasure.getColumnName();
			ColumnType computationColumnType = computationMeasure.getColumnType();
			Function computationFunction = computationMeasure.getFunction();

			com.zoho.nlp.matchfinder.dbmeta.ColumnType columnType = getInsightColumnType(computationColumnType);

			com.zoho.nlp.function.Function function = getInsightColumnFunction(computationFunction);

			insightMeasure = new InsightMeasure(clusterId, tableID, columnId, tableName, columnName, columnType, function);

		}
		return insightMeasure;
	}

	/**
	 * Does the same field-by-field copy as the measure conversion but builds an InsightDimension.
	 * A null input gives null.
	 */
	public static InsightDimension convertComputationDimensionToInsightDimension(ComputationDimension computationDimension) {

		InsightDimension insightDimension = null;

		if (computationDimension != null) {

			Long clusterId = computationDimension.getClusterID();
			Long tableID = computationDimension.getTableID();
			Long columnId = computationDimension.getColumnID();
			String tableName = computationDimension.getTableName();
			String columnName = computationDimension.getColumnName();
			ColumnType computationColumnType = computationDimension.getColumnType();
			Function computationFunction = computationDimension.getFunction();

			com.zoho.nlp.matchfinder.dbmeta.ColumnType columnType = getInsightColumnType(computationColumnType);

			com.zoho.nlp.function.Function function = getInsightColumnFunction(computationFunction);

			insightDimension = new InsightDimension(clusterId, tableID, columnId, tableName, columnName, columnType, function);

		}

		return insightDimension;
	}

	/**
	 * This array overload skips null elements, so the result can be shorter than the input; for
	 * example, [d1, null, d2] gives two dimensions. An empty array gives null rather than an empty
	 * array, and a null array throws NullPointerException at the length check.
	 */
	public static InsightDimension[] convertComputationDimensionToInsightDimension(ComputationDimension[] computationDimensions) {

		ArrayList<InsightDimension> insightDimensionList = new ArrayList<>();

		InsightDimension insightDimension;

		if (computationDimensions.length > 0) {

			for (ComputationDimension computationDimension : computationDimensions) {

				if (computationDimension != null) {

					Long clusterId = computationDimension.getClusterID();
					Long tableID = computationDimension.getTableID();
					Long columnId = computationDimension.getColumnID();
					String tableName = computationDimension.getTableName();
					String columnName = computationDimension.getColumnName();
					ColumnType computationColumnType = computationDimension.getColumnType();
					Function computationFunction = computationDimension.getFunction();

					com.zoho.nlp.matchfinder.dbmeta.ColumnType columnType = getInsightColumnType(computationColumnType);

					com.zoho.nlp.function.Function function = getInsightColumnFunction(computationFunction);

					insightDimension = new InsightDimension(clusterId, tableID, columnId, tableName, columnName, columnType, function);

					insightDimensionList.add(insightDimension);
				}
			}

			// The inner toArray already makes a correctly sized array, which the outer call fills
			// again. The result keeps input order minus the skipped nulls.
			return insightDimensionList.toArray(insightDimensionList.toArray(new InsightDimension[0]));
		}
		return null;
	}

	/**
	 * Builds an include filter that passes rows whose value in nonDateCol's column equals
	 * filterValue. The IDs, names, type and function are taken from the dimension, and a null
	 * dimension gives null.
	 */
	public static InsightCriteria constructInsightCriteria(InsightDimension nonDateCol, String filterValue) {

		InsightCriteria insightCriteria = null;

		if (nonDateCol != null) {

			Long clusterId = nonDateCol.getClusterID();
			Long tableID = nonDateCol.getTableID();
			Long columnId = nonDateCol.getColumnID();
			String tableName = nonDateCol.getTableName();
			String columnName = nonDateCol.getColumnName();
			com.zoho.nlp.matchfinder.dbmeta.ColumnType columnType = nonDateCol.getColumnType();
			com.zoho.nlp.function.Function function = nonDateCol.getFunction();

			// INDIVIDUAL_VALUES with one EQUALS entry marked as included makes this a single-value
			// match, not a range or pattern.
			CriteriaType criteriaType = CriteriaType.INDIVIDUAL_VALUES;
			StringCriteria standardCriteria = new StringCriteria();
			StringIndvCriteria stringIndvCriteria = new StringIndvCriteria();
			stringIndvCriteria.setStringValue(filterValue);
			stringIndvCriteria.setCriteriaIncluded(Boolean.TRUE);
			stringIndvCriteria.setStringIndvCriteriaType(StringIndvCriteria.StringIndvCriteriaType.EQUALS);
			standardCriteria.setStringCriteria(new StringIndvCriteria[] { stringIndvCriteria });
			Boolean isCriteriaIncluded = Boolean.TRUE;

			insightCriteria = new InsightCriteria(clusterId, tableID, columnId, tableName, columnName, columnType, function, criteriaType, standardCriteria,
					isCriteriaIncluded);

			// The same value is also set as the plain criteria values, so both the StringCriteria
			// form and the array form carry that one value.
			insightCriteria.setCriteriaValues(new String[] { filterValue });

		}

		return insightCriteria;
	}

	/**
	 * Looks up the insight function for a computation function and returns null when the map has
	 * no entry for it.
	 */
	public static com.zoho.nlp.function.Function getInsightColumnFunction(Function function) {
		if (ComputationColumnUtil.NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.containsKey(function)) {
			return ComputationColumnUtil.NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.get(function);
		}
		return null;
	}

	/**
	 * Looks up column types the same way; a type missing from the map yields null.
	 */
	private static com.zoho.nlp.matchfinder.dbmeta.ColumnType getInsightColumnType(ColumnType colType) {

		if (ComputationColumnUtil.NLP_VS_COMPUTATION_COLUMN_TYPE_MAP.containsKey(colType)) {
			return ComputationColumnUtil.NLP_VS_COMPUTATION_COLUMN_TYPE_MAP.get(colType);
		}

		return null;
	}

	/**
	 * Builds a new insight WeekConfiguration from the mode, first day and display format.
	 * weekConfiguration must be non-null. A null part makes its switch throw NullPointerException,
	 * since Java cannot switch on a null enum.
	 */
	public static WeekConfiguration getInsightWeekConfiguration(com.zoho.nlp.computationengine.configuration.WeekConfiguration weekConfiguration) {
		return new WeekConfiguration(getCEWeekMode(weekConfiguration.getWeekMode()), getCEFirstDayOfWeek(weekConfiguration.getFirstDayOfWeek()), getCEAbsoluteWeekDisplayType(weekConfiguration.getDisplayFormat()));
	}

	private static WeekConfiguration.WeekMode getCEWeekMode(com.zoho.nlp.computationengine.configuration.WeekConfiguration.WeekMode weekMode) {
		// Only JAN1_WEEK1 and ISO_8601 are mapped, each to the constant of the same name; any
		// other source constant yields null.
		switch(weekMode) {
			case JAN1_WEEK1:
				return WeekConfiguration.WeekMode.JAN1_WEEK1;
			case ISO_8601:
				return WeekConfiguration.WeekMode.ISO_8601;
			default:
				return null;
		}
	}

	private static WeekConfiguration.FirstDayOfWeek getCEFirstDayOfWeek(com.zoho.nlp.computationengine.configuration.WeekConfiguration.FirstDayOfWeek firstDayOfWeek) {
		// Each weekday maps to the insight constant of the same name. The default branch is
		// reached only by a constant outside these seven.
		switch(firstDayOfWeek) {
			case SUNDAY:
				return WeekConfiguration.FirstDayOfWeek.SUNDAY;
			case MONDAY:
				return WeekConfiguration.FirstDayOfWeek.MONDAY;
			case TUESDAY:
				return WeekConfiguration.FirstDayOfWeek.TUESDAY;
			case WEDNESDAY:
				return WeekConfiguration.FirstDayOfWeek.WEDNESDAY;
			case THURSDAY:
				return WeekConfiguration.FirstDayOfWeek.THURSDAY;
			case FRIDAY:
				return WeekConfiguration.FirstDayOfWeek.FRIDAY;
			case SATURDAY:
				return WeekConfiguration.FirstDayOfWeek.SATURDAY;
			default:
				return null;
		}
	}

	private static AbsoluteWeekDisplayType getCEAbsoluteWeekDisplayType(com.zoho.nlp.computationengine.configuration.AbsoluteWeekDisplayType absoluteWeekDisplayType) {
		// SHORT, MEDIUM and LONG map by name to the narration display type; any other constant
		// gives null.
		switch(absoluteWeekDisplayType) {
			case SHORT:
				return AbsoluteWeekDisplayType.SHORT;
			case MEDIUM:
				return AbsoluteWeekDisplayType.MEDIUM;
			case LONG:
				return AbsoluteWeekDisplayType.LONG;
			default:
				return null;
		}
	}
}
