/*
 * Holds one table's columns and several lookups derived from them: by ID, by ColumnType, PRIMARY
 * and LOOKUP sets, and a first-wins default column per DefaultType. addNLPColumn fills all of
 * these together, but only while the table is unsealed; sealTable just sets the flag that makes
 * later additions log a warning and return. Parent and child links to other tables are kept in
 * sets, and can be read filtered to tables not marked FALSE for Zia. Synonyms keep a word split
 * for each entry in the same order, and getMem gives a rough byte estimate from fixed sizes and
 * counts.
 */
package com.zoho.nlp.datamodel.meta;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.wordsplitter.WordSplitHolder;
import com.zoho.nlp.matchfinder.wordsplitter.WordSplitterUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class holds the information about a table.
 */
public final class NLPTable implements Serializable
{
	private final Long tableID;
	private final String tableName;
	private final Map<Long,NLPColumn> nlpColumns;
	/**
	 * NLPTable defines no equals or hashCode, so these sets compare tables by identity; adding the
	 * same instance twice keeps one entry.
	 */
	private final Set<NLPTable> parentTables;
	private final Set<NLPTable> childTables;
	private int usageCount;
	private boolean isFavorite;
	/**
	 * Each list holds the columns of one type in the order they were added.
	 */
	private Map<ColumnType,List<NLPColumn>> typeColumnMap;
	private final HashMap<DefaultType,NLPColumn> defaultColumnMap;
	/**
	 * Set by sealTable; once true, addNLPColumn refuses every column.
	 */
	private Boolean isTableSealed;
	/**
	 * NLPColumn has no equals or hashCode either, so membership here is by instance.
	 */
	private final HashSet<NLPColumn> primaryColumns;
	private final HashSet<NLPColumn> lookupColumns;
	private final List<String> synonymList;
	private final WordSplitHolder tableSplitHolder;
	private final List<WordSplitHolder> synonymSplitHolderList;
	private final TablePriority tablePriority;
    /**
     * May be null; getZiaConsideredTables keeps a table unless this is exactly FALSE.
     */
    private final Boolean isTableNeedForZia;
    private final Object nlpTableMiscProp;
	private final String connectorName;
    private final Double tableBlendedPriority;
    /**
     * Whether the table's name (not its synonyms) goes into the match-finder tree; set while the
     * table is sealed, from the ignore-name configuration. Null until then.
     */
    private Boolean isTableNameNeededForZia;
    /**
     * The table's name in the source database, and a description of it; null when the data model
     * gave none.
     */
    private String dbTableName;
    private String tableDescription;

	private final static Logger LOGGER= Logger.getLogger(NLPTable.class.getName());

	public NLPTable(Long tableID, String tableName, Set<String> synonyms, TablePriority tablePriority, Boolean isTableNeedForZia, String connectorName, Double tableBlendedPriority) throws Exception
	{
		// No favourite flag and no misc properties.
		this(tableID, tableName,false, synonyms, tablePriority, isTableNeedForZia, null, connectorName, tableBlendedPriority);
	}

    public NLPTable(Long tableID, String tableName, Set<String> synonyms, TablePriority tablePriority, Boolean isTableNeedForZia, Object nlpTableMiscProp, String connectorName, Double tableBlendedPriority) throws Exception
    {
        this(tableID, tableName,false, synonyms, tablePriority, isTableNeedForZia, nlpTableMiscProp, connectorName, tableBlendedPriority);
    }

	public NLPTable(Long tableID, String tableName, Boolean isFavourite, Set<String> synonyms, TablePriority tablePriority,Boolean isTableNeedForZia, String connectorName, Double tableBlendedPriority) throws Exception
	{
		// Same as the full constructor without misc properties.
		this(tableID, tableName, isFavourite, synonyms, tablePriority, isTableNeedForZia, null, connectorName, tableBlendedPriority);
	}

