/*
 * Applies a follow-up query's entity changes to an earlier query's details. Entities flagged ADD
 * are appended. Entities flagged REMOVE are removed together with previous entities that share
 * their tokens. Matching entities are swapped in place, keeping their ids. Each change goes
 * through addEntity, removeEntity or replaceEntity on the query details and, where spans exist,
 * through a QDEntityAdder or QDEntityRemover. The list-level methods edit both lists passed in,
 * dropping entries once handled, so each later step sees only what earlier steps left.
 */
package com.zoho.nlp.raz.conversation.entityhandler;

import com.zoho.nlp.conversation.Action;
import com.zoho.nlp.raz.conversation.data.ConversationThreadLocal;
import com.zoho.nlp.raz.conversation.util.QDEntityAdder;
import com.zoho.nlp.raz.conversation.util.QDEntityRemover;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.raz.dataholder.core.QDDimension;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.raz.dataholder.core.QDMeasure;
import com.zoho.nlp.dataholder.core.QDWhType;
import com.zoho.nlp.querydetails.QueryDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class QDEntityHandler {

	protected void addEntity(QueryDetails qd, QDEntityInfo entityInfo) {
		// The entity takes the next free id, so ids stay in insertion order at the end of the
		// query. Ids are kept contiguous, so the next free id is the number of entities.
		int vacantID = (int) qd.stream().count();

		// Adding at the last
		entityInfo.setId(vacantID);
		qd.addEntityInfo(entityInfo);
	}

	/**
	 * Removes by id, then shifts every higher id down by one and rewrites criteria links: a
	 * relatedId equal to the removed id becomes null, and higher ones drop by one. Example:
	 * removing id 2 from ids 0..4 turns ids 3 and 4 into 2 and 3, and a criterion related to 4 now
	 * points to 3.
	 */
	protected void removeEntity(QueryDetails qd, QDEntityInfo entityInfo) {
		Integer id = entityInfo.getId();

		qd.removeEntityInfo(id);
		// Null elements are skipped when renumbering, and the instanceof check below is false for
		// null.
		qd.stream().forEach(entity -> {
			if (entity != null && entity.getId() > id) {
				entity.setId(entity.getId() - 1);
			}

			if (entity instanceof QDCriteria) {
				QDCriteria criteria = (QDCriteria) entity;
				Integer relatedID = criteria.getRelatedId();

				criteria.setRelatedId(relatedID == null || relatedID.equals(id) ? null
						: relatedID > id ? relatedID - 1 : relatedID);
			}
		});
	}

	/**
	 * No ids shift here, unlike removeEntity, so any criterion whose relatedId held prevId now
	 * refers to currEntity.
	 */
	protected void replaceEntity(QueryDetails qd, QDEntityInfo prevEntity, QDEntityInfo currEntity) {
		Integer prevId = prevEntity.getId();

		qd.removeEntityInfo(prevId);

		// Need to replace with the existing id, Not with the vacant id
		currEntity.setId(prevId);

		qd.addEntityInfo(currEntity);
	}

	/**
	 * The returned index is what the batch replace passes as the start of the next QDEntityAdder.
	 */
	public int add(QDEntityInfo entity, QDEntityAdder adder) {
		// Adding the spans
		int index = adder.addSpan(entity.getSpan(), entity.getTokens(), entity::setSpan);

		// Adding the entity
		addEntity(adder.getQueryDetails(), entity);

		return index;
	}

	/**
	 * Spans are removed only when the entity has tokens; removeEntity runs either way.
	 */
	public void remove(QDEntityInfo entity, QDEntityRemover remover) {
		// Removing the spans
		if (entity.getTokens() != null) {
			remover.removeSpan(entity.getSpan());
		}

		// Removing the entity
		removeEntity(remover.getQueryDetails(), entity);
	}

	/**
	 * Pairs previous and current entities by position. The first min(n, m) pairs are replaced in
	 * place, any extra previous entities are removed, and any extra current ones are appended.
	 * Example: two previous and three current give two replaces and one add. The add index starts
	 * at 0, and each add's result seeds the next adder.
	 */
	public void replace(QueryDetails qd, QDEntityInfo[] prevEntities, QDEntityInfo... currEntities) {
		int i = 0, j = 0, index = 0;

		while (i < prevEntities.length && j < currEntities.length) {
			replace(qd, prevEntities[i++], currEntities[j++]);
		}

		while (i < prevEntities.length) {
			remove(prevEntities[i++], new QDEntityRemover(qd));
		}

		while (j < currEntities.length) {
			index = add(currEntities[j++], new QDEntityAdder(qd, index));
		}
	}

	/**
	 * The entity is always replaced. Spans are swapped only when both entities have a span and
	 * tokens; otherwise the old span stays in the details.
	 */
	public void replace(QueryDetails qd, QDEntityInfo prevEntity, QDEntityInfo currEntity) {
		// Replacing the entity
		replaceEntity(qd, prevEntity, currEntity);

		// Replacing the spans
		if (prevEntity != null && prevEntity.getSpan() != null && prevEntity.getTokens() != null
				&& currEntity.getSpan() != null && currEntity.getTokens() != null) {
			// The adder starts at the old span's start, so the new span goes where the removed one
			// was.
			QDEntityAdder adder = new QDEntityAdder(qd, prevEntity.getSpan().getStart());
			QDEntityRemover remover = new QDEntityRemover(qd);

			remover.removeSpan(prevEntity.getSpan());
			adder.addSpan(currEntity.getSpan(), currEntity.getTokens(), currEntity::setSpan);
		}
	}

	/**
	 * Adds each current entity flagged ADD in list order, then drops them from currEntities.
	 */
	protected void addEntities(List<? extends QDEntityInfo> prevEntities, List<? extends QDEntityInfo> currEntities,
			QDEntityAdder adder) {
		List<QDEntityInfo> entitiesToAdd = getEntities(currEntities, Action.ADD);

		entitiesToAdd.forEach(entity -> {
			add(entity, adder);
		});
		currEntities.removeAll(entitiesToAdd);
	}

	protected void removeEntities(List<? extends QDEntityInfo> prevEntities, List<? extends QDEntityInfo> currEntities,
			QDEntityRemover remover) {
		List<QDEntityInfo> entitiesToRemove = getEntities(currEntities, Action.REMOVE);
		Map<List<QDEntityInfo>, QDEntityInfo[]> entriesToRemoveMap = getMatchingEntites(prevEntities, entitiesToRemove,
				this::isEntitiesEqualToRemove);

		// For each REMOVE entity, the user conversation is asked for entities matching its tokens.
		// A match is removed through the handler for its own type when it is the only match or has
		// a lower priority than the REMOVE entity.
		for (QDEntityInfo entity : entitiesToRemove) {
			QDEntityInfo[] matchedImplicitEntities = ConversationThreadLocal.getUserConversation()
					.getMatchingEntityInfo(entity.getTokens());

			if (matchedImplicitEntities != null) {
				int actualEntityPriority = getPriorityValue(entity);

				for (QDEntityInfo matchedEntity : matchedImplicitEntities) {
					int matchedEntityPriority = getPriorityValue(matchedEntity);

					// Example: a REMOVE measure (priority 2) matching a criterion (1) and a
					// dimension (2) removes only the criterion. A lone match is removed whatever
					// its priority.
					if (matchedImplicitEntities.length == 1 || matchedEntityPriority < actualEntityPriority) {
						QDEntityHandler entityHandler = getQDEntityHandler(matchedEntity);

						entityHandler.remove(matchedEntity, remover);

						// Drops the entity from the matched group that holds it
						entriesToRemoveMap.keySet().stream().filter(entities -> entities.contains(entity)).findFirst()
								.orElse(new ArrayList<>()).remove(entity);
					}
				}

				// Once any implicit match is found, the entity leaves currEntities even if no
				// match was removed.
				currEntities.remove(entity);
			}
		}

		// Removing the entites
		entriesToRemoveMap.forEach((key, val) -> {
			QDEntityInfo[] keyelements = new QDEntityInfo[key.size()];

			if (keyelements.length > 0) {
				removeMatchedEntities(remover, val, key.toArray(keyelements));
				currEntities.removeAll(key);
				prevEntities.removeAll(Arrays.asList(val));
			}
		});

		// Removing the left entites (unprocessed entites)
		currEntities.removeAll(entitiesToRemove);

	}

	/**
	 * Removes each matched previous entity with this handler's remove.
	 */
	protected void removeMatchedEntities(QDEntityRemover remover, QDEntityInfo[] prevEntities,
			QDEntityInfo... currEntity) {
		Arrays.stream(prevEntities).forEach(entity -> {
			remove(entity, remover);
		});
	}

	/**
	 * REPLACE_TO entities run first, so the token-matching pass below sees only what they left in
	 * both lists.
	 */
	protected void replaceEntities(QueryDetails qd, List<? extends QDEntityInfo> prevEntities,
			List<? extends QDEntityInfo> currEntities) {
		// explicit replace entities (e.g Sales replace_to Expenses)
		replaceExplicitEntities(qd, prevEntities, currEntities);

		List<QDEntityInfo> processed = new ArrayList<>();
		Map<List<QDEntityInfo>, QDEntityInfo[]> entriesToReplaceMap = getMatchingEntites(prevEntities, currEntities,
				this::isEntitiesEqualToReplace);

		// Within each group, its previous entities are replaced by its current ones by position,
		// and both sides then leave their lists.
		entriesToReplaceMap.forEach((currEntitiesMatched, prevEntitiesMatched) -> {
			QDEntityInfo[] keyelements = new QDEntityInfo[currEntitiesMatched.size()];

			replace(qd, prevEntitiesMatched, currEntitiesMatched.toArray(keyelements));
			prevEntities.removeAll(Arrays.asList(prevEntitiesMatched));
			processed.addAll(currEntitiesMatched);
		});
		// Removing the processed entites
		currEntities.removeAll(processed);
	}

	/**
	 * REPLACE_TO entities are paired with matched groups in HashMap iteration order, not list
	 * order. Each pair replaces the group's previous entities with that one entity and drops the
	 * group's current entities. REPLACE_TO entities beyond the number of groups stay in
	 * currEntities.
	 */
	protected void replaceExplicitEntities(QueryDetails qd, List<? extends QDEntityInfo> prevEntities,
			List<? extends QDEntityInfo> currEntities) {
		Map<List<QDEntityInfo>, QDEntityInfo[]> matchedEntries = getMatchingEntites(prevEntities, currEntities,
				this::isEntitiesEqualToReplace);
		Predicate<QDEntityInfo> isReplaceTo = (QDEntityInfo entity) -> {
			return Objects.nonNull(entity) && Objects.nonNull(entity.getConvAction())
					&& entity.getConvAction().equals(Action.REPLACE_TO);
		};
		List<QDEntityInfo> replaceToEntities = currEntities.stream().filter(isReplaceTo).collect(Collectors.toList());
		Iterator<Map.Entry<List<QDEntityInfo>, QDEntityInfo[]>> it = matchedEntries.entrySet().iterator();

		for (QDEntityInfo entityInfo : replaceToEntities) {
			if (it.hasNext()) {
				Map.Entry<List<QDEntityInfo>, QDEntityInfo[]> e = it.next();

				replace(qd, e.getValue(), entityInfo);
				prevEntities.removeAll(Arrays.asList(e.getValue()));
				currEntities.removeAll(e.getKey());
				currEntities.remove(entityInfo);
			}
		}
	}

	/****************************************************************************************************************************************/
//														Start of 'is Equal To' functions
	/****************************************************************************************************************************************/

	protected Boolean isEntitiesEqualToAdd(QDEntityInfo prevEntity, QDEntityInfo currEntity) {
		// Arrays.equals compares the token arrays element by element and counts two null arrays as
		// equal.
		return Arrays.equals(prevEntity.getTokens(), currEntity.getTokens());
	}

	protected Boolean isEntitiesEqualToRemove(QDEntityInfo prevEntity, QDEntityInfo currEntity) {
		return Arrays.equals(prevEntity.getTokens(), currEntity.getTokens());
	}

	protected Boolean isEntitiesEqualToReplace(QDEntityInfo prevEntity, QDEntityInfo currEntity) {
		return Arrays.equals(prevEntity.getTokens(), currEntity.getTokens());
	}

	/****************************************************************************************************************************************/
//														 End of 'is Equal To' functions
	/****************************************************************************************************************************************/

	protected List<QDEntityInfo> getEntities(List<? extends QDEntityInfo> entities, Action action) {
		// An entity with no convAction never matches.
		Predicate<QDEntityInfo> isSpecifiedAction = (QDEntityInfo criteria) -> criteria.getConvAction() != null
				&& criteria.getConvAction().equals(action);

		return entities.stream().filter(isSpecifiedAction).collect(Collectors.toList());
	}

	/**
	 * Groups current entities by the exact array of previous entities they match, and leaves out
	 * current entities that match nothing. Example: current A and B both match previous [X] and C
	 * matches [X, Y], giving {[A, B]: [X], [C]: [X, Y]}.
	 */
	protected Map<List<QDEntityInfo>, QDEntityInfo[]> getMatchingEntites(List<? extends QDEntityInfo> prevEntities,
			List<? extends QDEntityInfo> currEntities, BiPredicate<QDEntityInfo, QDEntityInfo> rule) {
		Map<List<QDEntityInfo>, QDEntityInfo[]> matchedEntriesMap = new HashMap<>();
		for (QDEntityInfo m : currEntities) {
			QDEntityInfo[] matchedEntries = prevEntities.stream().filter(e -> rule.test(e, m))
					.toArray(QDEntityInfo[]::new);
			List<QDEntityInfo> originalEntities = new ArrayList<>();

			originalEntities.add(m);
			if (matchedEntries.length > 0) {
				Boolean isFound = false;

				for (Map.Entry<List<QDEntityInfo>, QDEntityInfo[]> entry : matchedEntriesMap.entrySet()) {
					// deepEquals compares by position, so [X, Y] and [Y, X] form separate groups.
					if (Arrays.deepEquals(matchedEntries, entry.getValue())) {
						entry.getKey().add(m);
						isFound = true;
						break;
					}
				}

				if (!isFound) {
					matchedEntriesMap.put(originalEntities, matchedEntries);
				}
			}
		}
		return matchedEntriesMap;
	}

	/**
	 * Criteria get a handler chosen by criteria type. Dimensions and wh-types each get a new
	 * handler, and anything else, measures included, gets a MeasureHandler.
	 */
	protected QDEntityHandler getQDEntityHandler(QDEntityInfo entityInfo) {
		if (entityInfo instanceof QDCriteria) {
			QDCriteria criteria = (QDCriteria) entityInfo;

			return CriteriaHandler.getCriteria(criteria.getCriteriaType());
		} else if (entityInfo instanceof QDDimension) {
			return new DimensionHandler();
		} else if (entityInfo instanceof QDWhType) {
			return new WhTypeHandler();
		}

		return new MeasureHandler();
	}

	/**
	 * Measures and dimensions rank 2, everything else 1. removeEntities compares these ranks to
	 * decide which implicit matches a REMOVE entity may remove.
	 */
	protected int getPriorityValue(QDEntityInfo entityInfo) {
		if (!(entityInfo instanceof QDMeasure) && !(entityInfo instanceof QDDimension)) {
			return 1;
		}
		return 2;
	}

}
