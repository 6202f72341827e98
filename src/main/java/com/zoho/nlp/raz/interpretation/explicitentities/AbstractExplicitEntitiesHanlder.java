/*
 * Resolves a matched entity and its ranked aggregation functions to a concrete column and
 * function, then records the result as dimension or measure entries. getMeasureTableColumn and
 * getDimensionTableColumn fetch candidate columns from the data-model APIs for each ranked
 * function. They walk a fixed priority chain, handing measure functions of rank 1.0 to the two
 * private pair helpers, and write the resolved function back into the RankedFunction. addEntity,
 * addEntitiesUsingFrequency, addEntityBasedOnReportsFuntionType and createAndAddDimMeaInfo choose
 * dimension or measure from the preferred entity, the possible categories, the column property and
 * the column type. They all end in createAndAddDimensionInfo or createAndAddMeasureInfo, which
 * merge into caller-owned sets through the addTo*List rules. The remaining helpers pick sort
 * types, build top-N criteria, find best primary or lookup columns and count dimensions and
 * measures in query details.
 */
package com.zoho.nlp.raz.interpretation.explicitentities;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.analytics.interpretation.AnalyticsInterpretationUtil;
import com.zoho.nlp.analytics.mapper.AnalyticsEntityInfo;
import com.zoho.nlp.dataholder.CriteriaInfo;
import com.zoho.nlp.dataholder.DimensionInfo;
import com.zoho.nlp.dataholder.MeasureInfo;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.dataholder.QDCriteriaType;
import com.zoho.nlp.dataholder.SortType;
import com.zoho.nlp.datamodel.DataModelAPI;
import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.datamodel.meta.ColumnProperty;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.function.RankedFunction;
import com.zoho.nlp.interpretation.AxisPosition;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.raz.EntityCategory;
import com.zoho.nlp.raz.analytics.ReportsSortTypePlugin;
import com.zoho.nlp.raz.concepts.RAZConceptType;
import com.zoho.nlp.raz.dataholder.core.QDDimension;
import com.zoho.nlp.raz.dataholder.core.QDMeasure;
import com.zoho.nlp.raz.datamodelapi.RAZDataModelAPI;
import com.zoho.nlp.raz.function.EntityFunction;
import com.zoho.nlp.raz.function.EntityFunction.EntityFunctionType;
import com.zoho.nlp.raz.function.RAZFunctionFinderUtil;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import com.zoho.nlp.translation.datastructure.topbot.TopBottomCriteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

/**
 * Holds no state besides the logger, so every method works only on its arguments and on the sets
 * and ranked functions passed in, which it may change in place.
 */
public class AbstractExplicitEntitiesHanlder {

	/**
	 * Used by the column lookups and the entity counters that catch exceptions and return a
	 * fallback value instead of rethrowing.
	 */
	private static final Logger LOGGER = Logger.getLogger(AbstractExplicitEntitiesHanlder.class.getName());

	/**
	 * Picks a column for a measure function other than count, distinct count or total. The order
	 * is: default measure, first best measure, primary, default dimension, meta-matched, first
	 * name, first text, first date, lookup. Measure-like picks keep the given function. Primary
	 * and lookup picks take a measure function derived from the first raw token group when one is
	 * found. Dimension-like picks always take the refined total function of the chosen column. For
	 * example, with no default measure, no measure columns and a primary column present, the
	 * primary clone is returned with the derived function.
	 */
	private Pair<MetaDataInfo,String> getMetaDataInfoFunctionForOtherThanCountDCTotalFunctionsOverTable(MetaDataInfo metaDataInformation , Span functionSpan , MetaDataInfo bestPrimaryColumn , MetaDataInfo bestLookupColumn , MetaDataInfo defaultDimensionColumn , MetaDataInfo defaultMeasureColumn , MetaDataInfo bestMetaMatchedColumn , MetaDataInfo[] bestNameColumns , MetaDataInfo[] bestTextColumns , MetaDataInfo[] bestMeasureColumns , MetaDataInfo[] bestDateColumns , String function , DBDetails dbDetails , String[]... rawFunctionTokens) {
		MetaDataInfo targetMetaDataInfo = null;
		if(defaultMeasureColumn != null) {
			// Each branch clones its candidate, because the caller later sets ID, match span and
			// query on whatever this returns.
			targetMetaDataInfo = defaultMeasureColumn.clone();
		}else if(bestMeasureColumns.length > 0) {
			targetMetaDataInfo = bestMeasureColumns[0].clone();
		}else if(bestPrimaryColumn != null) {
			targetMetaDataInfo = bestPrimaryColumn.clone();
			// A null result means no measure function matched the raw tokens, so the caller's
			// function is kept.
			String tempFunction = getImplicitNumericFuntionForPrimaryColumnForFirstExplicitFunction(targetMetaDataInfo, functionSpan, dbDetails, rawFunctionTokens);
			if(tempFunction != null) {
				function = tempFunction;
			}
		}else if(defaultDimensionColumn != null) {
			targetMetaDataInfo = defaultDimensionColumn.clone();
			// For these dimension-like candidates the caller's function is discarded, whatever it
			// was, and replaced by the refined total function computed from the chosen column
			// itself.
			function = AnalyticsInterpretationUtil.getFunctionTypeInString(RAZFunctionFinderUtil.getRefinedFunctionForPrimaryColumnForRawTotalFunction(targetMetaDataInfo));
		}else if(bestMetaMatchedColumn != null) {
			targetMetaDataInfo = bestMetaMatchedColumn.clone();
			function = AnalyticsInterpretationUtil.getFunctionTypeInString(RAZFunctionFinderUtil.getRefinedFunctionForPrimaryColumnForRawTotalFunction(targetMetaDataInfo));
		}else if(bestNameColumns.length > 0) {
			targetMetaDataInfo = bestNameColumns[0].clone();
			function = AnalyticsInterpretationUtil.getFunctionTypeInString(RAZFunctionFinderUtil.getRefinedFunctionForPrimaryColumnForRawTotalFunction(targetMetaDataInfo));
		}else if(bestTextColumns.length > 0) {
			targetMetaDataInfo = bestTextColumns[0].clone();
			function = AnalyticsInterpretationUtil.getFunctionTypeInString(RAZFunctionFinderUtil.getRefinedFunctionForPrimaryColumnForRawTotalFunction(targetMetaDataInfo));
		}else if(bestDateColumns.length > 0) {
			targetMetaDataInfo = bestDateColumns[0].clone();
			function = AnalyticsInterpretationUtil.getFunctionTypeInString(RAZFunctionFinderUtil.getRefinedFunctionForPrimaryColumnForRawTotalFunction(targetMetaDataInfo));
		}else if(bestLookupColumn != null) {
			targetMetaDataInfo = bestLookupColumn.clone();
			String tempFunction = getImplicitNumericFuntionForPrimaryColumnForFirstExplicitFunction(targetMetaDataInfo, functionSpan, dbDetails, rawFunctionTokens);
			if(tempFunction != null) {
				function = tempFunction;
			}
		}
		
		// When no candidate exists at all, the first element is null and the function comes back
		// unchanged; callers then record nothing for this ranked function.
		return new Pair<>(targetMetaDataInfo, function);
	}
	
	/**
	 * Picks a column for count, distinct count or a total-like first raw function. The order is:
	 * primary, lookup, default dimension, default measure, meta-matched, then first name, text,
	 * measure, date. The function is replaced only when the first raw token group is a total;
	 * otherwise count or dc stays. A measure candidate is the exception: its function always comes
	 * from the raw tokens, falling back to sum.
	 */
	private Pair<MetaDataInfo,String> getMetaDataInfoFunctionForCountDCTotalFunctionsOverTable(MetaDataInfo metaDataInformation, 
			Span functionSpan, MetaDataInfo bestPrimaryColumn, MetaDataInfo bestLookupColumn,
			MetaDataInfo defaultDimensionColumn, MetaDataInfo defaultMeasureColumn, MetaDataInfo bestMetaMatchedColumn, 
			MetaDataInfo[] bestNameColumns, MetaDataInfo[] bestTextColumns, MetaDataInfo[] bestMeasureColumns, 
			MetaDataInfo[] bestDateColumns , String function , DBDetails dbDetails ,String[]... rawFunctionTokens) {
		
		// Computed once from the first raw token group only; later groups never affect the choice.
		Boolean isFirstFunctionTotal = isFirstFunctionTotal(rawFunctionTokens);
		
		MetaDataInfo targetMetaDataInfo = null;
		if(bestPrimaryColumn != null) {
			targetMetaDataInfo = bestPrimaryColumn.clone();
			if(isFirstFunctionTotal) {
				// The refined total function is computed from the incoming entity, not from the
				// cloned primary column, so the function follows the matched entity's type.
				function = AnalyticsInterpretationUtil.getFunctionTypeInString(RAZFunctionFinderUtil.getRefinedFunctionForPrimaryColumnForRawTotalFunction(metaDataInformation));
			}
		}else if(bestLookupColumn != null) {
			targetMetaDataInfo = bestLookupColumn.clone();
			if(isFirstFunctionTotal) {
				// Lookup picks use the lookup-specific refinement, unlike every other branch here.
				function = AnalyticsInterpretationUtil.getFunctionTypeInString(RAZFunctionFinderUtil.getRefinedFunctionForLookupColumnForRawTotalFunction(metaDataInformation));
			}
		}else if(defaultDimensionColumn != null) {
			targetMetaDataInfo = defaultDimensionColumn.clone();
			if(isFirstFunctionTotal) {
				function = AnalyticsInterpretationUtil.getFunctionTypeInString(RAZFunctionFinderUtil.getRefinedFunctionForPrimaryColumnForRawTotalFunction(metaDataInformation));
			}
		}else if(defaultMeasureColumn != null) {
			targetMetaDataInfo = defaultMeasureColumn.clone();
			if(isFirstFunctionTotal) {
				// Returns the measure function matched from the first raw tokens, or sum when none
				// matches.
				function = getMeasureFunctionForFirstRawFunction(targetMetaDataInfo, functionSpan, dbDetails, rawFunctionTokens);
			}
		}else if(bestMetaMatchedColumn != null) {
			targetMetaDataInfo = bestMetaMatchedColumn.clone();
			if(isFirstFunctionTotal) {
				function = AnalyticsInterpretationUtil.getFunctionTypeInString(RAZFunctionFinderUtil.getRefinedFunctionForPrimaryColumnForRawTotalFunction(metaDataInformation));
			}
		}else {
			// The flag makes these ifs behave like an else-if chain, so the first non-empty list
			// wins in the order name, text, measure, date.
			Boolean bestColumnSet = Boolean.FALSE;
			if(bestNameColumns.length > 0) {
				targetMetaDataInfo = bestNameColumns[0].clone();
				if(isFirstFunctionTotal) {
					function = AnalyticsInterpretationUtil.getFunctionTypeInString(RAZFunctionFinderUtil.getRefinedFunctionForPrimaryColumnForRawTotalFunction(metaDataInformation));
				}
				bestColumnSet = Boolean.TRUE;
			}
			if(!bestColumnSet && bestTextColumns.length > 0) {
				targetMetaDataInfo = bestTextColumns[0].clone();
				if(isFirstFunctionTotal) {
					function = AnalyticsInterpretationUtil.getFunctionTypeInString(RAZFunctionFinderUtil.getRefinedFunctionForPrimaryColumnForRawTotalFunction(metaDataInformation));
				}
				bestColumnSet = Boolean.TRUE;
			}
			if(!bestColumnSet && bestMeasureColumns.length > 0) {
				targetMetaDataInfo = bestMeasureColumns[0].clone();
				bestColumnSet = Boolean.TRUE;
				// This fallback does not check isFirstFunctionTotal, so a plain count over a table
				// that has only measure columns is replaced by the raw-token measure function or
				// sum.
				function = getMeasureFunctionForFirstRawFunction(targetMetaDataInfo, functionSpan, dbDetails, rawFunctionTokens);
			}
			if(!bestColumnSet && bestDateColumns.length > 0) {
				targetMetaDataInfo = bestDateColumns[0].clone();
				if(isFirstFunctionTotal) {
					function = AnalyticsInterpretationUtil.getFunctionTypeInString(RAZFunctionFinderUtil.getRefinedFunctionForPrimaryColumnForRawTotalFunction(metaDataInformation));
				}
			}
		}
		
		return new Pair<>(targetMetaDataInfo, function);
	}
	
