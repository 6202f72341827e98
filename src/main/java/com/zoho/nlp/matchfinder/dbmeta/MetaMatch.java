/*
 * Holds the outcome of a metadata match in two forms: a flat array of column wrappers that the
 * getter calls ranked, and a map from each match sub-stage to the columns found there.
 * Constructors and setters store the given map and array by reference, and the getters return
 * those same objects, so changes made by any holder show through everywhere.
 */
package com.zoho.nlp.matchfinder.dbmeta;

import com.zoho.nlp.matchfinder.ColumnWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetaMatch {
	private Map<DBMetaMatchSubStage, List<ColumnWrapper>> metaMatchStageVSColumnWrapperList;
	private ColumnWrapper[] metaDataInformation;

	public MetaMatch() {
		metaMatchStageVSColumnWrapperList = new HashMap<DBMetaMatchSubStage, List<ColumnWrapper>>();
		// An empty array rather than null, so callers of getRankedMatches can loop over the result
		// without a null check.
		metaDataInformation = new ColumnWrapper[0];
	}
	public MetaMatch(ColumnWrapper[] metaDataInformation) {
		metaMatchStageVSColumnWrapperList = new HashMap<DBMetaMatchSubStage, List<ColumnWrapper>>();
		// The stage map starts empty, while the array is kept by reference, not copied.
		this.metaDataInformation = metaDataInformation;
	}
	public MetaMatch(Map<DBMetaMatchSubStage, List<ColumnWrapper>> metaMatchStageVSMetaDataInformationList, ColumnWrapper[] metaDataInformation) {
		this.metaMatchStageVSColumnWrapperList = metaMatchStageVSMetaDataInformationList;
		this.metaDataInformation = metaDataInformation;
	}

	/**
	 * Writes the same field that the constructors fill from their metaDataInformation argument.
	 */
	public void setRankedMatches(ColumnWrapper[] metaDataInformation) {
		this.metaDataInformation = metaDataInformation;
	}
	public void setMetaStageVSMetaDataInformationList(Map<DBMetaMatchSubStage, List<ColumnWrapper>> metaMatchStageVSMetaDataInformationList) {
		this.metaMatchStageVSColumnWrapperList = metaMatchStageVSMetaDataInformationList;
	}
	public ColumnWrapper[] getRankedMatches() {		
		return metaDataInformation;
	}	
	public Map<DBMetaMatchSubStage, List<ColumnWrapper>> getStageWiseMatches() {
		return metaMatchStageVSColumnWrapperList;
	}
}
