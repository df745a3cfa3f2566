package com.garlemex.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garlemex.sdk.network.request.JsonUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Additional infos as return from APIs.
 */
public class Infos implements Parcelable, JsonEntity {

    /**
     * Country code in ISO 3166-1.
     */
    private final String countryIso;

    /**
     * Country name.
     */
    private final String country;

    /**
     * Indicates whether or not the app can be open.
     */
    private final boolean open;

    /**
     * List of offers supported by the app.
     */
    private final List<Offer> offers;

    /**
     * Creates a Infos from JSON data.
     *
     * @param object the JSON data
     * @throws JSONException the JSON data do not correspond to a Infos
     */
    public Infos(JSONObject object) throws JSONException {
        // All four keys are required, and any missing one throws JSONException. This is stricter
        // than the opt* reads used by Episode.
        this.countryIso = object.getString("country_iso");
        this.country = object.getString("country");
        this.open = object.getBoolean("open");
        // Each element of "offers" is built through Offer.MODEL_CREATOR, so every offer must
        // satisfy Offer's required keys.
        this.offers = JsonUtils.deserializeArray(object.getJSONArray("offers"), Offer.MODEL_CREATOR);
    }

    /**
     * @return the country code.
     */
    public String getCountryIso() {
        return countryIso;
    }

    /**
     * @return the country name.
     */
    public String getCountry() {
        return country;
    }

    /**
     * @return <code>true</code> if the app can be open, <code>false</code> otherwise.
     */
    public boolean isOpen() {
        return open;
    }

    /**
     * @return the list of offers supported by the app.
     */
    public List<Offer> getOffers() {
        // This returns the held list reference itself, not a copy.
        return offers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeString(toJson().toString());
        } catch (JSONException e) {
            // The "{}" fallback lacks every required key, so createFromParcel returns null for it.
            dest.writeString("{}");
        }
    }

    /**
     * @see android.os.Parcelable.Creator
     */
    public static final Parcelable.Creator<Infos> CREATOR = new Parcelable.Creator<Infos>() {
        @Override
        public Infos[] newArray(int size) {
            return new Infos[size];
        }

        @Override
        public Infos createFromParcel(Parcel source) {
            try {
                return new Infos(source);
            } catch (JSONException e) {
                return null;
            }
        }
    };

    /**
     * Parcelable constructor.
     *
     * @param in the source parcel
     * @throws JSONException the JSON data doesn't correspond to a Infos
     * @see android.os.Parcelable
     */
    private Infos(Parcel in) throws JSONException {
        this(new JSONObject(in.readString()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONObject toJson() throws JSONException {
        // The keys mirror those the JSON constructor requires, so the parcel round trip can
        // rebuild this object. Unlike Episode, no "type" is written.
        JSONObject object = new JSONObject();
        object.put("country_iso", countryIso);
        object.put("country", country);
        object.put("open", open);
        JSONArray array = new JSONArray();
        for (Offer offer : offers) {
            array.put(offer.toJson());
        }
        object.put("offers", array);
        return object;
    }
}
