/*
 * Holds one filter of an interpreted query: the filtered column it inherits from the column base,
 * the criteria type, the raw values with their spans, a parsed standard criteria and whether
 * matching rows are kept or excluded. Callers fill the parts through the setters one at a time.
 * The array form of setStandardCriteria folds several standard criteria of one kind into a single
 * object, with the first entry choosing the kind. Equality and hashing use only the table and
 * column names ignoring case, the function, the criteria type and the inclusion flag, so two
 * filters on one column with different values are equal.
 */
package com.zoho.nlp.dataholder;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.criteria.CriteriaType;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.translation.datastructure.StandardCriteria;
import com.zoho.nlp.translation.datastructure.date.DateCriteria;
import com.zoho.nlp.translation.datastructure.date.DateIndvCriteria;
import com.zoho.nlp.translation.datastructure.date.DateRangeCriteria;
import com.zoho.nlp.translation.datastructure.numeric.NumericCriteria;
import com.zoho.nlp.translation.datastructure.numeric.NumericIndvCriteria;
import com.zoho.nlp.translation.datastructure.numeric.NumericRangeCriteria;
import com.zoho.nlp.translation.datastructure.string.StringCriteria;
import com.zoho.nlp.translation.datastructure.string.StringIndvCriteria;
import com.zoho.nlp.translation.datastructure.topbot.TopBottomCriteria;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import opennlp.tools.util.Span;

public class Criteria extends Column implements ICriteria {

    /**
     * Kind of filter; along with the names, function and inclusion flag it decides equality.
     */
    private CriteriaType criteriaType;
    /**
     * Raw values as given; toString prints these unless the standard criteria is a date criteria.
     */
    private String[] criteriaValues;
    private StandardCriteria stdCriteria;
    /**
     * Null means never set, which isCriteriaIncluded reports as included.
     */
    private Boolean isCriteriaIncluded;
    private Span[] criteriaValSpans;
    private Span negationSpan;
    /**
     * Starts as FALSE rather than null, so isZiaCriteria returns null only after null is set
     * explicitly.
     */
    private Boolean isZiaCriteria = Boolean.FALSE;
    private String displayCriteria;

    public Criteria() {

    }

    /**
     * Copies each field by reference, so the value and span arrays, the standard criteria and the
     * metadata are shared with the source and a change to an array element shows in both. The
     * format and the column span are not copied.
     */
    public Criteria(Criteria criteria) {

        this.columnDetails = criteria.columnDetails;
        this.tableName = criteria.tableName;
        this.columnName = criteria.columnName;
        this.function = criteria.function;
        this.isFormulaColumn = criteria.isFormulaColumn;
        this.criteriaType = criteria.criteriaType;
        this.criteriaValues = criteria.criteriaValues;
        this.stdCriteria = criteria.stdCriteria;
        this.isCriteriaIncluded = criteria.isCriteriaIncluded;
        this.columnType = criteria.columnType;
        this.criteriaValSpans = criteria.criteriaValSpans;
        this.negationSpan = criteria.negationSpan;
        this.isZiaCriteria = criteria.isZiaCriteria;
        this.displayCriteria = criteria.displayCriteria;
    }

    @Override
    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    @Override
    public void setFunction(Function function) {
        this.function = function;
    }

    @Override
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    @Override
    public void setFormulaColumnStatus(Boolean isFormulaColumn) {
        this.isFormulaColumn = isFormulaColumn;
    }

    public void setCriteriaType(CriteriaType criteriaType) {
        this.criteriaType = criteriaType;
    }

    /**
     * The array is stored as given, not copied.
     */
    public void setCriteriaValue(String[] criteriaValues) {
        this.criteriaValues = criteriaValues;
    }

    /**
     * Merges the array into one standard criteria before storing it; an empty array stores null.
     */
    public void setStandardCriteria(StandardCriteria[] stdCriteria) {

        this.stdCriteria = getMergeStdCriteria(stdCriteria);
    }

    /**
     * Stores a standard criteria that is already merged.
     */
    public void setStandardCriteria(StandardCriteria stdCriteria) {
        this.stdCriteria = stdCriteria;
    }

    public void setCriteriaInclusion(Boolean isCriteriaIncluded) {
        this.isCriteriaIncluded = isCriteriaIncluded;
    }

    @Override
    public void setColumnType(ColumnType columnType) {
        this.columnType = columnType;
    }

    public void setCriteriaValSpan(Span[] criteriaValSpan) {
        this.criteriaValSpans = criteriaValSpan;
    }

