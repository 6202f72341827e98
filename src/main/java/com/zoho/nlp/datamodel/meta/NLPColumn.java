package com.zoho.nlp.datamodel.meta;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.wordsplitter.WordSplitHolder;
import com.zoho.nlp.matchfinder.wordsplitter.WordSplitterUtil;
import com.zoho.nlp.raz.ScalarIdentifier.ScalarIdentifierEngine;
import com.zoho.nlp.raz.ScalarIdentifier.ScalarIdentifierUtil;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.scalarIdentifier.SRL.ColumnSRLFunctionType;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import com.zoho.nlp.scalarIdentifier.datamodel.Type;
import com.zoho.nlp.scalarIdentifier.datamodel.PredictedScalarInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class holds the information about the columns.
 *
 */
public final class NLPColumn implements Serializable
{
	private final Long columnID;
	private final String columnName;
	private final ColumnType columnType;
	private final ColumnProperty columnProperty;
	private final DefaultType defaultType;
	private int usageCount;
	/**
	 * Mutable through addSynonym and removeSynonym, but the split holders and scalar info are
	 * built from its contents only in the constructor.
	 */
	private final List<String> synonymList;
	private final Function defaultUserMeasureFunction;
	private final Function defaultUserDimensionFunction;
	private final ColumnPriority columnPriority;
	private final String columnFormat;
	private final PredictedScalarInfo columnScalarInfo;
	private final WordSplitHolder columnSplitHolder;
	private final List<WordSplitHolder> synonymSplitHolderList;
    /**
     * May be null. getColumnBlendedPriority reports null as 0.
     */
    private final Double columnBlendedPriority;
    /**
     * The host's own properties of the column; untyped, may be null.
     */
    private final Object nlpColumnMiscProp;
    /**
     * Whether the column's dates are stored as epoch numbers; null when the data model did not
     * say.
     */
    private Boolean isLongDate;
    /**
     * Whether the column is offered at all (false keeps it out of the index and blacklists it).
     */
    private Boolean isColumnNeedForZia = Boolean.TRUE;
    /**
     * Whether the column's name (not its synonyms) goes into the match-finder tree; set while the
     * column is sealed, from the ignore-name configuration. Null until then.
     */
    private Boolean isColumnNameNeededForZia;
    /**
     * The column's name in the source database, and a description of it; null when the data
     * model gave none.
     */
    private String dbColName;
    private String columnDescription;
    /**
     * For a lookup column, the ID of the column of the parent table it points at (the data
     * model's PARENT_ID); null for other columns.
     */
    private Long parentColumnID;

    private final static Logger LOGGER= Logger.getLogger(NLPColumn.class.getName());



	/**
	 * Creates a new NLPColumn instance.
	 * @param columnID ID of the column.
	 * @param columnName Name of the column.
	 * @param columnType Type of the column {@link ColumnType}.
	 * @param columnProperty Property of the column {@link ColumnProperty}.
	 * @param defaultType Default type of the column {@link DefaultType}.
	 */
	public NLPColumn(Long columnID, String columnName, ColumnType columnType, ColumnProperty columnProperty, DefaultType defaultType, Double columnBlendedPriority)
	{
		// Starts with no synonyms, zero usage, no user functions, no format and DEFAULT priority.
		this(columnID, columnName, columnType,columnProperty,defaultType,null, new HashSet<String>(), 0, null, null,ColumnPriority.DEFAULT, null, columnBlendedPriority);
	}

    /**
     * Creates a new NLPColumn instance with the given synonyms, zero usage, no user functions, no
     * format and DEFAULT priority.
     */
    public NLPColumn(Long columnID, String columnName, ColumnType columnType, ColumnProperty columnProperty, DefaultType defaultType, Set<String> synonyms, Object nlpColumnMiscProp, Double columnBlendedPriority)
    {
        this(columnID, columnName, columnType,columnProperty,defaultType,null, synonyms, 0, null, null,ColumnPriority.DEFAULT, nlpColumnMiscProp, columnBlendedPriority);
    }

    /**
     * Creates a new NLPColumn instance.
     * @param columnID ID of the column.
     * @param columnName Name of the column.
     * @param columnType Type of the column {@link ColumnType}.
     * @param columnProperty Property of the column {@link ColumnProperty}.
     * @param defaultType Default type of the column {@link DefaultType}.
     */
    public NLPColumn(Long columnID, String columnName, ColumnType columnType, ColumnProperty columnProperty, DefaultType defaultType, Object nlpColumnMiscProp, Double columnBlendedPriority)
    {
        this(columnID, columnName, columnType,columnProperty,defaultType,null, new HashSet<String>(), 0, null, null,ColumnPriority.DEFAULT, nlpColumnMiscProp, columnBlendedPriority);
    }

	public NLPColumn(Long columnID, String columnName, ColumnType columnType, ColumnProperty columnProperty, DefaultType defaultType, Set<String> synonyms,  Integer usageCount, Function defaultUserMeasureFunction, Function defaultUserDimensionFunction, ColumnPriority columnPriority, Double columnBlendedPriority)
	{
		this(columnID, columnName, columnType,columnProperty,defaultType,null, synonyms, usageCount, defaultUserMeasureFunction, defaultUserDimensionFunction, columnPriority, null, columnBlendedPriority);
	}

