/*
 * An InsightColumn subtype that adds nothing beyond passing its metadata and function to the
 * parent constructor.
 */
package com.zoho.nlp.raz.insights;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.function.Function;

public class InsightGroupByColumn extends InsightColumn {

	public InsightGroupByColumn(MetaDataInfo metaDataInfo, Function function) {
		super(metaDataInfo, function);
	}
}
