package com.garlemex.sdk.network.request;

import com.garlemex.sdk.model.Album;
import com.garlemex.sdk.model.Artist;
import com.garlemex.sdk.model.ModelCreator;
import com.garlemex.sdk.model.CombinedResult;
import com.garlemex.sdk.model.Comment;
import com.garlemex.sdk.model.Editorial;
import com.garlemex.sdk.model.Episode;
import com.garlemex.sdk.model.Genre;
import com.garlemex.sdk.model.PaginatedList;
import com.garlemex.sdk.model.Permissions;
import com.garlemex.sdk.model.Playlist;
import com.garlemex.sdk.model.Podcast;
import com.garlemex.sdk.model.Radio;
import com.garlemex.sdk.model.Track;
import com.garlemex.sdk.model.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Json utilities.
 */
public final class JsonUtils {

  // Type identifiers.
  public static final String TYPE_GENRE = "genre";
  public static final String TYPE_ARTIST = "artist";
  public static final String TYPE_TRACK = "track";
  public static final String TYPE_ALBUM = "album";
  public static final String TYPE_PLAYLIST = "playlist";
  public static final String TYPE_RADIO = "radio";
  public static final String TYPE_USER = "user";
  public static final String TYPE_COMMENT = "comment";
  public static final String TYPE_EDITORIAL = "editorial";
  public static final String TYPE_EPISODE = "episode";
  public static final String TYPE_PODCAST = "podcast";

  // Json tags definition.

  public static final String TAG_ID = "id";
  public static final String TAG_TYPE = "type";
  public static final String TAG_LINK = "link";
  public static final String TAG_PICTURE = "picture";
  public static final String TAG_NAME = "name";
  public static final String TAG_TITLE = "title";
  public static final String TAG_DURATION = "duration";
  public static final String TAG_ARTIST = "artist";
  public static final String TAG_RATING = "rating";
  public static final String TAG_TRACKS = "tracks";
  public static final String TAG_RELEASE_DATE = "release_date";
  public static final String TAG_GENRE_ID = "genre_id";
  public static final String TAG_COVER = "cover";
  public static final String TAG_AVAILABLE = "available";
  public static final String TAG_LABEL = "label";
  public static final String TAG_FANS = "fans";
  public static final String TAG_UPC = "upc";
  public static final String TAG_NB_TRACKS = "nb_tracks";
  public static final String TAG_RECORD_TYPE = "record_type";
  public static final String TAG_EXPLICIT_LYRICS = "explicit_lyrics";
  public static final String TAG_NB_ALBUM = "nb_album";
  public static final String TAG_NB_FAN = "nb_fan";
  public static final String TAG_RADIO = "radio";
  public static final String TAG_FIRSTNAME = "firstname";
  public static final String TAG_LASTNAME = "lastname";
  public static final String TAG_EMAIL = "email";
  public static final String TAG_BIRTHDAY = "birthday";
  public static final String TAG_INSCRIPTION_DATE = "inscription_date";
  public static final String TAG_GENDER = "gender";
  public static final String TAG_COUNTRY = "country";
  public static final String TAG_LANG = "lang";
  public static final String TAG_STREAM = "stream";
  public static final String TAG_PREVIEW = "preview";
  public static final String TAG_ALBUM = "album";
  public static final String TAG_DISK_NUMBER = "disk_number";
  public static final String TAG_TRACK_POSITION = "track_position";
  public static final String TAG_RANK = "rank";
  public static final String TAG_ISRC = "isrc";
  public static final String TAG_READABLE = "readable";
  public static final String TAG_GAIN = "gain";
  public static final String TAG_BPM = "bpm";
  public static final String TAG_ALTERNATIVE = "alternative";
  public static final String TAG_CONTRIBUTORS = "contributors";
  public static final String TAG_ROLE = "role";
  public static final String TAG_PUBLIC = "public";
  public static final String TAG_IS_LOVED_TRACK = "is_loved_track";
  public static final String TAG_COLLABORATIVE = "collaborative";
  public static final String TAG_CREATOR = "creator";
  public static final String TAG_CHECKSUM = "checksum";
  public static final String TAG_AUTHOR = "author";
  public static final String TAG_TEXT = "text";
  public static final String TAG_OBJECT = "object";
  public static final String TAG_DATE = "date";

