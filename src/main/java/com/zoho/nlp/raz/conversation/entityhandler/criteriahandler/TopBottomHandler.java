/*
 * Applies top/bottom criteria from a follow-up question to the previous query details, using the
 * inherited add, remove and replace steps. A current criterion without tokens is treated as a
 * change to a previous one that has tokens, both when adding and when replacing.
 */
package com.zoho.nlp.raz.conversation.entityhandler.criteriahandler;

import com.zoho.nlp.raz.conversation.entityhandler.CriteriaHandler;
import com.zoho.nlp.raz.conversation.util.RAZConvUtil;
import com.zoho.nlp.raz.conversation.util.QDEntityAdder;
import com.zoho.nlp.raz.conversation.util.QDEntityRemover;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.raz.querydetails.RAZQueryDetails;

import java.util.ArrayList;
import java.util.List;

public class TopBottomHandler extends CriteriaHandler {

	@Override
	public RAZQueryDetails processIndvCriterias(RAZQueryDetails pqd, List<QDCriteria> prevCriterias,
			List<QDCriteria> currCriterias) {
		int index = RAZConvUtil.getFirstMeasureSpan(pqd.getNERTags()).getEnd();
		QDEntityAdder adder = new QDEntityAdder(pqd, index);
		if (prevCriterias == null || prevCriterias.isEmpty()) {
			prevCriterias = new ArrayList<>();
		}
		addEntities(prevCriterias, currCriterias, adder);
		removeEntities(prevCriterias, currCriterias, new QDEntityRemover(pqd));
		if (currCriterias.size() > 0) {
			replaceEntities(pqd, prevCriterias, currCriterias);
			replace(pqd, prevCriterias.toArray(new QDEntityInfo[prevCriterias.size()]),
					currCriterias.toArray(new QDEntityInfo[currCriterias.size()]));
		}

		return pqd;
	}

	@Override
	protected void replaceQDEntityInfo(QueryDetails qd, QDCriteria prevCriteria, QDCriteria currCriteria) {
		// A tokenless current criterion takes the previous criterion's tokens, span, metadata and
		// id before the inherited replacement. The replaced entity therefore keeps the previous
		// wording, position and identity.
		if (currCriteria.getTokens() == null && prevCriteria.getTokens() != null) {
			currCriteria.setTokens(prevCriteria.getTokens());
			currCriteria.setSpan(prevCriteria.getSpan());
			currCriteria.setDataMetaDataInformation(prevCriteria.getDataMetaDataInformation());
			currCriteria.setMetaDataInformation(prevCriteria.getMetaDataInformation());
			currCriteria.setId(prevCriteria.getId());
		}
		super.replaceQDEntityInfo(qd, prevCriteria, currCriteria);
	}

	@Override
	protected Boolean isEntitiesEqualToAdd(QDEntityInfo prev, QDEntityInfo curr) {
		// Any previous criterion with tokens matches a tokenless current one, whatever the values
		// of either.
		return prev.getTokens() != null && curr.getTokens() == null;
	}

}
