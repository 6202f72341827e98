/*
 * Wraps a column-data lookup implementation for one source type in a dynamic proxy. The proxy can
 * fall back to the other source type's implementation when the first answer looks weak. Each
 * proxied call is routed by method name through invoke, which reshapes the arguments, calls the
 * wrapped object, and applies a per-method test (empty result, no direct match, zero count) to
 * decide whether to call the same method on a new proxy for the other source. That second proxy is
 * built with isImplSwitched set, so a call switches at most once. Data-match and dictionary
 * results from both sides are merged, other results are replaced, and failures inside invoke fall
 * back to empty or zero defaults where the method has one.
 */
package com.zoho.nlp.datamodel.data;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.analytics.datamatchfinder.AnalyticsColumnDataUtil;
import com.zoho.nlp.datamodel.DataModelAPI;
import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.datamodel.dict.DictionaryUtil;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.matchfinder.DBMetaDictSpanCategory;
import com.zoho.nlp.matchfinder.MatchStage;
import com.zoho.nlp.matchfinder.dbdata.DBDataDictSpan;
import com.zoho.nlp.matchfinder.dbdata.DBDataDictSpanCategory;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatch;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatchStage;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaDictSpan;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchSubStage;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.threadlocal.NLPThreadLocalUtil;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.util.NLPUtil;
import com.zoho.nlp.util.SpanUtil;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

public class ColumnDataAPIHandler implements InvocationHandler {
	private static final Logger LOGGER = Logger.getLogger(ColumnDataAPIHandler.class.getName());
	/**
	 * The real implementation obtained from DataMatchFinderFactory for sourceType; every proxied
	 * call is forwarded to it by reflection.
	 */
	ColumnDataAPIInterface obj;
	SourceType sourceType;
	/**
	 * True when this proxy is itself the fallback built by switchImplAndGetResults, or when the
	 * primary implementation was disabled at creation; while true, invoke never switches again, so
	 * the two implementations cannot call each other back and forth.
	 */
	Boolean isImplSwitched;
	/**
	 * Read only by switchImplForDataMatches, where it can force a switch to the secondary
	 * implementation even after exact matches; fallback proxies always get FALSE.
	 */
	Boolean isImplicitCriteria;
	/**
	 * Passed to NLPUtil.canUseSecondaryDataMatchFinderImpl to decide whether a
	 * primary-to-secondary switch is allowed, and carried over to the fallback proxy.
	 */
	APISubCategory apiSubCategory;
	/**
	 * Used for every enabled-implementation check and for the column metadata lookup in
	 * switchImplForDistinctDataCount.
	 */
	DBDetails dbDetails;

	private ColumnDataAPIHandler(ColumnDataAPIInterface obj, SourceType sourceType, Boolean isImplSwitched, Boolean isImplicitCriteria, APISubCategory apiSubCategory, DBDetails dbDetails) {
		this.obj = obj;
		this.sourceType = sourceType;
		this.isImplSwitched = isImplSwitched;
		this.isImplicitCriteria = isImplicitCriteria;
		this.apiSubCategory = apiSubCategory;
		this.dbDetails = dbDetails;
	}

	/**
	 * Uses the primary implementation unless NLPUtil reports it disabled for these details; the
	 * secondary one is then created already marked as switched, so it never tries to go back to
	 * the disabled primary.
	 */
	public static ColumnDataAPIInterface getColumnDataAPIImpl(DBDetails dbDetails) {
		if (!NLPUtil.isPrimaryMatchFinderImplDisabled(dbDetails)) {
			return getColumnDataAPIImpl(dbDetails, SourceType.PRIMARY, Boolean.FALSE, Boolean.FALSE, null);
		} else {
			LOGGER.log(Level.INFO, "Primary Data Match Finder(Trie) Implementation is not enabled");
			return getColumnDataAPIImpl(dbDetails, SourceType.SECONDARY, Boolean.TRUE, Boolean.FALSE, null);
		}
	}

