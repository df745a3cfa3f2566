package com.garlemex.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An offer supported by the app.
 */
public class Offer implements Parcelable, JsonEntity {

    /**
     * Creates a Offer from JSON data.
     */
    public static final ModelCreator<Offer> MODEL_CREATOR = new ModelCreator<Offer>() {
        // Infos uses this factory to turn each element of its "offers" array into an Offer.
        @Override
        public Offer createFromJson(JSONObject json) throws JSONException {
            return new Offer(json);
        }
    };

    /**
     * Offer identifier
     */
    private final long id;

    /**
     * Offer name
     */
    private final String name;

    /**
     * Offer amount
     */
    private final String amount;

    /**
     * Offer currency
     */
    private final String currency;

    /**
     * Displayed amount with currency
     */
    private final String displayedAmount;

    /**
     * Terms and conditions URL
     */
    private final String termsAndConditionsUrl;

    /**
     * Indicates whether the offer has trial or not
     */
    private final int tryAndBuy;

    /**
     * Creates a Offer from JSON data.
     *
     * @param object the JSON data
     * @throws JSONException the JSON data do not correspond to a Offer
     */
    public Offer(JSONObject object) throws JSONException {
        // All seven keys are required; any missing or mistyped one throws JSONException.
        this.id = object.getLong("id");
        this.name = object.getString("name");
        // The amount is kept as the server's string and never parsed as a number, so its
        // formatting is preserved.
        this.amount = object.getString("amount");
        this.currency = object.getString("currency");
        this.displayedAmount = object.getString("displayed_amount");
        // The JSON key "tc" holds the terms and conditions URL.
        this.termsAndConditionsUrl = object.getString("tc");
        // This is read as an int, not a boolean, so a JSON true/false here throws JSONException.
        this.tryAndBuy = object.getInt("try_and_buy");
    }

    /**
     * @return the offer identifier
     */
    public final long getId() {
        return id;
    }

    /**
     * @return the offer name
     */
    public final String getName() {
        return name;
    }

    /**
     * @return the offer amount
     */
    public final String getAmount() {
        return amount;
    }

    /**
     * @return the offer currency
     */
    public final String getCurrency() {
        return currency;
    }

    /**
     * @return the offer amount displayed with currency
     */
    public final String getDisplayedAmount() {
        return displayedAmount;
    }

    /**
     * @return the url of the offer terms and conditions
     */
    public final String getTermsAndConditionsUrl() {
        return termsAndConditionsUrl;
    }

    /**
     * @return the value telling whether the offer has a trial
     */
    public final int getTryAndBuy() {
        return tryAndBuy;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("id", id);
        object.put("name", name);
        object.put("amount", amount);
        object.put("currency", currency);
        object.put("displayed_amount", displayedAmount);
        // The URL is written back under "tc" so that the JSON constructor can read it again after
        // parceling.
        object.put("tc", termsAndConditionsUrl);
        object.put("try_and_buy", tryAndBuy);
        return object;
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
    public static final Parcelable.Creator<Offer> CREATOR = new Parcelable.Creator<Offer>() {
        @Override
        public Offer[] newArray(int size) {
            return new Offer[size];
        }

        @Override
        public Offer createFromParcel(Parcel source) {
            try {
                return new Offer(source);
            } catch (JSONException e) {
                return null;
            }
        }
    };

    /**
     * Parcelable constructor.
     *
     * @param in the source parcel
     * @throws JSONException the JSON data doesn't correspond to a Offer
     * @see android.os.Parcelable
     */
    private Offer(Parcel in) throws JSONException {
        this(new JSONObject(in.readString()));
    }
}
