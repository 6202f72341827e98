package com.zoho.nlp.raz.function;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.analytics.interpretation.AnalyticsInterpretationUtil;
import com.zoho.nlp.analytics.interpretation.InterpretationEngineConstants;
import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.datamodel.dict.NERDictSpan;
import com.zoho.nlp.datamodel.dict.NLPConstantDictionaryUtil;
import com.zoho.nlp.datamodel.dict.constant.NLPConstantsDictionaryDataHolder;
import com.zoho.nlp.datamodel.meta.ColumnProperty;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.RankedFunction;
import com.zoho.nlp.matchfinder.data.DataDictSpan;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.translation.plugin.reports.ReportsPluginConstants;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.namefind.RegexNameFinder;
import opennlp.tools.util.Span;

/**
 * Recognises the functions a user names for a column ("total", "average", "distinct count") and
 * tells which kind of column they apply to.
 */
public class EntityFunction {

	private static final Logger LOGGER = Logger.getLogger(EntityFunction.class.getName());

	/**
	 * The same kinds as the older EntityFunction's, which finds them.
	 */
	public enum EntityFunctionType {
		DIMENSION_TEXT_FUNCTION, DIMENSION_DATE_FUNCTION, MEASURE_NUMERIC_FUNCTION, UNKNOWN_FUNCTION
	}

	/**
	 * Exact lookup of a function name ("sum", "actual", "month"); any other name is
	 * UNKNOWN_FUNCTION.
	 */
	public static EntityFunctionType getEntityFunctionType(String function) {
		return EntityFunctionType.valueOf(com.zoho.nlp.raz.interpretation.EntityFunction.getEntityFunctionType(function).name());
	}

	/**
	 * Null or unmatched text gives FALSE.
	 */
	public static Boolean isFunctionTotal(String rawFunction) {
		return com.zoho.nlp.raz.interpretation.EntityFunction.isFunctionTotal(rawFunction);
	}

	public static boolean isMeasureFunOfTextCol(String function) {
		return com.zoho.nlp.raz.interpretation.EntityFunction.isMeasureFunOfTextCol(function);
	}

	public static boolean isMeasureFunOfNumCol(String function) {
		return com.zoho.nlp.raz.interpretation.EntityFunction.isMeasureFunOfNumCol(function);
	}

