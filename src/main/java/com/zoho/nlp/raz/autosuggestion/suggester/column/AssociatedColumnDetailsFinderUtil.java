package com.zoho.nlp.raz.autosuggestion.suggester.column;

import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.raz.autosuggestion.ASUtil;
import com.zoho.nlp.datamodel.meta.ColumnProperty;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.trace.NLPTracer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONException;

/**
 * The Class AssociatedColumnDetailsFinderUtil.
 */
public class AssociatedColumnDetailsFinderUtil {


	/** The logger. */
	public static final Logger LOGGER = Logger.getLogger(AssociatedColumnDetailsFinderUtil.class.getName());


	/** The Constant ENTITY_WISE_MAXCOLUMNS. */
	private static final HashMap<String, Integer> ENTITY_WISE_MAXCOLUMNS = new HashMap<String, Integer>();


	static {
		// The "column" entry maps to the same limit that getMaxColumnsForEntity falls back to, so
		// "column" and an unknown entity get equal caps.
		ENTITY_WISE_MAXCOLUMNS.put("column", AssociatedColumnDetailsConstants.MAX_MISC);
		ENTITY_WISE_MAXCOLUMNS.put("dimension", AssociatedColumnDetailsConstants.MAX_TOTAL_DIMENSIONS);
		ENTITY_WISE_MAXCOLUMNS.put("measure", AssociatedColumnDetailsConstants.MAX_TOTAL_MEASURES);
		ENTITY_WISE_MAXCOLUMNS.put("stringcriteriakey", AssociatedColumnDetailsConstants.MAX_TOTAL_STRINGCRITERIAKEYS);
		ENTITY_WISE_MAXCOLUMNS.put("datecriteriakey", AssociatedColumnDetailsConstants.MAX_TOTAL_DATECRITERIAKEYS);
		ENTITY_WISE_MAXCOLUMNS.put("numericcriteriakey", AssociatedColumnDetailsConstants.MAX_TOTAL_NUMERICCRITERIAKEYS);


	}

	/**
	 * Passes a null whitelist, so no column-type filter applies and only LOOKUP and PRIMARY
	 * columns are dropped.
	 */
	public static Map<String, List<MetaDataInfo>> getRefinedInitialMetaDataInformation(MetaDataInfo[] columnDetailsList,
			Long zdbid, HttpServletRequest request) throws Exception {
		return getRefinedMetaDataInformation(columnDetailsList, null, zdbid, request);
	}

	/**
	 * Gets the refined meta data information.
	 *
	 * @param columnDetailsList the column details list
	 * @return the refined meta data information
	 */
	public static Map<String, List<MetaDataInfo>> getRefinedMetaDataInformation(MetaDataInfo[] columnDetailsList,
			Set<ColumnType> whiteListedColumnTypes, Long zdbid,
			HttpServletRequest request) throws Exception {

		NLPTracer.startMethodAction("AssociatedColumnDetailsFinderUtil.getRefinedMetaDataInformation", new StringTrace(""), Boolean.TRUE);

		Long startTime = System.currentTimeMillis();
		// LinkedHashMap keeps keys in the order they first appear in the input array, so
		// suggestion order follows the array.
		Map<String, List<MetaDataInfo>> deDuplicatedMetaDataInformationMap = new LinkedHashMap<String, List<MetaDataInfo>>();

		if(columnDetailsList != null){
			for (MetaDataInfo metaDataInfo : columnDetailsList) {

				try{

					if(metaDataInfo != null){
						// Runs before the property and whitelist check, so columnNameUsedInQuery
						// is set on every non-null element, including those then left out of the
						// map.
						String autoSuggestColDisplayValue = getLowerCasedColumnTokenValue(metaDataInfo, zdbid, request);

						// A null whitelist accepts every column type; an empty set rejects them
						// all.
						if(metaDataInfo.getColumnProperty() != ColumnProperty.LOOKUP &&
								metaDataInfo.getColumnProperty() != ColumnProperty.PRIMARY &&
								(whiteListedColumnTypes == null || whiteListedColumnTypes.contains(metaDataInfo.getColumnType())
								)){

							// lookup and primary columns are not treated as autosuggest columns

							addMetaDataInformationToMap(autoSuggestColDisplayValue, metaDataInfo, deDuplicatedMetaDataInformationMap);
						}
					}
				}catch(Exception e){
					// Failure on one element only skips that element; the loop goes on with the
					// rest.
					LOGGER.log(Level.WARNING, "Unexpected error while using column details");
				}
			}
		}

		Long endTime = System.currentTimeMillis();
		NLPTracer.endMethodAction("AssociatedColumnDetailsFinderUtil.getRefinedMetaDataInformation", new StringTrace(""), 
				startTime, endTime, TimeNotation.MILLI_SECOND, Boolean.TRUE);

		// Never null: a null or empty input array gives an empty map.
		return deDuplicatedMetaDataInformationMap;
	}