	/**
	 * Resolves a table-level entity used with measure functions to one concrete column per ranked
	 * function. Each function's resolved text is written back into its RankedFunction. The result
	 * is the column chosen for the last ranked function that found one. It is null for an empty
	 * list, or when no ranked function found a column. uniqueID feeds only getTableBestColumn; the
	 * IDs set on the chosen column come from the incoming entity.
	 */
	protected MetaDataInfo getMeasureTableColumn(List<RankedFunction> rankedFunctions, MetaDataInfo metaDataInformation, Span matchSpan, String query, String[][] rawFunctionTokens , Integer uniqueID , DBDetails dBDetails , Long clusterID , Long tableID) throws Exception {
		
		MetaDataInfo refinedMetaDataInformation = null;
		// All candidate lists are fetched again for every ranked function, since the branch taken
		// depends on that function's rank and type.
		for (RankedFunction rankedFunction : rankedFunctions) {
			Double functionRank = rankedFunction.getFunctionRank();
			Span functionSpan = rankedFunction.getFunctionSpan();
			String function = rankedFunction.getFunction();
			String windowFunction = rankedFunction.getWindowFunction();
			
			// The function's class, measure numeric or dimension text or date, decides which
			// branch below runs.
			EntityFunction.EntityFunctionType reportsFunctionType = EntityFunction.getEntityFunctionType(function);
            
			MetaDataInfo defaultDimensionColumn =  RAZDataModelAPI.getDefaultDimensionMetaCandidates(dBDetails , clusterID , tableID);
            MetaDataInfo defaultMeasureColumn = RAZDataModelAPI.getDefaultMeasureMetaCandidates(dBDetails , clusterID , tableID);
            MetaDataInfo[] bestNameColumns = DataModelAPI.getMetaCandidatesByScalarType(Datatype.NAME, dBDetails , clusterID , tableID);
            MetaDataInfo[] bestMeasureColumns = DataModelAPI.getMetaCandidatesByType(RAZUtil.getMeasureColumnTypes(), Boolean.TRUE, dBDetails , clusterID , tableID);
        	MetaDataInfo[] bestDateColumns = DataModelAPI.getMetaCandidatesByType(DataModelUtil.getDateDimensionColumnTypes(), Boolean.TRUE, dBDetails , clusterID , tableID);
    		MetaDataInfo[] bestTextColumns = DataModelAPI.getMetaCandidatesByType(DataModelUtil.getTextDimensionColumnTypes(), Boolean.TRUE, dBDetails , clusterID , tableID);
    		MetaDataInfo[] primaryColumns = DataModelAPI.getPrimaryColumns(dBDetails, clusterID, tableID,Boolean.TRUE);
        	MetaDataInfo[] lookupColumns = DataModelAPI.getLookupColumns(dBDetails , clusterID , tableID,Boolean.TRUE);
        	
        	MetaDataInfo bestPrimaryColumn = null;
    		MetaDataInfo bestLookupColumn = null;
        	MetaDataInfo bestMetaMatchedColumn = null;
        	// Groups the candidates found for the table's name by column type. Only numeric-typed
        	// groups are kept, and the first of them in the map's iteration order becomes the
        	// meta-matched candidate.
        	Map<ColumnType , MetaDataInfo[]> metaStartingWithTableName = DataModelAPI.getMetaCandidatesThatStartWith(metaDataInformation.getTableName(), dBDetails , tableID);
        	if(metaStartingWithTableName != null && !metaStartingWithTableName.isEmpty()) {
        		MetaDataInfo[] bestColumnMatchedWithTableName = getMeasureColumns(metaStartingWithTableName);
            	if(bestColumnMatchedWithTableName != null && bestColumnMatchedWithTableName.length > 0) {
            		bestMetaMatchedColumn = bestColumnMatchedWithTableName[0];
            	}
        	}
        	
        	// Takes the first primary column whose own isPrimaryOrLookupColumn flag is false; if
        	// every primary column has the flag set, none is kept at this point.
        	if(primaryColumns != null && primaryColumns.length > 0) {
        		for (MetaDataInfo primaryColumn : primaryColumns) {
					if (!primaryColumn.isPrimaryOrLookupColumn()) {
						bestPrimaryColumn = primaryColumn;
						break;
					}
				}
        	}
        	MetaDataInfo targetMetaDataInfo = null;
        	// Rank exactly 1.0 is the only rank that honours the given function's type; any other
        	// rank takes the column-led branch further down.
        	if(functionRank.equals(1.0)) {
        		if(reportsFunctionType == EntityFunctionType.MEASURE_NUMERIC_FUNCTION) {
        			// For measure functions the primary choice is reset to the first primary
        			// column, overriding the filtered pick above, and the first lookup column
        			// becomes a candidate.
        			if(primaryColumns != null && primaryColumns.length > 0) {
        				bestPrimaryColumn = primaryColumns[0];
        			}
        			if(lookupColumns != null && lookupColumns.length > 0) {
        				bestLookupColumn = lookupColumns[0];
        			}
        			Boolean isFirstFunctionTotal = isFirstFunctionTotal(rawFunctionTokens);
        			// The total check reads the raw tokens, not the function string, so a function
        			// such as sum still takes this path when the first raw token group is a total
        			// word.
        			if(function.equals("count") || function.equals("distinct count") || function.equals("dc") || isFirstFunctionTotal) {
        				// count, distinct count and total functions prefer primary and lookup columns
        				Pair<MetaDataInfo,String> metaDataInfoFunctionPair = getMetaDataInfoFunctionForCountDCTotalFunctionsOverTable(metaDataInformation, functionSpan, bestPrimaryColumn, bestLookupColumn, defaultDimensionColumn, defaultMeasureColumn, bestMetaMatchedColumn, bestNameColumns, bestTextColumns, bestMeasureColumns, bestDateColumns, function, dBDetails,  rawFunctionTokens);
						targetMetaDataInfo = metaDataInfoFunctionPair.getFirst();
						function = metaDataInfoFunctionPair.getSecond();
        			}else {
        				// other measure functions prefer measure columns
        				Pair<MetaDataInfo,String> metaDataInfoFunctionPair = getMetaDataInfoFunctionForOtherThanCountDCTotalFunctionsOverTable(metaDataInformation, functionSpan, bestPrimaryColumn, bestLookupColumn, defaultDimensionColumn, defaultMeasureColumn, bestMetaMatchedColumn, bestNameColumns, bestTextColumns, bestMeasureColumns, bestDateColumns, function, dBDetails ,rawFunctionTokens);
        				targetMetaDataInfo = metaDataInfoFunctionPair.getFirst();
						function = metaDataInfoFunctionPair.getSecond();
        			}
        		}else {
        			if(bestPrimaryColumn != null) {
	        			targetMetaDataInfo = bestPrimaryColumn.clone();
	        			
	        			// The dimension function is re-derived from the first raw token group, and
	        			// replaced only when exactly one candidate comes back; zero or several
	        			// keep the given function.
	        			RankedFunction[] tempRankedFunctions = EntityFunction.getDimensionFunctions(targetMetaDataInfo,rawFunctionTokens[0],functionSpan, dBDetails);
        				if(tempRankedFunctions != null && tempRankedFunctions.length == 1) {
        					function = tempRankedFunctions[0].getFunction();
        				}
	        		}else if(bestLookupColumn != null) {
	        			targetMetaDataInfo = bestLookupColumn.clone();
	        			
	        			RankedFunction[] tempRankedFunctions = EntityFunction.getDimensionFunctions(targetMetaDataInfo,rawFunctionTokens[0],functionSpan, dBDetails);
        				if(tempRankedFunctions != null && tempRankedFunctions.length == 1) {
        					function = tempRankedFunctions[0].getFunction();
        				}
	        		}else {
	        			// With no primary or lookup candidate, the default measure or default
	        			// dimension is chosen by function type. A date dimension function finds
	        			// nothing here.
	        			MetaDataInfo bestTableColumn = getTableBestColumn(reportsFunctionType, uniqueID, defaultDimensionColumn, defaultMeasureColumn);
	        			if(bestTableColumn != null) {
	        				targetMetaDataInfo = bestTableColumn.clone();
	        				RankedFunction[] tempRankedFunctions = EntityFunction.getDimensionFunctions(targetMetaDataInfo,rawFunctionTokens[0],functionSpan, dBDetails);
	        				if(tempRankedFunctions != null && tempRankedFunctions.length == 1) {
	        					function = tempRankedFunctions[0].getFunction();
	        				}
	        			}
	        		}
        		}
        	}else {
        		// Rank other than 1.0 prefers columns in the order: primary, default measure,
        		// default dimension, lookup, meta-matched, then the typed lists. The function is
        		// re-derived from the raw tokens for the chosen column.
        		if(bestPrimaryColumn != null) {
        			targetMetaDataInfo = bestPrimaryColumn.clone();
        			String tempFunction = getImplicitNumericFuntionForPrimaryColumnForFirstExplicitFunction(targetMetaDataInfo, functionSpan, dBDetails, rawFunctionTokens);
        			if(tempFunction != null) {
        				function = tempFunction;
        			}
        		}else if(defaultMeasureColumn != null) {
        			targetMetaDataInfo = defaultMeasureColumn.clone();
        			function = getMeasureFunctionForFirstRawFunction(targetMetaDataInfo, functionSpan, dBDetails, rawFunctionTokens);
        		}else if(defaultDimensionColumn != null) {
                	targetMetaDataInfo = defaultDimensionColumn.clone();
                	function = getMeasureFunctionForFirstRawFunction(targetMetaDataInfo, functionSpan, dBDetails, rawFunctionTokens);
                }else if(bestLookupColumn != null) {
        			targetMetaDataInfo = bestLookupColumn.clone();
        			String tempFunction = getImplicitNumericFuntionForPrimaryColumnForFirstExplicitFunction(targetMetaDataInfo, functionSpan, dBDetails, rawFunctionTokens);
        			if(tempFunction != null) {
        				function = tempFunction;
        			}
        		}else if(bestMetaMatchedColumn != null) {
        			targetMetaDataInfo = bestMetaMatchedColumn.clone();
        			// getMeasureFunction is asked with the first raw token group; a null result
        			// keeps the given function.
        			RankedFunction tempRankedFunctions = EntityFunction.getMeasureFunction(targetMetaDataInfo, rawFunctionTokens[0], functionSpan , dBDetails);
        			if(tempRankedFunctions != null) {
        				function = tempRankedFunctions.getFunction();
        			}
        		}else {
        			// Fallback order is measure, name, text, date. If every list is empty the
        			// target stays null and nothing is written back below.
        			Boolean bestColumnSet = Boolean.FALSE;
        			if(bestMeasureColumns.length > 0) {
        				targetMetaDataInfo = bestMeasureColumns[0].clone();
        				bestColumnSet = Boolean.TRUE;
        			}
        			if(!bestColumnSet && bestNameColumns.length > 0) {
        				targetMetaDataInfo = bestNameColumns[0].clone();
        				bestColumnSet = Boolean.TRUE;
        			}
        			if(!bestColumnSet && bestTextColumns.length > 0) {
        				targetMetaDataInfo = bestTextColumns[0].clone();
        				bestColumnSet = Boolean.TRUE;
        			}
        			if(!bestColumnSet && bestTextColumns.length > 0) {
        				targetMetaDataInfo = bestTextColumns[0].clone();
        				bestColumnSet = Boolean.TRUE;
        			}
        			if(!bestColumnSet && bestDateColumns.length > 0) {
        				targetMetaDataInfo = bestDateColumns[0].clone();
        			}
        			function = getMeasureFunctionForFirstRawFunction(targetMetaDataInfo, functionSpan, dBDetails, rawFunctionTokens);
        		}
        	}
        	// The chosen column gets the incoming entity's unique ID, span and query. The ranked
        	// function is rewritten in place, so the caller sees the resolved function through its
        	// own list.
        	if(targetMetaDataInfo != null) {
	    		RAZUtil.populateID(metaDataInformation.getUniqueID(), targetMetaDataInfo);
	    		refinedMetaDataInformation = targetMetaDataInfo;
	    		refinedMetaDataInformation.setMatchSpan(matchSpan);
	    		refinedMetaDataInformation.setQuery(query);
	    		rankedFunction.setFunction(function, functionSpan);
	    		// The window function keeps its original value but is re-set with the current
	    		// function span.
	    		rankedFunction.setWindowFunction(windowFunction, functionSpan);
            }
		}
		return refinedMetaDataInformation;
	}
	
