/*
 * Holds one parsed query as insertion-ordered sets of dimensions, measures and criteria, plus a
 * visualization type, a database id, thrashed-entity details and insights. A query is either built
 * empty from RAZDetails and filled through the add and set methods, or rebuilt from the JSON shape
 * that getQueryJSON writes, since both sides use the same keys. That JSON carries only the three
 * column sets and the visualization type, so the database id, thrashed entities, insights and
 * RAZDetails are lost on a round trip. getInterpretedQuery passes the collected parts to one of
 * two interpreters, chosen by a RAZUtil flag, to render HTML. Parsing and serializing log and
 * swallow exceptions instead of throwing, returning whatever was built before the failure.
 */
package com.zoho.nlp.raz.dataholder;

import com.zoho.nlp.dataholder.Criteria;
import com.zoho.nlp.raz.RAZDetails;
import com.zoho.nlp.raz.insights.InsightDep;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.raz.interpretation.InterpretationUtil;
import com.zoho.nlp.raz.interpretation.VisualizationType;
import com.zoho.nlp.function.WindowFunctionHolder;
import com.zoho.nlp.raz.narrationEngine.NewQueryInterpreter;
import com.zoho.nlp.raz.narrationEngine.QueryInterpreter;
import com.zoho.nlp.analytics.narration.QueryInterpreterUtil;
import com.zoho.nlp.raz.util.RAZUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains all the query related details.
 * It holds the details of dimensions, measures, criteria, visualization type, thrashed entities, database id etc.
 */
public class RAZQuery { 
	
	/**
	 * Each set keeps insertion order and drops elements that are equal to one already present, so
	 * the array getters return entries in the order they were first added.
	 */
	protected LinkedHashSet<Dimension> dimensionSet = null;
	protected LinkedHashSet<Measure> measureSet = null;
	protected LinkedHashSet<Criteria> criteriaSet = null;
	/**
	 * Starts as an empty array in the RAZDetails constructor but stays null when the query is
	 * built from JSON, which is why toString checks it for null.
	 */
	private ThrashedEntityDetails[] thrashedEntitiesDetails = null;
	private VisualizationType visualizationType = null;
	private RAZDetails razDetails = null;
	private InsightDep[] insights = null;
	/**
	 * Never read from or written to the query JSON, so a JSON-built query has a null id until
	 * setDBID is called.
	 */
	private Long dbID = null;
	
	private static final Logger LOGGER = Logger.getLogger(RAZQuery.class.getName());
	
	/**
	 * The capacities are only starting sizes, and the sets grow as needed. Every field except dbID
	 * gets a non-null empty value, so the getters and toString see empty arrays and UNKNOWN rather
	 * than null.
	 */
	public RAZQuery(RAZDetails razDetails) {
		dimensionSet = new LinkedHashSet<>(2);
		measureSet = new LinkedHashSet<>(1);
		criteriaSet = new LinkedHashSet<>(2);
		thrashedEntitiesDetails = new ThrashedEntityDetails[0];
		visualizationType = VisualizationType.UNKNOWN;
		insights = new InsightDep[0];
		this.razDetails = razDetails;
	}
	
