package com.telvanex.core.common;

public class ScalingUtils {

    public enum ScalingLogic {
        /**
         * The whole source fits inside the destination size.
         */
        FIT
    }

    /**
     * BitmapFactory.Options.inSampleSize for decoding a srcWidth x srcHeight image to about
     * dstWidth x dstHeight; at least 1.
     */
    public static int calculateSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight,
                                          ScalingLogic scalingLogic) {
        int sample = Math.max(srcWidth / Math.max(dstWidth, 1), srcHeight / Math.max(dstHeight, 1));
        return Math.max(sample, 1);
    }
}
