/*
 * Handles the wh-type entity of a follow-up query. processWhType swaps the previous query's
 * wh-type for the current one through the inherited batch replace. modifySpans passes the
 * wh-type's own span and its related NER spans to a QDModifier. The add, remove and replace
 * overrides defer to the base class.
 */
package com.zoho.nlp.raz.conversation.entityhandler;

import com.zoho.nlp.raz.conversation.util.QDEntityAdder;
import com.zoho.nlp.raz.conversation.util.QDEntityRemover;
import com.zoho.nlp.raz.conversation.util.QDModifier;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.dataholder.core.QDWhType;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.raz.querydetails.RAZQueryDetails;

public class WhTypeHandler extends QDEntityHandler {

	/**
	 * With no current wh-type the previous details come back unchanged. With no previous one,
	 * replace has nothing to pair and appends the current wh-type. pqd is changed in place and
	 * returned.
	 */
	public RAZQueryDetails processWhType(RAZQueryDetails pqd, RAZQueryDetails cqd) {
		QDWhType prevWhType = pqd.getQdWhType();
		QDWhType currWhType = cqd.getQdWhType();
		QDEntityInfo[] prevWhTypes = prevWhType == null ? new QDEntityInfo[0] : new QDEntityInfo[] { prevWhType };

		if (currWhType != null) {
			QDEntityInfo[] currWhTypes = { currWhType };

			replace(pqd, prevWhTypes, currWhTypes);
		}
		return pqd;
	}

	/***************************** Overriding QDEntityHandler functions *****************************/
	@Override
	protected void addEntity(QueryDetails qd, QDEntityInfo entityInfo) {
		// The wh-type slot is filled after super assigns the id.
		// No separate slot to fill: the details find their wh-type among the entities.
		super.addEntity(qd, entityInfo);
	}

	@Override
	protected void removeEntity(QueryDetails qd, QDEntityInfo entityInfo) {
		// Removing the entity clears the wh-type: the details find it among the entities.
		super.removeEntity(qd, entityInfo);
	}

	@Override
	protected void replaceEntity(QueryDetails qd, QDEntityInfo prevEntity, QDEntityInfo currEntity) {
		super.replaceEntity(qd, prevEntity, currEntity);
		// Sets the previous id on currEntity again, though the base call has already done so.
		currEntity.setId(prevEntity.getId());
	}

	@Override
	public int add(QDEntityInfo entity, QDEntityAdder adder) {
		return super.add(entity, adder);
	}

	@Override
	public void remove(QDEntityInfo entity, QDEntityRemover remover) {
		super.remove(entity, remover);
	}

	@Override
	public void replace(QueryDetails qd, QDEntityInfo prevEntity, QDEntityInfo currEntity) {
		super.replace(qd, prevEntity, currEntity);
	}

	/**
	 * Does nothing when the details hold no wh-type.
	 */
	public static void modifySpans(RAZQueryDetails qd, QDModifier modifier) {
		QDWhType whType = qd.getQdWhType();

		if (whType != null) {
			modifier.modifySpan(whType.getSpan(), whType::setSpan);
			modifier.modifySpans(whType.getRelatedNERSpans(), whType::setRelatedNERSpans);
		}
	}
}
