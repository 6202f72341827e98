/*
 * Converts column descriptions in both directions between the insight types (InsightDimension,
 * InsightMeasure, InsightCriteria, InsightColumn) and the general Dimension, Measure and Criteria
 * types. It copies IDs, names, column type, function and the rules on which functions are allowed.
 * Going to the general types, metadata is looked up through DataModelAPI; coming back, it is read
 * from each object's MetaDataInfo. Date criteria can be turned into epoch-millisecond strings in a
 * time zone, and narrated date values can be re-translated into reports-format criteria. Columns
 * are ranked through the analytics data model, and chart columns win when one best column is
 * chosen.
 */
package com.zoho.nlp.insights.dataholder;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.analytics.datamodelapi.AnalyticsDataModelInterface;
import com.zoho.nlp.analytics.interpretation.AnalyticsInterpretationUtil;
import com.zoho.nlp.criteria.CriteriaType;
import com.zoho.nlp.dataholder.Criteria;
import com.zoho.nlp.dataholder.CriteriaInReportsFormat;
import com.zoho.nlp.dataholder.Dimension;
import com.zoho.nlp.dataholder.IColumn;
import com.zoho.nlp.dataholder.Measure;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.dataholder.format.Format;
import com.zoho.nlp.datamodel.DataModelAPI;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.WindowFunctionHolder;
import com.zoho.nlp.insights.datamodelapi.InsightsDataModelAPIFactory;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.narration.DateNarrationUtil;
import com.zoho.nlp.insights.narration.xml.InsightNarrationTemplatesHandler;
import com.zoho.nlp.insights.threadlocal.InsightThreadLocalUtil;
import com.zoho.nlp.insights.threshold.Threshold;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.narration.xml.SeparatorType;
import com.zoho.nlp.narration.xml.handler.NarrationTemplatesHandler;
import com.zoho.nlp.ranking.RankCollector;
import com.zoho.nlp.translation.TranslationEngine;
import com.zoho.nlp.translation.datastructure.StandardCriteria;
import com.zoho.nlp.translation.datastructure.date.DateCriteria;
import com.zoho.nlp.translation.datastructure.date.DateIndvCriteria;
import com.zoho.nlp.translation.datastructure.string.StringCriteria;
import com.zoho.nlp.translation.datastructure.string.StringIndvCriteria;
import com.zoho.nlp.translation.plugin.PluginFilter;
import com.zoho.nlp.translation.plugin.TranslationPlugin;
import com.zoho.nlp.translation.plugin.reports.ReportsFilter;
import com.zoho.nlp.translation.querydetails.TranslationQueryDetails;
import com.zoho.nlp.translation.translator.properties.date.DateProperty;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Only static helpers and constants; no instance state is kept between calls, so the helpers need
 * no set-up or call order.
 */
public class InsightColumnUtil {
	
	/**
	 * String keys naming the three ranking categories: non-date dimensions, measures and date
	 * criteria.
	 */
	public static final String RANKING_TYPE_NON_DATE_DIMENSION = "dimension";
	public static final String RANKING_TYPE_MEASURE = "measure";
	public static final String RANKING_TYPE_DATE_DIMENSION = "datecriteria";

	private final static Logger LOGGER = Logger.getLogger(InsightColumnUtil.class.getName());


	/* -------------------------------------
	 * InsightDimension,Measure,Criteria to Dimension,Measure,Criteria
	 */

	public static Dimension[] getRAZDimensions(InsightDimension[] insightDimensions, DBDetails dbDetails) {
		// A null input array yields an empty array, not null. Each element is converted on its
		// own, so a failed element leaves a null slot at its index while the rest still convert.
		if (insightDimensions != null) {
			Dimension[] dimensions = new Dimension[insightDimensions.length];
			for (int i = 0; i < insightDimensions.length; i++) {
				dimensions[i] = getRAZDimension(insightDimensions[i], dbDetails);
			}
			return dimensions;
		}
		return new Dimension[0];
	}

	public static Dimension getRAZDimension(InsightDimension insightDimension, DBDetails dbDetails) {
		
		try{
			// All fields are read first, so a null element throws here and the catch below turns
			// it into a null result.
			Long clusterID = insightDimension.getClusterID();
			Long tableID = insightDimension.getTableID();
			Long columnID = insightDimension.getColumnID();
			String tableName = insightDimension.getTableName();
			String columnName = insightDimension.getColumnName();
			ColumnType columnType = insightDimension.getColumnType();
			Function function = insightDimension.getFunction();

			Dimension dimension = new Dimension();
			
			// Metadata comes from the data model for the cluster, table and column IDs. When none
			// is found, a minimal MetaDataInfo is built from the column and cluster IDs and the
			// column's own all-functions flag, so a returned Dimension never carries null
			// metadata.
			MetaDataInfo metaDataInfo = DataModelAPI.getMetaDataInfo(dbDetails,clusterID, tableID, columnID);
			if(metaDataInfo==null){
				//allowedFunctions will be dropped and altered one alone is taken
				metaDataInfo = new MetaDataInfo(null, columnID, clusterID, insightDimension.isAllFunctionsAllowed());
			}
			dimension.setMetaDataInformation(metaDataInfo);
			
			dimension.setTableName(tableName);
			dimension.setColumnName(columnName);
			dimension.setColumnType(columnType);
			dimension.setFunction(function);
			
			return dimension;	
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while converting InsightDimension to Dimension", e);
		}
		return null;
	}

	public static Measure[] getRAZMeasures(InsightMeasure []insightMeasures, DBDetails dbDetails) {
		// Same null-array and per-element rules as getRAZDimensions.
		if (insightMeasures != null) {
			Measure[] measures = new Measure[insightMeasures.length];
			for (int i = 0; i < insightMeasures.length; i++) {
				measures[i] = getRAZMeasure(insightMeasures[i], dbDetails);
			}
			return measures;
		}
		return new Measure[0];
	}

