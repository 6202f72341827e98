/*
 * Immutable holder for how many points to forecast, serialized as points_to_forecast only when
 * non-null: new ForecastConfig(12) yields {"points_to_forecast":12}, and a null count yields {}.
 */
package com.zoho.nlp.raz.complexqueries1.extraction.configuration;

import org.json.JSONObject;

public class ForecastConfig implements ConceptConfiguration {

    private final Integer pointsToForecast;

    public ForecastConfig(Integer pointsToForecast) {
        this.pointsToForecast = pointsToForecast;
    }

    public Integer getPointsToForecast() {
        return pointsToForecast;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject configJSON = new JSONObject();

        if (pointsToForecast != null) {
            configJSON.put("points_to_forecast", pointsToForecast);
        }

        return configJSON;
    }
}
