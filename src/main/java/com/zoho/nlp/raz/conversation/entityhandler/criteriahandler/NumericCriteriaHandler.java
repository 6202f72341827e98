/*
 * Applies a follow-up question's numeric criteria to the previous query details, using the
 * inherited steps in a fixed order: add, then remove, then replace. New entities are inserted
 * after the end of the first measure span in the NER tags.
 */
package com.zoho.nlp.raz.conversation.entityhandler.criteriahandler;

import com.zoho.nlp.raz.conversation.entityhandler.CriteriaHandler;
import com.zoho.nlp.raz.conversation.util.RAZConvUtil;
import com.zoho.nlp.raz.conversation.util.QDEntityAdder;
import com.zoho.nlp.raz.conversation.util.QDEntityRemover;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.raz.querydetails.RAZQueryDetails;

import java.util.ArrayList;
import java.util.List;

public class NumericCriteriaHandler extends CriteriaHandler {

	@Override
	public RAZQueryDetails processIndvCriterias(RAZQueryDetails pqd, List<QDCriteria> prevCriterias,
			List<QDCriteria> currCriterias) {
		int index = RAZConvUtil.getFirstMeasureSpan(pqd.getNERTags()).getEnd();
		QDEntityAdder adder = new QDEntityAdder(pqd, index);
		// A null or empty previous list becomes a fresh list, so the later steps can iterate over
		// it and add to it.
		if (prevCriterias == null || prevCriterias.isEmpty()) {
			prevCriterias = new ArrayList<>();
		}
		addEntities(prevCriterias, currCriterias, adder);
		removeEntities(prevCriterias, currCriterias, new QDEntityRemover(pqd));
		// With no current criteria, the replace steps are skipped.
		if (currCriterias.size() > 0) {
			replaceEntities(pqd, prevCriterias, currCriterias);
			replace(pqd, prevCriterias.toArray(new QDEntityInfo[prevCriterias.size()]),
					currCriterias.toArray(new QDEntityInfo[currCriterias.size()]));
		}

		return pqd;
	}

}