	/**
	 * True when the words name an aggregate function (sum, maximum, average, count...): "highest
	 * total" is, "actual" is not. Null or empty tokens give FALSE.
	 */
	public static Boolean isAggFunctionPresent(String[] functionTokens) {
		if (functionTokens == null || functionTokens.length == 0) {
			return Boolean.FALSE;
		}
		for (String translatedFunction : getTranslatedFunctions(DataModelUtil.concatStrValues(functionTokens).toLowerCase())) {
			if (Boolean.TRUE.equals(NLPUtil.isAggFunction(AnalyticsInterpretationUtil.getFunctionType(translatedFunction)))) {
				return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}

	/**
	 * The first of getDimensionFunctions, or null when no function fits the column.
	 */
	public static RankedFunction getDimensionFunction(MetaDataInfo columnDetails, String[] rawFunctionTokens, Span functionSpan, DBDetails dbDetails) {
		RankedFunction[] rankedFunctions = getDimensionFunctions(columnDetails, rawFunctionTokens, functionSpan, dbDetails);
		return rankedFunctions.length > 0 ? rankedFunctions[0] : null;
	}

	/**
	 * The functions a column used as a dimension takes for the typed words. Every function the
	 * words name (ties included) that the column allows is returned at EXACT_EXPLICIT_FUNCTION;
	 * when none is allowed, or no words are given, the single fallback (the user's default, then
	 * the predicted default, then the column type's default) is returned. A column without an ID
	 * is a table and takes "actual", or the count its words name ("how many courses"); formula
	 * columns take "actual" whatever is typed. Empty when the column type fits no rule.
	 */
	public static RankedFunction[] getDimensionFunctions(MetaDataInfo columnDetails, String[] rawFunctionTokens, Span functionSpan, DBDetails dbDetails) {
		Long startTime = System.nanoTime();
		String rawFunction = DataModelUtil.concatStrValues(rawFunctionTokens);
		List<RankedFunction> rankedFunctions = new ArrayList<>();

		if (columnDetails.getColumnID() != null) {
			ColumnType columnType = columnDetails.getColumnType();
			Datatype datatype = columnDetails.getScalarType();
			String predictedDefaultFunction = getFunctionTypeInString(columnDetails.getScalarDimensionFunction());
			String defaultUserFunction = getFunctionTypeInString(columnDetails.getDefaultUserDimensionFunction());
			ColumnProperty columnProperty = columnDetails.getColumnProperty();
			if (columnProperty == ColumnProperty.FORMULA_COLUMN) {
				rankedFunctions.addAll(getEntityFunctions(null, null, ReportsPluginConstants.ALLOWED_FORMULACOLUMNFUNCTIONS, null, null, "actual"));
			} else if (columnProperty == ColumnProperty.LOOKUP || columnProperty == ColumnProperty.PRIMARY) {
				String defaultFunction = getTaggedDefaultLookupFunction(columnType, "dimension");
				if (RAZUtil.isEntityTypeMeasure(columnType)) {
					rankedFunctions.addAll(getEntityFunctions(rawFunction, functionSpan, ReportsPluginConstants.ALLOWED_DIMENSIONTAGGED_NUMERIC_LOOKUPCOLUMNFUNCTIONS, predictedDefaultFunction, defaultUserFunction, defaultFunction));
				} else if (RAZUtil.isEntityTypeText(columnType)) {
					rankedFunctions.addAll(getEntityFunctions(rawFunction, functionSpan, ReportsPluginConstants.ALLOWED_DIMENSIONTAGGED_TEXT_LOOKUPCOLUMNFUNCTIONS, predictedDefaultFunction, defaultUserFunction, defaultFunction));
				} else if (RAZUtil.isEntityTypeDate(columnType)) {
					rankedFunctions.add(getDateColumnFunction(rawFunction, functionSpan));
				}
			} else if (RAZUtil.isEntityTypeDate(columnType)) {
				rankedFunctions.add(getDateColumnFunction(rawFunction, functionSpan));
			} else if (RAZUtil.isEntityTypeNumeric(columnType)) {
				rankedFunctions.addAll(getEntityFunctions(rawFunction, functionSpan, ReportsPluginConstants.ALLOWED_DIMENSIONTAGGED_NUMERICCOLUMNFUNCTIONS, predictedDefaultFunction, defaultUserFunction, "dimension"));
			} else if (RAZUtil.isEntityTypeText(columnType)) {
				rankedFunctions.addAll(getEntityFunctions(rawFunction, functionSpan, ReportsPluginConstants.ALLOWED_DIMENSIONTAGGED_TEXTCOLUMNFUNCTIONS, predictedDefaultFunction, defaultUserFunction, "actual"));
			} else if (RAZUtil.isEntityTypePercent(columnType) || datatype == Datatype.PERCENT) {
				rankedFunctions.addAll(getEntityFunctions(rawFunction, functionSpan, ReportsPluginConstants.ALLOWED_DIMENSIONTAGGED_PERCENTOLUMNFUNCTIONS, predictedDefaultFunction, defaultUserFunction, "dimension"));
			}
		} else {
			rankedFunctions.addAll(getEntityFunctions(rawFunction, functionSpan, ReportsPluginConstants.ALLOWED_DIMENSIONTAGGED_TABLE, null, null, "actual"));
		}

		NLPTracer.updatedModuleTimeLog("Finding Dimension Function", System.nanoTime() - startTime);
		return rankedFunctions.toArray(new RankedFunction[rankedFunctions.size()]);
	}

	/**
	 * The function of a column used as a measure: the first function the typed words name that
	 * the column allows, else the same fallbacks as for dimensions. Numeric columns default to
	 * "sum", text columns to "count", percent columns to "dimension" and tables to "count". Null
	 * when the column type fits no rule.
	 */
	public static RankedFunction getMeasureFunction(MetaDataInfo columnDetails, String[] rawFunctionTokens, Span functionSpan, DBDetails dbDetails) {
		Long startTime = System.nanoTime();
		String rawFunction = DataModelUtil.concatStrValues(rawFunctionTokens);
		List<RankedFunction> rankedFunctions = new ArrayList<>();

		if (columnDetails.getColumnID() != null) {
			ColumnType columnType = columnDetails.getColumnType();
			Datatype datatype = columnDetails.getScalarType();
			String predictedDefaultFunction = getFunctionTypeInString(columnDetails.getScalarMeasureFunction());
			String defaultUserFunction = getFunctionTypeInString(columnDetails.getDefaultUserMeasureFunction());
			ColumnProperty columnProperty = columnDetails.getColumnProperty();
			if (columnProperty == ColumnProperty.FORMULA_COLUMN) {
				rankedFunctions.addAll(getEntityFunctions(null, null, ReportsPluginConstants.ALLOWED_FORMULACOLUMNFUNCTIONS, null, null, "actual"));
			} else if (columnProperty == ColumnProperty.LOOKUP || columnProperty == ColumnProperty.PRIMARY) {
				String defaultFunction = getTaggedDefaultLookupFunction(columnType, "count");
				if (RAZUtil.isEntityTypeMeasure(columnType)) {
					rankedFunctions.addAll(getEntityFunctions(rawFunction, functionSpan, ReportsPluginConstants.ALLOWED_MEASURETAGGED_NUMERIC_LOOKUPCOLUMNFUNCTIONS, predictedDefaultFunction, defaultUserFunction, defaultFunction));
				} else if (RAZUtil.isEntityTypeText(columnType)) {
					rankedFunctions.addAll(getEntityFunctions(rawFunction, functionSpan, ReportsPluginConstants.ALLOWED_MEASURETAGGED_TEXT_LOOKUPCOLUMNFUNCTION, predictedDefaultFunction, defaultUserFunction, defaultFunction));
				} else if (RAZUtil.isEntityTypeDate(columnType)) {
					rankedFunctions.add(getDateColumnFunction(rawFunction, functionSpan));
				}
			} else if (RAZUtil.isEntityTypeDate(columnType)) {
				rankedFunctions.add(getDateColumnFunction(rawFunction, functionSpan));
			} else if (RAZUtil.isEntityTypeNumeric(columnType)) {
				rankedFunctions.addAll(getEntityFunctions(rawFunction, functionSpan, ReportsPluginConstants.ALLOWED_MEASURETAGGED_NUMERICCOLUMNFUNCTIONS, predictedDefaultFunction, defaultUserFunction, "sum"));
			} else if (RAZUtil.isEntityTypeText(columnType)) {
				rankedFunctions.addAll(getEntityFunctions(rawFunction, functionSpan, ReportsPluginConstants.ALLOWED_MEASURETAGGED_TEXTCOLUMNFUNCTIONS, predictedDefaultFunction, defaultUserFunction, "count"));
			} else if (RAZUtil.isEntityTypePercent(columnType) || datatype == Datatype.PERCENT) {
				rankedFunctions.addAll(getEntityFunctions(rawFunction, functionSpan, ReportsPluginConstants.ALLOWED_MEASURETAGGED_PERCENTCOLUMNFUNCTIONS, predictedDefaultFunction, defaultUserFunction, "dimension"));
			}
		} else {
			rankedFunctions.addAll(getEntityFunctions(rawFunction, functionSpan, ReportsPluginConstants.ALLOWED_MEASURETAGGED_TABLE, null, null, "count"));
		}

		NLPTracer.updatedModuleTimeLog("Finding Measure Function", System.nanoTime() - startTime);
		return rankedFunctions.isEmpty() ? null : rankedFunctions.get(0);
	}

	private static String getFunctionTypeInString(Function function) {
		return function != null ? AnalyticsInterpretationUtil.getFunctionTypeInString(function) : null;
	}

	/**
	 * Text and percent lookup columns default to "actual", the others to the given default.
	 */
	private static String getTaggedDefaultLookupFunction(ColumnType columnType, String otherDefault) {
		if (RAZUtil.isEntityTypeText(columnType) || RAZUtil.isEntityTypePercent(columnType)) {
			return "actual";
		}
		return otherDefault;
	}

	/**
	 * A recognised date phrase is ranked EXACT_EXPLICIT_FUNCTION; an unrecognised one, or none,
	 * falls back to "year" at NO_EXPLICIT_FUNCTION.
	 */
	private static RankedFunction getDateColumnFunction(String rawFunction, Span functionSpan) {
		return com.zoho.nlp.raz.interpretation.EntityFunction.getDateColumnFunction(rawFunction, functionSpan, null, null, null);
	}

	/**
	 * Typed words (any non-null text) give every named function the column allows, in the order
	 * of validFunctions, at EXACT_EXPLICIT_FUNCTION and flagged false; otherwise one fallback:
	 * the user's default, the predicted default, then defaultFunction, ranked
	 * CONVERTED_EXPLICIT_FUNCTION after typed words and NO_EXPLICIT_FUNCTION (flagged true, no
	 * span) without them.
	 */
	private static List<RankedFunction> getEntityFunctions(String rawFunction, Span functionSpan, String[] validFunctions,
			String predictedDefaultFunction, String defaultUserFunction, String defaultFunction) {
		List<RankedFunction> rankedFunctions = new ArrayList<>();
		if (rawFunction != null) {
			Set<String> translatedFunctions = getTranslatedFunctions(rawFunction);
			for (String validFunction : validFunctions) {
				if (translatedFunctions.contains(validFunction)) {
					rankedFunctions.add(new RankedFunction(validFunction, functionSpan, InterpretationEngineConstants.EXACT_EXPLICIT_FUNCTION, false));
				}
			}
			if (!rankedFunctions.isEmpty()) {
				return rankedFunctions;
			}
		}
		String function = getValidFunction(defaultUserFunction, validFunctions);
		if (function == null) {
			function = getValidFunction(predictedDefaultFunction, validFunctions);
		}
		if (function == null) {
			function = defaultFunction;
		}
		if (function != null) {
			if (rawFunction != null) {
				rankedFunctions.add(new RankedFunction(function, functionSpan, InterpretationEngineConstants.CONVERTED_EXPLICIT_FUNCTION, false));
			} else {
				rankedFunctions.add(new RankedFunction(function, null, InterpretationEngineConstants.NO_EXPLICIT_FUNCTION, true));
			}
		}
		return rankedFunctions;
	}

	/**
	 * The first of validFunctions that the default names, or null.
	 */
	private static String getValidFunction(String defaultFunction, String[] validFunctions) {
		if (defaultFunction != null) {
			Set<String> translatedFunctions = getTranslatedFunctions(defaultFunction);
			for (String validFunction : validFunctions) {
				if (translatedFunctions.contains(validFunction)) {
					return validFunction;
				}
			}
		}
		return null;
	}

	/**
	 * The names of the longest matches; ties all count.
	 */
	private static Set<String> getTranslatedFunctions(String rawFunction) {
		return com.zoho.nlp.raz.interpretation.EntityFunction.getTranslatedFunctions(rawFunction);
	}

	/**
	 * The spans of the text that the regex finder matches, with those of the phrases the
	 * dictionary holds exactly (a null dictionary adds none). All spans are character offsets in
	 * the text, typed by the finder's or the dictionary's key.
	 */
	public static Span[] getDictionarySpans(String text, RegexNameFinder regexNameFinder, NLPConstantsDictionaryDataHolder dictionaryDataHolder) {
		List<Span> spans = new ArrayList<>(Arrays.asList(regexNameFinder.find(text)));
		if (dictionaryDataHolder != null) {
			String[] tokens = NLPUtil.splitByWhiteSpace(text);
			int[] tokenStarts = new int[tokens.length];
			int offset = 0;
			for (int i = 0; i < tokens.length; i++) {
				tokenStarts[i] = text.indexOf(tokens[i], offset);
				offset = tokenStarts[i] + tokens[i].length();
			}
			try {
				DataDictSpan dataDictSpan = NLPConstantDictionaryUtil.getConstantDictSpans(tokens, Boolean.FALSE, Boolean.FALSE,
						dictionaryDataHolder.getIdVSConstantData(), dictionaryDataHolder.getDataMatchFinderModel());
				if (dataDictSpan != null) {
					for (NERDictSpan dictSpan : NLPConstantDictionaryUtil.getExactlyMatchedConstantDictSpans(dataDictSpan, Boolean.FALSE)) {
						int lastToken = dictSpan.getEnd() - 1;
						spans.add(new Span(tokenStarts[dictSpan.getStart()], tokenStarts[lastToken] + tokens[lastToken].length(), dictSpan.getType()));
					}
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception occured while finding the dictionary spans", e);
			}
		}
		return spans.toArray(new Span[spans.size()]);
	}
}
