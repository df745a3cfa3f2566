package com.garlemex.sdk.player.impl;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.garlemex.sdk.player.exception.NotAllowedToPlayThatSongException;
import com.garlemex.sdk.player.exception.TooManyPlayersExceptions;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Player implementation backed by the native library.
 *
 */
public final class NativePlayerImpl extends AbstractNativePlayerBridge {

    /**
     * libdeezer used library.
     */
    static {
        System.loadLibrary("deezer");
    }

    /** An array used when we need to queue up silence **/
    private static final byte[] silence = new byte[2048];

    /** Player id assigned by the native library */
    private int playerId = -100;

    /** The lock when manipulating {@link AudioTrack} */
    private final Object lock = new Object();

    private final Object readLock = new Object();

    /** AudioTrack */
    private AudioTrack audioTrack;

    private AudioWriter writer = new AudioWriter();

    private final PositionListener positionListener = new PositionListener();  
    private final AudioReader reader = new AudioReader();
    private long songId = -1;
    private long trackLength = -1;

    private int markerPosition = 1;
    private int progressInterval = 1000;

    private byte[] songKey;
    private boolean started;
    private long positionOffset;
    private boolean endOfStream;
    private boolean useTrackDuration;
    private int maxFrames;
    private boolean trackReady;
    private final Object trackLock = new Object();
    private long readTimeMillis;
    /**
     * Seeks so far, and their count when the running read began: what a read gets before a seek
     * is not played.
     */
    private volatile int seeks;
    private int readSeeks;

    private String filePath;

    /**
     * Constructor
     */
    public NativePlayerImpl() throws TooManyPlayersExceptions {
        playerId = cCreate(this);
        if (playerId == -2) {
            throw new TooManyPlayersExceptions();
        }
    }
    
    @Override
    public final void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public final int getUniquePlayerId() {
        return playerId;
    }

    /**
     * Initialize audio track and create a digest of the id
     * <p>
     * Ensures: Audio Track is ready
     *
     * @param songId to init
     */
    @Override
    public final void init(long songId) {
        started = false;
        endOfStream = false;
        useTrackDuration = false;
        markerPosition = 1;

        this.songId = songId; 
        maxFrames = 0;
        readTimeMillis = 0;

        // Creates local key using id
        try {
            songKey = MessageDigest.getInstance("MD5")
                    .digest(Long.toString(Math.abs(songId)).getBytes());
            String.format(Locale.US, "key %d -> %s",
                    songId, new String(encodeHex(songKey)));
        } catch (NoSuchAlgorithmException e) {
            songKey = null;
            throw new UnsupportedOperationException(
                    "Unexpected exception during MD5 digest", e);
        }

        if (playerId >= 0) {
            initAudioTrack();
        }
    }

    private void initAudioTrack() {
        /* Initialize audio track in a separate thread. If it takes
         * too long, throw an exception.
         */
        final Flag ready = new Flag();
        try {
            // Waits for a max of 2 seconds
            final AtomicBoolean busy = new AtomicBoolean();
            busy.set(true);
            Thread target = new Thread() {
                public void run() {
                    Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                    synchronized(trackLock) {
                        int minimumBuffer = AudioTrack
                                .getMinBufferSize(44100,
                                        AudioFormat.CHANNEL_CONFIGURATION_STEREO,
                                        AudioFormat.ENCODING_PCM_16BIT);
                        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                                        44100, 
                                        AudioFormat.CHANNEL_CONFIGURATION_STEREO,
                                        AudioFormat.ENCODING_PCM_16BIT,
                                        minimumBuffer * 10,
                                        AudioTrack.MODE_STREAM);
                        trackReady = true;
                        ready.set();
                        busy.set(false);
                        trackLock.notifyAll();
                    }
                }
            };

            target.start();

            // Wait for audio track to be initialized in thread
            synchronized(trackLock) {
                if (busy.get())
                    trackLock.wait(2000);
            }
        } catch (Exception e) {
            ready.reset();
        }

