/*
 * Pairs one lookup hit's id holder with the MatchDetails that produced it, and carries a query
 * string and user phrase token count added later through setters. The getters hand back the stored
 * references, so the MatchDetails is shared with whoever built it rather than copied.
 */
package com.zoho.nlp.matchfinder;

import com.zoho.nlp.treedatastructure.AbstractIDHolder;

/**
 * The constructor sets only the id holder and match details. userPhraseTokensCount stays 0 and
 * query stays null until their setters are called.
 */
public class DictInfo
{
    private AbstractIDHolder idHolderInterface;
    private MatchDetails matchDetails;
    private int userPhraseTokensCount;
    private String query;
    
    public DictInfo(AbstractIDHolder idHolderInterface,MatchDetails matchDetails)
    {
        this.idHolderInterface=idHolderInterface;
        this.matchDetails=matchDetails;
    }
    
    public void setQuery(String query)
    {
        this.query=query;
    }
    
    /**
     * Any int is accepted, including zero or a negative. Nothing here ties it to the sizes of the
     * MatchDetails position lists.
     */
    public void setUserPhraseTokensCount(int userPhraseTokensCount)
    {
        this.userPhraseTokensCount=userPhraseTokensCount;
    }
    
    public AbstractIDHolder getIDHolder()
        {
        return this.idHolderInterface;
    }
    
    public MatchDetails getMatchDetails()
    {
        return this.matchDetails;
    }
    
    public int getUserPhraseTokensCount()
    {
        return this.userPhraseTokensCount;
    }
    
    public String getQuery()
    {
        return this.query;
    }
    
}
