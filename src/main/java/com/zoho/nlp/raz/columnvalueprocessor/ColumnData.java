package com.zoho.nlp.raz.columnvalueprocessor;

/**
 * The distinct data of one column as the column value processor holds it; each column type
 * (StringColumnData...) keeps its values in its own form.
 */
public abstract class ColumnData {
}
