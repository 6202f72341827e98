/*
 * Abstract interpreter contract, with an implementation supplied by NLPUtil. NLPInterpreterUtil
 * uses it for two steps: picking the spans that stay fixed on each later pass, and turning the
 * final ranked details into queries.
 */
package com.zoho.nlp.interpreter;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.NLPDetails;
import com.zoho.nlp.NLPRequestContext;
import com.zoho.nlp.datamodel.meta.NLPCluster;
import com.zoho.nlp.datamodel.meta.RelationalInformation;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.mapper.EntityInfo;
import com.zoho.nlp.mapper.MapperCombination;
import com.zoho.nlp.query.NLPQuery;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.querydetails.Sentence;
import com.zoho.nlp.unstructured.StrQryInfo;

import java.util.Map;

import opennlp.tools.util.Span;

public abstract class NLPInterpreter extends NLPRequestContext {

	public abstract RelationalInformation getRelationalInformation(EntityInfo verbEI[],
			NLPCluster nlpCluster);
	
	public abstract Integer getMinCharactersToMatchForSpellingCorrection() ;

	/**
	 * NLPInterpreterUtil treats the keys of the returned map as already identified spans and also
	 * passes the whole map on to processSentence.
	 */
	public abstract Map<Span, MetaDataInfo[]> getPreferredSpanMetaDataInfoForMultiPass(Sentence sentence,
			MapperCombination bestMapperCombination);

	public abstract NLPQuery[] generateNLPQuery(QueryDetails queryDetails, NLPDetails[] nlpDetailsArray,
			Boolean detectVisualization, DBDetails dbDetails);


	public abstract StrQryInfo getStrQryInfo(String tokens[], opennlp.tools.util.Span nerSpans[], opennlp.tools.util.Span[] chunkSpans, Boolean fomUnstruturedFlow,DBDetails dbDetails);

}
