package com.zoho.nlp.raz.datamodelprocessor.columnmatcher;

import com.zoho.nlp.datamodel.meta.MetaDataInformation;

/**
 * Pairs a match type with its metadata. The array is stored as passed, not copied.
 */
public class PhraseMatchInfo
{

	private PhraseMatchType phraseMatchType;
	private MetaDataInformation[] metaDataInfoArr;

	public PhraseMatchInfo( PhraseMatchType phraseMatchType, MetaDataInformation[] metaDataInfoArr )
	{
		this.phraseMatchType = phraseMatchType;
		this.metaDataInfoArr = metaDataInfoArr;
	}
}
