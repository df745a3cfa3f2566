package com.garlemex.sdk.network.request;

import android.os.Bundle;
import android.text.TextUtils;

import com.garlemex.sdk.player.RadioPlayer;

import java.util.List;
import java.util.Locale;

/**
 * Utility class to help creations of DeezerRequests.
 *
 */
public final class DeezerRequestFactory {

	/**
	 * Album Requests
	 */

	/**
	 * Get an album informations.
	 *
	 * @param albumId The ID of the album to query.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestAlbum(final long albumId) {
		// All numeric ids are formatted with %d under Locale.US, so the digits are always ASCII.
		// For example, albumId 42 gives "album/42". These paths are never empty, so the
		// DeezerRequest constructor never rejects them.
		return new DeezerRequest(String.format(Locale.US, "album/%d", albumId));
	}

	/**
	 * Get an album informations from its UPC.
	 *
	 * @param albumUPC The UPC code of the album to look for.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestAlbumByUPC(final String albumUPC) {
		// The UPC is inserted verbatim after "upc:". String.format turns a null into the text
		// "null", giving "album/upc:null".
		return new DeezerRequest(String.format(Locale.US, "album/upc:%s", albumUPC));
	}

	/**
	 * Ajout d'une note à un album
	 *
	 * @param album_id Identifiant de l'abum
	 * @return recuest
	 */

	public static DeezerRequest requestAlbumRating(final long album_id, final int note) {
		// Only notes 1 to 5 are accepted. 0, negatives and 6 or more throw an
		// IllegalArgumentException without a message.
		if (note <= 0 || note > 5) {
			throw new IllegalArgumentException();
		}
		final Bundle params = new Bundle(1);
		params.putString("note", Integer.toString(note));
		// This uses the same path as requestAlbum, but as a POST carrying the note.
		return new DeezerRequest(String.format(Locale.US, "album/%d", album_id), params, DeezerRequest.POST);
	}

	/**
	 * Get an album's comments.
	 *
	 * @param albumId The ID of the album to query.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestAlbumComments(final long albumId) {
		return new DeezerRequest(String.format(Locale.US, "album/%d/comments", albumId));
	}

	/**
	 * Post a comment on a dedicated album (user rights needed).
	 *
	 * @param albumId The ID of the album to post comment on.
	 * @param comment The Comment string, should not be {@code null} nor empty.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestAlbumAddComment(final long albumId, final String comment) {
		final Bundle params = new Bundle(1);
		// The comment is not checked here. A null or empty value is passed on as it is.
		params.putString("comment", comment);
		return new DeezerRequest(String.format(Locale.US, "album/%d/comments", albumId), params, DeezerRequest.POST);
	}

	/**
	 * Get an Album as tracks list.
	 *
	 * @param albumId The ID of the album to query.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestAlbumTracks(final long albumId) {
		return new DeezerRequest(String.format(Locale.US, "album/%d/tracks", albumId));
	}

	/**
	 * Get the list of Users who love an album.
	 *
	 * @param albumId The ID of the album to query, should not be '0'.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestAlbumFans(final long albumId) {
		return new DeezerRequest(String.format(Locale.US, "album/%d/fans", albumId));
	}

	/**
	 * Artist requests.
	 */

