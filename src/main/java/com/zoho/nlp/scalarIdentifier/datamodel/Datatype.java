package com.zoho.nlp.scalarIdentifier.datamodel;

/**
 * Scalar type that the scalar identifier predicts for a column from its name or values. It is
 * finer than the column type: besides the text, number, percent and date types it names geo levels
 * (CONTINENT to CITY_TOWN), date parts (DAY to YEAR), entity types (NAME, PERSON, ORG, PHONE,
 * PINCODE) and semi-aggregative measures (AGE, TEMPERATURE). UNIDENTIFIED means no prediction.
 * Names are matched with valueOf, so they are used exactly as spelled.
 */
public enum Datatype {

    PLAIN,
    MULTI_LINE,
    EMAIL,
    URL,
    AUTO,
    BOOLEAN,
    ENUM,
    NUMBER,
    POSITIVE_NUMBER,
    DECIMAL_NUMBER,
    CURRENCY,
    PERCENT,
    SEMI_AGGREGATIVE,
    AGE,
    TEMPERATURE,
    DATE,
    DAY,
    WEEKDAY,
    WEEK,
    WEEK_YEAR,
    MONTH,
    MONTH_YEAR,
    QUARTER,
    QUARTER_YEAR,
    YEAR,
    GEO,
    CONTINENT,
    COUNTRY,
    STATE_PROVINCE,
    COUNTY,
    CITY_TOWN,
    PINCODE,
    NAME,
    PERSON,
    ORG,
    PHONE,
    PRIMARY_MEASURE,
    PRIMARY_DIMENSION,
    UNIDENTIFIED
}
