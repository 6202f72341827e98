/*
 * Two conversation model kinds, each with a fixed integer code (0 and 1) that getConvModelType
 * returns.
 */
package com.zoho.nlp.raz.conversation;

public enum ConvModelType {
    ACTIONFINDERNER(0),
    TASKENTITIESEXTRACTION(1);

    private int convModelType;

    private ConvModelType(int convModelType) {
        this.convModelType = convModelType;
    }
    public int getConvModelType() {
        return convModelType;
    }
}
