/*
 * Merges the criteria (filters) of a follow-up query into the previous query. processCriteria
 * groups both queries' criteria by type and calls a type-specific subclass for each type the
 * current query has. The subclass edits the previous RAZQueryDetails in place. The add, remove and
 * replace overrides keep the token spans of a criteria's function words and value sub-holders in
 * step with the query text through the adder, remover and replacer helpers. They also recompute
 * the related measure or dimension ID. The equality predicates decide when a previous and a
 * current criteria count as the same filter.
 */
package com.zoho.nlp.raz.conversation.entityhandler;

import com.zoho.nlp.dataholder.QDCriteriaType;
import com.zoho.nlp.conversation.Action;
import com.zoho.nlp.raz.conversation.entityhandler.criteriahandler.CriteriaSubHolderHandler;
import com.zoho.nlp.raz.conversation.entityhandler.criteriahandler.DateCriteriaHandler;
import com.zoho.nlp.raz.conversation.entityhandler.criteriahandler.NumericCriteriaHandler;
import com.zoho.nlp.raz.conversation.entityhandler.criteriahandler.StringCriteriaHandler;
import com.zoho.nlp.raz.conversation.entityhandler.criteriahandler.TopBottomHandler;
import com.zoho.nlp.raz.conversation.util.RAZConvUtil;
import com.zoho.nlp.raz.conversation.util.QDEntityAdder;
import com.zoho.nlp.raz.conversation.util.QDEntityRemover;
import com.zoho.nlp.raz.conversation.util.QDEntityReplacer;
import com.zoho.nlp.raz.conversation.util.QDModifier;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.raz.dataholder.core.QDCriteriaSubHolder;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.raz.querydetails.RAZQueryDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import opennlp.tools.util.Span;

public abstract class CriteriaHandler extends QDEntityHandler {

	public abstract RAZQueryDetails processIndvCriterias(RAZQueryDetails prevQueryDetails, List<QDCriteria> prevCriterias, List<QDCriteria> currCriterias);

	/**
	 * Types found only in the previous query are left untouched. A type new to the current query
	 * passes a null previous list to its handler. The handler's return value is ignored because it
	 * mutates prevQueryDetails, which is what this method returns.
	 */
	public static RAZQueryDetails processCriteria( RAZQueryDetails prevQueryDetails, RAZQueryDetails currentQueryDetails ) {

		Map<QDCriteriaType, List<QDCriteria>> prevCriteriasMap = getTypeWiseCriteria(prevQueryDetails.getCriterias());
		Map<QDCriteriaType, List<QDCriteria>> currCriteriasMap = getTypeWiseCriteria(currentQueryDetails.getCriterias());

		currCriteriasMap.entrySet().forEach(entry -> {
			QDCriteriaType type = entry.getKey();
			// A new handler is created per type; an unsupported type makes getCriteria throw.
			CriteriaHandler handler = CriteriaHandler.getCriteria(type);
			handler.processIndvCriterias(prevQueryDetails,prevCriteriasMap.get(type), entry.getValue());
		});

		return prevQueryDetails;
	}

	@Override
	protected void addEntity(QueryDetails qd, QDEntityInfo entityInfo) {
		super.addEntity(qd, entityInfo);
		QDCriteria criteria = (QDCriteria) entityInfo;
		// After the base add, the related ID is reset from the related dimension or measure.
		criteria.setRelatedId(getRelatedEntityID(criteria));
	}

	@Override
	protected void replaceEntity(QueryDetails qd,QDEntityInfo prevEntity,QDEntityInfo currEntity) {
		super.replaceEntity(qd, prevEntity, currEntity);
		QDCriteria currCriteria = (QDCriteria) currEntity;
		currCriteria.setRelatedId(getRelatedEntityID(currCriteria));
	}

	@Override
	public void remove(QDEntityInfo entity, QDEntityRemover remover) {
		QDCriteria criteria = (QDCriteria) entity;
		if(criteria!=null) {
			// Removes the function-word span and then every sub-holder value span before the base
			// removal; a null criteria does nothing.
			remover.removeSpan(criteria.getFunctionSpan());
			QDCriteriaSubHolder[] subHolders = criteria.getQDCriteriaSubHolders();
			if(subHolders!=null) {
				for (QDCriteriaSubHolder subHolder : subHolders) {
					remover.removeSpan(subHolder.getCriteriaValSpan());
				}
			}
			super.remove(criteria, remover);
		}
	}