	public static Measure getRAZMeasure(InsightMeasure insightMeasure, DBDetails dbDetails) {
		
		try{
			Long clusterID = insightMeasure.getClusterID();
			Long tableID = insightMeasure.getTableID();
			Long columnID = insightMeasure.getColumnID();
			String tableName = insightMeasure.getTableName();
			String columnName = insightMeasure.getColumnName();
			ColumnType columnType = insightMeasure.getColumnType();
			Function function = insightMeasure.getFunction();
			// Unlike dimensions, measures also carry a window function, thresholds and a display
			// format, which are copied across unchanged.
			WindowFunctionHolder wfholder = insightMeasure.getWindowFunction();
			Threshold[] threshold = insightMeasure.getThresholds();
			Format format = insightMeasure.getFormat();
			
			Measure measure = new Measure();
			
			// Same metadata lookup and fallback as in getRAZDimension.
			MetaDataInfo metaDataInfo = DataModelAPI.getMetaDataInfo(dbDetails,clusterID, tableID, columnID);
			if(metaDataInfo==null){
				//allowedFunctions will be dropped and altered one alone is taken
				metaDataInfo = new MetaDataInfo(null, columnID, clusterID, insightMeasure.isAllFunctionsAllowed());
			}
			measure.setMetaDataInformation(metaDataInfo);
			
			measure.setTableName(tableName);
			measure.setColumnName(columnName);
			measure.setColumnType(columnType);
			measure.setFunction(function);
			measure.setWindowFunction(wfholder);
			measure.setThreshold(threshold);
			measure.setFormat(format);

			return measure;		
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while converting InsightMeasure to Measure", e);
		}
		return null;
	}

	public static Criteria[] getRAZCriteria(InsightCriteria[] insightCriteria, DBDetails dbDetails) {
		// Same null-array and per-element rules as the dimension and measure versions.
		if (insightCriteria != null) {
			Criteria[] criteria = new Criteria[insightCriteria.length];
			for (int i = 0; i < insightCriteria.length; i++) {
				criteria[i] = getRAZCriteria(insightCriteria[i], dbDetails);
			}
			return criteria;
		}
		return new Criteria[0];
	}

	public static Criteria getRAZCriteria(InsightCriteria insightCriteria, DBDetails dbDetails) {
		
		try{
			Long clusterID = insightCriteria.getClusterID();
			Long tableID = insightCriteria.getTableID();
			Long columnID = insightCriteria.getColumnID();
			String tableName = insightCriteria.getTableName();
			String columnName = insightCriteria.getColumnName();
			ColumnType columnType = insightCriteria.getColumnType();
			Function function = insightCriteria.getFunction();
			CriteriaType criteriaType = insightCriteria.getCriteriaType();
			StandardCriteria stdCriteria = insightCriteria.getStandardCriteria();
			// Besides the column fields, a criterion carries its criteria type, the parsed
			// StandardCriteria, the inclusion and isZiaCriteria flags, the raw criteria values and
			// a display string, all copied one to one below.
			Boolean isCriteriaIncluded = insightCriteria.isCriteriaIncluded();
			Boolean isZiaCriteria = insightCriteria.isZiaCriteria();

			String displayCriteria = insightCriteria.getDisplayCriteria();


			Criteria criteria = new Criteria();
			
			// Same metadata lookup and fallback as for dimensions and measures.
			MetaDataInfo metaDataInfo = DataModelAPI.getMetaDataInfo(dbDetails,clusterID, tableID, columnID);
			if(metaDataInfo==null){
				//allowedFunctions will be dropped and altered one alone is taken
				metaDataInfo = new MetaDataInfo(null, columnID, clusterID, insightCriteria.isAllFunctionsAllowed());
			}
			criteria.setMetaDataInformation(metaDataInfo);
			
			criteria.setTableName(tableName);
			criteria.setColumnName(columnName);
			criteria.setColumnType(columnType);
			criteria.setFunction(function);
			criteria.setCriteriaType(criteriaType);
			criteria.setStandardCriteria(stdCriteria);
			criteria.setCriteriaInclusion(isCriteriaIncluded);
			criteria.setCriteriaValue(insightCriteria.getCriteriaValues());
			criteria.setZiaCriteria(isZiaCriteria);
			criteria.setDisplayCriteria(displayCriteria);

			return criteria;	
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while converting InsightCriteria to Criteria", e);
		}
		return null;
	}

	
	/* -------------------------------------
	 * Dimension,Measure to InsightDimension,Measure
	 */
	
	public static  InsightDimension[] getInsightDimensions(Dimension[] razDimensions,
			DBDetails dBDetails) {

		// A null array gives an empty array; a failed element becomes a null entry.
		if (razDimensions != null) {
			InsightDimension[] insightDimensions = new InsightDimension[razDimensions.length];
			for (int i = 0; i < razDimensions.length; i++) {
				insightDimensions[i] = getInsightDimension(razDimensions[i], dBDetails);
			}
			return insightDimensions;
		}
		return new InsightDimension[0];
	}

	public static InsightDimension getInsightDimension(Dimension dimension, DBDetails dBDetails) {
		
		try{
			// Cluster, table and column IDs come from the Dimension's MetaDataInfo, not from its
			// own fields. A Dimension without metadata throws here, and the catch turns that into
			// null.
			MetaDataInfo metaDataInfo = dimension.getMetaDataInformation();
			Long clusterID = metaDataInfo.getClusterID();
			Long tableID = metaDataInfo.getTableID();
			Long columnID = metaDataInfo.getColumnID();
			String tableName = dimension.getTableName();
			String columnName = dimension.getColumnName();
			ColumnType columnType = dimension.getColumnType();
			Function function = dimension.getFunction();
			
			InsightDimension insightDimension = new InsightDimension(clusterID, tableID, columnID,
					tableName, columnName, columnType, function);
			// The all-functions flag and allowed-function list are carried back from the metadata,
			// so isOperationAllowedOnInsightColumn later applies the same rules the data model
			// gave.
			insightDimension.setAllFunctionsAllowed(metaDataInfo.isAllowedForAllOperations());
			insightDimension.setAllowedFunctions(metaDataInfo.getAllowedFunctions());
			
			return insightDimension;
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while converting Dimension to InsightDimension", e);
		}
		return null;
	}
	
