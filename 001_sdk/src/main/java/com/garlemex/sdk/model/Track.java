package com.garlemex.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model object containing track information.
 * <p>
 * Some attributes are present only for some contexts.
 */
public class Track implements Parcelable, PlayableEntity {

    /** Unique identifier of the track. */
    private final long id;

    /** A boolean that indicates if the track can be streamed. */
    private final boolean readable;

    /** The track full title. */
    private final String title;

    /** URL of this Track on the Deezer web-site. */
    private final String link;

    /** The track duration. */
    private final int duration;

    /** Track's position in its album. */
    private final int trackPosition;

    /** The disk number of the track in the album's physical release. */
    private final int diskNumber;

    /** ISRC code of this track. */
    private final String isrc;

    /** Deezer ranking. */
    private final int rank;

    /** A url to a sample of this track. */
    private final String previewUrl;

    /** The url to a stream of the track. */
    private final String stream;

    /** The track's BPM. */
    private final double bpm;

    /** The track replay gain information. */
    private final double gain;

    /** The artist of the track. */
    private final Artist artist;

    /** The album containing the track. */
    private final Album album;

    /** Whether or not the track has explicit lyrics. */
    private final boolean explicitLyrics;

    /** The contributors of the track, if any. */
    private final Map<Artist, String> contributors;

    /**
     * Constructor.
     * <p>
     * The incoming JSON can either be a Track JSON or a Track alternative
     * version JSON.
     * 
     * @param json
     *            json object containing track attributes.
     * @throws JSONException
     *             If the given json object has not the expected attributes.
     */
    public Track(final JSONObject json) throws JSONException {
        JSONObject jsonObject = json;
        // When an "alternative" object is present and the track is not readable, every field
        // except contributors comes from the alternative, including its id. A missing "readable"
        // counts as not readable here, although it defaults to true further down.
        if (jsonObject.has("alternative") && !jsonObject.optBoolean("readable")) {
            jsonObject = jsonObject.getJSONObject("alternative");
        }
        // The id is required in whichever object was chosen.
        this.id = jsonObject.getLong("id");
        // Title and isrc become empty strings when absent, while stream, preview and link become
        // null.
        this.title = jsonObject.optString("title");
        this.stream = jsonObject.optString("stream", null);
        this.previewUrl = jsonObject.optString("preview", null);
        this.link = jsonObject.optString("link", null);
        this.duration = jsonObject.optInt("duration");

        JSONObject artist = jsonObject.optJSONObject("artist");
        // Artist and album are optional. A present object is parsed by its own constructor, and
        // any exception from it propagates out of this one.
        if (artist != null) {
            this.artist = new Artist(artist);

        } else {
            this.artist = null;
        }

        JSONObject album = jsonObject.optJSONObject("album");
        if (album != null) {
            this.album = new Album(album);

        } else {
            this.album = null;
        }

        this.diskNumber = jsonObject.optInt("disk_number");
        this.trackPosition = jsonObject.optInt("track_position");
        this.rank = jsonObject.optInt("rank");
        this.isrc = jsonObject.optString("isrc");
        // A track with no "readable" key is treated as readable.
        this.readable = jsonObject.optBoolean("readable", true);

        // Gain and bpm fall back to 0 when absent or not numeric.
        this.gain = jsonObject.optDouble("gain", 0);
        this.bpm = jsonObject.optDouble("bpm", 0);

        this.explicitLyrics = jsonObject.optBoolean("explicit_lyrics");

        //contributors
        this.contributors = new HashMap<Artist, String>();

        // Contributors are read from the outer json, not from the alternative. Entries that are
        // not objects, or that have no role or an empty role, are skipped.
        JSONArray contributors = json.optJSONArray("contributors");
        if (null != contributors) {
            for (int i = 0; i < contributors.length(); i++) {
                JSONObject contributor = contributors.optJSONObject(i);
                if (contributor != null) {
                    Artist contributorAsArtist = new Artist(contributor);
                    String role = contributor.optString("role");
                    if (!TextUtils.isEmpty(role)) {
                        // The map holds one role per Artist key.
                        this.contributors.put(contributorAsArtist, role);
                    }
                }
            }
        }
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        // Null stream, preview and link values are left out. No "alternative" key is written, so
        // reading this back never swaps objects. "readable" is always written, which keeps its
        // value on the round trip.
        JSONObject json = new JSONObject();
        json.put("id", this.id);
        json.put("title", this.title);
        json.put("stream", this.stream);
        json.put("preview", this.previewUrl);
        json.put("link", this.link);
        json.put("duration", this.duration);
        if (this.artist != null) {
            json.put("artist", this.artist.toJson());
        }
        if (this.album != null) {
            json.put("album", this.album.toJson());
        }
        json.put("disk_number", this.diskNumber);
        json.put("track_position", this.trackPosition);
        json.put("isrc", this.isrc);
        json.put("rank", this.rank);
        json.put("readable", this.readable);
        json.put("gain", this.gain);
        json.put("bpm", this.bpm);
        json.put("type", "track");
        json.put("explicit_lyrics", this.explicitLyrics);

        //contributors
        JSONArray contributors = new JSONArray();
        for (Artist contributorAsArtist : this.contributors.keySet()) {
            if (contributorAsArtist != null) {
                // Each contributor is written as its artist JSON plus a "role" key, which is the
                // form the constructor reads back.
                JSONObject contributorJsonObject = contributorAsArtist.toJson();
                contributorJsonObject.put("role", this.contributors.get(contributorAsArtist));
                contributors.put(contributorJsonObject);
            }
        }
        // This key is always present, and it holds an empty array when there are no contributors.
        json.put("contributors", contributors);

        return json;
    }

