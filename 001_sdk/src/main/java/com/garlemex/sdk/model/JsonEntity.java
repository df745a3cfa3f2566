package com.garlemex.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An entity that can be written as JSON.
 */
public interface JsonEntity {

    /**
     * @return the JSON form of this entity
     * @throws JSONException if the entity cannot be written
     */
    JSONObject toJson() throws JSONException;
}
