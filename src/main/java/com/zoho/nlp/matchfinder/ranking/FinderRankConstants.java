package com.zoho.nlp.matchfinder.ranking;

/**
 * Declares a class with no fields or methods in the ranking package.
 */
public class FinderRankConstants {
}