  // Json tags definition of paginated list.
  public static final String TAG_DATA = "data";
  public static final String TAG_TOTAL = "total";
  public static final String TAG_NEXT = "next";
  public static final String TAG_PREV = "prev";

  //Json tags definition of search results array.
  public static final String TAG_ALBUMS = "albums";
  public static final String TAG_ARTISTS = "artists";
  public static final String TAG_PLAYLISTS = "playlists";
  public static final String TAG_DESCRIPTION = "description";

  //Json tags definition of Deezer Flow results array.
  public static final String TAG_RADIOS = "radios";

  //Json tags definition of Permissions results array.
  public static final String TAG_PERMISSIONS = "permissions";

  /**
   * SimpleDateFormat is not thread-safe and these instances are shared statically, so every parse
   * and format below locks on the instance it uses. Locale.US keeps the digits independent of the
   * device locale. The JVM default time zone applies.
   */
  private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
  private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
      Locale.US);

  /**
   * Deserializes the provided argument into the appropriate object.
   *
   * @param jsonAsString the JSON payload.
   * @return The deserialized object.
   * @throws JSONException If the data could not be parsed as JSON.
   */
  public static Object deserializeJson(final String jsonAsString) throws JSONException {
    // Only the first JSON value in the text is read.
    final JSONTokener tokener = new JSONTokener(jsonAsString);
    final Object value = tokener.nextValue();
    if (value instanceof JSONObject) {
      return deserializeObject((JSONObject) value);
    } else if (value instanceof JSONArray) {
      return deserializeArray((JSONArray) value);
    } else {
      // A top-level string, number, boolean or JSON null yields null rather than an error.
      return null;
    }
  }

  /**
   * Build the deserialized object that matches the provided JSON data.
   *
   * @param object The JSON data.
   * @return The deserialized object.
   * @throws JSONException if the data is not valid.
   */
  public static Object deserializeObject(final JSONObject object) throws JSONException {
    // The order of checks matters. An object with "data" is always a paginated list, even if it
    // also has "type". "type" wins over the albums/artists/tracks shape. An object matching none
    // of these returns null.
    Object ret = null;
    if (object.has(TAG_DATA)) {
      // A missing "total" gives -1, and a missing "next" or "prev" gives null. Note that the
      // PaginatedList constructor takes prev before next.
      int total = object.optInt(TAG_TOTAL, -1);
      String next = object.optString(TAG_NEXT, null);
      String prev = object.optString(TAG_PREV, null);
      ret = deserializeList(object.optJSONArray(TAG_DATA), new PaginatedList<Object>(total, prev,
          next));
    } else if (object.has(TAG_TYPE)) {
      // An unknown type throws instead of returning null. So a single unrecognized element aborts
      // the whole enclosing list.
      ret = deserializeTypedObject(object);
    } else if (object.has(TAG_ALBUMS) || object.has(TAG_ARTISTS) || object.has(TAG_TRACKS)) {
      ret = new CombinedResult(object);
    } else if (object.has(TAG_PERMISSIONS)) {
      ret = new Permissions(object);
    }
    return ret;
  }

  /**
   *
   * Deserialize an object from the provided JSON data.
   *
   * @param object The JSON data.
   * @return The deserialized object.
   * @throws JSONException if the data is not valid.
   */
  public static Object deserializeTypedObject(final JSONObject object) throws JSONException {
    Object ret;
    // A non-string "type" value is compared in its string form.
    final String type = object.optString(TAG_TYPE);
    if (TYPE_TRACK.equals(type)) {
      ret = new Track(object);
    } else if (TYPE_RADIO.equals(type)) {
      ret = new Radio(object);
    } else if (TYPE_ARTIST.equals(type)) {
      ret = new Artist(object);
    } else if (TYPE_ALBUM.equals(type)) {
      ret = new Album(object);
    } else if (TYPE_GENRE.equals(type)) {
      ret = new Genre(object);
    } else if (TYPE_PLAYLIST.equals(type)) {
      ret = new Playlist(object);
    } else if (TYPE_USER.equals(type)) {
      ret = new User(object);
    } else if (TYPE_COMMENT.equals(type)) {
      ret = new Comment(object);
    } else if (TYPE_EDITORIAL.equals(type)) {
      ret = new Editorial(object);
    } else if (TYPE_EPISODE.equals(type)) {
      ret = new Episode(object);
    } else if (TYPE_PODCAST.equals(type)) {
      ret = new Podcast(object);
    } else {
      throw new JSONException("Unable to parse object : unknown type [" + type + "]");
    }
    return ret;
  }

  /**
   * Build a Java List from the provided JSON array.
   *
   * @param array the JSON array.
   * @return The deserialized list.
   * @throws JSONException if the data cannot be parsed or does not match the expected format.
   */
  public static List<?> deserializeArray(final JSONArray array) throws JSONException {
    // A top-level array becomes a plain list with no paging fields. It is never null, though it
    // may be empty.
    return deserializeList(array, new ArrayList<Object>());
  }

  /**
   * Build a Java List from the provided JSON array, one element of the array at a time.
   *
   * @param array the JSON array.
   * @param creator creates each element from its JSON object.
   * @return The deserialized list.
   * @throws JSONException if an element does not match the expected format.
   */
  public static <T> List<T> deserializeArray(final JSONArray array, final ModelCreator<T> creator)
      throws JSONException {
    final List<T> list = new ArrayList<T>();
    for (int i = 0; i < array.length(); ++i) {
      list.add(creator.createFromJson(array.getJSONObject(i)));
    }
    return list;
  }

  /**
   * Build a Java List from the provided JSON array and store it into the provided list.
   *
   * @param array The JSON array.
   * @param list The list in which to put values.
   * @return The provided list.
   * @throws JSONException if the data cannot be parsed or does not match the expected format.
   */
  private static List<Object> deserializeList(final JSONArray array,
      final List<Object> list) throws JSONException {
    final int length = array.length();
    for (int i = 0; i < length; ++i) {
      final JSONObject object = array.optJSONObject(i);
      // Elements that deserialize to null are dropped, so the list can be shorter than the array.
      // For example, 3 elements with one matching no known shape give 2 entries. An element with
      // its own "data" becomes a nested PaginatedList.
      final Object obj = deserializeObject(object);
      if (obj != null) {
        list.add(obj);
      }
    }
    return list;
  }

  /**
   * Read and parse Date and Time from JSON.
   *
   * It should be in a 'yyyy-MM-dd HH:mm:ss' format. For example :
   * <code>2012-07-18 06:06:30</code>
   *
   * @param data The data to read.
   *
   * @return A {@link Date} result, or null if it cannot be parsed.
   */
  public static Date readDateAndTime(final String data) {
    Date result;
    try {
      synchronized (dateTimeFormat) {
        // With the default lenient parsing, out-of-range fields roll over, e.g. "2012-13-01
        // 00:00:00" gives a date in January 2013. Text after the pattern is ignored.
        result = dateTimeFormat.parse(data);
      }
    } catch (ParseException e) {
      // Unparseable input yields null instead of an exception, so callers must null-check.
      result = null;
    }
    return result;
  }

  /**
   * Read and parse Date from JSON.
   *
   * @param data The date as in text
   * @return The date object
   */
  public static Date readDate(final String data) {
    Date date = null;
    try {
      synchronized (dateFormat) {
        // Parses a date only, e.g. "2012-07-18" gives midnight in the default time zone. Same
        // lenient rollover as readDateAndTime.
        date = dateFormat.parse(data);
      }
    } catch (ParseException e) {
      // the date stays null
    }
    return date;
  }

  /**
   * Write Data and Time result as {@link String}.
   *
   * @param date The date to write.
   *
   * @return The {@link String} value.
   */
  public static String writeDate(final Date date) {
    // Writes the date-time pattern, so the output is readable by readDateAndTime, not by readDate.
    // A null date gives null.
    String result = null;
    if (date != null) {
      synchronized (dateTimeFormat) {
        result = dateTimeFormat.format(date);
      }
    }
    return result;
  }
  //
  // Private stuff.
  //

  /**
   * Utils no constructor.
   */
  private JsonUtils() {
  }

}
