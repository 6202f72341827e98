/*
 * Pairs a phrase's match type with the array of columns or tables that the phrase matched.
 */
package com.zoho.nlp.raz.datamodelprocessor.columnmatcher;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.matchfinder.MatchType;

public class PhraseMatchInfo
{

	private MatchType phraseMatchType;
	private MetaDataInfo[] metaDataInfoArr;

	public PhraseMatchInfo( MatchType phraseMatchType, MetaDataInfo[] metaDataInfoArr )
	{
		this.phraseMatchType = phraseMatchType;
		this.metaDataInfoArr = metaDataInfoArr;
	}
}
