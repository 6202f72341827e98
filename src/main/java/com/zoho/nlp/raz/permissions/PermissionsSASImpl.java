/*
 * Checks an IDHolder's cluster, table and column ids against one set of permitted ids, going only
 * as deep as the sharing level. ALL allows all, CLUSTER checks the cluster id, TABLE adds the
 * table id and COLUMN adds the column id. Each of the three checks can be switched off, and a null
 * id is skipped, so it never denies on its own.
 */
package com.zoho.nlp.raz.permissions;

import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;

import java.util.Set;

public class PermissionsSASImpl implements PermissionsInterface {
    private final Set<Long> permittedIDs;
    private final SharingLevel sharingLevel;
    private final Boolean isClusterCheckRequired;
    private final Boolean isTableCheckRequired;
    private final Boolean isColumnCheckRequired;

    /**
     * The default is the COLUMN level with all three checks on.
     */
    public PermissionsSASImpl(Set<Long> permittedIDs) {
        this(permittedIDs, SharingLevel.COLUMN, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE);
    }

    public PermissionsSASImpl(Set<Long> permittedIDs, SharingLevel sharingLevel) {
        this(permittedIDs, sharingLevel, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE);
    }

    public PermissionsSASImpl(Set<Long> permittedIDs, SharingLevel sharingLevel, Boolean isClusterCheckRequired, Boolean isTableCheckRequired, Boolean isColumnCheckRequired) {
        this.permittedIDs = permittedIDs;
        this.sharingLevel = sharingLevel;
        this.isClusterCheckRequired = isClusterCheckRequired;
        this.isTableCheckRequired = isTableCheckRequired;
        this.isColumnCheckRequired = isColumnCheckRequired;
    }

    @Override
    public Boolean isPermitted(IDHolder idh) throws Exception {
        Boolean result = Boolean.TRUE;
        // sharingLevel must be non-null on every call. The three flags must also be non-null
        // below, since unboxing a null Boolean throws NullPointerException.
        if(sharingLevel.equals(SharingLevel.ALL)) {
            return result;
        }
        Long clusterID;
        if(isClusterCheckRequired && ((clusterID = idh.getClusterID()) != null) && !permittedIDs.contains(clusterID)) {
            // Once FALSE, result stays FALSE. Example: at TABLE level with permitted {5, 7} and
            // ids cluster 5, table 9, column 3, the cluster passes, table 9 denies, and the call
            // returns FALSE before the column id is read.
            result = result & Boolean.FALSE;
        }
        if(sharingLevel.equals(SharingLevel.CLUSTER)) {
            return result;
        }
        Long tableID;
        if(isTableCheckRequired && ((tableID = idh.getTableID()) != null) && !permittedIDs.contains(tableID)) {
            result = result & Boolean.FALSE;
        }
        if(sharingLevel.equals(SharingLevel.TABLE)) {
            return result;
        }
        Long columnID;
        if(isColumnCheckRequired && ((columnID = idh.getColumnID()) != null) && !permittedIDs.contains(columnID)) {
            result = result & Boolean.FALSE;
        }
        return result;
    }

    @Override
    public Boolean isAllViewAccessible() throws Exception {
        // Only the ALL level counts as access to all views, whatever the permitted ids.
        if(sharingLevel.equals(SharingLevel.ALL)) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }
}
