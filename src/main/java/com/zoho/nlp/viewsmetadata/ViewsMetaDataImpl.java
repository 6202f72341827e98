package com.zoho.nlp.viewsmetadata;

import com.zoho.nlp.datamodel.meta.DBMetaFactory;
import com.zoho.nlp.matchfinder.data.TreeDataInterface;

/**
 * Tree data source of the views metadata trie. Its entries carry the meta dictionary types that
 * TrieServiceHandler takes from the data model's meta dictionary, so the type names come from
 * there as well.
 */
public class ViewsMetaDataImpl<T> implements TreeDataInterface<T> {

	@Override
	public String getDictType(byte dictType) {
		return DBMetaFactory.getDBMetaImpl().getDictType(dictType);
	}

	/**
	 * The trie keeps no text per id: a view id holder carries ids only, and the titles stay in
	 * ViewsMetaDataHolder. So there is no original text to give (null), as for the other data
	 * sources without stored text.
	 */
	@Override
	public String getData(T dataId, short synonymIndex) {
		return null;
	}

	@Override
	public byte getStemmedMatchCategory(byte matchCategory) {
		return matchCategory;
	}
}
