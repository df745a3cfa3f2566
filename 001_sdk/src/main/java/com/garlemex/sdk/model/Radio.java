package com.garlemex.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model of an object containing radio information.
 */
public class Radio extends AImageOwner implements Parcelable, JsonEntity {

    /** Unique identifier of the radio. */
    private final long id;

    /** Title of the radio. */
    private final String title;

    /** Description of the radio. */
    private final String description;

    /** Url of the Picture containing the radio's cover. */
    private final String pictureUrl;

    /**
     * Constructor.
     * 
     * @param json
     *            json object containing radio attributes.
     * @throws JSONException
     *             If the given json object has not the expected attributes.
     */
    public Radio(final JSONObject json) throws JSONException {
        super();
        // Both id and title are required, and getString throws when "title" is absent. Description
        // and picture become null when absent.
        this.id = json.getLong("id");
        this.title = json.getString("title");
        this.description = json.optString("description", null);
        this.pictureUrl = json.optString("picture", null);
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        // A null description or picture is left out of the JSON. The constructor does not read
        // "type".
        JSONObject json = new JSONObject();
        json.put("id", this.id);
        json.put("title", this.title);
        json.put("description", this.description);
        json.put("picture", this.pictureUrl);
        json.put("type", "radio");
        return json;
    }

    /**
     * Accessor for the identifier of the radio.
     * 
     * @return The identifier of the radio.
     */
    public final long getId() {
        return this.id;
    }

    /**
     * Retrieve the title of the radio.
     * 
     * @return The title of the radio.
     */
    public final String getTitle() {
        return this.title;
    }

    /**
     * Accessor for the description of the radio.
     * 
     * @return The description of the radio.
     */
    public final String getDescription() {
        return this.description;
    }

    /**
     * Accessor for the URL of the Picture representing the radio.
     * 
     * @return The URL of the Picture representing the radio.
     */
    public final String getPictureUrl() {
        return this.pictureUrl;
    }

    /**
     * Image URL used by the {@link AImageOwner} class.
     *
     * @return The URL of the picture representing the radio.
     */
    @Override
    protected final String getImageUrl() {
        // This is the same value as getPictureUrl and may be null.
        return this.pictureUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable creator for radios.
     */
    public static final Parcelable.Creator<Radio> CREATOR =
            new Parcelable.Creator<Radio>() {

                @Override
                public Radio createFromParcel(final Parcel source) {
                    // The result is null when the string is not JSON or lacks "id" or "title".
                    Radio radio = null;
                    try {
                        radio = new Radio(source);
                    } catch (JSONException e) {
                        radio = null;
                    }
                    return radio;
                }

                @Override
                public Radio[] newArray(final int size) {
                    return new Radio[size];
                }
            };

    /**
     * Create a Radio object from the current parcel object.
     * 
     * @param source
     *            Parcel containing a json representation of an Radio.
     * @throws JSONException
     *             if the given JSON representation has not the expected
     *             content.
     */
    private Radio(final Parcel source) throws JSONException {
        this(new JSONObject(source.readString()));
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        try {
            // The "{}" fallback lacks both required keys, so reading it back yields null.
            dest.writeString(this.toJson().toString());
        } catch (JSONException e) {
            dest.writeString("{}");
        }
    }

}