	/**
	 * Same null-array and per-element rules as the two-argument overload.
	 */
	public static  InsightDimension[] getInsightDimensions(Dimension[] razDimensions) {

		if (razDimensions != null) {
			InsightDimension[] insightDimensions = new InsightDimension[razDimensions.length];
			for (int i = 0; i < razDimensions.length; i++) {
				insightDimensions[i] = getInsightDimension(razDimensions[i]);
			}
			return insightDimensions;
		}
		return new InsightDimension[0];
	}
	
	public static InsightDimension getInsightDimension(Dimension dimension) {
		
		try{
			// Performs the same conversion as getInsightDimension(Dimension, DBDetails), taking
			// the IDs and function rules from the metadata.
			MetaDataInfo metaDataInfo = dimension.getMetaDataInformation();
			Long clusterID = metaDataInfo.getClusterID();
			Long tableID = metaDataInfo.getTableID();
			Long columnID = metaDataInfo.getColumnID();
			String tableName = dimension.getTableName();
			String columnName = dimension.getColumnName();
			ColumnType columnType = dimension.getColumnType();
			Function function = dimension.getFunction();
			
			InsightDimension insightDimension = new InsightDimension(clusterID, tableID, columnID,
					tableName, columnName, columnType, function);
			insightDimension.setAllFunctionsAllowed(metaDataInfo.isAllowedForAllOperations());
			insightDimension.setAllowedFunctions(metaDataInfo.getAllowedFunctions());

			return insightDimension;
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while converting Dimension to InsightDimension", e);
		}
		return null;
	}
	
	public static InsightDimension getInsightDimension(InsightColumn keyInfCol) {
		
		try{
			// Builds a dimension straight from a generic InsightColumn, using the column's own IDs
			// and function rather than looking up metadata.
			Long clusterID = keyInfCol.getClusterID();
			Long tableID = keyInfCol.getTableID();
			Long columnID = keyInfCol.getColumnID();
			String tableName = keyInfCol.getTableName();
			String columnName = keyInfCol.getColumnName();
			ColumnType columnType = keyInfCol.getColumnType();
			Function function = keyInfCol.getFunction();
			
			InsightDimension insightDimension = new InsightDimension(clusterID, tableID, columnID,
					tableName, columnName, columnType, function);
			
			// All functions are marked allowed whatever the source says, while its
			// allowed-function list is still copied. With the flag set,
			// isOperationAllowedOnInsightColumn returns true for any function.
			insightDimension.setAllFunctionsAllowed(true);
			insightDimension.setAllowedFunctions(keyInfCol.getAllowedFunctions());
			
			return insightDimension;
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while converting Dimension to InsightDimension", e);
		}
		
		return null;
	}
	
	public static InsightMeasure[] getInsightMeasures(Measure[] razMeasures)
	{
		// A null array gives an empty array; each measure converts independently.
		if (razMeasures != null) {
			InsightMeasure[] insightMeasures = new InsightMeasure[razMeasures.length];
			for (int i = 0; i < razMeasures.length; i++) {
				insightMeasures[i] = getInsightMeasure(razMeasures[i]);
			}
			return insightMeasures;
		}
		return new InsightMeasure[0];
	}
	
	public static InsightMeasure getInsightMeasure(InsightColumn keyInfCol) {
		
		try{
			// Builds a measure from a generic InsightColumn in the same way as the dimension
			// version, with no metadata lookup.
			Long clusterID = keyInfCol.getClusterID();
			Long tableID = keyInfCol.getTableID();
			Long columnID = keyInfCol.getColumnID();
			String tableName = keyInfCol.getTableName();
			String columnName = keyInfCol.getColumnName();
			ColumnType columnType = keyInfCol.getColumnType();
			Function function = keyInfCol.getFunction();
			
			InsightMeasure insightMeasure = new InsightMeasure(clusterID, tableID, columnID,
					tableName, columnName, columnType, function);
			
			// As for dimensions built this way, all functions are marked allowed and the list is
			// copied for reference.
			insightMeasure.setAllFunctionsAllowed(true);
			insightMeasure.setAllowedFunctions(keyInfCol.getAllowedFunctions());
			
			return insightMeasure;
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while converting Dimension to InsightDimension", e);			
		}
		return null;
	}
	