	/**
	 * Get the artist informations.
	 *
	 * @param artistID The ID of the artist to query, should not be '0'.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestArtist(final long artistID) {
		return new DeezerRequest(String.format(Locale.US, "artist/%d", artistID));
	}

	/**
	 * Get an artist's top tracks.
	 *
	 * @param artistID The ID of the artist to query, should not be '0'.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestArtistTopTracks(final long artistID) {
		return new DeezerRequest(String.format(Locale.US, "artist/%d/top", artistID));
	}

	/**
	 * Get the artist's albums.
	 *
	 * @param artistID The ID of the artist to query, should not be '0'.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestArtistAlbums(final long artistID) {
		return new DeezerRequest(String.format(Locale.US, "artist/%d/albums", artistID));
	}

	/**
	 * Get an Artist's comments.
	 *
	 * @param artistID The ID of the artist to query, should not be '0'.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestArtistComments(final long artistID) {
		return new DeezerRequest(String.format(Locale.US, "artist/%d/comments", artistID));
	}

	/**
	 * Post a comment on a dedicated artist's page (User rights needed).
	 *
	 * @param artistID The ID of the artist.
	 * @param comment  The comment that will be posted.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestArtistAddComment(final long artistID, final String comment) {
		final Bundle params = new Bundle(1);
		// Same as the album comment: the text is sent unchecked under the "comment" key.
		params.putString("comment", comment);
		return new DeezerRequest(String.format(Locale.US, "artist/%d/comments", artistID), params, DeezerRequest.POST);
	}

	/**
	 * Get an artist's fans.
	 *
	 * @param artistID The ID of the artist to look for
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestArtistFans(final long artistID) {
		return new DeezerRequest(String.format(Locale.US, "artist/%d/fans", artistID));
	}

	/**
	 * Get a list of artists related to an artist.
	 *
	 * @param artistID The ID of the artist to look for, should not be '0'.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestArtistRelated(final long artistID) {
		return new DeezerRequest(String.format(Locale.US, "artist/%d/related", artistID));
	}

	/**
	 * Get a list of tracks played by a radio built based on an artist.
	 *
	 * @param artistID The ID of the artist that is the base of the radio, should not be '0'.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestArtistRadio(final long artistID) {
		// An artist radio is the generic radiomanager path with RadioType.ARTIST.
		// requestRadioTracks builds the actual path.
		return requestRadioTracks(RadioPlayer.RadioType.ARTIST, artistID);
	}

	/**
	 * Get the current track played by a radio based on an artist.
	 *
	 * @param artistID The ID of the artist, should not be '0'.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestArtistRadioCurrentTrack(final long artistID) {
		return requestRadioCurrentTrack(RadioPlayer.RadioType.ARTIST, artistID);
	}

	/**
	 * Get the next track in a radio based on an artist.
	 *
	 * @param artistID The ID of the artist, should not be '0'.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestArtistRadioNextTrack(final long artistID) {
		return requestRadioNextTrack(RadioPlayer.RadioType.ARTIST, artistID);
	}

	/**
	 * Request comment.
	 */

	/**
	 * Get comment informations and content.
	 *
	 * @param commentId The ID of the comment to query.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestComment(final long commentId) {
		return new DeezerRequest(String.format(Locale.US, "comment/%d", commentId));
	}

	/**
	 * Delete a comment (Owner rights needed).
	 *
	 * @param commentId The ID of the comment to delete.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestCommentDelete(final long commentId) {
		// The DELETE carries no parameters. The null bundle becomes an empty one in the
		// constructor.
		return new DeezerRequest(String.format(Locale.US, "comment/%d", commentId), null, DeezerRequest.DELETE);
	}

	/**
	 * Get the list of Deezer editorials.
	 *
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestEditorials() {
		// Paths without an id are fixed strings and need no formatting.
		return new DeezerRequest("editorial");
	}

	/**
	 * Editorial requests.
	 */

	/**
	 * Get an Editorial listing informations.
	 *
	 * @param editorialId The ID of the editorial to query.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestEditorial(final long editorialId) {
		return new DeezerRequest(String.format(Locale.US, "editorial/%d", editorialId));
	}

	/**
	 * Get the editorial releases.
	 *
	 * @param editorialId The ID of the editorial to query.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestEditorialSelection(final long editorialId) {
		return new DeezerRequest(String.format(Locale.US, "editorial/%d/selection", editorialId));
	}

	/**
	 * Get the editorial charts.
	 *
	 * @param editorialId The ID of the editorial to query.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestEditorialCharts(final long editorialId) {
		return new DeezerRequest(String.format(Locale.US, "editorial/%d/charts", editorialId));
	}

	/**
	 * Genre requests.
	 */

	/**
	 * Get the list of available genres.
	 *
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestGenres() {
		return new DeezerRequest("genre");
	}

	/**
	 * Get a genre informations.
	 *
	 * @param genreId The ID of the genre to query.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestGenre(final long genreId) {
		return new DeezerRequest(String.format(Locale.US, "genre/%d", genreId));
	}

	/**
	 * Get the list of artists associated to a genre.
	 *
	 * @param genreId The ID of the genre to query.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestGenreArtists(final long genreId) {
		return new DeezerRequest(String.format(Locale.US, "genre/%d/artists", genreId));
	}

	/**
	 * Get the list of radios associated to a genre.
	 *
	 * @param genreId The ID of the genre to query.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestGenreRadios(final long genreId) {
		return new DeezerRequest(String.format(Locale.US, "genre/%d/radios", genreId));
	}


	/**
	 * Requests on Deezer playlists.
	 */

