/*
 * Holds one geo match: its geo types, geo ID and probability, plus a space-separated text form.
 */
package com.zoho.nlp.scalarIdentifier.geo.datamodel;

public class GeoMatch {

    private GeoType[] geoTypes;
    private Double probability;
    private Long geoID;

    public GeoMatch(GeoType[] geoTypes, long geoID, Double probability) {
        this.geoTypes = geoTypes;
        this.probability = probability;
        this.geoID = geoID;
    }

    public GeoType[] getGeoType() {
        return geoTypes;
    }

    public Double getProbability() {
        return probability;
    }

    /**
     * The constructor takes a primitive long, so this unboxing cannot fail.
     */
    public long getGeoID() {
        return geoID;
    }


    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder("");
        for (GeoType geoType : geoTypes) {
            stringBuilder.append(geoType).append(" ");
        }
        // Each type ends with a space, so two spaces precede the probability.
        return stringBuilder.toString() + " " + probability + " " + geoID;
    }
}
