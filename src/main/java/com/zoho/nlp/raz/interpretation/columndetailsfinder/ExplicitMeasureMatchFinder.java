package com.zoho.nlp.raz.interpretation.columndetailsfinder;

import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.raz.dataholder.core.QDDimension;
import com.zoho.nlp.raz.dataholder.core.QDMeasure;
import com.zoho.nlp.raz.dataholder.core.QueryDetails;
import com.zoho.nlp.datamodel.meta.MetaDataCollection;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.NLPTracer;

import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

/**
 *  <code>ExplicitMeasureMatchFinder</code> is responsible to find the exact match values of measure word and also
 *  fill the details list with column details
 */

public class ExplicitMeasureMatchFinder extends AbstractColumnDetailsFinder {

	private static final Logger LOGGER = Logger.getLogger(ExplicitMeasureMatchFinder.class.getName());

	public ExplicitMeasureMatchFinder(int uniqueID) {
		this.uniqueID = uniqueID;
	}

	/**
	 * Populates multiple meta data information for measures.
	 *
	 * @param qDMeasures
	 *            the  measures array
	 * @param newQDDimensions
	 *            the new query details of dimension list
	 * @param newQDMeasures
	 *            the new query details measure list
	 * @param newQDCriteria
	 *            the new query details criteria list
	 * @param metaDataCollection
	 *            the MetadataInformationCollection object
	 * @param columnDetailsCache
	 *            the column details cache object
	 * @param emptyMetaDataInformationSpans
	 *            the empty MetaDataInformation spans
	 * @param limitNoOfEntities
	 *            indicates about limiting the number of entities or not
	 */
	public void populateMultipleMetaDataInformationForMeasures(QDMeasure[] qDMeasures,
			List<QDDimension> newQDDimensions, List<QDMeasure> newQDMeasures, List<QDCriteria> newQDCriteria,
			MetaDataCollection metaDataCollection, Set<Integer> implicitColumnEntities,
			ColumnDetailsCache columnDetailsCache, Set<Span> emptyMetaDataInformationSpans, Boolean limitNoOfEntities, QueryDetails queryDetails,Long dbId, Long clusterID, HttpServletRequest request) {
		Long startTime = System.currentTimeMillis();
		NLPTracer.startMethodAction("InterpretationEngine.getMultipleMeasureMetaDataInformation", new StringTrace("Finding column details for measures"));
		// Measures are handled in array order. The new dimension, measure and criteria lists are
		// shared across iterations, so entities added for one measure are already present for the
		// next.
		for (QDMeasure qdMeasure : qDMeasures) {
			populateMultipleMetaDataInformationForMeasure(qdMeasure, newQDDimensions, newQDMeasures, newQDCriteria, metaDataCollection, columnDetailsCache, emptyMetaDataInformationSpans, limitNoOfEntities, queryDetails,dbId,clusterID, request);
		}
		// Runs after every measure is processed, so the vacant id recorded on queryDetails comes
		// from this finder's id counter once all measures are done.
		queryDetails.setVacantID(getUniqueID());
		Long endTime = System.currentTimeMillis();
		NLPTracer.endMethodAction("InterpretationEngine.getMultipleMeasureMetaDataInformation", new StringTrace("Time taken to find all the measure column details =" + (endTime.longValue() - startTime.longValue()) + "ms"));

	}

