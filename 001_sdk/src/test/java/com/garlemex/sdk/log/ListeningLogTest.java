/*
 * Checks listening reports: a track played long enough is reported once, with the app id and an
 * XOR-encoded record; a record is still sent when there is no token; and listening time ignores
 * negative additions.
 */
package com.garlemex.sdk.log;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.player.TrackPlayer;
import com.garlemex.sdk.player.event.PlayerState;
import com.garlemex.sdk.player.impl.StreamDecoder;
import com.garlemex.sdk.player.networkcheck.NetworkStateCheckerFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ApiServer;
import standin.Looping;

@RunWith(RobolectricTestRunner.class)
public class ListeningLogTest {

    @Test
    public void aTrackPlayedPastTheThresholdIsLogged() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApiServer api = new ApiServer()
                .answer("track/5", "{\"id\":5,\"type\":\"track\",\"stream\":\"tok5\"}")
                .stream("tok5", new byte[31000 * 16], false, false)
                .answer("log/listen", "true");
        DeezerConnect connect = new DeezerConnect(app, "app1", api.config(null));
        TrackPlayer player = new TrackPlayer(app, connect, NetworkStateCheckerFactory.wifiAndMobile());
        List<PlayerState> states = new CopyOnWriteArrayList<>();
        player.addOnPlayerStateChangeListener((state, position) -> states.add(state));
        player.playTrack(5);
        // Blocks until the first listen report reaches the server, which happens only after enough
        // listening time is counted.
        Looping.until(() -> !api.requests("log/listen").isEmpty());
        // Sending the report must not interrupt playback, so the last state seen is still PLAYING.
        assertEquals(PlayerState.PLAYING, states.get(states.size() - 1));
        ApiServer.Received log = api.requests("log/listen").get(0);
        assertEquals("app1", log.param("app_id"));
        // The record "<song>|<mode>|<preview>" XOR the radio token, in hex.
        String track = log.param("track");
        StringBuilder record = new StringBuilder();
        // Each pair of hex digits is one byte, and XOR with the radio token's character at the
        // same index gives back one record character, so ten digits yield the five characters
        // checked below.
        for (int i = 0; i < track.length() / 2; i++) {
            record.append((char) (Integer.parseInt(track.substring(2 * i, 2 * i + 2), 16) ^ connect.getRadioToken().charAt(i)));
        }
        assertEquals("5|0|0", record.toString());
        // After completion and 200 ms more, there is still one request: the record is dropped once
        // queued, so finishing the track sends no second report.
        Looping.until(() -> states.contains(PlayerState.PLAYBACK_COMPLETED));
        Thread.sleep(200);
        assertEquals(1, api.requests("log/listen").size());
        api.stop();
    }

    @Test
    public void aRecordIsSentWithoutAnyToken() throws Exception {
        ApiServer api = new ApiServer().answer("log/listen", "true");
        LogSender sender = new LogSender(new DeezerConnect(null, "app1", api.config(null)));
        sender.start();
        sender.add(new LogRecord(5, StreamDecoder.StreamMode.MOD, false));
        Looping.until(() -> !api.requests("log/listen").isEmpty());
        // With no token to encode against, the track parameter arrives empty, yet the request is
        // still sent.
        assertEquals("", api.requests("log/listen").get(0).param("track"));
        sender.shutdown();
        api.stop();
    }

    @Test
    public void listeningTimeOnlyGrows() {
        LogRecord record = new LogRecord(5, StreamDecoder.StreamMode.MOD, false);
        record.addListeningTime(1500);
        // The -700 is ignored and 0 adds nothing, so 1500 + 500 gives 2000.
        record.addListeningTime(-700);
        record.addListeningTime(0);
        record.addListeningTime(500);
        assertEquals(2000, record.getListeningTime());
    }
}
