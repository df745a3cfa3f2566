package com.garlemex.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garlemex.sdk.network.request.JsonUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An episode of a podcast
 */
public class Episode extends AImageOwner implements Parcelable, ImageOwnerEntity, PlayableEntity {

    /**
     * Deezer episode identifier
     */
    private final long id;
    /**
     * whether the episode is available or not
     */
    private final boolean available;
    /**
     * the episode's title
     */
    private final String title;
    /**
     * the episode's description
     */
    private final String description;
    /**
     * the episode's release date
     */
    private final Date releaseDate;
    /**
     * the episode's Deezer link
     */
    private final String link;
    /**
     * the episode's duration
     */
    private final int duration;
    /**
     * the episode's stream token
     */
    private final String stream;
    /**
     * the URL of the episode's general picture
     */
    private final String picture;
    /**
     * the URL of the episode's small picture
     */
    private final String pictureSmall;
    /**
     * the URL of the episode's medium picture
     */
    private final String pictureMedium;
    /**
     * the URL of the episode's big picture
     */
    private final String pictureBig;
    /**
     * The related podcast
     */
    private final Podcast podcast;

    /**
     * Creates an Episode from JSON data.
     *
     * @param object the JSON data
     * @throws JSONException the JSON data doesn't correspond to an Episode
     */
    public Episode(final JSONObject object) throws JSONException {
        // "id" is the only required key, and getLong throws JSONException when it is missing.
        // Every other field falls back to a default.
        this.id = object.getLong("id");
        // optString with no fallback gives "" for a missing title or description. Link, stream and
        // the picture URLs pass null as fallback, so they are null when absent.
        this.title = object.optString("title");
        this.description = object.optString("description");
        this.link = object.optString("link", null);
        this.available = object.optBoolean("available", false);
        // A missing "release_date" reaches readDateAndTime as an empty string, not as null.
        this.releaseDate = JsonUtils.readDateAndTime(object.optString("release_date"));
        this.stream = object.optString("stream", null);
        // optInt gives 0 when "duration" is missing or not numeric.
        this.duration = object.optInt("duration");
        this.picture = object.optString("picture", null);
        this.pictureSmall = object.optString("picture_small", null);
        this.pictureMedium = object.optString("picture_medium", null);
        this.pictureBig = object.optString("picture_big", null);
        // optJSONObject returns null when "podcast" is absent or not an object, and the episode
        // then has no podcast.
        JSONObject subData = object.optJSONObject("podcast");
        if (subData != null) {
            podcast = new Podcast(subData);
        } else {
            podcast = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("id", this.id);
        object.put("title", this.title);
        object.put("description", this.description);
        object.put("link", this.link);
        object.put("available", this.available);
        // The keys written here match those read by the JSON constructor, and the parcel round
        // trip relies on that.
        object.put("release_date", JsonUtils.writeDate(this.releaseDate));
        object.put("stream", this.stream);
        object.put("duration", this.duration);
        object.put("picture", this.picture);
        object.put("picture_small", this.pictureSmall);
        object.put("picture_medium", this.pictureMedium);
        object.put("picture_big", this.pictureBig);
        // The "podcast" key is left out when there is no podcast, which the constructor reads back
        // as null.
        if (podcast != null) {
            object.put("podcast", podcast.toJson());
        }
        // "type" is written for consumers of the JSON, but the constructor never reads it.
        object.put("type", "episode");
        return object;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final long getId() {
        return id;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getType() {
        return "episode";
    }

    /**
     * @return whether the episode is available or not
     */
    public final boolean isAvailable() {
        return available;
    }

    /**
     * @return the episode's title
     */
    public final String getTitle() {
        return title;
    }

    /**
     * @return the episode's description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return the episode's release date
     */
    public final Date getReleaseDate() {
        // Date is mutable, so a copy is returned and callers cannot alter the stored release date.
        if (releaseDate == null) {
            return null;
        }
        return new Date(releaseDate.getTime());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getLink() {
        return link;
    }

    /**
     * @return the episode's duration
     */
    public final int getDuration() {
        return duration;
    }

    /**
     * @return the related podcast
     */
    public final Podcast getPodcast() {
        return podcast;
    }

    public String getStreamToken() {
        return stream;
    }

    /**
     * Episodes carry no bitrate of their own, so the interface default is always returned.
     */
    public int getEncodingBitRateKbps() {
        return DEFAULT_ENCODING_BITRATE_KBPS;
    }

    public String getPreviewUrl() {
        // Episodes never expose a preview URL.
        return null;
    }

    @Override
    protected String getImageUrl() {
        return picture;
    }

    @Override
    public String getSmallImageUrl() {
        return pictureSmall;
    }

    @Override
    public String getMediumImageUrl() {
        return pictureMedium;
    }

    @Override
    public String getBigImageUrl() {
        return pictureBig;
    }

    @Override
    public boolean equals(final Object o) {

        if (this == o) {
            return true;
        }

        if (!(o instanceof Episode)) {
            return false;
        }

        final Episode episode = (Episode) o;
        // Equality depends on the id only. Two episodes with the same id but different titles or
        // availability are equal.
        return id == episode.id;

    }

    @Override
    public int hashCode() {
        // This folds the 64-bit id into 32 bits, consistent with equals. For example, id
        // 0x100000002 hashes to 1 ^ 2 = 3.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @see android.os.Parcelable.Creator
     */
    public static final Parcelable.Creator<Episode> CREATOR = new Parcelable.Creator<Episode>() {
        @Override
        public Episode[] newArray(int size) {
            return new Episode[size];
        }

        @Override
        public Episode createFromParcel(Parcel source) {
            try {
                // A parcel whose JSON is rejected yields null here instead of an exception.
                return new Episode(source);
            } catch (JSONException e) {
                return null;
            }
        }
    };

    /**
     * Parcelable constructor.
     *
     * @param in the source parcel
     * @throws JSONException the JSON data doesn't correspond to an Episode
     * @see android.os.Parcelable
     */
    private Episode(final Parcel in) throws JSONException {
        // The parcel holds exactly one string, the JSON written by writeToParcel.
        this(new JSONObject(in.readString()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        try {
            dest.writeString(toJson().toString());
        } catch (JSONException e) {
            // The "{}" fallback has no "id", so reading it back fails and createFromParcel returns
            // null.
            dest.writeString("{}");
        }
    }
}
