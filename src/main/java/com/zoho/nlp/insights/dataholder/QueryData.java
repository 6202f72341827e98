package com.zoho.nlp.insights.dataholder;

import com.zoho.nlp.insights.db.QueryRowData;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Accumulates the rows of one query result in insertion order. Rows are exposed as an array
 * snapshot or rendered one per line for logging. No row is checked when added, so nulls and
 * duplicates are kept as given.
 */
public class QueryData {

    private static final Logger LOGGER = Logger.getLogger(QueryData.class.getName());
    private List<QueryRowData> rowDataList = new ArrayList<>();

    public void addRowData(QueryRowData sqlRowData) {
        rowDataList.add(sqlRowData);
    }

    public QueryRowData[] getSQLRowData() {
        // The returned array is new on each call, so changing it leaves the stored rows untouched.
        return this.rowDataList.toArray(new QueryRowData[this.rowDataList.size()]);
    }

    @Override
    public String toString() {
        // Each row is followed by a newline, so rows r1 and r2 render as "r1\nr2\n". If rendering
        // a row throws, the error is logged at SEVERE and an empty string is returned instead of
        // the partial text.
        try {
            StringBuilder builder = new StringBuilder("");
            if (this.rowDataList != null) {
                for (QueryRowData rowData : this.rowDataList) {
                    builder.append(rowData.toString());
                    builder.append("\n");
                }
            }
            return builder.toString();
        } catch (Exception exp) {
            LOGGER.log(Level.SEVERE, "Exception occured", exp);
        }
        return "";
    }

}
