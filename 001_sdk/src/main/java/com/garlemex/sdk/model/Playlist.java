package com.garlemex.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garlemex.sdk.network.request.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model of an object containing playlist information.
 */
public class Playlist extends AImageOwner implements Parcelable, JsonEntity {

    /** Unique identifier of the playlist. */
    private final long id;

    /** Title of the playlist. */
    private final String title;

    /** Description of the playlist. */
    private final String description;

    /** Checksum of the playlist. */
    private final String checksum;

    /** Duration of the playlist. */
    private final int duration;

    /** Whether the playlist is public or not. */
    private final boolean isPublic;

    /** If the playlist is the loved tracks one. */
    private final boolean isLovedTrack;

    /** Whether the playlist is collaborative or not. */
    private final boolean isCollaborative;

    /** Rating given to the playlist. */
    private final int rating;

    /** Url of the Picture representing the playlist. */
    private final String pictureUrl;

    /** Url of the playlist on Deezer. */
    private final String link;

    /** Creator of the playlist. */
    private final User creator;

    /** Tracks in the playlist. */
    private final List<Track> tracks;

    /**
     * Constructor.
     *
     * @param json
     *            json object containing playlist attributes.
     * @throws JSONException
     *             If the given json object has not the expected attributes.
     */
    public Playlist(final JSONObject json) throws JSONException {
        super();
        // Only the id is required, and a missing "id" throws. Title, picture and link become null
        // when absent. Description and checksum become empty strings, and the numbers and flags
        // become 0 or false.
        this.id = json.getLong("id");
        this.title = json.optString("title", null);
        this.description = json.optString("description");
        this.checksum = json.optString("checksum");
        this.duration = json.optInt("duration");
        this.isPublic = json.optBoolean("public");
        this.isLovedTrack = json.optBoolean("is_loved_track");
        this.isCollaborative = json.optBoolean("collaborative");
        this.rating = json.optInt("rating");
        this.pictureUrl = json.optString("picture", null);
        this.link = json.optString("link", null);

        // tracks
        JSONObject tracks = json.optJSONObject("tracks");
        // Without a "tracks" object the list is empty, never null, so getTracks always has a list
        // to wrap.
        if (tracks != null) {
            this.tracks = (List<Track>) JsonUtils.deserializeObject(tracks);

        } else {
            this.tracks = new ArrayList<Track>();
        }
        // creator
        JSONObject creator = json.optJSONObject("creator");
        // The creator is optional and null when absent. A creator object that is present but has
        // no id makes the User constructor throw, which fails the whole playlist.
        if (creator != null) {
            this.creator = new User(creator);

        } else {
            this.creator = null;
        }

    }

    @Override
    public final JSONObject toJson() throws JSONException {
        // Fields that are null, such as an absent title, are left out because JSONObject.put drops
        // a key whose value is null. Reading back with optString(..., null) gives null again.
        JSONObject json = new JSONObject();
        json.put("id", this.id);
        json.put("title", this.title);
        json.put("description", this.description);
        json.put("checksum", this.checksum);
        json.put("public", this.isPublic);
        json.put("duration", this.duration);
        json.put("is_loved_track", this.isLovedTrack);
        json.put("collaborative", this.isCollaborative);
        json.put("rating", this.rating);
        json.put("picture", this.pictureUrl);
        json.put("link", this.link);
        if (this.creator != null) {
            json.put("creator", this.creator.toJson());
        }
        // Tracks are written in the paginated form the constructor reads back. The constructor
        // does not read "type".
        JSONArray tracks = new JSONArray();
        for (Track track : this.tracks) {
            tracks.put(track.toJson());
        }
        json.put("tracks", new JSONObject().put("data", tracks));
        json.put("type", "playlist");
        return json;
    }

    /**
     * Access the Id of the Playlist.
     * 
     * @return Playlist's id.
     */
    public final long getId() {
        return this.id;
    }

    /**
     * Access the Title of the Playlist.
     * 
     * @return Playlist's title.
     */
    public final String getTitle() {
        return this.title;
    }

    /**
     * Access the description of this playlist.
     * 
     * @return The description of this playlist.
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * Access the checksum of this playlist.
     * 
     * @return The checksum of this playlist.
     */
    public String getChecksum() {
        return this.checksum;
    }

    /**
     * Access the duration of the Playlist.
     * 
     * @return The duration of the Playlist.
     */
    public final int getDuration() {
        return this.duration;
    }

    /**
     * Indicates whether the playlist is public or not.
     * 
     * @return <code>true</code> if the playlist is public,
     *         <code>false</code> otherwise.
     */
    public final boolean isPublic() {
        return this.isPublic;
    }

    /**
     * Indicates if this playlist is the loved tracks one.
     * 
     * @return <code>true</code> if this playlist is the loved tracks one,
     *         <code>false</code> otherwise.
     */
    public final boolean isLovedTracks() {
        return this.isLovedTrack;
    }

    /**
     * Indicates whether the playlist is collaborative or not.
     * 
     * @return <code>true</code> if the playlist is collaborative,
     *         <code>false</code> otherwise.
     */
    public final boolean isCollaborative() {
        return this.isCollaborative;
    }

    /**
     * Access the Rating the playlist received.
     * 
     * @return the Rating the playlist received.
     */
    public final int getRating() {
        return this.rating;
    }

    /**
     * Access the URL of the Picture representing the playlist.
     * 
     * @return the URL of the Picture representing the playlist.
     */
    public final String getPictureUrl() {
        return this.pictureUrl;
    }

    /**
     * Retrieve the url of the playlist on Deezer.
     * 
     * @return The url of the playlist on Deezer.
     */
    public final String getLink() {
        return this.link;
    }

    /**
     * Access the creator of the Playlist.
     * 
     * @return The creator of the Playlist.
     */
    public final User getCreator() {
        return this.creator;
    }

    /**
     * Access the tracks of this playlist.
     * 
     * @return An {@link java.util.Collections#unmodifiableList unmodifiable} {@code List} of all the tracks of this playlist.
     */
    public final List<Track> getTracks() {
        // This is a read-only view, so callers cannot add or remove tracks through it.
        return Collections.unmodifiableList(this.tracks);
    }

    /**
     * Image URL used by the {@link AImageOwner} class.
     *
     * @return The URL of the picture representing the playlist.
     */
    @Override
    protected final String getImageUrl() {
        // This is the same value as getPictureUrl and is null when the JSON had no "picture".
        return this.pictureUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable creator for playlists.
     */
    public static final Parcelable.Creator<Playlist> CREATOR =
            new Parcelable.Creator<Playlist>() {

                @Override
                public Playlist createFromParcel(final Parcel source) {
                    // The result is null when the string is not JSON or lacks "id".
                    Playlist playlist = null;
                    try {
                        playlist = new Playlist(source);
                    } catch (JSONException e) {
                        playlist = null;
                    }
                    return playlist;
                }

                @Override
                public Playlist[] newArray(final int size) {
                    return new Playlist[size];
                }
            };

    /**
     * Create a Playlist object from the current parcel object.
     *
     * @param source
     *            Parcel containing a json representation of an Playlist.
     * @throws JSONException
     *             if the given JSON representation has not the expected
     *             content.
     */
    private Playlist(final Parcel source) throws JSONException {
        this(new JSONObject(source.readString()));
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        try {
            // The "{}" fallback has no "id", so reading it back yields null.
            dest.writeString(this.toJson().toString());
        } catch (JSONException e) {
            dest.writeString("{}");
        }
    }

}