	/**
	 * Get a playlist informations and tracks.
	 *
	 * @param playlistId The ID of the playlist to query.
	 */
	public static DeezerRequest requestPlaylist(final long playlistId) {
		return new DeezerRequest(String.format(Locale.US, "playlist/%d", playlistId));
	}

	/**
	 * Ajout d'une note à une playlist
	 *
	 * @param playlist_id Identifiant de la playlist
	 * @return recuest
	 */
	public static DeezerRequest requestPlaylistRating(final long playlist_id, final int note) {

		// Same range rule as the album rating: notes 1 to 5 only, anything else throws.
		if (note <= 0 || note > 5) {
			throw new IllegalArgumentException();
		}
		final Bundle params = new Bundle(1);
		params.putString("note", Integer.toString(note));
		// The path is identical to requestPlaylist. The POST method and the note parameter are
		// what make this a rating.
		return new DeezerRequest(String.format(Locale.US, "playlist/%d", playlist_id), params, DeezerRequest.POST);
	}

	/**
	 * Modify the fields of a playlist.
	 *
	 * @param playlistId    ID of the playlist.
	 * @param title         The Playlist title.
	 * @param description   The description to associate to playlist.
	 * @param isPublic      True if this playlist is public, false otherwise.
	 * @param isCollaborate True if this playlist is collaborative, false otherwise.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestPlaylistUpdate(final long playlistId, final String title,
	                                                  final String description, final boolean isPublic, final boolean isCollaborate) {
		// Initial capacity 4 matches the four keys put below.
		final Bundle params = new Bundle(4);

		// Title and description are not checked, so null values are passed on as they are.
		params.putString("title", title);
		params.putString("description", description);
		// The booleans are sent as the literal strings "true" and "false", because every parameter
		// is a string.
		params.putString("public", isPublic ? "true" : "false");
		params.putString("collaborative", isCollaborate ? "true" : "false");

		// Same path as requestPlaylist. Here the POST carries the updated fields.
		return new DeezerRequest(String.format(Locale.US, "playlist/%d", playlistId), params, DeezerRequest.POST);
	}

	/**
	 * Delete a playlist (User rights needed).
	 *
	 * @param playlistId The ID of the playlist to delete.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestPlaylistDelete(final long playlistId) {
		return new DeezerRequest(String.format(Locale.US, "playlist/%d", playlistId), null, DeezerRequest.DELETE);
	}

	/**
	 * Get a list of comments associated to a playlist.
	 *
	 * @param playlistId The ID of the playlist to look for.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestPlaylistComments(final long playlistId) {
		return new DeezerRequest(String.format(Locale.US, "playlist/%d/comments", playlistId));
	}

	/**
	 * Post a comment on playlist page.
	 *
	 * @param playlistId The ID of the playlist to modify.
	 * @param comment    The comment string to post, should not be {@code null} nor empty.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestPlaylistAddComment(final long playlistId, final String comment) {
		final Bundle params = new Bundle(1);
		params.putString("comment", comment);
		return new DeezerRequest(String.format(Locale.US, "playlist/%d/comments", playlistId), params, DeezerRequest
				.POST);
	}

	/**
	 * Get the list of Users who love a playlist.
	 *
	 * @param playlistId The ID of the playlist to modify.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestPlaylistFans(final long playlistId) {
		return new DeezerRequest(String.format(Locale.US, "playlist/%d/fans", playlistId));
	}

	/**
	 * Get a list of tracks associated with a playlist.
	 *
	 * @param playlistId The ID of the playlist to look for.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestPlaylistTracks(final long playlistId) {
		return new DeezerRequest(String.format(Locale.US, "playlist/%d/tracks", playlistId));
	}

	/**
	 * Add tracks into a playlist (User rights needed).
	 *
	 * @param playlistId The ID of the playlist to modify.
	 * @param tracksIds  The IDs of the tracks to add.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestPlaylistAddTracks(final long playlistId, final List<Long> tracksIds) {

		// For example, ids [3, 14, 15] are joined as "3,14,15". An empty list gives an empty
		// string.
		final String ids = TextUtils.join(",", tracksIds);

		// The bundle is assigned inside the expression. This is the same as creating it and then
		// calling putString.
		Bundle bundle;

		(bundle = new Bundle(1)).putString("songs", ids);

		return new DeezerRequest(String.format(Locale.US, "playlist/%d/tracks", playlistId), bundle, DeezerRequest.POST);
	}

	/**
	 * Modify the order of the tracks in a playlist (User rights needed)
	 *
	 * @param playlistId the ID of the playlist to modify
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestPlaylistOrderTracks(final long playlistId, final List<Long> tracksIds) {

		// This has the same path and method as requestPlaylistAddTracks. Only the "order" key,
		// instead of "songs", tells the two apart. The ids are sent in the list's order.
		final String ids = TextUtils.join(",", tracksIds);

		Bundle bundle;

		(bundle = new Bundle(1)).putString("order", ids);

		return new DeezerRequest(String.format(Locale.US, "playlist/%d/tracks", playlistId), bundle, DeezerRequest
				.POST);
	}

	/**
	 * Remove tracks from a playlist (User rights needed)
	 *
	 * @param playlistId the ID of the playlist to modify
	 * @param tracksIds  the IDs of the tracks to remove
	 * @return the request
	 */
	public static DeezerRequest requestPlaylistRemoveTracks(final long playlistId, final List<Long> tracksIds) {
		// This has the same path and "songs" key as requestPlaylistAddTracks. Only the DELETE
		// method makes it a removal.
		final String ids = TextUtils.join(",", tracksIds);

		Bundle bundle;

		(bundle = new Bundle(1)).putString("songs", ids);

		return new DeezerRequest(String.format(Locale.US, "playlist/%d/tracks", playlistId), bundle, DeezerRequest
				.DELETE);
	}

