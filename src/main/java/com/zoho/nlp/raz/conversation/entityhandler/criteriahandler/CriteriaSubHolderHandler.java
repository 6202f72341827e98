/*
 * Merges or strips the values (sub-holders) of a previous criterion using those of a current one,
 * and keeps their spans in the query details in step through an adder or a remover. Adding appends
 * each current sub-holder after the last previous one and places its tokens at that span's end.
 * Removing drops every previous sub-holder whose user tokens equal those of any current one,
 * removes its span, and drops the whole criterion once none remain.
 */
package com.zoho.nlp.raz.conversation.entityhandler.criteriahandler;

import com.zoho.nlp.raz.conversation.util.RAZConvUtil;
import com.zoho.nlp.raz.conversation.util.QDEntityAdder;
import com.zoho.nlp.raz.conversation.util.QDEntityRemover;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.raz.dataholder.core.QDCriteriaSubHolder;

import java.util.ArrayList;
import java.util.List;

import opennlp.tools.util.Span;

public class CriteriaSubHolderHandler {
	/**
	 * Each pass re-reads prev's sub-holders, so the second current value lands after the first one
	 * just appended; the result is the index from the last value, or 0 for an empty array.
	 */
	public static int add(QDEntityAdder adder, QDCriteria prev, QDCriteria curr) {
		int index = 0;
		for (QDCriteriaSubHolder subHolder : curr.getQDCriteriaSubHolders()) {
			index = add(adder, prev, subHolder);
		}
		return index;
	}

	private static int add(QDEntityAdder adder, QDCriteria criteria, QDCriteriaSubHolder subHolder) {
		Span span = subHolder.getCriteriaValSpan();
		String[] tokens = subHolder.getStandardizedTokens();
		int index = 0;
		QDCriteriaSubHolder[] prevSubHolders = criteria.getQDCriteriaSubHolders();
		// With no previous values nothing is inserted and 0 is returned, so subHolder is not
		// attached.
		if (prevSubHolders != null && prevSubHolders.length > 0) {
			// If the last previous value spans tokens 5 to 7, the new value is inserted at token
			// 7.
			index = prevSubHolders[prevSubHolders.length - 1].getCriteriaValSpan().getEnd();
			adder.setIndexToAdd(index);
			// The adder writes the new span back into subHolder through the setter, and its return
			// value replaces index.
			index = adder.addSpan(span, tokens, subHolder::setCriteriaValSpan);
			List<QDCriteriaSubHolder> toBeAdded = RAZConvUtil.toList(prevSubHolders);
			toBeAdded.add(subHolder);
			criteria.setQDCriteriaSubHolderList(toBeAdded);
		}
		return index;
	}

	public static void remove(QDEntityRemover remover, QDCriteria prevCriteria, QDCriteria currCriteria) {
		QDCriteriaSubHolder[] prevSubHolders = prevCriteria.getQDCriteriaSubHolders();
		QDCriteriaSubHolder[] currSubHolders = currCriteria.getQDCriteriaSubHolders();
		List<QDCriteriaSubHolder> toBeRemoved = new ArrayList<>();
		List<QDCriteriaSubHolder> prevSubHoldersList = RAZConvUtil.toList(prevSubHolders);
		// The break removes each previous value once, even when several current values match it.
		for (QDCriteriaSubHolder prevSubHolder : prevSubHolders) {
			for (QDCriteriaSubHolder currSubHolder : currSubHolders) {
				if (RAZConvUtil.isEqual(currSubHolder.getUserTokens(), prevSubHolder.getUserTokens())) {
					remover.removeSpan(prevSubHolder.getCriteriaValSpan());
					toBeRemoved.add(prevSubHolder);
					break;
				}
			}
		}
		prevSubHoldersList.removeAll(toBeRemoved);
		prevCriteria.setQDCriteriaSubHolderList(prevSubHoldersList);
		if (prevSubHoldersList.isEmpty()) {
			remover.getQueryDetails().removeEntityInfo(prevCriteria.getId());
		}
	}
}