	/**
	 * When the argument is null, every field stays null. Each parse helper catches its own errors
	 * and returns the elements it read before failing. An error that escapes here, such as a
	 * non-string visualizationType, is logged, and the fields assigned before it are kept.
	 */
	public RAZQuery(JSONObject razQueryJSONObj) {
		try {
			if(razQueryJSONObj != null) {
				// Building the set from the parsed array collapses any elements that compare
				// equal, so the set can end up smaller than the JSON array.
				dimensionSet = new LinkedHashSet<>(Arrays.asList(getDimensons(razQueryJSONObj)));
				measureSet = new LinkedHashSet<>(Arrays.asList(getMeasures(razQueryJSONObj)));
				criteriaSet = new LinkedHashSet<>(Arrays.asList(getCriteria(razQueryJSONObj)));
				visualizationType = VisualizationType.UNKNOWN;
				if( razQueryJSONObj.has("visualizationType")) {
					String visulaizationTypeString = razQueryJSONObj.getString("visualizationType");
					visualizationType = InterpretationUtil.getVisualizationType(visulaizationTypeString);
				}
			}
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE,"Exception occured while creating RAZQuery from JSONObject",e);
		}
	}
	
	// Setter methods
	
	public void addDimension(Dimension dimension) {
		// Adding an element equal to one already in the set leaves the set and its order
		// unchanged.
		dimensionSet.add(dimension);
	}

	public void addMultipleDimensions(Dimension[] dimension) {
		// Elements are added in array order, and any that equal an existing member are skipped.
		dimensionSet.addAll(Arrays.asList(dimension));
	}

	public void addMeasure(Measure measure) {
		measureSet.add(measure);
	}

	public void addMultipleMeasures(Measure[] measures) {
		measureSet.addAll(Arrays.asList(measures));
	}

	public void addCriteria(Criteria criteria) {
		criteriaSet.add(criteria);
	}

	public void addMultipleCriteria(Criteria[] criteria) {
		criteriaSet.addAll(Arrays.asList(criteria));
	}
	
	/**
	 * Stores the caller's array itself, so later writes to that array show through
	 * getThrashedEntityDetails and getThrashEntities.
	 */
	public void setThrashedEntities(ThrashedEntityDetails[] thrashedEntitiesDetails) {
		this.thrashedEntitiesDetails = thrashedEntitiesDetails;
	}
	
	public Boolean setSortAxis(String sortAxis){
		// This class never holds a sort axis, so the setter always throws and getSortAxis always
		// returns null.
		throw new UnsupportedOperationException("Query does not support use of sort axis");
	}
	
	public void setVisualizationType(VisualizationType visualizationType) {
		this.visualizationType = visualizationType;
	}
	
	public void setDBID(Long dbID) {
		this.dbID = dbID;
	}
	
	public void setInsights(InsightDep[] insights) {
		this.insights = insights;
	}
	
	/**
	 * Two queries are equal when they share the DBID and visualization type and hold the same
	 * dimensions, measures and criteria.
	 */
	@Override
	public boolean equals(Object obj){
		// Set comparison ignores order, so two queries holding the same members added in a
		// different order are equal. Thrashed entities, insights and RAZDetails take no part in
		// equality.
		if(obj instanceof RAZQuery) {
			RAZQuery razQuery = (RAZQuery)obj;
			return Objects.equals(dbID, razQuery.dbID) && Objects.equals(dimensionSet, razQuery.dimensionSet)
					&& Objects.equals(measureSet, razQuery.measureSet)
					&& Objects.equals(criteriaSet, razQuery.criteriaSet)
					&& visualizationType.equals(razQuery.visualizationType);
		}
		return Boolean.FALSE;
	}
	
	// Getter methods
		
	@Override
	public int hashCode() {
		// Uses the same five fields as equals, so equal queries hash alike. If all five were null
		// or empty sets, each would add 0, and the result would be 5·53⁵ = 2090977465. Larger
		// values wrap around in int arithmetic.
		int hash = 5;
		hash = 53 * hash + Objects.hashCode(this.dimensionSet);
		hash = 53 * hash + Objects.hashCode(this.measureSet);
		hash = 53 * hash + Objects.hashCode(this.criteriaSet);
		hash = 53 * hash + Objects.hashCode(this.visualizationType);
		hash = 53 * hash + Objects.hashCode(this.dbID);
		return hash;
	}
	
	public Dimension[] getDimensions() {
		// Returns a new array on each call, so changing the array does not change the set,
		// although the Dimension objects themselves are shared.
		return dimensionSet.toArray(new Dimension[dimensionSet.size()]);
	}
	
	public Long getDBID() {
		return dbID;
	}
	
	public RAZDetails getRAZDetails() {
		return razDetails;
	}

	public ThrashedEntityDetails[] getThrashedEntityDetails() {
		return thrashedEntitiesDetails;
	}

	public Measure[] getMeasures() {
		return measureSet.toArray(new Measure[measureSet.size()]);
	}

	public Criteria[] getCriteria() {
		return criteriaSet.toArray(new Criteria[criteriaSet.size()]);
	}
	
	public String[] getThrashEntities(){
		// The result lines up with the details index for index, holding the entity string of each.
		String[] thrashedEntities = new String[thrashedEntitiesDetails.length];
		for(int i=0;i<thrashedEntities.length;i++){
			thrashedEntities[i] = thrashedEntitiesDetails[i].getEntity();
		}
		return thrashedEntities;
	}	
	
	public String getSortAxis(){
		return null;
	}	
	
	public VisualizationType getVisualizationType() {
		return visualizationType;
	}
	
	@Override
	public String toString() {
		// The separator depends on the platform, so the text differs between operating systems.
		String newLine = System.getProperty("line.separator");
		StringBuilder queryBuilder = new StringBuilder();
		if(visualizationType != null) {
			queryBuilder.append("Visualziation type: "+visualizationType);
			queryBuilder.append(newLine);
		}
		// The counter is reset before each section, so numbering starts at 1 in each one. For
		// example, two dimensions and one measure print "Dimension 1", "Dimension 2", "Measure 1".
		int i=0;
		for(Dimension dimension : dimensionSet) {
			queryBuilder.append("Dimension ");
			queryBuilder.append(++i);
			queryBuilder.append(newLine);
			queryBuilder.append(dimension.toString());
			queryBuilder.append(newLine);
		}
		i=0;
		for(Measure measure : measureSet) {
			queryBuilder.append("Measure ");
			queryBuilder.append(++i);
			queryBuilder.append(newLine);
			queryBuilder.append(measure.toString());
			queryBuilder.append(newLine);
		}
		i=0;
		for(Criteria criteria : criteriaSet) {
			queryBuilder.append("Criteria ");
			queryBuilder.append(++i);
			queryBuilder.append(newLine);
			queryBuilder.append(criteria.toString());
			queryBuilder.append(newLine);
		}
		i=0;
		if(thrashedEntitiesDetails != null) {
			for(ThrashedEntityDetails thrashedEntityDetail : thrashedEntitiesDetails) {
				queryBuilder.append("Thrashed Entities ");
				queryBuilder.append(++i);
				queryBuilder.append(newLine);
				queryBuilder.append(thrashedEntityDetail.getEntity());
				queryBuilder.append(newLine);
			}
		}
		return queryBuilder.toString();
	}
	
	public String getInterpretedQuery(){
		try {
			QueryInterpreter queryInterpreter = null;
			// The flag is read on every call, so switching it changes the output of existing
			// queries. Only the new interpreter also receives the visualization type.
			if(RAZUtil.isNewNarrationEngineFlowEnabled()) {
				queryInterpreter = new NewQueryInterpreter(
					measureSet.toArray(new Measure[measureSet.size()]),
					dimensionSet.toArray(new Dimension[dimensionSet.size()]),
					criteriaSet.toArray(new Criteria[criteriaSet.size()]),
					thrashedEntitiesDetails, visualizationType, 
					Boolean.TRUE, dbID);
			}else {
				queryInterpreter = new QueryInterpreter(
					measureSet.toArray(new Measure[measureSet.size()]),
					dimensionSet.toArray(new Dimension[dimensionSet.size()]),
					criteriaSet.toArray(new Criteria[criteriaSet.size()]),
					thrashedEntitiesDetails, 
					Boolean.TRUE, dbID);
			}
			// Any exception while building or rendering with either interpreter drops to the
			// default span built from a single space, so callers always get a string.
			return queryInterpreter.getInterpretedHTMLQuery();
		}catch(Exception e) {
			// falls back to an empty html span
		}
		return QueryInterpreterUtil.getDefaultHtmlSpan(" ");
	}
	
	/**
	 * Walks each set in order, turning every entry into a JSON object with the keys the JSON
	 * constructor reads back. Functions are written with toString and parsed again through
	 * InterpretationUtil. The four top-level keys are put only after all three loops finish, so a
	 * failure in any element is logged and an empty object is returned.
	 */
	public JSONObject getQueryJSON() throws JSONException{		
		JSONObject queryJSON = new JSONObject();
		try {		
			JSONArray dimensionJSONArray = new JSONArray();
			JSONArray measureJSONArray = new JSONArray();
			JSONArray criteriaJSONArray = new JSONArray();
	
			for(Dimension dimension : dimensionSet) {
				String function = null;
				if(dimension.getFunction() != null)  function = dimension.getFunction().toString();
				// Dimensions and criteria use the six-argument overload, which writes no window
				// function. Only measures use the eight-argument form.
				JSONObject jsonObject = getColumnJSON(dimension.getTableName(), dimension.getColumnName(), function, dimension.isFormulaColumn(), 
				dimension.getColumnSpan(), dimension.getColumnFunctionSpan());
				dimensionJSONArray.put(jsonObject);
			}
			for(Measure measure : measureSet) {
				String function = null;
				if(measure.getFunction() != null)  function = measure.getFunction().toString();
				JSONObject jsonObject = getColumnJSON(measure.getTableName(), measure.getColumnName(), function, measure.isFormulaColumn(), 
							measure.getWindowFunction(), measure.getColumnSpan(), measure.getColumnFunctionSpan(),measure.getWindowFunctionSpan());
				measureJSONArray.put(jsonObject);
			}
			for(Criteria criteria : criteriaSet) {
				String function = null;
				if(criteria.getFunction() != null)  function = criteria.getFunction().toString();
				JSONObject jsonObject = getColumnJSON(criteria.getTableName(), criteria.getColumnName(), function, criteria.isFormulaColumn(),
						criteria.getColumnSpan(), criteria.getColumnFunctionSpan());
				String criteriaType = null;
				// criteriaType is written as null, which omits the key, when the criterion has no
				// type. The parser then leaves that criterion's type unset.
				if(criteria.getCriteriaType() != null)  criteriaType = criteria.getCriteriaType().toString();
				// Adds the criterion keys to the same object that already holds the column keys,
				// so each criteria entry is one flat object.
				jsonObject = getCriteriaJSON(jsonObject, criteriaType,criteria.getCriteriaValue(), criteria.isCriteriaIncluded(), criteria.getCriteriaValSpan(), criteria.getCriteriaNegationSpan() );
				criteriaJSONArray.put(jsonObject);
			}
			
			queryJSON.put("dimension", dimensionJSONArray);
			queryJSON.put("measure", measureJSONArray);
			queryJSON.put("criteria", criteriaJSONArray);
			queryJSON.put("visualizationType", visualizationType);
			
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE,"Exception occured while convering RAZQuery to json",e);
		}
		return queryJSON;
	}
	
	/**
	 * Elements that are not JSON objects are skipped. An exception in one element ends the loop,
	 * but the criteria parsed before it are still returned. Missing optional keys leave their
	 * defaults: empty values, empty value spans, a null negation span and inclusion set to true.
	 */
	private Criteria[] getCriteria(JSONObject jsonObject) {
		List<Criteria> criteriaList = new ArrayList<>();
		try {
			if(jsonObject != null && jsonObject.has("criteria")) {
				JSONArray criJSONArray = jsonObject.getJSONArray("criteria");
				for(int i=0; i<criJSONArray.length(); i++) {
					Object obj = criJSONArray.get(i);
					if(obj != null && obj instanceof JSONObject) {
						JSONObject criteriaJSONObj = (JSONObject)obj;
						String tableName = null;
						if(criteriaJSONObj.has("tableName")) tableName = criteriaJSONObj.getString("tableName");
						String columnName = null;
						if(criteriaJSONObj.has("columnName")) columnName = criteriaJSONObj.getString("columnName");
						String function = null;
						if(criteriaJSONObj.has("function")) function = criteriaJSONObj.getString("function");
						Span colSpan = null;
						if(criteriaJSONObj.has("columnSpan"))	colSpan = getSpan(criteriaJSONObj.getJSONObject("columnSpan"));
						Span functionSpan = null;
						if(criteriaJSONObj.has("columnFunctionSpan")) functionSpan = getSpan(criteriaJSONObj.getJSONObject("columnFunctionSpan"));
						String isFormulaCol = null;
						if(criteriaJSONObj.has("isFormulaColumn")) isFormulaCol = criteriaJSONObj.getString("isFormulaColumn");

						Criteria criteria = new Criteria();
						if(columnName != null) criteria.setColumnName(columnName);
						if(tableName != null) criteria.setTableName(tableName);
						if(function != null) {
							// A function string that InterpretationUtil cannot map returns null
							// here, and the criterion is left with no function.
							Function functionEnum =  InterpretationUtil.getFunctionType(function);
							if(functionEnum != null) criteria.setFunction(functionEnum);
						}
						if(colSpan != null) criteria.setColumnSpan(colSpan);
						if(functionSpan != null) criteria.setColumnFunctionSpan(functionSpan);
						if(isFormulaCol != null) {
							// Only the text "true", in any case, gives true, so "TRUE" is true
							// while "yes" or "1" is false.
							Boolean formualColStatus = isFormulaCol.equalsIgnoreCase("true");
							criteria.setFormulaColumnStatus(formualColStatus);
						}
						// criteriaType is optional. A missing key leaves the type unset.
						String criteriaType = null;
						if(criteriaJSONObj.has("criteriaType")) criteriaType = criteriaJSONObj.getString("criteriaType");
						if (criteriaType != null) criteria.setCriteriaType(InterpretationUtil.getCriteriaType(criteriaType));
					
						List<String> criteriaValues = new ArrayList<>();
						if (criteriaJSONObj.has("criteriaValues")) {
							JSONArray jsonArray = criteriaJSONObj.getJSONArray("criteriaValues");
							for(int j=0; j <jsonArray.length(); j++){
								String strVal = jsonArray.getString(j);
								criteriaValues.add(strVal);
							}
						}
						// Set even when the key is absent, so every criterion parsed here carries
						// a values array, possibly of length 0.
						criteria.setCriteriaValue(criteriaValues.toArray(new String[criteriaValues.size()]));
						
						Span[] criteriaValSpan = new Span[0];
						if(criteriaJSONObj.has("criteriaValueSpan")) criteriaValSpan = getSpans(criteriaJSONObj.getJSONArray("criteriaValueSpan"));
						criteria.setCriteriaValSpan(criteriaValSpan);
						
						Span negSpan = null;
						if(criteriaJSONObj.has("negationSpan")) negSpan = getSpan(criteriaJSONObj.getJSONObject("negationSpan"));
						criteria.setCriteriaNegationSpan(negSpan);
						
						String criteriaInc =null;
						if(criteriaJSONObj.has("isCriteriaIncluded")) criteriaInc = criteriaJSONObj.getString("isCriteriaIncluded");
						// A missing isCriteriaIncluded key means the criterion is included,
						// matching the "true" that getCriteriaJSON always writes.
						Boolean criteiraIncStatus = Boolean.TRUE; 
						if(criteriaInc != null) criteiraIncStatus = criteriaInc.equalsIgnoreCase("true");
						criteria.setCriteriaInclusion(criteiraIncStatus);
					
						criteriaList.add(criteria);	
					}
				}
			}
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE,"Exception occured while converting json to criteria",e);
		}
		return criteriaList.toArray(new Criteria[criteriaList.size()]);
	}
	
	/**
	 * Follows the same skip, default and early-stop rules as the criteria parser, and also reads
	 * an optional nested window function object.
	 */
	private Measure[] getMeasures(JSONObject jsonObject) {
		List<Measure> measureList = new ArrayList<>();
		try {
			if(jsonObject != null && jsonObject.has("measure")) {
				JSONArray meaJSONArray = jsonObject.getJSONArray("measure");
				for(int i=0; i<meaJSONArray.length(); i++) {
					Object obj = meaJSONArray.get(i);
					if(obj != null && obj instanceof JSONObject) {
						JSONObject meaJSON = (JSONObject)obj;
						String tableName = null;
						if(meaJSON.has("tableName")) tableName = meaJSON.getString("tableName");
						String columnName = null;
						if(meaJSON.has("columnName")) columnName = meaJSON.getString("columnName");
						String function = null;
						if(meaJSON.has("function")) function = meaJSON.getString("function");
						Span colSpan = null;
						if(meaJSON.has("columnSpan"))	colSpan = getSpan(meaJSON.getJSONObject("columnSpan"));
						Span functionSpan = null;
						if(meaJSON.has("columnFunctionSpan")) functionSpan = getSpan(meaJSON.getJSONObject("columnFunctionSpan"));
						Span windowFunctionSpan = null;
						if(meaJSON.has("windowFunctionSpan")) windowFunctionSpan = getSpan(meaJSON.getJSONObject("windowFunctionSpan"));
						String isFormulaCol = null;
						if(meaJSON.has("isFormulaColumn")) isFormulaCol = meaJSON.getString("isFormulaColumn");
						
						Measure measure = new Measure();
						if(columnName != null) measure.setColumnName(columnName);
						if(tableName != null) measure.setTableName(tableName);
						if(function != null) {
							Function functionEnum =  InterpretationUtil.getFunctionType(function);
							if(functionEnum != null) measure.setFunction(functionEnum);
						}
						if(colSpan != null) measure.setColumnSpan(colSpan);
						if(functionSpan != null) measure.setColumnFunctionSpan(functionSpan);
						if(meaJSON.has("windowFunction")) {
							JSONObject windowJSON = meaJSON.getJSONObject("windowFunction");
							// Both windowFunctionType and windowFunctionBaseCol are required once
							// windowFunction is present. If either is missing, the getter throws,
							// parsing stops, and only the measures read before this one are
							// returned.
							String windowFunctionType = windowJSON.getString("windowFunctionType");
							Integer windowFunctionBaseIndex = windowJSON.getInt("windowFunctionBaseCol");
							WindowFunctionHolder windowFunction = new WindowFunctionHolder(InterpretationUtil.getWindowFunctionType(windowFunctionType), windowFunctionBaseIndex);
							measure.setWindowFunction(windowFunction);
						}
						if(windowFunctionSpan != null) measure.setWindowFunctionSpan(windowFunctionSpan);
						if(isFormulaCol != null) {
							Boolean formualColStatus = isFormulaCol.equalsIgnoreCase("true");
							measure.setFormulaColumnStatus(formualColStatus);
						}
						measureList.add(measure);	
					}
				}
			}
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE,"Exception occured while converting json to measures",e);
		}
		return measureList.toArray(new Measure[measureList.size()]);
	}
	
	/**
	 * Reads the same column keys as the measure parser but has no window function. Non-object
	 * entries are skipped, and an exception keeps only the dimensions read so far.
	 */
	private Dimension[] getDimensons(JSONObject jsonObject) {
		List<Dimension> dimensionList = new ArrayList<>();
		try {
			if(jsonObject != null && jsonObject.has("dimension")) {
				JSONArray dimJSONArray = jsonObject.getJSONArray("dimension");
				for(int i=0; i<dimJSONArray.length(); i++) {
					Object obj = dimJSONArray.get(i);
					if(obj != null && obj instanceof JSONObject) {
						JSONObject dimJSON = (JSONObject)obj;
						String tableName = null;
						if(dimJSON.has("tableName")) tableName = dimJSON.getString("tableName");
						String columnName = null;
						if(dimJSON.has("columnName")) columnName = dimJSON.getString("columnName");
						String function = null;
						if(dimJSON.has("function")) function = dimJSON.getString("function");
						Span colSpan = null;
						if(dimJSON.has("columnSpan"))	colSpan = getSpan(dimJSON.getJSONObject("columnSpan"));
						Span functionSpan = null;
						if(dimJSON.has("columnFunctionSpan")) functionSpan = getSpan(dimJSON.getJSONObject("columnFunctionSpan"));
						String isFormulaCol = null;
						if(dimJSON.has("isFormulaColumn")) isFormulaCol = dimJSON.getString("isFormulaColumn");

						Dimension dimension = new Dimension();
						if(columnName != null) dimension.setColumnName(columnName);
						if(tableName != null) dimension.setTableName(tableName);
						if(function != null) {
							Function functionEnum = InterpretationUtil.getFunctionType(function);
							if(functionEnum != null) dimension.setFunction(functionEnum);
						}
						if(colSpan != null) dimension.setColumnSpan(colSpan);
						if(functionSpan != null) dimension.setColumnFunctionSpan(functionSpan);
						if(isFormulaCol != null) {
							Boolean formualColStatus = isFormulaCol.equalsIgnoreCase("true");
							dimension.setFormulaColumnStatus(formualColStatus);
						}
						dimensionList.add(dimension);	
					}
				}
			}
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE,"Exception occured while converting json to dimensions",e);
		}
		return dimensionList.toArray(new Dimension[dimensionList.size()]);
	}
	
	/**
	 * Non-object elements are dropped, so the result can be shorter than the JSON array and its
	 * indices may not match it.
	 */
	private Span[] getSpans(JSONArray jsonArray) throws JSONException {
		List<Span> spanList = new ArrayList<>();
		if(jsonArray != null) {
			for(int i=0; i<jsonArray.length(); i++) {
				Object obj = jsonArray.get(i);
				if(obj != null && obj instanceof JSONObject) {
					Span span = getSpan((JSONObject)obj);
					spanList.add(span);
				}
			}
		}
		return spanList.toArray(new Span[spanList.size()]);
	}
	
	/**
	 * startIndex, endIndex and spanType are all required. A missing key throws JSONException,
	 * which the calling parser catches, ending its loop.
	 */
	private Span getSpan(JSONObject jsonObj) throws JSONException{
		if(jsonObj != null && jsonObj instanceof JSONObject) {
			Integer startIndex = jsonObj.getInt("startIndex");
			Integer endIndex = jsonObj.getInt("endIndex");
			String spanType = jsonObj.getString("spanType");
			Span span = new Span(startIndex, endIndex, spanType);
			return span;
		}
		return null;
	}
	
	/**
	 * A null table name, column name or function is passed to put, which leaves that key out, and
	 * the parser then leaves the matching field unset. The formula flag is written as the text
	 * "true" or "false" because the parser reads it with getString.
	 */
	private JSONObject getColumnJSON(String tableName, String columnName, String function, 
			Boolean isFormulaColumn, Span columnSpan, Span functionSpan) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		
		jsonObject.put("tableName", tableName);
		jsonObject.put("columnName", columnName);
		jsonObject.put("function", function);
		JSONObject colSpanJSON = getSpanJSON(columnSpan);
		JSONObject functionSpanJSON = getSpanJSON(functionSpan);
		if(colSpanJSON != null) jsonObject.put("columnSpan",colSpanJSON);
		if(functionSpanJSON != null) jsonObject.put("columnFunctionSpan",functionSpanJSON);
		if(isFormulaColumn != null) {
			if(isFormulaColumn) jsonObject.put("isFormulaColumn", "true");
			else jsonObject.put("isFormulaColumn", "false");
		}
		else jsonObject.put("isFormulaColumn", isFormulaColumn);
	
		return jsonObject;
	}
	
	/**
	 * Matches the six-argument form but also writes the window function as a nested object and its
	 * span, each only when present.
	 */
	private JSONObject getColumnJSON(String tableName, String columnName, String function, Boolean isFormulaColumn, 
			WindowFunctionHolder windowFunction, Span columnSpan, Span functionSpan, Span windowFunctionSpan) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		
		jsonObject.put("tableName", tableName);
		jsonObject.put("columnName", columnName);
		jsonObject.put("function", function);
		if(isFormulaColumn) jsonObject.put("isFormulaColumn", "true");
		else jsonObject.put("isFormulaColumn", "false");
		JSONObject colSpanJSON = getSpanJSON(columnSpan);
		JSONObject functionSpanJSON = getSpanJSON(functionSpan);

		if(colSpanJSON != null) jsonObject.put("columnSpan",colSpanJSON);
		if(functionSpanJSON != null) jsonObject.put("columnFunctionSpan",functionSpanJSON);
		if(windowFunction != null) {
			JSONObject windowFunctionJSON = new JSONObject();
			windowFunctionJSON.put("windowFunctionType", windowFunction.getWindowFunctionType());
			// The base dimension is written under the key that getMeasures reads back with getInt
			// as the base index.
			windowFunctionJSON.put("windowFunctionBaseCol", windowFunction.getBaseDimension());
			jsonObject.put("windowFunction",windowFunctionJSON);
		}
		if(windowFunctionSpan != null ) jsonObject.put("windowFunctionSpan", getSpanJSON(windowFunctionSpan));
		
		return jsonObject;
	}

	/**
	 * The values array is always written, even when empty. The value-span array is written only
	 * when non-empty, which matches the parser's empty default. The negation span is written only
	 * when present.
	 */
	private JSONObject getCriteriaJSON(JSONObject jsonObject, String criteriaType, String[] criteriaValues, Boolean isCriteriaIncluded, Span[] criteriaValSpan, Span negationSpan ) throws JSONException{
		jsonObject.put("criteriaType", criteriaType);
		JSONArray jsonArray = new JSONArray();
		for(int i = 0; i < criteriaValues.length; i++){
			jsonArray.put(criteriaValues[i]);			
		}
		
		JSONArray criteriaValSpanJSONArr = new JSONArray();
		for(Span span : criteriaValSpan) {
			JSONObject criteriaValSpanJSON = getSpanJSON(span);
			criteriaValSpanJSONArr.put(criteriaValSpanJSON);
		}
		JSONObject negationSpanJSON = getSpanJSON(negationSpan);
		if(criteriaValSpanJSONArr.length() > 0) jsonObject.put("criteriaValueSpan", criteriaValSpanJSONArr);
		if(negationSpanJSON != null) jsonObject.put("negationSpan", negationSpanJSON);
		jsonObject.put("criteriaValues",jsonArray);
		// Inclusion is written as text so that the parser's getString and case-insensitive compare
		// read it back.
		if(isCriteriaIncluded) jsonObject.put("isCriteriaIncluded", "true");
		else jsonObject.put("isCriteriaIncluded", "false");
		return jsonObject;
	}
	
	/**
	 * Returns null for a null span or any conversion failure, and callers check for null before
	 * putting, so the span is simply left out.
	 */
	private JSONObject getSpanJSON(Span span) {
		try {
			if(span == null) return null;
			int startIndex = span.getStart();
			int endIndex = span.getEnd();
			JSONObject jsonObject	= new JSONObject();
			jsonObject.put("startIndex", startIndex);
			jsonObject.put("endIndex", endIndex);
			jsonObject.put("spanType", span.getType());
			return jsonObject;
		}catch(Exception e) {
			// a span that cannot be converted is left out
		}
		return null;
	}
		
	/**
	 * Returns the stored array itself: empty when built from RAZDetails, null when built from JSON
	 * until setInsights is called.
	 */
	public InsightDep[] getInsights() {
		return insights;
	}
}
