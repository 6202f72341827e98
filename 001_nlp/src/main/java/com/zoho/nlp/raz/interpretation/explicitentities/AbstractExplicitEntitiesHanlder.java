/*
 * Picks columns and function names for entities a query names outright, and turns them into
 * DimensionInfo and MeasureInfo records. When a whole table is named, getMeasureTableColumn and
 * getDimensionTableColumn loop over the ranked functions, fetch candidate columns from
 * DataModelAPI (default dimension and measure, ranked text, date and measure columns, best primary
 * and lookup column), take the first present one in a fixed priority order and write the settled
 * function back into each RankedFunction. The addEntity family chooses a category with
 * getBestEntityCategory, then uses column property, column type and function rank to pick a
 * function string before handing off to createAndAddDimensionInfo or createAndAddMeasureInfo.
 * Those write into sets owned by the caller, where default-sorted entries are added only when no
 * equal entry exists yet. Smaller helpers derive sort types, detect top/bottom criteria, count
 * dimensions and measures, and reshape token arrays.
 */
package com.zoho.nlp.raz.interpretation.explicitentities;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.raz.EntityCategory;
import com.zoho.nlp.dataholder.SortType;
import com.zoho.nlp.raz.dataholder.core.QDDimension;
import com.zoho.nlp.raz.dataholder.core.QDEntityInfo;
import com.zoho.nlp.raz.dataholder.core.QDMeasure;
import com.zoho.nlp.raz.dataholder.interpreter.DimensionInfo;
import com.zoho.nlp.raz.dataholder.interpreter.MeasureInfo;
import com.zoho.nlp.raz.dataholder.interpreter.RankedFunction;
import com.zoho.nlp.raz.dataholder.mapper.EntityInformation;
import com.zoho.nlp.datamodel.meta.ColumnProperty;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.datamodelapi.DataModelAPI;
import com.zoho.nlp.raz.interpretation.EntityFunction;
import com.zoho.nlp.raz.interpretation.EntityFunction.EntityFunctionType;
import com.zoho.nlp.raz.interpretation.FunctionFinder;
import com.zoho.nlp.analytics.interpretation.AnalyticsInterpretationUtil;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.translation.plugin.reports.ReportsSortTypePlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

/**
 * Has no instance fields, only a static logger; every method reads its arguments and DataModelAPI
 * and writes only into the sets, arrays and RankedFunction objects it is handed.
 */
public class AbstractExplicitEntitiesHanlder {

	private static final Logger LOGGER = Logger.getLogger(AbstractExplicitEntitiesHanlder.class.getName());

	/**
	 * Chooses a column and function for a numeric aggregate other than count, distinct count or a
	 * total, applied to a whole table. Candidates are tried in this order: default measure, first
	 * ranked measure, best primary, default dimension, first text, first date, best lookup.
	 * Measure columns keep the incoming function; other columns replace it. For example, "average"
	 * with no measure candidates but a primary column becomes whatever getMeasureFunction derives
	 * from the first raw tokens, or stays "average" if that yields null. If every candidate is
	 * null or empty, the pair holds a null column and the original function.
	 */
	private Pair<MetaDataInfo, String> getMetaDataInfoFunctionForOtherThanCountDCTotalFunctionsOverTable(MetaDataInfo metaDataInformation, Span functionSpan, MetaDataInfo bestPrimaryColumn, MetaDataInfo bestLookupColumn, MetaDataInfo defaultDimensionColumn, MetaDataInfo defaultMeasureColumn, MetaDataInfo[] bestTextColumns, MetaDataInfo[] bestMeasureColumns, MetaDataInfo[] bestDateColumns, String function, Long dbID, HttpServletRequest request, String[]... rawFunctionTokens) {
		MetaDataInfo tempMetaDataInfo = null;
		// Measure candidates lead here because the incoming function is already a numeric
		// aggregate that suits them, so it is left untouched.
		if(defaultMeasureColumn != null) {
			tempMetaDataInfo = defaultMeasureColumn.clone();
		}	else if (bestMeasureColumns.length > 0 ) {
			tempMetaDataInfo = bestMeasureColumns[0].clone();
		} else if (bestPrimaryColumn != null) {
			tempMetaDataInfo = bestPrimaryColumn.clone();

			// For a primary column the first row of raw function tokens decides the implicit
			// numeric function; a null result keeps the function the caller passed in.
			String tempFunction = getImplicitNumericFuntionForPrimaryColumnForFirstExplicitFunction(tempMetaDataInfo, functionSpan, dbID, request, rawFunctionTokens);

			if(tempFunction != null) {
				function = tempFunction;
			}
		} else if(defaultDimensionColumn != null) {
			tempMetaDataInfo = defaultDimensionColumn.clone();
			// For dimension-like columns the function is rebuilt as the refined raw-total function
			// of the chosen column itself, whereas the count path refines from the table entity.
			function = InterpretationUtil
					.getFunctionTypeInString(FunctionFinder.getRefinedFunctionForPrimaryColumnForRawTotalFunction(tempMetaDataInfo));
		} else if(bestTextColumns.length > 0) {
			tempMetaDataInfo = bestTextColumns[0].clone();
			function = InterpretationUtil
					.getFunctionTypeInString(FunctionFinder.getRefinedFunctionForPrimaryColumnForRawTotalFunction(tempMetaDataInfo));
		} else if(bestDateColumns.length > 0) {
			tempMetaDataInfo = bestDateColumns[0].clone();
			function = InterpretationUtil
					.getFunctionTypeInString(FunctionFinder.getRefinedFunctionForPrimaryColumnForRawTotalFunction(tempMetaDataInfo));
		} else if(bestLookupColumn != null) {
			tempMetaDataInfo = bestLookupColumn.clone();
			String tempFunction = getImplicitNumericFuntionForPrimaryColumnForFirstExplicitFunction(tempMetaDataInfo, functionSpan, dbID, request, rawFunctionTokens);

			if(tempFunction != null) {
				function = tempFunction;
			}
		}
		// The first element is null only when every candidate above was null or empty; callers
		// treat that as no column found.
		return new Pair<>(tempMetaDataInfo, function);
	}
	
	/**
	 * Chooses a column and function when the explicit function is count, distinct count or dc, or
	 * when the first raw function is a total. Candidates are tried as primary, lookup, default
	 * dimension, default measure, then the first text, measure or date column. In most branches
	 * the function is rewritten only when the first raw function is a total; the ranked-measure
	 * branch rewrites it in every case. Refinement for primary, default dimension, text and date
	 * columns is computed from metaDataInformation, the table entity, rather than from the chosen
	 * column. Example: "count" with a primary column and non-total tokens returns that primary
	 * column with "count" unchanged.
	 */
	private Pair<MetaDataInfo, String> getMetaDataInfoFunctionForCountDCTotalFunctionsOverTable(MetaDataInfo metaDataInformation, Span functionSpan, MetaDataInfo bestPrimaryColumn, MetaDataInfo bestLookupColumn, MetaDataInfo defaultDimensionColumn, MetaDataInfo defaultMeasureColumn, MetaDataInfo[] bestTextColumns, MetaDataInfo[] bestMeasureColumns, MetaDataInfo[] bestDateColumns, String function, Long dbID, HttpServletRequest request, String[]... rawFunctionTokens) {
		// Computed once here so every branch below tests the same first-row result.
		Boolean isFirstFunctionTotal = isFirstFunctionTotal(rawFunctionTokens);
		MetaDataInfo tempMetaDataInfo = null;
		if (bestPrimaryColumn != null) {
			tempMetaDataInfo = bestPrimaryColumn.clone();

			// A total such as the raw word for an overall figure has no column-specific meaning,
			// so it is turned into the function that suits the table's primary column.
			if (isFirstFunctionTotal) {
				function = InterpretationUtil
						.getFunctionTypeInString(FunctionFinder.getRefinedFunctionForPrimaryColumnForRawTotalFunction(metaDataInformation));
			}
		} else if (bestLookupColumn != null) {
			tempMetaDataInfo = bestLookupColumn.clone();
			if (isFirstFunctionTotal) {
				function = InterpretationUtil
						.getFunctionTypeInString(FunctionFinder.getRefinedFunctionForLookupColumnForRawTotalFunction(metaDataInformation));
			}
		} else if (defaultDimensionColumn != null) {
			tempMetaDataInfo = defaultDimensionColumn.clone();
			if (isFirstFunctionTotal) {
				function = InterpretationUtil
						.getFunctionTypeInString(FunctionFinder.getRefinedFunctionForPrimaryColumnForRawTotalFunction(metaDataInformation));
			}
		} else if (defaultMeasureColumn != null) {
			tempMetaDataInfo = defaultMeasureColumn.clone();
			if (isFirstFunctionTotal) {
				// Default measure columns take the measure function implied by the first raw
				// tokens, falling back to "sum" inside getMeasureFunctionForFirstRawFunction.
				function = getMeasureFunctionForFirstRawFunction(tempMetaDataInfo, functionSpan, dbID, request, rawFunctionTokens);
			}
		} else {

			// The flag enforces text before measure before date among the ranked arrays, so only
			// the first non-empty array is used.
			Boolean bestColumnSet = false;

			if (bestTextColumns.length > 0) {
				tempMetaDataInfo = bestTextColumns[0].clone();
				if (isFirstFunctionTotal) {
					function = InterpretationUtil
							.getFunctionTypeInString(FunctionFinder.getRefinedFunctionForPrimaryColumnForRawTotalFunction(metaDataInformation));
				}
				bestColumnSet = true;
			}

			if (!bestColumnSet) {
				if (bestMeasureColumns.length > 0) {
					tempMetaDataInfo = bestMeasureColumns[0].clone();
					bestColumnSet = true;
					// Unlike the text and date branches, this one derives the function whether or
					// not the first raw function is a total, so a "count" on a measure column can
					// become the tokens' measure function or "sum".
					function = getMeasureFunctionForFirstRawFunction(tempMetaDataInfo, functionSpan, dbID, request, rawFunctionTokens);
				}
			}
			if (!bestColumnSet) {
				if(bestDateColumns.length > 0) {
					tempMetaDataInfo = bestDateColumns[0].clone();
					if (isFirstFunctionTotal) {
						function = InterpretationUtil
								.getFunctionTypeInString(FunctionFinder.getRefinedFunctionForPrimaryColumnForRawTotalFunction(metaDataInformation));
					}
				}
			}
		}
		return new Pair<>(tempMetaDataInfo, function);
	}

