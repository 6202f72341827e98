/*
 * Maps table and column priority levels to scores from 0.25 for LOW up to 1 for HIGH, with 0 for
 * null, and combines them into one priority score per column.
 */
package com.zoho.nlp.ranking.raz.property.metaproperty.dblevel;

import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.datamodel.meta.ColumnPriority;
import com.zoho.nlp.datamodel.meta.ColumnProperty;
import com.zoho.nlp.datamodel.meta.TablePriority;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;

public class DBLevelMetaPropertyRankUtil {
	
	public static double getColumnPriorityScore(ColumnPriority columnPriority) {
		double score = 0d;
		// A null priority, or any level without a case below, leaves the score at 0.
		if (columnPriority != null) {
			switch (columnPriority) {
			case HIGH:
				score = 1;
				break;
			case MEDIUM:
				score = 0.75;
				break;
			case DEFAULT:
				score = 0.5;
				break;
			case LOW:
				score = 0.25;
				break;
			}
		}
		return score;
	}

	public static double getTablePriorityScore(TablePriority tablePriority) {
		double score = 0d;
		if (tablePriority != null) {
			switch (tablePriority) {
			case HIGH:
				score = 1;
				break;
			case MEDIUM:
				score = 0.75;
				break;
			case DEFAULT:
				score = 0.5;
				break;
			case LOW:
				score = 0.25;
				break;
			}
		}
		return score;
	}

	public static double getColumnPropertyScore(ColumnProperty columnProperty) {
		double score = 0d;
		if (columnProperty != null) {
			switch (columnProperty) {
			default:
				break;
			}
		}
		// The result is 1 for any column property, null included.
		return 1;
	}

	public static double getColumnTypeScore(ColumnType columnType, Datatype scalarType) {
		// Both arguments are ignored and the score is 1.
		return 1;
	}

	public static double getPriorityScoreforColumn(TablePriority tablePriority, ColumnPriority columnPriority) {
		double tableScore = getTablePriorityScore(tablePriority);
		double columnScore = getColumnPriorityScore(columnPriority);
		// Without a column priority the table score stands alone instead of being averaged with 0:
		// table MEDIUM with no column priority gives 0.75, not 0.375.
		if (columnPriority != null) {
			return (tableScore + columnScore) / 2;
		}
		return tableScore;
	}
}
