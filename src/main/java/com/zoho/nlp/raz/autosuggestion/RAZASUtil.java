package com.zoho.nlp.raz.autosuggestion;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.autosuggestion.ASJSONConstants;
import com.zoho.nlp.conversation.skills.action.EntityResolvedInformation;
import com.zoho.nlp.datastructure.BidirectionalMap;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.raz.autosuggestion.jsonhanlder.ASJSONUtil;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.util.NLPUtil;

/**
 * Codes and IDs of the auto-suggest JSON: the token type codes ("tt") and the virtual IDs the
 * client sees for clusters, tables and columns.
 */
public class RAZASUtil {

	/**
	 * The token types this part adds to the codes of the older ASUtil, which holds all others.
	 */
	private static final BidirectionalMap<String, Integer> ADDED_TOKEN_TYPE_VS_CODE = new BidirectionalMap<>();

	static {
		ADDED_TOKEN_TYPE_VS_CODE.put(RAZConstants.TYPE_FORECAST, ASJSONConstants.TYPE_FORECAST);
		ADDED_TOKEN_TYPE_VS_CODE.put(RAZConstants.TYPE_TREND, ASJSONConstants.TYPE_TREND);
	}

	/**
	 * The token type of a "tt" code; null for a null or unknown code.
	 */
	public static String getTemplate(Integer templateCode) {
		String template = ASUtil.getTemplate(templateCode);
		return template != null || templateCode == null ? template : ADDED_TOKEN_TYPE_VS_CODE.getKey(templateCode);
	}

	/**
	 * The "tt" code of a token type; null for a null or unknown type.
	 */
	public static Integer getTemplateCode(String template) {
		Integer templateCode = ASUtil.getTemplateCode(template);
		return templateCode != null || template == null ? templateCode : ADDED_TOKEN_TYPE_VS_CODE.getVal(template);
	}

	/**
	 * The ID the client sees: the offset from the database ID, or the negated ID when it is below
	 * the database ID. With database 1000, 1005 gives 5 and 700 gives -700. A database whose ID
	 * is not a number keeps the IDs as they are.
	 */
	public static Long getVirtualID(DBDetails dbDetails, Long originalID) {
		Long dbID = getDBID(dbDetails);
		if (originalID == null || dbID == null) {
			return originalID;
		}
		Long virtualID = originalID - dbID;
		return virtualID < 0L ? -originalID : virtualID;
	}

	/**
	 * Reverses getVirtualID: a negative value is a negated original ID, and any other value is an
	 * offset added to the database ID.
	 */
	public static Long getOriginalID(DBDetails dbDetails, Long virtualID) {
		Long dbID = getDBID(dbDetails);
		if (virtualID == null || dbID == null) {
			return virtualID;
		}
		return virtualID < 0L ? -virtualID : dbID + virtualID;
	}

	/**
	 * The ID the client sees for a column: the virtual cluster, table and column IDs and the
	 * synonym index joined by "_", e.g. "2_5_17_0"; a table without a column gives "2_5_null_0".
	 * getMetaDataInfo reads it back.
	 */
	public static String getVirtualID(DBDetails dbDetails, MetaDataInfo metaDataInfo) {
		return getVirtualID(dbDetails, metaDataInfo.getClusterID()) + "_" + getVirtualID(dbDetails, metaDataInfo.getTableID()) + "_"
				+ getVirtualID(dbDetails, metaDataInfo.getColumnID()) + "_" + metaDataInfo.getIndex();
	}

	/**
	 * A resolved item as its ID, title and type joined by "_#_" in the RAZConstants
	 * ACTION_SKILL_RESOLVE_INFO_*_INDEX order; a numeric ID is written as a virtual ID, an unsaved
	 * view keeps its ID. getResolveInformation reads it back.
	 */
	public static String getVirtualID(DBDetails dbDetails, EntityResolvedInformation resolvedInformation) {
		String id = resolvedInformation.getId();
		if (id != null && !NLPUtil.isUnsavedView(id)) {
			id = String.valueOf(getVirtualID(dbDetails, Long.parseLong(id)));
		}
		String[] parts = new String[3];
		parts[RAZConstants.ACTION_SKILL_RESOLVE_INFO_ID_INDEX] = String.valueOf(id);
		parts[RAZConstants.ACTION_SKILL_RESOLVE_INFO_TITLE_INDEX] = resolvedInformation.getName();
		parts[RAZConstants.ACTION_SKILL_RESOLVE_INFO_TYPE_INDEX] = resolvedInformation.getType();
		return String.join("_#_", parts);
	}

	/**
	 * The column of a virtual ID written by getVirtualID; null when the data model has none.
	 */
	public static MetaDataInfo getMetaDataInfo(DBDetails dbDetails, String virtualID) {
		return ASJSONUtil.getMetaDataInfo(ASJSONUtil.convertColumnJSONToIDs(dbDetails, virtualID), dbDetails);
	}

	public static EntityResolvedInformation getResolveInformation(DBDetails dbDetails, String virtualID) {
		return ASJSONUtil.convertColumnJSONToResolveInfo(dbDetails, virtualID);
	}

	/**
	 * The column named by a JSON object {"tn": table name, "cn": column name}; the table alone
	 * without "cn".
	 */
	public static MetaDataInfo getMetaDataInfoFromTableColumnName(DBDetails dbDetails, String tableColumnJSON) {
		return ASJSONUtil.getMetaDataInfo(dbDetails, tableColumnJSON);
	}

	private static Long getDBID(DBDetails dbDetails) {
		Object dbID = dbDetails == null ? null : dbDetails.getDbId();
		return dbID instanceof Number ? ((Number) dbID).longValue() : null;
	}
}
