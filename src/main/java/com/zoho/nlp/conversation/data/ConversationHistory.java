/*
 * Carries one conversation's state from turn to turn: the current and previous QueryDetails, the
 * DBDetails and query JSON they came from, an ActionStatus, two cleared flags, and an index of the
 * previous result's entities. That index maps a stemmed, lowercased column name to the entities
 * whose first meta names that column, so getMatchingEntityInfo can resolve a later token list to
 * earlier entities. clearPrevResultMetaMap must run before updatePrevResultMeta, since the map
 * starts null.
 */
package com.zoho.nlp.conversation.data;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.NLPCoreFactory;
import com.zoho.nlp.conversation.ActionStatus;
import com.zoho.nlp.conversation.resources.ConvUtil;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.QueryDetails;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationHistory {

	private QueryDetails previousQueryDetails;
	private QueryDetails currentQueryDetails;
	private DBDetails dbDetails;
	
	private String queryJSONString;
	
	private ActionStatus actionStatus;
	
	private Boolean isConvHistoryCleared;
	/**
	 * Keyed by the output of getStemmedToken, so every lookup must pass through the same stemming;
	 * each value array grows by one entity per matching update.
	 */
	private Map<String,QDEntityInfo[]> prevResultMetaMap;
	private Boolean isConvHistoryAutoCleared;
	
	
	public ActionStatus getActionStatus() {
		return actionStatus;
	}

	public void setActionStatus(ActionStatus actionStatus) {
		this.actionStatus = actionStatus;
	}

	/**
	 * Leaves both cleared flags null, unlike the full constructor, so their getters return null
	 * until set.
	 */
	public ConversationHistory(){
		
	}
	
	public ConversationHistory(QueryDetails queryDetails, DBDetails dbDetails,
			String queryJSONString) {
		super();
		this.currentQueryDetails = queryDetails;
		this.dbDetails = dbDetails;
		this.queryJSONString = queryJSONString;
		isConvHistoryCleared = false;
		isConvHistoryAutoCleared = false;
	}
	
	public QueryDetails getPreviousQueryDetails() {
		return previousQueryDetails;
	}
	public void setPreviousQueryDetails(QueryDetails previousQueryDetails) {
		this.previousQueryDetails = previousQueryDetails;
	}
	public QueryDetails getCurrentQueryDetails() {
		return currentQueryDetails;
	}
	public void setCurrentQueryDetails(QueryDetails currentQueryDetails) {
		this.currentQueryDetails = currentQueryDetails;
	}

	public String getQueryJSONString() {
		return queryJSONString;
	}

	public DBDetails getDbDetails() {
		return dbDetails;
	}

	public void setDbDetails(DBDetails dbDetails) {
		this.dbDetails = dbDetails;
	}
	
	public Boolean isConvHistoryCleared() {
		return isConvHistoryCleared;
	}

	public void setIsConvHistoryCleared(Boolean isConvHistoryCleared) {
		this.isConvHistoryCleared = isConvHistoryCleared;
	}

	public Boolean isConvHistoryAutoCleared() {
		return isConvHistoryAutoCleared;
	}

	public void setIsConvHistoryAutoCleared(Boolean isConvHistoryAutoCleared) {
		this.isConvHistoryAutoCleared = isConvHistoryAutoCleared;
	}
	
	/**
	 * Entities without metas are skipped; an entity is filed under its first meta's column name
	 * only, and a null name is filed under the stemmed empty string. Nothing is deduplicated, so
	 * adding the same QueryDetails twice files each entity twice.
	 */
	public void updatePrevResultMeta(QueryDetails qd) throws Exception{		
		qd.stream().forEach(e->{
			if(e != null) {
				MetaDataInfo[] metas = e.getMetas();
				if(metas != null && metas.length > 0) {
					String colName = metas[0].getColumnName() != null? metas[0].getColumnName() : "";

					String stemmedColName = getStemmedToken(colName);
					if(!prevResultMetaMap.containsKey(stemmedColName)) {
						prevResultMetaMap.put(stemmedColName, new QDEntityInfo[] {});
					}
					// Arrays cannot grow, so the array is copied into a list, extended and written
					// back as a new array.
					List<QDEntityInfo> entitiesList = ConvUtil.toList(prevResultMetaMap.get(stemmedColName));//TODO do we need this list duplication

					entitiesList.add(e);
					prevResultMetaMap.put(stemmedColName, entitiesList.toArray(new QDEntityInfo[entitiesList.size()]));
				}
			}
		});
		
	}
	
	/**
	 * All tokens are joined into one phrase before stemming, so ["Deal", "Owner"] reaches the same
	 * key as a column named "deal_owner". Returns null for null or empty tokens, an unset map or
	 * an unknown key.
	 */
	public QDEntityInfo[] getMatchingEntityInfo(String[] tokens) {
		QDEntityInfo[] entyInfo = null;
		if(tokens != null && tokens.length > 0) {
			String token = getStemmedToken(tokens);
			if(prevResultMetaMap != null) {
				entyInfo = prevResultMetaMap.get(token);
			}
		}
		return entyInfo;
	}
	
	public void clearPrevResultMetaMap() {
		prevResultMetaMap = new HashMap<String, QDEntityInfo[]>();
	}
	
	private String getStemmedToken(String... tokens) {
		String s=String.join(" ",tokens).toLowerCase();
		s=String.join(" ",s.split("-|_"));//split if "_"(underscore) or "-"(Hyphen) comes, and rejoin with " "(space)
		return NLPCoreFactory.getNLPCoreImpl().stem(s);
	}

}