	/**
	 * Resolves the column for a table-level measure entity and settles each ranked function. For
	 * every ranked function it fetches the table's candidate columns, then branches on whether the
	 * rank is exactly 1.0 and on the function's EntityFunctionType. When a column is found it is
	 * tagged with the entity's unique ID, match span and query, and the function and window
	 * function are written back into the RankedFunction. The returned column is the one chosen for
	 * the last ranked function that produced any, so earlier choices are overwritten; null means
	 * none did. rawFunctionTokens needs at least one row when the non-numeric explicit branch
	 * runs.
	 */
	protected MetaDataInfo getMeasureTableColumn(List<RankedFunction> rankedFunctions, MetaDataInfo metaDataInformation, Span matchSpan, String query, String[][] rawFunctionTokens, Integer uniqueID, Long dbID, Long clusterID, Long tableID, HttpServletRequest request) {

		MetaDataInfo tempMetaDataInformation = null;

		for(RankedFunction rankedFunction : rankedFunctions) {
			// Rank 1.0 marks an explicit function; any other value takes the implicit branch
			// further down, as in isExternalFunctionPresent.
			Double functionRank = rankedFunction.getFunctionRank();

			Span functionSpan = rankedFunction.getFunctionSpan();

			MetaDataInfo tempMetaDataInfo = null ;
			String function = rankedFunction.getFunction();
			String windowFunction = rankedFunction.getWindowFunction();

			// The category of the function string, not the column, decides which of the selection
			// paths below is used.
			EntityFunctionType reportsFunctionType = EntityFunction.getEntityFunctionType(function);


			// Candidates are looked up again for each ranked function with the same identifiers,
			// so every iteration sees the same candidate set.
			MetaDataInfo defaultDimensionColumn = DataModelAPI.getDefaultDimensionMetaCandidates(dbID, clusterID, tableID, request);
			MetaDataInfo defaultMeasureColumn = DataModelAPI.getDefaultMeasureMetaCandidates(dbID, clusterID, tableID, request);
			MetaDataInfo[] bestMeasureColumns = DataModelAPI.getMetaCandidatesByType(RAZUtil.getMeasureColumnTypes(), Boolean.TRUE, dbID, clusterID, tableID, request);
			MetaDataInfo[] bestDateColumns = DataModelAPI.getMetaCandidatesByType(RAZUtil.getDateDimensionColumnTypes(), Boolean.TRUE, dbID, clusterID, tableID, request);
			MetaDataInfo[] bestTextColumns = DataModelAPI.getMetaCandidatesByType(RAZUtil.getTextDimensionColumnTypes(), Boolean.TRUE, dbID, clusterID, tableID, request);
			MetaDataInfo bestPrimaryColumn = getBestPrimaryColumn(dbID, clusterID, tableID, request);
			MetaDataInfo bestLookupColumn = getBestLookupColumn(dbID, clusterID, tableID, request);


			if (functionRank.equals(1.0)) {
				if (reportsFunctionType == EntityFunctionType.MEASURE_NUMERIC_FUNCTION) {
					Boolean isFirstFunctionTotal = isFirstFunctionTotal(rawFunctionTokens);
					// Count, distinct count, dc and any first-row total go to the count helper;
					// every other numeric aggregate goes to the non-count helper.
					if (function.equals("count") || function.equals("distinct count") || function.equals("dc") || isFirstFunctionTotal) {
						Pair<MetaDataInfo, String> metaDataInfoFunctionPair = getMetaDataInfoFunctionForCountDCTotalFunctionsOverTable(metaDataInformation, functionSpan, bestPrimaryColumn, bestLookupColumn, defaultDimensionColumn, defaultMeasureColumn, bestTextColumns, bestMeasureColumns, bestDateColumns, function, dbID, request, rawFunctionTokens);
						tempMetaDataInfo = metaDataInfoFunctionPair.getFirst();
						function = metaDataInfoFunctionPair.getSecond();
					} else {
						Pair<MetaDataInfo, String> metaDataInfoFunctionPair = getMetaDataInfoFunctionForOtherThanCountDCTotalFunctionsOverTable(metaDataInformation, functionSpan, bestPrimaryColumn, bestLookupColumn, defaultDimensionColumn, defaultMeasureColumn, bestTextColumns, bestMeasureColumns, bestDateColumns, function, dbID, request, rawFunctionTokens);
						tempMetaDataInfo = metaDataInfoFunctionPair.getFirst();
						function = metaDataInfoFunctionPair.getSecond();
					}

				} else {

					// An explicit non-numeric function prefers the primary, then the lookup
					// column, and asks getDimensionFunction for a function from the first raw
					// token row; a null result keeps the original function.
					if (bestPrimaryColumn != null) {
						tempMetaDataInfo = bestPrimaryColumn.clone();
						RankedFunction tempRankedFunction = EntityFunction.getDimensionFunction(tempMetaDataInfo, rawFunctionTokens[0], functionSpan, dbID, request);
						if(tempRankedFunction != null) {
							function = tempRankedFunction.getFunction();
						}
					} else if(bestLookupColumn != null) {
						tempMetaDataInfo = bestLookupColumn.clone();
						RankedFunction tempRankedFunction = EntityFunction.getDimensionFunction(tempMetaDataInfo, rawFunctionTokens[0], functionSpan, dbID, request);
						if(tempRankedFunction != null) {
							function = tempRankedFunction.getFunction();
						}
					} else {
						// getTableBestColumn already stamps uniqueID on its clone; the block after
						// the branches stamps the table entity's unique ID on it again.
						MetaDataInfo bestTableColumn = getTableBestColumn(reportsFunctionType, uniqueID, defaultDimensionColumn, defaultMeasureColumn);

						if(bestTableColumn != null) {
							tempMetaDataInfo = bestTableColumn.clone();
							RankedFunction tempRankedFunction = EntityFunction.getDimensionFunction(tempMetaDataInfo, rawFunctionTokens[0], functionSpan, dbID, request);
							if(tempRankedFunction != null) {
								function = tempRankedFunction.getFunction();
							}
						}

					}
				}
			} else {

				// Implicit functions (rank not 1.0) try primary, default measure, default
				// dimension and lookup columns, then the first measure, text or date column.
				if (bestPrimaryColumn != null) {
					tempMetaDataInfo = bestPrimaryColumn.clone();
					
					String tempFunction = getImplicitNumericFuntionForPrimaryColumnForFirstExplicitFunction(tempMetaDataInfo, functionSpan, dbID, request, rawFunctionTokens);
					if(tempFunction != null) {
						function = tempFunction;
					}
				} else if (defaultMeasureColumn != null) {
					tempMetaDataInfo = defaultMeasureColumn.clone();
					// Default measure and default dimension columns both go through
					// getMeasureFunctionForFirstRawFunction, which falls back to "sum" when
					// nothing is derived.
					function = getMeasureFunctionForFirstRawFunction(tempMetaDataInfo, functionSpan, dbID, request, rawFunctionTokens);
				} else if (defaultDimensionColumn != null) {
					tempMetaDataInfo = defaultDimensionColumn.clone();
					function = getMeasureFunctionForFirstRawFunction(tempMetaDataInfo, functionSpan, dbID, request, rawFunctionTokens);
				} else if (bestLookupColumn != null) {
					tempMetaDataInfo = bestLookupColumn.clone();
					String tempFunction = getImplicitNumericFuntionForPrimaryColumnForFirstExplicitFunction(tempMetaDataInfo, functionSpan, dbID, request, rawFunctionTokens);
					if(tempFunction != null) {
						function = tempFunction;
					}
				} else {
					// Measure, then text, then date: the flag makes the first non-empty array win.
					Boolean bestColumnSet = false;
					if (bestMeasureColumns.length > 0) {
						tempMetaDataInfo = bestMeasureColumns[0].clone();
						bestColumnSet = true;
					}

					if (!bestColumnSet) {
						if (bestTextColumns.length > 0) {
							tempMetaDataInfo = bestTextColumns[0].clone();
							bestColumnSet = true;
						}
					}
					if (!bestColumnSet) {
						if (bestDateColumns.length > 0) {
							tempMetaDataInfo = bestDateColumns[0].clone();
						}
					}
					// Runs even if all three arrays were empty; in that case no column is set, so
					// the result is not written back below.
					function = getMeasureFunctionForFirstRawFunction(tempMetaDataInfo, functionSpan, dbID, request, rawFunctionTokens);
				}
			}

			// Nothing is written back for a ranked function that found no column, so its
			// RankedFunction keeps its original function.
			if (tempMetaDataInfo != null) {

				// The ID comes from the table entity that was matched, tying the substituted
				// column back to that entity.
				RAZUtil.populateID(metaDataInformation.getUniqueID(), tempMetaDataInfo);
				tempMetaDataInformation = tempMetaDataInfo;

				tempMetaDataInformation.setMatchSpan(matchSpan);
				tempMetaDataInformation.setQuery(query);

				// The window function read at the top of the loop is stored again together with
				// the function span, so both values share the same span.
				rankedFunction.setFunction(function, functionSpan);
				rankedFunction.setWindowFunction(windowFunction, functionSpan);
			}

		}

		return tempMetaDataInformation;
	}

