/*
 * A tree leaf for database data values, storing its ID holder, token count, position, category and
 * types. getMem adds a fixed 36 to the ID holder's estimate, and clone deep-copies the ID holder
 * and the types array.
 */
package com.zoho.nlp.matchfinder.dbdata;

import com.zoho.nlp.treedatastructure.AbstractIDHolder;
import com.zoho.nlp.treedatastructure.Leaf;

import java.io.Serializable;

public class DBDataLeaf extends Leaf implements Serializable,Cloneable
{
	public DBDataLeaf(AbstractIDHolder idHolder,byte colTokensCount,byte targetTokenPos,byte matchCategory,byte[] dbMetaTypes)
	{
		super(idHolder,colTokensCount,targetTokenPos,matchCategory,dbMetaTypes);
	}
	
	@Override
	public int getMem() 
	{
		return 36 + getID().getMem();	
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException 
	{
		AbstractIDHolder clonedAbstractIDHolder = (AbstractIDHolder) this.idHolder.clone();
		byte[] clonedDictTypes = (byte[]) this.dictTypes.clone();
		return new DBDataLeaf(clonedAbstractIDHolder, this.actualTokensCount,this.targetTokenPos,this.matchCategory,clonedDictTypes);
	}
}
