package com.zoho.nlp.raz.matchfinder.explicit;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.raz.dataholder.core.QDDimension;
import com.zoho.nlp.raz.matchfinder.Matcher;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;

import java.util.Arrays;
import java.util.List;

/**
 * Finds the columns an explicit dimension of a question can stand for.
 */
public class ExplicitDimensionMatchFinder extends AbstractEntityMatchFinder {

	/**
	 * Columns the dimension already carries are kept and marked as chosen by the user. A date
	 * dimension keeps only the date columns its tokens name; any other dimension takes every
	 * column its tokens name. A dimension without tokens gets no columns.
	 */
	public MetaDataInfo[] getMetaDataMatchesForDimension(QDDimension qdDimension, Boolean limitNoOfEntities, DBDetails dBDetails) {
		if (qdDimension.getMetaDataInformation() != null && qdDimension.getMetaDataInformation().length > 0) {
			setSelectedColumnsStatusForMetaDataInformation(qdDimension.getMetaDataInformation());
			return qdDimension.getMetaDataInformation();
		}
		if (qdDimension.getTokens() == null) {
			return new MetaDataInfo[0];
		}
		Long startTime = System.currentTimeMillis();
		MetaDataInfo[] dimensionMetaDataInfos = Matcher.getColumnsDetailsForEntity(qdDimension, limitNoOfEntities, dBDetails);
		if (QDDimension.DATATYPE_DATE.equals(qdDimension.getDataType())) {
			List<MetaDataInfo> dateColumns = getMetaDataInformationFilteredByColumnType(dimensionMetaDataInfos, ColumnType.DATE);
			dimensionMetaDataInfos = dateColumns.toArray(new MetaDataInfo[dateColumns.size()]);
		}
		Long endTime = System.currentTimeMillis();
		NLPTracer.addMessageAction("ExplicitDimensionMatchFinder.getMetaDataMatchesForDimension", new StringTrace("column details for "
				+ Arrays.toString(qdDimension.getTokens()) + " are " + convertMetaDataInformationToString(dimensionMetaDataInfos) + "Time taken =" + (endTime - startTime) + "ms"));
		return dimensionMetaDataInfos;
	}
}
