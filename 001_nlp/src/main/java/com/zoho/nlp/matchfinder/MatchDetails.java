package com.zoho.nlp.matchfinder;

import com.zoho.nlp.treedatastructure.AbstractIDHolder;
import com.zoho.nlp.treedatastructure.Leaf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is result of a look-up and holds other information as well.
 * 
 * 
 */
public class MatchDetails implements Cloneable
{
    private static final Logger LOGGER = Logger.getLogger(MatchDetails.class.getName());   
    
    /**
     * returned leaf 
     */
    private Leaf trieLeaf;
    
    /**
     * ArrayList<Byte> ==> orgMetaTokenPosList
     * Orgbyte holds Metawords based on the actual token size in userPhrase
     * Format => <Status Management,2> ==> <[status,0], [managment,1]>
     * in Above example userPhrase is "Company Status Management" pos are based on only Metatokens
     * after stemming this may lead some spaces
     * ex:
     * company status Management => company status management        * status <pos 1>  management <pos 2>
     * company              Management =>company management <pos 1>
     *         Status       Management =>status management 
     * 
     */
    private ArrayList<Byte> orgMetaTokenPosList;
    
    /**
     * usertoken byte holds userPhrase tokens individual position as 0,1,2,....
     * Format = <Status Management,2> = <[0], [1]>
     * ex: in above example userPhrase is "Company Status Management" pos are not based on metatokens
     * rather we are taking the pos of userPhrase tokens ...
     * 
     */
    private ArrayList<Byte> userTokenPosList;
    
    /**
     * stored occurrences count 
     */
    private Short occurence;
    
    /**
     * querycategory whether Signle, Div or Query matched
     */
    private QueryCategory queryCategory;
    
    /**
     * the arguments are provided by the trie
     * @param trieLeaf
     * @param queryCategory 
     */
    public MatchDetails(Leaf trieLeaf, QueryCategory queryCategory)
    {
        this.trieLeaf=trieLeaf;
        this.orgMetaTokenPosList = new ArrayList();
        this.userTokenPosList = new ArrayList();
        this.occurence = (short)0;
        this.queryCategory=queryCategory;
    }
    
    public void addWordPos(byte orgMetaTokenPos, byte userTokenPos)
    {
        // Positions are deduplicated by user token, so the first pair for a user position wins.
        // occurence counts only accepted pairs and matches the list sizes unless the setters
        // change them.
        if(!this.userTokenPosList.contains(userTokenPos)) { //if usertoken pos is already there, no need to add multiple times.
            this.orgMetaTokenPosList.add(orgMetaTokenPos);
            this.userTokenPosList.add(userTokenPos);
            this.occurence++;
            }    
    }
        
    public void setUserTokenPosList(ArrayList<Byte> userTokenPosList)
    {
        this.userTokenPosList = userTokenPosList;
    }
    
    public void setOrgMetaTokenPosList(ArrayList<Byte> orgMetaTokenPosList)
    {
        this.orgMetaTokenPosList = orgMetaTokenPosList;
    }
    
    public void setOccurencesCount(Short occurence)
    {
        this.occurence = occurence;
    }
    
    public short getOccurenceCount()
    {
        return occurence;
    }
    
    
    public ArrayList<Byte> getOrgMetaTokenPosList()
    {
        return this.orgMetaTokenPosList;
    }
    
    public ArrayList<Byte> getUserTokenPosList()
    {
        return this.userTokenPosList;
    }
    
    public Leaf getTrieLeaf()
    {
        return trieLeaf;
    }
    
    public byte getMatchCategory()
    {
        // These accessors read straight from the leaf, so a MatchDetails built with a null leaf
        // fails on any of them.
        return trieLeaf.getMatchCategory();
    }
    
    public byte getActualTokensCount()
    {
        return trieLeaf.getActualTokensCount();
    }
    
    public byte getTargetTokenPos()
    {
        return trieLeaf.getTargetTokenPos();
    }
    
    public AbstractIDHolder getID()
    {
        return trieLeaf.getID();
    }
    
    public byte[] getDictTypes()
    {
        return trieLeaf.getDictTypes();
    }
    
