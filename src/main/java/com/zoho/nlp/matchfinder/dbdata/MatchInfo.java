/*
 * Holds one DB data match result. The category, token count, target token position and score are
 * kept here, while the original data string and the IDHolder are passed to the DBDataMatch
 * superclass. All four local fields can be changed through setters, and the class is Serializable.
 */
package com.zoho.nlp.matchfinder.dbdata;

import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.treedatastructure.TreeUtil;

import java.io.Serializable;

public class MatchInfo extends DBDataMatch implements Serializable{
   
    private DBDataMatchCategory dbDataMatchCategory;
    private int tokensCount;
    private int targetTokenPos;
    private Double score;
    public MatchInfo(DBDataMatchCategory dbDataMatchCategory,IDHolder dataModel, String orgData, int tokensCount, int targetTokenPos, Double score) 
    {
        super(orgData,dataModel);
        this.dbDataMatchCategory = dbDataMatchCategory;
        this.tokensCount =  tokensCount;
        this.targetTokenPos =  targetTokenPos;
        this.score = score;
    }
    public DBDataMatchCategory getDbDataMatchCategory() 
    {
        return dbDataMatchCategory;
    }
    public void setDbDataMatchCategory(DBDataMatchCategory dbDataMatchCategory) 
    {
        this.dbDataMatchCategory = dbDataMatchCategory;
    }
    public int getTokensCount() {
        return tokensCount;
    }
    /**
     * Takes a byte, which is widened to the int field.
     */
    public void setTokensCount(byte tokensCount) {
        this.tokensCount = tokensCount;
    }
    public int getTargetTokenPos() {
        return targetTokenPos;
    }
    public void setTargetTokenPos(int targetTokenPos) {
        this.targetTokenPos = targetTokenPos;
    }
    public double getScore() {
        return score;
    }
    public void setScore(double score) {
        this.score = score;
    }
    /**
     * Counts the tokens of the original data after TreeUtil.preProcessValue and a whitespace
     * split; for example, a split giving three tokens returns 3. The count is narrowed to byte.
     */
    public byte getOrgDataTokensCount()
    {
        String preProcessedOrgData = TreeUtil.preProcessValue(getOrgData());
        String[] preProcessedTokens = TreeUtil.splitByWhiteSpace(preProcessedOrgData);
        return (byte) preProcessedTokens.length;
        
    }
    
}
