/*
 * Answers data lookups by loading a column's stored data by cluster, table and column ID on every
 * call, and reads values only from string columns. Failures are logged and turned into empty
 * arrays or null rather than thrown. It also maps a match-category byte to its stemmed counterpart
 * through DBDataMatchUtil.
 */
package com.zoho.nlp.raz.finder.dbdata;

import com.zoho.nlp.datamodel.data.DBDataDictType;
import com.zoho.nlp.datamodel.data.DBDataInterface;
import com.zoho.nlp.datamodel.data.PrimaryColumnDataAPI;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatchCategory;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatchUtil;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.datamodel.data.ColumnData;
import com.zoho.nlp.datamodel.data.StringColumnData;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Serves column values for data matching from the program's own store (PrimaryColumnDataAPI);
 * only string columns yield any values.
 */
public class DBDataImpl implements DBDataInterface{

	private static final Logger LOGGER = Logger.getLogger(DBDataImpl.class.getName());
	
	private static final Map<DBDataDictType, String> DBDATATYPE_DBDATAENUMTYPE = new HashMap<>();		
	
	static
	{
		DBDATATYPE_DBDATAENUMTYPE.put(DBDataDictType.DATA, "criteria");
	}
	
	/**
	 * Returns an empty array when the column data is missing, is not string data, or loading
	 * throws.
	 */
	@Override
	public String[] getDistinctData(Long dbID, Long clusterID, Long tableID, Long columnID, HttpServletRequest httpServletRequest) {
		try
		{
			ColumnData columnData = PrimaryColumnDataAPI.getColumnData(new IDHolder(clusterID, tableID, columnID), Boolean.FALSE, new DBDetails<>(dbID));
			if(columnData != null && columnData instanceof StringColumnData)
			{
				StringColumnData stringColumnData = (StringColumnData) columnData;
				return stringColumnData.getDistinctData();
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception occured while getting disinct data of a colum", e);
		}
		return new String[0];
	}

	/**
	 * dataIndex selects from the distinct values: with values East and West, index 1 gives West
	 * and index 2 gives null. A negative or null index throws inside the try and also yields null,
	 * as do missing or non-string column data.
	 */
	@Override
	public String getData(Long dbID, Long clusterID, Long tableID, Long columnID, Integer dataIndex, HttpServletRequest httpServletRequest) {
		try
		{
			ColumnData columnData = PrimaryColumnDataAPI.getColumnData(new IDHolder(clusterID, tableID, columnID), Boolean.FALSE, new DBDetails<>(dbID));
			if(columnData != null && columnData instanceof StringColumnData)
			{
				StringColumnData stringColumnData = (StringColumnData) columnData;
				String[] distinctData = stringColumnData.getDistinctData();
				if(dataIndex >= distinctData.length)
				{
					return null;
				}
				return distinctData[dataIndex];
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception occured while getting specific data", e);
		}
		return null;
	}

	/**
	 * No synonyms are supplied for any value.
	 */
	@Override
	public String[] getDataSynonyms(Long dbID, Long clusterID, Long tableID, Long columnID, Integer dataIndex, HttpServletRequest httpServletRequest) {
		return new String[0];
	}

	/**
	 * The byte is ignored; every type maps to "criteria".
	 */
	@Override
	public String getDictType(byte dictType) {
		return "criteria";
	}

	/**
	 * Decodes the byte to a category, takes its stemmed variant and encodes that back to a byte;
	 * -1 means one of the lookups returned null.
	 */
	@Override
	public byte getStemmedMatchCategory(byte matchCategory) {
		DBDataMatchCategory dbDataMatchCategory = DBDataMatchUtil.getDBDataMatchCategory(matchCategory);
		if(dbDataMatchCategory != null)
		{
			DBDataMatchCategory refinedDBDataMatchCategory = DBDataMatchUtil.getStemmedType(dbDataMatchCategory);
			if(refinedDBDataMatchCategory != null)
			{
				return DBDataMatchUtil.getDBDataMatchCategory(refinedDBDataMatchCategory);
			}
		}
		return -1;
	}
	
}