    public String getColumnName() {
        return columnName;
    }

    public Function getFunction() {
        return function;
    }

    public String getTableName() {
        return tableName;
    }

    public Boolean isFormulaColumn() {
        return isFormulaColumn;
    }

    public CriteriaType getCriteriaType() {
        return criteriaType;
    }

    /**
     * Returns the same array as getCriteriaValues.
     */
    public String[] getCriteriaValue() {
        return criteriaValues;
    }

    public String[] getCriteriaValues() {
        return criteriaValues;
    }

    /**
     * Whether the criteria was added by the engine rather than asked for.
     */
    public Boolean isZiaCriteria() {
        return isZiaCriteria;
    }

    public void setZiaCriteria(Boolean isZiaCriteria) {
        this.isZiaCriteria = isZiaCriteria;
    }

    /**
     * The criteria as it is shown to the user.
     */
    public String getDisplayCriteria() {
        return displayCriteria;
    }

    public void setDisplayCriteria(String displayCriteria) {
        this.displayCriteria = displayCriteria;
    }

    /**
     * Returns whichever value was stored last: merged by the array setter or as given by the
     * single setter.
     */
    public StandardCriteria getStandardCriteria() {
        return stdCriteria;
    }

    /**
     * Chooses the merge by the class of the first entry, testing date, numeric, string and
     * top/bottom in that order. An empty array, or a first entry of any other class, gives null.
     * Entries of a different kind than the first are skipped by the chosen merge. For example,
     * [numeric with individual a, numeric with range r, string] gives one NumericCriteria holding
     * individual [a], range [r] and type INDIVIDUAL_AND_RANGE.
     */
    public StandardCriteria getMergeStdCriteria(StandardCriteria[] stdCriteriaArr) {

        StandardCriteria standardCriteria = null;
        if (stdCriteriaArr.length > 0) {
            StandardCriteria firstStdCriteria = stdCriteriaArr[0];
            if (firstStdCriteria instanceof DateCriteria) {

                standardCriteria = getMergedStdDateCriteria(stdCriteriaArr);
            } else if (firstStdCriteria instanceof NumericCriteria) {

                standardCriteria = getMergedStdNumericCriteria(stdCriteriaArr);
            } else if (firstStdCriteria instanceof StringCriteria) {

                standardCriteria = getMergedStdStringCriteria(stdCriteriaArr);
            } else if (firstStdCriteria instanceof TopBottomCriteria){

                standardCriteria = getMergedStdtopBottomCriteria(stdCriteriaArr);
            }
        }
        return standardCriteria;
    }

    //Top/Bottom std criteria are not merged; the first array entry is used
    private StandardCriteria getMergedStdtopBottomCriteria(StandardCriteria[] stdCriteriaArr) {
        return stdCriteriaArr[0];
    }

    private StandardCriteria getMergedStdStringCriteria (StandardCriteria[] stdCriteriaArr){

        // The insertion-ordered set drops entries that are duplicates under their own equals and
        // keeps the first-seen order.
        Set <StringIndvCriteria> stringIndvCriteriaSet = new LinkedHashSet<>();
        StringCriteria tempStringCriteria;
        StringIndvCriteria[] tempStringIndvCriteriaArr;
        for (StandardCriteria stdCriteria : stdCriteriaArr) {
            if (stdCriteria instanceof StringCriteria) {
                tempStringCriteria = (StringCriteria) stdCriteria;
                tempStringIndvCriteriaArr = tempStringCriteria.getStringCriteria();
                // A null inner array contributes nothing.
                if (tempStringIndvCriteriaArr != null) {
                    stringIndvCriteriaSet.addAll(Arrays.asList(tempStringIndvCriteriaArr));
                }
            }
        }
        // A new object is returned even when only one entry came in. With no values it holds an
        // empty array, and no criteria type is set for string criteria.
        StringCriteria stringCriteria = new StringCriteria();
        stringCriteria.setStringCriteria(stringIndvCriteriaSet.toArray(new StringIndvCriteria[(stringIndvCriteriaSet.size())]));

        return stringCriteria;
    }