	@Override
	public int add(QDEntityInfo entity,QDEntityAdder adder) {
		QDCriteria criteria = (QDCriteria) entity;
		if(criteria!=null) {
			// Each addSpan inserts tokens and hands the new span back through the setter, so the
			// criteria's stored spans match their new positions. A null criteria leaves the insert
			// index unchanged.
			adder.addSpan(criteria.getFunctionSpan(),criteria.getFunctionTokens(),criteria::setFunctionSpan);
			QDCriteriaSubHolder[] subHolders = criteria.getQDCriteriaSubHolders();
			if(subHolders!=null) {
				for (QDCriteriaSubHolder subHolder : subHolders) {
					adder.addSpan(subHolder.getCriteriaValSpan(),subHolder.getUserTokens(),subHolder::setCriteriaValSpan);
				}
			}
			return super.add(criteria, adder);
		}
		return adder.getIndexToAdd();
	}

	@Override
	public void replace(QueryDetails qd,QDEntityInfo prevEntity, QDEntityInfo currEntity) {

		QDCriteria prevCriteria = (QDCriteria) prevEntity;
		QDCriteria currCriteria = (QDCriteria) currEntity;

		QDEntityReplacer replacer = new QDEntityReplacer(qd,prevCriteria,currCriteria);

		// Swaps the function tokens in place and stores the resulting span on the current
		// criteria.
		replacer.replaceSpanAndToken(QDCriteria::getFunctionTokens,QDCriteria::getFunctionSpan,currCriteria::setFunctionSpan);

		QDCriteriaSubHolder[] subHolders = prevCriteria.getQDCriteriaSubHolders();
		if(subHolders!=null) {
			List<Span> toBeReplaced = new ArrayList<>();
			for (QDCriteriaSubHolder subHolder : subHolders) {
				toBeReplaced.add(subHolder.getCriteriaValSpan());
			}
			// The previous value spans are turned into ranges by RAZConvUtil.getRange and sorted
			// by start, so the reverse loop below can run from the end.
			List<Span> rangeSpans = new ArrayList<>(RAZConvUtil.getRange(toBeReplaced));
			rangeSpans.sort(Comparator.comparingInt(Span::getStart));
			// Later ranges go first, so the positions of earlier ranges stay valid.
			for (int i = rangeSpans.size() - 1; i >= 0; i--) {
				Span span = rangeSpans.get(i);
				int index = span.getStart();
				QDEntityRemover remover = new QDEntityRemover(qd);
				remover.removeSpan(span);
				subHolders = currCriteria.getQDCriteriaSubHolders();
				// New values are inserted only at the lowest range, after every later range is
				// gone. Each add starts at the index returned by the one before, so the values end
				// up next to each other. For example, with ranges starting at 4 and 9, range 9 is
				// removed, then range 4 is removed and the new values are inserted from index 4.
				if(i == 0 && subHolders!=null) {
					for (QDCriteriaSubHolder subHolder : subHolders) {
						QDEntityAdder adder = new QDEntityAdder(qd,index);
						index = adder.addSpan(subHolder.getCriteriaValSpan(),subHolder.getUserTokens(),subHolder::setCriteriaValSpan);
					}
				}
			}
		}

		// Reconciles related IDs before the base replace runs.
		replaceQDEntityInfo(qd,prevCriteria,currCriteria);
		super.replace(qd, prevEntity, currEntity);
	}

	@Override
	protected void addEntities(List<? extends QDEntityInfo> prevEntities, List<? extends QDEntityInfo> currEntities,QDEntityAdder adder) {
		// Current entities marked ADD that match a previous entity are merged into it through
		// addMatchedEntities. They are then dropped from all three lists, so the base addEntities
		// sees only the entities that did not match.
		List<QDEntityInfo> entitiesToAdd = getEntities(currEntities, Action.ADD);
		Map<List<QDEntityInfo>, QDEntityInfo[]> entriesToAddMap = getMatchingEntites(prevEntities, entitiesToAdd,this::isEntitiesEqualToAdd);
		entriesToAddMap.forEach((key, val) -> {
			QDEntityInfo[] keyelements = new QDEntityInfo[key.size()];
			addMatchedEntities(adder,val,key.toArray(keyelements));
			prevEntities.removeAll(Arrays.asList(val));
			currEntities.removeAll(key);
			entitiesToAdd.removeAll(key);
		});
		super.addEntities(prevEntities, currEntities, adder);
	}

