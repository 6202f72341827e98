package com.zoho.nlp.raz.interpretation;

import com.zoho.nlp.function.Function;
import com.zoho.nlp.dataholder.QDCriteriaType;
import com.zoho.nlp.matchfinder.dbmeta.RankStage;
import com.zoho.nlp.ranking.raz.function.FunctionRankHolder;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.raz.dataholder.core.QDDimension;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.raz.dataholder.core.QDMeasure;
import com.zoho.nlp.function.RankedFunction;
import com.zoho.nlp.raz.dataholder.mapper.EntityInformation;
import com.zoho.nlp.raz.dataholder.mapper.MapperCombination;
import com.zoho.nlp.raz.dataholder.ranking.FunctionRank;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.trace.NLPTracer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

/**
 * This class is to find function for every column information based on the
 * functions returned by the cluster level, column names, datatypes and the user
 * input while searching for them.
 * 
 */
public class FunctionFinder {

	/**
	 * LOGGER for the class
	 */
	private static final Logger LOGGER = Logger.getLogger(FunctionFinder.class.getName());

	/**
	 * set the function for dimension, using the query entity found in the map
	 * for the dimension's unique id.
	 * 
	 * @param dimensionEntityInformation
	 *            - The result of the details of the dimension and its value
	 *            from the interpreter.
	 * @param idQDEnityMap
	 *            - query entities keyed by unique id
	 * @param dbID - DB connection ID
	 * @param request - Http servlet request 
	 */
	public static void setFunctionForDimension(EntityInformation dimensionEntityInformation,
			HashMap<Integer, QDEntityInfo> idQDEnityMap, Long dbID, HttpServletRequest request) {
		// The map must hold a QDDimension under this unique id. A missing entry passes null on,
		// and the overload dereferences it at once.
		MetaDataInfo dimensionMetaDataInformation = dimensionEntityInformation.getMetaDataInformation();
		Integer dimensionId = dimensionMetaDataInformation.getUniqueID();
		QDDimension qdDimension = (QDDimension) idQDEnityMap.get(dimensionId);
		setFunctionForDimension(dimensionEntityInformation, qdDimension, Boolean.FALSE, dbID, request);
	}

	/**
	 * Ranks only when the metadata has no Function rank yet, or when forceRemoveAndUpdate is set.
	 * A null Boolean would fail on unboxing. Both RankStage types are always written together: the
	 * imported one through updateRank, and the fully qualified one through setRankHolder.
	 */
	public static void setFunctionForDimension(EntityInformation dimensionEntityInformation, QDDimension qdDimension,
			Boolean forceRemoveAndUpdate, Long dbID, HttpServletRequest request) {
		MetaDataInfo dimensionMetaDataInformation = dimensionEntityInformation.getMetaDataInformation();
		String[] rawFunction;
		Span functionSpan = qdDimension.getFunctionSpan();
		RankedFunction rankedFunction;
		Object existingRankedFunObj = dimensionMetaDataInformation.getRank(RankStage.Function);
		if (existingRankedFunObj == null || forceRemoveAndUpdate) {
			// Only the token branch passes forceRemoveAndUpdate on to updateRank. The no-token
			// branch uses the two-argument form.
			if (qdDimension.getFunctionTokens() != null) {
				rawFunction = qdDimension.getFunctionTokens();
				rankedFunction = EntityFunction.getDimensionFunction(dimensionMetaDataInformation, rawFunction,
						functionSpan, dbID, request);
				dimensionMetaDataInformation.updateRank(RankStage.Function, new FunctionRank(rankedFunction),
						forceRemoveAndUpdate);
				dimensionMetaDataInformation.setRankHolder(new FunctionRankHolder(rankedFunction),
						com.zoho.nlp.ranking.raz.RankStage.FUNCTION);
			} else {
				rankedFunction = EntityFunction.getDimensionFunction(dimensionMetaDataInformation, null, null, dbID,
						request);
				dimensionMetaDataInformation.updateRank(RankStage.Function, new FunctionRank(rankedFunction));
				dimensionMetaDataInformation.setRankHolder(new FunctionRankHolder(rankedFunction),
						com.zoho.nlp.ranking.raz.RankStage.FUNCTION);
			}
		}
	}