	/**
	 * Get the list of Deezer radios.
	 *
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestRadios() {
		// Fixed radio listing paths. Compare with the id-based radio requests below.
		return new DeezerRequest("radio");
	}

	/**
	 * Get the list of top radios.
	 *
	 * @return The request
	 */
	public static DeezerRequest requestRadiosTop() {
		return new DeezerRequest("radio/top");
	}

	/**
	 * Get the list of radio categories.
	 *
	 * @return Request
	 */
	public static DeezerRequest requestRadiosCategories() {
		return new DeezerRequest("radio/genres");
	}

	/**
	 * Radio requests.
	 */

	/**
	 * Get a radio informations.
	 *
	 * @param radioId The ID of the radio to query.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestRadio(final long radioId) {
		return new DeezerRequest(String.format(Locale.US, "radio/%d", radioId));
	}

	/**
	 * Get tracks in radio.
	 *
	 * @param radioId The ID of the radio to query.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestRadioTracks(final long radioId) {
		// A plain radio is the radiomanager path with RadioType.RADIO. The artist radio methods
		// use the same three builders with ARTIST.
		return requestRadioTracks(RadioPlayer.RadioType.RADIO, radioId);
	}

	/**
	 * Get current track in radio.
	 *
	 * @param radioId The ID of the radio to query.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestRadioCurrentTrack(final long radioId) {
		return requestRadioCurrentTrack(RadioPlayer.RadioType.RADIO, radioId);
	}

	/**
	 * Get next track in radio.
	 *
	 * @param radioId The ID of the radio to query.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestRadioNextTrack(final long radioId) {
		return requestRadioNextTrack(RadioPlayer.RadioType.RADIO, radioId);
	}

	/**
	 * Get tracks in radio based on an item.
	 *
	 * @param type  The type of the radio to query.
	 * @param radio The ID of the radio to query.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestRadioTracks(final RadioPlayer.RadioType type, final long radio) {
		// The path joins the type's getId value and the numeric id with a dash. For example, radio
		// 42 gives "radiomanager/" + type.getId() + "-42/tracks". A null type throws on getId.
		return new DeezerRequest(String.format(Locale.US, "radiomanager/%s-%d/tracks", type.getId(), radio));
	}

	/**
	 * Get current track played by a radio based on an item.
	 *
	 * @param type  The type of the radio to query.
	 * @param radio The ID of the radio to query.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestRadioCurrentTrack(final RadioPlayer.RadioType type, final long radio) {
		// Same prefix as the tracks request, ending in "current".
		return new DeezerRequest(String.format(Locale.US, "radiomanager/%s-%d/current", type.getId(), radio));
	}

	/**
	 * Get next track played by a radio based on an item.
	 *
	 * @param type  The type of the radio to query.
	 * @param radio The ID of the radio to query.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestRadioNextTrack(final RadioPlayer.RadioType type, final long radio) {
		// Same prefix as the tracks request, ending in "next".
		return new DeezerRequest(String.format(Locale.US, "radiomanager/%s-%d/next", type.getId(), radio));
	}

	/**
	 * Search request, return a list of tracks.
	 *
	 * @param text The string to search for the track name, should not be {@code null} nor empty.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestSearchTracks(final String text) {
		// A null order means the "order" key is left out.
		return requestSearchTracks(text, null);
	}

	/**
	 * Search request, return a list of tracks.
	 *
	 * @param text The string to search for the track name, should not be {@code null} nor empty.
	 * @param order Order of the result list, before being paginated. Can be {@code null}.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestSearchTracks(final String text, SearchResultOrder order) {
		final Bundle params = new Bundle();
		// The query is stored even when it is null or empty. Nothing here checks it.
		params.putString("q", text);
		// The "order" key is only added for a non-null order, using its getKey value.
		if (order != null) {
			params.putString("order", order.getKey());
		}
		return new DeezerRequest("search/track", params);
	}

	/**
	 * Search request, return a list of albums.
	 *
	 * @param text The string to search for the album name, should not be {@code null} nor empty.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestSearchAlbums(final String text) {
		// A null order means the "order" key is left out.
		return requestSearchAlbums(text, null);
	}

	/**
	 * Search request, return a list of albums.
	 *
	 * @param text The string to search for the album name, should not be {@code null} nor empty.
	 * @param order Order of the result list, before being paginated. Can be {@code null}.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestSearchAlbums(final String text, SearchResultOrder order) {
		final Bundle params = new Bundle();
		params.putString("q", text);
		if (order != null) {
			params.putString("order", order.getKey());
		}
		return new DeezerRequest("search/album", params);
	}

	/**
	 * Search request, return a list of artists.
	 *
	 * @param str The string to search for the artist name, should not be {@code null} nor empty.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestSearchArtists(final String str) {
		// A null order means the "order" key is left out.
		return requestSearchArtists(str, null);
	}

	/**
	 * Search request, return a list of artists.
	 *
	 * @param str The string to search for the artist name, should not be {@code null} nor empty.
	 * @param order Order of the result list, before being paginated. Can be {@code null}.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestSearchArtists(final String str, SearchResultOrder order) {
		final Bundle params = new Bundle();
		params.putString("q", str);
		if (order != null) {
			params.putString("order", order.getKey());
		}
		return new DeezerRequest("search/artist", params);
	}

	/**
	 * Search request, return a list of playlists.
	 *
	 * @param str The string to search for the playlist name, should not be {@code null} nor empty.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestSearchPlaylists(final String str) {
		// Playlist, user and autocomplete searches take no order parameter. Only "q" is sent.
		final Bundle params = new Bundle();
		params.putString("q", str);
		return new DeezerRequest("search/playlist", params);
	}

	/**
	 * Search request, return a list of users.
	 *
	 * @param str The string to search for the user name, should not be {@code null} nor empty.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestSearchUsers(final String str) {
		final Bundle params = new Bundle();
		params.putString("q", str);
		return new DeezerRequest("search/user", params);
	}

	/**
	 * Search request, return a proposition of track/artist/album.
	 *
	 * @param str The string to search for a track/artist/album, should not be {@code null} nor
	 *            empty.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestSearchAutocomplete(final String str) {
		final Bundle params = new Bundle();
		params.putString("q", str);
		return new DeezerRequest("search/autocomplete", params);
	}

	/**
	 * Track request.
	 */