	public NLPTable(Long tableID, String tableName, Boolean isFavourite, Set<String> synonyms, TablePriority tablePriority,Boolean isTableNeedForZia, Object nlpTableMiscProp, String connectorName, Double tableBlendedPriority) throws Exception
	{
		// The column maps and sets start empty and are filled only through addNLPColumn.
		this.tableID=tableID;
		this.tableName=tableName;
		this.nlpColumns=new HashMap<Long,NLPColumn>();
		this.usageCount=0;
		this.isFavorite=isFavourite;
		this.defaultColumnMap=new HashMap<DefaultType,NLPColumn>();
		this.typeColumnMap =new HashMap<ColumnType,List<NLPColumn>>();
		this.parentTables=new HashSet<NLPTable>();
		this.childTables=new HashSet<NLPTable>();
		this.isTableSealed=false;
		this.primaryColumns=new HashSet<NLPColumn>();
		this.lookupColumns=new HashSet<NLPColumn>();
		// A null synonym set gives an empty list; otherwise the order follows the set's iteration
		// order.
		this.synonymList = synonyms != null ? new ArrayList<>(synonyms) : new ArrayList<String>(0);
		this.tableSplitHolder = WordSplitterUtil.getWordSplit(tableName, Boolean.TRUE);
		this.synonymSplitHolderList = new ArrayList<>();
		this.tablePriority = tablePriority;
        this.isTableNeedForZia = isTableNeedForZia;
        this.nlpTableMiscProp = nlpTableMiscProp;
		// One split per synonym, appended in list order, so synonymSplitHolderList.get(i) belongs
		// to synonymList.get(i); addSynonym keeps that alignment.
		for(String synonym : this.synonymList)
		{
		    this.synonymSplitHolderList.add(WordSplitterUtil.getWordSplit(synonym, Boolean.TRUE));
		}
		this.connectorName = connectorName;
        this.tableBlendedPriority = tableBlendedPriority;
	}

    /**
     * Copies each split word and each stemmed split word of the holder's pairs into the two given
     * sets, skipping null halves; a null holder leaves both sets unchanged.
     */
    private void updateSplitWords(WordSplitHolder wordSplitHolder, Set<String> splitTokens, Set<String> stemmedSplitWords)
    {
        if(wordSplitHolder != null)
        {
            Set<Pair<String, String>> splitWordStemmedSplitWordSet = wordSplitHolder.getSplitWordStemmedSplitWord();
            Iterator<Pair<String,String>> splitWordStemmedSplitWordItr = splitWordStemmedSplitWordSet.iterator();
            while (splitWordStemmedSplitWordItr.hasNext())
            {
                Pair<String, String> splitWordStemmedSplitWord = splitWordStemmedSplitWordItr.next();
                String splitWord = splitWordStemmedSplitWord.getFirst();
                String stemmedSplitWord = splitWordStemmedSplitWord.getSecond();
                if (splitWord != null)
                {
                    splitTokens.add(splitWord);
                }
                if (stemmedSplitWord != null)
                {
                    stemmedSplitWords.add(stemmedSplitWord);
                }
            }
        }
    }

	public void addNLPColumn(NLPColumn nlpColumn)
	{
		// A sealed table drops the column after the warning; none of the derived maps change.
		if(this.isTableSealed)
		{
			LOGGER.log(Level.WARNING,"Sorry, Column addition is not allowed. The table is sealed when added to a Cluster or if sealed manually.");
		}
		else
		{
			Long columnID=nlpColumn.getColumnID();
			
			// A repeated ID is logged at SEVERE and the first column stays; nothing else is
			// updated for the duplicate.
			if(!nlpColumns.containsKey(columnID))
			{
				nlpColumns.put(columnID,nlpColumn);
				ColumnType columnType = nlpColumn.getColumnType();
	
				// Example: adding two columns of the same type gives a single map entry whose list
				// holds both, in the order they were added.
				if(typeColumnMap.containsKey(columnType))
				{
					typeColumnMap.get(columnType).add(nlpColumn);
				}
				else
				{
					List<NLPColumn> newList = new ArrayList<NLPColumn>();
					newList.add(nlpColumn);
					typeColumnMap.put(columnType, newList);
				}

				ColumnProperty property = nlpColumn.getColumnProperty();
				// equals is called on the property, so a column's ColumnProperty must not be null;
				// columns with any other property go into neither set.
				if(property.equals(ColumnProperty.PRIMARY))
				{
					this.primaryColumns.add(nlpColumn);
				}
				else if(property.equals(ColumnProperty.LOOKUP))
				{
					this.lookupColumns.add(nlpColumn);
				}

				DefaultType defaultType = nlpColumn.getDefaultType();
				// NIL (or none given) means no default. For any other type, the first column added
				// keeps the slot.
				if(defaultType != null && !defaultType.equals(DefaultType.NIL))
				{
					if(!this.defaultColumnMap.containsKey(defaultType))
					{
						defaultColumnMap.put(defaultType,nlpColumn);
					}
				}	
			}
			else
			{
				LOGGER.log(Level.SEVERE,"Add column action failed! Another column with same ID is already present.");
			}
		}
	}