    public NLPColumn(Long columnID, String columnName, ColumnType columnType, ColumnProperty columnProperty, DefaultType defaultType,String columnFormat, Set<String> synonyms, Integer usageCount, Function defaultUserMeasureFunction, Function defaultUserDimensionFunction, ColumnPriority columnPriority, Double columnBlendedPriority)
    {
        this(columnID, columnName, columnType,columnProperty,defaultType,columnFormat, synonyms, usageCount, defaultUserMeasureFunction, defaultUserDimensionFunction, columnPriority, null, columnBlendedPriority);
    }

	/**
	 * Creates a new NLPColumn instance.
	 * @param columnID ID of the column.
	 * @param columnName Name of the column.
	 * @param columnType Type of the column {@link ColumnType}.
	 * @param columnProperty Property of the column {@link ColumnProperty}.
	 * @param defaultType Default type of the column {@link DefaultType}.
	 * @param synonyms  List of Synonyms of the column.
	 * @param usageCount The number of times the column is referred in past queries.
	 * @param defaultUserMeasureFunction Measure function specified by end user at the time of column creation.
	 * @param defaultUserDimensionFunction Dimension function specified by end user at the time of column creation.
	 */
    public NLPColumn(Long columnID, String columnName, ColumnType columnType, ColumnProperty columnProperty, DefaultType defaultType,String columnFormat, Set<String> synonyms, Integer usageCount, Function defaultUserMeasureFunction, Function defaultUserDimensionFunction, ColumnPriority columnPriority, Object nlpColumnMiscProp, Double columnBlendedPriority)
    {
		this.columnID = columnID;
        this.columnName = columnName;
        this.columnType = columnType;
        this.columnProperty = columnProperty;
        this.defaultType = defaultType;
        this.columnFormat = columnFormat;

        // Copies the given set, so later changes to the caller's set are not seen here. A null set
        // gives an empty list.
        this.synonymList = synonyms != null ? new ArrayList<>(synonyms) : new ArrayList<String>(0);
        // usageCount is unboxed into an int, so a null argument throws NullPointerException.
        this.usageCount = usageCount;

        this.columnSplitHolder = WordSplitterUtil.getWordSplit(columnName, Boolean.TRUE);
        this.synonymSplitHolderList = new ArrayList<>();
        for(String synonym : synonymList)
        {
            this.synonymSplitHolderList.add(WordSplitterUtil.getWordSplit(synonym, Boolean.TRUE));
        }

        String columnNameSplitArr[] = columnSplitHolder.getSplitWords();
		String synonymsSplit[] = getSynonymsSplit(synonymSplitHolderList);
        // Collects every form the column can be referred by: the raw name, its split words, each
        // synonym and the synonyms' split words. The HashSet drops duplicates and does not keep
        // order.
        Set<String> columnNameList = new HashSet<>();
        columnNameList.add(columnName);
        columnNameList.addAll(Arrays.asList(columnNameSplitArr));
        if(synonymList.isEmpty() == false)
        {
            columnNameList.addAll(synonymList);
            columnNameList.addAll(Arrays.asList(synonymsSplit));
        }

		// Scalar Info
		this.columnScalarInfo = ScalarIdentifierEngine.getColumnScalarInfo(columnNameList.toArray(new String[columnNameList.size()]), columnType, false);

		// User Defined Scalar Functions
        this.defaultUserMeasureFunction = defaultUserMeasureFunction;
        this.defaultUserDimensionFunction = defaultUserDimensionFunction;
		this.columnPriority = columnPriority;
        this.columnBlendedPriority = columnBlendedPriority;
        this.nlpColumnMiscProp = nlpColumnMiscProp;
    }
	
	/**
	 * Merges the split words of all synonyms in first-seen order. A word shared by several
	 * synonyms is kept once. An empty list gives an empty array.
	 */
	private static String[] getSynonymsSplit(List<WordSplitHolder> synonymSplitHolderList)
	{
		LinkedHashSet<String> synonymSplitSet = new LinkedHashSet<>();
		for(WordSplitHolder wordSplitHolder: synonymSplitHolderList)
		{
			synonymSplitSet.addAll(Arrays.asList(wordSplitHolder.getSplitWords()));
		}
		
		return synonymSplitSet.toArray(new String[synonymSplitSet.size()]);
	}
	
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

	/**
	 * Adds a new Synonym to the synonym list.
	 * @param synonym Synonym to be added to the exiting set of synonyms.
	 */
	public void addSynonym(String synonym)
	{
		// Only the synonym list changes. The split holders and scalar info keep the values built
		// in the constructor. Duplicates are not checked.
		synonymList.add(synonym);
	}

	/**
	 * Called when the column is indexed: the split words of the synonyms are brought in step with
	 * the synonym list, so synonyms added after construction are split too.
	 */
	public void sealColumn()
	{
		this.synonymSplitHolderList.clear();
		for(String synonym : synonymList)
		{
			this.synonymSplitHolderList.add(WordSplitterUtil.getWordSplit(synonym, Boolean.TRUE));
		}
	}

