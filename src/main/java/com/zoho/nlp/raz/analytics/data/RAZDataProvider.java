package com.zoho.nlp.raz.analytics.data;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.analytics.data.AnalyticsDataProviderFactory;
import com.zoho.nlp.data.DataRowWise;
import com.zoho.nlp.data.RAZData;
import com.zoho.nlp.dataholder.Measure;
import com.zoho.nlp.datamodel.data.DateColumnData;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.util.NLPUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads facts about a column from the report data itself, through the host's data provider, for
 * when the stored column data lacks them.
 */
public class RAZDataProvider {

	private static final Logger LOGGER = Logger.getLogger(RAZDataProvider.class.getName());

	private static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * The first and last date of the column, read as the minimum and maximum of its values in the
	 * report data and parsed with the column's date format. Null when the data has no value or a
	 * value is not a date of that format.
	 */
	public DateColumnData getDateColumnDataFromSRL(MetaDataInfo metaDataInfo, DBDetails dbDetails) throws Exception {
		Measure[] measures = { getMeasure(metaDataInfo, Function.MINIMUM), getMeasure(metaDataInfo, Function.MAXIMUM) };
		RAZData data = AnalyticsDataProviderFactory.getRAZDataProvider().getData(null, measures, null, dbDetails, null);
		if (!(data instanceof DataRowWise)) {
			return null;
		}
		String[][] rows = ((DataRowWise) data).getData();
		if (rows == null || rows.length == 0 || rows[0] == null || rows[0].length < 2 || rows[0][0] == null || rows[0][1] == null) {
			return null;
		}
		String dateFormat = metaDataInfo.getDateFormat() != null ? metaDataInfo.getDateFormat() : DEFAULT_DATE_FORMAT;
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
		formatter.setTimeZone(NLPUtil.getTimeZone());
		try {
			return new DateColumnData(formatter.parse(rows[0][0]).getTime(), formatter.parse(rows[0][1]).getTime());
		} catch (ParseException e) {
			LOGGER.log(Level.WARNING, "The values of the date column do not match its date format " + dateFormat, e);
			return null;
		}
	}

	private Measure getMeasure(MetaDataInfo metaDataInfo, Function function) {
		Measure measure = new Measure();
		measure.setTableName(metaDataInfo.getTableName());
		measure.setColumnName(metaDataInfo.getColumnName());
		measure.setColumnType(metaDataInfo.getColumnType());
		measure.setFunction(function);
		return measure;
	}
}
