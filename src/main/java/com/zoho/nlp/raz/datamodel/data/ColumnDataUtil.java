/*
 * Builds a searchable match model from the distinct values of columns. Each value of a
 * string-typed column goes into the model in several normalized forms, and the model is packaged
 * with counts and memory estimates in a ColumnDataHolder. The rest of the class is static helpers.
 * Two bidirectional maps translate between a dictionary-type name, its byte code and its
 * DBDataDictType constant. The other helpers standardize text by preprocessing and stemming it.
 * Prefix filtering, standardized-to-original lookup maps and exact matching all compare values
 * through that same standardized form, getStdData.
 */
package com.zoho.nlp.raz.datamodel.data;

import com.zoho.nlp.datamodel.data.ColumnData;
import com.zoho.nlp.datamodel.data.DateColumnData;
import com.zoho.nlp.datamodel.data.NumericColumnData;
import com.zoho.nlp.datamodel.data.StringColumnData;
import com.zoho.nlp.datamodel.data.ColumnDataHolder;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.datastructure.BidirectionalMap;
import com.zoho.nlp.engine.Stemmer;
import com.zoho.nlp.matchfinder.DictType;
import com.zoho.nlp.matchfinder.dbdata.DBDataLeaf;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatchCategory;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatchFinderModel;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatchUtil;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.idholder.dbdata.DBDataIDHolder;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.matchfinder.wordsplitter.WordSplitHolder;
import com.zoho.nlp.matchfinder.wordsplitter.WordSplitterUtil;
import com.zoho.nlp.raz.autosuggestion.ASUtil;
import com.zoho.nlp.raz.columnvalueprocessor.CriteriaPreposition;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.datamodelapi.DataModelAPI;
import com.zoho.nlp.raz.datamodelprocessor.columnmatcher.ColumnMatcherUtil;
import com.zoho.nlp.datamodel.data.DBDataDictType;
import com.zoho.nlp.raz.util.DataModelProcessorUtil;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.treedatastructure.Leaf;
import com.zoho.nlp.treedatastructure.TreeUtil;
import com.zoho.nlp.treedatastructure.trie.Trie;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ColumnDataUtil {

	private static final Logger LOGGER = Logger.getLogger(ColumnDataUtil.class.getName());
	
	/**
	 * The maps share one byte code space, so a byte read from a model entry can be turned into
	 * either the name or the enum constant.
	 */
	private final static BidirectionalMap<String, Byte> METATYPE_VALUES_MAP = new BidirectionalMap<>();
	private final static BidirectionalMap<Byte, DBDataDictType> METATYPE_ENUM_VALUES_MAP = new BidirectionalMap<>();

	/**
	 * Only the pair "criteria" / 0 and the pair 0 / DATA are registered, so any lookup outside
	 * these keys depends on how BidirectionalMap treats a missing key.
	 */
	static
	{
		METATYPE_VALUES_MAP.put("criteria", (byte) 0);
		
		METATYPE_ENUM_VALUES_MAP.put((byte) 0, DBDataDictType.DATA);
	}

	/**
	 * Walks every column entry once and feeds its string values into a new DBDataMatchFinderModel,
	 * while it sums an approximate data size and per-type column counts. The holder is always
	 * built and returned, even when indexing fails partway. In that case eligibleForCache is
	 * passed on as false and the model holds only the values indexed before the failure.
	 */
	public static ColumnDataHolder getColumnDataHolder(HashMap<IDHolder, ColumnData> idHolderVSColumnData, Long createdTime, Boolean eligibleForCache, Long dbID, HttpServletRequest request)
	{
		// Rough memory estimate of the raw column data, kept apart from the model's own size,
		// which is read at the end.
		long approxDataByte = 0;

		DBDataMatchFinderModel dbDataMatchFinderModel = new DBDataMatchFinderModel(null, RAZUtil.getMinCharactersToMatchForSpellingCorrection() - 1);
		
		NLPTracer.startMethodAction("ColumnDataUtil.getDataTrie", new StringTrace(""), true);
		Long startTime = System.currentTimeMillis();
		
		// The counters count by the runtime class of each ColumnData. The two distinct-count
		// figures cover only the string columns that actually get indexed.
		short totalSRLStringColumns = 0;
		short totalSRLNumericColumns = 0;
		short totalSRLDateColumns = 0;
		int distinctDataCount = 0;
		int maxDistinctDataCountInAColumn = 0;
		try 
		{

			Set<Map.Entry<IDHolder, ColumnData>> idHolderSet = idHolderVSColumnData.entrySet();
			Iterator<Map.Entry<IDHolder, ColumnData>> iterator = idHolderSet.iterator();

			while(iterator.hasNext())
			{
				Map.Entry<IDHolder, ColumnData> entry = iterator.next();

				IDHolder idHolder = entry.getKey();

				ColumnData columnData = entry.getValue();

				String[] distinctData = columnData.getDistinctData();

				// Fixed charge of the ID holder size plus 58 bytes for each column, whatever its
				// type.
				approxDataByte += ColumnMatcherUtil.getIDHolderMem() + 4 + 4 + 40 + 10;

				// Any exception thrown here or later in the loop stops the whole loop and jumps to
				// the catch block.
				MetaDataInfo metaDataInfo = DataModelAPI.getMetaCandidate(dbID, idHolder.getClusterID(), idHolder.getTableID(), idHolder.getColumnID(), request);

				ColumnType columnType = metaDataInfo.getColumnType();

				// Columns with no metadata type, or with a date or numeric type, are never
				// indexed, but they are still counted below.
				if(columnType != null && !RAZUtil.isEntityTypeDate(columnType)
						&& !RAZUtil.isEntityTypeNumeric(columnType))
				{
					// Indexing also needs the data itself to be a StringColumnData with at least
					// one value, so an empty or null array adds nothing to the model.
					if(columnData instanceof StringColumnData && distinctData != null && distinctData.length > 0)
					{
						if(distinctData.length > maxDistinctDataCountInAColumn)
						{
							maxDistinctDataCountInAColumn = distinctData.length;
						}
						for(int i=0;i<distinctData.length;i++)
						{
							distinctDataCount++;
							// The position of the value in distinctData, together with the
							// column's IDHolder, identifies the value inside the model. For
							// example, the third value of a column becomes index 2.
							Short dataIndex = (short) i;
							String orgData = distinctData[i];

							approxDataByte += RAZUtil.getStringApproxMemInBytes(orgData);
							
							// Each value is lowercased, then preprocessed, and every later form is
							// derived from this preprocessed string.
							String lowerCasedData = DataModelProcessorUtil.getLowerCasedValue(orgData);
							String preProcessedData = TreeUtil.preProcessValue(lowerCasedData);
							String[] preProcessedDataTokens = RAZUtil.splitByWhiteSpace(preProcessedData);
							Byte dataTokensCount = (byte) preProcessedDataTokens.length;
							DBDataIDHolder dbDataIDHolder = new DBDataIDHolder(idHolder, dataIndex);

							// With the static maps, DATA translates to byte 0, so every value is
							// tagged with the dict-type array [0].
							DictType[] dictTypes = new DictType[] {DBDataDictType.DATA};
							byte[] dataDictTypes = getDataDictTypes(dictTypes);
							// The preprocessed and stemmed forms go in under different categories,
							// so a later match can tell which form of the value it hit.
							dbDataMatchFinderModel.updateDataTree(preProcessedData, dataDictTypes, DBDataMatchCategory.DATA, dbDataIDHolder);

							String stemmmedData = DataModelProcessorUtil.getStemmedValue(preProcessedData);
							dbDataMatchFinderModel.updateDataTree(stemmmedData, dataDictTypes, DBDataMatchCategory.DATA_STEMMED, dbDataIDHolder);

							// Each split pair gives a split token and its stemmed form, and each
							// one is inserted only when it is not null.
							WordSplitHolder wordSplitHolder = WordSplitterUtil.getWordSplit(preProcessedData, Boolean.TRUE);

							if(wordSplitHolder != null)
							{
								Set<Pair<String, String>> splitWordStemmedSplitWordArr = wordSplitHolder.getSplitWordStemmedSplitWord();

								for(Pair<String, String> splitWordStemmedSplitWord : splitWordStemmedSplitWordArr)
								{
									String splitToken = splitWordStemmedSplitWord.getFirst();
									String stemmedToken = splitWordStemmedSplitWord.getSecond();

									if(splitToken != null)
									{
										dbDataMatchFinderModel.updateDataTree(splitToken, dataDictTypes, DBDataMatchCategory.DATA_SPLIT, dbDataIDHolder);
									}
									if(stemmedToken != null)
									{
										dbDataMatchFinderModel.updateDataTree(stemmedToken, dataDictTypes, DBDataMatchCategory.DATA_SPLIT_STEMMED, dbDataIDHolder);
									}
								}
							}
						}


					}

				}
				// Numeric and date columns add 48 bytes each for their two bound objects. String
				// columns add no extra bytes here, because their values were already charged in
				// the loop above.
				if(columnData instanceof StringColumnData)
				{
					totalSRLStringColumns++;
				}
				else if(columnData instanceof NumericColumnData)
				{
					totalSRLNumericColumns++;
					// approximate size of the min and max value objects
					approxDataByte += 24;
					approxDataByte += 24;
				}
				else if(columnData instanceof DateColumnData)
				{
					totalSRLDateColumns++;
					// approximate size of the start and end date objects
					approxDataByte += 24;
					approxDataByte += 24;
				}

			}

		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Some Exception occured while createing trie for data", e);
			// Marks the partially built model as unfit for caching. The holder is still returned
			// to the caller instead of the exception.
			eligibleForCache = Boolean.FALSE;
		}
		// The size is read from the model's tree after the loop, so it reflects only what was
		// actually inserted.
		long trieMemInBytes = dbDataMatchFinderModel.getTree().getApproxMemBytes();
		
		ColumnDataHolder columnDataHolder = new ColumnDataHolder(idHolderVSColumnData, dbDataMatchFinderModel, createdTime, eligibleForCache, trieMemInBytes, approxDataByte, totalSRLStringColumns, totalSRLDateColumns, totalSRLNumericColumns, distinctDataCount, maxDistinctDataCountInAColumn);

		long endTime = System.currentTimeMillis();
		NLPTracer.endMethodAction("ColumnDataUtil.getDataTrie", new StringTrace(""), startTime, endTime, TimeNotation.MILLI_SECOND, true);

		return columnDataHolder;
	}


	/**
	 * Converts each dict type to its byte code through the enum map. Each element must be a
	 * DBDataDictType, otherwise the cast fails.
	 */
	private static byte[] getDataDictTypes(DictType[] dictTypes) 
	{
		byte[] dataDictTypes = new byte[dictTypes.length];
		
		for(int i=0;i<dictTypes.length;i++)
		{
			dataDictTypes[i] = ColumnDataUtil.getDataType((DBDataDictType)dictTypes[i]); 
		}
		
		return dataDictTypes;
	}


	private static void updateTrieWithDataToken(String token, Byte wordPos, Byte dataTokensCount, DictType[] dictTypes,
			DBDataIDHolder dbDataIDHolder,DBDataMatchCategory matchCategory, Trie stringENUMDataTrie) 
	{
		byte matchCategoryValue = DBDataMatchUtil.getDBDataMatchCategory(matchCategory);
		byte[] metaDictTypes = new byte[dictTypes.length];
		
		for(int i=0;i<dictTypes.length;i++)
		{
			metaDictTypes[i] = ColumnDataUtil.getDataType((DBDataDictType)dictTypes[i]); 
		}
		
		Leaf trieLeaf = new DBDataLeaf(dbDataIDHolder, dataTokensCount, wordPos, matchCategoryValue, metaDictTypes);
		stringENUMDataTrie.insert(token, trieLeaf);
	}


	/**
	 * Joins the two ids with an underscore, for example 5 and 12 give "5_12", and a null id
	 * appears as "null".
	 */
	public static String getDBClusterKey(Long dbID,Long clusterID)
	{
		return dbID+"_"+clusterID;
	}
	
	/**
	 * The getDataType overloads and getDataEnumType convert among name, byte code and enum through
	 * the two static maps, in whichever direction the argument type selects.
	 */
	public static String getDataType(byte metaValue)
	{
		return METATYPE_VALUES_MAP.getKey(metaValue);
	}
	
	public static byte getDataType(String metaValue)
	{
		return METATYPE_VALUES_MAP.getVal(metaValue);
	}
	
	public static DBDataDictType getDataEnumType(byte metaValue)
	{
		return METATYPE_ENUM_VALUES_MAP.getVal(metaValue);
	}
	public static byte getDataType(DBDataDictType metaValue)
	{
		return METATYPE_ENUM_VALUES_MAP.getKey(metaValue);
	}
	
	/**
	 * Converts an array of byte codes element by element into enum constants, and the result keeps
	 * the input order and length.
	 */
	public static DBDataDictType[] getDataDictEnumType(byte[] geoTypeValues)
	{
		DBDataDictType[] geoTypes = new DBDataDictType[geoTypeValues.length];
		
		for(int i=0;i<geoTypeValues.length;i++)
		{
			geoTypes[i] = METATYPE_ENUM_VALUES_MAP.getVal(geoTypeValues[i]);
		}
		
		return geoTypes;
	}
	
	
	/**
	 * Reverse of the method above: it turns each enum constant into its byte code, in the same
	 * order.
	 */
	public static byte[] getDataTypes(DBDataDictType[] getoTypes)
	{
		byte[] geoTypes = new byte[getoTypes.length];
		
		for(int i=0;i<getoTypes.length;i++)
		{
			geoTypes[i] = METATYPE_ENUM_VALUES_MAP.getKey(getoTypes[i]);
		}
		
		return geoTypes;
	}

	/**
	 * A null type yields only FOR. The six text-like types (ENUM, PERSON, ORG, URL, PLAIN, EMAIL)
	 * yield BY and FOR, GEO yields IN, AT, ON and FOR, and any other type yields FOR.
	 */
	public static CriteriaPreposition[] getCriteriaPrepositions(ColumnType columnType)
	{
		Set<CriteriaPreposition> criteriaPrepositions = new HashSet<>();

		if (columnType == null)
		{
			criteriaPrepositions.add(CriteriaPreposition.FOR);
		}
		else {

			switch (columnType) {
			case ENUM:
			case PERSON:
			case ORG:
			case URL:
			case PLAIN:
			case EMAIL:
				criteriaPrepositions.add(CriteriaPreposition.BY);
				criteriaPrepositions.add(CriteriaPreposition.FOR);
				break;
			case GEO:
				criteriaPrepositions.add(CriteriaPreposition.IN);
				criteriaPrepositions.add(CriteriaPreposition.AT);
				criteriaPrepositions.add(CriteriaPreposition.ON);
				criteriaPrepositions.add(CriteriaPreposition.FOR);
				break;

			default:
				criteriaPrepositions.add(CriteriaPreposition.FOR);
			}
		}
		// The set is a HashSet, so the order of the returned array is not defined.
		return criteriaPrepositions.toArray(new CriteriaPreposition[criteriaPrepositions.size()]);
	}

	/**
	 * Returns the standardized form of each value in input order. Values that standardize alike
	 * collapse into one entry, and a null array gives an empty set.
	 */
	public static LinkedHashSet<String> getPreProcessedCriteria(String[] distinctData)
	{
		LinkedHashSet<String> preProcessedData = new LinkedHashSet<>();

		if(distinctData != null)
		{
			for(String data:distinctData)
			{
				preProcessedData.add(getStdData(data));
			}
		}
		return preProcessedData;
	}
	
	
	/**
	 * Keeps the original values whose standardized form starts with the standardized query, in
	 * input order. For example, a query that standardizes to "ab" keeps a value that standardizes
	 * to "abc d". A null query gives an empty set.
	 */
	public static LinkedHashSet<String> getRestictedData(String partialEnteredQuery,String[] distinctData)
	{
		LinkedHashSet<String> whiteListedData = new LinkedHashSet<>();
		
		if(partialEnteredQuery != null)
		{
			String stdPartialEnteredQuery = getStdData(partialEnteredQuery);
			
			for(String data:distinctData)
			{
				String stdData = getStdData(data);
				
				if(stdData.startsWith(stdPartialEnteredQuery))
				{
					whiteListedData.add(data);
				}
			}
		}
		
		return whiteListedData;
	}
	
	
	/**
	 * Multimap insert: it creates the set for a key on first use, and a repeated original under
	 * the same key is stored once.
	 */
	private static void addToMap(Map<String, HashSet<String>> stdVSOrgDataMap,String stdData,String orgData)
	{
		if (stdVSOrgDataMap.containsKey(stdData))
		{
			stdVSOrgDataMap.get(stdData).add(orgData);
		}
		else 
		{
			HashSet<String> tempOrgData = new HashSet<>();
			tempOrgData.add(orgData);
			stdVSOrgDataMap.put(stdData, tempOrgData);
		}
	}
	

	/**
	 * Fills two lookup maps at once. For example, a value that standardizes to "x y" is added
	 * under "x y" in the complete map, and under "x" and under "y" in the partial map. Null
	 * entries are skipped.
	 */
	public static void updateCompletePartialDataVSOrgData(Map<String, HashSet<String>> completeVSOrgDataMap,Map<String, HashSet<String>> partialVSOrgDataMap,String[] distinctOrgData)
	{
		if(distinctOrgData != null)
		{
			for(String distinctOrgDatum:distinctOrgData)
			{
				if(distinctOrgDatum != null)
				{
					String stdDatum = getStdData(distinctOrgDatum);
					addToMap(completeVSOrgDataMap, stdDatum, distinctOrgDatum);
					
					String [] partialStdTokens = getStdDataTokens(stdDatum);
					
					for(String partialStdToken:partialStdTokens)
					{
						addToMap(partialVSOrgDataMap, partialStdToken, distinctOrgDatum);
					}
				}
			}
		
		}
	}
	
	/**
	 * Like the method above, but whole forms and single tokens share one map. A one-token value is
	 * therefore added twice under the same key and kept once.
	 */
	public static Map<String, HashSet<String>> getOrgDataMap(LinkedHashSet<String> distinctOrgData)
	{
		Map<String, HashSet<String>> stdVSOrgDataMap = new HashMap<>();

		if(distinctOrgData != null)
		{
			for(String distinctOrgDatum:distinctOrgData)
			{
				if(distinctOrgDatum != null)
				{
					String stdDatum = getStdData(distinctOrgDatum);
					addToMap(stdVSOrgDataMap, stdDatum, distinctOrgDatum);
					
					String [] partialStdTokens = getStdDataTokens(stdDatum);
					
					for(String partialStdToken:partialStdTokens)
					{
						addToMap(stdVSOrgDataMap, partialStdToken, distinctOrgDatum);
					}
				}
			}
		
		}
		return stdVSOrgDataMap;
	}
	/**
	 * Preprocesses the text, splits it on whitespace, stems each token with a new Stemmer and
	 * joins the result. This is the single comparison form used by every matching helper here, and
	 * null input gives null.
	 */
	public static String getStdData(String criteria)
	{
		if(criteria != null)
		{
			criteria = TreeUtil.preProcessValue(criteria);
			String[] criteriaTokens = ASUtil.splitByWhilteSpace(criteria);
			Stemmer stemmer = new Stemmer();
			String[] stemmedTokens = stemmer.stemTokens(criteriaTokens);
			return DataModelProcessorUtil.arrayToString(stemmedTokens);
		}
		
		return null;
	}
	/**
	 * Only splits on whitespace and does no preprocessing itself, so callers pass text that is
	 * already standardized. Null input gives an empty array.
	 */
	public static String[] getStdDataTokens(String preProcessedCriteria)
	{
		if(preProcessedCriteria != null)
		{
			String[] tokens = ASUtil.splitByWhilteSpace(preProcessedCriteria);
			return tokens;
		}
		
		
		return new String[0];
	}
	
	/**
	 * Lowercases with the default locale and then trims, and null stays null.
	 */
	public static String getLowerCasedData(String data)
	{
		if(data != null)
		{
			return data.toLowerCase().trim();
		}
		else 
		{
			return null;
		}
	}
	
	/**
	 * Collects every original value stored under the standardized form of each input. Inputs with
	 * no entry are skipped, and duplicate originals merge in the returned set.
	 */
	public static Set<String> getOrginalValueSet(List<String> orgValues,Map<String, HashSet<String>> stdDataVSOrgData)
	{
		Set<String> orgValueSet = new HashSet<>();
		
		for(String orgValue:orgValues)
		{
			String stdCriteria = getStdData(orgValue);
			
			if(stdDataVSOrgData.containsKey(stdCriteria))
			{
				orgValueSet.addAll(stdDataVSOrgData.get(stdCriteria));
			}
		}
		
		return orgValueSet;
	}
	
	
	/**
	 * Returns the first element whose standardized form equals that of targetData, which gives
	 * case- and stem-insensitive exact matching. It returns null when no element matches.
	 */
	public static String getMatchedData(String[] data,String targetData)
	{
		String preProcessedData = getStdData(targetData);
		
		for(String datum:data)
		{
			String preProcessedDatum = getStdData(datum);
			if(preProcessedDatum.equals(preProcessedData))
			{
				return datum;
			}
		}
		
		return null;
	}
}
