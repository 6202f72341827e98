package com.zoho.nlp.raz.dataholder.interpreter;

import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.MetaDataInfo;

import java.util.Objects;

import opennlp.tools.util.Span;

/**
 * EntityInfo stores details about each entity (dimension/measure/criteria).
 */
public abstract class EntityInfo
{

    protected String tableName; // Contains the table name that the entity belongs to.
    protected String columnName; // Contains the column name of the entity.
    protected String function; // Contains the function applied on the entity.
    protected Boolean isFormulaColumn; // Indicates weather the entity is a formula.
    protected ColumnType columnType; //  Contains the type of the column (string/numeric/date/boolean)
    protected Double functionRank; // The rank of the calculation that represents the relatedness of the function to the entity.
    protected Integer entityID; //ID of the entity (present if the entity is a JSON). To match the ID with the criteria type.
    protected MetaDataInfo columnDetails; //Stores the column details.
    protected Boolean explicitEntity; // Indicates if the entity has been detected explicitly.
    protected Span columnSpan; // Contains the position of the entity in the query.
    protected Span columnFunctionSpan; // Contains the position of the function in the query.;
    
    /**
     * columnDetails must not be null, since the table and column names are read from it here. They
     * are read once, so later changes to columnDetails do not reach tableName or columnName.
     */
    public EntityInfo(MetaDataInfo columnDetails, String function, Boolean isFormulaColumn,
                      Boolean isExplicitEntity, Span columnSpan, Span columnFunctionSpan)
    {
        this.columnDetails = columnDetails;
        this.tableName = columnDetails.getTableName();
        this.columnName = columnDetails.getColumnName();
        this.function = function;
        this.isFormulaColumn = isFormulaColumn;
        this.explicitEntity = isExplicitEntity;
        this.columnSpan = columnSpan;
        this.columnFunctionSpan = columnFunctionSpan;
    }

    public void setColumnSpan(Span columnSpan)
    {
        this.columnSpan = columnSpan;
    }

    public void setColumnFunctionSpan(Span columnFunctionSpan)
    {
        this.columnFunctionSpan = columnFunctionSpan;
    }

    /**
     * columnType and functionRank are not set by the constructor. They stay null until these
     * setters run.
     */
    public void setColumnType(ColumnType columnType)
    {
        this.columnType = columnType;
    }

    public void setFunction(String function)
    {
        this.function = function;
    }

    public void setFunctionRank(Double functionRank)
    {
        this.functionRank = functionRank;
    }

    public String getTableName()
    {
        return this.tableName;
    }

    public String getColumnName()
    {
        return this.columnName;
    }

    public String getFunction()
    {
        return this.function;
    }

    public MetaDataInfo getMetaDataInformation()
    {
        return this.columnDetails;
    }

    public Boolean isFormulaColumn()
    {
        return this.isFormulaColumn;
    }

    public ColumnType getColumnType()
    {
        return this.columnType;
    }

    public Double getFunctionRank()
    {
        return this.functionRank;
    }

    public Span getColumnSpan()
    {
        return this.columnSpan;
    }

    public Span getColumnFunctionSpan()
    {
        return this.columnFunctionSpan;
    }

    public Boolean isExplicitEntity()
    {
        return explicitEntity;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Table, column and function compare ignoring case, and the formula flag compares exactly.
        // Spans, column type, rank and the explicit flag take no part. DimensionInfo, MeasureInfo
        // and CriteriaInfo override this with their own comparison.
        if (obj instanceof EntityInfo)
        {
            EntityInfo entityInfo = (EntityInfo) obj;
            return (entityInfo.tableName.equalsIgnoreCase(this.tableName)
                    && entityInfo.columnName.equalsIgnoreCase(this.columnName)
                    && entityInfo.function.equalsIgnoreCase(this.function)
                    && Objects.equals(entityInfo.isFormulaColumn, this.isFormulaColumn));
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        int hash = 7;
        hash = 97 * hash + Objects.hashCode(this.tableName);
        hash = 97 * hash + Objects.hashCode(this.columnName);
        hash = 97 * hash + Objects.hashCode(this.function);
        hash = 97 * hash + Objects.hashCode(this.isFormulaColumn);
        return hash;
    }

    @Override
    public String toString()
    {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(" tableName:");
        stringBuilder.append(tableName);
        stringBuilder.append("   columnName:");
        stringBuilder.append(columnName);
        stringBuilder.append("   function:");
        stringBuilder.append(function);
        stringBuilder.append("   isFormulaColumn:");
        stringBuilder.append(isFormulaColumn);
        return stringBuilder.toString();
    }
}
