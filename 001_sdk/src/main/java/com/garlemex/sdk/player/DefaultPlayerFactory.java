package com.garlemex.sdk.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.PowerManager;

import com.garlemex.sdk.log.LogSender;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.live.websocket.LiveManagerImpl;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.request.event.OAuthException;
import com.garlemex.sdk.player.event.OnPlayerStateChangeListener;
import com.garlemex.sdk.player.event.PlayerState;
import com.garlemex.sdk.player.exception.TooManyPlayersExceptions;
import com.garlemex.sdk.player.impl.BufferManagerFactory;
import com.garlemex.sdk.player.impl.DefaultPlayer;
import com.garlemex.sdk.player.impl.NativePlayerImpl;
import com.garlemex.sdk.player.impl.EncryptedHeaderBuilder;
import com.garlemex.sdk.player.impl.URLDecoderImpl;
import com.garlemex.sdk.player.networkcheck.NetworkStateChecker;

import java.io.File;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;

/**
 * A wrapper, encapsulating all the complexity of using a Player.
 */
public final class DefaultPlayerFactory {

    /** The access token. */
    private final String accessToken;

    /** Deezer Connect instance. */
    private final DeezerConnect connect;

    /** The application context. */
    private final Context appContext;

    /** The checker used to test the network state. */
    private final NetworkStateChecker connectionChecker;

    /** The broadcast receiver for the events of connectivity. */
    private final BroadcastReceiver connectionReceiver;

    /**
     * This is an utility class to listen to player state and wakelock the device during the playback.
     */
    private static final class WakeLockListener implements OnPlayerStateChangeListener {

        /**
         * Indicates the number of players in an active state.
         */
        private int playersPlaying;
        /**
         * The {@link PowerManager.WakeLock} indicates the playback is running. It prevents the CPU to shut off.
         *
         * @see PowerManager
         */
        private final PowerManager.WakeLock wakeLock;


        /**
         * Instantiates a new wake lock listener.
         *
         * @param context
         *            the context
         */
        public WakeLockListener(final Context context) {
            synchronized (this) {
                final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // A partial wake lock keeps the CPU running while the screen may turn off. Android
                // wake locks are reference counted by default, so acquire and release must stay
                // paired, which the counter below keeps.
                this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "playbackWakeLock");
            }
        }

        /** {@inheritDoc} */
        @Override
        @SuppressWarnings("synthetic-access")
        public void onPlayerStateChange(final PlayerState playerState, final long timeposition) {
            // The counter and the lock change under one monitor, since several players report to
            // this single shared listener.
            synchronized (this) {
                // INITIALIZING counts a player as active, and the lock is taken only on the 0 to 1
                // transition.
                if (playerState == PlayerState.INITIALIZING) {
                    if (this.playersPlaying == 0) {
                        this.wakeLock.acquire();
                    }
                    this.playersPlaying++;
                } else if (playerState == PlayerState.STOPPED && this.playersPlaying > 0) {
                    this.playersPlaying--;
                    if (this.playersPlaying == 0) {
                        this.wakeLock.release();
                    }
                }
            }
        }
    }

    /**
     * The Class NetworkChangeReceiver triggers network check.
     */
    private final class NetworkChangeReceiver extends BroadcastReceiver {

        /** {@inheritDoc} */
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Without a checker, a connectivity change is ignored.
            if (connectionChecker != null) {
                connectionChecker.checkNetworkState(context);
            }
        }
    }

    /** The is an single shared listener which is used to wakelock the device when playback starts. */
    private static volatile WakeLockListener sharedWakeLockListener;

    /**
     * Instantiates a new player factory with the given access token.
     *
     * @param appContext
     *            the current application context.
     * @param deezerConnect
     *            the {@link DeezerConnect} instance associated the current user.
     * @param connectionChecker
     *            the {@link NetworkStateChecker} to use to check the network connectivity while
     *            using this player. If null, no check will be performed.
     * @throws DeezerError
     *             the deezer error
     * @throws OAuthException
     *             the oauth exception
     */
    public DefaultPlayerFactory(Context appContext, DeezerConnect deezerConnect, NetworkStateChecker connectionChecker) throws OAuthException, DeezerError {
        this.appContext = appContext;
        this.connectionReceiver = new NetworkChangeReceiver();
        this.connectionChecker = connectionChecker;


        // A connectivity receiver is only registered when a checker is given.
        if (connectionChecker != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            appContext.registerReceiver(connectionReceiver, filter);
        }

        // Initialise single wakelock listener
        if (sharedWakeLockListener == null) {
            // Created once and shared by every factory through the static field. The application
            // context is used because this listener outlives any one factory.
            sharedWakeLockListener = new WakeLockListener(appContext.getApplicationContext());
        }
        this.connect = deezerConnect;
        // The token is read once here, and every player created later reuses this value.
        this.accessToken = deezerConnect.getAccessToken();
    }

    /**
     * Unregister the various listeners : network check.
     */
    public void unregisterConnectionStateListener() {
        // The receiver was registered only with a checker.
        if (this.connectionChecker != null) {
            this.appContext.unregisterReceiver(this.connectionReceiver);
        }

    }

    /**
     * Creates a Player with current params
     * @return the player to use to play music
     * @throws TooManyPlayersExceptions
     *             the too many players exceptions
     */
    public Player createPlayer() throws TooManyPlayersExceptions {
        LiveManagerImpl liveManager = new LiveManagerImpl(this.connect);

        NativePlayerImpl player = new NativePlayerImpl();
        // The buffer file name includes the player's unique id, so players do not share a cache
        // file; an id of 3 gives buffer_3.dz in the cache directory.
        String deezerBufferTmpFile = "buffer_" + player.getUniquePlayerId();
        File file = new File(this.appContext.getCacheDir(), deezerBufferTmpFile + ".dz");
        String filePath = file.getAbsolutePath();
        player.setFilePath(filePath);

        BufferManagerFactory bufferManagerFactory = new BufferManagerFactory(filePath, connectionChecker);
        URLDecoderImpl streamDecoder = new URLDecoderImpl(appContext);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        LogSender logSender = new LogSender(this.connect);
        EncryptedHeaderBuilder headerBuilder = new EncryptedHeaderBuilder(appContext);
        Player defaultPlayer = new DefaultPlayer(player, streamDecoder, bufferManagerFactory, headerBuilder, liveManager, logSender,
                accessToken, connect.getRadioToken());
        // Every created player reports to the one shared wake lock listener, so the lock follows
        // all active players together.
        defaultPlayer.addOnPlayerStateChangeListener(sharedWakeLockListener);
        return defaultPlayer;
    }
}
