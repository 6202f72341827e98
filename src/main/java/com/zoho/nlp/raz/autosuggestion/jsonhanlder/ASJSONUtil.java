/*
 * Builds and reads the JSON pieces used by autosuggestion tokens, centred on a virtual column ID
 * string that joins virtual cluster, table and column IDs and a synonym index with underscores.
 * The update methods turn ID holders or metadata into such strings, append them to a caller's JSON
 * array and group them by table name in a caller-owned map. getTableVSColumnsJSON then reads that
 * map back into table-to-column-name JSON. The other methods go the reverse way, from token fields
 * "cid" or "columnIDMeta" to MetaDataInfo objects, mapping virtual IDs back to original IDs
 * through RAZASUtil before any DataModelAPI lookup.
 */
package com.zoho.nlp.raz.autosuggestion.jsonhanlder;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.autosuggestion.ASJSONConstants;
import com.zoho.nlp.conversation.skills.action.EntityResolvedInformation;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.datamodel.DataModelAPI;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchStage;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.raz.autosuggestion.RAZASUtil;
import com.zoho.nlp.raz.datamodelapi.RAZDataModelAPI;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ASJSONUtil {
	
	private static final Logger LOGGER = Logger.getLogger(ASJSONUtil.class.getName());

	/**
	 * A space token carries the "other" type code and a single blank as its value, and its "asp"
	 * flag is always ASP_FALSE because a null type is passed.
	 */
	public static JSONObject getJSONForSpace() throws JSONException{
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("tt", ASJSONConstants.TYPE_OTHER_CODE);
		jsonObject.put("tv", " ");
		jsonObject.put("asp", areAlternateSuggestionsPossible(null));
		return jsonObject;
	}
	
	/**
	 * Matching is exact and case-sensitive, so "Dimension" or any type outside the nine listed
	 * gives ASP_FALSE, and so does null.
	 */
	public static Integer areAlternateSuggestionsPossible(String tokenType){
		
		if(tokenType != null){
			if(tokenType.equals("dimension") || tokenType.equals("measure")
					|| tokenType.equals("column") || tokenType.equals("function")
					|| tokenType.equals("datefunction") || tokenType.equals("criteriaKey")
					|| tokenType.equals("windowfunction") || tokenType.equals("reporttype")
					|| tokenType.equals("sort")
					)
				return ASJSONConstants.ASP_TRUE;
			else
				return ASJSONConstants.ASP_FALSE;
		}
		return ASJSONConstants.ASP_FALSE;
	}
	
	/**
	 * The caller owns both the JSON array and the map, and this method only adds to them; a null
	 * list leaves both unchanged.
	 */
	public static void updateColumnIDJSONArr(List<Pair<IDHolder,Integer>> idHoldersVSSynonymIndexes, JSONArray virtualColsJSONArray, Map<String,Set<String>> tableVSVirtualCols, DBDetails dbDetails) throws Exception{
		if(idHoldersVSSynonymIndexes != null)  {
			for(Pair<IDHolder,Integer> idHolderVSSynonymIndex : idHoldersVSSynonymIndexes){
				IDHolder idHolder = idHolderVSSynonymIndex.getFirst();
				int synonymIndex = idHolderVSSynonymIndex.getSecond();
				if(idHolder.getColumnID() != null)	{
					// Virtual IDs go into the string, but the metadata lookup below uses the
					// holder's own IDs; for example virtual IDs 3, 7 and 12 with synonym index 2
					// give "3_7_12_2".
					String virtualID = RAZASUtil.getVirtualID(dbDetails,idHolder.getClusterID()) + "_" + RAZASUtil.getVirtualID(dbDetails,idHolder.getTableID()) + "_" + RAZASUtil.getVirtualID(dbDetails,idHolder.getColumnID()) + "_" + synonymIndex;
					// The ID is appended even if no metadata is found, so the array can hold IDs
					// that are missing from the table map.
					virtualColsJSONArray.put(virtualID);
					MetaDataInfo metaDataInformation = DataModelAPI.getMetaDataInfo(dbDetails, idHolder.getClusterID(), idHolder.getTableID(), idHolder.getColumnID());
					if(metaDataInformation != null){
						String tableName = metaDataInformation.getTableName();
						// The first ID seen for a table creates its set; a repeated ID collapses
						// in the set but still appears twice in the array.
						if(tableVSVirtualCols.containsKey(tableName)){
							tableVSVirtualCols.get(tableName).add(virtualID);
						} else {
							Set<String> virtualColIDS = new HashSet<String>();
							virtualColIDS.add(virtualID);
							tableVSVirtualCols.put(tableName, virtualColIDS);
						}
					}
				}
			}

		}
	}

	/**
	 * Same as the pair-based overload, except there is no synonym index and the last part is fixed
	 * at -1, e.g. "3_7_12_-1"; splitting on "_" keeps "-1" as one part.
	 */
	public static void updateColumnIDJSONArr(IDHolder[] colDetails, JSONArray virtualColsJSONArray, Map<String,Set<String>> tableVSVirtualCols, DBDetails dbDetails) throws Exception{
		if(colDetails != null)  {
			for(IDHolder idHolder : colDetails){
				if(idHolder.getColumnID() != null)	{
					String virtualID = RAZASUtil.getVirtualID(dbDetails,idHolder.getClusterID()) + "_" + RAZASUtil.getVirtualID(dbDetails,idHolder.getTableID()) + "_" + RAZASUtil.getVirtualID(dbDetails,idHolder.getColumnID())+ "_-1";
					virtualColsJSONArray.put(virtualID);
					MetaDataInfo metaDataInformation = DataModelAPI.getMetaDataInfo(dbDetails, idHolder.getClusterID(), idHolder.getTableID(), idHolder.getColumnID());
					if(metaDataInformation != null){
						String tableName = metaDataInformation.getTableName();
						if(tableVSVirtualCols.containsKey(tableName)){
							tableVSVirtualCols.get(tableName).add(virtualID);
						} else {
							Set<String> virtualColIDS = new HashSet<String>();
							virtualColIDS.add(virtualID);
							tableVSVirtualCols.put(tableName, virtualColIDS);
						}
					}
				}
			}

		}
	}
	
	
	/**
	 * Produces {tableName: {virtualID: columnName}} by splitting each ID at the RAZConstants
	 * positions and mapping the parts back to original IDs. A column with no metadata is left out,
	 * but its table still gets an entry, which may be an empty object. A part that will not parse
	 * as a number throws NumberFormatException to the caller.
	 */
	public static JSONObject getTableVSColumnsJSON(Map<String,Set<String>> tableVSVirtualColumns,DBDetails dbDetails) throws JSONException, Exception{
		Iterator<Map.Entry<String, Set<String>>> iterator = tableVSVirtualColumns.entrySet().iterator();
		JSONObject tableVSVirtualCols = new JSONObject();
		while(iterator.hasNext()){
			Map.Entry<String, Set<String>> entry = iterator.next();
			String tableName = entry.getKey();
			Set<String> virtualColIDs = entry.getValue();
			JSONObject virtualColIDVSColName = new JSONObject();
			for (String virtualColID : virtualColIDs) {
				
				String[] ids = virtualColID.split("_");
				Long clusterID = Long.parseLong(ids[RAZConstants.CLUSTER_ID_INDEX]);
				Long tableID = Long.parseLong(ids[RAZConstants.TABLE_ID_INDEX]);
				Long columnID = Long.parseLong(ids[RAZConstants.COLUMN_ID_INDEX]);
				byte synonymID = Byte.parseByte(ids[RAZConstants.SYNONYM_ID_INDEX]);
			 	Pair<IDHolder,Byte> idHolderVSSynonymIndex = getOriginalIDS(clusterID, tableID, columnID, synonymID, dbDetails);
				IDHolder idHolder = idHolderVSSynonymIndex.getFirst();
				synonymID = idHolderVSSynonymIndex.getSecond();
				MetaDataInfo columnDetails = DataModelAPI.getMetaDataInfo(dbDetails,idHolder.getClusterID(), idHolder.getTableID(), idHolder.getColumnID());
			 	if(columnDetails != null){
			 		// The match index is set on the returned MetaDataInfo object itself; only the
			 		// column name is written to the JSON.
			 		columnDetails.setMatchIndex(synonymID);
			 		virtualColIDVSColName.put(virtualColID,columnDetails.getColumnName());
			 	}
			} 
			tableVSVirtualCols.put(tableName, virtualColIDVSColName);
		}
		
		return tableVSVirtualCols;
	}
	
	/**
	 * Unlike updateColumnIDJSONArr, the synonym part comes from each entry's getIndex and the
	 * table name from the entry itself, so no metadata lookup is done and every entry with a
	 * column ID is grouped. colsDetails must not be null.
	 */
	public static void updateColsIDJSON(DBDetails dbDetails,MetaDataInfo[] colsDetails,JSONArray columnArr,Map<String,Set<String>> tableVSColumns) {
		for(int i=0;i<colsDetails.length;i++) {
			if(colsDetails[i].getColumnID() != null) {
				String virtualColumnID = RAZASUtil.getVirtualID(dbDetails,colsDetails[i].getClusterID()) + "_" + RAZASUtil.getVirtualID(dbDetails,colsDetails[i].getTableID()) + "_" + RAZASUtil.getVirtualID(dbDetails,colsDetails[i].getColumnID())+ "_"+colsDetails[i].getIndex();
				columnArr.put(virtualColumnID);
				String tableName = colsDetails[i].getTableName();

				if(tableVSColumns.containsKey(tableName)){
					tableVSColumns.get(tableName).add(virtualColumnID);
				} else {
					Set<String> virtualColIDs = new HashSet<String>();
					virtualColIDs.add(virtualColumnID);
					tableVSColumns.put(tableName, virtualColIDs);
				}
			}
		}
	}

	/**
	 * "cid" may hold a single ID string or an array of them. Every ID is parsed before the flags
	 * are checked, so a malformed ID throws even when neither flag is set. Lookups run only when
	 * at least one flag is true.
	 */
	public static void addMetaDataInformationUsingColID(JSONObject tokenJSONObject, Boolean validToken, Boolean areAlternateSuggestions, ArrayList<MetaDataInfo> columnDetailsList, DBDetails dBDetails) throws JSONException, Exception{
		MetaDataInfo columnDetails = null;
		Object columnJSON = tokenJSONObject.get("cid");
		List<Pair<IDHolder,Byte>> columnIDArr = new ArrayList<Pair<IDHolder,Byte>>();
		if(columnJSON instanceof JSONArray){
			JSONArray columnIDJSONArr = (JSONArray)columnJSON;
			for(int k = 0; k < columnIDJSONArr.length(); k++){
				Pair<IDHolder,Byte> idHolderVSSynonymIndex  = convertColumnJSONToIDs(dBDetails, (String)columnIDJSONArr.get(k));
				columnIDArr.add(idHolderVSSynonymIndex);
			}
		} else {
			Pair<IDHolder,Byte> idHolderVSSynonymIndex = convertColumnJSONToIDs(dBDetails, (String)columnJSON);
			columnIDArr.add(idHolderVSSynonymIndex);
		}
		
		if(validToken || areAlternateSuggestions){
			for (Pair<IDHolder,Byte> idHolderVSSynonymIndex : columnIDArr) {
				IDHolder idHolder = idHolderVSSynonymIndex.getFirst();
				byte synonymID = idHolderVSSynonymIndex.getSecond();
				try {
					columnDetails = DataModelAPI.getMetaDataInfo(dBDetails,idHolder.getClusterID(), idHolder.getTableID(), idHolder.getColumnID()); //Based on column id to get the meta data
					if(columnDetails != null) {
		  				columnDetails.setMatchIndex(synonymID);
	  					columnDetailsList.add(columnDetails);
					}
				} catch (Exception e) {
					//Columns whose meta data cannot be fetched are skipped
				}
			}
		}

	}
	/**
	 * Each "columnIDMeta" entry must have "cn" and "tn". If the value is not an array, nothing is
	 * added.
	 */
	public static void addMetaDataInformationUsingColAndTableName(JSONObject tokenJSONObject, Boolean validToken, Boolean areAlternateSuggestions, ArrayList<MetaDataInfo> columnDetailsList, DBDetails dBDetails) throws JSONException, Exception{
		Object colTableJSON = tokenJSONObject.get("columnIDMeta");
		if(colTableJSON instanceof JSONArray){
			JSONArray columnIDJSONArr = (JSONArray)colTableJSON;
			for(int k = 0; k < columnIDJSONArr.length(); k++){
				JSONObject jsonObject = columnIDJSONArr.getJSONObject(k);
				String columnName = (String)jsonObject.get("cn");
				String tableName = (String)jsonObject.get("tn");
				if(validToken || areAlternateSuggestions){
					String searchToken = columnName;
					// Candidates are found by column name alone, so the table name is only used to
					// choose among them below.
					MetaDataInfo[] possibleCandidates = RAZDataModelAPI.getMetaCandidatesByEntity(searchToken,Boolean.TRUE,DBMetaMatchStage.DIRECT,dBDetails).getRankedMatches();
					MetaDataInfo columnDetails = null;
					for (MetaDataInfo metaDataInformation : possibleCandidates) {
						// Table names match ignoring case, but column names must match exactly.
						if( metaDataInformation.getTableName().equalsIgnoreCase(tableName) &&  metaDataInformation.getColumnName().equals(columnName)){
							columnDetails = metaDataInformation;
							break;
						}
					}
					// If no candidate has a matching table, the top-ranked candidate is used. If
					// there are no candidates, nothing is added for that entry.
					if(columnDetails == null && possibleCandidates.length > 0 ){
						columnDetails = possibleCandidates[0];
					}
					if(columnDetails != null) {
	  					columnDetailsList.add(columnDetails);
					}
				}
			}
		}

	}
	
	/**
	 * Needs at least the cluster, table and column parts. A column part written as the literal
	 * "null" gives a null column ID, meaning a table-level reference. If the string has too few
	 * parts for a synonym index, the index defaults to -1.
	 */
	public static Pair<IDHolder,Byte> convertColumnJSONToIDs(DBDetails dBDetails, String columnJSON){
		String[] virtualColumnIDs = columnJSON.split("_");
		Long colID = virtualColumnIDs[RAZConstants.COLUMN_ID_INDEX].equals("null") ? null : Long.parseLong(virtualColumnIDs[RAZConstants.COLUMN_ID_INDEX]);
		Byte colSynonymID= -1;
		if(virtualColumnIDs.length > RAZConstants.SYNONYM_ID_INDEX){
			colSynonymID= Byte.parseByte(virtualColumnIDs[RAZConstants.SYNONYM_ID_INDEX]);
		}
		return getOriginalIDS(Long.parseLong(virtualColumnIDs[RAZConstants.CLUSTER_ID_INDEX]), Long.parseLong(virtualColumnIDs[RAZConstants.TABLE_ID_INDEX]), colID, colSynonymID, dBDetails);
	}
	
	public static EntityResolvedInformation convertColumnJSONToResolveInfo(DBDetails dBDetails, String columnJSON){
		// Parts here are separated by "_#_", not "_", so the title can itself contain single
		// underscores.
		String[] virtualColumnIDs = columnJSON.split("_#_");
		String resolveInfoID = virtualColumnIDs[RAZConstants.ACTION_SKILL_RESOLVE_INFO_ID_INDEX].equals("null") ? null : virtualColumnIDs[RAZConstants.ACTION_SKILL_RESOLVE_INFO_ID_INDEX];
		String resolveInfoTitle = null;
		String resolveInfoType = null;
		resolveInfoTitle = virtualColumnIDs[RAZConstants.ACTION_SKILL_RESOLVE_INFO_TITLE_INDEX];
		if(virtualColumnIDs.length > RAZConstants.ACTION_SKILL_RESOLVE_INFO_TYPE_INDEX){
			resolveInfoType= virtualColumnIDs[RAZConstants.ACTION_SKILL_RESOLVE_INFO_TYPE_INDEX];
		}
		// Only IDs that NLPUtil does not treat as unsaved views are parsed as numbers and mapped
		// back to original IDs; other IDs are kept as they are.
		if( !NLPUtil.isUnsavedView(resolveInfoID) ){
			Long resolveInfoOriginalID = getOriginalID( Long.parseLong(resolveInfoID), dBDetails);
			resolveInfoID = resolveInfoOriginalID.toString();
		}
		EntityResolvedInformation entityResolvedInformation = new EntityResolvedInformation(resolveInfoTitle,resolveInfoID,resolveInfoType);
		return entityResolvedInformation;
	}

	/**
	 * Expects a JSON string with a required "tn" and an optional "cn". With both, it returns the
	 * first match by table and column name; with only "tn", the first match by table name. An
	 * empty string or empty object gives null. A missing "tn", bad JSON or an empty result list is
	 * caught by the handler below, logged, and also gives null.
	 */
	public static MetaDataInfo getMetaDataInfo(DBDetails dBDetails, String tableColStr){
		try {
		    JSONObject tableColObj = null;
			if(tableColStr != null && tableColStr.length() > 0){
				tableColObj = new JSONObject(tableColStr);
				if(tableColObj.length() > 0){
					String tableName = tableColObj.getString("tn");
					String colName = tableColObj.has("cn") ? tableColObj.getString("cn") : null;
					Byte synonymID = -1;
					if(tableName != null && colName != null){
						return DataModelAPI.getMetaDataInfo(tableName,colName,dBDetails).get(0);
					} else if(tableName == null) {
						return null;
					} else {
						return DataModelAPI.getMetaDataInfoUsingTableName(tableName, dBDetails).get(0);
					}					
				}
			}
			return null;
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Invalid table column names JSON string",e);
		}
		return null;
	}

	/**
	 * Each virtual ID is mapped back through RAZASUtil. A null column ID stays null so table-level
	 * holders survive, and the synonym index passes through unchanged.
	 */
	public static Pair<IDHolder,Byte> getOriginalIDS(Long clusterID,Long tableID,Long columnID, byte synonymID, DBDetails dBDetails) {
		Long orgClusterID = RAZASUtil.getOriginalID(dBDetails, clusterID);
		Long orgTableID = RAZASUtil.getOriginalID(dBDetails, tableID);
		Long orgColumnID = (columnID == null) ? columnID : RAZASUtil.getOriginalID(dBDetails, columnID);
		IDHolder idHolder = new IDHolder(orgClusterID,orgTableID,orgColumnID);
		return new Pair<>(idHolder,synonymID);
	}
	
	/**
	 * Single-ID form of the mapping above; it keeps a null ID as null.
	 */
	public static Long getOriginalID(Long columnID, DBDetails dBDetails) {		
		Long orgColumnID = (columnID == null) ? columnID : RAZASUtil.getOriginalID(dBDetails, columnID);
		return orgColumnID ;
	}

	/**
	 * Only the entry at selectedIndex is parsed. If the index is outside the array, the list stays
	 * empty and the method returns null.
	 */
	public static MetaDataInfo getMetaDataInfo(JSONArray colIDJSONArr, int selectedIndex, boolean validToken, boolean areAlternateSuggestion, DBDetails dBDetails ) throws Exception{
	   	MetaDataInfo metaDataInfo = null;
		List<Pair<IDHolder,Byte>> columnIDArr = new ArrayList<Pair<IDHolder,Byte>>();
   		for (int k = 0; k < colIDJSONArr.length(); k++) {
   			if(k == selectedIndex){
   				columnIDArr.add(convertColumnJSONToIDs(dBDetails,(String)colIDJSONArr.get(k)));
   			}
   		}
		for (Pair<IDHolder,Byte> colID : columnIDArr) {
			metaDataInfo = ASJSONUtil.getMetaDataInfo(colID,  dBDetails);
		}
   		return metaDataInfo;
    }
		
	/**
	 * Looks up the metadata directly from the holder's original IDs and sets the synonym index on
	 * the result as its match index; if nothing is found it returns null.
	 */
	public static MetaDataInfo getMetaDataInfo(Pair<IDHolder, Byte> colID, DBDetails dBDetails) {
		IDHolder iDHolder = colID.getFirst();
		Byte synonymIndex = colID.getSecond();
		MetaDataInfo metaDataInfo = DataModelAPI.getMetaDataInformationFromIDHolder(iDHolder, dBDetails);
		if(metaDataInfo != null){
			metaDataInfo.setMatchIndex(synonymIndex);
		}
		return metaDataInfo;
	}
	
	/**
	 * Values 0, 1 and 2 map to the three names below, and any other value gives an empty string.
	 */
	public static String getInputTypeInString(int type){
		switch(type){
		case 0:
			return "TEXT_BOX_TYPED";
		case 1:
			return "TEXT_BOX_ASK";
		case 2:
			return "QUERY_SUGGESTION";
		}
		return "";
	}
}
