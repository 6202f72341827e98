/*
 * Depth of permission checks, from none (ALL) down to column ids (COLUMN).
 */
package com.zoho.nlp.raz.permissions;

public enum SharingLevel {
    ALL,
    CLUSTER,
    TABLE,
    COLUMN
}