	public static InsightMeasure[] getInsightMeasures(Measure[] razMeasures,
			DBDetails dBDetails) {
		// Same null-array and per-element rules as the other array conversions.
		if (razMeasures != null) {
		InsightMeasure[] insightMeasures = new InsightMeasure[razMeasures.length];
		for (int i = 0; i < razMeasures.length; i++) {
			insightMeasures[i] = getInsightMeasure(razMeasures[i],dBDetails);
		}
		return insightMeasures;
		}
		return new InsightMeasure[0];
	}
	public static InsightMeasure getInsightMeasure(Measure measure, DBDetails dBDetails) {
		
		try {
			// IDs and the allowed-function rules come from the Measure's MetaDataInfo. A Measure
			// without metadata throws here and yields null.
			MetaDataInfo metaDataInfo = measure.getMetaDataInformation();
			Long clusterID = metaDataInfo.getClusterID();
			Long tableID = metaDataInfo.getTableID();
			Long columnID = metaDataInfo.getColumnID();
		
			String tableName = measure.getTableName();
			String columnName = measure.getColumnName();
			ColumnType columnType = measure.getColumnType();
			Function function = measure.getFunction();
			WindowFunctionHolder wfholder = measure.getWindowFunction();
			Format format=measure.getFormat();

			InsightMeasure insightMeasure = new InsightMeasure(clusterID, tableID,
					columnID, tableName, columnName, columnType, function);
			
			// Format and window function are carried back. Thresholds are not copied in this
			// direction.
			insightMeasure.setFormat(format);
			insightMeasure.setWindowFunction(wfholder);
			insightMeasure.setAllFunctionsAllowed(metaDataInfo.isAllowedForAllOperations());
			insightMeasure.setAllowedFunctions(metaDataInfo.getAllowedFunctions());

			return insightMeasure;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while converting Measure to InsightMeasure", e);
		}
		return null;
	}
	public static InsightMeasure getInsightMeasure(Measure measure) {
		
		try {
			// Same conversion as the overload taking DBDetails.
			MetaDataInfo metaDataInfo = measure.getMetaDataInformation();
			Long clusterID = metaDataInfo.getClusterID();
			Long tableID = metaDataInfo.getTableID();
			Long columnID = metaDataInfo.getColumnID();
		
			String tableName = measure.getTableName();
			String columnName = measure.getColumnName();
			ColumnType columnType = measure.getColumnType();
			Function function = measure.getFunction();
			WindowFunctionHolder wfholder = measure.getWindowFunction();
			Format format=measure.getFormat();

			InsightMeasure insightMeasure = new InsightMeasure(clusterID, tableID,
					columnID, tableName, columnName, columnType, function);
			
			insightMeasure.setFormat(format);
			insightMeasure.setWindowFunction(wfholder);
			insightMeasure.setAllFunctionsAllowed(metaDataInfo.isAllowedForAllOperations());
			insightMeasure.setAllowedFunctions(metaDataInfo.getAllowedFunctions());
			
			return insightMeasure;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while converting Measure to InsightMeasure", e);
		}
		return null;
	}
	
	public static InsightCriteria[] getInsightCriteria(Criteria[] razCriteria,
			DBDetails dBDetails) {
		// Each criterion is converted without a time zone, so no epoch-millisecond date values are
		// computed for any element.
		if (razCriteria != null) {
		InsightCriteria[] insightCriteria = new InsightCriteria[razCriteria.length];
		for (int i = 0; i < razCriteria.length; i++) {
			insightCriteria[i] = getInsightCriteria(razCriteria[i],null);
		}
		return insightCriteria;
		}
		return new InsightCriteria[0];
	}
	public static InsightCriteria[] getInsightCriteria(Criteria[] razCriteria) {
		// Same as the overload above: no time zone, so date values are left null.
		if (razCriteria != null) {
		InsightCriteria[] insightCriteria = new InsightCriteria[razCriteria.length];
		for (int i = 0; i < razCriteria.length; i++) {
			insightCriteria[i] = getInsightCriteria(razCriteria[i],null);
		}
		return insightCriteria;
		}
		return new InsightCriteria[0];
	}
	
	public static InsightCriteria getInsightCriteria(Criteria razCriteria, TimeZone timeZone) {
		
		try{
			// IDs and function rules come from the Criteria's MetaDataInfo. Missing metadata makes
			// this throw and return null.
			MetaDataInfo metaDataInfo = razCriteria.getMetaDataInformation();
			Long clusterID = metaDataInfo.getClusterID();
			Long tableID = metaDataInfo.getTableID();
			Long columnID = metaDataInfo.getColumnID();
			String tableName = razCriteria.getTableName();
			String columnName = razCriteria.getColumnName();
			ColumnType columnType = razCriteria.getColumnType();
			Function function = razCriteria.getFunction();
			CriteriaType criteriaType = razCriteria.getCriteriaType();
			StandardCriteria stdCriteria = razCriteria.getStandardCriteria();
			Boolean isCriteriaIncluded = razCriteria.isCriteriaIncluded();
			String[] dateCriteriaValues = null;
			// Epoch-millisecond strings are computed only when a time zone is given and the
			// standard criteria is a DateCriteria. In every other case the date values are set to
			// null.
			if (timeZone != null && stdCriteria instanceof DateCriteria) {
				dateCriteriaValues = getDateCriteriaValuesInMS(function,
						criteriaType, (DateCriteria) stdCriteria, timeZone);
			}
			InsightCriteria insightCriteria = new InsightCriteria(clusterID, tableID, columnID,
					tableName, columnName, columnType, function, criteriaType, stdCriteria, isCriteriaIncluded);
			// The raw criteria values are copied as given, alongside the optional millisecond
			// values.
			insightCriteria.setCriteriaValues(razCriteria.getCriteriaValues());
			insightCriteria.setDateCriteriaValues(dateCriteriaValues);
			
			insightCriteria.setAllFunctionsAllowed(metaDataInfo.isAllowedForAllOperations());
			insightCriteria.setAllowedFunctions(metaDataInfo.getAllowedFunctions());
			
			insightCriteria.setZiaCriteria(razCriteria.isZiaCriteria());
			
			return insightCriteria;
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while converting Criteria to InsightCriteria", e);
		}
		return null;
		
	}
	
