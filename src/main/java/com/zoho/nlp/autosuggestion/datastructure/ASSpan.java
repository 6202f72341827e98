/*
 * Mutable record of one span of the entered query, running from start to end, that carries its
 * value, a NER type, an optional chunk type, column metadata and several per-token flags that
 * callers set after construction. Identity rests only on the start and end offsets: equals and
 * hashCode ignore value, type and flags. As a result, two spans over the same range count as
 * duplicates in sets and maps.
 */
package com.zoho.nlp.autosuggestion.datastructure;

import com.zoho.nlp.MetaDataInfo;

public class ASSpan {
	/**
	 * These fields are final, so a span's position, and therefore its hash, never changes after
	 * construction.
	 */
	private final int start, end;

        private Integer asSpanIndex;
	private String nerSpanType;
    private String chunkSpanType;
    private final String spanValue;
	private MetaDataInfo[] metaDataInformationArr;
	private Boolean isTokenSelectedByAlternateSuggestions, validToken,isSynonym, inValidCriteria;
	private Integer parentCriteriaColumnIndex;

	/**
	 * A new span has an empty metadata array, is not valid, has an unknown synonym status (null)
	 * and no chunk type. It is not selected by alternate suggestions, and its invalid-criteria
	 * flag is TRUE. The two index fields stay null until their setters run.
	 */
	public ASSpan(int start, int end, String spanType, String spanValue) {
		this.start = start;
		this.end = end;
		nerSpanType = spanType;
		this.spanValue = spanValue;
		metaDataInformationArr = new MetaDataInfo[0];
		validToken = false;
		isSynonym = null;
		chunkSpanType = null;
		isTokenSelectedByAlternateSuggestions = Boolean.FALSE;
		inValidCriteria = Boolean.TRUE;
    }
        
    public void setASSpanIndex(Integer asSpanIndex){
       this.asSpanIndex = asSpanIndex; 
    }

	public void setParentCriteriaColumnIndex(Integer parentCriteriaColumnIndex) {
		this.parentCriteriaColumnIndex = parentCriteriaColumnIndex;
	}


	public void setInValidCriteria(Boolean inValidCriteria) {
		this.inValidCriteria = inValidCriteria;
	}

	public void setTokenSelectedByAlternateSuggestions(Boolean isTokenSelectedByAlternateSuggestions) {
		this.isTokenSelectedByAlternateSuggestions = isTokenSelectedByAlternateSuggestions;
	}

	public void setChunkSpanType(String chunkSpanType) {
		this.chunkSpanType = chunkSpanType;
	}

	public void setIsSynonym(Boolean isSynonym) {
		this.isSynonym = isSynonym;
	}

	public void setValidToken(Boolean validToken) {
		this.validToken = validToken;
	}

	public void setSpanType(String spanType) {
		nerSpanType = spanType;
	}

	public void setMetaDataInfo(MetaDataInfo[] locations) {
		metaDataInformationArr = locations;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public String getSpanType() {
		return nerSpanType;
	}

	public String getSpanValue() {
		return spanValue;
	}

	public Boolean isValidToken() {
		return validToken;
	}

	public MetaDataInfo[] getMetaInfo() {
		return metaDataInformationArr;
	}

        public Integer getASSpanIndex(){
            return asSpanIndex;
        }

	public Boolean isSynonym() {
		return isSynonym;
	}

	public String getChunkSpanType() {
		return chunkSpanType;
	}

	public Boolean isTokenSelectedByAlternateSuggestions() {
		return isTokenSelectedByAlternateSuggestions;
	}


        public Boolean isInvalidCriteria(){
            return inValidCriteria;
        }

	public Integer getParentCriteriaColumnIndex() {
		return parentCriteriaColumnIndex;
	}

	@Override
	public boolean equals(Object spanObject) {
		if(spanObject instanceof ASSpan){
			ASSpan customSpan = (ASSpan) spanObject;
			return customSpan.start == this.start && customSpan.end == this.end;
		}
		return false;
	}

	@Override
	public ASSpan clone() throws CloneNotSupportedException{
		// Builds a new span with the same range, value and type. It then shares the metadata array
		// by reference and copies the valid flag, while every other field keeps its constructor
		// default.
		ASSpan asSpan = new ASSpan(start, end, nerSpanType, spanValue);
		asSpan.setMetaDataInfo(metaDataInformationArr);
		asSpan.setSpanType(nerSpanType);
		asSpan.setValidToken(validToken);
		return asSpan;
	}

	@Override
	public int hashCode() {
		int hash = 3;
		hash = 23 * hash + this.start;
		hash = 23 * hash + this.end;
		return hash;
	}

    @Override
    public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("value=").append(spanValue).append(" ")
				.append("type=").append(nerSpanType).append(" ")
				.append("start=").append(start).append(" ")
				.append("end=").append(end);
		// Appends each metadata entry, numbered from 1, directly after the end offset.
		for(int i = 0; i < metaDataInformationArr.length; i++) {
			stringBuilder.append("Location ").append((i+1));
			stringBuilder.append(metaDataInformationArr[i]);
		}
		return stringBuilder.toString();
	}
}
