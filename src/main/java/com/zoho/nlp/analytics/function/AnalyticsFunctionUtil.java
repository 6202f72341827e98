package com.zoho.nlp.analytics.function;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.analytics.interpretation.InterpretationEngineConstants;
import com.zoho.nlp.datamodel.data.ColumnData;
import com.zoho.nlp.datamodel.data.DateColumnData;
import com.zoho.nlp.datamodel.data.PrimaryColumnDataAPI;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;

/**
 * Functions chosen from a column's data rather than from the question's words.
 */
public class AnalyticsFunctionUtil {

	/**
	 * The date bucket that suits the span between the column's first and last date, in whole
	 * days: 0 or 1 gives "datetime", up to 100 "fulldate", up to 182 "absweek", up to 1095
	 * "absmonth", up to 1825 "absquarter", beyond that "year". Null for a column without stored
	 * date data, a missing start or end, or an end before the start.
	 */
	public static String getDateFunctionBasedOnStartAndEndDate(MetaDataInfo columnDetails, DBDetails dbDetails) {
		ColumnData columnValues = PrimaryColumnDataAPI.getColumnData(
				new IDHolder(columnDetails.getClusterID(), columnDetails.getTableID(), columnDetails.getColumnID()), Boolean.FALSE, dbDetails);
		if (!(columnValues instanceof DateColumnData)) {
			return null;
		}
		DateColumnData dateColumnValues = (DateColumnData) columnValues;
		Long startTime = dateColumnValues.getStartDateInMilliSecs();
		Long endTime = dateColumnValues.getEndDateInMilliSecs();
		if (startTime == null || endTime == null) {
			return null;
		}
		long noOfDays = (endTime - startTime) / InterpretationEngineConstants.DAY_IN_MS;
		if (noOfDays < 0) {
			return null;
		} else if (noOfDays <= 1) {
			return "datetime";
		} else if (noOfDays <= 100) {
			return "fulldate";
		} else if (noOfDays <= 182) {
			return "absweek";
		} else if (noOfDays <= 1095) {
			return "absmonth";
		} else if (noOfDays <= 1825) {
			return "absquarter";
		}
		return "year";
	}

	/**
	 * The coarsest date bucket (year, quarter, month, week, day) that still splits the column's
	 * date span into at least minDataPoints buckets; "datetime" when even days give fewer. Null in
	 * the same cases as the bucket chosen from the span alone.
	 */
	public static String getDateFunctionBasedOnStartAndEndDate(MetaDataInfo columnDetails, int minDataPoints, DBDetails dbDetails) {
		ColumnData columnValues = PrimaryColumnDataAPI.getColumnData(
				new IDHolder(columnDetails.getClusterID(), columnDetails.getTableID(), columnDetails.getColumnID()), Boolean.FALSE, dbDetails);
		if (!(columnValues instanceof DateColumnData)) {
			return null;
		}
		DateColumnData dateColumnValues = (DateColumnData) columnValues;
		Long startTime = dateColumnValues.getStartDateInMilliSecs();
		Long endTime = dateColumnValues.getEndDateInMilliSecs();
		if (startTime == null || endTime == null || endTime < startTime) {
			return null;
		}
		long noOfDays = (endTime - startTime) / InterpretationEngineConstants.DAY_IN_MS;
		String[] functions = { "year", "absquarter", "absmonth", "absweek", "fulldate" };
		long[] bucketDays = { 365, 91, 30, 7, 1 };
		for (int i = 0; i < functions.length; i++) {
			if (noOfDays / bucketDays[i] >= minDataPoints) {
				return functions[i];
			}
		}
		return "datetime";
	}
}
