package com.garlemex.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garlemex.sdk.network.request.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Album model Entity
 *         
 */
public class Album extends AImageOwner implements Parcelable, JsonEntity {
  private final long id;
  private final String title;
  private final String link;
  private final String coverUrl;
  private final long genreId;
  private final String label;
  private final int duration;
  private final int fans;
  private final int rating;
  private final Date releaseDate;
  private final boolean available;
  private final Artist artist;
  private final List<Track> tracks;
  private final String upc;
  private final int nbTracks;
  private final String recordType;
  private final boolean explicitLyrics;

  /**
   * Constructor
   * 
   * @param obj
   *          the raw Json data from which we need to generate the item
   * @throws JSONException
   *           if an error occured during the generation from the given data
   */
  @SuppressWarnings("unchecked")
  public Album(JSONObject obj) throws JSONException {
    // Missing numeric and boolean fields default to 0 or false, so an absent value cannot be told
    // apart from a real zero.
    this.id = obj.optLong("id");
    // title, upc and record_type become an empty string when absent, while cover, link and label
    // stay null.
    this.title = obj.optString("title");
    this.duration = obj.optInt("duration");
    this.coverUrl = obj.optString("cover", null);
    this.link = obj.optString("link", null);
    this.genreId = obj.optInt("genre_id");
    this.label = obj.optString("label", null);
    this.fans = obj.optInt("fans");
    this.rating = obj.optInt("rating");
    this.releaseDate = JsonUtils.readDate(obj.optString("release_date"));
    this.available = obj.optBoolean("available");
    this.upc = obj.optString("upc");
    this.nbTracks = obj.optInt("nb_tracks");
    this.recordType = obj.optString("record_type");
    explicitLyrics = obj.optBoolean("explicit_lyrics");

    JSONObject data = obj.optJSONObject("artist");
    if (data != null) {
      this.artist = new Artist(data);
    } else {
      this.artist = null;
    }

    JSONObject tracks = obj.optJSONObject("tracks");
    if (tracks != null) {
      // The unchecked cast assumes JsonUtils turns the nested tracks object into a list of Track.
      this.tracks = (List<Track>) JsonUtils.deserializeObject(tracks);
    } else {
      // Never null, so getTracks can always wrap it.
      this.tracks = new ArrayList<Track>();
    }
  }

  @Override
  public final JSONObject toJson() throws JSONException {
    JSONObject albumJson = new JSONObject();
    albumJson.put("id", this.id);
    albumJson.put("title", this.title);
    albumJson.put("duration", this.duration);
    // In org.json, putting a null removes the key, so a null cover, link or label reads back as
    // null through optString.
    albumJson.put("cover", this.coverUrl);
    albumJson.put("link", this.link);
    albumJson.put("genre_id", this.genreId);
    albumJson.put("label", this.label);
    albumJson.put("fans", this.fans);
    albumJson.put("rating", this.rating);
    albumJson.put("release_date", JsonUtils.writeDate(this.releaseDate));
    albumJson.put("available", this.available);
    albumJson.put("upc", this.upc);
    albumJson.put("nb_tracks", this.nbTracks);
    albumJson.put("record_type", this.recordType);
    albumJson.put("explicit_lyrics", this.explicitLyrics);
    // Tracks are written in the paginated form the constructor reads back.
    JSONArray tracks = new JSONArray();
    for (Track track : this.tracks) {
      tracks.put(track.toJson());
    }
    albumJson.put("tracks", new JSONObject().put("data", tracks));
    // The key is left out when there is no artist, which the null check in the constructor reads
    // back as no artist.
    if (this.artist != null) {
      albumJson.put("artist", this.artist.toJson());
    }
    albumJson.put("type", "album");
    return albumJson;
  }

  @Override
  protected final String getImageUrl() {
    return this.coverUrl;
  }

  /**
   * @return the albumId
   */
  public final long getId() {
    return this.id;
  }

  /**
   * @return the title
   */
  public final String getTitle() {
    return this.title;
  }

  /**
   * Get the Link.
   * @return the Link
   */
  public final String getLink() {
    return this.link;
  }

  /**
   * Get the CoverUrl.
   * @return the coverUrl
   */
  public final String getCoverUrl() {
    return this.coverUrl;
  }

  /**
   * Get the Genre Id.
   * @return the genreId
   */
  public final long getGenreId() {
    return this.genreId;
  }

  /**
   * Get the label.
   * @return the label
   */
  public final String getLabel() {
    return this.label;
  }

  /**
   * @return the duration
   */
  public final int getDuration() {
    return this.duration;
  }

  /**
   * Get the number of fans on this album.
   * @return the nb of fans
   */
  public final int getFans() {
    return this.fans;
  }

  /**
   * Get the rating
   * @return the rating of this album
   */
  public final int getRating() {
    return this.rating;
  }
  
  /**
   * @return the record type
   */
  public String getRecordType() {
    return this.recordType;
  }

  /**
   * @return the upc
   */
  public String getUpc() {
    return this.upc;
  }

  /**
   * @return the number of tracks in the album
   */
  public int getNbTracks() {
    return this.nbTracks;
  }

  
  /**
   * @return the releaseDate
   */
  public final Date getReleaseDate() {
    if (this.releaseDate == null) {
      return null;
    }
    // Returns a copy so callers cannot change the stored date; null when no date was parsed.
    return new Date(this.releaseDate.getTime());
  }

  /**
   * Does album has explicit lyrics
   *         
   */
  public boolean hasExplicitLyrics() {
    return this.explicitLyrics;
  }

  /**
   * Is the album available.
   * @return <code>true</code> if available, <code>false</code> otherwise
   */
  public final boolean isAvailable() {
    return this.available;
  }

  /**
   * Get the artist of this album.
   * @return the artist which created this album
   */
  public final Artist getArtist() {
    return this.artist;
  }

  /**
   * Get the tracks of the album
   * @return the tracks from this album
   */
  public final List<Track> getTracks() {
    // A read-only view; trying to modify it throws UnsupportedOperationException.
    return Collections.unmodifiableList(this.tracks);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel destination, int aFlag) {
    // The parcel carries the JSON text as one string; if serialization fails, "{}" is written and
    // reads back as an Album with default fields.
    try {
      destination.writeString(this.toJson().toString());
    } catch (JSONException e) {
      destination.writeString("{}");
    }
  }

  public static final Parcelable.Creator<Album> CREATOR =
      new Parcelable.Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel parcel) {
          return fromParcel(parcel);
        }

        private Album fromParcel(Parcel parcel) {
          try {
            // A parse failure gives null instead of an exception, so callers of createFromParcel
            // must handle null.
            return new Album(parcel);
          } catch (JSONException e) {
            return null;
          }
        }

        @Override
        public Album[] newArray(int size) {
          return new Album[size];
        }
      };

  private Album(Parcel source) throws JSONException {
    // Reads exactly the single string that writeToParcel wrote.
    this(new JSONObject(source.readString()));
  }


}