	/**
	 * Maps a column type to the function used when a table tagged as measure is paired with an
	 * explicit text function: text or date gives "actual", measure types give "dimension". A null
	 * or unmatched type returns defaultFunction unchanged.
	 */
	private String getMeasureTaggedTableExplicitTextFunction(String defaultFunction, ColumnType columnType) {
		if (columnType != null) {
			if (RAZUtil.isEntityTypeText(columnType) || RAZUtil.isEntityTypeDate(columnType)) {
				return "actual";
			} else if (RAZUtil.isEntityTypeMeasure(columnType)) {
				return "dimension";
			} else {
				return defaultFunction;
			}
		} else {
			return defaultFunction;
		}
	}

	/**
	 * Resolves the column for a table-level dimension entity, with a single row of raw function
	 * tokens. An explicit numeric function (rank 1.0) reuses the two shared count and non-count
	 * helpers after wrapping the tokens as a one-row 2D array. Any other case tries the default
	 * dimension with "actual", the default measure with its measure function, the primary and
	 * lookup columns with a dimension function, and then the first text, measure or date column.
	 * Both values of areEmptyMeasures lead to the same order and functions below. Only the
	 * function, not the window function, is written back into each RankedFunction.
	 */
	protected MetaDataInfo getDimensionTableColumn(List<RankedFunction> rankedFunctions, MetaDataInfo metaDataInformation, Span matchSpan, String query, Boolean areEmptyMeasures, String[] rawFunctionTokens, Integer uniqueID, Long dbID, Long clusterID, Long tableID, HttpServletRequest request) {
		MetaDataInfo tempMetaDataInformation = null;
		for (RankedFunction rankedFunction : rankedFunctions) {
			Double functionRank = rankedFunction.getFunctionRank();

			Span functionSpan = rankedFunction.getFunctionSpan();

			MetaDataInfo tempMetaDataInfo = null;
			String function = rankedFunction.getFunction();
			EntityFunctionType reportsFunctionType = EntityFunction.getEntityFunctionType(function);


			MetaDataInfo[] bestTextColumns = DataModelAPI.getMetaCandidatesByType(RAZUtil.getTextDimensionColumnTypes(), Boolean.TRUE, dbID, clusterID, tableID, request);
			MetaDataInfo[] bestDateColumns = DataModelAPI.getMetaCandidatesByType(RAZUtil.getDateDimensionColumnTypes(), Boolean.TRUE, dbID, clusterID, tableID, request);
			MetaDataInfo[] bestMeasureColumns = DataModelAPI.getMetaCandidatesByType(RAZUtil.getMeasureColumnTypes(), Boolean.TRUE, dbID, clusterID, tableID, request);
			MetaDataInfo defaultDimensionColumn = DataModelAPI.getDefaultDimensionMetaCandidates(dbID, clusterID, tableID, request);
			MetaDataInfo defaultMeasureColumn = DataModelAPI.getDefaultMeasureMetaCandidates(dbID, clusterID, tableID, request);
			DataModelAPI.getDefaultDateMetaCandidates(dbID, clusterID, tableID, request);
			MetaDataInfo bestPrimaryColumn = getBestPrimaryColumn(dbID, clusterID, tableID, request);
			MetaDataInfo bestLookupColumn = getBestLookupColumn(dbID, clusterID, tableID, request);


			// A non-1.0 rank and a non-numeric explicit function both fall into the else branch
			// here, unlike getMeasureTableColumn, which separates them.
			if (functionRank.equals(1.0) && reportsFunctionType == EntityFunctionType.MEASURE_NUMERIC_FUNCTION) {
				// Wrapping the single row lets isFirstFunctionTotal and the helpers treat it as
				// the first raw function.
				Boolean isFirstFunctionTotal = isFirstFunctionTotal(new String[][] { rawFunctionTokens });
				// "distinct count" is not in this list, so unless it is a total it goes to the
				// non-count helper.
				if (function.equals("count") || function.equals("dc") || isFirstFunctionTotal) {
					Pair<MetaDataInfo, String> metaDataInfoFunctionPair = getMetaDataInfoFunctionForCountDCTotalFunctionsOverTable(metaDataInformation, functionSpan, bestPrimaryColumn, bestLookupColumn, defaultDimensionColumn, defaultMeasureColumn, bestTextColumns, bestMeasureColumns, bestDateColumns, function, dbID, request, new String[][] { rawFunctionTokens });
					tempMetaDataInfo = metaDataInfoFunctionPair.getFirst();
					function = metaDataInfoFunctionPair.getSecond();
				} else {
					Pair<MetaDataInfo, String> metaDataInfoFunctionPair = getMetaDataInfoFunctionForOtherThanCountDCTotalFunctionsOverTable(metaDataInformation, functionSpan, bestPrimaryColumn, bestLookupColumn, defaultDimensionColumn, defaultMeasureColumn, bestTextColumns, bestMeasureColumns, bestDateColumns, function, dbID, request, new String[][] { rawFunctionTokens });
					tempMetaDataInfo = metaDataInfoFunctionPair.getFirst();
					function = metaDataInfoFunctionPair.getSecond();
				}
			} else {
				if (areEmptyMeasures) {
					if (defaultDimensionColumn != null) {
						tempMetaDataInfo = defaultDimensionColumn.clone();
						// A default dimension column is shown as its raw values, whatever the
						// tokens say.
						function = "actual";
					} else if (defaultMeasureColumn != null) {
						tempMetaDataInfo = defaultMeasureColumn.clone();
						RankedFunction tempRankedFunction = EntityFunction.getMeasureFunction(tempMetaDataInfo, rawFunctionTokens, functionSpan, dbID, request);

						// The nested null checks keep the existing function when
						// getMeasureFunction returns no ranked function or one without a function.
						if(tempRankedFunction != null) {
							if(tempRankedFunction.getFunction() != null) {
								function = tempRankedFunction.getFunction();
							}
						}
					} else if(bestPrimaryColumn != null) {
						tempMetaDataInfo = bestPrimaryColumn.clone();
						RankedFunction tempRankedFunction = EntityFunction.getDimensionFunction(tempMetaDataInfo, rawFunctionTokens, functionSpan, dbID, request);
						if(tempRankedFunction != null) {
							function = tempRankedFunction.getFunction();
						}
					} else if(bestLookupColumn != null) {
						tempMetaDataInfo = bestLookupColumn.clone();
						RankedFunction tempRankedFunction = EntityFunction.getDimensionFunction(tempMetaDataInfo, rawFunctionTokens, functionSpan, dbID, request);
						if(tempRankedFunction != null) {
							function = tempRankedFunction.getFunction();
						}
					} else {
						// Text, then measure, then date: the flag keeps the first non-empty array.
						Boolean bestColumnSet = false;

						if (bestTextColumns.length > 0) {
							tempMetaDataInfo = bestTextColumns[0].clone();
							bestColumnSet = true;
						}

						if (!bestColumnSet) {
							if (bestMeasureColumns.length > 0) {
								tempMetaDataInfo = bestMeasureColumns[0].clone();
								bestColumnSet = true;
							}
						}
						if (!bestColumnSet) {
							if (bestDateColumns.length > 0) {
								tempMetaDataInfo = bestDateColumns[0].clone();
							}
						}

						// getDimensionFunction is consulted even when all three arrays were empty;
						// the column then stays null, so the loop writes nothing back.
						RankedFunction tempRankedFunction = EntityFunction.getDimensionFunction(tempMetaDataInfo, rawFunctionTokens, functionSpan, dbID, request);
						if(tempRankedFunction != null) {
							function = tempRankedFunction.getFunction();
						}
					}

				} else {
					// This branch mirrors the areEmptyMeasures branch above step for step.
					if (defaultDimensionColumn != null) {
						tempMetaDataInfo = defaultDimensionColumn.clone();
						function = "actual";
					} else if (defaultMeasureColumn != null) {
						tempMetaDataInfo = defaultMeasureColumn.clone();
						RankedFunction tempRankedFunction = EntityFunction.getMeasureFunction(tempMetaDataInfo, rawFunctionTokens, functionSpan, dbID, request);
						if(tempRankedFunction != null) {
							if(tempRankedFunction.getFunction() != null) {
								function = tempRankedFunction.getFunction();
							}
						}
					} else if (bestPrimaryColumn != null) {
						tempMetaDataInfo = bestPrimaryColumn.clone();
						RankedFunction tempRankedFunction = EntityFunction.getDimensionFunction(tempMetaDataInfo, rawFunctionTokens, functionSpan, dbID, request);
						if(tempRankedFunction != null) {
							function = tempRankedFunction.getFunction();
						}
					} else if(bestLookupColumn != null) {
						tempMetaDataInfo = bestLookupColumn.clone();
						RankedFunction tempRankedFunction = EntityFunction.getDimensionFunction(tempMetaDataInfo, rawFunctionTokens, functionSpan, dbID, request);
						if(tempRankedFunction != null) {
							function = tempRankedFunction.getFunction();
						}
					} else {
						Boolean bestColumnSet = false;

						if (bestTextColumns.length > 0) {
							tempMetaDataInfo = bestTextColumns[0].clone();
							bestColumnSet = true;
						}

						if (!bestColumnSet) {
							if (bestMeasureColumns.length > 0) {
								tempMetaDataInfo = bestMeasureColumns[0].clone();
								bestColumnSet = true;
							}
						}
						if (!bestColumnSet) {
							if (bestDateColumns.length > 0) {
								tempMetaDataInfo = bestDateColumns[0].clone();
							}
						}

						RankedFunction tempRankedFunction = EntityFunction.getDimensionFunction(tempMetaDataInfo, rawFunctionTokens, functionSpan, dbID, request);
						if(tempRankedFunction != null) {
							function = tempRankedFunction.getFunction();
						}
					}
				}
			}

			// As in the measure variant, only a found column updates the entity state and the
			// ranked function.
			if (tempMetaDataInfo != null) {

				RAZUtil.populateID(metaDataInformation.getUniqueID(), tempMetaDataInfo);
				tempMetaDataInformation = tempMetaDataInfo;

				tempMetaDataInformation.setMatchSpan(matchSpan);
				tempMetaDataInformation.setQuery(query);

				rankedFunction.setFunction(function, functionSpan);
			}
		}
		return tempMetaDataInformation;
	}

