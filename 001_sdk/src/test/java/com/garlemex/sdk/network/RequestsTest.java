/*
 * Tests the request layer against an ApiServer that each test loads with JSON answers per path and
 * that records every request it receives. setUp builds a fresh server and a DeezerConnect aimed at
 * it, and tearDown stops the server, so each test starts with no answers and no recorded requests.
 * Calls go through requestSync, requestAsync or AsyncDeezerTask and then JsonUtils
 * deserialisation, or through NetworkUtils.checkResponse for error answers. Asynchronous outcomes
 * land in a Results listener whose lists the test waits on with Looping.until. Parcel round trips
 * and PaginatedList fields are checked directly on model objects.
 */
package com.garlemex.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Parcel;

import com.garlemex.sdk.model.Album;
import com.garlemex.sdk.model.PaginatedList;
import com.garlemex.sdk.model.Playlist;
import com.garlemex.sdk.model.Track;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.request.AsyncDeezerTask;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.DeezerRequestFactory;
import com.garlemex.sdk.network.request.JsonUtils;
import com.garlemex.sdk.network.request.SearchResultOrder;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.request.event.JsonRequestListener;
import com.garlemex.sdk.network.request.event.OAuthException;
import com.garlemex.sdk.network.request.event.RadioCategoriesRequestListener;
import com.garlemex.sdk.network.utils.NetworkUtils;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ApiServer;
import standin.Looping;

