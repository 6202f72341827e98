/*
 * Fills column metadata for each dimension of a query and records which dimensions ended up with
 * none. A dimension that already has matches only gets its selection status set. A date dimension
 * goes through a DATE-filtered token lookup, or fetches every date column when it has no tokens.
 * Any other dimension uses the shared ColumnDetailsCache and falls back to a dictionary match that
 * receives the caller's new-entity lists. implicitColumnEntities is shared across dimensions and
 * later finders, so dimension order affects the date fallback, and after the loop the finder's
 * uniqueID is written back as the query's vacant ID.
 */
package com.zoho.nlp.raz.interpretation.columndetailsfinder;

import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.raz.dataholder.core.QDDimension;
import com.zoho.nlp.raz.dataholder.core.QDMeasure;
import com.zoho.nlp.raz.dataholder.core.QueryDetails;
import com.zoho.nlp.datamodel.meta.MetaDataCollection;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.NLPTracer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

public class ExplicitDimensionMatchFinder extends AbstractColumnDetailsFinder {

	private static final Logger LOGGER = Logger.getLogger(ExplicitDimensionMatchFinder.class.getName());

	/**
	 * Seeded from the query's vacant ID; whatever value the finder holds at the end of
	 * populateMultipleMetaDataInformationForDimensions is stored back into queryDetails.
	 */
	public ExplicitDimensionMatchFinder(int uniqueID) {
		this.uniqueID = uniqueID;
	}

	public void populateMultipleMetaDataInformationForDimensions(QDDimension[] qDDimensions,
			List<QDDimension> newQDDimensions, List<QDMeasure> newQDMeasures, List<QDCriteria> newQDCriteria,
			MetaDataCollection metaDataCollection, Set<Integer> implicitColumnEntities,
			ColumnDetailsCache columnDetailsCache, Set<Span> emptyMetaDataInformationSpans, Boolean limitNoOfEntities,
			QueryDetails queryDetails, Long dbId, Long clusterID, HttpServletRequest request) {
		Long startTime = System.currentTimeMillis();
		NLPTracer.startMethodAction("InterpretationEngine.getMultipleDimensionMetaDataInformation",
				new StringTrace("Finding columnd details for dimensions"));

		for (QDDimension qDDimension : qDDimensions) {
			populateMultipleMetaDataInformationForDimension(qDDimension, newQDDimensions, newQDMeasures, newQDCriteria,
					metaDataCollection, implicitColumnEntities, columnDetailsCache, emptyMetaDataInformationSpans,
					limitNoOfEntities, queryDetails, dbId, clusterID, request);
		}
		// Hands the ID counter back, so finders built afterwards from getVacantID continue from
		// this value.
		queryDetails.setVacantID(this.getUniqueID());

		Long endTime = System.currentTimeMillis();
		NLPTracer.endMethodAction("InterpretationEngine.getMultipleDimensionMetaDataInformation", new StringTrace(
				"Time taken to find all the dimension column details ="+(endTime - startTime) + "ms"));
		
	}

	/**
	 * Runs the lookup, then normalises the result. Null becomes an empty array without recording
	 * the span. A non-empty array gets IDs via RAZUtil.populateID using the dimension's id. An
	 * empty array adds the dimension's non-null span to emptyMetaDataInformationSpans.
	 */
	private void populateMultipleMetaDataInformationForDimension(QDDimension qDDimension,
			List<QDDimension> newQDDimensions, List<QDMeasure> newQDMeasures, List<QDCriteria> newQDCriteria,
			MetaDataCollection metaDataCollection, Set<Integer> implicitColumnEntities,
			ColumnDetailsCache columnDetailsCache, Set<Span> emptyMetaDataInformationSpans,
			Boolean limitNoOfEntities, QueryDetails queryDetails, Long dbId, Long clusterID, HttpServletRequest request) {
		populateMultipleMetaDataInformationForDimension(qDDimension, newQDDimensions, newQDMeasures, newQDCriteria,
				metaDataCollection, implicitColumnEntities, columnDetailsCache, limitNoOfEntities, queryDetails, dbId,
				clusterID, request);
		MetaDataInfo[] dimensionMetaDataInformationArr = qDDimension.getMetaDataInformation();
		if (dimensionMetaDataInformationArr == null) {
			qDDimension.setMetaDataInformation(new MetaDataInfo[0]);
		} else if (dimensionMetaDataInformationArr.length > 0) {
			Integer id = qDDimension.getId();
			RAZUtil.populateID(id, dimensionMetaDataInformationArr, metaDataCollection);
		} else {
			Span span = qDDimension.getSpan();
			if (span != null) {
				emptyMetaDataInformationSpans.add(span);
			}
		}
	}