    /**
     * Accessor for the identifier of the track.
     * 
     * @return The identifier of the track.
     */
    public final long getId() {
        return this.id;
    }

    /**
     * Accessor for the 'readable' status of this track.
     * 
     * @return {@code true} if this track is Readable.
     */
    public final boolean isReadable() {
        return this.readable;
    }

    /**
     * Accessor for the 'explicit lyrics' status of this track.
     *
     * @return {@code true} if the track has explicit lyrics, {@code false} otherwise.
     */
    public boolean hasExplicitLyrics() {
        return this.explicitLyrics;
    }

    /**
     * Retrieve the title of the track.
     * 
     * @return The title of the track.
     */
    public final String getTitle() {
        return this.title;
    }

    /**
     * Access the URL of this Track on the Deezer web-site.
     * 
     * @return The URL of this Track on the Deezer web-site.
     */
    public final String getLink() {
        return this.link;
    }

    /**
     * Retrieve the duration of the track.
     * 
     * @return The duration of the track.
     */
    public final int getDuration() {
        return this.duration;
    }

    /**
     * Retrieve the position of the track in the album.
     * 
     * @return The position of the track in the album.
     */
    public final int getTrackPosition() {
        return this.trackPosition;
    }

    /**
     * Accessor for the disk-number of the Track.
     * 
     * @return The disk-number of the Track.
     */
    public final int getDiscNumber() {
        return this.diskNumber;
    }

    /**
     * Access the ISRC code of this track.
     * 
     * @return The ISRC code of this track.
     */
    public final String getISRC() {
        return this.isrc;
    }

    /**
     * Retrieve the rank given to the track by Deezer.
     * 
     * @return The rank given to the track by Deezer.
     */
    public final int getRank() {
        return this.rank;
    }

    /**
     * Retrieve the url of an audio sample for this track.
     * 
     * @return The url of an audio sample for this track.
     */
    public final String getPreviewUrl() {
        return this.previewUrl;
    }

    /**
     * Retrieve the url to the stream for this track.
     * 
     * @return The url to the stream for this track.
     */
    public final String getStream() {
        return this.stream;
    }

    /**
     * Retrieve the token of the stream for this track.
     * 
     * @return The token of the stream for this track.
     */
    @Override
    public final String getStreamToken() {
        return this.stream;
    }

    /**
     * Retrieve the encoding bitrate of this track. Tracks carry no bitrate of their own, so the
     * interface default is returned.
     * 
     * @return The encoding bitrate of this track, in kbps.
     */
    @Override
    public final int getEncodingBitRateKbps() {
        return DEFAULT_ENCODING_BITRATE_KBPS;
    }

    /**
     * Retrieve the type of this entity.
     * 
     * @return The type of this entity, "track".
     */
    @Override
    public final String getType() {
        return "track";
    }

    /**
     * Get the BPM of this track.
     * 
     * @return The BPM of this track.
     */
    public final double getBpm() {
        return this.bpm;
    }

    /**
     * Get the track replay gain value.
     * 
     * @return The track replay gain value.
     */
    public final double getGain() {
        return this.gain;
    }

    /**
     * Retrieve the artist which created/performed this track.
     * 
     * @return The artist which created/performed this track.
     */
    public final Artist getArtist() {
        return this.artist;
    }

    /**
     * Retrieve the contributors of this track as a {@link Map} :
     * {@code keys} are contributors as {@link Artist} {@code values} are
     * {@link String} representing their roles.
     * 
     * @return An {@code unmodifiableMap} containing the contributors of this
     *         track as specified.
     */
    public Map<Artist, String> getContributors() {
        // This is a read-only view of the contributors map.
        return Collections.unmodifiableMap(this.contributors);
    }

    /**
     * Retrieve the album containing this track.
     * 
     * @return The album containing this track.
     */
    public final Album getAlbum() {
        return this.album;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable creator for tracks.
     */
    public static final Parcelable.Creator<Track> CREATOR =
            new Parcelable.Creator<Track>() {

                @Override
                public Track createFromParcel(final Parcel source) {
                    // The result is null when the string is not JSON or lacks "id".
                    Track track = null;
                    try {
                        track = new Track(source);
                    } catch (JSONException e) {
                        track = null;
                    }
                    return track;
                }

                @Override
                public Track[] newArray(final int size) {
                    return new Track[size];
                }
            };

    /**
     * Create a Track object from the current parcel object.
     * 
     * @param source
     *            Parcel containing a json representation of an Track.
     * @throws JSONException
     *             if the given JSON representation has not the expected
     *             content.
     */
    private Track(final Parcel source) throws JSONException {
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