	/**
	 * Maps a column type to a table function: text or date gives actual, a measure type gives
	 * dimension, and any other type, or a null type, returns the given default.
	 */
	@SuppressWarnings("unused")
	private String getMeasureTaggedTableExplicitTextFunction(String defaultFunction,ColumnType columnType){
		if(columnType!=null){
            if (DataModelUtil.isEntityTypeText(columnType) || DataModelUtil.isEntityTypeDate(columnType)) {
            	return "actual";
            } else if(RAZUtil.isEntityTypeMeasure(columnType)) {
            	return "dimension";
            }
            return defaultFunction;
        }
        return defaultFunction;
	}
	
	/**
	 * Resolves a table-level entity to one column per ranked function, leaning toward dimension
	 * columns. Rank 1.0 measure functions go to the same pair helpers as getMeasureTableColumn.
	 * Every other case runs one fallback chain. The return value and the write-back into each
	 * RankedFunction follow the same rule as getMeasureTableColumn, without the window function
	 * reset.
	 */
	protected MetaDataInfo getDimensionTableColumn(List<RankedFunction> rankedFunctions, MetaDataInfo metaDataInformation, Span matchSpan, String query, Boolean areEmptyMeasures , String[] rawFunctionTokens, Integer uniqueID, DBDetails dBDetails, Long clusterID, Long tableID) throws Exception{
	
		MetaDataInfo refinedMetaDataInformation = null;
		for (RankedFunction rankedFunction : rankedFunctions) {
			Double functionRank = rankedFunction.getFunctionRank();
			Span functionSpan = rankedFunction.getFunctionSpan();
			String function = rankedFunction.getFunction();
			
			EntityFunction.EntityFunctionType reportsFunctionType = EntityFunction.getEntityFunctionType(function);
			
			MetaDataInfo[] bestNameColumns = DataModelAPI.getMetaCandidatesByScalarType(Datatype.NAME, dBDetails , clusterID , tableID);
            MetaDataInfo[] bestTextColumns = DataModelAPI.getMetaCandidatesByType(DataModelUtil.getTextDimensionColumnTypes(), Boolean.TRUE, dBDetails , clusterID , tableID);
            MetaDataInfo[] bestDateColumns = DataModelAPI.getMetaCandidatesByType(DataModelUtil.getDateDimensionColumnTypes(), Boolean.TRUE, dBDetails , clusterID , tableID);
            MetaDataInfo[] bestMeasureColumns = DataModelAPI.getMetaCandidatesByType(RAZUtil.getMeasureColumnTypes(), Boolean.TRUE, dBDetails , clusterID , tableID);
            MetaDataInfo defaultDimensionColumn = RAZDataModelAPI.getDefaultDimensionMetaCandidates(dBDetails , clusterID , tableID);
            MetaDataInfo defaultMeasureColumn = RAZDataModelAPI.getDefaultMeasureMetaCandidates(dBDetails , clusterID , tableID);
        	RAZDataModelAPI.getDefaultDateMetaCandidates(dBDetails , clusterID , tableID);
        	
        	MetaDataInfo[] primaryColumns = DataModelAPI.getPrimaryColumns(dBDetails, clusterID, tableID,Boolean.TRUE);
        	DataModelAPI.getLookupColumns(dBDetails , clusterID , tableID,Boolean.TRUE);
        	
        	MetaDataInfo bestPrimaryColumn = null;
    		MetaDataInfo bestLookupColumn = null;
    		// Unlike the measure variant, the meta-matched candidate here is the first text-typed
    		// column among those returned for the table's name.
    		MetaDataInfo bestMetaMatchedTextColumn = null;
        	Map<ColumnType , MetaDataInfo[]> metaStartingWithTableName = DataModelAPI.getMetaCandidatesThatStartWith(metaDataInformation.getTableName(), dBDetails , tableID);
        	if(metaStartingWithTableName != null && !metaStartingWithTableName.isEmpty()) {
        		MetaDataInfo[] bestTextColumnMatchedWithTableName = getTextColumns(metaStartingWithTableName);
            	if(bestTextColumnMatchedWithTableName != null && bestTextColumnMatchedWithTableName.length > 0) {
            		bestMetaMatchedTextColumn = bestTextColumnMatchedWithTableName[0];
            	}
        	}
        	
        	// Same primary filter as in getMeasureTableColumn: the first primary column without
        	// the primary-or-lookup flag.
        	if(primaryColumns != null && primaryColumns.length > 0) {
        		for (MetaDataInfo primaryColumn : primaryColumns) {
					if (!primaryColumn.isPrimaryOrLookupColumn()) {
						bestPrimaryColumn = primaryColumn;
						break;
					}
				}
        	}
        	MetaDataInfo targetMetaDataInfo = null;
            
        	// Here only count and dc, together with a total first raw token group, select the
        	// count path; distinct count goes to the other path.
        	if(functionRank.equals(1.0) && reportsFunctionType == EntityFunctionType.MEASURE_NUMERIC_FUNCTION) {
        		// The single raw token group is wrapped as the only group, so first-group checks
        		// in the helpers see it.
        		Boolean isFirstFunctionTotal = isFirstFunctionTotal(new String[][] {rawFunctionTokens});
        		if(function.equals("count") || function.equals("dc") || isFirstFunctionTotal) {
        			Pair<MetaDataInfo,String> metaDataInfoFunctionPair = getMetaDataInfoFunctionForCountDCTotalFunctionsOverTable(metaDataInformation, functionSpan, bestPrimaryColumn, bestLookupColumn, defaultDimensionColumn, defaultMeasureColumn, bestMetaMatchedTextColumn, bestNameColumns, bestTextColumns, bestMeasureColumns, bestDateColumns, function, dBDetails ,new String[][] {rawFunctionTokens});
					targetMetaDataInfo = metaDataInfoFunctionPair.getFirst();
					function = metaDataInfoFunctionPair.getSecond();
        		}else {
        			Pair<MetaDataInfo,String> metaDataInfoFunctionPair = getMetaDataInfoFunctionForOtherThanCountDCTotalFunctionsOverTable(metaDataInformation, functionSpan, bestPrimaryColumn, bestLookupColumn, defaultDimensionColumn, defaultMeasureColumn, bestMetaMatchedTextColumn, bestNameColumns, bestTextColumns, bestMeasureColumns, bestDateColumns, function, dBDetails ,new String[][] {rawFunctionTokens});
        			targetMetaDataInfo = metaDataInfoFunctionPair.getFirst();
					function = metaDataInfoFunctionPair.getSecond();
        		}
        	}else if(areEmptyMeasures) {
        		if(defaultDimensionColumn != null) {
        			targetMetaDataInfo = defaultDimensionColumn.clone();
        			// A default dimension column is always used as-is, with function actual,
        			// ignoring the raw tokens.
        			function = "actual";
        		}else if(defaultMeasureColumn != null) {
        			targetMetaDataInfo = defaultMeasureColumn.clone();
        			// For a default measure column the function comes from the raw tokens, and
        			// only a non-null function replaces the given one.
        			RankedFunction tempRankedFunction = EntityFunction.getMeasureFunction(targetMetaDataInfo, rawFunctionTokens, functionSpan , dBDetails);
        			if(tempRankedFunction != null && tempRankedFunction.getFunction() != null) {
        				function = tempRankedFunction.getFunction();
        			}
        		}else if(bestPrimaryColumn != null) {
        			targetMetaDataInfo = bestPrimaryColumn.clone();
        			
        			// The dimension function replaces the given one only when exactly one
        			// candidate is returned.
        			RankedFunction[] tempRankedFunctions = EntityFunction.getDimensionFunctions(targetMetaDataInfo,rawFunctionTokens,functionSpan, dBDetails);
        			if(tempRankedFunctions != null && tempRankedFunctions.length == 1) {
        				function = tempRankedFunctions[0].getFunction();
        			}
        		}else if(bestLookupColumn != null) {
        			targetMetaDataInfo = bestLookupColumn.clone();
        			RankedFunction[] tempRankedFunctions = EntityFunction.getDimensionFunctions(targetMetaDataInfo,rawFunctionTokens,functionSpan, dBDetails);
        			if(tempRankedFunctions != null && tempRankedFunctions.length == 1) {
        				function = tempRankedFunctions[0].getFunction();
        			}
        		}else if(bestMetaMatchedTextColumn != null) {
        			targetMetaDataInfo = bestMetaMatchedTextColumn.clone();
        			RankedFunction[] tempRankedFunctions = EntityFunction.getDimensionFunctions(targetMetaDataInfo,rawFunctionTokens,functionSpan, dBDetails);
        			if(tempRankedFunctions != null && tempRankedFunctions.length == 1) {
        				function = tempRankedFunctions[0].getFunction();
        			}
        		}else {
        			// The flag keeps the first non-empty list, in the order name, text, measure,
        			// date.
        			Boolean bestColumnSet = Boolean.FALSE;
        			if(bestNameColumns.length > 0) {
        				targetMetaDataInfo = bestNameColumns[0].clone();
        				bestColumnSet = Boolean.TRUE;
        			}
        			if(!bestColumnSet && bestTextColumns.length > 0) {
        				targetMetaDataInfo = bestTextColumns[0].clone();
        				bestColumnSet = Boolean.TRUE;
        			}
        			if(!bestColumnSet && bestMeasureColumns.length > 0) {
        				targetMetaDataInfo = bestMeasureColumns[0].clone();
        				bestColumnSet = Boolean.TRUE;
        			}
        			if(!bestColumnSet && bestDateColumns.length > 0) {
        				targetMetaDataInfo = bestDateColumns[0].clone();
        			}
        			// The dimension function is derived for whichever column the fallback picked.
        			RankedFunction[] tempRankedFunctions = EntityFunction.getDimensionFunctions(targetMetaDataInfo,rawFunctionTokens,functionSpan, dBDetails);
        			if(tempRankedFunctions != null && tempRankedFunctions.length == 1) {
        				function = tempRankedFunctions[0].getFunction();
	        		}
        		}
        	}else {
	        	if(defaultDimensionColumn != null) {
	    			targetMetaDataInfo = defaultDimensionColumn.clone();
	    			// As in the empty-measures branch, the default dimension takes actual
	    			// regardless of the raw tokens.
	    			function = "actual";
	    		}else if(defaultMeasureColumn != null) {
	    			targetMetaDataInfo = defaultMeasureColumn.clone();
	    			RankedFunction tempRankedFunction = EntityFunction.getMeasureFunction(targetMetaDataInfo, rawFunctionTokens, functionSpan , dBDetails);
        			if(tempRankedFunction != null && tempRankedFunction.getFunction() != null) {
        				function = tempRankedFunction.getFunction();
        			}
	    		}else if(bestPrimaryColumn != null) {
	    			targetMetaDataInfo = bestPrimaryColumn.clone();
	    			
	    			RankedFunction[] tempRankedFunctions = EntityFunction.getDimensionFunctions(targetMetaDataInfo,rawFunctionTokens,functionSpan, dBDetails);
    				if(tempRankedFunctions != null && tempRankedFunctions.length == 1) {
    					function = tempRankedFunctions[0].getFunction();
    				}
	    		}else if(bestLookupColumn != null) {
	    			targetMetaDataInfo = bestLookupColumn.clone();
	    			
	    			RankedFunction[] tempRankedFunctions = EntityFunction.getDimensionFunctions(targetMetaDataInfo,rawFunctionTokens,functionSpan, dBDetails);
    				if(tempRankedFunctions != null && tempRankedFunctions.length == 1) {
    					function = tempRankedFunctions[0].getFunction();
    				}
	    		}else if(bestMetaMatchedTextColumn != null) {
	    			targetMetaDataInfo = bestMetaMatchedTextColumn.clone();
	    			
	    			RankedFunction[] tempRankedFunctions = EntityFunction.getDimensionFunctions(targetMetaDataInfo,rawFunctionTokens,functionSpan, dBDetails);
    				if(tempRankedFunctions != null && tempRankedFunctions.length == 1) {
    					function = tempRankedFunctions[0].getFunction();
    				}
	    		}else {
	    			Boolean bestColumnSet = Boolean.FALSE;
	    			if(bestNameColumns.length > 0) {
	    				targetMetaDataInfo = bestNameColumns[0].clone();
	    				bestColumnSet = Boolean.TRUE;
	    			}
	    			if(!bestColumnSet && bestTextColumns.length > 0) {
	    				targetMetaDataInfo = bestTextColumns[0].clone();
	    				bestColumnSet = Boolean.TRUE;
	    			}
	    			if(!bestColumnSet && bestMeasureColumns.length > 0) {
	    				targetMetaDataInfo = bestMeasureColumns[0].clone();
	    				bestColumnSet = Boolean.TRUE;
	    			}
	    			if(!bestColumnSet && bestDateColumns.length > 0) {
	    				targetMetaDataInfo = bestDateColumns[0].clone();
	    			}
	    			// Same single-candidate rule as the other dimension branches.
	    			RankedFunction[] tempRankedFunctions = EntityFunction.getDimensionFunctions(targetMetaDataInfo,rawFunctionTokens,functionSpan, dBDetails);
        			if(tempRankedFunctions != null && tempRankedFunctions.length == 1) {
        				function = tempRankedFunctions[0].getFunction();
        			}
	    		}
    		}
        	// Only a chosen column updates the result; the ranked function's text is rewritten in
        	// place with its existing span.
        	if(targetMetaDataInfo != null) {
        		RAZUtil.populateID(metaDataInformation.getUniqueID(), targetMetaDataInfo);
        		refinedMetaDataInformation = targetMetaDataInfo;
        		refinedMetaDataInformation.setMatchSpan(matchSpan);
        		refinedMetaDataInformation.setQuery(query);
        		rankedFunction.setFunction(function, functionSpan);
        	}
        }
		return refinedMetaDataInformation;
	}
	
