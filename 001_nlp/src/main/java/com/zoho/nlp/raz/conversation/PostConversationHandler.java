/*
 * Builds the previous-conversation payload for a follow-up from the first RAZQuery of a result.
 * The payload is a two-slot JSON array: the serialized QueryDetails, then per-entity applied
 * column names. Before serializing, unselected measures and dimensions lose their metadata, and
 * trashed entities are matched by their tokens and removed through the handler for their type. The
 * column-name part sorts columns by metadata unique ID, separates whType columns, and places
 * criteria names at the index of the QD criterion whose span covers them.
 */
package com.zoho.nlp.raz.conversation;

import com.zoho.nlp.dataholder.QDCriteriaType;
import com.zoho.nlp.data.bind.serialization.SerializationUtils;
import com.zoho.nlp.raz.conversation.entityhandler.DimensionHandler;
import com.zoho.nlp.raz.conversation.entityhandler.MeasureHandler;
import com.zoho.nlp.raz.conversation.entityhandler.QDEntityHandler;
import com.zoho.nlp.raz.conversation.entityhandler.criteriahandler.DateCriteriaHandler;
import com.zoho.nlp.raz.conversation.entityhandler.criteriahandler.NumericCriteriaHandler;
import com.zoho.nlp.raz.conversation.entityhandler.criteriahandler.StringCriteriaHandler;
import com.zoho.nlp.raz.conversation.entityhandler.criteriahandler.TopBottomHandler;
import com.zoho.nlp.raz.conversation.serializer.ConvSerializer;
import com.zoho.nlp.raz.conversation.util.QDEntityRemover;
import com.zoho.nlp.raz.dataholder.Column;
import com.zoho.nlp.dataholder.Criteria;
import com.zoho.nlp.raz.dataholder.Dimension;
import com.zoho.nlp.dataholder.RAZEntityType;
import com.zoho.nlp.raz.dataholder.Measure;
import com.zoho.nlp.raz.dataholder.RAZQuery;
import com.zoho.nlp.raz.dataholder.ThrashedEntityDetails;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.raz.dataholder.core.QDEntityInfo;
import com.zoho.nlp.raz.dataholder.core.QueryDetails;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.util.DataModelProcessorUtil;
import com.zoho.nlp.raz.util.RAZUtil;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.IntStream;

