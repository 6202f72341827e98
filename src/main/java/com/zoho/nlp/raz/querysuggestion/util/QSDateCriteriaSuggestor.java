/*
 * Builds a short date-criteria phrase, made of a preposition and one sample date value, from a
 * date function name. The function name chooses a criteria type through
 * QueryGeneratorUtils.returnBestFromArray over a QSConstants template array, and the criteria type
 * chooses the preposition. DateCriteriaSuggester then produces values for the single metadata
 * column, and the first value of the first entry is returned.
 */
package com.zoho.nlp.raz.querysuggestion.util;

import com.zoho.nlp.raz.autosuggestion.suggester.SuggestionValueHolder;
import com.zoho.nlp.raz.autosuggestion.suggester.criteria.DateCriteriaSuggester;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.querysuggestion.QSConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class QSDateCriteriaSuggestor {

    public static String criteriaSuggestionFromFunction(String function, MetaDataInfo metaDataInformation, Long dbID,
                Long clusterId, HttpServletRequest request) throws Exception {
        DateCriteriaSuggester dateCriteriaSuggester = new DateCriteriaSuggester();
        Map<MetaDataInfo, SuggestionValueHolder> suggestions = new HashMap<>();
        String criteriaType = "";
        String preposition = "";

        // A null function makes this String switch throw NullPointerException. datetime and
        // fulldate share the day templates, and any unlisted name falls back to relativedate.
        switch (function) {
            case "datetime":
                criteriaType = QueryGeneratorUtils.returnBestFromArray(QSConstants.QSTEMPLATE_DATE_DAY);
                break;
            case "fulldate":
                criteriaType = QueryGeneratorUtils.returnBestFromArray(QSConstants.QSTEMPLATE_DATE_DAY);
                break;
            case "absweek":
                criteriaType = QueryGeneratorUtils.returnBestFromArray(QSConstants.QSTEMPLATE_DATE_WEEK);
                break;
            case "absmonth":
                criteriaType = QueryGeneratorUtils.returnBestFromArray(QSConstants.QSTEMPLATE_DATE_MONTH);
                break;
            case "absquarter":
                criteriaType = QueryGeneratorUtils.returnBestFromArray(QSConstants.QSTEMPLATE_DATE_QUARTER);
                break;
            case "year":
                criteriaType = QueryGeneratorUtils.returnBestFromArray(QSConstants.QSTEMPLATE_DATE_YEAR);
                break;
            default:
                criteriaType = "relativedate";
                break;
        }

        // A criteria type not listed here keeps the empty preposition, as rangedate does on
        // purpose. The phrase then starts with a space. For example, quarter gives "in the " plus
        // the value, and relativedate gives "for " plus the value.
        switch (criteriaType) {
            case "year":
                preposition = "in";
                break;
            case "month_year":
                preposition = "in";
                break;
            case "day_month_year":
                preposition = "on";
                break;
            case "day_year":
                preposition = "on";
                break;
            case "day_month":
                preposition = "on";
                break;
            case "date":
                preposition = "on";
                break;
            case "week_year":
                preposition = "in";
                break;
            case "quarter_year":
                preposition = "in the";
                break;
            case "month":
                preposition = "in";
                break;
            case "quarter":
                preposition = "in the";
                break;
            case "rangedate":
                preposition = "";
                break;
            case "weekname":
                preposition = "on";
                break;
            case "relativedate":
                preposition = "for";
                break;
        }

        // The returned map replaces the empty one passed in. Only the returned map is read.
        suggestions = dateCriteriaSuggester.getDateCriteria(null, criteriaType, new MetaDataInfo[]{metaDataInformation}, new ArrayList<String>(), new HashSet<String>(), null, true, suggestions, dbID, clusterId, request);
        // The loop returns on its first pass. When the map holds several entries, its iteration
        // order decides which column's values are used.
        for (Map.Entry<MetaDataInfo, SuggestionValueHolder> suggestion:suggestions.entrySet()) {
                Set<String> values = suggestion.getValue().getValues();
                StringBuilder criteria = new StringBuilder();
                criteria.append(preposition);
                criteria.append(" ");
                // Takes the first value in the set's iteration order. An empty value set throws
                // ArrayIndexOutOfBoundsException here.
                criteria.append(values.toArray(new String[values.size()])[0]);
                return criteria.toString();
            }

        // Reached only when the suggester returns no entries.
        return null;
    }
}
