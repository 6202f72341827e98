package com.zoho.nlp.datamodel.data;

import com.zoho.nlp.matchfinder.dbdata.DBDataMatchFinderModel;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.raz.util.RAZUtil;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Column data per IDHolder plus the data match finder model for one database or cluster. The
 * counts and memory figures are used only for tracing.
 */
public class ColumnDataHolder implements Serializable {
	
	private HashMap<IDHolder, ColumnData> idHolderVSColumnData;
	private DBDataMatchFinderModel dbDataMatchFinderModel;
	private Long createdTime;
	private boolean eligibleForCache;
	private long trieMem = 0;
	private long idHolderColDataMapMem = 0;
	private short totalSRLStringColumns;
	private short totalSRLDateColumns;
	private short totalSRLNumericColumns;
	private int totalDistinctData;
	private int maxDistinctDataInAColumn;
		
	/**
	 * Empty holder: createdTime is null, eligibleForCache is false and all counts are zero. The
	 * model gets the minimum spelling-correction length minus one, so a minimum of 4 gives 3.
	 */
	public ColumnDataHolder() {
		idHolderVSColumnData = new HashMap<>();
		dbDataMatchFinderModel = new DBDataMatchFinderModel(null, RAZUtil.getMinCharactersToMatchForSpellingCorrection().intValue() - 1);
	}
	
	/**
	 * A null argument is treated as false.
	 */
	public ColumnDataHolder(Boolean eligibleForCache) {
		idHolderVSColumnData = new HashMap<>();
		dbDataMatchFinderModel = new DBDataMatchFinderModel(null, RAZUtil.getMinCharactersToMatchForSpellingCorrection().intValue() - 1);
		this.eligibleForCache = Boolean.TRUE.equals(eligibleForCache);
	}
	
	/**
	 * The map and the model are stored as given. A null eligibleForCache throws
	 * NullPointerException when it is unboxed.
	 */
	public ColumnDataHolder(HashMap<IDHolder, ColumnData> idHolderVSColumnData, DBDataMatchFinderModel dbDataMatchFinderModel, Long createdTime, Boolean eligibleForCache, long trieMem, long idHolderColDataMapMem, short totalSRLStringColumns, short totalSRLDateColumns, short totalSRLNumericColumns, int totalDistinctData, int maxDistinctDataInAColumn) {
		this.idHolderVSColumnData = idHolderVSColumnData;
		this.dbDataMatchFinderModel = dbDataMatchFinderModel;
		this.eligibleForCache = eligibleForCache;
		this.createdTime = createdTime;
		this.trieMem = trieMem;
		this.idHolderColDataMapMem = idHolderColDataMapMem;
		this.totalSRLStringColumns = totalSRLStringColumns;
		this.totalSRLDateColumns = totalSRLDateColumns;
		this.totalSRLNumericColumns = totalSRLNumericColumns;
		this.totalDistinctData = totalDistinctData;
		this.maxDistinctDataInAColumn = maxDistinctDataInAColumn;
	}

	/**
	 * TRUE when every column's data holds all of its distinct values, so no other source needs to
	 * be asked.
	 */
	public Boolean isCompleteDataAvailable() {
		for (ColumnData columnData : idHolderVSColumnData.values()) {
			if (!Boolean.TRUE.equals(columnData.containsCompleteDistinctData())) {
				return Boolean.FALSE;
			}
		}
		return Boolean.TRUE;
	}

	public HashMap<IDHolder, ColumnData> getIDHolderVSColumnData() {
		return this.idHolderVSColumnData;
	}
	
	public DBDataMatchFinderModel getEnumDBDataMatchFinderModel() {
		return this.dbDataMatchFinderModel;
	}
	
	public Long getCreatedTime() {
		return this.createdTime;
	}
	
	public Boolean isEligibleForCache() {
		return this.eligibleForCache;
	}

	public short getTotalSRLStringColumns() {
		return this.totalSRLStringColumns;
	}

	public short getTotalSRLDateColumns() {
		return this.totalSRLDateColumns;
	}

	public short getTotalSRLNumericColumns() {
		return this.totalSRLNumericColumns;
	}

	public int getTotalDistinctData() {
		return this.totalDistinctData;
	}

	/**
	 * Adds a fixed 94 to the two estimates. For example, trieMem 1000 plus map 500 gives 1594.
	 */
	public long getApproxMem() {
		return 94 + trieMem + idHolderColDataMapMem;		
	}
	
	public long getApproxTrieMem() {
		return trieMem;		
	}

	public long getApproxIDHolderColDataMapMem() {
		return idHolderColDataMapMem;		
	}

	public int getMaximumDistinctDataInAColumn() {
		return this.maxDistinctDataInAColumn;
	}
}
