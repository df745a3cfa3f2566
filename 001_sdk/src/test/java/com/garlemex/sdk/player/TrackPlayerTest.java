/*
 * Runs TrackPlayer and NativePlayerImpl under Robolectric against an ApiServer that answers track
 * lookups and serves PCM stream bodies, then checks what reached the audio device. setUp builds a
 * fresh server and DeezerConnect for every test and registers a ShadowAudioTrack listener. The
 * listener copies each write from this test's player threads into written, and the writes to the
 * most recent AudioTrack into writtenToLast. Tests drive the player, wait on the states list that
 * listeners fill from player threads, and compare positions and durations at 16 bytes per
 * millisecond; tearDown stops the server.
 */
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
import com.garlemex.sdk.player.impl.NativePlayerImpl;
import com.garlemex.sdk.player.networkcheck.NetworkStateCheckerFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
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
    /**
     * Every byte this test's AudioTracks received, in write order and across all tracks, so a
     * whole output can be compared against a body.
     */
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    /** What the newest AudioTrack got, and that track. */
    private final ByteArrayOutputStream writtenToLast = new ByteArrayOutputStream();
    /**
     * Written on player threads by the audio listener and read by the test thread inside
     * Looping.until conditions, hence volatile.
     */
    private volatile Object lastTrack;
    /**
     * Listener callbacks append from player threads while the test thread reads and clears it,
     * which a copy-on-write list allows without locking.
     */
    private final List<PlayerState> states = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new ApiServer();
        connect = new DeezerConnect(RuntimeEnvironment.getApplication(), "app1", server.config(null));
        // Players of earlier tests may still write: only this test's are heard.
        Set<Thread> earlier = Looping.threadsOf(NativePlayerImpl.class);
        // The thread set is taken before this test starts any player, so threads still running
        // from earlier tests are skipped and every later one is heard.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            if (earlier.contains(Thread.currentThread())) {
                return;
            }
            written.write(data, 0, data.length);
            // A write from a different AudioTrack empties writtenToLast first, so after a seek it
            // holds only the new track's data from its start.
            if (track != lastTrack) {
                writtenToLast.reset();
                lastTrack = track;
            }
            writtenToLast.write(data, 0, data.length);
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static byte[] pcm(int size) {
        // Each byte is i * 7 cut to 8 bits, which repeats only every 256 bytes because 7 is odd,
        // so data taken from a wrong offset shows up unless the offset is a multiple of 256; byte
        // 37, for example, is 259 stored as 3.
        byte[] body = new byte[size];
        for (int i = 0; i < size; i++) {
            body[i] = (byte) (i * 7);
        }
        return body;
    }

    /** The length of the header the player writes before the body in its buffer file. */
    static long header() throws Exception {
        // Only the length is used: the tests add it to the body size before dividing by 16 to get
        // durations.
        return new com.garlemex.sdk.player.impl.EncryptedHeaderBuilder(RuntimeEnvironment.getApplication()).buildHeader(5, "tok5").length;
    }

    /**
     * Plays a 32000-byte body, 2000 ms, to completion, then checks the state order, that the last
     * reported position equals the track duration, and that the device got the body followed only
     * by zeros.
     */
    @Test
    public void playsTrackFromStream() throws Exception {
        byte[] body = pcm(32000);
        server.answer("track/5", "{\"id\":5,\"type\":\"track\",\"stream\":\"tok5\"}").stream("tok5", body, false, false);
        TrackPlayer player = new TrackPlayer(RuntimeEnvironment.getApplication(), connect,
                NetworkStateCheckerFactory.wifiAndMobile());
        // A one-element array lets the lambda keep a value; each callback overwrites it, so after
        // completion it holds the final position.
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
        // new byte[n] is all zeros, so everything after the body must be silence; an output
        // exactly as long as the body compares two empty arrays and passes.
        assertArrayEquals(new byte[all.length - body.length], Arrays.copyOfRange(all, body.length, all.length));
    }

    private TrackPlayer newPlayer() throws Exception {
        TrackPlayer player = new TrackPlayer(RuntimeEnvironment.getApplication(), connect,
                NetworkStateCheckerFactory.wifiAndMobile());
        player.addOnPlayerStateChangeListener((state, position) -> states.add(state));
        return player;
    }

    /**
     * Track 5 is 320000 bytes, 20000 ms, and track 6 is 16000 bytes, 1000 ms. A seek to 15000 ms
     * while playing must restart output at byte 15000 × 16 = 240000, and a paused seek to 19800 ms
     * must report that position and stay paused. Since 16000 is a multiple of 16, (16000 + header)
     * / 16 equals 1000 + header / 16 in integer division.
     */
    @Test
    public void pauseSeekResumeThenAnotherTrack() throws Exception {
        byte[] body = pcm(320000);
        server.answer("track/5", "{\"id\":5,\"type\":\"track\",\"stream\":\"tok5\"}").stream("tok5", body, false, false)
                .answer("track/6", "{\"id\":6,\"type\":\"track\",\"stream\":\"tok6\"}").stream("tok6", pcm(16000), false, false);
        TrackPlayer player = newPlayer();
        AtomicBoolean downloaded = new AtomicBoolean();
        player.addOnBufferStateChangeListener((state, percent) -> {
            if (state == BufferState.STOPPED && percent == 100) {
                downloaded.set(true);
            }
        });
        long[] progress = new long[1];
        player.addOnPlayerProgressListener(position -> progress[0] = position);
        player.playTrack(5);
        // Seeks reach only buffered data: wait for the whole download.
        Looping.until(() -> states.contains(PlayerState.PLAYING) && downloaded.get());
        assertTrue(player.isAllowedToSeek());
        // A seek while playing goes on from the new point (16 bytes a millisecond), on a new AudioTrack.
        Object before = lastTrack;
        player.seek(15000);
        // Read right after seek returns, with no wait, so seek must update the position at once.
        assertTrue(player.getPosition() >= 15000);
        Looping.until(() -> lastTrack != before && writtenToLast.size() >= 4096);
        assertArrayEquals(Arrays.copyOfRange(body, 240000, 244096), Arrays.copyOf(writtenToLast.toByteArray(), 4096));
        player.pause();
        assertEquals(PlayerState.PAUSED, player.getPlayerState());
        // A point in the last 6 % of a fully buffered track is reached, not the end.
        player.seek(19800);
        assertEquals(19800, progress[0]);
        assertEquals(PlayerState.PAUSED, player.getPlayerState());
        assertTrue(player.setStereoVolume(0.5f, 0.5f));
        player.play();
        Looping.until(() -> states.contains(PlayerState.PLAYBACK_COMPLETED));
        // Without this clear the wait below would end at once on track 5's completion.
        states.clear();
        player.playTrack(6);
        Looping.until(() -> states.contains(PlayerState.PLAYBACK_COMPLETED));
        assertEquals(1000 + header() / 16, player.getTrackDuration());
    }

    /**
     * Sets failedRanges to 1 before track 5 and ignoreRange before track 6; both tracks must still
     * complete, and track 6's duration must still match its 16000-byte body plus header.
     */
    @Test
    public void aRefusedRangeIsFetchedAgainAndAWholeAnswerIsTaken() throws Exception {
        server.answer("track/5", "{\"id\":5,\"type\":\"track\",\"stream\":\"tok5\"}").stream("tok5", pcm(16000), false, false)
                .answer("track/6", "{\"id\":6,\"type\":\"track\",\"stream\":\"tok6\"}").stream("tok6", pcm(16000), false, false);
        TrackPlayer player = newPlayer();
        server.failedRanges.set(1);
        player.playTrack(5);
        Looping.until(() -> states.contains(PlayerState.PLAYBACK_COMPLETED));
        states.clear();
        server.ignoreRange = true;
        player.playTrack(6);
        Looping.until(() -> states.contains(PlayerState.PLAYBACK_COMPLETED));
        assertEquals(1000 + header() / 16, player.getTrackDuration());
    }

    @Test
    public void aLeftoverChunkOfTheLastSongLeavesTheAudioTrackPlaying() throws Exception {
        // Drives NativePlayerImpl directly: it is set up with id 6, then gets a zero chunk tagged
        // 5 and a patterned chunk tagged 6. The output must be exactly the patterned chunk, so the
        // zero chunk never reaches the device while the later one still does.
        NativePlayerImpl nativePlayer = new NativePlayerImpl();
        nativePlayer.setFilePath(File.createTempFile("buffer", ".dz").getPath());
        nativePlayer.init(6);
        nativePlayer.play();
        byte[] chunk = pcm(4096);
        nativePlayer.onDataReceived(new byte[4096], 0, 4096, 5);
        nativePlayer.onDataReceived(chunk, 0, 4096, 6);
        Looping.until(() -> written.size() >= 4096);
        assertArrayEquals(chunk, written.toByteArray());
        nativePlayer.stop();
    }

    /**
     * The expected value is exactly 160000 / 0.016 = 10,000,000 ms, so any rounding of the rate
     * would change the result.
     */
    @Test
    public void durationsOfCodecsWithLargeDivisors() {
        // 128 kbit/s with codec 2 is 0.016 bytes per time unit.
        assertEquals(10000000, DurationUtils.bytesToDuration(160000, 128, DurationUtils.Codec.CODEC_2, TimeUnit.MILLISECONDS));
    }

    /**
     * Track 7's stream is "false" and must be refused with NotAllowedToPlayThatSongException,
     * leaving the player STOPPED. Track 8 is registered with the first stream flag set, unlike
     * tok5, and is expected not to be seekable. The player is then stopped, released, and must
     * refuse playTrack afterwards.
     */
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

        // Taken before playTrack(8), so removing it leaves only the NativePlayerImpl threads
        // started for track 8.
        Set<Thread> earlier = Looping.threadsOf(NativePlayerImpl.class);
        player.playTrack(8);
        Looping.until(() -> states.contains(PlayerState.PLAYING));
        Set<Thread> own = Looping.threadsOf(NativePlayerImpl.class);
        own.removeAll(earlier);
        // A radio stream is not seekable.
        assertFalse(player.isAllowedToSeek());
        player.seek(5000);
        assertTrue(player.getPosition() < 5000);
        // Release is refused while playing, and reported.
        player.release();
        // Index 0 holds track 7's refusal, so the refused release is the second error.
        assertTrue(errors.get(1) instanceof IllegalStateException);
        assertEquals(PlayerState.PLAYING, player.getPlayerState());
        // A stop while paused ends the player's audio writer, once it waits.
        player.pause();
        // Waits until each of those threads is waiting or has ended, so the stop below reaches the
        // writer while it waits.
        Looping.untilWaitingOrEnded(own);
        player.stop();
        Looping.until(() -> own.stream().noneMatch(Thread::isAlive));
        player.release();
        assertEquals(PlayerState.RELEASED, player.getPlayerState());
        // playTrack after release must throw IllegalStateException; fail() runs only if it returns
        // normally.
        try {
            player.playTrack(8);
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
