package com.zoho.nlp.datamodel.meta;

import com.zoho.nlp.datamodel.NLPDataModelUtil;
import com.zoho.nlp.datamodel.SealMode;
import com.zoho.nlp.datamodel.graph.DBRelMetaData;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 *         NLPCluster is a component of Database which holds tables
 */

public class NLPCluster extends AbstractDatabase implements Serializable {

	private final Long clusterID, dbID;
	private final Map<Long, NLPTable> tables;
	/**
	 * Once true, every add method refuses and returns false. No code here sets it back.
	 */
	private Boolean isClusterSealed;
	/**
	 * How far the derived data (index, graph) has been built; NOT_SEALED until NLPDataModelUtil
	 * seals the cluster.
	 */
	private SealMode sealStatus;
    private Long timeToCompute;
    /**
     * Running memory estimate in bytes. Only addTable adds to it.
     */
    private long nlpTablesMem;

    private static final Logger LOGGER =  Logger.getLogger(NLPCluster.class.getName());

	/**
	 * 
	 * Instantiates a new cluster.
	 *
	 * @param dbID
	 *            the db id
	 * @param clusterID
	 *            the cluster id
	 */
	public NLPCluster(
            Long dbID,
            Long clusterID) {
		this.dbID = dbID;
		this.clusterID = clusterID;
        this.tables = new HashMap<>();
        isClusterSealed = false;
        sealStatus = SealMode.NOT_SEALED;
	}

	/**
	 * A cluster that belongs to no stored database (built in memory, e.g. from a skill's
	 * modules).
	 */
	public NLPCluster(Long clusterID) {
		this(null, clusterID);
	}

	/**
	 * 
	 * Use this method for adding tables to the database. If you are using
	 * addParentTable() or addChildTable() please do not set the relationship
	 * again
	 * 
	 * @param nlpTable
	 *            the NLP table object to be added
	 * @see addChildTable, addParentTable, addRelationShip
	 * 
	 */
	public Boolean addTable(NLPTable nlpTable){
        if(isClusterSealed){
            LOGGER.log(Level.WARNING, "Sorry, the cluster is sealed when added to a database or if sealed manually. Please use update methods or restore cluster for updates");
            return false;
        }
        // Tables are keyed by table ID, so a table with the same ID replaces the earlier one.
        NLPTable previous = tables.put(nlpTable.getTableID(), nlpTable);
        if(previous != null) {
            this.nlpTablesMem -= 24 + 4 + 4 + previous.getMem();
        }

        if(nlpTable != null) {
           // Each entry costs 32 bytes plus the table's own estimate. For example, a table whose
           // getMem() is 100 adds 132.
           this.nlpTablesMem += 24 /* map entry */
                    + 4 /* reference to the entry */
                    + 4 /* key */
                    + nlpTable.getMem();
        }
        return true;
	}

    /**
     *
     * Use this method for adding a new parent table to a child table that already exists in the cluster.
     * The relationship between the two tables is added as well.
     * @param parentTable
     * @param childTableID
     * @return false if the cluster is sealed, the child table is not present or the parent table is already present,
     *         else the result of addRelationShip().
     */
    public Boolean addParentTable(NLPTable parentTable, Long childTableID){
        if(isClusterSealed){
            LOGGER.log(Level.WARNING, "Sorry, the cluster is sealed when added to a database or if sealed manually. Please use update methods or restore cluster for updates");
            return false;
        }
        Long parentTableID = parentTable.getTableID();
        if(tables.containsKey(childTableID) == Boolean.FALSE){
            LOGGER.log(Level.SEVERE, "Unable to add parent to a non-existant child table");
            return false;
        }
        else if(tables.containsKey(parentTableID)){
            LOGGER.log(Level.INFO, "Parent Table is already present. Please use addChildTable() if child table is new or use addRelationShip() for existing tables");
            return false;
        }
        // The table must be put before addRelationShip is called, because that method requires
        // both IDs in the map. Because both checks above passed, addRelationShip then returns
        // true.
        tables.put(parentTableID, parentTable);
        parentTable.sealTable();
        return addRelationShip(parentTableID, childTableID);
    }

    /**
     *
     * Use this method for adding a new child table to a parent table that already exists in the cluster.
     * The relationship between the two tables is added as well.
     * @param childTable
     * @param parentTableID
     * @return false if the cluster is sealed, the parent table is not present or the child table is already present,
     *         else the result of addRelationShip().
     */
    public Boolean addChildTable(NLPTable childTable, Long parentTableID){
        if(isClusterSealed){
            LOGGER.log(Level.WARNING, "Sorry, the cluster is sealed when added to a database or if sealed manually. Please use update methods or restore cluster for updates");
            return false;
        }
        Long childTableID = childTable.getTableID();
        if(tables.containsKey(parentTableID) == Boolean.FALSE){
            LOGGER.log(Level.SEVERE, "Unable to add child to a non-existant parent table");
            return false;
        }
        else if(tables.containsKey(childTableID)){
            LOGGER.log(Level.INFO, "Child Table is already present. Please use addParentTable() if parent table is new or use addRelationShip() for existing tables");
            return false;
        }
        // The table must be put before addRelationShip is called, because that method requires
        // both IDs in the map.
        tables.put(childTableID, childTable);
        childTable.sealTable();
        return addRelationShip(parentTableID, childTableID);
    }

