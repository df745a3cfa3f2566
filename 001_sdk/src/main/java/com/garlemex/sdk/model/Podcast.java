package com.garlemex.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of a podcast
 */
public class Podcast extends AImageOwner implements Parcelable, DeezerEntity, ImageOwnerEntity {

  private final long id;
  private final String title;
  private final String description;
  private final String link;
  private final boolean available;
  private final int rating;
  private final int fans;
  private final String picture;
  private final String pictureSmall;
  private final String pictureMedium;
  private final String pictureBig;

  /**
   * Only "id" is required, and a missing one throws JSONException. Title, link and picture URLs
   * stay null when absent, description becomes an empty string, and available, rating and fans
   * default to false and 0.
   */
  public Podcast(JSONObject json) throws JSONException {
    this.id = json.getLong("id");
    this.title = json.optString("title", null);
    this.description = json.optString("description");
    this.link = json.optString("link", null);
    this.available = json.optBoolean("available");
    this.rating = json.optInt("rating");
    this.fans = json.optInt("fans");
    this.picture = json.optString("picture", null);

    this.pictureSmall = json.optString("picture_small", null);
    this.pictureMedium = json.optString("picture_medium", null);
    this.pictureBig = json.optString("picture_big", null);
  }


  /***
   * Returns the JSON descriptor for this podcast.
   *
   * @return a JSONObject containing the content descriptor for a podcast.
   * @throws JSONException if the podcast cannot be serialized to a JSONObject.
   */
  @Override
  public final JSONObject toJson() throws JSONException {
    // put drops null values, so null fields are omitted here and come back null after a parcel
    // round trip.
    JSONObject obj = new JSONObject();
    obj.put("id", id);
    obj.put("title", title);
    obj.put("description", description);
    obj.put("link", link);
    obj.put("available", available);
    obj.put("rating", rating);
    obj.put("fans", fans);
    obj.put("picture", picture);

    obj.put("picture_small", pictureSmall);
    obj.put("picture_medium", pictureMedium);
    obj.put("picture_big", pictureBig);
    obj.put("type", "podcast");
    return obj;
  }

  @Override
  public final long getId() {
    return id;
  }

  @Override
  public final String getLink() {
    return link;
  }

  @Override
  public String getType() {
    return "podcast";
  }

  /**
   * @return the title of the podcast.
   */
  public final String getTitle() {
    return title;
  }

  /**
   * @return the description of the podcast.
   */
  public String getDescription() {
    return description;
  }

  /**
   * Gets the "rate" score of the podcast. Can be used to sort podcasts.
   *
   * @return the rating of the podcast.
   */
  public final int getRating() {
    return rating;
  }

  /**
   * Gets the number of fans of the podcast.
   *
   * @return the fans of the podcast.
   */
  public final int getFans() {
    return fans;
  }

  /**
   * Is the Podcast available
   *
   * @return true if the podcast is available
   */
  public boolean isAvailable() {
    return this.available;
  }

  /**
   * @see com.garlemex.sdk.model.AImageOwner#getImageUrl()
   */
  @Override
  protected String getImageUrl() {
    return picture;
  }

  /**
   * @see com.garlemex.sdk.model.ImageOwnerEntity#getSmallImageUrl()
   */
  @Override
  public String getSmallImageUrl() {
    return pictureSmall;
  }

  /**
   * @see com.garlemex.sdk.model.ImageOwnerEntity#getMediumImageUrl()
   */
  @Override
  public String getMediumImageUrl() {
    return pictureMedium;
  }

  /**
   * @see com.garlemex.sdk.model.ImageOwnerEntity#getBigImageUrl()
   */
  @Override
  public String getBigImageUrl() {
    return pictureBig;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // Equality depends only on the id, matching hashCode.
    if (!(obj instanceof Podcast)) {
      return false;
    }
    Podcast other = (Podcast) obj;
    return id == other.id;
  }

  @Override
  public int hashCode() {
    // Same folding as Long.hashCode, e.g. id 7 gives 7. Ids that differ only in the upper bits can
    // collide, which equals still separates.
    return (int) (id ^ (id >>> 32));
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Parcels the Podcast object.
   *
   * This method is used to re-create a parcelled podcast object.
   */
  public static final Parcelable.Creator<Podcast> CREATOR = new Creator<Podcast>() {
    @Override
    public Podcast createFromParcel(final Parcel in) {
      return Podcast.readFromParcel(in);
    }

    @Override
    public Podcast[] newArray(int size) {
      return new Podcast[size];
    }
  };

  /**
   * Reads a podcast from a parcel, returns <code>null</code> if the parcel does not contain a
   * valid podcast.
   *
   * @param in
   *            the parcel to read from
   * @return a podcast deserialized from the parcel, or <code>null</code>
   */
  private static Podcast readFromParcel(final Parcel in) {
    try {
      // A parcel written with the "{}" fallback has no "id", so parsing throws and this returns
      // null.
      return new Podcast(in);
    } catch (JSONException e) {
      return null;
    }
  }

  /**
   * Creates a podcast object from the result of {@link #toJson()}.
   *
   * @param in
   *            a parcel that contains a podcast serialized in JSON
   * @throws JSONException
   */
  private Podcast(Parcel in) throws JSONException {
    this(new JSONObject(in.readString()));
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // Use JSON serialization to serialize the podcast.
    try {
      // The parcel holds a single string, and the private Parcel constructor reads exactly one
      // back.
      out.writeString(this.toJson().toString());
    } catch (JSONException e) {
      // Write an empty object
      out.writeString("{}");
    }
  }
}