	private void populateMultipleMetaDataInformationForDimension(QDDimension qDDimension,
			List<QDDimension> newQDDimensions, List<QDMeasure> newQDMeasures, List<QDCriteria> newQDCriteria,
			MetaDataCollection metaDataCollection, Set<Integer> implicitColumnEntities,
			ColumnDetailsCache columnDetailsCache, Boolean limitNoOfEntities, QueryDetails queryDetails, Long dbId,
			Long clusterID, HttpServletRequest request) {
		// Precomputed matches are kept as they are and only have their selection status set; no
		// lookup runs.
		if (qDDimension.getMetaDataInformation() != null && qDDimension.getMetaDataInformation().length > 0) {
			setSelectedColumnsStatusForMetaDataInformation(qDDimension.getMetaDataInformation());
		} else if (qDDimension.isDataTypeDate()) {
			populateDateMetaDataInformationForDimension(qDDimension, implicitColumnEntities, columnDetailsCache, dbId,
					clusterID, request);
		} else {
			Long startTime = System.currentTimeMillis();
			columnDetailsCache.populateColumnsDetailsForEntity(qDDimension, limitNoOfEntities, dbId, clusterID, request);
			// When the tokens matched no column, the tokens, id and span are passed to the
			// inherited dictionary match together with the new dimension, measure and criteria
			// lists.
			if (qDDimension.getMetaDataInformation().length == 0) {
				addEntitiesUsingDictionaryMatch(qDDimension.getTokens(), qDDimension.getId(), qDDimension.getSpan(),
						newQDDimensions, newQDMeasures, newQDCriteria, metaDataCollection, queryDetails, dbId,
						clusterID, request);
			}
			Long endTime = System.currentTimeMillis();
			NLPTracer.addMessageAction("InterpretationEngine.getMultipleDimensionMetaDataInformation",
					new StringTrace("Time taken to find column details for" + Arrays.toString(qDDimension.getTokens())
							+ " ="+(endTime - startTime) + "ms"));
		}
	}

	/**
	 * With tokens, only DATE-type matches are kept, and -1 is put into an empty
	 * implicitColumnEntities. The all-dates fallback below then cannot run, and the dimension's id
	 * is added instead. Without tokens, the fallback runs only while the set is still empty.
	 */
	private void populateDateMetaDataInformationForDimension(QDDimension qDDimension,
			Set<Integer> implicitColumnEntities, ColumnDetailsCache columnDetailsCache, Long dbId, Long clusterID, HttpServletRequest request) {
		Long startTime =  System.currentTimeMillis();
		ArrayList<MetaDataInfo> refinedMetaDataInformationList = new ArrayList<MetaDataInfo>();
		if (qDDimension.getTokens() != null) {
			columnDetailsCache.setMetaDataInformationForToken(qDDimension, dbId, clusterID, request);
			refinedMetaDataInformationList.addAll(
					getMetaDataInformationFilteredByColumnType(qDDimension.getMetaDataInformation(), ColumnType.DATE));
			qDDimension.setMetaDataInformation(refinedMetaDataInformationList
					.toArray(new MetaDataInfo[refinedMetaDataInformationList.size()]));
			if (implicitColumnEntities.isEmpty()) {
				implicitColumnEntities.add(-1);
			}
			NLPTracer.addMessageAction("InterpretationEngine.getMultipleDimensionMetaDataInformation",
					new StringTrace("finding column details for " + Arrays.toString(qDDimension.getTokens())
							+ " and restriced to date type"));
		}

		// Example: two tokenless date dimensions in order. The first finds the set empty, gets
		// every date column and leaves {-1}. The second finds {-1}, keeps whatever metadata it
		// already had and only adds its id.
		if (implicitColumnEntities.isEmpty() && refinedMetaDataInformationList.isEmpty()) {
			MetaDataInfo[] columnDetails = columnDetailsCache
					.getMetaDataInformationForType(ColumnType.DATE, dbId, clusterID, request);
			qDDimension.setMetaDataInformation(columnDetails);
			if (implicitColumnEntities.isEmpty()) {
				implicitColumnEntities.add(-1);
			}
			NLPTracer.addMessageAction("InterpretationEngine.getMultipleDimensionMetaDataInformation",
					new StringTrace("fetching all the date column details"));
		} else {
			implicitColumnEntities.add(qDDimension.getId());
		}
		Long endTime =  System.currentTimeMillis();
		NLPTracer.addMessageAction("InterpretationEngine.getMultipleDimensionMetaDataInformation",
				new StringTrace("Time taken =" + (endTime - startTime) + "ms"));
	}

}