	/**
	 * Same selection as the single-argument overload, but keeps the caller's implicit-criteria
	 * flag so getDataMatches may prefer secondary results even when exact matches exist.
	 */
	public static ColumnDataAPIInterface getColumnDataAPIImpl(DBDetails dbDetails, Boolean isImplicitCriteria) {
		if (!NLPUtil.isPrimaryMatchFinderImplDisabled(dbDetails)) {
			return getColumnDataAPIImpl(dbDetails, SourceType.PRIMARY, Boolean.FALSE, isImplicitCriteria, null);
		} else {
			LOGGER.log(Level.INFO, "Primary Data Match Finder(Trie) Implementation is not enabled");
			return getColumnDataAPIImpl(dbDetails, SourceType.SECONDARY, Boolean.TRUE, isImplicitCriteria, null);
		}
	}

	/**
	 * Same selection, carrying a sub-category that later limits when a switch to the secondary
	 * implementation is permitted.
	 */
	public static ColumnDataAPIInterface getColumnDataAPIImpl(DBDetails dbDetails, APISubCategory apiSubCategory) {
		if (!NLPUtil.isPrimaryMatchFinderImplDisabled(dbDetails)) {
			return getColumnDataAPIImpl(dbDetails, SourceType.PRIMARY, Boolean.FALSE, Boolean.FALSE, apiSubCategory);
		} else {
			LOGGER.log(Level.INFO, "Primary Data Match Finder(Trie) Implementation is not enabled");
			return getColumnDataAPIImpl(dbDetails, SourceType.SECONDARY, Boolean.TRUE, Boolean.FALSE, apiSubCategory);
		}
	}

	/**
	 * Uses the caller's source type without checking whether it is disabled, and leaves switching
	 * allowed.
	 */
	public static ColumnDataAPIInterface getColumnDataAPIImpl(DBDetails dbDetails, SourceType sourceType) {
		return getColumnDataAPIImpl(dbDetails, sourceType, Boolean.FALSE, Boolean.FALSE, null);
	}

	/**
	 * Returns null when the factory has no instance for the source type, so callers of every
	 * overload must handle null. The proxy implements only ColumnDataAPIInterface, so each call on
	 * it, including Object methods such as toString, reaches invoke.
	 */
	public static ColumnDataAPIInterface getColumnDataAPIImpl(DBDetails dbDetails, SourceType sourceType, Boolean isImplSwitched, Boolean isImplicitCriteria, APISubCategory apiSubCategory) {
		ColumnDataAPIInterface instance = DataMatchFinderFactory.getInstanceForMatchFinder(sourceType, dbDetails);
		if (instance != null) {
			ColumnDataAPIInterface proxy = (ColumnDataAPIInterface) Proxy.newProxyInstance(
					ColumnDataAPIInterface.class.getClassLoader(),
					new Class[] { ColumnDataAPIInterface.class },
					new ColumnDataAPIHandler(instance, sourceType, isImplSwitched, isImplicitCriteria, apiSubCategory, dbDetails));
			return proxy;
		}
		return null;
	}

