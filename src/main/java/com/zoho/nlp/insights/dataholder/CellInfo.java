/*
 * Pairs a query column with one cell's value, kept as text; the type parameter T is not used by
 * any member.
 */
package com.zoho.nlp.insights.dataholder;

import com.zoho.nlp.insights.QueryColumn;

public class CellInfo<T> {

  private QueryColumn column;
  private String value;

  public CellInfo(QueryColumn column, String value) {
    this.column = column;
    this.value = value;
  }

  public QueryColumn getQueryColumn() {
    return this.column;
  }

  public String getValue() {
    return this.value;
  }

  @Override
  public String toString() {
    // A null column makes this throw NullPointerException, while a null value prints as "null".
    return "CellInfo{" + "column=" + this.column.toString() + ", value=" + this.value + '}';
  }

}
