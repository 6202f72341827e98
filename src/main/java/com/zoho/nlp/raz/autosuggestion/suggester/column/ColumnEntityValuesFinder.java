/*
 * Builds, for each column entity name, an array of column metadata suggestions and returns them in
 * a map keyed by that entity. With one or more RAZ details, every entity in the column-entity list
 * is fetched once per mapper combination through EntityColumnsFinder, and all the per-combination
 * results are ranked together under a column cap. With an empty RAZ array, the display entities
 * are fetched without a mapper combination: "column" comes straight from the data model and the
 * rest are ranked one array at a time. getMaxColumns is shared by both paths and gives no cap once
 * the user has typed part of a query.
 */
package com.zoho.nlp.raz.autosuggestion.suggester.column;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.ranking.raz.RankingEngineInterface;
import com.zoho.nlp.raz.EntitiesGroupResult;
import com.zoho.nlp.raz.RAZDetails;
import com.zoho.nlp.raz.autosuggestion.ASUtil;
import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.autosuggestion.datastructure.GroupInfo;
import com.zoho.nlp.raz.autosuggestion.phrasepredictor.TemplateConstants;
import com.zoho.nlp.raz.autosuggestion.suggester.EntityColumnsFinder;
import com.zoho.nlp.raz.dataholder.mapper.MapperCombination;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.datamodelapi.DataModelAPI;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.trace.NLPTracer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ColumnEntityValuesFinder {

	// logger
	public static final Logger LOGGER = Logger.getLogger(ColumnEntityValuesFinder.class.getName());

	/**
	 * Gets the column entity values, ranked per column entity.
	 * 
	 * @param razDetailsArr
	 * @param nextTemplates
	 * @param asSpans
	 * @param templateWiseEntitiesGroupResult
	 * @param partialEnteredQuery
	 * @param alternateSuggestions
	 * @param columnsCount
	 * @param zdbid
	 * @param clusterID
	 * @param tableID
	 * @param httpServletRequest
	 * @return the column entity values
	 * @throws Exception
	 */
	public static Map<String, MetaDataInfo[]> getColumnEntityValues(RAZDetails[] razDetailsArr,
			String[] nextTemplates, ASSpan[] asSpans,
			Map<String, EntitiesGroupResult> templateWiseEntitiesGroupResult, String partialEnteredQuery,
			Boolean alternateSuggestions, Integer columnsCount, Long zdbid, Long clusterID, Long tableID,
			HttpServletRequest httpServletRequest) throws Exception {

		NLPTracer.startMethodAction("ColumnEntityValuesFinder.getColumnEntityValues", new StringTrace(""));

		Long startTime = System.currentTimeMillis();

		// Maps each column entity to the templates in nextTemplates that ask for it. Lookups below
		// use the entity name as the key, so an entity with no entry gets a null list.
		Map<String, List<String>> columnEntityVSTemplates = ASUtil.getTemplatesForColumnEntity(nextTemplates);
		Map<String, MetaDataInfo[]> nextEntityWiseMetaDataInformation = new HashMap<String, MetaDataInfo[]>();

		Long totalRankingTime = 0L;
		Long totalTimeToGetNextColumns = 0L;

		// A null RAZ array skips both paths, and the tracer is closed over an empty map.
		if (razDetailsArr != null) {

			Integer mapperComboLength = razDetailsArr.length;

			if (mapperComboLength > 0) {
				/*
				 * Gets the suggestions of each column entity for every mapper combination
				 * and ranks them through the RankingEngine
				 */

				for (String nextColumnEntity : TemplateConstants.COLUMN_ENTITIES) {

					List<Pair<MapperCombination, MetaDataInfo[]>> mapperCombinationWiseMetaDataInformationList = 
							new ArrayList<Pair<MapperCombination, MetaDataInfo[]>>();

					// Runs once per mapper combination. Each run may add one pair, so the ranker
					// can compare the candidates that different combinations produced for the same
					// entity.
					for (int i = 0; i < mapperComboLength; i++) {

						MapperCombination mapperCombination = razDetailsArr[i].getMapperCombination();

						List<String> nextTemplateForColumnEntity = columnEntityVSTemplates.get(nextColumnEntity);

						String refinedPartialEnteredQuery = null;

						Map<String, List<GroupInfo>> templateWiseGroupInfoList = new HashMap<String, List<GroupInfo>>();

						// With no template for this entity, no pair is added. The ranker then gets
						// an empty array for the entity, yet its result is still stored in the map
						// below.
						if (nextTemplateForColumnEntity != null && nextTemplateForColumnEntity.size() >= 1) {

							// Only the first template is used, even when several templates name
							// this entity.
							String template = nextTemplateForColumnEntity.get(0);

							// Get groupInfo
							if (templateWiseEntitiesGroupResult != null) {

								EntitiesGroupResult entitiesGroupResult = templateWiseEntitiesGroupResult
										.get(template);

								if (entitiesGroupResult != null) {

									// Replaces the empty default with the grouped data for this
									// template. If there is no group result, the empty map is
									// passed on, not null.
									templateWiseGroupInfoList = entitiesGroupResult.getTemplateWiseGroupedData();
								}
							}

							String[] templateTokens = ASUtil.splitByWhiteSpace(template);

							// Cuts the partially entered query down to the part that lines up with
							// this template's tokens. Only that part is used to filter the column
							// names.
							refinedPartialEnteredQuery = ASUtil.getPartialEnteredColumnEntity(templateTokens,
									partialEnteredQuery);

							Long startTime2 = System.currentTimeMillis();
							/*
							 * Gets the entity wise meta data information
							 */
							MetaDataInfo[] tempNextEntityMetaDataInformation = EntityColumnsFinder
									.getEntityWiseMetaDataInformation(mapperCombination, refinedPartialEnteredQuery,
											asSpans, nextColumnEntity, templateWiseGroupInfoList, 
											columnsCount, zdbid, clusterID, tableID, httpServletRequest);

							Long endTime = System.currentTimeMillis();

							totalTimeToGetNextColumns += (endTime - startTime2);

							// The candidates stay tied to the combination that produced them,
							// because the ranking call takes pairs and not a flat array.
							Pair<MapperCombination, MetaDataInfo[]> mapperCombinationWiseMetaDataInformation = 
									new Pair<MapperCombination, MetaDataInfo[]>(mapperCombination, tempNextEntityMetaDataInformation);

							mapperCombinationWiseMetaDataInformationList
							.add(mapperCombinationWiseMetaDataInformation);
						}
					}

					Pair<MapperCombination, MetaDataInfo[]>[] mapperCombinationWiseMetaDataInformationArr = 
							mapperCombinationWiseMetaDataInformationList
							.toArray(new Pair[mapperCombinationWiseMetaDataInformationList.size()]);

					Long startTime3 = System.currentTimeMillis();

					/*
					 * Ranks the metadatainformation and select the top 'number of columns' columns
					 */
					Integer maxColumns = getMaxColumns(nextColumnEntity, partialEnteredQuery, columnsCount);

					RankingEngineInterface rankingEngineInterface = RAZUtil.getRankingEngineImpl(zdbid, clusterID,
							httpServletRequest);

					// Ranks the candidates of every combination for one entity in a single call.
					// This pair-array overload also receives the cap.
					MetaDataInfo[] rankedNextEntityMetaDataInformation = rankingEngineInterface
							.getRankedSuggestions(mapperCombinationWiseMetaDataInformationArr, nextColumnEntity,
									maxColumns, zdbid, clusterID, httpServletRequest);

					Long endTime = System.currentTimeMillis();

					totalRankingTime += (endTime - startTime3);

					/*
					 * Add the ranked and refined metadatainformation to list
					 */
					nextEntityWiseMetaDataInformation.put(nextColumnEntity, rankedNextEntityMetaDataInformation);
				}
			} else {

				// An empty RAZ array means there are no mapper combinations, so every fetch below
				// passes null in their place.
				for (String entity : TemplateConstants.DISPLAY_COLUMN_ENTITIES) {

					// The "column" entity is taken straight from the data model, capped by count,
					// without templates or group info; a word being typed keeps the columns it
					// starts, as it does for the other entities.
					if (entity.equals("column")) {

						// With nothing typed, the first columnsCount columns come from the data
						// model, or the default cap if columnsCount is null. With typed text, the
						// lowercased text filters the columns instead, using empty group info.
						MetaDataInfo[] rankedNextEntityMetaDataInformation  = partialEnteredQuery == null ?
								getColumnsForSuggestion(zdbid, clusterID, columnsCount,
										httpServletRequest) : EntityColumnsFinder.getEntityWiseMetaDataInformation(null, ASUtil.convertToLowerCase(partialEnteredQuery),
										asSpans, entity, new HashMap<>(), columnsCount, zdbid, clusterID, tableID, httpServletRequest);

						nextEntityWiseMetaDataInformation.put(entity, rankedNextEntityMetaDataInformation);
					}

					else {

						List<String> nextTemplateForColumnEntity = columnEntityVSTemplates.get(entity);

						String refinedPartialEnteredQuery = null;

						Map<String, List<GroupInfo>> templateWiseGroupInfoList = new HashMap<String, List<GroupInfo>>();

						// Unlike the combination path, group info and the refined partial text are
						// used only when exactly one template matches. With two or more templates,
						// both stay at their defaults, yet the fetch below still runs.
						if (nextTemplateForColumnEntity != null && nextTemplateForColumnEntity.size() == 1) {

							String template = nextTemplateForColumnEntity.get(0);

							// Get groupInfo
							if (templateWiseEntitiesGroupResult != null) {

								EntitiesGroupResult entitiesGroupResult = templateWiseEntitiesGroupResult
										.get(template);

								if (entitiesGroupResult != null) {

									templateWiseGroupInfoList = entitiesGroupResult.getTemplateWiseGroupedData();
								}

							}

							String[] templateTokens = ASUtil.splitByWhiteSpace(template);

							refinedPartialEnteredQuery = ASUtil.getPartialEnteredColumnEntity(templateTokens,
									partialEnteredQuery);
						}

						Long startTime2 = System.currentTimeMillis();

						/*
						 * Gets the entity wise meta data information
						 */
						MetaDataInfo[] tempNextEntityMetaDataInformation = EntityColumnsFinder
								.getEntityWiseMetaDataInformation(null, refinedPartialEnteredQuery, asSpans, 
										entity, templateWiseGroupInfoList, columnsCount, zdbid, clusterID,
										tableID, httpServletRequest);

						Long endTime = System.currentTimeMillis();

						totalTimeToGetNextColumns += (endTime - startTime2);


						Integer maxColumns = getMaxColumns(entity, partialEnteredQuery, columnsCount);

						RankingEngineInterface rankingEngineInterface = RAZUtil.getRankingEngineImpl(zdbid, clusterID,
								httpServletRequest);

						// This overload ranks only this entity's array, with no combination
						// attached.
						MetaDataInfo[] rankedNextEntityMetaDataInformation = rankingEngineInterface
								.getRankedSuggestions(tempNextEntityMetaDataInformation,
										zdbid, clusterID, httpServletRequest);

						nextEntityWiseMetaDataInformation.put(entity, rankedNextEntityMetaDataInformation);
					}
				}
			}
		}

		Long endTime = System.currentTimeMillis();

		NLPTracer.endMethodAction("ColumnEntityValuesFinder.getColumnEntityValues", new StringTrace(""), 
				startTime, endTime, TimeNotation.MILLI_SECOND, Boolean.FALSE);

		return nextEntityWiseMetaDataInformation;
	}

	/**
	 * Get columns
	 * 
	 * @param dbID
	 * @param maxColumns
	 * @param request
	 * @return
	 */
	public static MetaDataInfo[] getColumnsForSuggestion(Long dbID, Integer maxColumns,
			HttpServletRequest request){

		// Passes a null cluster ID, so the data model is asked without a cluster.
		return getColumnsForSuggestion(dbID, null, maxColumns, request);
	}

	/**
	 * Get columns
	 * 
	 * @param dbID
	 * @param clusterID
	 * @param maxColumns
	 * @param request
	 * @return
	 */
	public static MetaDataInfo[] getColumnsForSuggestion(Long dbID, Long clusterID, Integer maxColumns,
			HttpServletRequest request){

		// Starts as an empty array, so a failed fetch below still leaves something to trim.
		MetaDataInfo[] metaDataInfoArr = new MetaDataInfo[0];

		try{

			metaDataInfoArr = DataModelAPI.getAllColumns(dbID, clusterID, Boolean.TRUE, request);
		}catch(Exception e){

			// The exception is logged and not thrown again, so callers get an empty array and
			// never see the failure.
			LOGGER.log(Level.SEVERE, "Exception occured while finding the columns", e);
		}

		// The partial query is null, so this returns maxColumns unchanged or, when maxColumns is
		// null, the "column" default.
		maxColumns = getMaxColumns("column", null, maxColumns);

		if(metaDataInfoArr != null && maxColumns != null){

			List<MetaDataInfo> refinedMetaDataInfo = new ArrayList<MetaDataInfo>();

			// Keeps the leading columns in the order the data model returned them. For example, 40
			// columns with a cap of 10 give the first 10, and 3 columns with a cap of 10 give all
			// 3.
			for(int i = 0 ; i < maxColumns && i <metaDataInfoArr.length ; i++){

				refinedMetaDataInfo.add(metaDataInfoArr[i]);
			}

			return refinedMetaDataInfo.toArray(new MetaDataInfo[refinedMetaDataInfo.size()]);
		}

		// Reached only when the data model returned null or no cap could be found.
		return new MetaDataInfo[0];
	}

	/**
	 * Max columns
	 * 
	 * @param entity
	 * @param partialEnteredQuery
	 * @return
	 */
	private static Integer getMaxColumns(String entity, String partialEnteredQuery, Integer maxColumns){

		// Any typed text, even an empty string, returns null, which leaves the number of results
		// uncapped.
		if(partialEnteredQuery != null){
			return null;
		}

		if(maxColumns != null){
			return maxColumns;
		}

		// A caller-given count takes precedence over this per-entity default. Unknown entity names
		// fall back to the general column limit.
		return AssociatedColumnDetailsFinderUtil.getMaxColumnsForEntity(entity);
	}
}
