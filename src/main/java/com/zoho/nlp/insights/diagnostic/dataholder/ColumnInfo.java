/*
 * Read view of one column: its cluster, table and column ids and names, display name, aggregate
 * function, column type, formula flag and ID holder, plus a display format that can be replaced.
 */
package com.zoho.nlp.insights.diagnostic.dataholder;

import com.zoho.nlp.dataholder.format.Format;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;

public interface ColumnInfo {
	public Long getClusterID();

	public Long getTableID();

	public Long getColumnID();

	public Function getFunction();

	public IDHolder getIDHolder();

	public String getTableName();

	public String getColumnName();

	public String getDisplayColumnName();

	public com.zoho.nlp.matchfinder.dbmeta.ColumnType getColumnType();

	public Boolean isFormulaColumn();

	public Format getFormat();

	public void setFormat(Format format);
}