	/**
	 * Get a track informations.
	 *
	 * @param trackId The ID of the track to look for, should not be '0'.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestTrack(final long trackId) {
		return new DeezerRequest(String.format(Locale.US, "track/%d", trackId));
	}

	/**
	 * Get a track informations by its ISRC.
	 *
	 * @param trackISRC The ISRC of the track to look for.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestTrackByISRC(final String trackISRC) {
		// The ISRC is inserted verbatim after "isrc:". A null becomes the text "null".
		return new DeezerRequest(String.format(Locale.US, "track/isrc:%s", trackISRC));
	}

	/**
	 * User requests.
	 */

	/**
	 * Get an user's informations.
	 *
	 * @param userId The ID of the user to query, should not be '0'.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestUser(final long userId) {
		return new DeezerRequest(String.format(Locale.US, "user/%d", userId));
	}

	/**
	 * Get an user's albums.
	 *
	 * @param userId The ID of the user to query, should not be '0'.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestUserAlbums(final long userId) {
		return new DeezerRequest(String.format(Locale.US, "user/%d/albums", userId));
	}

	/**
	 * Get an user's favorite artists.
	 *
	 * @param userId The ID of the user to query, should not be '0'.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestUserArtists(final long userId) {
		return new DeezerRequest(String.format(Locale.US, "user/%d/artists", userId));
	}

	/**
	 * Get an user's charts.
	 *
	 * @param userId The ID of the user to query, should not be '0'.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestUserCharts(final long userId) {
		return new DeezerRequest(String.format(Locale.US, "user/%d/charts", userId));
	}

	/**
	 * Get an user's flow.
	 *
	 * @param userId The ID of the user to query, should not be '0'.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestUserFlow(final long userId) {
		return new DeezerRequest(String.format(Locale.US, "user/%d/flow", userId));
	}

	/**
	 * Get an user's followers.
	 *
	 * @param userId The ID of the user to query, should not be '0'.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestUserFollowers(final long userId) {
		return new DeezerRequest(String.format(Locale.US, "user/%d/followers", userId));
	}

	/**
	 * Get the list of users followed by an user.
	 *
	 * @param userId The ID of the user to query, should not be '0'.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestUserFollowings(final long userId) {
		return new DeezerRequest(String.format(Locale.US, "user/%d/followings", userId));
	}

	/**
	 * Get the list of an user's playlists.
	 *
	 * @param userId The ID of the user to query, should not be '0'.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestUserPlaylists(final long userId) {
		return new DeezerRequest(String.format(Locale.US, "user/%d/playlists", userId));
	}

	/**
	 * Get the list of an user's favorite radios.
	 *
	 * @param userId The ID of the user to query, should not be '0'.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestUserRadios(final long userId) {
		return new DeezerRequest(String.format(Locale.US, "user/%d/radios", userId));
	}

	/**
	 * Get the list of an user's recommended albums.
	 *
	 * @param userId The ID of the user to query, should not be '0'.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestUserRecommendedAlbums(final long userId) {
		return new DeezerRequest(String.format(Locale.US, "user/%d/recommendations/albums", userId));
	}

	/**
	 * Get the list of an user's recommended playlists.
	 *
	 * @param userId The ID of the user to query, should not be '0'.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestUserRecommendedPlaylists(final long userId) {
		return new DeezerRequest(String.format(Locale.US, "user/%d/recommendations/playlists", userId));
	}

	/**
	 * Get the list of an user's favorite tracks.
	 *
	 * @param userId The ID of the user to query, should not be '0'.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestUserTracks(final long userId) {
		return new DeezerRequest(String.format(Locale.US, "user/%d/tracks", userId));
	}

	/**
	 * user/me requests (User rights needed).
	 */

