/*
 * Defines how column data holders are stored and fetched per db id, optionally per cluster, how
 * all of a db's entries are removed, and how presence is checked. Every method also takes the
 * current servlet request.
 */
package com.zoho.nlp.raz.datamodel.data;

import com.zoho.nlp.datamodel.data.ColumnDataHolder;
import javax.servlet.http.HttpServletRequest;

public interface ColumnDataStorageInterface {
    public void setColumnDataHolder(ColumnDataHolder columnDataHolder, Long dbID, HttpServletRequest request);
    public ColumnDataHolder getColumnDataHolder(Long dbID, HttpServletRequest request);
    
    public void setColumnDataHolder(ColumnDataHolder columnDataHolder, Long dbID, Long clusterID, HttpServletRequest request);
    public ColumnDataHolder getColumnDataHolder(Long dbID, Long clusterID, HttpServletRequest request);
    
    public void drop(Long dbID, HttpServletRequest request);
    
    public Boolean containsEnumData(Long dbID, HttpServletRequest request);
}