	/**
	 * Adjusts a function to the column's type. Numeric or percent with a measure function keeps
	 * it. Text or date with a measure function keeps count or distinct count and turns any other
	 * function into dc. Numeric or percent with a text or date dimension function becomes
	 * dimension. Every other combination keeps the function. For example, a text column with sum
	 * gives dc.
	 */
	protected String getTableFunction(MetaDataInfo metaDataInfo , EntityFunction.EntityFunctionType entityFunType , String function) {
		ColumnType columnType = metaDataInfo.getColumnType();
		if(((DataModelUtil.isEntityTypeNumeric(columnType) || DataModelUtil.isEntityTypePercent(columnType)) && entityFunType == EntityFunction.EntityFunctionType.MEASURE_NUMERIC_FUNCTION)) {
			return function;
		}else if((DataModelUtil.isEntityTypeText(columnType) || DataModelUtil.isEntityTypeDate(columnType)) && entityFunType == EntityFunction.EntityFunctionType.MEASURE_NUMERIC_FUNCTION) {
			if(function.equals("count") || function.equals("distinct count")) {
				return function;
			}else {
				return "dc";
			}
		}else if((DataModelUtil.isEntityTypeNumeric(columnType) || DataModelUtil.isEntityTypePercent(columnType)) && (entityFunType == EntityFunction.EntityFunctionType.DIMENSION_TEXT_FUNCTION || entityFunType == EntityFunction.EntityFunctionType.DIMENSION_DATE_FUNCTION)) {
			return "dimension";
		}else if((DataModelUtil.isEntityTypeText(columnType) || DataModelUtil.isEntityTypeDate(columnType)) && (entityFunType == EntityFunction.EntityFunctionType.DIMENSION_TEXT_FUNCTION || entityFunType == EntityFunction.EntityFunctionType.DIMENSION_DATE_FUNCTION)) {
			return function;
		}
		return function;
	}
	
	/**
	 * Reports whether any criteria value span of any entity has the given type. A null array or
	 * null span list counts as no match. Any exception, such as a span whose type is null, also
	 * returns false.
	 */
	protected Boolean containsCriteriaType(AnalyticsEntityInfo[] criteriaEntityInfoArr , String criteriaType) {
		try {
			if(criteriaEntityInfoArr != null) {
				for (AnalyticsEntityInfo entityInformation : criteriaEntityInfoArr) {
					Span[] criteriaValSpans = entityInformation.getCriteriaValueSpans();
					if(criteriaValSpans != null) {
						for (Span span : criteriaValSpans) {
							if(span.getType().equals(criteriaType)) {
								return Boolean.TRUE;
							}
						}
					}
				}
			}
			return Boolean.FALSE;
		}catch(Exception e) {
			return Boolean.FALSE;
		}
	}
	
	/**
	 * Resolves the preferred entity against what is possible. For dimension it tries DIMENSION,
	 * then MEASURE; for measure it tries MEASURE, then DIMENSION. Any other string, a null
	 * preference, or no allowed category gives null. The set must be non-null whenever the
	 * preference is non-null.
	 */
	private EntityCategory getBestEntityCategory(String preferredEntity , Set<EntityCategory> possibleEntityCategories) {
		if(preferredEntity != null) {
			if(preferredEntity.equals("dimension") && possibleEntityCategories.contains(EntityCategory.DIMENSION)) {
				return EntityCategory.DIMENSION;
			}else if(preferredEntity.equals("dimension") && possibleEntityCategories.contains(EntityCategory.MEASURE)) {
				return EntityCategory.MEASURE;
			}else if(preferredEntity.equals("measure") && possibleEntityCategories.contains(EntityCategory.MEASURE)) {
				return EntityCategory.MEASURE;
			}else if(preferredEntity.equals("measure") && possibleEntityCategories.contains(EntityCategory.DIMENSION)) {
				return EntityCategory.DIMENSION;
			}
		}
		return null;
	}
	
	/**
	 * Same as the full overload with no window function and no window span.
	 */
	protected void addEntity(EntityFunctionType reportsFunctionType , MetaDataInfo columnDetails, String function, Boolean formulaColumn , ColumnType columnType , Double functionRank , Set<DimensionInfo> dimensionInfoSet, Set<MeasureInfo> measureInfoSet, SortType sortType , Span columnSpan , Span functionSpan , Set<EntityCategory> possibleEntityCategories , String preferredEntity , RAZConceptType conceptType , Boolean ignoreNarration , AxisPosition axisPosition) {
		addEntity(reportsFunctionType, columnDetails, function, null, null, formulaColumn, columnType, functionRank, dimensionInfoSet, measureInfoSet, sortType, columnSpan, functionSpan, possibleEntityCategories, preferredEntity, conceptType, ignoreNarration, axisPosition);
	}
	