	/**
	 * 
	 * Adds the relationship - You have to pass the parent table ID and the child
	 * table ID. If you have multiple children for a single parent you can just
	 * call multiple times, but must pass the same parent ID. <br>
	 * <br>
	 * <b>Example: </b><br>
	 * Consider 5 tables<br>
	 * <br>
	 * T1 --> T2 <br>
	 * T1 --> T3 <br>
	 * T2 --> T4 <br>
	 * T3 --> T5 <br>
	 * <br>
	 * <b>If your parent table is T1</b> above example should be coded in the
	 * following way<br>
	 * <br>
	 * database.addRelationShip(T1.getTableID(), T2.getTableID());<br>
	 * //T1 --> T2 <br>
	 * database.addRelationShip(T1.getTableID(), T3.getTableID());<br>
	 * //T1 --> T3 <br>
	 * database.addRelationShip(T2.getTableID(), T4.getTableID());<br>
	 * //T2 --> T4 <br>
	 * database.addRelationShip(T3.getTableID(), T5.getTableID());<br>
	 * //T3 --> T5 <br>
	 * 
	 * 
	 * @param parentTableID
	 *            : Parent Table ID
	 * @param childTableID
	 *            : Child Table ID
     * @see addChildTable, addParentTable, addRelationShip, addTable
	 */
	public Boolean addRelationShip(Long parentTableID,
							   Long childTableID) {
        if(isClusterSealed){
            LOGGER.log(Level.WARNING, "Sorry, the cluster is sealed when added to a database or if sealed manually. Please use update methods or restore cluster for updates");
            return false;
        }
        if(tables.containsKey(parentTableID) && tables.containsKey(childTableID)) {
            NLPTable parentTable = tables.get(parentTableID);
            NLPTable childTable = tables.get(childTableID);
            // The link is set in both directions. Calling this twice for the same pair links the
            // tables again.
            childTable.addParentTable(parentTable);
            parentTable.addChildTable(childTable);
            return true;
        }
        LOGGER.log(Level.INFO, "Missing parent and/or child Table. Try addParentTable() or addChildTable()");
        return false;
	}

    /**
     * The flag is set before the computation, so no table can be added while derived data is
     * built. timeToCompute holds the elapsed milliseconds. Calling this again recomputes the data.
     */
    public void sealCluster(){
        this.isClusterSealed = true;
        Long time = System.currentTimeMillis();
        NLPDataModelUtil.populateComputedData(index, this, dbGraphModel, SealMode.HEAVY_WEIGHT, getConfigurations());
        this.timeToCompute = System.currentTimeMillis()-time;
    }

	public Long getClusterID() {
		return clusterID;
	}

	public Long getDbID() {
		return dbID;
	}

    /**
     * Returns the live map. Changes made through it bypass the seal check and the memory estimate.
     */
    public Map<Long, NLPTable> getAllTables(){
        return this.tables;
    }
    
    /**
     * With onlyZiaConsideredTables TRUE, the tables marked as not needed for Zia are left out (a
     * new map in the same order); otherwise the live map.
     */
    public Map<Long, NLPTable> getAllTables(Boolean onlyZiaConsideredTables){
        if(!Boolean.TRUE.equals(onlyZiaConsideredTables)){
            return this.tables;
        }
        Map<Long, NLPTable> ziaTables = new LinkedHashMap<>();
        for(Map.Entry<Long, NLPTable> entry : this.tables.entrySet()){
            if(!Objects.equals(entry.getValue().isTableIncludedForZia(), Boolean.FALSE)){
                ziaTables.put(entry.getKey(), entry.getValue());
            }
        }
        return ziaTables;
    }

    /**
     * A new set with one entry per parent-child link between the cluster's tables; the table
     * holders carry this cluster's ID and no column ID.
     */
    public Set<DBRelMetaData> getClonedRelMetaData(){
        Set<DBRelMetaData> relMetaData = new LinkedHashSet<>();
        for(NLPTable nlpTable : this.tables.values()){
            IDHolder childTableID = new IDHolder(clusterID, nlpTable.getTableID(), null);
            for(NLPTable parentTable : nlpTable.getParentTables()){
                relMetaData.add(new DBRelMetaData(new IDHolder(clusterID, parentTable.getTableID(), null), childTableID));
            }
        }
        return relMetaData;
    }

    public SealMode getSealStatus(){
        return sealStatus;
    }

    public void setSealStatus(SealMode sealStatus){
        this.sealStatus = sealStatus;
    }

    /**
     * Logs SEVERE and returns null for an unknown ID.
     */
    public NLPTable getTable(Long tableID){
    	if(this.tables.containsKey(tableID)){
    		return this.tables.get(tableID);
    	}
    	else{
    		LOGGER.log(Level.SEVERE, "Error! Requested table is not available");
    		return null;
    	}
    }


	@Override
	public HashMap<Long, NLPCluster> getAllClusters() {
		HashMap<Long, NLPCluster> allClusters = new HashMap<Long, NLPCluster>();
		allClusters.put(this.clusterID, this);
		return allClusters;
	}

    /**
     * Polynomial hash that folds each ID's high 32 bits into its low bits. Overflow wraps
     * silently. Example: hash(1L, 2L) = 1 * 610639 + 2 = 610641. A null ID throws on unboxing.
     */
    private static Long hash(Long... ids) {
        long result = 0;
        final long prime = 610639;
        for(Long l : ids){
            result = (result * prime + (l ^ (l >>> 32)));

        }
        return result;
    }


    public long getApproxMem(){
        // 176 bytes is the fixed overhead of this object. The tables and the derived structures
        // are added to it.
        return 176
                + this.nlpTablesMem
                + getTypeVSIDHoldersMapMem()
                + getDefautTypeVSIDHoldersMapMem()
                + getIDHolderSetMem()
                + getTrieMem();
    }
}
