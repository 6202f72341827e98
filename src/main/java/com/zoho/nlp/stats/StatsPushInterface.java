package com.zoho.nlp.stats;

/**
 * Type of the class named by property RAZ_STATSPUSH_CLASS_TYPE, which the host supplies to push
 * the recorded stats.
 */
public interface StatsPushInterface {
}
