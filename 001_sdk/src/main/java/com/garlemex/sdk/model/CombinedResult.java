/*
 * Holds a combined search result of four lists (albums, artists, tracks and playlists), built from
 * a JSON object and written back in the same shape. Each list is read from a nested object by
 * JsonUtils.deserializeObject, and toJson wraps each one as an object with a "data" array, so the
 * constructor can read its own output. Parceling reuses that JSON text: writeToParcel stores the
 * toJson() string, and the private Parcel constructor parses it back through the JSON constructor.
 */
package com.garlemex.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garlemex.sdk.network.request.JsonUtils;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search Result combined with different type of data.
 *         
 */

public class CombinedResult implements Parcelable, JsonEntity {
  /**
   * None of the four lists is ever null; a missing section becomes an immutable empty list.
   */
  private final List<Album> albums;
  private final List<Artist> artists;
  private final List<Track> tracks;
  private final List<Playlist> playlists;
  
  /**
   * Constructor
   * 
   * @param obj
   *          the raw Json data from which we need to generate the item
   * @throws JSONException
   *           if an error occured during the generation from the given data
   */
  @SuppressWarnings("unchecked")
  public CombinedResult(JSONObject obj) throws JSONException {
    // optJSONObject returns null both when the key is absent and when its value is not an object,
    // and either case gives an empty list. The cast is unchecked, so the element type depends on
    // what deserializeObject builds from the data.
    JSONObject data = obj.optJSONObject("albums");
    if (data == null) {
      this.albums = Collections.emptyList();
    } else {
      this.albums = (List<Album>) JsonUtils.deserializeObject(data);
    }

    // The same local is reused for each section; every branch assigns its final field exactly
    // once.
    data = obj.optJSONObject("artists");
    if (data == null) {
      this.artists = Collections.emptyList();
    } else {
      this.artists = (List<Artist>) JsonUtils.deserializeObject(data);
    }

    data = obj.optJSONObject("tracks");
    if (data == null) {
      this.tracks = Collections.emptyList();
    } else {
      this.tracks = (List<Track>) JsonUtils.deserializeObject(data);
    }
    
    data = obj.optJSONObject("playlists");
    if (data == null) {
      this.playlists = Collections.emptyList();
    } else {
      this.playlists = (List<Playlist>) JsonUtils.deserializeObject(data);
    }
  }

  @Override
  public final JSONObject toJson() throws JSONException {
    JSONObject combinedResultJson = new JSONObject();

    // No "type" key is written at the top level, only the four "data" wrappers.
    JSONArray ids = new JSONArray();
    for (Album item : this.albums) {
      ids.put(item.toJson());
    }
    JSONObject albums = new JSONObject();
    albums.put("data", ids);
    combinedResultJson.put("albums", albums);

    ids = new JSONArray();
    for (Artist item : this.artists) {
      ids.put(item.toJson());
    }
    JSONObject artists = new JSONObject();
    artists.put("data", ids);
    combinedResultJson.put("artists", artists);

    ids = new JSONArray();
    for (Track item : this.tracks) {
      ids.put(item.toJson());
    }
    JSONObject tracks = new JSONObject();
    tracks.put("data", ids);
    combinedResultJson.put("tracks", tracks);
    
    ids = new JSONArray();
    for (Playlist item : this.playlists) {
      ids.put(item.toJson());
    }
    JSONObject playlists = new JSONObject();
    playlists.put("data", ids);
    combinedResultJson.put("playlists", playlists);

    return combinedResultJson;
  }

  /**
   * @return the albums
   */
  public final List<Album> getAlbums() {
    // No copy is made, so callers get the stored list itself.
    return this.albums;
  }

  /**
   * @return the artists
   */
  public final List<Artist> getArtists() {
    return this.artists;
  }

  /**
   * @return the tracks
   */
  public final List<Track> getTracks() {
    return this.tracks;
  }
  
  /**
   * Get the playlists
   * @return the playlists
   */
  public List<Playlist> getPlaylists() {
    return playlists;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel destination, int aFlag) {
    try {
      // If serialization fails, "{}" is written, which reads back as a result with four empty
      // lists.
      destination.writeString(this.toJson().toString());
    } catch (JSONException e) {
      destination.writeString("{}");
    }
  }

  public static final Parcelable.Creator<CombinedResult> CREATOR =
      new Parcelable.Creator<CombinedResult>() {
        @Override
        public CombinedResult createFromParcel(Parcel parcel) {
          return fromParcel(parcel);
        }

        private CombinedResult fromParcel(Parcel parcel) {
          try {
            return new CombinedResult(parcel);
          } catch (JSONException e) {
            // An unparsable string makes createFromParcel return null instead of throwing.
            return null;
          }
        }

        @Override
        public CombinedResult[] newArray(int size) {
          return new CombinedResult[size];
        }
      };

  /**
   * This reads exactly the one string that writeToParcel wrote.
   */
  private CombinedResult(Parcel source) throws JSONException {
    this(new JSONObject(source.readString()));
  }

}
