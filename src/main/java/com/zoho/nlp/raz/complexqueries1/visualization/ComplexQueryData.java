/*
 * Holds one processed complex query, meaning its details, its meta and its computation result, and
 * serializes them to JSON. toJSON takes the limit and sort from static query details before
 * rendering the computation result, so the output format's limit and sort are passed to the
 * result's toJSON. A result JSON supplied through setComputationResultJSON replaces that rendered
 * result.
 */
package com.zoho.nlp.raz.complexqueries1.visualization;

import com.zoho.nlp.computationengine.ComputationResult;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;
import com.zoho.nlp.raz.complexqueries1.ComplexQueryMeta;
import com.zoho.nlp.raz.complexqueries1.extraction.CQStaticQueryDetails;
import com.zoho.nlp.raz.complexqueries1.extraction.ComplexQueryDetails;
import com.zoho.nlp.raz.complexqueries1.util.ComplexQueryUtil;

import org.json.JSONObject;

public class ComplexQueryData {

	private final ComplexQueryDetails complexQueryDetails;
	private final ComplexQueryMeta complexQueryMeta;
	private final ComputationResult computationResult;

	/**
	 * This is the only mutable field; when it is set, it takes precedence over computationResult
	 * under the result key.
	 */
	private JSONObject computationResultJSON;

	public ComplexQueryData(ComplexQueryDetails complexQueryDetails, ComplexQueryMeta complexQueryMeta,
			ComputationResult computationResult) {
		this.complexQueryDetails = complexQueryDetails;
		this.complexQueryMeta = complexQueryMeta;
		this.computationResult = computationResult;
	}

	public ComplexQueryDetails getComplexQueryDetails() {
		return complexQueryDetails;
	}

	public ComplexQueryMeta getComplexQueryMeta() {
		return complexQueryMeta;
	}

	public JSONObject toJSON() {
		// Both stay null unless the details are static, carry a concept and have an output format;
		// a null limit is still passed to computationResult.toJSON.
		Integer limit = null;
		Sort sort = null;

		JSONObject complexQueryDataJSON = new JSONObject();

		if (complexQueryMeta != null) {
			JSONObject metaJSON = complexQueryMeta.toJSON();
			if (metaJSON != null) {
				complexQueryDataJSON.put("meta", metaJSON);
			}
		}

		if (complexQueryDetails != null && complexQueryDetails instanceof CQStaticQueryDetails) {
			CQStaticQueryDetails cqStaticQueryDetails = (CQStaticQueryDetails) complexQueryDetails;
			JSONObject complexQueryDetailsJSON = new JSONObject();
			if (cqStaticQueryDetails.getConcept() != null) {
				complexQueryDetailsJSON.put("concept", cqStaticQueryDetails.getConcept().name());
				if (cqStaticQueryDetails.getOutputFormat() != null) {
					limit = cqStaticQueryDetails.getOutputFormat().getLimit();
					sort = ComplexQueryUtil.getSortFromSortType(cqStaticQueryDetails.getOutputFormat().getSortType());
					JSONObject outputFormatJSON = cqStaticQueryDetails.getOutputFormat().toJSON();
					if (outputFormatJSON != null) {
						complexQueryDetailsJSON.put("output_format", outputFormatJSON);
					}
				}
			}
			// query_details is written for every static details object, even as {} when the
			// concept is null.
			complexQueryDataJSON.put("query_details", complexQueryDetailsJSON);
		}

		if (computationResult != null) {
			JSONObject computationResultJSONObject = null;
			if (sort == null) {
				computationResultJSONObject = computationResult.toJSON(limit);
			} else {
				computationResultJSONObject = computationResult.toJSON(limit, sort);
			}
			complexQueryDataJSON.put("result", computationResultJSONObject);
		}

		// Runs after the computed result, so JSONObject.put overwrites the result key with this
		// preset value.
		if (computationResultJSON != null) {
			complexQueryDataJSON.put("result", computationResultJSON);
		}

		return complexQueryDataJSON;
	}

	public JSONObject getComputationResultJSON() {
		return computationResultJSON;
	}

	public void setComputationResultJSON(JSONObject computationResultJSON) {
		this.computationResultJSON = computationResultJSON;
	}

}
