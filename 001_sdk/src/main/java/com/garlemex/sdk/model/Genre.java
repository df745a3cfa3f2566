package com.garlemex.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Genre model Entity
 *         
 */
public class Genre implements Parcelable, JsonEntity {
  private final long id;
  private final String name;

  /**
   * Constructor
   * 
   * @param obj
   *          the raw Json data from which we need to generate the item
   * @throws JSONException
   *           if an error occured during the generation from the given data
   */
  public Genre(JSONObject obj) throws JSONException {
    // Unlike most entities here, both fields are required; a missing id or name throws
    // JSONException.
    this.id = obj.getLong("id");
    this.name = obj.getString("name");
  }

  @Override
  public final JSONObject toJson() throws JSONException {
    JSONObject genreJson = new JSONObject();
    genreJson.put("id", this.id);
    genreJson.put("name", this.name);
    genreJson.put("type", "genre");
    return genreJson;
  }

  /**
   * Get the Id.
   * @return the Id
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

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel destination, int aFlag) {
    try {
      // If this fails, "{}" is written; reading it back throws in the constructor, so
      // createFromParcel returns null.
      destination.writeString(this.toJson().toString());
    } catch (JSONException e) {
      destination.writeString("{}");
    }
  }

  public static final Parcelable.Creator<Genre> CREATOR =
      new Parcelable.Creator<Genre>() {
        @Override
        public Genre createFromParcel(Parcel parcel) {
          return fromParcel(parcel);
        }

        private Genre fromParcel(Parcel parcel) {
          try {
            // A parse failure gives null instead of an exception.
            return new Genre(parcel);
          } catch (JSONException e) {
            return null;
          }
        }

        @Override
        public Genre[] newArray(int size) {
          return new Genre[size];
        }
      };

  private Genre(Parcel source) throws JSONException {
    this(new JSONObject(source.readString()));
  }

}
