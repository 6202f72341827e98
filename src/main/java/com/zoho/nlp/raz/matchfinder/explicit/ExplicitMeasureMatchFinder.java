package com.zoho.nlp.raz.matchfinder.explicit;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.raz.dataholder.core.QDMeasure;
import com.zoho.nlp.raz.matchfinder.Matcher;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;

import java.util.Arrays;

/**
 * Finds the columns an explicit measure of a question can stand for.
 */
public class ExplicitMeasureMatchFinder extends AbstractEntityMatchFinder {

	/**
	 * Columns the measure already carries are kept and marked as chosen by the user; otherwise
	 * every column its tokens name. A measure without tokens gets no columns.
	 */
	public MetaDataInfo[] getMetaDataMatchesForMeasure(QDMeasure qdMeasure, Boolean limitNoOfEntities, DBDetails dBDetails) {
		if (qdMeasure.getMetaDataInformation() != null && qdMeasure.getMetaDataInformation().length > 0) {
			setSelectedColumnsStatusForMetaDataInformation(qdMeasure.getMetaDataInformation());
			return qdMeasure.getMetaDataInformation();
		}
		if (qdMeasure.getTokens() == null) {
			return new MetaDataInfo[0];
		}
		Long startTime = System.currentTimeMillis();
		MetaDataInfo[] measureMetaDataInfos = Matcher.getColumnsDetailsForEntity(qdMeasure, limitNoOfEntities, dBDetails);
		Long endTime = System.currentTimeMillis();
		NLPTracer.addMessageAction("ExplicitMeasureMatchFinder.getMetaDataMatchesForMeasure", new StringTrace("column details for "
				+ Arrays.toString(qdMeasure.getTokens()) + " are " + convertMetaDataInformationToString(measureMetaDataInfos) + "Time taken =" + (endTime - startTime) + "ms"));
		return measureMetaDataInfos;
	}
}
