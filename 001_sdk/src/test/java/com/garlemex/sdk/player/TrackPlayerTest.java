package com.garlemex.sdk.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.player.event.BufferState;
import com.garlemex.sdk.player.event.PlayerState;
import com.garlemex.sdk.player.exception.NotAllowedToPlayThatSongException;
import com.garlemex.sdk.player.networkcheck.NetworkStateCheckerFactory;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import standin.ApiServer;
import standin.Looping;

@RunWith(RobolectricTestRunner.class)
public class TrackPlayerTest {

    private ApiServer server;
    private DeezerConnect connect;
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private final List<PlayerState> states = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new ApiServer();
        connect = new DeezerConnect(RuntimeEnvironment.getApplication(), "app1", server.config(null));
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.write(data, 0, data.length));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static byte[] pcm(int size) {
        byte[] body = new byte[size];
        for (int i = 0; i < size; i++) {
            body[i] = (byte) (i * 7);
        }
        return body;
    }

    /** The length of the header the player writes before the body in its buffer file. */
    static long header() throws Exception {
        return new com.garlemex.sdk.player.impl.Oldies(RuntimeEnvironment.getApplication()).buildHeader(5, "tok5").length;
    }

    @Test
    public void playsTrackFromStream() throws Exception {
        byte[] body = pcm(32000);
        server.answer("track/5", "{\"id\":5,\"type\":\"track\",\"stream\":\"tok5\"}").stream("tok5", body, false, false);
        TrackPlayer player = new TrackPlayer(RuntimeEnvironment.getApplication(), connect,
                NetworkStateCheckerFactory.wifiAndMobile());
        long[] end = new long[1];
        player.addOnPlayerStateChangeListener((state, position) -> {
            states.add(state);
            end[0] = position;
        });
        player.playTrack(5);
        Looping.until(() -> states.contains(PlayerState.PLAYBACK_COMPLETED));
        assertTrue(states.toString(), states.indexOf(PlayerState.READY) < states.indexOf(PlayerState.PLAYING));
        // 16 bytes a millisecond: the body (2000 ms) and the stream header.
        assertEquals((32000 + header()) / 16, end[0]);
        assertEquals(end[0], player.getTrackDuration());
        // The body, then the silence the player queues at the end of the stream.
        byte[] all = written.toByteArray();
        assertArrayEquals(body, Arrays.copyOf(all, body.length));
        assertArrayEquals(new byte[all.length - body.length], Arrays.copyOfRange(all, body.length, all.length));
    }

    private TrackPlayer newPlayer() throws Exception {
        TrackPlayer player = new TrackPlayer(RuntimeEnvironment.getApplication(), connect,
                NetworkStateCheckerFactory.wifiAndMobile());
        player.addOnPlayerStateChangeListener((state, position) -> states.add(state));
        return player;
    }

    @Test
    public void pauseSeekResumeThenAnotherTrack() throws Exception {
        server.answer("track/5", "{\"id\":5,\"type\":\"track\",\"stream\":\"tok5\"}").stream("tok5", pcm(320000), false, false)
                .answer("track/6", "{\"id\":6,\"type\":\"track\",\"stream\":\"tok6\"}").stream("tok6", pcm(16000), false, false);
        TrackPlayer player = newPlayer();
        AtomicBoolean downloaded = new AtomicBoolean();
        player.addOnBufferStateChangeListener((state, percent) -> {
            if (state == BufferState.STOPPED && percent == 100) {
                downloaded.set(true);
            }
        });
        player.playTrack(5);
        // Seeks reach only buffered data: wait for the whole download.
        Looping.until(() -> states.contains(PlayerState.PLAYING) && downloaded.get());
        player.pause();
        assertEquals(PlayerState.PAUSED, player.getPlayerState());
        assertTrue(player.isAllowedToSeek());
        player.seek(15000);
        assertTrue(player.getPosition() >= 15000);
        assertTrue(player.setStereoVolume(0.5f, 0.5f));
        player.play();
        Looping.until(() -> states.contains(PlayerState.PLAYBACK_COMPLETED));
        states.clear();
        player.playTrack(6);
        Looping.until(() -> states.contains(PlayerState.PLAYBACK_COMPLETED));
        assertEquals(1000 + header() / 16, player.getTrackDuration());
    }

    @Test
    public void refusedCommandsAndStreams() throws Exception {
        server.answer("track/7", "{\"id\":7,\"type\":\"track\",\"stream\":\"false\"}")
                .answer("track/8", "{\"id\":8,\"type\":\"track\",\"stream\":\"tok8\"}").stream("tok8", pcm(320000), true, false);
        List<Exception> errors = new CopyOnWriteArrayList<>();
        TrackPlayer player = newPlayer();
        player.addOnPlayerErrorListener((e, position) -> errors.add(e));
        player.playTrack(7);
        Looping.until(() -> !errors.isEmpty());
        assertTrue(errors.get(0) instanceof NotAllowedToPlayThatSongException);
        assertEquals(PlayerState.STOPPED, player.getPlayerState());

        player.playTrack(8);
        Looping.until(() -> states.contains(PlayerState.PLAYING));
        // A radio stream is not seekable.
        assertFalse(player.isAllowedToSeek());
        player.seek(5000);
        assertTrue(player.getPosition() < 5000);
        // Release is refused while playing, and reported.
        player.release();
        assertTrue(errors.get(1) instanceof IllegalStateException);
        assertEquals(PlayerState.PLAYING, player.getPlayerState());
        player.stop();
        player.release();
        assertEquals(PlayerState.RELEASED, player.getPlayerState());
        try {
            player.playTrack(8);
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
