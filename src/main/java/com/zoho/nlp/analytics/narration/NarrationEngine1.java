package com.zoho.nlp.analytics.narration;

import com.zoho.nlp.analytics.interpretation.VisualizationType;
import com.zoho.nlp.analytics.narration.categoryfinder.CategoryFinderInterface;
import com.zoho.nlp.analytics.narration.dataHolder.InterpretedQuery;
import com.zoho.nlp.dataholder.IColumn;
import com.zoho.nlp.dataholder.ICriteria;
import com.zoho.nlp.dataholder.IDimension;
import com.zoho.nlp.dataholder.IMeasure;
import com.zoho.nlp.dataholder.SortType;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.raz.dataholder.ThrashedEntityDetails;
import com.zoho.nlp.raz.narrationEngine.QueryInterpreterConstants;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Narrates an interpreted query from its columns: "sum sales and profit by year of order date
 * where region is east or west". Each piece is a token {type, value[, columnName, tableName]} of
 * the narration JSON; the plain text, the html (one colored span per token) and the template (each
 * column replaced by its $type$ placeholder) are built from the same tokens. Subclasses decide the
 * category of each column, the sort shown and whether measure functions are shown.
 */
public class NarrationEngine1 {

	private static final String CATEGORY_MEASURE = "MEASURE";
	private static final String CATEGORY_DIMENSION = "DIMENSION";
	private static final String CATEGORY_CRITERIA = "CRITERIA";
	private static final String TYPE_MEASURE = "measure";
	private static final String TYPE_DIMENSION = "dimension";
	private static final String TYPE_NEGATION = "negation";
	private static final String TYPE_SORT = "sort";

	/**
	 * Functions that only mark what the column is, not an aggregate or date part: never narrated.
	 */
	private static final Set<Function> SILENT_FUNCTIONS = EnumSet.of(Function.ACTUAL, Function.MEASURE, Function.DIMENSION,
			Function.CONSTANT, Function.FORMULA);

	/**
	 * Whether columns are named by their display names (otherwise by their column names).
	 */
	private final Boolean useDisplayColumnNames;
	/**
	 * Whether a column name is prefixed by its table name when the columns are not all unique.
	 */
	private final Boolean showTableNames;

	public NarrationEngine1(Boolean useDisplayColumnNames, Boolean showTableNames) {
		this.useDisplayColumnNames = useDisplayColumnNames;
		this.showTableNames = showTableNames;
	}

	/**
	 * Narration in the language of the current request, without thrashed entities and without
	 * capitalizing functions.
	 */
	public InterpretedQuery getInterpretedQuery(IMeasure[] measures, IDimension[] dimensions, ICriteria[] criteria,
			VisualizationType visualizationType, Boolean areAllColumnsUnique, DBDetails dbDetails, String serviceName) {
		return getInterpretedQuery(measures, dimensions, criteria, null, visualizationType, Boolean.TRUE.equals(areAllColumnsUnique),
				false, dbDetails, visualizationType, serviceName, NLPUtil.getQueryLanguage());
	}

	/**
	 * Measures first (each with its function when showMeasureFunction() allows it), then "by" and
	 * the dimensions (with their date functions), then "where" and the criteria; a sort type other
	 * than DEFAULT or NO_SORT follows its column. Lists read "a, b and c". Null or empty arrays
	 * leave their part out.
	 */
	public InterpretedQuery getInterpretedQuery(IMeasure[] measures, IDimension[] dimensions, ICriteria[] criteria,
			ThrashedEntityDetails[] thrashedEntitiesDetails, VisualizationType visualizationType,
			boolean areAllColumnsUnique, boolean capitalizeFunction, DBDetails dbDetails,
			VisualizationType visualizationTypeApplied, String serviceName, Language language) throws JSONException {

		CategoryFinderInterface categoryFinder = getCategoryFinderImpl();
		JSONArray tokens = new JSONArray();

		List<JSONArray> measurePhrases = new ArrayList<>();
		if (measures != null) {
			for (IMeasure measure : measures) {
				JSONArray phrase = new JSONArray();
				Function function = measure.getFunction();
				if (Boolean.TRUE.equals(showMeasureFunction()) && function != null && !SILENT_FUNCTIONS.contains(function)) {
					String functionName = QueryInterpreterUtil.getFunctionDisplayName(function);
					phrase.put(QueryInterpreterUtil.getFunctionJSON(capitalizeFunction ? capitalize(functionName) : functionName));
				}
				phrase.put(getColumnToken(measure, getType(categoryFinder, measure, CATEGORY_MEASURE, TYPE_MEASURE, language), areAllColumnsUnique));
				appendSort(phrase, measure);
				measurePhrases.add(phrase);
			}
		}
		appendList(tokens, measurePhrases);

		List<JSONArray> dimensionPhrases = new ArrayList<>();
		if (dimensions != null) {
			for (IDimension dimension : dimensions) {
				JSONArray phrase = new JSONArray();
				Function function = dimension.getFunction();
				if (function != null && !SILENT_FUNCTIONS.contains(function)) {
					phrase.put(QueryInterpreterUtil.getDateFunctionJSON(QueryInterpreterUtil.getFunctionDisplayName(function),
							dimension.getColumnName(), dimension.getTableName()));
					phrase.put(getWordToken(QueryInterpreterConstants.PREPOSITION_OF));
				}
				phrase.put(getColumnToken(dimension, getType(categoryFinder, dimension, CATEGORY_DIMENSION, TYPE_DIMENSION, language), areAllColumnsUnique));
				appendSort(phrase, dimension);
				dimensionPhrases.add(phrase);
			}
		}
		if (!dimensionPhrases.isEmpty()) {
			if (tokens.length() > 0) {
				tokens.put(getWordToken(QueryInterpreterConstants.PREPOSITION_BY));
			}
			appendList(tokens, dimensionPhrases);
		}

		List<JSONArray> criteriaPhrases = new ArrayList<>();
		if (criteria != null) {
			for (ICriteria criterion : criteria) {
				JSONArray phrase = new JSONArray();
				String type = getType(categoryFinder, criterion, CATEGORY_CRITERIA, "criteria", language);
				phrase.put(getColumnToken(criterion, "criteriakey", areAllColumnsUnique));
				phrase.put(getWordToken(QueryInterpreterConstants.PREPOSITION_IS));
				if (Boolean.FALSE.equals(criterion.isCriteriaIncluded())) {
					phrase.put(getToken(TYPE_NEGATION, "not"));
				}
				String[] values = criterion.getCriteriaValues();
				if (values != null) {
					for (int i = 0; i < values.length; i++) {
						if (i > 0) {
							phrase.put(getWordToken(QueryInterpreterConstants.CONNECTOR_OR));
						}
						phrase.put(QueryInterpreterUtil.getCriteriaJSON(values[i], criterion.getColumnName(), criterion.getTableName(), type));
					}
				}
				criteriaPhrases.add(phrase);
			}
		}
		if (!criteriaPhrases.isEmpty()) {
			if (tokens.length() > 0) {
				tokens.put(getWordToken(QueryInterpreterConstants.PREPOSITION_WHERE));
			}
			appendList(tokens, criteriaPhrases);
		}

		StringBuilder text = new StringBuilder();
		StringBuilder html = new StringBuilder();
		StringBuilder template = new StringBuilder();
		for (int i = 0; i < tokens.length(); i++) {
			JSONObject token = tokens.getJSONObject(i);
			String type = token.getString(QueryInterpreterUtil.JSON_TYPE);
			String value = token.getString(QueryInterpreterUtil.JSON_VALUE);
			String separator = (i == 0 || QueryInterpreterConstants.CONNECTOR_COMMA.equals(value)) ? "" : " ";
			text.append(separator).append(value);
			template.append(separator).append(token.has(QueryInterpreterUtil.JSON_COLUMN_NAME) ? "$" + type + "$" : value);
			html.append(QueryInterpreterUtil.getHtmlSpan(value, QueryInterpreterUtil.getColorType(type)));
		}
		return new InterpretedQuery(text.toString(), html.toString(), template.toString(), tokens);
	}

