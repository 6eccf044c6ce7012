package com.mivorio.dev272448.app462108;

/**
 * The device's maximum bitmap size, recorded by MaxTextureSizeLinearLayout on its first
 * hardware-accelerated draw; 0 until then.
 */
public final class TextureLimits {
    /**
     * Treat 0 as not yet measured, not as a size limit.
     */
    public static int maxBitmapWidth;
    public static int maxBitmapHeight;

    private TextureLimits() {
    }
}
