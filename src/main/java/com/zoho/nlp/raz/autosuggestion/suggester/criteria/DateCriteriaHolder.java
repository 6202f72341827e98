/*
 * Holds the start and end of a date column's value range as Calendars for date criteria
 * suggestions. The full constructor fills both only when the criteria type needs a date range and
 * the partial query is null or at least three characters long. The fetched column data must also
 * be date data with both bounds. Otherwise both stay null, and callers must check before use.
 */
package com.zoho.nlp.raz.autosuggestion.suggester.criteria;

import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.raz.autosuggestion.phrasepredictor.PhrasePredictorUtil;
import com.zoho.nlp.datamodel.data.ColumnData;
import com.zoho.nlp.raz.datamodel.data.ColumnDataAPI;
import com.zoho.nlp.datamodel.data.DateColumnData;
import com.zoho.nlp.MetaDataInfo;

import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;

public class DateCriteriaHolder {

	private Calendar startCalendar;
	private Calendar endCalendar;

	public DateCriteriaHolder() {
		this.startCalendar = null;
		this.endCalendar =null;
	}
	
	/**
	 * Both calendars are set together or not at all, and exceptions from fetching column data
	 * reach the caller.
	 */
	public DateCriteriaHolder(MetaDataInfo columnDetails, String dateCriteriaType, String partialEnteredQuery, Long zdbid, Long clusterId, HttpServletRequest request) throws Exception {
		if (PhrasePredictorUtil.isDateTypePresentInDateRangeRequiredDateTypeSet(dateCriteriaType)) {
			// A null query counts as nothing typed and still loads the range; "ja" (length 2)
			// skips it, "jan" loads it.
			if ((partialEnteredQuery == null) || (partialEnteredQuery.length() >= 3)) {
				if (columnDetails != null) {
					// The column is identified by its own cluster, table and column IDs, while
					// zdbid, clusterId and request are passed through to the lookup.
					ColumnData columnData = ColumnDataAPI.getColumnData(new IDHolder(columnDetails.getClusterID(), columnDetails.getTableID(), columnDetails.getColumnID()), zdbid, clusterId, request);
					if ((columnData != null) && (columnData instanceof DateColumnData)) {
						DateColumnData dateColumnValues = (DateColumnData)columnData;
						Long startTimeInMilliSecs = dateColumnValues.getStartDateInMilliSecs();
						Long endTimeInMilliSecs = dateColumnValues.getEndDateInMilliSecs();
						if ((startTimeInMilliSecs != null) && (endTimeInMilliSecs != null)) {
							// Calendar.getInstance uses the default time zone and locale, so
							// fields read later depend on them, though the instant is the same.
							this.startCalendar = Calendar.getInstance();
							this.startCalendar.setTimeInMillis(startTimeInMilliSecs);
							this.endCalendar = Calendar.getInstance();
							this.endCalendar.setTimeInMillis(endTimeInMilliSecs);
						}
					}
				}
			}
		}
	}

	public Calendar getStartCalendar() {
		return this.startCalendar;
	}

	public Calendar getEndCalendar() {
		return this.endCalendar;
	}
}