        // If not ready throw exception
        if (!ready.isSet()) {
            throw new IllegalStateException(
                    "Failed to create Audio Player");
        }
    } 

    /**
     * Pause the media that is currently being played by {@link AudioTrack}.
     */
    @Override
    public final void pause() {
        if (audioTrack != null) {
            if (trackReady)
                audioTrack.pause();
        }
    }

    /**
     * Stop the media that is currently being played by {@link AudioTrack}.
     */
    @Override
    public final void stop() {
        writer.requestStop();
        synchronized (lock) {
            songId = -1;
            if (audioTrack != null && audioTrack.getState() == 
                    AudioTrack.STATE_INITIALIZED) {
                audioTrack.stop();
                audioTrack.flush();
                audioTrack.release();
                trackReady = false;
                audioTrack = null;
                started = false;
                positionOffset = 0;
            }
            cStop(this);
        }
    }

    /**
     * Returns the playback position in milliseconds of the current playing {@link AudioTrack}.
     *
     * Returns zero if we are already in the released state.
     *
     * @return the playback position in milliseconds of the current playing {@link AudioTrack}.
     */
    @Override
    public final long getPosition() {
        synchronized (lock) {
            if (audioTrack == null) {
                return 0;
            } else if (!trackReady) {
                return 0;
            }
            try {
                return (audioTrack.getPlaybackHeadPosition() * 1000L /
                    audioTrack.getPlaybackRate() + positionOffset);
            } catch (IllegalStateException e) {
                e.getMessage();
            }
            return 0;
        }
    }

    @Override
    public final long getTrackDuration() {
        return trackLength / (2 * 8);
    }

    @Override
    public final void setTrackLength(long trackLength) {
        this.trackLength = trackLength;
    }

    @Override
    public final boolean setStereoVolume(
            float leftGain, float rightGain) {
        if (audioTrack == null) {
            return false;
        }
        if (!trackReady) {
            return false;
        }
        return (audioTrack.setStereoVolume(leftGain, rightGain)
                == AudioTrack.SUCCESS);
    }

    @Override
    public final int getAudioSessionId() {
        if (audioTrack == null) {
            return 0;
        }
        return audioTrack.getAudioSessionId();
    }

    @Override
    public final void play() {
        synchronized(trackLock) {
            // Waits for the track that init creates, unless no init followed a stop.
            while (audioTrack == null && songId != -1) {
                try {
                    trackLock.wait(); 
                } catch (InterruptedException e) {}
            }
        }
        if (audioTrack == null) {
            return;
        }
        audioTrack.play();
        if (!started) {
            started = true;
            writer = new AudioWriter();
            writer.start();
            cStart(filePath, trackLength, songKey, NativePlayerImpl.this);
            audioTrack.setPlaybackPositionUpdateListener(positionListener);
            setPlayerProgressInterval(progressInterval);
            reader.setReadSize(20);
            Thread t = new Thread(reader);
            t.setPriority(Thread.NORM_PRIORITY);
            t.start();
        } else {
            reader.setReadSize(1);
            new Thread(reader).start();
            writer.wakeUp();
        }
    }

    @Override
    public final void seek(long position) throws IndexOutOfBoundsException {
        synchronized (lock) {
            if (audioTrack == null) return;
            long length = cSeek(this, position * (2 * 8));
            if (length != -1) {
                // Chunks read before the seek are not played after it.
                seeks++;
                writer.queue.clear();
                audioTrack.flush();
                audioTrack.stop();
                audioTrack.release();
                trackReady = false;
                initAudioTrack();
                positionOffset = length / (2 * 8);
                maxFrames = 0;
                endOfStream = false;
                markerPosition = 1;
                audioTrack.setNotificationMarkerPosition(markerPosition);
                audioTrack.setPlaybackPositionUpdateListener(positionListener);
                setPlayerProgressInterval(progressInterval);
                reader.setReadSize(20);
                new Thread(reader).start();
            }
        }
    }

    @Override
    public final void release() {
        synchronized (lock) {
            if (audioTrack != null) {
                audioTrack.release();
                audioTrack = null;
                positionOffset = 0;
            }
            cRelease(this);
        }
    }

    @Override
    public final int getId() {
        return playerId;
    }

    @Override
    public final void setPlayerProgressInterval(long interval) {
        progressInterval = (int)interval;
        if (audioTrack != null) {
            if (trackReady)
                audioTrack.setPositionNotificationPeriod(
                        ((progressInterval * 
                            audioTrack.getPlaybackRate())/1000));
        }
    }

    /**
     * Notify that data is received
     *
     * @param data the audio data received
     */
    public final void onDataReceived(byte[] data, int offset, int size, long id) {
        writer.queueData(data, offset, size, id);  
    }

    /**
     * Method to init LibDeezer
     */
    public final native int cCreate(NativePlayerImpl player);

    /**
     * Method used to start LibDeezer
     *
     * @param streamUrl the file path set on the player
     * @param trackLength the track length
     * @param audioKey MD5 digest of the song id
     */
    public final native int cStart(String streamUrl, long trackLength,
                                        byte[] audioKey, NativePlayerImpl player);

    /**
     * Method used to get audio from LibDeezer
     *
     * @param songId the current song id
     * @param buffers number of buffers to read
     */
    public final native int cGetAudio(NativePlayerImpl nativePlayerImpl, 
                                           long songId,
                                           int buffers);

    /**
     * Method to stop LibDeezer
     */
    public final native void cStop(NativePlayerImpl nativePlayerImpl);

    /**
     * Method to seek in LibDeezer
     */
    public final native long cSeek(NativePlayerImpl nativePlayerImpl, 
                                        long position);

    /**
     * Method to release LibDeezer
     */
    public final native void cRelease(NativePlayerImpl nativePlayerImpl);

    static private final char[] HEX_DIGITS =
            "0123456789ABCDEF".toCharArray();

