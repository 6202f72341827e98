/*
 * Shared static helpers for column matching. They convert between NER type strings, one-byte codes
 * and DBMetaDictType values through two fixed lookup maps that share the same byte codes. They
 * resolve ID holders into MetaDataInfo objects through a cluster map, and decide whether a
 * column's type and property suit an NER type. They also collapse column match lists to one entry
 * per column ID by comparing DataModel-stage ranks. All state is static and filled once at class
 * load.
 */
package com.zoho.nlp.raz.datamodelprocessor.columnmatcher;

import com.zoho.nlp.datastructure.BidirectionalMap;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaDictType;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchCategory;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchRank;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaRank;
import com.zoho.nlp.matchfinder.dbmeta.RankStage;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.datamodel.meta.ColumnProperty;
import com.zoho.nlp.datamodel.meta.ColumnTypeNERRelation;
import com.zoho.nlp.datamodel.meta.DefaultType;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.datamodel.meta.NLPCluster;
import com.zoho.nlp.datamodel.meta.NLPColumn;
import com.zoho.nlp.datamodel.meta.NLPTable;
import com.zoho.nlp.raz.util.RAZConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class ColumnMatcherUtil
{
	/**
	 * Maps the NER type strings to byte codes, and the next map sends the same codes to
	 * DBMetaDictType. A string therefore turns into an enum through its byte, for example
	 * "measure" gives 1 and then MEASURE.
	 */
	private static final BidirectionalMap<String, Byte> METATYPE_VALUES_MAP = new BidirectionalMap<>();
	private static final BidirectionalMap<Byte, DBMetaDictType> METATYPE_ENUM_VALUES_MAP = new BidirectionalMap<>();
	/**
	 * The stemmed categories are a subset of these six. Each set field below is built once and the
	 * getters return that same instance.
	 */
	public static final DBMetaMatchCategory[] ALL_META_TYPES = { DBMetaMatchCategory.COLUMN_NAME, DBMetaMatchCategory.COLUMN_NAME_STEMMED, DBMetaMatchCategory.COLUMN_SYNONYM, DBMetaMatchCategory.COLUMN_SYNONYM_STEMMED, DBMetaMatchCategory.TABLE_NAME, DBMetaMatchCategory.TABLE_NAME_STEMMED};
	public static final DBMetaMatchCategory[] STEMMED_META_TYPES = { DBMetaMatchCategory.COLUMN_NAME_STEMMED, DBMetaMatchCategory.COLUMN_SYNONYM_STEMMED, DBMetaMatchCategory.TABLE_NAME_STEMMED };
	public static final Set<DBMetaMatchCategory> ALL_META_TYPES_SET = new HashSet<>( Arrays.asList( ALL_META_TYPES ) );
	public static final Set<DBMetaMatchCategory> STEMMED_META_TYPES_SET = new HashSet<>( Arrays.asList( STEMMED_META_TYPES ) );
	static
	{
		//ner_type
		METATYPE_VALUES_MAP.put( "dimension", (byte) 0 );
		METATYPE_VALUES_MAP.put( "measure", (byte) 1 );

		//deseialization_id
		METATYPE_ENUM_VALUES_MAP.put( (byte) 0, DBMetaDictType.DIMENSION );
		METATYPE_ENUM_VALUES_MAP.put( (byte) 1, DBMetaDictType.MEASURE );
	}

	public static Set<DBMetaMatchCategory> getAllMetaTypes()
	{
		return ALL_META_TYPES_SET;
	}

	public static Set<DBMetaMatchCategory> getStemmedMetaTypes()
	{
		return STEMMED_META_TYPES_SET;
	}

	/**
	 * Maps an NER type string to a DefaultType by exact, case-sensitive match. For example,
	 * "datecriteria" gives DATE, while null or any other string gives null.
	 */
	public static DefaultType getRequiredDefaultType( String nerType )
	{
	    if(nerType == null) {
	        return null;
	    }

		switch( nerType.toString() )
		{
			case "measure":
				return DefaultType.MEASURE;

			case "dimension":
				return DefaultType.DIMENSION;
				
			case "datecriteria":
				return DefaultType.DATE;

			default:
				return null;
		}
	}

	/**
	 * The holder's cluster ID must be a key in nlpClusters, since the result of get is
	 * dereferenced at once.
	 */
	public static MetaDataInfo getMetaInfo( IDHolder idHolder, HashMap<Long, NLPCluster> nlpClusters )
	{
		Long clusterID = idHolder.getClusterID();
		Long tableID = idHolder.getTableID();
		Long columnID = idHolder.getColumnID();

		NLPTable nlpTable = nlpClusters.get( clusterID ).getTable( tableID );

		return new MetaDataInfo( nlpTable, columnID, clusterID );
	}

	/**
	 * Produces one MetaDataInfo per holder, in the same order as the input array.
	 */
	public static MetaDataInfo[] getMetaInfoArr( IDHolder[] idHolderArr, HashMap<Long, NLPCluster> nlpClusters )
	{
		List<MetaDataInfo> metaDataInfoList = new ArrayList<>();
		for( IDHolder idHolder : idHolderArr )
		{
			metaDataInfoList.add( getMetaInfo( idHolder, nlpClusters ) );
		}

		return metaDataInfoList.toArray( new MetaDataInfo[metaDataInfoList.size()] );
	}

	/**
	 * Returns one MetaDataInfo for every column of the holder's table, in the iteration order of
	 * the table's column map. The holder's column ID is not used.
	 */
	public static MetaDataInfo[] getMetaDataInfoForTable( IDHolder idHolder, HashMap<Long, NLPCluster> nlpClusters )
	{
		List<MetaDataInfo> metaDataInfoList = new ArrayList<>();
		Long clusterID = idHolder.getClusterID();
		Long tableID = idHolder.getTableID();

		NLPTable nlpTable = nlpClusters.get( clusterID ).getTable( tableID );
		Map<Long, NLPColumn> colIDVSNLPColumn = nlpTable.getAllColumnDetails();

		for( Iterator<Map.Entry<Long, NLPColumn>> iterator = colIDVSNLPColumn.entrySet().iterator(); iterator.hasNext(); )
		{
			Map.Entry<Long, NLPColumn> entry = iterator.next();
			Long colID = entry.getKey();
			MetaDataInfo metaDataInfo = new MetaDataInfo( nlpTable, colID, clusterID );
			metaDataInfoList.add( metaDataInfo );
		}
		return metaDataInfoList.toArray( new MetaDataInfo[metaDataInfoList.size()] );
	}

	/**
	 * A "measure" NER type matches only a column whose type is in the measure type set and whose
	 * property is neither PRIMARY nor LOOKUP. For example, a numeric-type LOOKUP column is a
	 * MISMATCH. columnProperty must be non-null on that branch. A null or unrecognised NER type
	 * gives NOT_APPLICABLE.
	 */
	public static ColumnTypeNERRelation getColumnTypeNERRelation( ColumnType columnType, ColumnProperty columnProperty, String nerType )
	{
		ColumnTypeNERRelation relation = null;

		if( nerType == null )
		{
			relation =  ColumnTypeNERRelation.NOT_APPLICABLE;
		}
		else
		{
			switch( nerType.toString() )
			{
				case "measure":
					if( RAZConstants.MEASURE_TYPE_SET.contains( columnType ) && !( columnProperty.equals( ColumnProperty.PRIMARY ) || columnProperty.equals(ColumnProperty.LOOKUP ) ) )
					{
						relation = ColumnTypeNERRelation.MATCH;
					}
					else
					{
						relation = ColumnTypeNERRelation.MISMATCH;
					}
					break;

				case "dimension":
					if( RAZConstants.DIMENSION_TYPE_SET.contains( columnType ) )
					{
						relation =  ColumnTypeNERRelation.MATCH;
					}
					else
					{
						relation = ColumnTypeNERRelation.MISMATCH;
					}
					break;

				case "datecriteria":
					if( RAZConstants.DATE_TYPE_SET.contains( columnType ) )
					{
						relation =  ColumnTypeNERRelation.MATCH;
					}
					else
					{
						relation = ColumnTypeNERRelation.MISMATCH;
					}
					break;

				default:
					relation = ColumnTypeNERRelation.NOT_APPLICABLE;
					break;
			}
		}
		return relation;
	}

	public static void compareRegexTrieColDetails( List<MetaDataInfo> regexColDetails, List<MetaDataInfo> trieColDetails ) throws JSONException
	{
		StringBuilder regexColDetailsBuilder = new StringBuilder();
		for( int i = 0; i < regexColDetails.size(); i++ )
		{
			regexColDetailsBuilder.append( regexColDetails.get( i ).getColumnName() ).append( "(" ).append( ( (DBMetaRank) regexColDetails.get( i ).getRank( RankStage.DataModel ) ).getRank() ).append( ")" ).append( "__" );
		}

		StringBuilder trieColDetailsBuilder = new StringBuilder();
		if( trieColDetails != null )
		{
			for( int i = 0; i < trieColDetails.size(); i++ )
			{
				trieColDetailsBuilder.append( trieColDetails.get( i ).getColumnName() ).append( "(" ).append( ( (DBMetaRank)trieColDetails.get( i ).getRank( RankStage.DataModel ) ).getRank() ).append( ")" ).append( "__" );
			}
		}
	}

	/**
	 * Keeps one entry per column ID, so entries from different tables that share a column ID also
	 * compete. Both entries must carry a DataModel rank.
	 */
	public static MetaDataInfo[] removeDuplicates( List<MetaDataInfo> columnDetailsList )
	{
		BidirectionalMap<Long, MetaDataInfo> biMap = new BidirectionalMap<>();
		for( MetaDataInfo columnDetails : columnDetailsList )
		{
			Long id = columnDetails.getColumnID();
			MetaDataInfo duplicateColumnDetails;

			if( ( duplicateColumnDetails = biMap.getVal( id ) ) != null )
			{
				DBMetaRank dmRank1 = (DBMetaRank) columnDetails.getRank( RankStage.DataModel );
				DBMetaRank dmRank2 = (DBMetaRank) duplicateColumnDetails.getRank( RankStage.DataModel );
				// The entry whose match stage compares lower wins outright. The probability
				// decides only when the stages are equal.
				int stageRank = dmRank1.getMetaMatchStage().compareTo( dmRank2.getMetaMatchStage() );
				
				MetaDataInfo bestColumnDetails;
				if( stageRank < 0 )
				{
					// dmRank1 is better
					bestColumnDetails = columnDetails;
				}
				else if( stageRank > 0 )
				{
					// dmRank2 is better
					bestColumnDetails = duplicateColumnDetails;
				}
				else
				{
					Double prob1 = dmRank1.getProbability();
					Double prob2 = dmRank2.getProbability();
					// On equal probability the entry already stored is kept. For example, entries
					// for column 7 with the same stage and probabilities 0.4 then 0.9 leave the
					// 0.9 entry, while 0.9 then 0.9 leaves the first.
					bestColumnDetails = prob1 > prob2 ? columnDetails : duplicateColumnDetails;
				}
				biMap.put( id, bestColumnDetails );
			}
			else
			{
				biMap.put( id, columnDetails );
			}

		}
		// The result holds one value per distinct column ID, in the order the map's value set
		// yields.
		return biMap.getValSet().toArray( new MetaDataInfo[biMap.size()] );
	}

	/**
	 * Copies only the match stage and rank from the match rank into a new DataModel rank.
	 */
	public static DBMetaRank getDataModelRank( DBMetaMatchRank metaMatchRank )
	{
		return new DBMetaRank( metaMatchRank.getMetaMatchStage(), metaMatchRank.getRank() );
	}

	public static int getIDHolderMem()
	{
		return 112;
	}

	/**
	 * Reverse lookup through the string-to-byte map, for example 0 gives "dimension".
	 */
	public static String getMetaType( byte metaValue )
	{
		return METATYPE_VALUES_MAP.getKey( metaValue );
	}

	/**
	 * The lookup result is unboxed to a primitive byte.
	 */
	public static byte getMetaType( String metaValue )
	{
		return METATYPE_VALUES_MAP.getVal( metaValue );
	}

	public static DBMetaDictType getMetaEnumType( byte metaValue )
	{
		return METATYPE_ENUM_VALUES_MAP.getVal( metaValue );
	}

	/**
	 * Reverse of getMetaEnumType, for example MEASURE gives 1.
	 */
	public static byte getMetaType( DBMetaDictType metaValue )
	{
		return METATYPE_ENUM_VALUES_MAP.getKey( metaValue );
	}

	/**
	 * Builds a parallel array, so element i of the result is the enum for code i of the input,
	 * with the same length.
	 */
	public static DBMetaDictType[] getMetaDictEnumTypes( byte[] geoTypeValues )
	{
		DBMetaDictType[] geoTypes = new DBMetaDictType[geoTypeValues.length];

		for( int i = 0; i < geoTypeValues.length; i++ )
		{
			geoTypes[i] = METATYPE_ENUM_VALUES_MAP.getVal( geoTypeValues[i] );
		}

		return geoTypes;
	}

	/**
	 * Inverse of getMetaDictEnumTypes, converting each enum back to its byte code position by
	 * position.
	 */
	public static byte[] getMetaTypes( DBMetaDictType[] getoTypes )
	{
		byte[] geoTypes = new byte[getoTypes.length];

		for( int i = 0; i < getoTypes.length; i++ )
		{
			geoTypes[i] = METATYPE_ENUM_VALUES_MAP.getKey( getoTypes[i] );
		}

		return geoTypes;
	}
}
