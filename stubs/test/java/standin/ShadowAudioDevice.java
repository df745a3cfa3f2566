/*
 * Stand-in for the audio device under Robolectric's AudioTrack (which reports a rate of 0): the
 * device plays the stand-in stream at the rate its duration assumes. NativePlayerImpl counts 16
 * stream bytes a millisecond, and the native-library stand-in hands the stream on unchanged as
 * 16-bit stereo PCM (4 bytes a frame), so the device plays 4000 frames a second.
 */
package standin;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

@Implements(AudioTrack.class)
public class ShadowAudioDevice extends ShadowAudioTrack {

    /** Frames a second: 16 stream bytes a millisecond, 4 bytes a frame. */
    static final int FRAMES_PER_SECOND = 16 * 1000 / 4;

    @Implementation
    protected int native_get_playback_rate() {
        return FRAMES_PER_SECOND;
    }
}
