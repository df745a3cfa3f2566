/*
 * Stand-in for the audio device under Robolectric's AudioTrack: the device plays at the sample
 * rate the track was created with (Robolectric's AudioTrack reports a rate of 0).
 */
package standin;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

@Implements(AudioTrack.class)
public class ShadowAudioDevice extends ShadowAudioTrack {

    @RealObject
    private AudioTrack track;

    @Implementation
    protected int native_get_playback_rate() {
        return track.getSampleRate();
    }
}
