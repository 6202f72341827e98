package com.zoho.nlp.raz.interpreter;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.NLPDetails;
import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.datamodel.NLPDataModelUtil;
import com.zoho.nlp.datamodel.meta.NLPCluster;
import com.zoho.nlp.datamodel.meta.NLPTable;
import com.zoho.nlp.datamodel.meta.RelationalInformation;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.interpreter.NLPInterpreter;
import com.zoho.nlp.mapper.EntityInfo;
import com.zoho.nlp.mapper.MapperCombination;
import com.zoho.nlp.query.NLPQuery;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.querydetails.Sentence;
import com.zoho.nlp.querydetails.analytics.RAZQDEntityType;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.unstructured.StrQryInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import opennlp.tools.util.Span;

/**
 * The interpreter of the analytics (RAZ) flow, named by NLP_INTERPRETER_CLASS: it turns ranked
 * NLPDetails into RAZQuery objects through RAZInterpretationEngine.
 */
public class RAZNLPInterpreter extends NLPInterpreter {

	/**
	 * The mean hop distance between the tables of the entities, weighted by how often each table
	 * is used, and the number of distinct tables. With measures, each measure table is compared
	 * with every table used (itself at distance 0); without, every pair of distinct tables. One
	 * table gives distance 0.
	 */
	@Override
	public RelationalInformation getRelationalInformation(EntityInfo[] verbEI, NLPCluster nlpCluster) {
		Map<Long, Integer> allTableWeights = new LinkedHashMap<>();
		Map<Long, Integer> measureTableWeights = new LinkedHashMap<>();
		for (EntityInfo entityInfo : verbEI) {
			Long tableID = entityInfo.getMetaDataInformation().getTableID();
			allTableWeights.merge(tableID, 1, Integer::sum);
			if (entityInfo.getEntityType() == RAZQDEntityType.MEASURE) {
				measureTableWeights.merge(tableID, 1, Integer::sum);
			}
		}
		int numberOfTables = allTableWeights.size();
		if (numberOfTables <= 1) {
			return new RelationalInformation(0.0, numberOfTables);
		}
		double distance = 0.0;
		int numberOfElements = 0;
		if (!measureTableWeights.isEmpty()) {
			for (Long measureTableID : measureTableWeights.keySet()) {
				for (Map.Entry<Long, Integer> anyTable : allTableWeights.entrySet()) {
					int weight = allTableWeights.get(measureTableID) + anyTable.getValue();
					if (!measureTableID.equals(anyTable.getKey())) {
						distance += getDistance(measureTableID, anyTable.getKey(), nlpCluster) * weight;
					}
					numberOfElements += weight;
				}
			}
		} else {
			List<Long> tableIDs = new ArrayList<>(allTableWeights.keySet());
			for (int i = 0; i < tableIDs.size(); i++) {
				for (int j = i + 1; j < tableIDs.size(); j++) {
					int weight = allTableWeights.get(tableIDs.get(i)) + allTableWeights.get(tableIDs.get(j));
					distance += getDistance(tableIDs.get(i), tableIDs.get(j), nlpCluster) * weight * 2;
					numberOfElements += weight * 2;
				}
			}
		}
		return new RelationalInformation(distance / numberOfElements, numberOfTables);
	}

	private static int getDistance(Long tableID1, Long tableID2, NLPCluster nlpCluster) {
		NLPTable table1 = nlpCluster.getTable(tableID1);
		NLPTable table2 = nlpCluster.getTable(tableID2);
		return NLPDataModelUtil.getShortestDistanceByBFS(table1, table2);
	}

	@Override
	public Integer getMinCharactersToMatchForSpellingCorrection() {
		return RAZUtil.getMinCharactersToMatchForSpellingCorrection();
	}

	/**
	 * The spans the best combination already tied to a column, for the next pass to keep. A
	 * column the user picked pins its entity's span; picked data pins each value span. Otherwise
	 * the column's match span is kept, moved onto the entity's span, when the entity's words are
	 * the words the column was matched on (as typed or stemmed). Later entities replace earlier
	 * ones on the same span.
	 */
	@Override
	public Map<Span, MetaDataInfo[]> getPreferredSpanMetaDataInfoForMultiPass(Sentence sentence, MapperCombination bestMapperCombination) {
		Map<Span, MetaDataInfo[]> spanVSMetaDataInfo = new HashMap<>();
		String[] stdTokens = sentence.getStandardizedTokens();
		String[] stemmedTokens = sentence.getStemmedTokens();
		for (EntityInfo entityInfo : bestMapperCombination.getEntityInfoArr()) {
			MetaDataInfo metaDataInfo = entityInfo.getMetaDataInformation();
			boolean pinned = false;
			if (Boolean.TRUE.equals(entityInfo.isColumnSelected())) {
				if (entityInfo.getSpan() != null && metaDataInfo != null) {
					spanVSMetaDataInfo.put(entityInfo.getSpan(), new MetaDataInfo[] { metaDataInfo.clone() });
				}
				pinned = true;
			}
			if (Boolean.TRUE.equals(entityInfo.isDataSelected())) {
				Span[] criteriaValueSpans = entityInfo.getCriteriaValueSpans();
				for (int i = 0; criteriaValueSpans != null && i < criteriaValueSpans.length; i++) {
					if (criteriaValueSpans[i] != null && metaDataInfo != null) {
						spanVSMetaDataInfo.put(criteriaValueSpans[i], new MetaDataInfo[] { metaDataInfo.clone() });
					}
				}
				pinned = true;
			}
			Span orgSpan = entityInfo.getSpan();
			if (!pinned && metaDataInfo != null && orgSpan != null && metaDataInfo.getMatchSpan() != null && metaDataInfo.getQuery() != null) {
				String searchQuery = metaDataInfo.getQuery();
				String orgQuery = RAZUtil.getTokenUsingStartAndEndIndex(orgSpan.getStart(), orgSpan.getEnd() - 1, stdTokens);
				String orgStemmedQuery = RAZUtil.getTokenUsingStartAndEndIndex(orgSpan.getStart(), orgSpan.getEnd() - 1, stemmedTokens);
				if (orgQuery.equals(searchQuery) || orgStemmedQuery.equals(DataModelUtil.getStemmedValue(searchQuery))) {
					Span refinedMatchSpan = RAZUtil.getRefinedSpan(metaDataInfo.getMatchSpan(), orgSpan.getType(), orgSpan.getStart());
					spanVSMetaDataInfo.put(refinedMatchSpan, new MetaDataInfo[] { metaDataInfo });
				}
			}
		}
		return spanVSMetaDataInfo;
	}

	@Override
	public NLPQuery[] generateNLPQuery(QueryDetails queryDetails, NLPDetails[] nlpDetailsArray, Boolean detectVisualization, DBDetails dbDetails) {
		return new RAZInterpretationEngine().interpret(queryDetails, nlpDetailsArray, detectVisualization, dbDetails);
	}

	/**
	 * The analytics flow reads structured questions only, so it builds no unstructured query
	 * information: always null.
	 */
	@Override
	public StrQryInfo getStrQryInfo(String[] tokens, Span[] nerSpans, Span[] chunkSpans, Boolean fomUnstruturedFlow, DBDetails dbDetails) {
		return null;
	}
}
