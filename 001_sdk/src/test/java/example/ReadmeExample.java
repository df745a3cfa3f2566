/*
 * Shows an app using the SDK end to end and prints what happens instead of asserting: synchronous
 * and asynchronous API requests, login through the OAuth dialog with the session saved and
 * restored, track, album and radio playback, and a live socket message that stops the player. Each
 * test builds its own ApiServer with answers keyed by path and a DeezerConnect configured from it,
 * waits on callbacks with Looping.until, and stops the server at the end. The live test also
 * starts a LiveServer and passes its base URL into the configuration.
 */
package example;

import com.garlemex.sdk.model.Album;
import com.garlemex.sdk.model.Track;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.connect.SessionStore;
import com.garlemex.sdk.network.connect.event.DialogListener;
import com.garlemex.sdk.network.request.AsyncDeezerTask;
import com.garlemex.sdk.network.request.DeezerRequestFactory;
import com.garlemex.sdk.network.request.JsonUtils;
import com.garlemex.sdk.network.request.SearchResultOrder;
import com.garlemex.sdk.network.request.event.JsonRequestListener;
import com.garlemex.sdk.model.PlayableEntity;
import com.garlemex.sdk.player.AlbumPlayer;
import com.garlemex.sdk.player.RadioPlayer;
import com.garlemex.sdk.player.TrackPlayer;
import com.garlemex.sdk.player.event.RadioPlayerListener;
import com.garlemex.sdk.player.event.PlayerState;
import com.garlemex.sdk.player.networkcheck.NetworkStateCheckerFactory;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.ApiServer;
import standin.LiveServer;
import standin.Looping;