	/**
	 * Get the current user informations.
	 *
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestCurrentUser() {
		// The literal "me" takes the place of a numeric user id in all the current-user paths
		// below.
		return new DeezerRequest("user/me");
	}

	/**
	 * Get the current user's favorite albums.
	 *
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestCurrentUserAlbums() {
		return new DeezerRequest("user/me/albums");
	}

	/**
	 * Ajout d'un album en favori pour l'utilisateur connecté.
	 *
	 * @param album_id
	 * @return
	 */
	public static DeezerRequest requestCurrentUserAddAlbum(final long album_id) {
		// The same "user/me/albums" path is used for listing (GET), adding (POST) and removing
		// (DELETE). The id is sent as a decimal string under "album_id".
		Bundle bundle;
		(bundle = new Bundle(1)).putString("album_id", Long.toString(album_id));
		return new DeezerRequest("user/me/albums", bundle, DeezerRequest.POST);
	}

	/**
	 * Suppression d'un album en favori pour l'utilisateur connecté.
	 *
	 * @param album_id
	 * @return
	 */
	public static DeezerRequest requestCurrentUserRemoveAlbum(final long album_id) {
		Bundle bundle;
		(bundle = new Bundle(1)).putString("album_id", Long.toString(album_id));
		// Same parameter as the add request. Only DELETE makes this a removal.
		return new DeezerRequest("user/me/albums", bundle, DeezerRequest.DELETE);
	}

