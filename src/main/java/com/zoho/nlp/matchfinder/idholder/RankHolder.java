package com.zoho.nlp.matchfinder.idholder;

/**
 * Base for a rank that can be merged with another rank, reduced to a numeric score, and copied.
 */
public abstract class RankHolder {
    String childType;

    public RankHolder() {
        // Records the runtime subclass name, so each instance knows its concrete type.
        this.childType = this.getClass().getName();
    }

    public abstract RankHolder updateRank(Object obj);

    /**
     * @return rank of this holder
     */
    public abstract Double getRank();

    @Override
    public abstract RankHolder clone();

}
