/*
 * Holds the per-session views metadata. This is a match-finder model whose tree indexes view text,
 * plus two maps from view ID to title and to report type. The constructor builds an empty model
 * and empty maps, which callers fill through the returned live maps and model.
 */
package com.zoho.nlp.viewsmetadata;

import com.zoho.nlp.interpreter.NLPInterpreter;
import com.zoho.nlp.util.NLPUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ViewsMetaDataHolder implements Serializable {

	private static final long serialVersionUID = 1L;
	private final ViewsMetaDataMatchFinderModel viewsMetaDataMatchFinderModel;
	private final Map<Long, String> viewIdVsTitle;
	private final Map<Long, String> viewIdVsReportType;

	/**
	 * Model key that every holder passes to its ViewsMetaDataMatchFinderModel.
	 */
	public static final String ACTION_DATA_DATAMODEL_KEY = "actionDataModelKey";
	

	public ViewsMetaDataHolder() {

		NLPInterpreter nlpInterpreter = NLPUtil.getNLPInterpreterImpl();
		// The model's minimum character count is one less than the interpreter's
		// spelling-correction minimum; for example, 4 becomes 3.
		this.viewsMetaDataMatchFinderModel = new ViewsMetaDataMatchFinderModel(ACTION_DATA_DATAMODEL_KEY, nlpInterpreter.getMinCharactersToMatchForSpellingCorrection() - 1);
		

		this.viewIdVsTitle = new HashMap<>();
		this.viewIdVsReportType = new HashMap<>();
	}

	public ViewsMetaDataMatchFinderModel getViewsMetaDataMatchFinderModel() {
		return viewsMetaDataMatchFinderModel;
	}

	

	/**
	 * Returns the live map, so entries the caller puts here are what getViewTitleForId reads.
	 */
	public Map<Long, String> getViewIdVsTitle() {
		return viewIdVsTitle;
	}


	public Map<Long, String> getViewIdVsReportType() {
		return viewIdVsReportType;
	}


	/**
	 * Counts only the tree's estimate; the two ID maps are not included.
	 */
	public long getApproxMem() {
		
		return viewsMetaDataMatchFinderModel.getTree().getApproxMemBytes();
	}


	/**
	 * Returns null for a null ID or an unknown ID.
	 */
	public String getViewTypeForId(Long viewId) {

		if (viewId == null || viewIdVsReportType == null || viewIdVsReportType.isEmpty()
				|| !viewIdVsReportType.containsKey(viewId)) {

			return null;
		}

		return  viewIdVsReportType.get(viewId);
	}
	
	public String getViewTitleForId(Long viewId) {

		if (viewId == null || viewIdVsTitle == null || viewIdVsTitle.isEmpty() || !viewIdVsTitle.containsKey(viewId)) {

			return null;
		}

		return  viewIdVsTitle.get(viewId);
	}
}
