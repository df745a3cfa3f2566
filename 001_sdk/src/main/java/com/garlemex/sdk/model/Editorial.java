package com.garlemex.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An editorial
 *         
 */
public class Editorial implements Parcelable, JsonEntity {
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
  public Editorial(JSONObject obj) throws JSONException {
    // Both fields are optional: a missing id gives 0 and a missing name stays null.
    this.id = obj.optLong("id");
    this.name = obj.optString("name", null);
  }

  @Override
  public final JSONObject toJson() throws JSONException {
    JSONObject editorialJson = new JSONObject();
    editorialJson.put("id", this.id);
    // A null name removes the key in org.json, so it reads back as null.
    editorialJson.put("name", this.name);
    // The constructor ignores the type key.
    editorialJson.put("type", "editorial");
    return editorialJson;
  }

  /**
   * @return the editorial id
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
      // The JSON text is the whole parcel payload; "{}" reads back as id 0 with no name.
      destination.writeString(this.toJson().toString());
    } catch (JSONException e) {
      destination.writeString("{}");
    }
  }

  public static final Parcelable.Creator<Editorial> CREATOR =
      new Parcelable.Creator<Editorial>() {
        @Override
        public Editorial createFromParcel(Parcel parcel) {
          return fromParcel(parcel);
        }

        private Editorial fromParcel(Parcel parcel) {
          try {
            // A parse failure gives null instead of an exception, so callers must handle null.
            return new Editorial(parcel);
          } catch (JSONException e) {
            return null;
          }
        }

        @Override
        public Editorial[] newArray(int size) {
          return new Editorial[size];
        }
      };

  private Editorial(Parcel source) throws JSONException {
    this(new JSONObject(source.readString()));
  }

}
