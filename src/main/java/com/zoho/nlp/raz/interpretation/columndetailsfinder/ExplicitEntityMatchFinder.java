/*
 * Runs explicit column matching for a whole query in a fixed order: dimensions, then measures,
 * then criteria, then wh handling. Every step shares the new entity lists, implicitColumnEntities,
 * the ColumnDetailsCache and emptyMetaDataInformationSpans, so entries added by an earlier step
 * are visible to later ones. The whole call is timed through NLPTracer, and its elapsed
 * milliseconds are recorded as stats.
 */
package com.zoho.nlp.raz.interpretation.columndetailsfinder;

import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.raz.dataholder.core.QDDimension;
import com.zoho.nlp.raz.dataholder.core.QDMeasure;
import com.zoho.nlp.raz.dataholder.core.QueryDetails;
import com.zoho.nlp.datamodel.meta.MetaDataCollection;
import com.zoho.nlp.raz.interpretation.explicitentities.ExplicitWhHandler;
import com.zoho.nlp.stats.LongStats;
import com.zoho.nlp.trace.LogTextColor;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.trace.NLPTracer;

import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

public class ExplicitEntityMatchFinder {

	public void populateExplicitEntityMatches(QDDimension[] qDDimensions, List<QDDimension> newQDDimensions,
			List<QDMeasure> newQDMeasures, List<QDCriteria> newQDCriteria, MetaDataCollection metaDataCollection,
			Set<Integer> implicitColumnEntities, ColumnDetailsCache columnDetailsCache,
			Set<Span> emptyMetaDataInformationSpans, Boolean limitNoOfEntities, QueryDetails queryDetails,
			 Long dbId, Long clusterID, HttpServletRequest request) {
	
		Long startTime =  System.currentTimeMillis();
		NLPTracer.startMethodAction("ExplicitEntityMatchFinder.populateExplicitEntityMatches", new StringTrace(""),
				Boolean.TRUE, LogTextColor.BLUE);		

		// Each finder reads getVacantID just before it is built, so the value the dimension finder
		// stores on finishing seeds the measure finder; reordering these calls changes the ID each
		// finder starts from.
		ExplicitDimensionMatchFinder explicitDimensionColumnFinder = new ExplicitDimensionMatchFinder(queryDetails.getVacantID());
		explicitDimensionColumnFinder.populateMultipleMetaDataInformationForDimensions(queryDetails.getDimension(), newQDDimensions,
				newQDMeasures, newQDCriteria, metaDataCollection, implicitColumnEntities, columnDetailsCache,
				emptyMetaDataInformationSpans, limitNoOfEntities, queryDetails, dbId, clusterID, request);
		
		ExplicitMeasureMatchFinder multipleMeasureColumnDetailsFinder = new ExplicitMeasureMatchFinder(queryDetails.getVacantID());
		multipleMeasureColumnDetailsFinder.populateMultipleMetaDataInformationForMeasures(queryDetails.getMeasure(), newQDDimensions,
				newQDMeasures, newQDCriteria, metaDataCollection, implicitColumnEntities, columnDetailsCache,
				emptyMetaDataInformationSpans, limitNoOfEntities, queryDetails, dbId, clusterID, request);
		
		ExplicitCriteriaMatchFinder multipleCriterionColumnDetailsFinder = new ExplicitCriteriaMatchFinder(queryDetails.getVacantID());
		multipleCriterionColumnDetailsFinder.populateMultipleMetaDataInformationForCriteria(queryDetails,
				newQDDimensions, newQDMeasures, newQDCriteria, metaDataCollection, implicitColumnEntities,
				columnDetailsCache, emptyMetaDataInformationSpans, limitNoOfEntities, dbId, clusterID, request);
		
		// Runs last, so it sees implicitColumnEntities as left by the date handling of the finders
		// above.
		ExplicitWhHandler explicitWhFinder=new ExplicitWhHandler();
		explicitWhFinder.populateWhMatches(queryDetails, implicitColumnEntities);

		Long endTime = System.currentTimeMillis();

		NLPTracer.endMethodAction("ExplicitEntityMatchFinder.populateExplicitEntityMatches", new StringTrace(""),
				Boolean.TRUE, startTime, endTime, TimeNotation.MILLI_SECOND, Boolean.TRUE, LogTextColor.BLUE);

		// Records the same elapsed time that is passed to endMethodAction, in milliseconds.
		NLPTracer.updateStats("ExplicitEntityMatchFinder.populateExplicitEntityMatches",
				new LongStats((endTime - startTime), Boolean.TRUE));

	}
}
