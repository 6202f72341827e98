package com.zoho.nlp.datamodel.data;

import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.datamodel.SealMode;
import com.zoho.nlp.matchfinder.DictType;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatchCategory;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatchFinderModel;
import com.zoho.nlp.matchfinder.idholder.dbdata.DBDataIDHolder;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.matchfinder.wordsplitter.WordSplitHolder;
import com.zoho.nlp.matchfinder.wordsplitter.WordSplitterUtil;
import com.zoho.nlp.raz.datamodelprocessor.columnmatcher.ColumnMatcherUtil;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.treedatastructure.TreeUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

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
	private Boolean entireDBLoaded = Boolean.FALSE;
	private Set<Long> loadedClusterIDs = new HashSet<>();
	private Long synonymsCreatedTime;
	private SealMode sealStatus = SealMode.NOT_SEALED;
		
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
	/**
	 * TRUE once every cluster of the database has been loaded, not just some.
	 */
	public Boolean isEntireDBLoaded() {
		return this.entireDBLoaded;
	}

	/**
	 * A cluster counts as loaded when it was added or the whole database was.
	 */
	public Boolean hasCluster(Long clusterID) {
		return this.entireDBLoaded || this.loadedClusterIDs.contains(clusterID);
	}

	public SealMode getSealStatus() {
		return this.sealStatus;
	}

	public Long getSynonymsCreatedTime() {
		return this.synonymsCreatedTime;
	}

	/**
	 * Adds a cluster's column data. The holder is marked PARTIAL when it was already sealed, since
	 * the new columns are not in the data tree yet.
	 */
	void addClusterColumnData(Long clusterID, Map<IDHolder, ColumnData> clusterColumnData, Long createdTime) {
		this.idHolderVSColumnData.putAll(clusterColumnData);
		this.loadedClusterIDs.add(clusterID);
		this.createdTime = createdTime;
		this.synonymsCreatedTime = createdTime;
		if (this.sealStatus != SealMode.NOT_SEALED) {
			this.sealStatus = SealMode.PARTIAL;
		}
	}

	void setEntireDBLoaded() {
		this.entireDBLoaded = Boolean.TRUE;
	}

	/**
	 * Builds the data tree and the counts from the column data. Only string column values are
	 * indexed: as preprocessed text and its stem, and with any mode but LIGHT_WEIGHT also as its
	 * split words and their stems. dbID is used only for tracing.
	 */
	public void sealColumnData(Object dbID, SealMode sealMode) {
		boolean lightWeight = sealMode == SealMode.LIGHT_WEIGHT;
		DBDataMatchFinderModel model = new DBDataMatchFinderModel(null, RAZUtil.getMinCharactersToMatchForSpellingCorrection().intValue() - 1);
		byte[] dataDictTypes = getDataDictTypes(new DictType[] { DBDataDictType.DATA });
		short stringColumns = 0;
		short dateColumns = 0;
		short numericColumns = 0;
		int distinctDataCount = 0;
		int maxDistinctData = 0;
		long mapMem = 0;
		for (Map.Entry<IDHolder, ColumnData> entry : idHolderVSColumnData.entrySet()) {
			ColumnData columnData = entry.getValue();
			mapMem += ColumnMatcherUtil.getIDHolderMem() + 4 + 4 + 40 + 10;
			if (columnData instanceof NumericColumnData) {
				numericColumns++;
				// the min and max value objects
				mapMem += 48;
			} else if (columnData instanceof DateColumnData) {
				dateColumns++;
				// the start and end date objects
				mapMem += 48;
			} else if (columnData instanceof StringColumnData) {
				stringColumns++;
				String[] distinctData = columnData.getDistinctData();
				if (distinctData == null) {
					continue;
				}
				distinctDataCount += distinctData.length;
				maxDistinctData = Math.max(maxDistinctData, distinctData.length);
				for (int i = 0; i < distinctData.length; i++) {
					mapMem += RAZUtil.getStringApproxMemInBytes(distinctData[i]);
					String preProcessedData = TreeUtil.preProcessValue(DataModelUtil.getLowerCasedValue(distinctData[i]));
					DBDataIDHolder dbDataIDHolder = new DBDataIDHolder(entry.getKey(), (short) i);
					model.updateDataTree(preProcessedData, dataDictTypes, DBDataMatchCategory.DATA, dbDataIDHolder);
					model.updateDataTree(DataModelUtil.getStemmedValue(preProcessedData), dataDictTypes, DBDataMatchCategory.DATA_STEMMED, dbDataIDHolder);
					WordSplitHolder wordSplitHolder = lightWeight ? null : WordSplitterUtil.getWordSplit(preProcessedData, Boolean.TRUE);
					if (wordSplitHolder != null && wordSplitHolder.getSplitWords().length > 0) {
						// The split words go in as one phrase, each at its place, so one word of a
						// longer value is a part of it, not the whole value ("thea" of Thea Yard).
						String splitWords = String.join(" ", wordSplitHolder.getSplitWords());
						model.updateDataTree(splitWords, dataDictTypes, DBDataMatchCategory.DATA_SPLIT, dbDataIDHolder);
						model.updateDataTree(DataModelUtil.getStemmedValue(splitWords), dataDictTypes, DBDataMatchCategory.DATA_SPLIT_STEMMED, dbDataIDHolder);
					}
				}
			}
		}
		this.dbDataMatchFinderModel = model;
		this.trieMem = model.getTree() != null ? model.getTree().getApproxMemBytes() : 0;
		this.idHolderColDataMapMem = mapMem;
		this.totalSRLStringColumns = stringColumns;
		this.totalSRLDateColumns = dateColumns;
		this.totalSRLNumericColumns = numericColumns;
		this.totalDistinctData = distinctDataCount;
		this.maxDistinctDataInAColumn = maxDistinctData;
		this.sealStatus = lightWeight ? SealMode.LIGHT_WEIGHT : SealMode.HEAVY_WEIGHT;
	}

	/**
	 * The byte codes of the dictionary types, in the same order. Every entry must be a
	 * DBDataDictType.
	 */
	public static byte[] getDataDictTypes(DictType[] dictTypes) {
		byte[] dataDictTypes = new byte[dictTypes.length];
		for (int i = 0; i < dictTypes.length; i++) {
			dataDictTypes[i] = (byte) ((DBDataDictType) dictTypes[i]).getDictType();
		}
		return dataDictTypes;
	}
}
