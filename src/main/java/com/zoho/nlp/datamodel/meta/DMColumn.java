/*
 * Holds one column's metadata in final fields set once at construction, with no setters. Every
 * constructor ends in the eight-argument array constructor. The list forms turn the synonyms into
 * an array first, and the shorter forms fill usage count with 0 or the database name with null.
 */
package com.zoho.nlp.datamodel.meta;

import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

import java.util.List;

@Deprecated
public class DMColumn {
	
	private final String columnName;
	private final String dbColumnName;
	private final Long columnID;
	private final ColumnType columnType;
	private final ColumnProperty columnProperty;
	/**
	 * May be null; nothing here checks that it names another column.
	 */
	private final Long parentColumnID;
	private final String[] synonymArray;
	/**
	 * Stored as given; no constructor checks it for negative values.
	 */
	private final int usageCount;
	
	/**
	 * Goes through the list constructor with usage 0, so a null list here also becomes an empty
	 * array.
	 */
	@Deprecated
	public DMColumn(String colName,String dbColumnName,Long colId,ColumnType colType, ColumnProperty columnProperty, Long parentColumnID,List<String> synonymArr) {
		this(colName, dbColumnName, colId, colType, columnProperty, parentColumnID, synonymArr, 0);
	}

	/**
	 * This constructor leaves the database column name null.
	 */
	public DMColumn(String colName, Long colId,ColumnType colType, ColumnProperty columnProperty, Long parentColumnID, String[] synonymArr, int usageCount) {
		this(colName, null, colId, colType, columnProperty, parentColumnID, synonymArr, usageCount);
	}
	
	public DMColumn(String colName,String dbColumnName,Long colId,ColumnType colType, ColumnProperty columnProperty, Long parentColumnID, String[] synonymArr, int usageCount) {
		columnName = colName;
		this.dbColumnName = dbColumnName;
		columnID = colId;
		columnType = colType;
		this.columnProperty = columnProperty;
		this.parentColumnID = parentColumnID;
		this.usageCount = usageCount;
		// The array is stored as given, not copied, and may be null here.
		this.synonymArray = synonymArr;
	}
	
	@Deprecated
	public DMColumn(String colName,String dbColumnName,Long colId,ColumnType colType, ColumnProperty columnProperty, Long parentColumnID,List<String> synonymArr, int usageCount) {
		// A null list becomes an empty array, unlike the array constructors.
		this(colName, dbColumnName, colId, colType, columnProperty, parentColumnID, synonymArr != null ? synonymArr.toArray(new String[synonymArr.size()]) : new String[0], usageCount);
	}
	
	public DMColumn(String colName,String dbColumnName,Long colId,ColumnType colType, ColumnProperty columnProperty,Long parentColumnID, String[] synonymArr) {
		// Usage count defaults to 0.
		this(colName, dbColumnName, colId, colType, columnProperty, parentColumnID, synonymArr, 0);
	}

	/**
	 * Returns the stored array itself, so a caller's change to an element shows in this column. It
	 * is null when an array constructor got null.
	 */
	public String[] getSynonymData() {
		return synonymArray;
	}
	
	public String getColumnName() {
		return columnName;
	}
	
	public String getDbColumnName() {
		return dbColumnName;
	}
	
	public Long getColumnID() {
		return columnID;
	}
	
	public ColumnType getColumnType() {
		return columnType;
	}
	
	public ColumnProperty getColumnProperty() {
		return this.columnProperty;
	}
	
	public Long getParentColumnID() {
		return parentColumnID;
	}
	
	public int getUsageCount() {
		return usageCount;
	}
}
