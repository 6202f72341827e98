/*
 * Two permission checks: one for a single IDHolder, one for access to all views.
 */
package com.zoho.nlp.raz.permissions;

import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;

public interface PermissionsInterface {
    Boolean isPermitted(IDHolder idHolder) throws Exception;

    Boolean isAllViewAccessible() throws Exception;
}
