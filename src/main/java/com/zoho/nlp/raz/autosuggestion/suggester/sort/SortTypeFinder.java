/*
 * Chooses the pair of sort-order labels offered as suggestions for a query's target span, with the
 * ascending label always first and the descending label second. getSortyTypes takes the last span.
 * It accepts only "dimension" or "measure" spans and maps the column type of the span's first
 * metadata entry to numeric, text or date labels. The public getSortTypes overload instead reads
 * the span value at a given position, asks ReportsSortTypePlugin for a sub sort type, and maps
 * that to a label pair. A null result means no suggestion applies, while an empty array means the
 * column type has no mapping.
 */
package com.zoho.nlp.raz.autosuggestion.suggester.sort;

import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.autosuggestion.datastructure.GroupInfo;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.analytics.ReportsSortTypePlugin;

import java.util.List;

public class SortTypeFinder {
    
     public static final String SORTTYPE_ASCENDINGORDER = "ascending order";
     public static final String SORTTYPE_DESCENDINGORDER = "descending order";
    
     public static final String SORTTYPE_NUMERIC_ASCENDINGORDER = "increasing order";
     public static final String SORTTYPE_NUMERIC_DESCENDINGORDER = "decreasing order";
     
     public static final String SORTTYPE_TEXT_ASCENDINGORDER = "alphabetical order (A-Z)";
     public static final String SORTTYPE_TEXT_DESCENDINGORDER = "alphabetical order (Z-A)";
     
     /**
      * The date labels carry the same text as the generic ascending and descending labels, so a
      * date column and the "subSortType1" case yield identical suggestions.
      */
     public static final String SORTTYPE_DATE_ASCENDINGORDER = "ascending order";
     public static final String SORTTYPE_DATE_DESCENDINGORDER = "descending order";
    
    
    /**
     * asSpans must hold at least one span, because the last element is read with no length check,
     * and an empty array throws ArrayIndexOutOfBoundsException.
     */
    public static String[] getSortyTypes(List<GroupInfo> groupInfoList, ASSpan[] asSpans) {

        ASSpan targetASSpan = asSpans[asSpans.length - 1];
        String targetASSpanType = targetASSpan.getSpanType();

        if ( ! targetASSpanType.equals("dimension") && ! targetASSpanType.equals("measure")) {
            return null;
        }

        MetaDataInfo[] columnDetails = targetASSpan.getMetaInfo();
        return getSortTypes(columnDetails);
    }
    
    /**
     * Only the first metadata entry decides the labels, so a span whose first column is PERCENT
     * yields "increasing order" and "decreasing order" whatever the later entries are.
     */
    private static String[] getSortTypes(MetaDataInfo[] columnDetails) {


        if (columnDetails.length > 0) {
            
            MetaDataInfo targetMetaDataInformation = columnDetails[0];
            ColumnType targetColumnType = targetMetaDataInformation.getColumnType();

            switch (targetColumnType) {
                case CURRENCY:
                case DECIMAL_NUMBER:
                case NUMBER:
                case PERCENT:
                case POSITIVE_NUMBER:
                    return new String[] {SORTTYPE_NUMERIC_ASCENDINGORDER, SORTTYPE_NUMERIC_DESCENDINGORDER};
                case AUTO:
                case BOOLEAN:
                case EMAIL:
                case MULTI_LINE:
                case NO_TYPE:
                case PLAIN:
                case URL:
                    return new String[] {SORTTYPE_TEXT_ASCENDINGORDER, SORTTYPE_TEXT_DESCENDINGORDER};
                case DATE:
                    return new String[] {SORTTYPE_DATE_ASCENDINGORDER, SORTTYPE_DATE_DESCENDINGORDER};
                // Column types not listed above give an empty array, not null, so callers see "no
                // options" instead of "not applicable".
                default:
                    return new String[]{};
            }
        }

        return new String[]{};
    }

    /**
     * A null from the plugin is passed straight through. "subSortType1" maps to the generic labels
     * and "subSortType2" to the numeric labels, and any other value falls to the alphabetical
     * labels.
     */
    private static String[] getSortTypes(String existingSortType) {

        String subSortType = ReportsSortTypePlugin.getSubSortType(existingSortType);

        if (subSortType == null) {
            return null;
        }

        if (subSortType.equals("subSortType1")) {
            return new String[]{SORTTYPE_ASCENDINGORDER, SORTTYPE_DESCENDINGORDER};
        } else if (subSortType.equals("subSortType2")) {
            return new String[]{SORTTYPE_NUMERIC_ASCENDINGORDER, SORTTYPE_NUMERIC_DESCENDINGORDER};
        } else {
            return new String[]{SORTTYPE_TEXT_ASCENDINGORDER, SORTTYPE_TEXT_DESCENDINGORDER};
        }
    }

    /**
     * refinedTargetPosition is auto-unboxed, so a null position throws NullPointerException, and
     * an out-of-range one throws ArrayIndexOutOfBoundsException.
     */
    public static String[] getSortTypes(ASSpan[] asSpans, Integer refinedTargetPosition) {

        ASSpan asSpan = asSpans[refinedTargetPosition];

        String targetValue = asSpan.getSpanValue();
        asSpan.getMetaInfo();
        return getSortTypes(targetValue);
    }
}