	/**
	 * Gets the de duplicated meta data information.
	 *
	 * @param columnDetailsList the column details list
	 * @return the de duplicated meta data information
	 */
	public static Map<String, List<MetaDataInfo>> getDeDuplicatedMetaDataInformation(List<MetaDataInfo> columnDetailsList,
			Long zdbid, HttpServletRequest request) throws Exception {
		return getDeDuplicatedMetaDataInformation(null, columnDetailsList, zdbid, request);
	}


	/**
	 * Gets the de duplicated meta data information.
	 *
	 * @param deDuplicatedMetaDataInformationMap the de duplicated meta data information map
	 * @param columnDetailsList the column details list
	 * @return the de duplicated meta data information
	 */
	public static Map<String, List<MetaDataInfo>> getDeDuplicatedMetaDataInformation(Map<String, List<MetaDataInfo>> deDuplicatedMetaDataInformationMap,
			List<MetaDataInfo> columnDetailsList,
			Long zdbid, HttpServletRequest request) throws Exception {

		// A supplied map is filled in place and returned as the same instance, so callers can
		// gather several lists into one map.
		if (deDuplicatedMetaDataInformationMap == null) {

			deDuplicatedMetaDataInformationMap = new LinkedHashMap<String, List<MetaDataInfo>>();
		}

		// columnDetailsList must be non-null, and a null element throws when its query name is
		// read.
		for (int i = 0; i < columnDetailsList.size(); i++) {

			MetaDataInfo columnDetails = columnDetailsList.get(i);

			// Add each columns and its properties

			String lowerCasedAutoSuggestColDisplayValue = getLowerCasedASColumnTokenValue(columnDetails);

			String[] synonyms = columnDetails.getSynonyms();

			// each synonym is added as a key too
			if(synonyms != null){

				// Synonyms are keyed before the display value. A synonym giving the same key as the
				// query name is skipped here, so the column is added under that key only once.
				for (String synonym : synonyms) {

					String lowerCasedSynonym = ASUtil.convertToLowerCase(synonym);
					if (!Objects.equals(lowerCasedSynonym, lowerCasedAutoSuggestColDisplayValue)) {
						addMetaDataInformationToMap(lowerCasedSynonym, columnDetails, deDuplicatedMetaDataInformationMap);
					}
				}
			}

			addMetaDataInformationToMap(lowerCasedAutoSuggestColDisplayValue, columnDetails, deDuplicatedMetaDataInformationMap);
		}

		return deDuplicatedMetaDataInformationMap;
	}

	/**
	 * Gets the lower cased AS column token value.
	 *
	 * @param columnDetails the column details
	 * @return the lower cased AS column token value
	 */
	public static String getLowerCasedASColumnTokenValue(MetaDataInfo columnDetails) {

		return ASUtil.convertToLowerCase(columnDetails.getColumnNameUsedInQuery());
	}

	/**
	 * Get column id list from runtime meta data information
	 * 
	 * @param multiMetaDataInformation
	 * @return
	 */
	public static List<Long> getColumnIDListFromMetaDataInformation(MetaDataInfo[] multiMetaDataInformation){
		// Input must be non-null with no null elements; IDs keep array order and duplicates are
		// kept.
		List<Long> columnIDList = new ArrayList<>();

		for (MetaDataInfo columnDetails : multiMetaDataInformation) {
			columnIDList.add(columnDetails.getColumnID());
		}

		return columnIDList;
	}


	/**
	 * Adds the meta data information to map.
	 *
	 * @param columnTokenValue the column token value
	 * @param columnDetails the column details
	 * @param deDuplicatedMetaDataInformationMap the de duplicated meta data information map
	 */
	private static void addMetaDataInformationToMap(String columnTokenValue,
			MetaDataInfo columnDetails,
			Map<String, List<MetaDataInfo>> deDuplicatedMetaDataInformationMap) {

		// columnDetailsMap (Key=autoSuggestionColumnDisplayValue and Value=ColumnDetails)
		if (deDuplicatedMetaDataInformationMap.containsKey(columnTokenValue)) {
			// Columns sharing a token are appended in input order under one key.
			deDuplicatedMetaDataInformationMap.get(columnTokenValue).add(columnDetails);

		} else {
			ArrayList<MetaDataInfo> tempMetaDataInformationList = new ArrayList<MetaDataInfo>();

			tempMetaDataInformationList.add(columnDetails);
			deDuplicatedMetaDataInformationMap.put(columnTokenValue, tempMetaDataInformationList);
		}
	}


	/**
	 * Gets the lower cased column token value.
	 *
	 * @param columnDetails the column details
	 * @return the lower cased column token value
	 * @throws Exception
	 */
	private static String getLowerCasedColumnTokenValue(MetaDataInfo columnDetails, Long zdbid, HttpServletRequest request) throws Exception {

		// The first synonym, when present, wins over the column name. For example, name "amt" with
		// synonyms ["Amount", "Total"] gives "Amount" as query name and its lower-cased form as
		// key.
		String columnName = columnDetails.getColumnName();
		String columnTokenValue = columnName;

		String[] synonyms = columnDetails.getSynonyms();

		if (synonyms != null && synonyms.length > 0) {
			columnTokenValue = synonyms[0];
		}

		// Set column name used as query value
		columnDetails.setColumnNameUsedInQuery(columnTokenValue);

		String lowerCasedColumnTokenValue = ASUtil.convertToLowerCase(columnTokenValue);

		return lowerCasedColumnTokenValue;
	}