	/**
	 * Appends the items of childJSONArr to parentJSONArr and returns it; a null child adds nothing.
	 */
	protected JSONArray appendJSONArrays(JSONArray parentJSONArr, JSONArray childJSONArr) {
		if (childJSONArr != null) {
			for (int i = 0; i < childJSONArr.length(); i++) {
				parentJSONArr.put(childJSONArr.get(i));
			}
		}
		return parentJSONArr;
	}

	/**
	 * The sort the column was asked for; none by default.
	 */
	protected SortType getSortType(IColumn column) {
		return null;
	}

	/**
	 * The sort actually applied to the column, shown in preference to getSortType; none by default.
	 */
	protected SortType getAppliedSortType(IColumn column) {
		return null;
	}

	protected Boolean showMeasureFunction() {
		return Boolean.TRUE;
	}

	/**
	 * Refines the category of a column (e.g. a criteria into a date criteria); null keeps the
	 * plain measure, dimension and criteria types.
	 */
	protected CategoryFinderInterface getCategoryFinderImpl() {
		return null;
	}

	private String getType(CategoryFinderInterface categoryFinder, IColumn column, String category, String defaultType, Language language) {
		if (categoryFinder == null) {
			return defaultType;
		}
		String refinedCategory = categoryFinder.getCategory(column, category, language);
		return refinedCategory == null ? defaultType : refinedCategory.toLowerCase().replace("_", "");
	}

	private JSONObject getColumnToken(IColumn column, String type, boolean areAllColumnsUnique) {
		String name = Boolean.TRUE.equals(useDisplayColumnNames) && column.getDisplayColumnName() != null
				? column.getDisplayColumnName() : column.getColumnName();
		if (Boolean.TRUE.equals(showTableNames) && !areAllColumnsUnique && column.getTableName() != null) {
			name = column.getTableName() + " " + name;
		}
		return QueryInterpreterUtil.getColumnJSON(name, column.getColumnName(), column.getTableName(), type);
	}

	private void appendSort(JSONArray phrase, IColumn column) {
		SortType sortType = getAppliedSortType(column);
		if (sortType == null) {
			sortType = getSortType(column);
		}
		if (sortType == SortType.ASCENDING || sortType == SortType.DESCENDING) {
			phrase.put(getToken(TYPE_SORT, "(" + sortType.name().toLowerCase() + ")"));
		}
	}

	/**
	 * Joins phrases as "a, b and c".
	 */
	private void appendList(JSONArray tokens, List<JSONArray> phrases) {
		for (int i = 0; i < phrases.size(); i++) {
			if (i > 0) {
				tokens.put(i == phrases.size() - 1 ? getWordToken(QueryInterpreterConstants.CONNECTOR_AND)
						: getWordToken(QueryInterpreterConstants.CONNECTOR_COMMA));
			}
			appendJSONArrays(tokens, phrases.get(i));
		}
	}

	private JSONObject getWordToken(String word) {
		return QueryInterpreterUtil.getOthersJSON(word);
	}

	private JSONObject getToken(String type, String value) {
		JSONObject token = new JSONObject();
		token.put(QueryInterpreterUtil.JSON_TYPE, type);
		token.put(QueryInterpreterUtil.JSON_VALUE, value);
		return token;
	}

	private static String capitalize(String word) {
		return word.isEmpty() ? word : Character.toUpperCase(word.charAt(0)) + word.substring(1);
	}
}
