/*
 * A DB-metadata leaf for the token tree that adds a memory estimate and a deep copy to Leaf, while
 * the constructor hands all five values unchanged to the superclass.
 */
package com.zoho.nlp.matchfinder.dbmeta;

import com.zoho.nlp.treedatastructure.AbstractIDHolder;
import com.zoho.nlp.treedatastructure.Leaf;

import java.io.Serializable;

/**
 * Represents a Leaf which is to be inserted into TokenTree. 
 *
 */
public class DBMetaLeaf extends Leaf implements Serializable{
	
	public DBMetaLeaf(AbstractIDHolder idHolder, int actualTokensCount, int tokenPos, byte matchCategory, byte[] dictTypes){
		super(idHolder,actualTokensCount,tokenPos,matchCategory,dictTypes);
	}
	
	
	@Override
	public int getMem() {
		// The estimate is a fixed 34 plus whatever the held ID holder reports for itself.
		return 34+ getID().getMem(); 
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// The ID holder and dictTypes array are cloned, so the copy shares neither with this leaf.
		AbstractIDHolder clonedAbstractIDHolder = (AbstractIDHolder) idHolder.clone();
		byte[] clonedDictTypes = dictTypes.clone();
		return new DBMetaLeaf(clonedAbstractIDHolder,actualTokensCount, targetTokenPos, matchCategory, clonedDictTypes);
	}
	
	

}