	/**
	 * Dispatches on the method name only, so overloads sharing a name share one branch. Exceptions
	 * thrown by the wrapped object arrive wrapped by Method.invoke and are caught below.
	 */
	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		Object result = null;
		try {
			String methodName = method.getName();
			switch (methodName) {
				case "getDataMatches" ->
				{
					// The wrapped implementation receives arguments reshaped for its source type,
					// while the original args are kept for switchImplAndGetResults, which reshapes
					// them for the other source.
					result = method.invoke(obj, formatArgumentsForImpl(args, sourceType, APICategory.DATA_MATCH));
					if (result instanceof DBDataMatch[] dataMatches) {
						if (!isImplSwitched) {
							// Example: a primary implementation that returns two matches, neither
							// DATA_ACTUAL_DIRECT nor DATA_ACTUAL_STEMMED, triggers a call to the
							// secondary implementation when that one is enabled, and the two
							// arrays are then concatenated.
							if (switchImplForDataMatches(dataMatches, sourceType, isImplicitCriteria, APICategory.DATA_MATCH, dbDetails)) {
								result = switchImplAndGetResults(result, method, args, sourceType, dbDetails, APICategory.DATA_MATCH, apiSubCategory);
							}
						}
					}
					// Replaces a null from either implementation with an empty array, so this
					// method does not hand null to callers.
					if (result == null) {
						result = new DBDataMatch[] {};
					}
				}

				case "getDataStartsWith" ->
				{
					result = method.invoke(obj, formatArgumentsForImpl(args, sourceType, APICategory.STARTS_WITH_MATCH));
					// Only an empty map triggers a fallback. STARTS_WITH_MATCH results are not
					// merged, so the other implementation's map replaces this one, and a null from
					// it becomes an empty map below.
					if (result instanceof LinkedHashMap dataMatches) {
						if (!isImplSwitched) {
							if (dataMatches.isEmpty()) {
								result = switchImplAndGetResults(result, method, args, sourceType, dbDetails, APICategory.STARTS_WITH_MATCH, apiSubCategory);
							}
						}
					}
					if (result == null) {
						result = new LinkedHashMap();
					}
				}

				case "getDataMatchesForStartsWith" ->
				{
					// The special-criteria methods pass arguments through unchanged and, unlike
					// getDataMatches, do not replace a null result.
					result = method.invoke(obj, args);
					if (result instanceof DBDataMatch[] dataMatches) {
						if (!isImplSwitched) {
							// For STARTSWITH, ENDSWITH and CONTAINS the only trigger is an empty
							// array, and the fallback's array replaces this one instead of being
							// merged.
							if (switchImplForDataMatches(dataMatches, sourceType, isImplicitCriteria, APICategory.STARTSWITH, dbDetails)) {
								result = switchImplAndGetResults(result, method, args, sourceType, dbDetails, APICategory.STARTSWITH, apiSubCategory);
							}
						}
					}
				}

				case "getDataMatchesForEndsWith" ->
				{
					result = method.invoke(obj, args);
					if (result instanceof DBDataMatch[] dataMatches) {
						if (!isImplSwitched) {
							if (switchImplForDataMatches(dataMatches, sourceType, isImplicitCriteria, APICategory.ENDSWITH, dbDetails)) {
								result = switchImplAndGetResults(result, method, args, sourceType, dbDetails, APICategory.ENDSWITH, apiSubCategory);
							}
						}
					}
				}

				case "getDataMatchesForContains" ->
				{
					result = method.invoke(obj, args);
					if (result instanceof DBDataMatch[] dataMatches) {
						if (!isImplSwitched) {
							if (switchImplForDataMatches(dataMatches, sourceType, isImplicitCriteria, APICategory.CONTAINS, dbDetails)) {
								result = switchImplAndGetResults(result, method, args, sourceType, dbDetails, APICategory.CONTAINS, apiSubCategory);
							}
						}
					}
				}

				case "getDictSpans" ->
				{
					result = method.invoke(obj, formatArgumentsForImpl(args, sourceType, APICategory.DICTIONARY_MATCH));
					if (result instanceof DBDataDictSpan dataMatches) {
						// The dictionary test runs before isImplSwitched is checked, but the
						// switch itself still happens only on a proxy that has not switched; a
						// switch merges the span maps of both sides.
						if (switchImplForDictionaryMatches(dataMatches, sourceType, dbDetails) && !isImplSwitched) {
							result = switchImplAndGetResults(result, method, args, sourceType, dbDetails, APICategory.DICTIONARY_MATCH, apiSubCategory);
						}
					}
					if (result == null) {
						result = new DBDataDictSpan();
					}
				}

				case "getDistinctData" ->
				{
					result = method.invoke(obj, formatArgumentsForImpl(args, sourceType, APICategory.OTHERS));
					// An empty array triggers a fallback whose result replaces it; the
					// null-to-empty substitution applies only when the first result is not a
					// String array.
					if (result instanceof String[] distinctData) {
						if (!isImplSwitched) {
							if (distinctData.length == 0) {
								result = switchImplAndGetResults(result, method, args, sourceType, dbDetails, APICategory.OTHERS, apiSubCategory);
							}
						}
					} else {
						if (result == null) {
							result = new String[] {};
						}
					}
				}

				case "getMaximumDistinctDataCountInAColumn" ->
				{
					result = method.invoke(obj, formatArgumentsForImpl(args, sourceType, APICategory.OTHERS));
					// A zero count triggers a fallback, and the other implementation's count is
					// returned in place of the zero.
					if (result instanceof Integer distinctDataCount) {
						if (!isImplSwitched) {
							if (distinctDataCount == 0) {
								result = switchImplAndGetResults(result, method, args, sourceType, dbDetails, APICategory.OTHERS, apiSubCategory);
							}
						}
					}
				}

				case "getDistinctDataCount" ->
				{
					result = method.invoke(obj, formatArgumentsForImpl(args, sourceType, APICategory.OTHERS));
					// A zero count switches only when the column is typed as text or geo, as
					// checked in switchImplForDistinctDataCount.
					if (result instanceof Integer distinctDataCount) {
						if (!isImplSwitched) {
							if (switchImplForDistinctDataCount(distinctDataCount, args, sourceType, dbDetails)) {
								result = switchImplAndGetResults(result, method, args, sourceType, dbDetails, APICategory.OTHERS, apiSubCategory);
							}
						}
					}
				}

				default ->
				{
					// Any other method, including Object methods, is forwarded with its arguments
					// unchanged and never switches.
					result = method.invoke(obj, args);
				}
			}

			return result;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Some Exception occurred while fetching data matches", e);
			// A value already obtained before the failure is kept; otherwise a per-method default
			// is used.
			if (result == null) {
				result = getDefaultResult(method);
			}
		}