	/**
	 * Adds a synonym and its split words; a synonym already present is not added again.
	 */
	public void addSynonym(String synonym)
	{
		// Duplicates are found by exact string equality; the split is appended at the same
		// position as the synonym. Nothing here checks the seal flag.
		if(!this.synonymList.contains(synonym))
		{
			this.synonymList.add(synonym);
			this.synonymSplitHolderList.add(WordSplitterUtil.getWordSplit(synonym, Boolean.TRUE));
		}
	}

	public void sealTable()
	{
		// Only sets the flag; the maps built so far are left as they are.
		this.isTableSealed=true;
	}

	public void updateUsageCount(Integer usageCount)
	{
		this.usageCount=usageCount;
	}

	/**
	 * Sets the table's favourite flag, the value isFavorite returns.
	 */
	public void updateColumnFavouriteStatus(Boolean isFavourite)
	{
		this.isFavorite=isFavourite;
	}

	public void addParentTable(NLPTable parentTable)
	{
			// Links only one way; the parent does not get this table as a child unless
			// addChildTable is also called on it.
			this.parentTables.add(parentTable);
	}

	public void addChildTable(NLPTable childTable)
	{
			this.childTables.add(childTable);
	}

	public Long getTableID()
	{
		return this.tableID;
	}

	public String getTableName()
	{
		return this.tableName;
	}

	public Map<Long,NLPColumn> getAllColumnDetails()
	{
		// A read-only view that still reflects columns added later.
		return Collections.unmodifiableMap(this.nlpColumns);
	}

	public Set<NLPTable> getParentTables()
	{
		// The live set, so callers' changes alter this table's links.
		return this.parentTables;
	}

	public Set<NLPTable> getChildTables()
	{
		return this.childTables;
	}

	/**
	 * With onlyZiaConsideredTables TRUE, a new set without the tables marked as not needed for
	 * Zia; otherwise the live set.
	 */
	public Set<NLPTable> getParentTables(Boolean onlyZiaConsideredTables)
	{
		// A null argument counts as false and returns the live set.
		return Boolean.TRUE.equals(onlyZiaConsideredTables) ? getZiaConsideredTables(this.parentTables) : this.parentTables;
	}

	public Set<NLPTable> getChildTables(Boolean onlyZiaConsideredTables)
	{
		return Boolean.TRUE.equals(onlyZiaConsideredTables) ? getZiaConsideredTables(this.childTables) : this.childTables;
	}

	/**
	 * Example: three tables flagged TRUE, null and FALSE; the first two are kept.
	 */
	private static Set<NLPTable> getZiaConsideredTables(Set<NLPTable> tables)
	{
		Set<NLPTable> ziaTables = new HashSet<NLPTable>();
		for(NLPTable table : tables)
		{
			if(!Objects.equals(table.isTableIncludedForZia(), Boolean.FALSE))
			{
				ziaTables.add(table);
			}
		}
		return ziaTables;
	}

	/**
	 * The default column of each DefaultType (the first column added with it); a read-only view.
	 */
	public Map<DefaultType,NLPColumn> getDefaultTypeVSNLPColMap()
	{
		return Collections.unmodifiableMap(this.defaultColumnMap);
	}

	/**
	 * The formula columns: those added with ColumnProperty.FORMULA_COLUMN. A new set.
	 */
	public HashSet<NLPColumn> getFormulaColumns()
	{
		// Scans every column on each call instead of keeping a set, as addNLPColumn does not track
		// this property.
		HashSet<NLPColumn> formulaColumns = new HashSet<NLPColumn>();
		for(NLPColumn nlpColumn : this.nlpColumns.values())
		{
			if(nlpColumn.getColumnProperty() == ColumnProperty.FORMULA_COLUMN)
			{
				formulaColumns.add(nlpColumn);
			}
		}
		return formulaColumns;
	}

	public NLPColumn getDefaultDimensionColumnDetails()
	{
		// A missing default is logged at INFO on every call and gives null.
		if(this.defaultColumnMap.containsKey(DefaultType.DIMENSION))
		{
			return this.defaultColumnMap.get(DefaultType.DIMENSION);
		}
		else
		{
			LOGGER.log(Level.INFO,"There is no default dimension column specified");
			return null;
		}
	}

	public NLPColumn getDefaultMeasureColumnDetails()
	{
		if(this.defaultColumnMap.containsKey(DefaultType.MEASURE))
		{
			return this.defaultColumnMap.get(DefaultType.MEASURE);
		}
		else
		{
			LOGGER.log(Level.INFO,"There is no default measure column specified");
			return null;
		}
	}

