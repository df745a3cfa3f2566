/*
 * Tests the live channel that stops playback when the same account plays elsewhere. A session
 * helper loads ApiServer with a user, a track and its stream, then writes token acc1 into the
 * session preferences and restores it, so the connection is logged in as user 77. One test watches
 * the frames LiveServer receives and pushes messages back to the player. Others check that the
 * player still plays with no live URL, that LiveManagerImpl's threads end when the user request
 * fails, and how LiveMessages.parseEvent treats raw frames.
 */
package com.garlemex.sdk.network.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.connect.SessionStore;
import com.garlemex.sdk.network.live.event.ActionEvent;
import com.garlemex.sdk.network.live.websocket.LiveManagerImpl;
import com.garlemex.sdk.player.TrackPlayer;
import com.garlemex.sdk.player.event.PlayerState;
import com.garlemex.sdk.player.exception.StreamLimitationException;
import com.garlemex.sdk.player.networkcheck.NetworkStateCheckerFactory;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ApiServer;
import standin.LiveServer;
import standin.Looping;

@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    /**
     * Channel name for user 77 in the pattern LiveMessages.channelName gives, where 7 becomes
     * 7_7_STREAM.
     */
    private static final String CHANNEL = "77_77_STREAM";
    private final Application app = RuntimeEnvironment.getApplication();

    /** A logged-in session on the stand-in, which knows user 77 and track 5, with this live base URL. */
    private DeezerConnect session(ApiServer api, String liveUrl) {
        api.answer("user/me", "{\"id\":77,\"type\":\"user\",\"name\":\"Ann\"}")
                .answer("track/5", "{\"id\":5,\"type\":\"track\",\"stream\":\"tok5\"}")
                .stream("tok5", new byte[800000], false, false);
        // Writing expires_in 0 lets restore accept the token; the connection path /ws/acc1 checked
        // later comes from this token.
        app.getSharedPreferences("deezer-session", Context.MODE_PRIVATE).edit()
                .putString("access_token", "acc1").putLong("expires_in", 0).commit();
        DeezerConnect connect = new DeezerConnect(app, "app1", api.config(liveUrl));
        assertTrue(new SessionStore().restore(connect, app));
        return connect;
    }

    @Test
    public void playElsewhereStopsThePlayer() throws Exception {
        LiveServer live = new LiveServer();
        ApiServer api = new ApiServer();
        DeezerConnect connect = session(api, live.baseUrl());

        TrackPlayer player = new TrackPlayer(app, connect, NetworkStateCheckerFactory.wifiAndMobile());
        List<Exception> errors = new CopyOnWriteArrayList<>();
        player.addOnPlayerErrorListener((e, position) -> errors.add(e));
        player.playTrack(5);
        // Subscribing sends ["sub", channel], so the wait needs that frame plus at least one more,
        // the announcement of this device's play.
        String sub = new JSONArray().put("sub").put(CHANNEL).toString();
        Looping.until(() -> live.received.size() >= 2 && live.received.contains(sub));
        assertEquals("/ws/acc1", live.paths.get(0));
        // With the sub frame removed, the first frame left must be ["send", channel, {ACTION:
        // PLAY, VALUE: {SNG_ID: 5}}].
        live.received.remove(sub);
        JSONArray play = new JSONArray(live.received.get(0));
        assertEquals("send", play.getString(0));
        assertEquals(CHANNEL, play.getString(1));
        JSONObject sent = play.getJSONObject(2);
        assertEquals("PLAY", sent.getString("ACTION"));
        assertEquals(5, sent.getJSONObject("VALUE").getLong("SNG_ID"));

        // The service echoes this device's own play: nothing happens.
        live.push(new JSONArray().put("msg").put(CHANNEL).put(sent).toString());
        // There is no event to wait for here, so the test sleeps 300 ms and then checks that no
        // error arrived.
        Thread.sleep(300);
        assertTrue(errors.isEmpty());

        // The same message with a UNIQID added is taken as a play on another device: the player
        // reports StreamLimitationException and then stops.
        sent.getJSONObject("VALUE").put("UNIQID", "42");
        live.push(new JSONArray().put("msg").put(CHANNEL).put(sent).toString());
        Looping.until(() -> !errors.isEmpty());
        assertTrue(errors.get(0) instanceof StreamLimitationException);
        Looping.until(() -> player.getPlayerState() == PlayerState.STOPPED);
        live.stop();
        api.stop();
    }

    @Test
    public void withoutALiveUrlThePlayerPlaysAndReleases() throws Exception {
        ApiServer api = new ApiServer();
        // Passing null as the live URL still lets the player reach PLAYING and then RELEASED.
        TrackPlayer player = new TrackPlayer(app, session(api, null), NetworkStateCheckerFactory.wifiAndMobile());
        player.playTrack(5);
        Looping.until(() -> player.getPlayerState() == PlayerState.PLAYING);
        player.stop();
        player.release();
        assertEquals(PlayerState.RELEASED, player.getPlayerState());
        api.stop();
    }

    @Test
    public void aFailedUserRequestEndsTheThreadsWaitingForTheUser() throws Exception {
        ApiServer api = new ApiServer();
        // Threads left by earlier tests are removed, so only the two that this manager starts are
        // counted.
        Set<Thread> earlier = Looping.threadsOf(LiveManagerImpl.class);
        LiveManagerImpl manager = new LiveManagerImpl(new DeezerConnect(app, "app1", api.config(null)));
        manager.start();
        // This server has no user/me answer, so the user request fails, and both new threads must
        // then end.
        manager.play(5);
        Set<Thread> own = Looping.threadsOf(LiveManagerImpl.class);
        own.removeAll(earlier);
        assertEquals(2, own.size());
        Looping.until(() -> own.stream().noneMatch(Thread::isAlive));
        api.stop();
    }

    @Test
    public void onlyCompleteLimitationMessagesAreEvents() {
        // Only a msg frame with APP LIMITATION, an ACTION and a VALUE holding SNG_ID gives an
        // ActionEvent, and UNIQID sent as the string "99" reads back as 99. A sub frame, a missing
        // SNG_ID or ACTION, another APP, a one-element array or non-JSON text all give null.
        ActionEvent event = (ActionEvent) LiveMessages.parseEvent("[\"msg\",\"7_7_STREAM\",{\"APP\":\"LIMITATION\","
                + "\"ACTION\":\"PLAY\",\"VALUE\":{\"USER_ID\":7,\"SNG_ID\":3,\"UNIQID\":\"99\"}}]");
        assertEquals(99, event.getUniqId());
        assertNull(LiveMessages.parseEvent("[\"sub\",\"7_7_STREAM\",{\"APP\":\"LIMITATION\","
                + "\"ACTION\":\"PLAY\",\"VALUE\":{\"USER_ID\":7,\"SNG_ID\":3,\"UNIQID\":99}}]"));
        assertNull(LiveMessages.parseEvent("[\"msg\",\"7_7_STREAM\",{\"APP\":\"LIMITATION\","
                + "\"ACTION\":\"PLAY\",\"VALUE\":{\"USER_ID\":7,\"UNIQID\":99}}]"));
        assertNull(LiveMessages.parseEvent("[\"msg\",\"7_7_STREAM\",{\"APP\":\"LIMITATION\","
                + "\"VALUE\":{\"USER_ID\":7,\"SNG_ID\":3,\"UNIQID\":99}}]"));
        assertNull(LiveMessages.parseEvent("[\"msg\",\"7_7_STREAM\",{\"APP\":\"FEED\",\"VALUE\":{}}]"));
        assertNull(LiveMessages.parseEvent("[\"msg\"]"));
        assertNull(LiveMessages.parseEvent("not json"));
        assertEquals("7_7_STREAM", LiveMessages.channelName(7));
    }
}