	protected void addMatchedEntities(QDEntityAdder adder,QDEntityInfo[] prevEntities,QDEntityInfo... currEntity) {
		// Only the first element of each array is used; both must be QDCriteria.
		CriteriaSubHolderHandler.add(adder,(QDCriteria)prevEntities[0],(QDCriteria)currEntity[0]);
	}

	@Override
	protected void removeMatchedEntities(QDEntityRemover remover,QDEntityInfo[] prevEntities,QDEntityInfo... currEntity) {
	 	CriteriaSubHolderHandler.remove(remover,(QDCriteria)prevEntities[0],(QDCriteria)currEntity[0]);
	}

	@Override
	protected Boolean isEntitiesEqualToAdd(QDEntityInfo prev, QDEntityInfo curr) {
		// Adding uses the same match rule as replacing.
		return isEntitiesEqualToReplace(prev, curr);
	}

	@Override
	protected Boolean isEntitiesEqualToReplace(QDEntityInfo prev, QDEntityInfo curr) {
		QDCriteria prevCriteria = (QDCriteria) prev;
		QDCriteria currCriteria = (QDCriteria) curr;
		// Criteria match when their tokens are equal, when their related dimensions have equal
		// tokens, or when their related measures have equal tokens. A null on either side fails
		// that test. So two criteria with different tokens whose related measures both carry the
		// tokens [sales] still match.
		Boolean sameTokens = prev.getTokens()!=null && curr.getTokens()!=null && Arrays.equals(prev.getTokens(), curr.getTokens());
		Boolean sameRelatedDimension = prevCriteria.getRelatedDimension()!=null && currCriteria
				.getRelatedDimension()!=null && Arrays.equals(prevCriteria.getRelatedDimension().getTokens(), currCriteria
				.getRelatedDimension().getTokens());
		Boolean sameRelatedMeasure =  prevCriteria.getRelatedMeasure()!=null && currCriteria
				.getRelatedMeasure()!=null && Arrays.equals(prevCriteria.getRelatedMeasure().getTokens(), currCriteria
				.getRelatedMeasure().getTokens());
		return sameTokens || sameRelatedDimension || sameRelatedMeasure;
	}

	@Override
	protected Boolean isEntitiesEqualToRemove(QDEntityInfo prev, QDEntityInfo curr) {
		QDCriteria prevCriteria = (QDCriteria) prev;
		QDCriteria currCriteria = (QDCriteria) curr;
		Boolean sameTokens = prev.getTokens()!=null && curr.getTokens()!=null && Arrays.equals(prev.getTokens(), curr.getTokens());
		Boolean sameRelatedDimension = prevCriteria.getRelatedDimension()!=null && currCriteria
				.getRelatedDimension()!=null && Arrays.equals(prevCriteria.getRelatedDimension().getTokens(), currCriteria
				.getRelatedDimension().getTokens());
		Boolean sameRelatedMeasure =  prevCriteria.getRelatedMeasure()!=null && currCriteria
				.getRelatedMeasure()!=null && Arrays.equals(prevCriteria.getRelatedMeasure().getTokens(), currCriteria
				.getRelatedMeasure().getTokens());
		// Removal adds a looser test: sharing any one sub-holder's user tokens also counts as a
		// match.
		return sameTokens || sameRelatedDimension || sameRelatedMeasure || isSameCriteriaToken(prevCriteria,currCriteria);
	}