import opennlp.tools.util.Span;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostConversationHandler {

	private static final Logger LOGGER = Logger
			.getLogger(PostConversationHandler.class.getName());

	/**
	 * Metadata reset and trashed-entity removal mutate queryDetails before slot 0 is serialized,
	 * and slot 1 reads the same mutated object. Null or empty input gives an empty array.
	 */
	public static JSONArray getPreviousConversationDetails(RAZQuery[] queries) {

		JSONArray prevConversationDetails = new JSONArray();
		try {
			if (queries != null && queries.length > 0) {
				QueryDetails queryDetails = queries[0].getRAZDetails()
						.getQueryDetails();
				resetMetaDataInfo(queryDetails);
				removeTrashedEntities(queries[0].getThrashedEntityDetails(),
						queryDetails);
				prevConversationDetails
						.put((JSONObject) SerializationUtils.toJSON(
								queryDetails, ConvSerializer.getMapper()));
				prevConversationDetails
						.put(getRazQDsAsJSON(queries, queryDetails));
			}
		} catch (Exception e) {
			// Failures are only logged, so the returned array may hold zero or one slot instead of
			// two.
			LOGGER.log(Level.WARNING,
					"Failed To build Previous Conversation Details", e);
		}
		return prevConversationDetails;
	}

	private static void resetMetaDataInfo(QueryDetails qd) {
		// The predicate is true for entities that are not selected, so only unselected measures
		// and dimensions have their metadata cleared.
		Predicate<QDEntityInfo> isSelected = entity -> !entity.isSelected();
		Consumer<QDEntityInfo> resetMetaDataInfo = entity -> entity
				.setMetaDataInformation(new MetaDataInfo[] {});
		Arrays.stream(qd.getMeasure()).filter(isSelected)
				.forEach(resetMetaDataInfo);
		Arrays.stream(qd.getDimension()).filter(isSelected)
				.forEach(resetMetaDataInfo);

	}

	/**
	 * Null or empty input gives an empty array. Otherwise exactly one element is added, and the
	 * finally block makes that an empty array when building fails.
	 */
	public static JSONArray getRazQDsAsJSON(RAZQuery[] nlpQueryOutput,
			QueryDetails qd) {

		JSONArray queryOutputs = new JSONArray();

		RAZQuery query = nlpQueryOutput != null && nlpQueryOutput.length > 0 ? nlpQueryOutput[0]
				: null;
		if (query != null) {
			JSONArray queryOutput = new JSONArray();
			try {
				queryOutput = getRAZQDAsJSON(query, qd);
			} catch (Exception e) {
				LOGGER.log(Level.WARNING,
						"Failed to Build entity wise applied column name", e);
			} finally {
				queryOutputs.put(queryOutput);
			}
		}
		return queryOutputs;

	}

	/**
	 * Output slots, in order: stemmed measure names, stemmed dimension names, criteria names
	 * positioned by QD criteria index, and whType names. Measures' whType names come before
	 * dimensions' because both calls share whTypeArr.
	 */
	public static JSONArray getRAZQDAsJSON(RAZQuery query, QueryDetails qd) {
		JSONArray queryOutput = new JSONArray();
		JSONArray measureArr = new JSONArray();
		JSONArray dimensionArr = new JSONArray();
		JSONArray criteriaArr = new JSONArray();
		JSONArray whTypeArr = new JSONArray();

		// Orders by ascending metadata unique ID; a null column or null metadata on either side
		// compares as equal. Example: IDs 7 and 3 give 4, so the ID-3 column sorts first.
		Comparator<Column> comparator = (first, second) -> {
			if (Objects.nonNull(first) && Objects.nonNull(second)) {
				MetaDataInfo firstMeta = first
						.getMetaDataInformation();
				MetaDataInfo secondMeta = second
						.getMetaDataInformation();
				if (Objects.nonNull(firstMeta)
						&& Objects.nonNull(secondMeta)) {
					return firstMeta.getUniqueID()
							- secondMeta.getUniqueID();
				}
			}
			return 0;
		};
		Measure[] measures = query.getMeasures();
		Dimension[] dimensions = query.getDimensions();
		Criteria[] criterias = query.getCriteria();
		Arrays.sort(measures, comparator);
		Arrays.sort(dimensions, comparator);
		Arrays.sort(criterias, comparator);
		filterWhTypeEntities(measures, measureArr, whTypeArr);
		queryOutput.put(measureArr);
		filterWhTypeEntities(dimensions, dimensionArr, whTypeArr);
		queryOutput.put(dimensionArr);
		criteriaArr = mapCriteriaPositionInQD(criterias, criteriaArr,
				qd.getCriteria());
		queryOutput.put(criteriaArr);
		queryOutput.put(whTypeArr);
		return queryOutput;
	}

	/**
	 * For each criteria value span, takes the first QD criterion owning a span whose [start, end)
	 * contains the value span's start, and writes the stemmed column name at that criterion's
	 * index. Example: a value span starting at token 5 against criteria spans [0,2) and [4,7)
	 * writes at index 1. org.json pads skipped indexes with JSONObject.NULL, a later match
	 * overwrites an earlier one, and unmatched spans are dropped.
	 */
	private static JSONArray mapCriteriaPositionInQD(Criteria[] criterias,
			JSONArray entityArr, QDEntityInfo[] entities) {
		for (Criteria criteria : criterias) {
			Span[] spans = criteria.getCriteriaValSpan();
			String colName = DataModelProcessorUtil.getStemmedValue(
					criteria.getColumnName());
			if (spans != null) {
				for (Span span : spans) {
					Predicate<Span> isSameSpan = entitySpan -> {
						return span.getStart() >= entitySpan.getStart()
								&& span.getStart() < entitySpan.getEnd();
					};
					int index = IntStream
							.range(0, entities.length)
							.filter(i -> entities[i].spanStream()
									.anyMatch(isSameSpan)).findFirst()
							.orElse(-1);
					if (index != -1) {
						entityArr.put(index, colName);
					}
				}
			}
		}
		return entityArr;
	}

	/**
	 * Columns whose span type is "whType" go to whTypeArr; the others get a slot keyed by where
	 * their column span, or else their function span, starts. Columns sharing a start share a
	 * slot, with the later name overwriting the earlier: two measures both starting at token 3
	 * both land at index 0. A column with neither span gets position -1 and always a new slot.
	 */
	private static void filterWhTypeEntities(Column[] entities,
			JSONArray entitiesArr, JSONArray whTypeArr) {
		Map<Integer, Integer> colSpanMap = new HashMap<>();
		for (Column entity : entities) {
			String colName = DataModelProcessorUtil
					.getStemmedValue(entity.getColumnName());
			Span colSpan = entity.getColumnSpan();
			Span colFuncSpan = entity.getColumnFunctionSpan();
			Integer startIndex = colSpan != null ? colSpan.getStart()
					: colFuncSpan != null ? colFuncSpan.getStart() : -1;
			if (colSpan != null && colSpan.getType() != null
					&& colSpan.getType().equals("whType")) {
				whTypeArr.put(colName);
			} else {
				int indexToAdd = entitiesArr.length();
				if (startIndex != -1 && colSpanMap.containsKey(startIndex)) {
					indexToAdd = colSpanMap.get(startIndex);
				}
				colSpanMap.put(startIndex, indexToAdd);
				entitiesArr.put(indexToAdd, colName);
			}
		}
	}

	private static void removeTrashedEntities(
			ThrashedEntityDetails[] trashedEntities, QueryDetails qd) {

		if (trashedEntities != null && qd != null) {

			for (ThrashedEntityDetails entity : trashedEntities) {

				removeTrashedEntity(qd, entity.getEntity(),
						entity.getEntityType());
			}
		}
	}

	/**
	 * Dimensions and measures match when their concatenated tokens equal userToken. Only the first
	 * match is removed, and only if getEntityToRemove supplies a handler, so other types leave the
	 * QD unchanged.
	 */
	private static QueryDetails removeTrashedEntity(QueryDetails qd,
			String userToken, RAZEntityType entityType) {

		Predicate<QDEntityInfo> sameTokens = entity -> {
			String tokenStr = RAZUtil
					.concatStrValues(entity.getTokens());
			return tokenStr != null && tokenStr.equals(userToken);
		};
		QDEntityInfo entitiyToBeRemoved = null;
		QDEntityHandler entityObj = getEntityToRemove(entityType);

		switch (entityType) {

		case DIMENSION:
			entitiyToBeRemoved = Arrays.stream(qd.getDimension())
					.filter(sameTokens).findFirst().orElse(null);
			break;

		case MEASURE:
			entitiyToBeRemoved = Arrays.stream(qd.getMeasure())
					.filter(sameTokens).findFirst().orElse(null);
			break;

		case DATE_CRITERIA:
			entitiyToBeRemoved = getTrashedCriteria(
					QDCriteriaType.DATE_CRITERIA, qd, userToken);
			break;

		case NUMERIC_CRITERIA:
			entitiyToBeRemoved = getTrashedCriteria(
					QDCriteriaType.NUMERIC_CRITERIA, qd, userToken);
			break;

		case TOP_BOTTOM_CRITERIA:
			entitiyToBeRemoved = getTrashedCriteria(
					QDCriteriaType.TOP_BOTTOM_CRITERIA, qd,
					userToken);
			break;

		case STRING_CRITERIA:
			entitiyToBeRemoved = getTrashedCriteria(
					QDCriteriaType.STRING_CRITERIA, qd, userToken);
			break;

		default:

		}
		if (entityObj != null && entitiyToBeRemoved != null) {
			entityObj.remove(entitiyToBeRemoved, new QDEntityRemover(qd));
		}
		return qd;
	}

	/**
	 * The token is split on single spaces and compared in order with each sub-holder's user
	 * tokens, so "sales last year" matches only [sales, last, year]. Any exception is logged and
	 * treated as no match.
	 */
	private static QDEntityInfo getTrashedCriteria(
			QDCriteriaType criteriaType, QueryDetails qd,
			String token) {
		try {
			Predicate<QDCriteria> sameCriteriaType = criteria -> {
				return criteria.getCriteriaType() == criteriaType;
			};
			Predicate<QDCriteria> sameTokens = criteria -> {
				return criteria
						.getQDCriteriaSubHolderList()
						.stream()
						.anyMatch(
								qdSubHolder -> Arrays.equals(
										qdSubHolder.getUserTokens(),
										token.split(" ")));
			};
			return Arrays.stream(qd.getCriteria())
					.filter(sameCriteriaType.and(sameTokens)).findFirst()
					.orElse(null);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Failed to find the Trashed Criteria", e);
			return null;
		}
	}

	/**
	 * Returns a new handler on each call, or null for types without one.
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

		default:

		}
		return null;
	}

}