	/**
	 * Adds a dimension or measure entry for a matched column; nothing is added when
	 * getBestEntityCategory finds no category. Formula columns follow the category directly.
	 * Primary and lookup columns are decided by rank, function type and column type. Any other
	 * column uses the function type at rank 1.0, and column-type defaults at other ranks.
	 */
	protected void addEntity(EntityFunctionType reportsFunctionType , MetaDataInfo columnDetails, String function, String windowFunction , Span windowFunctionSpan , Boolean formulaColumn , ColumnType columnType , Double functionRank , Set<DimensionInfo> dimensionInfoSet, Set<MeasureInfo> measureInfoSet, SortType sortType , Span columnSpan , Span functionSpan , Set<EntityCategory> possibleEntityCategories , String preferredEntity , RAZConceptType conceptType , Boolean ignoreNarration , AxisPosition axisPosition) {
		ColumnProperty columnProperty = columnDetails.getColumnProperty();
		EntityCategory entityCategory = getBestEntityCategory(preferredEntity, possibleEntityCategories);
		
		if(entityCategory != null){
			// A formula column still goes through createAndAddDimensionInfo, which may also add
			// measure entries for formula columns.
			if(columnProperty == ColumnProperty.FORMULA_COLUMN) {
				if(entityCategory == EntityCategory.DIMENSION) {
					createAndAddDimensionInfo(columnDetails, function, functionRank, dimensionInfoSet, measureInfoSet, sortType, columnSpan, functionSpan, possibleEntityCategories , conceptType , ignoreNarration , axisPosition);
				}else if(entityCategory == EntityCategory.MEASURE) {
					// A formula column used as a measure always gets actual, and its window
					// function is dropped.
					createAndAddMeasureInfo(columnDetails, "actual", null , null , functionRank, measureInfoSet, sortType, columnSpan, functionSpan, conceptType , axisPosition);
				}
			}else if(columnProperty == ColumnProperty.LOOKUP || columnProperty == ColumnProperty.PRIMARY) {
				if(entityCategory == EntityCategory.MEASURE) {
					// Checks run in order: a numeric measure function, then a text-column measure
					// function, then a dimension if possible. At rank 1.0 either measure case
					// needs MEASURE to be possible. Anything else, such as rank 0.5, becomes a
					// count measure that keeps the window function.
					if(functionRank.equals(1.0) && reportsFunctionType == EntityFunctionType.MEASURE_NUMERIC_FUNCTION && possibleEntityCategories.contains(EntityCategory.MEASURE)) {
						createAndAddMeasureInfo(columnDetails , function , windowFunction , windowFunctionSpan , functionRank, measureInfoSet, sortType, columnSpan, functionSpan, conceptType , axisPosition);
					}else if(functionRank.equals(1.0) && EntityFunction.isMeasureFunOfTextCol(function) && possibleEntityCategories.contains(EntityCategory.MEASURE)) {
						createAndAddMeasureInfo(columnDetails, function, windowFunction , windowFunctionSpan , functionRank, measureInfoSet, sortType, columnSpan, functionSpan, conceptType , axisPosition);
					}else if(functionRank.equals(1.0) && possibleEntityCategories.contains(EntityCategory.DIMENSION)) {
						createAndAddDimensionInfo(columnDetails, function, functionRank, dimensionInfoSet, measureInfoSet, sortType, columnSpan, functionSpan, possibleEntityCategories , conceptType , ignoreNarration , axisPosition);
					}else {
						createAndAddMeasureInfo(columnDetails , "count" , windowFunction , windowFunctionSpan , functionRank, measureInfoSet, sortType, columnSpan, functionSpan, conceptType , axisPosition);
					}
				}else if(entityCategory == EntityCategory.DIMENSION) {
					// A dimension-preferred primary or lookup column can still become a measure
					// when an explicit measure function is given and MEASURE is possible.
					if(functionRank.equals(1.0) && reportsFunctionType == EntityFunctionType.DIMENSION_TEXT_FUNCTION && possibleEntityCategories.contains(EntityCategory.DIMENSION)) {
						createAndAddDimensionInfo(columnDetails, function, functionRank, dimensionInfoSet, measureInfoSet, sortType, columnSpan, functionSpan, possibleEntityCategories , conceptType , ignoreNarration , axisPosition);
					}else if(functionRank.equals(1.0) && reportsFunctionType == EntityFunctionType.MEASURE_NUMERIC_FUNCTION && possibleEntityCategories.contains(EntityCategory.MEASURE)) {
						createAndAddMeasureInfo(columnDetails , function , windowFunction , windowFunctionSpan , functionRank, measureInfoSet, sortType, columnSpan, functionSpan, conceptType , axisPosition);
					}else if(DataModelUtil.isEntityTypeText(columnDetails.getColumnType())) {
						createAndAddDimensionInfo(columnDetails, "actual", functionRank, dimensionInfoSet, measureInfoSet, sortType, columnSpan, functionSpan, possibleEntityCategories , conceptType , ignoreNarration , axisPosition);
					}else if(DataModelUtil.isEntityTypeNumeric(columnDetails.getColumnType())) {
						createAndAddDimensionInfo(columnDetails, "dimension", functionRank, dimensionInfoSet, measureInfoSet, sortType, columnSpan, functionSpan, possibleEntityCategories , conceptType , ignoreNarration , axisPosition);
					}else if(DataModelUtil.isEntityTypeDate(columnDetails.getColumnType())) {
						createAndAddDimensionInfo(columnDetails, "fulldate", functionRank, dimensionInfoSet, measureInfoSet, sortType, columnSpan, functionSpan, possibleEntityCategories , conceptType , ignoreNarration , axisPosition);
					}
				}
			}else {
				// Rank 1.0 defers to the function type, and that method checks
				// possibleEntityCategories rather than the resolved category.
				if(functionRank.doubleValue() == 1.0) {
					addEntityBasedOnReportsFuntionType(reportsFunctionType, columnDetails, function, windowFunction, windowFunctionSpan, formulaColumn, columnType, functionRank, dimensionInfoSet, measureInfoSet, sortType, columnSpan, functionSpan, possibleEntityCategories, conceptType , ignoreNarration , axisPosition);
				}else {
					// Text-like types become an actual dimension, or a measure that keeps a
					// numeric measure function and otherwise uses count.
					if(columnType == ColumnType.AUTO || columnType == ColumnType.BOOLEAN || columnType == ColumnType.EMAIL || columnType == ColumnType.MULTI_LINE || columnType == ColumnType.PLAIN || columnType == ColumnType.URL ||  columnType == ColumnType.GEO ||  columnType == ColumnType.GEOMETRY) {
						if(entityCategory == EntityCategory.DIMENSION) {
							createAndAddDimensionInfo(columnDetails, "actual", functionRank, dimensionInfoSet, measureInfoSet, sortType, columnSpan, functionSpan, possibleEntityCategories , conceptType , ignoreNarration , axisPosition);
						}else if(entityCategory == EntityCategory.MEASURE) {
							String measureFunction = function;
							if(reportsFunctionType != EntityFunctionType.MEASURE_NUMERIC_FUNCTION) {
								measureFunction = "count";
							}
							createAndAddMeasureInfo(columnDetails, measureFunction, windowFunction, windowFunctionSpan, functionRank, measureInfoSet, sortType, columnSpan, functionSpan, conceptType , axisPosition);
						}
					}else if(columnType == ColumnType.PERCENT) {
						if(entityCategory == EntityCategory.DIMENSION) {
							createAndAddDimensionInfo(columnDetails, "dimension", functionRank, dimensionInfoSet, measureInfoSet, sortType, columnSpan, functionSpan, possibleEntityCategories , conceptType , ignoreNarration , axisPosition);
						}else if(entityCategory == EntityCategory.MEASURE) {
							String measureFunction = function;
							if(reportsFunctionType != EntityFunctionType.MEASURE_NUMERIC_FUNCTION) {
								measureFunction = "average";
							}
							createAndAddMeasureInfo(columnDetails, measureFunction, windowFunction, windowFunctionSpan, functionRank, measureInfoSet, sortType, columnSpan, functionSpan, conceptType , axisPosition);
						}
					}else if(columnType == ColumnType.DATE) {
						if(entityCategory == EntityCategory.DIMENSION) {
							createAndAddDimensionInfo(columnDetails, "fulldate", functionRank, dimensionInfoSet, measureInfoSet, sortType, columnSpan, functionSpan, possibleEntityCategories , conceptType , ignoreNarration , axisPosition);
						}else if(entityCategory == EntityCategory.MEASURE) {
							String measureFunction = "count";
							createAndAddMeasureInfo(columnDetails, measureFunction, windowFunction, windowFunctionSpan, functionRank, measureInfoSet, sortType, columnSpan, functionSpan, conceptType , axisPosition);
						}
					}else if(columnType == ColumnType.CURRENCY || columnType == ColumnType.DECIMAL_NUMBER || columnType == ColumnType.NUMBER || columnType == ColumnType.POSITIVE_NUMBER || columnType == ColumnType.DURATION) {
						if(entityCategory == EntityCategory.MEASURE) {
							String measureFunction = function;
							if(reportsFunctionType != EntityFunctionType.MEASURE_NUMERIC_FUNCTION) {
								measureFunction = "sum";
							}
							createAndAddMeasureInfo(columnDetails, measureFunction, windowFunction, windowFunctionSpan, functionRank, measureInfoSet, sortType, columnSpan, functionSpan, conceptType , axisPosition);
						}else  if(entityCategory == EntityCategory.DIMENSION) {
							createAndAddDimensionInfo(columnDetails, "dimension", functionRank, dimensionInfoSet, measureInfoSet, sortType, columnSpan, functionSpan, possibleEntityCategories , conceptType , ignoreNarration , axisPosition);
						}
					}
				}
					
			}
		}
	}
	
	/**
	 * Adds entries for a frequency-style request. Text-like types become an actual dimension only
	 * when the category is DIMENSION. Numeric types become a dimension whenever DIMENSION is
	 * possible, even if MEASURE was preferred, and then stop. Otherwise a MEASURE category adds a
	 * count measure. For example, NUMBER with preferred measure and both categories possible adds
	 * only a dimension.
	 */
	protected void addEntitiesUsingFrequency(MetaDataInfo columnDetails , Boolean formulaColumn , ColumnType columnType, Double functionRank, Set<DimensionInfo> dimensionInfoSet, Set<MeasureInfo> measureInfoSet, SortType sortType, Span columnSpan, Span functionSpan , Set<EntityCategory> possibleEntityCategories ,String preferredEntity , RAZConceptType conceptType,Boolean ignoreNarration , AxisPosition axisPosition) {
		EntityCategory entityCategory = getBestEntityCategory(preferredEntity, possibleEntityCategories);
		if(entityCategory != null) {
			if(columnType == ColumnType.AUTO || columnType == ColumnType.BOOLEAN || columnType == ColumnType.EMAIL || columnType == ColumnType.MULTI_LINE || columnType == ColumnType.PLAIN || columnType == ColumnType.URL ||  columnType == ColumnType.GEO ||  columnType == ColumnType.GEOMETRY) {
				if(entityCategory == EntityCategory.DIMENSION) {
					createAndAddDimensionInfo(columnDetails, "actual", functionRank, dimensionInfoSet, measureInfoSet, sortType, columnSpan, functionSpan, possibleEntityCategories , conceptType, ignoreNarration,axisPosition);
				}
			}else if(columnType == ColumnType.PERCENT || columnType == ColumnType.CURRENCY || columnType == ColumnType.DECIMAL_NUMBER || columnType == ColumnType.NUMBER || columnType == ColumnType.POSITIVE_NUMBER) {
				// Duration is not in this list, so a duration column can only end up as a count
				// measure here.
				if(possibleEntityCategories.contains(EntityCategory.DIMENSION)) {
					createAndAddDimensionInfo(columnDetails, "dimension", functionRank, dimensionInfoSet, measureInfoSet, sortType, columnSpan, functionSpan, possibleEntityCategories , conceptType, ignoreNarration,axisPosition);
					return;
				}
			}
			if(entityCategory == EntityCategory.MEASURE) {
				createAndAddMeasureInfo(columnDetails, "count", functionRank, measureInfoSet, sortType, columnSpan, functionSpan, conceptType,axisPosition);
			}
		}
	}
	
	/**
	 * Same as the full overload with no window function and no window span.
	 */
	protected void addEntityBasedOnReportsFuntionType(EntityFunctionType reportsFunctionType , MetaDataInfo columnDetails, String function, Boolean formulaColumn , ColumnType columnType , Double functionRank , Set<DimensionInfo> dimensionInfoSet, Set<MeasureInfo> measureInfoSet, SortType sortType , Span columnSpan , Span functionSpan , Set<EntityCategory> possibleEntityCategories , RAZConceptType conceptType,Boolean ignoreNarration , AxisPosition axisPosition) {
		addEntityBasedOnReportsFuntionType(reportsFunctionType, columnDetails, function, null, null, formulaColumn, columnType, functionRank, dimensionInfoSet, measureInfoSet, sortType, columnSpan, functionSpan, possibleEntityCategories, conceptType , ignoreNarration,axisPosition);
	}
	
