/*
 * Checks the network checkers and how a Wi-Fi-only TrackPlayer's download reacts when connectivity
 * changes. connect sets the Wi-Fi and mobile NetworkInfo on the shadow ConnectivityManager, and a
 * CONNECTIVITY_ACTION broadcast afterwards lets the player react; the checker test calls
 * checkNetworkState itself instead. slowDownload gives a 2000000-byte download with every range
 * delayed, long enough for changes to land while it runs.
 */
package com.garlemex.sdk.player.networkcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.player.DefaultPlayerFactory;
import com.garlemex.sdk.player.TrackPlayer;
import com.garlemex.sdk.player.event.BufferState;
import com.garlemex.sdk.player.event.PlayerState;
import com.garlemex.sdk.player.impl.BufferManager;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.ApiServer;
import standin.Looping;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Sets which networks are connected, as the device would. */
    private void connect(boolean wifi, boolean mobile) {
        // Both types are set on every call, so each call replaces the whole connectivity picture.
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, wifi));
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, mobile));
    }

    /**
     * Every network is marked available; only the detailed state and the connected flag follow
     * connected.
     */
    private static NetworkInfo info(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
    }

    /** A Wi-Fi-only player, on Wi-Fi, of a 2 MB track whose ranges the stand-in answers in 200 ms. */
    private TrackPlayer slowDownload(ApiServer api) throws Exception {
        api.answer("track/5", "{\"id\":5,\"type\":\"track\",\"stream\":\"tok5\"}")
                .stream("tok5", new byte[2000000], false, false);
        api.rangeDelayMillis = 200;
        // Both networks are up before the player is built and started, so the Wi-Fi-only player
        // can download.
        connect(true, true);
        return new TrackPlayer(app, new DeezerConnect(app, "app1", api.config(null)),
                NetworkStateCheckerFactory.wifiOnly());
    }

    /**
     * Drops Wi-Fi while mobile stays up: the Wi-Fi-only player must report PAUSED, and its percent
     * must stay the same, below 100, across 600 ms. Bringing Wi-Fi back, even with mobile down,
     * must give STARTED right after PAUSED and finally STOPPED at 100 percent.
     */
    @Test
    public void wifiLossPausesTheDownloadUntilItComesBack() throws Exception {
        ApiServer api = new ApiServer();
        TrackPlayer player = slowDownload(api);
        List<BufferState> states = new CopyOnWriteArrayList<>();
        double[] percent = new double[1];
        double[] stoppedAt = new double[1];
        player.addOnBufferStateChangeListener((state, p) -> {
            states.add(state);
            stoppedAt[0] = p;
        });
        player.addOnBufferProgressListener(p -> percent[0] = p);
        player.playTrack(5);
        // Progress above zero shows the download is running before Wi-Fi is dropped.
        Looping.until(() -> percent[0] > 0);

        connect(false, true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Looping.until(() -> states.contains(BufferState.PAUSED));
        // The first wait lets progress settle; the exactly equal value 600 ms later, three times
        // the range delay, shows nothing more was downloaded.
        Thread.sleep(600);
        double paused = percent[0];
        Thread.sleep(600);
        assertEquals(paused, percent[0], 0.0);
        assertTrue(paused < 100);

        connect(true, false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Looping.until(() -> states.contains(BufferState.STOPPED));
        assertEquals(100, stoppedAt[0], 0.0);
        assertEquals(BufferState.STARTED, states.get(states.indexOf(BufferState.PAUSED) + 1));
        player.stop();
        api.stop();
    }

    /**
     * Loses Wi-Fi during the download, waits until the BufferManager threads started for this play
     * are waiting or ended, then requires stop to end them.
     */
    @Test
    public void aStopWhileTheNetworkIsLostEndsTheDownload() throws Exception {
        ApiServer api = new ApiServer();
        TrackPlayer player = slowDownload(api);
        List<BufferState> states = new CopyOnWriteArrayList<>();
        player.addOnBufferStateChangeListener((state, p) -> states.add(state));
        Set<Thread> earlier = Looping.threadsOf(BufferManager.class);
        player.playTrack(5);
        Looping.until(() -> states.contains(BufferState.STARTED));
        connect(false, true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Taken after playTrack and with earlier removed, so only threads started for this play
        // are watched.
        Set<Thread> own = Looping.threadsOf(BufferManager.class);
        own.removeAll(earlier);
        Looping.untilWaitingOrEnded(own);
        player.stop();
        Looping.until(() -> own.stream().noneMatch(Thread::isAlive));
        api.stop();
    }

    /**
     * wifiOnly is the only checker with a listener: mobile only gives false and tells false, the
     * repeated check changes nothing and tells nothing, Wi-Fi only gives true and tells true,
     * hence [false, true]. wifiAndMobile counts mobile as available but not the all-down case. The
     * factory's wifiOnly result equals the earlier one, while a newly constructed
     * WifiOnlyNetworkStateChecker does not.
     */
    @Test
    public void checkersCountTheirNetworksAndTellOnlyChanges() {
        NetworkStateChecker wifiOnly = NetworkStateCheckerFactory.wifiOnly();
        NetworkStateChecker wifiAndMobile = NetworkStateCheckerFactory.wifiAndMobile();
        List<Boolean> told = new CopyOnWriteArrayList<>();
        wifiOnly.setNetworkStateListener(told::add);

        connect(false, true);
        wifiOnly.checkNetworkState(app);
        wifiAndMobile.checkNetworkState(app);
        assertFalse(wifiOnly.isNetworkAvailable());
        assertTrue(wifiAndMobile.isNetworkAvailable());
        wifiOnly.checkNetworkState(app);

        connect(true, false);
        wifiOnly.checkNetworkState(app);
        assertTrue(wifiOnly.isNetworkAvailable());

        connect(false, false);
        wifiAndMobile.checkNetworkState(app);
        assertFalse(wifiAndMobile.isNetworkAvailable());
        assertEquals(List.of(false, true), told);
        assertFalse(new WifiOnlyNetworkStateChecker().equals(wifiOnly));
        assertTrue(NetworkStateCheckerFactory.wifiOnly().equals(wifiOnly));
    }

    @Test
    public void aFactoryWithoutCheckerUnregistersNothing() throws Exception {
        new DefaultPlayerFactory(app, new DeezerConnect(app, "app1"), null).unregisterConnectionStateListener();
    }
}
