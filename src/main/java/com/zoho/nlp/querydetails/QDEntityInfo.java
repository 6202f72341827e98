package com.zoho.nlp.querydetails;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.conversation.Action;
import com.zoho.nlp.util.Entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.function.UnaryOperator;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import opennlp.tools.util.Span;

/**
 * Serializing this type requires the mapper to supply a filter registered under this id.
 */
@JsonFilter("qdEntityInfoFilter")
public class QDEntityInfo implements Cloneable, Entity {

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

    @JsonProperty("et")
    protected QDEntityType entityType;
    
    /**
     * Holds the runtime class name, so a subclass instance reports its own class rather than
     * QDEntityInfo.
     */
    final String childType = this.getClass().getName();


    /**
     * New entities start unselected with the thrash check on; id and convAction stay null until
     * set.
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
     * Tokens can be set only once: while they are non-null, later calls are logged and ignored.
     */
    public void setTokens(String[] columnTokens){
        if(this.tokens==null){
            this.tokens = columnTokens;
        } else {
            Logger.getLogger(QDEntityInfo.class.getName()).log(Level.INFO, "Cannot add multiple columns to a criteria. ");
        }
    }
    
    /**
     * With replace true the tokens are overwritten even when already set; otherwise behaves as
     * setTokens(String[]).
     */
    public void setTokens(String[] columnTokens, Boolean replace) {
        if (Boolean.TRUE.equals(replace)) {
            this.tokens = columnTokens;
        } else {
            setTokens(columnTokens);
        }
    }

    public MetaDataInfo[] getMetas() {
        return this.metaDataInformationArr;
    }

    /**
     * Replaces the metadata by the mapper's result for the current metadata.
     */
    public void setMetas(UnaryOperator<MetaDataInfo[]> metasMapper) {
        this.metaDataInformationArr = metasMapper.apply(this.metaDataInformationArr);
    }

    /**
     * True when the entity was not named in the question but added by the engine: it has no span
     * in the question.
     */
    public Boolean isImplicitEntity() {
        return this.span == null;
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

    public QDEntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(QDEntityType entityType) {
        this.entityType = entityType;
    }

    public Action getConvAction() {
        return convAction;
    }

    public void setConvAction(Action convAction) {
        this.convAction = convAction;
    }

    /**
     * The entity's span, then the spans its subclass adds (getSpans: a measure's function spans,
     * a dimension's function span, a criterion's value spans).
     */
    public Stream<Span> spanStream() {
        return getSpans().stream();
    }

    /**
     * A new modifiable list holding the entity's span when there is one; subclasses append their
     * own spans.
     */
    public List<Span> getSpans() {
        List<Span> spans = new ArrayList<>();
        if (this.span != null) {
            spans.add(this.span);
        }
        return spans;
    }

    /**
     * Replaces the entity's span by its image under the mapper (for instance, to shift spans after
     * a token is inserted); subclasses map their own spans too.
     */
    public void setSpans(Function<Span, Span> spanMapperFn) {
        if (this.span != null) {
            this.span = spanMapperFn.apply(this.span);
        }
    }

	@Override
	public QDEntityInfo clone() throws CloneNotSupportedException {
		QDEntityInfo entityInfo = (QDEntityInfo) super.clone();
		entityInfo.setId(this.id);
		// assigned directly, since setTokens refuses to replace tokens already copied by super.clone()
		entityInfo.tokens = this.tokens != null? this.tokens.clone() : null;
		// The span is rebuilt from its start, end, type and probability so the clone does not
		// share the Span object. A null span stays null from super.clone().
		if(this.span != null) {
			entityInfo.setSpan(new Span(span.getStart(), span.getEnd(), span.getType(), span.getProb()));
		}
		entityInfo.setConvAction(this.convAction);
		entityInfo.setEntityType(this.entityType);
		entityInfo.setThrashedEntityCheckEnabled(this.enableThrashcheck);
		entityInfo.setSelected(this.isSelected);
		// Only the array is copied; the MetaDataInfo elements are shared with the original.
		entityInfo.setMetaDataInformation(this.metaDataInformationArr != null? Arrays.copyOf(this.metaDataInformationArr, this.metaDataInformationArr.length): null);
		
		return entityInfo;
	}
    
}