	/**
	 * Records a table-level match as a dimension with no function, type or rank, marked explicit,
	 * through the DEFAULT-sort merge rule.
	 */
	protected void addTable(MetaDataInfo metaDataInformation, Span metaSpan, Set<DimensionInfo> dimensionInfoSet,RAZConceptType conceptType, AxisPosition axisPosition) {
		DimensionInfo dimensionInfo = getDimensionInfo(metaDataInformation, null, null, null, null, null, Boolean.TRUE, metaSpan, null);
		if(conceptType != null) {
			dimensionInfo.setConceptType(conceptType);
		}
		dimensionInfo.setAxisPosition(axisPosition);
		addToDimensionInfoList(dimensionInfoSet, dimensionInfo, SortType.DEFAULT);
	}
	
	/**
	 * Adds a dimension for a text or date dimension function, or a measure for a numeric measure
	 * function, each only when that category is possible. Any other function type, including null,
	 * adds nothing.
	 */
	protected void addEntityBasedOnReportsFuntionType(EntityFunctionType reportsFunctionType , MetaDataInfo columnDetails, String function, String windowFunction , Span windowFunctionSpan , Boolean formulaColumn , ColumnType columnType , Double functionRank , Set<DimensionInfo> dimensionInfoSet, Set<MeasureInfo> measureInfoSet, SortType sortType , Span columnSpan , Span functionSpan , Set<EntityCategory> possibleEntityCategories , RAZConceptType conceptType , Boolean ignoreNarration , AxisPosition axisPosition) {
		if(reportsFunctionType == EntityFunctionType.DIMENSION_DATE_FUNCTION || reportsFunctionType == EntityFunctionType.DIMENSION_TEXT_FUNCTION) {
			if(possibleEntityCategories.contains(EntityCategory.DIMENSION)) {
				createAndAddDimensionInfo(columnDetails, function, functionRank, dimensionInfoSet, measureInfoSet, sortType, columnSpan, functionSpan, possibleEntityCategories , conceptType , ignoreNarration , axisPosition);
			}
		}else if(reportsFunctionType == EntityFunctionType.MEASURE_NUMERIC_FUNCTION) {
			if(possibleEntityCategories.contains(EntityCategory.MEASURE)) {
				createAndAddMeasureInfo(columnDetails, function, windowFunction , windowFunctionSpan , functionRank, measureInfoSet, sortType, columnSpan, functionSpan, conceptType , axisPosition);
			}
		}
	}
	
	/**
	 * True only for the formula-column property.
	 */
	protected Boolean isFormulaColumn(ColumnProperty locationColumnProperty) {
		return locationColumnProperty==ColumnProperty.FORMULA_COLUMN;
	}
	
	protected String[] convertStringToStringArr(String value) {
		return new String[] {value};
	}
	
	/**
	 * Insertion-ordered set holding just the given value.
	 */
	protected Set<String> convertStringToSet(String value){
		Set<String> set = new LinkedHashSet<>();
		set.add(value);
		return set;
	}
	
