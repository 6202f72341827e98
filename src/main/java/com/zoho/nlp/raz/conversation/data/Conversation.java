/*
 * Holds the state of one conversation turn: the current and previous query details, the database
 * ID, the servlet request and a lookup of earlier result entities. updatePrevResultMeta records
 * which measure, dimension, criteria and wh-type entities produced each column name of a previous
 * result. getMatchingEntityInfo later finds those entities from user tokens. The lookup map starts
 * null, so clearPrevResultMetaMap must run before updatePrevResultMeta, which writes to the map
 * without a null check.
 */
package com.zoho.nlp.raz.conversation.data;

import com.zoho.nlp.raz.conversation.util.RAZConvUtil;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.raz.dataholder.core.QueryDetails;
import com.zoho.nlp.raz.util.DataModelProcessorUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;

public class Conversation {

	/**
	 * key - column name <br>
	 * value - QDEntityInfo Type
	 */
	private Map<String, QDEntityInfo[]> prevResultMetaMap;
	private QueryDetails previousQueryDetails;
	private QueryDetails currentQueryDetails;
	private Long dbID;
	private HttpServletRequest request;

	public Conversation() {
	}

	public Conversation(QueryDetails currentQueryDetails, Long dbID, HttpServletRequest request) {
		this.currentQueryDetails = currentQueryDetails;
		this.dbID = dbID;
		this.request = request;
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

	public Long getDbID() {
		return dbID;
	}

	public void setDbID(Long dbID) {
		this.dbID = dbID;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	/**
	 * Each element of metas is an array of four arrays: measure names, dimension names, criteria
	 * names and wh-type name, in that order. Names are paired by position with the matching entity
	 * array of qd.
	 */
	public void updatePrevResultMeta(JSONArray metas, QueryDetails qd) {
		int len = metas.length();
		for(int i=0;i<len;i++) {
			JSONArray meta = metas.getJSONArray(i);
			JSONArray measureArr = meta.getJSONArray(0);
			JSONArray dimensionArr = meta.getJSONArray(1);
			JSONArray criteriaArr = meta.getJSONArray(2);
			JSONArray whTypeArr = meta.getJSONArray(3);
			updateEntitiesMetaMap(measureArr, qd.getMeasure());
			updateEntitiesMetaMap(dimensionArr, qd.getDimension());
			updateEntitiesMetaMap(criteriaArr, qd.getCriteria());
			// The wh-type entry replaces any list already stored under that name, whereas the
			// other entity kinds append to it.
			if(qd.getQdWhType()!=null && whTypeArr.length()>0) {
				prevResultMetaMap.put(whTypeArr.getString(0).toLowerCase(), new QDEntityInfo[] {qd.getQdWhType()});
			}
		}
	}

	private void updateEntitiesMetaMap(JSONArray entityArr, QDEntityInfo[] entities) {
		int len = entityArr.length();
		// Pairs names and entities by index and stops at the shorter of the two. For example,
		// three names with two measures maps only the first two names.
		for(int i=0;i<len && i<entities.length;i++) {
			String colName = entityArr.getString(i).toLowerCase();
			if(!prevResultMetaMap.containsKey(colName)) {
				prevResultMetaMap.put(colName, new QDEntityInfo[0]);
			}
			// Copies the stored array to a list, appends, and stores a new array. Repeated names
			// therefore collect every entity seen for them across calls until the map is cleared.
			List<QDEntityInfo> entitiesList = RAZConvUtil.toList(prevResultMetaMap.get(colName));
			entitiesList.add(entities[i]);
			prevResultMetaMap.put(colName, entitiesList.toArray(new QDEntityInfo[entitiesList.size()]));
		}
	}

	public QDEntityInfo[] getMatchingEntityInfo(String[] tokens) {
		// Returns null for null or empty tokens, and also when the map was never created.
		if(tokens==null || tokens.length<=0) {
			return null;
		}
		// The tokens are joined with single spaces and stemmed. A hit needs the stemmed text to
		// equal one of the lowercased column names used as keys.
		String token = DataModelProcessorUtil.getStemmedValue(String.join(" ",tokens));
		if(prevResultMetaMap != null) {
			return prevResultMetaMap.get(token);
		}
		return null;
	}

	public void clearPrevResultMetaMap() {
		prevResultMetaMap = new HashMap<>();
	}
}
