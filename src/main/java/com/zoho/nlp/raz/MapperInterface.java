package com.zoho.nlp.raz;

import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.raz.dataholder.mapper.MapperCombination;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 *
 * The <code>MapperInterface</code> can be implemented by the user application to intercept with the NLP Mapper<br />
 * The {@linkplain QDEntityInfo} class can be used to get the details about the NLP entities<br/>
 * <Strong>Note: </Strong>When implementing this interface consider the user scope's while matching the columns<br/>
 *
 */
public interface MapperInterface {

    /**
     * Find the columns possible to be matched based on the identified entities on passed query
     * @param dbID  ID of the DB which needs to be used for this request
     * @param measureEntityInfos    The {Query Domain} information about the identified measure entities
     * @param dimensionEntityInfos  The {Query Domain} information about the identified dimension entities
     * @param filterEntityInfos     The {Query Domain} information about the identified filter entities
     * @param request               The HTTP Servlet Implementation from the user application
     * @return The possible combinations of the columns
     * @throws Exception When an error occurs with the NLP Mapper Implementation by the User
     */
    List<MapperCombination> getMappedColumns(Long dbID, QDEntityInfo[] measureEntityInfos, QDEntityInfo[] dimensionEntityInfos, QDEntityInfo[] filterEntityInfos, HttpServletRequest request) throws Exception;
    /**
     * Find the columns possible to be matched based on the identified entities on passed query and selected table
     * @param dbID  ID of the DB which needs to be used for this request
     * @param tableID               The selcted table ID 
     * @param measureEntityInfos    The {Query Domain} information about the identified measure entities
     * @param dimensionEntityInfos  The {Query Domain} information about the identified dimension entities
     * @param filterEntityInfos     The {Query Domain} information about the identified filter entities
     * @param request               The HTTP Servlet Implementation from the user application
     * @return The possible combinations of the columns
     * @throws Exception When an error occurs with the NLP Mapper Implementation by the User
     */
    List<MapperCombination> getMappedColumnsBasedOnSelectedTable(Long dbID, Long tableID, QDEntityInfo[] measureEntityInfos, QDEntityInfo[] dimensionEntityInfos, QDEntityInfo[] filterEntityInfos, HttpServletRequest request) throws Exception;
}
