package com.zoho.nlp.finder.ranking;

/**
 * Declares no members.
 */
public class FinderRankConstants {
}