	/**
	 * Get the current user's favorite artists.
	 *
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestCurrentUserArtists() {
		return new DeezerRequest("user/me/artists");
	}

	/**
	 * Ajout d'un artist en favori pour l'utilisateur connecté.
	 *
	 * @param artist_id
	 * @return
	 */
	public static DeezerRequest requestCurrentUserAddArtist(final long artist_id) {
		// Same pattern as albums, keyed by "artist_id" on "user/me/artists".
		Bundle bundle;
		(bundle = new Bundle(1)).putString("artist_id", Long.toString(artist_id));
		return new DeezerRequest("user/me/artists", bundle, DeezerRequest.POST);
	}

	/**
	 * Suppression d'un artist en favori pour l'utilisateur connecté.
	 *
	 * @param artist_id
	 * @return
	 */
	public static DeezerRequest requestCurrentUserRemoveArtist(final long artist_id) {
		Bundle bundle;
		(bundle = new Bundle(1)).putString("artist_id", Long.toString(artist_id));
		return new DeezerRequest("user/me/artists", bundle, DeezerRequest.DELETE);
	}

	/**
	 * Get the current user's charts.
	 *
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestCurrentUserCharts() {
		return new DeezerRequest("user/me/charts");
	}

	/**
	 * Get the current user's flow.
	 *
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestCurrentUserFlow() {
		return new DeezerRequest("user/me/flow");
	}

	/**
	 * Get the current user's followers.
	 *
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestCurrentUserFollowers() {
		return new DeezerRequest("user/me/followers");
	}

	/**
	 * Get the current user's followings.
	 *
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestCurrentUserFollowings() {
		return new DeezerRequest("user/me/followings");
	}

	/**
	 * Ajout d'un utilisateur comme following pour l'utilisateur connecté.
	 *
	 * @param user_id
	 * @return
	 */
	public static DeezerRequest requestCurrentUserAddFollowing(final long user_id) {
		// Following a user is a POST of "user_id". Unfollowing is the same bundle sent as DELETE.
		Bundle bundle;
		(bundle = new Bundle(1)).putString("user_id", Long.toString(user_id));
		return new DeezerRequest("user/me/followings", bundle, DeezerRequest.POST);
	}

	/**
	 * Suppression d'un utilisateur comme following pour l'utilisateur connecté.
	 *
	 * @param user_id
	 * @return
	 */
	public static DeezerRequest requestCurrentUserRemoveFollowing(final long user_id) {
		Bundle bundle;
		(bundle = new Bundle(1)).putString("user_id", Long.toString(user_id));
		return new DeezerRequest("user/me/followings", bundle, DeezerRequest.DELETE);
	}

	/**
	 * Get the current user's list of listened to tracks.
	 *
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestCurrentUserHistory() {
		return new DeezerRequest("user/me/history");
	}

	/**
	 * Get the current user's personal songs.
	 *
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestCurrentUserPersonalSongs() {
		return new DeezerRequest("user/me/personal_songs");
	}

	/**
	 * Get the current user's playlists.
	 *
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestCurrentUserPlaylists() {
		return new DeezerRequest("user/me/playlists");
	}

	/**
	 * Création d'une nouvelle playlist pour l'utilisateur connecté.
	 *
	 * @param title
	 * @return
	 */
	public static DeezerRequest requestCurrentUserCreatePlaylist(final String title) {
		// The title is sent unchecked. A null or empty title is passed on as it is.
		Bundle bundle;
		(bundle = new Bundle(1)).putString("title", title);
		return new DeezerRequest("user/me/playlists", bundle, DeezerRequest.POST);
	}

	/**
	 * Ajout d'une playlist à une bibliotheque pour l'utilisateur connecté.
	 *
	 * @param playlist_id
	 * @return
	 */
	public static DeezerRequest requestCurrentUserAddPlaylist(final long playlist_id) {
		// This has the same path and method as requestCurrentUserCreatePlaylist. The "playlist_id"
		// key, instead of "title", is what tells them apart.
		Bundle bundle;
		(bundle = new Bundle(1)).putString("playlist_id", Long.toString(playlist_id));
		return new DeezerRequest("user/me/playlists", bundle, DeezerRequest.POST);
	}

