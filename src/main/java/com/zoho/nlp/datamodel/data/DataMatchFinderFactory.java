package com.zoho.nlp.datamodel.data;

import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.util.NLPUtil;

/**
 * Gives the column data source of a type: the primary one (property NLP_DM_DATA_MATCHFINDER_CLASS)
 * or the secondary one (property NLP_DM_DATA_MATCHFINDER_WRAPPER_CLASS).
 */
public class DataMatchFinderFactory {

	/**
	 * A new instance per call; null when the source is not enabled for the database or no class
	 * is configured.
	 */
	public static ColumnDataAPIInterface getInstanceForMatchFinder(SourceType sourceType, DBDetails dbDetails) {
		if (!NLPUtil.isDataMatchFinderImplEnabled(sourceType, dbDetails)) {
			return null;
		}
		switch (sourceType) {
			case PRIMARY:
				return NLPUtil.getDataMatchFinderImpl();
			case SECONDARY:
				return NLPUtil.getDataMatchFinderWrapperImpl();
			default:
				return null;
		}
	}
}
