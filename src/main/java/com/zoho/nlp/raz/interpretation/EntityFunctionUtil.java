package com.zoho.nlp.raz.interpretation;

import com.zoho.nlp.analytics.interpretation.InterpretationEngineConstants;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.datamodel.data.ColumnData;
import com.zoho.nlp.raz.datamodel.data.ColumnDataAPI;
import com.zoho.nlp.datamodel.data.DateColumnData;
import com.zoho.nlp.MetaDataInfo;

import javax.servlet.http.HttpServletRequest;

public class EntityFunctionUtil {
	/**
	 * Gets the date bucket details by getting the start and end values of the
	 * underlying column
	 * 
	 * @param columnDetails
	 *            - To get startValue and endValue for the particular column.
	 * @param dbID
	 *            - To get startValue and endValue for the particular column.
	 * @return date bucket based on start and end value
	 * @throws Exception
	 */
	public static String getDateFunctionBasedOnStartAndEndDate(MetaDataInfo columnDetails, Long dbID,
			Long clusterId, HttpServletRequest request) throws Exception {
		// The IDHolder takes its cluster id from columnDetails. The clusterId argument is only
		// passed on to getColumnData.
		ColumnData columnValues = ColumnDataAPI.getColumnData(new IDHolder(columnDetails.getClusterID(),
				columnDetails.getTableID(), columnDetails.getColumnID()), dbID, clusterId, request);
		return getDateFunctionBasedOnStartAndEndDate(columnDetails, columnValues, dbID, request);
	}

	/**
	 * Buckets the column's date span by whole days. For example, 30 days gives "fulldate", 400
	 * days "absmonth" and 2000 days "year". A non-date column, a missing start or end, an end
	 * before the start, or any exception all give null.
	 */
	public static String getDateFunctionBasedOnStartAndEndDate(MetaDataInfo columnDetails,
			ColumnData columnValues, Long dbID, HttpServletRequest request) throws Exception {
		try {

			if (columnValues == null || !(columnValues instanceof DateColumnData)) {
				return null;
			}

			DateColumnData dateColumnValues = (DateColumnData) columnValues;

			Long startTime = dateColumnValues.getStartDateInMilliSecs();
			Long endTime = dateColumnValues.getEndDateInMilliSecs();
			if (startTime == null || endTime == null) {
				return null;
			}
			Long diffTime = endTime - startTime;
			// diffTime is expressed in milliseconds, so dividing by the length
			// of a day in milliseconds gives the number of days.
			Long noOfDays = diffTime / InterpretationEngineConstants.DAY_IN_MS;
			// Integer division truncates, so a span of 47 hours is 1 day. Spans of both 0 and 1
			// day give "datetime".
			if (noOfDays.longValue() == 0L) {
				return "datetime";
			} else if (noOfDays.longValue() == 1L) {
				return "datetime";
			} else if (noOfDays > 1 && noOfDays <= 100) {
				return "fulldate";
			} else if (noOfDays > 100 && noOfDays <= 182) {
				return "absweek";
			} else if (noOfDays > 182 && noOfDays <= 1095) {
				return "absmonth";
			} else if (noOfDays > 1095 && noOfDays <= 1825) {
				return "absquarter";
			} else if (noOfDays > 1825) {
				return "year";
			}
		} catch (Exception e) {
			return null;
		}
		// Reached only when noOfDays is negative, that is, when the end is before the start.
		return null;
	}

	public static String getInitialDateFunctionBasedOnStartAndEndDate(MetaDataInfo columnDetails, Long dbID,
			Long clusterId, HttpServletRequest request) throws Exception {
		ColumnData columnValues = ColumnDataAPI.getColumnData(new IDHolder(columnDetails.getClusterID(),
				columnDetails.getTableID(), columnDetails.getColumnID()), dbID, clusterId, request);
		String function = getDateFunctionBasedOnStartAndEndDate(columnDetails, columnValues, dbID, request);
		if (function == null) {
			return null;
		}
		// Turns each bucket name into an interval word. A name not listed here gives null.
		switch (function) {
		case "datetime":
			return "hourly";
		case "fulldate":
			return "daily";
		case "absweek":
			return "weekly";
		case "absmonth":
			return "monthly";
		case "absquarter":
			return "quarterly";
		case "year":
			return "yearly";
		}
		return null;
	}
}
