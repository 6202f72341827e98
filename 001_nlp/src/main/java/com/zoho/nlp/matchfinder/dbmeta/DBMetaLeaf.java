/*
 * A tree leaf for database metadata entries. getMem adds a fixed 34 to the ID holder's estimate,
 * and clone builds a new leaf from copies of the ID holder and the types array, so the clone
 * shares neither with the original.
 */
package com.zoho.nlp.matchfinder.dbmeta;

import com.zoho.nlp.treedatastructure.AbstractIDHolder;
import com.zoho.nlp.treedatastructure.Leaf;

import java.io.Serializable;

public class DBMetaLeaf extends Leaf implements Serializable
{
	public DBMetaLeaf(AbstractIDHolder idHolder,byte colTokensCount,byte targetTokenPos,byte matchCategory, byte[] dictTypes){
		super(idHolder,colTokensCount,targetTokenPos,matchCategory,dictTypes);
	}

	@Override
	public int getMem() 
	{
		int mem=34;//2+4+4+4+4+8+8
		mem+=getID().getMem();
		return mem;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		AbstractIDHolder clonedAbstractIDHolder=(AbstractIDHolder)idHolder.clone();
		byte[] clonedDictTypes=dictTypes.clone();
		return new DBMetaLeaf(clonedAbstractIDHolder,actualTokensCount,targetTokenPos,matchCategory,clonedDictTypes);
	}

}
