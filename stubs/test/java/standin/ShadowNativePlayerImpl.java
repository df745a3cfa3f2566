/*
 * Stand-in for the native library that NativePlayerImpl loads (not in the repository, and no
 * artifact provides it), as a Robolectric shadow of NativePlayerImpl's native methods. It reads
 * the buffer file that BufferManager fills (4-byte prefix, header, then the body), skips the
 * header and hands the body on as 16-bit stereo PCM through onDataReceived. It also stands in for
 * the audio device: while a player's AudioTrack plays, it posts the periodic position event that
 * the device would, every 50 ms.
 */
package standin;

import android.media.AudioTrack;

import com.garlemex.sdk.player.impl.NativePlayerImpl;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativePlayerImpl.class)
public class ShadowNativePlayerImpl {

    /** Bytes handed on per buffer read. */
    private static final int CHUNK = 4096;
    private static final int NATIVE_EVENT_NEW_POS = 4;

    /** What the library keeps for one player id. */
    static final class Slot {
        String url;
        ApiServer.Stream stream;
        String filePath;
        long trackLength;
        /** Where the body starts in the buffer file, once its header was read; else -1. */
        long bodyStart = -1;
        long offset;
        volatile boolean stopped;
        Thread device;
    }

    private static final AtomicInteger nextId = new AtomicInteger();
    static final Map<Integer, Slot> slots = new ConcurrentHashMap<>();

    @Implementation
    protected int cCreate(NativePlayerImpl player) {
        int id = nextId.getAndIncrement();
        slots.put(id, new Slot());
        return id;
    }

    @Implementation
    protected int cStart(String filePath, long trackLength, byte[] audioKey, NativePlayerImpl player) {
        Slot slot = slots.get(player.getId());
        slot.filePath = filePath;
        slot.trackLength = trackLength;
        slot.bodyStart = -1;
        slot.stopped = false;
        startDevice(slot, player);
        return 0;
    }

    @Implementation
    protected int cGetAudio(NativePlayerImpl player, long songId, int buffers) {
        Slot slot = slots.get(player.getId());
        if (slot == null || slot.stopped) {
            return 1;
        }
        try (RandomAccessFile file = new RandomAccessFile(slot.filePath, "r")) {
            if (slot.bodyStart < 0) {
                if (file.length() < 4) {
                    return 0;
                }
                file.seek(3);
                slot.bodyStart = 4 + (file.read() - 0x0a);
                slot.offset = slot.bodyStart;
            }
            if (slot.offset >= slot.trackLength) {
                return -1;
            }
            long available = Math.min(file.length(), slot.trackLength) - slot.offset;
            if (available <= 0) {
                return 0;
            }
            int size = (int) Math.min(available, (long) CHUNK * buffers);
            byte[] data = new byte[size];
            // A seek waits for the read position to move on, so it is not undone.
            synchronized (slot) {
                file.seek(slot.offset);
                file.readFully(data);
                slot.offset += size;
            }
            for (int from = 0; from < size; from += CHUNK) {
                player.onDataReceived(data, from, Math.min(CHUNK, size - from), songId);
            }
            return size;
        } catch (IOException e) {
            return 0;
        }
    }

    @Implementation
    protected long cSeek(NativePlayerImpl player, long position) {
        Slot slot = slots.get(player.getId());
        if (slot == null || slot.bodyStart < 0) {
            return -1;
        }
        long target = position - position % 4;
        if (slot.bodyStart + target > slot.trackLength) {
            return -1;
        }
        synchronized (slot) {
            slot.offset = slot.bodyStart + target;
        }
        return target;
    }

    @Implementation
    protected void cStop(NativePlayerImpl player) {
        Slot slot = slots.get(player.getId());
        if (slot != null) {
            slot.stopped = true;
        }
    }

    @Implementation
    protected void cRelease(NativePlayerImpl player) {
        Slot slot = slots.remove(player.getId());
        if (slot != null) {
            slot.stopped = true;
        }
    }

    /** The audio device: tells the playing AudioTrack's listener of its position. */
    private static void startDevice(final Slot slot, final NativePlayerImpl player) {
        if (slot.device != null && slot.device.isAlive()) {
            return;
        }
        slot.device = new Thread("audio-device-" + player.getId()) {
            @Override
            public void run() {
                try {
                    Field field = NativePlayerImpl.class.getDeclaredField("audioTrack");
                    field.setAccessible(true);
                    Method post = AudioTrack.class.getDeclaredMethod("postEventFromNative",
                            Object.class, int.class, int.class, int.class, Object.class);
                    post.setAccessible(true);
                    while (slots.get(player.getId()) == slot) {
                        AudioTrack track = (AudioTrack) field.get(player);
                        if (!slot.stopped && track != null
                                && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                            post.invoke(null, new WeakReference<>(track), NATIVE_EVENT_NEW_POS, 0, 0, null);
                        }
                        Thread.sleep(50);
                    }
                } catch (Exception e) {
                    // The player is gone.
                }
            }
        };
        slot.device.setDaemon(true);
        slot.device.start();
    }
}