	public static InsightCriteria getInsightCriteria(InsightColumn keyInfCol, String keyInfCritValue) {
		
		try{
			// Builds an included criterion that matches one value of the given column. A null
			// column or column function throws and yields null.
			Long clusterID = keyInfCol.getClusterID();
			Long tableID = keyInfCol.getTableID();
			Long columnID = keyInfCol.getColumnID();
			String tableName = keyInfCol.getTableName();
			String columnName = keyInfCol.getColumnName();
			ColumnType columnType = keyInfCol.getColumnType();
			// The criterion's function is always ACTUAL. The column's own function only decides
			// below how the value is parsed.
			Function function = Function.ACTUAL;
			String [] strCrVals=new String[]{keyInfCritValue};
			
			CriteriaType criteriaType;
			StandardCriteria stdCriteria;
			// For a non-RANGE column, the value becomes a single EQUALS string condition marked
			// included. For example, the value "East" gives one StringIndvCriteria equal to
			// "East".
			if(!keyInfCol.getFunction().equals(Function.RANGE)){//For String columns and for actual numeric columns
				criteriaType = CriteriaType.INDIVIDUAL_VALUES;
				StringCriteria stringCriteria = new StringCriteria();
				StringIndvCriteria stringIndvCriteria = new StringIndvCriteria();
				stringIndvCriteria.setStringValue(keyInfCritValue);
				stringIndvCriteria.setCriteriaIncluded(true);
				stringIndvCriteria.setStringIndvCriteriaType(StringIndvCriteria.StringIndvCriteriaType.EQUALS);
				List<StringIndvCriteria> strIndvCriteriaList = new ArrayList<StringIndvCriteria>();
				strIndvCriteriaList.add(stringIndvCriteria);
				stringCriteria.setStringCriteria(strIndvCriteriaList.toArray(new StringIndvCriteria[0]));
				stdCriteria= (StandardCriteria)stringCriteria;
			}
			else{//For numeric columns of type Actual as Range
				// For a RANGE column, the value text goes through the numeric-criteria
				// translation, and whatever StandardCriteria it returns is used with criteria type
				// RANGE.
				criteriaType = CriteriaType.RANGE;
				TranslationEngine transEngine = new TranslationEngine();
				TranslationQueryDetails tqd = transEngine.translate(keyInfCritValue, TranslationEngine.TranslationType.NUMERIC_CRITERIA, true,"RAZ",Language.ENGLISH);
				stdCriteria = tqd.getCriteria();
			}

			Boolean isCriteriaIncluded = true;
				
			InsightCriteria insightCriteria = new InsightCriteria(clusterID, tableID, columnID,
					tableName, columnName, columnType, function, criteriaType, stdCriteria, isCriteriaIncluded);
			
			// The raw value is also kept as the only criteria value. The criterion is flagged
			// through setZiaCriteria(true) and marked as allowing all functions.
			insightCriteria.setCriteriaValues(strCrVals);
			insightCriteria.setZiaCriteria(true);
			insightCriteria.setAllFunctionsAllowed(true);
			insightCriteria.setAllowedFunctions(keyInfCol.getAllowedFunctions());

			return insightCriteria;	
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while converting Criteria to InsightCriteria", e);			
		}
		return null;
	}
	
	public static String[] getDateCriteriaValuesInMS(Function function,
			CriteriaType criteriaType, DateCriteria dateCriteria,
			TimeZone timeZone) {
		// SEASONAL and RELATIVE functions give null. Otherwise one millisecond string is produced
		// per plugin-format entry, and an empty plugin-format array gives an empty result.
		if (function != Function.SEASONAL && function != Function.RELATIVE) {
			ArrayList<String> dateCriteriaValues = new ArrayList<String>();
			HashMap[] pluginFormat = dateCriteria.getPluginFormat();
			for (HashMap format : pluginFormat) {
				// For RANGE, the entry's own format is replaced by one built from the first
				// range's start date, and the loop stops after that value. A RANGE therefore gives
				// exactly one string: the start instant.
				if (criteriaType == CriteriaType.RANGE) {
					format = getPluginFormat(dateCriteria.getDateRangeCriteria()[0].getStartDate());
				}
				dateCriteriaValues.add(getDateCriteriaValueInMS(criteriaType,
						format, timeZone));
				if (criteriaType == CriteriaType.RANGE) {
					break;
				}
			}
			return dateCriteriaValues.toArray(new String[0]);
		}
		return null;
	}

	/**
	 * The plugin format a RANGE is read from: a range's own plugin format names only its type
	 * ("between"), its start date holds the fields. A field not given (-1) keeps the default of
	 * getDateCriteriaValueInMS.
	 */
	private static HashMap getPluginFormat(DateIndvCriteria date) {
		// Day and month fall back to 1 when -1. Hour, minute and second clamp any negative to 0
		// via Math.max. The year is copied as given. For example, hour -1, minute 30 and second -1
		// give 0, 30 and 0.
		HashMap<String, List<Integer>> format = new HashMap<>();
		format.put("day", new ArrayList<>(Arrays.asList(date.getDay() == -1 ? 1 : date.getDay())));
		format.put("month", new ArrayList<>(Arrays.asList(date.getMonth() == -1 ? 1 : date.getMonth())));
		format.put("year", new ArrayList<>(Arrays.asList(date.getYear())));
		format.put("hour", new ArrayList<>(Arrays.asList(Math.max(date.getHour(), 0))));
		format.put("minute", new ArrayList<>(Arrays.asList(Math.max(date.getMinute(), 0))));
		format.put("second", new ArrayList<>(Arrays.asList(Math.max(date.getSecond(), 0))));
		return format;
	}

