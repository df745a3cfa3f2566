package com.garlemex.sdk.model;

import com.garlemex.sdk.network.request.JsonUtils;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model of an object containing radio's category information.
 */
public class RadioCategory {

    /** Unique identifier of the radio category. */
    private final long id;

    /** Title of the radio category. */
    private final String title;

    /** Radio's list of the category. */
    private final List<Radio> radios;

    /**
     * Constructor.
     * 
     * @param json
     *            json object containing category attributes.
     * @throws JSONException
     *             If the given json object has not the expected attributes.
     */
    public RadioCategory(final JSONObject json) throws JSONException {
        super();
        // Here the id is optional and reads as 0 when absent, and a missing title becomes null.
        // This class has no toJson or parcel support, so it is only ever built from JSON.
        this.id = json.optLong("id");
        this.title = json.optString("title", null);
        // optJSONArray returns null when "radios" is absent or not an array, and that null is what
        // gets passed on.
        this.radios = (List<Radio>) JsonUtils.deserializeArray(json.optJSONArray("radios"));
    }

    /**
     * Accessor for the identifier of the radio category.
     * 
     * @return The identifier of the radio category.
     */
    public final long getId() {
        return this.id;
    }

    /**
     * Retrieve the title of the radio category.
     * 
     * @return The title of the radio category.
     */
    public final String getTitle() {
        return this.title;
    }

    /**
     * Access the radios of this radio category.
     * 
     * @return An {@link java.util.Collections#unmodifiableList unmodifiable} {@code List} of all the radios of this
     * radio category.
     */
    public final List<Radio> getRadios() {
        // This is a read-only view, so callers cannot add or remove radios through it.
        return Collections.unmodifiableList(this.radios);
    }

}
