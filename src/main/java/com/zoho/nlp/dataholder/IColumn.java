package com.zoho.nlp.dataholder;

import com.zoho.nlp.dataholder.format.Format;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;

/**
 * A column of a query as the narration, insights and computation engines read it: where it comes
 * from (cluster, table, column), the function applied to it and how its values are formatted.
 */
public interface IColumn extends Cloneable {

    Long getClusterID();

    Long getTableID();

    Long getColumnID();

    String getTableName();

    String getColumnName();

    /**
     * The name to show for the column: the synonym used in the question where there is one.
     */
    String getDisplayColumnName();

    ColumnType getColumnType();

    Function getFunction();

    Boolean isFormulaColumn();

    /**
     * True when the column stands for the whole table rather than one of its columns.
     */
    Boolean isTableAlone();

    IDHolder getIDHolder();

    Format getFormat();

    void setFormat(Format format);

    Object clone() throws CloneNotSupportedException;
}