	private static String getDateCriteriaValueInMS(CriteriaType criteriaType, HashMap pluginFormat, TimeZone timeZone) {
		// Any field not read from the plugin format keeps these defaults: day 1, month 1, year
		// 1970, midnight, zero milliseconds.
		Integer day = 1;
		Integer month = 1;// 1-JANUARY or 12-DECEMBER
		Integer year = 1970;
		Integer hour = 0;//24hr format
		Integer minute = 0;
		Integer second = 0;
		Integer millisecond = 0;
		Integer weekNo = null;

		// RANGE and DATE_TIME read all six fields. YEAR reads only the year. ABS_QUARTER,
		// ABS_MONTH and ABS_WEEK read the year plus the quarter, month or week. DATE reads day,
		// month and year. Any other type keeps every default.
		if (criteriaType == CriteriaType.RANGE || criteriaType == CriteriaType.DATE_TIME) {
			day = (Integer) ((ArrayList) pluginFormat.get("day")).get(0);
			month = (Integer) ((ArrayList) pluginFormat.get("month")).get(0);
			year = (Integer) ((ArrayList) pluginFormat.get("year")).get(0);
			hour = (Integer) ((ArrayList) pluginFormat.get("hour")).get(0);
			minute = (Integer) ((ArrayList) pluginFormat.get("minute")).get(0);
			second = (Integer) ((ArrayList) pluginFormat.get("second")).get(0);
		} else {
			if (criteriaType == CriteriaType.YEAR) {
				year = (Integer) ((ArrayList) pluginFormat.get("year")).get(0);
			} else {
				if (criteriaType == CriteriaType.ABS_QUARTER) {
					// Quarter and week are read as plain Integers, while the other fields are
					// lists whose first element is used, so the map holds both shapes.
					Integer quarter = (Integer) pluginFormat.get("quarter");//Integer between 1-4
					// For example, quarter 3 gives month 7, which getCalendarMonth turns into
					// Calendar index 6, so the value is the first instant of that quarter's first
					// month.
					month = getStartingMonthOfQuarter(quarter);// 1-JANUARY or
																// 12-DECEMBER
					year = (Integer) ((ArrayList) pluginFormat.get("year")).get(0);
				} else {
					if (criteriaType == CriteriaType.ABS_MONTH) {
						month = (Integer) ((ArrayList) pluginFormat.get("month")).get(0);//Integer between 1-12
						year = (Integer) ((ArrayList) pluginFormat.get("year")).get(0);
					} else {
						if (criteriaType == CriteriaType.ABS_WEEK) {
							weekNo = (Integer) pluginFormat.get("week");
							year = (Integer) ((ArrayList) pluginFormat.get("year")).get(0);
						} else if (criteriaType == CriteriaType.DATE) {
							day = (Integer) ((ArrayList) pluginFormat.get("day")).get(0);
							month = (Integer) ((ArrayList) pluginFormat.get("month")).get(0);
							year = (Integer) ((ArrayList) pluginFormat.get("year")).get(0);
						}
					}
				}
			}
		}
		
		// The calendar starts at the current time in the given zone. The fields set below,
		// milliseconds included, replace that instant's values, so the result does not depend on
		// when it runs.
		Calendar calendar = new GregorianCalendar(timeZone);
		// Without a week number, the date comes from day and month. With one, the Sunday of that
		// week of the year is used instead, counted by the calendar's default-locale week rules.
		if (weekNo == null) {
			calendar.set(Calendar.DAY_OF_MONTH, day);
			calendar.set(Calendar.MONTH, getCalendarMonth(month));
		} else {
			calendar.set(Calendar.WEEK_OF_YEAR, weekNo);//WEEK_OF_MONTH is not taken for the criteria
			calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		}
		// Year and time of day are set in both branches after the date fields.
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		calendar.set(Calendar.MILLISECOND, millisecond);
		// The result is that instant as epoch milliseconds in decimal text.
		return String.valueOf(calendar.getTimeInMillis());
	}

	private static Integer getCalendarMonth(Integer monthNum) {
		// Month numbers 1-12 map to Calendar's 0-11, so 3 gives 2. A value of 0 is treated as
		// December, giving 11.
		if (monthNum == 0) {
			return Calendar.DECEMBER;
		}
		return monthNum - 1;

	}

	private static Integer getStartingMonthOfQuarter(Integer quarterNum) {
		// Quarters 1, 2, 3 and 4 give starting months 1, 4, 7 and 10.
		return ((quarterNum * 3) - 2);
	}
	
	/* ----------------------
	 * Datecriteria
	 */
	

	public static Dimension getDescendantDateDimension(InsightDimension insightDateColDimension, DBDetails dBDetails) {
		// Copies the date dimension with its function replaced by the descendant date function
		// that InsightFinderUtil allows for it. It then converts the copy, so the result has
		// freshly looked-up metadata, or is null if conversion fails.
		InsightDimension dtDimension = new InsightDimension(insightDateColDimension.getClusterID(),
				insightDateColDimension.getTableID(),
				insightDateColDimension.getColumnID(),
				insightDateColDimension.getTableName(),
				insightDateColDimension.getColumnName(),
				insightDateColDimension.getColumnType(),
				InsightFinderUtil.getAllowedDescendantDateFunction(insightDateColDimension.getFunction(),insightDateColDimension));
		
		return getRAZDimension(dtDimension, dBDetails);
	}
	
	
	public static Criteria[] getDateCriteriaFromDateDimension(InsightDimension insightDimension,
			String[] values,DBProp dbProp, Language language) throws Exception
	{
		List<Criteria> criterias = new ArrayList();
		
		// Each raw value is first narrated as date text for the dimension's function and language.
		String[] stdDateVals = getStandardizedDateCriteriaValues(values, insightDimension.getFunction(), language);
		// The narrated values are joined with ", " and the language's trimmed last-element
		// separator from the narration templates, giving one text for the translator.
		String andConnector = NarrationTemplatesHandler.getSeparatorNarration(SeparatorType.LAST_ELEMENT,language,InsightNarrationTemplatesHandler.getNarrationTemplatesHolder(language)).trim();
		String dateCriteriaString =  NLPUtil.joinStrings(", ", andConnector, stdDateVals);
		 
		// The joined text is translated once as a date criterion. Each resulting reports filter
		// then becomes one Criteria.
		CriteriaInReportsFormat criteriaInReportsFormat = getCriteriaInReportsFormat(dateCriteriaString, TranslationEngine.TranslationType.DATE_CRITERIA, language);
		ReportsFilter[] reportsFilters =  criteriaInReportsFormat.getReportsCriteriaValue();
		StandardCriteria transCriteria = criteriaInReportsFormat.getTransCriteria();
		
		for(ReportsFilter reportsFilter : reportsFilters)
		{			
			Criteria dateCriteria = new Criteria();
			// Every Criteria gets the same metadata lookup, column fields and parsed
			// StandardCriteria. Only the function, criteria type and single value differ, taken
			// from its filter through AnalyticsInterpretationUtil.
			dateCriteria.setMetaDataInformation(DataModelAPI.getMetaDataInfo(dbProp.getdBDetails(),
					insightDimension.getClusterID(), insightDimension.getTableID(), insightDimension.getColumnID()) );
			dateCriteria.setTableName(insightDimension.getTableName());
			dateCriteria.setColumnName(insightDimension.getColumnName());
			dateCriteria.setColumnType(insightDimension.getColumnType());
			
			dateCriteria.setFunction(AnalyticsInterpretationUtil.getFunctionType(reportsFilter.getFunction()));
			dateCriteria.setCriteriaType(AnalyticsInterpretationUtil.getCriteriaType(reportsFilter.getFilterType()));
			dateCriteria.setStandardCriteria(transCriteria);
			
			// Each generated criterion is included and holds exactly one value, the filter's
			// value.
			dateCriteria.setCriteriaInclusion(Boolean.TRUE);
			dateCriteria.setCriteriaValue(new String[]{reportsFilter.getValue()});
			
			criterias.add(dateCriteria);
		}
		
		return criterias.toArray(new Criteria[criterias.size()]);
	}
	
