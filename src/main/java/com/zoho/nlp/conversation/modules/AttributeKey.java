/*
 * A KeyDetails subtype that adds a single resolveHelper flag, set and read through its own
 * accessors.
 */
package com.zoho.nlp.conversation.modules;

public class AttributeKey extends KeyDetails {
    private boolean resolveHelper;

    public void setResolveHelper(boolean isResolveHelper) {
        this.resolveHelper = isResolveHelper;
    }

    public boolean isResolveHelper() {
        return this.resolveHelper;
    }
}
