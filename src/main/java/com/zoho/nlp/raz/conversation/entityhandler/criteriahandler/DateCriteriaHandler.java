package com.zoho.nlp.raz.conversation.entityhandler.criteriahandler;

import com.zoho.nlp.raz.conversation.entityhandler.CriteriaHandler;
import com.zoho.nlp.raz.conversation.util.RAZConvUtil;
import com.zoho.nlp.raz.conversation.util.QDEntityAdder;
import com.zoho.nlp.raz.conversation.util.QDEntityRemover;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.raz.dataholder.core.QDCriteriaSubHolder;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.raz.querydetails.RAZQueryDetails;
import com.zoho.nlp.translation.TranslationEngine;
import com.zoho.nlp.translation.querydetails.TranslationQueryDetails;
import com.zoho.nlp.translation.translator.date.util.DateCriteriaRefiner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DateCriteriaHandler extends CriteriaHandler {

	@Override
	public RAZQueryDetails processIndvCriterias(RAZQueryDetails pqd, List<QDCriteria> prevCriterias,
			List<QDCriteria> currCriterias) {
		// New criteria are inserted right after the end of the first measure span.
		int index = RAZConvUtil.getFirstMeasureSpan(pqd.getNERTags()).getEnd();
		QDEntityAdder adder = new QDEntityAdder(pqd, index);
		// An empty list is used in place of null so the steps below need no null checks.
		if (prevCriterias == null || prevCriterias.isEmpty()) {
			prevCriterias = new ArrayList<>();
		}
		addEntities(prevCriterias, currCriterias, adder);
		removeEntities(prevCriterias, currCriterias, new QDEntityRemover(pqd));
		// Replacing only runs when the current query brings criteria of its own.
		if (currCriterias.size() > 0) {
			replaceEntities(pqd, prevCriterias, currCriterias);
			replace(pqd, prevCriterias.toArray(new QDEntityInfo[prevCriterias.size()]),
					currCriterias.toArray(new QDEntityInfo[currCriterias.size()]));
		}

		return pqd;
	}

	/**
	 * An added date is a criterion of its own, as a second date in one question is: merged as a
	 * value of the earlier date, the two are read together and the earlier takes the new one's
	 * month or quarter ("in 2025" and "june 2026" read as June 2025, June 2026).
	 */
	@Override
	protected Boolean isEntitiesEqualToAdd(QDEntityInfo prev, QDEntityInfo curr) {
		return false;
	}

	/**
	 * A date also removes the same date worded otherwise: "remove 2024" removes "in 2024", both
	 * read as the date "2024".
	 */
	@Override
	protected Boolean isEntitiesEqualToRemove(QDEntityInfo prev, QDEntityInfo curr) {
		return super.isEntitiesEqualToRemove(prev, curr) || !getSameDates((QDCriteria) prev, (QDCriteria) curr).isEmpty();
	}

	@Override
	protected void removeMatchedEntities(QDEntityRemover remover, QDEntityInfo[] prevEntities, QDEntityInfo... currEntity) {
		// An added date is a criterion of its own, so the date to remove may be in any of them.
		QDCriteria prevCriteria = (QDCriteria) Arrays.stream(prevEntities).filter(prev -> !getSameDates((QDCriteria) prev, (QDCriteria) currEntity[0]).isEmpty()).findFirst().orElse(prevEntities[0]);
		List<QDCriteriaSubHolder> sameDates = getSameDates(prevCriteria, (QDCriteria) currEntity[0]);
		if (sameDates.isEmpty()) {
			super.removeMatchedEntities(remover, prevEntities, currEntity);
			return;
		}
		sameDates.forEach(subHolder -> remover.removeSpan(subHolder.getCriteriaValSpan()));
		List<QDCriteriaSubHolder> left = RAZConvUtil.toList(prevCriteria.getQDCriteriaSubHolders());
		left.removeAll(sameDates);
		prevCriteria.setQDCriteriaSubHolderList(left);
		if (left.isEmpty()) {
			remover.getQueryDetails().removeEntityInfo(prevCriteria.getId());
		}
	}

	/**
	 * The sub-holders of prev whose date, as the date criteria refiner reads it and the date
	 * translator resolves it, is one of curr's ("the previous month" is "last month").
	 */
	private static List<QDCriteriaSubHolder> getSameDates(QDCriteria prev, QDCriteria curr) {
		List<String> currDates = new ArrayList<>();
		for (QDCriteriaSubHolder subHolder : RAZConvUtil.toList(curr.getQDCriteriaSubHolders())) {
			currDates.addAll(getDates(subHolder));
		}
		List<QDCriteriaSubHolder> sameDates = new ArrayList<>();
		for (QDCriteriaSubHolder subHolder : RAZConvUtil.toList(prev.getQDCriteriaSubHolders())) {
			if (!Collections.disjoint(getDates(subHolder), currDates)) {
				sameDates.add(subHolder);
			}
		}
		return sameDates;
	}

	private static List<String> getDates(QDCriteriaSubHolder subHolder) {
		String[] tokens = subHolder.getUserTokens();
		List<String> dates = new ArrayList<>();
		for (String date : tokens == null || tokens.length == 0 ? new String[0] : DateCriteriaRefiner.getRefinedSentences(new String[]{String.join(" ", tokens)})) {
			TranslationQueryDetails details = new TranslationEngine().translate(date, TranslationEngine.TranslationType.DATE_CRITERIA);
			dates.add(details != null && details.getCriteria() != null ? details.getCriteria().toString() : date);
		}
		return dates;
	}
}
