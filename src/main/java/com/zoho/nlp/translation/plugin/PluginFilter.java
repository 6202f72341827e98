package com.zoho.nlp.translation.plugin;

/**
 * A filter in the form one host product understands, made by an {@link AbstractPlugin} from a
 * translated criteria (for reports: ReportsFilter).
 */
public interface PluginFilter {
}
