/*
 * Base holder for an entity: its tokens, one span, metadata entries, a selection flag, a
 * thrash-check flag, a conversation action and an id. Subclasses add their own fields and extend
 * spanStream and clone. spanStream yields the span when set. clone returns a copy whose tokens
 * array, span and metadata array are new objects, while the remaining references are shared.
 */
package com.zoho.nlp.raz.dataholder.core;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zoho.nlp.conversation.Action;
import com.zoho.nlp.datamodel.meta.ColumnDetails;
import com.zoho.nlp.MetaDataInfo;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import opennlp.tools.util.Span;

@JsonFilter("qdEntityInfoFilter")
public class QDEntityInfo implements Cloneable {

    @JsonProperty("tk")
    String[] tokens;

    @JsonProperty("mt")
    MetaDataInfo[] metaDataInformationArr;

    @JsonProperty("sp")
    Span span;

    @JsonProperty("sd")
    protected Boolean isSelected;
        
    @JsonProperty("tc")
    protected Boolean enableThrashcheck;
    
    @JsonProperty("ca")
    protected Action convAction;

    @JsonProperty("id")
    protected Integer id;
    
    /**
     * Set from the runtime class at construction, so a QDMeasure instance reports the QDMeasure
     * class name even though the field is declared here.
     */
    final String childType = this.getClass().getName();


    /**
     * Both constructors start with no span or metadata, enableThrashcheck true and isSelected
     * false; id stays null until setId is called.
     */
    public QDEntityInfo(String[] tokens) {
        this.tokens = tokens;
        this.metaDataInformationArr = null;
        this.span = null;
        this.enableThrashcheck = true;
        this.isSelected = false;
    }

    public QDEntityInfo() {
        this.tokens = null;
        this.metaDataInformationArr = null;
        this.span = null;
        this.enableThrashcheck = true;
        this.isSelected = false;

    }
    
    public void setSelected(Boolean isSelected) {
        this.isSelected = isSelected;
    }
    
    public void setMetaDataInformation(MetaDataInfo[] metaDataInformationArr) {
        this.metaDataInformationArr = metaDataInformationArr;
    }
    
    public void appendColumnDetails(ColumnDetails[] columnDetailsArr) {
        throw new java.lang.UnsupportedOperationException("Not supported yet."); 
    }
    
    public MetaDataInfo[] getMetaDataInformation() {
        return this.metaDataInformationArr;
    }
    
    public void setSpan(Span span) {
        this.span = span;
    }

    public void setThrashedEntityCheckEnabled(Boolean thrashEntityCheck) {
        this.enableThrashcheck = thrashEntityCheck;
    }
    
    public Span getSpan() {
        return this.span;
    }
    

    /**
     * Tokens can be set only once. While they are non-null, a further call logs at INFO and keeps
     * the existing array, even when the new value is null.
     */
    public void setTokens(String[] columnTokens){
        if(this.tokens==null){
            this.tokens = columnTokens;
        } else {
            Logger.getLogger(QDEntityInfo.class.getName()).log(Level.INFO, "Cannot add multiple columns to a criteria. ");
        }
    }
    
    public Integer getId() {
        return this.id;
    }
    
    public void setId(Integer id) {
        this.id = id;
    }
    public String[] getTokens() {
        return this.tokens;
    }

    public String getChildType() {
        return this.childType;
    }

    public Boolean isThrashedEntityCheckEnabled() {
        return this.enableThrashcheck;
    }

    public Boolean isSelected() {
        return this.isSelected;
    }
    
    public QDEntityInfo cloneQDEntityInfo() throws CloneNotSupportedException {
        return this.clone();
    }

    public Action getConvAction() {
        return convAction;
    }

    public void setConvAction(Action convAction) {
        this.convAction = convAction;
    }

    /**
     * Returns zero or one span; subclasses concatenate their own spans onto this stream.
     */
    public Stream<Span> spanStream() {
        if(this.span != null) {
            return Stream.of(span);
        }
        return Stream.of();
    }

	/**
	 * Object.clone first copies every field by reference. This method then replaces tokens and
	 * metadata with shallow array copies whose elements are shared, and rebuilds the span from its
	 * start, end, type and probability. convAction stays shared with the original.
	 */
	@Override
	public QDEntityInfo clone() throws CloneNotSupportedException {
		QDEntityInfo entityInfo = (QDEntityInfo) super.clone();
		entityInfo.setId(this.id);
		// assigned directly, since setTokens refuses to replace tokens already copied by super.clone()
		entityInfo.tokens = this.tokens != null? this.tokens.clone() : null;
		if(this.span != null) {
			entityInfo.setSpan(new Span(span.getStart(), span.getEnd(), span.getType(), span.getProb()));
		}
		entityInfo.setConvAction(this.convAction);
		entityInfo.setThrashedEntityCheckEnabled(this.enableThrashcheck);
		entityInfo.setSelected(this.isSelected);
		entityInfo.setMetaDataInformation(this.metaDataInformationArr != null? Arrays.copyOf(this.metaDataInformationArr, this.metaDataInformationArr.length): null);
		
		return entityInfo;
	}
    
}
