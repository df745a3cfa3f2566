/*
 * Stand-in for the stream-token natives of the library that NativePlayerImpl loads, as a
 * Robolectric shadow of URLDecoderImpl: a token is valid when the stand-in API server serves a
 * stream under it; the URL, stream mode and preview flag come from that stream.
 */
package standin;

import android.content.Context;

import com.garlemex.sdk.player.impl.URLDecoderImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(URLDecoderImpl.class)
public class ShadowURLDecoderImpl {

    @Implementation
    protected int cDecode(String streamToken, String appId, int playerId, Context c) {
        ShadowNativePlayerImpl.Slot slot = ShadowNativePlayerImpl.slots.get(playerId);
        if (slot == null) {
            return -1;
        }
        ApiServer server = ApiServer.running;
        ApiServer.Stream stream = server == null || appId == null ? null : server.stream(streamToken);
        if (stream == null) {
            return -2;
        }
        slot.stream = stream;
        slot.url = server.streamUrl(streamToken);
        return 0;
    }

    @Implementation
    protected String cgetUrl(int playerId) {
        ShadowNativePlayerImpl.Slot slot = ShadowNativePlayerImpl.slots.get(playerId);
        return slot == null ? null : slot.url;
    }

    @Implementation
    protected int cgetStreamMode(int playerId) {
        ShadowNativePlayerImpl.Slot slot = ShadowNativePlayerImpl.slots.get(playerId);
        if (slot == null || slot.stream == null) {
            return -1;
        }
        return slot.stream.radio ? 1 : 0;
    }

    @Implementation
    protected int cIsPreviewUrl(int playerId) {
        ShadowNativePlayerImpl.Slot slot = ShadowNativePlayerImpl.slots.get(playerId);
        if (slot == null || slot.stream == null) {
            return -1;
        }
        return slot.stream.preview ? 1 : 0;
    }
}