	/**
	 * Suppression d'une playlist d'une bibliotheque pour l'utilisateur connecté.
	 *
	 * @param playlist_id
	 * @return
	 */
	public static DeezerRequest requestCurrentUserRemovePlaylist(final long playlist_id) {
		Bundle bundle;
		(bundle = new Bundle(1)).putString("playlist_id", Long.toString(playlist_id));
		// Same "playlist_id" parameter as the add request. Only DELETE makes this a removal.
		return new DeezerRequest("user/me/playlists", bundle, DeezerRequest.DELETE);
	}

	/**
	 * Get the current user's favorite radios.
	 *
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestCurrentUserRadios() {
		return new DeezerRequest("user/me/radios");
	}

	/**
	 * Ajout d'une radio comme favori pour l'utilisateur connecté.
	 *
	 * @param radio_id
	 * @return
	 */
	public static DeezerRequest requestCurrentUserAddRadio(final long radio_id) {
		// Same pattern as albums, keyed by "radio_id" on "user/me/radios".
		Bundle bundle;
		(bundle = new Bundle(1)).putString("radio_id", Long.toString(radio_id));
		return new DeezerRequest("user/me/radios", bundle, DeezerRequest.POST);
	}

	/**
	 * Suppression d'une radio comme favori pour l'utilisateur connecté.
	 *
	 * @param radio_id
	 * @return
	 */
	public static DeezerRequest requestCurrentUserRemoveRadio(final long radio_id) {
		Bundle bundle;
		(bundle = new Bundle(1)).putString("radio_id", Long.toString(radio_id));
		return new DeezerRequest("user/me/radios", bundle, DeezerRequest.DELETE);
	}

	/**
	 * Get the current user's recommended albums.
	 *
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestCurrentUserRecommendedAlbums() {
		return new DeezerRequest("user/me/recommendations/albums");
	}

	/**
	 * Get the current user's recommended playlists.
	 *
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestCurrentUserRecommendedPlaylists() {
		return new DeezerRequest("user/me/recommendations/playlists");
	}

	/**
	 * Get the current user's tracks.
	 *
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestCurrentUserTracks() {
		return new DeezerRequest("user/me/tracks");
	}

	/**
	 * Ajout d'un track en favori pour l'utilisateur connecté.
	 *
	 * @param track_id
	 * @return
	 */
	public static DeezerRequest requestCurrentUserAddTrack(final long track_id) {
		// Same pattern as albums, keyed by "track_id" on "user/me/tracks".
		Bundle bundle;
		(bundle = new Bundle(1)).putString("track_id", Long.toString(track_id));
		return new DeezerRequest("user/me/tracks", bundle, DeezerRequest.POST);
	}

	/**
	 * Suppression d'un track en favori pour l'utilisateur connecté.
	 *
	 * @param track_id
	 * @return
	 */
	public static DeezerRequest requestCurrentUserRemoveTrack(final long track_id) {
		Bundle bundle;
		(bundle = new Bundle(1)).putString("track_id", Long.toString(track_id));
		return new DeezerRequest("user/me/tracks", bundle, DeezerRequest.DELETE);
	}

	/**
	 * Send a notification to the current user.
	 *
	 * @param message The notification message.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestCurrentUserSendNotification(final String message) {
		Bundle bundle;
		(bundle = new Bundle(1)).putString("message", message);
		// The message is sent unchecked under "message" as a POST.
		return new DeezerRequest("user/me/notifications", bundle, DeezerRequest.POST);
	}

	/**
	 * Get the current user's permissions.
	 *
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestCurrentUserPermissions() {
		return new DeezerRequest("user/me/permissions");
	}

	/**
	 * Get a Podcast's episodes list.
	 *
	 * @param podcastId The ID of the podcast to query.
	 * @return A new {@link DeezerRequest}.
	 */
	public static DeezerRequest requestPodcastEpisodes(final long podcastId) {
		return new DeezerRequest(String.format(Locale.US, "podcast/%d/episodes", podcastId));
	}

	/**
	 * Private constructor to avoid class instanciation.
	 */
	private DeezerRequestFactory() {
	}
}
