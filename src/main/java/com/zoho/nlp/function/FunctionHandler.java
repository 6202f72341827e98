package com.zoho.nlp.function;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.mapper.EntityInfo;
import com.zoho.nlp.mapper.MapperCombination;
import com.zoho.nlp.matchfinder.dbmeta.RankStage;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.raz.dataholder.core.QDDimension;
import com.zoho.nlp.raz.dataholder.core.QDMeasure;
import com.zoho.nlp.raz.dataholder.ranking.FunctionRank;
import com.zoho.nlp.raz.function.EntityFunction;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import opennlp.tools.util.Span;

/**
 * Ranks the functions of every column a mapper combination chose, from the function words the
 * question gave its entity, and stores them as the column's Function rank.
 */
public class FunctionHandler {

	/**
	 * Each column is looked up in idQDEntityMap by its unique ID. A column that already holds a
	 * Function rank, or whose entity is not a measure, dimension or criteria, is left as it is.
	 */
	public static void handleFunctions(MapperCombination[] mapperCombinations, Map<Integer, QDEntityInfo> idQDEntityMap, DBDetails dBDetails) {
		NLPTracer.startMethodAction("FunctionHandler.handleFunctions", new StringTrace(""), Boolean.TRUE);
		Long startTime = System.currentTimeMillis();
		for (MapperCombination mapperCombination : mapperCombinations) {
			for (EntityInfo entityInfo : mapperCombination.getEntityInfoArr()) {
				MetaDataInfo metaDataInfo = entityInfo.getMetaDataInformation();
				if (metaDataInfo == null || metaDataInfo.getRank(RankStage.Function) != null) {
					continue;
				}
				List<RankedFunction> rankedFunctions = getRankedFunctions(metaDataInfo, idQDEntityMap.get(metaDataInfo.getUniqueID()), dBDetails);
				if (rankedFunctions != null) {
					metaDataInfo.updateRank(RankStage.Function, new FunctionRank(rankedFunctions));
				}
			}
		}
		NLPTracer.endMethodAction("FunctionHandler.handleFunctions", new StringTrace(""), startTime, System.currentTimeMillis(), TimeNotation.MILLI_SECOND, Boolean.TRUE);
	}

	/**
	 * A criteria is ranked as a criteria of its column's type, from the function words of the
	 * measure or dimension it is related to, or else its own. Null for any other kind of entity.
	 */
	private static List<RankedFunction> getRankedFunctions(MetaDataInfo metaDataInfo, QDEntityInfo qdEntityInfo, DBDetails dBDetails) {
		if (qdEntityInfo instanceof QDCriteria) {
			return getCriteriaFunctions(metaDataInfo, (QDCriteria) qdEntityInfo, dBDetails);
		}
		if (qdEntityInfo instanceof QDDimension) {
			QDDimension qdDimension = (QDDimension) qdEntityInfo;
			return Arrays.asList(EntityFunction.getDimensionFunctions(metaDataInfo, qdDimension.getFunctionTokens(), qdDimension.getFunctionSpan(), dBDetails));
		}
		if (qdEntityInfo instanceof QDMeasure) {
			return getMeasureFunctions(metaDataInfo, (QDMeasure) qdEntityInfo, dBDetails);
		}
		return null;
	}

	/**
	 * One ranked function per group of function words of the related measure (or the words of
	 * the related dimension, or the criteria's own); one without words when there are none. Null
	 * results are dropped.
	 */
	private static List<RankedFunction> getCriteriaFunctions(MetaDataInfo metaDataInfo, QDCriteria qdCriteria, DBDetails dBDetails) {
		List<String[]> rawFunctions = new ArrayList<>();
		if (qdCriteria.getRelatedMeasure() != null && qdCriteria.getRelatedMeasure().getFunctionTokens() != null) {
			rawFunctions.addAll(Arrays.asList(qdCriteria.getRelatedMeasure().getFunctionTokens()));
		} else if (qdCriteria.getRelatedDimension() != null && qdCriteria.getRelatedDimension().getFunctionTokens() != null) {
			rawFunctions.add(qdCriteria.getRelatedDimension().getFunctionTokens());
		} else if (qdCriteria.getRelatedId() == null && qdCriteria.getFunctionTokens() != null) {
			rawFunctions.add(qdCriteria.getFunctionTokens());
		}
		if (rawFunctions.isEmpty()) {
			rawFunctions.add(null);
		}
		Long dbID = dBDetails != null && dBDetails.getDbId() instanceof Long ? (Long) dBDetails.getDbId() : null;
		List<RankedFunction> rankedFunctions = new ArrayList<>();
		for (String[] rawFunction : rawFunctions) {
			RankedFunction rankedFunction = com.zoho.nlp.raz.interpretation.EntityFunction.getCriteriaFunction(metaDataInfo, rawFunction, null, qdCriteria.getCriteriaType(), dbID, null);
			if (rankedFunction != null) {
				rankedFunctions.add(rankedFunction);
			}
		}
		return rankedFunctions;
	}

	/**
	 * One ranked function per group of function words, each with its own span; the column's
	 * default function when the measure has none. Null results are dropped.
	 */
	private static List<RankedFunction> getMeasureFunctions(MetaDataInfo metaDataInfo, QDMeasure qdMeasure, DBDetails dBDetails) {
		List<RankedFunction> rankedFunctions = new ArrayList<>();
		String[][] functionTokens = qdMeasure.getFunctionTokens();
		Span[] functionSpans = qdMeasure.getFunctionSpans();
		if (functionTokens == null || functionTokens.length == 0) {
			RankedFunction rankedFunction = EntityFunction.getMeasureFunction(metaDataInfo, null, null, dBDetails);
			if (rankedFunction != null) {
				rankedFunctions.add(rankedFunction);
			}
			return rankedFunctions;
		}
		for (int i = 0; i < functionTokens.length; i++) {
			Span functionSpan = (functionSpans != null && i < functionSpans.length) ? functionSpans[i] : null;
			RankedFunction rankedFunction = EntityFunction.getMeasureFunction(metaDataInfo, functionTokens[i], functionSpan, dBDetails);
			if (rankedFunction != null) {
				rankedFunctions.add(rankedFunction);
			}
		}
		return rankedFunctions;
	}
}
