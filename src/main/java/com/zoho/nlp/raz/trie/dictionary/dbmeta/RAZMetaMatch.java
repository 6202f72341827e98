/*
 * Holds one meta-match result: an array of MetaDataInfo candidates exposed as the ranked matches,
 * and a map from each DBMetaMatchSubStage to the candidates found at that stage. Setters and
 * getters store and return the given references directly. The no-argument constructor starts with
 * an empty map and a zero-length array, so neither getter returns null unless a null is passed in.
 */
package com.zoho.nlp.raz.trie.dictionary.dbmeta;

import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchSubStage;
import com.zoho.nlp.MetaDataInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RAZMetaMatch {
	private Map<DBMetaMatchSubStage, List<MetaDataInfo>> metaMatchStageVSMetaDataInformationList;
	private MetaDataInfo[] metaDataInformation;

	public RAZMetaMatch() {
		metaMatchStageVSMetaDataInformationList = new HashMap<>();
		metaDataInformation = new MetaDataInfo[0];
	}

	public RAZMetaMatch(MetaDataInfo[] metaDataInformation) {
		metaMatchStageVSMetaDataInformationList = new HashMap<>();
		this.metaDataInformation = metaDataInformation;
	}

	public RAZMetaMatch(Map<DBMetaMatchSubStage, List<MetaDataInfo>> metaMatchStageVSMetaDataInformationList,
			MetaDataInfo[] metaDataInformation) {
		this.metaMatchStageVSMetaDataInformationList = metaMatchStageVSMetaDataInformationList;
		this.metaDataInformation = metaDataInformation;
	}

	/**
	 * Backs getRankedMatches; no sorting happens here, so the caller supplies the ranked order.
	 */
	public void setRankedMatches(MetaDataInfo[] metaDataInformation) {
		this.metaDataInformation = metaDataInformation;
	}

	public void setMetaStageVSMetaDataInformationList(
			Map<DBMetaMatchSubStage, List<MetaDataInfo>> metaMatchStageVSMetaDataInformationList) {
		this.metaMatchStageVSMetaDataInformationList = metaMatchStageVSMetaDataInformationList;
	}

	public MetaDataInfo[] getRankedMatches() {
		return metaDataInformation;
	}

	public Map<DBMetaMatchSubStage, List<MetaDataInfo>> getStageWiseMatches() {
		return metaMatchStageVSMetaDataInformationList;
	}
}
