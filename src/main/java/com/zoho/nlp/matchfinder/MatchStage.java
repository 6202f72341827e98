package com.zoho.nlp.matchfinder;

/**
 * The stage a dictionary match was found in, for table and column matches
 * (dbmeta.DBMetaMatchSubStage) and column value matches (dbdata.DBDataMatchStage) alike.
 */
public interface MatchStage {
}
