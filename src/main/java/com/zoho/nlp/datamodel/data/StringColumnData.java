/*
 * Adds no members to ColumnData and serves only as the marker for string columns.
 */
package com.zoho.nlp.datamodel.data;

import java.io.Serializable;

public class StringColumnData extends ColumnData implements Serializable {

}