	/**
	 * set the function for dimension.
	 * 
	 * @param dimensionEntityInformation - MetaDataInformation related to dimension
	 * @param functionTokens - String[] contains a sequence of words related to the functions
	 * @param dbID - DB connection ID
	 * @param request - Http servlet request 
	 */
	public static void setFunctionForDimension(EntityInformation dimensionEntityInformation, String[] functionTokens, Long dbID, HttpServletRequest request){
		// Runs unconditionally. An existing Function rank does not stop it, and no span is passed.
		MetaDataInfo dimensionMetaDataInformation = dimensionEntityInformation.getMetaDataInformation();
		RankedFunction rankedFunction = EntityFunction.getDimensionFunction(dimensionMetaDataInformation,
				functionTokens, null, dbID, request);
		dimensionMetaDataInformation.updateRank(RankStage.Function, new FunctionRank(rankedFunction));
		dimensionMetaDataInformation.setRankHolder(new FunctionRankHolder(rankedFunction),
				com.zoho.nlp.ranking.raz.RankStage.FUNCTION);
	}

	/**
	 * set the function for measure.
	 * 
	 * @param measureEntityInformation - MetaDataInformation related to measure
	 * @param functionTokens - String[] contains a sequence of words related to the functions
	 * @param dbID - DB connection ID
	 * @param request - Http servlet request 
	 */
	public static void setFunctionForMeasure(EntityInformation measureEntityInformation, String[] functionTokens,
			Long dbID, HttpServletRequest request) {
		// Same as the dimension form: it always ranks, with no existing-rank check and a null
		// span.
		MetaDataInfo measureMetaDataInformation = measureEntityInformation.getMetaDataInformation();
		RankedFunction rankedFunction = EntityFunction.getMeasureFunction(measureMetaDataInformation,
				functionTokens, null, dbID, request);
		measureMetaDataInformation.updateRank(RankStage.Function, new FunctionRank(rankedFunction));
		measureMetaDataInformation.setRankHolder(new FunctionRankHolder(rankedFunction),
				com.zoho.nlp.ranking.raz.RankStage.FUNCTION);
	}

	public static void setFunctionForMeasure(EntityInformation measureEntityInformation,
			HashMap<Integer, QDEntityInfo> idQDEnityMap, Long dbID, HttpServletRequest request) {
		MetaDataInfo measureMetaDataInformation = measureEntityInformation.getMetaDataInformation();
		Integer measureId = measureMetaDataInformation.getUniqueID();
		// The map must hold a QDMeasure under this unique id. The cast fails on any other entity
		// type.
		QDMeasure qdMeasure = (QDMeasure) idQDEnityMap.get(measureId);
		setFunctionForMeasure(measureEntityInformation, qdMeasure, Boolean.FALSE, dbID, request);
	}