	/**
	 * Adjusts a function to fit the column type. A numeric or percent column keeps a numeric
	 * aggregate. A text or date column keeps "count" or "distinct count" and turns any other
	 * numeric aggregate into "dc", e.g. "sum" on a text column becomes "dc". A numeric column
	 * under a text or date dimension function becomes "dimension". Every other combination returns
	 * function unchanged.
	 */
	protected String getTableFunction(MetaDataInfo metaDataInfo, EntityFunctionType entityFunType, String function) {
		ColumnType columnType = metaDataInfo.getColumnType();
		if ((RAZUtil.isEntityTypeNumeric(columnType) || RAZUtil.isEntityTypePercent(columnType)) && entityFunType == EntityFunctionType.MEASURE_NUMERIC_FUNCTION) {
			return function;
		} else if ((RAZUtil.isEntityTypeText(columnType) || RAZUtil.isEntityTypeDate(columnType)) && entityFunType == EntityFunctionType.MEASURE_NUMERIC_FUNCTION) {
			if (function.equals("count") || function.equals("distinct count")) {
				return function;
			} else {
				return "dc";
			}
		} else if ((RAZUtil.isEntityTypeNumeric(columnType) || RAZUtil.isEntityTypePercent(columnType)) && (entityFunType == EntityFunctionType.DIMENSION_TEXT_FUNCTION || entityFunType == EntityFunctionType.DIMENSION_DATE_FUNCTION)) {
			return "dimension";
		} else if ((RAZUtil.isEntityTypeText(columnType) || RAZUtil.isEntityTypeDate(columnType)) && (entityFunType == EntityFunctionType.DIMENSION_TEXT_FUNCTION || entityFunType == EntityFunctionType.DIMENSION_DATE_FUNCTION)) {
			return function;
		} else {
			return function;
		}
	}

	/**
	 * Reports whether any criteria entity has a value span typed "topbottom". A null array or null
	 * span arrays count as no match; any exception raised during the scan, for example from a null
	 * element, also yields FALSE instead of propagating.
	 */
	protected Boolean containsTopBotCriteria(EntityInformation[] criteriaEntityInfoArr) {
		try {
			if (criteriaEntityInfoArr != null) {
				for (EntityInformation entityInformation : criteriaEntityInfoArr) {
					Span[] criteriaValSpans = entityInformation.getCriteriaValueSpans();
					if (criteriaValSpans != null) {
						for (Span span : criteriaValSpans) {
							if (span.getType().equals("topbottom")) {
								return Boolean.TRUE;
							}
						}
					}
				}
			}
			return Boolean.FALSE;
		} catch (Exception e) {
			return Boolean.FALSE;
		}
	}

	/**
	 * Picks the category from the preferred entity and falls back to the other one: "dimension"
	 * gives DIMENSION if allowed, else MEASURE if allowed; "measure" does the reverse. For
	 * example, preferred "dimension" with only MEASURE possible returns MEASURE. A null or other
	 * preferred string, or a set with neither category, gives null, and then the callers add
	 * nothing.
	 */
	private EntityCategory getBestEntityCategory(String preferredEntity, Set<EntityCategory> possibleEntityCategories){
		if(preferredEntity != null){

			if(preferredEntity.equals("dimension") && possibleEntityCategories.contains(EntityCategory.DIMENSION)){
				return EntityCategory.DIMENSION;
			}else if(preferredEntity.equals("dimension") && possibleEntityCategories.contains(EntityCategory.MEASURE)){
				return EntityCategory.MEASURE;
			}else if(preferredEntity.equals("measure") && possibleEntityCategories.contains(EntityCategory.MEASURE)){
				return EntityCategory.MEASURE;
			}else if(preferredEntity.equals("measure") && possibleEntityCategories.contains(EntityCategory.DIMENSION)){
				return EntityCategory.DIMENSION;
			}
		}
		return null;
	}

	/**
	 * Same as the full addEntity with no window function and no window function span.
	 */
	protected void addEntity(EntityFunctionType reportsFunctionType, MetaDataInfo columnDetails, String function, Boolean formulaColumn, ColumnType columnType, Double functionRank, Set<DimensionInfo> dimensionInfoSet, Set<MeasureInfo> measureInfoSet, SortType sortType, Span columnSpan, Span functionSpan, Set<EntityCategory> possibleEntityCategories, String preferredEntity) {
		addEntity(reportsFunctionType, columnDetails, function, null, null, formulaColumn, columnType, functionRank, dimensionInfoSet, measureInfoSet, sortType, columnSpan, functionSpan, possibleEntityCategories, preferredEntity);
	}

