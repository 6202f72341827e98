package com.zoho.nlp.raz.conversation.entityhandler;

import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.raz.dataholder.core.QDForecast;
import com.zoho.nlp.raz.querydetails.RAZQueryDetails;

/**
 * Merges the forecast of a follow-up query into the previous query's details.
 */
public class QDForecastHandler extends QDEntityHandler {

	/**
	 * The follow-up's forecasts replace the previous ones, position by position; extra previous
	 * ones are removed and extra new ones added. With no forecast in the follow-up, the previous
	 * one stays. The previous query is changed in place and returned.
	 */
	public RAZQueryDetails merge(RAZQueryDetails pqd, RAZQueryDetails cqd) {
		QDEntityInfo[] prevForecasts = getForecasts(pqd);
		QDEntityInfo[] currForecasts = getForecasts(cqd);

		if (currForecasts.length > 0) {
			replace(pqd, prevForecasts, currForecasts);
		}
		return pqd;
	}

	private static QDEntityInfo[] getForecasts(RAZQueryDetails qd) {
		return qd.stream().filter(e -> e instanceof QDForecast).toArray(QDEntityInfo[]::new);
	}
}