	public static void setFunctionForMeasure(EntityInformation measureEntityInformation, QDMeasure qdMeasure,
			Boolean forceRemoveAndUpdate, Long dbID, HttpServletRequest request) {
		/*
		 * Setting all preferred functions for this MetaDataInformation for
		 * present UserTyped Measure
		 */
		MetaDataInfo measureMetaDataInformation = measureEntityInformation.getMetaDataInformation();

		// Work is skipped when a Function rank already exists, unless forced. Each branch below
		// adds one rank per token group it ranks.
		Object existingRankedFunObj = measureMetaDataInformation.getRank(RankStage.Function);
		if (existingRankedFunObj == null || forceRemoveAndUpdate) {
			// With both kinds of token present, every window group is crossed with every function
			// group. For example, 2 window groups and 3 function groups give 6 getMeasureFunction
			// calls and 6 rank updates.
			if (qdMeasure.getFunctionTokens() != null && qdMeasure.getWindowFunctionTokens() != null) {
				/*
				 * When rawWindowFunctionValues & rawFunctionValues are not null
				 * Window Functions are set for Functions
				 */
				int windowIndex = -1;
				for (String[] rawWindowFunctionTokens : qdMeasure.getWindowFunctionTokens()) {
					windowIndex++;

					String rawWindowFunction = EntityFunction.concatStrValues(rawWindowFunctionTokens);
					String translatedWindowFunction = EntityFunction.getTranslatedWindowFunction(rawWindowFunction);

					String[] rawFunction;
					Span functionSpan;
					Span windowFunctionSpan;
					RankedFunction rankedFunction;

					String[][] functionTokens = qdMeasure.getFunctionTokens();
					Span[] functionSpans = qdMeasure.getFunctionSpans();
					Span[] windowFunctionspans = qdMeasure.getWindowFunctionSpans();

					// Function spans are picked by the function index i, and window spans by the
					// window index. A span array that is shorter than the token array yields null
					// spans.
					for (int i = 0; i < functionTokens.length; i++) {
						rawFunction = functionTokens[i];
						functionSpan = null;
						if (functionSpans != null && i < functionSpans.length) {
							functionSpan = functionSpans[i];
						}
						rankedFunction = EntityFunction.getMeasureFunction(measureMetaDataInformation, rawFunction,
								functionSpan, dbID, request);
						windowFunctionSpan = null;
						// The window function is attached only when both the ranked function and
						// its translation exist. The rank is still recorded without it.
						if (rankedFunction != null && translatedWindowFunction != null) {
							if (windowFunctionspans != null && windowIndex < windowFunctionspans.length) {
								windowFunctionSpan = windowFunctionspans[windowIndex];
							}
							rankedFunction.setWindowFunction(translatedWindowFunction, windowFunctionSpan);
						}
						// The two-argument updateRank is used here, so forceRemoveAndUpdate is not
						// passed on in this branch.
						measureMetaDataInformation.updateRank(RankStage.Function, new FunctionRank(rankedFunction));
						measureMetaDataInformation.setRankHolder(new FunctionRankHolder(rankedFunction),
								com.zoho.nlp.ranking.raz.RankStage.FUNCTION);
					}
				}
			} else if (qdMeasure.getWindowFunctionTokens() != null) {
				/*
				 * When rawWindowFunctionValues is only Not null
				 */
				String[][] rawWindowFunctionTokens = qdMeasure.getWindowFunctionTokens();
				Span[] windowFunctionSpans = qdMeasure.getWindowFunctionSpans();
				Span windowFunctionSpan;
				String rawWindowFunction;
				String translatedWindowFunction;
				RankedFunction rankedFunction;

				// With window tokens alone, the measure's default function is ranked once per
				// window group. Each group's span is taken by the same index.
				for (int i = 0; i < rawWindowFunctionTokens.length; i++) {
					rawWindowFunction = EntityFunction.concatStrValues(rawWindowFunctionTokens[i]);
					translatedWindowFunction = EntityFunction.getTranslatedWindowFunction(rawWindowFunction);
					rankedFunction = EntityFunction.getMeasureFunction(measureMetaDataInformation, null, null, dbID,
							request);
					windowFunctionSpan = null;
					if (rankedFunction != null && translatedWindowFunction != null) {
						if (windowFunctionSpans != null && i < windowFunctionSpans.length) {
							windowFunctionSpan = windowFunctionSpans[i];
						}
						rankedFunction.setWindowFunction(translatedWindowFunction, windowFunctionSpan);
					}
					measureMetaDataInformation.updateRank(RankStage.Function, new FunctionRank(rankedFunction));
					measureMetaDataInformation.setRankHolder(new FunctionRankHolder(rankedFunction),
							com.zoho.nlp.ranking.raz.RankStage.FUNCTION);
				}
			} else if (qdMeasure.getFunctionTokens() != null) {
				/*
				 * When rawFunctionValues is only Not null
				 */
				Span[] functionSpans = qdMeasure.getFunctionSpans();
				String[][] functionTokens = qdMeasure.getFunctionTokens();
				Span functionSpan;
				RankedFunction rankedFunction;

				for (int i = 0; i < functionTokens.length; i++) {
					functionSpan = null;
					if (functionSpans != null && i < functionSpans.length) {
						functionSpan = functionSpans[i];
					}
					rankedFunction = EntityFunction.getMeasureFunction(measureMetaDataInformation, functionTokens[i],
							functionSpan, dbID, request);
					// Only this branch passes forceRemoveAndUpdate on to updateRank.
					measureMetaDataInformation.updateRank(RankStage.Function, new FunctionRank(rankedFunction),
							forceRemoveAndUpdate);
					measureMetaDataInformation.setRankHolder(new FunctionRankHolder(rankedFunction),
							com.zoho.nlp.ranking.raz.RankStage.FUNCTION);
				}
			} else {
				// With no tokens of either kind, only the measure's default function is ranked.
				RankedFunction rankedFunction = EntityFunction.getMeasureFunction(measureMetaDataInformation, null,
						null, dbID, request);
				measureMetaDataInformation.updateRank(RankStage.Function, new FunctionRank(rankedFunction));
				measureMetaDataInformation.setRankHolder(new FunctionRankHolder(rankedFunction),
						com.zoho.nlp.ranking.raz.RankStage.FUNCTION);
			}
		}
	}