	/**
	 * Adds one explicit column as a dimension or measure. The category comes from
	 * getBestEntityCategory; null means nothing is added. Formula columns, then lookup and primary
	 * columns, then all others are handled in turn. For ordinary columns an explicit function
	 * (rank 1.0) is passed straight to addEntityBasedOnReportsFuntionType; an implicit one gets a
	 * default function by column type, such as "sum" for a NUMBER measure or "fulldate" for a DATE
	 * dimension.
	 */
	protected void addEntity(EntityFunctionType reportsFunctionType, MetaDataInfo columnDetails, String function,  String windowFunction, Span windowFunctionSpan, Boolean formulaColumn, ColumnType columnType, Double functionRank, Set<DimensionInfo> dimensionInfoSet, Set<MeasureInfo> measureInfoSet, SortType sortType, Span columnSpan, Span functionSpan, Set<EntityCategory> possibleEntityCategories, String preferredEntity) {

		ColumnProperty columnProperty = columnDetails.getColumnProperty();

		EntityCategory entityCategory = getBestEntityCategory(preferredEntity, possibleEntityCategories);
		
		if(entityCategory != null){

			// createAndAddDimensionInfo itself routes formula columns to the measure set, so
			// choosing DIMENSION here ends in a measure when MEASURE is possible and in nothing
			// otherwise.
			if (columnProperty == ColumnProperty.FORMULA_COLUMN) {
				if(entityCategory == EntityCategory.DIMENSION) {
					createAndAddDimensionInfo(columnDetails, function, functionRank, dimensionInfoSet, measureInfoSet, sortType, columnSpan, functionSpan, possibleEntityCategories);
				}else if(entityCategory == EntityCategory.MEASURE) {
					//add to measure
					createAndAddMeasureInfo(columnDetails, "actual", null, null, functionRank, measureInfoSet, sortType, columnSpan, functionSpan);
				}
				// Formula columns stop here so they never reach the property and type rules below.
				return;
			} else if (columnProperty == ColumnProperty.LOOKUP || columnProperty == ColumnProperty.PRIMARY) {
				if(entityCategory == EntityCategory.MEASURE) {

					// Within the measure category: an explicit numeric function, or an explicit
					// function that counts as a text-column measure, makes a measure with that
					// function; another explicit function makes a dimension if allowed; everything
					// else, including any implicit rank, makes a "count" measure.
					if (functionRank.equals(1.0) && reportsFunctionType == EntityFunctionType.MEASURE_NUMERIC_FUNCTION && possibleEntityCategories.contains(EntityCategory.MEASURE)) {
						createAndAddMeasureInfo(columnDetails, function, windowFunction, windowFunctionSpan, functionRank, measureInfoSet, sortType, columnSpan, functionSpan);
					} else if (functionRank.equals(1.0) && EntityFunction.isMeasureFunOfTextCol(function) && possibleEntityCategories.contains(EntityCategory.MEASURE)) {
						createAndAddMeasureInfo(columnDetails, function, windowFunction, windowFunctionSpan, functionRank, measureInfoSet, sortType, columnSpan, functionSpan);
					} else if (functionRank.equals(1.0) && possibleEntityCategories.contains(EntityCategory.DIMENSION)) {
						createAndAddDimensionInfo(columnDetails, function, functionRank, dimensionInfoSet, measureInfoSet, sortType, columnSpan, functionSpan, possibleEntityCategories);
					} else {
						createAndAddMeasureInfo(columnDetails, "count", windowFunction, windowFunctionSpan, functionRank, measureInfoSet, sortType, columnSpan, functionSpan);
					}
				} else if(entityCategory == EntityCategory.DIMENSION) {
					// Within the dimension category, an explicit text function gives a dimension
					// and an explicit numeric function gives a measure; otherwise the column type
					// decides between "actual", "dimension" and "fulldate", and an unmatched type
					// adds nothing.
					if (functionRank.equals(1.0) && reportsFunctionType == EntityFunctionType.DIMENSION_TEXT_FUNCTION && possibleEntityCategories.contains(EntityCategory.DIMENSION)) {
						createAndAddDimensionInfo(columnDetails, function, functionRank, dimensionInfoSet, measureInfoSet, sortType, columnSpan, functionSpan, possibleEntityCategories);
					} else if (functionRank.equals(1.0) && reportsFunctionType == EntityFunctionType.MEASURE_NUMERIC_FUNCTION  && possibleEntityCategories.contains(EntityCategory.MEASURE)) {
						createAndAddMeasureInfo(columnDetails, function, windowFunction, windowFunctionSpan, functionRank, measureInfoSet, sortType, columnSpan, functionSpan);
					} else if (RAZUtil.isEntityTypeText(columnDetails.getColumnType())) {
						createAndAddDimensionInfo(columnDetails, "actual", functionRank, dimensionInfoSet, measureInfoSet, sortType, columnSpan, functionSpan, possibleEntityCategories);
					} else if (RAZUtil.isEntityTypeNumeric(columnDetails.getColumnType())) {
						createAndAddDimensionInfo(columnDetails, "dimension", functionRank, dimensionInfoSet, measureInfoSet, sortType, columnSpan, functionSpan, possibleEntityCategories);
					} else if (RAZUtil.isEntityTypeDate(columnDetails.getColumnType())) {
						createAndAddDimensionInfo(columnDetails, "fulldate", functionRank, dimensionInfoSet, measureInfoSet, sortType, columnSpan, functionSpan, possibleEntityCategories);
					}
				}

			} else {
				// Compares the primitive value against 1.0; only an exact match counts as an
				// explicit function.
				if (functionRank.doubleValue() == 1.0) {
					addEntityBasedOnReportsFuntionType(reportsFunctionType, columnDetails, function, windowFunction, windowFunctionSpan, formulaColumn, columnType, functionRank, dimensionInfoSet, measureInfoSet, sortType, columnSpan, functionSpan, possibleEntityCategories);
				} else {
					// Text-like types get "actual" as a dimension, or as a measure keep a numeric
					// function and otherwise use "count".
					if (columnType == ColumnType.AUTO || columnType == ColumnType.BOOLEAN || columnType == ColumnType.EMAIL || columnType == ColumnType.MULTI_LINE || columnType == ColumnType.PLAIN || columnType == ColumnType.URL || columnType == ColumnType.GEO) {
						if(entityCategory == EntityCategory.DIMENSION) {
							createAndAddDimensionInfo(columnDetails, "actual", functionRank, dimensionInfoSet, measureInfoSet, sortType, columnSpan, functionSpan, possibleEntityCategories);
						} else if(entityCategory == EntityCategory.MEASURE) {
							//create and add measure
							String measureFunction = function;
							if(reportsFunctionType != EntityFunctionType.MEASURE_NUMERIC_FUNCTION) {
								measureFunction = "count";
							}
							createAndAddMeasureInfo(columnDetails, measureFunction, windowFunction, windowFunctionSpan, functionRank, measureInfoSet, sortType, columnSpan, functionSpan);
						}
					} else if (columnType == ColumnType.PERCENT) {
						if(entityCategory == EntityCategory.DIMENSION) {
							//create and add dimension
							createAndAddDimensionInfo(columnDetails, "dimension", functionRank, dimensionInfoSet, measureInfoSet, sortType, columnSpan, functionSpan, possibleEntityCategories);
						} else if(entityCategory == EntityCategory.MEASURE) {
							//create and add measure

							String measureFunction = function;
							if(reportsFunctionType != EntityFunctionType.MEASURE_NUMERIC_FUNCTION) {
								measureFunction = "average";
							}

							createAndAddMeasureInfo(columnDetails, measureFunction, windowFunction, windowFunctionSpan, functionRank, measureInfoSet, sortType, columnSpan, functionSpan);
						}
					} else if (columnType == ColumnType.DATE) {
						if(entityCategory == EntityCategory.DIMENSION) {
							//create and add dimension
							createAndAddDimensionInfo(columnDetails, "fulldate", functionRank, dimensionInfoSet, measureInfoSet, sortType, columnSpan, functionSpan, possibleEntityCategories);
						} else if(entityCategory == EntityCategory.MEASURE) {
							//create and add measure
							createAndAddMeasureInfo(columnDetails, "count", windowFunction, windowFunctionSpan, functionRank, measureInfoSet, sortType, columnSpan, functionSpan);
						}
					} else if (columnType == ColumnType.CURRENCY || columnType == ColumnType.DECIMAL_NUMBER || columnType == ColumnType.NUMBER || columnType == ColumnType.POSITIVE_NUMBER) {
						if(entityCategory == EntityCategory.MEASURE) {
							//add measure
							String measureFunction = function;

							if(reportsFunctionType != EntityFunctionType.MEASURE_NUMERIC_FUNCTION) {
								measureFunction = "sum";
							}

							createAndAddMeasureInfo(columnDetails, measureFunction, windowFunction, windowFunctionSpan, functionRank, measureInfoSet, sortType, columnSpan, functionSpan);
						} else if(entityCategory == EntityCategory.DIMENSION) {
							//add dimension
							createAndAddDimensionInfo(columnDetails, "dimension", functionRank, dimensionInfoSet, measureInfoSet, sortType, columnSpan, functionSpan, possibleEntityCategories);
						}
					}
				}

			}
		}

	}

	/**
	 * Adds a column found by frequency rather than by an explicit function. Text-like types become
	 * an "actual" dimension when the category is DIMENSION. Numeric and percent types become a
	 * "dimension" dimension whenever DIMENSION is possible, even if MEASURE was preferred. Every
	 * remaining case with category MEASURE becomes a "count" measure. Example: NUMBER, preferred
	 * "measure", possible {MEASURE, DIMENSION} gives a dimension; PLAIN with the same inputs gives
	 * a "count" measure.
	 */
	protected void addEntitiesUsingFrequency(MetaDataInfo columnDetails, Boolean formulaColumn, ColumnType columnType, Double functionRank, Set<DimensionInfo> dimensionInfoSet, Set<MeasureInfo> measureInfoSet, SortType sortType, Span columnSpan, Span functionSpan, Set<EntityCategory> possibleEntityCategories, String preferredEntity) {
		
		EntityCategory entityCategory = getBestEntityCategory(preferredEntity, possibleEntityCategories);
		
		if(entityCategory != null){
			if (columnType == ColumnType.AUTO || columnType == ColumnType.BOOLEAN || columnType == ColumnType.EMAIL || columnType == ColumnType.MULTI_LINE || columnType == ColumnType.PLAIN || columnType == ColumnType.URL || columnType == ColumnType.GEO) {
				if(entityCategory == EntityCategory.DIMENSION) {
					//add dimension
					createAndAddDimensionInfo(columnDetails, "actual", functionRank, dimensionInfoSet, measureInfoSet, sortType, columnSpan, functionSpan, possibleEntityCategories);
					return;
				}
			} else if (columnType == ColumnType.PERCENT || columnType == ColumnType.CURRENCY || columnType == ColumnType.DECIMAL_NUMBER || columnType == ColumnType.NUMBER || columnType == ColumnType.POSITIVE_NUMBER) {
				if(possibleEntityCategories.contains(EntityCategory.DIMENSION)) {
					createAndAddDimensionInfo(columnDetails, "dimension", functionRank, dimensionInfoSet, measureInfoSet, sortType, columnSpan, functionSpan, possibleEntityCategories);
					return;
				}

			}
			
			if(entityCategory == EntityCategory.MEASURE) {
				createAndAddMeasureInfo(columnDetails, "count", functionRank, measureInfoSet, sortType, columnSpan, functionSpan);
			}
		}

	}