	/**
	 * Populates multiple meta data information for measure.
	 *
	 * @param qdMeasure
	 *            the measure
	 * @param newQDDimensions
	 *            the new query details of dimension list
	 * @param newQDMeasures
	 *            the new query details measure list
	 * @param newQDCriteria
	 *            the new query details criteria list
	 * @param metaDataCollection
	 *            the MetadataInformationCollection object
	 * @param columnDetailsCache
	 *            the column details cache object
	 * @param emptyMetaDataInformationSpans
	 *            the empty MetaDataInformation spans
	 * @param limitNoOfEntities
	 *            indicates about limiting the number of entities or not
	 */
	private void populateMultipleMetaDataInformationForMeasure(QDMeasure qdMeasure, List<QDDimension> newQDDimensions,
			List<QDMeasure> newQDMeasures, List<QDCriteria> newQDCriteria, MetaDataCollection metaDataCollection,
			ColumnDetailsCache columnDetailsCache, Set<Span> emptyMetaDataInformationSpans, Boolean limitNoOfEntities, QueryDetails queryDetails,Long dbId, Long clusterID, HttpServletRequest request) {
		// Fills the measure's column details first; the branch below reads what that call left on
		// qdMeasure.
		populateMultipleMetaDataInformationForMeasure(qdMeasure, newQDDimensions, newQDMeasures, newQDCriteria, metaDataCollection, columnDetailsCache, limitNoOfEntities, queryDetails,dbId,clusterID, request);
		MetaDataInfo[] columnDetails = qdMeasure.getMetaDataInformation();
		// Matched measures get their id stamped onto each column detail. Unmatched ones record
		// their span so the caller learns which query text found no column.
		if (columnDetails.length > 0) {
			Integer id = qdMeasure.getId();
			RAZUtil.populateID(id, columnDetails, metaDataCollection);
		}
		else {
			Span span = qdMeasure.getSpan();
			// A measure with no span is not recorded as empty, even though it matched nothing.
			if(span != null){
				emptyMetaDataInformationSpans.add(span);
			}
		}
	}

	/**
	 * Populates multiple meta data information for measure.
	 *
	 * @param qdMeasure
	 *            the measure
	 * @param newQDDimensions
	 *            the new query details of dimension list
	 * @param newQDMeasures
	 *            the new query details measure list
	 * @param newQDCriteria
	 *            the new query details criteria list
	 * @param metaDataCollection
	 *            the MetadataInformationCollection object
	 * @param columnDetailsCache
	 *            the column details cache object
	 * @param limitNoOfEntities
	 *            indicates about limiting the number of entities or not
	 */
	private void populateMultipleMetaDataInformationForMeasure(QDMeasure qdMeasure, List<QDDimension> newQDDimensions,
			List<QDMeasure> newQDMeasures, List<QDCriteria> newQDCriteria, MetaDataCollection metaDataCollection,
			ColumnDetailsCache columnDetailsCache, Boolean limitNoOfEntities, QueryDetails queryDetails,Long dbId, Long clusterID, HttpServletRequest request) {
		Long startTime = System.currentTimeMillis();
		String[] rawTokens = qdMeasure.getTokens();
		// A measure without tokens is skipped entirely: no lookup, no fallback and no trace
		// message.
		if (rawTokens != null) {
			// A measure that already has column details keeps them. Only their selected-column
			// status is set, and the method returns before the cache lookup and the timing trace.
			if (qdMeasure.getMetaDataInformation() != null && qdMeasure.getMetaDataInformation().length > 0) {
				setSelectedColumnsStatusForMetaDataInformation(qdMeasure.getMetaDataInformation());
				return;
			}
			columnDetailsCache.populateColumnsDetailsForEntity(qdMeasure, limitNoOfEntities,dbId,clusterID, request);
			
			
			// The dictionary match is only a fallback when the cache yields nothing. It adds
			// entities to the new dimension, measure and criteria lists, not to this measure.
			if(qdMeasure.getMetaDataInformation().length == 0) {
				addEntitiesUsingDictionaryMatch(qdMeasure.getTokens(), qdMeasure.getId(), qdMeasure.getSpan(), newQDDimensions, newQDMeasures,
						newQDCriteria, metaDataCollection, queryDetails,dbId,clusterID, request);
			}
			
			Long endTime = System.currentTimeMillis();
			NLPTracer.addMessageAction("InterpretationEngine.getMultipleMeasureMetaDataInformation", new StringTrace("column details are " + convertMetaDataInformationToString(qdMeasure.getMetaDataInformation()) + "Time taken =" + (endTime.longValue() - startTime.longValue()) + "ms"));
		}
	}

}
