package com.garlemex.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User options
 */
public class Options implements Parcelable, JsonEntity {

    /**
     * Indicates whether or not the user can stream in streaming mode
     */
    private final boolean streaming;

    /**
     * User's remaining streaming duration
     */
    private final int streamingDuration;

    /**
     * Indicate whether or not the user can listen offline
     */
    private final boolean offline;

    /**
     * Indicate whether or not the user can stream tracks in High Quality
     */
    private final boolean hq;

    /**
     * Indicate whether or not the user can stream tracks with display ads
     */
    private final boolean displayAds;

    /**
     * Indicate whether or not the user can stream tracks with audio ads
     */
    private final boolean audioAds;

    /**
     * Indicate whether or not the user has too many devices
     */
    private final boolean tooManyDevices;

    /**
     * Indicate whether or not the user can subscribe or not
     */
    private final boolean canSubscribe;

    /**
     * User's remaining radio skips
     */
    private final int radioSkips;

    /**
     * Indicate whether or not the user can stream tracks in lossless quality
     */
    private final boolean lossless;

    /**
     * The user's preview option
     */
    private final boolean preview;

    /**
     * Indicate whether or not the user can use the radio
     */
    private final boolean radio;

    /**
     * Creates a Options from JSON data.
     *
     * @param object the JSON data
     * @throws JSONException the JSON data do not correspond to a Options
     */
    public Options(JSONObject object) throws JSONException {
        // All twelve keys are required, and any missing or mistyped one throws JSONException.
        // toJson must therefore keep writing every one of them, or parceled Options come back as
        // null.
        this.streaming = object.getBoolean("streaming");
        // This is read with getInt, so a non-numeric value throws instead of defaulting to 0.
        this.streamingDuration = object.getInt("streaming_duration");
        this.offline = object.getBoolean("offline");
        this.hq = object.getBoolean("hq");
        // The JSON keys "ads_display" and "ads_audio" do not follow the field names, and toJson
        // must use the same spelling.
        this.displayAds = object.getBoolean("ads_display");
        this.audioAds = object.getBoolean("ads_audio");
        this.tooManyDevices = object.getBoolean("too_many_devices");
        this.canSubscribe = object.getBoolean("can_subscribe");
        // Radio skips are required and integer, like streaming_duration.
        this.radioSkips = object.getInt("radio_skips");
        this.lossless = object.getBoolean("lossless");
        this.preview = object.getBoolean("preview");
        this.radio = object.getBoolean("radio");
    }

    /**
     * @return <code>true</code> if the user can stream in streaming mode, <code>false</code> otherwise.
     */
    public final boolean isStreaming() {
        return streaming;
    }

    /**
     * @return the user's remaining streaming duration
     */
    public final int getStreamingDuration() {
        return streamingDuration;
    }

    /**
     * @return <code>true</code> if the user can stream in offline mode, <code>false</code> otherwise.
     */
    public final boolean isOffline() {
        return offline;
    }

    /**
     * @return the high-quality option or not
     */
    public final boolean isHq() {
        return hq;
    }

    /**
     * @return <code>true</code> if the user can listen with display ads, <code>false</code> otherwise.
     */
    public final boolean isDisplayAds() {
        return displayAds;
    }

    /**
     * @return <code>true</code> if the user can listen with audio ads, <code>false</code> otherwise.
     */
    public final boolean isAudioAds() {
        return audioAds;
    }

    /**
     * @return <code>true</code> if the user has too many devices, <code>false</code> otherwise.
     */
    public final boolean isTooManyDevices() {
        return tooManyDevices;
    }

    /**
     * @return <code>true</code> if the user can subscribe, <code>false</code> otherwise.
     */
    public final boolean isCanSubscribe() {
        return canSubscribe;
    }

    /**
     * @return the user's remaining radio skips
     */
    public final int getRadioSkips() {
        return radioSkips;
    }

    /**
     * @return the lossless-quality option or not
     */
    public final boolean isLossless() {
        return lossless;
    }

    /**
     * @return the preview option
     */
    public final boolean isPreview() {
        return preview;
    }

    /**
     * @return <code>true</code> if the user can use the radio, <code>false</code> otherwise.
     */
    public final boolean isRadio() {
        return radio;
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
    public static final Parcelable.Creator<Options> CREATOR = new Parcelable.Creator<Options>() {
        @Override
        public Options[] newArray(int size) {
            return new Options[size];
        }

        @Override
        public Options createFromParcel(Parcel source) {
            try {
                return new Options(source);
            } catch (JSONException e) {
                return null;
            }
        }
    };

    /**
     * Parcelable constructor.
     *
     * @param in the source parcel
     * @throws JSONException the JSON data doesn't correspond to a Options
     * @see android.os.Parcelable
     */
    private Options(Parcel in) throws JSONException {
        this(new JSONObject(in.readString()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONObject toJson() throws JSONException {
        // This key set must stay identical to the one the JSON constructor requires, or the parcel
        // round trip breaks.
        JSONObject object = new JSONObject();
        object.put("streaming", streaming);
        object.put("streaming_duration", streamingDuration);
        object.put("offline", offline);
        object.put("hq", hq);
        object.put("ads_display", displayAds);
        object.put("ads_audio", audioAds);
        object.put("too_many_devices", tooManyDevices);
        object.put("can_subscribe", canSubscribe);
        object.put("radio_skips", radioSkips);
        object.put("lossless", lossless);
        object.put("preview", preview);
        object.put("radio", radio);
        // "type" is written for consumers of the JSON, but the constructor never reads it.
        object.put("type", "options");
        return object;
    }
}