	private Boolean isSameCriteriaToken(QDCriteria prevCriteria,QDCriteria currCriteria) {
		QDCriteriaSubHolder[] prevs = prevCriteria.getQDCriteriaSubHolders();
		QDCriteriaSubHolder[] currs = currCriteria.getQDCriteriaSubHolders();
		// Returns false when either criteria has no sub-holders, as judged by RAZConvUtil.isEmpty.
		if(RAZConvUtil.isEmpty(currs) || RAZConvUtil.isEmpty(prevs)) {
			return false;
		}
		for (QDCriteriaSubHolder prev : prevs) {
			for (QDCriteriaSubHolder curr : currs) {
				if(RAZConvUtil.isEqual(prev.getUserTokens(),curr.getUserTokens())) {
					return true;
				}
			}
		}
		return false;
	}

	public static void modifySpans(RAZQueryDetails qd,QDModifier qDModifier) {
		// Moves each criteria span and each sub-holder value span through the modifier. Unlike add
		// and remove, this loop needs every criteria to have a non-null sub-holder array.
		for (QDCriteria criteria : qd.getCriterias()) {
			qDModifier.modifySpan(criteria.getSpan(), criteria::setSpan);
			for (QDCriteriaSubHolder criteriaSubHolder : criteria.getQDCriteriaSubHolders()) {
				qDModifier.modifySpan(criteriaSubHolder.getCriteriaValSpan(),criteriaSubHolder::setCriteriaValSpan);
			}
		}
	}

	/**
	 * get related measure or dimension id, falling back to the criteria's own related id
	 */
	public static Integer getRelatedEntityID(QDCriteria criteria) {
		// When both are set, the related dimension takes precedence over the related measure.
		if(criteria.getRelatedDimension()!=null) {
			return criteria.getRelatedDimension().getId();
		} else if(criteria.getRelatedMeasure()!=null) {
			return criteria.getRelatedMeasure().getId();
		}
		return criteria.getRelatedId();
	}

	protected void replaceQDEntityInfo( QueryDetails qd, QDCriteria prevCriteria, QDCriteria currCriteria ) {
		Integer pRelatedId = prevCriteria.getRelatedId();
		Integer cRelatedID = currCriteria.getRelatedId();
		// If the previous criteria had a related ID and the current one has none, the current
		// criteria inherits the ID and the related measure and dimension. If both IDs are set and
		// differ, the previous related entity is removed from qd. If the previous ID is null,
		// nothing changes.
		if( pRelatedId!=null ) {
			if( cRelatedID == null ) {
				currCriteria.setRelatedId(pRelatedId);
				currCriteria.setRelatedMeasure(prevCriteria.getRelatedMeasure());
				currCriteria.setRelatedDimension(prevCriteria.getRelatedDimension());
			} else if( !Objects.equals(pRelatedId,cRelatedID) ) {
				removeRelatedEntity(qd,prevCriteria);
			}
		}
	}

	protected void removeRelatedEntity(QueryDetails qd,QDCriteria criteria) {
		Integer relatedId = criteria.getRelatedId();
		if(relatedId!=null) {
			qd.removeEntityInfo(relatedId);
		}
	}

	public static Map<QDCriteriaType, List<QDCriteria>> getTypeWiseCriteria( QDCriteria[] criterias ) {

		Map<QDCriteriaType,List<QDCriteria>> map = new HashMap<>();

		// criterias must be non-null. Each list keeps the input order of its type.
		for(QDCriteria criteria : criterias) {
			QDCriteriaType type = criteria.getCriteriaType();
			if( !map.containsKey(type) ) {
				map.put(type, new ArrayList<>());
			}
			map.get(type).add(criteria);
		}

		return map;
	}

	public static CriteriaHandler getCriteria(QDCriteriaType type) {
		CriteriaHandler handler = null;
		// UNKNOWN_CRITERIA falls through to the string handler, and any other type throws. A null
		// type throws NullPointerException from the switch.
		switch (type) {
			case DATE_CRITERIA: handler = new DateCriteriaHandler(); break;
			case NUMERIC_CRITERIA: handler = new NumericCriteriaHandler(); break;
			case TOP_BOTTOM_CRITERIA: handler = new TopBottomHandler(); break;
			case UNKNOWN_CRITERIA:
			case STRING_CRITERIA: handler = new StringCriteriaHandler(); break;
			default: throw new UnsupportedOperationException("Not supported yet.");
		}
		return handler;
	}

}