// ----------------------------------------------------------------------------
// Audio Writer
// ----------------------------------------------------------------------------

    private final class AudioWriter extends Thread {
        private volatile boolean waiting;

        private volatile boolean stopRequested;

        private final Object waitLock = new Object();
        private final BlockingQueue<QueuedData> queue 
                = new LinkedBlockingQueue<QueuedData>();
        private boolean queueFull;

        @Override
        public final void run() {
            while (!stopRequested) {
                // stop() clears the field while this runs.
                AudioTrack track = audioTrack;
                if (track != null && track.getPlayState() ==
                        AudioTrack.PLAYSTATE_PLAYING) {
                    QueuedData data;
                    if ((data = queue.poll()) == null) {
                        waitForData();
                    } else {
                        if (queue.size() == 0 && endOfStream) {
                            useTrackDuration = true;
                            track
                                .setPositionNotificationPeriod(data.size / 8);
                        }
                        writeQueuedData(data);
                        if (queueFull && queue.size() < 10) {
                            queueFull = false;
                            reader.setReadSize(1);
                            new Thread(reader).start();
                        }
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        continue;
                    }
                } else {
                    waitForData();
                }
            }
        }

        public final void requestStop() {
            stopRequested = true;
            wakeUp();
        }

        /**
         * Queues data to be written to audio track
         *
         * @param data raw audio data
         * @param offset offset in the data to start
         * @param size number of bytes after the offset to read
         * @param songId song id
         */
        public final void queueData(byte[] data, int offset, int size,
                long songId) {
            if (audioTrack == null)
                return;
            QueuedData d = new QueuedData();
            d.data = data;
            d.offset = offset;
            d.size = size;
            d.songId = songId;
            synchronized(lock) {
                if (audioTrack == null || readSeeks != seeks)
                    return;
                while (!queue.offer(d)) {}
                if (audioTrack.getPlayState() ==
                        AudioTrack.PLAYSTATE_PLAYING) {
                    wakeUp();
                    if (!endOfStream) {
                        if (queue.size() < 10) {
                            reader.setReadSize(1);
                            new Thread(reader).start();
                        } else {
                            queueFull = true;
                        }
                    }
                }
            }
        }

        /**
         * Writes queued data into audio track
         */
        private void writeQueuedData(QueuedData data) {
            synchronized(lock) {
                if (audioTrack != null) {
                    // Data queued for another song is not written
                    if (data.songId == songId) {
                        audioTrack.write(
                                data.data, 
                                data.offset, 
                                data.size);
                    }
                    if (audioTrack.getPlayState() ==
                            AudioTrack.PLAYSTATE_PLAYING) {
                        maxFrames = maxFrames > data.size / 4 ? 
                                maxFrames : data.size / 4;
                        markerPosition += data.size / 4;
                    }
                    if (data.songId != songId) {
                        audioTrack.flush();
                    }
                }
            }
        }

        /**
         * Wait for more data
         */
        private void waitForData() {
            if (waiting) {
                return;
            }
            synchronized(waitLock) {
                try {
                    waiting = true;
                    // Looked at again once waiting is set, so data, a play or a stop that came
                    // after the caller looked, whose wakeUp saw no waiting, is not missed.
                    AudioTrack track = audioTrack;
                    if (!stopRequested && (queue.isEmpty() || track == null
                            || track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)) {
                        waitLock.wait();
                    }
                    waiting = false;
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    waiting = false;
                    try {
                        Thread.sleep(500);
                    } catch (Exception e1) {
                        Thread.yield();
                    }
                }
            }
        }

        /**
         * Wakes up thread if not working on anything
         */
        private void wakeUp() {
            if (waiting) {
                synchronized(waitLock) {
                    waiting = false;
                    waitLock.notify(); 
                }
            }
        }

        private final class QueuedData {
            byte[] data;
            int offset;
            int size;
            long songId;
        }
    }