	public NLPColumn getDefaultDateColumnDetails()
	{
		if(this.defaultColumnMap.containsKey(DefaultType.DATE))
		{
			return this.defaultColumnMap.get(DefaultType.DATE);
		}
		else
		{
			LOGGER.log(Level.INFO,"There is no default date column specified");
			return null;
		}
	}

	public NLPColumn getColumn(Long columnID)
	{
		return this.nlpColumns.get(columnID);
	}

	public Double getTableBlendedPriority()
    {
        // A null priority is reported as 0.0.
        if(tableBlendedPriority != null)
        {
            return tableBlendedPriority;
        }
        else
        {
            return 0d;
        }
    }

	/**
	 * The live set filled by addNLPColumn, not a copy.
	 */
	public HashSet<NLPColumn> getPrimaryColumns()
	{
		return this.primaryColumns;
	}

	public HashSet<NLPColumn> getLookupColumns()
	{
		return this.lookupColumns;
	}

	public List<NLPColumn> getNLPColumnsByType(ColumnType columnType)
	{
		// A known type returns the table's own list, so changes to it alter the table; an unknown
		// type gets a fresh empty list.
		if(this.typeColumnMap.containsKey(columnType))
		{
			return this.typeColumnMap.get(columnType);
		}
		else
		{
			return new ArrayList<NLPColumn>(0);
		}
	}

	public int getUsageCount()
	{
		return this.usageCount;
	}

	public boolean isFavorite()
	{
		return this.isFavorite;
	}

	public String[] getSynonyms()
	{
		return synonymList.toArray(new String[synonymList.size()]);
	}

	public WordSplitHolder getSplittedTableNames()
	{
		return tableSplitHolder;
	}

	public List<WordSplitHolder> getSplittedSynonyms()
	{
	    // The live list, unlike getSynonyms, which returns an array copy.
	    return synonymSplitHolderList;
	}

	public TablePriority getTablePriority()
	{
		return tablePriority;
	}

    public Boolean isTableIncludedForZia()
    {
        return isTableNeedForZia;
    }

    public Boolean isTableNameNeededForZia()
    {
        // Null until the setter is called.
        return isTableNameNeededForZia;
    }

    public void setIsTableNameNeededForZia(Boolean isTableNameNeededForZia)
    {
        this.isTableNameNeededForZia = isTableNameNeededForZia;
    }

    public String getDBTableName()
    {
        return dbTableName;
    }

    public void setDBTableName(String dbTableName)
    {
        this.dbTableName = dbTableName;
    }

    public String getTableDescription()
    {
        return tableDescription;
    }

    public void setTableDescription(String tableDescription)
    {
        this.tableDescription = tableDescription;
    }

    public Object getNLPTableMiscProp()
    {
        return nlpTableMiscProp;
    }
    
    public String getConnectorName()
	{
		return connectorName;
	}
    /**
     * Example: two columns, one primary and no lookup: 92 + 2*(28+240+4) + 240 + 48 + 1 + (144+36)
     * + 144 = 1249.
     */
    public int getMem()
    {
        // Approximate memory footprint of the table in bytes
        int nlpTableMemTotal = 92;   // Fixed fields
        nlpTableMemTotal += getColIDNLPColumnMapMem();
        nlpTableMemTotal += getColumnTypeVSNLPColumnsMem();
        nlpTableMemTotal += getDefaultTypeVSNLPColumnsMem();
        nlpTableMemTotal += 1;   // boolean
        nlpTableMemTotal += getPrimaryColsMem();
        nlpTableMemTotal += getLookUpColsMem();
        return nlpTableMemTotal;
    }

    private int getColIDNLPColumnMapMem()
    {
        int totalCols = nlpColumns.size();
        // Each column costs 28 plus the 240 from NLPColumn.getMem plus 4 bytes.
        return totalCols * (28 + NLPColumn.getMem() + 4);
    }

    private int getColumnTypeVSNLPColumnsMem()
    {
        // A constant, whatever the number of types or columns.
        return 240;
    }

    private int getDefaultTypeVSNLPColumnsMem()
    {
        return 48;
    }

    private int getPrimaryColsMem()
    {
        // 144 bytes for the set plus 36 per primary column.
        return 144 + 36 * primaryColumns.size();
    }

    private int getLookUpColsMem()
    {
        return 144 + 36 * lookupColumns.size();
    }

}