	/**
	 * Gets the entity wise max columns.
	 *
	 * @return the entity wise max columns
	 */
	public static Map<String,Integer> getEntityWiseMaxColumns(){

		// Returns a shallow copy so callers cannot change the shared static limits; the Integer
		// values are immutable.
		return (Map<String, Integer>) ENTITY_WISE_MAXCOLUMNS.clone();
	}


	/**
	 * Gets the max columns for entity.
	 *
	 * @param entity the entity
	 * @return the max columns for entity
	 */
	public static Integer getMaxColumnsForEntity(String entity){

		// Any entity not listed, including null, falls back to MAX_MISC.
		if(ENTITY_WISE_MAXCOLUMNS.containsKey(entity)){

			return ENTITY_WISE_MAXCOLUMNS.get(entity);
		}

		return AssociatedColumnDetailsConstants.MAX_MISC;
	}

	/**
	 * Gets the refined meta data information.
	 *
	 * @param associatedMetaDataInformationList the associated meta data information list
	 * @param partialColName the partial col name
	 * @return the refined meta data information
	 * @throws Exception the exception
	 */
	public static MetaDataInfo[] getRefinedMetaDataInformation(
			MetaDataInfo[] associatedMetaDataInformationList, String partialColName) throws Exception {

		// An empty set restricts no column property.
		return getRefinedMetaDataInformation(associatedMetaDataInformationList, partialColName, new HashSet<>());
	}

	/**
	 * Gets the refined meta data information.
	 *
	 * @param associatedMetaDataInformationList the associated meta data information list
	 * @param partialColName the partial col name
	 * @return the refined meta data information
	 * @throws Exception the exception
	 */
	public static MetaDataInfo[] getRefinedMetaDataInformation(
			MetaDataInfo[] associatedMetaDataInformationList, String partialColName,
			Set<ColumnProperty> restrictedColumnProperties) throws Exception {
		// startTime is not read later in this method.
		Long startTime = System.currentTimeMillis();

		List<MetaDataInfo> columnDetailsList = new ArrayList<MetaDataInfo>();

		// With no partial name, every non-restricted column is returned, named by the same
		// first-synonym-else-name rule as getLowerCasedColumnTokenValue.
		if (partialColName == null || partialColName.isEmpty()) {

			// No need to match the suggested metadatainformation list with the partial column name

			for (MetaDataInfo metaDataInfo : associatedMetaDataInformationList) {

				ColumnProperty colProp = metaDataInfo.getColumnProperty();

				// restrictedColumnProperties must be non-null, as must the array and its elements.
				if(!restrictedColumnProperties.contains(colProp)){

					String[] synonyms = getSynonymsForTheMetaDataInformation(metaDataInfo);
					String colDisplayName = metaDataInfo.getColumnName();
					if (synonyms != null && synonyms.length > 0) {
						colDisplayName = synonyms[0];
					}
					metaDataInfo.setColumnNameUsedInQuery(colDisplayName);
					columnDetailsList.add(metaDataInfo);
				}
			}
		} else {
			for (MetaDataInfo metaDataInfo : associatedMetaDataInformationList) {

				String colName = metaDataInfo.getColumnName();
				ColumnProperty colProp = metaDataInfo.getColumnProperty();

				if(!restrictedColumnProperties.contains(colProp)){

					String lowerCasedColName = ASUtil.convertToLowerCase(colName);
					String[] synonyms = getSynonymsForTheMetaDataInformation(metaDataInfo);

					// Only the name is lower-cased, so a match needs partialColName already in
					// lower case. A name match beats any synonym, e.g. partial "to" with name
					// "Total Sales" records "Total Sales" as the query name.
					if (lowerCasedColName.startsWith(partialColName)) {
						metaDataInfo.setColumnNameUsedInQuery(colName);
						columnDetailsList.add(metaDataInfo);
					} else if (synonyms != null && synonyms.length > 0) {
						for (String synonym : synonyms) {
							String lowerCasedSynonym = synonym.toLowerCase();
							if (lowerCasedSynonym.startsWith(partialColName)) {
								// Records the matching synonym in its original case, not the
								// column name.
								metaDataInfo.setColumnNameUsedInQuery(synonym);
								columnDetailsList.add(metaDataInfo);
								// Stops at the first matching synonym so a column is added at most
								// once.
								break;
							}
						}
					}
				}
			}
		}

		// Keeps input order; matching does not rank.
		return columnDetailsList.toArray(new MetaDataInfo[columnDetailsList.size()]);
	}

	/**
	 * Gets the synonyms for the meta data information.
	 *
	 * @param columnDetails the column details
	 * @return the synonyms for the meta data information
	 * @throws JSONException the JSON exception
	 * @throws Exception 
	 */
	private static String[] getSynonymsForTheMetaDataInformation(MetaDataInfo columnDetails) throws JSONException, Exception {

		String[] synonyms = columnDetails.getSynonyms();

		return synonyms;
	}

}