    private StandardCriteria getMergedStdNumericCriteria(StandardCriteria[] stdCriteriaArr) {

        Set<NumericIndvCriteria> numericIndvCriteriaSet = new LinkedHashSet<>();
        Set<NumericRangeCriteria> numericRangeCriteriaSet = new LinkedHashSet<>();
        NumericCriteria tempNumericCriteria;
        NumericIndvCriteria[] tempNumericIndvCriteriaArr;
        NumericRangeCriteria[] tempNumericRangeCriteriaArr;
        for (StandardCriteria stdCriteria : stdCriteriaArr) {
            if (stdCriteria instanceof NumericCriteria) {
                tempNumericCriteria = (NumericCriteria) stdCriteria;
                tempNumericIndvCriteriaArr = tempNumericCriteria.getNumericIndvCriteria();
                tempNumericRangeCriteriaArr = tempNumericCriteria.getNumericRangeCriteria();
                if (tempNumericIndvCriteriaArr != null) {
                    numericIndvCriteriaSet.addAll(Arrays.asList(tempNumericIndvCriteriaArr));
                }
                if (tempNumericRangeCriteriaArr != null) {
                    numericRangeCriteriaSet.addAll(Arrays.asList(tempNumericRangeCriteriaArr));
                }
            }
        }

        NumericCriteria numericCriteria = new NumericCriteria();
        numericCriteria.setNumericIndvCriteria(numericIndvCriteriaSet.toArray(new NumericIndvCriteria[(numericIndvCriteriaSet.size())]));
        numericCriteria.setNumericRangeCriteria(numericRangeCriteriaSet.toArray(new NumericRangeCriteria[(numericRangeCriteriaSet.size())]));

        // The type follows what the merge collected: both kinds give INDIVIDUAL_AND_RANGE and a
        // single kind gives that kind. With neither kind, no type is set and the NumericCriteria
        // default stays.
        if (numericIndvCriteriaSet.size() > 0 && numericRangeCriteriaSet.size() > 0) {
            numericCriteria.setNumericCriteriaType(NumericCriteria.NumericCriteriaType.INDIVIDUAL_AND_RANGE);
        } else if (numericIndvCriteriaSet.size() > 0) {
            numericCriteria.setNumericCriteriaType(NumericCriteria.NumericCriteriaType.INDIVIDUAL);
        } else if (numericRangeCriteriaSet.size() > 0) {
            numericCriteria.setNumericCriteriaType(NumericCriteria.NumericCriteriaType.RANGE);
        }
        return numericCriteria;
    }

    private StandardCriteria getMergedStdDateCriteria(StandardCriteria[] stdCriteriaArr) {

        Set<DateIndvCriteria> dateIndvCriteriaSet = new LinkedHashSet<>();
        Set<DateRangeCriteria> dateRangeCriteriaSet = new LinkedHashSet<>();
        // Plugin format maps are deduplicated by HashMap content equality, so two maps with the
        // same entries are kept once.
        Set<HashMap> pluginFormatMapSet = new LinkedHashSet<>();
        DateCriteria tempDateCriteria;
        DateIndvCriteria[] tempDateIndvCriteriaArr;
        DateRangeCriteria[] tempDateRangeCriteriaArr;
        HashMap[] pluginFormatMap;
        for (StandardCriteria stdCriteria : stdCriteriaArr) {
            if (stdCriteria instanceof DateCriteria) {
                tempDateCriteria = (DateCriteria) stdCriteria;
                tempDateIndvCriteriaArr = tempDateCriteria.getIndvDateCriteria();
                tempDateRangeCriteriaArr = tempDateCriteria.getDateRangeCriteria();
                pluginFormatMap = tempDateCriteria.getPluginFormat();
                if (tempDateIndvCriteriaArr != null) {
                    dateIndvCriteriaSet.addAll(Arrays.asList(tempDateIndvCriteriaArr));
                }
                if (tempDateRangeCriteriaArr != null) {
                    dateRangeCriteriaSet.addAll(Arrays.asList(tempDateRangeCriteriaArr));
                }
                if (pluginFormatMap != null) {
                    pluginFormatMapSet.addAll(Arrays.asList(pluginFormatMap));
                }
            }
        }

        // Built through the add methods on a new DateCriteria, so it holds only the merged
        // entries.
        DateCriteria dateCriteria = new DateCriteria();
        dateCriteria.addDateIndvCriteria(dateIndvCriteriaSet.toArray(new DateIndvCriteria[(dateIndvCriteriaSet.size())]));
        dateCriteria.addDateRangeCriteria(dateRangeCriteriaSet.toArray(new DateRangeCriteria[(dateRangeCriteriaSet.size())]));
        dateCriteria.addPluginFormat(pluginFormatMapSet.toArray(new HashMap[(pluginFormatMapSet.size())]));

        // Same rule as the numeric merge. For example, two individual dates and no range give
        // INDIVIDUAL, and no entries at all leave the type unset.
        if (dateIndvCriteriaSet.size() > 0 && dateRangeCriteriaSet.size() > 0) {
            dateCriteria.setTransValueType(DateCriteria.TranslationValueType.INDIVIDUAL_AND_RANGE);
        } else if (dateIndvCriteriaSet.size() > 0) {
            dateCriteria.setTransValueType(DateCriteria.TranslationValueType.INDIVIDUAL);
        } else if (dateRangeCriteriaSet.size() > 0) {
            dateCriteria.setTransValueType(DateCriteria.TranslationValueType.RANGE);
        }

        return dateCriteria;
    }

