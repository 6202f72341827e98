/*
 * Binds the metaSet children into an array and answers membership by a linear scan that uses each
 * element's equals.
 */
package com.zoho.nlp.insights.narration.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class MetaSets implements Cloneable
{
	@XmlElement(name = "metaSet")
	private MetaSet[] metaSetArr;

	public void setMetaSet(MetaSet[] metaSet) {
		this.metaSetArr = metaSet;
	}

	public MetaSet[] getMetaSet() {
		return metaSetArr;
	}
	
	/**
	 * Returns FALSE when the array is null or no element equals the argument; a null element
	 * inside the array would throw NullPointerException.
	 */
	public Boolean containsMeta(MetaSet metaSet)
	{
		if(metaSetArr != null)
		{
			for(MetaSet indvMetaSet : metaSetArr)
			{
				if(indvMetaSet.equals(metaSet))
				{
					return Boolean.TRUE;
				}
			}
		}
		return Boolean.FALSE;
	}
}
