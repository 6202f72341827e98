/*
 * Searches views by keyword through the reports processor from NLPUtil, one module level of the
 * searchable metadata at a time, last level first. A level with exactly one hit turns the report
 * ids inside that view into the filter for the next level, and any other count stops the walk. The
 * kept id-to-title pairs are ordered by title length, and a shortest title as long as the keyword
 * becomes the direct match. The request context and database id are read from NLPThreadLocal.
 */
package com.zoho.nlp.viewsmetadata;

import com.zoho.nlp.conversation.skills.ExtractReportsInfoAPIInterface;
import com.zoho.nlp.conversation.skills.action.ActionSkillMatchesHandler;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZASearchAPIServiceHandler implements ViewsMetaDataProcessor {

    private static final Logger LOGGER = Logger.getLogger(ZASearchAPIServiceHandler.class.getName());

    /**
     * The result always has "partialMatches" and has "directMatches" only on a length match; any
     * failure yields an empty partial set.
     */
    private static HashMap<String, HashMap<String, String>> getViewIdVsTitle(SearchableViewsMetaData searchableViewsMetaData) {
        HashMap<String, HashMap<String, String>> finalOutput = new HashMap<>();
        HashMap<String, String> viewIdVsTitle = new HashMap<>();
        String searchTerm = "";
        try {
            // Only the first top-level key is used; an empty map makes next() throw, and the catch
            // turns that into an empty result.
            String mainModule = searchableViewsMetaData.getViewsMetaDataInfo().keySet().iterator().next();
            LinkedHashMap<String, LinkedHashMap<String, String>> moduleWiseInfo = searchableViewsMetaData.getViewsMetaDataInfo().get(mainModule);
            List<String> moduleWiseKeys = new ArrayList<>(moduleWiseInfo.keySet());
            // Reversed so the last inserted level is searched first, and that first search runs
            // with an empty filter.
            Collections.reverse(moduleWiseKeys);
            ArrayList<String> viewsInMatchedViewId = new ArrayList<>();
            for (String moduleWiseKey : moduleWiseKeys) {
                Map<String, String> moduleInfo = moduleWiseInfo.get(moduleWiseKey);
                // The first entry's value is the keyword; searchTerm keeps the last one searched
                // for the length test after the loop.
                searchTerm = moduleInfo.get(moduleInfo.keySet().iterator().next());
                ExtractReportsInfoAPIInterface extractsReportsInfo = NLPUtil.getProcessorInstance();
                JSONObject config = new JSONObject();
                config.put("keyword", searchTerm);
                config.put("viewTypes", getViewInfoValue(moduleWiseKey));
                config.put("sortedColumn", 0);
                ArrayList<Object[]> matchedViews = extractsReportsInfo.getMatchesForReportsData(NLPThreadLocal.getAttribute("NLP_THREADLOCAL_REQUEST_CONTEXT"), (Long) NLPThreadLocal.getAttribute("NLP_THREADLOCAL_DB_ID"), config);
                // If the lone hit is outside the current filter the map is empty, so next() throws
                // and the catch clears the result.
                if (matchedViews.size() == 1) {
                    viewIdVsTitle = getViewInfoForMatchedView(matchedViews, viewsInMatchedViewId);
                    String matchedViewId = viewIdVsTitle.keySet().iterator().next();
                    viewsInMatchedViewId = extractsReportsInfo.getReportIdsInDashboard(NLPThreadLocal.getAttribute("NLP_THREADLOCAL_REQUEST_CONTEXT"), Long.valueOf(matchedViewId));
                } else {
                    // Zero or several hits stop the walk with that level's filtered matches; if
                    // every level has one hit, the loop instead ends holding the last single view.
                    viewIdVsTitle = getViewInfoForMatchedView(matchedViews, viewsInMatchedViewId);
                    break;
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while finding matches from hitting Analytics Search API", ex);
            viewIdVsTitle = new HashMap<>();
        }
        // Shortest title first: titles "Sales" and "Sales by Region" with keyword "sales" make
        // "Sales" (5 = 5) the direct match.
        viewIdVsTitle = viewIdVsTitle.entrySet().stream()
                .sorted(Comparator.comparing(entry -> entry.getValue().length()))
                .collect(LinkedHashMap::new,
                        (map, entry) -> map.put(entry.getKey(), entry.getValue()),
                        Map::putAll);
        // Only lengths are compared, not text.
        if (!viewIdVsTitle.isEmpty() && viewIdVsTitle.get(viewIdVsTitle.keySet().iterator().next()).length() == searchTerm.length()) {
            HashMap<String, String> directMatch = new HashMap<>();
            directMatch.put(viewIdVsTitle.keySet().iterator().next(), viewIdVsTitle.get(viewIdVsTitle.keySet().iterator().next()));
            finalOutput.put("directMatches", directMatch);
            viewIdVsTitle.remove(viewIdVsTitle.keySet().iterator().next());
            finalOutput.put("partialMatches", viewIdVsTitle);
        } else {
            finalOutput.put("partialMatches", viewIdVsTitle);
        }
        return finalOutput;
    }

    /**
     * Any other module gives an empty array.
     */
    private static JSONArray getViewInfoValue(String module) {
        JSONArray moduleIdArr = new JSONArray();
        switch (module) {
            case "report":
                moduleIdArr = new JSONArray(Arrays.asList(new Integer[]{2, 3, 4, 5}));
                break;
            case "dashboard":
                moduleIdArr.put(7);
                break;
        }
        return moduleIdArr;
    }

    /**
     * Element 0 is the id and element 1 the String title; an empty filter keeps every row, and a
     * repeated id keeps the last title.
     */
    private static HashMap<String, String> getViewInfoForMatchedView(ArrayList<Object[]> matchedViews, ArrayList<String> viewsInMatchedViewId) {
        HashMap<String, String> matchedViewInfo = new HashMap<>();
        for (Object[] info : matchedViews) {
            if (viewsInMatchedViewId.isEmpty() || viewsInMatchedViewId.contains(String.valueOf(info[0]))) {
                matchedViewInfo.put(String.valueOf(info[0]), (String) info[1]);
            }
        }
        return matchedViewInfo;
    }

    @Override
    public ViewsMetaDataHolder loadData(DBDetails dbDetails) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public HashMap<String, HashMap<String, String>> searchData(ActionSkillMatchesHandler actionSkillMatchesHandler, QueryDetails queryDetails, DBDetails dbDetails, DBDetails actionSkillDBDetails, SearchableViewsMetaData finalSearchableObject) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