    public ColumnType getColumnType() {
        return columnType;
    }

    /**
     * Null counts as included, so a criteria that never set the flag keeps the matching rows.
     */
    public Boolean isCriteriaIncluded() {
        if (this.isCriteriaIncluded == null) {
            return true;
        } else {
            return this.isCriteriaIncluded;
        }
    }

    public void setCriteriaNegationSpan(Span criteriaNegSpan) {
        this.negationSpan = criteriaNegSpan;
    }

    public Span getCriteriaNegationSpan() {
        return negationSpan;
    }

    public Span[] getCriteriaValSpan() {
        return criteriaValSpans;
    }

    @Override
    public boolean equals(Object obj) {

        if (obj instanceof Criteria) {
            Criteria criteria = (Criteria) obj;
            // Names are compared ignoring case, while the function and the criteria type are
            // compared by reference. The inclusion flag is compared as stored, so null and TRUE
            // differ here even though isCriteriaIncluded reports both as true. Values, spans and
            // the standard criteria play no part.
            return (criteria.tableName.equalsIgnoreCase(this.tableName) && criteria.columnName.equalsIgnoreCase(this.columnName) && criteria.function == this.function && criteria.criteriaType == this.criteriaType && Objects.equals(criteria.isCriteriaIncluded, this.isCriteriaIncluded));
        }

        return false;
    }

    @Override
    public int hashCode() {

        // Hashes the same fields that equals compares, with the names case-folded so that names
        // equal ignoring case give equal hashes.
        int hash = 7;
        hash = 19 * hash + caseInsensitiveHash(this.tableName);
        hash = 19 * hash + caseInsensitiveHash(this.columnName);
        hash = 19 * hash + Objects.hashCode(this.function);
        hash = 19 * hash + Objects.hashCode(this.criteriaType);
        hash = 19 * hash + Objects.hashCode(this.isCriteriaIncluded);
        return hash;
    }

    /**
     * Null hashes to 0. Each code point is mapped to upper case and then lower case before mixing,
     * so "Sales" and "SALES" fold to the same sequence and hash alike. Stepping by charCount keeps
     * surrogate pairs whole.
     */
    private static int caseInsensitiveHash(String s) {
        if (s == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
            i += Character.charCount(cp);
        }
        return h;
    }

    @Override
    public String toString() {

        // Uses the platform line separator, so the text differs between operating systems.
        String newLine = System.getProperty("line.separator");
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Table Name: ");
        stringBuilder.append(this.tableName);
        stringBuilder.append(newLine);
        stringBuilder.append("Column Name: ");
        stringBuilder.append(this.columnName);
        stringBuilder.append(newLine);
        stringBuilder.append("Function: ");
        stringBuilder.append(this.function);
        stringBuilder.append(newLine);
        stringBuilder.append("isFormulaColumn: ");
        stringBuilder.append(this.isFormulaColumn);
        stringBuilder.append(newLine);
        stringBuilder.append("Criteria Type: ");
        stringBuilder.append(this.criteriaType);
        stringBuilder.append(newLine);
        // Date criteria print their standard criteria. Every other case prints the raw values,
        // even when a numeric or string standard criteria is set.
        if (this.stdCriteria != null && this.stdCriteria instanceof DateCriteria) {
            stringBuilder.append("Standard Criteria Values: " + this.stdCriteria.toString());
            stringBuilder.append(newLine);
        } else {
            stringBuilder.append("Criteria Values: " + Arrays.toString(this.criteriaValues));
            stringBuilder.append(newLine);
        }
        stringBuilder.append("isCriteriaIncluded: ");
        stringBuilder.append(this.isCriteriaIncluded);
        stringBuilder.append(newLine);
        return stringBuilder.toString();

    }

    /**
     * Sets the metadata that the inherited IDs, ID holder and display name are read from.
     */
    public void setMetaDataInformation(MetaDataInfo columnDetails) {
        this.columnDetails = columnDetails;
    }

    public MetaDataInfo getMetaDataInformation() {
        return columnDetails;
    }

}
