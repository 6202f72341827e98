/*
 * Turns the first RAZQuery of a result into serialized query details that serve as context for the
 * next conversation turn. Both public builders set the session context, de-duplicate entities,
 * reconcile entity metadata with what the query resolved, drop entities the trash handler flagged,
 * and serialize with the conversation mapper. Any exception is logged and yields an empty JSON
 * object. The general path clears the metas of unselected entities and matches metas by span
 * start. The OpenAI path matches each measure, dimension and criterion to its entity through the
 * unique-ID map. Trashed entities are found by their token text and removed through a handler
 * chosen for their type.
 */
package com.zoho.nlp.raz.conversation;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.conversation.resources.ConvUtil;
import com.zoho.nlp.conversation.serializer.ConvSerializer;
import com.zoho.nlp.data.bind.serialization.SerializationUtils;
import com.zoho.nlp.dataholder.Criteria;
import com.zoho.nlp.dataholder.Dimension;
import com.zoho.nlp.dataholder.Measure;
import com.zoho.nlp.dataholder.QDCriteriaType;
import com.zoho.nlp.dataholder.RAZEntityType;
import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.raz.conversation.entityhandler.DimensionHandler;
import com.zoho.nlp.raz.conversation.entityhandler.MeasureHandler;
import com.zoho.nlp.raz.conversation.entityhandler.QDEntityHandler;
import com.zoho.nlp.raz.conversation.entityhandler.criteriahandler.DateCriteriaHandler;
import com.zoho.nlp.raz.conversation.entityhandler.criteriahandler.NumericCriteriaHandler;
import com.zoho.nlp.raz.conversation.entityhandler.criteriahandler.StringCriteriaHandler;
import com.zoho.nlp.raz.conversation.entityhandler.criteriahandler.TopBottomHandler;
import com.zoho.nlp.raz.conversation.util.QDEntityRemover;
import com.zoho.nlp.raz.conversation.util.RAZConvUtil;
import com.zoho.nlp.raz.dataholder.RAZQuery;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.raz.dataholder.core.QDDimension;
import com.zoho.nlp.raz.dataholder.core.QDMeasure;
import com.zoho.nlp.raz.querydetails.RAZQueryDetails;
import com.zoho.nlp.raz.dataholder.ThrashedEntityDetails;
import com.zoho.nlp.util.NLPUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class PostConversationHandler {
    private static final Logger LOGGER = Logger.getLogger(PostConversationHandler.class.getName());

    /**
     * Only queries[0] is used; a null or empty array yields an empty JSON object.
     */
    public static JSONObject getCurrentConversationDetails(RAZQuery[] queries) {
        JSONObject prevConversationDetails = new JSONObject();
        try {
            if (queries != null && queries.length > 0) {
                RAZQuery razq = queries[0];
                RAZQueryDetails queryDetails = (RAZQueryDetails) razq.getNLPDetails().getQueryDetails();
                NLPUtil.setQDContextForSession(queryDetails);
                removeDuplicateEntities(queryDetails);
                resetMetaDataInfo(queryDetails);
                updateQDMetaWithColumnMeta(queryDetails, razq);
                // Thrashed entity details are refreshed on the NLP details here, before the next
                // line reads them, so this order must hold.
                NLPUtil.getNLPTrashHandler().updateThrashedEntities(razq.getNLPDetails(), null, null, null);
                removeTrashedEntities(razq.getNLPDetails().getThrashedEntityDetails(), queryDetails);

                // Serialising Using DataBind Serialization
                return (JSONObject) SerializationUtils.toJSON(queryDetails,ConvSerializer.getMapper());

            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Failed To build Previous Conversation Details", e);
        }
        return prevConversationDetails;
    }

	/**
	 * Same pipeline as getCurrentConversationDetails except that unselected metas are not reset
	 * and metadata comes from updateQDMetaWithColumnMetaOpenAI.
	 */
	public static JSONObject getCurrentOpenAIConversationDetails(RAZQuery[] queries) {
		JSONObject prevConversationDetails = new JSONObject();
		try {
			if (queries != null && queries.length > 0) {
				RAZQuery razq = queries[0];
				RAZQueryDetails queryDetails = (RAZQueryDetails) razq.getNLPDetails().getQueryDetails();
				NLPUtil.setQDContextForSession(queryDetails);
				removeDuplicateEntities(queryDetails);
				updateQDMetaWithColumnMetaOpenAI(queryDetails, razq);
				NLPUtil.getNLPTrashHandler().updateThrashedEntities(razq.getNLPDetails(), null, null, null);
				removeTrashedEntities(razq.getNLPDetails().getThrashedEntityDetails(), queryDetails);
				return (JSONObject) SerializationUtils.toJSON(queryDetails, ConvSerializer.getMapper());
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Failed To build Previous Conversation Details", e);
		}
		return prevConversationDetails;
	}

    /**
     * Only unselected entities are touched: their meta setter gets a function that ignores the
     * current metas and returns an empty array. Selected entities keep theirs, and a null details
     * object or entity list is a no-op.
     */
    public static void resetMetaDataInfo(RAZQueryDetails qd) {
        Predicate<QDEntityInfo> isNotSelected = (entity) -> !entity.isSelected();
        Consumer<QDEntityInfo> resetMetaDataInfo = (entity) -> entity.setMetas((metas) -> new MetaDataInfo[0]);

        if (qd != null && qd.getQdEntityInfoList() != null) {
            qd.getQdEntityInfoList().stream().filter(isNotSelected).forEach(resetMetaDataInfo);
        }
    }

    /**
     * A null array or null details is a no-op; each trashed entry is looked up and removed on its
     * own.
     */
    private static void removeTrashedEntities(ThrashedEntityDetails[] trashedEntities, RAZQueryDetails qd) {
        if (trashedEntities != null && qd != null) {
            for (ThrashedEntityDetails entity : trashedEntities) {
                removeTrashedEntity(qd, entity.getEntity(), entity.getEntityType());
            }
        }
    }

    /**
     * Dimensions and measures match when their concatenated tokens equal userToken. Criteria match
     * through getTrashedCriteria. Only the first match is removed, and for a type outside the six
     * cases both the entity and the handler stay null, so nothing is removed.
     */
    private static RAZQueryDetails removeTrashedEntity(RAZQueryDetails qd, String userToken, RAZEntityType entityType) {
        Predicate<QDEntityInfo> sameTokens = (entity) -> {
            String tokenStr = DataModelUtil.concatStrValues(entity.getTokens());
            return tokenStr != null && tokenStr.equals(userToken);
        };
        QDEntityInfo entitiyToBeRemoved = null;
        QDEntityHandler entityObj = getEntityToRemove(entityType);

        switch (entityType) {
            case DIMENSION:
                entitiyToBeRemoved = Arrays.stream(qd.getDimensions()).filter(sameTokens).findFirst().orElse(null);
                break;
            case MEASURE:
                entitiyToBeRemoved = Arrays.stream(qd.getMeasures()).filter(sameTokens).findFirst().orElse(null);
                break;
            case DATE_CRITERIA:
                entitiyToBeRemoved = getTrashedCriteria(QDCriteriaType.DATE_CRITERIA, qd, userToken);
                break;
            case NUMERIC_CRITERIA:
                entitiyToBeRemoved = getTrashedCriteria(QDCriteriaType.NUMERIC_CRITERIA, qd, userToken);
                break;
            case TOP_BOTTOM_CRITERIA:
                entitiyToBeRemoved = getTrashedCriteria(QDCriteriaType.TOP_BOTTOM_CRITERIA, qd, userToken);
                break;
            case STRING_CRITERIA:
                entitiyToBeRemoved = getTrashedCriteria(QDCriteriaType.STRING_CRITERIA, qd, userToken);
                break;
        }

        if (entityObj != null && entitiyToBeRemoved != null) {
            entityObj.remove(entitiyToBeRemoved, new QDEntityRemover(qd));
        }
        return qd;
    }

    /**
     * A criterion matches when its type is criteriaType and any sub-holder's user tokens equal the
     * token split on single spaces. For example, "last month" becomes ["last","month"] and matches
     * a sub-holder whose user tokens are {"last","month"}. Any exception is logged and gives null,
     * so removal is skipped.
     */
    private static QDEntityInfo getTrashedCriteria(QDCriteriaType criteriaType, RAZQueryDetails qd, String token) {
        try {
            Predicate<QDCriteria> sameCriteriaType = (criteria) -> criteria.getCriteriaType() == criteriaType;
            Predicate<QDCriteria> sameTokens = (criteria) -> {
                return criteria.getQDCriteriaSubHolderList().stream().anyMatch((qdSubHolder) -> {
                    return Arrays.equals(qdSubHolder.getUserTokens(), token.split(" "));
                });
            };
            return Arrays.stream(qd.getCriterias()).filter(sameCriteriaType.and(sameTokens)).findFirst().orElse(null);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Failed to find the Trashed Criteria", e);
            return null;
        }
    }

    /**
     * A new handler is created per call; types outside these six return null.
     */
    private static QDEntityHandler getEntityToRemove(RAZEntityType entityType) {
        switch (entityType) {
            case DIMENSION:
                return new DimensionHandler();
            case MEASURE:
                return new MeasureHandler();
            case DATE_CRITERIA:
                return new DateCriteriaHandler();
            case NUMERIC_CRITERIA:
                return new NumericCriteriaHandler();
            case TOP_BOTTOM_CRITERIA:
                return new TopBottomHandler();
            case STRING_CRITERIA:
                return new StringCriteriaHandler();
        }
        return null;
    }

    private static void updateQDMetaWithColumnMeta(RAZQueryDetails queryDetails, RAZQuery razq) {
        // Both maps are keyed by span start; when two spans share a start the merge keeps the
        // first value, e.g. two entries at start 4 keep the earlier one's metas.
        Map<Integer, MetaDataInfo[]> spanStartVsColumnMetaMap = ConvUtil.getSpanVsMetas(razq).entrySet().stream().collect(Collectors.toMap(e -> e.getKey().getStart(), Map.Entry::getValue, (a, b) -> {
			return a;}));
        Map<Integer, MetaDataInfo[]> spanStartVsQDEntityMetaMap = ConvUtil.getSpanVsMetas(queryDetails).entrySet().stream().collect(Collectors.toMap(e -> e.getKey().getStart(), Map.Entry::getValue, (a, b) -> {
			return a;}));
        // Freezing applies only when there are more than two entities: three entities give true,
        // two give false.
        Boolean shouldFreezeColumns = !RAZConvUtil.isEmpty(queryDetails.getQDEntityInfo())
                && queryDetails.getQDEntityInfo().length > 2;

        ConvUtil.applyForAllEntities(queryDetails, (span, entity) -> {
            QDEntityInfo entityInfo = (QDEntityInfo) entity;

            // Only unselected entities are updated, and only when their span start appears in both
            // maps; their metas become the query's column metas. When freezing, every
            // non-criterion entity is also marked selected.
            if (!entityInfo.isSelected()) {
                Integer s = span.getStart();
                if (spanStartVsColumnMetaMap.containsKey(s) && spanStartVsQDEntityMetaMap.containsKey(s)) {
                    entityInfo.setMetaDataInformation(spanStartVsColumnMetaMap.get(s));
                    if (shouldFreezeColumns && !(entityInfo instanceof QDCriteria)) {
                        entityInfo.setSelected(true);
                    }
                }
            }
        });
    }

	/**
	 * For each measure, then each dimension, then each criterion, the entity list is scanned for
	 * an unclaimed entity of the matching kind that is stored under the item's unique ID.
	 * setQDWithRazQueryMetaDataInfo then confirms an ID-holder match. The first success claims
	 * that entity and ends the scan for that item.
	 */
	private static void updateQDMetaWithColumnMetaOpenAI(RAZQueryDetails queryDetails, RAZQuery razq) {
		List<QDEntityInfo> entityInfoList = queryDetails.getQdEntityInfoList();
		// Ids of entities already matched, so each entity is updated only once
		Set<Integer> seenEntityIds = new HashSet<>();
		// Links unique IDs to entities; an entity qualifies only if it equals the value stored
		// under the query item's unique ID.
		Map<Integer, QDEntityInfo> idvsQdEntityInfo = razq.getNLPDetails().getIDVSQDEntityInfoMap();
		try {
			Measure[] measures = razq.getMeasures();
			Dimension[] dimensions = razq.getDimensions();
			Criteria[] criteria = razq.getCriteria();

			if (measures != null) {
				for (Measure measure : measures) {
					MetaDataInfo razMetaDataInfo = measure.getMetaDataInformation();
					for (QDEntityInfo entityInfo : entityInfoList) {
						if (seenEntityIds.contains(entityInfo.getId()) || !(entityInfo instanceof QDMeasure)) {
							continue;
						}
						MetaDataInfo metaDataInfoArr[] = entityInfo.getMetaDataInformation();
						if (!idvsQdEntityInfo.containsKey(razMetaDataInfo.getUniqueID())
								|| !idvsQdEntityInfo.get(razMetaDataInfo.getUniqueID()).equals(entityInfo)) {
							continue;
						}
						// A null return means no ID holder matched, so the scan moves on to the
						// next entity.
						Integer id = setQDWithRazQueryMetaDataInfo(entityInfo, razMetaDataInfo, metaDataInfoArr);
						if (id != null) {
							seenEntityIds.add(id);
							break;
						}
					}
				}
			}

			if (dimensions != null) {
				for (Dimension dimension : dimensions) {
					MetaDataInfo razMetaDataInfo = dimension.getMetaDataInformation();
					for (QDEntityInfo entityInfo : entityInfoList) {
						if (seenEntityIds.contains(entityInfo.getId()) || !(entityInfo instanceof QDDimension)) {
							continue;
						}
						MetaDataInfo metaDataInfoArr[] = entityInfo.getMetaDataInformation();
						if (!idvsQdEntityInfo.containsKey(razMetaDataInfo.getUniqueID())
								|| !idvsQdEntityInfo.get(razMetaDataInfo.getUniqueID()).equals(entityInfo)) {
							continue;
						}
						Integer id = setQDWithRazQueryMetaDataInfo(entityInfo, razMetaDataInfo, metaDataInfoArr);
						if (id != null) {
							seenEntityIds.add(id);
							break;
						}
					}
				}
			}

			if (criteria != null) {
				for (Criteria razCriteria : criteria) {
					MetaDataInfo razMetaDataInfo = razCriteria.getMetaDataInformation();
					for (QDEntityInfo entityInfo : entityInfoList) {
						if (seenEntityIds.contains(entityInfo.getId()) || !(entityInfo instanceof QDCriteria)) {
							continue;
						}
						MetaDataInfo metaDataInfoArr[] = entityInfo.getMetaDataInformation();
						if (!idvsQdEntityInfo.containsKey(razMetaDataInfo.getUniqueID())
								|| !idvsQdEntityInfo.get(razMetaDataInfo.getUniqueID()).equals(entityInfo)) {
							continue;
						}
						Integer id = setQDWithRazQueryMetaDataInfo(entityInfo, razMetaDataInfo, metaDataInfoArr);
						if (id != null) {
							seenEntityIds.add(id);
							break;
						}
					}
				}
			}

			// Entities no pass claimed are trimmed to their first meta, e.g. [m1, m2, m3] becomes
			// [m1]; null or empty arrays are left as they are.
			for (QDEntityInfo entityInfo : entityInfoList) {	// Unmatched entities keep only their first meta
				if (!seenEntityIds.contains(entityInfo.getId())) {
					MetaDataInfo metaDataInfoArr[] = entityInfo.getMetaDataInformation();
					if (metaDataInfoArr != null && metaDataInfoArr.length > 0) {
						List<MetaDataInfo> metaDataInfoList = Arrays.asList(metaDataInfoArr);
						entityInfo.setMetaDataInformation(new MetaDataInfo[] { metaDataInfoList.get(0) });
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Some exception occurred in OpenAI Post conversation Handler", e);
			// After a failure the same trimming runs over the unclaimed entities, so entities
			// claimed before the exception keep their resolved meta.
			for (QDEntityInfo entityInfo : entityInfoList) {
				if (!seenEntityIds.contains(entityInfo.getId())) {
					MetaDataInfo metaDataInfoArr[] = entityInfo.getMetaDataInformation();
					if (metaDataInfoArr != null && metaDataInfoArr.length > 0) {
						List<MetaDataInfo> metaDataInfoList = Arrays.asList(metaDataInfoArr);
						entityInfo.setMetaDataInformation(new MetaDataInfo[] { metaDataInfoList.get(0) });
					}
				}
			}
		}
	}

	/**
	 * Compares each of the entity's metas with the query meta by ID holder. On the first equal
	 * pair, the entity's metas become just the query meta and its tokens become the column name,
	 * or the table name when the column name is null. Tokens stay unchanged if both are null.
	 * Returns the entity id on a match and null when there is no match or either input is null.
	 */
	private static Integer setQDWithRazQueryMetaDataInfo(QDEntityInfo entityInfo, MetaDataInfo razMetaDataInfo,
			MetaDataInfo[] qdMetaDataInfoArr) {
		if (razMetaDataInfo != null && qdMetaDataInfoArr != null) {
			for (MetaDataInfo qdMetaDataInfo : qdMetaDataInfoArr) {
				if (qdMetaDataInfo.getIDHolder().equals(razMetaDataInfo.getIDHolder())) {
					entityInfo.setMetaDataInformation(new MetaDataInfo[] { razMetaDataInfo });
					String columnName = razMetaDataInfo.getColumnName();
					String tableName = razMetaDataInfo.getTableName();
					if (columnName != null) {
						entityInfo.setTokens(new String [] {columnName}, true);
					} else if (tableName != null) {
						entityInfo.setTokens(new String [] {tableName}, true);
					}
					return entityInfo.getId();
				}
			}
		}
		return null;
	}

    private static void removeDuplicateEntities(RAZQueryDetails queryDetails) {
        queryDetails.removeEntityInfo(Integer.valueOf(32));
        // distinct keeps the first of entities equal by equals, in their original order, and the
        // entity list is replaced by the new list.
        queryDetails.setQdEntityInfoList(queryDetails.stream().distinct().collect(Collectors.toList()));
    }
}
