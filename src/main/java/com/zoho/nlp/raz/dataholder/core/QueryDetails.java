/*
 * Holds one analysed query: the dimension, measure and criteria entities found in it, its
 * report-type tokens, an optional wh-type, and the raw, standardized and stemmed forms of the
 * query with their token arrays and NER/chunk spans. Instances are built empty or from a JSON
 * object, then edited by adding entities or removing them by id, and read back as arrays, as one
 * combined stream or as a deep copy. Jackson writes the fields under short property names, subject
 * to the filter named "querydetailsfilter". A vacant-id counter is kept alongside the entities and
 * lazily starts at 1.
 */
package com.zoho.nlp.raz.dataholder.core;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.trace.TraceDataInterface;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.Objects;
import java.util.logging.Logger;
import java.util.stream.Stream;

import opennlp.tools.util.Span;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@JsonFilter("querydetailsfilter")
public class QueryDetails implements TraceDataInterface,Cloneable
{
	private static final Logger LOGGER = Logger.getLogger(QueryDetails.class.getName());
	
	@JsonProperty("dl")
	private ArrayList<QDDimension> dimensionsList;
	
	@JsonProperty("ml")
	private ArrayList<QDMeasure> measuresList;
	
	@JsonProperty("cl")
	private ArrayList<QDCriteria> criteriaList;
	
	@JsonProperty("wt")
	private QDWhType qdWhType;
	
	@JsonProperty("rt")
	private String[] reportTypeTokens;
	
	@JsonProperty("uq")
	private String userQuery;
	
	@JsonProperty("sq")
	private String standardizedQuery;
	
	@JsonProperty("qfsdt")
	private String queryFromStandardizedTokens;
	
	@JsonProperty("qfsmt")
	private String queryFromStemmedTokens;
	
	@JsonProperty("sdt")
	private String[] standardizedTokens;
	
	@JsonProperty("tat")
	private String[] tokensAfterTokenization;
	
	@JsonProperty("smt")
	private String[] stemmedTokens;
	
	@JsonProperty("nsp")
	private Span[] nerSpan;
	
	@JsonProperty("csp")
	private Span[] chunkSpan;
	
	@JsonProperty("asp")
	private Span[] autoSuggestSpans;
	
	@JsonProperty("nt")
	private int nerType;
	
	@JsonProperty("ct")
	private int chunkType;
	
	@JsonProperty("vid")
	private Integer vacantID;
	
	@JsonProperty("qj")
	private JSONArray enteredQueryJSONArr;

	/**
	 * The three entity lists start empty rather than null, so the add, remove, size and stream
	 * methods can use them without null checks.
	 */
	public QueryDetails()
	{
		dimensionsList = new ArrayList<QDDimension>();
		measuresList = new ArrayList<QDMeasure>();
		criteriaList = new ArrayList<QDCriteria>();
	}
	/**
	 * The "dimension", "measure" and "criteria" keys are optional and skipped when absent, but
	 * each element present must be a JSON object. "reporttype" is read with getJSONArray, so a
	 * missing key throws JSONException.
	 */
	public QueryDetails(JSONObject qdJson) throws JSONException {
		this();
		JSONArray dimensionJsonArr = qdJson.optJSONArray("dimension");
		if(dimensionJsonArr != null){
			for(int i=0; i<dimensionJsonArr.length(); i++) {
				QDDimension dimension =  new QDDimension(dimensionJsonArr.getJSONObject(i));
				dimensionsList.add(dimension);
			}
		}
		JSONArray measureJsonArr = qdJson.optJSONArray("measure");
		if(measureJsonArr != null){
			for(int i=0; i<measureJsonArr.length(); i++) {
				QDMeasure measure =  new QDMeasure(measureJsonArr.getJSONObject(i));
				measuresList.add(measure);
			}
		}
		JSONArray criteriaJsonArr = qdJson.optJSONArray("criteria");
		if(criteriaJsonArr != null){
			for(int i=0; i<criteriaJsonArr.length(); i++) {
				QDCriteria criteria =  new QDCriteria(criteriaJsonArr.getJSONObject(i));
				criteriaList.add(criteria);
			}
		}	
		this.reportTypeTokens = (String[]) NLPUtil.getArrayForJsonArr(qdJson.getJSONArray("reporttype"), new String());
	}
	/**
	 * Overwrites every text, token and span field in one call; clone relies on it to carry these
	 * values across. Arrays and strings are stored as passed, not copied.
	 */
	public void addAdditionalDetails(String userQuery, String standardizedQuery, String queryFromStandardizedTokens, String queryFromStemmedTokens,
			String[] standardizedTokens, String[] tokensAfterTokenization, String[] stemmedTokens, Span[] nerSpan,
			Span[] chunkSpan, int nerType, int chunkType) {
		this.userQuery = userQuery;
		this.standardizedQuery = standardizedQuery;
		this.queryFromStandardizedTokens = queryFromStandardizedTokens;
		this.queryFromStemmedTokens = queryFromStemmedTokens;
		this.stemmedTokens = stemmedTokens;
		this.standardizedTokens = standardizedTokens;
		this.nerSpan = nerSpan;
		this.chunkSpan = chunkSpan;
		this.tokensAfterTokenization = tokensAfterTokenization;
		this.nerType = nerType;
		this.chunkType = chunkType;
		this.autoSuggestSpans = this.autoSuggestSpans;

	}

