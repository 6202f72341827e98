/*
 * Four mapper entity roles, two of them for criteria.
 */
package com.zoho.nlp.raz;

enum MapperEntityType {
    DIMENSION,
    MEASURE,
    DIM_CRITERIA,MEAS_CRITERIA;
}
