/*
 * Three-way status value, with UNKNOWN as a third answer beside valid and invalid.
 */
package com.zoho.nlp.raz;

enum STATUS {
    VALID,INVALID,UNKNOWN;
}
