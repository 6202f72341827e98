package com.zoho.nlp.matchfinder.dbmeta;

import com.zoho.nlp.MetaDataInfo;

import java.util.List;
import java.util.Map;

/**
 * The permitted columns a search token names: ranked, and grouped by match sub-stage. The
 * MetaDataInfo form of the older RAZMetaMatch, which holds MetaDataInformation.
 */
public class MetaDataInfoMatch {

	private final Map<DBMetaMatchSubStage, List<MetaDataInfo>> stageWiseMatches;
	private final MetaDataInfo[] rankedMatches;

	public MetaDataInfoMatch(Map<DBMetaMatchSubStage, List<MetaDataInfo>> stageWiseMatches, MetaDataInfo[] rankedMatches) {
		this.stageWiseMatches = stageWiseMatches;
		this.rankedMatches = rankedMatches;
	}

	public MetaDataInfo[] getRankedMatches() {
		return rankedMatches;
	}

	public Map<DBMetaMatchSubStage, List<MetaDataInfo>> getStageWiseMatches() {
		return stageWiseMatches;
	}
}
