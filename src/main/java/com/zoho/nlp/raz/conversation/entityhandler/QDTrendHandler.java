package com.zoho.nlp.raz.conversation.entityhandler;

import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.raz.querydetails.RAZQueryDetails;

/**
 * Merges the trends of a follow-up query into the previous query's details.
 */
public class QDTrendHandler extends QDEntityHandler {

	/**
	 * The follow-up's trends replace the previous ones, position by position; extra previous
	 * ones are removed and extra new ones added. With no trend in the follow-up, the previous ones
	 * stay. The previous query is changed in place and returned.
	 */
	public RAZQueryDetails merge(RAZQueryDetails pqd, RAZQueryDetails cqd) {
		QDEntityInfo[] currTrends = cqd.getTrends();

		if (currTrends.length > 0) {
			replace(pqd, pqd.getTrends(), currTrends);
		}
		return pqd;
	}
}
