package com.garlemex.sdk.player;

import java.util.concurrent.TimeUnit;

/**
 * Utility methods helping duration calculation.
 */
public final class DurationUtils {

    /**
     * Codec identifiers.
     */
    public static final class Codec {

        /** Codec 1. */
        public static final int CODEC_1 = 1;

        /** Codec 2. */
        public static final int CODEC_2 = 2;

        /** Codec 3. */
        public static final int CODEC_3 = 3;

        /** Codec 4. */
        public static final int CODEC_4 = 4;

        /** Codec 5. */
        public static final int CODEC_5 = 5;


        /**
         * Private so the shared set cannot be altered from outside.
         */
        private static final int[] CODECS = new int[]{
                CODEC_1, CODEC_2, CODEC_3, CODEC_4, CODEC_5
        };

        /** @return a copy of the supported codecs. */
        public static int[] all() {
            // Callers get a fresh array, so changing it leaves CODECS intact.
            return CODECS.clone();
        }
    }


    /**
     * Encoding bit rates.
     */
    public enum BitRate {
        /**
         * The 64 kbps bit rate
         */
        ENCODING_BITRATE_64(64),
        /**
         * The 128 kbps bit rate
         */
        ENCODING_BITRATE_128(128),
        /**
         * The 256 kbps bit rate
         */
        ENCODING_BITRATE_256(256),
        /**
         * The 320 kbps bit rate
         */

        ENCODING_BITRATE_320(320);

        private final int kbps;

        BitRate(int bitRate) {
            this.kbps = bitRate;
        }

        public final int getBitRateKbps() {
            return this.kbps;
        }
    }

    /**
     * Calculate a duration,
     * Taking a <strong>bytes length</strong>, an <strong>encoding type</strong> and a <strong>bit rate</strong>.
     *
     * @param bytesLength the bytes count
     * @param bitRate     the bit rate (in kbps)
     * @param codec       the codec (see
     *                    {@link DurationUtils.Codec})
     * @param timeUnit    the time unit for output time
     * @return the calculated duration
     */
    public static int bytesToDuration(
            final long bytesLength, final int bitRate, final int codec, final TimeUnit timeUnit) {
        int unitZoom;

        // Any unit other than SECONDS uses the same scale of 1 as MILLISECONDS.
        switch (timeUnit) {
            case SECONDS:
                unitZoom = 1000;
                break;
            case MILLISECONDS:
                unitZoom = 1;
                break;
            default:
                unitZoom = 1;
                break;
        }

        // Example: 160000 bytes at bit rate 128 with CODEC_1 gives 160000 / 16 = 10000 in
        // MILLISECONDS, or 10 in SECONDS. The value is rounded, then cast to int.
        return (int) Math.round((double) bytesLength / divideByEncoding(bitRate, codec) / unitZoom);
    }


    /**
     * Picks a divisor per codec. Unknown codecs fall back to 1, which returns bitRate unchanged.
     */
    public static double divideByEncoding(final int bitRate, final int codec) {
        int divideBy = 1;
        switch (codec) {
            case Codec.CODEC_1:
                divideBy = 8;
                break;
            case Codec.CODEC_2:
                divideBy = 8000;
                break;
            case Codec.CODEC_3:
                divideBy = 1;
                break;
            case Codec.CODEC_4:
                divideBy = 1000;
                break;
            case Codec.CODEC_5:
                divideBy = 1;
                break;
            default:
                divideBy = 1;
        }
        // Divides without truncating: 128 with CODEC_1 gives 16, and 320 with CODEC_4 gives 0.32.
        return (double) bitRate / divideBy;
    }

}
