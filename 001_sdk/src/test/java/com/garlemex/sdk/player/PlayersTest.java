/*
 * Runs each list and radio player against an ApiServer that serves both the track JSON and a short
 * stream per track, recording the listener callbacks as strings such as "play 1" or "end 1". Most
 * tests load answers, start a player, wait until the last recorded event is the expected one, and
 * compare the whole sequence. Other tests hand a PaginatedTracksListener pages directly, with no
 * list request, to check skip rules, start index and repeat modes. setUp and tearDown give each
 * test a fresh server and connection.
 */
package com.garlemex.sdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.garlemex.sdk.model.PlayableEntity;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.request.JsonUtils;
import com.garlemex.sdk.player.event.RadioPlayerListener;
import com.garlemex.sdk.player.networkcheck.NetworkStateChecker;
import com.garlemex.sdk.player.networkcheck.NetworkStateCheckerFactory;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ApiServer;
import standin.Looping;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NetworkStateChecker checker = NetworkStateCheckerFactory.wifiAndMobile();
    private ApiServer server;
    private DeezerConnect connect;
    private final Events events = new Events();

    /** Records what the players tell their listener, e.g. "play 1", "end 1", "all". */
    static final class Events implements RadioPlayerListener {
        final List<String> list = new CopyOnWriteArrayList<>();

        @Override
        public void onPlayTrack(PlayableEntity track) {
            list.add("play " + track.getId());
        }

        @Override
        public void onTrackEnded(PlayableEntity track) {
            list.add("end " + track.getId());
        }

        @Override
        public void onAllTracksEnded() {
            list.add("all");
        }

        @Override
        public void onRequestException(Exception e, Object requestId) {
            list.add("error " + e.getMessage());
        }

        @Override
        public void onTooManySkipsException() {
            list.add("too many skips");
        }

        void awaitLast(String event) throws InterruptedException {
            // Only the newest entry is compared, so an event that is already followed by another
            // is not seen.
            Looping.until(() -> !list.isEmpty() && list.get(list.size() - 1).equals(event));
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new ApiServer();
        connect = new DeezerConnect(app, "app1", server.config(null));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A track whose 300 ms stream the stand-in serves. */
    private String track(long id, String type) {
        // The stream token is "t" plus the id, so id 11 gives t11; the third stream argument is
        // true only for radio tracks.
        server.stream("t" + id, TrackPlayerTest.pcm(4800), "radio".equals(type), false);
        // A radio track is still described with JSON type track.
        return "{\"id\":" + id + ",\"type\":\"" + ("radio".equals(type) ? "track" : type) + "\",\"stream\":\"t" + id + "\"}";
    }

    private String page(String next, String... items) {
        // A non-null next becomes an absolute URL under 2.0/: next album/7/tracks?index=1 gives
        // baseUrl + 2.0/album/7/tracks?index=1, which the answer for that path then serves.
        return "{\"data\":[" + String.join(",", items) + "]" + (next == null ? "" : ",\"next\":\"" + server.baseUrl() + "2.0/" + next + "\"") + "}";
    }

    @Test
    public void albumPlaysItsPagesToTheEnd() throws Exception {
        // The first page links to a second page, so "play 2" appears only if the player follows
        // next.
        server.answer("album/7/tracks", page("album/7/tracks?index=1", track(1, "track")))
                .answer("album/7/tracks?index=1", page(null, track(2, "track")));
        AlbumPlayer player = new AlbumPlayer(app, connect, checker);
        player.addPlayerListener(events);
        player.playAlbum(7);
        events.awaitLast("all");
        assertEquals(Arrays.asList("play 1", "end 1", "play 2", "end 2", "all"), events.list);
    }

    @Test
    public void playlistStartsAtItsIndex() throws Exception {
        server.answer("playlist/8/tracks", page(null, track(1, "track"), track(2, "track"), track(3, "track")));
        PlaylistPlayer player = new PlaylistPlayer(app, connect, checker);
        player.addPlayerListener(events);
        // Start index 1 skips the first item, so playback begins with id 2.
        player.playPlaylist(8, 1);
        events.awaitLast("all");
        assertEquals(Arrays.asList("play 2", "end 2", "play 3", "end 3", "all"), events.list);
    }

    @Test
    public void skipWhileTheStreamDownloadsPlaysTheNextTrack() throws Exception {
        server.answer("playlist/8/tracks", page(null, track(1, "track"), track(2, "track")));
        // A rangeDelayMillis of 400 slows the stream, so track 1 is still loading when the skip
        // comes 100 ms after "play 1", and no "end 1" is recorded.
        server.rangeDelayMillis = 400;
        PlaylistPlayer player = new PlaylistPlayer(app, connect, checker);
        player.addPlayerListener(events);
        player.playPlaylist(8, 0);
        events.awaitLast("play 1");
        Thread.sleep(100);
        assertTrue(player.skipToNextTrack());
        events.awaitLast("all");
        assertEquals(Arrays.asList("play 1", "play 2", "end 2", "all"), events.list);
    }

    @Test
    public void customTrackListPlaysTheBatch() throws Exception {
        // The whole list comes from one batch request whose methods parameter names each track,
        // checked below through the JSON-escaped relative_url of track 5.
        server.answer("batch", "{\"batch_result\":[" + track(4, "track") + "," + track(5, "track") + "]}");
        CustomTrackListPlayer player = new CustomTrackListPlayer(app, connect, checker);
        player.addPlayerListener(events);
        player.playTrackList(Arrays.asList("4", "5"));
        events.awaitLast("all");
        assertEquals(Arrays.asList("play 4", "end 4", "play 5", "end 5", "all"), events.list);
        assertTrue(server.requests("batch").get(0).param("methods").contains("\"relative_url\":\"track\\/5\""));
    }

    @Test
    public void podcastPlaysItsEpisodes() throws Exception {
        // Episodes play and end in page order, like album tracks.
        server.answer("podcast/3/episodes", page(null, track(31, "episode"), track(32, "episode")));
        PodcastPlayer player = new PodcastPlayer(app, connect, checker);
        player.addPlayerListener(events);
        player.playPodcast(3);
        events.awaitLast("all");
        assertEquals(Arrays.asList("play 31", "end 31", "play 32", "end 32", "all"), events.list);
    }

    /** Plays a radio whose tracks the stand-in serves under path, skips once, then is refused a skip. */
    private void skipsUntilTooManySkips(String path, AbstractPlayerWrapper player, Runnable play, long first, long second)
            throws Exception {
        // A radio serves its first track from current and each later one from next.
        server.answer(path + "/current", track(first, "radio")).answer(path + "/next", track(second, "radio"));
        player.addPlayerListener(events);
        play.run();
        events.awaitLast("play " + first);
        player.skipToNextTrack();
        events.awaitLast("play " + second);
        // After this answer replaces next, the following skip gets an error with the message Too
        // many skips and must end in onTooManySkipsException.
        server.answer(path + "/next", "{\"error\":{\"type\":\"Exception\",\"message\":\"Too many skips\",\"code\":0}}");
        player.skipToNextTrack();
        events.awaitLast("too many skips");
        player.stop();
    }

    @Test
    public void radioSkipsToItsNextTrackUntilTooManySkips() throws Exception {
        RadioPlayer player = new RadioPlayer(app, connect, checker);
        skipsUntilTooManySkips("radiomanager/radio-9", player, () -> player.playRadio(9), 11, 12);
    }

    @Test
    public void artistRadioSkipsToItsNextTrackUntilTooManySkips() throws Exception {
        ArtistRadioPlayer player = new ArtistRadioPlayer(app, connect, checker);
        skipsUntilTooManySkips("radiomanager/artist-4", player, () -> player.playArtistRadio(4), 21, 22);
    }

    /** Plays a radio whose tracks the stand-in serves under path until the first one has ended and another plays. */
    private List<String> firstEvents(String path, AbstractPlayerWrapper player, Runnable play, long first, long second)
            throws Exception {
        server.answer(path + "/current", track(first, "radio")).answer(path + "/next", track(second, "radio"));
        Events seen = new Events();
        player.addPlayerListener(seen);
        play.run();
        // A radio gives no "all" to wait for, so the test waits for three events and keeps only
        // the first three.
        Looping.until(() -> seen.list.size() >= 3);
        List<String> firstThree = new ArrayList<>(seen.list.subList(0, 3));
        player.stop();
        return firstThree;
    }

    @Test
    public void radiosPlayTheirNextTrackWhenOneEnds() throws Exception {
        RadioPlayer radio = new RadioPlayer(app, connect, checker);
        assertEquals(Arrays.asList("play 11", "end 11", "play 12"),
                firstEvents("radiomanager/radio-9", radio, () -> radio.playRadio(9), 11, 12));
        ArtistRadioPlayer artist = new ArtistRadioPlayer(app, connect, checker);
        assertEquals(Arrays.asList("play 21", "end 21", "play 22"),
                firstEvents("radiomanager/artist-4", artist, () -> artist.playArtistRadio(4), 21, 22));
    }

    @Test
    public void radiosNeedARadioToken() throws Exception {
        // Built from the app id alone, this connection gives the radio players nothing to get a
        // radio token from, and both constructors throw InvalidParameterException.
        DeezerConnect noContext = new DeezerConnect("app1");
        try {
            new RadioPlayer(app, noContext, checker);
            fail();
        } catch (InvalidParameterException expected) {
        }
        try {
            new ArtistRadioPlayer(app, noContext, checker);
            fail();
        } catch (InvalidParameterException expected) {
        }
    }

    /** A player whose own page listener got one page of these tracks, with the given start index. */
    private AlbumPlayer loaded(int start, long... ids) throws Exception {
        AlbumPlayer player = new AlbumPlayer(app, connect, checker);
        player.addPlayerListener(events);
        // startIndex is set before the page is delivered, because the first page decides where
        // playback starts.
        player.startIndex = start;
        // player.new binds the inner listener to this player, so the page it gets fills this
        // player's track list.
        deliver(player.new PaginatedTracksListener(), null, ids);
        return player;
    }

    private void deliver(AbstractTrackListPlayer.PaginatedTracksListener listener, String next, long... ids)
            throws Exception {
        String[] items = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            items[i] = track(ids[i], "track");
        }
        // Deserialising the page text gives the PaginatedList a real request would hand the
        // listener; null is the request id.
        listener.onResult(JsonUtils.deserializeObject(new JSONObject(page(next, items))), null);
    }

    @Test
    public void laterPagesKeepTheTrackPlaying() throws Exception {
        AlbumPlayer player = new AlbumPlayer(app, connect, checker);
        AbstractTrackListPlayer.PaginatedTracksListener listener = player.new PaginatedTracksListener();
        // The first page has a next link, so a later page is still due when the skip moves to
        // track 2; delivering it must add track 3 and leave track 2 current.
        deliver(listener, "album/7/tracks?index=2", 1, 2);
        assertTrue(player.skipToNextTrack());
        deliver(listener, null, 3);
        assertEquals(2, player.getCurrentTrack().getId());
        assertEquals(3, player.getTracks().size());
        player.stop();
    }

    @Test
    public void startIndexPastTheEndPlaysTheFirstTrack() throws Exception {
        // Start index 5 with only two tracks falls back to the first track.
        AlbumPlayer player = loaded(5, 1, 2);
        assertEquals(1, player.getCurrentTrack().getId());
        assertEquals("play 1", events.list.get(0));
        player.stop();
    }

    @Test
    public void skipsFollowTheRepeatMode() throws Exception {
        // From track 1 in the initial mode: previous fails, index 3 is past the last index 2 and
        // fails, index 2 moves to track 3, and next after the last fails. Under ALL, next wraps
        // from 3 to 1 and previous from 1 to 3; back under NONE, previous from 3 gives 2. An empty
        // player cannot go back even under ALL.
        AlbumPlayer player = loaded(0, 1, 2, 3);
        assertFalse(player.skipToPreviousTrack());
        assertFalse(player.skipToTrack(3));
        assertTrue(player.skipToTrack(2));
        assertFalse(player.skipToNextTrack());
        player.setRepeatMode(PlayerWrapper.RepeatMode.ALL);
        assertTrue(player.skipToNextTrack());
        assertEquals(1, player.getCurrentTrack().getId());
        assertTrue(player.skipToPreviousTrack());
        assertEquals(3, player.getCurrentTrack().getId());
        player.setRepeatMode(PlayerWrapper.RepeatMode.NONE);
        assertTrue(player.skipToPreviousTrack());
        assertEquals(2, player.getCurrentTrack().getId());
        player.stop();
        AlbumPlayer empty = new AlbumPlayer(app, connect, checker);
        empty.setRepeatMode(PlayerWrapper.RepeatMode.ALL);
        assertFalse(empty.skipToPreviousTrack());
    }

    @Test
    public void repeatOneReplaysTheTrack() throws Exception {
        server.answer("album/7/tracks", page(null, track(1, "track"), track(2, "track")));
        AlbumPlayer player = new AlbumPlayer(app, connect, checker);
        player.setRepeatMode(PlayerWrapper.RepeatMode.ONE);
        player.addPlayerListener(events);
        player.playAlbum(7);
        // Under ONE the first four events stay on track 1, so four entries are awaited, since
        // awaitLast would match "end 1" as soon as the first play ended.
        Looping.until(() -> events.list.size() >= 4);
        player.stop();
        assertEquals(Arrays.asList("play 1", "end 1", "play 1", "end 1"), events.list.subList(0, 4));
    }
}
