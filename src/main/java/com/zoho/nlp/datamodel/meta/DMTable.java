/*
 * Immutable holder of one table's meta: display and DB names, table and object ids, a column
 * count, default columns, the column array, a usage count and a favorite flag. Every constructor
 * chains to the nine-argument one, which only assigns fields, and the shorter ones fill absent
 * values with null, zero or false.
 */
package com.zoho.nlp.datamodel.meta;

@Deprecated
public class DMTable {
	
	private final String tableName;
	private final String dbTableName;
	private final Long tableID;
	private final Long tableObjID;
	private final int colCount;
	private final TableDefaultColumns defaultColumns;
	private final DMColumn[] column;
	private final int usageCount;
	private final boolean isFavorite;
	
	public DMTable(String tableName, Long tableId, TableDefaultColumns defaultColumns, DMColumn[] col, int usageCount, boolean isFavorite) {
		// The column count is taken from the array length, and the DB table name and object id are
		// left null.
		this(tableName, null, tableId, null, col.length, defaultColumns, col, usageCount, isFavorite);
	}
	
	@Deprecated
	public DMTable(String tblName,String dbTableName,Long tblId,Long tblObjId,int cnt, TableDefaultColumns defaultColumns, DMColumn[] col) {
		// Usage count defaults to 0 here, and the favorite flag to false through the next
		// constructor.
		this(tblName, dbTableName, tblId, tblObjId, cnt, defaultColumns, col, 0);
	}
	
	@Deprecated
	public DMTable(String tblName,String dbTableName,Long tblId, Long tblObjId, int cnt, TableDefaultColumns defaultColumns, DMColumn[] col, int usageCount) {
		this(tblName, dbTableName, tblId, tblObjId, cnt, defaultColumns, col, usageCount, false);
	}
	
	public DMTable(String tblName,String dbTableName,Long tblId, Long tblObjId, int cnt, TableDefaultColumns defaultColumns, DMColumn[] col, int usageCount, boolean isFavorite) {
		tableName = tblName;
		this.dbTableName = dbTableName;
		tableID = tblId;
		tableObjID = tblObjId;
		colCount = cnt;
		this.defaultColumns = defaultColumns;
		column = col;
		this.usageCount = usageCount;
		this.isFavorite = isFavorite;
	}
	
	public DMTable(String tblName,String dbTableName,Long tblId, Long tblObjId, int cnt, DMColumn[] col) {
		// No default columns, zero usage and not a favorite.
		this(tblName, dbTableName, tblId, tblObjId, cnt, null, col, 0, false);
	}
	
	public String getTableName() {
		return tableName;
	}
	
	public String getDbTableName() {
		return dbTableName;
	}
	
	public Long getTableID() {
		return tableID;
	}
	
	public Long getTableObjID() {
		return tableObjID;
	}
	
	/**
	 * Returns the count passed in, which the constructors other than the first do not check
	 * against the column array's length.
	 */
	public int getcolCount() {
		return colCount;
	}
	
	/**
	 * Returns the stored array itself, so writes to it change this table.
	 */
	public DMColumn[] getColumns() {
		return column;
	}
	
	public TableDefaultColumns getDefaultColumns() {
		return defaultColumns;
	}
	
	public int getUsageCount() {
		return usageCount;
	}
	
	public boolean isFavorite() {
		return isFavorite;
	}
}
