package com.zoho.nlp.raz.matchfinder.explicit;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the explicit match finders share: marking the columns the user named, storing criteria
 * columns, and indexing or filtering candidate columns.
 */
public abstract class AbstractEntityMatchFinder {

	/**
	 * Candidates by their (cluster, table, column) IDs, in input order. When an ID repeats, the
	 * later entry replaces the value but keeps the first position. A null array gives an empty
	 * map.
	 */
	protected static Map<IDHolder, MetaDataInfo> getColumnIDWiseMetaDataInformationMap(MetaDataInfo[] columnDetails) {
		Map<IDHolder, MetaDataInfo> columnIDWiseMetaDataInformationMap = new LinkedHashMap<IDHolder, MetaDataInfo>();
		if (columnDetails != null) {
			for (MetaDataInfo columnDetail : columnDetails) {
				columnIDWiseMetaDataInformationMap.put(columnDetail.getIDHolder(), columnDetail);
			}
		}
		return columnIDWiseMetaDataInformationMap;
	}

	/**
	 * Marks every column as selected by the user; null entries are skipped.
	 */
	protected static void setSelectedColumnsStatusForMetaDataInformation(MetaDataInfo[] multiMetaDataInformation) {
		if (multiMetaDataInformation == null) {
			return;
		}
		for (MetaDataInfo columnDetails : multiMetaDataInformation) {
			if (columnDetails != null) {
				columnDetails.markColumnAsSelectedByUser(Boolean.TRUE);
			}
		}
	}

	/**
	 * Sets the same array as both the data and the column candidates of the criteria.
	 */
	protected static void setMetaDataInformation(QDCriteria qdCriteria, MetaDataInfo[] columnDetails) {
		qdCriteria.setDataMetaDataInformation(columnDetails);
		qdCriteria.setMetaDataInformation(columnDetails);
	}

	/**
	 * The candidates of the given column type, in input order.
	 */
	protected static List<MetaDataInfo> getMetaDataInformationFilteredByColumnType(MetaDataInfo[] columnDetailsArr, ColumnType columnType) {
		List<MetaDataInfo> filteredMetaDataInformation = new ArrayList<>();
		if (columnDetailsArr != null) {
			for (MetaDataInfo columnDetails : columnDetailsArr) {
				if (columnDetails.getColumnType() == columnType) {
					filteredMetaDataInformation.add(columnDetails);
				}
			}
		}
		return filteredMetaDataInformation;
	}

	/**
	 * One candidate per line, for traces.
	 */
	protected static String convertMetaDataInformationToString(MetaDataInfo[] columnDetailsArr) {
		StringBuilder stringBuilder = new StringBuilder();
		if (columnDetailsArr != null) {
			for (MetaDataInfo columnDetails : columnDetailsArr) {
				stringBuilder.append(columnDetails).append(System.lineSeparator());
			}
		}
		return stringBuilder.toString();
	}
}