	private static String[] getStandardizedDateCriteriaValues( String[] longDateVals, 
			Function dateFunction,Language language)
	{
		List<String> standardizedDateCriteria = new ArrayList();
		
		for(String longDateVal: longDateVals)
		{
			
			String standardDate = DateNarrationUtil.getDateNarration(longDateVal,
					dateFunction, language, null, null, null);
			standardizedDateCriteria.add(standardDate);
		}
		
		return standardizedDateCriteria.toArray(new String[standardizedDateCriteria.size()]);
	}
	
	private static CriteriaInReportsFormat getCriteriaInReportsFormat(String rawCriteriaTokens, TranslationEngine.TranslationType translationType, Language language)
			throws Exception
	{
		// Translation runs with the reports plugin, using the time zone, locale and service name
		// that NLPUtil provides.
		DateProperty dateProperty = new DateProperty(NLPUtil.getTimeZone(), NLPUtil.getLocale());
		TranslationEngine transEngine = new TranslationEngine(TranslationPlugin.ZohoPlugin.ZOHO_REPORTS, dateProperty); 
		
		TranslationQueryDetails transaltionQueryDetails = transEngine.translate(
				rawCriteriaTokens, translationType, false, NLPUtil.getServiceName(), 
			 	language);
		
		// Returns null when translation gives nothing or gives no standard criteria. Plugin
		// filters are cast to ReportsFilter[] because the engine was built with the reports
		// plugin, and they stay null when there are none.
		if(transaltionQueryDetails!=null)
		{
			PluginFilter[] pluginFilters = transaltionQueryDetails.getPluginFilters();
			if (transaltionQueryDetails.getCriteria()!=null) //Supports only Standard Criterias
			{
				StandardCriteria transCriteria = transaltionQueryDetails.getCriteria();
				
				ReportsFilter[] reportsFilters = null;
				if(pluginFilters!=null)
					reportsFilters = (ReportsFilter[])pluginFilters;
				
				// NER tags, chunk tags and tokens from the translation are kept with the filters
				// and the parsed criteria.
				CriteriaInReportsFormat criteriaInReportsFormat = new CriteriaInReportsFormat 
						(reportsFilters, transCriteria,transaltionQueryDetails.getNERTags(), 
								transaltionQueryDetails.getChunkTags(),transaltionQueryDetails.getTokens());
				
				return criteriaInReportsFormat;
			}
		}
		return null;
	}
	
	/* -------------------------
	 * Common
	 */
	
	public static InsightColumn getBestColumn(InsightColumn[] insightColumns, DBDetails dBDetails) throws NLPException 
	{
		// An empty array returns null. The top-ranked chart column is returned if any survives
		// ranking; otherwise the top added column; otherwise null.
		if(insightColumns.length>0) {
			Pair<InsightColumn[], InsightColumn[]> rankedColumns = getBestColumns(insightColumns, 1, dBDetails);
			InsightColumn[] chartColumns = rankedColumns.getFirst(); 
			InsightColumn[] addedColumns = rankedColumns.getSecond(); 
			
			if(chartColumns.length > 0)
			{
				return chartColumns[0];
			}
			else if(addedColumns.length > 0)
			{
				return addedColumns[0];
			}
			return null;
		} else {
			return null;
		}
	}

	private static Pair<InsightColumn[], InsightColumn[]> getBestColumns(InsightColumn[] insightColumns, Integer maxColumns, 
			DBDetails dbDetails) throws NLPException {
		List<InsightColumn> chartColumns = new ArrayList<InsightColumn>();
		List<InsightColumn> addedColumns = new ArrayList<InsightColumn>();
		
		// Columns are split by isChartColumn and each group is ranked separately, asking for at
		// most maxColumns. Custom ranking is applied to chart columns only.
		for(InsightColumn insightColumn : insightColumns) {
			if(insightColumn.isChartColumn()) {
				chartColumns.add(insightColumn);
			} else {
				addedColumns.add(insightColumn);
			}
		}
		
		InsightColumn[] rankedChartColumns = getRankedInsightColumns(chartColumns.toArray(new InsightColumn[chartColumns.size()]), maxColumns, dbDetails,true);
		InsightColumn[] rankedAddedColumns = getRankedInsightColumns(addedColumns.toArray(new InsightColumn[addedColumns.size()]), maxColumns, dbDetails,false);
		
		return new Pair<InsightColumn[], InsightColumn[]>(rankedChartColumns, rankedAddedColumns);
	}
	