	/**
	 * Joins each token group into one string; the output has the same length and order as the
	 * outer array.
	 */
	protected String[] concatStrValues(String[][] values) {
		String[] strValues = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			strValues[i] = DataModelUtil.concatStrValues(values[i]);
		}
		return strValues;
	}
	
	/**
	 * Sort tokens take priority: ascending or descending from the plugin decide directly. Any
	 * other plugin result falls through to the window function check. total percentage sorts
	 * descending, any other window function disables sorting, and no window function gives
	 * DEFAULT.
	 */
	protected SortType getSortType(String[][] sortTokens,String windowFunction) {
		if(sortTokens != null) {
			ReportsSortTypePlugin reportsSortTypePlugin = new ReportsSortTypePlugin();
			String sortType = reportsSortTypePlugin.getSortType(sortTokens);
			if (sortType.equals("ascending")) {
				return SortType.ASCENDING;
			} else if (sortType.equals("descending")) {
				return SortType.DESCENDING;
			}
		}
		if(windowFunction != null) {
			if (windowFunction.equals("total percentage")) {
				return SortType.DESCENDING;
			} else {
				return SortType.NO_SORT;
			}
		}
		return SortType.DEFAULT;
	}
	
	/**
	 * Same as the full overload with no window function.
	 */
	protected MeasureInfo getMeasureInfo(MetaDataInfo columnDetails,String function,Double functionRank,SortType sortType,Boolean isExplicitEntity,Span columnSpan,Span functionSpan) {
		return getMeasureInfo(columnDetails, function, null, null, functionRank, sortType, isExplicitEntity, columnSpan, functionSpan);
	}
	
	/**
	 * Builds a measure entry marked explicit or not as given. The formula flag and column type
	 * come from the column itself. The window function is set only when non-null.
	 */
	protected MeasureInfo getMeasureInfo(MetaDataInfo columnDetails,String function,String windowFunction,Span windowFunctionSpan,Double functionRank,SortType sortType,Boolean isExplicitEntity,Span columnSpan,Span functionSpan) {
		ColumnProperty columnProperty = columnDetails.getColumnProperty();
		ColumnType columnType = columnDetails.getColumnType();
		
		Boolean formulaColumn = Boolean.FALSE;
		if (columnProperty == ColumnProperty.FORMULA_COLUMN) {
			formulaColumn = Boolean.TRUE;
		}
		
		MeasureInfo measureInfo = new MeasureInfo(columnDetails, function, formulaColumn, isExplicitEntity, columnSpan, functionSpan);
		measureInfo.setColumnType(columnType);
		measureInfo.setFunctionRank(functionRank);
		measureInfo.setSortType(sortType);
		if(windowFunction != null) {
			measureInfo.setWindowFunction(windowFunction, windowFunctionSpan);
		}
		
		return measureInfo;
	}
	
	/**
	 * The column type is taken from the argument rather than from the column, so callers such as
	 * addTable may pass null.
	 */
	protected DimensionInfo getDimensionInfo(MetaDataInfo columnDetails, String function, Boolean formulaColumn,
			ColumnType locationColumnType, Double functionRank, SortType sortType, Boolean isExplicitEntity,
			Span columnSpan, Span functionSpan) {
		DimensionInfo dimensionInfo = new DimensionInfo(columnDetails, function, formulaColumn, isExplicitEntity,
				columnSpan, functionSpan);
		dimensionInfo.setColumnType(locationColumnType);
		dimensionInfo.setFunctionRank(functionRank);
		dimensionInfo.setSortType(sortType);
		return dimensionInfo;
	}
	
	/**
	 * DEFAULT-sorted entries are added only if no equal entry exists. Because the target is a Set,
	 * an equal entry is never added twice; a sorted entry gives its sort to an equal entry already
	 * there, which keeps its place.
	 */
	protected void addToDimensionInfoList(Set<DimensionInfo> dimensionInfoList, DimensionInfo dimensionInfo,
			SortType sortType) {
		// A sorted entry overwrites the sort of every equal entry already present before the add.
		// For example, an equal dimension stored with DEFAULT becomes DESCENDING when the same
		// dimension arrives sorted descending.
		if (sortType != SortType.DEFAULT) {
			for (DimensionInfo existingInfo : dimensionInfoList) {
				if (existingInfo.equals(dimensionInfo)) {
					existingInfo.setSortType(sortType);
				}
			}
			dimensionInfoList.add(dimensionInfo);
		} else if (!dimensionInfoList.contains(dimensionInfo)) {
			dimensionInfoList.add(dimensionInfo);
		}
	}
	
	/**
	 * Same merge rule as addToDimensionInfoList. A DEFAULT entry is added only when no equal one
	 * exists; a sorted entry first passes its sort to equal entries already present.
	 */
	protected void addToMeasureInfoList(Set<MeasureInfo> measureInfoSet, MeasureInfo measureInfo,SortType sortType) {
		if(sortType != SortType.DEFAULT) {
			for(MeasureInfo existingInfo : measureInfoSet) {
				if(existingInfo.equals(measureInfo)) {
					existingInfo.setSortType(sortType);
				}
			}
			measureInfoSet.add(measureInfo);
		}else if(!measureInfoSet.contains(measureInfo)) {
			measureInfoSet.add(measureInfo);
		}
	}
	
	/**
	 * Fallback column for an entity without a column ID: the first primary column of its table,
	 * else the first table column. Any exception is logged and null is returned.
	 */
	private MetaDataInfo getBestColumnDetails(IDHolder idHolder,List<RankedFunction> rankedFunctions,DBDetails dBDetails) {
		try {
			MetaDataInfo[] primaryColumns = DataModelAPI.getPrimaryColumns(dBDetails, idHolder.getClusterID(), idHolder.getTableID(),Boolean.TRUE);
			if(primaryColumns.length > 0) {
				return primaryColumns[0];
			}else {
				
				MetaDataInfo[] tableColumns = DataModelAPI.getAllColumnsFromTable(dBDetails, idHolder.getClusterID(), idHolder.getTableID(), Boolean.TRUE);
				if(tableColumns.length > 0) {
					return tableColumns[0];
				}
			}
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while getting bestcolumns",e);
		}
		return null;
	}
	
	/**
	 * Adds one entry per ranked function for a column; a null ranked-function list adds nothing.
	 * When the column ID is missing, the table's best column is used instead, and nothing is added
	 * if none is found. columnProperty is read from the original entity before that replacement,
	 * while columnType comes from the column actually used. Every entry gets DEFAULT sort and no
	 * spans.
	 */
	protected void createAndAddDimMeaInfo(MetaDataInfo columnDetails, Set<DimensionInfo> dimensionInfoList,Set<MeasureInfo> measureInfoList,List<RankedFunction> rankedFunctions,Set<EntityCategory> possibleEntityCategories,DBDetails dBDetails) {
		if(rankedFunctions != null) {
			ColumnProperty columnProperty = columnDetails.getColumnProperty();
			
			Long columnID = columnDetails.getColumnID();
			if(columnID == null) {
				columnDetails = getBestColumnDetails(columnDetails.getIDHolder(), rankedFunctions,dBDetails);
			}
			
			if(columnDetails != null) {
				ColumnType columnType = columnDetails.getColumnType();
				for(RankedFunction rankedFunction : rankedFunctions) {
					String function = rankedFunction.getFunction();
					Double functionRank = rankedFunction.getFunctionRank();
					String windowFunction = rankedFunction.getWindowFunction();
					// Primary or lookup: a text-column measure function gives a measure, else text
					// gives actual and numeric gives dimension. Other types add nothing.
					if(columnProperty == ColumnProperty.LOOKUP || columnProperty == ColumnProperty.PRIMARY) {
						if(function != null && EntityFunction.isMeasureFunOfTextCol(function)) {
							createAndAddMeasureInfo(columnDetails, function, windowFunction, null, functionRank, measureInfoList,SortType.DEFAULT, null, null,null,null);
						}else if(DataModelUtil.isEntityTypeText(columnType)) {
							createAndAddDimensionInfo(columnDetails,"actual", functionRank, dimensionInfoList,measureInfoList, SortType.DEFAULT, null, null,possibleEntityCategories,null,null,null);
						}else if(DataModelUtil.isEntityTypeNumeric(columnType)) {
							createAndAddDimensionInfo(columnDetails, "dimension", functionRank, dimensionInfoList, measureInfoList,SortType.DEFAULT, null, null, possibleEntityCategories, null,null,null);
						}
					}else {
						// Numeric or percent with a numeric measure function becomes a measure
						// without the window function; any other function becomes a dimension.
						if(DataModelUtil.isEntityTypeNumeric(columnType) || DataModelUtil.isEntityTypePercent(columnType)) {
							if(function != null && EntityFunction.isMeasureFunOfNumCol(function)) {
								createAndAddMeasureInfo(columnDetails, function, functionRank, measureInfoList, SortType.DEFAULT, null, null,null,null);
							}else {
								createAndAddDimensionInfo(columnDetails, "dimension", functionRank, dimensionInfoList, measureInfoList,SortType.DEFAULT, null, null, possibleEntityCategories,null,null,null);
							}
						}else if(DataModelUtil.isEntityTypeText(columnType)) {
							if(function != null && EntityFunction.isMeasureFunOfTextCol(function)) {
								createAndAddMeasureInfo(columnDetails, function, windowFunction, null, functionRank, measureInfoList,SortType.DEFAULT, null, null,null,null);
							}else {
								createAndAddDimensionInfo(columnDetails,"actual", functionRank, dimensionInfoList,measureInfoList, SortType.DEFAULT, null, null, possibleEntityCategories,null,null,null);
							}
						}else if(DataModelUtil.isEntityTypeDate(columnType)) {
							// Date columns become a measure for a text-column measure function and
							// otherwise a year dimension.
							if(function != null && EntityFunction.isMeasureFunOfTextCol(function)) {
								createAndAddMeasureInfo(columnDetails, function, windowFunction, null, functionRank, measureInfoList,SortType.DEFAULT, null, null,null,null);
							}else {
								createAndAddDimensionInfo(columnDetails,"year", functionRank,dimensionInfoList,measureInfoList, SortType.DEFAULT, null, null, possibleEntityCategories,null,null,null);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * For a non-formula column, adds one dimension carrying the concept type, narration flag and
	 * axis. A formula column with a type always adds a measure first. It then adds a second
	 * measure when MEASURE is possible and the type is a measure type, and otherwise a dimension.
	 * A formula column with a null type adds nothing.
	 */
	protected void createAndAddDimensionInfo(MetaDataInfo columnDetails, String function, Double functionRank , Set<DimensionInfo> dimensionInfoList,Set<MeasureInfo> measureInfoList,SortType sortType,Span columnSpan , Span functionSpan , Set<EntityCategory> possibleEntityCategories,RAZConceptType conceptType,Boolean ignoreNarration , AxisPosition axisPosition) {
		ColumnProperty columnProperty = columnDetails.getColumnProperty();
		ColumnType columnType = columnDetails.getColumnType();
		Boolean formulaColumn = Boolean.FALSE;
		if (columnProperty == ColumnProperty.FORMULA_COLUMN) {
			formulaColumn = Boolean.TRUE;
		}
		if(formulaColumn) {
			ColumnType formulaColumnType = columnDetails.getColumnType();
			if(formulaColumnType != null) {
				MeasureInfo measureInfo = getMeasureInfo(columnDetails, function, functionRank, sortType, Boolean.TRUE, columnSpan, functionSpan);
				if(conceptType != null) {
					measureInfo.setConceptType(conceptType);
				}
				measureInfo.setAxisPosition(axisPosition);
				addToMeasureInfoList(measureInfoList, measureInfo, sortType);
				
				// possibleEntityCategories must be non-null on this path; the second measure is
				// built without the concept type.
				if(possibleEntityCategories.contains(EntityCategory.MEASURE) && AnalyticsInterpretationUtil.getMeasureColumnTypes().contains(formulaColumnType)) {
					measureInfo = getMeasureInfo(columnDetails, function, functionRank, sortType, Boolean.TRUE, columnSpan, functionSpan);
					measureInfo.setAxisPosition(axisPosition);
					addToMeasureInfoList(measureInfoList, measureInfo, sortType);
				}else {
					DimensionInfo dimensionInfo = getDimensionInfo(columnDetails, function, formulaColumn, columnType, functionRank, sortType, Boolean.TRUE, columnSpan, functionSpan);
					dimensionInfo.setAxisPosition(axisPosition);
					addToDimensionInfoList(dimensionInfoList, dimensionInfo, sortType);
				}
			}
		}else {
			DimensionInfo dimensionInfo = getDimensionInfo(columnDetails, function, formulaColumn, columnType, functionRank, sortType, Boolean.TRUE, columnSpan, functionSpan);
			if(conceptType != null) {
				dimensionInfo.setConceptType(conceptType);
			}
			if(ignoreNarration != null) {
				dimensionInfo.setIgnoreNarration(ignoreNarration);
			}
			dimensionInfo.setAxisPosition(axisPosition);
			addToDimensionInfoList(dimensionInfoList, dimensionInfo, sortType);
		}
	}
	
	/**
	 * Same as the full overload with no window function.
	 */
	protected void createAndAddMeasureInfo(MetaDataInfo columnDetails,String function,Double functionRank,Set<MeasureInfo> measureInfoList,SortType sortType,Span columnSpan,Span functionSpan,RAZConceptType conceptType,AxisPosition axisPosition) {
		createAndAddMeasureInfo(columnDetails, function, null, null, functionRank, measureInfoList, sortType, columnSpan, functionSpan, conceptType,axisPosition);
	}
	
	/**
	 * The concept type is set only when non-null, while the axis position is always set, possibly
	 * to null, before the merge.
	 */
	protected void createAndAddMeasureInfo(MetaDataInfo columnDetails,String function,String windowFunction , Span windowFunctionSpan , Double functionRank,Set<MeasureInfo> measureInfoList,SortType sortType,Span columnSpan,Span functionSpan,RAZConceptType conceptType,AxisPosition axisPosition) {
		MeasureInfo measureInfo = getMeasureInfo(columnDetails, function, windowFunction , windowFunctionSpan , functionRank, sortType, Boolean.TRUE, columnSpan, functionSpan);
		if(conceptType != null) {
			measureInfo.setConceptType(conceptType);
		}
		measureInfo.setAxisPosition(axisPosition);
		addToMeasureInfoList(measureInfoList, measureInfo, sortType);
	}
	
	/**
	 * First element, or null for a null or empty array.
	 */
	protected MetaDataInfo getTopMostMetaDataInfo(MetaDataInfo[] metaDataInfoArr) {
		if(metaDataInfoArr != null && metaDataInfoArr.length > 0) {
			return metaDataInfoArr[0];
		}
		return null;
	}
	
	/**
	 * Picks a function for a table's primary column. A NO_TYPE column is classified like PLAIN.
	 * Numeric or percent turns sum into count, keeps other measure functions, and maps text and
	 * date dimension functions to actual and datetime. Text or date turns every measure function
	 * into count. For example, NUMBER with average stays average.
	 */
	protected String getTablePrimaryColumnFunction(EntityFunctionType reportsFunctionType,ColumnType columnType,String existingFunction){
		String function = existingFunction;
		if(columnType == ColumnType.NO_TYPE) {
			columnType = ColumnType.PLAIN;
		}
		if (DataModelUtil.isEntityTypeNumeric(columnType) || DataModelUtil.isEntityTypePercent(columnType)) {
			if(null!=reportsFunctionType)
			{
				switch(reportsFunctionType) {
				case MEASURE_NUMERIC_FUNCTION: 
					// existingFunction must be non-null here, since equals is called on it.
					if(existingFunction.equals("sum")) {
						function="count";
					}
					break;
				case DIMENSION_TEXT_FUNCTION:
					function="actual";
					break;
				case DIMENSION_DATE_FUNCTION:
					function="datetime";
					break;
				default:
					break;
				}
			}
		} else if (DataModelUtil.isEntityTypeText(columnType) || DataModelUtil.isEntityTypeDate(columnType)) {

			if(null!=reportsFunctionType)
			{
				switch(reportsFunctionType) {
				case MEASURE_NUMERIC_FUNCTION: 
					function="count";
					break;
				case DIMENSION_TEXT_FUNCTION:
					function="actual";
					break;
				case DIMENSION_DATE_FUNCTION:
					function="datetime";
					break;
				default:
					break;
				}
			}

		} 
		return function;

	}

	/**
	 * For a measure function it returns the measure column, else the dimension column. For a text
	 * dimension function the order is reversed. A date dimension function or a null type gives
	 * null. The returned clone carries uniqueID.
	 */
	protected MetaDataInfo getTableBestColumn(EntityFunctionType reportsFunctionType, Integer uniqueID ,MetaDataInfo bestDimensionColumn ,MetaDataInfo bestMeasureColumn){
		MetaDataInfo metaDataInformation = null;
		if(reportsFunctionType!=null){
			switch(reportsFunctionType) {

			case MEASURE_NUMERIC_FUNCTION:
				
				if(bestMeasureColumn!=null){
					MetaDataInfo measureMetaDataInfo =bestMeasureColumn.clone();
					RAZUtil.populateID(uniqueID, measureMetaDataInfo);
					metaDataInformation= measureMetaDataInfo;
				}
				else if(bestDimensionColumn!=null){
					MetaDataInfo dimensionMetaDataInfo =bestDimensionColumn.clone();
					RAZUtil.populateID(uniqueID, dimensionMetaDataInfo);
					metaDataInformation= dimensionMetaDataInfo;
				}
				break;
			case DIMENSION_TEXT_FUNCTION:
				if(bestDimensionColumn!=null){
					MetaDataInfo dimensionMetaDataInfo =bestDimensionColumn.clone();
					RAZUtil.populateID(uniqueID, dimensionMetaDataInfo);
					metaDataInformation= dimensionMetaDataInfo;
				}else if(bestMeasureColumn!=null){
					MetaDataInfo measureMetaDataInfo =bestMeasureColumn.clone();
					RAZUtil.populateID(uniqueID, measureMetaDataInfo);
					metaDataInformation= measureMetaDataInfo;
				}
				break;
			default:
				break;
			}
		}
		return metaDataInformation;
	}
	
	/**
	 * Returns the measure function matched from the first raw token group, passing null when there
	 * are no groups, or null when nothing matches.
	 */
	protected String getImplicitNumericFuntionForPrimaryColumnForFirstExplicitFunction(MetaDataInfo metaDataInformation , Span functionSpan , DBDetails dbDetails , String[]... rawFunctionTokens) {
		String[] firstRawFunction = null;
		if(rawFunctionTokens != null && rawFunctionTokens.length > 0) {
			firstRawFunction = rawFunctionTokens[0];
		}
		RankedFunction tempRankedFunction = EntityFunction.getMeasureFunction(metaDataInformation, firstRawFunction, functionSpan , dbDetails);
		if(tempRankedFunction != null) {
			return tempRankedFunction.getFunction();
		}
		
		return null;
	}
	
	/**
	 * Returns a new array without the element at restrictedIndex. For example, length 3 and index
	 * 1 keeps elements 0 and 2. An out-of-range index keeps them all.
	 */
	public AnalyticsEntityInfo[] removeSpecifiedEntityInfo(AnalyticsEntityInfo[] entityInfoArr, int restrictedIndex) {
		List<AnalyticsEntityInfo> refinedEntityInformationList = new ArrayList<>();
		for (int i = 0; i < entityInfoArr.length; i++) {
			if (i != restrictedIndex) {
				refinedEntityInformationList.add(entityInfoArr[i]);
			}
		}
		return refinedEntityInformationList.toArray(new AnalyticsEntityInfo[refinedEntityInformationList.size()]);
	}
	
	/**
	 * Uses the getPrimaryColumns overload without the flag argument; any exception is logged and
	 * null is returned.
	 */
	protected MetaDataInfo getBestPrimaryColumn(DBDetails dBDetails,Long clusterID , Long tableID) {
		try {
			MetaDataInfo[] primaryColumns = DataModelAPI.getPrimaryColumns(dBDetails, clusterID, tableID);
			return getBestColumn(primaryColumns, dBDetails, clusterID, tableID);
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while finding the best primary column,", e);
		}
		return null;
	}
	
	/**
	 * Same as getBestPrimaryColumn, for lookup columns.
	 */
	protected MetaDataInfo getBestLookupColumn(DBDetails dBDetails,Long clusterID , Long tableID) {
		try {
			MetaDataInfo[] lookupColumns = DataModelAPI.getLookupColumns(dBDetails, clusterID, tableID);
			return getBestColumn(lookupColumns, dBDetails, clusterID, tableID);
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while finding the best lookup column,", e);
		}
		return null;
	}
	
	/**
	 * A single target is returned directly. With several, the winner is the first column in the
	 * table's column order whose IDHolder matches a target. For example, targets A and B with
	 * table order B, C, A give B. An empty array or no match gives null. Targets sharing an
	 * IDHolder keep the later one.
	 */
	private MetaDataInfo getBestColumn(MetaDataInfo[] targetCols ,DBDetails dBDetails, Long clusterID , Long tableID) {
		try {
			if(targetCols.length == 1) {
				return targetCols[0];
			}else if(targetCols.length > 0) {
				Map<IDHolder , MetaDataInfo> primaryColIDHolderMetaDataInfo = new HashMap<>();
				for (MetaDataInfo primaryCol : targetCols) {
					primaryColIDHolderMetaDataInfo.put(primaryCol.getIDHolder(), primaryCol);
				}
				
				MetaDataInfo[] bestColumns = DataModelAPI.getAllColumnsFromTable(dBDetails, clusterID, tableID,Boolean.TRUE);
				for (MetaDataInfo metaDataInformation : bestColumns) {
					if(primaryColIDHolderMetaDataInfo.containsKey(metaDataInformation.getIDHolder())) {
						return primaryColIDHolderMetaDataInfo.get(metaDataInformation.getIDHolder());
					}
				}
				return null;
			}
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while finding the best primary column",e);
		}
		return null;
	}
	
	/**
	 * True only when the first token group is non-null and its joined text is a total function;
	 * null or empty input gives false.
	 */
	private Boolean isFirstFunctionTotal(String[]... rawFunctionTokens) {
		if(rawFunctionTokens != null && rawFunctionTokens.length > 0 && rawFunctionTokens[0] != null && EntityFunction.isFunctionTotal(DataModelUtil.concatStrValues(rawFunctionTokens[0]))) {
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}
	
	/**
	 * Matches a measure function for the column from the first raw token group, or from null when
	 * there are no groups. It falls back to sum when nothing matches, so the result is never null.
	 */
	private String getMeasureFunctionForFirstRawFunction(MetaDataInfo targetMetaDataInfo, Span functionSpan,
			DBDetails dbDetails, String[]... rawFunctionTokens) {
		if (rawFunctionTokens != null && rawFunctionTokens.length > 0) {
			RankedFunction tempRankedFunction = EntityFunction.getMeasureFunction(targetMetaDataInfo,
					rawFunctionTokens[0], functionSpan, dbDetails);
			if (tempRankedFunction != null && tempRankedFunction.getFunction() != null) {
				return tempRankedFunction.getFunction();
			}
		} else {
			RankedFunction tempRankedFunction = EntityFunction.getMeasureFunction(targetMetaDataInfo, null,
					functionSpan, dbDetails);
			if (tempRankedFunction != null && tempRankedFunction.getFunction() != null) {
				return tempRankedFunction.getFunction();
			}
		}
		return "sum";
	}
	
	/**
	 * True only when the details hold at least one dimension and at least one measure; null values
	 * are skipped. An exception is logged and gives true.
	 */
	protected Boolean containsDimensionAndMeasure(Map<Integer , QDEntityInfo> idWiseQueryDetails) {
		try {
			int dimensionCounter=0;
			int measureCounter=0;
			if(idWiseQueryDetails!=null) {
				Iterator iterator = idWiseQueryDetails.entrySet().iterator();
				while(iterator.hasNext()) { 
				 Map.Entry<Integer, QDEntityInfo> entry = (Map.Entry<Integer, QDEntityInfo>)iterator.next();
				  QDEntityInfo qdEntityInfo=entry.getValue();
				  if(qdEntityInfo!=null) {
					  if(qdEntityInfo instanceof QDDimension) {
						 dimensionCounter++;
					  }
					  if(qdEntityInfo instanceof QDMeasure) {
						  measureCounter++;
					  }
				  }
				}
			}
			if(dimensionCounter>0 && measureCounter>0) {
				return Boolean.TRUE;
			}
			
			return Boolean.FALSE;
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE,"Exception occured while checking whether the query has multiple dimensions or measures",e);
			return Boolean.TRUE;
		}
	}
	
	/**
	 * Counts entries that are dimensions or measures and answers true above one. For example, one
	 * dimension and one measure give 2, so true. An exception is logged and gives true.
	 */
	protected Boolean containsMultipleDimensionsOrMeasures(Map<Integer , QDEntityInfo> idWiseQueryDetails) {
		try {
			int dimMeaCounter=0;
			if(idWiseQueryDetails!=null) {
				Iterator iterator = idWiseQueryDetails.entrySet().iterator();
				while(iterator.hasNext()) { 
				 Map.Entry<Integer, QDEntityInfo> entry = (Map.Entry<Integer, QDEntityInfo>)iterator.next();
				  QDEntityInfo qdEntityInfo=entry.getValue();
				  if(qdEntityInfo != null) {
					  if(qdEntityInfo instanceof QDDimension || qdEntityInfo instanceof QDMeasure) {
						  dimMeaCounter++;
					  }
				  }
				}
			}
			if(dimMeaCounter>1) {
				return Boolean.TRUE;
			}
			return Boolean.FALSE;
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while checking whether the query has multiple dimensions or measures",e);
			return Boolean.TRUE;
		}
	}
	
	/**
	 * True when any ranked function has rank exactly 1.0; a null or empty list gives false.
	 */
	protected Boolean isExternalFunctionPresent(List<RankedFunction> rankedFunctions) {
		if(rankedFunctions != null) {
			for(RankedFunction rankedFunction :rankedFunctions) {
				if(rankedFunction.getFunctionRank().doubleValue() == 1.0) {
					return Boolean.TRUE;
				}
			}
		}
		return Boolean.FALSE;
	}
	
	/**
	 * Collects columns from every text-typed group, in the map's key iteration order.
	 */
	private MetaDataInfo[] getTextColumns(Map<ColumnType , MetaDataInfo[]> columnTypeVsMetaDataInfos) {
		List<MetaDataInfo> metaDataInfos = new ArrayList<>();
		for(ColumnType columnType : columnTypeVsMetaDataInfos.keySet()) {
			if(DataModelUtil.isEntityTypeText(columnType)) {
				metaDataInfos.addAll(Arrays.asList(columnTypeVsMetaDataInfos.get(columnType)));
			}
		}
		return metaDataInfos.toArray(new MetaDataInfo[metaDataInfos.size()]);
	}
	
	/**
	 * Same as getTextColumns, keeping numeric-typed groups.
	 */
	private MetaDataInfo[] getMeasureColumns(Map<ColumnType , MetaDataInfo[]> columnTypeVsMetaDataInfos) {
		List<MetaDataInfo> metaDataInfos = new ArrayList<>();
		for(ColumnType columnType : columnTypeVsMetaDataInfos.keySet()) {
			if(DataModelUtil.isEntityTypeNumeric(columnType)) {
				metaDataInfos.addAll(Arrays.asList(columnTypeVsMetaDataInfos.get(columnType)));
			}
		}
		return metaDataInfos.toArray(new MetaDataInfo[metaDataInfos.size()]);
	}
	
	protected void addCriteriaInfoForFrequent(MetaDataInfo metaDataInformation , Set<CriteriaInfo> criterionInfoSet) {
		addCriteriaInfoForFrequent(metaDataInformation , criterionInfoSet , null);
	}
	/**
	 * With an existing criteria, its function becomes count. It is removed first and added back
	 * afterwards, so a hash-based set stores it under its new state. Otherwise a new top-N ranking
	 * criteria is added, using the configured frequent value, not marked implicit, and typed after
	 * the entity's column.
	 */
	protected void addCriteriaInfoForFrequent(MetaDataInfo metaDataInformation , Set<CriteriaInfo> criterionInfoSet , CriteriaInfo criteriaInfo) {
		String function = "count";
		if(criteriaInfo != null) {
			criterionInfoSet.remove(criteriaInfo);
			criteriaInfo.setFunction(function);
			criterionInfoSet.add(criteriaInfo);
		}else {
			TopBottomCriteria topBottomCriteria = new TopBottomCriteria();
			topBottomCriteria.setTypeOfValue(TopBottomCriteria.TopBottomValueType.VALUE);
			topBottomCriteria.setNumericValue(RAZUtil.getTopBottomFrequentValue());
			topBottomCriteria.setTypeTopBottom(TopBottomCriteria.TopBottomType.TOP);
			String criteriaType = "ranking";
			criteriaInfo = new CriteriaInfo(metaDataInformation, function, null, criteriaType, true, false, Boolean.FALSE, topBottomCriteria , null, null, null, null ,Boolean.FALSE);
			// The criteria value is the top-bottom object's string form.
			criteriaInfo.addCriteriaValue(topBottomCriteria.toString());
			criteriaInfo.setQDCriteriaType(QDCriteriaType.TOP_BOTTOM_CRITERIA);
			ColumnType locationColumnType = metaDataInformation.getColumnType();
			criteriaInfo.setIsImplicitNeeded(Boolean.FALSE);
			criteriaInfo.setColumnType(locationColumnType);
			criterionInfoSet.add(criteriaInfo);
		}
	}
	
	/**
	 * Returns the first top-bottom criteria in the set's iteration order, or null. Every entry
	 * must have a non-null criteria type, since equals is called on it.
	 */
	protected CriteriaInfo getTopBottomCriteriaInfo(Set<CriteriaInfo> criterionInfoSet) {
		for (CriteriaInfo criterionInfo : criterionInfoSet) {
			if(criterionInfo.getQDCriteriaType().equals(QDCriteriaType.TOP_BOTTOM_CRITERIA)) {
				return criterionInfo;
			}
		}
		return null;
	}
}