	/**
	 * Same as the full overload with no window function and no window function span.
	 */
	protected void addEntityBasedOnReportsFuntionType(EntityFunctionType reportsFunctionType, MetaDataInfo columnDetails, String function, Boolean formulaColumn, ColumnType columnType, Double functionRank, Set<DimensionInfo> dimensionInfoSet, Set<MeasureInfo> measureInfoSet, SortType sortType, Span columnSpan, Span functionSpan, Set<EntityCategory> possibleEntityCategories) {
		addEntityBasedOnReportsFuntionType(reportsFunctionType, columnDetails, function, null, null, formulaColumn, columnType, functionRank, dimensionInfoSet, measureInfoSet, sortType, columnSpan, functionSpan, possibleEntityCategories);
	}

	/**
	 * Adds a table entity as a dimension with no function, formula flag, type or rank, marked
	 * explicit and spanning metaSpan. The DEFAULT sort means it is added only if no equal
	 * DimensionInfo is already in the set.
	 */
	protected void addTable(MetaDataInfo metaDataInformation, Span metaSpan, Set<DimensionInfo> dimensionInfoSet) {
		DimensionInfo dimensionInfo = getDimensionInfo(metaDataInformation, null, null, null, null, null, Boolean.TRUE, metaSpan, null);
		addToDimensionInfoList(dimensionInfoSet, dimensionInfo, SortType.DEFAULT);
	}

	/**
	 * Routes purely by function type: date or text dimension functions make a dimension, numeric
	 * functions make a measure, each only if its category is possible; any other type adds
	 * nothing.
	 */
	protected void addEntityBasedOnReportsFuntionType(EntityFunctionType reportsFunctionType, MetaDataInfo columnDetails, String function, String windowFunction, Span windowFunctionSpan, Boolean formulaColumn, ColumnType columnType, Double functionRank, Set<DimensionInfo> dimensionInfoSet, Set<MeasureInfo> measureInfoSet, SortType sortType, Span columnSpan, Span functionSpan, Set<EntityCategory> possibleEntityCategories) {

		if(reportsFunctionType == EntityFunctionType.DIMENSION_DATE_FUNCTION || reportsFunctionType == EntityFunctionType.DIMENSION_TEXT_FUNCTION){
			if(possibleEntityCategories.contains(EntityCategory.DIMENSION)){
				createAndAddDimensionInfo(columnDetails, function, functionRank, dimensionInfoSet, measureInfoSet, sortType, columnSpan, functionSpan, possibleEntityCategories);
			}
		}else if(reportsFunctionType == EntityFunctionType.MEASURE_NUMERIC_FUNCTION && possibleEntityCategories.contains(EntityCategory.MEASURE)){
			createAndAddMeasureInfo(columnDetails, function, windowFunction, windowFunctionSpan, functionRank, measureInfoSet, sortType, columnSpan, functionSpan);
		}

	}

	/**
	 * True only for FORMULA_COLUMN; a null property gives false.
	 */
	protected Boolean isFormulaColumn(ColumnProperty locationColumnProperty) {
		if (locationColumnProperty == ColumnProperty.FORMULA_COLUMN) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Wraps a single value so it can be passed where a token row is expected.
	 */
	protected String[] convertStringToStringArr(String value) {
		return new String[] { value };
	}

	/**
	 * LinkedHashSet keeps insertion order, so the value stays first if the caller adds more.
	 */
	protected Set<String> convertStringToSet(String value) {
		Set<String> set = new LinkedHashSet<>();
		set.add(value);
		return set;
	}

	/**
	 * Flattens each token row into one string with RAZUtil, keeping the row order; the result has
	 * one entry per row, so an empty input gives an empty array.
	 */
	protected String[] concatStrValues(String[][] values) {
		String[] strValues = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			strValues[i] = RAZUtil.concatStrValues(values[i]);
		}
		return strValues;
	}

	/**
	 * Explicit sort tokens win: the plugin's "ascending" or "descending" decides. If there are no
	 * tokens or the plugin returns anything else, the window function decides: "total percentage"
	 * gives DESCENDING, any other window function gives NO_SORT. With neither, the result is
	 * DEFAULT. Example: null tokens and window "running total" give NO_SORT.
	 */
	protected SortType getSortType(String[][] sortTokens, String windowFunction) {
		if (sortTokens != null) {
			ReportsSortTypePlugin reportsSortTypePlugin = new ReportsSortTypePlugin();
			String sortType = reportsSortTypePlugin.getSortType(sortTokens);

			if (sortType.equals("ascending")) {
				return SortType.ASCENDING;
			} else if (sortType.equals("descending")) {
				return SortType.DESCENDING;
			}
		}

		if (windowFunction != null) {
			if (windowFunction.equals("total percentage")) {
				return SortType.DESCENDING;
			} else {
				return SortType.NO_SORT;
			}
		}
		return SortType.DEFAULT;
	}

	/**
	 * Same as the full getMeasureInfo with no window function and no window function span.
	 */
	protected MeasureInfo getMeasureInfo(MetaDataInfo columnDetails, String function, Double functionRank, SortType sortType, Boolean isExplicitEntity, Span columnSpan, Span functionSpan) {
		return getMeasureInfo(columnDetails, function, null, null, functionRank, sortType, isExplicitEntity, columnSpan, functionSpan);
	}

	/**
	 * Builds a MeasureInfo whose formula flag comes from the column property and whose type, rank
	 * and sort are set from the arguments; the window function is set only when non-null.
	 */
	protected MeasureInfo getMeasureInfo(MetaDataInfo columnDetails, String function, String windowFunction, Span windowFunctionSpan, Double functionRank, SortType sortType, Boolean isExplicitEntity, Span columnSpan, Span functionSpan) {
		ColumnProperty columnProperty = columnDetails.getColumnProperty();
		ColumnType columnType = columnDetails.getColumnType();

		Boolean formulaColumn = false;
		if (columnProperty == ColumnProperty.FORMULA_COLUMN) {
			formulaColumn = true;
		}

		MeasureInfo measureInfo = new MeasureInfo(columnDetails, function, formulaColumn, isExplicitEntity, columnSpan, functionSpan);
		measureInfo.setColumnType(columnType);
		measureInfo.setFunctionRank(functionRank);
		measureInfo.setSortType(sortType);

		if (windowFunction != null) {
			measureInfo.setWindowFunction(windowFunction, windowFunctionSpan);
		}
		return measureInfo;
	}

	/**
	 * Unlike getMeasureInfo, the formula flag and column type come from the caller; addTable
	 * passes null for both.
	 */
	protected DimensionInfo getDimensionInfo(MetaDataInfo columnDetails, String function, Boolean formulaColumn, ColumnType locationColumnType, Double functionRank, SortType sortType, Boolean isExplicitEntity, Span columnSpan, Span functionSpan) {
		DimensionInfo dimensionInfo = new DimensionInfo(columnDetails, function, formulaColumn, isExplicitEntity, columnSpan, functionSpan);
		dimensionInfo.setColumnType(locationColumnType);
		dimensionInfo.setFunctionRank(functionRank);
		dimensionInfo.setSortType(sortType);
		return dimensionInfo;
	}

	// entities with an explicit sort are always added; default-sorted ones only once
	protected void addToDimensionInfoList(Set<DimensionInfo> dimensionInfoList, DimensionInfo dimensionInfo, SortType sortType) {
		if (sortType != SortType.DEFAULT) {
			dimensionInfoList.add(dimensionInfo);
		} else if (!dimensionInfoList.contains(dimensionInfo)) {
			dimensionInfoList.add(dimensionInfo);
		}
	}

	/**
	 * Same rule as for dimensions: an explicit sort adds the entry directly; a default sort adds
	 * it only when no equal MeasureInfo is present.
	 */
	protected void addToMeasureInfoList(Set<MeasureInfo> measureInfoSet, MeasureInfo measureInfo, SortType sortType) {
		if (sortType != SortType.DEFAULT) {
			measureInfoSet.add(measureInfo);
		} else if (!measureInfoSet.contains(measureInfo)) {
			measureInfoSet.add(measureInfo);
		}
	}

	/**
	 * Stands in for an entity with no column ID: the first primary column (fetched with the
	 * Boolean.TRUE flag), else the first of all table columns, else null. Any exception is logged
	 * and gives null.
	 */
	private MetaDataInfo getBestColumnDetails(IDHolder idHolder, List<RankedFunction> rankedFunctions, Long dbID, HttpServletRequest request) {

		try {
			MetaDataInfo [] primaryColumns = DataModelAPI.getPrimaryColumns(dbID, idHolder.getClusterID(), idHolder.getTableID(), Boolean.TRUE, request);
			if(primaryColumns.length > 0) {
				return primaryColumns[0];
			} else {
				MetaDataInfo [] tableColumns = DataModelAPI.getAllColumnsFromTable(dbID, idHolder.getClusterID(), idHolder.getTableID(), Boolean.TRUE, request);
				if(tableColumns.length > 0) {
					return tableColumns[0];
				} else {
					return null;
				}
			}

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while getting bestcolumns", e);
			return null;
		}
	}

