/*
 * Holds the measures, dimensions and criteria of one complex query, plus an optional category
 * configuration, and turns them into JSON in two shapes. toJSON gives the display view: enum
 * function names, number formats and the category block. getDBDetailsJSON gives the database view:
 * cluster ID, table name, and function text from ComplexQueryUtil, with no format or category
 * data. The fields are fixed at construction, so both methods read the same state and can be
 * called in any order, any number of times.
 */
package com.zoho.nlp.raz.complexqueries1;

import com.zoho.nlp.dataholder.Criteria;
import com.zoho.nlp.dataholder.Dimension;
import com.zoho.nlp.dataholder.Measure;
import com.zoho.nlp.dataholder.format.NumberFormat;
import com.zoho.nlp.raz.complexqueries1.util.ComplexQueryUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComplexQueryMeta {
    
    /**
     * The arrays are kept as the caller passed them, so later changes the caller makes to them
     * show up here. A null array leaves its key out of both JSON outputs, while an empty array
     * writes an empty JSON array.
     */
    private final Measure[] measures;
    private final Dimension[] dimensions;
    private final Criteria[] criteria;
    
    /**
     * Null when the three-argument constructor is used. Only toJSON writes it; getDBDetailsJSON
     * ignores it.
     */
    private final CategoryConfiguration categoryConfiguration;
    
    /**
     * Leaves the category configuration null, so toJSON writes no "category_configuration" key.
     */
    public ComplexQueryMeta(Measure[] measures, Dimension[] dimensions, Criteria[] criteria) {
        this.measures = measures;
        this.dimensions = dimensions;
        this.criteria = criteria;
        this.categoryConfiguration = null;
    }
    
    public ComplexQueryMeta(Measure[] measures, Dimension[] dimensions, Criteria[] criteria, CategoryConfiguration categoryConfiguration) {
        this.measures = measures;
        this.dimensions = dimensions;
        this.criteria = criteria;
        this.categoryConfiguration = categoryConfiguration;
    }
    
    public Measure[] getMeasures() {
        return measures;
    }
    
    public Dimension[] getDimensions() {
        return dimensions;
    }
    
    public Criteria[] getCriteria() {
        return criteria;
    }
    
    public CategoryConfiguration getCategoryConfiguration() {
        return categoryConfiguration;
    }
    
    /**
     * Builds each section only when its array is non-null. Each element, and each element's
     * function, must be non-null, since name() and the getters are called on them without checks.
     * For example, one measure with a NumberFormat and null dimensions and criteria gives
     * {"measures":[{"column_name":…,"function":…,"format":{…}}]} with no "dimensions" key.
     */
    public JSONObject toJSON() {
        
        JSONObject metaJSON = new JSONObject();
        
        if (measures != null) {
            
            JSONArray measuresJSONArray = new JSONArray();
            
            for (Measure measure : measures) {
                
                JSONObject measureJSON = new JSONObject();
                
                measureJSON.put("column_name", measure.getDisplayColumnName());
                // name() writes the enum constant's declared name, unlike the text
                // getDBDetailsJSON gets from ComplexQueryUtil.
                measureJSON.put("function", measure.getFunction().name());
                
                // Only a NumberFormat is written. Any other format type, or no format, leaves the
                // "format" key out for that measure.
                if (measure.getFormat() != null && measure.getFormat() instanceof NumberFormat) {
                    NumberFormat numberFormat = (NumberFormat) measure.getFormat();
                    measureJSON.put("format", numberFormat.toJSONObject());
                }
                measuresJSONArray.put(measureJSON);
            }
            metaJSON.put("measures", measuresJSONArray);
        }
        if (dimensions != null) {
            
            JSONArray dimensionsJSONArray = new JSONArray();
            
            for (Dimension dimension : dimensions) {
                
                JSONObject dimensionJSON = new JSONObject();
                
                dimensionJSON.put("column_name", dimension.getDisplayColumnName());
                dimensionJSON.put("function", dimension.getFunction().name());
                
                dimensionsJSONArray.put(dimensionJSON);
            }
            metaJSON.put("dimensions", dimensionsJSONArray);
        }
        if (this.criteria != null) {
            
            JSONArray criteriaJSONArray = new JSONArray();
            
            for (Criteria criteria : this.criteria) {
                
                JSONObject criteriaJSON = new JSONObject();
                
                criteriaJSON.put("column_name", criteria.getDisplayColumnName());
                criteriaJSON.put("function", criteria.getFunction().name());
                
                // The display view uses the key "criteria" for these values, while
                // getDBDetailsJSON writes the same values under "criteria_values".
                criteriaJSON.put("criteria", criteria.getCriteriaValues());
                criteriaJSON.put("include", criteria.isCriteriaIncluded());
                
                criteriaJSONArray.put(criteriaJSON);
            }
            metaJSON.put("criteria", criteriaJSONArray);
        }
        // A non-null configuration must also have a non-null category dimension with a non-null
        // function, or the calls below throw.
        if (categoryConfiguration != null) {
            
            JSONObject categoryDimensionJSON = new JSONObject();
            categoryDimensionJSON.put("column_name", categoryConfiguration.getCategoryDimension().getDisplayColumnName());
            categoryDimensionJSON.put("function", categoryConfiguration.getCategoryDimension().getFunction().name());
            
            JSONObject categoryConfigJSON = new JSONObject();
            
            categoryConfigJSON.put("category_dimension", categoryDimensionJSON);
            
            categoryConfigJSON.put("categories", categoryConfiguration.getCategories());
            
            metaJSON.put("category_configuration", categoryConfigJSON);
        }
        
        return metaJSON;
    }
    
    /**
     * Mirrors toJSON for measures, dimensions and criteria but adds "cluster_id" and "table_name"
     * to each entry so the column can be found in its source table. It leaves out number formats
     * and the category configuration. For example, one dimension and null measures gives
     * {"dimensions":[{"cluster_id":…,"table_name":…,"column_name":…,"function":…}]}.
     */
    public JSONObject getDBDetailsJSON() {
        
        JSONObject metaJSON = new JSONObject();
        
        if (measures != null) {
            
            JSONArray measuresJSONArray = new JSONArray();
            
            for (Measure measure : measures) {
                
                JSONObject measureJSON = new JSONObject();
                
                measureJSON.put("cluster_id", measure.getClusterID());
                measureJSON.put("table_name", measure.getTableName());
                measureJSON.put("column_name", measure.getDisplayColumnName());
                // The function is turned into text through ComplexQueryUtil rather than name(), so
                // this string can differ from the one in the display JSON.
                measureJSON.put("function", ComplexQueryUtil.getFunctionString(measure.getFunction()));
                
                measuresJSONArray.put(measureJSON);
            }
            metaJSON.put("measures", measuresJSONArray);
        }
        if (dimensions != null) {
            
            JSONArray dimensionsJSONArray = new JSONArray();
            
            for (Dimension dimension : dimensions) {
                
                JSONObject dimensionJSON = new JSONObject();
                
                dimensionJSON.put("cluster_id", dimension.getClusterID());
                dimensionJSON.put("table_name", dimension.getTableName());
                dimensionJSON.put("column_name", dimension.getDisplayColumnName());
                dimensionJSON.put("function", ComplexQueryUtil.getFunctionString(dimension.getFunction()));
                
                dimensionsJSONArray.put(dimensionJSON);
            }
            metaJSON.put("dimensions", dimensionsJSONArray);
        }
        if (this.criteria != null) {
            
            JSONArray criteriaJSONArray = new JSONArray();
            
            for (Criteria criteria : this.criteria) {
                
                JSONObject criteriaJSON = new JSONObject();
                
                criteriaJSON.put("cluster_id", criteria.getClusterID());
                criteriaJSON.put("table_name", criteria.getTableName());
                criteriaJSON.put("column_name", criteria.getDisplayColumnName());
                criteriaJSON.put("function", ComplexQueryUtil.getFunctionString(criteria.getFunction()));
                
                criteriaJSON.put("criteria_values", criteria.getCriteriaValues());
                criteriaJSON.put("include", criteria.isCriteriaIncluded());
                
                criteriaJSONArray.put(criteriaJSON);
            }
            metaJSON.put("criteria", criteriaJSONArray);
        }
        
        return metaJSON;
    }
}
