package com.garlemex.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garlemex.sdk.network.request.JsonUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model object containing user information.
 * <p>
 * Some attributes are present only for some contexts.
 */
public class User extends AImageOwner implements Parcelable, JsonEntity {

    /** Unique identifier of the user. */
    private final long id;

    /** User public name. */
    private final String name;

    /** User's first name. */
    private final String firstName;

    /** User's last name. */
    private final String lastName;

    /** Email of the user. */
    private final String email;

    /** User's birthday. */
    private final Date birthday;

    /** User's registration date. */
    private final Date inscriptionDate;

    /** User's gender. */
    private final String gender;

    /** URL of the user's picture. */
    private final String pictureUrl;

    /** URL of the user's profile on Deezer. */
    private final String link;

    /** User's country. */
    private final String country;

    /** Deezer language. */
    private final String language;

    /**
     * Constructor.
     * 
     * @param json
     *            json object containing user attributes.
     * @throws JSONException
     *             If the given json object has not the expected attributes.
     */
    public User(final JSONObject json) throws JSONException {
        super();
        // Only the id is required. The name becomes an empty string when absent, and the other
        // string fields become null.
        this.id = json.getLong("id");
        this.name = json.optString("name");
        this.firstName = json.optString("firstname", null);
        this.lastName = json.optString("lastname", null);
        this.email = json.optString("email", null);
        // A missing date key passes an empty string to readDate, because optString without a
        // fallback returns "".
        this.birthday = JsonUtils.readDate(json.optString("birthday"));
        this.inscriptionDate = JsonUtils.readDate(json.optString("inscription_date"));
        this.gender = json.optString("gender", null);
        this.pictureUrl = json.optString("picture", null);
        this.link = json.optString("link", null);
        this.country = json.optString("country", null);
        this.language = json.optString("lang", null);
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        // Null fields are left out of the JSON, and the constructor turns them back into null.
        JSONObject json = new JSONObject();
        json.put("id", this.id);
        json.put("name", this.name);
        json.put("firstname", this.firstName);
        json.put("lastname", this.lastName);
        json.put("email", this.email);
        json.put("birthday", JsonUtils.writeDate(this.birthday));
        json.put("inscription_date", JsonUtils.writeDate(this.inscriptionDate));
        json.put("gender", this.gender);
        json.put("link", this.link);
        json.put("picture", this.pictureUrl);
        json.put("country", this.country);
        json.put("lang", this.language);
        json.put("type", "user");
        return json;
    }

    /**
     * Accessor for the identifier of the user.
     * 
     * @return The identifier of the user.
     */
    public final long getId() {
        return this.id;
    }

    /**
     * Access the public name of the user.
     * 
     * @return The public name of the user.
     */
    public final String getName() {
        return this.name;
    }

    /**
     * Access the first name of the user.
     * 
     * @return The first name of the user.
     */
    public final String getFirstName() {
        return this.firstName;
    }

    /**
     * Retrieve the last name of the user.
     * 
     * @return The last name of the user.
     */
    public final String getLastName() {
        return this.lastName;
    }

    /**
     * Retrieve the e-mail of the user.
     * 
     * @return The e-mail of the user.
     */
    public final String getEmail() {
        return this.email;
    }

    /**
     * Retrieve the birthday of the user.
     * 
     * @return A copy of the birthday of the user, or <code>null</code>.
     */
    public final Date getBirthday() {
        // The result is a copy because Date is mutable, so callers cannot change the stored value.
        if (this.birthday == null) {
            return null;
        } else {
            return new Date(this.birthday.getTime());
        }
    }

    /**
     * Retrieve the inscription date of the user on Deezer.
     * 
     * @return A copy of the inscription date of the user on Deezer, or <code>null</code>.
     */
    public final Date getInscriptionDate() {
        // This is also a copy, for the same reason as getBirthday.
        if (this.inscriptionDate == null) {
            return null;
        } else {
            return new Date(this.inscriptionDate.getTime());
        }
    }

    /**
     * Retrieve the gender of the user.
     * 
     * @return The gender of the user.
     */
    public final String getGender() {
        return this.gender;
    }

    /**
     * Accessor for the Picture URL of the user.
     * 
     * @return The Picture URL of the user.
     */
    public final String getPictureUrl() {
        return this.pictureUrl;
    }

    /**
     * Retrieve the url of the user on Deezer.
     * 
     * @return The url of the user on Deezer.
     */
    public final String getLink() {
        return this.link;
    }

    /**
     * Retrieve the country of the user.
     * 
     * @return The country of the user.
     */
    public final String getCountry() {
        return this.country;
    }

    /**
     * Retrieve the language of the user.
     * 
     * @return The language of the user.
     */
    public final String getLanguage() {
        return this.language;
    }

    /**
     * Image URL used by the {@link AImageOwner} class.
     *
     * @return The URL of the user's picture.
     */
    @Override
    protected final String getImageUrl() {
        // This is the same value as getPictureUrl and may be null.
        return this.pictureUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable creator for users.
     */
    public static final Parcelable.Creator<User> CREATOR =
            new Parcelable.Creator<User>() {

                @Override
                public User createFromParcel(final Parcel source) {
                    // The result is null when the string is not JSON or lacks "id".
                    User user = null;
                    try {
                        user = new User(source);
                    } catch (JSONException e) {
                        user = null;
                    }
                    return user;
                }

                @Override
                public User[] newArray(final int size) {
                    return new User[size];
                }
            };

    /**
     * Create a User object from the current parcel object.
     * 
     * @param source
     *            Parcel containing a json representation of an User.
     * @throws JSONException
     *             if the given JSON representation has not the expected
     *             content.
     */
    private User(final Parcel source) throws JSONException {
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