	/**
	 * Entities whose id is null are skipped. Only the first measure whose id equals the argument
	 * is removed, and FALSE means nothing matched.
	 */
	public Boolean removeMeasure(Integer index) {
		for(int i=0;i< measuresList.size(); i++) {
			Integer id = measuresList.get(i).getId();
			if(id != null) {
				if(id.equals(index)) {
					measuresList.remove(i);
					return Boolean.TRUE;
				}
			}
		}
		return Boolean.FALSE;

	}
	
	/**
	 * The || chain short-circuits in a fixed order: dimensions, then measures, then criteria. If
	 * id 3 belongs to both a dimension and a measure, only the dimension is removed and the
	 * measure stays.
	 */
	public Boolean removeEntity(Integer id) {
		return removeDimension(id)||
				removeMeasure(id) ||
				removeCriteria(id) ;
	}

	public void addMeasure(QDMeasure measure) {
		this.measuresList.add(measure);

	}

	public Boolean removeDimension(Integer index) {
		for(int i=0;i<dimensionsList.size();i++) {
			Integer id = dimensionsList.get(i).getId();
			if(id != null) {
				if(id.equals(index)) {
					dimensionsList.remove(i);
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * The given list replaces the current one and is kept by reference, so later changes to the
	 * caller's list show up here.
	 */
	public void setDimensions(ArrayList<QDDimension> qdDimensionList) {
		this.dimensionsList = qdDimensionList;
	}
	
	public void setMeasures(ArrayList<QDMeasure> qdMeasureList) {
		this.measuresList = qdMeasureList;
	}
	
	public void setCriteria(ArrayList<QDCriteria> qdCriteriaList) {
		this.criteriaList = qdCriteriaList;
	}
	
	public void addDimension(QDDimension dimension) {
		this.dimensionsList.add(dimension);
	}

	/**
	 * Dispatches on the runtime type; an entity that is none of the three kinds, or null, is
	 * silently not added.
	 */
	public void addEntity(QDEntityInfo entityInfo) {
		if(entityInfo instanceof QDDimension) {
			addDimension((QDDimension)entityInfo);
		}else if(entityInfo instanceof QDMeasure){
			addMeasure((QDMeasure)entityInfo);
		}else if(entityInfo instanceof QDCriteria){
			addCriteria((QDCriteria)entityInfo);
		}
	}
	
	/**
	 * Same matching rule as removeMeasure: null ids are skipped and only the first criteria with
	 * an equal id is removed.
	 */
	public Boolean removeCriteria(Integer index) {
		for(int i=0;i<criteriaList.size();i++) {
			Integer id = criteriaList.get(i).getId();
			if(id != null) {
				if(id.equals(index)) {
					criteriaList.remove(i);
					return Boolean.TRUE;
				}
			}
		}
		return Boolean.FALSE;
	}

	public void addCriteria(QDCriteria criteria) {
		this.criteriaList.add(criteria);

	}

	public void setReportType(String[] tokens) {
		this.reportTypeTokens = tokens;
	}

	public void setChunkTags(Span[] chunkSpan) {
		this.chunkSpan = chunkSpan;
	}

	public void setVacantID(Integer vacantID) {
		this.vacantID = vacantID;
	}
	
	/**
	 * vacantID is an Integer unboxed here, so it must have been set or read through getVacantID
	 * first; a null value throws NullPointerException.
	 */
	public void incrementVacantID() {
		this.vacantID++;
	}
	
	public void decrementVacantID() {
		this.vacantID--;
	}

	public void setEnteredQueryJSONArr(JSONArray enteredQueryJSONArr) {
		this.enteredQueryJSONArr = enteredQueryJSONArr;
	}
	public void setNERTags(Span[] nerSpans) {
	     this.nerSpan = nerSpans;
	  }
	  
	  public void setNERType(int nerType) {
	     this.nerType = nerType;
	  }

	public void setOrgTokens(String[] tokensAfterTokenization) {
		this.tokensAfterTokenization = tokensAfterTokenization;
	}

	public void setQuery(String queryFromStemmedTokens)
	{
		this.queryFromStemmedTokens = queryFromStemmedTokens;
	}

	public void setTokenQuery(String queryFromStandardizedTokens) {
		this.queryFromStandardizedTokens = queryFromStandardizedTokens;
	}

	public void setStandardizedTokens(String[] standardizedTokens)
	{
		this.standardizedTokens = standardizedTokens;
	}

	public void setStemmedTokens(String[] stemmedTokens)
	{
		this.stemmedTokens = stemmedTokens;
	}

	public void setUserQuery(String userQuery) {
		this.userQuery = userQuery;
	}

	public void setStandardizedQuery(String standardizedQuery) {
		this.standardizedQuery = standardizedQuery;
	}
	public String getUserQuery() {
		return this.userQuery;
	}

	public String getStandardizedQuery() {
		return this.standardizedQuery;
	}

	public String getTokenQuery() {
		return this.queryFromStandardizedTokens;
	}

	public String getQuery()
	{
		return this.queryFromStemmedTokens;
	}

	public String[] getStandardizedTokens()
	{
		return this.standardizedTokens;
	}

	public String[] getOrgTokens() {
		return this.tokensAfterTokenization;
	}

	public String[] getStemmedTokens()
	{
		return this.stemmedTokens;
	}
	public Span[] getNERTags()
	{
		return this.nerSpan;
	}

	public Span[] getChunkTags() {
		return this.chunkSpan;
	}

	/**
	 * Returns a fresh array, so resizing it leaves the list alone, but its elements are the same
	 * entity objects held here.
	 */
	public QDDimension[] getDimension()
	{
		return this.dimensionsList.toArray(new QDDimension[dimensionsList.size()]);
	}

	public QDMeasure[] getMeasure()
	{
		return this.measuresList.toArray(new QDMeasure[measuresList.size()]);
	}

	public QDCriteria[] getCriteria()
	{
		return this.criteriaList.toArray(new QDCriteria[criteriaList.size()]);
	}

	public String[] getReportTypeTokens() {
		return this.reportTypeTokens;
	}
	
	public int getNERType() {
		return this.nerType;
	}
	
	public int getChunkType() {
		return this.chunkType;
	}
	
	/**
	 * Reading also writes: a null counter is set to 1 and stays 1 afterwards.
	 */
	public Integer getVacantID() {
		if (vacantID == null) {
			vacantID = 1;
		}
		return vacantID;
	}

	public JSONArray getEnteredQueryJSONArr() {
		return this.enteredQueryJSONArr;
	}

	public QDWhType getQdWhType() {
		return qdWhType;
	}

	public void setQdWhType(QDWhType qdWhType) {
		this.qdWhType = qdWhType;
	}

	/**
	 * All three lists must be empty and reportTypeTokens must be null; an empty report-type array
	 * still counts as content.
	 */
	public boolean isEmpty(){
		if(dimensionsList.size() == 0
				&& measuresList.size() == 0
				&& criteriaList.size() == 0
				&& reportTypeTokens == null){	
			return true;				
		}
		return false;
	}
	/**
	 * Order is all criteria, then measures, then dimensions, with the wh-type appended last.
	 * Stream.of with one argument keeps a null element, so when no wh-type is set the stream ends
	 * with null and consumers must handle it.
	 */
	public Stream<QDEntityInfo> stream(){
		Stream<QDEntityInfo> entities = Stream.of();
		for(QDCriteria criteria:getCriteria())
			entities=Stream.concat(entities,Stream.of(criteria));
		
		for(QDMeasure measure: getMeasure())
			entities= Stream.concat(entities,Stream.of(measure));
		
		for(QDDimension dimension: getDimension())
			entities= Stream.concat(entities,Stream.of(dimension));
		
		entities= Stream.concat(entities,Stream.of(getQdWhType()));
		return entities;
			
	}
	
	@Override
	public String toString()
	{
		return "";
	}
	
	public String toStringWithAdditionalDetails() {
		return "";
	}
	
	@Override
	public String toHTMLString()
	{
		return this.toString();
	}
	/**
	 * This overloads equals rather than overriding Object.equals, so collections and hashing do
	 * not use it. Entities are compared position by position: dimension lists [A,B] and [B,A] give
	 * FALSE even though they hold the same items.
	 */
	public Boolean equals(QueryDetails qd){
		if(this.dimensionsList.size() == qd.getDimension().length && this.measuresList.size() == qd.getMeasure().length && this.criteriaList.size() == qd.getCriteria().length){
			QDDimension[] firstDimArr = this.getDimension();
			QDDimension[] secondDimArr = qd.getDimension();
			for(int i=0;i<firstDimArr.length;i++){
				if(firstDimArr[i].equals(secondDimArr[i]) == Boolean.FALSE){
					return Boolean.FALSE;
				}
			}
			QDCriteria[] firstCrArr = this.getCriteria();
			QDCriteria[] secondCrArr = qd.getCriteria();
			for(int i=0;i<firstCrArr.length;i++){
				if(firstCrArr[i].equals(secondCrArr[i])== Boolean.FALSE){
					return Boolean.FALSE;
				}
			}
			QDMeasure[] firstMeasureArr = this.getMeasure();
			QDMeasure[] secondMeasureArr = qd.getMeasure();
			for(int i=0;i<firstMeasureArr.length;i++){
				if(firstMeasureArr[i].equals(secondMeasureArr[i])==Boolean.FALSE){
					return Boolean.FALSE;
				}
			}
			return true;
		}
		return Boolean.FALSE;
	}

	/**
	 * Splits on a single space, so "sales  by region" with two spaces yields an empty token
	 * between the words. A null userQuery throws NullPointerException.
	 */
	public  String[] getUserQueryTokens(){
		return userQuery.split(" ");
	}

	@Override
	public QueryDetails clone() throws CloneNotSupportedException {
		QueryDetails clonedQueryDetails = (QueryDetails) super.clone();
		ArrayList<QDDimension> dimensions = new ArrayList<QDDimension>(this.dimensionsList.size()); 
		ArrayList<QDMeasure> measures = new ArrayList<QDMeasure>(this.measuresList.size()); 
		ArrayList<QDCriteria> criterias = new ArrayList<QDCriteria>(this.criteriaList.size());
		for(QDDimension dimension : this.dimensionsList ) {
			dimensions.add(dimension.clone());
		}
		for(QDMeasure measure : this.measuresList ) {
			measures.add(measure.clone());
		}
		// Criteria are cloned last so their related-entity links can be looked up among the
		// already-cloned measures and dimensions.
		for(QDCriteria criteria : this.criteriaList ) {
			QDCriteria clonedCriteria = criteria.clone();
			Integer relatedID = clonedCriteria.getRelatedId();
			// The one relatedID is used for both the measure and the dimension lookup. For
			// example, a criteria with relatedId 4 and a related measure gets the cloned measure
			// whose id is 4. If no cloned entity has that id, the link becomes null rather than
			// pointing back at the original.
			if(Objects.nonNull(relatedID)) {
				// Point the cloned criteria at the cloned related entity instead of the original one
				if(clonedCriteria.getRelatedMeasure() != null) {
					clonedCriteria.setRelatedMeasure(measures.stream()
							.filter(measure -> Objects.equals(measure.getId(), relatedID))
							.findFirst().orElse(null));
				}
				if(clonedCriteria.getRelatedDimension() != null){
					clonedCriteria.setRelatedDimension(dimensions.stream()
							.filter(dimension -> Objects.equals(dimension.getId(), relatedID))
							.findFirst().orElse(null));
				}
			}
			criterias.add(clonedCriteria);
			
		}
		clonedQueryDetails.setDimensions(dimensions);
		clonedQueryDetails.setMeasures(measures);
		clonedQueryDetails.setCriteria(criterias);
		// Report-type tokens and the vacant id are passed over as the same references, not copies.
		clonedQueryDetails.setReportType(this.reportTypeTokens);
		clonedQueryDetails.setVacantID(this.vacantID);
		clonedQueryDetails.addAdditionalDetails(this.userQuery, this.standardizedQuery, this.queryFromStandardizedTokens, this.queryFromStemmedTokens, 
		this.standardizedTokens, this.tokensAfterTokenization, this.stemmedTokens, this.nerSpan, this.chunkSpan, this.nerType, this.chunkType);
		return clonedQueryDetails;
	} 


}