    public MatchSeq getWordPosSeq(int entitiesCount)
    {
        //logic for unmatched.
        //ASCENDING_ORDER_MISSING_FEW/ /UNORDERED / UNORDERED_MISSING_FEW
        
        //default, even if calling first. it will be initialized
        //assuming a word is occurs only once.
        int actualTokensCount = this.trieLeaf.getActualTokensCount();
        // An empty position list skips the loop below, leaving the result to the count checks
        // alone.
        MatchSeq wordSeq = MatchSeq.ASCENDING_ORDER;
        
        // The sequence starts as ASCENDING_ORDER only when every leaf token was found and the
        // entity count equals it. Otherwise it starts as ASCENDING_ORDER_MISSING_FEW.
        if( !(this.orgMetaTokenPosList.size() == actualTokensCount && entitiesCount == actualTokensCount) ) //no need to check for missing few, when exactly entity count matched.
        {
            wordSeq =  MatchSeq.ASCENDING_ORDER_MISSING_FEW; 
            //if missing few means all words have to be checked for ascending for missing order or not.
        }
        
        
        Boolean ascOrderMissingFew = Boolean.FALSE;
        Boolean unordered = Boolean.FALSE;
        
        Byte leftNum,rightNum;
        
        //decide the wordSeq
        //example: 0,1,2,3,4,5,6,8,8,9,  (means WAUTOMP)
        for(int i = -1; i < orgMetaTokenPosList.size() - 1; i++)
        {
            // The -1 before the first element means the sequence must start at 0; for example,
            // [1,2] counts as having a gap.
            leftNum = -1;
            rightNum = -1;
            
            if(i != -1)
            {
                leftNum = this.orgMetaTokenPosList.get(i);
            }
            rightNum = this.orgMetaTokenPosList.get(i+1);
            
            // Any descent, such as [0,2,1], marks the sequence unordered and stops the scan, since
            // unordered outranks missing few.
            if(leftNum > rightNum)
            {
                unordered = Boolean.TRUE;
                break; //break, if for unordered alone. because if unordered because it has more priority even for missing few.
            }
            else
            {
                // A jump larger than one, such as [0,2,3], marks missing tokens. Equal neighbours
                // such as [3,3] also count as a gap.
                if(leftNum+1 != rightNum)
                {
                    ascOrderMissingFew = Boolean.TRUE;
                }
            }
        }
        
        
        //means MARKETING_AUTOMATION.split(_) = 2, 0-1 or 1-2 assigned or not
        // and MARKETING_AUTOMATION in query or actually in column.
        if(actualTokensCount == occurence)
        {
            // When all leaf tokens occur, only unordered changes the start value. A gap alone
            // leaves it as set above.
            if(Objects.equals(unordered, Boolean.TRUE))
            {
                wordSeq = MatchSeq.UNORDERED;
            }
        }
        else
        {
            // With fewer occurrences than leaf tokens, unordered wins over a gap, and with neither
            // the start value stands. For example, a 3-token leaf with positions [0,1] and
            // entitiesCount 2 gives ASCENDING_ORDER_MISSING_FEW.
            if(Objects.equals(unordered, Boolean.TRUE))
            {
                wordSeq = MatchSeq.UNORDERED_MISSING_FEW;
            }
            else if(Objects.equals(ascOrderMissingFew, Boolean.TRUE))
            {
                wordSeq = MatchSeq.ASCENDING_ORDER_MISSING_FEW;
            }
        }
        
        return wordSeq;
    }

    public QueryCategory getQueryCategory()
    {
        return queryCategory;
    }
    
    /**
     * Idea for this function is to compare MatchDetails and allows their stored data along with recursive
     * childs , to compare each & every property that are built for this class ...
     * @param targetObj
     * @return 
     */
    @Override 
    public boolean equals(Object targetObj)
    {
        try{
            if (targetObj != null) {
                    // An argument that is not a MatchDetails throws ClassCastException, which the
                    // catch below logs and turns into false.
                    MatchDetails targetMatchDetails = (MatchDetails) targetObj;
                    // Position lists are compared element by element in order, so the same
                    // positions in another order are not equal.
                    if (trieLeaf.equals(targetMatchDetails.getTrieLeaf())
                            && occurence.equals(targetMatchDetails.getOccurenceCount())
                            && queryCategory == targetMatchDetails.getQueryCategory()
                            && Arrays.equals(this.orgMetaTokenPosList.toArray(new Byte[orgMetaTokenPosList.size()]), targetMatchDetails.getOrgMetaTokenPosList().toArray(new Byte[targetMatchDetails.getOrgMetaTokenPosList().size()]))
                            && Arrays.equals(this.userTokenPosList.toArray(new Byte[userTokenPosList.size()]), targetMatchDetails.getUserTokenPosList().toArray(new Byte[targetMatchDetails.getUserTokenPosList().size()]))) {
                        return true;
                    } 
            }
        } catch(Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception occured while comparing MatchDetails",e);
        }
        return false;
    }
    
     /**
     * over ridden function to create uniqueness
     * @return 
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 97 * hash + Objects.hashCode(this.trieLeaf);
        hash = 97 * hash + Objects.hashCode(this.orgMetaTokenPosList);
        hash = 97 * hash + Objects.hashCode(this.userTokenPosList);
        hash = 97 * hash + Objects.hashCode(this.occurence);
        hash = 97 * hash + Objects.hashCode(this.queryCategory);
        return hash;
    }

    @Override
    public String toString()
    {        
        // Throws NullPointerException when the leaf or its id is null.
        return trieLeaf.getID().toString();
    }
    
    /**
     * To clone MatchDetals object
     * @return
     */
    @Override
    public Object clone()
    {
        try
        {
            // The leaf is cloned and both position lists are copied, so adding positions to the
            // clone leaves this object unchanged.
            MatchDetails clonedMatchDetails = new MatchDetails((Leaf)trieLeaf.clone(), queryCategory);
            clonedMatchDetails.setOccurencesCount(this.occurence);
            clonedMatchDetails.setOrgMetaTokenPosList((ArrayList) this.orgMetaTokenPosList.clone());
            clonedMatchDetails.setUserTokenPosList((ArrayList) this.userTokenPosList.clone());
            return clonedMatchDetails;
        } 
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception occured while cloning matchDetails",e);
        }
        // Reached only after a logged failure, so callers get null instead of an exception.
        return null;
    }
}
