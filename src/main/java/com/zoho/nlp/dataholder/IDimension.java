package com.zoho.nlp.dataholder;

/**
 * A column the result is grouped by.
 */
public interface IDimension extends IColumn {
}
