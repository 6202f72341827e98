package com.zoho.nlp.insights;

import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.insights.db.meta.InsightPCMeta;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.machinetranslation.langdetect.Language;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The narrated insights of one query (the older insight generation), in the order they were
 * added, with the meta, database and language they were found for.
 */
public class QueryInsights {

	private final InsightPCMeta insightPCMeta;
	private final DBDetails dbDetails;
	private final Language language;
	private final List<Insight> insights = new ArrayList<>();

	public QueryInsights(InsightPCMeta insightPCMeta, DBDetails dbDetails, Language language) {
		this.insightPCMeta = insightPCMeta;
		this.dbDetails = dbDetails;
		this.language = language;
	}

	/**
	 * A null array adds nothing.
	 */
	public void addInsights(Insight[] insights) {
		if (insights != null) {
			this.insights.addAll(Arrays.asList(insights));
		}
	}

	public Insight[] getInsights() {
		return insights.toArray(new Insight[insights.size()]);
	}

	public DBDetails getDbDetails() {
		return dbDetails;
	}

	public Language getLanguage() {
		return language;
	}
}
