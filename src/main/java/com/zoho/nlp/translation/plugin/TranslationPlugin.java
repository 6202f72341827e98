package com.zoho.nlp.translation.plugin;

import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.translation.datastructure.StandardCriteria;
import com.zoho.nlp.translation.plugin.calendar.CalendarDatePlugin;
import com.zoho.nlp.translation.plugin.reports.ReportsPlugin;
import com.zoho.nlp.translation.plugin.reports.SearchPlugin;
import com.zoho.nlp.translation.plugin.search.SearchDatePlugin;

import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Logger;

/**
 * Picks the plugin for a {@link ZohoPlugin} value and uses it to convert a standard criteria into plugin filters.
 */
public class TranslationPlugin {

    private static final Logger LOGGER = Logger.getLogger(TranslationPlugin.class.getName());

    /**
     * ZOHO_RECRUIT has no case in getZohoPlugin, so requesting it throws IllegalArgumentException.
     */
    public enum ZohoPlugin {ZOHO_REPORTS, ZOHO_SEARCH, ZOHO_RECRUIT, ZOHO_CALENDAR, ZOHO_NLP_SEARCH};

    /**
     * Translates the given standard criteria to a plugin filter
     * @param zohoPlugin Represents the plugin for which the filter must be translated
     * @param standardCriteria Represents the standard criteria which must be converted to plugin filter
     * @param timeZone Represents the time zone of the user in question
     * @param locale Represents the locale of the user in question
     * @return Returns the filters converted from the standard criteria
     */
    public PluginFilter[] transformFilter(ZohoPlugin zohoPlugin, StandardCriteria standardCriteria, TimeZone timeZone, Locale locale){
        NLPTracer.startMethodAction("TranslationPlugin.transformFilter", new StringTrace(""));
        // A new plugin instance is created on every call. An IllegalArgumentException for a null
        // or unsupported plugin leaves this method after the start trace, so no end trace is
        // recorded.
        AbstractPlugin plugin = getZohoPlugin(zohoPlugin);
        final PluginFilter[] pluginFilter = plugin.getFilters(standardCriteria, timeZone, locale);
        NLPTracer.endMethodAction("TranslationPlugin.transformFilter", new StringTrace(Arrays.toString(pluginFilter)));
        return pluginFilter;
    }

    /**
     * Returns the corresponding abstract plugin object for the {@link ZohoPlugin} value
     * @param zohoPlugin Represents the plugin type
     * @return Returns the abstract plugin for the plugin type
     */
    private AbstractPlugin getZohoPlugin(final ZohoPlugin zohoPlugin) {
        // This check must come before the switch, because switching on a null enum throws
        // NullPointerException instead of this message.
        if (null == zohoPlugin) {
            throw new IllegalArgumentException("plugin not designed");
        }
        switch (zohoPlugin) {
            case ZOHO_REPORTS: {
                return new ReportsPlugin();
            }
            case ZOHO_SEARCH: {
              return new SearchPlugin();
            }
            case ZOHO_CALENDAR: {
                return new CalendarDatePlugin();
            }
			// The NLP search value maps to the date plugin, not to the plugin used for
			// ZOHO_SEARCH.
			case ZOHO_NLP_SEARCH: {
				return new SearchDatePlugin();
			}
            default:
                throw new IllegalArgumentException("plugin not designed");
        }
    }
}