	/**
	 * set the function for Criteria, if no function rank is set yet. The
	 * functions of the criteria's related measure or dimension are used when
	 * the criteria has a related entity.
	 * 
	 * @param criteriaEntityInformation
	 *            - The result of the details of the Criteria and its value from
	 *            the interpreter.
	 * @param idQDEnityMap
	 *            - query entities keyed by unique id
	 * @param dbID - DB connection ID
	 * @param request - Http servlet request 
	 */
	public static void setFunctionForCriteria(EntityInformation criteriaEntityInformation,
			HashMap<Integer, QDEntityInfo> idQDEnityMap, Long dbID, HttpServletRequest request) {
		// Unlike the dimension and measure forms, there is no force option here. An existing
		// Function rank always stops the work.
		MetaDataInfo criteriaMetaDataInformation = criteriaEntityInformation.getMetaDataInformation();
		Integer criteriaId = criteriaMetaDataInformation.getUniqueID();
		Object existingRankedFunObj = criteriaMetaDataInformation.getRank(RankStage.Function);
		if (existingRankedFunObj == null) {
			// The map must hold a QDCriteria under this id, and its criteria type is passed to
			// every ranking call.
			QDCriteria qdCriteria = (QDCriteria) idQDEnityMap.get(criteriaId);
			QDCriteriaType qdCriteriaType = qdCriteria.getCriteriaType();
			ArrayList<String[]> rawFunctions = getCriteriaRawFunctions(qdCriteria);

			if (!rawFunctions.isEmpty()) {
				/*
				 * when rawFunctionValues is not empty,set for all the functions
				 */
				for (int fun = 0; fun < rawFunctions.size(); fun++) {
					String[] rawFunction = rawFunctions.get(fun);
					RankedFunction rankedFunction = EntityFunction.getCriteriaFunction(criteriaMetaDataInformation,
							rawFunction, null, qdCriteriaType, dbID, request);
					criteriaMetaDataInformation.updateRank(RankStage.Function, new FunctionRank(rankedFunction));
					criteriaMetaDataInformation.setRankHolder(new FunctionRankHolder(rankedFunction),
							com.zoho.nlp.ranking.raz.RankStage.FUNCTION);
				}
			} else {
				/*
				 * When rawFunctionValues is empty,set function to null
				 */
				RankedFunction rankedFunction = EntityFunction.getCriteriaFunction(criteriaMetaDataInformation, null,
						null, qdCriteriaType, dbID, request);
				criteriaMetaDataInformation.updateRank(RankStage.Function, new FunctionRank(rankedFunction));
				criteriaMetaDataInformation.setRankHolder(new FunctionRankHolder(rankedFunction),
						com.zoho.nlp.ranking.raz.RankStage.FUNCTION);
			}
		}
	}