	/**
	 * Removes a existing Synonym to the synonym list.
	 * @param synonym Synonym to be removed to from the exiting set of synonyms.
	 */
	public void removeSynonym(String synonym)
	{
		// List.remove(Object) drops only the first matching entry, so a synonym added twice is
		// still present once after one removal.
		if(synonymList.contains(synonym))
		{
			synonymList.remove(synonym);
		}
		else
		{
			LOGGER.log(Level.INFO,"No such Synonym");
		}
	}

	/**
	 * Updates the column usage count.
	 * @param usageCount usage count.
	 */
	public void updateUsageCount(Integer usageCount)
	{
		// Replaces the count rather than adding to it. A null argument throws on unboxing.
		this.usageCount = usageCount;
	}

    public Long getColumnID()
    {
        return columnID;
    }

    public String getColumnName()
    {
        return columnName;
    }

    public ColumnType getColumnType()
    {
        return columnType;
    }

    public ColumnProperty getColumnProperty()
    {
        return columnProperty;
    }

    public DefaultType getDefaultType() {
        return defaultType;
    }

    public String[] getSynonyms() {
        // Returns a new array, so changing it does not touch the stored list.
        return synonymList.toArray(new String[synonymList.size()]);
    }

    public int getUsageCount()
    {
        return usageCount;
    }

    public Double getColumnBlendedPriority() {
        // Null reads as 0 so callers can compare priorities without a null check.
        if(columnBlendedPriority != null)
        {
            return columnBlendedPriority;
        }
        else
        {
            return 0d;
        }
    }

    public WordSplitHolder getSplittedColumnNames()
    {
        return columnSplitHolder;
    }

    public WordSplitHolder[] getSplittedSynonyms()
    {
        // Holders are in synonym order; synonyms added later are split when the column is sealed.
        return synonymSplitHolderList.toArray(new WordSplitHolder[synonymSplitHolderList.size()]);
    }
    public Datatype getPredictedDataType()
	{
		return columnScalarInfo.getDatatype();
	}

	public Datatype getPredictedBaseDataType()
	{
		return ScalarIdentifierUtil.getDataType(columnScalarInfo.getDatatype());
	}

	public Function getScalarDimensionFunction()
	{
		return RAZUtil.getRAZFunction(columnScalarInfo.getScalarDimensionFunction());
	}

	public Function getScalarMeasureFunction()
	{
		return RAZUtil.getRAZFunction(columnScalarInfo.getScalarMeasureFunction());
	}

    public Boolean isPrimaryOrLookupColumn()
    {
        return columnScalarInfo.isPrimaryOrLookupColumn();
    }

	public ColumnSRLFunctionType getSRLType()
	{
		return columnScalarInfo.getSRLType();
	}

	public Function getDefaultUserDimensionFunction()
	{
		return defaultUserDimensionFunction;
	}

	public Function getDefaultUserMeasureFunction()
	{
		return defaultUserMeasureFunction;
	}

	public ColumnPriority getColumnPriority()
	{
		return columnPriority;
	}

	public Object getServiceProperties()
	{
		return nlpColumnMiscProp;
	}

	/**
	 * The format of the given category (date, number...) predicted for the column; null when none
	 * was found.
	 */
	public Type getFormat(String formatCategory)
	{
		return columnScalarInfo.getFormatType(formatCategory);
	}

	/**
	 * The name of the format of the given category; null when none was found.
	 */
	public String getFormatString(String formatCategory)
	{
		Type format = getFormat(formatCategory);
		return format != null ? format.getTypeName() : null;
	}

	public Boolean isLongDate()
	{
		return isLongDate;
	}

	public void setLongDate(Boolean isLongDate)
	{
		this.isLongDate = isLongDate;
	}

	public Boolean isColumnIncludedForZia()
	{
		return isColumnNeedForZia;
	}

	public void setIsColumnNeedForZia(Boolean isColumnNeedForZia)
	{
		this.isColumnNeedForZia = isColumnNeedForZia;
	}

	public Boolean isColumnNameNeededForZia()
	{
		return isColumnNameNeededForZia;
	}

	public void setIsColumnNameNeededForZia(Boolean isColumnNameNeededForZia)
	{
		this.isColumnNameNeededForZia = isColumnNameNeededForZia;
	}

	public String getDBColName()
	{
		return dbColName;
	}

	public void setDBColName(String dbColName)
	{
		this.dbColName = dbColName;
	}

	public String getColumnDescription()
	{
		return columnDescription;
	}

	public void setColumnDescription(String columnDescription)
	{
		this.columnDescription = columnDescription;
	}

	public Long getParentColumnID()
	{
		return parentColumnID;
	}

	public void setParentColumnID(Long parentColumnID)
	{
		this.parentColumnID = parentColumnID;
	}

	public String getColumnFormat()
    {
        return columnFormat;
    }

    public static int getMem()
    {
        // Approximate memory footprint of a column in bytes
        return 240;
    }
}
