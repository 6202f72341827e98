package com.zoho.nlp.raz.interpretation.explicitentities;

import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.dataholder.CriteriaInfo;
import com.zoho.nlp.dataholder.DimensionInfo;
import com.zoho.nlp.dataholder.MeasureInfo;
import com.zoho.nlp.mapper.MapperCombination;
import com.zoho.nlp.raz.interpretation.CriteriaContent;
import com.zoho.nlp.dataholder.CriteriaInReportsFormat;
import com.zoho.nlp.dbdetails.DBDetails;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * The <code>ExplicitEntitiesHandler</code> is responsible to add all explicit entities detected in query to the
 * explicit entity structure.
 * 
 *         The handledExplicitEntities method will do the calling of measure,dimension and criteria entities in qd to
 *         reports entites conversion.
 * 
 */

public class ExplicitEntitiesHandler {

	/**
	 * Insertion-ordered sets, shared by all three handlers and filled in place. Calling
	 * handledExplicitEntities again on the same instance adds to what is already there.
	 */
	private Set<MeasureInfo> measureInfoSet = new LinkedHashSet<MeasureInfo>();
	private Set<DimensionInfo> dimensionInfoSet = new LinkedHashSet<DimensionInfo>();
	private Set<CriteriaInfo> criterionInfoSet = new LinkedHashSet<CriteriaInfo>();

	private static final Logger LOGGER = Logger.getLogger(ExplicitEntitiesHandler.class.getName());

	/**
	 * HandledExplicitEntities method will do the calling of measure,dimension and criteria entities in qd to reports
	 * entites conversion. Criteria are handled first, then measures, then dimensions.
	 * 
	 * @param mapperCombination
	 *            The mapper output.
	 * @param idQDEntityMap
	 *            The QD entity map which contains QDEntity against corresponding id.
	 * @param rawCriteriaVsTranslatedCriteria
	 *            Map of criteria content against its criteria in reports format.
	 * @param dBDetails
	 *            The database the query is asked on.
	 */

	public void handledExplicitEntities(MapperCombination mapperCombination,
			Map<Integer, QDEntityInfo> idQDEntityMap,
			HashMap<CriteriaContent, CriteriaInReportsFormat> rawCriteriaVsTranslatedCriteria, DBDetails dBDetails)
			throws IOException, Exception {

		// Criteria must be filled first because the dimension handler reads criterionInfoSet to
		// replace a date column's ranked functions with the matching criteria function.
		ExplicitCriteriaHandler explicitCriteriaHandler = new ExplicitCriteriaHandler();
		explicitCriteriaHandler.addExplicitCriteriaInfo(mapperCombination, idQDEntityMap, rawCriteriaVsTranslatedCriteria, dimensionInfoSet,
				measureInfoSet, criterionInfoSet, dBDetails);
		ExplicitMeasuresHandler explicitMeasuresHandler = new ExplicitMeasuresHandler();
		explicitMeasuresHandler.addExplicitMeasuresInfo(mapperCombination, idQDEntityMap, dimensionInfoSet,
				measureInfoSet, criterionInfoSet, dBDetails);
		ExplicitDimensionsHandler explicitDimensionsHandler = new ExplicitDimensionsHandler();
		explicitDimensionsHandler.addExplicitDimensionsInfo(mapperCombination, idQDEntityMap, dimensionInfoSet,
				measureInfoSet, criterionInfoSet, dBDetails);


	}

	/**
	 * Gets the explicit criteria info.
	 * 
	 * @return the explicit criteria info
	 */
	public Set<CriteriaInfo> getExplicitCriteriaInfo() {
		// Returns the handler's own set rather than a copy, so changes made by the caller show up
		// here.
		return criterionInfoSet;
	}

	/**
	 * Gets the explicit measures info.
	 * 
	 * @return the explicit measures info
	 */
	public Set<MeasureInfo> getExplicitMeasuresInfo() {
		return measureInfoSet;
	}

	/**
	 * Gets the explicit dimensions info.
	 * 
	 * @return the explicit dimensions info
	 */
	public Set<DimensionInfo> getExplicitDimensionsInfo() {
		return dimensionInfoSet;
	}

}