	/**
	 * This method sets the functions for every dimension, measure and criteria
	 * of all the mapper combinations.
	 * 
	 * @param idQDEnityMap
	 *            - query entities keyed by unique id
	 * @param mapperCombinations
	 *            - all the mapper combinations from the mapper.
	 * @param dbID - DB connection ID
	 * @param request - Http servlet request 
	 */
	public static void setFunctionsForEveryMetaDataInformation(HashMap<Integer, QDEntityInfo> idQDEnityMap,
			MapperCombination[] mapperCombinations, Long dbID, HttpServletRequest request) {
		// The start and end trace calls must use the same method name so that they pair up.
		NLPTracer.startMethodAction("FunctionFinder.setFunctionsForEveryMetaDataInformation", new StringTrace(""),
				Boolean.TRUE);
		Long startTime = System.currentTimeMillis();

		// Each combination is processed as dimensions, then measures, then criteria. Metadata that
		// already holds a Function rank is left as it is, because the map-based overloads never
		// force.
		for (MapperCombination mapperCombination : mapperCombinations) {
			EntityInformation[] dimensionEntityInformationArr = mapperCombination.getDimensionEntityInformation();
			EntityInformation[] measureEntityInformationArr = mapperCombination.getMeasureEntityInformation();
			EntityInformation[] criteriaEntityInformationArr = mapperCombination.getCriteriaEntityInformation();

			for (EntityInformation dimensionEntityInformation : dimensionEntityInformationArr) {
				setFunctionForDimension(dimensionEntityInformation, idQDEnityMap, dbID, request);
			}

			for (EntityInformation measureEntityInformation : measureEntityInformationArr) {
				setFunctionForMeasure(measureEntityInformation, idQDEnityMap, dbID, request);
			}

			for (EntityInformation criteriaEntityInformation : criteriaEntityInformationArr) {
				setFunctionForCriteria(criteriaEntityInformation, idQDEnityMap, dbID, request);
			}
		}
		NLPTracer.endMethodAction("FunctionFinder.setFunctionsForEveryMetaDataInformation", new StringTrace(""),
				startTime, Long.valueOf(System.currentTimeMillis()), TimeNotation.MILLI_SECOND, Boolean.TRUE);
	}

	/**************************************************************************** Private methods ****************************************************************************/

	private static ArrayList<String[]> getCriteriaRawFunctions(QDCriteria qDCriteria) {
		ArrayList<String[]> rawCriteriaFunctions = new ArrayList<>();
		if (qDCriteria.getRelatedId() != null) {
			QDMeasure qdMeasure = qDCriteria.getRelatedMeasure();
			QDDimension qdDimension = qDCriteria.getRelatedDimension();

			if(qdMeasure!=null){
				String[][] measureFunctions = qDCriteria.getRelatedMeasure().getFunctionTokens();
				if (measureFunctions != null) {
					rawCriteriaFunctions.addAll(Arrays.asList(measureFunctions));
				}
			}else if(qdDimension!=null){
				String[] dimensionFunctions = qDCriteria.getRelatedDimension().getFunctionTokens();
				if (dimensionFunctions != null) {
					rawCriteriaFunctions.add(dimensionFunctions);
				}
			}
		} else {
			if (qDCriteria.getFunctionTokens() != null) {
				rawCriteriaFunctions.add(qDCriteria.getFunctionTokens());
			}
		}
		return rawCriteriaFunctions;
	}

	/**
	 * @param metaDataInformation -
	 *            To get the default user measure function
	 * @return the default user measure function if it is COUNT or
	 *         DISTINCT_COUNT, else COUNT.
	 */
	public static Function getRefinedFunctionForPrimaryColumnForRawTotalFunction(
			MetaDataInfo metaDataInformation) {
		// A null or any other default falls back to COUNT. For example, SUM gives COUNT and
		// DISTINCT_COUNT stays DISTINCT_COUNT.
		Function function = metaDataInformation.getDefaultUserMeasureFunction();
		if (function != null) {
			if ((function == Function.COUNT) || (function == Function.DISTINCT_COUNT)) {
				/*
				 * A user-set COUNT or DISTINCT_COUNT is kept as it is
				 */
				return function;
			}
		}
		return Function.COUNT;
	}

	/**
	 * @param metaDataInformation -
	 *            To get the default user measure function
	 * @return the default user measure function if it is COUNT or
	 *         DISTINCT_COUNT, else DISTINCT_COUNT.
	 */
	public static Function getRefinedFunctionForLookupColumnForRawTotalFunction(
			MetaDataInfo metaDataInformation) {
		// Same as the primary-column rule, but the fallback is DISTINCT_COUNT. For example,
		// AVERAGE gives DISTINCT_COUNT and COUNT stays COUNT.
		Function function = metaDataInformation.getDefaultUserMeasureFunction();
		if (function != null) {
			if ((function == Function.COUNT) || (function == Function.DISTINCT_COUNT)) {
				/*
				 * A user-set COUNT or DISTINCT_COUNT is kept as it is
				 */
				return function;
			}
		}
		
		return Function.DISTINCT_COUNT;
	}
}