/**
 * The README's example: an app using the SDK, under Robolectric, against the stand-in servers.
 * Run it with: mvn -q test -Dtest=ReadmeExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExample {

    /**
     * The Robolectric application, used as the context for connections, players, broadcasts and
     * shared preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Prints a model object by its main fields. */
    static String describe(Object result) {
        // Tracks are checked before albums, lists are described element by element through
        // recursion and printed by List.toString, and anything else, null included, goes through
        // String.valueOf.
        if (result instanceof Track) {
            Track track = (Track) result;
            return "Track " + track.getId() + " '" + track.getTitle() + "' " + track.getDuration() + " s";
        } else if (result instanceof Album) {
            return "Album " + ((Album) result).getId() + " '" + ((Album) result).getTitle() + "'";
        } else if (result instanceof List) {
            List<String> items = new ArrayList<>();
            for (Object item : (List<?>) result) {
                items.add(describe(item));
            }
            return items.toString();
        }
        return String.valueOf(result);
    }

    @Test
    public void requests() throws Exception {
        // Each answer is the JSON returned for its path; user/me returns an error object, so the
        // run shows how an API error reaches the async listener.
        ApiServer api = new ApiServer()
                .answer("track/3", "{\"id\":3,\"type\":\"track\",\"title\":\"Blue Hour\",\"duration\":215}")
                .answer("album/7/tracks", "{\"data\":[{\"id\":1,\"type\":\"track\",\"title\":\"Intro\"},"
                        + "{\"id\":2,\"type\":\"track\",\"title\":\"Outro\"}],\"total\":2}")
                .answer("search/album", "{\"data\":[{\"id\":7,\"type\":\"album\",\"title\":\"Night Drive\"}]}")
                .answer("album/7/comments", "{\"id\":501}")
                .answer("user/me", "{\"error\":{\"type\":\"OAuthException\",\"message\":\"An active access token must be used\",\"code\":200}}");
        DeezerConnect connect = new DeezerConnect(app, "my-app-id", api.config(null));

        // JsonUtils turns the synchronous response into a model object before describe prints it.
        System.out.println("sync  track/3        -> " + describe(JsonUtils.deserializeJson(
                connect.requestSync(DeezerRequestFactory.requestTrack(3)))));
        // The POST result is printed as returned, without deserializing.
        System.out.println("sync  comment (POST) -> " + connect.requestSync(
                DeezerRequestFactory.requestAlbumAddComment(7, "Great album")));
        // Each of the three listener methods adds one, so the count reaches 3 once every async
        // request has ended, whichever way it ended.
        final int[] done = new int[1];
        JsonRequestListener printer = new JsonRequestListener() {
            @Override
            public void onResult(Object result, Object requestId) {
                System.out.println("async " + requestId + " -> " + describe(result));
                done[0]++;
            }

            @Override
            public void onUnparsedResult(String response, Object requestId) {
                System.out.println("async " + requestId + " -> unparsed " + response);
                done[0]++;
            }

            @Override
            public void onException(Exception exception, Object requestId) {
                System.out.println("async " + requestId + " -> " + exception);
                done[0]++;
            }
        };
        com.garlemex.sdk.network.request.DeezerRequest tracks = DeezerRequestFactory.requestAlbumTracks(7);
        // The id set here comes back as requestId in each callback and labels the printed line.
        tracks.setId("album/7/tracks");
        connect.requestAsync(tracks, printer);
        com.garlemex.sdk.network.request.DeezerRequest search =
                DeezerRequestFactory.requestSearchAlbums("night", SearchResultOrder.Ranking);
        search.setId("search");
        // AsyncDeezerTask is a second way to run a request asynchronously, reporting to the same
        // listener.
        new AsyncDeezerTask(connect, printer).execute(search);
        com.garlemex.sdk.network.request.DeezerRequest me = DeezerRequestFactory.requestCurrentUser();
        me.setId("user/me");
        connect.requestAsync(me, printer);
        // The two synchronous calls have already returned, so only the three async requests are
        // counted.
        Looping.until(() -> done[0] == 3);
        System.out.println("the stand-in received:");
        // Prints every request the server recorded, the synchronous ones included.
        for (ApiServer.Received received : api.received) {
            System.out.println("  " + received);
        }
        api.stop();
    }

    @Test
    public void login() throws Exception {
        // authorize gets a set-up activity, and the dialog it opens is then found through
        // ShadowDialog.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        ApiServer api = new ApiServer();
        DeezerConnect connect = new DeezerConnect(app, "my-app-id", api.config(null));
        // Asks for the basic_access and offline_access permissions; the listener only prints which
        // of its three outcomes happened.
        connect.authorize(activity, new String[] {"basic_access", "offline_access"}, new DialogListener() {
            @Override
            public void onComplete(Bundle values) {
                System.out.println("logged in, token " + values.getString("access_token"));
            }

            @Override
            public void onException(Exception exception) {
                System.out.println("login failed: " + exception);
            }

            @Override
            public void onCancel() {
                System.out.println("login cancelled");
            }
        });
        // Robolectric's WebView loads no page: hand the dialog the redirect the OAuth server sends.
        WebView webView = (WebView) ((ViewGroup) ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getChildAt(0);
        // Prints the URL the dialog asked its WebView to load.
        System.out.println("dialog loads " + shadowOf(webView).getLastLoadedUrl());
        // The redirect URL carries the token and its lifetime in the fragment after the dzconnect
        // scheme and the app's package name; handing it to the dialog's WebViewClient acts as the
        // page navigating there.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "dzconnect://" + app.getPackageName() + "/success#access_token=fr49sj&expires=3600");
        System.out.println("session valid: " + connect.isSessionValid());
        // Saves the session into the app's storage so that a later DeezerConnect can restore it.
        new SessionStore().save(connect, app);

        // A new DeezerConnect, as on the next launch of the app, starts without the token and gets
        // it only from restore.
        DeezerConnect nextLaunch = new DeezerConnect(app, "my-app-id", api.config(null));
        System.out.println("restored: " + new SessionStore().restore(nextLaunch, app) + ", token " + nextLaunch.getAccessToken());
        // Logs this connection out and clears the saved session; the last line prints whether the
        // session is still valid.
        nextLaunch.logout(app);
        new SessionStore().clear(app);
        System.out.println("after logout, session valid: " + nextLaunch.isSessionValid());
        api.stop();
    }

    /** A stream body: 16 bytes a millisecond, handed to the audio device as 16-bit stereo PCM. */
    static byte[] stream(int milliseconds) {
        // 16 bytes per millisecond, so stream(3000) gives 48000 bytes; the bytes follow the same i
        // * 7 pattern as TrackPlayerTest.pcm.
        byte[] body = new byte[milliseconds * 16];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i * 7);
        }
        return body;
    }

    @Test
    public void playTrack() throws Exception {
        // Track 5 has a 3000 ms body; track 6's stream is "false", so playing it is refused, the
        // player ends STOPPED, and the error listener prints the reason.
        ApiServer api = new ApiServer()
                .answer("track/5", "{\"id\":5,\"type\":\"track\",\"title\":\"Blue Hour\",\"stream\":\"st-5\"}")
                .stream("st-5", stream(3000), false, false)
                .answer("track/6", "{\"id\":6,\"type\":\"track\",\"title\":\"Not here\",\"stream\":\"false\"}");
        DeezerConnect connect = new DeezerConnect(app, "my-app-id", api.config(null));
        TrackPlayer player = new TrackPlayer(app, connect, NetworkStateCheckerFactory.wifiAndMobile());
        final List<PlayerState> states = new CopyOnWriteArrayList<>();
        final long[] last = new long[1];
        player.addOnPlayerStateChangeListener((state, position) -> {
            System.out.println("state " + state + " at " + position + " ms");
            states.add(state);
            last[0] = position;
        });
        player.addOnPlayerErrorListener((e, position) -> System.out.println("error " + e));
        player.playTrack(5);
        Looping.until(() -> states.contains(PlayerState.PLAYBACK_COMPLETED));
        System.out.println("final position " + last[0] + " ms of " + player.getTrackDuration() + " ms");
        // Cleared so the wait below sees only the states that follow playTrack(6).
        states.clear();
        player.playTrack(6);
        Looping.until(() -> states.contains(PlayerState.STOPPED));
        // Release comes after STOPPED, since a release while playing is refused.
        player.release();
        api.stop();
    }

    @Test
    public void playAlbumAndRadio() throws Exception {
        // The album has two 500 ms tracks; the radio's current and next answers point at 20000 ms
        // streams registered with the first flag set, as tok8 is in TrackPlayerTest.
        ApiServer api = new ApiServer()
                .answer("album/7/tracks", "{\"data\":[{\"id\":1,\"type\":\"track\",\"title\":\"Intro\",\"stream\":\"st-1\"},"
                        + "{\"id\":2,\"type\":\"track\",\"title\":\"Outro\",\"stream\":\"st-2\"}],\"total\":2}")
                .stream("st-1", stream(500), false, false).stream("st-2", stream(500), false, false)
                .answer("radiomanager/radio-9/current", "{\"id\":11,\"type\":\"track\",\"title\":\"On air\",\"stream\":\"st-11\"}")
                .answer("radiomanager/radio-9/next", "{\"id\":12,\"type\":\"track\",\"title\":\"Up next\",\"stream\":\"st-12\"}")
                .stream("st-11", stream(20000), true, false).stream("st-12", stream(20000), true, false);
        DeezerConnect connect = new DeezerConnect(app, "my-app-id", api.config(null));
        // Shared by both players; only the lines the waits look for are recorded, the rest is just
        // printed.
        final List<String> events = new CopyOnWriteArrayList<>();
        RadioPlayerListener printer = new RadioPlayerListener() {
            @Override
            public void onPlayTrack(PlayableEntity track) {
                events.add("plays " + ((Track) track).getTitle());
                System.out.println("plays " + ((Track) track).getTitle());
            }

            @Override
            public void onTrackEnded(PlayableEntity track) {
                System.out.println("ended " + ((Track) track).getTitle());
            }

            @Override
            public void onAllTracksEnded() {
                events.add("end of the list");
                System.out.println("end of the list");
            }

            @Override
            public void onRequestException(Exception e, Object requestId) {
                System.out.println("request failed: " + e);
            }

            @Override
            public void onTooManySkipsException() {
                System.out.println("too many skips");
            }
        };
        AlbumPlayer album = new AlbumPlayer(app, connect, NetworkStateCheckerFactory.wifiAndMobile());
        album.addPlayerListener(printer);
        album.playAlbum(7);
        Looping.until(() -> events.contains("end of the list"));
        // Stopped before release, as release while playing is refused.
        album.stop();
        album.release();

        RadioPlayer radio = new RadioPlayer(app, connect, NetworkStateCheckerFactory.wifiAndMobile());
        radio.addPlayerListener(printer);
        radio.playRadio(9);
        Looping.until(() -> events.contains("plays On air"));
        System.out.println("skip");
        // After the skip the radio must play the track from its next answer.
        radio.skipToNextTrack();
        Looping.until(() -> events.contains("plays Up next"));
        radio.stop();
        radio.release();
        api.stop();
    }

    @Test
    public void live() throws Exception {
        LiveServer live = new LiveServer();
        // user/me answers with id 77, the user id that the message pushed below carries.
        ApiServer api = new ApiServer()
                .answer("user/me", "{\"id\":77,\"type\":\"user\",\"name\":\"Ann\"}")
                .answer("track/5", "{\"id\":5,\"type\":\"track\",\"title\":\"Blue Hour\",\"stream\":\"st-5\"}")
                .stream("st-5", stream(60000), false, false);
        // A user who logged in earlier: the session restored from SessionStore has an access token.
        app.getSharedPreferences("deezer-session", android.content.Context.MODE_PRIVATE).edit()
                .putString("access_token", "fr49sj").putLong("expires_in", 0).commit();
        // The LiveServer's base URL in the configuration points the live socket at it; the restore
        // below puts the saved token on this connection.
        DeezerConnect connect = new DeezerConnect(app, "my-app-id", api.config(live.baseUrl()));
        new SessionStore().restore(connect, app);
        TrackPlayer player = new TrackPlayer(app, connect, NetworkStateCheckerFactory.wifiAndMobile());
        final List<PlayerState> states = new CopyOnWriteArrayList<>();
        player.addOnPlayerStateChangeListener((state, position) -> states.add(state));
        player.addOnPlayerErrorListener((e, position) -> System.out.println("error " + e));
        player.playTrack(5);
        // Waits for at least two messages on the live socket and for playback to have started,
        // before anything is pushed.
        Looping.until(() -> live.received.size() >= 2 && states.contains(PlayerState.PLAYING));
        System.out.println("live socket opened at " + live.paths.get(0));
        for (String message : live.received) {
            System.out.println("live stand-in received " + message);
        }
        // The pushed message names user 77, this user, with song 9 while song 5 is playing.
        String elsewhere = "[\"msg\",\"77_77_STREAM\",{\"APP\":\"LIMITATION\",\"ACTION\":\"PLAY\","
                + "\"VALUE\":{\"USER_ID\":77,\"SNG_ID\":9,\"UNIQID\":\"1\"}}]";
        System.out.println("live stand-in pushes " + elsewhere);
        live.push(elsewhere);
        // The test requires the push to bring the player to STOPPED.
        Looping.until(() -> player.getPlayerState() == PlayerState.STOPPED);
        System.out.println("player " + player.getPlayerState());
        player.release();
        // Both servers are stopped only after the player has been released.
        live.stop();
        api.stop();
    }
}