	/**
	 * Adds one dimension or measure per ranked function for a column named without an explicit
	 * function span. Null rankedFunctions means nothing is added. A column with no ID is replaced
	 * by getBestColumnDetails, and null from that also means nothing is added. Every entry uses
	 * DEFAULT sort and null spans, so an entry equal to one already present is not added twice.
	 */
	protected void createAndAddDimMeaInfo(MetaDataInfo columnDetails, Set<DimensionInfo> dimensionInfoList, Set<MeasureInfo> measureInfoList, List<RankedFunction> rankedFunctions, Set<EntityCategory> possibleEntityCategories, Long dbID, HttpServletRequest request) {

		if(rankedFunctions != null) {
			// The property is read before any replacement, so the lookup/primary branch below
			// follows the original entity, while columnType comes from the replacement column.
			ColumnProperty columnProperty = columnDetails.getColumnProperty();
			Long columnID = columnDetails.getColumnID();
			if (columnID == null) {
				columnDetails = getBestColumnDetails(columnDetails.getIDHolder(), rankedFunctions, dbID, request);
			}

			if(columnDetails != null) {
				ColumnType columnType = columnDetails.getColumnType();

				for (RankedFunction rankedFunction : rankedFunctions) {
					String function = rankedFunction.getFunction();
					Double functionRank = rankedFunction.getFunctionRank();
					String windowFunction = rankedFunction.getWindowFunction();

					// different functions for different column types.
					if (columnProperty == ColumnProperty.LOOKUP || columnProperty == ColumnProperty.PRIMARY) {

						// Lookup and primary columns become a measure only for a function that
						// counts as a text-column measure; otherwise text and date give "actual",
						// numeric gives "dimension", and other types add nothing.
						if (function != null && EntityFunction.isMeasureFunOfTextCol(function)) {
							createAndAddMeasureInfo(columnDetails, function, windowFunction, null, functionRank, measureInfoList, SortType.DEFAULT, null, null);
						} else {
							if (RAZUtil.isEntityTypeText(columnType) || RAZUtil.isEntityTypeDate(columnType)) {
								createAndAddDimensionInfo(columnDetails, "actual", functionRank, dimensionInfoList, measureInfoList, SortType.DEFAULT, null, null, possibleEntityCategories);
							} else if (RAZUtil.isEntityTypeNumeric(columnType)) {
								createAndAddDimensionInfo(columnDetails, "dimension", functionRank, dimensionInfoList, measureInfoList, SortType.DEFAULT, null, null, possibleEntityCategories);
							}
						}

					} else {
						// Numeric and percent columns become a measure for a numeric-column
						// measure function, else a "dimension" dimension; this measure path uses
						// the overload without a window function.
						if (RAZUtil.isEntityTypeNumeric(columnType) || RAZUtil.isEntityTypePercent(columnType)) {
							if (function != null && EntityFunction.isMeasureFunOfNumCol(function)) {
								createAndAddMeasureInfo(columnDetails, function, functionRank, measureInfoList, SortType.DEFAULT, null, null);
							} else {
								createAndAddDimensionInfo(columnDetails, "dimension", functionRank, dimensionInfoList, measureInfoList, SortType.DEFAULT, null, null, possibleEntityCategories);
							}
						} else if (RAZUtil.isEntityTypeText(columnType)) {
							if (function != null && EntityFunction.isMeasureFunOfTextCol(function)) {
								createAndAddMeasureInfo(columnDetails, function, windowFunction, null, functionRank, measureInfoList, SortType.DEFAULT, null, null);
							} else {
								createAndAddDimensionInfo(columnDetails, "actual", functionRank, dimensionInfoList, measureInfoList, SortType.DEFAULT, null, null, possibleEntityCategories);
							}
						} else if (RAZUtil.isEntityTypeDate(columnType)) {
							if (function != null && EntityFunction.isMeasureFunOfTextCol(function)) {
								createAndAddMeasureInfo(columnDetails, function, windowFunction, null, functionRank, measureInfoList, SortType.DEFAULT, null, null);
							} else {
								createAndAddDimensionInfo(columnDetails, "year", functionRank, dimensionInfoList, measureInfoList, SortType.DEFAULT, null, null, possibleEntityCategories);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Formula columns never become dimensions: they become a measure if MEASURE is possible and
	 * are dropped otherwise, which is why the measure set is a parameter. Any other column becomes
	 * a DimensionInfo marked explicit, with its own type and the given sort.
	 */
	protected void createAndAddDimensionInfo(MetaDataInfo columnDetails, String function, Double functionRank, Set<DimensionInfo> dimensionInfoList, Set<MeasureInfo> measureInfoList, SortType sortType, Span columnSpan, Span functionSpan, Set<EntityCategory> possibleEntityCategories) {
		ColumnProperty columnProperty = columnDetails.getColumnProperty();
		ColumnType columnType = columnDetails.getColumnType();

		Boolean formulaColumn = false;
		if (columnProperty == ColumnProperty.FORMULA_COLUMN) {
			formulaColumn = true;
		}

		if (formulaColumn) {
			if(possibleEntityCategories.contains(EntityCategory.MEASURE)){
				MeasureInfo measureInfo = getMeasureInfo(columnDetails, function, functionRank, sortType, true, columnSpan, functionSpan);
				addToMeasureInfoList(measureInfoList, measureInfo, sortType);
			}
		} else {
			DimensionInfo dimensionInfo = getDimensionInfo(columnDetails, function, formulaColumn, columnType, functionRank, sortType, Boolean.TRUE, columnSpan, functionSpan);
			addToDimensionInfoList(dimensionInfoList, dimensionInfo, sortType);
		}
	}

	/**
	 * Same as the full createAndAddMeasureInfo with no window function and no window function
	 * span.
	 */
	protected void createAndAddMeasureInfo(MetaDataInfo columnDetails, String function, Double functionRank, Set<MeasureInfo> measureInfoList, SortType sortType, Span columnSpan, Span functionSpan) {
		createAndAddMeasureInfo(columnDetails, function, null, null, functionRank, measureInfoList, sortType, columnSpan, functionSpan);
	}

	/**
	 * Every measure built here is marked explicit; duplicates follow the sort rule in
	 * addToMeasureInfoList.
	 */
	protected void createAndAddMeasureInfo(MetaDataInfo columnDetails, String function, String windowFunction, Span windowFunctionSpan, Double functionRank, Set<MeasureInfo> measureInfoList, SortType sortType, Span columnSpan, Span functionSpan) {
		MeasureInfo measureInfo = getMeasureInfo(columnDetails, function, windowFunction, windowFunctionSpan, functionRank, sortType, Boolean.TRUE, columnSpan, functionSpan);
		addToMeasureInfoList(measureInfoList, measureInfo, sortType);
	}

	/**
	 * First element, or null for a null or empty array.
	 */
	protected MetaDataInfo getTopMostMetaDataInfo(MetaDataInfo[] metaDataInfoArr) {
		if (metaDataInfoArr != null && metaDataInfoArr.length > 0) {
			return metaDataInfoArr[0];
		}
		return null;
	}

	/**
	 * Adapts a function for a table's primary column. NO_TYPE is handled as PLAIN. Numeric or
	 * percent columns turn "sum" into "count" and keep other numeric functions; text or date
	 * columns turn any numeric function into "count". In both groups a text dimension function
	 * becomes "actual" and a date dimension function "datetime". A null function type or another
	 * column type returns existingFunction unchanged. Example: NUMBER with "average" stays
	 * "average"; PLAIN with "average" becomes "count".
	 */
	protected String getTablePrimaryColumnFunction(EntityFunctionType reportsFunctionType, ColumnType columnType, String existingFunction) {

		String function = existingFunction;
		if (columnType == ColumnType.NO_TYPE) {
			columnType = ColumnType.PLAIN;
		}

		if (RAZUtil.isEntityTypeNumeric(columnType) || RAZUtil.isEntityTypePercent(columnType)) {
			if (null != reportsFunctionType) {
				switch (reportsFunctionType) {
				case MEASURE_NUMERIC_FUNCTION:
					if (existingFunction.equals("sum")) {
						function = "count";
					}
					break;
				case DIMENSION_TEXT_FUNCTION:
					function = "actual";
					break;
				case DIMENSION_DATE_FUNCTION:
					function = "datetime";
					break;
				default:
					break;
				}
			}
		} else if (RAZUtil.isEntityTypeText(columnType) || RAZUtil.isEntityTypeDate(columnType)) {
			if (null != reportsFunctionType) {
				switch (reportsFunctionType) {
				case MEASURE_NUMERIC_FUNCTION:
					function = "count";
					break;
				case DIMENSION_TEXT_FUNCTION:
					function = "actual";
					break;
				case DIMENSION_DATE_FUNCTION:
					function = "datetime";
					break;
				default:
					break;
				}
			}
		}

		return function;

	}

	/**
	 * For a numeric function prefers the measure column, then the dimension column; for a text
	 * dimension function the reverse. The pick is a clone stamped with uniqueID. Any other
	 * function type, including a date dimension function, or a null type gives null.
	 */
	protected MetaDataInfo getTableBestColumn(EntityFunctionType reportsFunctionType, Integer uniqueID, MetaDataInfo bestDimensionColumn, MetaDataInfo bestMeasureColumn) {
		MetaDataInfo metaDataInformation = null;

		if (reportsFunctionType != null) {
			switch (reportsFunctionType) {
			case MEASURE_NUMERIC_FUNCTION:
				if (bestMeasureColumn != null) {
					MetaDataInfo tempMetaDataInfo = bestMeasureColumn.clone();
					RAZUtil.populateID(uniqueID, tempMetaDataInfo);

					metaDataInformation = tempMetaDataInfo;
				} else if (bestDimensionColumn != null) {
					MetaDataInfo tempMetaDataInfo = bestDimensionColumn.clone();
					RAZUtil.populateID(uniqueID, tempMetaDataInfo);

					metaDataInformation = tempMetaDataInfo;
				}
				break;
			case DIMENSION_TEXT_FUNCTION:
				if (bestDimensionColumn != null) {
					MetaDataInfo tempMetaDataInfo = bestDimensionColumn.clone();
					RAZUtil.populateID(uniqueID, tempMetaDataInfo);

					metaDataInformation = tempMetaDataInfo;
				} else if (bestMeasureColumn != null) {
					MetaDataInfo tempMetaDataInfo = bestMeasureColumn.clone();
					RAZUtil.populateID(uniqueID, tempMetaDataInfo);

					metaDataInformation = tempMetaDataInfo;
				}
				break;
			default:
				break;
			}
		}
		return metaDataInformation;
	}
	
	/**
	 * Only the first row of raw tokens is used. Null or empty tokens pass null to
	 * getMeasureFunction. Returns null when no ranked function comes back, so callers keep their
	 * own function.
	 */
	protected String getImplicitNumericFuntionForPrimaryColumnForFirstExplicitFunction(MetaDataInfo metaDataInformation, Span functionSpan, Long dbID, HttpServletRequest request, String[]... rawFunctionTokens ) {
		// take first explicit function if exists for PRIMARY and LOOKUP columns to
		// determine the implicit function for PRIMARY and LOOKUP columns.
		String [] firstRawFunction = null;
		if(rawFunctionTokens != null && rawFunctionTokens.length > 0) {
			firstRawFunction = rawFunctionTokens[0];
		}
		RankedFunction tempRankedFunction = EntityFunction.getMeasureFunction(metaDataInformation, firstRawFunction, functionSpan, dbID, request);
		if(tempRankedFunction != null) {
			return tempRankedFunction.getFunction();
		}		
		return null;
	}

	/**
	 * Returns a new array holding every element except the one at restrictedIndex, in the same
	 * order; an index outside the array gives a copy of all elements.
	 */
	public EntityInformation[] removeSpecifiedEntityInfo(EntityInformation[] entityInfoArr, int restrictedIndex) {

		List<EntityInformation> refinedEntityInformationList = new ArrayList<>();

		for (int i = 0; i < entityInfoArr.length; i++) {
			if (i != restrictedIndex) {
				refinedEntityInformationList.add(entityInfoArr[i]);
			}
		}
		return refinedEntityInformationList.toArray(new EntityInformation[refinedEntityInformationList.size()]);
	}

	/**
	 * Any exception is logged and gives null, so callers treat it like a table with no primary
	 * column.
	 */
	protected MetaDataInfo getBestPrimaryColumn(Long dbID, Long clusterID, Long tableID, HttpServletRequest request) {
		try {
			MetaDataInfo[] primaryColumns = DataModelAPI.getPrimaryColumns(dbID, clusterID, tableID, request);
			return getBestColumn(primaryColumns, dbID, clusterID, tableID, request);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while finding the best primary column,", e);
			return null;
		}
	}

	/**
	 * Same contract as getBestPrimaryColumn, applied to lookup columns.
	 */
	protected MetaDataInfo getBestLookupColumn(Long dbID, Long clusterID, Long tableID, HttpServletRequest request) {
		try {
			MetaDataInfo[] lookupColumns = DataModelAPI.getLookupColumns(dbID, clusterID, tableID, request);
			return getBestColumn(lookupColumns, dbID, clusterID, tableID, request);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while finding the best lookup column,", e);
			return null;
		}
	}
	
	/**
	 * One candidate is returned as is. With several, the table's column order (from
	 * getAllColumnsFromTable with Boolean.TRUE) decides: the first table column whose IDHolder
	 * matches a candidate wins. Example: candidates A and B, table order C, B, A gives B. An empty
	 * array, no match, or an exception gives null. Matching relies on IDHolder equality and
	 * hashing, and a repeated IDHolder keeps the last candidate put into the map.
	 */
	private MetaDataInfo getBestColumn(MetaDataInfo [] targetCols, Long dbID, Long clusterID, Long tableID, HttpServletRequest request ) {

		try {
			if (targetCols.length == 1) {
				return targetCols[0];
			} else {
				if (targetCols.length > 0) {
					Map<IDHolder, MetaDataInfo> primaryColIDHolderMetaDataInfo = new HashMap<>();
					for (MetaDataInfo primaryCol : targetCols) {
						primaryColIDHolderMetaDataInfo.put(primaryCol.getIDHolder(), primaryCol);
					}

					MetaDataInfo[] bestColumns = DataModelAPI.getAllColumnsFromTable(dbID, clusterID, tableID, Boolean.TRUE, request);

					for (MetaDataInfo metaDataInformation : bestColumns) {
						if (primaryColIDHolderMetaDataInfo.containsKey(metaDataInformation.getIDHolder())) {
							return primaryColIDHolderMetaDataInfo.get(metaDataInformation.getIDHolder());
						}
					}
				}
			}
			return null;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while finding the best primary column", e);
			return null;
		}
	}

	/**
	 * Checks only the first raw token row, joined by RAZUtil and tested with
	 * EntityFunction.isFunctionTotal; null, empty or a null first row gives false.
	 */
	private Boolean isFirstFunctionTotal(String[]... rawFunctionTokens) {
		if(rawFunctionTokens != null && rawFunctionTokens.length > 0) {
			//check whether first raw function is a total functions
			if(rawFunctionTokens[0] != null && EntityFunction.isFunctionTotal(RAZUtil.concatStrValues(rawFunctionTokens[0]))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * With at least one token row, asks getMeasureFunction about the first row; with none, asks it
	 * with null tokens. A non-null function from that call is returned, otherwise "sum". Example:
	 * tokens whose first row yields "max" return "max"; a first row yielding nothing returns
	 * "sum".
	 */
	private String getMeasureFunctionForFirstRawFunction(MetaDataInfo tempMetaDataInfo, Span functionSpan, Long dbID, HttpServletRequest request, String[]... rawFunctionTokens ) {
		String function;
		if(rawFunctionTokens != null && rawFunctionTokens.length > 0) {
			// getting implicit function for first explicit function
			RankedFunction tempRankedFunction = EntityFunction.getMeasureFunction(tempMetaDataInfo, rawFunctionTokens[0], functionSpan, dbID, request);
			if(tempRankedFunction != null && tempRankedFunction.getFunction() != null) {
				return tempRankedFunction.getFunction();
			}

		} else {
			// getting implicit function when there is no explicit function
			RankedFunction tempRankedFunction = EntityFunction.getMeasureFunction(tempMetaDataInfo, null, functionSpan, dbID, request);
			if(tempRankedFunction.getFunction() != null) {
				return tempRankedFunction.getFunction();
			}				
		}			
		function = "sum";
		return function;
	}

	/**
	 * Counts entries whose value is a QDDimension or QDMeasure; null values and other types are
	 * skipped. More than one gives TRUE, e.g. one dimension and one measure count as 2. A null map
	 * gives FALSE, while any exception is logged and gives TRUE.
	 */
	protected Boolean containsMultipleDimensionsOrMeasures(HashMap<Integer, QDEntityInfo> idWiseQueryDetails) {
		// checks whether the query has more than one dimension or measure in total
		try {
			int dimMeaCounter = 0;
			if (idWiseQueryDetails != null) {
				for (Iterator<Map.Entry<Integer, QDEntityInfo>> iterator = idWiseQueryDetails.entrySet().iterator(); iterator.hasNext();) {
					Map.Entry<Integer, QDEntityInfo> entry = iterator.next();
					QDEntityInfo qdEntityInfo = entry.getValue();
					if (qdEntityInfo != null && (qdEntityInfo instanceof QDDimension || qdEntityInfo instanceof QDMeasure)) {
						dimMeaCounter++;
					}
				}
			}
			if (dimMeaCounter > 1) {
				return Boolean.TRUE;
			} else {
				return Boolean.FALSE;
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while checking whether the query has multiple dimensions or measures", e);
			return Boolean.TRUE;
		}
	}

	/**
	 * TRUE as soon as one ranked function has a rank of exactly 1.0; a null or empty list, or one
	 * without such a rank, gives FALSE.
	 */
	protected Boolean isExternalFunctionPresent(List<RankedFunction> rankedFunctions) {
		if (rankedFunctions != null) {
			for (RankedFunction rankedFunction : rankedFunctions) {
				if (rankedFunction.getFunctionRank().doubleValue() == 1.0) {
					return Boolean.TRUE;
				}
			}
		}
		return Boolean.FALSE;
	}
}
