/*
 * Represents a top-or-bottom selection: a direction, a count read as a plain value or as a
 * percentage, and an optional array of per-item criteria. clone copies it and clones each per-item
 * criterion. equals and hashCode treat that array as an unordered set and compare the other three
 * fields by value. An exception inside clone or equals is logged and turned into null or false
 * rather than thrown.
 */
package com.zoho.nlp.translation.datastructure.topbot;

import com.zoho.nlp.translation.datastructure.StandardCriteria;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TopBottomCriteria extends StandardCriteria {
	
	private static final Logger LOGGER = Logger.getLogger(TopBottomCriteria.class.getName());
	
	/**
	 * Says how numericValue is read; PERCENTAGE is the only value that makes toString add a
	 * percent sign.
	 */
	public enum TopBottomValueType{
		VALUE,PERCENTAGE;
	}

	public enum TopBottomType {
		TOP, BOTTOM;
	}

	private TopBottomType topBottomType;
	private Integer numericValue;
	private TopBottomValueType topBottomValueType = null;
	/**
	 * Per-item criteria. To equals, null and an empty array are distinct, so one never matches the
	 * other.
	 */
	private TopBottomIndvCriteria topBottomIndvCriterias[];

	/**
	 * Every field starts null and stays null until its setter is called.
	 */
	public TopBottomCriteria() {
		this.numericValue = null;
		this.topBottomType = null;
	}

	public void setTypeTopBottom(TopBottomType typeTopBottom) {
		this.topBottomType = typeTopBottom;
	}

	public void setNumericValue(Integer numericValue) {
		this.numericValue = numericValue;
	}
	
	public void setTypeOfValue(TopBottomValueType topBottomValueType){
		this.topBottomValueType = topBottomValueType;
	}

	public TopBottomType getTypeTopBottom() {
		return this.topBottomType;
	}

	public Integer getValue() {
		return this.numericValue;
	}
	
	public TopBottomValueType getTopBottomValueType(){
		return this.topBottomValueType;
	}
	
	public TopBottomIndvCriteria[] getTopBottomIndvCriterias(){
		return topBottomIndvCriterias;
	}

	public void setTopBottomIndvCriterias(TopBottomIndvCriteria[] topBottomIndvCriterias){
		this.topBottomIndvCriterias = topBottomIndvCriterias;
	}

	/**
	 * Example: TOP, 10 and PERCENTAGE give "TOP 10 %", while VALUE gives "TOP 10 " with a trailing
	 * space. Unset fields print as null.
	 */
	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(this.topBottomType);
		stringBuilder.append(" ");
		stringBuilder.append(this.numericValue);
		stringBuilder.append(" ");
		if(topBottomValueType == TopBottomValueType.PERCENTAGE) {
			stringBuilder.append("%");
		}
		return stringBuilder.toString();
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		try
		{
			TopBottomCriteria clonedTopBottomCriteria = new TopBottomCriteria();
			
			// The enum constants and the Integer are immutable, so the copy shares them. Null
			// fields are left at the constructor's null.
			if(topBottomType != null)
			{
				clonedTopBottomCriteria.setTypeTopBottom(topBottomType);
			}
			
			if(numericValue != null)
			{
				clonedTopBottomCriteria.setNumericValue(numericValue);
			}
			
			
			if(topBottomValueType != null)
			{
				clonedTopBottomCriteria.setTypeOfValue(topBottomValueType);
			}
			
			// A null array stays null in the copy, which keeps the null-versus-empty distinction
			// that equals relies on.
			if(topBottomIndvCriterias != null)
			{
				TopBottomIndvCriteria clonedTopBottomIndvCriteria[]  = new TopBottomIndvCriteria[topBottomIndvCriterias.length];
				
				for(int i =0; i<topBottomIndvCriterias.length; i++)
				{
					// Each entry is copied through its own clone. A null entry throws here, and
					// the catch below turns that into a null return instead of a copy.
					TopBottomIndvCriteria topBottomIndvCriteria = (TopBottomIndvCriteria) topBottomIndvCriterias[i].clone();
					clonedTopBottomIndvCriteria[i] = topBottomIndvCriteria;
				}
				
				clonedTopBottomCriteria.setTopBottomIndvCriterias(clonedTopBottomIndvCriteria);
			}
			
			return clonedTopBottomCriteria;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE,"Exception occured while cloning TopBottomCriteria",e);
		}
		
		return null;
	}
	
	@Override
	public boolean equals(Object standardCriteria){
		
		try
		{
			// The instanceof test also makes a null argument return false before any field is
			// read.
			if(!(standardCriteria instanceof TopBottomCriteria))
			{
				return Boolean.FALSE;
			}
			
			TopBottomCriteria topBottomCriteria = (TopBottomCriteria) standardCriteria;

			// The three scalar fields follow one pattern: both null match, exactly one null fails,
			// and otherwise equals decides.
			if(topBottomType!=null)
			{
				if(topBottomCriteria.topBottomType==null)
				{
					return Boolean.FALSE;
				}

				if(!(topBottomCriteria.topBottomType.equals(topBottomType)))
				{
					return Boolean.FALSE;
				}
			}
			else if(topBottomCriteria.topBottomType!=null)
			{
				return Boolean.FALSE;
			}
			
			if(numericValue!=null)
			{
				if(topBottomCriteria.numericValue==null)
				{
					return Boolean.FALSE;
				}

				if(!(topBottomCriteria.numericValue.equals(numericValue)))
				{
					return Boolean.FALSE;
				}
			}
			else if(topBottomCriteria.numericValue!=null)
			{
				return Boolean.FALSE;
			}
			
			if(topBottomValueType!=null)
			{
				if(topBottomCriteria.topBottomValueType==null)
				{
					return Boolean.FALSE;
				}

				if(!(topBottomCriteria.topBottomValueType.equals(topBottomValueType)))
				{
					return Boolean.FALSE;
				}
			}
			else if(topBottomCriteria.topBottomValueType!=null)
			{
				return Boolean.FALSE;
			}

			// Each per-item criterion of either object must be found, by equals, somewhere in the
			// other array; order does not matter.
			if(topBottomIndvCriterias!=null)
			{
				if(topBottomCriteria.topBottomIndvCriterias!=null)
				{
					// Duplicates do not count, so {a, a} equals {a}, because each element only has
					// to be found once in the other array. Both passes are needed, since one pass
					// alone would let {a} equal {a, b}.
					for(TopBottomIndvCriteria indvCriteria : topBottomIndvCriterias)
					{
						if(!(Arrays.asList(topBottomCriteria.topBottomIndvCriterias).contains(indvCriteria)))
						{
							return Boolean.FALSE;
						}
					}
					for(TopBottomIndvCriteria otherIndvCriteria : topBottomCriteria.topBottomIndvCriterias)
					{
						if(!(Arrays.asList(topBottomIndvCriterias).contains(otherIndvCriteria)))
						{
							return Boolean.FALSE;
						}
					}
				}
				else
				{
					return Boolean.FALSE;
				}
			}
			else if(topBottomCriteria.topBottomIndvCriterias!=null)
			{
				return Boolean.FALSE;
			}

			return Boolean.TRUE;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE,"Exception occured while cloning TopBottomCriteria",e);
		}
		
		return Boolean.FALSE;
	}
	
	/**
	 * Hashes the same four fields that equals compares, using an order-independent set hash over
	 * the per-item array.
	 */
	@Override
	public int hashCode()
	{
		int hash = 3;
		hash = 53 * hash + Objects.hashCode(this.topBottomType);
		hash = 53 * hash + Objects.hashCode(this.numericValue);
		hash = 53 * hash + Objects.hashCode(this.topBottomValueType);
		// A HashSet's hash is the sum of its element hashes, so neither order nor duplicates
		// change it, which matches equals. A null array and an empty one both add 0, which is
		// allowed for unequal objects. With every field null the result is 3*53*53*53*53 =
		// 23671443.
		hash = 53 * hash + (this.topBottomIndvCriterias == null ? 0 : new HashSet<TopBottomIndvCriteria>(Arrays.asList(this.topBottomIndvCriterias)).hashCode());
		return hash;
	}

}
