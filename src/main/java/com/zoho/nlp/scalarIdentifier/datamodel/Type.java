/*
 * Models a possibly nested type as a chain: each Type has a name, an optional category and format,
 * and an optional subType, so a container type points down to the type it holds. setLeafType grows
 * the chain at its deepest link, and the leaf-name and category getters walk it recursively. The
 * copy constructor, clone, equals and hashCode all recurse through the whole chain.
 */
package com.zoho.nlp.scalarIdentifier.datamodel;

import java.io.Serializable;
import java.util.Objects;

public class Type implements Serializable {

    private String typeName;
    private String category = null;
    private Type subType = null;
    private String format = null;

    public Type(String typeName) {
        this.typeName = typeName;
    }

    /**
     * copy constructor
     *
     * @param type
     */
    public Type(Type type) {
        // Deep-copies the subType chain link by link, while the name, category and format strings
        // are shared with the source.
        typeName = type.typeName;
        if (type.subType != null) {
            subType = new Type(type.subType);
        }
        category = type.category;
        format = type.format;
    }

    public  String getTypeName() {
        return typeName;
    }

    public String getFormat() {
        return this.format;
    }

    public Type getSubType() {
        return subType;
    }

    public void setSubType(Type subType) {
        this.subType = subType;
    }

    public boolean hasSubType() {
        if (subType != null) {
            return true;
        }
        return false;
    }

    public String getLeafTypeString() {
        if (subType == null) {
            return typeName;
        }
        // Recurses to the last link; for example, Array holding List holding Number returns
        // "Number".
        return subType.getLeafTypeString();
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void SetFormat(String format) {
        this.format = format;
    }

    /**
     * Sets leaf type.
     *
     * e.g When this TYPE is Array then typeName = Array and subType will be
     * array of leaf type and we append leaf type to sub type kind of a Stack
     *
     * @param subType
     */
    public void setLeafType(Type subType) {
        // Unlike setSubType, which replaces the first link, this walks to the end of the chain and
        // appends there, so two calls on a bare Array add two levels.
        if (this.subType == null) {
            this.subType = subType;
        } else {
            this.subType.setLeafType(subType);
        }
    }

    public String getCategory() {
        // The deepest non-null category wins: for Array with category "A" over Number with none,
        // the result is "A", but if Number had "N" the result would be "N".
        String category = null;
        if (subType != null) {
            category = subType.getCategory();
        }
        if (category == null) {
            category = this.category;
        }
        return category;
    }

    @Override
    public Object clone() {
        return new Type(this);
    }

    @Override
    public boolean equals(Object type) {
        if (type != null && type instanceof Type) {
            final Type temp = (Type) type;
            // Recurses down the subType chain, so two chains match only when every level has the
            // same name, category and format.
            if (typeName.equals(temp.typeName) && Objects.equals(category, temp.category)
                    && (((subType == null && temp.subType == null) || (subType != null && subType.equals(temp.subType)))
                    && ((format == null && temp.format == null) || (format != null && format.equals(temp.format))))) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 53 * hash + Objects.hashCode(this.typeName);
        hash = 53 * hash + Objects.hashCode(this.category);
        hash = 53 * hash + Objects.hashCode(this.subType);
        hash = 53 * hash + Objects.hashCode(this.format);
        return hash;
    }
}
