/*
 * Holds the clusters of one database, keyed by cluster ID, and keeps a running byte estimate of
 * them. Clusters come in through addCluster, and updateCluster uses it too but only for an ID
 * already present. sealDataBase then builds computed data for each held cluster into the inherited
 * database index in heavy-weight mode. The dictionary getters collect one dictionary per cluster,
 * and getApproxMem adds the cluster total to the inherited index and trie estimates.
 */
package com.zoho.nlp.datamodel.meta;

import com.zoho.nlp.datamodel.NLPDataModelUtil;
import com.zoho.nlp.datamodel.SealMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.dictionary.Dictionary;

public class NLPDataBase extends AbstractDatabase implements Serializable
{

	private final Long dbID;
	private final HashMap<Long,NLPCluster> nlpClusters;
	/**
	 * Starts false and becomes true once sealDataBase runs.
	 */
	private Boolean isDataBaseSealed;
	/**
	 * Sum of getApproxMem over every cluster passed to addCluster and still held in nlpClusters.
	 */
	private long nlpClustersMem;
    private final static Logger LOGGER= Logger.getLogger(NLPDataBase.class.getName());

	public NLPDataBase(Long dbID)
	{
		this.dbID=dbID;
		this.nlpClusters=new HashMap<Long, NLPCluster>();
		this.isDataBaseSealed=false;
	}

	// Update a particular NLPCluster
	public void updateCluster(Long clusterID, NLPCluster cluster)
	{
		// Only the existence of clusterID is checked; addCluster then stores the cluster under
		// cluster.getClusterID().
		if(nlpClusters.containsKey(clusterID)==false)
		{
			LOGGER.log(Level.WARNING,"Unable to update! Requested Cluster is not found. If you want to add new cluster, use addCluster");
			return;
		}
		addCluster(cluster);
	}

	public void addCluster(NLPCluster cluster)
	{
		// The new size is added before the replaced size is subtracted, because put returns the
		// old cluster for the same key. Example: old cluster 100 bytes, new 150 gives +150 then
		// -100, a net +50.
		nlpClustersMem += cluster.getApproxMem();
		NLPCluster replacedCluster=nlpClusters.put(cluster.getClusterID(),cluster);
		if(replacedCluster!=null)
		{
			nlpClustersMem -= replacedCluster.getApproxMem();
		}
	}

	public void sealDataBase()
	{
		this.isDataBaseSealed=true;
		// Computed data is built from the clusters present at this point, so clusters must be
		// added before sealing.
		// Every cluster is indexed into this database's index, also a cluster sealed before on its
		// own (its seal status only covers its own index).
		for(NLPCluster nlpCluster : this.nlpClusters.values())
		{
			NLPDataModelUtil.populateComputedData(this.index, nlpCluster, this.dbGraphModel, SealMode.HEAVY_WEIGHT, getConfigurations());
		}
	}

	public NLPCluster getCluster(Long clusterID) throws Exception
	{
		NLPCluster nlpCluster=this.nlpClusters.get(clusterID);
		 // An unknown ID throws a plain Exception rather than returning null.
		 if(nlpCluster==null)
			{
				throw new Exception("Requested Cluster ID is not available");
			}
		else
			return nlpCluster;
	}

	@Override
	public HashMap<Long,NLPCluster> getAllClusters()
	{
		// The live map, not a copy; addCluster is the path that keeps nlpClustersMem in step with
		// it.
		return this.nlpClusters;
	}

	public List<Dictionary> getAllDimensionDictionaries()
	{
		// One entry per cluster, in HashMap iteration order, so the order is not defined.
		List<Dictionary> dictionaryList=new ArrayList<Dictionary>();
		for(NLPCluster nlpCluster:this.nlpClusters.values())
		{
			dictionaryList.add(nlpCluster.getDimensionDictionary());
		}
		return dictionaryList;
	}

	public List<Dictionary> getAllMeasureDictionaries()
	{
		List<Dictionary> dictionaryList=new ArrayList<Dictionary>();
		for(NLPCluster nlpCluster:this.nlpClusters.values())
		{
			dictionaryList.add(nlpCluster.getMeasureDictionary());
		}
		return dictionaryList;
	}

	public List<Dictionary> getAllTableDictionaries()
	{
		List<Dictionary> dictionaryList=new ArrayList<Dictionary>();
		for(NLPCluster nlpCluster:this.nlpClusters.values())
		{
			dictionaryList.add(nlpCluster.getTableDictionary());
		}
		return dictionaryList;
	}


	public Long getDataBaseID()
	{
		return this.dbID;
	}

	public long getApproxMem()
	{
        // A fixed 176 bytes for the object's own fields, before the variable parts are added.
        long nlpDataBaseMem = 176L;     // Length of the fields
        nlpDataBaseMem += nlpClustersMem;
        nlpDataBaseMem += getTypeVSIDHoldersMapMem();
        nlpDataBaseMem += getDefautTypeVSIDHoldersMapMem();
        nlpDataBaseMem += getIDHolderSetMem();
        nlpDataBaseMem += getTrieMem();
        return nlpDataBaseMem;
	}
}