	public static InsightColumn[] getRankedInsightColumns(InsightColumn[] insightColumns, Integer maxColumns, DBDetails dBDetails,boolean useCustomRanking ) throws NLPException
	{
		List<InsightColumn> rankedInsightColumns = new ArrayList();
		
		try{
			// Ranking is delegated to the analytics data model: columns are keyed by their
			// metadata, the key set is ranked, and each ranked key is mapped back to its column in
			// rank order.
			AnalyticsDataModelInterface admi=InsightsDataModelAPIFactory.getAnalyticsDataModelImpl();
			
			Map<MetaDataInfo,InsightColumn> metaWiseInsightColumn = getMetaWiseInsightColumn(insightColumns,admi,dBDetails,useCustomRanking);
			
			Set<MetaDataInfo> metaDataInfos = metaWiseInsightColumn.keySet();
			MetaDataInfo[] rankeMetaDataInfos = admi.getRankedMetaDataInfos(metaDataInfos.toArray(
					new MetaDataInfo[metaDataInfos.size()]), maxColumns, dBDetails);
			
			for(int i=0;i<rankeMetaDataInfos.length;i++)
			{
				MetaDataInfo rankedMetaDataInfo = rankeMetaDataInfos[i];
				// Ranked metadata that is not among the keys is skipped. Columns whose metadata
				// was not found never reach ranking, so they are missing from the result.
				if(metaWiseInsightColumn.containsKey(rankedMetaDataInfo)) {
					InsightColumn rankedColumn = metaWiseInsightColumn.get(rankedMetaDataInfo);
					//return allowed functions to InsightColumn
					rankedColumn.setAllFunctionsAllowed(rankedMetaDataInfo.isAllowedForAllOperations());
					rankedColumn.setAllowedFunctions(rankedMetaDataInfo.getAllowedFunctions());
					
					if(rankedColumn instanceof InsightMeasure) {
						((InsightMeasure)rankedColumn).setRankScore(rankedMetaDataInfo.getRank());
					}
					rankedInsightColumns.add(rankedColumn);
				}
			}
		} catch(NLPException ne) {//throw further
			// An NLPException is rethrown as is. Any other failure is logged as a warning and the
			// input array is returned unranked and untrimmed.
			throw ne;
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING,"InsightColumns Ranking Failed",e);
			return insightColumns;
		}
		
		return rankedInsightColumns.toArray(new InsightColumn[rankedInsightColumns.size()]);
	}

	private static Map<MetaDataInfo, InsightColumn> getMetaWiseInsightColumn(InsightColumn[] insightColumns, 
			AnalyticsDataModelInterface admi, DBDetails dBDetails,boolean useCustomRanking) throws NLPException {
		// The LinkedHashMap keeps the input order for the ranking call. If two columns give equal
		// metadata keys, the later column replaces the earlier one.
		Map<MetaDataInfo,InsightColumn> metaWiseInsightColumn = new LinkedHashMap();
		
		for(InsightColumn insightColumn : insightColumns) {
			
			MetaDataInfo mdi = admi.getMetaCandidate(dBDetails, insightColumn.getClusterID(), 
					insightColumn.getTableID(), insightColumn.getColumnID());
			
			// With custom ranking, the data model's RankCollector for the column is attached to
			// its metadata before ranking.
			if(useCustomRanking && mdi != null) {
				RankCollector rankCollector = admi.getRankCollector(insightColumn);
				mdi.setRankCollector(rankCollector);
			}
			
			// A column with no metadata is recorded through the thread-local error log and left
			// out of the map.
			if(mdi==null) {
				InsightThreadLocalUtil.logError(InsightColumnUtil.class.getName(), 
						InsightExceptions.INSIGHTS_META_NOT_FOUND_EXCEPTION.getLogMessage()); 
			} else {
				// The column's chart flag is passed to the metadata through
				// markColumnAsSelectedByUser before the column is keyed.
				mdi.markColumnAsSelectedByUser(insightColumn.isChartColumn());
				metaWiseInsightColumn.put(mdi, insightColumn);
			}
		}
		
		return metaWiseInsightColumn;
	}

	public static boolean isOperationAllowedOnInsightColumn(Function operation,
			InsightColumn insightColumn) {
		// True when all functions are allowed or the operation is in the allowed list. For
		// example, with the flag false and a list holding only RANGE, RANGE gives true and ACTUAL
		// false; a null list gives false.
		return ( insightColumn.isAllFunctionsAllowed() || 
				( insightColumn.getAllowedFunctions()!=null && Arrays.asList(insightColumn.getAllowedFunctions()).contains(operation) ) );
	}

	public static boolean isCriteriaEqual(InsightCriteria insightCriteria,
			InsightCriteria focusedCriteria) {
		// Criteria match on cluster, table and column IDs, function, criteria type, inclusion flag
		// and the criteria values compared element by element in order. Names, StandardCriteria
		// and other flags are not compared.
		return  insightCriteria.clusterID.equals(focusedCriteria.clusterID) && 
				insightCriteria.tableID.equals(focusedCriteria.tableID) && 
				insightCriteria.columnID.equals(focusedCriteria.columnID) && 
				insightCriteria.function.equals(focusedCriteria.function) &&
				insightCriteria.getCriteriaType().equals(focusedCriteria.getCriteriaType()) &&
				insightCriteria.isCriteriaIncluded() == focusedCriteria.isCriteriaIncluded() &&
				Arrays.equals(insightCriteria.getCriteriaValues(), focusedCriteria.getCriteriaValues());
	}

	public static boolean isAxisLabelModified(IColumn insightColumn) {
		// Only InsightColumn instances are checked, and any other IColumn gives false. A column
		// counts as modified when its display name differs from its column name.
		if (insightColumn instanceof InsightColumn) {
			return !insightColumn.getDisplayColumnName().equals(insightColumn.getColumnName());
		}
		return false;
	}
}
