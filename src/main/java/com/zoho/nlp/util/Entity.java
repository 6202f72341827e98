package com.zoho.nlp.util;

import com.zoho.nlp.MetaDataInfo;

import java.util.List;

import opennlp.tools.util.Span;

/**
 * An entity of a query (a column of an interpreted query, or an entity of the query details): the
 * spans of the tokens it came from and the metadata it was matched to.
 */
public interface Entity {

    List<Span> getSpans();

    MetaDataInfo[] getMetas();
}