		return result;
	}

	/**
	 * Returns empty containers for the four methods whose null results are also replaced in
	 * invoke. For other methods with a primitive return type, it returns that type's zero value,
	 * read from a fresh one-element array: for int, new int[1] yields element 0, boxed as Integer
	 * 0. This matters because a proxy that returns null for a primitive return type makes the
	 * proxy call throw NullPointerException. Object and void returns get null.
	 */
	private static Object getDefaultResult(Method method) {
		switch (method.getName()) {
			case "getDataMatches" : return new DBDataMatch[] {};
			case "getDataStartsWith" : return new LinkedHashMap();
			case "getDictSpans" : return new DBDataDictSpan();
			case "getDistinctData" : return new String[] {};
			default : break;
		}
		Class<?> returnType = method.getReturnType();
		if (returnType.isPrimitive() && returnType != void.class) {
			return Array.get(Array.newInstance(returnType, 1), 0);
		}
		return null;
	}

	/**
	 * Special-criteria categories go to switchImplForSpecialCriteria. Otherwise, on the primary
	 * side with secondary enabled, a result with no direct match, including an empty one, always
	 * switches, while a result with a direct match switches only if configuration allows it. On
	 * the secondary side the only trigger is an empty result with primary enabled.
	 */
	private static boolean switchImplForDataMatches(DBDataMatch[] dataMatches, SourceType currentSourceType, Boolean isImplicitCriteria, APICategory apiCategory, DBDetails dbDetails) {
		if (apiCategory.equals(APICategory.STARTSWITH) || apiCategory.equals(APICategory.ENDSWITH) || apiCategory.equals(APICategory.CONTAINS)) {
			return switchImplForSpecialCriteria(dataMatches, apiCategory, currentSourceType, dbDetails);
		} else {
			if (currentSourceType.equals(SourceType.PRIMARY)) {
				if (NLPUtil.isDataMatchFinderImplEnabled(SourceType.SECONDARY, dbDetails)) {
					boolean isDirectMatchFound = ColumnDataAPIHandler.isDirectMatchFound(dataMatches);
					if (isDirectMatchFound) {
						/*
						 * For implicit criteria, the secondary implementation may be used even
						 * when the primary implementation found exact matches.
						 */
						if (isImplicitCriteria && NLPUtil.useSecondaryImplForImplicitCriteriaEvenExactMatchesFound()) {
							return Boolean.TRUE;
						}
						return NLPUtil.useSecondaryImplEvenExactMatchesFound();
					} else {
						return Boolean.TRUE;
					}
				}
			} else if (currentSourceType.equals(SourceType.SECONDARY)) {
				if (NLPUtil.isDataMatchFinderImplEnabled(SourceType.PRIMARY, dbDetails)) {
					if (dataMatches.length == 0) {
						return Boolean.TRUE;
					}
				}
			}
			return Boolean.FALSE;
		}
	}

	/**
	 * On the primary side with secondary enabled, switches when the span map is empty or as soon
	 * as any category of any span has a stage outside DictionaryUtil's direct-match set. Example:
	 * two spans whose categories all have direct-match stages give false. On the secondary side
	 * only an empty map with primary enabled switches.
	 */
	private static boolean switchImplForDictionaryMatches(DBDataDictSpan dataDictSpans, SourceType currentSourceType, DBDetails dbDetails) {
		Set<MatchStage> directMatchCategories = DictionaryUtil.getDirectMatchCategories();
		if (currentSourceType.equals(SourceType.PRIMARY)) {
			if (NLPUtil.isDataMatchFinderImplEnabled(SourceType.SECONDARY, dbDetails)) {
				Map<Span, List<DBDataDictSpanCategory>> spanVSDataDictSpanCategoryMap = dataDictSpans.getSpanVSDataDictSpanCategoryMap();

				if (spanVSDataDictSpanCategoryMap.isEmpty()) {
					return Boolean.TRUE;
				} else {
					for (Map.Entry entry : spanVSDataDictSpanCategoryMap.entrySet()) {

						List<DBDataDictSpanCategory> dBDataDictSpanCategoryList = (List<DBDataDictSpanCategory>) entry.getValue();
						for (int i = 0; i < dBDataDictSpanCategoryList.size(); i++) {
							DBDataDictSpanCategory dBDataDictSpanCategory = dBDataDictSpanCategoryList.get(i);
							DBDataMatchStage dataMatchStage = dBDataDictSpanCategory.getDataMatchStage();
							if (!directMatchCategories.contains(dataMatchStage)) {
								return Boolean.TRUE;
							}
						}

					}
				}
			}
		} else if (currentSourceType.equals(SourceType.SECONDARY)) {
			if (NLPUtil.isDataMatchFinderImplEnabled(SourceType.PRIMARY, dbDetails)) {
				if (dataDictSpans.getSpanVSDataDictSpanCategoryMap().isEmpty()) {
					return Boolean.TRUE;
				}
			}
		}
		return Boolean.FALSE;
	}

	/**
	 * Both directions require the target implementation to be enabled and then apply the same
	 * emptiness rule.
	 */
	private static boolean switchImplForSpecialCriteria(DBDataMatch[] dataMatches, APICategory apiCategory, SourceType currentSourceType, DBDetails dbDetails) {
		if (currentSourceType.equals(SourceType.PRIMARY)) {
			if (NLPUtil.isDataMatchFinderImplEnabled(SourceType.SECONDARY, dbDetails)) {
				return isSwitchImplNeeded(dataMatches, apiCategory);
			}
		} else if (currentSourceType.equals(SourceType.SECONDARY)) {
			if (NLPUtil.isDataMatchFinderImplEnabled(SourceType.PRIMARY, dbDetails)) {
				return isSwitchImplNeeded(dataMatches, apiCategory);
			}
		}
		return Boolean.FALSE;
	}

	/**
	 * The cases fall through into one another, so STARTSWITH, ENDSWITH and CONTAINS all return
	 * true exactly when the array is empty and false otherwise; every other category returns
	 * false.
	 */
	private static boolean isSwitchImplNeeded(DBDataMatch[] dataMatches, APICategory apiCategory) {
		switch (apiCategory) {
			case STARTSWITH : {
				if (dataMatches.length == 0) {
					return Boolean.TRUE;
				}
			}

			case ENDSWITH : {
				if (dataMatches.length == 0) {
					return Boolean.TRUE;
				}
			}

			case CONTAINS : {
				if (dataMatches.length == 0) {
					return Boolean.TRUE;
				}
			}
			default : {
				return Boolean.FALSE;
			}
		}
	}

	/**
	 * Both branches require a zero count, the other implementation enabled, a DBDetails first
	 * argument and an IDHolder second argument. Column metadata is then looked up using the
	 * handler's own dbDetails and the holder's IDs, and only text or geo columns switch. Any
	 * exception during the check, such as fewer than two arguments, is logged and treated as no
	 * switch.
	 */
	private static boolean switchImplForDistinctDataCount(Integer distinctDatCount, Object[] args, SourceType currentSourceType, DBDetails dbDetails) {
		try {
			if (distinctDatCount == 0 && currentSourceType.equals(SourceType.PRIMARY)) {
				if (NLPUtil.isDataMatchFinderImplEnabled(SourceType.SECONDARY, dbDetails)) {
					if (args[0] instanceof DBDetails && args[1] instanceof IDHolder) {
						IDHolder idHolder = (IDHolder) args[1];
						MetaDataInfo metaDataInfo = DataModelAPI.getMetaDataInfo(dbDetails, idHolder.getClusterID(), idHolder.getTableID(), idHolder.getColumnID());
						if (DataModelUtil.isEntityTypeText(metaDataInfo.getColumnType()) || DataModelUtil.isEntityTypeGEO(metaDataInfo.getColumnType())) {
							return Boolean.TRUE;
						}
					}
				}
			} else if (distinctDatCount == 0 && currentSourceType.equals(SourceType.SECONDARY)) {
				if (NLPUtil.isDataMatchFinderImplEnabled(SourceType.PRIMARY, dbDetails) && args[0] instanceof DBDetails && args[1] instanceof IDHolder) {
					IDHolder idHolder = (IDHolder) args[1];
					MetaDataInfo metaDataInfo = DataModelAPI.getMetaDataInfo(dbDetails, idHolder.getClusterID(), idHolder.getTableID(), idHolder.getColumnID());
					if (DataModelUtil.isEntityTypeText(metaDataInfo.getColumnType()) || DataModelUtil.isEntityTypeGEO(metaDataInfo.getColumnType())) {
						return Boolean.TRUE;
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred while checking if implementation switch is required", e);
		}
		return Boolean.FALSE;
	}

	/**
	 * Returns true at the first match whose stage is DATA_ACTUAL_DIRECT or DATA_ACTUAL_STEMMED; an
	 * empty array gives false. A match whose stage lookup throws is logged and skipped, and the
	 * scan continues.
	 */
	private static boolean isDirectMatchFound(DBDataMatch[] dataMatches) {
		for (DBDataMatch dbDataMatch : dataMatches) {
			try {
				if (dbDataMatch.getDataMatchStage().equals(DBDataMatchStage.DATA_ACTUAL_DIRECT) || dbDataMatch.getDataMatchStage().equals(DBDataMatchStage.DATA_ACTUAL_STEMMED)) {
					return Boolean.TRUE;
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Some exception occurred while fetching the DBDataMatchStage", e);
			}
		}

		return Boolean.FALSE;
	}

	/**
	 * Builds a proxy for the opposite source type, marked as switched, and calls the same method
	 * on it with arguments reshaped for that source. Moving from primary to secondary also
	 * requires NLPUtil.canUseSecondaryDataMatchFinderImpl to allow the category and sub-category;
	 * moving from secondary to primary only needs primary enabled. If no proxy is obtained, or
	 * anything fails, the previous result is returned unchanged.
	 */
	public static Object switchImplAndGetResults(Object prevImplResult, Method method, Object[] args, SourceType currentSourceType, DBDetails dbDetails, APICategory apiCategory, APISubCategory apiSubCategory) {
		Object result = null;
		ColumnDataAPIInterface dataMatchFinderImpl = null;
		Object[] formattedArgs = new Object[] {};
		try {
			if (currentSourceType.equals(SourceType.PRIMARY)) {
				if (NLPUtil.isDataMatchFinderImplEnabled(SourceType.SECONDARY, dbDetails)) {
					if (NLPUtil.canUseSecondaryDataMatchFinderImpl(apiCategory, apiSubCategory, dbDetails)) {
						// The fallback always gets FALSE for implicit criteria; this has no effect
						// because a switched proxy never switches again.
						dataMatchFinderImpl = getColumnDataAPIImpl(dbDetails, SourceType.SECONDARY, Boolean.TRUE, Boolean.FALSE, apiSubCategory);
						formattedArgs = ColumnDataAPIHandler.formatArgumentsForImpl(args, SourceType.SECONDARY, apiCategory);
					}
				}
			} else if (currentSourceType.equals(SourceType.SECONDARY)) {
				if (NLPUtil.isDataMatchFinderImplEnabled(SourceType.PRIMARY, dbDetails)) {
					dataMatchFinderImpl = getColumnDataAPIImpl(dbDetails, SourceType.PRIMARY, Boolean.TRUE, Boolean.FALSE, apiSubCategory);
					formattedArgs = ColumnDataAPIHandler.formatArgumentsForImpl(args, SourceType.PRIMARY, apiCategory);
				}
			}

			if (dataMatchFinderImpl != null) {
				result = method.invoke(dataMatchFinderImpl, formattedArgs);
				// The new results are merged with, or substituted for, the earlier ones according
				// to the category.
				result = validateAndCombineResults(result, prevImplResult, apiCategory);
			} else {
				result = prevImplResult;
			}
			return result;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred while switching the implementations and fetching the matches");
		}
		return prevImplResult;
	}

	/**
	 * Reshapes the argument array through AnalyticsColumnDataUtil to fit the target source type; a
	 * source type with no case here yields an empty array.
	 */
	public static Object[] formatArgumentsForImpl(Object[] args, SourceType sourceType, APICategory apiCategory) {
		Object[] formattedArgs = new Object[] {};
		switch (sourceType) {
			case PRIMARY: {
				formattedArgs = AnalyticsColumnDataUtil.modifyArgsFromSecondaryToPrimaryImpl(args, apiCategory);
				break;
			}
			case SECONDARY: {
				formattedArgs = AnalyticsColumnDataUtil.modifyArgsFromPrimaryToSecondaryImpl(args, apiCategory);
				break;
			}
			default: {
				break;
			}
		}

		return formattedArgs;
	}

	/**
	 * How the fallback's results combine with the earlier ones depends on the category; every
	 * category other than the two handled here returns the fallback's result in place of the
	 * earlier one.
	 */
	public static Object validateAndCombineResults(Object result, Object prevImplResult, APICategory apiCategory) {
		try {
			switch (apiCategory) {
				case DATA_MATCH : {
					// Fallback matches come first, then the earlier ones, with no de-duplication:
					// fallback [a, b] and earlier [c] give [a, b, c]. A null fallback result keeps
					// the earlier array.
					if (result != null) {
						DBDataMatch[] dataMatches = (DBDataMatch[]) result;
						DBDataMatch[] dataMatchesPrev = (DBDataMatch[]) prevImplResult;
						List<DBDataMatch> matcheslist = new ArrayList<>(Arrays.asList(dataMatches));
						matcheslist.addAll(Arrays.asList(dataMatchesPrev));
						return matcheslist.toArray(new DBDataMatch[matcheslist.size()]);
					} else {
						return prevImplResult;
					}
				}

				case DICTIONARY_MATCH : {
					DBDataDictSpan dictionaryMatches = (DBDataDictSpan) result;
					DBDataDictSpan dictionaryMatchesPrev = (DBDataDictSpan) prevImplResult;

					// Builds a fresh DBDataDictSpan and adds every category from both maps,
					// fallback spans first; how a span already present is handled depends on
					// addDictSpanCategory.
					DBDataDictSpan combinedMatches = new DBDataDictSpan();
					Map<Span, List<DBDataDictSpanCategory>> currDataDictSpanCategoryMap = dictionaryMatches.getSpanVSDataDictSpanCategoryMap();
					Map<Span, List<DBDataDictSpanCategory>> prevDataDictSpanCategoryMap = dictionaryMatchesPrev.getSpanVSDataDictSpanCategoryMap();

					for (Map.Entry entry : currDataDictSpanCategoryMap.entrySet()) {
						Span span = (Span) entry.getKey();

						List<DBDataDictSpanCategory> dBDataDictSpanCategoryList = (List<DBDataDictSpanCategory>) entry.getValue();
						for (int i = 0; i < dBDataDictSpanCategoryList.size(); i++) {
							DBDataDictSpanCategory dictSpanCategory = dBDataDictSpanCategoryList.get(i);
							combinedMatches.addDictSpanCategory(span, dictSpanCategory);
						}
					}

					for (Map.Entry entry : prevDataDictSpanCategoryMap.entrySet()) {
						Span span = (Span) entry.getKey();

						List<DBDataDictSpanCategory> dBDataDictSpanCategoryList = (List<DBDataDictSpanCategory>) entry.getValue();
						for (int i = 0; i < dBDataDictSpanCategoryList.size(); i++) {
							DBDataDictSpanCategory dictSpanCategory = dBDataDictSpanCategoryList.get(i);
							combinedMatches.addDictSpanCategory(span, dictSpanCategory);
						}
					}
					return combinedMatches;
				}
				default : {
					break;
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Some exception occurred while combining the results from two implementations ", e);
		}

		// Reached for categories that are not combined and after a logged failure while combining;
		// either way the fallback's own result is returned.
		return result;
	}

	/**
	 * Collects the text of every token span that has at least one direct-match category, looking
	 * only at meta and data dictionary spans already stored in NLPThreadLocal under keys derived
	 * from these tokens, flags and details. Nothing is computed when they are absent, and an empty
	 * set is returned. The set drops repeated tokens.
	 */
	public static Set<String> getTokensWithDirectMatches(String tokens[], Boolean doStemmedSearch, Boolean doFuzzyMatch, DBDetails dbDetails) {
		NLPTracer.startMethodAction("ColumnDataAPIHandler.canUseSecondaryDataMatches", new StringTrace(""), Boolean.TRUE);
		long startTime = System.currentTimeMillis();

		DBMetaDictSpan dbMetaDictSpans = null;
		DBDataDictSpan dbDataDictSpans = null;
		Set<String> tokenWithDirectMatches = new HashSet<>();
		Set<MatchStage> directMatchCategories = DictionaryUtil.getDirectMatchCategories();
		try {
			String metaDictKey = DataModelAPI.getDBMetaDictKey(tokens, doFuzzyMatch, doStemmedSearch, dbDetails);
			// The meta key is wrapped into a thread-local key before lookup, while the data key
			// below is used as produced.
			String dbMetaDictSpanKey = NLPThreadLocalUtil.getDBMetaDictThreadLocalKey(metaDictKey);

			Object cachedDBMetaDictSpan = NLPThreadLocal.getAttribute(dbMetaDictSpanKey);
			// instanceof also rejects a missing entry, so an uncached meta dictionary simply
			// contributes nothing.
			if (cachedDBMetaDictSpan instanceof DBMetaDictSpan) {
				dbMetaDictSpans = (DBMetaDictSpan) cachedDBMetaDictSpan;
				Map<Span, List<DBMetaDictSpanCategory>> spanVSMetaDictSpanCategoryMap = dbMetaDictSpans.getSpanMetaDictSpanCategoryMap();
				for (Map.Entry entry : spanVSMetaDictSpanCategoryMap.entrySet()) {
					Span span = (Span) entry.getKey();
					List<DBMetaDictSpanCategory> dBMetaDictSpanCategoryList = (List<DBMetaDictSpanCategory>) entry.getValue();

					for (DBMetaDictSpanCategory dBMetaDictSpanCategory : dBMetaDictSpanCategoryList) {
						DBMetaMatchSubStage metaMatchStage = dBMetaDictSpanCategory.getMetaMatchStage();
						if (directMatchCategories.contains(metaMatchStage)) {
							tokenWithDirectMatches.add(SpanUtil.getTokenFromSpan(tokens, span));
						}
					}
				}
			}

			// The same collection is repeated for data dictionary spans; a token found in both
			// still appears once.
			String dataDictKey = PrimaryColumnDataAPI.getDBDataDictKey(tokens, doFuzzyMatch, doStemmedSearch, dbDetails);
			Object cachedDataDict = NLPThreadLocal.getAttribute(dataDictKey);
			if (cachedDataDict instanceof DBDataDictSpan) {
				dbDataDictSpans = (DBDataDictSpan) cachedDataDict;
				Map<Span, List<DBDataDictSpanCategory>> spanVSDataDictSpanCategoryMap = dbDataDictSpans.getSpanVSDataDictSpanCategoryMap();
				for (Map.Entry entry : spanVSDataDictSpanCategoryMap.entrySet()) {
					Span span = (Span) entry.getKey();

					List<DBDataDictSpanCategory> dBDataDictSpanCategoryList = (List<DBDataDictSpanCategory>) entry.getValue();
					for (DBDataDictSpanCategory dBDataDictSpanCategory : dBDataDictSpanCategoryList) {
						DBDataMatchStage dataMatchStage = dBDataDictSpanCategory.getDataMatchStage();
						if (directMatchCategories.contains(dataMatchStage)) {
							tokenWithDirectMatches.add(SpanUtil.getTokenFromSpan(tokens, span));
						}
					}
				}
			}
		} catch (Exception e) {
			// A failure stops collection at that point, but the tokens gathered so far are still
			// returned.
			LOGGER.log(Level.SEVERE, "Exception occurred while getting if the token has meta/data spans with direct matches", e);
		}

		long endTime = System.currentTimeMillis();
		long timeTaken = endTime - startTime;
		// Timing is recorded through the tracer and logged even when an exception occurred above.
		NLPTracer.endMethodAction("ColumnDataAPIHandler.canUseSecondaryDataMatches", new StringTrace(""), startTime, endTime, TimeNotation.MILLI_SECOND, Boolean.TRUE);
		LOGGER.log(Level.INFO, "Time taken to check if the token has meta/data spans with direct matches: {0} ms", timeTaken);

		return tokenWithDirectMatches;
	}
}
