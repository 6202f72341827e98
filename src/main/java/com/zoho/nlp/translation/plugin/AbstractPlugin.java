package com.zoho.nlp.translation.plugin;

import com.zoho.nlp.translation.datastructure.StandardCriteria;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Turns a translated criteria into the filters of one host product.
 */
public abstract class AbstractPlugin {

    /**
     * Returns an empty array for a criteria the plugin has no filter for.
     */
    public abstract PluginFilter[] getFilters(StandardCriteria standardCriteria, TimeZone timeZone, Locale locale);
}
