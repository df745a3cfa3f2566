package com.garlemex.sdk.network.request;

/**
 * Possible ordering values for a search request.
 */
public enum SearchResultOrder {

  /** Order by ranking. */
  Ranking("RANKING"),
  /** Order by Track title (ascending). */
  TrackTitleAscending("TRACK_ASC"),
  /** Order by Track title (descending). */
  TrackTitleDescending("TRACK_DESC"),
  /** Order by Artist name (ascending). */
  ArtistNameAscending("ARTIST_ASC"),
  /** Order by Artist name (descending). */
  ArtistNameDescending("ARTIST_DESC"),
  /** Order by Album title (ascending). */
  AlbumTitleAscending("ALBUM_ASC"),
  /** Order by Album title (descending). */
  AlbumTitleDescending("ALBUM_DESC"),
  /** Order by Track rating (ascending). */
  TrackRatingAscending("RATING_ASC"),
  /** Order by Track rating (descending). */
  TrackRatingDescending("RATING_DESC"),
  /** Order by Track duration (ascending). */
  TrackDurationAscending("DURATION_ASC"),
  /** Order by Track duration (descending). */
  TrackDurationDescending("DURATION_DESC");


  /** The key of this value. */
  private final String key;

  /**
   * Prevent external creation of this enum. Use only provided constant values ;).
   *
   * @param key The key for this order.
   */
  private SearchResultOrder(final String key) {
    // The key, not the constant name, is the value exposed by getKey. For example,
    // TrackTitleAscending yields "TRACK_ASC".
    this.key = key;
  }

  /**
   * Get the actual value of this search result ordering.
   *
   * @return The key for this order.
   */
  public final String getKey() {
    // Callers receive this key string. Renaming a constant does not change it.
    return key;
  }

}