/**
 * Robolectric supplies the Application that DeezerConnect needs and a working android.os.Parcel
 * for the parcel test.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

    /**
     * Recreated before each test and stopped after it, so no server or its answers outlive one
     * test.
     */
    private ApiServer server;
    private DeezerConnect connect;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer();
        // The argument to config is the live URL slot, as LiveTest's session helper shows; these
        // tests leave it null.
        connect = new DeezerConnect(RuntimeEnvironment.getApplication(), "app1", server.config(null));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Collects what a JsonRequestListener receives. */
    static final class Results extends JsonRequestListener {
        final List<Object> results = new CopyOnWriteArrayList<>();
        final List<Object> ids = new CopyOnWriteArrayList<>();

        @Override
        public void onResult(Object result, Object requestId) {
            results.add(result);
            ids.add(requestId);
        }

        @Override
        public void onUnparsedResult(String result, Object requestId) {
            results.add(result);
            ids.add(requestId);
        }

        @Override
        public void onException(Exception exception, Object requestId) {
            results.add(exception);
            ids.add(requestId);
        }
    }

    @Test
    public void requestsBecomeModelObjectsSyncAndAsync() throws Exception {
        // The album page reports total 2 while holding one item, so getTotalSize is checked apart
        // from the item count; its next URL is built from server.baseUrl().
        server.answer("track/3", "{\"id\":3,\"type\":\"track\",\"title\":\"Song\",\"stream\":\"tok\"}")
                .answer("album/7/tracks", "{\"data\":[{\"id\":1,\"type\":\"track\",\"title\":\"A\"}],\"total\":2,"
                        + "\"next\":\"" + server.baseUrl() + "2.0/album/7/tracks?index=1\"}")
                .answer("search/album", "{\"data\":[{\"id\":9,\"type\":\"album\",\"title\":\"Best\"}]}");
        // requestSync returns the raw JSON text, and deserializeJson turns it into a Track from
        // the object's type field.
        Object result = JsonUtils.deserializeJson(connect.requestSync(DeezerRequestFactory.requestTrack(3)));
        assertEquals("Song", ((Track) result).getTitle());
        ApiServer.Received received = server.requests("track/3").get(0);
        assertEquals("GET", received.method);
        assertEquals("json", received.param("output"));
        assertEquals("android-v", received.param("sdk"));
        // Even with no login, each request carries output, sdk and a 32-character radio_token, and
        // access_token is absent.
        assertEquals(32, received.param("radio_token").length());
        assertNull(received.param("access_token"));

        Results results = new Results();
        DeezerRequest page = DeezerRequestFactory.requestAlbumTracks(7);
        page.setId("page");
        connect.requestAsync(page, results);
        DeezerRequest search = DeezerRequestFactory.requestSearchAlbums("best", SearchResultOrder.Ranking);
        // No id is set on this request, so the id reported back is the request object itself,
        // which assertSame checks below.
        new AsyncDeezerTask(connect, results).execute(search);
        Looping.until(() -> results.results.size() == 2);
        // The two requests may finish in either order, so the album page is found by its id "page"
        // and the search takes the other slot, 1 - pageAt.
        int pageAt = results.ids.indexOf("page");
        PaginatedList<?> tracks = (PaginatedList<?>) results.results.get(pageAt);
        assertEquals("A", ((Track) tracks.get(0)).getTitle());
        assertEquals(2, tracks.getTotalSize());
        assertSame(search, results.ids.get(1 - pageAt));
        // A search answer becomes a plain List of Album objects.
        assertEquals("Best", ((Album) ((List<?>) results.results.get(1 - pageAt)).get(0)).getTitle());
        assertEquals("best", server.requests("search/album").get(0).param("q"));
        // SearchResultOrder.Ranking is sent as the upper-case order value RANKING.
        assertEquals("RANKING", server.requests("search/album").get(0).param("order"));
    }

    @Test
    public void postSendsReservedParametersInQueryAndOthersInBody() throws Exception {
        server.answer("album/7/comments", "{\"id\":55}");
        // The comment goes in the form body, while output and request_method=POST stay in the
        // query string and are kept out of the body.
        connect.requestSync(DeezerRequestFactory.requestAlbumAddComment(7, "nice one"));
        ApiServer.Received received = server.requests("album/7/comments").get(0);
        assertEquals("POST", received.method);
        assertEquals("nice one", received.body.get("comment"));
        assertFalse(received.query.containsKey("comment"));
        assertEquals("POST", received.query.get("request_method"));
        assertEquals("json", received.query.get("output"));
        assertFalse(received.body.containsKey("output"));
    }

    @Test
    public void errorAnswersBecomeExceptions() throws Exception {
        // An error object whose type is OAuthException is thrown as OAuthException by requestSync,
        // carrying the message, and passed to onException by requestAsync.
        server.answer("user/me", "{\"error\":{\"type\":\"OAuthException\",\"message\":\"invalid token\",\"code\":300}}");
        try {
            connect.requestSync(DeezerRequestFactory.requestCurrentUser());
            fail();
        } catch (OAuthException e) {
            assertEquals("invalid token", e.getMessage());
        }
        Results results = new Results();
        connect.requestAsync(DeezerRequestFactory.requestCurrentUser(), results);
        Looping.until(() -> results.results.size() == 1);
        assertTrue(results.results.get(0) instanceof OAuthException);

        // Radio categories without a "data" array.
        server.answer("radio/genres", "{}");
        // This listener needs a data array; with {} it reports a JSONException to onException, and
        // onResult fails the test if it is ever reached.
        List<Exception> errors = new CopyOnWriteArrayList<>();
        connect.requestAsync(DeezerRequestFactory.requestRadiosCategories(), new RadioCategoriesRequestListener() {
            @Override
            public void onResult(Object result, Object requestId) {
                fail();
            }

            @Override
            public void onException(Exception exception, Object requestId) {
                errors.add(exception);
            }
        });
        Looping.until(() -> errors.size() == 1);
        assertTrue(errors.get(0) instanceof JSONException);

        // No server answers at all.
        ApiServer gone = new ApiServer();
        // A server stopped before use leaves nothing answering at its address, so requestSync
        // fails with IOException.
        gone.stop();
        try {
            new DeezerConnect(RuntimeEnvironment.getApplication(), "app1", gone.config(null))
                    .requestSync(DeezerRequestFactory.requestCurrentUser());
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void albumsAndPlaylistsKeepTheirTracksThroughAParcel() throws Exception {
        String tracks = "\"tracks\":{\"data\":[{\"id\":1,\"type\":\"track\"},{\"id\":2,\"type\":\"track\"}]}";
        Album album = new Album(new JSONObject("{\"id\":7,\"explicit_lyrics\":true," + tracks + "}"));
        Parcel parcel = Parcel.obtain();
        album.writeToParcel(parcel, 0);
        // writeToParcel leaves the position at the end, so it must be rewound to 0 before
        // createFromParcel reads.
        parcel.setDataPosition(0);
        Album back = Album.CREATOR.createFromParcel(parcel);
        assertTrue(back.hasExplicitLyrics());
        // Track 2 at index 1 shows that the order of the tracks survives the parcel.
        assertEquals(2, back.getTracks().get(1).getId());
        Playlist playlist = new Playlist(new JSONObject("{\"id\":8," + tracks + "}"));
        parcel = Parcel.obtain();
        playlist.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(2, Playlist.CREATOR.createFromParcel(parcel).getTracks().size());
    }

    @Test
    public void checkResponseBranches() throws Exception {
        // "true" and an object without an error key pass; "false", an error object and non-JSON
        // text throw, with type "" and code 0 when the answer does not give them.
        NetworkUtils.checkResponse("true");
        NetworkUtils.checkResponse("{\"id\":1}");
        expectError("false", "", 0);
        expectError("{\"error\":{\"type\":\"DataException\",\"message\":\"no data\",\"code\":800}}", "DataException", 800);
        expectError("{\"error\":{\"message\":\"no type\"}}", "", 0);
        expectError("<html>", "", 0);
    }

    private static void expectError(String response, String type, int code) {
        try {
            NetworkUtils.checkResponse(response);
            // fail sits inside the try, but its AssertionError is not a DeezerError, so it escapes
            // the catch and fails the test with the answer as message.
            fail(response);
        } catch (DeezerError e) {
            assertFalse(e instanceof OAuthException);
            assertEquals(type, e.getErrorType());
            assertEquals(code, e.getErrorCode());
        }
    }

    @Test
    public void paginationKeepsNextAndPrevApart() throws Exception {
        // An object with data deserialises to a PaginatedList; next and prev go to separate
        // getters, and total to getTotalSize even though data is empty.
        PaginatedList<?> list = (PaginatedList<?>) JsonUtils.deserializeObject(new JSONObject(
                "{\"data\":[],\"total\":30,\"next\":\"n\",\"prev\":\"p\"}"));
        assertEquals("n", list.getNextUrl());
        assertEquals("p", list.getPreviousUrl());
        assertEquals(30, list.getTotalSize());
    }

    @Test
    public void unknownTypeFailsTheWholeAnswer() throws Exception {
        try {
            // One item of the unknown type hologram makes the whole answer throw JSONException
            // instead of skipping that item.
            JsonUtils.deserializeJson("{\"data\":[{\"id\":1,\"type\":\"track\"},{\"id\":2,\"type\":\"hologram\"}]}");
            fail();
        } catch (JSONException expected) {
        }
        Results results = new Results();
        // Calling onComplete directly with raw JSON sends the parse failure to onException, which
        // Results stores.
        results.onComplete("{\"id\":2,\"type\":\"hologram\"}", "id");
        assertTrue(results.results.get(0) instanceof JSONException);
    }

    @Test(expected = IllegalArgumentException.class)
    public void emptyAppIdIsRefused() {
        // An empty app id makes the two-argument constructor throw IllegalArgumentException.
        new DeezerConnect(RuntimeEnvironment.getApplication(), "");
    }
}
