/*
 * Narrows the column metadata candidates for a criteria span of an autosuggest query. A subclass
 * passes grouped spans to getCriteriaKeyColumDetails. While its result is still empty, it looks up
 * the candidates of each grouped span whose type is the target or "criteriaKey", preferring direct
 * data-model matches. It can keep only columns whose name or a synonym equals the span text, then
 * keeps columns whose type fits the target. Along the way it adds the lowercased text of every
 * grouped span to the caller's list.
 */
package com.zoho.nlp.raz.autosuggestion.suggester.criteria;

import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchStage;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaRank;
import com.zoho.nlp.matchfinder.dbmeta.RankStage;
import com.zoho.nlp.raz.autosuggestion.ASUtil;
import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.autosuggestion.datastructure.GroupInfo;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.util.RAZUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

public abstract class CriteriaSuggester {

	private static final Logger LOGGER = Logger.getLogger(CriteriaSuggester.class.getName());

	/**
	 * Returns an empty array when the map is null or lacks the span, otherwise that span's
	 * candidates. If any candidate's DataModel rank is DIRECT, only those are returned, so three
	 * candidates with one DIRECT give an array of one. Each candidate must carry a DBMetaRank for
	 * RankStage.DataModel.
	 */
	protected MetaDataInfo[] getColDetailsFromSpanColDetailsMap(Map<Span, List<MetaDataInfo>> spanWiseMetaDataInformation, Span span) {
		MetaDataInfo[] possibleMetaDataInformation = new MetaDataInfo[0];
		if ((spanWiseMetaDataInformation != null) && spanWiseMetaDataInformation.containsKey(span)) {
			possibleMetaDataInformation = spanWiseMetaDataInformation.get(span).toArray(new MetaDataInfo[spanWiseMetaDataInformation.get(span).size()]);
		}
		// Direct data model matches take precedence over all other candidates
		List<MetaDataInfo> directMetaDataInformation = new LinkedList<>();
		for (MetaDataInfo columnDetails: possibleMetaDataInformation) {
			DBMetaRank dataModelRank = (DBMetaRank)columnDetails.getRank(RankStage.DataModel);
			if (dataModelRank.getMetaMatchStage() == DBMetaMatchStage.DIRECT) {
				directMetaDataInformation.add(columnDetails);
			}
		}
		if (directMetaDataInformation.size() > 0) {
			return directMetaDataInformation.toArray(new MetaDataInfo[directMetaDataInformation.size()]);
		}
		return possibleMetaDataInformation;
	}