// ----------------------------------------------------------------------------
// Audio Reader
// ----------------------------------------------------------------------------

    private final class AudioReader implements Runnable {
        private int readSize = 1;

        /**
         * Set number of buffers to read in.
         * Note: Default value will be 1. 
         *
         * @param readSize number of buffers to read in 
         */
        public final void setReadSize(int readSize) {
            this.readSize = readSize;
        }

        @Override
        public final void run() {
            synchronized(readLock) {
                readSeeks = seeks;
                long startReading = System.currentTimeMillis();
                int read = 0;
                try {
                    if (songId != -1) {
                        while ((read = cGetAudio(NativePlayerImpl.this, 
                                    songId, readSize)) == 0) {
                            Thread.sleep(100);
                        }
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
                if (read == -1) {
                    endOfStream = true;
                    writer.queueData(silence, 0, silence.length, songId);
                } else if (read == -2) {
                    notifyError(new NotAllowedToPlayThatSongException());
                }
                long duration = System.currentTimeMillis() - startReading;
                readTimeMillis += duration;
            }
        }
    }

// ----------------------------------------------------------------------------
// Audio Position Listener
// ----------------------------------------------------------------------------

    private final class PositionListener
            implements AudioTrack.OnPlaybackPositionUpdateListener {

        @Override
        public final void onPeriodicNotification(AudioTrack track) {
            if (useTrackDuration) {
                notifyProgress(getTrackDuration());
            } else {
                notifyProgress(getPosition());
            }
        }

        @Override
        public final void onMarkerReached(AudioTrack track) {
        }
    }

// ----------------------------------------------------------------------------
// Hex Helper
// ----------------------------------------------------------------------------

    static private char[] encodeHex(final byte[] data) {
        final int l = data.length;
        final char[] out = new char[l << 1];
        // two characters form the hex value.
        for (int i = 0, j = 0; i < l; i++) {
            out[j++] = HEX_DIGITS[(0xF0 & data[i]) >>> 4];
            out[j++] = HEX_DIGITS[0x0F & data[i]];
        }
        return out;
    }

// ----------------------------------------------------------------------------
// Flag Helper
// ----------------------------------------------------------------------------

    private static final class Flag {
        private boolean value;

        public final void set() {
            value = true;
        }

        public final void reset() {
            value = false;
        }

        public final boolean isSet() {
            return value;
        }
    }
}
