package com.zoho.nlp.raz.datamodelprocessor.columnmatcher;

import com.zoho.nlp.MetaDataInfo;

/**
 * Pairs a match type with its metadata. The array is stored as passed, not copied.
 */
public class PhraseMatchInfo
{

	private PhraseMatchType phraseMatchType;
	private MetaDataInfo[] metaDataInfoArr;

	public PhraseMatchInfo( PhraseMatchType phraseMatchType, MetaDataInfo[] metaDataInfoArr )
	{
		this.phraseMatchType = phraseMatchType;
		this.metaDataInfoArr = metaDataInfoArr;
	}
}