	/**
	 * The incoming array must be non-null, and a non-empty one skips every lookup and comes back
	 * unchanged. Each group's span index must be valid for asSpans. Any exception is logged and
	 * the value found so far is returned, so existingDateCriteria may be only partly filled.
	 */
	protected MetaDataInfo[] getCriteriaKeyColumDetails(List<GroupInfo> groupInfoList, MetaDataInfo[] criteriaKeyMetaDataInformation, ASSpan[] asSpans, Map<Span, List<MetaDataInfo>> spanWiseMetaDataInformation, List<String> existingDateCriteria, String targetASSpanType, Boolean useExactTokenValueRestriction) {
		try {
			if (groupInfoList != null) {
				for (int i = 0; i < groupInfoList.size(); i++) {
					GroupInfo groupInfo = groupInfoList.get(i);
					Integer asSpanIndex = groupInfo.getASSpanIndex();
					if (asSpanIndex != null) {
						// Lookup runs only while nothing has matched, so the first group with a
						// non-empty filtered result wins; an empty result lets the next group try.
						if (criteriaKeyMetaDataInformation.length == 0) {
							ASSpan asSpan = asSpans[asSpanIndex];
							String tokenValue = asSpan.getSpanValue();
							String asSpanType = asSpan.getSpanType();
							if (asSpanType.equals(targetASSpanType) || asSpanType.equals("criteriaKey")) {
								// The map key is rebuilt from the span's offsets and type, because
								// OpenNLP Span equality compares start, end and type.
								Span span = new Span(asSpans[asSpanIndex].getStart(), asSpans[asSpanIndex].getEnd(), asSpanType);
								MetaDataInfo[] columnDetails = getColDetailsFromSpanColDetailsMap(spanWiseMetaDataInformation, span);
								if (useExactTokenValueRestriction) {
									MetaDataInfo[] restrictedMetaDataInformation = restrictMetaDataInformationToExactValue(columnDetails, targetASSpanType, tokenValue);
									criteriaKeyMetaDataInformation = restrictedMetaDataInformation;
								}
								else {
									criteriaKeyMetaDataInformation = columnDetails;
								}
								// Type filtering comes after the exact-value step, so a text
								// column named like the token is still dropped when the target is
								// numericcriteria.
								criteriaKeyMetaDataInformation = restrictMetaDataInformationToTargetType(criteriaKeyMetaDataInformation, targetASSpanType);
							}
						}
						// Runs for every group with a span index, even after a match, so all
						// grouped span values are collected in lowercase.
						ASSpan asSpan = asSpans[asSpanIndex];
						existingDateCriteria.add(asSpan.getSpanValue().toLowerCase());
					}
				}
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while finding criteriaKey locations {0}", e);
		}
		return criteriaKeyMetaDataInformation;
	}

	private MetaDataInfo[] restrictMetaDataInformationToTargetType(MetaDataInfo[] columnDetails, String targetType) {
		List<MetaDataInfo> restrictedMetaDataInformation = new ArrayList<>();
		for (MetaDataInfo columnDetail: columnDetails) {
			if (isValidColumnType(columnDetail.getColumnType(), targetType)) {
				restrictedMetaDataInformation.add(columnDetail);
			}
		}
		return restrictedMetaDataInformation.toArray(new MetaDataInfo[restrictedMetaDataInformation.size()]);
	}

	/**
	 * Numeric or percent columns fit numericcriteriakey and numericcriteria, text columns fit
	 * stringcriteriakey and criteria, and date columns fit datecriteriakey and datecriteria. Any
	 * other target, including "criteriaKey", gives false.
	 */
	private Boolean isValidColumnType(ColumnType columnType, String targetType) {
		if ((RAZUtil.isEntityTypeNumeric(columnType) || RAZUtil.isEntityTypePercent(columnType)) && (targetType.equals("numericcriteriakey") || targetType.equals("numericcriteria"))) {
			return Boolean.TRUE;
		}
		else if (RAZUtil.isEntityTypeText(columnType) && (targetType.equals("stringcriteriakey") || targetType.equals("criteria"))) {
			return Boolean.TRUE;
		}
		else if (RAZUtil.isEntityTypeDate(columnType) && (targetType.equals("datecriteriakey") || targetType.equals("datecriteria"))) {
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	/**
	 * A candidate is kept when the token, lowercased and trimmed through ASUtil, equals the column
	 * name or any synonym normalised the same way, e.g. token "Sales" matches column "SALES".
	 */
	private MetaDataInfo[] restrictMetaDataInformationToExactValue(MetaDataInfo[] columnDetails, String targetType, String tokenValue) {
		String lowerCasedTokenValue = ASUtil.convertToLowerCase(tokenValue);
		String trimmedLowerCasedTokenValue = ASUtil.getTrimmedValue(lowerCasedTokenValue);
		List<MetaDataInfo> columnDetailsList = new ArrayList<>();
		for (MetaDataInfo columnDetail: columnDetails) {
			String columnName = columnDetail.getColumnName();
			String lowerCasedColumnName = ASUtil.convertToLowerCase(columnName);
			String trimmedLowerCasedColumnName = ASUtil.getTrimmedValue(lowerCasedColumnName);
			if (trimmedLowerCasedTokenValue.equals(trimmedLowerCasedColumnName)) {
				columnDetailsList.add(columnDetail);
			}
			else {
				String[] synonyms = columnDetail.getSynonyms();
				Boolean isSynonymPresent = Boolean.FALSE;
				// A null synonym array counts as no synonyms, so the column is dropped unless its
				// name matched.
				if (synonyms != null) {
					for (int i = 0; i < synonyms.length; i++) {
						String lowerCasedSynonym = ASUtil.convertToLowerCase(synonyms[i]);
						String trimmedLowerCasedSynonym = ASUtil.getTrimmedValue(lowerCasedSynonym);
						if (trimmedLowerCasedTokenValue.equals(trimmedLowerCasedSynonym)) {
							isSynonymPresent = Boolean.TRUE;
							break;
						}
					}
					if (isSynonymPresent) {
						columnDetailsList.add(columnDetail);
					}
				}
			}
		}
		return columnDetailsList.toArray(new MetaDataInfo[columnDetailsList.size()]);
	}
}
