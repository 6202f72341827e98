/*
 * Captures a column's table priority, column priority and other column metadata and scores them as
 * the database-level meta-property rank. getRank blends the priority score and the column-property
 * score from DBLevelMetaPropertyRankUtil with fixed weights, and updateRank lets a newer holder
 * replace this one.
 */
package com.zoho.nlp.ranking.raz.property.metaproperty.dblevel;

import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.ranking.raz.property.metaproperty.MetaPropertyRankHolderInterface;
import com.zoho.nlp.datamodel.meta.ColumnPriority;
import com.zoho.nlp.datamodel.meta.ColumnProperty;
import com.zoho.nlp.datamodel.meta.TablePriority;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;

public class DBLevelMetaPropertyRankHolder
		implements MetaPropertyRankHolderInterface<DBLevelMetaPropertyRankHolder> {

	private final TablePriority tablePriority;
	private final ColumnPriority columnPriority;
	private final ColumnProperty columnProperty;
	private final ColumnType columnType;
	private final Datatype scalarType;

	public DBLevelMetaPropertyRankHolder(TablePriority tablePriority, ColumnPriority columnPriority,
			ColumnProperty columnProperty, ColumnType columnType, Datatype scalarType) {
		this.tablePriority = tablePriority;
		this.columnPriority = columnPriority;
		this.columnProperty = columnProperty;
		this.columnType = columnType;
		this.scalarType = scalarType;
	}

	/**
	 * Replaces this holder with the argument when one is given, so the latest holder set for a stage wins.
	 */
	@Override
	public DBLevelMetaPropertyRankHolder updateRank(Object obj) {
		return obj == null ? this : (DBLevelMetaPropertyRankHolder) obj;
	}

	@Override
	public Double getRank() {
		// Example: table HIGH (1) and column LOW (0.25) average to 0.625, and the column-property
		// score is 1, so the rank is 0.9*0.625 + 0.1*1 = 0.6625.
		Double rank = DBLevelMetaPropertyRankConstants.METAPROPERTYRANK_PRIORITY_CONTRIBUTION
				* DBLevelMetaPropertyRankUtil.getPriorityScoreforColumn(tablePriority, columnPriority)
				+ DBLevelMetaPropertyRankConstants.METAPROPERTYRANK_COLUMNPROPERTY_CONTRIBUTION
						* DBLevelMetaPropertyRankUtil.getColumnPropertyScore(columnProperty);
		return rank;
	}
}
