package com.garlemex.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comment entity, made on another object
 *         
 */
public class Comment implements Parcelable, JsonEntity {
  private final long id;
  private final String text;
  private final Date date;
  private final User author;
  private final long objectId;
  private final String objectType;

  /**
   * Constructor
   * 
   * @param obj
   *          the raw Json data from which we need to generate the item
   * @throws JSONException
   *           if an error occured during the generation from the given data
   */
  public Comment(JSONObject obj) throws JSONException {
    // id, text and author are required: getLong, getString and getJSONObject throw JSONException
    // when the key is absent.
    this.id = obj.getLong("id");
    this.text = obj.getString("text");
    // The date is in seconds and converted to milliseconds, so 1000 becomes 1,000,000 ms; a
    // missing date gives 0 ms, the epoch.
    this.date = new Date(obj.optLong("date") * 1000);
    this.author = new User(obj.getJSONObject("author"));
    JSONObject object = obj.optJSONObject("object");
    if (object == null) {
      // -1 means no target object; toJson relies on it to leave out the object key.
      this.objectId = -1;
      this.objectType = null;
    } else {
      this.objectId = object.getLong("id");
      this.objectType = object.getString("type");
    }

  }

  @Override
  public final JSONObject toJson() throws JSONException {
    JSONObject commentJson = new JSONObject();
    commentJson.put("id", this.id);
    commentJson.put("text", this.text);
    // Written back as seconds in a string, so 1,500,999 ms gives "1500" and the sub-second part is
    // lost; optLong on read accepts the numeric string.
    commentJson.put("date", Long.toString(this.date.getTime() / 1000));
    commentJson.put("author", this.author.toJson());
    if (this.objectId >= 0) {
      JSONObject virtualObjectJson = new JSONObject();
      virtualObjectJson.put("id", this.objectId);
      virtualObjectJson.put("type", this.objectType);
      commentJson.put("object", virtualObjectJson);
    }
    commentJson.put("type", "comment");
    return commentJson;
  }


  /**
   * Get the Id.
   * @return the Id
   */
  public final long getId() {
    return this.id;
  }

  /**
   * Get the text of the comment.
   * @return the text
   */
  public final String getText() {
    return this.text;
  }

  /**
   * Get the date the comment has been created.
   * @return the date
   */
  public final Date getDate() {
    // Returns a copy so callers cannot change the stored date.
    return new Date(this.date.getTime());
  }

  /**
   * Get the Author.
   * @return the Author of this comment
   */
  public final User getAuthor() {
    return this.author;
  }

  /**
   * Get the Object Id.
   * @return the Object Id
   */
  public final long getObjectId() {
    return this.objectId;
  }

  /**
   * Get the Object Type.
   * @return the object type
   */
  public final String getObjectType() {
    return this.objectType;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel destination, int aFlag) {
    try {
      destination.writeString(this.toJson().toString());
    } catch (JSONException e) {
      destination.writeString("{}");
    }
  }

  public static final Parcelable.Creator<Comment> CREATOR =
      new Parcelable.Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel parcel) {
          return fromParcel(parcel);
        }

        private Comment fromParcel(Parcel parcel) {
          try {
            // A parse failure, including a "{}" written when serialization failed, gives null.
            return new Comment(parcel);
          } catch (JSONException e) {
            return null;
          }
        }

        @Override
        public Comment[] newArray(int size) {
          return new Comment[size];
        }
      };

  private Comment(Parcel source) throws JSONException {
    this(new JSONObject(source.readString()));
  }

}
