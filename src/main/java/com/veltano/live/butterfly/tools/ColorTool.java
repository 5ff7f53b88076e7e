/*
 * Converts packed RGB ints into float channels from 0 to 1 and back, and uses that round trip to
 * brighten or darken a colour; alpha is ignored on read and forced to opaque on write.
 */
package com.veltano.live.butterfly.tools;

public class ColorTool {

    public static float getRF(int color) {
        return (float) ((0xff0000 & color) >> 16) / 255.0f;
    }

    public static float getGF(int color) {
        return (float) ((0x00ff00 & color) >> 8) / 255.0f;
    }

    public static float getBF(int color) {
        return (float) (0x0000ff & color) / 255.0f;
    }

    public static int getRGBFromFloat(float r, float g, float b) {
        // Each input must stay within 0..1, because a product above 255 would spill into the next
        // channel's bits.
        return 0xff000000 | (((int) (r * 255.0f)) << 16) | (((int) (g * 255.0f)) << 8) | ((int) (b * 255.0f));
    }
    public static int scale(int color, float scale) {
        float fr = ColorTool.getRF(color);
        float fg = ColorTool.getGF(color);
        float fb = ColorTool.getBF(color);
        // Clamping each channel at 1.0 saturates bright colours: red 200 scaled by 1.5 gives 1.18,
        // which is capped to 1.0 and becomes 255.
        return ColorTool.getRGBFromFloat(Math.min(fr * scale, 1.0f), Math.min(fg * scale, 1.0f), Math.min(fb * scale, 1.0f));
    }

}
