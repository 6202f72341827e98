/*
 * Represents one suggested token as a type and value pair, together with the column metadata it
 * refers to and the indexes of related spans. Setting column metadata calls
 * updateTokenTypeForClient, which may rewrite a generic column type to measure or dimension. So
 * the type seen afterwards depends on the order in which type and columns are set.
 */
package com.zoho.nlp.autosuggestion.datastructure;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.analytics.interpretation.AnalyticsInterpretationUtil;
import com.zoho.nlp.autosuggestion.ASJSONConstants;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SuggestionFragment {

	private String tokenType;
	private final String tokenValue;
	private MetaDataInfo[] columnDetails;
    private int[] relatedASSpans = null;
    private static final Logger LOGGER = Logger.getLogger(SuggestionFragment.class.getName());

	public SuggestionFragment(String tokenType, String tokenValue) {
		this.tokenType = tokenType;
		this.tokenValue = tokenValue;
		columnDetails = new MetaDataInfo[0];
	}

	public String getTokenType() {
		return tokenType;
	}

	public String getTokenValue() {
		return tokenValue;
	}

	public void setTokenType(String tokenType) {
		this.tokenType = tokenType;
	}

	/**
	 * This call can change tokenType, which hashCode uses, so set the columns before the fragment
	 * goes into a hash-based collection.
	 */
	public void setColumnsInfo(MetaDataInfo[] columnDetails) {
		this.columnDetails = columnDetails;
                updateTokenTypeForClient();
	}

	public MetaDataInfo[] getColumnsInfo() {
		return columnDetails;
	}

        /**
         * Never returns null: an unset index array, or one set to null, yields a new empty array.
         */
        public int[] getRelatedASSpansIndex(){
            if(relatedASSpans != null){
                return relatedASSpans;
            }
            return new int[0];
        }

        public void setRelatedASSpansIndex(int[] relatedASSpansIndex){
            this.relatedASSpans = relatedASSpansIndex;
        }

	@Override
	public int hashCode() {
		int hash = 3;
		hash = 53 * hash + Objects.hashCode(this.tokenType);
		hash = 53 * hash + Objects.hashCode(this.tokenValue);
		return hash;
	}

	@Override
	public boolean equals(Object object) {
		// Two fragments are equal when type and value match and both column arrays have the same
		// length, with pairwise equal ID holders in the same order. hashCode uses only type and
		// value, which equal fragments always share.
		SuggestionFragment suggestionFragment = (SuggestionFragment) object;
		Boolean areLocationsEqual = true;
		if(columnDetails.length == suggestionFragment.getColumnsInfo().length) {
			for(int i = 0; i < columnDetails.length; i++) {
				if(!columnDetails[i].getIDHolder().equals(suggestionFragment.getColumnsInfo()[i].getIDHolder())) {
					areLocationsEqual = false;
					break;
				}
			}
		}
		else {
			areLocationsEqual = false;
		}
		return tokenType.equals(suggestionFragment.tokenType) && tokenValue.equals(suggestionFragment.tokenValue) && areLocationsEqual;
	}

    // Narrows a generic column token type to measure or dimension based on the first column's type
    private void updateTokenTypeForClient() {
        try {
            // The match ignores case, so "Column" and "COLUMN" also qualify, and any other type is
            // left unchanged.
            if(tokenType.equalsIgnoreCase(ASJSONConstants.JSON_COLUMN)) {
                MetaDataInfo[] metaDataInfoArr = getColumnsInfo();
                if( metaDataInfoArr != null && metaDataInfoArr.length > 0 ){
                    ColumnType columnType = metaDataInfoArr[0].getColumnType();
                    if (columnType != null) {
                        // Measure types are checked first, so a column type found in both sets
                        // becomes measure, and one found in neither keeps the column type. For
                        // example, a first column with a measure type turns "column" into
                        // "measure".
                        if (AnalyticsInterpretationUtil.getMeasureColumnTypes().contains(columnType)) {
                            setTokenType(ASJSONConstants.JSON_MEASURE);
                        } else if (AnalyticsInterpretationUtil.getDimensionColumnTypes().contains(columnType)) {
                            setTokenType(ASJSONConstants.JSON_DIMENSION);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure, such as a null tokenType, is logged, and the type keeps its earlier
            // value.
            LOGGER.log(Level.SEVERE, "Exception occurred in updateTokenTypeForClient", e);
        }
    }

}
