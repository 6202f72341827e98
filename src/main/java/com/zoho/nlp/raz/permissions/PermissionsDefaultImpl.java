/*
 * Grants everything: both checks return TRUE for any input, and the IDHolder is never read, so
 * null is accepted.
 */
package com.zoho.nlp.raz.permissions;

import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;

public class PermissionsDefaultImpl implements PermissionsInterface {
    @Override
    public Boolean isPermitted(IDHolder idh) throws Exception {
        return Boolean.TRUE;
    }

    @Override
    public Boolean isAllViewAccessible() throws Exception {
        return Boolean.TRUE;
    }
}
