package com.garlemex.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Artist model Entity
 *         
 */
public class Artist extends AImageOwner implements Parcelable, JsonEntity {
  private final long id;
  private final String name;
  private final String pictureUrl;
  private final String link;
  private final int nbAlbums;
  private final int nbFans;
  private final boolean radio;

  /**
   * Constructor
   * 
   * @param obj
   *          the raw Json data from which we need to generate the item
   * @throws JSONException
   *           if an error occured during the generation from the given data
   */
  public Artist(JSONObject obj) throws JSONException {
    // id, counts and radio default to 0 or false when absent; name, picture and link stay null.
    this.id = obj.optLong("id");
    this.name = obj.optString("name", null);
    this.pictureUrl = obj.optString("picture", null);
    this.link = obj.optString("link", null);
    // The keys are singular (nb_album, nb_fan), and toJson writes the same names, so both places
    // must change together.
    this.nbAlbums = obj.optInt("nb_album");
    this.nbFans = obj.optInt("nb_fan");
    this.radio = obj.optBoolean("radio");
  }

  @Override
  public final JSONObject toJson() throws JSONException {
    JSONObject artistJson = new JSONObject();
    artistJson.put("id", this.id);
    artistJson.put("name", this.name);
    // A null value removes the key in org.json, so a missing picture reads back as null.
    artistJson.put("picture", this.pictureUrl);
    artistJson.put("link", this.link);
    artistJson.put("nb_album", this.nbAlbums);
    artistJson.put("nb_fan", this.nbFans);
    artistJson.put("radio", this.radio);
    artistJson.put("type", "artist");
    return artistJson;
  }

  @Override
  protected final String getImageUrl() {
    return this.pictureUrl;
  }

  /**
   * @return the artist id
   */
  public final long getId() {
    return this.id;
  }

  /**
   * Get the Name.
   * @return the Name
   */
  public final String getName() {
    return this.name;
  }

  /**
   * Get the PictureUrl.
   * @return the PictureUrl from this artist
   */
  public final String getPictureUrl() {
    return this.pictureUrl;
  }

  /**
   * Get the Link.
   * @return the Link
   */
  public final String getLink() {
    return this.link;
  }

  /**
   * Get the number of albums from this artist.
   * @return the nb of albums of this artist
   */
  public final int getNbAlbums() {
    return this.nbAlbums;
  }

  /**
   * Get the number of fans of this artist.
   * @return the nb of fans
   */
  public final int getNbFans() {
    return this.nbFans;
  }

  /**
   * Does artist have radio
   *         
   */
  public final boolean hasRadio() {
    return radio;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel destination, int aFlag) {
    try {
      // If serialization fails, "{}" is written and reads back as an Artist with default fields.
      destination.writeString(this.toJson().toString());
    } catch (JSONException e) {
      destination.writeString("{}");
    }
  }

  public static final Parcelable.Creator<Artist> CREATOR =
      new Parcelable.Creator<Artist>() {
        @Override
        public Artist createFromParcel(Parcel parcel) {
          return fromParcel(parcel);
        }

        private Artist fromParcel(Parcel parcel) {
          try {
            // A parse failure gives null instead of an exception, so callers must handle null.
            return new Artist(parcel);
          } catch (JSONException e) {
            return null;
          }
        }

        @Override
        public Artist[] newArray(int size) {
          return new Artist[size];
        }
      };

  private Artist(Parcel source) throws JSONException {
    this(new JSONObject(source.readString()));
  }

}
