/*
 * Binds a list of repeated <meta> elements through JAXB field access and compares two lists by
 * content, so that listing the same entries in another order still counts as a match. Equality and
 * hashing both build the same set of each entry's toString form.
 */
package com.zoho.nlp.insights.narration.xml;

import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class MetaSet implements Cloneable
{
	/**
	 * Filled from repeated <meta> children, and left null when there are none.
	 */
	@XmlElement(name = "meta")
	private Meta[] meta;

	public void setMeta(Meta[] meta) {
		this.meta = meta;
	}

	public Meta[] getMeta() {
		return meta;
	}

	/**
	 * Set equality over toString forms. Order and duplicates are ignored, and a null array equals
	 * an empty one.
	 */
	@Override
	public boolean equals(Object obj) 
	{
		if(obj != null && obj instanceof MetaSet)
		{
			Meta[] targetMeta = ((MetaSet) obj).getMeta();
			
			Set<String> parentMetaStr = new HashSet<>();
			if(this.meta != null)
			{
				for(Meta indvMeta : this.meta)
				{
					parentMetaStr.add(indvMeta.toString());
				}
			}
			
			Set<String> targetMetaStr = new HashSet<>();
			if(targetMeta != null)
			{
				for(Meta indvMeta : targetMeta)
				{
					targetMetaStr.add(indvMeta.toString());
				}
			}
			
			// Checking containment both ways gives set equality. For example, entries whose
			// strings are a, b, a match entries b, a.
			if(parentMetaStr.containsAll(targetMetaStr) && targetMetaStr.containsAll(parentMetaStr))
			{
				return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}

	@Override
	public int hashCode() 
	{
		// A null array hashes to 5*47 = 235.
		int hash = 5;
		Set<String> metaStr = new HashSet<>();
		if(this.meta != null)
		{
			for(Meta indvMeta : this.meta)
			{
				metaStr.add(indvMeta.toString());
			}
		}
		// An empty array gives an empty set with hash 0, so it also hashes to 235, the same as
		// null. This keeps equal objects on equal hashes.
		hash = 47 * hash + metaStr.hashCode();
		return hash;
	}
}
