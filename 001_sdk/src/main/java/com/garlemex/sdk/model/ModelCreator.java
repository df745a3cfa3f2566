package com.garlemex.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates model objects from JSON data.
 *
 * @param <T> the model type
 */
public interface ModelCreator<T> {

    /**
     * @param json the JSON data
     * @return the model object
     * @throws JSONException the JSON data do not correspond to a T
     */
    T createFromJson(JSONObject json) throws JSONException;
}
