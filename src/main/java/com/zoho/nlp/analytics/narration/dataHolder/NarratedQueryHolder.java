/*
 * Builds the narration once, in the constructor, and keeps only the resulting InterpretedQuery.
 * The two getters read its plain-text and html forms. The engine is chosen, and any JSONException
 * is thrown, during construction.
 */
package com.zoho.nlp.analytics.narration.dataHolder;

import com.zoho.nlp.analytics.interpretation.VisualizationType;
import com.zoho.nlp.analytics.narration.NarrationEngineFactory;
import com.zoho.nlp.dataholder.ICriteria;
import com.zoho.nlp.dataholder.IDimension;
import com.zoho.nlp.dataholder.IMeasure;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.raz.dataholder.ThrashedEntityDetails;

import org.json.JSONException;

/**
 * The narration of an interpreted query, made once from its columns and criteria by the narration
 * engine of the given category, language and service.
 */
public class NarratedQueryHolder {

	private InterpretedQuery interpretedQuery;

	public NarratedQueryHolder(IDimension[] dimensions, IMeasure[] measures, ICriteria[] criteria,
			ThrashedEntityDetails[] thrashedEntitiesDetails, VisualizationType visualizationType,
			Boolean areAllColumnsUnique, Boolean capitalizeFunction, String narrationCategory, DBDetails dbDetails,
			String serviceName, Language language) throws JSONException {
		// The constructor takes dimensions before measures, while the engine takes measures first.
		// The visualization type is passed as both the requested and the applied type. The Boolean
		// flags are unboxed into the engine's boolean parameters, so areAllColumnsUnique and
		// capitalizeFunction must not be null.
		interpretedQuery = NarrationEngineFactory.getInstance(narrationCategory, language, serviceName).getInterpretedQuery(
				measures, dimensions, criteria, thrashedEntitiesDetails, visualizationType, areAllColumnsUnique,
				capitalizeFunction, dbDetails, visualizationType, serviceName, language);
	}

	public String getNarratedQueryString() {
		return interpretedQuery.getNarratedQueryString();
	}

	public String getNarratedQueryHtmlInString() {
		return interpretedQuery.getNarratedQueryHtmlInString();
	}
}
