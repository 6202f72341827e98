package com.zoho.nlp.translation.plugin.reports;

import com.zoho.nlp.translation.datastructure.StandardCriteria;
import com.zoho.nlp.translation.datastructure.date.DateCriteria;
import com.zoho.nlp.translation.datastructure.numeric.NumericCriteria;
import com.zoho.nlp.translation.datastructure.string.StringCriteria;
import com.zoho.nlp.translation.datastructure.string.StringIndvCriteria;
import com.zoho.nlp.translation.datastructure.topbot.TopBottomCriteria;
import com.zoho.nlp.translation.plugin.AbstractPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Report filters for each kind of criteria. The result is always a ReportsFilter[], which callers
 * cast the plugin filters to.
 */
public class ReportsPlugin extends AbstractPlugin {

    private static final Logger LOGGER = Logger.getLogger(ReportsPlugin.class.getName());

    public static final String ACTUAL_FUNCTION = "actual";
    public static final String INDIVIDUAL_VALUES_FILTER_TYPE = "individualvalues";
    public static final String RANGE_FILTER_TYPE = "range";
    public static final String RANKING_FILTER_TYPE = "ranking";
    public static final String RANKING_PCT_FILTER_TYPE = "rankingpct";

    @Override
    public ReportsFilter[] getFilters(StandardCriteria standardCriteria, TimeZone timeZone, Locale locale) {
        if (standardCriteria instanceof StringCriteria) {
            return getStringFilters((StringCriteria) standardCriteria);
        } else if (standardCriteria instanceof NumericCriteria) {
            return new ReportsNumericPlugin().pluginOperation((NumericCriteria) standardCriteria);
        } else if (standardCriteria instanceof TopBottomCriteria) {
            return getTopBottomFilters((TopBottomCriteria) standardCriteria);
        } else if (standardCriteria instanceof DateCriteria) {
            return getDateFilters((DateCriteria) standardCriteria);
        }
        LOGGER.log(Level.FINE, "No report filter for criteria {0}", standardCriteria);
        return new ReportsFilter[0];
    }

    /**
     * One "actual" / "individualvalues" filter per value as ReportsStringPlugin makes them,
     * included or excluded as its criterion is (a NOT EQUALS value is excluded); that class also
     * holds the column-data helpers of the interpretation, which translation does not need.
     */
    private ReportsFilter[] getStringFilters(StringCriteria stringCriteria) {
        List<ReportsFilter> filters = new ArrayList<>();
        if (stringCriteria.getStringCriteria() != null) {
            for (StringIndvCriteria stringIndvCriteria : stringCriteria.getStringCriteria()) {
                filters.add(new ReportsFilter(ACTUAL_FUNCTION, INDIVIDUAL_VALUES_FILTER_TYPE, stringIndvCriteria.getStringValue(), stringIndvCriteria.isCriteriaIncluded()));
            }
        }
        return filters.toArray(new ReportsFilter[filters.size()]);
    }

    /**
     * One ranking filter whose value is the criteria text, e.g. "TOP 5"; a percentage count gives
     * a "rankingpct" filter.
     */
    private ReportsFilter[] getTopBottomFilters(TopBottomCriteria topBottomCriteria) {
        if (topBottomCriteria.getTypeTopBottom() == null || topBottomCriteria.getValue() == null) {
            return new ReportsFilter[0];
        }
        String filterType = (topBottomCriteria.getTopBottomValueType() == TopBottomCriteria.TopBottomValueType.PERCENTAGE) ? RANKING_PCT_FILTER_TYPE : RANKING_FILTER_TYPE;
        String value = topBottomCriteria.getTypeTopBottom() + " " + topBottomCriteria.getValue();
        return new ReportsFilter[]{new ReportsFilter(null, filterType, value, Boolean.TRUE)};
    }

    /**
     * One range filter per date or date range, valued "<start> to <end>" as the criteria prints
     * them.
     */
    private static ReportsFilter[] getDateFilters(DateCriteria dateCriteria) {
        List<ReportsFilter> filters = new ArrayList<>();
        for (String range : dateCriteria.toString().split("\n")) {
            if (!range.trim().isEmpty()) {
                filters.add(new ReportsFilter(null, RANGE_FILTER_TYPE, range.trim(), Boolean.TRUE));
            }
        }
        return filters.toArray(new ReportsFilter[filters.size()]);
    }
}
